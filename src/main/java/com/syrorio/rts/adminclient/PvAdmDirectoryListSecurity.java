package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rts.acl.AgoPermission;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminapi.AgiAdmSession;

import java.net.URL;
import java.util.Hashtable;

/**
 * Used for managing user/group access to the directory listing
 *
 */
class PvAdmDirectoryListSecurity extends PvAdmElement
	implements PiAdmAllowsPermissionsChanges
{
	//======================================
	// Contructors
	//======================================

	PvAdmDirectoryListSecurity (AgiAdmServer server)
	{
		// The permissions URL is the server URL plus a fixed relative path, so each server has
		// exactly one directory-list-security element. Because getPermissionsURL is not
		// overridden, this URL is also where permissions are read, written and checked.
		URL url = AGC.buildRelativeUrl(server.getURL(),
			"SilverStream/DirectoryListSecurity");
		// The name is left null. getPermissions, setPermissions and isAuthorized all pass this
		// null name (through m_name or a literal) to the security calls.
		init(null, "DLS", url, server);
	}

	//======================================
	// Public methods
	//======================================

	/**
	 * Retrieve a Hashtable of permissions for the specified element.
	 *
	 * <p>The key of each mapping entry will be a <code>String</code> or a
	 * <code>AgoPermission</code> corresponding to each of the verbs allowed
	 * by the element (if an <code>String</code>, the key will correspond to
	 * one of the <code>Attr_<i>*</i></code> constants.  The value of each entry
	 * will be <code>String</code> representing the permissions expression for
	 * the permissions type corresponding to the key of the mapping.</p>
	 *
	 * <p>This method will never return null.  If permissions cannot be
	 * determined, an exception will be generated.</p>
	 *
	 * @return A Hashtable containing mapping from <code>AgoPermission</code>'s
	 * associated to this element to <code>java.lang.String</code>'s
	 * representing the permission expression.
	 *
	 * @param flags One or more flags, OR'd together, that affect the behaviour
	 * of this method.
	 *
	 * @exception AgoUnrecoverableSystemException (may wrap other exceptions).
	 * @exception AgoSecurityException if the current user is not authorized to
	 * retrieve permissions information for the specified element.
	 */
	public Hashtable getPermissions (int flags)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		Hashtable perms = null;
		try {
			perms = internalGetPermissions(getPermissionsURL(), null, flags);
		}
		catch (Exception ex) {
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_PERMISSIONS);
		}

		return (perms);
	}

	/**
	 * Change permissions for the current element.
	 *
	 * <br>Description of Hashtable argument:
	 * <br>Pass in at least 1 permission
	 * <br>if applyToDesc supposrted then applyToDesc permission must be set.
	 * <br>if applyToDescSupp is not supported. applyToDesc must not be set.
	 * <br>if loginSupp is supported. requireLogOn Permsission must be set
	 * <br>if loginSupp is not supported. requireLogOn permission must not be set.
	 *
	 * Permissions Hashtable will have 1 or more entries that describe the
	 * desired permissions for this element.  The order of entries in the
	 * Hashtable is important, as the expressions may build on the previous
	 * entries for the element.
	 *
	 * <p>The key of each mapping entry must be a <code>AgoPermission</code>
	 * corresponding to each of the verbs allowed by the element if one of the
	 * AgoACL permissions (Read, Write, Execute, Protect, Select). Additional keys
	 * must be string constants defined in AgoAcl:
	 * AgoPermission.ApplyToDesc if the element supports "Apply to Descendents",
	 * AgoPermission.RequireLogon if the element supports RequireLogon.
	 *
	 * @param perms A Hashtable containing mapping from
	 * <code>AgoPermission</code>'s * associated to this element or String constant
	 * defined in AgoAcl to <code>java.lang.String</code>'s representing the
	 * permission expression.
	 *
	 * @exception AgoApplicationException if unable to set one or more
	 * permissions.
	 * @exception AgoUnrecoverableSystemException (may wrap other exceptions).
	 * @exception AgoSecurityException if the current user is not authorized to
	 * set permissions information for the specified element.
	 */
	public void setPermissions (Hashtable perms)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		try {
			Object[] params = {getPermissionsURL(), null};
			// This only queues the change. Nothing reaches the server until saveChanges fires the
			// queue, and cancelChanges discards it. The params hold the URL and a null name, in
			// the same order as the url and name arguments of doSetPermissions.
			m_chgMgr.registerChange(this, 2,
				perms, params);
		}
		catch (Exception ex) {
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_SET_PERMISSIONS, true);
		}
	}

	/**
	 * Determine as to whether the current user is allowed one or more specified
	 * permissions for the specified element.
	 *
	 * @param permTypes An AgoPermission objects that specifies the permission(s) to check.
	 *
	 * @return True if the current user has all of the specified permissions, or
	 * false if they lack (any) of the specified permission.
	 *
	 * @exception AgoUnrecoverableSystemException (may wrap other exceptions).
	 * @exception AgoSecurityException if the current user is not authorized to
	 * determine permissions for the specified user and element.
	 */
	public boolean isAuthorized (AgoPermission[] permTypes, AgiAdmSession session)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		// session is ignored
		return (internalIsAuthorized(permTypes, m_name));
	}

	/**
	 * Save changes made (via <code>setProperty</code>, <code>setProperties</code>
	 * or <code>deleteElement</code>) on a persistent medium.
	 *
	 * @exception AgoUnrecoverableSystemException (may wrap other exceptions).
	 * @exception AgoSecurityException if the current user does not have
	 * permissions to perform a save.
	 */
	public void saveChanges ()
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		try {
			// This sends every change queued by setPermissions on this element's own change
			// manager.
			m_chgMgr.fireChanges();
		}
		catch (Exception ex) {
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_SAVE_CHANGES, true);
		}
	}

	//======================================
	// Protected/package methods
	//======================================

	public void doSetPermissions (Hashtable perms, URL url, String name)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		// This writes straight through internalSetPermissions without going through the change
		// manager.
		internalSetPermissions(perms, url, name);
	}

	//======================================
	// Beginning implementation of
	// AgiAdmElement private methods
	//======================================

	/**
	 * Returns a string that uniquely identifies this object for hashing
	 * purposes.  This string must be based only upon the (persistent) values of
	 * this object and will be used by the AdminClient API as a key in maps,
	 * etc.
	 *
	 * @return A string that uniquely identifies the persistent values of this
	 * object.
	 */
	public String getUniqueName ()
	{
		// The identity rests on the class, the type and the server only; name and URL are not
		// used. Example: "com.syrorio.rts.adminclient.PvAdmDirectoryListSecurity:DLS:" followed by
		// the server's unique name.
		String un = getClass().getName()+":";
		un += m_type+":"+m_server.getUniqueName();
		return (un);
	}

	public int hashCode ()
	{
		// This is derived from the same string as equals, so equal elements always hash alike.
		return (getUniqueName().hashCode());
	}

	public boolean equals (Object obj)
	{
		boolean eq = false;

		// Only another directory-list-security element can match, and then only when it has the
		// same server unique name.
		if (obj != null && obj instanceof PvAdmDirectoryListSecurity) {
			PvAdmDirectoryListSecurity info = (PvAdmDirectoryListSecurity)obj;
			eq = getUniqueName().equals(info.getUniqueName()) ? true : false;
		}

		return (eq);
	}

	public String toString ()
	{
		// The readable part is message 233, filled with resource string 293 and the server's
		// unique name.
		String str = getClass().getName()+"@"+Integer.toHexString(hashCode())+": ";
		String[] params = new String[2];
		params[0] = m_IC.getString(PvrAdmResources.STR_TYPE_DLS);
		params[1] = m_server.getUniqueName();
		str += m_IC.buildMessage(PvrAdmResources.STR_DLS_SUMMARY, params);
		return (str);
	}
}
