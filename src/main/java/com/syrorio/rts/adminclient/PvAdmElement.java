package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMetaStreamFilter;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgoUpload;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.acl.AgoAcl;
import com.syrorio.rts.acl.AgoPermission;
import com.syrorio.rts.adminapi.AgiAdmElement;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminapi.AgiAdmSession;
import com.syrorio.rts.exprbuild.ExprMetaUtil;
import com.syrorio.rts.exprbuild.GetNamedVar;
import com.syrorio.rts.rtsutil.DesObjectInfoHelper;
import com.syrorio.rts.rtsutil.SecurityHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The base class for all other administrative elements.
 */
class PvAdmElement
	implements AgiAdmElement
{
	// these fields are accessed directly by sub-classes
	protected String	m_name;
	protected String	m_type;
	protected String	m_subtype;
	protected URL		m_url;
	protected AgiAdmServer	m_server;
	protected Hashtable	m_props;
	/**
	 * Each element owns its own change queue, so saving or cancelling one element never touches
	 * another element's pending changes.
	 */
	protected PvAdmObjAttrChangeMgr	m_chgMgr = new PvAdmObjAttrChangeMgr();
	protected AgoRsrcMgr	m_IC = PvrAdmResources.getIC();

	/**
	 * This caches the permission metadata loaded on the first applyPermissionChanges. Later
	 * applies edit and resend this same tree instead of fetching it again. internalGetPermissions
	 * reads into a local variable of the same name, so reading permissions never fills or
	 * refreshes this cache.
	 */
	private AgMetaData		m_permsMeta;

	//======================================
	// Public methods
	//======================================

	/**
	 * Get the name of this element (e.g., "Chicago").
	 *
	 * @return The name of this element.
	 */
	public String getElementName ()
	{
		return (m_name);
	}

	/**
	 * Get the name of this element (e.g., "Orders").
	 *
	 * @return The name of this element.
	 */
	public String getName ()
	{
		return (m_name);
	}

	/**
	 * Retrieve the type of the current element, one of the
	 * <code>ELT_TYPE_<i>*</i></code> constants.
	 *
	 * @return The type of the current element
	 */
	public String getType ()
	{
		return (m_type);
	}

	/**
	 * Returns a subtype name for this element or null.
	 *
	 * @return A specific subtype for this element or null.
	 */
	public String getSubtype ()
	{
		return (m_subtype);
	}

	/**
	 * Retrieve the URL for this element, including the path to this element.
	 *
	 * <p>For example, the following is possible:
	 * "http://localhost/SilverStream/SQLRoot/Northwind/Orders.noun".</p>
	 */
	public URL getURL ()
	{
		return (m_url);
	}

	/**
	 * Retrieve the URL for the server for this element.
	 *
	 * @return The URL for the current server.
	 */
	public URL getServerURL ()
	{
		return (m_server.getURL());
	}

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
		// A null part still contributes ":", so the fields keep their positions. Example: a null
		// name with type "Table" gives "<class>::Table:...". The server URL comes last and has no
		// trailing colon.
		String un = getClass().getName()+":";
		un += (m_name==null?":":m_name+":");
		un += (m_type==null?":":m_type+":");
		un += (m_url==null?":":m_url.toString()+":");
		un += (m_server==null?":":m_server.getURL().toString());
		return (un);
	}

	public int hashCode ()
	{
		return (getUniqueName().hashCode());
	}

	public boolean equals (Object obj)
	{
		boolean ret = false;

		// Any subclass is accepted, but the unique name starts with the runtime class name, so
		// elements of different classes never compare equal.
		if (obj != null && obj instanceof PvAdmElement) {
			PvAdmElement el = (PvAdmElement)obj;
			ret = getUniqueName().equals(el.getUniqueName());
		}

		return (ret);
	}

	/**
	 * Define properties for the current element based on the contents of the
	 * properties Hashtable.
	 *
	 * @param props A valid set of properties of the form Key=String,
	 * Value=Object.
	 *
	 * @exception AgoApplicationException if unable to set one or more
	 * properties.
	 * @exception AgoUnrecoverableSystemException (may wrap other exceptions).
	 * @exception AgoSecurityException if the current user is not authorized to
	 * set properties for the specified element.
	 */
	public void setProperties (Hashtable props)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		// Unsupported by default; subclasses override the operations they support. Each of these
		// methods passes its own resource string.
		throw (new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_OPERATION_NOT_SUPPORTED, m_IC.getString(PvrAdmResources.UNSUPPORTED_PROP_CHANGES), null));
	}

	/**
	 * Set the specified property for the current element to the specified
	 * value.
	 *
	 * @param propName The property name to set.
	 *
	 * @param propValue The property value to set for the specified name.  If
	 * null, the specified property is unset.
	 *
	 * @exception AgoUnrecoverableSystemException (may wrap other exceptions).
	 * @exception AgoSecurityException if the current user is not authorized to
	 * set the specified property value for the current element.
	 */
	public void setProperty (String propName, Object propValue)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		throw (new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_OPERATION_NOT_SUPPORTED, m_IC.getString(PvrAdmResources.UNSUPPORTED_PROP_CHANGES), null));
	}

	/**
	 * Remove this element.
	 *
	 * <p>This method asks the administration server to delete the current
	 * element.  If the delete succeeds, the AdminClient framework will perform
	 * the deletion when <code>saveChanges</code> is called.  This item should
	 * not be used after this method has been called.</p>
	 *
	 * <p><b>Remarks:</b> Operates in an "online" and "offline" mode.  If
	 * offline, this call will be lost if saveChanges is not called.</p>
	 *
	 * @exception AgoUnrecoverableSystemException (may wrap other exceptions).
	 * @exception AgoSecurityException if the current user is not authorized to
	 * delete the current element.
	 */
	public void delete ()
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		throw (new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_OPERATION_NOT_SUPPORTED, m_IC.getString(PvrAdmResources.UNSUPPORTED_DELETION), null));
	}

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
		throw (new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_OPERATION_NOT_SUPPORTED, m_IC.getString(PvrAdmResources.UNSUPPORTED_PERM_GET), null));
	}

	/**
	 * Change permissions for the current element.
	 *
	 * <p>The Hashtable will contain only fully-qualified URLs as the key to
	 * each mapping.  Each element in the set should correspond to a element
	 * the current user is allowed to Protect.  If the current user cannot
	 * Protect any elements in the set specified, an exception will be
	 * generated.  If the current user cannot protect some elements in the set
	 * specified, but not all, no changes can be made on any elements in the
	 * set.</p>
	 *
	 * <p>This operation is atomic in the sense that all elements specified must
	 * succeed to be included in the AgiAdmTaskMgr for further processing.</p>
	 *
	 * <p>The permissions specified in the permissions set (anything contained
	 * in the mapping for <code>permSet</code>) replace those previously
	 * defined.  For example, if there is an entry for <code>Read</code>,
	 * <code>Write</code> and <code>Protect</code> when this method is called,
	 * but only <code>Read</code> is specified in the permissions set, after
	 * this method has been called on the element, the permissions for the
	 * element will include only <code>Read</code>.</p>
	 *
	 * <p>An exception will be returned if the permissions Hashtable is
	 * improperly specified in some manner, or if there is a problem setting
	 * permissions for one or more elements in the set.</p>
	 *
	 * <p>The permissions Hashtable must consist of a <code>String</code> key and
	 * a <code>Hashtable</code> value which is a set of
	 * <code>AgoPermission</code> key and <code>java.lang.String</code>
	 * (expression) value pairs.</p>
	 *
	 * @param perms A Hashtable containing mapping from <code>String</code>
	 * element URL's to <code>java.lang.Hashtable</code> of permissions to set
	 * for the specified type and corresponding expression.  The keys for the
	 * second level Hashtable contain <code>AgoPermission</code> objects that 
	 * define specifically what permissions to set.  The values contain
	 * <code>java.lang.String</code> expressions that will be applied to the
	 * specified URL and AgoPermission object. 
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
		throw (new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_OPERATION_NOT_SUPPORTED, m_IC.getString(PvrAdmResources.UNSUPPORTED_PERM_CHANGES), null));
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
		throw (new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_OPERATION_NOT_SUPPORTED, m_IC.getString(PvrAdmResources.UNSUPPORTED_PERM_CHECK), null));
	}

	/**
	 * Retrieve a Hashtable of properties for the specified element.
	 *
	 * <p>The key of each mapping entry will be a <code>String</code>
	 * representing the property name, corresponding to each of the properties
	 * supported by the element, one of the <code>Prop_<i>*</i></code>
	 * constants.</p>
	 *
	 * @return A Hashtable containing mapping from <code>String</code>'s
	 * representing property names associated to this element to
	 * <code>java.lang.Object</code>'s representing the property value.
	 *
	 * @exception AgoUnrecoverableSystemException (may wrap other exceptions).
	 * @exception AgoSecurityException if the current user is not authorized to
	 * retrieve property information for the specified element.
	 */
	public Hashtable getProperties ()
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		throw (new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_OPERATION_NOT_SUPPORTED, m_IC.getString(PvrAdmResources.UNSUPPORTED_PROP_GET), null));
	}

	/**
	 * Retrieve the value of the specified property for the current element.
	 *
	 * @param propName The property name to set.
	 *
	 * @return The value of the property specified.
	 *
	 * @exception AgoUnrecoverableSystemException (may wrap other exceptions).
	 * @exception AgoSecurityException if the current user is not authorized to
	 * retrieve the specified property value for the current element.
	 */
	public Object getProperty (String propName)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		throw (new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_OPERATION_NOT_SUPPORTED, m_IC.getString(PvrAdmResources.UNSUPPORTED_PROP_GET), null));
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
		throw (new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_OPERATION_NOT_SUPPORTED, m_IC.getString(PvrAdmResources.UNSUPPORTED_CHANGES_SAVE), null));
	}

	/**
	 * Cancel changes made (via <code>setProperty</code>, <code>setProperties</code>
	 * or <code>deleteElement</code>) and remove any stored state.
	 *
	 * @exception AgoUnrecoverableSystemException (may wrap other exceptions).
	 * @exception AgoSecurityException if the current user does not have
	 * permissions to perform a cancel.
	 */
	public void cancelChanges ()
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		// This is the only change operation implemented here. It drops the queued changes without
		// contacting the server.
		m_chgMgr.clearChanges();
	}

	/**
	 * If this <code>AgiAdmElement</code> contains one or more variables to which
	 * the current user has the proposed permissions, return an Enumeration over
	 * the set of variables.  Otherwise, return null.
	 *
	 * <p>Only certain types of <code>AgiAdmElement</code>'s can contain
	 * variables, so for all others, return null.  If this
	 * <code>AgiAdmElement</code> does expose one or more variables, the
	 * elements of the Enumeration will be instances of
	 * <code>AgoVariableInfo</code> and describe all variables to which the
	 * proposed permissions should be applied.  If the current user has any of
	 * the proposed permissions, that required permission should be set to
	 * <code>true</code>, otherwise all permissions should be set to
	 * <code>false</code>.</p>
	 *
	 * @param permType The <code>AgoPermission</code> to the proposed
	 * permission(s).
	 *
	 * @return The set of all variables (AgoVariableInfo's) to which the proposed
	 * permissions should be applied, or null if this AgiAdmElement does not
	 * contain any variable which can have permissions applied.
	 *
	 * @exception AgoUnrecoverableSystemException (may wrap other exceptions).
	 * @exception AgoSecurityException if checking permissions produces a
	 * security error.
	 */
	public Enumeration getVariables (AgoPermission permType)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		return (null);
	}

	//======================================
	// Protected/package methods
	//======================================

	protected PvAdmElement ()
	{
	}

	protected void init (String name, String type, URL url, AgiAdmServer server)
	{
		m_name = name;
		m_type = type;
		m_url = url;
		m_server = server;
		// Calling init again replaces the properties with an empty table.
		m_props = new Hashtable();
	}

	void setSubtype (String subtype)
	{
		m_subtype = subtype;
	}

	protected Hashtable internalGetPermissions (URL url, String name, int flags)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		Hashtable permissions = new Hashtable();

		try {
			AgMetaData m_permsMeta = SecurityHelper.getPermissions(url, name);

			boolean applyToDescSupported = false;
			applyToDescSupported =
				m_permsMeta.getBooleanValue("SupportApplyToDescendents", false);
			// The "...Supp" entries are always present. ApplyToDesc and RequireLogin appear only
			// when the element supports them, which matches the rules setPermissions expects when
			// the table is passed back.
			permissions.put("ApplyToDescSupp", new Boolean(applyToDescSupported));
			if (applyToDescSupported)	{
				boolean applyToDesc = m_permsMeta.getBooleanValue("ApplyToDescendents", false);
				permissions.put("ApplyToDesc", new Boolean(applyToDesc));
			}

			boolean requireLoginSupported = false;
			requireLoginSupported =
				m_permsMeta.getBooleanValue("SupportForceLogOn", false);
			permissions.put("RequireLoginSupp", new Boolean(requireLoginSupported));
			if (requireLoginSupported)	{
				boolean requireLogin = m_permsMeta.getBooleanValue("ForceLogOn", false);
				permissions.put("RequireLogin", new Boolean(requireLogin));
			}
			// Flag bit 2 returns the whole ACL under "_AgoAclKey" instead of one entry per
			// permission. For example, flags 3 takes this branch and flags 1 does not. The two
			// forms are never mixed.
			if ((flags & 2) > 0) {
				AgoAcl acl = new AgoAcl(m_permsMeta, m_server);
				permissions.put("_AgoAclKey", acl);
			}
			else {
				for (AgMetaData m = m_permsMeta.getFirstChild();
					m != null;
					m = m.getNextMetaData())
				{
					String permissionType = m.getStringValue("Name", null);
					if (permissionType == null) {
						permissionType = m.getStringValue("PermissionsType");
					}
					String expression = m.getStringValue("Expression");
					// A permission marked "None" comes back as an empty expression.
					// applyPermissionChanges turns an empty expression back into "true" with
					// "None" set, so a get followed by a set keeps it unchanged.
					if (m.getBooleanValue("None", false)) {
						expression = "";
					}
					AgoPermission perm = null;
					try {
						// this may thorw IllegalArgument exception.
						perm = AgoPermission.parsePermission(permissionType);
					}
					catch(IllegalArgumentException ex) {
						// this should never happen
						throw (new AgoUnrecoverableSystemException(ex, m_IC,
							PvrAdmResources.ERROR_UNKNOWN_PERM_TYPE, permissionType, null));
					}
					// Keys are AgoPermission values. If two children have the same permission
					// type, the later one overwrites the earlier.
					permissions.put(perm, expression);
				}
			}
		}
		catch (Exception ex) {
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_PERMISSIONS);
		}

		return (permissions);
	}

	protected void internalSetPermissions (Hashtable perms, URL url, String name)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		Boolean applyToDesc = null;
		Boolean requireLogin = null;
		Object key = null;
		// Two enumerations are needed because the first pass uses up its own. ApplyToDesc and
		// RequireLogin must be collected completely before the second pass, because an ACL found
		// there is applied at once with those values.
		Enumeration keys = perms.keys();
		Enumeration keysCopy = perms.keys();

		// 1st look for applyToDesc & requireLogin:
		while (keys.hasMoreElements())
		{
			key = keys.nextElement();
			if (key instanceof String) {
				String strKey = (String)key;
				if ("ApplyToDesc".equals(strKey)) {
					// A value that is not a Boolean throws ClassCastException, which is not caught
					// here.
					applyToDesc = (Boolean)perms.get("ApplyToDesc");
				}
				else if ("RequireLogin".equals(strKey)) {
					requireLogin = (Boolean)perms.get("RequireLogin");
				}
			}
		}

		// 2nd process Read, Write, Execute, Protect & Select
		// get AgoAcl if set:
		boolean done = false;
		Hashtable convertedPerms = new Hashtable();
		while (keysCopy.hasMoreElements()) {
			key = keysCopy.nextElement();
			// AgoPermission keys other than the five listed below are dropped silently.
			if (key instanceof AgoPermission) {
				// this is the key as it could be change:
				AgoPermission permKey = (AgoPermission)key;
				// The permission's string form is used as the permission type in the metadata when
				// the changes are applied.
				String internalPermKey = permKey.toString();

				// check if permKey is one of the allowed perms:
				if (permKey.equals(AgoPermission.READ)) {
					String exprRead =(String)perms.get(permKey);
					if (exprRead != null) {
						convertedPerms.put(internalPermKey, exprRead);
					}
				}
				else if (permKey.equals(AgoPermission.WRITE)) {
					String exprWrite = (String)perms.get(permKey);
					if (exprWrite != null) {
						convertedPerms.put(internalPermKey, exprWrite);
					}
				}
				else if (permKey.equals(AgoPermission.PROTECT)) {
					String exprProtect = (String)perms.get(permKey);
					if (exprProtect != null) {
						convertedPerms.put(internalPermKey, exprProtect);
					}
				}
				else if (permKey.equals(AgoPermission.SELECT)) {
					String exprSelect = (String)perms.get(permKey);
					if (exprSelect != null) {
						// SELECT is accepted only for the "Table" and "Tables" types. Any other
						// type throws before anything is sent to the server.
						if (m_type.equals("Table") || m_type.equals("Tables")) {
							convertedPerms.put(internalPermKey, exprSelect);
						}
						else {
							throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_SELECT_PERM);
						}
					}
				}
				else if (permKey.equals(AgoPermission.EXECUTE)) {
					String exprExecute = (String)perms.get(permKey);
					if (exprExecute != null) {
						convertedPerms.put(internalPermKey, exprExecute);
					}
				}
			}
			else if (key instanceof String && ((String)key).equals("_AgoAclKey")) {
				Object value = perms.get(key);
				if (value instanceof AgoAcl) {
					applyPermissionChanges((AgoAcl)value, applyToDesc, requireLogin, url, name);
					done = true;
					break;
				}
			}
		}

		if (!done) {
			applyPermissionChanges(convertedPerms, applyToDesc, requireLogin, url, name);
		}
	}

	protected boolean internalIsAuthorized (AgoPermission[] permTypes, String name)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		boolean auth = false;

		// A null or empty array is rejected before any server call.
		if (permTypes == null || permTypes.length == 0) {
			throw (new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_EMPTY_ARG));
		}

		try {
			int accessRights=0;
			// All masks are ORed together so that one server call checks them all. For example,
			// masks 1 and 4 are checked together as 5, and the result is true only if every
			// permission is held.
			for (int i=0; i<permTypes.length; i++)
				accessRights|= permTypes[i].getPermissionMask();
			auth = SecurityHelper.isAuthorized(getPermissionsURL(), name, accessRights);
		}
		catch (Exception ex) {
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_CHECK_PERMISSIONS);
		}

		return (auth);
	}

	protected URL getPermissionsURL ()
		throws Exception
	{
		// By default this is the element URL; subclasses may return another. It is declared to
		// throw Exception, so callers wrap it in handleException.
		return (m_url);
	}

	protected Hashtable cloneProperties ()
	{
		// This is null only before init has run.
		if (m_props == null) {
			return (null);
		}

		// This is a shallow copy: the keys and values are shared with m_props, and only the table
		// is new.
		Hashtable cloneProps = new Hashtable();
		for (Enumeration keys = m_props.keys(); keys.hasMoreElements(); ) {
			Object key = keys.nextElement();
			Object value = m_props.get(key);
			cloneProps.put(key, value);
		}

		return (cloneProps);
	}

	private void applyPermissionChanges (Hashtable permissions,
		Boolean applyToDescendants, Boolean requireLogin, URL url, String name)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		GetNamedVar var = null;
		try {
			// The metadata is fetched once and then reused, even when a later call passes a
			// different url or name.
			if (m_permsMeta == null) {
				m_permsMeta = SecurityHelper.getPermissions(
					getPermissionsURL(), name);
			}
			for (Enumeration keys = permissions.keys(); keys.hasMoreElements(); ) {
				String internalPermType = (String)keys.nextElement();
				String expression = (String)permissions.get(internalPermType);
				boolean noExpression = false;
				// A null or empty expression is stored as "true" and flagged "None". This mirrors
				// the mapping in internalGetPermissions.
				if (StringMisc.isEmpty(expression)) {
					noExpression = true;
					expression = "true";
				}
	
				// This returns null at this level; subclasses may supply a variable resolver for
				// the expression.
				var = getgnv();
				Object[] obj = ExprMetaUtil.updateExpression(
					m_permsMeta,
					var, 0,
					internalPermType,
					expression,
					null, 2, 65);
				// The third element of the result is the metadata node for this permission type.
				AgMetaData child = (AgMetaData)obj[2];
				if(child != null) {
					child.setValue("None", noExpression);
					child.setValue("PermissionsType", internalPermType);
				}
			}

			// modify more global permssion (ApplyToDesc & Requirelogin),
			// if passed.
			if (applyToDescendants != null
				&& m_permsMeta.getBooleanValue("SupportApplyToDescendents", false))
			{
				m_permsMeta.setValue("ApplyToDescendents", applyToDescendants);
			}
			if (requireLogin != null
				&& m_permsMeta.getBooleanValue("SupportForceLogOn", false))
			{
				m_permsMeta.setValue("ForceLogOn", requireLogin);
			}
			// Associated items are updated before the element itself, so a failure there stops the
			// element's own permissions from being sent. Associated items always receive the
			// cached m_permsMeta tree.
			applyPermissionChangesToAssociatedItems(); // throws FileNotFoundException, Exception
			SecurityHelper.setPermissions(url, name, m_permsMeta);
		}
		catch (Exception ex) {
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_SET_PERMISSIONS, true);
		}
	}
	private void applyPermissionChanges (AgoAcl acl,
		Boolean applyToDescendants, Boolean requireLogin, URL url, String name)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		GetNamedVar var = null;
		try {
			if (m_permsMeta == null) {
				m_permsMeta = SecurityHelper.getPermissions(
					getPermissionsURL(), name);
			}
			Enumeration allowedPerms = getAllowedPerms (m_permsMeta);
			// The ACL is written only for the permission types already present in the current
			// metadata.
			AgMetaData permsMeta = acl.toMetaData(allowedPerms);

			// modify more global permssion (ApplyToDesc & Requirelogin),
			// if passed.
			if (applyToDescendants != null
				&& m_permsMeta.getBooleanValue("SupportApplyToDescendents", false))
			{
				permsMeta.setValue("ApplyToDescendents", applyToDescendants);
			}
			if (requireLogin != null
				&& m_permsMeta.getBooleanValue("SupportForceLogOn", false))
			{
				permsMeta.setValue("ForceLogOn", requireLogin);
			}
			applyPermissionChangesToAssociatedItems(permsMeta); // throws FileNotFoundException, Exception
			SecurityHelper.setPermissions(url, name, permsMeta);
		}
		catch (Exception ex) {
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_SET_PERMISSIONS, true);
		}
	}

	String getServerName ()
	{
		return (m_server.getName());
	}

	GetNamedVar getgnv ()
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		return null;
	}

	private Enumeration getAllowedPerms (AgMetaData meta)
	{
		Vector v = new Vector();
		for (AgMetaData m = m_permsMeta.getFirstChild();
			m != null;
			m = m.getNextMetaData())
		{
			String permissionType = m.getStringValue("Name", null);
			if (permissionType == null) {
				permissionType = m.getStringValue("PermissionsType");
			}
			// An unknown type throws IllegalArgumentException here, and the caller's catch reports
			// it as a set failure.
			AgoPermission perm = AgoPermission.parsePermission(permissionType);
			v.addElement(perm);
		}
		return v.elements();
	}

	/**
	 * Applies permission changes to all items associated with the current
	 * element.
	 *
	 * @exception Exception (various types).
	 */
	private void applyPermissionChangesToAssociatedItems ()
		throws Exception
	{
		applyPermissionChangesToAssociatedItems(m_permsMeta);
	}

	private void applyPermissionChangesToAssociatedItems (AgMetaData meta)
		throws Exception
	{
		// The associated items are found from the element URL and the content type mapped from
		// m_type. A null result means there are none.
		URL[] associatedURLs = DesObjectInfoHelper.getAssociatedURLs(
			m_url, PvAdmHelper.mapElementTypeToContentType(m_type));
		if (associatedURLs != null) {
			for (int i=0; i<associatedURLs.length; i++) {
				try {
					// Set the info against the associated url:
					SecurityHelper.setPermissions(associatedURLs[i], null, meta);
				}
				catch (AgoHTTPStatusException ex) {
					// if it is 404,403, Ignore, since associated element
					// isn't there to set security on!
					if (!(ex.getStatus() == 404 || ex.getStatus() == 403)) {
						throw ex;
					}
				}
				catch (FileNotFoundException ex) {}
			}
		}
	}

	///////////////////////////////////////////////////////////////////////
	//
	//   Methods that call the ago stuff directly
	//

	/**
	 * Save AgMetaData to the URL
	 *
	 * @param meta AgMetaData to save
	 * @param url Where to save it to
	 * @param filter Metadata filter
	 * @param options Options for AgoMetaDataStreamer
	 * @param ROOT Class resource name passed to the streamer
	 * @param isPost Indicates whether to use "POST" or "PUT" which has implications
	 * 				for HTTP security restrictions.
	 */
	public static void postToURL (final AgMetaData meta, final URL url,
		final AgiMetaStreamFilter filter, final int options, final String ROOT,
		final boolean isPost)
		throws AgoHTTPStatusException, AgoException
	{
		// This is the same as the full overload, with no MIME type and no last-modified value.
		postToURL (meta, url, filter, options, ROOT, null, null, isPost);
	}

	public static void postToURL (final AgMetaData meta, final URL url,
		final AgiMetaStreamFilter filter, final int options, final String ROOT,
		final String mimeType, final String lastModified, final boolean isPost)
		throws AgoHTTPStatusException, AgoException
	{
		MetaDataStreamer.toURL(meta, url, filter, options, ROOT, mimeType,
			lastModified, isPost);
	}

	public static void postUpload (
		final URL destUrl,
		final InputStream in,
		final String ROOT,
		final int bytesAvailable)
		throws java.lang.Error, IOException, AgoHTTPStatusException
	{
		AgoUpload.post(destUrl, in, ROOT, bytesAvailable);
	}

	public static void postUploadMeta (final URL url, final String restropts, final AgMetaData meta)
		throws Exception
	{
		postUpload (url, restropts, meta, false);
	}

	public static AgMetaData postUploadMetaReturn (final URL url, final String restropts, final AgMetaData meta)
		throws Exception
	{
		return postUpload (url, restropts, meta, true);
	}

	/**
	 *  broke this out into two methods one for uploads and one for actual meta
	 *  data posts
	 * @param url
	 * @param restropts
	 * @param meta
	 * @exception Exception
	 */
	private static AgMetaData postUpload (
		final URL url, final String restropts, final AgMetaData meta, final boolean bRetMeta)
		throws Exception
	{
		// ...get a server connection
		AgMetaData outMeta = null;
		AgoUpload upload = new AgoUpload(url, null, true, restropts, -1, null);
		OutputStream out = upload.getOutputStream();
		// ...write to the server
		MetaDataStreamer.toStream(meta, out, null, 0);
		// ...close the out stream
		out.close();
		// The server's result metadata is read only when requested. Otherwise null is returned.
		if( bRetMeta )
		{
			// ...complete the upload
			upload.completeWithMeta();
			outMeta = upload.getResultMeta();
		}
		else
			upload.complete();
		return outMeta;
	}

	/**
	 * Get AgMetaData from the passed in URL
	 *
	 * @param url The URL to get
	 *
	 * @return Newly created AgMetaData that correlates to the url
	 *
	 * @exception MalformedMetaDataException, IOException
	 * @exception AgoUnrecoverableSystemException
	 * @exception AgoSecurityException
	 */
	public static AgMetaData getFromURL (final URL url)
		throws MalformedMetaDataException, IOException,
			AgoUnrecoverableSystemException, AgoSecurityException, AgoException
	{
		// ...the null params mean default dictionary and get everything (no filter)
		Object[] o = getFromURLWithInfo(url, null, null);
		// The first slot holds the metadata; the last-modified value in the second slot is dropped
		// here.
		return (AgMetaData)o[0];
	}

	/**
	 * Get AgMetaData from the passed in URL
	 *
	 * @param url The URL to get
	 * @param dict The AgMetaDataDictionary to use or null for standard dict
	 *
	 * @return Newly created AgMetaData that correlates to the url
	 *
	 * @exception MalformedMetaDataException, IOException
	 * @exception AgoUnrecoverableSystemException
	 * @exception AgoSecurityException
	 */
	public static AgMetaData getFromURL (final URL url, final AgMetaData dict)
		throws MalformedMetaDataException, IOException,
			AgoUnrecoverableSystemException, AgoSecurityException, AgoException
	{
		// ...the null param means no if-modified-since date
		Object[] o = getFromURLWithInfo(url, dict, null);
		return (AgMetaData)o[0];
	}

	/**
	 * Get AgMetaData from the passed in URL
	 *
	 * @param url The URL to get
	 * @param dict The AgMetaDataDictionary to use or null for standard dict
	 * @param ifModSince In the form of the standard toGMTString date method return in a
	 * 					Date object or null if not used
	 *
	 * @return AgMetaData that represents the url and the date it was last modified in an Object[] in the first and
	 * second position respectively or null if it was not modified or 304 was returned
	 *
	 * @exception MalformedMetaDataException, IOException
	 * @exception AgoUnrecoverableSystemException
	 * @exception AgoSecurityException
	 */
	public static Object[] getFromURLWithInfo (final URL url, final AgMetaData dict, final String ifModSince)
		throws MalformedMetaDataException, IOException,
			AgoUnrecoverableSystemException, AgoSecurityException, AgoException
	{
		return MetaDataParser.fromURLWithInfo (url, dict, ifModSince);
	}
	//
	//
	////////////////////////////////////////////////////////////////////////
}
