package com.syrorio.rts.acl;

import java.util.Enumeration;

/**
 * Permission p is stored at bit 1 << p.intValue(). For example, {Read, Protect} is 0b1010, which
 * is 10.
 */
public class AgoPermissionSet	implements Cloneable
{
	private int m_bits;
 
	void setPerm(AgoPermission perm)
	{
		m_bits |= (1 << perm.intValue());
	}
 
	void clearPerm(AgoPermission perm)
	{
		m_bits &= ~(1 << perm.intValue());
	}
 
	// Turn on any bits in other
	void union(AgoPermissionSet other)
	{
		m_bits |= other.m_bits;
	}
 
	// Turn off any bits in this
	// that are not on in other
	void intersect(AgoPermissionSet other)
	{
		m_bits &= other.m_bits;
	}
 
	// Turn off any bits in this that are
	// on in other
	void delete(AgoPermissionSet other)
	{
		// Computes this minus other. For example, 0b1110 minus 0b0100 gives 0b1010.
		m_bits &= ~(other.m_bits);
	}
 
	boolean hasPerm(AgoPermission perm)
	{
		return ((m_bits & (1 << perm.intValue())) != 0);
	}

	Enumeration permissions()
	{
		return new AgoPermissionEnumeration(m_bits);
	}
}
