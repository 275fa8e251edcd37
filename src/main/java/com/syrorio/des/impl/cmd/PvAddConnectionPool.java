/*
 * Adds a JDBC or connector connection pool to a named server, built from command-line switches. go
 * reads the server and pool name and rejects a name already present in either of two pool
 * listings. It then requires exactly one of the J and C type switches and calls the matching type
 * loader followed by the common loader, all of which write into the shared m_props table. Only
 * after every check passes does it connect to the server URL and submit the pool name, type string
 * and m_props in one addConnectionPool call. getConfigPropsFromString turns the p text into a
 * Properties object for either loader.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rts.adminapi.AgiAdmResourceAdapter;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminclient.AgAdmin;
import com.syrorio.rts.adminclient.PvAdmConnectionPool;

import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Adds a connection pool to the server.
 */
class PvAddConnectionPool extends AgoProcessor {

    /**
     * Switch names are case-sensitive: J selects a JDBC pool while j carries its URL, and A is the
     * user while a is the URL attribute string.
     */
    public static final String FLAG_CP_TYPE_JDBC          = "J";
    public static final String FLAG_CP_TYPE_CONNECTOR     = "C";
    public static final String FLAG_IS_NON_XA             = "N";
    public static final String FLAG_MIN_CONN              = "m";
    public static final String FLAG_MAX_CONN              = "x";
    public static final String FLAG_IDLE_CONN_TIMEOUT     = "t";
    public static final String FLAG_CONN_WAIT_TIMEOUT     = "w";
    public static final String FLAG_LOGGING_LEVEL         = "v";
    public static final String FLAG_XA_POOLING            = "z";
    public static final String FLAG_USER                  = "A";
    public static final String FLAG_PASSWD                = "W";
    public static final String FLAG_PROPERTIES            = "p";
    public static final String FLAG_USAGE                 = "?";
    /**
     * These are positional indexes: the server comes first and the pool name second, and go reads
     * both through getArgumentData.
     */
    public static final int ARG_SERVER                    = 0;
    public static final int ARG_POOL_NAME                 = 1;

    /* flags used for JDBC connection pools */
    public static final String FLAG_DRIVER_CLASS_NAME     = "d";
    public static final String FLAG_JDBC_URL              = "j";
    public static final String FLAG_JDBC_ATTR             = "a";
    public static final String FLAG_CPDS_CLASS_NAME       = "k";
    public static final String FLAG_XADS_CLASS_NAME       = "g";
    public static final String FLAG_LDS_KEY               = "l";

    /* flags used for Connector connection pools */
    public static final String FLAG_RA_NAME               = "r";


    /**
     * The load methods fill this table, and go passes it whole to addConnectionPool; nothing
     * clears it, so entries from an earlier go on the same instance remain.
     */
    private Hashtable m_props = new Hashtable();

    /**
     * go sets this before any loader runs; loadConnectorConnectionPoolProperties reads it to list
     * resource adapters, so that loader cannot run before go has set it.
     */
    private AgiAdmServer m_admServer;

    /**
     * Default constructor
     */

    public PvAddConnectionPool() {
    }

    /**
     * Print usage information
     */
    public void printUsage(PrintStream out) {
        // The usage text comes from a resource key, with "AddCP" passed as the first message
        // argument.
        out.println(Resources.getIC().buildMessage(Resources.USAGE_ADD_CONNECTION_POOL, "AddCP", null));
    }

    /**
     * Return description of command
     */
    public String getCommandDescription() {
        return Resources.getIC().getString(Resources.HINT_ADD_CONNECTION_POOL);

    }

    /**
     * Return list of AgoArgument objects
     */
    public AgoArgument[] getArguments() {
        // Every switch and positional argument that go queries is declared here; the integer-typed
        // entries are the ones loadConnectionPoolProperties casts to Integer.
        AgoArgument[] args = {
            new AgoArgument(FLAG_USAGE),
            new AgoArgument(FLAG_CP_TYPE_JDBC),
            new AgoArgument(FLAG_CP_TYPE_CONNECTOR),
            new AgoArgument(FLAG_IS_NON_XA),
            new AgoArgument(FLAG_MIN_CONN, AgoArgument.TYPE_INTEGER),
            new AgoArgument(FLAG_MAX_CONN, AgoArgument.TYPE_INTEGER),
            new AgoArgument(FLAG_IDLE_CONN_TIMEOUT, AgoArgument.TYPE_INTEGER),
            new AgoArgument(FLAG_CONN_WAIT_TIMEOUT, AgoArgument.TYPE_INTEGER),
            new AgoArgument(FLAG_LOGGING_LEVEL, AgoArgument.TYPE_INTEGER),
            new AgoArgument(FLAG_XA_POOLING),
            new AgoArgument(FLAG_USER, AgoArgument.TYPE_STRING),
            new AgoArgument(FLAG_PASSWD, AgoArgument.TYPE_STRING),
            new AgoArgument(FLAG_PROPERTIES, AgoArgument.TYPE_STRING),
            new AgoArgument(ARG_SERVER, AgoArgument.TYPE_SERVER),
            new AgoArgument(ARG_POOL_NAME, AgoArgument.TYPE_STRING),
            /* JDBC connection pools */
            new AgoArgument(FLAG_DRIVER_CLASS_NAME, AgoArgument.TYPE_STRING),
            new AgoArgument(FLAG_JDBC_URL, AgoArgument.TYPE_STRING),
            new AgoArgument(FLAG_JDBC_ATTR, AgoArgument.TYPE_STRING),
            new AgoArgument(FLAG_CPDS_CLASS_NAME, AgoArgument.TYPE_STRING),
            new AgoArgument(FLAG_XADS_CLASS_NAME, AgoArgument.TYPE_STRING),
            new AgoArgument(FLAG_LDS_KEY, AgoArgument.TYPE_STRING),
            /* Connector connection pools */
            new AgoArgument(FLAG_RA_NAME, AgoArgument.TYPE_STRING)
        };
        return args;
    }

    /**
     * Defines the behavior of this processor.
     */
    public int go(AgoArgument[] args) throws Exception {
        // This stores the parsed arguments so that the hasSwitch and getArgumentData calls below
        // answer from them.
        super.setArguments(args);

        // It stays null until one of the type switches picks the pool kind.
        String       type                  = null;
        String       server                = (String) getArgumentData(ARG_SERVER);
        String       poolName              = (String) getArgumentData(ARG_POOL_NAME);

        // Missing positional arguments are usage errors, while a missing admin object further down
        // is raised as a system error.
        if (server == null) {
            throw new AgoUsageException(Resources.getIC(), Resources.ERROR_NO_SERVER);
        }

        if (poolName == null) {
            throw new AgoUsageException(Resources.getIC(), Resources.ERROR_NO_POOL_NAME);
        }

        // The admin object is looked up by the raw server argument, before any validation of the
        // type switches.
        m_admServer = AgAdmin.getServer(server);
        if (m_admServer == null) {
            throw new AgoUnrecoverableSystemException(null, Resources.getIC(), Resources.ERROR_NULL_SERVER_ADMIN_OBJECT);
        }


        // check if a connection pool could be found with the same name
        Enumeration connectionPools = m_admServer.getConnectionPools(12);
        // The comparison ignores case, so an existing pool "Sales" blocks a new "sales"; a clash
        // in the listing fetched with 12 is reported as an existing connection pool.
        PvAdmConnectionPool cp = null;
        while (connectionPools.hasMoreElements()) {
            cp = (PvAdmConnectionPool) connectionPools.nextElement();
            if (cp.getName().equalsIgnoreCase(poolName)) {
                throw new AgoUnrecoverableSystemException(null, Resources.getIC(), Resources.ERROR_CP_ALREADY_EXISTS, cp.getName(), null );
            }
        }

        // check if a connection pool could be found with the same name
        connectionPools = m_admServer.getConnectionPools(2);
        // The same case-insensitive check runs against the listing fetched with 2, but a clash
        // there is reported as an existing database.
        cp = null;
        while (connectionPools.hasMoreElements()) {
            cp = (PvAdmConnectionPool) connectionPools.nextElement();
            if (cp.getName().equalsIgnoreCase(poolName)) {
                throw new AgoUnrecoverableSystemException(null, Resources.getIC(), Resources.ERROR_DATABASE_ALREADY_EXISTS, cp.getName(), null );
            }
        }

        // check if mutually exclusive options have been used
        if (hasSwitch(FLAG_CP_TYPE_JDBC) && hasSwitch(FLAG_CP_TYPE_CONNECTOR) ) {
            // cannot support both connection types
            throw new AgoUsageException(Resources.getIC(), Resources.ERROR_MULTIPLE_CP_TYPES);
        }

        // check which type of connection pool is to be added.
        if (hasSwitch(FLAG_CP_TYPE_JDBC)) {
	    // this is a JDBC connection pool
	    loadJdbcConnectionPoolProperties();
	    // This type string is sent to the server for JDBC pools.
	    type  = "FloatingConnectionPool";
	}
	else if (hasSwitch(FLAG_CP_TYPE_CONNECTOR)) {
            // this is a Connector connection pool
	    loadConnectorConnectionPoolProperties();
	    // This type string is sent to the server for connector pools.
	    type = "ConnectorConnectionPool";
        } else {
	    // Neither type switch was given; giving both was already refused above.
	    throw new AgoUsageException(Resources.getIC(), Resources.ERROR_NO_CP_TYPE);
	}

	// Load the properties common to all connection pools.
        loadConnectionPoolProperties();


        // connect to the server
        URL serverURL = new URL(server + "/");
        AgRuntime.connect(serverURL);

        // The pool name, type string and whole m_props table go to the server in a single call.
        m_admServer.addConnectionPool(poolName, type, m_props);

        m_display.displayStatus(Resources.getIC().buildMessage(Resources.INFO_CONNECTION_POOL_ADDED_OK, poolName, null));
        // Every failure path in go throws, so 0 is the only value it returns.
        return 0;
    }


    /**
     * Load the common properties of a connection pool.
     */
    private void loadConnectionPoolProperties() throws AgoUsageException {
	// IsXA defaults to true and is false only when the N switch is present.
	m_props.put("IsXA",             new Boolean(!hasSwitch(FLAG_IS_NON_XA)));

	if (hasSwitch(FLAG_MIN_CONN)) {
            m_props.put("MinConns",         (Integer) getArgumentData(FLAG_MIN_CONN));
	}else{
	    // Without the switch MinConns falls back to 2, and MaxConns below falls back to 10.
	    m_props.put("MinConns", new Integer(2));
	}

	if (hasSwitch(FLAG_MAX_CONN)) {
            m_props.put("MaxConns",         (Integer) getArgumentData(FLAG_MAX_CONN));
	}else{
	    m_props.put("MaxConns", new Integer(10));
	}

	// The two timeouts and the logging level have no default; an absent switch leaves its key out
	// of m_props.
	if (hasSwitch(FLAG_IDLE_CONN_TIMEOUT)) {
            m_props.put("IdleConnTimeout", (Integer) getArgumentData(FLAG_IDLE_CONN_TIMEOUT));
	}

	if (hasSwitch(FLAG_CONN_WAIT_TIMEOUT)) {
            m_props.put("ConnWaitTimeout", (Integer) getArgumentData(FLAG_CONN_WAIT_TIMEOUT));
	}

	if (hasSwitch(FLAG_LOGGING_LEVEL)) {
            m_props.put("LoggingLevel", (Integer) getArgumentData(FLAG_LOGGING_LEVEL));
	}

        // FLAG_XA_POOLING requires no value to be specified.
        // If the -z flag is specified, m_props should be set to 'true' otherwise 'false'
        m_props.put("XAPooling", new Boolean(hasSwitch(FLAG_XA_POOLING)));
    }


    /**
     * Load the properties of a Connector connection pool specifically.
     */
    private void loadConnectorConnectionPoolProperties() throws Exception {

        // Connector pools require both user and password, and the first missing one stops the
        // command before the adapter lookup.
        if (hasSwitch(FLAG_USER)) {
            m_props.put("User", (String) getArgumentData(FLAG_USER));
        } else {
            throw new AgoUsageException(Resources.getIC(), Resources.ERROR_NO_USER);
        }

        if (hasSwitch(FLAG_PASSWD)) {
            m_props.put("Passwd", (String) getArgumentData(FLAG_PASSWD));
        } else {
            throw new AgoUsageException(Resources.getIC(), Resources.ERROR_NO_PASSWORD);
        }

        if (hasSwitch(FLAG_RA_NAME)) {
	    String raName = (String) getArgumentData(FLAG_RA_NAME);
            // check if a resource adapter exists with the specified name
            Enumeration resourceAdapters = m_admServer.getResourceAdapters();
            // The name must match a server resource adapter, ignoring case; a null enumeration
            // counts as no adapters, so the name is then reported as unknown.
            boolean raExists = false;
            if (null != resourceAdapters) {
                AgiAdmResourceAdapter ra = null;
                while (resourceAdapters.hasMoreElements()) {
                    ra = (AgiAdmResourceAdapter) resourceAdapters.nextElement();
                    if(raName.equalsIgnoreCase(ra.getName())) {
                        raExists = true;
                        break;
                    }
                }
	    }
            if (!raExists) {
                throw new AgoUnrecoverableSystemException(null, Resources.getIC(), Resources.ERROR_RA_NAME_UNKOWN, raName, null);
            }

            // The value is stored as the user typed it, not in the adapter's own spelling.
            m_props.put("ResourceAdapterName", (String) getArgumentData(FLAG_RA_NAME));

            // check to see properties associated with the ManagedConnectionFactory
            if (hasSwitch(FLAG_PROPERTIES)) {
                String propertyListString = (String) getArgumentData(FLAG_PROPERTIES);

                // In this branch the p text becomes the managed connection factory's configuration
                // properties and is optional.
                m_props.put("ManagedConnectionFactoryConfigurationProperties", getConfigPropsFromString(propertyListString));
            }

        } else {
            // The r switch is mandatory for connector pools.
            throw new AgoUsageException(Resources.getIC(), Resources.ERROR_NO_RA_NAME);
        }
    }

    /**
     * Load the properties of a JDBC connection pool specifically.
     */
    private void loadJdbcConnectionPoolProperties() throws AgoUsageException {

        // JDBC pools require both user and password, checked before the driver or datasource
        // options.
        if (hasSwitch(FLAG_USER)) {
            m_props.put("User", (String) getArgumentData(FLAG_USER));
        } else {
            throw new AgoUsageException(Resources.getIC(), Resources.ERROR_NO_USER);
        }

        if (hasSwitch(FLAG_PASSWD)) {
            m_props.put("Passwd", (String) getArgumentData(FLAG_PASSWD));
        } else {
            throw new AgoUsageException(Resources.getIC(), Resources.ERROR_NO_PASSWORD);
        }

	// Check various connection pooling types.

	// 1) Floating connection pools using JDBC drivers
	if (hasSwitch(FLAG_DRIVER_CLASS_NAME)) {
	    // The branches are tried in order, so a driver class wins and any datasource class
	    // switches are then ignored; this branch refuses an LDS key and requires a JDBC URL, and
	    // it stores the attribute string only alongside that URL.
	    if (hasSwitch(FLAG_LDS_KEY)) {
		throw new AgoUsageException(Resources.getIC(), Resources.ERROR_DRIVER_CLASS_NAME_AND_LDS_KEY);
	    }
	    m_props.put("JdbcDriver", (String) getArgumentData(FLAG_DRIVER_CLASS_NAME));
	    if (hasSwitch(FLAG_JDBC_URL)) {
		m_props.put("JdbcURL", (String) getArgumentData(FLAG_JDBC_URL));
		if (hasSwitch(FLAG_JDBC_ATTR)) {
		    m_props.put("JdbcURLAttr", (String) getArgumentData(FLAG_JDBC_ATTR));
		}
	    } else {
		throw new AgoUsageException(Resources.getIC(), Resources.ERROR_URL_MUST_BE_SPECIFIED);
	    }
	} //end 1)
        // 2) Floating or XA connection pools using connection pool or XA datasources
	else if(hasSwitch(FLAG_XADS_CLASS_NAME) || hasSwitch(FLAG_CPDS_CLASS_NAME)){
	    // Check which kind of datasource classes it is.
	    if(hasSwitch(FLAG_XADS_CLASS_NAME))
		m_props.put("XADataSource", (String) getArgumentData(FLAG_XADS_CLASS_NAME));

	    // The second branch accepts either or both datasource class switches, each stored under
	    // its own key, and the p text is optional.
	    if(hasSwitch(FLAG_CPDS_CLASS_NAME))
		m_props.put("ConnectionPoolDataSource", (String) getArgumentData(FLAG_CPDS_CLASS_NAME));

            // check to see properties associated with the data source
            if (hasSwitch(FLAG_PROPERTIES)) {
                String propertyListString = (String) getArgumentData(FLAG_PROPERTIES);

	        // A malformed p string throws here, before the datasource properties are stored.
	        Properties configProps = getConfigPropsFromString(propertyListString);
                m_props.put("PoolDataSourceConfigProps", configProps);
            }
	} //end 2)
        // 3) Floating connection pools using JNDI data sources
	else if (hasSwitch(FLAG_LDS_KEY)) {
	    // The third branch runs only with no driver class and no datasource class; exactly one of
	    // a JDBC URL or p text must follow the LDS key.
	    m_props.put("LDSKey", (String) getArgumentData(FLAG_LDS_KEY));
	    if (hasSwitch(FLAG_JDBC_URL) && hasSwitch(FLAG_PROPERTIES) ) {
		// cannot support both
		throw new AgoUsageException(Resources.getIC(), Resources.ERROR_LDS_KEY_BUT_JDBC_URL_AND_CONFIG_PROPS);
	    }
	    if (hasSwitch(FLAG_JDBC_URL)) {
	        m_props.put("JdbcURL", (String) getArgumentData(FLAG_JDBC_URL));
		if (hasSwitch(FLAG_JDBC_ATTR)) {
		    m_props.put("JdbcURLAttr", (String) getArgumentData(FLAG_JDBC_ATTR));
		}
	    } else if (hasSwitch(FLAG_PROPERTIES)) {
                String propertyListString = (String) getArgumentData(FLAG_PROPERTIES);

                // check to see properties associated with the datasource
                Properties configProps = getConfigPropsFromString(propertyListString);
                m_props.put("PoolDataSourceConfigProps", configProps);
	    } else {
		// An LDS key with neither a JDBC URL nor p text is refused.
		throw new AgoUsageException(Resources.getIC(), Resources.ERROR_LDS_KEY_BUT_NOT_JDBC_URL_NOR_CONFIG_PROPS);
	    }
	} //end 3)
	// Finally
	else {
	    // cannot support the combination.
	    throw new AgoUsageException(Resources.getIC(), Resources.ERROR_NO_JDBC_DRIVER_OR_LDS_KEY);
	}
    }

    /**
     * Parses whitespace-separated key=value tokens into Properties, and null input gives null
     * rather than an empty set.
     */
    private Properties getConfigPropsFromString(String propertyListString) throws AgoUsageException {
        if(propertyListString == null) {
            return null;
        }
        Properties configProps = new Properties();
        // With no delimiter argument, StringTokenizer splits on spaces, tabs, newlines, carriage
        // returns and form feeds, so values cannot contain whitespace.
        StringTokenizer st01 = new StringTokenizer(propertyListString);
        while(st01.hasMoreTokens()) {
            String tok01 = st01.nextToken();
            StringTokenizer st02 = new StringTokenizer(tok01, "=");
            // Empty pieces are dropped, so "a" and "=b" both yield one part and fail, while "a==b"
            // yields two parts and passes as a→b.
            if(st02.countTokens() < 2) {
                throw new AgoUsageException(null, Resources.getIC(), Resources.ERROR_MALFORMED_PROPERTY_LIST, propertyListString, null );
            }
            int size02 = st02.countTokens();
            String[] tokenArray = new String[size02];
            for (int ii = 0; ii < size02; ii++) {
                tokenArray[ii] = st02.nextToken();
            }
            // Every key in a "k1=k2=...=value" token is set to the last value of that token.
            for (int ii = 0; ii < (size02 - 1); ii++) {
                // For "a=1 b=x=2" this sets a→1, then b→2 and x→2; a key repeated in a later token
                // overwrites the earlier value.
                configProps.setProperty(tokenArray[ii], tokenArray[size02 - 1]);
            }
        }
        // An empty or all-whitespace string yields an empty Properties, not null.
        return configProps;
    }

}
