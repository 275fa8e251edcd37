/*
 * Represents one container node of an administration tree and resolves it to a URL on an
 * administered server. The constructor either looks the type up in a type-to-path table, filling
 * in domain or server placeholders from dirInfo and prefixing a database name, or, for "Package"
 * and "Directory", resolves the name against a parent URL. createChildObject then builds the
 * matching element for each listed child and passes down the database name, parent URL or
 * domain/server name that the child's own constructor needs. Permission reads go straight to the
 * server, while permission writes are queued on the change manager and are only sent when
 * saveChanges fires it.
 */
package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoHTTPHelper;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.ContentType;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.acl.AgoPermission;
import com.syrorio.rts.adminapi.AgiAdmDirectory;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminapi.AgiAdmSession;
import com.syrorio.rts.rtsutil.SecurityHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

/**
 * Directory node whose behaviour is driven entirely by its type string (m_type): URL building,
 * child listing, child creation, permission support and additions all branch on it.
 */
class PvAdmDirectory
	extends PvAdmContainer
	implements AgiAdmDirectory, PiAdmAllowsPermissionsChanges
{
	/**
	 * Placeholder for the node's own name; in every table entry that has it, it is the last
	 * segment, because the constructor keeps only the text before it.
	 */
	private static final String TAG_NAME = "%name%";
	/**
	 * Placeholder filled from the "DomainName" entry of dirInfo; it sits mid-path, so the text
	 * after it is kept.
	 */
	private static final String TAG_DOMAIN_NAME = "%dom%";
	/**
	 * Placeholder filled from the "LDAPServer" entry of dirInfo, keeping the path text that
	 * follows it.
	 */
	private static final String TAG_LDAP_SERVER_NAME = "%ldapsrv%";
	/**
	 * Placeholder filled from the "NISPLUSServer" entry of dirInfo, keeping the path text that
	 * follows it.
	 */
	private static final String TAG_NISPLUS_SERVER_NAME = "%nissrv%";

	/**
	 * Flat pairs: each even index holds a type key and the next odd index holds its relative path
	 * on the server. Keys are compared case-sensitively, and each path holds at most one
	 * placeholder.
	 */
	private static final Object[] g_mapTypeToUrl =
	{
		"Objects", "SilverStream/Meta/Agents/Types",
		"Domain", "SilverStream/Security/NTSecurity/"+TAG_NAME,
		"Forms", "SilverStream/Meta/Forms",
		"General", "SilverStream/Objectstore/General",
		"Images", "SilverStream/Objectstore/Images",
		"Jars", "SilverStream/Objectstore/Jars",
		"LDAPGroups", "SilverStream/Security/LDAPSecurity/"+TAG_LDAP_SERVER_NAME+"/LDAPGroups",
		"LDAPSecurity", "SilverStream/Security/LDAPSecurity",
		"LDAPServer", "SilverStream/Security/LDAPSecurity/"+TAG_NAME,
		"LDAPUsers", "SilverStream/Security/LDAPSecurity/"+TAG_LDAP_SERVER_NAME+"/LDAPUsers",
		"EJB JARs & Media", "SilverStream/Objectstore",
		"NISPLUSGroups", "SilverStream/Security/NISPLUSSecurity/"+TAG_NISPLUS_SERVER_NAME+"/NISPLUSGroups",
		"NISPLUSSecurity", "SilverStream/Security/NISPLUSSecurity",
		"NISPLUSServer", "SilverStream/Security/NISPLUSSecurity/"+TAG_NAME,
		"NISPLUSUsers", "SilverStream/Security/NISPLUSSecurity/"+TAG_NISPLUS_SERVER_NAME+"/NISPLUSUsers",
		"NTGroups", "SilverStream/Security/NTSecurity/"+TAG_DOMAIN_NAME+"/NTGroups",
		"NTUsers", "SilverStream/Security/NTSecurity/"+TAG_DOMAIN_NAME+"/NTUsers",
		"NTSecurity", "SilverStream/Security/NTSecurity",
		"Pages", "SilverStream/Pages",
		"Security", "SilverStream/Security",
		"SilverGroups", "SilverStream/Security/SilverSecurity/SilverGroups",
		"SilverUsers", "SilverStream/Security/SilverSecurity/SilverUsers",
		"SilverSecurity", "SilverStream/Security/SilverSecurity",
		"Sounds", "SilverStream/Objectstore/Sounds",
		"Tables", "SilverStream/Meta/Entities",
		"Views", "SilverStream/Meta/Views",
		"CertificateSecurity", "SilverStream/Security/CertificateSecurity",
		"World", "SilverStream/Security/World"
	};

	/**
	 * Database name, or null; any value other than empty or the default root name is put in front
	 * of the relative path.
	 */
	private String m_dbname;
	/**
	 * Set only for types whose path holds the domain placeholder; at most one of these three names
	 * is set per node.
	 */
	private String m_domainname;
	private String m_ldapserver;
	private String m_nisserver;
	/**
	 * Non-null only for "Package" and "Directory" nodes, which are located relative to this URL
	 * instead of through the table.
	 */
	private URL m_parentURL;

	/**
	 * Throws AgoApplicationException for an empty type, a type missing from the table, or a
	 * missing dirInfo value the type's path needs. Example: type "NTGroups" with DomainName "CORP"
	 * yields the path .../NTSecurity/CORP/NTGroups, resolved against the server URL.
	 */
	PvAdmDirectory(String name, String type, String dbName, Hashtable dirInfo, AgiAdmServer server)
		throws MalformedURLException
	{
		super();

		if (StringMisc.isEmpty(type))
		{
			throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_EMPTY_ARG);
		}

		String strDir = "";
		URL		url = null;

		// Package and directory nodes need only the parent URL and their own name, so they skip
		// the table and the database prefix entirely.
		if (type.equals("Package") || type.equals("Directory"))
		{
			if (dirInfo == null)
			{
				throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_MISSING_PARAMETER, m_IC.getString(PvrAdmResources.PARENT_URL), null);
			}

			m_parentURL = (URL)dirInfo.get("ParentURL");
			if (m_parentURL == null)
			{
				throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_MISSING_PARAMETER, m_IC.getString(PvrAdmResources.PARENT_URL), null);
			}

			// The name is added to the parent URL unescaped, unlike the escaped names in the table
			// branch.
			url = AgoURLHelper.buildUrlWithRelative(m_parentURL, name);
		}
		else
		{
			// An unknown type returns null here and is rejected just below.
			String relative = getRelativeUrl(type);
			if (relative == null)
			{
				throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, type, null);
			}

			int	index;
			// Placeholders are tested in a fixed order and only the first one found is replaced;
			// this works because no table entry holds more than one.
			if ((index = relative.indexOf(TAG_NAME)) != -1)
			{
				// Names that end up in the URL path are HTTP-escaped so that a name with spaces or
				// reserved characters still forms a valid URL.
				if ("Domain".equals(type) || "LDAPServer".equals(type) || "NISPLUSServer".equals(type))
				{
					// Everything after the placeholder is dropped, which is correct only while the
					// name placeholder is the final segment.
					relative = relative.substring(0, index) + AgoHTTPHelper.escape(name);
				}
				else
				{
					relative = relative.substring(0, index) + name;
				}
			}
			else if ((index = relative.indexOf(TAG_DOMAIN_NAME)) != -1)
			{
				// A null dirInfo and an empty domain name produce the same missing-parameter
				// error.
				if (dirInfo == null)
				{
					throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_MISSING_PARAMETER, m_IC.getString(PvrAdmResources.MISSING_DOMAIN_NAME), null);
				}

				m_domainname = (String)dirInfo.get("DomainName");
				if (StringMisc.isEmpty(m_domainname))
				{
					throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_MISSING_PARAMETER, m_IC.getString(PvrAdmResources.MISSING_DOMAIN_NAME), null);
				}

				// Replaces the placeholder in place, keeping the rest of the path, e.g. the
				// trailing NTUsers or NTGroups segment.
				relative = relative.substring(0, index) + AgoHTTPHelper.escape(m_domainname) + relative.substring(index + TAG_DOMAIN_NAME.length());
			}
			else if ((index = relative.indexOf(TAG_LDAP_SERVER_NAME)) != -1)
			{
				if (dirInfo == null)
				{
					throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_MISSING_PARAMETER, m_IC.getString(PvrAdmResources.MISSING_LDAP_SERVER_NAME), null);
				}

				m_ldapserver = (String)dirInfo.get("LDAPServer");
				if (StringMisc.isEmpty(m_ldapserver))
				{
					throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_MISSING_PARAMETER, m_IC.getString(PvrAdmResources.MISSING_LDAP_SERVER_NAME), null);
				}

				relative = relative.substring(0, index) + AgoHTTPHelper.escape(m_ldapserver) + relative.substring(index + TAG_LDAP_SERVER_NAME.length());
			}
			else if ((index = relative.indexOf(TAG_NISPLUS_SERVER_NAME)) != -1)
			{
				if (dirInfo == null)
				{
					throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_MISSING_PARAMETER, m_IC.getString(PvrAdmResources.MISSING_NISPLUS_SERVER_NAME), null);
				}

				m_nisserver = (String)dirInfo.get("NISPLUSServer");
				if (StringMisc.isEmpty(m_nisserver))
				{
					throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_MISSING_PARAMETER, m_IC.getString(PvrAdmResources.MISSING_NISPLUS_SERVER_NAME), null);
				}

				relative = relative.substring(0, index) + AgoHTTPHelper.escape(m_nisserver) + relative.substring(index + TAG_NISPLUS_SERVER_NAME.length());
			}

			// A database other than the default (case-insensitive) gets its own path prefix.
			// Example: dbName "Sales" with type "Forms" gives "Sales/" followed by the Forms path;
			// a null or empty dbName leaves the path as it is.
			if (!StringMisc.isEmpty(dbName) && !"SilverStream".equalsIgnoreCase(dbName))
			{
				relative = dbName + "/" + relative;
			}

			url = AgoURLHelper.buildUrlWithRelative(server.getURL(), relative);
		}

		// m_dbname is assigned only after init, so it is still null while init runs.
		init(name, type, url, server);

		m_dbname = dbName;
	}

	/**
	 * Package and directory nodes report only their ParentURL; every other type delegates to the
	 * container's properties.
	 */
	public java.util.Hashtable getProperties()
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		Hashtable	props = null;

		if (m_parentURL != null)
		{
			props = new Hashtable();
			props.put("ParentURL", m_parentURL);
		}
		else
		{
			props = super.getProperties();
		}

		return props;
	}

	/**
	 * ParentURL is answered from this node, and may be null for nodes built from the table; every
	 * other name is delegated.
	 */
	public Object getProperty(String propName)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		Object	value = null;

		if ("ParentURL".equals(propName))
		{
			value = m_parentURL;
		}
		else
		{
			value = super.getProperty(propName);
		}

		return value;
	}

	/**
	 * Reads the permission table at once; the flags are passed through to the permission lookup
	 * unchanged.
	 */
	public java.util.Hashtable getPermissions(int flags)
	    throws com.syrorio.rt.util.AgoUnrecoverableSystemException, com.syrorio.rt.util.AgoSecurityException
	{
		return internalDoPermissions(null, false, flags);
	}

	/**
	 * Does not contact the server; the change is only queued until saveChanges.
	 */
	public void setPermissions(Hashtable perms)
	    throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		internalDoPermissions(perms, true, 0);
	}

	/**
	 * The "Objects" node is checked under the name "Types", the same name internalDoPermissions
	 * uses, so the check and the permission changes refer to the same entry.
	 */
	public boolean isAuthorized(AgoPermission[] permTypes, AgiAdmSession session)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		String	name = m_type.equals("Objects") ? "Types" : m_name;
		return internalIsAuthorized(permTypes, name);
	}

	/**
	 * Sends every change queued on the change manager, including permission changes registered by
	 * setPermissions.
	 */
	public void saveChanges()
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		m_chgMgr.fireChanges();
	}

	/**
	 * Only three parent types accept children: "CertificateSecurity" (certificate bytes under
	 * "Value"; name ignored), "SilverUsers" and "SilverGroups"; any other type throws an
	 * unsupported-operation error. Failures from the server helpers go through handleException
	 * with its extra flag set.
	 */
	public void addChild(String name, String type, Hashtable childProps)
	    throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		if (m_type.equals("CertificateSecurity"))
		{
			byte[]	certBytes = null;
			if (childProps != null)
			{
				certBytes = (byte[])childProps.get("Value");
			}

			if (certBytes == null)
			{
				throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_MISSING_PARAMETER, m_IC.getString(PvrAdmResources.MISSING_CLIENT_CERTIFICATE), null);
			}

			try
			{
				SecurityHelper.addCertificateUser(certBytes, m_server.getURL());
			}
			catch (Exception ex)
			{
				PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_ADD_USER, true);
			}
		}
		else
		{
			// The name check is skipped for certificate users because their identity comes from
			// the certificate bytes.
			if (StringMisc.isEmpty(name))
			{
				throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_MISSING_PARAMETER, m_IC.getString(PvrAdmResources.MISSING_NAME), null);
			}

			if (m_type.equals("SilverUsers"))
			{
				String	password = null;
				String	description = null;
				String	fullName = null;

				// A null childProps is allowed; password, description and full name are then
				// passed as null.
				if (childProps != null)
				{
					password = (String)childProps.get("Password");
					description = (String)childProps.get("Description");
					fullName = (String)childProps.get("FullName");
				}

				try
				{
					SecurityHelper.addNewUser(name, password, description, fullName, m_server.getURL());
				}
				catch (Exception ex)
				{
					PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_ADD_USER, true);
				}
			}
			else if (m_type.equals("SilverGroups"))
			{
				String	groupDescr = childProps != null ? (String)childProps.get("Description"): null;

				try
				{
					SecurityHelper.addNewGroup(name, groupDescr, m_server.getURL());
				}
				catch (Exception ex)
				{
					PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_ADD_GROUP, true);
				}
			}
			else
			{
				throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_OPERATION_NOT_SUPPORTED, m_IC.getString(PvrAdmResources.UNSUPPORTED_ADDITION), null);
			}
		}
	}

	/**
	 * Writes the given permissions to the given URL and name at once, without going through the
	 * change queue.
	 */
	public void doSetPermissions(Hashtable perms, URL url, String name)
	    throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		internalSetPermissions(perms, url, name);
	}

	/**
	 * Hashes the unique name, so it stays consistent with equals, which compares the same string.
	 */
	public int hashCode()
	{
		return getUniqueName().hashCode();
	}

	/**
	 * Two directories are equal when their unique names match, i.e. same class, name, type,
	 * server, database, domain/server name and parent URL.
	 */
	public boolean equals(Object obj)
	{
		boolean	eq = false;

		if ((obj != null) && (obj instanceof PvAdmDirectory))
		{
			PvAdmDirectory	info = (PvAdmDirectory)obj;
			if (getUniqueName().equals(info.getUniqueName()))
			{
				eq = true;
			}
		}

		return eq;
	}

	/**
	 * The domain/server suffix uses whichever of the three names is set, tested in the same order
	 * as getUniqueName.
	 */
	public String toString()
	{
		String	domsrv = null;
		String	domsrvtype = null;

		if (m_domainname != null)
		{
			domsrv = m_domainname;
			domsrvtype = m_IC.getString(PvrAdmResources.STR_DOMAIN);
		}
		else if (m_ldapserver != null)
		{
			domsrv = m_ldapserver;
			domsrvtype = m_IC.getString(PvrAdmResources.STR_LDAP_SERVER);
		}
		else if (m_nisserver != null)
		{
			domsrv = m_nisserver;
			domsrvtype = m_IC.getString(PvrAdmResources.STR_NISPLUS_SERVER);
		}

		// Uses the overridden hashCode, so the hex part reflects the unique name rather than
		// object identity.
		String	str = getClass().getName()+"@"+Integer.toHexString(hashCode())+": ";

		String parms[] =
		{
			getName(),
			getTypeDesc(m_type),
			m_server.getUniqueName(),
			m_dbname != null ? m_dbname : ""
		};

		str += m_IC.buildMessage(PvrAdmResources.STR_DIRECTORY_SUMMARY, parms);

		if (domsrvtype != null)
		{
			str += ", "+domsrvtype+"="+domsrv;
		}

		if (m_parentURL != null)
		{
			str += ", "+m_IC.getString(PvrAdmResources.PARENT_URL)+"="+m_parentURL.toString();
		}

		return str;
	}

	/**
	 * Colon-joined key. Example: name and type "Forms", server unique name "S1", no database, no
	 * domain or parent gives the class name followed by ":Forms:Forms:S1::"; with database "Sales"
	 * the tail becomes ":S1:Sales:".
	 */
	public String getUniqueName()
	{
		String	un = getClass().getName()+":";

		un += m_name+":"+m_type+":"+m_server.getUniqueName()+":";

		// A null database still contributes an empty field, so the field positions stay fixed.
		un += (m_dbname != null) ? m_dbname+":" : ":";

		String	domsrv = null;
		if (m_domainname != null)
		{
			domsrv = m_domainname;
		}
		else if (m_ldapserver != null)
		{
			domsrv = m_ldapserver;
		}
		else if (m_nisserver != null)
		{
			domsrv = m_nisserver;
		}

		un += (domsrv != null) ? domsrv : "";

		// The parent URL is added only when present, so package and directory nodes differ by
		// their location as well as their name.
		un += (m_parentURL != null) ? ":"+m_parentURL.toString() : "";

		return un;
	}

	/**
	 * Adds a query to this node's URL that depends on its type and on the caller's flag bits; with
	 * no matching bit the node's own URL is used.
	 */
	protected URL getChildrenLocation(int flags)
		throws MalformedURLException
	{
		URL			url = m_url;
		String	relative = null;

		if (m_type.equals("NTSecurity"))
		{
			// The bits are tested in a fixed order and the first set bit wins; e.g. flags 0x22
			// select the Primary list, not Local.
			if ((flags & 2) != 0)
			{
				relative = "/?list=Primary";
			}
			else if ((flags & 0x20) != 0)
			{
				relative = "/?list=Local";
			}
			else if ((flags & 4) != 0)
			{
				relative = "/?list=Trusted";
			}
		}
		else if (m_type.equals("SilverUsers") || m_type.equals("SilverGroups") ||
						 m_type.equals("NTUsers") || m_type.equals("NTGroups"))
		{
			// Only these four user/group list types react to bit 8; all other types ignore the
			// flags.
			if ((flags & 8) != 0)
			{
				relative = "?action=info";
			}
		}

		if (relative != null)
		{
			url = AgoURLHelper.buildUrlWithRelative(m_url, relative);
		}

		return url;
	}

	/**
	 * Returns null when the parent type or the child's content type matches no branch, and for the
	 * skipped JavaBeans folder; callers must allow for a null child. Constructor failures, such as
	 * a child name that is not a known type, are passed to handleException.
	 */
	protected PvAdmElement createChildObject(String childName, String type)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		PvAdmElement 	element = null;
		Hashtable			info = null;
		String				parentType = getType();
		// The content type is split into a basic type and a subtype; Jars children are dispatched
		// mainly on the subtype, the others on the basic type.
		String				basicType = ContentType.getBasicType(type);
		String				subType = ContentType.getSubtype(type);

		try
		{
			if (parentType.equals("Tables"))
			{
				element = new PvAdmTable(childName, m_dbname, m_server);
			}
			else if (parentType.equals("Forms"))
			{
				element = new PvAdmDesignElement(childName, "Form", m_dbname, m_server);
			}
			else if (parentType.equals("Views"))
			{
				element = new PvAdmDesignElement(childName, "View", m_dbname, m_server);
			}
			else if (parentType.equals("Pages"))
			{
				element = new PvAdmDesignElement(childName, "Page", m_dbname, m_server);
			}
			else if (parentType.equals("Objects") || parentType.equals("Package") || parentType.equals("Directory"))
			{
				// Under these parent types the content type is required, because it alone tells
				// packages, application objects, servlets and subdirectories apart.
				if (StringMisc.isEmpty(type))
				{
					throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_MISSING_PARAMETER, m_IC.getString(PvrAdmResources.MISSING_ELEMENT_TYPE), null);
				}

				if ("text/x-silver-package".equals(basicType) || "Package".equals(basicType))
				{
					// Nested packages get this node's URL as their parent, so their location is
					// their name resolved against this URL.
					info = new Hashtable();
					info.put("ParentURL", m_url);
					element = new PvAdmDirectory(childName, "Package", m_dbname, info, m_server);
				}
				else if ("text/x-silver-appobj".equals(basicType) || "Application Object".equals(basicType))
				{
					element = new PvAdmDesignElement(childName, "Application Object", m_dbname, m_server, m_url);
				}
				else if ("application/octet-stream".equals(basicType))
				{
					element = new PvAdmDesignElement(childName, "Servlet", m_dbname, m_server, m_url);
				}
				else if ("text/x-silver-dir".equals(basicType))
				{
					info = new Hashtable();
					info.put("ParentURL", m_url);
					element = new PvAdmDirectory(childName, "Directory", m_dbname, info, m_server);
				}
			}
			else if (parentType.equals("General"))
			{
				element = new PvAdmDesignElement(childName, "General element", m_dbname, m_server);
			}
			else if (parentType.equals("Images"))
			{
				element = new PvAdmDesignElement(childName, "Image", m_dbname, m_server);
			}
			else if (parentType.equals("Sounds"))
			{
				element = new PvAdmDesignElement(childName, "Sound", m_dbname, m_server);
			}
			else if (parentType.equals("Jars"))
			{
				// Deployed objects get a subtype from the content subtype; "EJBDeployedObject" is
				// stored as "EJB", and an unknown subtype leaves none set.
				if ("text/x-silver-deployed-obj".equals(basicType))
				{
					element = new PvAdmDeployedObject(childName, "Deployed Object", m_dbname, m_server);
					if ("WAR".equals(subType))
					{
						element.setSubtype("WAR");
					}
					else if ("EAR".equals(subType))
					{
						element.setSubtype("EAR");
					}
					else if ("CAR".equals(subType))
					{
						element.setSubtype("CAR");
					}
					else if ("EJBDeployedObject".equals(subType))
					{
						element.setSubtype("EJB");
					}
					else if ("RAR".equals(subType))
					{
						element.setSubtype("RAR");
					}
				}
				else if ("EJBDeployedObject".equals(subType) || "EJBDeploymentJar".equals(subType))
				{
					element = new PvAdmDeployedObject(childName, "Deployed Object", m_dbname, m_server);
					element.setSubtype("EJB");
				}
				else if ("EJBDeploymentPlan".equals(subType))
				{
					element = new PvAdmDesignElement(childName, "Deployment plan", m_dbname, m_server);
				}
				else if ("EARDirectory".equals(subType))
				{
					// An EAR directory is browsed as a plain "Directory" under this node's URL.
					Hashtable props = new Hashtable();
					props.put("ParentURL", m_url);
					element = new PvAdmDirectory(childName, "Directory", m_dbname, props, m_server);
				}
				else
				{
					element = new PvAdmDesignElement(childName, "JAR", m_dbname, m_server);
				}
			}
			else if (parentType.equals("SilverGroups"))
			{
				element = new PvAdmGroup(childName, "SilverGroup", null, m_server);
			}
			else if (parentType.equals("NTGroups"))
			{
				// NT users and groups carry this node's domain name, which was set because its
				// path held the domain placeholder.
				info = new Hashtable();
				info.put("DomainName", m_domainname);
				element = new PvAdmGroup(childName, "NTGroup", info, m_server);
			}
			else if (parentType.equals("SilverUsers"))
			{
				element = new PvAdmUser(childName, "SilverUser", null, m_server);
			}
			else if (parentType.equals("NTUsers"))
			{
				info = new Hashtable();
				info.put("DomainName", m_domainname);
				element = new PvAdmUser(childName, "NTUser", info, m_server);
			}
			else if (parentType.equals("LDAPUsers"))
			{
				info = new Hashtable();
				info.put("LDAPServer", m_ldapserver);
				element = new PvAdmUser(childName, "LDAPUser", info, m_server);
			}
			else if (parentType.equals("NISPLUSUsers"))
			{
				info = new Hashtable();
				info.put("NISPLUSServer", m_nisserver);
				element = new PvAdmUser(childName, "NISPLUSUser", info, m_server);
			}
			else if (parentType.equals("LDAPGroups"))
			{
				info = new Hashtable();
				info.put("LDAPServer", m_ldapserver);
				element = new PvAdmGroup(childName, "LDAPGroup", info, m_server);
			}
			else if (parentType.equals("NISPLUSGroups"))
			{
				info = new Hashtable();
				info.put("NISPLUSServer", m_nisserver);
				element = new PvAdmGroup(childName, "NISPLUSGroup", info, m_server);
			}
			else if (parentType.equals("EJB JARs & Media"))
			{
				// The JavaBeans deploy folder is not supported.
				if (!"JavaBeans".equals(childName))
				{
					// The child name is used as its type, so it must be a table key; otherwise the
					// constructor throws and handleException is called.
					element = new PvAdmDirectory(childName, childName, m_dbname, null, m_server);
				}
			}
			else if (parentType.equals("Security"))
			{
				// "World" is a table key, but under "Security" it is built as a group, not as a
				// directory.
				if (childName.equals("World"))
				{
					element = new PvAdmGroup(childName, "World", null, m_server);
				}
				else
				{
					element = new PvAdmDirectory(childName, childName, m_dbname, null, m_server);
				}
			}
			else if (parentType.equals("SilverSecurity"))
			{
				element = new PvAdmDirectory(childName, childName, m_dbname, null, m_server);
			}
			else if (parentType.equals("NTSecurity"))
			{
				// Security nodes are built without a database name, so their path never gets a
				// database prefix.
				element = new PvAdmDirectory(childName, "Domain", null, null, m_server);
				if (subType != null)
				{
					// The subtype from the listing, if any, is kept on the domain node.
					element.setSubtype(subType);
				}
			}
			else if (parentType.equals("LDAPSecurity"))
			{
				element = new PvAdmDirectory(childName, "LDAPServer", null, null, m_server);
			}
			else if (parentType.equals("NISPLUSSecurity"))
			{
				element = new PvAdmDirectory(childName, "NISPLUSServer", null, null, m_server);
			}
			else if (parentType.equals("CertificateSecurity"))
			{
				element = new PvAdmUser(childName, "CertificateUser", null, m_server);
			}
			else if (parentType.equals("Domain"))
			{
				// Children of a domain are named after table types such as "NTUsers", and this
				// node's name fills their domain placeholder.
				info = new Hashtable();
				info.put("DomainName", m_name);
				element = new PvAdmDirectory(childName, childName, null, info, m_server);
			}
			else if (parentType.equals("LDAPServer"))
			{
				info = new Hashtable();
				info.put("LDAPServer", m_name);
				element = new PvAdmDirectory(childName, childName, null, info, m_server);
			}
			else if (parentType.equals("NISPLUSServer"))
			{
				info = new Hashtable();
				info.put("NISPLUSServer", m_name);
				element = new PvAdmDirectory(childName, childName, null, info, m_server);
			}
		}
		catch (Exception ex)
		{
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_CREATE_CHILD, true);
		}

		return element;
	}

	/**
	 * "Tables" nodes keep permissions under a separate Meta/Tables path inside their database
	 * rather than at their own URL; all other types use the inherited location.
	 */
	protected URL getPermissionsURL()
		throws Exception
	{
		URL	url = null;

		if (m_type.equals("Tables"))
		{
			String	relative = m_dbname + "/"+"SilverStream/Meta/Tables";
			url = AgoURLHelper.buildUrlWithRelative(m_server.getURL(), relative);
		}
		else
		{
			url = super.getPermissionsURL();
		}

		return url;
	}

	/**
	 * Shared by get and set. Only "Objects" and the listed content types support permissions; any
	 * other type throws an unsupported-operation error naming the get or set operation. "Objects"
	 * uses the name "Types", all others their own name.
	 */
	private Hashtable internalDoPermissions(Hashtable perms, boolean set, int flags)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		String	name = null;

		try
		{
			if (m_type.equals("Objects"))
			{
				name = "Types";
			}
			else if ( !(m_type.equals("Forms") || m_type.equals("Views") || m_type.equals("EJB JARs & Media") ||
									m_type.equals("Pages") || m_type.equals("General") || m_type.equals("Images") || m_type.equals("Sounds") ||
									m_type.equals("Jars") || m_type.equals("Package") || m_type.equals("Tables") || m_type.equals("Directory")
									|| m_type.equals("Security")))
			{
				String	operation = set ? m_IC.getString(PvrAdmResources.UNSUPPORTED_PERM_CHANGES) : m_IC.getString(PvrAdmResources.UNSUPPORTED_PERM_GET);
				throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_OPERATION_NOT_SUPPORTED, operation, null);
			}

			if (name == null)
			{
				name = m_name;
			}

			// The permission URL and name are worked out now and stored with the queued change, so
			// saveChanges later uses the values from when the change was registered.
			if (set)
			{
				Object[]	params = new Object[2];
				params[0] = getPermissionsURL();
				params[1] = name;
				m_chgMgr.registerChange(this, 2, perms, params);
				return null;
			}
			else
			{
				perms = internalGetPermissions(getPermissionsURL(), name, flags);
			}
		}
		catch (Exception ex)
		{
			// On a failed read handleException is called without the extra flag; if it returns,
			// perms is returned, which on the read path is still the null passed in.
			if (set)
			{
				PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_SET_PERMISSIONS, true);
			}
			else
			{
				PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_PERMISSIONS);
			}
		}

		return perms;
	}

	/**
	 * Scans the even indices of the table; returns null for an unknown type. Keys are unique, so
	 * the loop finds at most one match even though it does not stop early.
	 */
	private String getRelativeUrl(String type)
	{
		String	relative = null;

		for (int i = 0; i < g_mapTypeToUrl.length; i+=2)
		{
			if (g_mapTypeToUrl[i].equals(type))
			{
				relative = (String)g_mapTypeToUrl[i+1];
			}
		}

		return relative;
	}

	/**
	 * Maps a type to a localized label for toString; types without a branch, such as "World", get
	 * the localized unknown label.
	 */
	private String getTypeDesc(String type)
	{
		String	typeDesc = m_IC.getString(PvrAdmResources.STR_UNKNOWN);

		if ("Objects".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_APP_OBJECTS);
		}
		else if ("CertificateSecurity".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_CERTIFICATE_SECURITY);
		}
		else if ("Directory".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_DIRECTORY);
		}
		else if ("Domain".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_DOMAIN);
		}
		else if ("Forms".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_FORMS);
		}
		else if ("General".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_GENERAL);
		}
		else if ("Images".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_IMAGES);
		}
		else if ("Jars".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_JARS);
		}
		else if ("LDAPSecurity".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_LDAP_SECURITY);
		}
		else if ("LDAPServer".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_LDAP_SERVER);
		}
		else if ("LDAPGroups".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_LDAPGROUPS);
		}
		else if ("LDAPUsers".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_LDAPUSERS);
		}
		else if ("EJB JARs & Media".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_MEDIA);
		}
		else if ("NISPLUSSecurity".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_NISPLUS_SECURITY);
		}
		else if ("NISPLUSServer".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_NISPLUS_SERVER);
		}
		else if ("NISPLUSGroups".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_NISPLUSGROUPS);
		}
		else if ("NISPLUSUsers".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_NISPLUSUSERS);
		}
		else if ("NTSecurity".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_NT_SECURITY);
		}
		else if ("NTGroups".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_NTGROUPS);
		}
		else if ("NTUsers".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_NTUSERS);
		}
		else if ("Package".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_PACKAGE);
		}
		else if ("Pages".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_PAGES);
		}
		else if ("Security".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_SECURITY);
		}
		else if ("SilverSecurity".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_SILVER_SECURITY);
		}
		else if ("SilverGroups".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_SILVERGROUPS);
		}
		else if ("SilverUsers".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_SILVERUSERS);
		}
		else if ("Sounds".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_SOUNDS);
		}
		else if ("Tables".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_TABLES);
		}
		else if ("Views".equals(type))
		{
			typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_VIEWS);
		}

		return typeDesc;
	}
}
