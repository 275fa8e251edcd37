/*
 * Holds one principal's ACL entry as an AgoPermissionSet bit set, with add, remove and check
 * operations that cast to AgoPermission. While doNegative is false, setNegativePermissions throws,
 * so every entry grants rather than denies.
 */
package com.syrorio.rts.acl;

import java.security.Principal;
import java.security.acl.AclEntry;
import java.security.acl.Permission;
import java.util.Enumeration;

public class AgoAclEntry implements AclEntry
{
	//	XXX: Negative Principals are not implemented.
	//	Somebody has to do this in AgoAcl first.
	//	We should decide if it is worth it before we
	//	spend time.  It is ugly to support already.
	static private boolean	doNegative	= false;

	private Principal		m_principal;	
	private boolean			m_negative;		
	private AgoPermissionSet m_permissions;

	public AgoAclEntry()
	{
		m_principal	= null;
		m_negative	= false;
		m_permissions	= new AgoPermissionSet();
	}

	/**
	 * Stores the given set itself, not a copy.
	 */
	AgoAclEntry(Principal principal, AgoPermissionSet permissions)
	{
		m_principal	= principal;
		m_negative	= false;
		m_permissions	= permissions;
	}

	AgoPermissionSet getPermissionSet()
	{
		return m_permissions;
	}

	/**
	 * The principal can be set only once; later calls return false and keep the first one.
	 */
	public boolean setPrincipal(Principal user)
	{
		if (m_principal != null)
		{
			return false;
		}

		m_principal				= user;
		return true;
	}

	public Principal getPrincipal()
	{
		return m_principal;
	}

	public void setNegativePermissions()
	{
		if (doNegative)
		{
			m_negative			= true;
			return;
		}

		else
		{
			throw new IllegalArgumentException("Negative entries not supported");
		}
	}

	public boolean isNegative()
	{
		return m_negative;
	}

	/**
	 * Returns false when the permission was already present and true when it was added.
	 */
	public boolean addPermission(Permission permission)
	{
		AgoPermission			perm		= (AgoPermission)permission;

		if (m_permissions.hasPerm(perm))
		{
			return false;
		}

		m_permissions.setPerm(perm);
		return true;
	}

	public boolean removePermission(Permission permission)
	{
		AgoPermission			perm		= (AgoPermission) permission;

		if (!m_permissions.hasPerm(perm))
		{
			return false;
		}

		m_permissions.clearPerm(perm);
		return true;
	}

	public boolean checkPermission(Permission permission)
	{
		AgoPermission			perm		= (AgoPermission) permission;
		return m_permissions.hasPerm(perm);
	}

	public Enumeration permissions()
	{
		return m_permissions.permissions();
	}

	/**
	 * AclEntry extends Cloneable, so Object.clone gives a shallow copy that shares the principal
	 * and the permission set with this entry.
	 */
	public Object clone()
	{
		Object val = null;
		try{ val = super.clone(); }
		catch(CloneNotSupportedException ce) {}
		return val;
	}
}
