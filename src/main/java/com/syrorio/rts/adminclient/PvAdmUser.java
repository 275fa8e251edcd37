package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoHTTPHelper;
import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.adminapi.AgiAdmElement;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminapi.AgiAdmUser;
import com.syrorio.rts.rtsutil.SecurityHelper;

import java.net.URL;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Represents a user of an ObjectStore
 */
class PvAdmUser
            extends PvAdmElement
            implements AgiAdmUser, PiAdmAllowsPropertyChanges, Principal
{
    //
    // Helper flags
    //
    private boolean            m_isAnonymous = false;

    //
    // The domain name, if this is a NT user
    //
    private String             m_domainname;
    private String             m_ldapserver;
    private String             m_nisserver;
    
    //
    // Hashtable holding either the domain/server information of the user or
    // the user information of an anonymous user.
    //
    private Hashtable          m_userInfo;
    
    //
    // The URL of the parent element in the tree
    //
    private URL                m_parentURL;
    
    //
    // The fully-qualified name
    //
    private AgoPrincipalName m_qualName;

    //
    // Permission related stuff
    //
    private static final int   PERM_SET_PERMISSIONS = 16384;

    //
    // Options of the server's extra LDAP user attributes setting.
    //
    private static final int LDAP_EXTRA_NONE = 1;
    private static final int LDAP_EXTRA_ALL  = 2;
    private static final int LDAP_EXTRA_LIST = 3;
    
    private int     m_ldapExtraAttrsOptions;
    private String[]    m_ldapExtraAttrs;


    //
    // A list of properties that are settable
    //
    private Vector m_settableProps;
    
    //
    // A list of properties that are gettable
    //
    private Vector m_gettableProps;
    

///////////////////////////////////////////////////////////////////////////////
// PUBLIC METHODS

    /**
     * Constructor.
     * This class is not meant to be called directly from API client code.
     * @param String name the user's name
     * @param String type the user type
     * @param Hashtable userInfo a hashtable holding extra user information,
     *  i.e. necessary user properties, depending on the type of user.
     * @param AgiAdmServer server the objectstore which holds this user
     */
    PvAdmUser(String name, String type, Hashtable userInfo, AgiAdmServer server)
    {
        //
        // Every user needs a name and a type
        //
        if (StringMisc.isEmpty(name) || StringMisc.isEmpty(type))
            throw (new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_EMPTY_ARG));

        String strDir = "";
        String domainName = null;
        String ldapServer = null;
        String nisServer = null;
        
        m_userInfo = new Hashtable();
        
        //
        // Deal with principal names of the form qualifier\\user.
        //

        boolean isLdapUser = type.equals("LDAPUser");
        
        // A name is only parsed as a qualified principal name when the user is not LDAP, or when
        // it carries an explicit "LDAP\" prefix. Other LDAP names are kept whole, because they may
        // contain backslashes that are part of the name itself.
        if (!isLdapUser || name.toUpperCase().startsWith("LDAP\\"))
        {
            AgoPrincipalName apName = new AgoPrincipalName(name);
            name = apName.getName();
        }
        
        //
        // Let's find out the directory in which this user resides.
        // Also extract extra parameters from the user info hashtable,
        // if necessary
        //
        if (type.equals("SilverUser"))
        {
            //
            // Silver User
            //
            strDir = "SilverStream/Security/SilverSecurity/SilverUsers";
        }
        else if (type.equals("NTUser"))
        {
            //
            // NT User
            //
            if (userInfo == null)
                throw (new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_MISSING_PARAMETER, m_IC.getString(PvrAdmResources.MISSING_DOMAIN_NAME), null));
            // The domain is required for NT users. A null map and an empty domain both raise the
            // same error, so callers cannot tell the two cases apart.
            domainName = (String)userInfo.get("DomainName");
            if (StringMisc.isEmpty(domainName))
                throw (new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_MISSING_PARAMETER, m_IC.getString(PvrAdmResources.MISSING_DOMAIN_NAME), null));
            
            m_userInfo.put("DomainName", domainName);
            // The domain is escaped separately from the user name, so each of them appears as one
            // path segment. Example: domain "CORP" gives ".../NTSecurity/CORP/NTUsers/<name>".
            strDir = "SilverStream/Security/NTSecurity/" + AgoHTTPHelper.escape(domainName) + "/"
                        + "NTUsers";
        }
        else if (type.equals("LDAPUser"))
        {
            //
            // LDAP User
            //
            if (userInfo == null)
                throw (new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_MISSING_PARAMETER, m_IC.getString(PvrAdmResources.MISSING_LDAP_SERVER_NAME), null));
            ldapServer = (String)userInfo.get("LDAPServer");
            if (StringMisc.isEmpty(ldapServer))
                throw (new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_MISSING_PARAMETER, m_IC.getString(PvrAdmResources.MISSING_LDAP_SERVER_NAME), null));
            
            m_userInfo.put("LDAPServer", ldapServer);
            
            strDir = "SilverStream/Security/LDAPSecurity/" + AgoHTTPHelper.escape(ldapServer) + "/"
                        + "LDAPUsers";
        }
        else if (type.equals("NISPLUSUser"))
        {
            //
            // NIS Plus User
            //
            if (userInfo == null)
                throw (new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_MISSING_PARAMETER, m_IC.getString(PvrAdmResources.MISSING_NISPLUS_SERVER_NAME), null));
            nisServer = (String)userInfo.get("NISPLUSServer");
            if (StringMisc.isEmpty(nisServer))
                throw (new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_MISSING_PARAMETER, m_IC.getString(PvrAdmResources.MISSING_NISPLUS_SERVER_NAME), null));
            
            m_userInfo.put("NISPLUSServer", nisServer);

            strDir = "SilverStream/Security/NISPLUSSecurity/" + AgoHTTPHelper.escape(nisServer) + "/"
                        + "NISPLUSUsers";
        }
        else if (type.equals("AnonymousUser"))
        {
            //
            // Anonymous User 
            //
            m_isAnonymous = true;

            // For anonymous users the caller's map is kept by reference rather than copied. Later
            // changes the caller makes to it show through getUserInfo and getProperties.
            if (userInfo != null)
                m_userInfo = userInfo;
        }
        else if (type.equals("CertificateUser"))
        {
            //
            // Certificate User
            //
            strDir = "SilverStream/Security/CertificateSecurity";
        }
        else
        {
            throw (new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, type.toString(), null));
        }

        // Anonymous users get no URL and no parent URL. m_url and m_parentURL therefore stay null,
        // and anything that dereferences them (doSetProperties) would fail for such a
        // user.
        URL url = null;

        if (!m_isAnonymous)
        {
            //
            // Now let's build the url for this user
            //
            url = AGC.buildRelativeUrl(server.getURL(),
                                strDir + "/" + AgoHTTPHelper.escape(name));

            //
            // And the url for the parent of this user
            //
            m_parentURL = AGC.buildRelativeUrl(server.getURL(), strDir);
        }
                  
        //
        // Finally, we can initialize some basic data
        //
        init(name, type, url, server);
        // These must be assigned after init and before constructQualifiedName. That method reads
        // them to build the authority part of the name.
        m_domainname = domainName;
        m_ldapserver = ldapServer;
        m_nisserver = nisServer;
        
        //
        // Extract some additional stuff from the user info,
        // if supplied.
        //
        String descr = userInfo == null ? null : (String)userInfo.get("Description");
        String fulln = userInfo == null ? null : (String)userInfo.get("FullName");

        //
        // And construct the fully-qualified name.
        //
        m_qualName = constructQualifiedName();
        
        //
        // Finally, initialize the m_props -- the hashtable holding the user
        // properties.
        //
        m_props = new Hashtable();

        if (descr != null) m_props.put("Description", descr);
        if (fulln != null) m_props.put("FullName", fulln);

        // This is computed from m_qualName, so it must follow the constructQualifiedName call
        // above.
        m_props.put("FullyQualifiedName", getQualifiedNameString());
        
        // This depends on m_ldapserver being set and must run before initializePropertyLists. That
        // method reads the extra-attribute options and list this call fills in.
        if (isLdapUser)
            handleLdapExtraProperties();
        
        //
        // Set up both gettable and settable propnames vectors
        //
        initializePropertyLists();
    }
    

    /**
     * Methods to get a list of the groups this user belongs to.
     * @param boolean sort if true, sort the group name alphabetically.
     * Otherwise retrieve it in random order
     * @return The groups of the user; empty if the user belongs to no groups.
     */
    public Enumeration getGroups(boolean sort)
            throws AgoUnrecoverableSystemException,  AgoSecurityException
    {
        // Anonymous users have no URL, so for them this stays empty and an empty enumeration is
        // returned.
        Vector v = new Vector();
        
        if (!m_isAnonymous)
        {
            try
            {
                AgMetaData meta = new AgMetaData();
            
                //
                // The URL we're using points to the user itself; the
                // groups are returned as child metadata sets.
                //
                getFromURL(getURL(), meta);

                if (sort)
                    meta.sortChildren("Name");

                AgiAdmElement element = null;

                for (AgMetaData child = meta.getFirstChild(); child != null; child = child.getNextMetaData())
                {
                    //
                    // The group name is a fully qualified name.
                    //
                    String name = child.getStringValue("Name");
                    AgoPrincipalName prinName = new AgoPrincipalName(name);
                    
                    //
                    // Set up domain info as Hashtable for the group.
                    //
                    Hashtable groupInfo = new Hashtable();
                    
                    //
                    // Now create a group element depending on the security domain.
                    //
                    String type = null;
                    
                    // A principal matching none of these realms leaves type null, and the
                    // PvAdmGroup constructor then receives a null type. Certificate principals are
                    // not handled here.
                    if (prinName.inSSRealm())
                    {
                        type = "SilverGroup";
                    }
                    else if (prinName.inNTRealm())
                    {
                        type = "NTGroup";
                        groupInfo.put("DomainName", prinName.getAuthority());
                    }
                    else if (prinName.inLDAPRealm())
                    {
                        type = "LDAPGroup";
                        groupInfo.put("LDAPServer", prinName.getAuthority());
                    }
                    else if (prinName.inNisPlusRealm())
                    {
                        type = "NISPLUSGroup";
                        groupInfo.put("NISPLUSServer", prinName.getAuthority());
                    }
   
                    PvAdmGroup grp = new PvAdmGroup(prinName.getName(), type, groupInfo, m_server);

                    v.addElement(grp);
                }
            }
            catch (Exception ex)
            {
                // A failure part-way through is passed to the handler. If the handler does not
                // rethrow, the groups collected so far are still returned.
                PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_GROUPS_FOR_USER);
            }
        }
        
        return v.elements();
    }

    
    /**
     * Java bean getter methods.
     * @return The property.
     */
    public Hashtable getProperties()
            throws AgoUnrecoverableSystemException,  AgoSecurityException
    {
        Hashtable copy = null;
        
        try
        {
            if (!m_isAnonymous)
            {
                //
                // Request all properties from the objectstore every time
                // getProperties is called.
                //
                String strURL =
                    AgoURLHelper.getUrlDirectory(m_url) +
                        "?name=" + AgoHTTPHelper.escape(m_name) +
                        "&" + "action=info";
                URL u = AgoURLHelper.createAgHttpURL(strURL);

                AgMetaData meta = getFromURL(u);

                // This replaces the whole cache with the server's current view, which drops any
                // locally cached values the server no longer reports.
                m_props = propsFromMetaData(meta);
            }
                
            // Callers get a shallow copy of the table, so they cannot add or remove cached keys.
            // The value objects themselves are shared.
            copy = new Hashtable();

            Hashtable props = m_isAnonymous ? m_userInfo : m_props;
	    
            for ( Enumeration keys = props.keys(); keys.hasMoreElements(); )
            {
                Object key = keys.nextElement();
                Object value = props.get(key);
                copy.put(key, value);
            }
        }
        catch (Exception ex)
        {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_USER_PROPERTIES);
        }
        
        // This stays null if the handler swallows an exception.
        return (copy);
    }

    
    /**
     * Java bean getter method.
     * @param String propName The name of what to return.
     * @return The value of the property
     * or null if the property does not exist.
     */
    public Object getProperty(String propName)
            throws AgoUnrecoverableSystemException,  AgoSecurityException
    {
        Object prop = null;
        
        //
        // Short-cut for Anonymous user.
        //
        if (m_isAnonymous)
            return (m_userInfo.get(propName));
            
        // For LDAP users configured with "<all>", any property name passes this check, because the
        // extra attributes are unbounded.
        if (!isValidProperty(propName, false))
            throw (new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, propName, null));
        
        prop = m_props.get(propName);

        //
        // If we do not have the requested property yet,
        // compute it, or fetch the full property list.
        //
        if (prop == null)
        {
            if (propName.equalsIgnoreCase("FullyQualifiedName"))
                prop = getQualifiedNameString();

            // When the value is not cached, this does one full round trip to the server and reads
            // it again. The result may still be null if the server does not report the property.
            if (prop == null)
            {
                getProperties();
                prop = m_props.get(propName);
            }
        }
        
        return (prop);
    }

    
    /**
     * Java bean setter method.
     * @param Hashtable props The properties to set.
     */
    public void setProperties(Hashtable props)
            throws AgoUnrecoverableSystemException,  AgoSecurityException
    {
        //
        // Validate all properties to set
        //
        for ( Enumeration keys = props.keys(); keys.hasMoreElements(); )
        {
            Object propName = keys.nextElement();
            Object value = props.get(propName);

            // Every key is checked before anything is registered, so one bad entry rejects the
            // whole batch.
            if (!(propName instanceof String))
                throw (new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, propName.toString(), null));

            validatePropertyChange((String)propName, value);
        }

        //
        // Now register the changed(s).  The saveChanges action
        // will then store all props in one request to the object store.
        //
        m_chgMgr.registerChange(this, 1, props, null);
    }

    
    /**
     * Java bean setter method.
     * @param String propName The name of the property to set.
     * @param Object value The property value.
     */
    public void setProperty(String propName, Object value)
            throws AgoUnrecoverableSystemException,  AgoSecurityException
    {
        // Only Silver and Certificate users accept arbitrary properties; every other type may
        // change only IsLocksmith. setProperties does not apply this check, and only the settable
        // list restricts it there.
        if (!m_type.equals("SilverUser") && !m_type.equals("CertificateUser") &&
            !"IsLocksmith".equals(propName))
            throw (new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_OPERATION_NOT_SUPPORTED, m_IC.getString(PvrAdmResources.UNSUPPORTED_PROP_CHANGES), null));
         
        validatePropertyChange(propName, value);
                
        Hashtable change = new Hashtable();
        change.put(propName, value);
        m_chgMgr.registerChange(this, 1, change, null);
    }


    /**
     * Save changes method.
     */
    public void saveChanges()
            throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        m_chgMgr.fireChanges();
    }

    
    /**
     * Deletes this element
     */
    public void delete()
            throws AgoUnrecoverableSystemException,  AgoSecurityException
    {
        if (!m_type.equals("SilverUser") && !m_type.equals("CertificateUser"))
            throw (new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_OPERATION_NOT_SUPPORTED, m_IC.getString(PvrAdmResources.UNSUPPORTED_DELETION), null));

        //
        // Delete this element in the object store
        //
        try
        {
            SecurityHelper.deleteUser(getQualifiedNameString(), m_server.getURL());
        }
        catch (Exception ex)
        {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_DELETE_USER, true);
        }
    }

///////////////////////////////////////////////////////////////////////////////
// Settable methods


    /**
     * Implementation of how PvAdmUser attributes are changed.
     * @param Hashtable props the properties to set.
     */
    public void doSetProperties(Hashtable props)
            throws AgoUnrecoverableSystemException,  AgoSecurityException
    {
        //
        // Remember, props is ensured to have valid changes to it in it only
        //
        boolean passwordChanged  = props.containsKey("Password");
        boolean fullNameChanged  = props.containsKey("FullName");
        boolean descrChanged     = props.containsKey("Description");
        boolean privilegesChanged= props.containsKey("IsLocksmith");
        // "Value" holds the certificate bytes. validatePropertyChange allows it only for
        // CertificateUser.
        boolean certificateChanged = props.containsKey("Value");

        String newpasswd = (String)props.get("Password");
        String fullName = (String)props.get("FullName");
        String description = (String)props.get("Description");
        Boolean isLocksmith = (Boolean)props.get("IsLocksmith");
        byte[] certificate = (byte[])props.get("Value");

        //
        // Change all specified properties in the object store
        //
        try
        {
            AgMetaData m = new AgMetaData();


            //
            // Stuff password, description, other changes into the
            // metadata object.
            //
            if (passwordChanged)
                m.setProperty("Password", newpasswd);
            
            if (fullNameChanged)
                m.setProperty("FullName",  fullName);
                
            if (descrChanged)
                m.setProperty("Description",  description);

            //
            // Convert isLocksmith boolean into
            // a permissions mask.
            //
            if (privilegesChanged)
            {
                // IsLocksmith maps to the single bit 16384 (PERM_SET_PERMISSIONS). Setting it to
                // false sends 0, which clears every permission bit, not just this one.
                int mask = isLocksmith.booleanValue() ? PERM_SET_PERMISSIONS : 0;

                Integer privileges = new Integer(mask);

                m.setProperty("Permissions", privileges);
            }

            if (certificateChanged)
                m.setProperty("Value", certificate);
            
            //
            // We need to stuff the user's name into the set, too.
            //
            String name = AgoHTTPHelper.escape(m_name);
            // The name sent in the metadata is the unescaped form; the escaped one is placed in
            // quotes in the update URL.
            m.setProperty("Name", m_name);
                
            //
            // The URL to issue the update request to.
            //
            URL url = AgoURLHelper.buildUrlWithRelative(
                                            m_parentURL,
                                            "?name=\"" + name + "\"" + "&" + "action=update"
                                            );

            //
            // Fire the change to the OS
            //
            postToURL(m, url, null, 0, null, true);

            //
            // Update internal cache
            //
            if (fullNameChanged)
                m_props.put("FullName", fullName);
                
            if (descrChanged)
                m_props.put("Description", description);

            if (privilegesChanged)
                m_props.put("IsLocksmith", isLocksmith);
        }
        catch( Exception ex )
        {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_USER_SET_PROPERTIES, true);
        }
    }

///////////////////////////////////////////////////////////////////////////////

    public String getName()
    {
    	return m_name;
    }

   /**
     * Method returns a unique name for the node/element
     * this object encapsulates.
     * @return String
     */
    public String getUniqueName()
    {
        String un = getClass().getName() + ":";
        
        // The layout is class:name:type:domainOrServer:serverUniqueName. The authority field is
        // left empty for Silver, Certificate and Anonymous users. Example:
        // "...PvAdmUser:bob:NTUser:CORP:<server>".
        un = un + m_name + ":" + m_type + ":";
        
        String domsrv = null;

        // Only one of these fields is ever set, which follows from the constructor's type
        // branches.
        if (m_domainname != null)
            domsrv = m_domainname;
        else if (m_ldapserver != null)
            domsrv = m_ldapserver;
        else if (m_nisserver != null)
            domsrv = m_nisserver;
        
        un = un + (domsrv != null ? (domsrv + ":") : ":");
        
        return (un + m_server.getUniqueName());
    }


    /**
     * Will return true if the parameter passed in represents an object
     * which is equivalent to the current object.
     * @return boolean true if the passed in parameter represents an object
     * equivalent to the current object.
     * @see Object#equals(Object)
     */
    public boolean equals(Object obj)
    {
        boolean eq = false;
        
        if (obj != null && obj instanceof PvAdmUser)
        {
            PvAdmUser info = (PvAdmUser) obj;
            // Equality, and hashCode below, depend only on the unique name, so two instances for
            // the same user compare equal.
            if (this.getUniqueName().equals(info.getUniqueName()))
            {
                eq = true;
            }
        }

        return (eq);
    }


    /**
     * Returns a hash code for this object, based on its unique name
     * @return int
     */
    public int hashCode()
    {
        return (getUniqueName().hashCode());
    }


    /**
     * Returns a printable description of the element
     * @return String
     */
    public String toString()
    {
        String domsrv     = null;
        String domsrvtype = null;
        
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

        String str = getClass().getName() + "@" + Integer.toHexString(hashCode()) + ": ";
        
        String[] summary = new String[4];
        summary[0] = m_name;
        summary[1] = getTypeDesc(m_type);
        summary[2] = m_server.getUniqueName();
        // Anonymous users have no URL, so an empty string is used for them.
        summary[3] = m_url == null ? "" : m_url.toString();

        str = str + m_IC.buildMessage(PvrAdmResources.STR_ELEMENT_SUMMARY, summary);
        
        if (domsrvtype != null)
            str += ", " + domsrvtype + '=' + domsrv;
        
        return (str);
    }

///////////////////////////////////////////////////////////////////////////////
// Package methods

    /**
     * Returns the Hashtable of user information values.
     * @return Hashtable
     */
     Hashtable getUserInfo()
     {
        return (m_userInfo);
     }
     
    /**
     * Returns the fully qualified name of the user.
     * @return String
     */
     String getQualifiedNameString()
     {
        return (m_qualName == null ? null : m_qualName.getQualifiedNameString());
     }
     
///////////////////////////////////////////////////////////////////////////////
// Private methods

    /**
     * Converts an AgMetaData object to a hashtable of properties.
     */
    private Hashtable propsFromMetaData(AgMetaData meta)
        throws Exception
    {
        Hashtable props = new Hashtable();
        
        for (int i = 0; i < meta.getValueCount(); ++i)
        {
            String propName = meta.getName(i);
            
            //
            // These props cannot be properties, thus we do not
            // want to add them
            //
            if ("Name".equals(propName) || "SecurityObjectType".equals(propName))
                continue;

            Object val  = meta.getValue(i);

            if ("Permissions".equals(propName))
            {
                // A value of -1 is treated as "no permissions present", which yields IsLocksmith
                // false.
                int perms = AgConvert.toPrimitiveInteger(val);
                
                boolean isLocksmith = false;
                
                //
                // If perms equal to -1
                // it wasn't in the metadata
                //
                if (perms != -1)
                    isLocksmith = (perms & PERM_SET_PERMISSIONS) != 0;
                
                props.put("IsLocksmith", new Boolean(isLocksmith));
            }
            else
            {
                props.put(propName, val);
            }
        }
        
        return (props);
    }
    
     /**
     * Returns true if the passed property name is valid, false if not.
     */
    private boolean isValidProperty(String propName, boolean set)
    {
        boolean isvalid = false;

        if (set)
        {
            if (m_settableProps.contains(propName))
            {
                //
                // The certificate value is only valid for a certificate user
                //
                if (!"Value".equals(propName) ||
                        m_type.equals("CertificateUser"))
                    isvalid = true;
            }
        }
        else
        {
            // Getters accept the fixed names and any configured LDAP extra attributes, or
            // everything when the server is set to "<all>".
            if (m_gettableProps.contains(propName) ||
                m_ldapExtraAttrsOptions == LDAP_EXTRA_ALL)
                isvalid = true;
        }
        
        return (isvalid);
    }
    

    /**
     * Stuffs all valid property names into vectors for later reference.
     */
    private void initializePropertyLists()
    {
        //
        // Create and initialize structures
        //
        //
        // The settable properties vector
        //
        m_settableProps = new Vector();

        //
        // The gettable properties vector
        //
        m_gettableProps = new Vector();

        //
        // Settable properties
        //
        m_settableProps.addElement("IsLocksmith");

        //
        // Property set -- depends on type of user
        //
        if ("SilverUser".equals(m_type))
        {
            m_settableProps.addElement("Password");
            m_settableProps.addElement("FullName");
            m_settableProps.addElement("FullyQualifiedName");
            m_settableProps.addElement("Description");
        }
        else if ("CertificateUser".equals(m_type))
        {
            m_settableProps.addElement("Value");
        }
            
        //
        // Gettable properties
        //
        m_gettableProps.addElement("FullName");
        m_gettableProps.addElement("FullyQualifiedName");
        m_gettableProps.addElement("Description");
        m_gettableProps.addElement("IsLocksmith");

        if (m_ldapExtraAttrsOptions == LDAP_EXTRA_LIST)
        {
            for (int i = 0; i < m_ldapExtraAttrs.length; i++)
                m_gettableProps.addElement(m_ldapExtraAttrs[i]);    
        }
        
    }
    
    /**
     * Handles ObjectStore properties for LDAP users.
     */
    private void handleLdapExtraProperties()
    {
        String extraProps = null;
        
        try
        {
            // The server property key is suffixed with the LDAP server name. Example:
            // "com.syrorio.srv.LDAPUserAttrs.ldap1". Any failure here is treated as "not configured".
            extraProps = (String)m_server.getProperty("com.syrorio.srv.LDAPUserAttrs." + m_ldapserver);
        }
        catch (Exception ex)
        {
            // No extra properties then
        }

        if (!StringMisc.isEmpty(extraProps))
        {
            if ("<all>".equals(extraProps))
                m_ldapExtraAttrsOptions = LDAP_EXTRA_ALL;
            else if ("<none>".equals(extraProps))
                m_ldapExtraAttrsOptions = LDAP_EXTRA_NONE;
            else
            {
                //
                // Mark it as a list, and tokenize the names
                //
                m_ldapExtraAttrsOptions = LDAP_EXTRA_LIST;
                
                // The names are separated by "|". Example: "mail|phone" becomes two names, and
                // empty tokens are skipped.
                StringTokenizer st = new StringTokenizer(extraProps, "|");
                
                int len = st.countTokens();
                m_ldapExtraAttrs = new String[len];
                 
                for (int i = 0; i < len; i++)
                    m_ldapExtraAttrs[i] = st.nextToken();
            }
        }
        
    }

    /**
     * Validates a property change.
     */
    private void validatePropertyChange(String propName, Object value)
    {
        if (!isValidProperty(propName, true))
            throw (new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, propName, null));

        boolean isPropLocksmith = "IsLocksmith".equals(propName);
        
        //
        // The following are the valid states
        //
        boolean bOK = false;
        
        if (isPropLocksmith)
            bOK = value instanceof Boolean;
        else
            bOK = (value instanceof String) || (value instanceof byte[]);
        
        if (!bOK)
            throw (new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, value.toString(), null));
    }
  
     /**
     * Returns the localized type description for the security type.
     */
     private String getTypeDesc(String type)
     {
        String typeDesc = m_IC.getString(PvrAdmResources.STR_UNKNOWN);

        if ("SilverUser".equals(type))
            typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_SILVERUSER);
        else if ("NTUser".equals(type))
            typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_NTUSER);
        else if ("LDAPUser".equals(type))
            typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_LDAPUSER);
        else if ("NISPLUSUser".equals(type))
            typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_NISPLUSUSER);
        else if ("CertificateUser".equals(type))
            typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_CERTIFICATEUSER);
        else if ("AnonymousUser".equals(type))
            typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_ANONYMOUS_USER);
        
        return (typeDesc);
     }
    
     /**
     * Returns an AgoPrincipalName for this element.
     */
     private AgoPrincipalName constructQualifiedName()
     {
        AgoPrincipalName qualName = null;
        
        if ("SilverUser".equals(m_type))
            qualName = new AgoPrincipalName(m_name);
        else if ("NTUser".equals(m_type))
            qualName = new AgoPrincipalName(m_name, m_domainname);
        else if ("LDAPUser".equals(m_type))
            qualName = new AgoPrincipalName(m_name, m_ldapserver, "LDAP");
        else if ("NISPLUSUser".equals(m_type))
            qualName = new AgoPrincipalName(m_name, m_nisserver, "NISPLUS");
        else if ("CertificateUser".equals(m_type))
            qualName = new AgoPrincipalName(m_name, null, "CERT");
        else if ("AnonymousUser".equals(m_type))
            qualName = new AgoPrincipalName("SYS\\\\Anonymous");
            
        return (qualName);
     }
}
