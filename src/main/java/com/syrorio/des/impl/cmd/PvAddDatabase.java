/*
 * Registers a client database on an admin server from a connection metadata file. go checks the
 * server and metadata arguments, gets the server object and connects, then calls processMetaData.
 * processMetaData reads the MainDatabase section, plus the SystemTablesDatabase section when the s
 * switch is given. It validates or looks up each LDS key against lists fetched from m_admServer
 * and fills m_propsHash through addProp. go then rejects the request if a server child already has
 * the database name, or if a deployed object under the Jars directory matches it ignoring case.
 * Otherwise it adds a "Database" child built from the hash. processMetaData must run after
 * m_admServer is set, because the key lookups query it, and before the duplicate checks, because
 * they read m_dbName.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rts.adminapi.AgiAdmDatabase;
import com.syrorio.rts.adminapi.AgiAdmDatabasePlatform;
import com.syrorio.rts.adminapi.AgiAdmDeployedObject;
import com.syrorio.rts.adminapi.AgiAdmDirectory;
import com.syrorio.rts.adminapi.AgiAdmElementBase;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminclient.AgAdmin;

import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Adds a client database to a server.
 */
class PvAddDatabase extends AgoProcessor
{
    // The hash table used for the properties of the database to add.
    private Hashtable m_propsHash;
    // The name of the main database we're adding.
    private String m_dbName;
    // The destination server.
    private AgiAdmServer m_admServer;

    // Meta-data keys.
    private static final String METATYPE_CONNECTION_OPTIONS  = "ConnectionOptions";
    /**
     * Keys named METATYPE_ are section names searched with findChild, and keys named META_ are
     * values read inside a section. addProp passes the META_ string into the error message when a
     * required value is missing, so renaming one also changes what the user sees.
     */
    private static final String METATYPE_MAIN_DATABASE       = "MainDatabase";
    private static final String META_DATABASENAME            = "DatabaseName";
    private static final String META_USERNAME                = "Username";
    private static final String META_PASSWORD                = "Password";
    private static final String META_LDS_KEY                 = "LDSKey";
    private static final String META_PLATFORM                = "Platform";
    private static final String META_DRIVER_SET              = "DriverSet";
    private static final String METATYPE_OTHER_DRIVER        = "OtherDriver";
    private static final String META_JDBC_URL                = "JDBC_URL";
    private static final String META_JDBC_URL_ATTRIBUTES     = "JDBC_URL_Attributes";
    /**
     * This section is read only in shadowed mode, that is, when the s switch is present.
     */
    private static final String METATYPE_SYSTEM_TABLES_DATABASE = 
        "SystemTablesDatabase";
    private static final String METATYPE_TABLE_INCLUDE_LIST  = "TableIncludeList";
    private static final String META_TABLE_NAME_LIST         = "TableNameList";
    private static final String META_TABLE_NAME_PATTERNS     = "TableNamePatterns";

    /**
     * Implement the getArguments interface to provide the
     * agadmin command line.
     */
    public AgoArgument[] getArguments()
    {
        // go reads positional argument 0 as the server URL string, the f option as already parsed
        // AgMetaData, and s as a switch. go reads neither argument 1 nor the ? switch itself.
        final AgoArgument[] args = 
        {
            new AgoArgument(0, AgoArgument.TYPE_SERVER),
            new AgoArgument(1, AgoArgument.TYPE_FILE),
            new AgoArgument("f", AgoArgument.TYPE_METADATA),
            new AgoArgument("s"),
            new AgoArgument("?")
        };

        return args;
    }

    /**
     * Executes the command.
     */
    public int go(AgoArgument[] args) throws Exception
    {
        // Stores the parsed arguments before the getArgumentData and hasSwitch calls below read
        // them.
        super.setArguments(args);

        // Get the server.
        String server = (String)getArgumentData(0);
        // A missing server is reported as a usage error, and so is a missing metadata file below,
        // so both are caught before anything touches the server.
        if (server == null)
        {
            throw new AgoUsageException(Resources.getIC(), Resources.ERR_NO_SERVER);
        }

        AgMetaData rootMeta = (AgMetaData)getArgumentData("f");
        if (rootMeta == null)
        {
            throw new AgoUsageException(Resources.getIC(), Resources.ERR_NO_CONN_FILE);
        }

        // Shadowed mode keeps system tables in a separate database described by
        // SystemTablesDatabase. It adds the sDB properties to the hash and selects the status
        // message shown next.
        boolean isShadowed = hasSwitch("s");

        // Publish a busy message.
        if (isShadowed) 
        {
          m_display.displayStatus(Resources.getIC().getString(Resources.STR_SYSTEM_TABLES_SEPARATE));
        } 
        else
        {
          m_display.displayStatus(Resources.getIC().getString(Resources.STR_SYSTEM_TABLES_COMBINED));
        }

        // Create a server and connection.
        m_admServer = AgAdmin.getServer(server);
        // A null admin object is treated as an unrecoverable system failure, not a usage error.
        if (m_admServer == null)
        {
            throw new AgoUnrecoverableSystemException(null,
                                                      Resources.getIC(),
                                                      Resources.ERROR_NULL_SERVER_ADMIN_OBJECT);
        }
        URL serverUrl = new URL(server + "/");
        // The connection is opened before the metadata is processed and before any of the admin
        // queries below.
        AgRuntime.connect(serverUrl);

        // Process the meta data.
        processMetaData(rootMeta, isShadowed);

        // Is there already a database of the same name?
        Enumeration serverChildEnum = m_admServer.getChildren(0);
        // Every child from getChildren(0) is cast to AgiAdmDatabase. The name test is exact and
        // case-sensitive, unlike the jar check below. m_dbName is non-null here because addProp
        // throws when DatabaseName is missing.
        while (serverChildEnum.hasMoreElements())
        {
            AgiAdmDatabase admDatabase = (AgiAdmDatabase)serverChildEnum.nextElement();
            if (m_dbName.equals(admDatabase.getName()))
            {
                // Stops before anything is created, so a failed duplicate check leaves the server
                // unchanged.
                throw new AgoException(null,
                                       Resources.getIC(),
                                       Resources.ERROR_DB_ALREADY_EXISTS,
                                       m_dbName,
                                       null);
            }
        }

        // Is there already a deployed jar with the same name as the database?
        String sm = (String)m_admServer.getProperty("com.syrorio.srv.http.webmaster");
        // The server's webmaster property is passed as the "Database" entry of the info table used
        // to fetch the Jars directory element.
        Hashtable info = new Hashtable();

        info.put("Database", sm);
        AgiAdmDirectory jarsDir = (AgiAdmDirectory)
            m_admServer.getElement("Jars", "Jars", info);
        // Only children that are AgiAdmDeployedObject count. The match ignores case, so a deployed
        // object named "Sales" blocks a database named "sales".
        Enumeration jars = jarsDir.getChildren(1);
        while (jars.hasMoreElements())
        {
            AgiAdmElementBase jar = (AgiAdmElementBase)jars.nextElement();
            if (jar instanceof AgiAdmDeployedObject && 
                jar.getName().equalsIgnoreCase(m_dbName))
            {
                // The message carries the conflicting element's type and name rather than the
                // requested database name.
                throw new AgoException(null,
                                       Resources.getIC(),
                                       Resources.ERROR_DIR_ALREADY_EXISTS,
                                       jar.getType(),
                                       jar.getName());
            }
        }    

        // Create the database.
        m_admServer.addChild(m_dbName, "Database", m_propsHash);

        // Reached only if addChild returns normally; any exception from addChild propagates out of
        // go, and no success message is shown.
        String okMsg = 
            Resources.getIC().buildMessage(Resources.INFO_DATABASE_ADDED_OK,
                                           m_dbName,
                                           null);
        m_display.displayStatus(okMsg);
        // Everything worked ok.
        return 0;
    }


    /**
     * Process the metadata file.
     */
    private void processMetaData(AgMetaData rootMeta, boolean isShadowed) 
        throws AgoException
    {
        // Database details.
        String mainDb_name = null;
        // Each detail starts as null, which means it was absent from the file. addProp later
        // decides whether that null is an error or simply leaves the property out.
        String mainDb_user = null;
        String mainDb_password = null;
        String mainDb_ldsKey = null;
        String mainDb_jdbcUrl = null;
        String mainDb_jdbcUrlAttributes = null;
        String mainDb_platform = null; 
        String mainDb_driverSet = null; 
        // Both arrays stay null when there is no TableIncludeList section, and then neither
        // table-list property is added.
        String [] mainDb_tableNames = null;
        String [] mainDb_tablePatterns = null;
        
        // The shadow values stay null unless shadowed mode reads them, and they are only passed to
        // addProp in that mode.
        String shadowDb_name = null;
        String shadowDb_user = null;
        String shadowDb_password = null;
        String shadowDb_ldsKey = null;
        String shadowDb_jdbcUrl = null;
        String shadowDb_jdbcUrlAttributes = null;
        String shadowDb_platform = null; 
        String shadowDb_driverSet = null; 

        // -------------------- DATABASE NAME, USER AND PASSWORD --------------------
        
        // Read the main database details.
        AgMetaData mainDb_rootMeta = rootMeta.findChild(METATYPE_MAIN_DATABASE, null, null);
        // MainDatabase and its ConnectionOptions child are both required, and each missing level
        // raises its own error.
        if (mainDb_rootMeta == null)
        {
            throw new AgoException(Resources.getIC(),
                                   Resources.ERR_NO_DB_INFO);
        }
        AgMetaData mainDb_connMeta = mainDb_rootMeta.findChild(METATYPE_CONNECTION_OPTIONS, null, null);
        if (mainDb_connMeta == null)
        {
            throw new AgoException(Resources.getIC(), 
                                   Resources.ERR_NO_DB_CONN_INFO);
        }
 
        // Each value is read with a null default, so an absent key yields null for the LDS key
        // logic and addProp to handle.
        mainDb_name = mainDb_connMeta.getStringValue(META_DATABASENAME, null);
        mainDb_user = mainDb_connMeta.getStringValue(META_USERNAME, null);
        mainDb_password = mainDb_connMeta.getStringValue(META_PASSWORD, null);
        mainDb_ldsKey = mainDb_connMeta.getStringValue(META_LDS_KEY, null);
        mainDb_platform = mainDb_connMeta.getStringValue(META_PLATFORM, null);
        mainDb_driverSet = mainDb_connMeta.getStringValue(META_DRIVER_SET, null);

        // TableIncludeList sits directly under MainDatabase, not under ConnectionOptions. Either
        // array may be present without the other.
        AgMetaData mainDb_tableMeta = mainDb_rootMeta.findChild(METATYPE_TABLE_INCLUDE_LIST, null, null);
        if (mainDb_tableMeta != null) {
            mainDb_tableNames = mainDb_tableMeta.getStringArrayValue(META_TABLE_NAME_LIST);
            mainDb_tablePatterns = mainDb_tableMeta.getStringArrayValue(META_TABLE_NAME_PATTERNS);
        }
   
        // For the main database, OtherDriver is looked up only inside ConnectionOptions. Without
        // it, no JDBC URL or attributes are set.
        AgMetaData mainDb_otherMeta = mainDb_connMeta.findChild(METATYPE_OTHER_DRIVER, null, null);
        if (mainDb_otherMeta != null)
        {
            mainDb_jdbcUrl =  mainDb_otherMeta.getStringValue(META_JDBC_URL, null);
            mainDb_jdbcUrlAttributes =  mainDb_otherMeta.getStringValue(META_JDBC_URL_ATTRIBUTES, null);
        }

        // If in shadowed mode, read the shadow database details.
        if (isShadowed)
        {
            // In shadowed mode, the SystemTablesDatabase section and its ConnectionOptions are
            // required, just as the main sections are.
            AgMetaData shadowDb_rootMeta = rootMeta.findChild(METATYPE_SYSTEM_TABLES_DATABASE, null, null);
            if (shadowDb_rootMeta == null)
            {
                throw new AgoException(Resources.getIC(), 
                                       Resources.ERR_NO_SYS_INFO);
            }

            AgMetaData shadowDb_connMeta = shadowDb_rootMeta.findChild(METATYPE_CONNECTION_OPTIONS, null, null);
            if (shadowDb_connMeta == null)
            {
                throw new AgoException(Resources.getIC(), 
                                       Resources.ERR_NO_SYS_CONN_INFO);
            }

            shadowDb_name = shadowDb_connMeta.getStringValue(META_DATABASENAME, null);
            shadowDb_user = shadowDb_connMeta.getStringValue(META_USERNAME, null);
            shadowDb_password = shadowDb_connMeta.getStringValue(META_PASSWORD, null);
            shadowDb_ldsKey = shadowDb_connMeta.getStringValue(META_LDS_KEY, null);
            shadowDb_platform = shadowDb_connMeta.getStringValue(META_PLATFORM, null);
            shadowDb_driverSet = shadowDb_connMeta.getStringValue(META_DRIVER_SET, null);
            
            // With the shadow database, the OtherDriver section can be defined either
            // under ConnectionOptions or immediately under the SystemTablesDatabase
            // section. Look in ConnectionOptions first.
            AgMetaData shadowDb_otherMeta = shadowDb_connMeta.findChild(METATYPE_OTHER_DRIVER, null, null);
            if (shadowDb_otherMeta == null)
            {
                shadowDb_otherMeta = shadowDb_rootMeta.findChild(METATYPE_OTHER_DRIVER, null, null);
            }
            if (shadowDb_otherMeta != null)
            {
                shadowDb_jdbcUrl =  shadowDb_otherMeta.getStringValue(META_JDBC_URL, null);
                shadowDb_jdbcUrlAttributes =  shadowDb_otherMeta.getStringValue(META_JDBC_URL_ATTRIBUTES, null);
            }
        }
        // -------------------- END DATABASE NAME, USER AND PASSWORD --------------------

        // Set the name of the main database.
        m_dbName = mainDb_name;

        // -------------------- LDS KEY --------------------
        // Validate LDS key or get LDS key from platform.        
        if (mainDb_ldsKey != null)
        {
            // A key given in the file must appear in the server's LDS key list. When the file
            // gives none, the key is found from the platform and driver set, and both are then
            // required.
            validateLdsKey(mainDb_ldsKey, false);
        }
        else 
        {
            // Never assigns null, because getLdsKeyForPlatform throws instead of returning null.
            // LDSKey is therefore always added to the hash.
            mainDb_ldsKey = getLdsKeyForPlatform(mainDb_platform, mainDb_driverSet, false);
        }

        // The shadow key follows the same rule, with errors that name the system database instead
        // of the main one.
        if (isShadowed)
        {
            if (shadowDb_ldsKey != null) 
            {
                validateLdsKey(shadowDb_ldsKey, true);
            } 
            else 
            {
                shadowDb_ldsKey = getLdsKeyForPlatform(shadowDb_platform, shadowDb_driverSet, true);
            }
        }
        // -------------------- END LDS KEY --------------------

        // All settings are ok, build the properties hash.
        m_propsHash = new Hashtable();
       
        // IsShadowed is always stored, including when it is false.
        m_propsHash.put("IsShadowed", new Boolean(isShadowed));

        // Main database properties.
        addProp(META_DATABASENAME,     false,    "DBName",         mainDb_name);
        // Entries passed with a META_ key are required, so a null value throws with that key in
        // the message. Order matters: an earlier missing value stops later entries from being
        // added.
        addProp(META_USERNAME,         false,    "DBUser",         mainDb_user);
        addProp(META_PASSWORD,         false,    "DBPassword",     mainDb_password);
        // A null metaDataKey marks an optional entry, whose null value is simply left out. For
        // example, a file without OtherDriver produces no JDBCURL or JDBCURLattr entry.
        addProp(null,   false,   "JDBCURL",     mainDb_jdbcUrl);
        addProp(null,   false,   "JDBCURLattr",
              mainDb_jdbcUrlAttributes);
        addProp(null,                  false,    "LDSKey",       mainDb_ldsKey);
        // The table lists go into the hash as String arrays, not joined strings.
        addProp(null,                  false,    "TableListProp",   mainDb_tableNames);
        addProp(null,                  false,    "TableListPatternsProp",   mainDb_tablePatterns);

        // Shadow database properties.
        if (isShadowed)
        {
            // The shadow database has its own required name, user and password, stored under
            // s-prefixed hash keys.
            addProp(META_DATABASENAME, true,     "sDBName",         shadowDb_name);
            addProp(META_USERNAME,     true,     "sDBUser",         shadowDb_user);
            addProp(META_PASSWORD,     true,     "sDBPassword",     shadowDb_password);
            addProp(null,true,     "sJDBCURL",     shadowDb_jdbcUrl);
            addProp(null,true,     "sJDBCURLattr",
                  shadowDb_jdbcUrlAttributes);
            addProp(null, true,    "sLdsKey",       shadowDb_ldsKey);
        }
        
    }


    /**
     * Adds a metadata property value to the property hash.
     * @param String metaDataKey (or null if no key specified)
     * @param boolean isShadowedDbProp
     * @param String hashKey
     * @param Object hashValue
     */
    private void addProp(String metaDataKey, 
                         boolean isShadowedDbProp, 
                         String hashKey, 
                         Object hashValue) 
        throws AgoException
    {
        // Every caller in processMetaData passes a literal key, so a null here can only come from
        // a new caller.
        if (hashKey == null) 
        {
            throw new AgoException("Internal Error: A null hash key "
                + "was passed to the addProp() method.");
        }

        // For a null value, the exception type depends only on whether a metadata key was given.
        // isShadowedDbProp only chooses between the main and system database messages.
        if (hashValue == null) 
        {
            /*
             * Value is null, don't add it, but raise exception 
             * if it's a missing required value.
             */
            if (metaDataKey != null) 
            {
                int msgId = 
                    isShadowedDbProp ?
                        Resources.ERROR_REQUIRED_PROP_NOT_SPECIFIED_SYSTEM_DB :
                        Resources.ERROR_REQUIRED_PROP_NOT_SPECIFIED_MAIN_DB;

                throw new AgoException(null,
                                       Resources.getIC(),
                                       msgId,
                                       metaDataKey,
                                       null);
            } 
        }
        else 
        {
            // Value is not null, add it.
            m_propsHash.put(hashKey, hashValue);
        }
    }


    /**
     * Get LDS key for given platform name and driver set.
     */
    private String getLdsKeyForPlatform(String platform, 
                                        String driverSet, 
                                        boolean systemDatabase) 
        throws AgoException 
    {
        // Both values are needed to identify a platform, so missing either one is reported as an
        // underspecified data source.
        if (platform == null || driverSet == null) 
        {
            int msgId = 
                systemDatabase ?
                    Resources.ERROR_DATASOURCE_UNDERSPECIFIED_SYSTEM_DB :
                    Resources.ERROR_DATASOURCE_UNDERSPECIFIED_MAIN_DB;

            throw new AgoException(Resources.getIC(), msgId);
        }
        
        String validLdsKey = null;
        // The first platform whose name and driver set both match exactly wins, and the
        // comparisons are case-sensitive.
        Enumeration platformEnum = m_admServer.getDatabasePlatformList();
        while (platformEnum.hasMoreElements())
        {
             AgiAdmDatabasePlatform admPlatform = 
                (AgiAdmDatabasePlatform)platformEnum.nextElement();
             if (platform.equals(admPlatform.getName()) &&
                 driverSet.equals(admPlatform.getDriverSet()))
             {
                 validLdsKey = admPlatform.getLdsKey();
                 break;
             }            
        }

        // A null result means no platform matched, and the error names the platform and driver set
        // that were tried.
        if (validLdsKey == null) 
        {
            int msgId = 
                systemDatabase ?
                    Resources.ERROR_LDS_KEY_NOT_FOUND_SYSTEM_DB: 
                    Resources.ERROR_LDS_KEY_NOT_FOUND_MAIN_DB;

            throw new AgoException(null,
                                   Resources.getIC(),
                                   msgId,
                                   platform,
                                   driverSet);
        }

        return validLdsKey;
    }


    /**
     * Validate LDS key
     */
    private void validateLdsKey(String ldsKey, 
                                boolean systemDatabase)
        throws AgoException
    {
        // processMetaData only calls this with a non-null key, so this guards against future
        // callers.
        if (ldsKey == null) 
        {
            throw new AgoException("Internal Error: A null LDS key "
                + "was passed to the validateLdsKey() method.");
        }

        // Scans the server's LDS key list linearly and returns at the first exact, case-sensitive
        // match.
        Enumeration ldsKeyEnum = m_admServer.getLdsKeyList();
        while (ldsKeyEnum.hasMoreElements()) 
        {
            String testLdsKey = (String)ldsKeyEnum.nextElement();
            if (ldsKey.equals(testLdsKey)) 
            {
                return;
            }
        }
    
        // Reached only when no listed key matches. The message includes the rejected key and which
        // database it belonged to.
        int msgID = systemDatabase ? 
            Resources.ERROR_INVALID_LDS_KEY_SYSTEM_DB : 
            Resources.ERROR_INVALID_LDS_KEY_MAIN_DB;
        throw new AgoException(null, Resources.getIC(), msgID, ldsKey, null);
    }

    /**
     * Prints usage for the command
     */
    public void printUsage(PrintStream out)
    {
        // Builds the usage text with the command name "AddDatabase" as its first message argument.
        out.println(Resources.getIC().buildMessage(Resources.ADD_DATABASE_USAGE,
                                                   "AddDatabase", 
                                                   null));
    }

    /**
     * The description of the command, used by help.
     */
    public String getCommandDescription()
    {
        // Returns the localized description string for the help listing.
        return Resources.getIC().getString(Resources.ADD_DATABASE_DESCRIPTION);
    }
}
