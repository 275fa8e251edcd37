/*
 * Acts as the client-side administration handle for one remote server, addressed by a URL. Most
 * methods build a request URL relative to m_url, fetch or post metadata through the PvAdmElement,
 * MetaDataParser or MetaDataStreamer helpers, and turn each reply child into an admin object in a
 * Vector. Failures go to PvAdmHelper.handleException with a resource ID. Setters for properties,
 * permissions, mail accounts, licenses and certificates only register a change with m_chgMgr under
 * kinds 1, 2 and 3; saveChanges fires them. The doSetProperties, doSetPermissions and doSrvChanges
 * methods hold the work for each kind, and m_props caches the property table that getProperties
 * fills.
 */
package com.syrorio.rts.adminclient;

import com.phaos.cert.KeyPairPKCS12;
import com.phaos.cert.X509;
import com.phaos.crypto.PrivateKeyPKCS8;
import com.phaos.utils.Utils;
import com.syrorio.des.impl.misc.DatabasePlatformHelper;
import com.syrorio.des.impl.misc.DesDriverSetDescriptor;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgDateHelper;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgVersionNumber;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoHTTPHelper;
import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoSystemDatabaseException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgoVersionUnsupportedException;
import com.syrorio.rt.util.AgrServerSession;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.acl.AgoAcl;
import com.syrorio.rts.acl.AgoAclEntry;
import com.syrorio.rts.acl.AgoBadPrincipalException;
import com.syrorio.rts.acl.AgoPermission;
import com.syrorio.rts.adminapi.AgiAdmCertificate;
import com.syrorio.rts.adminapi.AgiAdmConnectionPool;
import com.syrorio.rts.adminapi.AgiAdmDatabase;
import com.syrorio.rts.adminapi.AgiAdmElementBase;
import com.syrorio.rts.adminapi.AgiAdmJTS;
import com.syrorio.rts.adminapi.AgiAdmMailAccount;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminapi.AgiAdmServerConsole;
import com.syrorio.rts.adminapi.AgiAdmSession;
import com.syrorio.rts.adminapi.AgiAdmStatistics;
import com.syrorio.rts.rtsutil.ASN1FormatHelper;
import com.syrorio.rts.rtsutil.Host;
import com.syrorio.rts.rtsutil.ServerCertificateInfo;
import com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory;
import com.syrorio.shr.http.UrlStrings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringBufferInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.Group;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A server node in the admin element tree, which also answers principal parsing, ACL creation and
 * server console requests. Its identity is the string form of its URL: hashCode, equals and
 * getUniqueName all use m_url.toString(), so two instances built for the same URL compare equal.
 */
public class PvAdmServer extends PvAdmContainer
                         implements 
                                    AgiAdmServer,
                                    PiAdmAllowsPropertyChanges,
                                    PiAdmAllowsPermissionsChanges,
                                    PiAdmSrvAllowsChanges
{
    /**
     * Relative path of the administration resource, read once in the constructor.
     * getPermissionsURL resolves it against m_url, so every permission read and write for this
     * server goes to that resource.
     */
    private String m_ambryAdministration;
    /**
     * The single World group object for this server, built in the constructor. getWorldPrincipal
     * returns it, parseGroup returns it for the World name, and isWorldPrincipal compares against
     * it with equals.
     */
    private Principal m_world;

    /**
     * Builds the root URL "/" on the given host and port. The stream handler comes from the
     * factory for the protocol, so protocols that the platform's URL class does not know can still
     * be used here. A bad protocol or host surfaces as MalformedURLException.
     */
    public PvAdmServer(String protocol, String name, int port)
                throws MalformedURLException
    {
        this(new URL(protocol, name, port, "/",
                    AgoURLStreamHandlerFactory.getURLStreamHandler(protocol)));
    }

    public PvAdmServer(URL url)
    {
        // init runs first and receives the host as name, the element type "Server", the URL and
        // this object as its server. The World group built below reads m_server, an inherited
        // field, so it must come after this call.
        init(url.getHost(), "Server", url, this);
        // The ini key is looked up and the second argument is used as the fallback path, so
        // m_ambryAdministration is set when the constructor finishes.
        m_ambryAdministration = 
            AGC.getStringFromIni(
                    "com.syrorio.srv.ambry.Location.Admin", "SilverStream/Administration");

        // The Java literal "SYS\\\\World" yields the text SYS, two backslashes, then World. The
        // same literal is used as the group name and in parseGroup, so the two must stay identical
        // for the World lookup to match.
        Hashtable groupInfo = new Hashtable();
        groupInfo.put("FullyQualifiedName", "SYS\\\\World");
        groupInfo.put("Description", "");
        groupInfo.put("IsLocksmith", new Boolean(false));
        // The World group carries a fixed info table: that qualified name, an empty description
        // and IsLocksmith false.
        m_world = 
            new PvAdmGroup("SYS\\\\World", "World", groupInfo, m_server);
    }

    //
    //******************** Server Element Methods ***************************//
    //
    public boolean isCompatible() throws AgoUnrecoverableSystemException,
                                         AgoSecurityException
    {
        // Gives true only when the version exchange returns without throwing.
        // AgoVersionUnsupportedException is swallowed and gives false. Any other exception goes to
        // the helper, and false is returned if the helper returns.
        boolean compatible = false;
        try
        {
            Object[] result = AgoURLHelper.exchangeVersionInfo(getURL());
            AgVersionNumber num = (AgVersionNumber)result[0];
            compatible = true;
        }
        catch (Exception ex)
        {
            if (!(ex instanceof AgoVersionUnsupportedException))
                PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_COMPATIBILITY_CHECK);
        }
        return compatible;
    }

    public Enumeration getChildren(int flags) 
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        // The base class supplies the regular children. The block below adds the directory list
        // security node only when bit 0x10 of flags is set.
        Enumeration children = super.getChildren(flags);

        // The generic container children do not include the directory list
        // security node, so it is appended when the DLS flag is passed in.
        if ((flags & 0x10) != 0) 
        {
            // enumToVector drains the base enumeration, so the method has to return the new
            // enumeration built from v. Example: flags 0x11 has bit 0x10 set, so the DLS node
            // comes after every base child; flags 0x01 returns the base enumeration untouched.
            Vector v = new Vector();
            Misc.enumToVector(children, v);
            v.addElement(new PvAdmDirectoryListSecurity(this));
            children = v.elements();
        }

        return children;
    }

    public AgiAdmElementBase getChild(String childName, String childType, Hashtable props) 
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        AgiAdmElementBase ret = null;

        // A child type of "DLS" always gives a new security node tied to this server, and
        // childName and props are not read. Every other type goes to the base lookup.
        if ("DLS".equals(childType)) 
            ret = new PvAdmDirectoryListSecurity(this);
        else
            ret = super.getChild(childName, childType, props);

        return ret;
    }

    public AgiAdmElementBase getElement(String name, String type, Hashtable info)
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        // Element lookup by name and type is handled by the shared server helper, which gets this
        // server as context.
        return PvAdmServerHelper.getElement(name, type, info, this);
    }

    public AgiAdmCertificate getCertificateObject()
    {
        // The certificate object is not bound to this server and has a null certificate type,
        // unlike the typed objects that getCertificates builds.
        return new PvAdmCertificate(null);
    }

    public AgiAdmMailAccount getMailAccountObject()
    {
        return new PvAdmMailAccount();
    }

    public Acl createAcl()
    {
        // The ACL is created with this server as its context, so principals it holds can be parsed
        // through parseUser and parseGroup.
        return new AgoAcl(this);
    }

    public AclEntry createAclEntry()
    {
        return new AgoAclEntry();
    }

    public void addChild(String name, String type, Hashtable childProps) 
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        // only databases can be added to a server
        if (!"Database".equals(type)) {
            // unknown element
            throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, type, null);
        }
        // The name argument overwrites any DBName already in the caller's table. Because
        // childProps is the caller's own Hashtable, the caller sees this entry afterwards.
        childProps.put("DBName", name);

        // The type check above is outside this try, so an unsupported type reaches the caller
        // directly. The missing-parameter errors thrown inside are caught below and passed through
        // handleException with the add-database resource ID.
        try {
            String missing = null;
            // The host is derived from the server URL. When fromURL returns null, the method
            // returns without validating or sending anything.
            Host host = Host.fromURL(m_url);
            if (host != null) {
                // update the list of databases on this server....
                Boolean isShadowed = (Boolean) childProps.get("IsShadowed");
                String dbname = (String) childProps.get("DBName");
                String dbuser = (String) childProps.get("DBUser");
                String dbpasswd = (String) childProps.get("DBPassword");
                String jdbcurl = (String) childProps.get("JDBCURL");
                String jdbcurlattr = (String) childProps.get("JDBCURLattr");
                String ldskey = (String) childProps.get("LDSKey");
                String [] logTables = (String [])childProps.get("TableListProp");
                String [] logTablePatterns = (String [])childProps.get("TableListPatternsProp");

                // Required fields are checked in order: database name, then password, then LDS
                // key. Only the first one missing is reported. Example: name set, password and key
                // both null gives MISSING_PASSWD. User, JDBC URL and URL attributes may be null at
                // this point.
                if (dbname == null)
                    missing = m_IC.getString(PvrAdmResources.MISSING_DB_NAME);
                else if (dbpasswd == null)
                    missing = m_IC.getString(PvrAdmResources.MISSING_PASSWD);
                else if (ldskey == null)
                    missing = m_IC.getString(PvrAdmResources.MISSING_LDSKEY);

                if (missing != null)
                    throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_MISSING_PARAMETER, missing, null);

                // Slot order is fixed: 0 name, 1 user, 2 password, 3 JDBC URL, 4 URL attributes, 5
                // LDS key. The empty check below reads slot 3, and newWebbase receives the array
                // in this layout.
                String [] contentDatabaseInfo = {
                    dbname, dbuser, dbpasswd, jdbcurl, jdbcurlattr, ldskey
                };

                // check the intermediary database host parameters back to the
                // db driver set
                DesDriverSetDescriptor desc = 
                        DatabasePlatformHelper.getDriverSetDescriptor(host, ldskey);
                    
                // The descriptor is looked up by host and LDS key, and adjustJdbcUrl gets the
                // array itself. It runs before the JDBC URL check, so the check sees whatever this
                // call leaves in slot 3.
                if (desc != null) {
                    DatabasePlatformHelper.adjustJdbcUrl(desc, contentDatabaseInfo);
                }
                
                // Ensure a JDBC URL is supplied.
                if (StringMisc.isEmpty(contentDatabaseInfo[3])) {
                    throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_MISSING_PARAMETER,
                                                      m_IC.getString(PvrAdmResources.MISSING_JDBCURL), null);
                }
                
                // if the system tables are on a separate database...
                if ((isShadowed != null) && Boolean.TRUE.equals(isShadowed)) {

                    // Shadow settings use the same field names with an "s" prefix. The key read
                    // for the LDS key is spelled sLdsKey, unlike LDSKey above.
                    String sdbname = (String) childProps.get("sDBName");
                    String sdbuser = (String) childProps.get("sDBUser");
                    String sdbpasswd = (String) childProps.get("sDBPassword");
                    String sjdbcurl = (String) childProps.get("sJDBCURL");
                    String sjdbcurlattr = (String) childProps.get("sJDBCURLattr");
                    String sldskey = (String) childProps.get("sLdsKey");

                    // missing is still null here because the content check above threw otherwise.
                    // The same three required fields are checked in the same order for the system
                    // database.
                    if (sdbname == null)
                        missing = m_IC.getString(PvrAdmResources.MISSING_DB_NAME);
                    else if (sdbpasswd == null)
                        missing = m_IC.getString(PvrAdmResources.MISSING_PASSWD);
                    else if (sldskey == null)
                        missing = m_IC.getString(PvrAdmResources.MISSING_LDSKEY);
                    
                    if (missing != null)
                        throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_MISSING_PARAMETER, missing, null);

                    // Same six-slot layout as contentDatabaseInfo, so both arrays go through the
                    // same adjust and check steps.
                    String [] systemDatabaseInfo = {
                        sdbname, sdbuser, sdbpasswd, sjdbcurl, sjdbcurlattr, sldskey
                    };

                    // check the intermediary database host parameters back to the
                    // db driver set
                    DesDriverSetDescriptor sdesc = 
                            DatabasePlatformHelper.getDriverSetDescriptor(host, sldskey);
                        
                    if (sdesc != null) {
                        DatabasePlatformHelper.adjustJdbcUrl(sdesc, systemDatabaseInfo);
                    }
                    
                    // Ensure a JDBC URL is supplied.
                    if (StringMisc.isEmpty(systemDatabaseInfo[3])) {
                        throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_MISSING_PARAMETER,
                                                          m_IC.getString(PvrAdmResources.MISSING_JDBCURL), null);
                    }

                    // Both arrays are handed over together with the log table names and name
                    // patterns, which may be null if the caller did not set them.
                    host.newWebbase(contentDatabaseInfo, 
                                    systemDatabaseInfo,
                                    logTables, logTablePatterns);
                }
                else {
                    // A null system array tells newWebbase that content and system tables share
                    // one database.
                    host.newWebbase(contentDatabaseInfo, null,
                                    logTables, logTablePatterns);
                }
            }
        } catch (Exception ex) {
            // Every failure inside the try, including the missing-parameter exceptions raised
            // above, ends up here.
            PvAdmHelper.handleException(ex, m_IC,
                PvrAdmResources.ERROR_ADD_DATABASE, true);
        }
    }

    public void saveChanges() 
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        try {
            // Pending changes are held by the change manager until this call sends them.
            m_chgMgr.fireChanges();
        } catch (AgoUnrecoverableSystemException e) {
            // On an unrecoverable failure the pending list is cleared before the rethrow, so a
            // later save does not replay the same changes. AgoSecurityException is not caught here
            // and leaves the pending list as it was.
            m_chgMgr.clearChanges();
            throw e;
        }
    }

    public boolean loginUser()
            throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        boolean ret = true;
        InputStream in = null;
        try {
            // The login path comes from the ini file and is resolved against the server URL.
            // Opening and connecting is enough to trigger authentication.
            URL url = AGC.buildRelativeUrl(m_url, 
                            AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Login"));
            URLConnection uc = url.openConnection();
            uc.connect();
            //if we don't get an exception, then we're logged in.
            AgoURLHelper.checkForServerError(url, uc, null, null, 26);

        } catch (Exception ex) {
            // A login the user cancelled is the only case that yields false. Every other failure
            // goes to the helper with the logon resource ID.
            if (PvAdmHelper.userCancelledLogin(ex)) {
                ret = false;
            } else {
                PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_LOGON_USER);
            }
        } finally {
            try { if (in != null) in.close();} catch (Exception ex) {}
        }
        return ret;
    }


    public void logoutUser()
            throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        try {
            // Mirrors loginUser with the logout location. Success is judged only by the
            // server-error check that follows.
            URL url = AGC.buildRelativeUrl(m_url, 
                            AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Logout"));
            URLConnection uc = url.openConnection();
            uc.connect();
            //if we don't get an exception, then we're logged out.
            AgoURLHelper.checkForServerError(url, uc, null, null, 26);

        } catch (Exception ex) {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_LOGOUT_USER);
        } 
    }

    //
    //******************** Property Accessors *******************************//
    //

    public Hashtable getProperties()
            throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        Hashtable copy = null;
        boolean error = false;
        InputStream in = null;
        try {
            // The request names the getProperties action and sends this server's cluster ID.
            // getClusterID returns -1 in this class, so the request carries clusterId=-1.
            String requestString = UrlStrings.buildActionRequest(
                                        "SilverStream/Administration",
                                        "getProperties",
                                        "clusterId",
                                        String.valueOf(this.getClusterID()));
            URL propsURL = AGC.buildRelativeUrl(m_url, requestString);
            URLConnection uc = propsURL.openConnection();
            uc.connect();
            in = uc.getInputStream();
            
            AgoURLHelper.checkForServerError(propsURL, uc, in, null, 26);

            Properties properties = new Properties();
            // Properties.load reads key=value lines from the reply. The converted table replaces
            // the whole m_props cache, so keys missing from the reply are dropped from it.
            properties.load(in);
            m_props = PvAdmServerProps.convertProperties(properties);
            // The caller gets the result of cloneProperties, not the m_props field. If anything
            // above fails and the helper returns, copy stays null.
            copy = cloneProperties();
        } catch (Exception ex) {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_SRV_GET_PROPERTIES);
        } finally {
            try { if (in != null) in.close();} catch (Exception ex) {}
        }
        return copy;
    }

    public Object getProperty(String propName)
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        // first make sure this is real property...throw an
        // exception if we don't recognize it.
        propName = PvAdmServerProps.normalizePropertyName(propName);
        // The name is normalized before validation, so the cache lookup below uses the normalized
        // form. A null result from isValidProperty means the name is rejected with the bad name in
        // the message.
        if (PvAdmServerProps.isValidProperty(propName, true) == null) {
            throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, propName, null);
        }
        // fetch all properties the first time a property is needed
        if (m_props.isEmpty()) {
            getProperties();
        }
        return m_props.get(propName);
    }

    public void setProperties(Hashtable props)
            throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        // Nothing is sent here. The table is queued as change kind 1 and applied when saveChanges
        // fires the change manager.
        m_chgMgr.registerChange(this, 1, props, null);
    }

    public void setProperty(String property, Object value)
            throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        // Wraps the single pair in a new table and queues it like setProperties. Example: ("Port",
        // 80) queues {Port=80}. Hashtable.put throws NullPointerException for a null name or
        // value.
        Hashtable props = new Hashtable();
        props.put(property, value);
        m_chgMgr.registerChange(this, 1, props, null);
    }

    //
    //******************** PiAdmAllowsPermissionsChanges Methods *******************//
    //
    public Hashtable getPermissions(int flags) 
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        Hashtable perms = null;
        try {
            // Permissions are read from the administration resource URL, with a null element name.
            // On failure perms stays null if the helper returns.
            perms = internalGetPermissions(getPermissionsURL(), null, flags);
        } catch (Exception ex) {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_PERMISSIONS);
        }
        return perms;
    }


    public void setPermissions(Hashtable perms) 
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        try{
            // Queued as change kind 2. The extra array holds the URL and a null name, matching the
            // url and name parameters of doSetPermissions. getPermissionsURL is inside the try, so
            // a URL build failure goes to the helper.
            m_chgMgr.registerChange(this, 
                2, perms, new Object[]{ getPermissionsURL(), null } );

        } catch (Exception ex) {
             PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_SET_PERMISSIONS, true );
        }
    }

    public boolean isAuthorized(AgoPermission[] permTypes, AgiAdmSession session) 
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        // The check uses this server's own name; the session argument does not enter it.
        return internalIsAuthorized(permTypes, m_name);
    }

    //
    //******************** AgiAdmServer Methods *******************//
    //

    
    public Enumeration getMailAccounts()
            throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        Enumeration accounts = null;
        AgMetaData mailAccountsMetaData = null;
        Vector v = new Vector();

        try {
            String requestString = UrlStrings.buildActionRequest(
                                        "SilverStream/Administration",
                                        "getPopUsers");

            URL url = AGC.buildRelativeUrl(m_url, requestString);
            // The reply holds one PopUser string with every account flattened into pipe-separated
            // fields.
            mailAccountsMetaData = PvAdmElement.getFromURL(url);
            String s = mailAccountsMetaData.getStringValue("PopUser");
            // Each account takes six consecutive tokens: server, port, user, password, protocol
            // and mail option. Example: "h|110|u%40d|pw|pop|1" yields server h, port 110, user
            // u@d, password pw. The user and password are URL-decoded.
            StringTokenizer tok = new StringTokenizer(s, "|");

            while (tok.hasMoreTokens()) {
                String servername = PvAdmHelper.nextToken(tok);
                String port = PvAdmHelper.nextToken(tok);
                String username = URLDecoder.decode(
                                    PvAdmHelper.nextToken(tok));
                String password = URLDecoder.decode(
                                    PvAdmHelper.nextToken(tok));
                String protocol = PvAdmHelper.nextToken(tok);
                String mailopt = PvAdmHelper.nextToken(tok);

                PvAdmMailAccount mailAccount = 
                    new PvAdmMailAccount();                        
                // init gets a null password. The decoded password is kept with setSecret, and
                // internalSetMailAccounts uses it again when the user leaves the password empty.
                mailAccount.init(username, null, servername, 
                    AgConvert.toPrimitiveInteger(port),
                    protocol, mailopt);
                mailAccount.setSecret(password);

                v.addElement(mailAccount);
            }
            // accounts is set only after the whole string parses. On failure null is returned if
            // the helper returns, not an empty enumeration.
            accounts = v.elements();
        } catch (Exception ex) {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_MAIL_ACCOUNTS);
        }
        return accounts;
    }

    public void setMailAccounts(Enumeration accounts)
            throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        Hashtable change = new Hashtable();
        // The enumeration itself is queued, not a copy, and is read only when the change is
        // applied at save time. An Enumeration can be walked once, so the caller must not drain it
        // before saveChanges.
        change.put("SetMailAccounts", accounts);
        m_chgMgr.registerChange(this, 3, change, null);
    }

    public Enumeration getLicenses()
            throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        Vector v = new Vector();

        try { // to get the license from the server
            // Licenses are read from the license metadata path, one child per license.
            URL url = AGC.buildRelativeUrl(
                        m_url, 
                        "SilverStream/Meta/Licenses");

            AgMetaData meta = PvAdmElement.getFromURL(url);
            for (AgMetaData child = meta.getFirstChild();
                    child != null;
                    child = child.getNextMetaData()) {
                PvAdmLicense license = licenseFromMetaData(child);
                v.addElement(license);
            }
        } catch (Exception ex) {
            PvAdmHelper.handleException(ex, m_IC, 79);
        }
        // On a failed fetch the enumeration holds whatever licenses were added before the error,
        // or none.
        return v.elements(); // could be empty, no licenses!
    }

    public void deleteLicense(String license)
            throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        Hashtable change = new Hashtable();
        // Queued as a kind 3 server change under the DeleteLicense key. The empty-license check
        // happens only when doSrvChanges applies it.
        change.put("DeleteLicense", license);
        m_chgMgr.registerChange(this, 3, change, null);
    }

    public Enumeration getSupportedHardwareSSLAcceleratorVendors(String strPlatform) throws AgoException
    {
        // Each entry is a three-string array: a library key, a device name and a vendor name. Two
        // entries share the library key "SignaSureLib".
        String ACS[] =          {"ACSLib", "ACS smart card", "ACS"};
        String Arcot[] =        {"ArcotLib", "wallet", "Arcot"};
        String CeloCom[] =      {"CeloComLib", "CeloCom smart card", "Celo Communications Ltd."};
        String CryptoSwift[] =  {"CryptoSwiftLib", "CryptoSwift PCI", "Rainbow Technologies"};
        String CryptoSwiftHSM[]={"CryptoSwiftHSMLib", "CryptoSwift HSM", "Rainbow Technologies"};
        String Cyberflex[] =    {"CyberflexLib", "Cyberflex", "SchlumbergerSema"};
        String Eracom[] =       {"EracomLib", "CSA8000", "Eracom"};
        String eToken[] =       {"eTokenLib", "eToken", "Aladdin"};
        String GemPlus[] =      {"GemPlusLib", "GemSafe", "GemPlus"};
        String iKey[] =         {"iKeyLib", "iKey1000", "Rainbow Technologies"};
        String SignaKey[] =     {"SignaSureLib", "iKey2000", "Rainbow Technologies"};
        String Luna[] = 		{"LunaLib", "Luna CA/3", "Chrysalis-ITS"};
        String LunaXP[] = 		{"LunaXPLib", "LunaXP", "Chrysalis-ITS"};
        String nCipher[] = 		{"nCipherLib", "nFast and nForce", "nCipher Inc."};
        String SignaSure[] = 	{"SignaSureLib", "SignaSURE CIP", "Datakey"};
        String Spyrus[] = 		{"SpyrusLib", "Rosetta", "SPYRUS"};

        // The list is built fresh on every call and is the same for every strPlatform value:
        // sixteen arrays in the order added below.
        Vector v = new Vector();
        v.add(ACS);
        v.add(Arcot);
        v.add(CeloCom);
        v.add(CryptoSwift);
        v.add(CryptoSwiftHSM);
        v.add(Cyberflex);
        v.add(Eracom);
        v.add(eToken);
        v.add(GemPlus);
        v.add(iKey);
        v.add(SignaKey);
        v.add(Luna);
        v.add(LunaXP);
        v.add(nCipher);
        v.add(SignaSure);
        v.add(Spyrus);
        
        return v.elements();
    }

    public void installServerCertificateDSA(String strCN, String strO, String strOU, String strL, String strST, String strC, int iKeySize)
        throws AgoHTTPStatusException, AgoException
    {
        // The key size is sent as decimal text, for example 1024 becomes "1024".
        String strKeySize = new Integer(iKeySize).toString();
        // Builds a form-encoded subject with fields in a fixed order: CN, O, OU, L, ST, C,
        // KeySize, then RSA=false. Each value goes through URLEncoder, so "a b" becomes "a+b" and
        // "&" becomes "%26". URLEncoder.encode throws NullPointerException on a null argument, so
        // every field must be non-null.
        String strContent = new StringBuffer("CN=").append(URLEncoder.encode(strCN)).append('&').append("O=").append(URLEncoder.encode(strO)).append('&').append("OU=").append(URLEncoder.encode(strOU)).append('&').append("L=").append(URLEncoder.encode(strL)).append('&').append("ST=").append(URLEncoder.encode(strST)).append('&').append("C=").append(URLEncoder.encode(strC)).append('&').append("KeySize=").append(URLEncoder.encode(strKeySize)).append('&').append("RSA=false").toString();

        AgMetaData meta = new AgMetaData();
        // The subject travels as bytes in the default charset under Value. buildRelativeUrl is
        // outside the try, so its exception reaches the caller directly.
        meta.setValue("Value", strContent.getBytes() );
        String strRequest = UrlStrings.buildActionRequest("SilverStream/Meta/ServerCertificate", "DN");
        URL url = AGC.buildRelativeUrl(m_url, strRequest);
        try {
            MetaDataStreamer.toURL(meta,url,null,0);
        } catch (Exception ex) {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_INSTALL_CERTIFICATE, true);
        }
    }

    public String installServerCertificateRSAStep1(String strCN, String strO, String strOU, String strL, String strST, String strC, int iKeySize)
    	throws AgoHTTPStatusException, AgoUnrecoverableSystemException, AgoSecurityException, MalformedMetaDataException, AgoException, IOException
    {
        String strKeySize = new Integer(iKeySize).toString();
        // Same subject layout as the DSA install, except the last field is RSA=true.
        String strContent = new StringBuffer("CN=").append(URLEncoder.encode(strCN)).append('&').append("O=").append(URLEncoder.encode(strO)).append('&').append("OU=").append(URLEncoder.encode(strOU)).append('&').append("L=").append(URLEncoder.encode(strL)).append('&').append("ST=").append(URLEncoder.encode(strST)).append('&').append("C=").append(URLEncoder.encode(strC)).append('&').append("KeySize=").append(URLEncoder.encode(strKeySize)).append('&').append("RSA=true").toString();

        AgMetaData meta = new AgMetaData();
        meta.setValue("Value", strContent.getBytes() );
        String strRequest = UrlStrings.buildActionRequest("SilverStream/Meta/ServerCertificate", "DN");
        URL url = AGC.buildRelativeUrl(m_url, strRequest);
        try {
            MetaDataStreamer.toURL(meta,url,null,0);
        } catch (Exception ex) {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_INSTALL_CERTIFICATE, true);
        }
        // Second request of step 1: the CSR action, with the common name as the host parameter.
        // The Value of its reply is what this method returns.
        strRequest = UrlStrings.buildActionRequest("SilverStream/Meta/ServerCertificate", "CSR", "host", URLEncoder.encode(strCN));
        url = AGC.buildRelativeUrl(m_url, strRequest);
        try {
            meta = MetaDataParser.fromURL(url);
        } catch (Exception ex) {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_INSTALL_CERTIFICATE, true);
        }
        // A null reply gives a null result instead of an exception.
        if(null!=meta)
            strContent = meta.getStringValue("Value");
        else
            strContent = null;

        return strContent;
    }

    
    public void installServerCertificateRSAStep2(String strCert)
    	throws AgoHTTPStatusException, AgoException
    {
        // Second half of the RSA install. The signed certificate text obtained for the step 1
        // request is posted to the cert action under Value.
        String strRequest = UrlStrings.buildActionRequest("SilverStream/Meta/ServerCertificate", "cert");
        URL url = AGC.buildRelativeUrl(m_url, strRequest);
        AgMetaData meta = new AgMetaData();
        meta.setValue("Value", strCert);
        try {
            MetaDataStreamer.toURL(meta,url,null,0);
        } catch (Exception ex) {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_INSTALL_CERTIFICATE, true);
        }
    }

    public String exportServerCertificateRSA(String strCN, String strPass)
    	throws MalformedMetaDataException, AgoUnrecoverableSystemException, AgoSecurityException, AgoException, IOException
    {
        String strRequest;
        // The password parameter is always sent. The host parameter is added only when a common
        // name is given, so a null strCN leaves the server to pick the certificate.
        if(null==strCN)
            strRequest = UrlStrings.buildActionRequest("SilverStream/Meta/ServerCertificate", "cert", "pass", URLEncoder.encode(strPass));
        else
            strRequest = UrlStrings.buildActionRequest("SilverStream/Meta/ServerCertificate", "cert", "pass", URLEncoder.encode(strPass), "host", URLEncoder.encode(strCN));
        
        URL url = AGC.buildRelativeUrl(m_url, strRequest);
        String strContent = null;
        AgMetaData meta = null;
        try {
            meta = MetaDataParser.fromURL(url);
        } catch (Exception ex) {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_EXPORT_CERTIFICATE_OR_KEY);
        }
        
    	// Returns the reply's Value as a string, or null when no reply was parsed.
    	if(null!=meta)
            strContent = meta.getStringValue("Value");
        return strContent;
    }

    public void importServerCertificateRSA(String strPKCS12, String strPass)
    	throws AgoHTTPStatusException, AgoException, IOException
    {
        byte[] bPKCS12 = null;
        try {
            // Stage one: the input must be Base64. A decode failure becomes an AgoException whose
            // message starts with the format hint and includes the cause.
            bPKCS12 = Utils.fromBase64(strPKCS12);
        } catch (Exception e) {
            throw new AgoException(new StringBuffer().append("Invalid input: format is not Base64.\n").append(e.toString()).toString());
        }

        ByteArrayInputStream bis;
        Vector vCerts = null;
        ByteArrayOutputStream bosCert = null;
        ByteArrayOutputStream bosPK = null;
        try {
            bis = new ByteArrayInputStream(bPKCS12);
            // Stage two opens the PKCS#12 data with the password. The first chain element is taken
            // as the server certificate and the private key is written out in PKCS#8 form. An
            // empty chain, a bad password or corrupt data all end in the same
            // wrong-password-or-corrupt message.
            KeyPairPKCS12 pkcs12 = new KeyPairPKCS12(strPass, bis);
            PrivateKeyPKCS8 pkcs8 = pkcs12.getPrivateKeyPKCS8();
            vCerts = pkcs12.getCertificateChain();
            X509 x509 = (X509)vCerts.firstElement();
            bosCert = new ByteArrayOutputStream();
            x509.output(bosCert);
            bosPK = new ByteArrayOutputStream();
            pkcs8.output(bosPK);
        } catch (Exception e) {
            throw new AgoException(new StringBuffer().append("Invalid input: wrong password or corrupt PKCS#12 Certificate.\n").append(e.toString()).toString());
        }

    	byte[] data = null;
    	try {
            // Stage three checks that the key matches the certificate, then that the certificate
            // is valid. The AgoExceptions thrown here are caught by the Throwable handler below
            // and rebuilt from toString, so their message starts with the exception class name.
            ServerCertificateInfo scinfo = 
                new ServerCertificateInfo(bosCert.toByteArray(), bosPK.toByteArray(), strPass);	  
            if (!scinfo.verifyKeys()) {
                throw new AgoException("Private Key does not match certificate");
            }
            if (!scinfo.verifyCertificate()) {
                throw new AgoException("Invalid or expired certificate");
            }
            data = scinfo.getBytes();
        } catch (Throwable e) {
            // A cipher padding error while reading the key is reported as a bad password. The
            // match is on the start of the message text.
            if (e.getMessage() != null && e.getMessage().startsWith("crysec.CipherException: Invalid padding length")) {
                throw new AgoException("Invalid password for private key file.");
            }
            throw new AgoException(e.toString());

        }
        
        String strRequest = UrlStrings.buildActionRequest("SilverStream/Meta/ServerCertificate", "new");
        URL url = AGC.buildRelativeUrl(m_url, strRequest);
        AgMetaData meta = new AgMetaData();
        meta.setValue("Value", data);
        try {
            // add the ca certificates
            int iSize = vCerts.size();
            // Chain entries from index 1 onward are posted as separate certificates before the
            // server certificate itself. Example: a chain of three posts indices 1 and 2 to the
            // certificates path, then the index 0 certificate with its key to the server
            // certificate path.
            for (int i = 1; i < iSize; i++) {
                X509 x509CA = (X509)vCerts.get(i);
                ByteArrayOutputStream bosCA = new ByteArrayOutputStream();
                x509CA.output(bosCA);
                String strRequestCA = UrlStrings.buildActionRequest("SilverStream/Meta/Certificates", "new");
                URL urlCA = AGC.buildRelativeUrl(m_url, strRequestCA);
                AgMetaData metaCA = new AgMetaData();
                metaCA.setValue("Value", bosCA.toByteArray());
                MetaDataStreamer.toURL(metaCA,urlCA,null,0);
            }
            // end of CA certs
            
            MetaDataStreamer.toURL(meta,url,null,0);
        } catch (Exception ex) {
            PvAdmHelper.handleException(ex, m_IC, 85, true);
        }
    }
    
    public byte[] exportPrivateKeyRSA(String strCN, String strPass)
    	throws MalformedMetaDataException, AgoUnrecoverableSystemException, AgoSecurityException, AgoException, IOException
    {
        String strRequest;
        if(null==strCN)
            strRequest = UrlStrings.buildActionRequest("SilverStream/Meta/ServerCertificate", "pri", "pass", URLEncoder.encode(strPass));
        else
            strRequest = UrlStrings.buildActionRequest("SilverStream/Meta/ServerCertificate", "pri", "pass", URLEncoder.encode(strPass), "host", URLEncoder.encode(strCN));
        
        URL url = AGC.buildRelativeUrl(m_url, strRequest);
        String strContent = null;
        AgMetaData meta = null;
        try {
            meta = MetaDataParser.fromURL(url);
        } catch (Exception ex) {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_EXPORT_CERTIFICATE_OR_KEY);
        }

        byte[] bOut = null;
        // The Value is read as a raw byte array, not a string, and null is returned when no reply
        // was parsed.
        if(null!=meta)
            bOut = (byte [])(meta.getObjectValue("Value"));
        return bOut;
    }
    
    public void installServerCertificateRSAWithPrivateKey(String strCert, byte[] bPrivateKey, String strPass)
    	throws AgoHTTPStatusException, AgoException
    {
    	byte[] data = null;
    	try {
            // The certificate text is Base64-decoded before verification. The key bytes and
            // password are passed as given.
            ServerCertificateInfo scinfo = 
                new ServerCertificateInfo(
                                ASN1FormatHelper.decodeBase64Cert(strCert), 
                                bPrivateKey, 
                                strPass
                             );
	  
            // Same two checks and the same rebuilding of messages as in
            // importServerCertificateRSA. Only the verified, packaged bytes are sent to the
            // server.
            if (!scinfo.verifyKeys()) {
                throw new AgoException("Private Key does not match certificate");
            }
            if (!scinfo.verifyCertificate()) {
                throw new AgoException("Invalid or expired certificate");
            }
            data = scinfo.getBytes();
        } catch (Throwable e) {
            if (e.getMessage() != null && e.getMessage().startsWith("crysec.CipherException: Invalid padding length")) {
                throw new AgoException("Invalid password for private key file.");
            }
            throw new AgoException(e.toString());
        }

        String strRequest = UrlStrings.buildActionRequest("SilverStream/Meta/ServerCertificate", "new");
        URL url = AGC.buildRelativeUrl(m_url, strRequest);
        AgMetaData meta = new AgMetaData();
        meta.setValue("Value", data );
        try {
            // Posts to the same new action as the PKCS#12 import, but CA chain certificates are
            // not posted here.
            MetaDataStreamer.toURL(meta,url,null,0);
	      } catch (Exception ex) {
            PvAdmHelper.handleException(ex, m_IC, 83, true);
        }
    }
    
    public Enumeration getCertificates()
            throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        Vector v = new Vector();
        try {
            URL url = AGC.buildRelativeUrl(m_url, 
                        "SilverStream/Meta/Certificates");
            // Only the CA certificate list is read. Every child becomes a certificate tagged
            // "CA_Certificate".
            AgMetaData meta = PvAdmElement.getFromURL(url);
            for (AgMetaData child = meta.getFirstChild(); 
                    child != null;
                    child = child.getNextMetaData()) {
                PvAdmCertificate cert = new PvAdmCertificate("CA_Certificate");
                cert.initFromMetaData(child);
                v.addElement(cert);
            }
        } catch (Exception ex) {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_CERTIFICATES);
        }
        return v.elements();
    }

    public Enumeration getCertificates(int flags)
            throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        Vector v = new Vector();
    
        // Bit 1 selects CA certificates, bit 2 server DSA and bit 4 server RSA. Example: flags 5
        // reads the CA list and keeps only RSA server certificates. Flags with none of these bits
        // set fail before any request, outside the try.
        boolean bGetCA = (flags & 1) > 0;
        boolean bGetSrvDSA = (flags & 2) > 0;
        boolean bGetSrvRSA = (flags & 4) > 0;
        if (!bGetCA && !bGetSrvDSA && !bGetSrvRSA)
            throw new AgoApplicationException(null, m_IC, 81);
    
        try {
            URL url = null;
            AgMetaData meta = null;

            if (bGetCA) {
                url = AGC.buildRelativeUrl(m_url, 
                            "SilverStream/Meta/Certificates");
                meta = PvAdmElement.getFromURL(url);
                
                for (AgMetaData child = meta.getFirstChild(); 
                        child != null;
                        child = child.getNextMetaData()) {
                    PvAdmCertificate cert = new PvAdmCertificate("CA_Certificate");
                    cert.initFromMetaData(child);
                    v.addElement(cert);
                }
            }
            
            // One request covers both server certificate kinds. The CertificateType of each child
            // decides whether it is kept.
            if (bGetSrvDSA || bGetSrvRSA) {
                url = AGC.buildRelativeUrl(m_url, 
                            "SilverStream/Meta/ServerCertificate");
                meta = PvAdmElement.getFromURL(url);
                
                for (AgMetaData child = meta.getFirstChild(); 
                        child != null;
                        child = child.getNextMetaData()) {
                    String type = (String) child.getProperty("CertificateType");
                    if ((("Server_Certificate_RSA".equals(type)) && bGetSrvRSA) ||
                        (("Server_Certificate_DSA".equals(type)) && bGetSrvDSA)) {
                        PvAdmCertificate cert = new PvAdmCertificate(type);
                        cert.initFromMetaData(child);

                        // A certificate is kept while the current time is not after its expiration
                        // date, so one that expires at this exact moment is still listed.
                        Date expiration = AgDateHelper.stringToDate(cert.getExpirationDate());
                        AgDateHelper.stringToDate(cert.getStartDate());
                        Date now = new Date();                        
                        // if already expired, skip
                        if (!now.after(expiration))
                            v.addElement(cert);
                    }
                }
            }
        } catch (Exception ex) {
            PvAdmHelper.handleException(ex, m_IC, 80);
        }
        return v.elements();
    }

    public void addCertificate(String sourceDirectory, String sourceName) 
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        // Both parts of the path must be non-empty. This check sits outside the try, so the error
        // reaches the caller directly.
        if (StringMisc.isEmpty(sourceName) || StringMisc.isEmpty(sourceDirectory))
            throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_EMPTY_ARG);

        try {
            File file = new File(sourceDirectory, sourceName);
            // The buffer is sized from the file length. The Assert requires one read call to fill
            // it, and the bytes are taken now, when the method is called, not when the change is
            // saved.
            int len = (int)file.length();
            byte[] certificate = new byte[len];
            FileInputStream in = new FileInputStream(file);
            int len2 = in.read(certificate);
            in.close();
            Assert.isTrue(len == len2, "Read the wrong number of bytes");

            AgMetaData meta = new AgMetaData();
            meta.setValue("Value", certificate);

            Hashtable change = new Hashtable();
            change.put("AddCertificate", meta);
            // The bytes are queued under AddCertificate as a kind 3 change. The server is
            // contacted only when internalAddCertificate runs at save time.
            m_chgMgr.registerChange(this, 3, change, null);
            
        } catch (Exception ex) {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_ADD_CERTIFICATE, true);
        }
    }
    
    
    public void deleteCertificate(AgiAdmCertificate cert)
            throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        // The certificate ID goes in a child of an otherwise empty root. That root is queued under
        // DeleteCertificate and later posted to the delete action.
        AgMetaData meta = new AgMetaData();
        AgMetaData child = meta.addChild();
        child.setValue("Id", cert.getID());

        Hashtable change = new Hashtable();
        change.put("DeleteCertificate", meta);
        m_chgMgr.registerChange(this, 3, change, null);
    }

    public Enumeration getSessions()
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        Vector v = new Vector();
        try{
            URL url = AGC.buildRelativeUrl(m_url, 
                        "SilverStream/Sessions");
            AgMetaData parent = new AgMetaData();
            // The reply is loaded into the parent node passed in. Each child of the returned node
            // becomes one session object.
            AgMetaData meta = PvAdmElement.getFromURL(url, parent);
            for (AgMetaData child = meta.getFirstChild(); child != null; child = child.getNextMetaData()) {
                PvAdmSession session = new PvAdmSession();
                session.initFromMetaData(child);         
                v.addElement(session);
            }
        }
        catch (Exception ex) {           
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_SESSIONS);
        }   
        return v.elements();
    }

    public Enumeration getThreads()
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        Vector v = new Vector();
        try{
            String requestString = UrlStrings.buildActionRequest(
                                        "SilverStream/Administration",
                                        "getThreads");
            URL url = AGC.buildRelativeUrl(m_url, requestString);
            AgMetaData parent = new AgMetaData();
            // Same pattern as getSessions, but through the getThreads action. Each reply child
            // becomes a thread object.
            AgMetaData meta = PvAdmElement.getFromURL(url, parent);
            for (AgMetaData child = meta.getFirstChild(); child != null;
                                            child = child.getNextMetaData()) {
                PvAdmThread thread = new PvAdmThread();
                thread.initFromMetaData(child);         
                v.addElement(thread);
            }
        }
        catch (Exception ex) {           
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_THREADS);
        }   
        return v.elements();
    }

    public Enumeration getDatabaseDriverList()
            throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        Vector v = new Vector();
        try{
            String requestString = UrlStrings.buildActionRequest(
                                        "SilverStream/Administration",
                                        "getDbDrivers");

            URL url = AGC.buildRelativeUrl(m_url, requestString);
            AgMetaData dbDriversMeta = PvAdmElement.getFromURL(url);
            // The driver names arrive as one string array property, DBDriverList. A null reply
            // gives an empty enumeration.
            if(dbDriversMeta != null) {
                String[] drivers = (String[]) dbDriversMeta.getProperty("DBDriverList");
                for (int i=0; i<drivers.length; i++) {
                    v.addElement(drivers[i]);
                }
            }
        }
        catch (Exception ex) {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_DB_DRIVER_LIST);
        } 
        return v.elements();
    }

    
    public Enumeration getJdbcDriverList()
            throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        Vector v = new Vector();
        try{
            String requestString = UrlStrings.buildActionRequest(
                                        "SilverStream/Administration",
                                        "getJdbcDrivers");

            URL url = AGC.buildRelativeUrl(m_url, requestString);
            AgMetaData jdbcDriversMeta = PvAdmElement.getFromURL(url);
            if (jdbcDriversMeta != null) {
                // Same shape as getDatabaseDriverList, but the array is in the JdbcDriver
                // property.
                String[] drivers = (String[]) jdbcDriversMeta.getProperty("JdbcDriver");
                for (int i=0; i<drivers.length; i++) {
                    v.addElement(drivers[i]);
                }
            }
        }
        catch (Exception ex) {             
           PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_JDBC_DRIVER_LIST);
        } 
        return v.elements();
    }

    public Enumeration getLdsKeyList()
            throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        Vector v = new Vector();
        try{
            String requestString = UrlStrings.buildActionRequest(
                                        "SilverStream/Administration",
                                        "getLdsKeys");

            URL url = AGC.buildRelativeUrl(m_url, requestString);
            AgMetaData ldsKeysMeta = PvAdmElement.getFromURL(url);
            if (ldsKeysMeta != null) {
                // Same shape again, with the LDS keys in the DBLDSList property.
                String[] keys = (String[]) ldsKeysMeta.getProperty("DBLDSList");
                for (int i=0; i<keys.length; i++) {
                    v.addElement(keys[i]);
                }
            }
        }
        catch (Exception ex) {             
           PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_LDS_KEY_LIST);
        } 
        return v.elements();
    }

    public Enumeration getDatabasePlatformList()
            throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        Vector v = new Vector();
 
        try{
            String requestString = UrlStrings.buildActionRequest(
                                        "SilverStream/Administration",
                                        "getDbPlatforms");

            URL url = AGC.buildRelativeUrl(m_url, requestString);
            AgMetaData dbPlatformsMeta = PvAdmElement.getFromURL(url);
            if (dbPlatformsMeta != null)
            {
                for (AgMetaData child = dbPlatformsMeta.getFirstChild(); 
                                child != null; child = child.getNextMetaData()) 
                {
                    String metaType = child.getType();
                    // Only children typed DBMS become platforms; other child types in the reply
                    // are passed over.
                    if ("DBMS".equals(metaType)) 
                    {
                        String name = child.getStringValue("Platform");
                        String jdbcDriver = child.getStringValue("JdbcDriver");
                        String dbDriver = child.getStringValue("DBDriver");
                        String ldsKey = child.getStringValue("LDSKey");
                        String driverSet = child.getStringValue("DriverSet");
                        String jdbcUrlHint = child.getStringValue("Hint");
                        // SingleDatabase defaults to 1 when absent. The constructor flag is true
                        // only for 0. Example: SingleDatabase=0 passes true, and a missing value
                        // passes false.
                        int dualModeFlag = child.getIntValue("SingleDatabase", 1);
                        String jdbcDriverVersion = child.getStringValue("JdbcDriverVersion");
                        
                        PvAdmDatabasePlatform dbp = 
                            new PvAdmDatabasePlatform(name, jdbcDriver, dbDriver, ldsKey, 
                                 driverSet, jdbcUrlHint, dualModeFlag == 0, jdbcDriverVersion);
                        
                        v.addElement(dbp);
                    }
                }
            }
        }
        catch (Exception ex) {             
           PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_DB_PLATFORM_LIST);
        } 
        return v.elements();
    }

    public Enumeration getResourceAdapters()
        throws AgoUnrecoverableSystemException, AgoSecurityException {

       Vector v = new Vector();
       try {
          String requestString = UrlStrings.buildActionRequest(
                                      "SilverStream/Administration",
                                      "getResourceAdapters");

          URL url = AGC.buildRelativeUrl(m_url, requestString);
          AgMetaData meta = PvAdmElement.getFromURL(url);

          for (AgMetaData child = meta.getFirstChild(); 
                          child != null; child = child.getNextMetaData()) {
              // Only the Name of each child is read. The adapter object gets this server so it can
              // make its own requests later.
              String name = (String) child.getProperty("Name");
              
              v.addElement(new PvAdmResourceAdapter(name, this));
          }
      } catch (Exception ex) {
          ex.printStackTrace();
          PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_RESOURCE_ADAPTERS);
      } 
      return  v.elements();
   }
             
    public void shutdown(boolean restart, String[][] options)
            throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        // The two-flag form always means no deactivation.
        shutdown(false, restart, options);
    }

    public void shutdown(boolean deactivate, boolean restart, String[][] options) 
            throws AgoUnrecoverableSystemException, AgoSecurityException 
    {
        try{
            String action = null;
            String request = null;
            // Maps the two flags to one action: (false,false) shutdown, (false,true) restart,
            // (true,false) deactivateShutdown, (true,true) deactivateRestart.
            if (deactivate)
                action = restart ? 
                             "deactivateRestart" : "deactivateShutdown";
            else
                action = restart ? "restart" : "shutdown";

            String requestString = UrlStrings.buildActionRequest(
                                        "SilverStream/Administration",
                                        action);

            URL url = AGC.buildRelativeUrl(m_url, requestString);
            // The action is sent as a POST, so a one-space text body is supplied.
            InputStream dummy = new StringBufferInputStream(" ");
            PvAdmElement.postUpload(url, dummy, "text/plain", 1);
            // no server responses come back from shutdown or restart request.
        }  catch (Exception ex) {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_SRV_SHUTDOWN, true);
        }                       
    }
    
    public void deactivate() throws AgoUnrecoverableSystemException, AgoSecurityException 
    {
        try {
            String requestString = UrlStrings.buildActionRequest(
                                        "SilverStream/Administration",
                                        "deactivate");
            URL url = AGC.buildRelativeUrl(m_url, requestString);
            InputStream dummy = new StringBufferInputStream(" ");
            // Same one-space POST as shutdown, with the deactivate action.
            PvAdmElement.postUpload(url, dummy, "text/plain", 1);
            // no server response comes back from the deactivate request.
        }  catch (Exception ex) {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_SRV_DEACTIVATE, true);
        }   
    }
    
    //
    //******************** Change Implementations ***************************//
    //
    public void doSetProperties(Hashtable props)
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        // The helper receives the new values together with the m_props cache and this server.
        PvAdmServerHelper.doSetProperties(props, m_props, this);
    }

    public void doSetPermissions(Hashtable perms, URL url, String name)
             throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        // Receives the URL and name that setPermissions queued with the change.
        internalSetPermissions(perms, url, name);
    }

    public void doSrvChanges(Hashtable changes)
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        // only one change is supported by this call in the list
        // of changes.
        Enumeration keys = changes.keys();
        // Only the first key the table yields is handled. Every kind 3 change queued in this class
        // holds exactly one key. An empty table makes nextElement throw NoSuchElementException,
        // and a key other than the four below is ignored.
        String action = (String) keys.nextElement();

        if (action.equals("DeleteLicense")) {
            String license = (String) changes.get(action);
            // delete the license
            internalDeleteLicense(license);
        } else if (action.equals("AddCertificate")) {
            AgMetaData meta = (AgMetaData)changes.get(action);
            internalAddCertificate(meta);
        } else if (action.equals("DeleteCertificate")) {
            AgMetaData meta = (AgMetaData)changes.get(action);
            internalDeleteCertificate(meta);
        } else if (action.equals("SetMailAccounts")) {
            Enumeration accts = (Enumeration)changes.get(action);
            internalSetMailAccounts(accts);
        }
    }

    public String getBuildDescription() 
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        String buildDescr = null;
        String statsPath = AGC.getStatisticsPath();
        AgMetaData meta = null;
        boolean found = false;
        try{
            meta = new AgMetaData();
            // The statistics path is appended to the URL's string form rather than resolved as a
            // relative URL, so the base URL must end where the path can follow directly.
            String statsURL = new StringBuffer().append(getURL()).append(statsPath).toString();
            PvAdmElement.getFromURL(AgoURLHelper.createAgHttpURL(statsURL), meta);
            AgMetaData child;
            // The loop stops at the first child named HTTP. The found flag is needed because the
            // loop leaves child null when no child matches, and then the result stays null.
            for (child = meta.getFirstChild(); child != null; child = child.getNextMetaData()) {
                String name = child.getStringValue("Name");
                if ("HTTP".equals(name)) {
                    found = true;
                    break;
                }
            }
            if (found) 
                buildDescr = child.getStringValue("ServerRev");            

        } catch (Exception ex) {
            PvAdmHelper.handleException(ex, m_IC,
                                        PvrAdmResources.ERROR_GET_SRV_BUILD_DESCR);
        }
        return buildDescr;
    }

    public AgiAdmStatistics getStatistics()
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        PvAdmStatistics stats = null;
        String statsPath = AGC.getStatisticsPath();
        AgMetaData meta = null;
        boolean found = false;
        try{
            meta = new AgMetaData();
            String statsURL = new StringBuffer().append(getURL()).append(statsPath).toString();
            PvAdmElement.getFromURL(AgoURLHelper.createAgHttpURL(statsURL), meta);
            AgMetaData child;
            // Same scan as getBuildDescription; the matching HTTP child is wrapped as the
            // statistics object.
            for (child = meta.getFirstChild(); child != null; child = child.getNextMetaData()) {
                String name = child.getStringValue("Name");
                if ("HTTP".equals(name)) {
                    found = true;
                    break;
                }
            }
            if (found) 
                stats = new PvAdmStatistics(child);            

        } catch (Exception ex) {
            PvAdmHelper.handleException(ex, m_IC,
                                        PvrAdmResources.ERROR_GET_STATS);
        }
        return stats;
    }
    
    public Enumeration getDispatcherGroups() 
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        // The four group list methods differ only in the cluster administration action they name.
        return enumerateLBGroupsByAction("getDpGroup");
    }

    public Enumeration getCacheManagerGroups() 
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        return enumerateLBGroupsByAction("getCmGroup");
    }

    public Enumeration getLoadManagerGroups() 
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        return enumerateLBGroupsByAction("getLmGroup");
    }

    public Enumeration getClusters() 
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        return enumerateLBGroupsByAction("getCluster");
    }

    public Enumeration getOrbKeyList()
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        Enumeration orbKeys = null;
        Vector v = new Vector();

        try{
            String requestString = UrlStrings.buildActionRequest(
                                        "SilverStream/Administration",
                                        "getOrbKeyList");

            URL url = AGC.buildRelativeUrl(m_url, requestString);
            AgMetaData orbPlatformsMeta = PvAdmElement.getFromURL(url);
            // Unlike the other list methods, a reply that is missing or not typed ORBPLATFORMS
            // returns null rather than an empty enumeration.
            if (   (orbPlatformsMeta != null)
                && ("ORBPLATFORMS".equals(orbPlatformsMeta.getType())))
            {
                String[] keys = (String[]) orbPlatformsMeta.getProperty("Names");
                for (int i=0; i<keys.length; i++) {
                    v.addElement(keys[i]);
                }
                orbKeys = v.elements();
            }
        }
        catch (Exception ex) {             
           PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_ORB_KEY_LIST);
        } 
        return orbKeys;
    }
    
    public Enumeration getOrbDisplayNameList()
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        Enumeration displayNames = null;
        Vector v = new Vector();

        try{
            String requestString = UrlStrings.buildActionRequest(
                                        "SilverStream/Administration",
                                        "getOrbDisplayNameList");

            URL url = AGC.buildRelativeUrl(m_url, requestString);
            AgMetaData orbPlatformsMeta = PvAdmElement.getFromURL(url);
            if (   (orbPlatformsMeta != null)
                && ("ORBPLATFORMS".equals(orbPlatformsMeta.getType())))
            {
                // The display names come from the DisplayNames property of the same reply type
                // that getOrbKeyList reads.
                String[] names = (String[]) orbPlatformsMeta.getProperty("DisplayNames");
                for (int i=0; i<names.length; i++) {
                    v.addElement(names[i]);
                }
                displayNames = v.elements();
            }
        }
        catch (Exception ex) {             
           PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_ORB_DISPLAY_NAME_LIST);
        } 
        return displayNames;
    }
    
    public int getClusterID()
    {
        // -1 means this server doesn't belong to a cluster
        return -1;
    }

    public AgiAdmJTS getJTSAdmin() 
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        // A new JTS admin object on the server URL is built on every call.
        return new PvAdmJTS(m_url);
    }
    
    //
    //******************** Internal Methods *********************************//
    //
    
    protected URL getChildrenLocation(int flags) throws MalformedURLException
    {
        // The children location is the same webbase metadata path for every flags value.
        URL url = AGC.buildRelativeUrl(m_url, 
                        "SilverStream/Meta/Webbases");
        return url;
    }

    protected PvAdmElement createChildObject(String childName, String type) 
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        // Databases and connection pools are the supported child types;
        // an empty type means a database.
        if (StringMisc.isEmpty(type) || type.equals("Database")) {
            // An empty child name gives null rather than a database object.
            PvAdmDatabase db = null;
            if (!StringMisc.isEmpty(childName)) {
                String strURL = new StringBuffer().append("SilverStream/Meta/Webbases/").append(AgoHTTPHelper.escape(childName)).toString();
                AGC.buildRelativeUrl(m_url, strURL);
                db = new PvAdmDatabase(childName, this);
            }
            return db;
        } else if (type.equals("FloatingConnectionPool") 
                   || type.equals("ConnectorConnectionPool")) {
            // Both pool types are built through the connection pool factory. Any other non-empty
            // type falls through to null.
            return PvAdmConnectionPool.getConnectionPool(childName, type, this);
        }
        return null;
    }
               
    
    protected void internalSetMailAccounts(Enumeration accounts)
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        String request = "";

        try {
            int j = 0;
            while (accounts.hasMoreElements()) {
                Object obj = accounts.nextElement();

                if (!(obj instanceof AgiAdmMailAccount))
                    throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, obj.toString(), null);

                AgiAdmMailAccount account = (AgiAdmMailAccount)obj;

                // j counts the accounts already written, so the separator goes before every
                // account but the first.
                if (j >= 1) 
                    request = new StringBuffer(request).append('|').toString();

                String strServer = account.getServerName();                    
                String strPort = Integer.toString(account.getPort());
                String strUser = URLEncoder.encode(account.getUserName());                    
                String strPassword = account.getPassword();
                // Only a non-empty password is URL-encoded here. A stored secret substituted below
                // is URL-encoded the same way.
                if (!StringMisc.isEmpty(strPassword))
                    strPassword = URLEncoder.encode(strPassword);
                String strProtocol = account.getProtocol();                
                String strMailopt = account.getMailopt();
                
                // lets check if they changed the password
                PvAdmMailAccount pvAcct = null;
                String secret = null;

                // The account must be this client's own mail account class, because the stored
                // secret and the changed-password flag are read from it.
                if (!(account instanceof PvAdmMailAccount))
                    throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, account.toString(), null);

                pvAcct = (PvAdmMailAccount)account;
                secret = pvAcct.getSecret();

                // An empty password on an account whose password was never changed is replaced by
                // the secret from getMailAccounts, so resaving an unchanged list keeps the
                // server's passwords.
                if (StringMisc.isEmpty(strPassword) && !pvAcct.getPwdChanged()) 
                    strPassword = StringMisc.isEmpty(secret) ? secret : URLEncoder.encode(secret);

                // Server, port, user, protocol and mail option must be non-empty; the password may
                // be empty.
                if (StringMisc.isEmpty(strServer) || StringMisc.isEmpty(strPort) || StringMisc.isEmpty(strProtocol) || StringMisc.isEmpty(strUser) || StringMisc.isEmpty(strMailopt))
                    throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_EMPTY_ARG);

                // Appends six fields joined by "|". Example with two accounts:
                // "h1|110|u1|p1|pop|1|h2|143|u2|p2|imap|0".
                request = new StringBuffer().append(request).append(strServer).append('|').append(strPort).append('|').append(strUser).append('|').append(strPassword).append('|').append(strProtocol).append('|').append(strMailopt).toString();
                j++;
            }

            // The whole list replaces the server's accounts in one request. An empty enumeration
            // sends an empty value. The value is URL-encoded as a whole, as '|' may not stand
            // unescaped in a URL.
            String requestString = UrlStrings.buildActionRequest(
                                        "SilverStream/Administration",
                                        "setPopUsers",
                                            "value",
                                            URLEncoder.encode(request));

            // The request goes out through the shared helper with this server as context.
            PvAdmServerHelper.sendAdministrationRequest(requestString, this);
        } catch (Exception ex) {
            PvAdmHelper.handleException(ex, m_IC,
                PvrAdmResources.ERROR_SET_MAIL_ACCOUNTS, true);
        }
    }

    protected void internalDeleteLicense(String license)
            throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        // An empty license is rejected before any request is built.
        if (StringMisc.isEmpty(license))
            throw new AgoApplicationException(null, m_IC, 1);
		try {
            AgMetaData meta = new AgMetaData();
            // The license text is sent in a child under a root node, and that root is what gets
            // posted.
            AgMetaData root = new AgMetaData();
            root.addChild(meta);
            meta.setValue("Value", license);
            String requestString = UrlStrings.buildActionRequest(
                                        "SilverStream/Meta/Licenses",
                                        "delete");
            URL url = AGC.buildRelativeUrl(m_url, requestString);
            PvAdmElement.postToURL(root, url, null, 0, null, true);
        } catch (Exception ex) {
            PvAdmHelper.handleException(ex, m_IC,
                89, true);
        }
    }

    protected void internalAddCertificate(AgMetaData meta)
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        try {
            String requestString = UrlStrings.buildActionRequest(
                                        "SilverStream/Meta/Certificates",
                                        "create");
            URL url = AGC.buildRelativeUrl(m_url, requestString);
            PvAdmElement.postToURL(meta, url, null, 0, null, true);
        }
        catch (Exception ex) {
            // This method throws directly instead of calling the helper. status stays 0 for errors
            // that carry no HTTP status, so those take the unrecoverable branch.
            int status = 0;
            if (ex instanceof AgoHTTPStatusException)
                status = ((AgoHTTPStatusException)ex).getStatus();

            // 409: identical certificate, 406: issuer not present
            if (status == 409)
                throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_CERT_ALREADY_EXISTS);
            else if(status == 406)
                throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_CERT_IS_INVALID);
            else
                throw new AgoUnrecoverableSystemException(ex, m_IC, PvrAdmResources.ERROR_ADD_CERTIFICATE);
        }
    }

    protected void internalDeleteCertificate(AgMetaData meta)
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        try {
            String requestString = UrlStrings.buildActionRequest(
                                        "SilverStream/Meta/Certificates",
                                        "delete");
            URL url = AGC.buildRelativeUrl(m_url, requestString);
            // The root queued by deleteCertificate, with the ID in its child, is posted as is.
            PvAdmElement.postToURL(meta, url, null, 0, null, true);
        } catch (Exception ex) {
            PvAdmHelper.handleException(ex, m_IC,
                PvrAdmResources.ERROR_DELETE_CERTIFICATE, true);
        }
    }

    protected URL getPermissionsURL()
        throws Exception
    {
        // Relies on m_ambryAdministration, set in the constructor.
        return AGC.buildRelativeUrl(m_url, m_ambryAdministration);
    }

    public Principal parseUser(String userName) throws AgoBadPrincipalException
    {
        if (StringMisc.isEmpty(userName)) {
            throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_EMPTY_ARG);
        }

        AgoPrincipalName pname = new AgoPrincipalName(userName);
        String type = null;

        // Realms are tested in a fixed order and the first match wins: silver, NT, LDAP, NIS+,
        // certificate. A name in none of them is rejected.
        if (pname.inSSRealm())
            type = "SilverUser";
        else if (pname.inNTRealm())
            type = "NTUser";
        else if (pname.inLDAPRealm())
            type = "LDAPUser";
        else if (pname.inNisPlusRealm())
            type = "NISPLUSUser";
        else if (pname.inCertRealm()) 
            type = "CertificateUser";
        else
            throw new AgoBadPrincipalException(null, m_IC, PvrAdmResources.ERROR_USERNAME_PARSE, null, null);

        Hashtable userInfo = null;

        // Only NT, LDAP and NIS+ users get an info table, holding the name's authority under a
        // realm-specific key. Other users get null info.
        if (type.equals("NTUser"))  {
            userInfo = new Hashtable();
            String domain = pname.getAuthority();
            userInfo.put("DomainName", domain);
        } else if (type.equals("LDAPUser")) {
            userInfo = new Hashtable();
            String ldapServer = pname.getAuthority();
            userInfo.put("LDAPServer", ldapServer);
        } else if (type.equals("NISPLUSUser")) {
            userInfo = new Hashtable();
            String nisPlusServer = pname.getAuthority();
            userInfo.put("NISPLUSServer", nisPlusServer);
        }

        // Get additional User info
        return new PvAdmUser(userName, type, userInfo, m_server);
    }

    public Group parseGroup(String groupName) throws AgoBadPrincipalException
    {
        if (StringMisc.isEmpty(groupName)) {
            throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_EMPTY_ARG);
        }

        AgoPrincipalName pname = new AgoPrincipalName(groupName);
        String type = null;

        // Groups have no certificate realm. A name outside every realm is accepted only when it
        // equals the World group name, ignoring case, and then the shared m_world is returned.
        if (pname.inSSRealm())
            type = "SilverGroup";
        else if (pname.inNTRealm())
            type = "NTGroup";
        else if (pname.inLDAPRealm())
            type = "LDAPGroup";
        else if (pname.inNisPlusRealm())
            type = "NISPLUSGroup";
        else {
            if (groupName.equalsIgnoreCase("SYS\\\\World"))
                return (Group) getWorldPrincipal();
            else
                throw new AgoBadPrincipalException(null, m_IC, PvrAdmResources.ERROR_GROUPNAME_PARSE, null, null);
        }

        Hashtable groupInfo = null;

        // Same authority-to-key mapping as parseUser, using the group type names.
        if (type.equals("NTGroup"))  {
            groupInfo = new Hashtable();
            String domain = pname.getAuthority();
            groupInfo.put("DomainName", domain);
        } else if (type.equals("LDAPGroup")) {
            groupInfo = new Hashtable();
            String ldapServer = pname.getAuthority();
            groupInfo.put("LDAPServer", ldapServer);
        } else if (type.equals("NISPLUSGroup")) {
            groupInfo = new Hashtable();
            String nisPlusServer = pname.getAuthority();
            groupInfo.put("NISPLUSServer", nisPlusServer);
        }

        // Get additional group info
        return new PvAdmGroup(groupName, type, groupInfo, m_server);
    }

    public Principal getWorldPrincipal() {
        return m_world;
    }

    public boolean isWorldPrincipal(Principal principal) {
        boolean isworld = false;
        // A null principal is never World. Otherwise the result is m_world.equals(principal).
        if (principal != null) {
            if (m_world.equals(principal)) {
                isworld = true;
            }
        }
        return isworld;
    }

    public Principal getCurrentPrincipal() {
        PvAdmUser user = null;
        try {
            String requestString = UrlStrings.buildActionRequest(
                                        "SilverStream/Administration",
                                        "getLoggedInUser");

            URL url = AGC.buildRelativeUrl(m_url, requestString);
            AgMetaData meta = PvAdmElement.getFromURL(url);
            // The server reports the logged-in user's display name and qualified name. The realm
            // is worked out from the qualified name.
            String name = (String) meta.getProperty("Name");
            String qualName = (String) meta.getProperty("FullyQualifiedName");
            AgoPrincipalName apName = new AgoPrincipalName(qualName);
            
            String type = null;
            String authority = apName.getAuthority();
            Hashtable userInfo = new Hashtable();
            
            if (apName.inSSRealm())
                type = "SilverUser";
            else if (apName.inNTRealm()) {
                type = "NTUser";
                userInfo.put("DomainName", authority);
            } else if (apName.inLDAPRealm()) {
                type = "LDAPUser";
                userInfo.put("LDAPServer", authority);
            } else if (apName.inNisPlusRealm()) {
                type = "NISPLUSUser";
                userInfo.put("NISPLUSServer", authority);
            } else if (apName.inANONRealm()) {
                // Anonymous users get a complete info table with empty description and full name,
                // since there is no user record to fill it from.
                type = "AnonymousUser";
                userInfo.put("FullyQualifiedName", qualName);
                userInfo.put("Description", "");
                userInfo.put("FullName", "");
                userInfo.put("IsLocksmith", new Boolean(false));
            } else if (apName.inCertRealm()) 
                type = "CertificateUser";

            // When no realm matches, the user is built with a null type. Any exception in this
            // method returns null instead of a user.
            user = new PvAdmUser(name, type, userInfo, m_server);
            
        } catch (Exception ex) {
        }
        
        return user;
    }

    //
    //******************** Server Console Methods ***************************//
    //

   public void deleteIdleDatabaseConnections() 
      throws AgoUnrecoverableSystemException, AgoSecurityException {
      try {
          String requestString = UrlStrings.buildActionRequest(
                                      "SilverStream/Administration",
                                      "disconnectIdleDbConnections");
          URL url = AGC.buildRelativeUrl(m_url, requestString);
          InputStream dummy = new StringBufferInputStream(" ");
          // A POST with a one-space body; the request returns no reply content.
          PvAdmElement.postUpload(url, dummy, "text/plain", 1);
          // no server response comes back from this request.
      }  catch (Exception ex) {
          PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_DELETE_IDLE_DB_CONNS, true);
      }  
   }

   public boolean isAlive(boolean force) 
      throws AgoUnrecoverableSystemException, AgoSecurityException {
         
      boolean alive = false;
      try {
         // A new session to the server URL is opened on each call, and force is passed through to
         // the liveness check.
         AgrServerSession session = AgRuntime.connect(m_url);
         alive = session.isServerAlive(force);
      } catch(Exception ex) {
         // A cancelled login is checked first and counts as alive. Security exceptions are
         // rethrown; any other failure means not alive.
         if(PvAdmHelper.userCancelledLogin(ex)) {
            alive = true;
         } else if(ex instanceof AgoSecurityException) {
             throw (AgoSecurityException) ex;
         } else {
            alive = false;
         }
      } 
      return alive;
   }

   // lists the server's connection pools of the types selected by flags
   public Enumeration getConnectionPools(int flags) 
       throws AgoUnrecoverableSystemException, AgoSecurityException
   {
        Vector v = new Vector();
        try {
            // The flags go to the server as the decimal type parameter, and each reply child gives
            // a pool name and type.
            String requestString = UrlStrings.buildActionRequest(
                                        "SilverStream/Administration",
                                        "getConnectionPools",
                                        "type",
                                        String.valueOf(flags));
            URL url = AGC.buildRelativeUrl(m_url, requestString);
            AgMetaData meta = PvAdmElement.getFromURL(url);
            for (AgMetaData child = meta.getFirstChild();
                            child != null; child = child.getNextMetaData()) {

                String name = (String) child.getProperty("Name");
                String type = (String) child.getProperty("Type");
                
                v.addElement(
                    PvAdmConnectionPool.getConnectionPool(name, type, this));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_CONNECTION_POOLS);
        } 
        return v.elements();
   }

   // creates a connection pool, depending on the type
   // specified.
   public AgiAdmConnectionPool addConnectionPool(String name, String type, 
                                                            Hashtable props) 
      throws AgoSystemDatabaseException, 
             AgoUnrecoverableSystemException, AgoSecurityException
   {
      // Unlike the list methods, createPool failures are not routed through the helper and reach
      // the caller as thrown.
      PvAdmConnectionPool pool = 
         PvAdmConnectionPool.getConnectionPool(name, type, this);
      
      pool.createPool(props);
      return pool;
   }

   public Enumeration getCipherSuites(int flags) 
      throws AgoUnrecoverableSystemException, AgoSecurityException {
      // Cipher suite work is handled by the shared server helper with this server as context.
      return PvAdmServerHelper.getCipherSuites(flags, this);
   }
         
   public void setCipherSuites(Enumeration suites) 
      throws AgoUnrecoverableSystemException, AgoSecurityException {
      PvAdmServerHelper.setCipherSuites(suites, this);
   }
   
   public void resetMinMaxDatabaseConnections(boolean min, boolean max, 
                                              boolean sysmin, boolean sysmax, 
                                              AgiAdmDatabase database) 
      throws AgoUnrecoverableSystemException, AgoSecurityException {
      // The four flags pick which limits to reset; the helper receives them with the database and
      // this server.
      PvAdmServerHelper.resetMinMaxDatabaseConnections(min, max, 
                                                       sysmin, sysmax, 
                                                       database, this);
   }

    //
    //******************** Base Class Overrides *****************************//
    //
    public int hashCode()
    {
        // Matches equals: both are based on getUniqueName, the URL string.
        return getUniqueName().hashCode();
    }
    
    public boolean equals(Object obj)
    {
        boolean eq = false;
        // Only another PvAdmServer with the same URL string is equal. A subclass instance with the
        // same URL also passes the instanceof test.
        if (obj != null &&
            obj instanceof PvAdmServer) {
            PvAdmServer info = (PvAdmServer) obj;
            if (getUniqueName().equals(
                info.getUniqueName()))
                eq = true;
        }
        return eq;
    }

    public String toString()
    {
        // Prefix is class name, "@", the hash in hex, ": ", then the localized summary with the
        // URL.
        String str = getClass().getName()+ '@' + Integer.toHexString(hashCode()) + ":" + ' ';

        str = str + m_IC.buildMessage(PvrAdmResources.STR_SERVER_SUMMARY, m_url.toString(), null);
        return str;
    }

    public String getUniqueName() {
        return m_url.toString();
    }


    //
    //******************** Helper Methods ***********************************//
    //
    private PvAdmLicense licenseFromMetaData(AgMetaData meta) 
    {
        // the license string is carried in the Value attribute
        String licenseString = meta.getStringValue("Value");
        PvAdmLicense license = new PvAdmLicense(licenseString);
        return license;
    }

    private Enumeration enumerateLBGroupsByAction(String action) 
        throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        Vector v = new Vector();
        try {
            String requestString = UrlStrings.buildActionRequest(
                                        "SilverStream/ClusterAdmin",
                                        action);
            // Uses buildUrlWithRelative rather than AGC.buildRelativeUrl to reach the cluster
            // administration path.
            URL url = AgoURLHelper.buildUrlWithRelative(m_url, requestString);
            AgMetaData groupMeta = PvAdmElement.getFromURL(url);

            for (AgMetaData child = groupMeta.getFirstChild();
                            child != null; child = child.getNextMetaData()) {
                Integer state = (Integer)
                                child.getProperty("State");
                // Children whose State equals the delete marker are skipped; a child with no State
                // is kept.
                if (state == null || !state.equals(AgMetaData.g_Delete)) {
                    String name = (String) 
                                    child.getProperty("Name");
                    String type = child.getType();
                    Integer id = (Integer) 
                                    child.getProperty("Id");

                    // Each group's config manager gets the whole reply, not just its own child,
                    // along with the child's type.
                    PvAdmLBConfigMgr config = 
                                new PvAdmLBConfigMgr(groupMeta, type, this);
                    if ("Cluster".equals(type)) {
                        v.addElement(
                            new PvAdmCluster(
                                name, type, id, this, config));
                    } else {
                        v.addElement(
                            new PvAdmLBContainer(
                                name, type, id, this, config));
                    }
                }
            }
        } catch (Exception ex) {
            PvAdmHelper.handleException(ex, m_IC,
                PvrAdmResources.ERROR_GET_CHILDREN);
        }
        return v.elements();
    }

   public String getDefaultUrl(String dbName)  
      throws AgoUnrecoverableSystemException, AgoSecurityException {
      String requestString = UrlStrings.buildActionRequest(
                                  "SilverStream/Administration",
                                  "getDefaultUrl");
      // dbName is appended as "&dbName=" plus the raw value, without URL encoding. Example: "db1"
      // adds "&dbName=db1"; a null name leaves the plain action.
      if (dbName != null) {
          requestString = 
              new StringBuffer(requestString).append(
                  "&").append(
                      "dbName").append(
                          "=").append(dbName).toString();
      }
      
      URL url = AGC.buildRelativeUrl(m_url, requestString);
      AgMetaData meta = new AgMetaData();
      try {
          PvAdmElement.getFromURL(url, meta);
      } catch (Exception ex) {
          PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_DEFAULT_URL);
      }
      // The result is the URL value of the first reply child, or null when that child has no URL.
      return meta.getFirstChild().getStringValue("URL", null);
   }

   public void clearDefaultUrl(String dbName)  
      throws AgoUnrecoverableSystemException, AgoSecurityException {
      String requestString = UrlStrings.buildActionRequest(
                                  "SilverStream/Administration",
                                  "clearDefaultUrl");
      if (dbName != null) {
          requestString = 
              new StringBuffer(requestString).append(
                  "&").append(
                      "dbName").append(
                          "=").append(dbName).toString();
      }
      URL url = AGC.buildRelativeUrl(m_url, requestString);
      // Same dbName handling as getDefaultUrl, sent as a POST with a one-space body.
      InputStream dummy = new StringBufferInputStream(" ");
      try {
          PvAdmElement.postUpload(url, dummy, "text/plain", 1);
      } catch (Exception ex) {
          PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_CLEAR_DEFAULT_URL, true);
      }  
   }
    
   public void setDefaultUrl(String dbName, String newDefaultUrl)  
      throws AgoUnrecoverableSystemException, AgoSecurityException {
      String requestString = UrlStrings.buildActionRequest(
                                  "SilverStream/Administration",
                                  "setDefaultUrl");
      AgMetaData meta = new AgMetaData();
      if (dbName != null) {
          requestString = 
              new StringBuffer(requestString).append(
                  "&").append(
                      "dbName").append(
                          "=").append(dbName).toString();
      }
      URL url = AGC.buildRelativeUrl(m_url, requestString);
      // The new default URL is posted in the Value-style URL field to the setDefaultUrl action.
      meta.setValue("URL", newDefaultUrl);
      try {
          MetaDataStreamer.toURL(meta,url,null,0);
      } catch (Exception ex) {
          PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_SET_DEFAULT_URL, true);
      }
   }
   
   public void clearLog(String logTable) 
      throws AgoUnrecoverableSystemException, AgoSecurityException {
      // The log table name is passed as the name parameter to the clearLog action.
      String requestString = 
          UrlStrings.buildActionRequest("SilverStream/Administration",
                                        "clearLog",
                                        "name", 
                                        logTable);
      URL url = AGC.buildRelativeUrl(m_url, requestString);
      InputStream dummy = new StringBufferInputStream(" ");
      try {
          PvAdmElement.postUpload(url, dummy, "text/plain", 1);
      } catch (Exception ex) {
          PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_CLEAR_LOG, true);
      } 
   }

   public Enumeration getLog(String logTable) 
      throws AgoUnrecoverableSystemException, AgoSecurityException {
   
      String requestString = 
          UrlStrings.buildActionRequest("SilverStream/Administration",
                                        "getLog",
                                        "name", 
                                        logTable);
      URL url = AGC.buildRelativeUrl(m_url, requestString);
      AgMetaData root = null;
      try {
          root = PvAdmElement.getFromURL(url);
      } catch (Exception ex) {
          PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_LOG);
      }
      
      Vector v = new Vector();
      // Each reply child holds one log row as an Object array under Value. Rows keep the order of
      // the reply.
      for (AgMetaData meta = root.getFirstChild(); 
                      meta != null; 
                      meta = meta.getNextMetaData()) {
		 Object [] oa = (Object[])meta.getObjectValue("Value");
         v.add(oa);
      }
      return v.elements();
  }
   
   // get a server console for the current server object
   public AgiAdmServerConsole getServerConsole(PrintStream out)
      throws AgoUnrecoverableSystemException, AgoSecurityException 
   {
      // The console is built on getServerURL and writes to the given stream.
      return new PvAdmServerConsole(getServerURL(), out);
   }	
}
