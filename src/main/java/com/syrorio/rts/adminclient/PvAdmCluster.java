package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.acl.AgoAcl;
import com.syrorio.rts.acl.AgoPermission;
import com.syrorio.rts.adminapi.AgiAdmCluster;
import com.syrorio.rts.adminapi.AgiAdmElementBase;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminapi.AgiAdmSession;
import com.syrorio.rts.exprbuild.ExprMetaUtil;
import com.syrorio.rts.exprbuild.GetNamedVar;
import com.syrorio.rts.rtsutil.DesObjectInfoHelper;
import com.syrorio.rts.rtsutil.SecurityHelper;
import com.syrorio.shr.http.UrlStrings;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class PvAdmCluster extends PvAdmLBContainer implements AgiAdmCluster,
    PiAdmAllowsPropertyChanges, PiAdmAllowsPermissionsChanges {

	private static final int PROP_LIST_CONFIG = 0;
	private static final int PROP_LIST_CLUSTER = 1;
	private static final int PROP_LIST_LDAP = 2;

	private static final Object[] g_configPropNamesMap = {
		"Id", PvAdmProperty.PROPVAL_TYPE_INTEGER,
		"DateCreated", PvAdmProperty.PROPVAL_TYPE_STRING,
		"LastModified", PvAdmProperty.PROPVAL_TYPE_STRING};

	private static final Object[] g_clusterPropNamesMap = {
		"com.syrorio.srv.SecurityResourceTimeout", PvAdmProperty.PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.SetLocksmithEnabled", PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.AllowUserSelfModification", PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.defaultSecurityRealm", PvAdmProperty.PROPVAL_TYPE_STRING,
		"com.syrorio.srv.defaultSecurityAuthority", PvAdmProperty.PROPVAL_TYPE_STRING,
		"com.syrorio.srv.client.reqauth", PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.IgnoreSilverSecurity", PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.IgnoreNTSecurity", PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.IgnoreLDAPSecurity", PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.IgnoreNisPlusSecurity", PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.IgnoreCertificateSecurity", PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.SupportNTLocalGroups", PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.LDAPServers", PvAdmProperty.PROPVAL_TYPE_STRING,
		"com.syrorio.srv.NisPlusServers", PvAdmProperty.PROPVAL_TYPE_STRING,
		"com.syrorio.srv.https.clientCertLevel", PvAdmProperty.PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.https.rsa_suites", PvAdmProperty.PROPVAL_TYPE_STRING,
		"com.syrorio.srv.https.dsa_suites", PvAdmProperty.PROPVAL_TYPE_STRING,
		"com.syrorio.srv.https.allow_ssl3", PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.https.allow_tls1", PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.https.iiop_ssl", PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.request.timeout", PvAdmProperty.PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.session.timeout", PvAdmProperty.PROPVAL_TYPE_INTEGER,
		"POP.Poll.Interval", PvAdmProperty.PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.disableDirListing", PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.loadbalancer.connect.tryInterval", PvAdmProperty.PROPVAL_TYPE_INTEGER,
		"com.syrorio.loadbalancer.connect.tryCount", PvAdmProperty.PROPVAL_TYPE_INTEGER,
		"com.syrorio.loadbalancer.connect.sleepInterval", PvAdmProperty.PROPVAL_TYPE_INTEGER,
		"com.syrorio.loadbalancer.connect.sleepCount", PvAdmProperty.PROPVAL_TYPE_INTEGER,
		"com.syrorio.cachemgr.start.sleepInterval", PvAdmProperty.PROPVAL_TYPE_INTEGER,
		"com.syrorio.cachemgr.start.tryCount", PvAdmProperty.PROPVAL_TYPE_INTEGER,
		"com.syrorio.cachemgr.reconnect.sleepInterval", PvAdmProperty.PROPVAL_TYPE_INTEGER,
		"com.syrorio.cachemgr.reconnect.tryCount", PvAdmProperty.PROPVAL_TYPE_INTEGER,
		"com.syrorio.orb.orbkey", PvAdmProperty.PROPVAL_TYPE_STRING,
		"com.syrorio.srv.rmi_iiop.listen", PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.fulltextsearch.nofullindex", PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.fulltextsearch.IndexerTime", PvAdmProperty.PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.fulltextsearch.MaxSearchRows", PvAdmProperty.PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.fulltextsearch.noindexonsearch", PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.trusted.servers", PvAdmProperty.PROPVAL_TYPE_STRING,
		"com.syrorio.srv.trusted.clients", PvAdmProperty.PROPVAL_TYPE_STRING,
		"com.syrorio.srv.http.authHeaderRealm", PvAdmProperty.PROPVAL_TYPE_STRING,
		"com.syrorio.srv.NTGroupUserQuickFilter", PvAdmProperty.PROPVAL_TYPE_BOOLEAN
	};

	private static final Object[] g_ldapPropNamesMap = {
		"com.syrorio.srv.LDAPGroupDN.", PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_STRING,
		"com.syrorio.srv.LDAPGroupFilter.", PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_STRING,
		"com.syrorio.srv.LDAPGroupDescriptionAttr.", PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_STRING,
		"com.syrorio.srv.LDAPGroupAttrs.", PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_STRING,
		"com.syrorio.srv.LDAPGroupUsersAttr.", PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_STRING,
		"com.syrorio.srv.LDAPUserDN.", PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_STRING,
		"com.syrorio.srv.LDAPUserFilter.", PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_STRING,
		"com.syrorio.srv.LDAPUserDescriptionAttr.", PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_STRING,
		"com.syrorio.srv.LDAPUserAttrs.", PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_STRING,
		"com.syrorio.srv.LDAPUserGroupsAttr.", PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_STRING,
		"com.syrorio.srv.LDAPUserFullNameAttr.", PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_STRING,
		"com.syrorio.srv.LDAPUserLogonAttribute.", PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_STRING,
		"com.syrorio.srv.LDAPConnectionUser.", PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_STRING,
		"com.syrorio.srv.LDAPConnectionPassword.", PvAdmProperty.WRITE_ONLY, PvAdmProperty.PROPVAL_TYPE_STRING,
		"com.syrorio.srv.LDAPFlags.", PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_INTEGER,
	};

	/** Property Manager */
	private PvAdmPropertyMgr m_propMgr;

	/** Property change manager */
	private PvAdmObjAttrChangeMgr m_chgMgr;

	/** Permissions meta-data for Cluster admin */
	private AgMetaData m_permsMeta;

	/** Server URL of this cluster */ 
	private URL m_url;

	/**
	 * Constructs a cluster.
	 * 
	 * @param id element ID
	 * @param type element type
	 * @param name element name
	 * @param serverImage server containing this cluster
	 * @param configMgr configuration manager
	 */
	PvAdmCluster(String name, String type, Integer id, AgiAdmServer serverImage, PvAdmLBConfigMgr configMgr)
		throws Exception {

		super(name, type, id, serverImage, configMgr);
		m_url = serverImage.getServerURL();

		// The name maps hold pairs of name and type, so the arrays are half their length; for
		// example 3 config pairs give 3 properties, all read-only.
		PvAdmProperty[] configProps = new PvAdmProperty[g_configPropNamesMap.length / 2];
		for (int i = 0, j = 0; i < g_configPropNamesMap.length; i += 2, j++) {
			configProps[j] = new PvAdmProperty((String)g_configPropNamesMap[i],
				PvAdmProperty.READ_ONLY, (Integer)g_configPropNamesMap[i + 1]);
		}

		PvAdmProperty[] clusterProps = new PvAdmProperty[g_clusterPropNamesMap.length / 2];
		for (int i = 0, j = 0; i < g_clusterPropNamesMap.length; i += 2, j++) {
			clusterProps[j] = new PvAdmProperty((String)g_clusterPropNamesMap[i],
				PvAdmProperty.READ_WRITE, (Integer)g_clusterPropNamesMap[i + 1]);
		}

		// The LDAP map holds triples of name, access and type, so 15 triples give 15 properties;
		// the connection password is write-only.
		PvAdmProperty[] ldapProps = new PvAdmProperty[g_ldapPropNamesMap.length / 3];
		for (int i = 0, j = 0; i < g_ldapPropNamesMap.length; i += 3, j++) {
			ldapProps[j] = new PvAdmProperty((String)g_ldapPropNamesMap[i],
				(Integer)g_ldapPropNamesMap[i + 1], (Integer)g_ldapPropNamesMap[i + 2]);
		}

		// The config list is registered under index 1 while PROP_LIST_CONFIG is 0, so
		// doSetProperties relies on the property manager resolving PROP_LIST_CONFIG against this
		// layout.
		m_propMgr = new PvAdmPropertyMgr(configProps, 1, clusterProps, PROP_LIST_CLUSTER,
			ldapProps, PROP_LIST_LDAP);
		m_chgMgr = new PvAdmObjAttrChangeMgr();
	}

	/**
	 * Retrieves an instance of the specified child.
	 * 
	 * @param name name of the child
	 * @param type type of the child
	 * @param info information about the child
	 * @return instance of a child
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public AgiAdmElementBase getChild(String name, String type, Hashtable info) throws AgoUnrecoverableSystemException,
		AgoSecurityException {

		AgiAdmElementBase child = null;
		try {
			if (!isValidChildType(type)) {
				throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, type, null);
			}
			// Children are built locally with id -1 and an empty property table; only the type is
			// checked, and only "ClusterServer" is accepted.
			Integer id = new Integer(-1);
			Hashtable props = new Hashtable();
			child = new PvAdmClusterServer(name, type, id, getID(), this, props, m_configMgr, m_server);
		} catch (Exception ex) {
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_LB_GET_CHILD);
		}
		return child;
	}

	/**
	 * Returns the server URL
	 * 
	 * @return the server URL
	 */
	public URL getServerURL() {
		return m_url;
	}

	/**
	 * Returns the URL of the administration servlet for the cluster
	 * 
	 * @return the URL of the administration servlet for the cluster
	 */
	public URL getURL() {
		try {
			// The server URL is expected to end with a slash, since the servlet path is appended
			// directly. A malformed result yields null, which callers pass on to the security
			// helpers.
			return AgoURLHelper.createAgHttpURL(m_url.toString() + "SilverStream/ClusterAdmin");
		} catch (MalformedURLException e) {
			AGC.printStackTrace(e);
			return null;
		}
	}

	/**
	 * Returns the variable lookup used for permission expressions; a cluster has none.
	 * 
	 * @return always null
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	GetNamedVar getgnv() throws AgoUnrecoverableSystemException, AgoSecurityException {
		return null;
	}

	/**
	 * Retrieves the variables associated with this cluster; a cluster has none.
	 * 
	 * @param permType specific permission type to be associated with the variable
	 * @return always null
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public Enumeration getVariables(AgoPermission permType) throws AgoUnrecoverableSystemException,
		AgoSecurityException {

		return null;
	}

	/**
	 * Checks to see if an administrator is authorized to perform a particular operation on a server
	 * element.
	 * 
	 * @param permTypes list of security permissions over which access rights are to be checked
	 * @param session administration session (not used)
	 * @return true if the administrator is authorized to perform a particular operation; false otherwise
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public boolean isAuthorized(AgoPermission[] permTypes, AgiAdmSession session) throws AgoUnrecoverableSystemException,
		AgoSecurityException {

		return internalIsAuthorized(permTypes, m_name);
	}

	/**
	 * Checks to see if an administrator is authorized to perform a particular operation on a server
	 * element.
	 * 
	 * @param permTypes list of security permissions over which access rights are to be checked
	 * @param name name of the element specified by the object identifier
	 * @return true if the administrator is authorized; false otherwise
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	protected boolean internalIsAuthorized(AgoPermission[] permTypes, String name) throws AgoUnrecoverableSystemException,
		AgoSecurityException {

		boolean auth = false;
		// A null or empty permission list is an error rather than a denial; the masks are ORed so
		// all requested rights are checked in one call.
		if (permTypes != null && permTypes.length != 0) {
			try {
				int accessRights = 0;
				for (int i = 0; i < permTypes.length; i++) {
					accessRights |= permTypes[i].getPermissionMask();
				}
				auth = SecurityHelper.isAuthorized(this.getURL(), name, accessRights);
			} catch (Exception ex) {
				PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_CHECK_PERMISSIONS);
			}
		} else {
			throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_EMPTY_ARG);
		}
		return auth;
	}

	/**
	 * Sets the access permissions for a server element.
	 * 
	 * @param perms list of permissions to be set on the server element
	 * @param url URL identifying the security implementation
	 * @param name name of the server element to be represented
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public void doSetPermissions(Hashtable perms, URL url, String name) throws AgoUnrecoverableSystemException,
		AgoSecurityException {

		internalSetPermissions(perms, url, name);
	}

	/**
	 * Sets the access permissions for a server element.
	 * 
	 * @param permissions list of permissions to be set on the server element
	 * @param applyToDescendants specifies whether all descendents will have the same security permissions
	 * @param requireLogin specifies whether or not the user must log in
	 * @param url URL identifying the security implementation
	 * @param name name of the server element to be represented
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	private void applyPermissionChanges(Hashtable permissions,
													Boolean applyToDescendants,
													Boolean requireLogin,
													URL url,
													String name)
		throws AgoUnrecoverableSystemException, AgoSecurityException {

		GetNamedVar var = null;		
		try {
			// The fetched permission metadata is cached on the instance and reused by later calls
			// and by applyPermissionChangesToAssociatedItems, so edits accumulate on the same
			// object.
			if (m_permsMeta == null) {
				m_permsMeta = SecurityHelper.getPermissions(getURL(), name);
			}
			for (Enumeration keys = permissions.keys(); keys.hasMoreElements();) {
				String internalPermType = (String)keys.nextElement();
				String expression = (String)permissions.get(internalPermType);
				boolean noExpression = false;
		        // An empty or null expression is stored as the literal "true" and flagged with
		        // "None", so internalGetPermissions later reports it back as an empty string
		        // instead of "true".
		        if (StringMisc.isEmpty(expression)) {
		            noExpression = true;
		            expression = "true";
		        }
		        var = getgnv();
				Object[] obj = ExprMetaUtil.updateExpression(m_permsMeta, var, 0,
					internalPermType, expression, null, 2, 65);
				AgMetaData child = (AgMetaData)obj[2];
				if (child != null) {
					child.setValue("None", noExpression);
					child.setValue("PermissionsType", internalPermType);
				}
			}
			if (applyToDescendants != null && m_permsMeta.getBooleanValue("SupportApplyToDescendents", false)) {
				m_permsMeta.setValue("ApplyToDescendents", applyToDescendants);
			}
			if (requireLogin != null && m_permsMeta.getBooleanValue("SupportForceLogOn", false)) {
				m_permsMeta.setValue("ForceLogOn", requireLogin);
			}
			applyPermissionChangesToAssociatedItems();
			SecurityHelper.setPermissions(url, name, m_permsMeta);
  	} catch (Exception ex) {
    		PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_SET_PERMISSIONS, true);
  	} 
	}

	/**
	 * Sets the access permissions using an instance of ACL, for a server element.
	 * 
	 * @param acl access control list
	 * @param applyToDescendants specifies whether all descendents will have the same security permissions
	 * @param requireLogin specifies whether or not the user must log in
	 * @param url URL identifying the security implementation
	 * @param name name of the server element to be represented
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	private void applyPermissionChanges(AgoAcl acl,
													Boolean applyToDescendants,
													Boolean requireLogin,
													URL url,
													String name)
		throws AgoUnrecoverableSystemException, AgoSecurityException {

		GetNamedVar var = null;		
		try {
			if (m_permsMeta == null) {
				m_permsMeta = SecurityHelper.getPermissions(getURL(), name);
			}
			Enumeration allowedPerms = getAllowedPerms(m_permsMeta);
			// The ACL is converted using only the permission types present in the fetched
			// metadata.
			AgMetaData permsMeta = acl.toMetaData(allowedPerms);
			if (applyToDescendants != null && m_permsMeta.getBooleanValue("SupportApplyToDescendents", false)) {
				permsMeta.setValue("ApplyToDescendents", applyToDescendants);
			}
			if (requireLogin != null && m_permsMeta.getBooleanValue("SupportForceLogOn", false)) {
				permsMeta.setValue("ForceLogOn", requireLogin);
			}
			// Associated items receive the metadata built from the ACL, including the flag
			// changes made above.
			AgMetaData cachedMeta = m_permsMeta;
			m_permsMeta = permsMeta;
			try {
				applyPermissionChangesToAssociatedItems();
			} finally {
				m_permsMeta = cachedMeta;
			}
			SecurityHelper.setPermissions(url, name, permsMeta);
  	} catch (Exception ex) {
    		PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_SET_PERMISSIONS, true);
  	} 
	}

	/**
	 * Sets the access permissions for a server element.
	 * 
	 * @param perms list of permissions to be set on the server element
	 * @param url URL identifying the security implementation
	 * @param name name of the server element to be represented
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	protected void internalSetPermissions(Hashtable perms, URL url, String name)
		throws AgoUnrecoverableSystemException, AgoSecurityException {

		Boolean applyToDesc = null;
		Boolean requireLogin = null;
		Object key = null;
		// Two independent enumerations are taken up front: the first pass must find ApplyToDesc
		// and RequireLogin before any permission is applied, because the ACL branch in the second
		// pass applies immediately.
		Enumeration keysCopy = perms.keys();
		for (Enumeration keys = perms.keys(); keys.hasMoreElements();) {
			key = keys.nextElement();
			if (key instanceof String) {
				String strKey = (String)key;
				if ("ApplyToDesc".equals(strKey)) {
					applyToDesc = (Boolean)perms.get("ApplyToDesc");
				} else if ("RequireLogin".equals(strKey)) {
					requireLogin = (Boolean)perms.get("RequireLogin");
				}
			}
		}
		boolean done = false;
		Hashtable convertedPerms = new Hashtable();
		while (keysCopy.hasMoreElements()) {
			key = keysCopy.nextElement();
			if (key instanceof AgoPermission) {
				AgoPermission permKey = (AgoPermission)key;
				String internalPermKey = permKey.toString();
				if (permKey.equals(AgoPermission.READ)) {
					/* Read permission.  This is available for all types of server elements */
					String exprRead = (String)perms.get(permKey);
					if (exprRead != null) {
						convertedPerms.put(internalPermKey, exprRead);
					}
				} else if (permKey.equals(AgoPermission.WRITE)) {
					/* Write permission.  This is available for all types of server elements */
					String exprWrite = (String)perms.get(permKey);
					if (exprWrite != null) {
						convertedPerms.put(internalPermKey, exprWrite);
					}
				} else if (permKey.equals(AgoPermission.PROTECT)) {
					/* Protect permission.  This is available for all types of server elements */
					String exprProtect = (String)perms.get(permKey);
					if (exprProtect != null) {
						convertedPerms.put(internalPermKey, exprProtect);
					}
				} else if (permKey.equals(AgoPermission.SELECT)) {
					/* Select permission.  This is available for tables only */
					String exprSelect = (String)perms.get(permKey);
					if (exprSelect != null) {
						// Select is accepted only when this element's type is "Table"; a null
						// Select expression is skipped without the type check.
						if (!m_type.equals("Table")) {
							throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_SELECT_PERM);
						}
						convertedPerms.put(internalPermKey, exprSelect);
					}
				} else if (permKey.equals(AgoPermission.EXECUTE)) {
					/* Execute permission */
					String exprExecute = (String)perms.get(permKey);
					if (exprExecute != null) {
						convertedPerms.put(internalPermKey, exprExecute);
					}
				}
			} else if (key instanceof String && ((String)key).equals("_AgoAclKey")) {
				Object value = perms.get(key);
				if (value instanceof AgoAcl) {
					applyPermissionChanges((AgoAcl)value, applyToDesc, requireLogin, url, name);
					done = true;
					break;
				}
			}
		}
		// Converted expressions are applied only when no ACL was applied; an empty table still
		// reaches applyPermissionChanges and so still updates the descendant and login flags.
		if (!done) {
			applyPermissionChanges(convertedPerms, applyToDesc, requireLogin, url, name);
		}
	}

	/**
	 * Sets the access permissions for a server element.
	 * 
	 * @param perms list of permissions to be set on the server element
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public void setPermissions(Hashtable perms) throws AgoUnrecoverableSystemException, AgoSecurityException {
		try {
			Object[] params = new Object[2];
			params[0] = this.getURL();
			params[1] = null;
			// Permission changes are only queued here, with this cluster's admin URL; they reach
			// the server when saveChanges fires them.
			m_chgMgr.registerChange(this, 2, perms, params);
  	} catch (Exception ex) {
    		PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_SET_PERMISSIONS, true);
  	} 
	}

	/**
	 * Returns the access permissions for a server element.
	 * 
	 * @param flags flags selecting the form in which permissions are returned
	 * @return access permissions for a server element
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public Hashtable getPermissions(int flags) throws AgoUnrecoverableSystemException, AgoSecurityException {
		Hashtable perms = null;
		try {
			perms = internalGetPermissions(this.getURL(), null, flags);
		} catch (Exception ex) {
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_PERMISSIONS);
		}
		return perms;
	}

	/**
	 * Return an enumeration of the allowed permissions from a given AGMetaData.
	 *
	 * @return Enumeration - a vector of allowed permissions
	 * @param meta contains the meta-data of the requested permissions
	 */
	private Enumeration getAllowedPerms(AgMetaData meta) {
		Vector v = new Vector();
		AgMetaData m;
		// Iterates the cached m_permsMeta field, not the meta argument; callers pass the same
		// object.
		for (m=m_permsMeta.getFirstChild(); m!=null; m=m.getNextMetaData()) {
			String permissionType = m.getStringValue("Name",null);
    		if(permissionType==null) {
       			// if no "Name", we should have a "PermissionsType" at least!
        		permissionType = m.getStringValue("PermissionsType");
        	}  
			AgoPermission perm = AgoPermission.parsePermission(permissionType);
			v.addElement(perm);
		}
		return v.elements();
	}

	/**
	 * Applies permission changes to all objects that are associated with the cluster
	 * 
	 * @throws Exception
	 */
	private void applyPermissionChangesToAssociatedItems() throws Exception {
		URL[] associatedURLs = DesObjectInfoHelper.getAssociatedURLs(m_url, PvAdmHelper.mapElementTypeToContentType(m_type));
		if (associatedURLs != null) {
			for (int i = 0 ; i < associatedURLs.length ; i++) {
				try {
					SecurityHelper.setPermissions(associatedURLs[i], null, m_permsMeta);
				} catch (AgoHTTPStatusException ex) {
					// A 404 from an associated URL, or a missing file, is skipped so one removed
					// item does not stop the rest; any other HTTP status aborts the whole update.
					if (ex.getStatus() != HttpURLConnection.HTTP_NOT_FOUND) {
						throw ex;
					}
				} catch (FileNotFoundException e) {
				}
			}
		}
	}

	/**
	 * Retrieves the permissions for a server element.
	 * 
	 * @param url URL identifying the implementation of the element
	 * @param name name of the server element whose permissions will be accessed
	 * @param flags flags selecting the form in which permissions are returned
	 * @return access permissions for a server element
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	protected Hashtable internalGetPermissions(URL url, String name, int flags)
		throws AgoUnrecoverableSystemException, AgoSecurityException {

		Hashtable permissions = new Hashtable();
		try {
			// This local shadows the m_permsMeta field, so reading permissions never refreshes the
			// cache used when setting them.
			AgMetaData m_permsMeta = SecurityHelper.getPermissions(url, name);
			boolean applyToDescSupported = m_permsMeta.getBooleanValue("SupportApplyToDescendents", false);
			permissions.put("ApplyToDescSupp", new Boolean(applyToDescSupported));
			if (applyToDescSupported) {
				boolean applyToDesc = m_permsMeta.getBooleanValue("ApplyToDescendents", false);
				permissions.put("ApplyToDesc", new Boolean(applyToDesc));
			}
			boolean requireLoginSupported = m_permsMeta.getBooleanValue("SupportForceLogOn", false);
			permissions.put("RequireLoginSupp", new Boolean(requireLoginSupported));
			if (requireLoginSupported) {
				boolean requireLogin = m_permsMeta.getBooleanValue("ForceLogOn", false);
				permissions.put("RequireLogin", new Boolean(requireLogin));
			}
			// Flag bit 2 selects the ACL form under "_AgoAclKey"; otherwise each permission maps
			// to its expression string, with "None" entries reported as "".
			if ((flags & 2) > 0) {
				AgoAcl acl = new AgoAcl(m_permsMeta, m_server);
				permissions.put("_AgoAclKey", acl);
			} else {
				for (AgMetaData m = m_permsMeta.getFirstChild(); m != null; m = m.getNextMetaData()) {
					// Entries without "Name" fall back to "PermissionsType", the key that
					// applyPermissionChanges writes.
					String permissionType = m.getStringValue("Name",null);
		    		if(permissionType==null) {
		       			// if no "Name", we should have a "PermissionsType" at least!
		        		permissionType = m.getStringValue("PermissionsType");
		        	}  
					String expression = m.getStringValue("Expression");
					if (m.getBooleanValue("None", false)) {
						expression = "";
					}
					AgoPermission perm = null;
					try {
						perm = AgoPermission.parsePermission(permissionType);
					} catch (IllegalArgumentException ex) {
						// An unrecognised permission type aborts the whole read rather than being
						// skipped.
						throw new AgoUnrecoverableSystemException(ex, m_IC, PvrAdmResources.ERROR_UNKNOWN_PERM_TYPE, permissionType, null);
					}
					permissions.put(perm, expression);
				}
			}
		} catch (Exception ex) {
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_PERMISSIONS);
		}
		return permissions;
	}

	/**
	 * Returns the value of the named property.
	 * 
	 * @param propName name of the property
	 * @return value of the named property
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public Object getProperty(String propName) throws AgoUnrecoverableSystemException, AgoSecurityException {
		Object value = null;
		try {
			propName = PvAdmServerProps.normalizePropertyName(propName);
			if (!m_propMgr.isValidProperty(propName)) {
				throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, propName, null);
			}

			// Write-only properties such as the LDAP connection password are refused on read.
			if (m_propMgr.isPropertyWriteOnly(propName)) {
				throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_PROP_WRITE_ONLY, propName, null);
			}

			// Properties are loaded lazily on first read; a later server change is not seen until
			// getProperties or cancelChanges reloads them.
			if (m_props.isEmpty()) {
				getProperties();
			}
			value = m_props.get(propName);
		} catch (Exception ex) {
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_PROPERTY);
		}
		return value;
	}

	/**
	 * Sets the value of the named property.
	 * 
	 * @param propName name of the property
	 * @param value property value
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public void setProperty(String propName, Object value) throws AgoUnrecoverableSystemException, AgoSecurityException {
		Hashtable props = new Hashtable();
		props.put(propName, value);
		m_chgMgr.registerChange(this, 1, props, null);
	}

	/**
	 * Retrieves the current values of all the properties defined on this cluster.
	 * 
	 * @return a copy of the hashtable containing all the properties defined on this cluster.
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public Hashtable getProperties() throws AgoUnrecoverableSystemException, AgoSecurityException {
		Hashtable copy = null;
		try {
			Hashtable configProps = new Hashtable();
			for (int i = 0; i < g_configPropNamesMap.length; i += 2) {
				configProps.put(g_configPropNamesMap[i],
					m_configMgr.handleGetNodePropertyRequest(this, (String)g_configPropNamesMap[i]));
			}

      		String requestString = UrlStrings.buildActionRequest("SilverStream/ClusterAdmin", "getClusterProps", "clusterId", this.getID().toString());
      		URL clusterPropsURL = AGC.buildRelativeUrl(m_server.getURL(), requestString);

			AgMetaData meta = PvAdmElement.getFromURL(clusterPropsURL);
			// Server values are merged into m_props after config values, so on a name clash the
			// cluster value wins; a copy is returned so callers cannot alter the cache.
			Hashtable clusterProps = m_propMgr.propsFromMetaData(meta, true, true);

			PvAdmHelper.mergePropertyBags(configProps, m_props);
			PvAdmHelper.mergePropertyBags(clusterProps, m_props);

			copy = new Hashtable();
			for (Enumeration keys = m_props.keys(); keys.hasMoreElements();) {
				Object key = keys.nextElement();
				Object value = m_props.get(key);
				copy.put(key, value);
			}

		} catch (Exception ex) {
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_CLUSTER_PROPERTIES);
		}
		return copy;
	}

	/**
	 * Sets the value of all the properties defined on this cluster.
	 * 
	 * @param props properties of the cluster
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public void setProperties(Hashtable props) throws AgoUnrecoverableSystemException, AgoSecurityException {
		m_chgMgr.registerChange(this, 1, props, null);
	}
	
	/**
	 * Saves property changes for this element on the server
	 * 
	 * @param props properties to be saved
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public void doSetProperties(Hashtable props) throws AgoUnrecoverableSystemException, AgoSecurityException {
		Hashtable configProps = new Hashtable();
		Hashtable clusterProps = new Hashtable();
		try {
			for (Enumeration keys = props.keys(); keys.hasMoreElements();) {
				String propName = null;
				Object o = keys.nextElement();
				try {
					// A non-String key fails here with its toString in the message.
					propName = (String)o;
				} catch (ClassCastException e) {
					throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, o.toString(), null);
				}
				propName = PvAdmServerProps.normalizePropertyName(propName);
				if (!m_propMgr.isValidProperty(propName)) {
					throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_PROP_INVALID, propName, null);
				}
				if (m_propMgr.isPropertyReadOnly(propName)) {
					throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_PROP_READ_ONLY, propName, null);
				}

				// A non-null result names the expected type and rejects the whole batch;
				// properties already handled earlier in the loop stay sent to the config manager.
				String validType = m_propMgr.isValidValueType(propName, props.get(propName));
				if (validType != null) {
					throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_PROP_VALUE_TYPE_INVALID, propName, validType);
				}

				if (m_propMgr.isPropertyInList(propName, PROP_LIST_CONFIG)) {
					// Config properties go straight to the config manager, while cluster and LDAP
					// properties are batched into one post below.
					m_configMgr.handleSetNodePropertyRequest(this, propName, props.get(propName));
					configProps.put(propName, props.get(propName));
				} else if (m_propMgr.isPropertyInList(propName, PROP_LIST_CLUSTER) ||
					m_propMgr.isPropertyInList(propName, PROP_LIST_LDAP)) {
					clusterProps.put(propName, props.get(propName));
				}
			}

			if (!clusterProps.isEmpty()) {
				AgMetaData meta = m_propMgr.propsToMetaData(clusterProps, true, false);
        		String requestString = UrlStrings.buildActionRequest("SilverStream/ClusterAdmin", "setClusterProps", "clusterId", this.getID().toString());
        		URL clusterPropsURL = AGC.buildRelativeUrl(m_server.getURL(), requestString);
				PvAdmElement.postToURL(meta, clusterPropsURL, null, 0, null, true);
				// Propagate a changed ORB key to the cluster servers
				String orbKey = (String)clusterProps.get("com.syrorio.orb.orbkey");
				if (orbKey != null) {
					Hashtable newProps = new Hashtable();
					newProps.put("com.syrorio.orb.orbkey", orbKey);
					broadcastNewProperties(newProps);
				}
			}

			PvAdmHelper.mergePropertyBags(configProps, m_props);
			PvAdmHelper.mergePropertyBags(clusterProps, m_props);

		} catch (Exception ex) {
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_CLUSTER_SET_PROPERTIES, true);
		}
	}

	/**
	 * Saves all changes that have been made to the description of this cluster.
	 * 
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public void saveChanges() throws AgoUnrecoverableSystemException, AgoSecurityException {
		try {
			// Queued changes are fired before the config manager saves, so property and permission
			// posts are sent first.
			m_chgMgr.fireChanges();
			m_configMgr.handleSaveNodeChangesRequest(this);
		} catch (Exception ex) {
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_SAVE_LB_CHANGES, true);
		}
	}

	/**
	 * Cancels all changes that have been made to properties since the last time changes were
	 * committed, then reloads the properties.
	 * 
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public void cancelChanges() throws AgoUnrecoverableSystemException, AgoSecurityException {
		try {
			// The cancel order matters: the config manager drops its changes, the queue is
			// cleared, then values are reloaded from the server.
			m_configMgr.handleCancelNodeChangesRequest(this);
			m_chgMgr.clearChanges();
			getProperties();
		} catch (Exception ex) {
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_CANCEL_LB_CHANGES);
		}
	}

	/**
	 * Returns a hashcode for this object.
	 * 
	 * @return a hashcode for this object
	 */
	public int hashCode() {
		// Hash code and equality both use the unique name, built from class, type, ID and owning
		// server, so they stay consistent.
		return getUniqueName().hashCode();
	}

	/**
	 * Check if this object equals the given object.
	 * 
	 * @param obj object to check equality for
	 * @return true if this object equals the given object;
	 *         false otherwise
	 */
	public boolean equals(Object obj) {
		boolean eq = false;
		if (obj != null && obj instanceof PvAdmCluster) {
			PvAdmCluster info = (PvAdmCluster)obj;
			if (this.getUniqueName().equals(info.getUniqueName())) { eq = true; }
		}
		return eq;
	}

	/**
	 * Produces a textual representation of this object.
	 * 
	 * @return a textual representation of this object
	 */
	public String toString() {
		String str = getClass().getName() + "@" + Integer.toHexString(hashCode()) + ": ";
		String[] summary = {
			m_name, m_IC.getString(PvrAdmResources.STR_TYPE_CLUSTER), m_ID.toString()
		};
		str += m_IC.buildMessage(PvrAdmResources.STR_LB_CONTAINER_SUMMARY, summary);
		return str;
	}

	/**
	 * Returns a unique name for this object
	 * 
	 * @return a unique name for this object
	 */
	public String getUniqueName() {
		String un = getClass().getName() + ":";
		un += m_type + ":" + m_ID.toString() + ":" + m_server.getUniqueName();
		return un;
	}

	/**
	 * Verifies whether the type of Cluster child is valid.
	 * 
	 * @param type type of cluster child
	 * @return true if the type is valid; false otherwise
	 */
	protected boolean isValidChildType(String type) {
		return "ClusterServer".equals(type);
	}

	/**
	 * Broadcasts the new properties to the entire cluster
	 *
	 */
	private void broadcastNewProperties(Hashtable props) throws AgoException {
		// Every child is cast to PvAdmClusterServer, which holds because getChild creates only
		// that type.
		Enumeration clusterServers = getChildren(0);
		while(clusterServers.hasMoreElements()) {
			PvAdmClusterServer srv = (PvAdmClusterServer) clusterServers.nextElement();
			srv.setClusterServerProperties(props, false);
		}
	}
}
