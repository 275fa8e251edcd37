/*
 * Models one security group on an admin server as a directory element, whose URL is built from the
 * group type and the domain, LDAP or NIS+ server named in the constructor's groupInfo. Properties
 * are cached in m_props: the constructor seeds the cache, getProperties replaces it with the
 * server's info reply, and getProperty reads it. Writes go through two steps: setProperty and
 * setProperties only validate and queue a change table with the change manager, then saveChanges
 * fires the queue. doSetProperties posts a change table as metadata to the parent directory with
 * an update action. Membership goes through SecurityHelper for additions and through
 * user-reference children for removal, lookup and listing.
 */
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
import com.syrorio.rts.adminapi.AgiAdmGroup;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminapi.AgiAdmUser;
import com.syrorio.rts.adminapi.AgiAdmUserReference;
import com.syrorio.rts.rtsutil.SecurityHelper;

import java.net.URL;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

class PvAdmGroup extends PvAdmContainer
    implements AgiAdmGroup, PiAdmAllowsPropertyChanges {


    /**
     * At most one of these three is non-null, since each constructor branch sets only its own;
     * toString and getUniqueName use the first non-null one, checking domain, then LDAP, then
     * NIS+.
     */
    private String m_domainname;
    private String m_ldapserver;
    private String m_nisserver;
    /**
     * Holds only the one directory key the constructor copies in (DomainName, LDAPServer or
     * NISPLUSServer); it stays empty for SilverGroup and World.
     */
    private Hashtable m_groupInfo;

    // URL of the parent element, used when posting updates to this object.
    private URL m_parentURL;

    /**
     * Bit in the server's Permissions mask that IsLocksmith stands for: writing true sends exactly
     * this value and false sends 0, while reading treats any mask with this bit set as true.
     */
    private static final int PERM_SET_PERMISSIONS = 0x4000;

    /**
     * Modes set by handleLdapExtraProperties; the field keeps its default 0, none of these, when
     * the server property is absent, empty or fails to load.
     */
    private static final int LDAP_EXTRA_NONE = 1;
    private static final int LDAP_EXTRA_ALL = 2;
    private static final int LDAP_EXTRA_LIST = 3;

    private int m_ldapExtraAttrsOptions;
    private String[] m_ldapExtraAttrs;
    /**
     * Both lists are built once by initializePropertyLists at the end of the constructor, and
     * isValidProperty checks names against them.
     */
    private Vector m_settableProps;
    private Vector m_gettableProps;


    PvAdmGroup(String name,
               String type,
               Hashtable groupInfo,
               AgiAdmServer server)
    {
        if (StringMisc.isEmpty(name) ||
            StringMisc.isEmpty(type))
        {
            throw new AgoApplicationException
                (null, m_IC, PvrAdmResources.ERROR_EMPTY_ARG);
        }
        String strDir = null;
        String domainName = null, ldapServer = null, nisServer = null;

        m_groupInfo = new Hashtable();
        // LDAPGroup names that do not begin with "LDAP\" (any case) are kept exactly as given;
        // every other name is reduced to its bare part by AgoPrincipalName.getName().
        if (!type.equals("LDAPGroup") || name.toUpperCase().startsWith("LDAP\\"))
        {
            AgoPrincipalName apName = new AgoPrincipalName(name);
            name = apName.getName();
        }

        if (type.equals("SilverGroup"))
        {
            strDir = "SilverStream/Security/SilverSecurity/SilverGroups";
        }
        else if (type.equals("NTGroup"))
        {
            // NT, LDAP and NIS+ groups need groupInfo with a non-empty directory key; a null table
            // and an empty key both raise the same missing-parameter error.
            if (groupInfo == null)
                throw new AgoApplicationException(null, m_IC,
                                                  PvrAdmResources.ERROR_MISSING_PARAMETER,
                                                  m_IC.getString(PvrAdmResources.MISSING_DOMAIN_NAME),
                                                  null);
            domainName = (String)groupInfo.get("DomainName");
            if (StringMisc.isEmpty(domainName))
                throw new AgoApplicationException(null, m_IC,
                                                  PvrAdmResources.ERROR_MISSING_PARAMETER,
                                                  m_IC.getString(PvrAdmResources.MISSING_DOMAIN_NAME),
                                                  null);
            else
                m_groupInfo.put("DomainName", domainName);

            // The escaped domain becomes a path segment, so domain SALES gives a directory ending
            // in NTSecurity/SALES/NTGroups.
            strDir = "SilverStream/Security/NTSecurity/" +
                AgoHTTPHelper.escape(domainName) + "/" + "NTGroups";
        }
        else if (type.equals("LDAPGroup"))
        {
            if (groupInfo == null)
                throw new AgoApplicationException(null, m_IC,
                                                  PvrAdmResources.ERROR_MISSING_PARAMETER,
                                                  m_IC.getString(PvrAdmResources.MISSING_LDAP_SERVER_NAME),
                                                  null);
            ldapServer = (String)groupInfo.get("LDAPServer");
            if (StringMisc.isEmpty(ldapServer))
                throw new AgoApplicationException(null, m_IC,
                                                  PvrAdmResources.ERROR_MISSING_PARAMETER,
                                                  m_IC.getString(PvrAdmResources.MISSING_LDAP_SERVER_NAME),
                                                  null);
            else
                m_groupInfo.put("LDAPServer", ldapServer);

            strDir = "SilverStream/Security/LDAPSecurity/" +
                AgoHTTPHelper.escape(ldapServer) + "/" + "LDAPGroups";
            handleLdapExtraProperties();
        }
        else if (type.equals("NISPLUSGroup"))
        {
            if (groupInfo == null)
                throw new AgoApplicationException(null, m_IC,
                                                  PvrAdmResources.ERROR_MISSING_PARAMETER,
                                                  m_IC.getString(PvrAdmResources.MISSING_NISPLUS_SERVER_NAME),
                                                  null);
            nisServer = (String)groupInfo.get("NISPLUSServer");
            if (StringMisc.isEmpty(nisServer))
                throw new AgoApplicationException(null, m_IC,
                                                  PvrAdmResources.ERROR_MISSING_PARAMETER,
                                                  m_IC.getString(PvrAdmResources.MISSING_NISPLUS_SERVER_NAME),
                                                  null);
            else
                m_groupInfo.put("NISPLUSServer", nisServer);

            strDir = "SilverStream/Security/NISPLUSSecurity/" +
                AgoHTTPHelper.escape(nisServer) + "/" + "NISPLUSGroups";
        }
        else if (type.equals("World"))
        {
            strDir = "SilverStream/Security/World";
        }
        else
        {
            // Any type outside the five known ones is rejected here, so strDir is set whenever
            // execution goes past this branch.
            throw new AgoApplicationException(null, m_IC,
                                              PvrAdmResources.ERROR_INVALID_ARG,
                                              type,
                                              null);
        }
        URL url = null;
        if (strDir != null)
        {
            // The element URL is the directory plus the escaped group name; the parent URL is the
            // bare directory, which doSetProperties posts updates to.
            url = AGC.buildRelativeUrl(server.getURL(), strDir + "/" +
                                       AgoHTTPHelper.escape(name));
            m_parentURL = AGC.buildRelativeUrl(server.getURL(), strDir);
        }

        // init must run first because handleLdapExtraProperties reads m_server, and it builds its
        // lookup key from m_ldapserver, which is assigned just below.
        init(name, type, url, server);
        m_domainname = domainName;
        m_ldapserver = ldapServer;
        m_nisserver = nisServer;

        // groupInfo may be null for SilverGroup and World; any Description, FullName or
        // FullyQualifiedName it carries seeds the cache so getProperty can answer without a server
        // call.
        String description = groupInfo != null ? (String)groupInfo.get("Description") : null;
        String fullName = groupInfo != null ? (String)groupInfo.get("FullName") : null;
        String qualName = groupInfo != null ? (String)groupInfo.get("FullyQualifiedName") : null;
        m_props = new Hashtable();
        if (description != null)
            m_props.put("Description", description);
        if (fullName != null)
            m_props.put("FullName", fullName);
        if (qualName != null)
            m_props.put("FullyQualifiedName", qualName);

        if (type.equals("LDAPGroup"))
            handleLdapExtraProperties();

        // Runs after handleLdapExtraProperties so that names from an LDAP attribute list are added
        // to the gettable list.
        initializePropertyLists();
    }

    /**
      * Add a named child to this group.
      *
      * @param name The name of the child to add
      * @param type The type of child to add
      * @param childProps Properties by which the child can be identified
      *
      * @exception AgoUnrecoverableSystemException thrown when a
      *      system-level failure occurs
      * @exception AgoSecurityException thrown if the client does not
      *     have the right to perform the operation on this object
      */

    public void addChild(String name, String type, Hashtable childProps)
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        // Only SilverGroup accepts new members; this check comes before the name check, so other
        // types fail even on an empty name.
        if ( !m_type.equals("SilverGroup") )
            throw new AgoApplicationException(null, m_IC,
                                              PvrAdmResources.ERROR_OPERATION_NOT_SUPPORTED,
                                              m_IC.getString(PvrAdmResources.UNSUPPORTED_ADDITION),
                                              null);

        //check for null before getting qualified name
        if (StringMisc.isEmpty(name))
            throw new AgoApplicationException(null, m_IC,
                                              PvrAdmResources.ERROR_MISSING_PARAMETER,
                                              m_IC.getString(PvrAdmResources.MISSING_NAME),
                                              null);

        // The name is parsed as a principal; anonymous-realm names and AnonymousUser types are
        // refused before any server call.
        AgoPrincipalName prinName = new AgoPrincipalName(name);

        //can't add anonymous realm to silver group!
        if ( prinName.inANONRealm() || "AnonymousUser".equals(type) )
                throw new AgoApplicationException(null, m_IC,
                                           PvrAdmResources.ERROR_OPERATION_NOT_SUPPORTED,
                                           m_IC.getString(PvrAdmResources.UNSUPPORTED_ADD_USER_TO_GROUP),
                                           null);

        // A name in the SS realm is requalified from childProps in a fixed priority: certificate
        // type, then DomainName, LDAPServer and NISPLUSServer. For example, props {LDAPServer:
        // ldap1} give AgoPrincipalName(name, "ldap1", "LDAP"), and a CertificateUser takes the
        // CERT realm even if DomainName is present.
        if ( prinName.inSSRealm() && (childProps != null) )
        {
            String auth = null;
            if (type != null && type.equals("CertificateUser"))
            {
                prinName = new AgoPrincipalName(name, null, "CERT");
            }
            else if ( (auth = (String)childProps.get("DomainName")) != null )
                prinName = new AgoPrincipalName(name, auth);
            else if ( (auth = (String)childProps.get("LDAPServer")) != null )
                prinName = new AgoPrincipalName(name, auth, "LDAP");
            else if ( (auth = (String)childProps.get("NISPLUSServer")) != null )
                prinName = new AgoPrincipalName(name, auth, "NISPLUS");
        }

        try
        {
            // The member is added by its fully qualified string; any failure is passed to
            // handleException with the add-user error code.
            SecurityHelper.addUserToGroup(prinName.getQualifiedNameString(), m_name, m_server.getURL());
        }
        catch (Exception ex)
        {
            PvAdmHelper.handleException(ex,m_IC,PvrAdmResources.ERROR_ADD_USER_TO_GROUP, true);
        }
    }


    /**
      * Deletes this object from the admin datasource.  All persistent
      * properties for this object and its children will no longer be accessible.
      *
      * @exception AgoUnrecoverableSystemException thrown when a
      *     system-level failure occurs
      * @exception AgoSecurityException thrown if the client does not
      *     have the right to perform the operation on this object
      */

    public void delete()
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        // Only SilverGroup groups can be deleted from here; the server call is reached only for
        // that type.
        if ( !m_type.equals("SilverGroup") )
            throw new AgoApplicationException(null, m_IC,
                                              PvrAdmResources.ERROR_OPERATION_NOT_SUPPORTED,
                                              m_IC.getString(PvrAdmResources.UNSUPPORTED_ADDITION),
                                              null);

        try
        {
                SecurityHelper.deleteGroup(m_name, m_server.getURL());
        }
        catch (Exception ex)
        {
            PvAdmHelper.handleException(ex,m_IC,PvrAdmResources.ERROR_DELETE_GROUP, m_name, null, true);
        }
    }


    /**
      * Retrieves a HashTable-encoded copy of this object's properties.  Any
      * subsequent modifications made in the HashTable are local to the
      * HashTable until the setProperties() method is called.
      *
      * @return a HashTable containing this object's properties
      *
      * @exception AgoUnrecoverableSystemException thrown when a
      *     system-level failure occurs
      * @exception AgoSecurityException thrown if the client does not
      *     have the right to perform the operation on this object
      *
      * @see #setProperties(java.util.Hashtable)
      */

    public Hashtable getProperties()
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        Hashtable copy = null;
        try
        {
            // The info query goes to the directory of this group's URL; group Admins gives
            // "?name=Admins&action=info" after that directory.
            String strURL = AgoURLHelper.getUrlDirectory(m_url) +
                  "?name=" + AgoHTTPHelper.escape(m_name) + "&" + "action=info";
            URL url = AgoURLHelper.createAgHttpURL(strURL);

            AgMetaData meta = PvAdmElement.getFromURL(url);

            // Replaces the whole cache, so values seeded by the constructor that the server reply
            // does not hold are dropped.
            m_props = propsFromMetaData(meta);

            // A key-by-key copy is returned so that edits to it leave the cache alone; it stays
            // null when the fetch fails and handleException returns.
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
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_GROUP_PROPERTIES);
        }

        return copy;
    }


    public Object getProperty(String propName)
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        // Reads use the gettable list; in LDAP <all> mode any name passes.
        if (!isValidProperty(propName, false))
            throw new AgoApplicationException(null, m_IC,
                                              PvrAdmResources.ERROR_INVALID_ARG,
                                              propName,
                                              null);

        // The cache is tried first; only a miss leads to a local derivation or a server refresh.
        Object prop = m_props.get(propName);
        if (prop == null)
        {
            // FullyQualifiedName can be built locally, for example an LDAPGroup from its name,
            // LDAP server and "LDAP"; World gives null and drops through to the refresh.
            if (propName.equalsIgnoreCase("FullyQualifiedName"))
            {
                AgoPrincipalName qualName = constructQualifiedName();
                if (qualName != null)
                    prop = qualName.getQualifiedNameString();
            }

            if (prop == null)
            {
                // The refresh replaces the whole cache, and the property can still be null after
                // it if the server did not send it.
                getProperties();
                prop = m_props.get(propName);
            }
        }

        return prop;
    }


    /**
      * Sets the properties of this object based on the properties found in the
      * passed in Hashtable.
      *
      * @exception AgoUnrecoverableSystemException thrown when a
      *     system-level failure occurs
      * @exception AgoSecurityException thrown if the client does not
      *     have the right to perform the operation on this object
      *
      * @see #getProperties()
      * @see #saveChanges()
      */

    public void setProperties(Hashtable props)
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        // Every key is validated before anything is queued, so one bad key rejects the whole
        // table; non-SilverGroup groups may only change IsLocksmith.
        for (Enumeration keys = props.keys(); keys.hasMoreElements(); )
        {
            Object propName = keys.nextElement();
            if (!m_type.equals("SilverGroup") && !"IsLocksmith".equals(propName))
                throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_OPERATION_NOT_SUPPORTED,
                                                  m_IC.getString(PvrAdmResources.UNSUPPORTED_PROP_CHANGES), null);

            Object value = props.get(propName);

            validatePropertyChange((String)propName, value);
        }

        // Nothing reaches the server here; the table is only queued until saveChanges.
        m_chgMgr.registerChange(this,
                                1,
                                props,
                                null);
    }

    public void setProperty(String propName, Object value)
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        // Same type rule as setProperties: only IsLocksmith can change on groups other than
        // SilverGroup.
        if (!m_type.equals("SilverGroup") && !"IsLocksmith".equals(propName))
                throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_OPERATION_NOT_SUPPORTED,
                                                  m_IC.getString(PvrAdmResources.UNSUPPORTED_PROP_CHANGES), null);
        if (!(propName instanceof String))
            throw new AgoApplicationException(null, m_IC,
                                              PvrAdmResources.ERROR_INVALID_ARG,
                                              propName.toString(),
                                              null);

        validatePropertyChange(propName, value);

        // A one-entry table is queued so that single and bulk changes take the same path through
        // the change manager.
        Hashtable change = new Hashtable();
        change.put(propName, value);

        m_chgMgr.registerChange
            (this, 1, change, null);
    }

    public void saveChanges()
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        // Applies every queued change; until this call, property writes only exist in the change
        // manager's queue.
        m_chgMgr.fireChanges();
    }


    public void doSetProperties(Hashtable props)
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        // Only keys present in the table are sent; containsKey is used so a present key is sent
        // even when its value is null.
        boolean descrChanged = props.containsKey("Description");
        boolean privilegesChanged = props.containsKey("IsLocksmith");
        String description = (String)props.get("Description");
        Boolean isLocksmith = (Boolean)props.get("IsLocksmith");
        try
        {
            AgMetaData m = new AgMetaData();
            if (descrChanged)
                m.setProperty("Description", description);

            if (privilegesChanged)
            {
                // The Permissions value written holds only the locksmith bit: true sends 0x4000,
                // false sends 0.
                int mask = isLocksmith.booleanValue() ? PERM_SET_PERMISSIONS : 0;
                Integer privileges = new Integer(mask);
                m.setProperty("Permissions", privileges);
            }

            // The name goes unescaped into the metadata and escaped, quoted, into the update query
            // on the parent URL.
            String name = AgoHTTPHelper.escape(m_name);
            m.setProperty("Name", m_name);

            // The update targets the parent directory, with the group picked by the name in the
            // query.
            URL url = AgoURLHelper.buildUrlWithRelative(
                                                        m_parentURL,
                                                        "?name=\"" + name + "\"&action=update");
            PvAdmElement.postToURL(m, url, null, 0, null, true);

            // The cache is updated only after the post returns, so a failed post leaves the cached
            // values as they were.
            if (descrChanged)
                m_props.put("Description", description);

            if (privilegesChanged)
                m_props.put("IsLocksmith", isLocksmith);
        }
        catch (Exception ex)
        {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GROUP_SET_PROPERTIES, true);
        }
    }


            ///////////////////////////////////////////////////////
            //   Methods from Principal and Group
            //////////////////////////////////////////////////////


    public String getName()
    {
        return(m_name);
    }

    /**
     * Only AgiAdmUser members can be added, because their type and properties are needed to
     * qualify the name; every failure, security errors included, becomes false.
     */
    public boolean addMember(Principal user)
    {
        if (!(user instanceof AgiAdmUser))
            return false;

        try
        {
            addChild(user.getName(), ((AgiAdmUser)user).getType(), ((AgiAdmUser)user).getProperties());
            return true;
        }
        catch(Exception ex)
        {
            return false;
        }
    }

    public boolean removeMember(Principal user)
    {
        // Removal builds a reference to the member by its plain name under this group and deletes
        // it; any exception gives false.
        PvAdmUserReference userref =
            new PvAdmUserReference(user.getName(), "UserReference", m_name, m_server);

        try
        {
            userref.delete();
            return true;
        }
        catch(Exception ex)
        {
            return false;
        }
    }

    public boolean isMember(Principal member)
    {
        // World counts every principal as a member without a server call.
        if ( m_type.equals("World") )
            return true;

        boolean    ismember = false;
        // The member must be a PvAdmUser; the cast comes before the try, so other types throw
        // ClassCastException.
        String     qName = ((PvAdmUser)member).getQualifiedNameString();
        try
        {
            Enumeration members = this.getChildren(1);
            while (members.hasMoreElements() )
            {
                  AgiAdmUserReference userref = (AgiAdmUserReference)members.nextElement();
                  // Member references are compared with the qualified name ignoring case; a
                  // failure while listing children is swallowed and gives false.
                  if ( qName.equalsIgnoreCase(userref.getName()) )
                  {
                      ismember = true;
                      break;
                  }
            }
        }
        catch (Exception ex)
        {
        }
        return ismember;
    }

    public Enumeration members()
    {
        Enumeration members = null;
        try
        {
            // Returns null, not an empty enumeration, when the children cannot be listed.
            members = this.getChildren(1);
        }
        catch (Exception ex)
        {
        }
        return members;
    }


            ///////////////////////////////////////////////////////
            //   Methods from java.lang.Object, Principal
            //////////////////////////////////////////////////////

    public int hashCode()
    {
        // Hashes the same string that equals compares, so equal groups share a hash code.
        return(getUniqueName().hashCode());
    }

    public boolean equals(Object obj)
    {
        boolean eq = false;
        if (obj != null && obj instanceof PvAdmGroup )
        {
            PvAdmGroup info = (PvAdmGroup)obj;
            if ( getUniqueName().equals(info.getUniqueName()) )
                eq = true;
        }
        return(eq);
    }

    public String toString()
    {
        String domsrv = null;
        String domsrvtype = null;

        // Adds a localized label and value for the domain, LDAP or NIS+ server when one is set;
        // SilverGroup and World get no suffix.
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
        String [] summary = new String[4];
        summary[0] = m_name;
        summary[1] = getTypeDesc(m_type);
        summary[2] = m_server.getUniqueName();
        summary[3] = m_url.toString();
        str += m_IC.buildMessage(PvrAdmResources.STR_ELEMENT_SUMMARY,
                                 summary);
        if (domsrvtype != null)
            str += ", " + domsrvtype + "=" + domsrv;
        return(str);
    }

    /**
     * Layout is class:name:type:directory:server, with the directory left empty for SilverGroup
     * and World. Example: "com.syrorio.rts.adminclient.PvAdmGroup:Admins:SilverGroup::" followed by
     * the server's unique name.
     */
    public String getUniqueName()
    {
        String un = getClass().getName() + ":";
        un += m_name + ":" + m_type + ":";
        String domsrv = null;
        if (m_domainname != null)
            domsrv = m_domainname;
        else if (m_ldapserver != null)
            domsrv = m_ldapserver;
        else if (m_nisserver != null)
            domsrv = m_nisserver;
        // An empty field is kept for groups with no directory key so the server name stays in the
        // last position.
        un += domsrv != null ? domsrv + ":" : ":";
        un += m_server.getUniqueName();
        return(un);
    }


    /**
      * Multiplexor method for adding children to a parent using the
      * generic addChild() API.
      *
      * addChild() implementations should call this method to create a child
      * object for processing by the adapters and vending layers.
      *
      * @param childName Name by which the child object is to be identified
      * @param type Type of the child object to created
      *
      * @return a reference to the PvAdmElement subclass, or null if
      *    childName is empty
      *
      * @exception AgoUnrecoverableSystemException thrown when a
      *    system-level failure occurs
      * @exception AgoSecurityException thrown if the client does not
      *    have the right to perform the operation on this object
      */

    protected PvAdmElement createChildObject(String childName, String type)
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        PvAdmUserReference userref = null;
        // Each child is a user reference tied to this group's name and server.
        if (!StringMisc.isEmpty(childName))
            userref =
              new PvAdmUserReference(childName, "UserReference", m_name, m_server);
        return(userref);
    }


            ///////////////////////////////////////////////////////
            //    Package accessible methods
            ///////////////////////////////////////////////////////

    Hashtable getGroupInfo()
    {
        // The internal table itself is returned, so changes made by callers show up in this group.
        return(m_groupInfo);
    }


            ///////////////////////////////////////////////////////
            //   Private Methods
            ///////////////////////////////////////////////////////

    private Hashtable propsFromMetaData(AgMetaData meta)
        throws Exception
    {
        // Name and SecurityObjectType entries are left out; Permissions becomes a Boolean
        // IsLocksmith, and every other entry is copied under its own name.
        Hashtable props = new Hashtable();

        for (int i=0; i < meta.getValueCount(); i++)
        {
            String propName = meta.getName(i);
            if ("Name".equals(propName) ||
                "SecurityObjectType".equals(propName))
                continue;

            Object val = meta.getValue(i);
            if ("Permissions".equals(propName))
            {
                int perms = AgConvert.toPrimitiveInteger(val);
                boolean isLocksmith = false;
                // A converted value of -1 reads as not locksmith; otherwise only the 0x4000 bit
                // counts, so 0x4003 gives true and 0x0003 gives false.
                if (perms != -1)
                    isLocksmith = ((perms & PERM_SET_PERMISSIONS) != 0);
                props.put("IsLocksmith", new Boolean(isLocksmith));
            }
            else
                props.put(propName, val);
        }

        return props;
    }

    private boolean isValidProperty(String propName, boolean set)
    {
        boolean isvalid = false;

        // Writes use the settable list only; the LDAP <all> mode widens reads but not writes.
        if (set)
        {
            if (m_settableProps.contains(propName))
                isvalid = true;
        }
        else
        {
            if (m_gettableProps.contains(propName) ||
                m_ldapExtraAttrsOptions == LDAP_EXTRA_ALL)
                isvalid = true;
        }

        return isvalid;
    }


    private void handleLdapExtraProperties()
    {
        String extraProps = null;
        try
        {
            // The server property name ends in this group's LDAP server name; any lookup error is
            // ignored and leaves the mode as it was.
            extraProps = (String)m_server.getProperty("com.syrorio.srv.LDAPGroupAttrs." +
                                                      m_ldapserver);
        }
        catch (Exception ex) {}

        if (!StringMisc.isEmpty(extraProps))
        {
            if ("<all>".equals(extraProps))
                m_ldapExtraAttrsOptions = LDAP_EXTRA_ALL;
            else if ("<none>".equals(extraProps))
                m_ldapExtraAttrsOptions = LDAP_EXTRA_NONE;
            else
            {
                m_ldapExtraAttrsOptions = LDAP_EXTRA_LIST;
                StringTokenizer st = new StringTokenizer(extraProps, "|");
                int len = st.countTokens();
                m_ldapExtraAttrs = new String[len];
                for (int i = 0; i < len; i++)
                    m_ldapExtraAttrs[i] = st.nextToken();
            }
        }
    }

    private void initializePropertyLists()
    {
        m_settableProps = new Vector();
        m_gettableProps = new Vector();

        // IsLocksmith is settable on every type, while Description is settable only on
        // SilverGroup.
        m_settableProps.addElement("IsLocksmith");
        if ("SilverGroup".equals(m_type))
            m_settableProps.addElement("Description");

        m_gettableProps.addElement("FullyQualifiedName");
        m_gettableProps.addElement("Description");
        m_gettableProps.addElement("IsLocksmith");
        // Only LIST mode appends names; FullName is readable through getProperty only in <all>
        // mode or when it is listed.
        if (m_ldapExtraAttrsOptions == LDAP_EXTRA_LIST)
        {
            for (int i = 0; i < m_ldapExtraAttrs.length; i++)
                m_gettableProps.addElement(m_ldapExtraAttrs[i]);
        }
    }

    private void validatePropertyChange(String propName, Object value)
    {
        // The name must be settable for this type; the value must then be a Boolean for
        // IsLocksmith and a String for every other name.
        if (!isValidProperty(propName, true))
            throw new AgoApplicationException(null, m_IC,
                                              PvrAdmResources.ERROR_INVALID_ARG,
                                              propName,
                                              null);

        boolean bOK = false;
        boolean isPropLocksmith = "IsLocksmith".equals(propName);
        bOK = isPropLocksmith ? value instanceof Boolean : value instanceof String;
        if (!bOK)
            throw new AgoApplicationException(null, m_IC,
                                              PvrAdmResources.ERROR_INVALID_ARG,
                                              value.toString(),
                                              null);
    }

    private String getTypeDesc(String type)
    {
        // Falls back to the localized unknown label for any type outside the five known ones.
        String typeDesc = m_IC.getString(PvrAdmResources.STR_UNKNOWN);
        if ("SilverGroup".equals(type))
            typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_SILVERGROUP);
        else if ("NTGroup".equals(type))
            typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_NTGROUP);
        else if ("LDAPGroup".equals(type))
            typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_LDAPGROUP);
        else if ("NISPLUSGroup".equals(type))
            typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_NISPLUSGROUP);
        else if ("World".equals(type))
            typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_GROUP_WORLD);
        return typeDesc;
    }

    private AgoPrincipalName constructQualifiedName()
    {
        AgoPrincipalName qualName = null;

        // World and unknown types return null, which makes getProperty fall back to a server
        // refresh.
        if ("SilverGroup".equals(m_type))
            qualName = new AgoPrincipalName(m_name);
        else if ("NTGroup".equals(m_type))
            qualName = new AgoPrincipalName(m_name, m_domainname);
        else if ("LDAPGroup".equals(m_type))
            qualName = new AgoPrincipalName(m_name, m_ldapserver, "LDAP");
        else if ("NISPLUSGroup".equals(m_type))
            qualName = new AgoPrincipalName(m_name, m_nisserver, "NISPLUS");

        return qualName;
    }

}
