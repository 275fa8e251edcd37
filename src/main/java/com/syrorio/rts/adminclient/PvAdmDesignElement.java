package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoHTTPHelper;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.acl.AgoPermission;
import com.syrorio.rts.adminapi.AgiAdmDesignElement;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminapi.AgiAdmSession;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

/**
 * An object representation of a design element.  This includes tables, forms,
 * views, pages, and so on.
 * 
 * @see com.syrorio.rts.adminapi.AgiAdmDesignElement
 */

class PvAdmDesignElement extends PvAdmElement
	implements AgiAdmDesignElement, PiAdmAllowsPermissionsChanges
{
	/**
	 * Constructor.
	 */
	PvAdmDesignElement(String name, String type, String dbName, AgiAdmServer server)
	{
		if (StringMisc.isEmpty(name) || StringMisc.isEmpty(type) || 
				StringMisc.isEmpty(dbName))
			throw(new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_EMPTY_ARG));
		
		// we need to create the base url, which contains a [lds]/path to be 
		// relative to the server
		String strDir = "";
		// Each supported type maps to a fixed server folder; any other type is rejected, including
		// the two handled by the parent-URL constructor.
		if (type.equals("Table"))
			strDir = "SilverStream/Meta/Entities";
		else if (type.equals("Form"))
			strDir = "SilverStream/Meta/Forms";
		else if (type.equals("View"))
			strDir = "SilverStream/Meta/Views";
		else if (type.equals("General element"))
			strDir = "SilverStream/Objectstore/General";
		else if (type.equals("Image"))
			strDir = "SilverStream/Objectstore/Images";
		else if (type.equals("JAR") ||
				type.equals("Deployment plan"))
			strDir = "SilverStream/Objectstore/Jars";
		else if (type.equals("Sound"))
			strDir = "SilverStream/Objectstore/Sounds";
		else if (type.equals("Page"))
			strDir = "SilverStream/Pages";
		else
			throw(new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, type, null));
		// Only the element name is escaped; the folder path is fixed text.
		strDir = "/" + strDir + "/" + AgoHTTPHelper.escape(name);
		// As for deployed objects, the "SilverStream" repository gets no prefix and any other name
		// is prepended.
		if (!"SilverStream".equalsIgnoreCase(dbName))
			strDir = dbName + strDir;

		URL url = AGC.buildRelativeUrl(server.getURL(), strDir);
		init(name, type, url, server);
		m_dbname = dbName;
	}

	/**
	 * Constructor for servlets and app objects, whose URL is relative to
	 * the given parent URL.
	 */
	PvAdmDesignElement(String name, String type, String dbName, AgiAdmServer server, URL parentURL)
		throws MalformedURLException
	{
		if (StringMisc.isEmpty(name) || StringMisc.isEmpty(type) ||
				StringMisc.isEmpty(dbName))
			throw(new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_EMPTY_ARG));
		
		// only application objects and servlets are built this way
		if ((!type.equals("Application Object")) &&
				(!type.equals("Servlet")))
			throw(new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, type, null));

		// The URL is the name resolved against the parent URL, and the parent is kept because it
		// is part of this element's identity.
		URL url = AgoURLHelper.buildUrlWithRelative(parentURL, name);
		init(name, type, url, server);
		m_dbname = dbName;
		m_parentURL = parentURL;
	}

	//
	// PUBLIC
	//

	/**
	 * getProperties
	 *
	 * @return java.util.Hashtable
	 * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException
	 * @exception com.syrorio.rt.util.AgoSecurityException
	 */
	public Hashtable getProperties()
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		Hashtable props = null;
		// Elements built from a parent URL report only ParentURL and never query the server for
		// properties.
		if (m_parentURL != null)
		{
			props = new Hashtable();
			props.put("ParentURL", m_parentURL);
		}
		else
			props = super.getProperties();
		
		return(props);
	}

	/**
	 * getProperty
	 *
	 * @param propName java.lang.String
	 * @return java.lang.Object
	 * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException
	 * @exception com.syrorio.rt.util.AgoSecurityException
	 */
	public Object getProperty(String propName)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		Object value = null;
		if ("ParentURL".equals(propName))
			value = m_parentURL;
		else
			value = super.getProperty(propName);
		
		return(value);
	}

	/**
	 * getPermissions
	 *
	 * @param flags int
	 * @return java.util.Hashtable
	 * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException
	 * @exception com.syrorio.rt.util.AgoSecurityException
	 */
	public Hashtable getPermissions(int flags)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		Hashtable perms = null;
		
		try
		{
			// A null name is passed, unlike the deployed-object version; setPermissions registers
			// the same null.
			perms = internalGetPermissions(getPermissionsURL(), null, flags);
		}
		catch (Exception ex)
		{
		    PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_PERMISSIONS);
		}

		return(perms);
	}

	/**
	 * setPermissions
	 *
	 * @param perms java.util.Hashtable
	 * @exception AgoUnrecoverableSystemException
	 * @exception AgoSecurityException
	 */
	public void setPermissions(Hashtable perms)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		try
		{
			Object params[] = new Object[2];
			params[0] = getPermissionsURL();
			params[1] = null;
			m_chgMgr.registerChange(this, 2, perms, params);
		}
		catch (Exception ex)
		{
		    PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_SET_PERMISSIONS, true);
		}
	}

	/**
	 * isAuthorized
	 *
	 * @param permTypes com.syrorio.rts.acl.AgoPermission[]
	 * @param session com.syrorio.rts.adminapi.AgiAdmSession
	 * @return boolean
	 * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException
	 * @exception com.syrorio.rt.util.AgoSecurityException
	 */
	public boolean isAuthorized(AgoPermission[] permTypes, AgiAdmSession session)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		return(internalIsAuthorized(permTypes, m_name));
	}

	/**
	 * Saves the cached changes of the design element.
	 * @exception AgoUnrecoverableSystemException
	 * @exception AgoSecurityException
	 */
	public void saveChanges()
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		// Unlike PvAdmDeployedObject.saveChanges, failures here propagate without going through
		// handleException.
		m_chgMgr.fireChanges();
	}

	//
	// INTERNAL -- for inter-package function only
	//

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
	 * Gets the unique identifying code for this object.
	 * @return The unique identifying code for this object.
	 */
	public int hashCode()
	{
		return(getUniqueName().hashCode());
	}

	/**
	 * Determines if two objects are equal to each other.
	 * @return True if both objects are equal--false if not.
	 */
	public boolean equals(Object obj)
	{
		boolean eq = false;
		if ((obj != null) && (obj instanceof PvAdmDesignElement))
		{
			PvAdmDesignElement info = (PvAdmDesignElement)obj;
			
			// do they have the same unique name?
			if (this.getUniqueName().equals(info.getUniqueName()))
				eq = true;
		}
		
		return(eq);
	}

	/**
	 * Gets the string representation of this object.
	 * @return The string representation of this object.
	 */
	public String toString()
	{
		String str = this.getClass().getName() +
			"@" + Integer.toHexString(hashCode()) + ": ";

		// put in the properties
		String[] summary;
		if (m_parentURL == null)
		{
			summary = new String[5];
			summary[0] = this.getName();
			summary[1] = getTypeDesc(m_type);
			summary[2] = m_server.getUniqueName();
			summary[3] = m_dbname;
			summary[4] = m_url.toString();
		}
		else
		{
			summary = new String[6];
			summary[0] = this.getName();
			summary[1] = getTypeDesc(m_type);
			summary[2] = m_server.getUniqueName();
			summary[3] = m_dbname;
			summary[4] = m_url.toString();
			summary[5] = m_parentURL.toString();
		}
		// Message 232 has one more slot, for the parent URL, so the message id must match the
		// array length chosen above.
		int msgID = (m_parentURL == null) ? 231 :
			232;
		str += m_IC.buildMessage(msgID, summary);
		return(str);
	}

	/**
	 * For design element, this method returns a unique string identifier for 
	 * that design element so that client code can use it as a key in a hashtable. 	
	 * @return A unique string identifier for this interface.
	 */
	public String getUniqueName()
	{
		String un = this.getClass().getName() + ":";
		un +=  m_name + ":" + m_type + ":";
		un += m_server.getUniqueName() + ":" + m_dbname;
		// The parent URL is part of the identity, so equal names under different parents are
		// different elements.
		if (m_parentURL != null)
			un += ":" + m_parentURL.toString();
		return(un);
	}

	//
	// PROTECTED
	//

	/**
	 * No public constructor - derived classes only!
	 */
	protected PvAdmDesignElement()
	{ /* no-op */ }

	/**
	 * Sets the name of the database that contains the design element.
	 * @param dbName Specifies name of the database that contains the design
	 * element.
	 */
	protected void setDbName(String dbName)
	{
		m_dbname = dbName;
	}

	/**
	 * Gets the repository the design element is installed on.
	 *
	 * @return The name of the repository that contains the design element
	 * (or null).
	 */
	protected String getDbName()
	{
		return(m_dbname);
	}

	//
	// PRIVATE
	//

	/**
	 * Associates a design-element type with a user-friendly name.
	 * @param type Indicates the type of design element. Pass in the value of
	 * the 'type' attribute.
	 * @return The user-friendly design-element type.
	 */
	private String getTypeDesc(String type)
	{
		// String 211 is the fallback for any type not listed; "Deployment plan" falls back to it
		// too.
		String typeDesc = m_IC.getString(PvrAdmResources.STR_UNKNOWN);
		if ("Application Object".equals(type))
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_APP_OBJECT);
		else if ("Form".equals(type))
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_FORM);
		else if ("General element".equals(type))
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_GENERAL_ELEMENT);
		else if ("Image".equals(type))
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_IMAGE);
		else if ("JAR".equals(type))
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_JAR);
		else if ("Page".equals(type))
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_PAGE);
		else if ("Servlet".equals(type))
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_SERVLET);
		else if ("Sound".equals(type))
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_SOUND);
		else if ("Table".equals(type))
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_TABLE);
		else if ("View".equals(type))
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_VIEW);
		
		return(typeDesc);
	}

	// the repository in which this object resides
	private String m_dbname = null;

	// parent URL (if any)
	private URL m_parentURL = null;
}
