/*
 * Supplies the data callbacks that compiled permission expressions call while they are evaluated:
 * the current user, user and group lookups by name or UUID, the world group, and a connection
 * borrowed from the master webbase. accessPermitted decodes the expression for each requested
 * permission from a ResourceAccessRights, evaluates it with this object as its data source, and
 * keeps the masks whose expressions are true. getConnection holds one connection until
 * releaseConnection gives it back, so callers pair the two.
 */
package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgiGroup;
import com.syrorio.rt.util.AgiUser;
import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.UUID;
import com.syrorio.rts.expreval.GetData;
import com.syrorio.rts.expreval.TreeExpression;
import com.syrorio.rts.rtsutil.SecurityHelper;
import com.syrorio.srv.dbutil.ResourceAccessRights;
import com.syrorio.srv.security.AgGroup;
import com.syrorio.srv.security.AgPrincipal;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.security.WorldGroup;
import com.syrorio.srv.sql.AgConnection;

import java.io.IOException;
import java.security.Principal;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

public class AmbryAccessChecker implements GetData
{
	/**
	 * May be null; the user getters then return null, or fall back to a lookup where they take an
	 * argument.
	 */
	protected AgUser			current_user = null;
	protected AgConnection 	    dbConn = null;
	protected AmbryWebbase	    webmaster_webbase;
	/**
	 * The connection held from the master; null whenever none is held.
	 */
	protected AgConnection	    webmaster_conn;
	/**
	 * One WorldGroup shared by every checker and returned by getWorldPrincipal.
	 */
	protected static WorldGroup m_world = new WorldGroup();

	public AmbryAccessChecker(AmbryWebbase web, AgUser u)
	{
		webmaster_webbase = web;
		current_user = u;
	}
	


	/**
	 * Returns null for any column id: the checker carries no row data.
	 */
	public Object getData(int colid) {
		return null;
	}

	public AgiUser getUser() {
		return current_user;
	}

	public AgiUser getUser(String userName)
	{
		AgUser user = null;
		String curName = null;

		if (current_user != null)
			curName = current_user.getQualifiedNameString();
		
		// A case-insensitive match on the current user's qualified name returns it without a
		// lookup; any other name goes to AgUser.getUser.
		if (curName != null && curName.equalsIgnoreCase(userName))
			user = current_user;
		else
			user = AgUser.getUser(userName);


		return user;
	}
	
	public AgiUser getUser(UUID uuid)
	{
		AgUser user = null;

		if (current_user != null && current_user.getUUID().equals(uuid))
			user = current_user;
		else
			user = AgUser.getUser(uuid);


		return user;
	}
	
	public AgConnection getConnection() throws SQLException
	{
		// Repeated calls return the same connection, so each checker holds at most one until it is
		// released.
		if (webmaster_conn == null)
			webmaster_conn = webmaster_webbase.getConnection();
		return webmaster_conn;
	}
		
	public void releaseConnection()
	{
		// Resetting the field makes a second release do nothing and lets the next getConnection
		// borrow a fresh connection.
		if (webmaster_conn != null)
		{
			webmaster_webbase.releaseConnection(webmaster_conn);
			webmaster_conn = null;
		}
	}
	
	public String[] getGroupUsers(String groupName)
	{
		String[] groupArray = null;
		AgGroup	group = AgGroup.getGroup(groupName);
		// Null comes back for an unknown group or when enumerateUsers returns null; a group with
		// no users gives an empty array.
		if (group != null)
		{
			Vector groupUsers = new Vector();
			Enumeration eUsers = group.enumerateUsers();
			if (eUsers != null)
			{
				while (eUsers.hasMoreElements())
					groupUsers.addElement(((AgUser)eUsers.nextElement()).getQualifiedNameString());
				groupArray = new String[groupUsers.size()];
				groupUsers.copyInto(groupArray);
			}	
		}
		return groupArray;
	}

	public UUID getUserID()
	{
		return (current_user == null) ? null : current_user.getUUID();
	}
	
	public UUID getUserID(String userName)
	{
		AgUser user = AgUser.getUser(userName);
		return (user == null) ? null : user.getUUID();
	}
	
	public String getUserName()
	{
		return (current_user == null) ? null : current_user.getQualifiedNameString();
	}
	
	public String getUserName(UUID uuid)
	{
		AgoPrincipalName qualName = AgUser.getUserName(uuid);
		if (qualName == null)
			return null;
		else
			return qualName.getQualifiedNameString();
	}
	
	public AgiGroup getGroup(String groupName)
	{
		return AgGroup.getGroup(groupName);
	}
	
	public AgiGroup getGroup(UUID groupID)
	{
		return AgGroup.getGroup(groupID);
	}
	
	public UUID getGroupID(String groupName)
	{
		AgGroup group = AgGroup.getGroup(groupName);
		return (group == null) ? null : group.getUUID();
	}
	
	public String getGroupName(UUID uuid)
	{
		AgoPrincipalName qualName =  AgGroup.getGroupName(uuid);
		if (qualName == null)
			return null;
		else
			return qualName.getQualifiedNameString();
	}
	
	public int getPrincipalType(String sUUID)
	{
		return AgPrincipal.getType(sUUID);
	}
	
	public Principal getWorldPrincipal()
	{
		return m_world;
	}
	
	public boolean isWorldPrincipal(String groupName)
	{
		AgGroup group = AgGroup.getGroup(groupName);
		if (group != null && group instanceof WorldGroup)
			return true;
		else
			return false;
	}
	
	public boolean isWorldPrincipal(UUID groupID)
	{
		AgGroup group = AgGroup.getGroup(groupID);
		if (group != null && group instanceof WorldGroup)
			return true;
		else
			return false;
	}
	
	
	/**
	 * Security check for the table accesses, given the permissions to check AND the
	 * expressions (the ResourceAccessRights).  Expression is a boolean expression over
	 * the fields of the table being accessed.
	 * @param dbConn
	 * @param rar ResourceAccessRights object with required permissions and expressions.
	 * @param iAllowed Permissions requested.
	 * @return Returns the contained permissions.
	 * @throws IOException
	 * @throws SQLException
	 * @throws AmbryInternalException
	 */
	public int accessPermitted(AgConnection dbConn, ResourceAccessRights rar, int iAllowed)
			throws IOException, SQLException, AmbryInternalException
	{
		// Without access rights, every requested bit is granted unchanged.
		if (rar == null)
			return iAllowed; 
		int retPerms = 0;
		// Indices 0 to 4 are each mapped to a mask, and only masks that overlap iAllowed have
		// their expression decoded. Example: if iAllowed overlaps the masks of indices 0 and 2,
		// two expressions are evaluated and the result ORs together those that are true.
		for (int i = 0; i < 5; i++) 
		{
			int perm = SecurityHelper.translateIndexToMask(i);
			// if the permissions requested contains this given one
			if ((perm & iAllowed) != 0)
			{
				byte[] exprByteArray = rar.getExpressionByteArray(i);
				TreeExpression exprTree;
				
				try {
					// Any decoding failure is rethrown as AmbryInternalException.
					exprTree = TreeExpression.fromByteArray(exprByteArray);
				} catch (Exception e) {
					throw new AmbryInternalException(e, AmbryRsrc.getIC(),
	                        AmbryRsrc.AmbryAccessCheckerEvalEx,
	                        "execute", null);
				}
				// Passing this object lets the expression reach the current user, groups and
				// principals through the GetData callbacks above.
				if (exprTree.evaluateExpressionBool(this, null))
						retPerms = retPerms | perm;
			}
		}
		return retPerms;
	}
	
	
}
