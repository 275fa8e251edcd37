/*
 * Resolves one administrative element on a server from any of several name forms and exposes its
 * URL, type and derived names. The forms are an element object, an element URL, server plus
 * database plus short name and type, server plus database plus database-relative name, or server
 * plus server-relative name. Most constructors check their inputs, build a URL and pass it to
 * getElementFromUrl. That method splits the URL into a database and a path, matches the path
 * against the helper's table read in groups of five, and calls server.getElement with the type,
 * name and properties it finds. Short, database-relative and server-relative names and the
 * database name are worked out on first request and cached in fields. Equality and hashing depend
 * only on the resolved element's name, type and URL.
 */
package com.syrorio.des.impl.misc;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.adminapi.AgiAdmCluster;
import com.syrorio.rts.adminapi.AgiAdmDatabase;
import com.syrorio.rts.adminapi.AgiAdmDesignElement;
import com.syrorio.rts.adminapi.AgiAdmDirectory;
import com.syrorio.rts.adminapi.AgiAdmElement;
import com.syrorio.rts.adminapi.AgiAdmLBClusterEnv;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminclient.AgAdmin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

public class ElementName
{
    /**
     * The resolved element; the name getters, equals, hashCode and toString all read it, so each
     * constructor either assigns it or throws.
     */
    private AgiAdmElement  m_element;
    private URL           m_elementURL;
    private String        m_elType;

    private String  m_serverSpec;
    private URL     m_serverURL;
    private String  m_dbName;   //database name ONLY
    /**
     * Set to true only in getDatabaseNameFromUrl, when a physical URL under the fixed root is
     * mapped to the master database name.
     */
    private boolean m_bIsMasterDatabase;

    /**
     * Cached names: each stays null or empty until a constructor supplies it or the matching
     * getter derives it from m_element.
     */
    private String   m_elShortName;
    private String   m_elDbRelativeName;
    private String   m_elSrvRelativeName;
    /**
     * Shared helper that supplies the type table read in groups of five, the set of types needing
     * a parent, and the type mappings used for relative names.
     */
    private ElementNameHelper m_helper = ElementNameHelper.getElementNameHelper();

    //
    //   Constructor methods
    //

    public ElementName (AgiAdmElement element)
    throws MalformedURLException, AgoUnrecoverableSystemException, AgoSecurityException
    {
        // Only the URL, type and server URL are copied here; the short, relative and database
        // names are filled in later by the getters.
        m_element    = element;
        m_elementURL = element.getURL();
        m_elType     = element.getType();
        m_serverURL  = element.getServerURL();
        m_serverSpec = m_serverURL.toString();
    }

    /**
     * construct a ElementName from an existing adm URL
     *
     * @param elementURL The url of the adm application element
     * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException -
     * @exception com.syrorio.rt.util.AgoSecurityException -
     * @exception java.net.MalformedURLException - if input url spec is not valid
     * @exception com.syrorio.des.impl.misc.ElementNameException - if no element is found for the url
     */
    public ElementName (URL elementURL)
    throws MalformedURLException, AgoUnrecoverableSystemException, AgoSecurityException, ElementNameException
    {
        m_elementURL = elementURL;
        // The URL is treated as physical (false), so matching starts at entry 1 of each map group,
        // and a database under the fixed root can map to the master name.
        m_element    = getElementFromUrl(m_elementURL, false);

        if (m_element == null)
            throw new ElementNameException(null, Resources.getIC(), Resources.ERROR_ELEMENT_NAME_INVALID_URL,
                                           elementURL==null?"null":elementURL.toString(), null);

        m_elType     = m_element.getType();
        // The server URL is derived from the element URL here, whereas the element constructor
        // asks the element for it.
        m_serverURL  = AgoURLHelper.getServerURL(m_elementURL);
        m_serverSpec = m_serverURL.toString();
    }

    /**
     * Construct an ElementName for a database object when mapping from DB to ADM
     *
     * @param serverSpec db server URL spec
     * @param dbName DB entry (database name), null if not applicable
     * @param elShortName adm element short (display) name
     * @param elType adm element type
     * @param parent the parent ElementName object (can be null)
     * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException -
     * @exception com.syrorio.rt.util.AgoSecurityException -
     * @exception com.syrorio.des.impl.misc.ElementNameException -
     * @exception java.net.MalformedURLException -
     */
    public ElementName (String serverSpec, String dbName, String elShortName, String elType, ElementName parent)
    throws AgoUnrecoverableSystemException, AgoSecurityException, ElementNameException, MalformedURLException
    {
         // Checks run before any lookup: a server spec is required, and so is a type the helper
         // supports.
         if (StringMisc.isEmpty(serverSpec))
            throw new ElementNameException(null, Resources.getIC(), Resources.ERROR_ELEMENT_NAME_NO_SERVER_SPEC, null, null);

        if (StringMisc.isEmpty(elType))
            throw new ElementNameException(null, Resources.getIC(), Resources.ERROR_ELEMENT_NAME_NO_TYPE_INFO, null, null);

        if (!m_helper.isSupportedElementType(elType))
            throw new ElementNameException(null, Resources.getIC(), Resources.ERROR_ELEMENT_NAME_UNSUPPORTED_TYPE, elType, null);
        boolean isServer = "Server".equals(elType);
        boolean isDatabase = "Database".equals(elType);
        // A Server needs neither name. If only one is given, every type other than Server and
        // Database needs the database name, and the check below needs a short name unless the type
        // is Server or Database. For example, type Database with dbName Sales and no short name
        // passes all three checks.
        if (StringMisc.isEmpty(dbName) && StringMisc.isEmpty(elShortName))
        {
            if (!isServer)
                throw new ElementNameException(null, Resources.getIC(), Resources.ERROR_ELEMENT_NAME_INSUFFICIENT_INFO, elType, null);
        }
        else if (StringMisc.isEmpty(dbName) && !isDatabase && !isServer)
            throw new ElementNameException(null, Resources.getIC(), Resources.ERROR_ELEMENT_NAME_INSUFFICIENT_INFO, elType, null);
        if (StringMisc.isEmpty(elShortName) && !isDatabase && !isServer)
            throw new ElementNameException(null, Resources.getIC(), Resources.ERROR_ELEMENT_NAME_NO_NAME_INFO, elType, null);

        // The parent's URL is passed to getDbRelativeName below, so types the helper marks as
        // needing a parent are rejected without one.
        if (m_helper.requiresParent(elType) && (parent == null))
            throw new ElementNameException(null, Resources.getIC(), Resources.ERROR_ELEMENT_NAME_NO_PARENT_INFO, elType, null);

        // With no short name, a Database takes its database name as its short name; other types
        // leave it null, and getShortName later derives it from the element.
        if (StringMisc.isEmpty(elShortName))
            m_elShortName = isDatabase ? dbName : null;
        else
            m_elShortName = elShortName;
        m_elType = elType;
        m_serverSpec =  serverSpec;
        m_serverURL = getUrlFromSpec(serverSpec);  // server url

        m_dbName = StringMisc.isEmpty(dbName) ? null : dbName;
        URL parentURL = parent != null ? parent.getURL() : null;
        // With no short name the relative name stays null, so getElementFromName resolves at
        // database or server level. The value is not stored in m_elDbRelativeName, so
        // getDatabaseRelativeName computes it again later.
        String dbRelName = StringMisc.isEmpty(elShortName) ? null : getDbRelativeName(elShortName, elType, parentURL);
        m_element = getElementFromName(m_serverSpec, m_dbName, dbRelName); // get the adm element

        if (m_element == null)
        {
            // All four inputs go into the message, so a failed lookup reports the whole request.
            String [] info = new String [4];
            info[0] = serverSpec;
            info[1] = dbName;
            info[2] = elShortName;
            info[3] = elType;
            String msg = Resources.getIC().buildMessage(Resources.ERROR_ELEMENT_NAME_FROM_SHORT_NAME_FAILED, info);
            throw new ElementNameException(null, msg);
        }

        // The stored URL is the found element's own URL rather than the logical URL built for the
        // lookup.
        m_elementURL = m_element.getURL();
    }

    /**
     * Construct an ElementName for a database object when mapping from DES to ADM
     * @param serverSpec db server URL spec
     * @param dbName DB entry (database name), null if not applicable
     * @param dbRelativeName database relative name, null if not applicable
     * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException -
     * @exception com.syrorio.rt.util.AgoSecurityException -
     * @exception com.syrorio.des.impl.misc.ElementNameException -
     * @exception java.net.MalformedURLException -
     */
    public ElementName (String serverSpec, String dbName, String dbRelativeName)
    throws AgoUnrecoverableSystemException, AgoSecurityException, ElementNameException, MalformedURLException
    {
         if (StringMisc.isEmpty(serverSpec))
            throw new ElementNameException(null, Resources.getIC(), Resources.ERROR_ELEMENT_NAME_NO_SERVER_SPEC, null, null);

        // A relative name needs a database to live in; a database name alone, or neither name, is
        // accepted and resolves to the database or to the server.
        if (StringMisc.isEmpty(dbName) && !StringMisc.isEmpty(dbRelativeName))
            throw new ElementNameException(null, Resources.getIC(), Resources.ERROR_ELEMENT_NAME_NO_DB_INFO, null, null);

         m_elDbRelativeName = dbRelativeName;
         m_serverSpec =  serverSpec;
         m_serverURL = getUrlFromSpec(serverSpec);  // server url
         m_dbName = dbName;

         // Resolved through getElementFromName as a logical URL; the type is unknown until the
         // element is found, so m_elType is read from it afterwards.
         m_element = getElementFromName(m_serverSpec, m_dbName, m_elDbRelativeName); // get the adm element

         if (m_element == null)
         {
             String [] info = new String [3];
             info[0] = serverSpec;
             info[1] = dbName;
             info[2] = dbRelativeName;
             String msg = Resources.getIC().buildMessage(Resources.ERROR_ELEMENT_NAME_FROM_DB_REL_NAME_FAILED, info);
             throw new ElementNameException(null, msg);
         }
         m_elementURL = m_element.getURL();
         m_elType = m_element.getType();
    }

    /**
     * Construct an ElementName for an element under server level
     * @param serverSpec db server URL spec: <host>|<host>:<port>|<url>
     * @param srvRelName server relative name for the element
     * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException -
     * @exception com.syrorio.rt.util.AgoSecurityException -
     * @exception java.net.MalformedURLException -
     * @exception com.syrorio.des.impl.misc.ElementNameException 
     */
    public ElementName (String serverSpec, String srvRelName)
    throws AgoUnrecoverableSystemException, AgoSecurityException, MalformedURLException, ElementNameException
    {
         if (StringMisc.isEmpty(serverSpec))
            throw new ElementNameException(null, Resources.getIC(), Resources.ERROR_ELEMENT_NAME_NO_SERVER_SPEC, null, null);

         m_elSrvRelativeName = srvRelName;
         m_serverSpec =  serverSpec;
         m_serverURL = getUrlFromSpec(serverSpec);  // server url

        // Three server-relative names are looked up directly on the server object instead of by
        // URL; any other name is appended to the server URL and resolved as a logical URL.
        if ("DLS".equals(srvRelName))
        {
           AgiAdmServer server = getServerFromStringSpec(serverSpec);
           m_element = (AgiAdmElement)server.getChild(null, "DLS", null);
        }
        else if ("Security".equals(srvRelName))
        {
            AgiAdmServer server = getServerFromStringSpec(serverSpec);
            m_element = (AgiAdmElement)server.getElement("Security", "Security", null);
        }
        else if ("ClusterEnv".equals(srvRelName))
        {
            AgiAdmServer server = getServerFromStringSpec(serverSpec);
            AgiAdmLBClusterEnv cluster_env = (AgiAdmLBClusterEnv)server.getElement(null, "ClusterEnv", null);
            // The first child of the cluster environment that is a cluster becomes the element; if
            // none is, m_element stays null and the lookup-failure exception below is thrown.
            Enumeration env_children = cluster_env.getChildren(0);
            m_element = null;
            while (env_children.hasMoreElements())
            {
                AgiAdmElement child = (AgiAdmElement)env_children.nextElement();
                if (child instanceof AgiAdmCluster)
                {
                    m_element = child;
                    break;
                }
            }
        }
        else
        {
           //
           // what if Database is not under the service URL
           //
           m_element = getElementFromUrl(AgoURLHelper.buildUrlWithRelative(m_serverURL, srvRelName), true);
        }

        if (m_element == null)
        {
            String [] info = new String [2];
            info[0] = serverSpec;
            info[1] = srvRelName;
            String msg = Resources.getIC().buildMessage(Resources.ERROR_ELEMENT_NAME_FROM_SRV_REL_NAME_FAILED, info);
            throw new ElementNameException(null, msg);
        }

         m_elementURL = m_element.getURL();
         m_elType = m_element.getType();
    }

    //
    //   end of Constructor methods
    //

    public AgiAdmElement getAdmElement()
    {
        return m_element;
    }

    public URL getURL()
    {
        return m_elementURL;
    }

    /**
     * Computed on first call and cached; elements of type Objects get the fixed name Objects
     * instead of the element's own name.
     */
    public String getShortName()
    {
        if (m_elShortName == null)
        {
            if ("Objects".equals(m_element.getType()))
                m_elShortName = "Objects";
            else
                m_elShortName = m_element.getName();
        }
        return m_elShortName;
    }

    /**
     * Only directories and design elements get a derived name, built from the element's name, its
     * type and its ParentURL property. Servers and databases get null, and other element kinds
     * keep whatever the constructor stored.
     */
    public String getDatabaseRelativeName() throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        if (StringMisc.isEmpty(m_elDbRelativeName))
        {
            if (m_element instanceof AgiAdmServer || m_element instanceof AgiAdmDatabase)
                m_elDbRelativeName = null;
            else if (m_element instanceof AgiAdmDirectory || m_element instanceof AgiAdmDesignElement)
            {
                URL parentURL = (URL)m_element.getProperty("ParentURL");
                m_elDbRelativeName = getDbRelativeName(m_element.getName(), m_element.getType(), parentURL);
            }
        }
        return m_elDbRelativeName;
    }

    /**
     * A database's server-relative name is its own name. A directory's or design element's is the
     * database name, a slash and its database-relative name: database Sales with relative name
     * P/Order gives Sales/P/Order. While the result is empty nothing is cached, so later calls
     * compute it again.
     */
    public String getServerRelativeName() throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        if (StringMisc.isEmpty(m_elSrvRelativeName))
        {
            if (m_element instanceof AgiAdmServer)
                m_elSrvRelativeName = null;
            if (m_element instanceof AgiAdmDatabase)
                m_elSrvRelativeName = m_element.getName();
            else if (m_element instanceof AgiAdmDirectory || m_element instanceof AgiAdmDesignElement)
            {
                URL parentURL = (URL)m_element.getProperty("ParentURL");
                String relative = getDbRelativeName(m_element.getName(), m_element.getType(), parentURL);
                if (!StringMisc.isEmpty(relative))
                    m_elSrvRelativeName = getDatabaseName() + "/" + relative;
            }
        }
        return m_elSrvRelativeName;
    }

    public String getServerSpec ()
    {
        return m_serverSpec;
    }

    public URL getServerURL ()
    {
        return m_serverURL;
    }

    /**
     * Never derived for Server elements; otherwise read on first use from the element URL treated
     * as physical, which may also set m_bIsMasterDatabase.
     */
    public String getDatabaseName() throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        if (!"Server".equals(m_elType))
        {
            if (StringMisc.isEmpty(m_dbName))
                m_dbName = getDatabaseNameFromUrl(m_elementURL, false);
        }
        return m_dbName;
    }

    public String getAdmElementType()
    {
        return m_elType;
    }

    public int getDesType()
    {
        return ElementNameHelper.admTypeToDesType(m_elType);
    }

    /**
     * Adds the hash codes of the element's name, type and URL text, the same three values equals
     * compares, so two objects that resolve to the same element hash alike whichever constructors
     * built them.
     */
    public int hashCode()
    {
        String name = m_element.getName();
        String type = m_element.getType();
        String urlStr = m_element.getURL().toString();
        return name.hashCode() + type.hashCode() + urlStr.hashCode();
    }

    public boolean equals(Object obj)
    {
        boolean eq = false;

        // Compares the resolved elements, not the specs or names the two objects were built from.
        if (obj instanceof ElementName)
        {
            ElementName en = (ElementName)obj;
            if (this.m_element.getName().equals(en.getAdmElement().getName()) &&
                this.m_element.getType().equals(en.getAdmElement().getType()) &&
                this.m_element.getURL().equals(en.getAdmElement().getURL()))
                    eq = true;
        }

        return eq;
    }

    /**
     * Builds a multi-line dump. Calling the lazy getters fills the cached names as a side effect,
     * and any exception they throw ends the dump early with the text built so far.
     */
    public String toString()
    {
        String str = "";
        try {
            str += "********* ElementName *********\n";
            str += "Element name: " + m_element.getName() + "\n";
            str += "Element type: " + m_elType + "\n";
            str += "Element URL: " + m_elementURL.toString() + "\n";
            str += "Short name: " + (StringMisc.isEmpty(m_elShortName) ? getShortName() : m_elShortName);
            str += "\n";
            str += "Db relative name: " + (StringMisc.isEmpty(m_elDbRelativeName) ? getDatabaseRelativeName() : m_elDbRelativeName);
            str += "\n";
            str += "Server relative name: " + (StringMisc.isEmpty(m_elSrvRelativeName) ? getServerRelativeName() : m_elSrvRelativeName);
            str += "\n";
            str += "*******************************\n";
        }
        catch (Exception ex) {}
        return str;
    }

     private URL getUrlFromSpec(String spec)
     {
         URL url = null;

         try
         {
            url = new URL(spec);  // assume URL spec
         }
         catch (MalformedURLException ex)
         {
            if (!StringMisc.startsWithIgnoreCase(spec, "http://"))  // hostname:port
            {
                spec = "http://" + spec;
                try
                {
                    url = new URL(spec);
                }
                catch (MalformedURLException e) { /* nop */ }
            }
         }

         return url;
     }

    /**
     * Get an adm element from the varies name specifications
     */
    private AgiAdmElement getElementFromName(String server, String database, String elName)
    throws AgoUnrecoverableSystemException, AgoSecurityException, MalformedURLException
    {
         // 1) including server spec
         URL serverURL  = getUrlFromSpec(server);  // server url
         // The URL is built at one of three depths: server alone, server/database, or
         // server/database/elName. An element name with no database leaves the URL null, and the
         // method returns null.
         URL elementURL = null;
         AgiAdmElement element = null;

         // there are a few combinations
         if (StringMisc.isEmpty(elName))  // database level
         {
             if (StringMisc.isEmpty(database))
                    elementURL = serverURL;
             else
                    elementURL = AgoURLHelper.buildUrlWithRelative(serverURL, database);
         }
         else                                           // non-database level
         {
            if (!StringMisc.isEmpty(database))
            {
                elementURL = AgoURLHelper.buildUrlWithRelative(serverURL, database);
                elementURL = AgoURLHelper.buildUrlWithRelative(elementURL, elName);
            }
         }

         // Resolved as a logical URL, so matching in getElementFromUrl compares against entry 0 of
         // each map group.
         if (elementURL != null)
             element = getElementFromUrl(elementURL, true);  // it's a logical url

         return element;
     }

    /**
     *  @param bIsLogicalUrl whether elementURL is a logical url
     */
    private AgiAdmElement getElementFromUrl(URL elementURL, boolean bIsLogicalUrl)
    throws AgoUnrecoverableSystemException, AgoSecurityException, MalformedURLException
    {
        AgiAdmElement element = null;
        // parts[1] is read as the database name and parts[2] as the path below it; the server is
        // looked up by the URL's protocol, host and port alone.
        String[] parts = AgoURLHelper.splitWebbaseURL(elementURL);  // assume this is a local url
        String protocol = elementURL.getProtocol();
        String host     = elementURL.getHost();
        int    port = elementURL.getPort();

        AgiAdmServer server = AgAdmin.getServer(protocol, host, port);

        // With no database part the URL names the server itself; with a database but no path it
        // names the database element.
        if (StringMisc.isEmpty(parts[1]))   // no db; get server
            element = server;
        else
        {
            if (!StringMisc.isEmpty(parts[2]))  // not db level
            {
                String path = parts[2];
                // A trailing slash picks entry 3 instead of entry 4 of a prefix-matched group
                // below, so it is recorded before the slash is removed.
                boolean bEndsWithSlash = path.endsWith("/");
                path = StringMisc.removeTrailingSlash(path);

                // name and type used by getElement call
                String name = null;
                String type = null;
                Hashtable props = null;

                // strip a leading "SilverStream/" prefix from the path
                if (StringMisc.startsWithIgnoreCase(path, "SilverStream/"))
                    path = path.substring(13);

                // The helper map is a flat list read in groups of five: a logical URL compares its
                // path with entry 0 of each group, a physical one with entry 1. The first group
                // that yields a non-null type decides the result and ends the method; if no group
                // does, null is returned.
                for (int i=(bIsLogicalUrl ? 0 : 1); i < m_helper.getMapSize(); i+=5)
                {
                    int n = 0;
                    if (path.equalsIgnoreCase(m_helper.getMapEntry(i)))
                    {
                        // i - (i % 5) rounds i down to the start of its group, and adding 2
                        // selects the group's type entry. For example, i = 6 gives 6 - 1 + 2 = 7,
                        // the same entry a logical match at i = 5 uses.
                        n = i - (i % 5) + 2;   // calculate and round off
                        type = m_helper.getMapEntry(n);
                        name = type;
                    }
                    else if (startsWithMapEntry(path, m_helper.getMapEntry(i)))
                    {
                        //
                        // <database name>/<type>[/]
                        // or <database name>/<type>/<name>[/[<name>/[...]]] (e.g. pckItem of a package)
                        //
                        // But we also want to handle <database name>/<type>/<name>/<irrelelevant>

                        n = (bEndsWithSlash ? 3 : 4);
                        // For a prefix match, n picks entry 3 when the path ends in a slash and
                        // entry 4 otherwise; for i = 11 without a trailing slash, n = 11 - 1 + 4 =
                        // 14.
                        n = i - (i % 5) + n;   // calculate and round off
                        type = m_helper.getMapEntry(n);

                        if (type != null)
                        {
                            // The name is the path after the matched entry and its slash, so entry
                            // E and path E/a/b give a/b. With no further slash, or for a type
                            // needing a parent, the URL's last segment becomes the name; a deeper
                            // path for any other type returns null.
                            name = path.substring(m_helper.getMapEntry(i).length() + 1); //+ /
                            n = name.indexOf("/");
                            if ((n == -1) || (m_helper.requiresParent(type)))
                                name = AgoURLHelper.getUrlName(elementURL);
                            else
                                // should be <database name>/<type>[/[<name>...]]
                                return element;
                        }
                    }

                    if (type != null)
                    {
                        props = new Hashtable();
                        // Every typed lookup carries the database name, read from the same URL
                        // with the same logical flag.
                        String database = getDatabaseNameFromUrl(elementURL, bIsLogicalUrl);
                        props.put("Database", database);

                        if (m_helper.requiresParent(type))
                        {
                            // For types that need a parent, the URL's directory is the parent.
                            // With a logical URL that parent is first resolved recursively: the
                            // lookup returns null if it is missing, and otherwise the parent's own
                            // URL replaces the directory URL.
                            String urlDir = AgoURLHelper.getUrlDirectory(elementURL);
                            URL parentURL = new URL(urlDir);
                            if (bIsLogicalUrl)  // make sure it exists
                            {
                                AgiAdmElement parent = getElementFromUrl(parentURL, true);
                                if (parent == null)
                                    return element;
                                else
                                    parentURL = parent.getURL();
                            }
                            props.put("ParentURL", parentURL);
                        }

                        element = (AgiAdmElement)server.getElement(name, type, props);
                        return element;
                    }
                }
            }
            else  // db level
                element = (AgiAdmElement)server.getElement(parts[1], "Database", null);
        }

        return element;
    }

    private AgiAdmServer getServerFromStringSpec(String server)
    throws AgoUnrecoverableSystemException
    {
        // Returns null for an empty spec or one getUrlFromSpec cannot parse; otherwise the server
        // is looked up by protocol, host and port.
        AgiAdmServer admSrv = null;
        URL serverURL = null;

        if (!StringMisc.isEmpty(server))
        {
            serverURL = getUrlFromSpec(server);
            if (serverURL != null)
            {
                admSrv = AgAdmin.getServer(serverURL.getProtocol(), serverURL.getHost(), serverURL.getPort());
            }
        }

        return admSrv;
    }

    private String getDbRelativeName(String name, String type, URL parentURL)
    {
        String relative = null;

        // Servers, databases and empty inputs have no database-relative name; package items and
        // application objects go to getPkgItemDbRelativeName.
        if (StringMisc.isEmpty(name) || StringMisc.isEmpty(type) ||
            "Server".equals(type) ||
            "Database".equals(type))
            relative = null;
        else if ("Package".equals(type) ||
                 "Application Object".equals(type))
            relative = getPkgItemDbRelativeName(name, type, parentURL);
        else
        {
            // relative name refers to those other than database, server or package items
            relative = m_helper.map(type, 2, 0, true);
            // The helper's mapping of the type, tried with argument 2 and then 4, becomes a
            // prefix: a type mapped to P with name Order gives P/Order, and an unmapped type gives
            // just Order.
            if (relative == null) // not 'complex' type
                relative = m_helper.map(type, 4, 0, true);
            if (relative == null) // neither 'complex' nor 'extended'
                relative = name;
            else
                relative += ("/" + name);
        }

        return relative;
    }

    private String getPkgItemDbRelativeName(String name, String type, URL parentURL)
    {
        String relative = null;
        // Entry 1 of the Objects info is the directory name searched for in the parent path; entry
        // 0 is the prefix of every result.
        String []objectsDir = m_helper.lookupInfo("Objects", 2, true);

        // Without a parent URL the item sits directly under the prefix, giving A/name when entry 0
        // is A.
        if (parentURL != null)
        {
            boolean bParentEndsWitSlash = parentURL.toString().endsWith("/");
            String []parts = AgoURLHelper.splitWebbaseURL(parentURL);
            String parent = parts[2];
            if (parent.endsWith("/"))
                parent = StringMisc.removeTrailingSlash(parent);

            // A Package name always gets a trailing slash, so packages read as directories in the
            // result.
            if ("Package".equals(type) && !name.endsWith("/"))
                name += "/";

            // A parent path that ends in the objects directory gives prefix/name directly.
            if (StringMisc.endsWithIgnoreCase(parent, objectsDir[1]))
                relative = objectsDir[0] + "/" + name;
            else
            {
                // take the part of the parent path after the objects directory
                String str1 = objectsDir[1].toLowerCase();
                String str2 = parent.toLowerCase();
                // Otherwise the part of the parent path after the first case-insensitive
                // occurrence of the directory and its slash is kept. With entries A and B, parent
                // x/B/sub and name item, index 2 plus 2 gives sub and the result A/sub/item. If
                // the directory does not occur, the result stays null.
                int index = str2.indexOf(str1);

                if (index != -1)
                {
                    index += (objectsDir[1].length() + 1);
                    parent = parent.substring(index);

                    relative = objectsDir[0] + "/" + parent;
                    relative += ("/" + name);
                }
            }
        }
        else
            relative = objectsDir[0] + "/" + name;

        return relative;
    }

    private AgiAdmElement getElementFromFullName(String elName)
    throws AgoUnrecoverableSystemException, AgoSecurityException, MalformedURLException
    {
        AgiAdmElement element = null;

        if (!StringMisc.isEmpty(elName))
        {
            // Any spec getUrlFromSpec accepts is resolved as a logical URL; an empty or unparsable
            // name yields null.
            URL elementURL = getUrlFromSpec(elName);
            if (elementURL != null)
                element = getElementFromUrl(elementURL, true);  // it's a logical url
        }

        return element;
    }

    private String getDatabaseNameFromUrl(URL elementURL, boolean bIsLogicalUrl)
    throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        String dbName = null;
        String[] parts = AgoURLHelper.splitWebbaseURL(elementURL);  // assume this is a local url
        dbName = parts[1];

        // A physical URL whose database part equals the fixed root, ignoring case, and whose
        // remaining path starts with entry 1 of some map group is mapped to the helper's master
        // database name and sets m_bIsMasterDatabase. In every other case parts[1] is returned as
        // is.
        if ((!bIsLogicalUrl) && ("SilverStream".equalsIgnoreCase(dbName)))
        {
            // a physical url under the SilverStream root maps to the master database
            // if its path starts with one of the mapped entries
            for (int i=1; i < m_helper.getMapSize(); i+=5)
            {
                if (startsWithMapEntry(parts[2], m_helper.getMapEntry(i)))
                {
                    dbName = m_helper.getSilverMasterName(elementURL);
                    m_bIsMasterDatabase = true;
                    return dbName;
                }
            }
        }

        return dbName;
    }

    private boolean startsWithMapEntry(String path, String mapEntry)
    {
        // True when the path equals the entry or begins with the entry plus a slash, ignoring
        // case: with entry Pages, Pages/home matches but PagesX does not. A null entry never
        // matches.
        boolean ret = false;
        if (mapEntry != null)
            if (path.equalsIgnoreCase(mapEntry) ||
               (StringMisc.startsWithIgnoreCase(path, mapEntry + "/")))
                ret = true;

        return ret;
    }
}
