/*
 * Implements a java.security.acl.Acl whose entries map principals to sets of AgoPermission values.
 * An instance starts either with its creating principal as owner, or from a metadata tree of
 * per-permission expressions. Principals come from the supplied AgiPrincipalFactory, which also
 * identifies the world principal. Every query goes through computePermissionSet, which merges the
 * entries that match a principal directly, through group membership, or as the world. Mutating
 * calls first require the caller to hold Protect, and toMetaData turns the entries back into one
 * expression node per permission.
 */
package com.syrorio.rts.acl;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.adminclient.PvrAdmResources;
import com.syrorio.rts.exprbuild.ExprException;
import com.syrorio.rts.exprbuild.ExpressionParser;
import com.syrorio.rts.expreval.TreeExpression;
import com.syrorio.rts.rtsutil.SecurityHelper;

import java.io.IOException;
import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.Group;
import java.security.acl.LastOwnerException;
import java.security.acl.NotOwnerException;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Vector;

public class AgoAcl	implements Acl
{
	private String			m_name		= null;
	/**
	 * Holds AclEntry objects in insertion order; computePermissionSet casts each one to
	 * AgoAclEntry, so only that type may be stored here.
	 */
	private Vector			m_entries	= new Vector();
	private AgiPrincipalFactory	m_principalFactory;

	private AgoAcl() {}

	/**
	 * Gives the factory's current principal an entry holding Protect, so the creator can pass the
	 * owner checks in setName, addEntry and the other mutators at once.
	 */
	public AgoAcl(AgiPrincipalFactory principalFactory)
	{
		this();

		m_principalFactory		= principalFactory;

		//	Get the current principal
		Principal				owner	= principalFactory.getCurrentPrincipal();

		//	Add the current principal as the owner.
		AclEntry				entry	= findOrAddEntry(owner, false);
		entry.addPermission(AgoPermission.PROTECT);
	}

	/**
	 * Reads one child node per permission and adds no owner, so Protect comes only from a Protect
	 * node in the tree.
	 */
	public AgoAcl(AgMetaData securityTree, AgiPrincipalFactory principalFactory)
		throws AgoComplexAclException, AgoBadAclException
	{
		this();

		m_principalFactory		= principalFactory;

		// traverse the tree
		for (AgMetaData m = securityTree.getFirstChild(); m != null; m = m.getNextMetaData())
		{
			// The Name value is preferred, and PermissionsType is read only when Name is absent.
			String permissionsType = m.getStringValue("Name", null);
			if( permissionsType == null )
				permissionsType = m.getStringValue("PermissionsType");

			String expression = m.getStringValue("Expression");
			AgoPermission perm = null;

			try
			{
				perm = AgoPermission.parsePermission(permissionsType);
			}
			catch (IllegalArgumentException ex)
			{
				// An unrecognised permission name aborts the whole build and carries that name in
				// the message.
				throw new AgoBadAclException(null, PvrAdmResources.getIC(), PvrAdmResources.ACL_UNKNOWN_PERM_TYPE, permissionsType, null);
			}

			// A child flagged None, or one with an empty Expression, grants the permission to the
			// world principal; any other expression is split into users and groups.
			if (m.getBooleanValue("None", false) || expression.length() == 0)
			{
				initWorldPermissions(perm);
			}

			else
			{
				initPermissionExpression(perm, expression);
			}
		}
	}

	public AgMetaData toMetaData(Enumeration allowedPerms)
	{
		// Indexed by intValue, which runs from 1 to 5, so slot 0 stays unused and MAX is 6.
		Vector[] usersForPerm	= new Vector[AgoPermission.MAX];
		Vector[] groupsForPerm	= new Vector[AgoPermission.MAX];
		boolean[] worldForPerm	= new boolean[AgoPermission.MAX];

		for (int i = 0; i < m_entries.size(); i++)
		{
			AclEntry				ent			= (AclEntry) m_entries.elementAt(i);
			Principal				prin		= ent.getPrincipal();
			boolean					isGroup		= prin instanceof Group;
			Enumeration				perms		= ent.permissions();

			while (perms.hasMoreElements())
			{
				AgoPermission		perm		= (AgoPermission) perms.nextElement();
				int					permVal		= perm.intValue();

				// Once the world holds a permission, named users and groups for it add nothing and
				// are skipped.
				if (worldForPerm[permVal])
				{
					continue;
				}

				if (m_principalFactory.isWorldPrincipal(prin))
				{
					// Drops any names gathered earlier for this permission; for example, if user A
					// and then the world hold Read, only the world flag remains.
					worldForPerm[permVal]		= true;
					usersForPerm[permVal]		= null;
					groupsForPerm[permVal]		= null;
					continue;
				}

				String				name		= prin.getName();

				if (isGroup)
				{
					if (groupsForPerm[permVal] == null)
					{
						groupsForPerm[permVal]	= new Vector();
					}

					groupsForPerm[permVal].addElement(name);
					continue;
				}

				if (usersForPerm[permVal] == null)
				{
					usersForPerm[permVal]		= new Vector();
				}

				usersForPerm[permVal].addElement(name);
			}
		}

		AgMetaData m = new AgMetaData();

		// Only permissions listed in allowedPerms produce nodes, so other permissions held by
		// entries are left out of the tree.
		while (allowedPerms.hasMoreElements())
		{
			AgoPermission	perm	= (AgoPermission) allowedPerms.nextElement();
			int				permVal	= perm.intValue();
			String			expr	= null;
			AgMetaData		permNode = new AgMetaData();
			permNode.setType("EXPRESSION");
			permNode.setValue("Name", perm.toString());
			permNode.setValue("PermissionsType", perm.toString());

			if (worldForPerm[permVal])
			{
				// No Expression is written for a world grant; the tree constructor checks None
				// first and reads this back as a world permission.
				permNode.setValue("None", true);
			}
			else
			{
				expr = SecurityHelper.
					getSimpleSecurityExpression(usersForPerm[permVal] == null ? null : usersForPerm[permVal].elements(),
							groupsForPerm[permVal] == null ? null : groupsForPerm[permVal].elements());
			}

			if( expr != null )
				permNode.setValue("Expression", expr);

			m.addChild(permNode);
		}

		return m;
	}

	public boolean addOwner( Principal caller, Principal owner )
		throws NotOwnerException
	{
		if (!checkPermission(caller, AgoPermission.PROTECT))
		{
			throw new NotOwnerException();
		}

		// Reuses the owner's existing positive entry if there is one, so adding Protect twice
		// returns false from addPermission.
		AclEntry			entry	= findOrAddEntry(owner, false);
		return entry.addPermission(AgoPermission.PROTECT);
	}

	public boolean deleteOwner( Principal caller, Principal owner )
		throws NotOwnerException, LastOwnerException
	{
		if (!checkPermission(caller, AgoPermission.PROTECT))
		{
			throw new NotOwnerException();
		}

		// Refuses when no entry for another principal holds Protect directly; for example, with
		// entries A{Protect} and B{Read}, deleting A throws LastOwnerException.
		if (soleOwner(owner))
		{
			throw new LastOwnerException();
		}

		// If the owner has no entry, an empty one is appended and removePermission returns false.
		AclEntry			entry	= findOrAddEntry(owner, false);
		return entry.removePermission(AgoPermission.PROTECT);
	}

	public boolean isOwner( Principal owner )
	{
		// Counts Protect gained through a group or the world entry, not just a direct grant.
		return checkPermission(owner, AgoPermission.PROTECT);
	}

	public void setName( Principal caller, String name )
		throws NotOwnerException
	{
		if (!checkPermission(caller, AgoPermission.PROTECT))
		{
			throw new NotOwnerException();
		}

		m_name	= name;
	}

	public String getName()
	{
		return m_name;
	}

	public boolean addEntry( Principal caller, AclEntry entry )
		throws NotOwnerException
	{
		if (!checkPermission(caller, AgoPermission.PROTECT))
		{
			throw new NotOwnerException();
		}

		Principal				prin	= entry.getPrincipal();
		boolean					isNegative	= entry.isNegative();

		// Only one entry per principal and sign is allowed; a second one returns false and leaves
		// the list unchanged.
		for (int i = 0; i < m_entries.size(); i++)
		{
			AclEntry ent			= (AclEntry) m_entries.elementAt(i);
			if (ent.getPrincipal().equals(prin) && ent.isNegative() == isNegative)
			{
				//	Already an entry for this principal.
				//	Can't add a second entry.
				return false;
			}
		}

		// The entry object itself is stored, so later addPermission or removePermission calls on
		// it change this ACL.
		m_entries.addElement(entry);
		return true;
	}

	public boolean removeEntry( Principal caller, AclEntry entry )
		throws NotOwnerException
	{
		if (!checkPermission(caller, AgoPermission.PROTECT))
		{
			throw new NotOwnerException();
		}

		// AgoAclEntry does not override equals, so only the same instance that was stored is
		// removed.
		return m_entries.removeElement(entry);
	}

	public Enumeration getPermissions( Principal user )
	{
		AgoPermissionSet perms		= computePermissionSet(user);
		return perms.permissions();
	}

	public Enumeration entries()
	{
		return m_entries.elements();		
	}

	/**
	 * Casts to AgoPermission, so any other Permission type throws ClassCastException.
	 */
	public boolean checkPermission( Principal p, Permission permission )
	{
		AgoPermissionSet perms		= computePermissionSet(p);
		return perms.hasPerm((AgoPermission) permission);
	}

	/**
	 * Direct grants override group and world ones: the result is group and world positives minus
	 * their negatives, plus the principal's own positives, minus its own negatives. For example,
	 * groups giving Read and Write, a group denial of Write and a personal grant of Write yield
	 * Read and Write.
	 */
	private AgoPermissionSet computePermissionSet( Principal p )
	{
		AgoPermissionSet	rightsPersonNeg		= null;
		AgoPermissionSet	rightsPersonPos		= null;
		// The merges go into fresh sets, so union and delete never modify an entry's own set,
		// which is only read.
		AgoPermissionSet	rightsGroupNeg		= new AgoPermissionSet();
		AgoPermissionSet	rightsGroupPos		= new AgoPermissionSet();

		for (int i = 0; i < m_entries.size(); i++)
		{
			AgoAclEntry			ent			= (AgoAclEntry) m_entries.elementAt(i);
			Principal			entPrin		= ent.getPrincipal();

			if (p.equals(entPrin))
			{
				if (ent.isNegative())
				{
					// If several direct entries match, the later one replaces the earlier one
					// rather than being merged with it.
					rightsPersonNeg			= ent.getPermissionSet();
				}
				else
				{
					rightsPersonPos			= ent.getPermissionSet();
				}
			}

			else if ((entPrin instanceof Group) && ((Group) entPrin).isMember(p))
			{
				if (ent.isNegative())
				{
					rightsGroupNeg.union(ent.getPermissionSet());
				}
				else
				{
					rightsGroupPos.union(ent.getPermissionSet());
				}
			}

			else if (m_principalFactory.isWorldPrincipal(entPrin))
			{
				if (ent.isNegative())
				{
					rightsGroupNeg.union(ent.getPermissionSet());
				}
				else
				{
					rightsGroupPos.union(ent.getPermissionSet());
				}
			}
		}

		// This subtraction must come before the personal grants are added, or a group denial would
		// also cancel a direct grant.
		rightsGroupPos.delete(rightsGroupNeg);

		if (rightsPersonPos != null)
		{
			rightsGroupPos.union(rightsPersonPos);
		}

		if (rightsPersonNeg != null)
		{
			rightsGroupPos.delete(rightsPersonNeg);
		}

		return rightsGroupPos;
	}

	/**
	 * Returns the entry for this principal and sign, appending an empty one if none exists; every
	 * caller in this class passes false.
	 */
	private AclEntry findOrAddEntry( Principal principal, boolean isNegative )
	{
		for (int i = 0; i < m_entries.size(); i++)
		{
			AclEntry ent			= (AclEntry) m_entries.elementAt(i);
			if (ent.getPrincipal().equals(principal) && ent.isNegative() == isNegative)
			{
				return ent;
			}
		}

		AclEntry				entry		= new AgoAclEntry();
		entry.setPrincipal(principal);
		
		if (isNegative)
		{
			entry.setNegativePermissions();
		}

		m_entries.addElement(entry);
		return entry;
	}

	/**
	 * Looks only at direct Protect bits, so a group or world entry holding Protect counts as
	 * another owner.
	 */
	private boolean soleOwner( Principal principal )
	{
		for (int i = 0; i < m_entries.size(); i++)
		{
			AclEntry ent			= (AclEntry) m_entries.elementAt(i);

			if (!ent.getPrincipal().equals(principal)
				&& ent.checkPermission(AgoPermission.PROTECT))
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Merges into the existing world entry, so repeated world grants build up in one entry.
	 */
	private void initWorldPermissions(AgoPermission perm)
	{
		Principal				worldPrincipal	= m_principalFactory.getWorldPrincipal();
		AclEntry				prinEntry		= findOrAddEntry(worldPrincipal, false);
		prinEntry.addPermission(perm);
	}

	private void initPermissionExpression(AgoPermission perm, String expression)
		throws AgoComplexAclException, AgoBadAclException
	{
		// The list holds user names, then a null, then group names.
		String[]				prinList	= parseExpression(expression, perm);
		boolean					groups		= false;

		for (int i = 0; i < prinList.length; i++)
		{
			String				prinName	= prinList[i];

			//	A null entry separates the users from the groups
			if (prinName == null)
			{
				groups	= true;
				continue;
			}

			// Names arrive escaped with backslashes and are unescaped before the factory parses
			// them.
			prinName			= StringMisc.unescape(prinName, "\\");

			Principal			prin		= null;
			try
			{
				if (groups)
				{
					prin		= m_principalFactory.parseGroup(prinName);
				}

				else
				{
					prin		= m_principalFactory.parseUser(prinName);
				}
			}
			catch (AgoBadPrincipalException ex)
			{
				//	Bad principal name in expression
				throw new AgoBadAclException(ex,  PvrAdmResources.getIC(), PvrAdmResources.ACL_UNKNOWN_PRINCIPAL, prinName, null);
			}

			// A principal named under several permissions ends up with one entry that carries all
			// of them.
			AclEntry			prinEntry	= findOrAddEntry(prin, false);

			prinEntry.addPermission(perm);
		}
	}

	private String[] parseExpression(String expressionText, AgoPermission perm)
		throws AgoComplexAclException, AgoBadAclException
	{
		try
		{
			// The literal false, in any letter case, returns an empty list, so no entry receives
			// this permission.
			if (expressionText.equalsIgnoreCase("false"))
			{
				return new String[0];
			}

			TreeExpression e = ExpressionParser.fromString( expressionText, null, 64, null);
			String[]			permissionsList = e.getExpressionSecurityUsersAndGroups();

			// A null list, or one with fewer than two elements, is rejected with the
			// complex-expression error.
			if( permissionsList == null || permissionsList.length <= 1)
			{
				throw new AgoComplexAclException(null, PvrAdmResources.getIC(), PvrAdmResources.ACL_COMPLEX_SECURITY_EXPRESSION, expressionText, perm.toString());
			}

			return permissionsList;
		}

		catch (ExprException ex)
		{
			// Bad permission expression
			throw new AgoBadAclException( ex, PvrAdmResources.getIC(), PvrAdmResources.ACL_INVALID_SECURITY_EXPRESSION, expressionText, null);
		}

		catch (IOException ex)
		{
			// Bad permission expression
			throw new AgoBadAclException( ex, PvrAdmResources.getIC(), PvrAdmResources.ACL_INVALID_SECURITY_EXPRESSION, expressionText, null);
		}
	}
}
