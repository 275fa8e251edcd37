package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoHTTPHelper;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.acl.AgoPermission;
import com.syrorio.rts.adminapi.AgiAdmDeployedObject;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminapi.AgiAdmSession;
import com.syrorio.rts.rtsutil.RtsUtilHelper;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An object representation of a deployed element in a server.
 * 
 * @see com.syrorio.rts.adminapi.AgiAdmDeployedObject
 */

class PvAdmDeployedObject
	extends PvAdmElement
	implements AgiAdmDeployedObject,
		PiAdmAllowsPropertyChanges, PiAdmAllowsPermissionsChanges
{
	/**
	 * Constructor.  Builds a deployed element based on the specified settings.
	 */
	PvAdmDeployedObject(String name, String type, String dbName, AgiAdmServer server)
	{
		// Rejects null or empty name, type or dbName before any URL is built.
		if (StringMisc.isEmpty(name) || StringMisc.isEmpty(type) || 
				StringMisc.isEmpty(dbName))
			throw(new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_EMPTY_ARG));

		// we need to create the base url, which contains a [lds]/path to be 
		// relative to the server
		String strDir = "/SilverStream/Objectstore/Jars/" + AgoHTTPHelper.escape(name);
		// The default "SilverStream" repository (any case) is addressed without a prefix; any
		// other database name is prepended, e.g. "Sales/SilverStream/Objectstore/Jars/x.jar".
		if (!"SilverStream".equalsIgnoreCase(dbName))
			strDir = dbName + strDir;

		URL url = AGC.buildRelativeUrl(server.getURL(), strDir);
		init(name, type, url, server);
		m_dbname = dbName;
		
		// g_propsMap holds three entries per property (name, access, type), so its length must
		// stay a multiple of three; 9 entries give 3 properties.
		PvAdmProperty[] props = new PvAdmProperty[g_propsMap.length / 3]; // three elems per prop
		for (int i = 0, j = 0; i < g_propsMap.length; i += 3, j++)
			props[j] = new PvAdmProperty((String)g_propsMap[i], 
					((Integer)g_propsMap[i+1]).intValue(), ((Integer)g_propsMap[i+2]).intValue());

		// save the prop manager used to parse and validate property values
		m_propMgr = new PvAdmPropertyMgr(props, 1,
			null, 1, null, 1);

		// Property and permission setters queue changes here; nothing reaches the server until
		// saveChanges fires them.
		m_chgMgr = new PvAdmObjAttrChangeMgr();
	}

	//
	// PUBLIC
	//

	/**
	 * Gets a flag indicating whether the element is active or not.
	 * @return True if the element is active (otherwise false)
	 * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException
	 * @exception com.syrorio.rt.util.AgoSecurityException
	 */
	public boolean isActive()
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		boolean active = false;
		try
		{
			URL url = AgoURLHelper.createAgHttpURL(m_url.toString() + 
					"?" + ACTION_GET_ACTIVE);
			ClassLoader cl = this.getClass().getClassLoader();
			Boolean retObj = (Boolean)RtsUtilHelper.fromURLWithObject(url, cl);
			// A null reply from the server is treated as inactive.
			active = (retObj != null) ? retObj.booleanValue() : false;
		}
		catch (Exception ex)
		{
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_DEPLOYED_OBJECT_ACTIVE, 
				m_name, null);
		}

		return(active);
	}

	/**
	 * Shuts down the element.  This doesn't actually shut down the server itself, 
	 * it merely shuts down this single element.
	 * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException
	 * @exception com.syrorio.rt.util.AgoSecurityException
	 */
	public void shutdown()
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		try
		{
			URL url = AgoURLHelper.createAgHttpURL(m_url.toString() + 
					"?" + ACTION_SHUTDOWN);
			PvAdmElement.postToURL(new AgMetaData(), url, null, 0, null, true);
		}
		catch (Exception ex)
		{
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_DEPLOYED_OBJECT_SHUTDOWN, 
				m_name, null, true);
		}
	}

	/**
	 * Gets a copy of the deployment properties of this element.
	 * @return The elements properties (or null)
	 * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException
	 * @exception com.syrorio.rt.util.AgoSecurityException
	 */
	public Hashtable getProperties()
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		Hashtable copy = null;
		
		try
		{
			URL url = AgoURLHelper.createAgHttpURL(m_url.toString() + 
					"?" + ACTION_GET_PROPERTIES);
			// Every call refetches from the server and replaces the cached m_props.
			AgMetaData meta = PvAdmElement.getFromURL(url);
			
			// fill up our member variable
			m_props = m_propMgr.propsFromMetaData(meta, true, true);
			
			// return a COPY
			copy = new Hashtable();
			Enumeration keys = m_props.keys();
			while (keys.hasMoreElements())
			{
				Object key = keys.nextElement();
				Object value = m_props.get(key);
				copy.put(key, value);
			}
		}
		catch (Exception ex)
		{
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_DEPLOYED_OBJECT_PROPERTIES, 
				m_name, null);
		}
		
		return(copy);
	}

	/**
	 * Gets a specific property of this element.
	 * @param propName Indicates the name of the property you want.
	 * @return The property you want (or null)
	 * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException
	 * @exception com.syrorio.rt.util.AgoSecurityException
	 */
	public Object getProperty(String propName)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		// make sure the name isn't null
		if (StringMisc.isEmpty(propName))
			throw(new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_EMPTY_ARG));
		
		// just get all of the properties (which is NOT optimal, but it's generic)
		if (m_props.isEmpty())
			getProperties();
		
		// get the property
		Object prop = m_props.get(propName);
		// Null when the property is unknown or absent from the server reply.
		return(prop);
	}

	/**
	 * Sets the deployment properties of the element.
	 * @param props Indicates a list of properties to change.
	 * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException
	 * @exception com.syrorio.rt.util.AgoSecurityException
	 */
	public void setProperties(Hashtable props)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		// Only queued; doSetProperties runs later when saveChanges fires the change manager.
		m_chgMgr.registerChange(this, 1, props, null);
	}

	/**
	 * Sets a specific property of the element.
	 * @param propName Indicates the name of the property you want to change.
	 * @param value New value for the property.
	 * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException
	 * @exception com.syrorio.rt.util.AgoSecurityException
	 */
	public void setProperty(String propName, Object value)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		// little hacky, but we stuff the property name and value into a hashtable
		Hashtable props = new Hashtable();
		// Hashtable rejects null keys and values, so a null name or value throws here.
		props.put(propName, value);
		m_chgMgr.registerChange(this, 1, props, null);
	}

	/**
	 * Saves the cached setProperties call
	 * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException
	 * @exception com.syrorio.rt.util.AgoSecurityException
	 */
	public void saveChanges()
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		try
		{
			// Failures while firing are routed through handleException with the extra true flag,
			// as in the other server-writing calls.
			m_chgMgr.fireChanges();
		}
		catch (Exception ex)
		{
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_SAVE_DEPLOYED_OBJECT_CHANGES, true);
		}
	}

	/**
	 * Discards changes to the properties or permissions of an element.
	 * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException
	 * @exception com.syrorio.rt.util.AgoSecurityException
	 */
	public void cancelChanges()
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		try
		{
			// just clear out the cached changes
			m_chgMgr.clearChanges();

			// refresh the property information to return actual values to the user
			getProperties();
		}
		catch (Exception ex)
		{
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_CANCEL_DEPLOYED_OBJECT_CHANGES);
		}
	}

	/**
	 * Sets the properties for the current element.
	 * @param props A list of properties and their new values to be passed to the 
	 * current element.
	 * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException
	 * @exception com.syrorio.rt.util.AgoSecurityException
	 */
	public void doSetProperties(Hashtable props)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		try
		{
			// make SURE all of thse properties are valid for this element
			for (Enumeration keys = props.keys(); keys.hasMoreElements();)
			{
				// All keys are checked before anything is posted, so one bad property rejects the
				// whole batch.
				String propName = (String)keys.nextElement();
				if (!m_propMgr.isValidProperty(propName))
					throw(new AgoApplicationException(null, m_IC, 
						PvrAdmResources.ERROR_PROP_INVALID, propName, null));
				
				// ...and make SURE it's not read-only (or disabled)
				if (m_propMgr.isPropertyReadOnly(propName))
					throw(new AgoApplicationException(null, m_IC, 
						PvrAdmResources.ERROR_PROP_READ_ONLY, propName, null));

				// ...and make SURE it's a valid value type
				String validType = m_propMgr.isValidValueType(propName, props.get(propName));
				// A non-null result names the expected type and is reported in the error.
				if (validType != null)
					throw(new AgoApplicationException(null, m_IC, 
						PvrAdmResources.ERROR_PROP_VALUE_TYPE_INVALID, propName, validType));
			}
			
			// convert the user properties to a metadata
			if (!props.isEmpty())
			{
				AgMetaData meta = m_propMgr.propsToMetaData(props, true, false);
				URL url = AgoURLHelper.createAgHttpURL(m_url.toString() + 
						"?" + ACTION_SET_PROPERTIES);
				PvAdmElement.postToURL(meta, url, null, 0, null, true);

				// merge the new values into the current set of values
				PvAdmHelper.mergePropertyBags(props, m_props);
			}
		}
		catch (Exception ex)
		{
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_DEPLOYED_OBJECT_SET_PROPERTIES, 
				m_name, null, true);
		}
	}

	/**
	 * doSetPermissions
	 *
	 * @param perms java.util.Hashtable
	 * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException
	 * @exception com.syrorio.rt.util.AgoSecurityException
	 */
	public void doSetPermissions(Hashtable perms, URL url, String name)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		internalSetPermissions(perms, url, name);
	}

	//
	// interface Ago
	//

	/**
	 * Gets the unique identifying code for this element.
	 * @return The unique identifying code for this element.
	 */
	public int hashCode()
	{
		return(getUniqueName().hashCode());
	}

	/**
	 * Tests whether two Ago interface implementations are equal.
	 * @return True if the two objects are equal (otherwise false).
	 */
	public boolean equals(Object obj)
	{
		boolean eq = false;
		if ((obj != null) && (obj instanceof PvAdmDeployedObject))
		{
			PvAdmDeployedObject info = (PvAdmDeployedObject)obj;
			
			// do they have the same unique name?
			if (this.getUniqueName().equals(info.getUniqueName()))
				eq = true;
		}
		
		return(eq);
	}

	/**
	 * Gets a string representation of the Ago interface implementation.
	 * @return A string representation of the Ago interface implementation.
	 */
	public String toString()
	{
		String str = this.getClass().getName() +
			"@" + Integer.toHexString(hashCode()) + ": ";

		// put in the properties
		String[] summary = new String[4];
		summary[0] = m_name;
		summary[1] = m_IC.getString(PvrAdmResources.STR_TYPE_DEPLOYED_OBJECT);
		summary[2] = m_server.getUniqueName();
		summary[3] = m_url.toString();
		str += m_IC.buildMessage(PvrAdmResources.STR_ELEMENT_SUMMARY, summary);
		return(str);
	}

	/**
	 * For deployed objects, this method returns a unique string identifier for 
	 * that object so that client code can use it as a key in a hashtable. 	
	 * @return A unique string identifier for this interface.
	 */
	public String getUniqueName()
	{
		String un = this.getClass().getName() + ":";
		un += m_name + ":" + m_type + ":" + m_server.getUniqueName();
		return(un);
	}
	
	public Hashtable getPermissions(int flags) throws AgoUnrecoverableSystemException, AgoSecurityException {
		Hashtable retVal = null;
		try
		{ 
		     // Unlike PvAdmDesignElement, the element name is passed to the permissions lookup.
		     retVal = internalGetPermissions(getPermissionsURL(), m_name, flags);
		}
		catch (Exception ex)
		{
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_PERMISSIONS);
		}
		return retVal;
	}
	public void setPermissions(Hashtable perms) throws AgoUnrecoverableSystemException, AgoSecurityException{
		try
		{	
			Object params[] = new Object[2];
			params[0] = getPermissionsURL(); 
			params[1] = m_name;
			// The URL and name are captured now and passed back to doSetPermissions when the
			// change fires; kind 2 marks a permissions change, 1 a properties change.
			m_chgMgr.registerChange (this, 2, perms, params);
		 }
		catch (Exception ex)
		{
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_SET_PERMISSIONS);
		} 
		 
	}

	public boolean isAuthorized(AgoPermission[] permTypes, AgiAdmSession session) throws AgoUnrecoverableSystemException, AgoSecurityException {
		return 	internalIsAuthorized(permTypes, m_name);
	}

	//
	// PRIVATE
	//

	// actions for deployed objects
	private static final String ACTION_GET_ACTIVE = "action=getActiveProperty";
	private static final String ACTION_GET_PROPERTIES = "action=getProperties";
	private static final String ACTION_SET_PROPERTIES = "action=setProperties";
	private static final String ACTION_SHUTDOWN = "action=shutdown";
	
	// parameters for the get/setProperties
	private static final String PARAM_RESTART = "restart=";
	
	// map of known properties for this object, kept on hand for validation
	private static final Object g_propsMap[] =
	{	// name							read/write						data-type
		"EjbHomes", 					PvAdmProperty.READ_ONLY, 		PvAdmProperty.PROPVAL_TYPE_STRING_ARRAY,								
		"EjbJndiNames", 				PvAdmProperty.READ_ONLY, 		PvAdmProperty.PROPVAL_TYPE_STRING_ARRAY,
		"IsEnabled", 					PvAdmProperty.READ_WRITE, 		PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
	};
	
	// property manager used to parse and validate values
	private PvAdmPropertyMgr m_propMgr;
	
	// the repository in which this object resides
	private String m_dbname = null;
}
