/*
 * Enumerates the AgoPermission values whose bits are set in a permission-set mask, lowest first,
 * and clears each bit as it is returned.
 */
package com.syrorio.rts.acl;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class AgoPermissionEnumeration	implements Enumeration
{
	private int m_bits;
	private int m_next;

	AgoPermissionEnumeration(int bits)
	{
		m_bits = bits;
		m_next = 0;
	}

	public boolean hasMoreElements() { return (m_bits != 0); }

	public Object nextElement()
	{
		if( m_bits == 0 )
			throw new NoSuchElementException("No more elements");

		// Find the first one set
		int i = 1 << m_next;
		// Scanning resumes at m_next, and the bit index becomes the value; for example, mask 0x8
		// yields PROTECT.
		for(; m_next < 32; ++m_next, i <<= 1)
		{
			if( ( m_bits & i ) != 0 )
			{
				m_bits &= ~( i );
				return AgoPermission.valueOf(m_next++);
			}
		}

		throw new NoSuchElementException("Internal error " +
						Integer.toString(m_bits) + ", " +
						Integer.toString(m_next));
	}
}
