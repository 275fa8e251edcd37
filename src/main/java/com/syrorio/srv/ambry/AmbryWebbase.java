/*
 * Manages one webbase: a system database that stores its configuration and schema, and a user data
 * database that may be the same database or a separate "shadowed" one. Each instance keeps a pool
 * per database, a per-session table of reference-counted shared connections, a cached schema tree
 * guarded by its own monitor, and one ObjectHolder per table or view. The constructor only records
 * the info entries; initialize must run before any connection or schema call, and shutdown clears
 * every reference. Static methods create, inspect and update the info entries and system tables.
 * Log calls from other webbases are forwarded to the webmaster webbase.
 */
package com.syrorio.srv.ambry;

import com.syrorio.db.api.AgiDBPlatform;
import com.syrorio.db.api.DBNotSupportedException;
import com.syrorio.db.util.AgDBMSPlatformMgr;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgTimerManager;
import com.syrorio.rt.util.AgiStatistics;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.ByteBufferOutputStream;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rt.util.UUID;
import com.syrorio.rt.util.VectorMisc;
import com.syrorio.rts.expreval.TreeExpression;
import com.syrorio.rts.rtsutil.AgoStatistics;
import com.syrorio.rts.rtsutil.DBMDUtil;
import com.syrorio.rts.rtsutil.DBMisc;
import com.syrorio.rts.rtsutil.SecurityHelper;
import com.syrorio.srv.api.AgiEJB2Container;
import com.syrorio.srv.api.AgiEJBContainer;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.api.AgiTableResourceCreator;
import com.syrorio.srv.api.AgoBusObjsStats;
import com.syrorio.srv.api.AgoWebbaseStats;
import com.syrorio.srv.busobj.ObjectHolder;
import com.syrorio.srv.dbpool.AgConnectionSet;
import com.syrorio.srv.dbpool.AgDataSource;
import com.syrorio.srv.dbutil.AgInfo;
import com.syrorio.srv.dbutil.ContentHelper;
import com.syrorio.srv.dbutil.ErrorLogHelper;
import com.syrorio.srv.dbutil.InfoHelper;
import com.syrorio.srv.dbutil.JDBCDriverNotFound;
import com.syrorio.srv.dbutil.LogHelper;
import com.syrorio.srv.dbutil.MalformedDBEnvException;
import com.syrorio.srv.dbutil.PvDBMeta;
import com.syrorio.srv.dbutil.PvDatabase;
import com.syrorio.srv.dbutil.ResourceAccessRights;
import com.syrorio.srv.dbutil.ResourceHelper;
import com.syrorio.srv.dbutil.SybInfoHelper;
import com.syrorio.srv.dbutil.TraceLogHelper;
import com.syrorio.srv.dbutil.dbEnv;
import com.syrorio.srv.fulltextsearch.FullTextIndexer;
import com.syrorio.srv.http.ServerSession;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.sql.AgConnection;
import com.syrorio.srv.sql.AgConnectionFactory;
import com.syrorio.srv.sql.Informix.Cloudscape.CloudscapeHelper;
import com.syrorio.srv.trans.AgTransactionManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * An instance is usable only between initialize and shutdown. The connection getters dereference
 * the pool fields that initialize assigns and shutdown sets to null.
 */
public class AmbryWebbase extends BaseObject
{
    static final String s_DEFAULT_DBDRIVER = "com.syrorio.srv.sql.db";
    static final String PROP_DEFAULT_OBJECT = "DefaultObject";
    static final String PROP_NEXT_OBJECT = "NextObject";
    static final String PROP_VALID_WEBBASES = "PROP_VALID_WEBBASES";

    /**
     * Table read by getMetaDataFromObjectStore. The key is passed together with the column names
     * OBJ_Store and OBJ_Name.
     */
    static final String s_OBJECTSTORE_TABLE = "AgObjects";

    /**
     * Starting pool sizes, replaced by setConnectionConfigs. initialize uses them as defaults for
     * both pools, and createInfoEntry substitutes them for non-positive counts.
     */
    static int g_minDBConnectionCount = 2;
    static int g_maxDBConnectionCount = 2;
    /**
     * Source of per-database pool-size overrides read in initialize. While it is null, only the
     * static defaults are used.
     */
    static PropertiesHelper g_propsHelper = null;

	/**
	 * SQL debug level. Any value above 0 enables the console traces in createWebbase and
	 * showVector. A value above 1 also switches on pool debugging, just as any positive
	 * g_DBConnDebug does.
	 */
	static int g_SQLDebug = 0;
    static int g_DBConnDebug = 0;

    /**
     * Result limits and the timer manager are only stored and returned here, for use by other
     * classes. The row limit starts at -1 and the timeout at 0.
     */
    static int g_resultMaxRows = -1;
    static int g_resultTimeout = 0;
    static AgTimerManager g_resultTM = null;

    static AmbryGCCount g_gccount = new AmbryGCCount();

    /**
     * Set only by the constructor, and only when a separate data info entry is given. It decides
     * whether two pools and two session tables exist, or whether the data fields alias the system
     * ones.
     */
    boolean m_shadowed;
    /**
     * Both flags start true. initialize overwrites them from the platform's
     * SUPPORTED/SharedConnections metadata, and they then choose between per-session shared
     * connections and exclusive pool connections.
     */
    boolean m_db_supports_shared_connections = true;
    boolean m_user_db_supports_shared_connections = true;
    dbEnv  m_dbEnv;		     // system database environment (for storing webbase config information)
    AgiConnectionSet m_dbConns;	     // connection set for the system database
    /**
     * Maps a session object to its AmbrySharedConnection. Every access is synchronized on the
     * table itself, and an entry lives only while its reference count is above zero.
     */
    Hashtable m_dbSessConns; // connection by session
    dbEnv  m_dataEnv;		     // user database environment (for storing the user's actual data)
    AgiConnectionSet m_dataConns;	     // connection set for the user's database (points to m_dbConns if m_shadowed == false)
    Hashtable m_dataSessConns; // connection by session (points to m_dbSessConns if m_shadowed == false)
    private String m_dbname;			// user's database name (m_dataEnv name)
    private String m_sysDBName;		// system database name (if m_shadowed==true, this is different from m_dbname)
    /**
     * Always taken from the system info entry, even when the data database is separate.
     */
    UUID m_uuid;
    /**
     * Access rights of the default object resource, loaded in initialize. It stays null if that
     * resource is not found.
     */
    ResourceAccessRights m_rar;

    /**
     * Also the lock for every schema read-modify-write in this class, exposed through
     * getDBSchemaMonitor. It is null until initialize, which is why the metadata getters check for
     * null.
     */
    AmbryDBSchema m_dbSchema = null;
    /**
     * Incremented on every cache change made here, including security changes on tables, and reset
     * to 0 by initialize. Callers can compare two readings to detect a change.
     */
    int m_dbSchemaChangeCount = 0;

    Object         m_rootResource = null;       // all webbases have their own root resource
    /**
     * Resource SID treated as the root. getURLForSID stops walking parents at it, and getRootSID
     * reloads it from the database only when it equals -1.
     */
    int            m_defaultObject = 0;
    String		   m_dbPlatform;
    String         m_dbVersion;

    AgInfo m_info;			// our entry in the system database
    AgInfo m_dataInfo;		// entry of the user's database, null if not shadowed

    /**
     * Keys are always lower-case table or view names. reinitObjectHolders replaces the whole
     * table, so code should not keep its own reference to it.
     */
    private Hashtable m_listeners = new Hashtable();

    private AgiEJBContainer m_ejbContainer;
    private AgiEJB2Container m_ejb2Container;

	// Statistics implementation

	AgiStatistics m_stats;
    AgiStatistics m_triggerStats;


    /**
     * With no data entry, both environments are one shared dbEnv object and both names equal the
     * system name. With a data entry, the data name and environment come from dataInfo, while the
     * UUID still comes from the system entry.
     */
    AmbryWebbase(AgInfo info, AgInfo dataInfo) throws MalformedDBEnvException
    {
        m_info = info;
        m_dataInfo = dataInfo;
        m_dbEnv = info.getDBEnv();

        if ( null == dataInfo )
        {
            m_dataEnv = m_dbEnv;
            m_dbname = info.getName();
            m_sysDBName = m_dbname;
            m_uuid = info.getUUID();
        }
        else
        {
            m_dataEnv = dataInfo.getDBEnv();
            m_shadowed = true;
            m_dbname = dataInfo.getName();
            m_sysDBName = info.getName();
            m_uuid = info.getUUID();
        }
        // When the webbase is not shadowed, m_dataEnv is the same object as m_dbEnv, so the system
        // environment is marked XA as well.
        m_dataEnv.setXA( true );

        m_stats = new AgoStatistics( m_dbname, "Statistics for database " + m_dbname, AgoWebbaseStats.getDescriptor() );

        // The ":OBJECTS" suffix keeps the business-object statistics name distinct from the
        // database statistics created just above.
        m_triggerStats =
            new AgoStatistics( m_dbname + ":OBJECTS", "Statistics for business objects of database " + m_dbname, AgoBusObjsStats.getDescriptor() );
    }

    /**
     * Both branches store the same two values, so the effect is: a positive minimum stores the
     * minimum and maximum exactly as given, while a minimum of 0 or below leaves the counts
     * unchanged. For example, (3, 10) gives 3/10, (5, 2) gives 5/2, and (0, 8) keeps the earlier
     * values. The properties helper is stored in every case.
     */
    public static void setConnectionConfigs(int minConnections, int maxConnections, PropertiesHelper propsHelper)
    {
        if(maxConnections < minConnections && minConnections > 0) {
            g_minDBConnectionCount = minConnections;
            g_maxDBConnectionCount = maxConnections;
        } else if(minConnections > 0) {
            g_minDBConnectionCount = minConnections;
            g_maxDBConnectionCount = maxConnections;
        }
        g_propsHelper = propsHelper;
    }

    /**
     * Sets up the connection sets and loads the webbase information and schema.
     */
    public void initialize(Hashtable objProps, String name, int minConns, int maxConns) 
    		throws DBXFailedToConnect, DBXFailedInitialization, SQLException, JDBCDriverNotFound
	{
		// Work happens in a fixed order: pool sizes, pools, a shared-connection probe on the data
		// database, the info lookup (with a one-time conversion), the platform profile, identifier
		// case, the schema cache, default-object rights and finally the object holders. Each later
		// step needs a pool or the info entry produced by an earlier one.
		AgConnection	dbConn = null;
		ResourceHelper rh = null;

        // Base initialization runs before any pool exists, so it cannot depend on this webbase's
        // connections.
        super.initialize(this, objProps);

        String s;

        // data connection defaults:
        int tmpMinDBConnectionCount = g_minDBConnectionCount;
        // Data pool sizes start from the static defaults. Per-database properties keyed by the
        // data database name can override them.
        int tmpMaxDBConnectionCount = g_maxDBConnectionCount;

        // system connection defaults:
        int tmpSMinDBConnectionCount = g_minDBConnectionCount;
        // System pool sizes start from the same defaults but are only overridden for a shadowed
        // webbase, because otherwise one pool serves both roles.
        int tmpSMaxDBConnectionCount = g_maxDBConnectionCount;

        if(null != g_propsHelper) {
            // webbase level config override for this db entry
            s = g_propsHelper.getDBProperty("http-server.com.sssw.srv.minDBConnections", getDBName(), false);
            if(null != s) {
                tmpMinDBConnectionCount = Integer.parseInt(s);
            }

            s = g_propsHelper.getDBProperty("http-server.com.sssw.srv.maxDBConnections", getDBName(), false);
            if(null != s) {
                tmpMaxDBConnectionCount = Integer.parseInt(s);
            }

            if(m_shadowed) {
            	s = g_propsHelper.getDBProperty("http-server.com.sssw.srv.minDBConnections", getSysDBName(), true);
            	if(null != s) {
            		// found a system db config setting
            		tmpSMinDBConnectionCount = Integer.parseInt(s);
            	}

            	s = g_propsHelper.getDBProperty("http-server.com.sssw.srv.maxDBConnections", getSysDBName(), true);
            	if(null != s) {
            		// found a system db config setting
            		tmpSMaxDBConnectionCount = Integer.parseInt(s);
            	}
            }
        } // null != g_propsHelper

        // Created before the branch so that the unshadowed path can alias the data session table
        // to it.
        m_dbSessConns = new Hashtable();

    	// Pool debugging is on when g_SQLDebug is above 1 or g_DBConnDebug is above 0. For
    	// example, levels 1 and 0 give false, and levels 2 and 0 give true.
    	boolean debug = (g_SQLDebug > 1) || g_DBConnDebug > 0;

    	if ( m_shadowed ) 
    	{
    		// use system level min and max database conn counts for the info db.
    		m_dbConns = new AgConnectionSet( m_dbEnv, tmpSMinDBConnectionCount, tmpSMaxDBConnectionCount, m_stats, false );
    		m_dataConns = new AgConnectionSet( m_dataEnv, tmpMinDBConnectionCount, tmpMaxDBConnectionCount, m_stats, debug );

    		m_dataSessConns = new Hashtable();
            try {
                // Borrows one data connection to read the data platform's shared-connection
                // support. The finally block below returns it whether or not the probe succeeds.
                dbConn = getDataConn();
                // The metadata result is discarded. An SQLException here is not caught inside
                // initialize and propagates to the caller after the finally block releases the
                // connection.
                dbConn.getConnection().getMetaData();

                try {
                    int shr_connect = 0;
                    AgiDBPlatform dbms_platform = dbConn.getDBMSPlatform();
                    AgMetaData dbms = dbms_platform.getMeta();
                    AgMetaData profileChild = dbms.findChild("SUPPORTED", null, null);
                    if(null != profileChild) {
                        // A missing SUPPORTED child or SharedConnections value leaves 0, so the
                        // user flag becomes false unless the platform explicitly declares a
                        // non-zero value.
                        shr_connect = profileChild.getIntValue("SharedConnections", 0);
                    }
                    if(shr_connect == 0) {
                        m_user_db_supports_shared_connections = false;
                    } else {
                        m_user_db_supports_shared_connections = true;
                    }
                } catch(Exception x) {
                }

            } finally {
                 if(dbConn != null) releaseDataConn(dbConn);
            }

    	} else {
    		// "root" or webmaster db:
    		m_dbConns = new AgConnectionSet( m_dbEnv, tmpMinDBConnectionCount, tmpMaxDBConnectionCount, m_stats, debug );
    		// Aliasing: in the unshadowed case, every data-side getter and release works on the
    		// same pool and session table as the system side.
    		m_dataConns = m_dbConns;
    		m_dataSessConns = m_dbSessConns;
    	}

    	try
        {
    	  // getConnection suspends any current JTA transaction while borrowing. The connection is
    	  // released in the outer finally block on every path.
    	  dbConn = getConnection();

    	  AgInfo info = null;
    	  try {
    	    // An IllegalStateException from the lookup triggers the conversion below and a second
    	    // lookup. Any other exception propagates.
    	    info = InfoHelper.lookup( dbConn, m_sysDBName );
    	  } catch (IllegalStateException e) {
    	    // Data still encrypted with RC4 is converted to AES once, then read again.
    	    if (getSQLDebug() != 0) {
    	      e.printStackTrace();
    	      }

    	    String msg = new StringBuffer()
	      .append("Trying to convert encrypted data in DB ")
    	    .append(m_sysDBName)
	  		.append(" because of your recent upgrade. " +
	  		"This operation will only run once per DB.")
	  		.toString();
	    	Timestamp now = DBMisc.getTimeStamp(null);
    	    logMsg(now, msg);
	    	System.out.println(msg);

	    	// The credentials come from the info entry passed to the constructor, because no entry
	    	// has been read from the database yet.
	    	InfoHelper.convertRC4ToAES( dbConn, m_sysDBName, m_info.getUser(), m_info.getPassword() );

	    	// reload the updated schema
	    	info = InfoHelper.lookup( dbConn, m_sysDBName );
    	  }
    	  // The entry read from the database replaces the constructor's copy, so later getters
    	  // return stored values.
    	  m_info = info;

    	  if ( null != m_dataInfo )
    	    m_dataInfo = InfoHelper.lookup( dbConn, m_dbname );

    	  String s_prop = m_info.getLogicalDataSourceKey();

    	  // The platform is chosen by the logical data source key stored in the system entry. An
    	  // unknown key stops initialization with DBXFailedInitialization.
    	  AgiDBPlatform platform =  AgDBMSPlatformMgr.getDBPlatformMgr().getPlatform( s_prop );
          if ( null == platform )
              throw new DBXFailedInitialization( AmbryRsrc.getIC().buildMessage(AmbryRsrc.NoLogicalPlatformSourceFound, s_prop, null) );

    	  // The system platform's profile is set first. For a shadowed webbase it is replaced
    	  // below by the data platform's profile.
    	  setProfile(platform.getMeta());

    	  DatabaseMetaData dmd ;
    	  AgConnection dataConn = null;

    	  if (m_shadowed) {
    	    // use the profile of the data db platform
            try {
                // A connection is taken from the data pool without waiting, and returned to that
                // pool in the finally block below.
                dataConn = m_dataConns.getConnectionNoWait();

                dmd = dataConn.getConnection().getMetaData();

                platform =  AgDBMSPlatformMgr.getDBPlatformMgr().getPlatform( m_dataInfo.getLogicalDataSourceKey() );
                setProfile(platform.getMeta());
            }
            finally
            {
               if(null != dataConn) m_dataConns.releaseConnection(dataConn);
            }
	    } else {
	    	// Without shadowing, identifier-case metadata comes from the system connection, which
	    	// is also the data connection.
	    	dmd = dbConn.getConnection().getMetaData();
	    }

	    // Prepare to set capabilities for identifiers:
	    boolean upperCase = false;
	    boolean lowerCase = false;
	    boolean sensitivity = true;
	    // The system connection's platform decides m_db_supports_shared_connections. For an
	    // unshadowed webbase the user flag is copied from it, because both roles use the same
	    // pool.
	    try {
		    int shr_connect = 0;
		    AgiDBPlatform dbms_platform = dbConn.getDBMSPlatform();
		    AgMetaData dbms = dbms_platform.getMeta();
		    AgMetaData profileChild = dbms.findChild("SUPPORTED", null, null);
		    if(null != profileChild) {
			    shr_connect = profileChild.getIntValue("SharedConnections", 0);
		    }
		    if(shr_connect == 0) {
			    m_db_supports_shared_connections = false;
		    } else {
			    m_db_supports_shared_connections = true;
		    }
		    if (!m_shadowed)
    			m_user_db_supports_shared_connections = m_db_supports_shared_connections;

			// Case flags come from dmd, which is the data database's metadata when shadowed.
			// Character sensitivity is always read through the system connection.
			upperCase = dmd.storesUpperCaseIdentifiers();
			lowerCase = dmd.storesLowerCaseIdentifiers();
			sensitivity = PvDBMeta.getCharSensitivity(dbConn);
	      } catch(Exception x) {
		      System.out.println( "Exception in configuring Webbase " + name + ": " +
		  			    x.getMessage() + ". Continuing initialization..." );
	      }

          // And finish setting capabilities:
    	  setCase(upperCase, lowerCase, sensitivity);

    	  // The schema stored in the info entry becomes the live cache, and the change counter
    	  // restarts at 0.
    	  m_dbSchema = new AmbryDBSchema(m_info.getDBSchema());
    	  m_dbSchemaChangeCount = 0;

    	  m_defaultObject = m_info.getDefaultObject();

    		// Rights of the default object are cached for getWebbaseAccessRights. If the resource
    		// is absent, m_rar is left unchanged.
    		rh = ResourceHelper.getResource(dbConn, m_defaultObject);
    		if (rh != null)
    		  m_rar = rh.getResourceAccessRights();
          // Holders must be rebuilt after the schema cache exists, because they are derived from
          // its TABLE and VIEW children.
          reinitObjectHolders(m_dbSchema.getSchema());
        }
        catch (IOException ioX)
        {
            // IOException and SQLException from the lookups, conversion or schema load are
            // rethrown as DBXFailedInitialization with the original exception attached.
            throw new DBXFailedInitialization( ioX, ioX.getMessage() );
        }
        catch (SQLException sqlX)
        {
            throw new DBXFailedInitialization( sqlX, sqlX.getMessage() );
        }
    	finally
    	{
    		if ( dbConn != null )
    			releaseConnection(dbConn);
    	}
    }

    // -------------------------------------------------------------------------------------------------------
    // Provide a mechanism for Triggers to get non-Trigger objects connected to a table
    //

    private void addObjectHolder(String tableName)
    {
    	// Lower-casing matches the keys used by reinitObjectHolders and getObjectHolder. An
    	// existing holder under the same name is replaced by a new, empty one.
    	tableName = tableName.toLowerCase();
    	m_listeners.put( tableName, new ObjectHolder(	"Table " +
														tableName +
														" in Database " +
														getDBName() ) );
    }

    /**
     * Removal is keyed the same case-insensitive way. Removing a name that is not present does
     * nothing.
     */
    private void removeObjectHolder(String tableName)
    {
    	tableName = tableName.toLowerCase();
    	m_listeners.remove( tableName );
    }

    /**
     * Lookup is case-insensitive because every key is lower-case. It returns null for names that
     * are neither a table nor a view in the cached schema.
     */
    public ObjectHolder getObjectHolder(String tableName)
    {
    	tableName = tableName.toLowerCase();
    	return (ObjectHolder)m_listeners.get(tableName);
    }

    /**
     * Builds a new lower-case-keyed table from the TABLE and VIEW children of the schema, reusing
     * holders from the old table so that anything attached to them survives a schema reload.
     * Tables that are no longer in the schema are dropped. The new table is then swapped in. For
     * example, an old key "orders" and a schema table "Orders" keep the same holder under
     * "orders".
     */
    private void reinitObjectHolders(AgMetaData schema)
   	{
    	 String dbName = getDBName();
    	 
    	 // The lock is on the table object current at entry. Because the field is reassigned at
    	 // the end, later callers lock the new table.
    	 synchronized( m_listeners )
    	 {
    	   Hashtable oldListeners = m_listeners;
    	   Hashtable newListeners = new Hashtable();

    	   AgMetaData m = schema.getFirstChild();
    	   
    	   while ( null != m )
    	   {
    	     if ( "TABLE".equals(m.getType()) || "VIEW".equals( m.getType()) )
    	     {
    	       String tableName = (String)m.getProperty("Name");
    	       
               // reuse an existing holder, looked up by original or lower case name
               ObjectHolder list  =null;
               // The exact-case name is tried first, then the lower-case name, so a holder is
               // found under either spelling.
               if (oldListeners != null)
            	   list = (ObjectHolder)oldListeners.get(tableName);
               
               tableName = tableName.toLowerCase();
               
               if (oldListeners != null && list == null) {
            	   list = (ObjectHolder)oldListeners.get(tableName);
               }
                       
               if (list == null) 
               {
                 // New holders are labelled as View or Table after the metadata type. The label
                 // embeds the lower-cased name and the data database name.
                 if ("VIEW".equals(m.getType()))
            	   list = new ObjectHolder("View " + tableName + " in Database " + dbName);
                 else
                   list = new ObjectHolder("Table " + tableName + " in Database " + dbName);
    	       }
                       
               newListeners.put( tableName, list );
    	     }
    	     m = m.getNextMetaData();
    	   }
    	   m_listeners = newListeners;
    	}
   	}

    public void setEJBContainer(AgiEJBContainer ejbContainer)
    {
    	m_ejbContainer = ejbContainer;
    }

    public AgiEJBContainer getEJBContainer()
    {
    	return m_ejbContainer;
    }

    public void setEJB2Container(AgiEJB2Container ejbContainer)
    {
    	m_ejb2Container = ejbContainer;
    }

    public AgiEJB2Container getEJB2Container()
    {
    	return m_ejb2Container;
    }

    public UUID getUUID() { return m_uuid; }
    public String  getDBName() { return m_dbname; }
    public String getSysDBName() {return m_sysDBName;}
    public int     getDefaultObject() { return m_defaultObject; }
    /**
     * Callers that need several schema operations to appear as one can synchronize on this object,
     * because the mutators in this class use the same monitor.
     */
    public Object getDBSchemaMonitor() { return m_dbSchema; }
    /**
     * Returns the live cached tree, not a copy. Writers in this class change it while holding the
     * m_dbSchema monitor.
     */
    public final AgMetaData getDBSchema() { return m_dbSchema.getSchema(); }
    public AgMetaData getDBSchemaClone()
    {
        AgMetaData cloneSchema = null;
        synchronized(m_dbSchema)
        {
            // The clone is taken while holding the schema monitor, so it cannot mix states from a
            // concurrent change.
            cloneSchema = (AgMetaData)(m_dbSchema.getSchema().clone());
        }
        return(cloneSchema);
    }
    /**
     * Read without locking; compare two readings to detect a change.
     */
    public final int getDBSchemaChangeCount() { return m_dbSchemaChangeCount; }
    public AgInfo  getSystemInfo() { return m_info; }
    public AgInfo  getDataInfo() { return m_dataInfo; }
    public final ResourceAccessRights getWebbaseAccessRights() {return m_rar;}

    //------------------------------------------------------------------------------------------------

    public void releaseConnection(AgConnection conn)
    {
    	// A connection flagged as not releasable is left alone. Otherwise it goes back to the
    	// system pool, so this must be paired with getConnection, not getDataConn.
    	if (conn.cannotRelease()) return;

    	if (Debug.isDriverManagerLogOn())
    	{
    		DriverManager.println( "** release sys excl " +conn
    															+ " [" + conn.getConnection() );
    	}
    	m_dbConns.releaseConnection( conn );
   	}

    public void releaseDataConn(AgConnection conn)
    {
    	// Counterpart of getDataConn. It returns the connection to the data pool, which is the
    	// system pool when not shadowed.
    	if (conn.cannotRelease()) return;

    	if (Debug.isDriverManagerLogOn())
    	{
    		DriverManager.println( "** release usr excl " + conn
    															+ " [" + conn.getConnection() );
    	}
    	m_dataConns.releaseConnection( conn );
    }

    /**
     * Blocks until the given pool supplies a connection. Both connection failure and interruption
     * are turned into an SQLException whose message names the data database.
     */
    private AgConnection getDBConn(AgiConnectionSet conns) throws SQLException
    {
        AgConnection conn;

        try
        {
            conn = conns.getConnectionWait();

           	if (Debug.isDriverManagerLogOn())
            {
                DriverManager.println( "** alloc excl " + conn
                                                        + " [" + conn.getConnection() );
            }
        }
        catch ( DBXFailedToConnect dbX )
        {
            throw new SQLException( AmbryRsrc.getIC().buildMessage( AmbryRsrc.WebbaseErrorConnecting, m_dbname, dbX.toString()) );
        }
        catch ( InterruptedException eX )
        {
            throw new SQLException( AmbryRsrc.getIC().buildMessage( AmbryRsrc.WebbaseErrorConnecting, m_dbname, eX.toString()) );
        }


        return conn;
    }

    /**
     * The current JTA transaction, if any, is suspended for the duration of the borrow and resumed
     * in the finally block, even when the borrow throws. The connection therefore comes from the
     * system pool outside that transaction.
     */
    public final AgConnection getConnection() throws SQLException
    {
        Transaction trans = null;
        try
        {
            trans = suspendCurrentTransaction();
            return ( getDBConn( m_dbConns ) );
        }
        finally
        {
            if(trans != null) resumeCurrentTransaction(trans);
        }
    }

    /**
     * Always the data pool, whatever the current transaction.
     */
    private AgiConnectionSet getConnSetPerTrans()
    {
        return (m_dataConns);
    }

    /**
     * Unlike getConnection, no transaction is suspended around this borrow.
     */
    public final AgConnection getDataConn() throws SQLException
    {
        AgiConnectionSet workingConnSet = getConnSetPerTrans();
        return (getDBConn( workingConnSet ));
    }

    /**
     * All callers with the same session get one pooled connection, counted by refCount. The first
     * lookup is made under the table lock. On a miss, the pool wait happens outside the lock, and
     * the table is checked again. For example, if two threads miss for session S, both borrow; the
     * first stores its connection with count 1, and the second finds it, raises the count to 2 and
     * returns its own connection to the pool.
     */
    public AgConnection getSessionConnection( Hashtable sessionConns, AgiConnectionSet connSet, Object session ) throws SQLException
    {
        AgConnection conn = null, retConn = null;
		AmbrySharedConnection shConn = null;

		if( null != conn ) return conn;

        try
        {
            synchronized(sessionConns)
            {
				shConn = (AmbrySharedConnection) sessionConns.get(session);

                if(null != shConn)
				{
             		shConn.refCount++;

					if (Debug.isDriverManagerLogOn())
					{
						DriverManager.println( "** alloc shared " + shConn.connection
																+ " [" + shConn.connection.getConnection() );
					}
					// A hit only raises the count. Each hit must be matched by one
					// releaseSessionConnection call with the same session.
					return shConn.connection;
                }
            }

            // no shared connection; get one from our database connection pool:
            conn = connSet.getConnectionWait();

			// now check to see if another thread needed a shared connection too and beat
			// us to it:
            synchronized(sessionConns)
            {
				shConn = (AmbrySharedConnection) sessionConns.get(session);
				if(null == shConn)
				{
					shConn = new AmbrySharedConnection(session, conn);
					sessionConns.put(session, shConn);
					// Clearing the local marks that ownership has moved into the table entry, so
					// the release after the block skips it.
					conn = null;
				}

				shConn.refCount++;
				retConn = shConn.connection;
            }

            // someone beat us to getting the shared connection so release the plain connection:
            if(conn != null) connSet.releaseConnection( conn );
			if (Debug.isDriverManagerLogOn())
			{
				DriverManager.println( "** alloc shared " + retConn
														+ " [" + retConn.getConnection() );
			}
			return retConn;
        }
        catch ( DBXFailedToConnect dbX )
        {
            throw new SQLException( "Error connecting to database " + dbX );
        }
        catch ( InterruptedException eX )
        {
            throw new SQLException( "Interrupted while attempting to connect to database" );
        }
    }

    /**
     * With shared-connection support, repeated calls for one session return the same connection
     * with a higher count. Otherwise each call takes an exclusive connection. The JTA transaction
     * is suspended as in getConnection, and the result must be freed with
     * releaseConnectionForSession and the same session.
     */
    public final AgConnection getConnectionForSession( Object session ) throws SQLException
    {
        Transaction trans = null;
        try
        {
            trans = suspendCurrentTransaction();
            if( m_db_supports_shared_connections )
            {
                return getSessionConnection( m_dbSessConns, m_dbConns, session );
            }
            return m_dbConns.getConnectionWait();
        }
        catch ( DBXFailedToConnect dbX )
        {
            throw new SQLException( "Error connecting to database " + dbX );
        }
        catch ( InterruptedException eX )
        {
            throw new SQLException( "Interrupted while attempting to connect to database" );
        }
        finally
        {
            if(trans != null) resumeCurrentTransaction(trans);
        }
    }

    /**
     * The same as getConnectionForSession but on the data pool, controlled by the user-database
     * flag. No transaction is suspended here.
     */
    public final AgConnection getDataConnForSession( Object session ) throws SQLException
    {
        try
        {
            AgiConnectionSet workingConnSet = getConnSetPerTrans();
            if( m_user_db_supports_shared_connections )
            {
                return getSessionConnection( m_dataSessConns, workingConnSet, session );
            }
            return workingConnSet.getConnectionWait();
        }
        catch ( DBXFailedToConnect dbX )
        {
            throw new SQLException( "Error connecting to database " + dbX );
        }
        catch ( InterruptedException eX )
        {
            throw new SQLException( "Interrupted while attempting to connect to database" );
        }
    }

    /**
     * Decrements the session's count and returns the connection to the given pool only when the
     * count reaches 0, outside the table lock. Releasing a connection the session does not hold
     * throws RuntimeException. For example, with count 2 the first release only decrements; the
     * second removes the entry and frees the connection.
     */
    public void releaseSessionConnection( AgConnection conn, Hashtable sessionConns, AgiConnectionSet connSet, Object session )
    {
    	if (conn.cannotRelease()) return;

    	if (Debug.isDriverManagerLogOn())
    	{
    		DriverManager.println( "** release shared " + conn
																+ " [" + conn.getConnection() );
    	}

    	synchronized(sessionConns)
        {
			AmbrySharedConnection shConn = (AmbrySharedConnection)sessionConns.get(session);

			if ( null == shConn || shConn.connection != conn)
			{
				throw new RuntimeException( AmbryRsrc.getIC().buildMessage(AmbryRsrc.WebbaseFreeUnusedConn, conn.toString(), session.toString()));
			}

			// session still has a reference to the connection:
            if(--shConn.refCount > 0) return;

            sessionConns.remove(session);
        }

        // reference count has hit 0, so release to our pool:
        connSet.releaseConnection( conn );
    }

    /**
     * The flag tested here must match the one used by getConnectionForSession. Both are fixed once
     * initialize has run, so the pairing holds.
     */
    public final void releaseConnectionForSession(AgConnection connection, Object session)
    {
        if (connection.cannotRelease()) return;

        if( m_db_supports_shared_connections )
        {
            releaseSessionConnection( connection, m_dbSessConns, m_dbConns, session );
        }
        else
        {
            m_dbConns.releaseConnection( connection );
        }
    }

    /**
     * Pairs with getDataConnForSession through the same user-database flag and the data-side pool
     * and session table.
     */
    public final void releaseDataConnForSession(AgConnection connection, Object session)
    {
        if (connection.cannotRelease()) return;

        if( m_user_db_supports_shared_connections )
        {
            releaseSessionConnection( connection, m_dataSessConns, m_dataConns, session );
        }
        else
        {
            m_dataConns.releaseConnection( connection );
        }
    }

    public void setRootResource(Object r)
    {
        m_rootResource = r;
    }

    /**
     * Throws instead of returning null when setRootResource has not run yet. The message names the
     * data database.
     */
    public Object getRootResource()
    {
        if (m_rootResource == null)
        {
            throw new RuntimeException( AmbryRsrc.getIC().buildMessage( AmbryRsrc.WebbaseGetUninitializedRoot, m_dbname, null));
        }
        return m_rootResource;
    }

    public static void setSQLDebug(int debugLevel)
    {
    	g_SQLDebug = debugLevel;
    }

    public static final int getSQLDebug()
    {
    	return(g_SQLDebug);
    }

    /**
     * Stores the new level, then refreshes the pool debug flag of every webbase the manager knows,
     * so existing pools follow the change without being rebuilt.
     */
    public static void setDBConnDebug(int debugLevel)
    {
    	g_DBConnDebug = debugLevel;

        // Force existing Webbase DB connections to have their debug flags set correctly:
        AgWebbaseMgr wbMgr = AgWebbaseMgr.getWebbaseMgr();
        Enumeration dbns = wbMgr.getDBNames();
        while(dbns.hasMoreElements())
        {
        	String dbn = (String)dbns.nextElement();

            AmbryWebbase wb = wbMgr.getWebbase(dbn);
            // setConnDebug recomputes the flag from both static levels, so the value passed here
            // only counts through the field set above.
            wb.setConnDebug(debugLevel);
        }
    }

    public static final int getDBConnDebug()
    {
    	return(g_DBConnDebug);
    }

    private static void showVector( String title, Vector value )
    {
    	 // Output only appears at SQL debug level 1 or higher, and a null vector prints nothing.
    	 if(getSQLDebug() > 0)
         {
             if(null != value)
             {
                 System.out.println( "com.syrorio.srv.ambry.AmbryWebbase" + ":" + title );
                 for(int looper = 0; looper < value.size(); ++looper )
                 {
                     Object v = value.get(looper);
                     System.out.println( v.toString() );
                 }
             }
         }
    }

    public static final void setResultMaxRows(int resultMaxRows)
    {
        g_resultMaxRows = resultMaxRows;
    }

    public static final int getResultMaxRows()
    {
        return(g_resultMaxRows);
    }

    public static final void setResultTimeout(int resultTimeout)
    {
        g_resultTimeout = resultTimeout;
    }

    public static final int getResultTimeout()
    {
        return(g_resultTimeout);
    }

    public static final void setResultTM(AgTimerManager resultTM)
    {
        g_resultTM = resultTM;
    }

    public static final AgTimerManager getResultTM()
    {
        return(g_resultTM);
    }


    /**
     * Missing property keys reach dbEnv.create as null arguments. The DBDriver and JdbcDriver
     * entries are passed in separate positions.
     */
    private static dbEnv createDBEnv( Hashtable props ) throws MalformedDBEnvException
    {
        String s_dbname = (String)props.get( "Name" );
        String s_user	= (String)props.get( "DBUser" );
        String s_passwd = (String)props.get( "Passwd" );
        String s_jurl	= (String)props.get( "JdbcURL" );
        String s_jurlattr = (String)props.get( "JdbcURLAttributes" );
        String s_jdriver     = (String)props.get( "DBDriver" );
        String s_jdbcdriver	= (String)props.get( "JdbcDriver" );

        return dbEnv.create( s_dbname, s_user, s_passwd, s_jdbcdriver, s_jurl, s_jdriver, s_jurlattr );
    }

    /**
     * The debug flag is derived from g_SQLDebug and g_DBConnDebug rather than from the parameter.
     * The data pool is set separately only when it is a distinct object, not an alias of the
     * system pool.
     */
    private void setConnDebug( int debugLevel )
    {
        // Update the debug setting of the connection sets:
        if( null != m_dbConns )
           m_dbConns.setDebug( (g_SQLDebug > 1) || (g_DBConnDebug > 0) );

        if(null != m_dataConns && m_dataConns != m_dbConns )
           m_dataConns.setDebug( (g_SQLDebug > 1) || (g_DBConnDebug > 0) );
    }

    //------------------------------------------------------------------------------------------------------

    public AgMetaData getColumnMeta( String table, String column )
    {
        // Before initialize has built the cache, all three lookups return null. getMeta and
        // getTableMeta perform the same table lookup.
        return ( null != m_dbSchema ? m_dbSchema.getColumn(table, column) : null );
    }

    public AgMetaData getTableMeta( String table )
    {
        return ( null != m_dbSchema ? m_dbSchema.getTable(table) : null );
    }

    public AgMetaData getMeta( String name )
    {
        return ( null != m_dbSchema ? m_dbSchema.getTable(name) : null );
    }

    public final dbEnv getDBEnv() { return m_dbEnv; }
    public final dbEnv getDataDBEnv() { return m_dataEnv; }
    public final boolean isShadowed() { return m_shadowed; }

    //------------------------------------------------------------------------------------------------------


	public boolean saveWebbaseSchema() throws SQLException, IOException
	{
        AgConnection dbConn = getConnection();
        try {
            return saveWebbaseSchema(dbConn);
        } finally {
            releaseConnection(dbConn);
        }
    }

    /**
     * The schema is written under the schema monitor, keyed by the system database name, because
     * the system database stores the configuration. The connection's useSybHelpers flag picks
     * which helper writes it, and the helper's result is returned.
     */
    public boolean saveWebbaseSchema(AgConnection dbConn) throws SQLException, IOException
    {
        synchronized(m_dbSchema)
        {
           if (!dbConn.useSybHelpers())
           {
	       return(InfoHelper.updateSchema( dbConn, getSysDBName(), getDBSchema() ));
           }
           else
           {
	       return(SybInfoHelper.updateSchema( dbConn, getSysDBName(), getDBSchema() ));
           }
        }
    }

    /**
     * Synchronized on this object, not on the schema monitor. The counter rises even when saving
     * fails. Only an SQLException from the save removes the inserted node again before being
     * rethrown.
     */
    public synchronized void dbSchemaInsert(AgMetaData meta, boolean save) throws SQLException, IOException
    {
        m_dbSchema.insert( meta, true );
        ++m_dbSchemaChangeCount;

        if ( save )
            try {saveWebbaseSchema();} catch (SQLException x) {meta.remove();throw x;}
   }

    /**
     * Returns the removed table node, or null if no table matched. The counter rises either way,
     * and saving happens only when something was removed. If the save throws SQLException, the
     * node is put back and the exception is rethrown.
     */
    public synchronized AgMetaData dbSchemaRemove(String name, boolean save) throws SQLException, IOException
    {
        AgMetaData dbTable = null;

        synchronized(m_dbSchema)
        {
            try
            {
                dbTable = m_dbSchema.removeTable( name );
                ++m_dbSchemaChangeCount;
                if ( save && null != dbTable )
                    saveWebbaseSchema();
            }
            catch (SQLException x) {m_dbSchema.insert( dbTable );throw x;}
        }
        return dbTable;
    }

    /**
     * Merges into an existing node with the same type and name, or inserts a state-free clone when
     * there is none. When saving, a clone of the original node is kept so that an SQLException can
     * restore it. For example, merging into an existing table that then fails to save removes the
     * merged node and reinserts the saved original.
     */
    public synchronized void dbSchemaMerge( AgMetaData meta, boolean save ) throws SQLException, IOException
    {
        AgMetaData curMeta;
        AgMetaData origMeta = null;
        boolean insert = false;

        synchronized(m_dbSchema)
        {
           curMeta = m_dbSchema.getMeta( meta.getType(), meta.getNameProperty() );
            if ( save && null != curMeta )
                origMeta = curMeta.clone( null );

            if ( null != curMeta )
                MDUtil.mergeMeta( meta, curMeta );
            else
            {
                insert = true;
                // The state-excluding filter keeps change-tracking properties of the incoming
                // metadata out of the cached schema.
                curMeta = meta.clone(MDUtil.g_excludeStatePropFilter); // clone of the meta data without any state in it
                m_dbSchema.insert(curMeta, true);
            }

            ++m_dbSchemaChangeCount;

            if ( save )
               try {saveWebbaseSchema();} catch (SQLException x) {curMeta.remove();if (!insert) m_dbSchema.insert( origMeta,true );throw x;}
        }
    }

    /**
     * Reads a metadata blob from the object store through this webbase, or through the given one.
     * SQL and IO errors are swallowed and give null. The connection is always returned to the
     * webbase it came from.
     */
    private AgMetaData getMetaDataFromObjectStore(String key, AmbryWebbase webbase)
    {
        AgConnection dbConn = null;
        AgMetaData meta = null;
        try
        {
            dbConn = (null == webbase) ? getConnection() : webbase.getConnection();
            meta = PvDatabase.getAsMetaData(dbConn, s_OBJECTSTORE_TABLE, "OBJ_Store", "OBJ_Name", key);
        }
        catch (SQLException x) {}
        catch (IOException ioX) {}
        finally
        {
            if ( null != dbConn )
            {
                if ( null == webbase )
                    releaseConnection(dbConn);
                else
                    webbase.releaseConnection(dbConn);
            }
        }
        return meta;
    }

    /**
     * Both accessors pass null, so the store of this webbase's own system database is read.
     */
    public AgMetaData getBaseWebbaseMeta() { return getMetaDataFromObjectStore( "BaseWebbaseTables", null );}
    public AgMetaData getBaseResourcesMeta() { return getMetaDataFromObjectStore( "BaseResourcesMeta", null );}


    /**
     * Full-text tables of the named webbase are removed first, ignoring initialization and
     * connection failures from the lookup. The info row is then deleted through this webbase's
     * system connection.
     */
    public void removeInfoEntry( String name ) throws SQLException, IOException
    {
        AgConnection dbConn = null;

        try
        {
            dbConn = getConnection();
            try {
                AmbryWebbase wbase = AgWebbaseMgr.lookup( name );
                FullTextIndexer.removeWebbaseTables( wbase, name );
            } catch (DBXFailedInitialization x) {
            } catch (DBXFailedToConnect x) {
            }
            InfoHelper.deleteInfoEntry( dbConn, name );
        }
        finally
        {
            if ( null != dbConn )
                releaseConnection( dbConn );
        }
    }

    public void updateEnvEntry( String dbname, dbEnv env ) throws SQLException, IOException, JDBCDriverNotFound
    {
        AgConnection dbConn = getConnection();

        try
        {
          updateEnvEntry( dbConn, dbname, env );
        }
        finally
        {
            releaseConnection( dbConn );
        }
    }

    //-------------------------------------------------------------------------------------------------------
    //
    //	Static methods

    public static AgInfo[] createInfoEntry( AgConnection dbConn, dbEnv env, dbEnv dataEnv, String dbDesc,
                                                AgMetaData dbSchema, int minDBConnectionCount, int maxDBConnectionCount )
                        throws SQLException, IOException
    {
        // Builds the info array in which index 0 is always the system entry and index 1 is the
        // data entry, present only when dataEnv is non-null. Both rows are inserted in one
        // transaction that is aborted on any exception.
        boolean shadowed;
        String dataDB;

        AgInfo[] info = new AgInfo[2];

        shadowed = false;
        dataDB = null;
        if ( null != dataEnv )
        {
            shadowed = true;
            dataDB = dataEnv.getDBName();
        }

    	// The root SID is clamped to at least 1. For example, a lookup giving 0 or -1 stores 1 in
    	// both entries.
    	int rootSid = ResourceHelper.getRootSID(dbConn);

    	if ( 1 > rootSid ) {
    	    rootSid = 1;
    	}

        // Non-positive counts fall back to the static defaults. For example, (0, 0) with defaults
        // 2/2 stores 2 and 2.
        if(minDBConnectionCount <= 0) {
            minDBConnectionCount = g_minDBConnectionCount; // default
        }

        if(maxDBConnectionCount <= 0) {
            maxDBConnectionCount = g_maxDBConnectionCount;
        }

        String verMajor = dbSchema.getStringValue("_SchemaVerMajor");
        String verMinor = dbSchema.getStringValue("_SchemaVerMinor");

        // The version string joins the major and minor values with a dot. For example, values 3
        // and 1 give "3.1".
        String version = verMajor + "." + verMinor;

        UUID sysUUID = UUID.generate();
        Timestamp now = DBMisc.getTimeStamp(null);

        // A shadowed system entry gets a generated description naming the data database, while the
        // caller's description goes to the data entry.
        String desc = (shadowed ? ("Separate Example Server System Database for " + dataDB) : dbDesc);
        // The system entry carries the schema, the version, the data database link and default
        // object -1. The data entry built below has no schema, no version, no link and default
        // object 0.
        info[0] = new AgInfo (	env.getDBName(), sysUUID, desc,
                                    dataDB, env.getJdbcURL(), env.getJdbcURLAttributes(),
                                    env.getLogicalDataSourceKey(), env.getDBDriver(),
                                    now, now, rootSid, minDBConnectionCount, maxDBConnectionCount,
                                    version, -1, dbSchema,
                                    env.getUser(), env.getPasswd() );

        if ( shadowed )
        {
            UUID userUUID = UUID.generate();

            info[1] = new AgInfo (	dataEnv.getDBName(), userUUID, dbDesc,
                                        null, dataEnv.getJdbcURL(), dataEnv.getJdbcURLAttributes(),
                                        dataEnv.getLogicalDataSourceKey(), dataEnv.getDBDriver(),
                                        now, now, rootSid, minDBConnectionCount, maxDBConnectionCount,
                                        null, 0, null,
                                        dataEnv.getUser(), dataEnv.getPasswd() );
        }


        // abort starts true and is cleared only after the commit, so an exception from either
        // insert rolls both back.
        dbConn.startTransaction();
        boolean status,abort = true;
        try
        {
            boolean useSybHelpers = dbConn.useSybHelpers();

            if (!useSybHelpers)
            {
                status = InfoHelper.insert( dbConn, info[0]);
            }
            else
            {
		status = SybInfoHelper.insert(dbConn, info[0]);
            }

            if (shadowed)
            {
                if (!useSybHelpers)
                {
                    status = InfoHelper.insert( dbConn, info[1]);
                }
                else
                {
		    status = SybInfoHelper.insert(dbConn, info[1]);
                }
            }
            dbConn.commitTransaction();
            abort = false;
        }
        finally
        {
            if (abort) dbConn.abortTransaction();
        }

        return info;
    }

    /**
     * Writes the entries into the webmaster's database, updating existing rows or inserting new
     * ones in one transaction. It does nothing when there is no webmaster. The connection is
     * returned to the webmaster's pool in the outer finally block.
     */
    public static void createCatalogInfoEntry( AgInfo info, AgInfo dataInfo, boolean update )
            throws SQLException, IOException
    {
        boolean abort,status;

        AmbryWebbase webmaster = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
        if (null != webmaster)
        {
            AgConnection dbConn = webmaster.getConnection();
            try
            {
            	dbConn.startTransaction();
	    		AgMetaData dbSchema = info.getDBSchema();
	    		abort = true;
	    		try
	    		{
                    boolean useSybHelpers = dbConn.useSybHelpers();

	    			if ( update )
	    			{
                        if (!useSybHelpers)
                        {
                            status = InfoHelper.updateInfo(dbConn, info);
                        }
                        else
                        {
                            status = SybInfoHelper.updateInfo(dbConn, info);
                        }
	    				if ( null != dataInfo )
	    				{
                            if (!useSybHelpers)
                            {
                                status = InfoHelper.updateInfo(dbConn, dataInfo);
                            }
                            else
                            {
                                status = SybInfoHelper.updateInfo(dbConn, dataInfo);
                            }
                        }
	    			}
	    			else
	    			{
                        if (!useSybHelpers)
                        {
                            status = InfoHelper.insert( dbConn, info);
                        }
                        else
                        {
                            status = SybInfoHelper.insert( dbConn, info);
                        }

                        if ( null != dataInfo )
                        {
                            if (!useSybHelpers)
                            {
                                status = InfoHelper.insert(dbConn, dataInfo);
                            }
                            else
                            {
                                status = SybInfoHelper.insert(dbConn, dataInfo);
                            }
                        }
	    			}
	    			dbConn.commitTransaction();
	    			abort = false;
	    		}
	
	    		finally
	    		{
	    			// The schema reference read before the writes is put back on both success and
	    			// failure, before the abort decision.
	    			info.setDBSchema(dbSchema);
	    			if ( abort )
	    				dbConn.abortTransaction();
	    		}
            }
            finally
            {
                webmaster.releaseConnection( dbConn );
            }
        }
    }

    /**
     * Only the connection fields of an existing entry are changed: URL, URL attributes, logical
     * key, driver, user and password. The helper is chosen by useSybHelpers.
     */
    public static void updateEnvEntry( AgConnection dbConn, String dbname, dbEnv env )
                        throws SQLException, IOException, JDBCDriverNotFound
    {
        if (!dbConn.useSybHelpers())
        {
            InfoHelper.updateInfo( dbConn, dbname, env.getJdbcURL(), env.getJdbcURLAttributes(),
						env.getLogicalDataSourceKey(), env.getDBDriver(), env.getUser(), env.getPasswd() );
        }
        else
        {
            SybInfoHelper.updateInfo( dbConn, dbname, env.getJdbcURL(), env.getJdbcURLAttributes(),
						env.getLogicalDataSourceKey(), env.getDBDriver(), env.getUser(), env.getPasswd() );
        }
    }

    /**
     * Every TABLE node in curSchema must be listed in existingTables and must match the actual
     * table structure. A missing table gives false. The exception built for a structure mismatch
     * is caught by the catch below, so a mismatch, like any other error, also ends as false.
     */
    static boolean checkAgTablesCompatibility( AgConnection dbConn, Vector existingTables, AgMetaData curSchema )
                throws AmbryException
    {
        String owner = null;
        AgiDBPlatform platform = dbConn.getDBMSPlatform();
		AgMetaData platformMeta = platform.getMeta();

        try
        {
        	for(AgMetaData meta = curSchema.getFirstChild(); null != meta; meta = meta.getNextMetaData())
        	{
        		if( "TABLE".equalsIgnoreCase(meta.getType()) )
        		{
                    String tableName = meta.getNameProperty();
                    owner = (String) meta.getProperty("Owner");

        			if( !VectorMisc.contains(existingTables, tableName) )
        				return false;

        			AgMetaData dbTable = PvDBMeta.getTableSchema(dbConn, owner, tableName, curSchema);
        			String failureMsg = PvDBMeta.compareTableSchema(platformMeta, dbTable, meta);
        			if( null != failureMsg )
        				throw new AmbryException(null, AmbryRsrc.getIC(), AmbryRsrc.WebbaseIncompatibleSchema, tableName, failureMsg);
        		}
        	}

            return true;
        }
        catch( Exception  x )
        {
    	    return false;
        }
    }

    /**
     * Checks that every TABLE in the system schema appears in tables, with the owner-qualified
     * name when an Owner property is set. It appends each found name to existingAgTables. An early
     * false return leaves only the names found before the first missing table.
     */
    public static boolean checkAgSysTablesExist( Vector tables, AgMetaData sysSchema, Vector existingAgTables )
                   throws SQLException
    {
    	for( AgMetaData meta = sysSchema.getFirstChild(); null != meta; meta = meta.getNextMetaData() )
    	{
    		if( "TABLE".equalsIgnoreCase(meta.getType()) )
    		{
                String name = meta.getNameProperty();
                String owner = (String) meta.getProperty("Owner");

                if ( null != owner )
                    name = PvDBMeta.constructTableName( owner, name );

                if( !VectorMisc.contains(tables, name) )
                    return false;

                if ( null != existingAgTables )
                    existingAgTables.addElement(name);
    		}
    	}
    	return true;
    }

    /**
     * The entity vector is emptied and refilled with the names of existing tables and then views,
     * in that order. When the caller passes null, the filled vector is discarded and only the
     * schema is returned.
     */
    public static AgMetaData getExistingTablesAndViews( AgConnection dbConn, Vector tables,
                    Vector views, Vector existingTables ) throws SQLException, IOException, JDBCDriverNotFound
    {
		AgMetaData meta = PvDBMeta.getDatabaseSchema( dbConn, tables, views );
        Vector v = (null == existingTables ? new Vector() : existingTables);
        v.setSize( 0 );
		v = createExistingEntityVector( meta, v, tables );
		v = createExistingEntityVector( meta, v, views );

		return meta;
    }

    /**
     * Each entry may be owner-qualified, so owner and name are split before the lookup, and the
     * name stored is the one from the schema. If views are lenient, an SQLException skips the
     * entry; otherwise it propagates.
     */
    public static Vector createExistingEntityVector( AgMetaData meta, Vector v, Vector tables ) throws SQLException
    {
		for( int i = 0; i < tables.size(); i++ )
		{
			try
			{
				String tblName = (String)tables.elementAt(i);
				String tblOwner = PvDBMeta.extractTableOwner(tblName);
				tblName = PvDBMeta.extractTableName(tblName);
				AgMetaData dbTable = MDUtil.findTableByOwnerAndName( meta, tblName, tblOwner );
				v.addElement(dbTable.getNameProperty());
			}
			catch(SQLException x)
			{
				if(!PvDBMeta.isViewLenient())
					throw x;
				// else ignore the table
			}
		}

		return v;
    }

    /**
     * Creates the system tables in a database that has none of its own, reads back the schema of
     * what was created, fills in missing details from the system schema and inserts a
     * single-database info entry. A null result from createTables means creation failed and stops
     * with DBXFailedInitialization.
     */
    public static AgInfo[] createStdDB (AgConnection dbConn, AgMetaData agSysSchema,
                String dbDesc, Vector createdAgTables,
                int minDBConnectionCount, int maxDBConnectionCount)
                throws SQLException, IOException, DBXFailedInitialization, DBXFailedToConnect
    {
        Vector newTables = null;
        boolean cleanup = true;
        AgMetaData schema = null;

        try
        {
    		newTables = PvDatabase.createTables( dbConn, agSysSchema );
    		if(null == newTables)
                throw new DBXFailedInitialization( null, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCantCreateTables, dbConn.getDBEnv().getDBName(), null);
    		cleanup = false;

            // append the newly created tables so that their indexes are added to the base schema:
            VectorMisc.appendElements(newTables, createdAgTables);
    		newTables.removeAllElements();

	    dbEnv env = dbConn.getDBEnv();
	    String ldskey = env.getLogicalDataSourceKey();
    	AgiDBPlatform platform;
    	platform = AgDBMSPlatformMgr.getDBPlatformMgr().getPlatform( ldskey );
			
		// Only the newly created tables are read from the database. The platform's exclusion
		// filter is applied when the merged schema is cloned for the info entry.
		schema = PvDBMeta.getDatabaseSchema( dbConn, createdAgTables, null );
			
			// merge agSchema with db schema to fill in missing info:
		DBTable.mergeMeta( agSysSchema, schema );
			
			// always create a "single-database" info entry using the same db for both properties:
		return (createInfoEntry( dbConn, dbConn.getDBEnv(), null, dbDesc,
						schema.clone( platform.getExclusionFilter() ), minDBConnectionCount, maxDBConnectionCount ));
    	}
    	catch ( DBNotSupportedException x)
        {
            throw new DBXFailedInitialization (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, dbConn.getDBEnv().getDBName(), null);
        }
        catch (InstantiationException x)
        {
            throw new DBXFailedInitialization (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, dbConn.getDBEnv().getDBName(), null);
        }
        catch (IllegalAccessException x)
        {
            throw new DBXFailedInitialization (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, dbConn.getDBEnv().getDBName(), null);
        }
    	catch (MalformedMetaDataException x)
    	{
            throw new DBXFailedInitialization (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, dbConn.getDBEnv().getDBName(), null);
        }
    	finally {
    		if ( true == cleanup && null != newTables ) {
    			try { PvDatabase.dropTables( dbConn, newTables, null == schema ? agSysSchema : schema ); } catch (Exception x){}
    		}
        }
    }

    /**
     * Reads the existing user tables and views first, which also fills existingTables, then
     * creates the system tables and merges the two schemas. Table-list settings are applied only
     * when dbTablesInfo is given, before the single-database info entry is inserted.
     */
    public static AgInfo[] createStdDBWithExistingTables (AgConnection dbConn, AgMetaData agSysSchema,
                String dbDesc, Vector existingTables, Vector createdAgTables, Vector tables,
                Vector views, int minDBConnectionCount, int maxDBConnectionCount, AgMetaData dbTablesInfo)
                throws SQLException, IOException, DBXFailedInitialization, DBXFailedToConnect
    {
        Vector newTables = null;
        boolean cleanup = true;
        AgMetaData schema = null;

        try
        {
           schema = getExistingTablesAndViews(dbConn, tables, views, existingTables);
           newTables = PvDatabase.createTables( dbConn, agSysSchema );
           if(null == newTables)
                throw new DBXFailedInitialization( null, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCantCreateTables, dbConn.getDBEnv().getDBName(), null);
           cleanup = false;

    	     dbEnv env = dbConn.getDBEnv();
	    String ldskey = env.getLogicalDataSourceKey();
    	AgiDBPlatform platform;
    	platform = AgDBMSPlatformMgr.getDBPlatformMgr().getPlatform( ldskey );

           // merge agSchema with db schema to fill in missing info:
           DBTable.mergeMeta( agSysSchema, schema );

           VectorMisc.appendElements(newTables, createdAgTables);
           newTables.removeAllElements();

           if (null != dbTablesInfo)
              mergeTableListInfo( schema,dbTablesInfo, null, createdAgTables);
           // always create a "single-database" info entry using the same db for both properties:

           return (createInfoEntry( dbConn, dbConn.getDBEnv(), null, dbDesc,
                            schema.clone( platform.getExclusionFilter() ), minDBConnectionCount, maxDBConnectionCount ));
        }
        catch ( JDBCDriverNotFound x)
        {
            throw new DBXFailedToConnect (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, dbConn.getDBEnv().getDBName(), null);
        }
        catch ( DBNotSupportedException x)
        {
            throw new DBXFailedInitialization (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, dbConn.getDBEnv().getDBName(), null);
        }
        catch (InstantiationException x)
        {
            throw new DBXFailedInitialization (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, dbConn.getDBEnv().getDBName(), null);
        }
        catch (IllegalAccessException x)
        {
            throw new DBXFailedInitialization (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, dbConn.getDBEnv().getDBName(), null);
        }
        catch (MalformedMetaDataException x)
        {
            throw new DBXFailedInitialization (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, dbConn.getDBEnv().getDBName(), null);
        }
        finally
        {
           if ( true == cleanup && null != newTables )
           {
              try { PvDatabase.dropTables( dbConn, newTables, cleanup ? agSysSchema : schema ); } catch (SQLException x){}
           }
        }
    }

    /**
     * Loads the previously stored schema of this database. It drops TABLE and VIEW nodes that are
     * absent from the new schema or listed in removedTables, deleting their resources too, and
     * then syncs the remaining cached attributes into the new schema. Without a stored schema
     * nothing is changed.
     */
    private static void mergeCachedSchema(AgConnection dbConn, AgMetaData schema, Vector removedTables)
    throws SQLException, IOException
    {
    	AgMetaData cachedSchema = null;
    	String type = null;
    	String table = null;

        cachedSchema = InfoHelper.getSchema(dbConn, dbConn.getDBEnv().getDBName());
        if ( null != cachedSchema )
        {
            // remove all the removed table metadata as well as their corresponding resources from cachedschema
            Hashtable removedHash = null;
            if ((null != removedTables) && (removedTables.size() > 0))
            {
                // get all the unique removed table names for faster search
                removedHash = new Hashtable(removedTables.size());
                Enumeration removedEnum = removedTables.elements();
                String removedTableName = null;
                while (removedEnum.hasMoreElements())
                {
                    removedTableName = (String) removedEnum.nextElement();
                    removedHash.put(removedTableName, removedTableName);
                }
            }

            AgMetaData victim,m = cachedSchema.getFirstChild();
            while ( null != m )
    		{
        		victim = m;
        		// The next sibling is fetched before the current node may be removed, so removal
        		// does not cut the walk short.
        		m = m.getNextMetaData(); // next one, victim may be removed
        		type = victim.getType();
        		table = victim.getNameProperty();

        		// The presence check ignores case in type and name, while the removed-list check
        		// is exact. For example, a cached table "Orders" missing from the new schema is
        		// removed together with its resource.
        		if ( ( "TABLE".equalsIgnoreCase(type) || "VIEW".equalsIgnoreCase(type) )
    	    	        && (null == schema.findChildIgnoreCase(type, "Name", table)
    	    	        || (null != removedHash
    	    	        && removedHash.contains(table)))
    	    	) {
    	    	    victim.remove();
    	    	   	removeResourceEntry( dbConn, table ); // remove the resource as well
    			}
    		}

            // merge cached schema info into database schema:
            MDUtil.syncDBMeta( cachedSchema, schema );
        }
    }

    /**
     * entitiesSID starts at -1, so both lookups run on every call. If the fixed parent path or its
     * Entities child is missing, the method returns without deleting anything.
     */
    private static void removeResourceEntry( AgConnection dbConn, String table )
	throws SQLException, IOException
	{
      int entitiesSID = -1;
      int pid = -1;

      if ( -1 == entitiesSID )
      {
          pid = ResourceHelper.lookupQualifiedResourceSID( dbConn, "SilverStream/Meta" );
          if ( -1 == pid )
              return;
          entitiesSID = ResourceHelper.lookupResourceSID( dbConn, "Entities", pid );
          if ( -1 == entitiesSID )
              return;
      }
      ResourceHelper.deleteResource( dbConn, table, entitiesSID );
    }

    /**
     * Clears the three table-list properties so that the list settings applied afterwards start
     * from nothing.
     */
    private static void cleanupTableListInfo( AgMetaData dbschema )
    {
        dbschema.deleteProperty("TableNameList");
        dbschema.deleteProperty("AgSysTableNameList");
        dbschema.deleteProperty("TableNamePattern");
    }

    /**
     * Copies the name patterns, copies the table list minus any invalid names, and records the
     * system tables whenever either list was given. For example, list [A, B, C] with invalid [B]
     * stores [A, C]. With dbschema or dbTablesInfo null, nothing is done.
     */
    private static void mergeTableListInfo( AgMetaData dbschema, AgMetaData dbTablesInfo, Vector invalidTables, Vector agTables )
    {
        if (null != dbschema && null!= dbTablesInfo)
        {
            // set the table name patterns
            String namePatterns[] = dbTablesInfo.getStringArrayValue("TableNamePattern");
            if (null != namePatterns)
                dbschema.setProperty("TableNamePattern",namePatterns);

            // set the table name list if specified
            String tableList[] = dbTablesInfo.getStringArrayValue("TableNameList");
            if (null != tableList)
            {
                if ((null != invalidTables) && (invalidTables.size() > 0))

                {
                    String invalidTable = null;
                    // Key and value are the same string, so Hashtable.contains, which tests
                    // values, works here as a membership test.
                    Hashtable tempTable = new Hashtable(invalidTables.size());
                    Enumeration tabEnum = invalidTables.elements();

                    while (tabEnum.hasMoreElements())
                    {
                        invalidTable = (String) tabEnum.nextElement();
                        tempTable.put(invalidTable,invalidTable);
                    }

                    // Sized for the whole list, then trimmed to the tables that are kept.
                    String newTableList[] = new String[tableList.length];
                    int j = 0;
                    String tableName;

                    for (int i = 0; i < tableList.length; i++)
                    {
                        tableName = tableList[i];
                        if (!tempTable.contains(tableName))
                        {
                            newTableList[j++] = tableName;
                        }
                    }

                    // Only the first j slots were filled, so the array is copied to the kept
                    // count. For the example above, j is 2.
                    String keptTableList[] = new String[j];
                    System.arraycopy(newTableList, 0, keptTableList, 0, j);
                    dbschema.setProperty("TableNameList",keptTableList);
                }
                else
                {
                    dbschema.setProperty("TableNameList",tableList);
                }
            }

            // initialize list of system tables created
            if ((null != namePatterns) || (null !=tableList))
            {
                storeAgSysTables (dbschema, agTables);
            }

        }
    }

   /**
    * Copies the vector into an array in enumeration order and stores it as AgSysTableNameList,
    * replacing any earlier value.
    */
   private static void storeAgSysTables (AgMetaData schema, Vector agTables)
   {
      String[] agTabList = new String[agTables.size()];
      Enumeration agTabEnum = agTables.elements();
      int i = 0;

      while(agTabEnum.hasMoreElements())
         agTabList[i++] = (String)agTabEnum.nextElement();

      schema.setProperty("AgSysTableNameList",agTabList);
   }

    /**
     * Rebuilds the info entry of a single database that already holds system tables. It checks
     * compatibility, merges the cached schema, reapplies the table lists and either updates the
     * live cache passed in or clones a filtered schema. The old info row is deleted before the new
     * one is inserted. Driver and schema errors become DBXFailedToConnect.
     */
    public static AgInfo[] createStdDBFromExistingAgDB (AgConnection dbConn, AgMetaData agSysSchema, String dbDesc,
                    Vector existingTables, Vector agtables, Vector tables, Vector views, Vector invalidTables,
                    Vector removedTables, int minDBConnectionCount, int maxDBConnectionCount, AgMetaData dbTablesInfo, AmbryDBSchema ambryDBSchema)
                    throws SQLException, IOException, DBXFailedInitialization, DBXFailedToConnect, AmbryException
    {
        try {
          // Takes out of tables any table named by an auto-increment column of the system schema,
          // before user tables are read.
          filterHittenAgSystemTables(agSysSchema, tables);
      	   AgMetaData schema = getExistingTablesAndViews(dbConn, tables, views, existingTables);
    	      boolean compatible = checkAgTablesCompatibility( dbConn, agtables, agSysSchema );
    	      if( !compatible )
              throw new AmbryException( null, AmbryRsrc.getIC(), AmbryRsrc.WebbaseOldSchema, null, null );

    	   // merge agSchema with db schema to fill in missing info:
    	   DBTable.mergeMeta( agSysSchema, schema );

          // merge an existing cache of meta schema info into the current schema
          // so that webbase specific attributes are kept
          mergeCachedSchema(dbConn, schema, removedTables);

	         cleanupTableListInfo(schema);

          if (null != dbTablesInfo)
              mergeTableListInfo( schema,dbTablesInfo, invalidTables, agtables);

	         dbEnv env = dbConn.getDBEnv();
	         String ldskey = env.getLogicalDataSourceKey();
      	     AgiDBPlatform platform = AgDBMSPlatformMgr.getDBPlatformMgr().getPlatform( ldskey );
          if (null != ambryDBSchema)
              // updates the webbase m_dbschema with newly created schema info
              ambryDBSchema.setSchema(schema, platform.getExclusionFilter());
          else
     	        schema = schema.clone( platform.getExclusionFilter() );

          // The old entry is removed first because createInfoEntry inserts new rows for the same
          // database name.
          InfoHelper.deleteInfoEntry( dbConn, env.getDBName() );

    	  // always create a "single-database" info entry using the same db for both properties:

          return (createInfoEntry( dbConn, env, null, dbDesc, schema, minDBConnectionCount, maxDBConnectionCount ));
       }
       catch ( JDBCDriverNotFound x)
       {
           throw new DBXFailedToConnect (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseGetTablesEx, dbConn.getDBEnv().getDBName(), null);
       }
       catch ( AmbryException x)
       {
           throw new DBXFailedToConnect (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseGetTablesEx, dbConn.getDBEnv().getDBName(), null);
       }
    }

    /**
     * Scans the COLUMN children of each TABLE in the system schema. A column counts as
     * auto-increment when _AutoInc is a positive integer or true. Its _AutoName then names a table
     * to remove from tables, matched ignoring case. Only the first match is removed, and the
     * enumeration is left right after removing it.
     */
    private static void filterHittenAgSystemTables(AgMetaData agSysSchema, Vector tables) {

       for(AgMetaData m = agSysSchema.getFirstChild(); m!= null; m = m.getNextMetaData())
       {
          if (!"TABLE".equals(m.getType()))
             continue;

          String triggerTable = null;

          for (AgMetaData child = m.getFirstChild(); child != null; child=child.getNextMetaData())
          {
             if (!"COLUMN".equals(child.getType()))
                continue;

             int autoInc = child.getIntValue("_AutoInc", -1);
             boolean boolInc = child.getBooleanValue("_AutoInc",false);
             if ((autoInc != -1 && (autoInc > 0)) || (boolInc == true)) {
                triggerTable = child.getStringValue("_AutoName", (String)null);

                // remove the table from tables vector if it is in that
                if (null != triggerTable) {
                   String tb = null;
                   for (Enumeration e = tables.elements(); e.hasMoreElements();) {
                      tb = (String)e.nextElement();
                      if (tb.equalsIgnoreCase(triggerTable)) {
                         tables.remove(tb);
                         break;
                      }
                   }
                }
             }
	      }
       }
    }

    /**
     * The system tables are created in the system database, whose full schema is then read. User
     * tables and views are read from the data connection, both schemas are merged into one tree,
     * and a two-entry info array is inserted. A null result from createTables stops with
     * DBXFailedInitialization.
     */
    public static AgInfo[] createDualDB( AgConnection dbConn, AgConnection dataConn, AgMetaData agSysSchema,
                String dbDesc, Vector existingTables, Vector createdAgTables, Vector tables,
                Vector views, int minDBConnectionCount, int maxDBConnectionCount, AgMetaData dbTablesInfo)
                throws SQLException, IOException, DBXFailedInitialization, DBXFailedToConnect
    {
        Vector newTables = null;
        boolean cleanup = true;
        AgMetaData schema = null;

        try
        {
           newTables = PvDatabase.createTables( dbConn, agSysSchema );
           if(null == newTables)
           	  throw new DBXFailedInitialization( null, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCantCreateTables, dbConn.getDBEnv().getDBName(), null);
           cleanup = false;

           schema = PvDBMeta.getDatabaseSchema( dbConn, true );
           AgMetaData usrSchema = getExistingTablesAndViews(dataConn, tables, views, existingTables);

           DBTable.mergeMeta( agSysSchema, schema );
           DBTable.mergeMeta( usrSchema, schema );

           VectorMisc.appendElements(newTables, createdAgTables);
           newTables.removeAllElements();

           if (null != dbTablesInfo)
              mergeTableListInfo( schema,dbTablesInfo, null, createdAgTables);

           return (createInfoEntry( dbConn, dbConn.getDBEnv(), dataConn.getDBEnv(), dbDesc,
                            schema, minDBConnectionCount, maxDBConnectionCount ));
        }
        catch (DBNotSupportedException x)
        {
            throw new DBXFailedInitialization (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, dbConn.getDBEnv().getDBName(), null);
        }
        catch (InstantiationException x)
        {
            throw new DBXFailedInitialization (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, dbConn.getDBEnv().getDBName(), null);
        }
        catch (IllegalAccessException x)
        {
            throw new DBXFailedInitialization (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, dbConn.getDBEnv().getDBName(), null);
        }
        catch (MalformedMetaDataException x)
        {
            throw new DBXFailedInitialization (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, dbConn.getDBEnv().getDBName(), null);
        }
        catch (JDBCDriverNotFound x)
        {
            throw new DBXFailedInitialization (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, dbConn.getDBEnv().getDBName(), null);
        }
    	finally {
    		if ( true == cleanup && null != newTables )
            {
    		    AgMetaData tablesSchema = agSysSchema;
    		    if ( !cleanup && null != schema )
    		        tablesSchema = schema;
    			try { PvDatabase.dropTables( dbConn, newTables, tablesSchema ); } catch (SQLException x){}
    		}
        }
    }

    /**
     * The existing system tables in the system database are read and checked for compatibility
     * before the user schema is read from the data connection. Both are merged, cached attributes
     * are carried over, and table lists are reapplied. When a live schema is passed, the filtered
     * schema is set into it. Both old info rows are deleted and new ones inserted.
     */
    public static AgInfo[] createDualDBWithExistingAgTables( AgConnection dbConn, AgConnection dataConn, AgMetaData agSysSchema,
                String dbDesc, Vector existingTables, Vector agtables, Vector tables, Vector views, Vector invalidTables,
                Vector removedTables, int minDBConnectionCount, int maxDBConnectionCount, AgMetaData dbTablesInfo, AmbryDBSchema ambryDBSchema)
                throws SQLException, IOException, DBXFailedInitialization, DBXFailedToConnect
    {
    	try
    	{
            AgMetaData schema,usrSchema;
	      // The view list stays empty, so only tables are read from the system database here.
	      Vector agviews = new Vector();

	      Vector existingAgTables = new Vector();
           schema = getExistingTablesAndViews(dbConn, agtables, agviews, existingAgTables);
    	      boolean compatible = checkAgTablesCompatibility( dbConn, existingAgTables, agSysSchema );
    	      if( !compatible )
              throw new AmbryException( null, AmbryRsrc.getIC(), AmbryRsrc.WebbaseOldSchema, null, null );

           usrSchema = getExistingTablesAndViews(dataConn, tables, views, existingTables);
           // merge agSchema with db schema to fill in missing info:
           DBTable.mergeMeta( agSysSchema, schema );
           DBTable.mergeMeta( usrSchema, schema );

          // merge an existing cache of meta schema info into the current schema
          // so that webbase specific attributes are kept
          mergeCachedSchema(dbConn, schema, removedTables);

            cleanupTableListInfo(schema);

            if (null != dbTablesInfo)
              mergeTableListInfo( schema,dbTablesInfo, invalidTables, agtables);

	    dbEnv env = dbConn.getDBEnv();
	    String ldskey = env.getLogicalDataSourceKey();
    	AgiDBPlatform platform = AgDBMSPlatformMgr.getDBPlatformMgr().getPlatform( ldskey );
    	if (null != ambryDBSchema)
            ambryDBSchema.setSchema(schema, platform.getExclusionFilter());
            dbEnv dataEnv = dataConn.getDBEnv();

          InfoHelper.deleteInfoEntry( dbConn, dataEnv.getDBName());
          InfoHelper.deleteInfoEntry( dbConn, env.getDBName());

          return (createInfoEntry( dbConn, env, dataEnv, dbDesc, schema, minDBConnectionCount, maxDBConnectionCount ));
        }
        catch ( JDBCDriverNotFound x)
        {
            throw new DBXFailedToConnect (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, dbConn.getDBEnv().getDBName(), null);
        }
        catch ( AmbryException x) 
    	{
            throw new DBXFailedToConnect (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, dbConn.getDBEnv().getDBName(), null);
        }
    }

    /**
     * Creates a new webbase from one or two environments. It opens its own connections, closed in
     * the finally block, picks a creation path from what already exists in the database, and
     * records the result in the webmaster catalog. It then looks the webbase up through the
     * manager, so the returned object is the manager's instance for the data database name.
     */
    public static AmbryWebbase createWebbase( dbEnv env, dbEnv dataEnv, AgMetaData agSysSchema, String dbDesc,
                                                AgMetaData inputDbTablesInfo, Vector existingTables, Vector createdAgTables,
                                                Vector invalidTables, Vector patternsNotResolved,
                                                int minDBConnectionCount, int maxDBConnectionCount )
								throws SQLException, IOException, DBXFailedInitialization, DBXFailedToConnect
    {
		AmbryWebbase	webbase = null;
		AgConnection	dbConn = null, dataConn = null;
		boolean			bLoadFullText=false;
		AgInfo[]			info = null;

    	Vector agtables = new Vector();
    	Vector existingAgTables = new Vector();
    	Vector tables = new Vector();
    	Vector views = new Vector();
    	boolean isSysTablesExist = false;
        AgMetaData dbTablesInfo = null;

		try
    	{
       		if(getSQLDebug() > 0)
       		{
		   		System.out.println( AmbryWebbase.class.getName() +
                        ": connecting" +
                        " using JDBC driver='" + env.getJdbcDriver() +
                        "', user='" + env.getUser() +
                        "', url='" + env.getQualifiedJdbcURL() + "'" );
       		}

    	   		// The connection comes straight from the factory rather than a pool, which is why
    	   		// the finally block closes it.
    	   		dbConn = AgConnectionFactory.create( env, false );

    	   		// The system schema is adjusted for this connection before any check compares
    	   		// against it.
    	   		agSysSchema = MDUtil.adjustSystemTables( dbConn, agSysSchema );

	   		if ( null == dataEnv )
    	   		{
		      	PvDBMeta.getAgTableNames( dbConn, agtables );
		      	if(getSQLDebug() > 0) {showVector("Found the following agTables in database " + env.getDBName(), agtables);}

          		// System tables count as present only when every TABLE of the system schema was
          		// found, and found names are collected in existingAgTables.
          		if ( ( 0 != agtables.size() ) && checkAgSysTablesExist( agtables,agSysSchema, existingAgTables ) )
          		{
              		isSysTablesExist = true;
              		agtables.removeAllElements();
          		}

              // The caller's table-list settings win. Otherwise the stored schema is used when
              // system tables exist, and with neither the lists stay null.
              if (null != inputDbTablesInfo)
                 dbTablesInfo = inputDbTablesInfo;
              else
                  if (isSysTablesExist)
              		  dbTablesInfo = InfoHelper.getSchema(dbConn,dbConn.getDBEnv().getDBName());

           		if(getSQLDebug() > 0 && dbTablesInfo != null )
           		{
                   System.out.println( AmbryWebbase.class.getName() +
                           ":  dump the metadata for schema " + dbConn.getDBEnv().getDBName() );
           			if(null != dbTablesInfo)
               			dbTablesInfo.DEBUGDump();
           		}

          		PvDBMeta.getTableAndViewNames( dbConn, dbTablesInfo, tables, views, invalidTables, patternsNotResolved );
          		if(getSQLDebug() > 0)
                {
                    showVector( "Found the following Tables in the database", tables );
                    showVector( "Found the following Views in the database", views );
              		if(invalidTables.size() > 0)
              		    showVector( "the following tables/views are invalid", invalidTables );
              		if(patternsNotResolved.size() > 0)
              		    showVector( "the following patterns were not resolved", patternsNotResolved );
          		}

          		if( invalidTables.size() > 0 )
          		{
          			if( getSQLDebug() > 0 ) System.out.println( AmbryWebbase.class.getName() + ":  CreateWebbase is failing because we found invalid tables" );
          			// Invalid tables end creation with null. The connections are still closed in
          			// the finally block, and no catalog entry is written.
          			return( null );
          		}

          		// Chooses the path. For example, 0 tables, 0 views and no system tables create a
          		// fresh standard webbase. Existing system tables reuse them and add missing
          		// indexes. User tables alone get new system tables next to them.
          		if ( 0 == tables.size() + views.size() && !isSysTablesExist)
		      {
                    if( getSQLDebug() > 0 ) System.out.println( AmbryWebbase.class.getName() + ":  We found zero tables/views in this database, create standard webbase." );
           			info = createStdDB( dbConn, agSysSchema, dbDesc, createdAgTables, minDBConnectionCount, maxDBConnectionCount );
       		}
              else if (isSysTablesExist)
              {
                   if( getSQLDebug() > 0 ) System.out.println( AmbryWebbase.class.getName() + ":  We found Example Server AG system tables, create standard webbase from existing AG table info." );
		      	   info = createStdDBFromExistingAgDB(dbConn,agSysSchema,dbDesc,existingTables, existingAgTables, tables, views,invalidTables, null, minDBConnectionCount, maxDBConnectionCount, dbTablesInfo,null);
		       	   createIndexesIfNotExist(dbConn,agSysSchema);
			       // Full-text tables are loaded only after the finally block, and only on this
			       // path.
			       bLoadFullText=true;
              }
           	else
           	{
                   if( getSQLDebug() > 0 ) System.out.println( AmbryWebbase.class.getName() + ":  We found user tables without Example Server AG system tables, create standard webbase from existing user table list." );
			       info = createStdDBWithExistingTables(dbConn, agSysSchema, dbDesc, existingTables, createdAgTables,
                                                         tables, views, minDBConnectionCount, maxDBConnectionCount, dbTablesInfo);
           	}
        	}
   		else
   		{
   		    dataConn = AgConnectionFactory.create( dataEnv, false );
           	PvDBMeta.getAgTableNames( dbConn, agtables );
           	if(getSQLDebug() > 0) {showVector("Found the following agTables in database " + dataEnv.getDBName(), agtables);}

          	// In the shadowed case the system-table check runs on the system connection, while
          	// user tables and views are read from the data connection below.
          	if ( ( 0 != agtables.size() ) && checkAgSysTablesExist( agtables, agSysSchema, existingAgTables ) )
              		isSysTablesExist = true;

           if (null != inputDbTablesInfo)
                 dbTablesInfo = inputDbTablesInfo;
           else
                if (isSysTablesExist)
                    dbTablesInfo = InfoHelper.getSchema(dbConn,dbConn.getDBEnv().getDBName());

           if(getSQLDebug() > 0 && dbTablesInfo != null )
           {
                           System.out.println( AmbryWebbase.class.getName() +
                           ":  dump the metadata for schema " + dbConn.getDBEnv().getDBName() );
                           if(null != dbTablesInfo)
               			dbTablesInfo.DEBUGDump();
           }

            PvDBMeta.getTableAndViewNames( dataConn, dbTablesInfo, tables, views, invalidTables, patternsNotResolved );
            if(getSQLDebug() > 0)
            {
                    showVector( "Found the following Tables in the database", tables );
                    showVector( "Found the following Views in the database", views );
                    if(invalidTables.size() > 0)
              		    showVector( "the following tables/views are invalid", invalidTables );
                    if(patternsNotResolved.size() > 0)
                       showVector( "the following patterns were not resolved", patternsNotResolved );
            }
            // Without system tables, a dual webbase is created from scratch. Otherwise the
            // existing system tables are reused and missing indexes are created.
            if ( false == isSysTablesExist )
            {
                    if( getSQLDebug() > 0 ) System.out.println( AmbryWebbase.class.getName() + ":  We found user tables but no Example Server AG system tables, create standard webbase from existing user table list." );

		    info = createDualDB( dbConn, dataConn, agSysSchema, dbDesc, existingTables, createdAgTables, tables,
							       views, minDBConnectionCount, maxDBConnectionCount, dbTablesInfo);
            }
        	else
        	{
                    if( getSQLDebug() > 0 ) System.out.println( AmbryWebbase.class.getName() + ":  We found Example Server AG system tables, create standard webbase from existing AG table info and move existing AG table data from USER AG tables to DUAL AG tables." );
               	info = createDualDBWithExistingAgTables( dbConn, dataConn, agSysSchema, dbDesc, existingTables, existingAgTables, tables,
							       views, invalidTables, null, minDBConnectionCount, maxDBConnectionCount, dbTablesInfo, null);
		 	createIndexesIfNotExist(dbConn,agSysSchema);
        	}
   		}

   		// For an unshadowed webbase info[1] is null, so only the system entry is inserted into the
   		// catalog.
   		createCatalogInfoEntry( info[0], info[1], false );
     }
     catch(UnsatisfiedLinkError x )
     {
         throw new DBXFailedToConnect( x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, env.getDBName(), null);
     }
     catch(JDBCDriverNotFound x )
     {
        throw new DBXFailedToConnect( x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, env.getDBName(), null);
     }
     catch (DBNotSupportedException x)
     {
        throw new DBXFailedInitialization( x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, env.getDBName(), null);
     }
     catch (InstantiationException x)
     {
        throw new DBXFailedInitialization( x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, env.getDBName(), null);
     }
     catch (IllegalAccessException x)
     {
        throw new DBXFailedInitialization( x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, env.getDBName(), null);
     }
     catch ( MalformedDBEnvException x)
     {
        throw new DBXFailedToConnect( x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, env.getDBName(), null);
     }
     catch (MalformedMetaDataException x)
     {
        throw new DBXFailedToConnect( x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, env.getDBName(), null);
     }
     catch ( AmbryException x)
     {
        throw new DBXFailedToConnect( x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, env.getDBName(), null);
     }
     finally
     {
         if ( null != dbConn )
         {
             dbConn.close();
             dbConn = null;
         }
         if ( null != dataConn )
         {
             dataConn.close();
             dataConn = null;
         }
     }
     // The lookup key is the data database name, which equals the system name when no data
     // environment was given.
     String dbname = ( null == dataEnv ) ? env.getDBName() : dataEnv.getDBName();
     webbase = AgWebbaseMgr.lookup( dbname );
     if(bLoadFullText) FullTextIndexer.loadWebbaseTables( webbase, dbname );
     if(getSQLDebug() > 0) {System.out.println( AmbryWebbase.class.getName() +
                           ":  successfully added webbase for: " + dbname );}

     return( webbase );
 }

 /**
  * Creates every index described in the system schema. An SQLException, for example from an index
  * that already exists, is logged through the webmaster and the loop continues. Any other
  * exception listed in the throws clause stops it.
  */
 private static void createIndexesIfNotExist(AgConnection dbConn, AgMetaData agSysSchema)
    throws DBNotSupportedException,InstantiationException,IllegalAccessException,MalformedMetaDataException
 {

   for(AgMetaData meta = agSysSchema.getFirstChild(); null != meta; meta = meta.getNextMetaData())
   {
	  if (DBMDUtil.isIndexMeta(meta)) {
	    try {
            PvDatabase.createIndex(dbConn, meta);
        } catch (SQLException ex) {
            // log the failure and go on with the next index
            AmbryWebbase webmaster = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
            String cn = "createIndexesIfNotExist";
            webmaster.logExceptionMsg(new Date(), ex, cn);
        }
      }
   }
 }

 /**
  * Compares the table-name patterns and table list cached in the schema with those requested in
  * dbTablesInfo, and fills the output vectors with removed and new names and patterns. It returns
  * true when anything differs. Invalid tables and unresolved patterns are left out of the new
  * sets.
  */
 private boolean checkDBTablesInfo( AgConnection dbConn, AgMetaData agSysSchema, AgMetaData dbTablesInfo,
                                     Vector invalidTables, Vector patternsNotResolved,
                                     Vector removedTableNames, Vector removedTableNamePatterns,
                                     Vector newTableNames, Vector newTableNamePatterns)
            throws SQLException, IOException
    {
        AgMetaData cachedSchema = null;
        String cachedNamePatterns[] = null, inputNamePatterns[] = null;
        String cachedTableList[] = null, inputTableList[] = null;
        boolean changed = false;

        cachedSchema = getDBSchema();
        cachedNamePatterns = cachedSchema.getStringArrayValue("TableNamePattern");
        cachedTableList = cachedSchema.getStringArrayValue("TableNameList");

        if (null != dbTablesInfo)
        {
           inputNamePatterns = dbTablesInfo.getStringArrayValue("TableNamePattern");
           inputTableList = dbTablesInfo.getStringArrayValue("TableNameList");
        }

       // Key and value are equal, so Hashtable.contains, which tests values, serves as a
       // membership test. The same holds for the other lookup tables in this method.
       Hashtable invalidHash = null;
       if ((null != invalidTables) && (invalidTables.size() > 0))
       {
          // get all the unique invalid table names for faster search
          invalidHash = new Hashtable(invalidTables.size());
          Enumeration invalidEnum = invalidTables.elements();
          while (invalidEnum.hasMoreElements())
          {
             String invalidTableName = (String) invalidEnum.nextElement();
             invalidHash.put(invalidTableName, invalidTableName);
          }
       }
       Hashtable patternsNotRsvHash = null;
       if ((null != patternsNotResolved) && (patternsNotResolved.size() > 0))
       {
          // get all the unique patterns which were not resolved for faster search
          patternsNotRsvHash = new Hashtable(patternsNotResolved.size());
          Enumeration patNotRsvEnum = patternsNotResolved.elements();
          while (patNotRsvEnum.hasMoreElements())
          {
             String namePattern = (String) patNotRsvEnum.nextElement();
             patternsNotRsvHash.put(namePattern, namePattern);
          }
       }

    	// Nothing cached yet: any requested name or pattern counts as a change. Resolved names and
    	// pattern expansions form the new set, and each cached table or view outside that set,
    	// apart from system tables, is reported as removed.
    	if ((null == cachedNamePatterns) && (null == cachedTableList))
        {
           if ((null != inputNamePatterns && inputNamePatterns.length != 0) ||
               (null != inputTableList && inputTableList.length != 0))
           {
               int i = 0;
               Vector newTables = new Vector();
               Hashtable inputTableListHash = null;

               // add all the given table names that were resolved
               if (null != inputTableList && inputTableList.length > 0)
               {
                  for (i=0;i<inputTableList.length;i++)
                  {
                     if ((null != newTableNames) && (null == invalidHash || (null != invalidHash && !invalidHash.contains(inputTableList[i]))))
                     {
                         newTableNames.addElement(inputTableList[i]);
                         newTables.addElement(inputTableList[i]);
                     }
                  }
               }

               // get table names that match the specified name patterns
               if (null != inputNamePatterns && inputNamePatterns.length > 0)
               {
                  for (i=0;i<inputNamePatterns.length;i++)
                  {
                     if ((null != newTableNamePatterns) && (null == patternsNotRsvHash || (null != patternsNotRsvHash && !patternsNotRsvHash.contains(inputNamePatterns[i]))))
                     {
                        newTableNamePatterns.addElement(inputNamePatterns[i]);
                        // Each resolved pattern is expanded into newTables, passed for both the
                        // table and the view output, so matching views join the set as well.
                        PvDBMeta.expandNamePatternsToTableNames(dbConn, inputNamePatterns[i], newTables, newTables,null);
                     }
                  }
               }

               if (newTables.size() > 0)
               {
                  inputTableListHash = new Hashtable(newTables.size());
                  Enumeration newEnum = newTables.elements();
                  String inputTableName = null;

                  // get all the unique new table names for faster search
                  while (newEnum.hasMoreElements())
                  {
                     inputTableName = (String) newEnum.nextElement();
                     inputTableListHash.put(inputTableName, inputTableName);
                  }

                  // get all the system tables
                  String tableName, type = null;
                  AgMetaData m = null;
                  // System tables and views are added to the set so that they are never reported
                  // as removed.
                  for (m = agSysSchema.getFirstChild(); null != m; m = m.getNextMetaData())
                  {
                     type = m.getType();
                     if( "TABLE".equalsIgnoreCase(type) || "VIEW".equalsIgnoreCase(type) )
                     {
                        tableName = m.getNameProperty();
                    	 inputTableListHash.put(tableName, tableName);
                     }
                  }

                  // cached tables that are not in the new list are removed
                  for (m = cachedSchema.getFirstChild(); null != m; m = m.getNextMetaData())
                  {
                     type = m.getType();
                     if( "TABLE".equalsIgnoreCase(type) || "VIEW".equalsIgnoreCase(type) )
                     {
                        tableName = m.getNameProperty();
                    	 if (!inputTableListHash.contains(tableName))
                            removedTableNames.addElement(tableName);
                     }
                  }
               }

               changed = true;
           }
           else
             changed = false;
        }
        else
        {
           // Patterns are compared in both directions. A cached pattern missing from the input is
           // removed, and an input pattern missing from the cache is new.
           if ((null != cachedNamePatterns) && (cachedNamePatterns.length > 0))
           {
              if ((null != inputNamePatterns) && (inputNamePatterns.length > 0))
              {
                 Hashtable inputTable = new Hashtable(inputNamePatterns.length);
                 int i = 0;

                 for (i=0;i<inputNamePatterns.length;i++)
                    inputTable.put(inputNamePatterns[i],inputNamePatterns[i]);

                 Hashtable cachedTable = new Hashtable(cachedNamePatterns.length);
                 String cachedNamePattern = null;

                 for (i=0;i<cachedNamePatterns.length;i++)
                 {
                    cachedNamePattern = cachedNamePatterns[i];
                    cachedTable.put(cachedNamePattern,cachedNamePattern);

                    if (!inputTable.contains(cachedNamePattern))
                    {
                      removedTableNamePatterns.addElement(cachedNamePattern);
                      changed = true;
                    }
                 }

                 for (i=0;i<inputNamePatterns.length;i++)
                 {
                    if (!cachedTable.contains(inputNamePatterns[i]))
                    {
                       changed = true;

                       // stop if the caller only wants the removed patterns
                       // or the pattern was not resolved
                       if ((null == newTableNamePatterns) || (null != patternsNotRsvHash && (null == patternsNotRsvHash || patternsNotRsvHash.contains(inputNamePatterns[i]))))
                          break;

                       newTableNamePatterns.addElement(inputNamePatterns[i]);
                    }
                 }
              }
              else
              {   // remove all the entries
                 // An empty or absent pattern input removes every cached pattern.
                 for (int i=0; i< cachedNamePatterns.length;i++)
                 {
                     removedTableNamePatterns.addElement(cachedNamePatterns[i]);
                 }

                 changed = true;
              }
           }
           else
           {  // no cached table name patterns
              // Nothing cached: every input pattern is a change, and resolved ones are collected
              // when the caller supplied a vector.
              if (null != inputNamePatterns && inputNamePatterns.length > 0)
              {
                 if (null != newTableNamePatterns)
                 {
                    for (int i=0;i<inputNamePatterns.length;i++)
                    {
                       if (null == patternsNotRsvHash || (null != patternsNotRsvHash && !patternsNotRsvHash.contains(inputNamePatterns[i])))
                       {
                          newTableNamePatterns.addElement(inputNamePatterns[i]);
                       }
                    }
                 }

                 changed = true;
              }
           }

           // Table names are compared with the same rules as the patterns above, with invalid
           // tables standing in for unresolved patterns.
           if ((null != cachedTableList) && (cachedTableList.length > 0))
           {
              if ((null != inputTableList) && (inputTableList.length > 0))
              {
                 Hashtable inputTable = new Hashtable(inputTableList.length);
                 int i = 0;
                 for (i=0;i<inputTableList.length;i++)
                 {
                    inputTable.put(inputTableList[i],inputTableList[i]);
                 }

                 Hashtable cachedTable = new Hashtable(cachedTableList.length);
                 String cachedTableName = null;
                 for (i=0;i<cachedTableList.length;i++)
                 {
                    cachedTableName = cachedTableList[i];
                    cachedTable.put(cachedTableName,cachedTableName);

                    if (!inputTable.contains(cachedTableName))
                    {
                      removedTableNames.addElement(cachedTableName);
                      changed = true;
                    }
                 }

                 for (i=0;i<inputTableList.length;i++)
                 {
                    if (!cachedTable.contains(inputTableList[i]))
                    {
                        changed = true;
                        // stop if the caller only wants the removed tables
                        // or the table name is invalid
                        if ((null == newTableNames) || (null != invalidHash && (null == invalidHash || invalidHash.contains(inputTableList[i]))))
                           break;

                        newTableNames.addElement(inputTableList[i]);
                    }
                 }
              }
              else
              {   // remove all the entries
                 // An empty or absent input list removes every cached table name.
                 for (int i=0; i< cachedTableList.length;i++)
                 {
                     removedTableNames.addElement(cachedTableList[i]);
                 }

                 changed = true;
              }
           }
           else
           {  // no cached table names
              if (null != inputTableList && inputTableList.length > 0)
              {
                 if (null != newTableNames)
                 {
                    for (int i=0;i<inputTableList.length;i++)
                    {
                       if (null == invalidHash || (null != invalidHash && !invalidHash.contains(inputTableList[i])))
                       {
                          newTableNames.addElement(inputTableList[i]);
                       }
                    }
                 }

                 changed = true;
              }
           }
		}

      return changed;
   }

   // expands the removed name patterns and drops the tables and views that are also new
   // from the removed vectors

   private void checkRemovedTableNames (AgConnection dbConn, Vector newTables, Vector newViews,
                                         Vector removedTableNamePatterns, Vector removedViews, Vector removedTableNames)
    throws SQLException, IOException
   {
      if ((null != removedTableNamePatterns) && (removedTableNamePatterns.size() != 0)){
         Enumeration removedPatternsEnum = removedTableNamePatterns.elements();

         while (removedPatternsEnum.hasMoreElements())
         {
            String removedNamePattern = (String) removedPatternsEnum.nextElement();
            PvDBMeta.expandNamePatternsToTableNames(dbConn, removedNamePattern, removedTableNames, removedViews,null);
         }

         if (removedTableNames.size() != 0 || removedViews.size() != 0) {
            // create hash table of all the new table names so that we can compare in the removed Vector
            Hashtable newTablesHash = null;
            Hashtable newViewsHash = null;
            // Each lookup table is built only when its vector is non-empty. A null table means
            // nothing is taken out of the matching removed vector.
            if (newTables.size() > 0)
            {
               newTablesHash = new Hashtable(newTables.size());
               Enumeration newTablesEnum = newTables.elements();
               String newTableName = null;
               while (newTablesEnum.hasMoreElements())
               {
                  newTableName = (String) newTablesEnum.nextElement();
                  newTablesHash.put(newTableName, newTableName);
               }
            }

            if (newViews.size() > 0)
            {
               newViewsHash = new Hashtable(newViews.size());
               Enumeration newViewsEnum = newViews.elements();
               String newViewName = null;
               while (newViewsEnum.hasMoreElements())
               {
                  newViewName = (String) newViewsEnum.nextElement();
                  newViewsHash.put(newViewName, newViewName);
               }
            }

            // remove all the table which matches both the patterns specified
            if (removedTableNames.size() > 0)
            {
               String removedTableName = null;

               // Walks the Vector from the end so removing an element does not skip the next one.
               for (int k = removedTableNames.size() - 1; k >= 0; k--)
               {
                  removedTableName = (String) removedTableNames.elementAt(k);
                  if (null != newTablesHash && newTablesHash.contains(removedTableName))
                     removedTableNames.removeElementAt(k);
               }
            }

            // remove all the views which matches both the patterns specified
            if (removedViews.size() > 0)
            {
               String removedViewName = null;

               // Walks backwards for the same reason as the table loop above.
               for (int k = removedViews.size() - 1; k >= 0; k--)
               {
                  removedViewName = (String) removedViews.elementAt(k);
                  if (null != newViewsHash && newViewsHash.contains(removedViewName))
                     removedViews.removeElementAt(k);
               }
            }
         }
      }
   }

   /**
    * Applies a table-list change computed earlier by analyzeTableListChanges. It opens its own
    * connections, expands removed patterns, rebuilds the info entries while passing the live
    * schema cache so that it is updated in place, and updates the catalog rows in the webmaster.
    * Object holders are rebuilt at the end.
    */
   public void commitTableListChanges(AgMetaData dbTablesInfo, AgMetaData agSysSchema, String dbDesc,
                                      Vector tables, Vector views, Vector invalidTables, Vector removedTableNames,
                                      Vector removedTableNamePatterns, Vector existingTables, int minDBConnectionCount,
                                      int maxDBConnectionCount) throws SQLException, IOException, DBXFailedInitialization,
									   DBXFailedToConnect
    {
		AmbryWebbase	webbase = null;
		AgConnection	dbConn = null, dataConn = null;
		boolean			bLoadFullText=false;
		AgInfo[]			info = null;

    	Vector agtables = new Vector();
    	Vector existingAgTables = new Vector();
    	boolean isSysTablesExist = false;

		try
    	{
    	   dbConn = AgConnectionFactory.create( m_dbEnv, false );
		   if(m_shadowed)
		   {
    	   		dataConn = AgConnectionFactory.create( m_dataEnv, false );
		   }
    	   // The system schema is adjusted to the system connection before the system-table check.
    	   agSysSchema = MDUtil.adjustSystemTables( dbConn, agSysSchema );
    	   if ( false == isShadowed() )
    	   {
    	   		PvDBMeta.getAgTableNames( dbConn, agtables );

          		if ( ( 0 != agtables.size() ) && checkAgSysTablesExist( agtables,agSysSchema, existingAgTables ) )
          		{
              		isSysTablesExist = true;
              		agtables.removeAllElements();
          		}

              if (null == removedTableNames)
                  removedTableNames = new Vector();
              Vector removedViews = new Vector();

              checkRemovedTableNames (dbConn, tables, views, removedTableNamePatterns, removedViews, removedTableNames );
              // append the removed views to removedTables Vector
              VectorMisc.appendElements(removedViews,removedTableNames);
              info = createStdDBFromExistingAgDB( dbConn, agSysSchema, dbDesc, existingTables, existingAgTables,
                                                  tables, views, invalidTables, removedTableNames, minDBConnectionCount, maxDBConnectionCount,
                                                  dbTablesInfo,m_dbSchema);
              bLoadFullText = true;
    	   }
           else
    	   {
              PvDBMeta.getAgTableNames( dbConn, agtables );

              if ( ( 0 != agtables.size() ) && checkAgSysTablesExist( agtables,agSysSchema, existingAgTables ) )
                  isSysTablesExist = true;

              if (null == removedTableNames)
                  removedTableNames = new Vector();

              Vector removedViews = new Vector();

              checkRemovedTableNames (dbConn, tables, views, removedTableNamePatterns, removedViews, removedTableNames );

              VectorMisc.appendElements(removedViews,removedTableNames);
    	      	   info = createDualDBWithExistingAgTables( dbConn, dataConn, agSysSchema, dbDesc, existingTables, existingAgTables,
                                                        tables, views, invalidTables, removedTableNames, minDBConnectionCount, maxDBConnectionCount,
                                                        dbTablesInfo,m_dbSchema);
           }

          // The catalog rows already exist, so they are updated rather than inserted.
          if (null != info)
              createCatalogInfoEntry( info[0], info[1], true );
   	}
        catch ( JDBCDriverNotFound x)
        {
            throw new DBXFailedToConnect (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, m_dbEnv.getDBName(), null);
        }
        catch (DBNotSupportedException x)
        {
            throw new DBXFailedInitialization (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, m_dbEnv.getDBName(), null);
        }
        catch (InstantiationException x)
        {
            throw new DBXFailedInitialization (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, m_dbEnv.getDBName(), null);
        }
        catch (IllegalAccessException x)
        {
            throw new DBXFailedInitialization (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, m_dbEnv.getDBName(), null);
        }
        catch (MalformedDBEnvException x)
        {
            throw new DBXFailedToConnect (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, m_dbEnv.getDBName(), null);
        }
        catch (AmbryException x)
        {
            throw new DBXFailedToConnect (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, m_dbEnv.getDBName(), null);
        }
        finally
        {
         if ( null != dbConn )
         {
             dbConn.close();
             dbConn = null;
         }
	   	  if ( null != dataConn )
         {
             dataConn.close();
             dataConn = null;
         }
		}

        // m_dataEnv is set on every constructor path, so this gives the data database name, which
        // equals the system name when not shadowed.
        String dbname = ( null == m_dataEnv ) ? m_dbEnv.getDBName() : m_dataEnv.getDBName();
        webbase = AgWebbaseMgr.lookup( dbname );
        if(bLoadFullText)
            FullTextIndexer.loadWebbaseTables( webbase, dbname );

        // Holders are rebuilt from the updated live schema, so tables added or dropped by the
        // change are reflected.
        reinitObjectHolders( m_dbSchema.getSchema() );
    }

      /**
       * Computes what a table-list change would do without changing anything. Names are read from
       * the data database, or from the system database when not shadowed, and passed to
       * checkDBTablesInfo. Null tables or views vectors are replaced locally, so the caller does
       * not see those results.
       */
      public boolean analyzeTableListChanges(AgMetaData dbTablesInfo, AgMetaData agSysSchema, Vector tables,
                                 Vector views, Vector invalidTables, Vector patternsNotResolved,
                                 Vector removedTableNames, Vector removedTableNamePatterns,
                                 Vector newTableNames, Vector newTableNamePatterns)
            throws SQLException, IOException, DBXFailedInitialization, DBXFailedToConnect
	  {
		AgConnection	dbConn = null, dataConn = null;
		boolean			changed = false;

		try
    	{

    	   dbConn = AgConnectionFactory.create( m_dbEnv, false );
		   if(m_shadowed)
		     dataConn = AgConnectionFactory.create( m_dataEnv, false );

		   if (null == tables)
	        	tables = new Vector();
    	   if (null == views)
            	views = new Vector();

    	   if ( false == isShadowed() )
              PvDBMeta.getTableAndViewNames( dbConn, dbTablesInfo, tables, views, invalidTables, patternsNotResolved );
           else
              PvDBMeta.getTableAndViewNames( dataConn, dbTablesInfo, tables, views, invalidTables, patternsNotResolved );

           changed = checkDBTablesInfo(dbConn, agSysSchema, dbTablesInfo, invalidTables, patternsNotResolved,
                                               removedTableNames, removedTableNamePatterns, newTableNames, newTableNamePatterns);
		}
        catch ( JDBCDriverNotFound x)
        {
            throw new DBXFailedToConnect (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, m_dbEnv.getDBName(), null);
        }
        catch (DBNotSupportedException x)
        {
            throw new DBXFailedInitialization (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, m_dbEnv.getDBName(), null);
        }
        catch (InstantiationException x)
        {
            throw new DBXFailedInitialization (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, m_dbEnv.getDBName(), null);
        }
        catch (IllegalAccessException x)
        {
            throw new DBXFailedInitialization (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, m_dbEnv.getDBName(), null);
        }
        catch (MalformedDBEnvException x)
        {
            throw new DBXFailedToConnect (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTablesEx, m_dbEnv.getDBName(), null);
        }
        finally
        {
         	if ( null != dbConn )
         	{
             		dbConn.close();
             		dbConn = null;
         	}
         	if ( null != dataConn )
         	{
             		dataConn.close();
             		dataConn = null;
         	}
		}

      return changed;
   }


    /**
     * Any failure while looking up the webbase or opening the connection becomes
     * DBXFailedToConnect. Full-text tables are then removed and the listed tables dropped, and the
     * connection is closed even if either step throws.
     */
    public static void deleteWebbase( dbEnv env, Vector tables, AgMetaData schema )
                        throws SQLException, DBXFailedToConnect
    {

    	AmbryWebbase	wbase;
    	AgConnection	dbConn;


    	try {
	    	wbase = AgWebbaseMgr.lookup( env.getDBName() );
    		dbConn = AgConnectionFactory.create( env, false );
    	}
    	catch (JDBCDriverNotFound x)
    	{
            throw new DBXFailedToConnect (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseDelEx, env.getDBName(), null);
        }
        catch (MalformedDBEnvException x)
        {
            throw new DBXFailedToConnect (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseDelEx, env.getDBName(), null);
        }
        catch (InstantiationException x)
        {
            throw new DBXFailedToConnect (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseDelEx, env.getDBName(), null);
        }
        catch (IllegalAccessException x)
        {
            throw new DBXFailedToConnect (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseDelEx, env.getDBName(), null);
        }
        catch(DBNotSupportedException x)
        {
            throw new DBXFailedToConnect (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseDelEx, env.getDBName(), null);
        }
        catch(DBXFailedInitialization x)
        {
            throw new DBXFailedToConnect (x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseDelEx, env.getDBName(), null);
        }

    	try
    	{
        	FullTextIndexer.removeWebbaseTables( wbase, env.getDBName() );
   			PvDatabase.dropTables( dbConn, tables, schema );
    	}
    	finally
    	{
        	dbConn.close();
    		dbConn = null;
    	}

    }

	/**
	 * An SQLException is printed and reported as false instead of being thrown.
	 */
	public boolean updateDefaultObjectSID( Integer rootSID )
         {
             AgConnection dbConn = null;
             try
             {
                 dbConn = getConnection();
                 return InfoHelper.updateDefaultObjectSID( dbConn, rootSID, getDBEnv().getDBName() );
             }
             catch ( SQLException sqlX )
             {
                 AgConnection.SQLXPrint( "updateDefaultObjectSID", sqlX );
             }
             finally
             {
                 if ( null != dbConn )
                     releaseConnection( dbConn );
             }
		   return false;
         }

  /**
   * Walks this webbase's cached schema, not the schema argument, and removes each TABLE or VIEW
   * node that the fresh schema lacks. Its resource under Entities is deleted as well. The two SIDs
   * are looked up once and reused. If a lookup fails, the node is still removed from the cache and
   * the next removal tries the lookup again.
   */
  private void cleanupTableResources( AgConnection dbConn, AgMetaData schema ) throws SQLException
  {
	  AgMetaData victim;
    AgMetaData m;
    String type;
    int entitiesSID = -1;
    int pid = -1;

    m = getDBSchema().getFirstChild();
    while ( null != m )
    {
        victim = m;
        m = m.getNextMetaData();

        type = victim.getType();

        if ( ( "TABLE".equalsIgnoreCase(type) || "VIEW".equalsIgnoreCase(type) ) )
        {
            String table = victim.getNameProperty();

            AgMetaData meta = schema.findChildIgnoreCase(type, "Name", table);

            if (null == meta)
            {
                victim.remove();

                if ( -1 == entitiesSID )
                {
                    pid = ResourceHelper.lookupQualifiedResourceSID( dbConn, "SilverStream/Meta" );
                    if ( -1 == pid )
                        continue;
                    entitiesSID = ResourceHelper.lookupResourceSID( dbConn, "Entities", pid );
                    if ( -1 == entitiesSID )
                        continue;
                }
                ResourceHelper.deleteResource( dbConn, table, entitiesSID );
            }
        }
   }
  }

	/**
	 * Under the schema monitor, reads the actual database schema guided by the cache, removes
	 * vanished tables, carries cached attributes into the fresh schema and installs it filtered by
	 * the platform. The change is counted and saved over the same connection.
	 */
	private AgMetaData syncStdDBSchema() throws SQLException, IOException
    {
        AgMetaData schema = null;
        AgMetaData dbSchema = null;
        AgConnection dbConn = null;

        synchronized(m_dbSchema)
        {
            try
            {
                dbConn = getConnection();

                dbSchema = getDBSchema();
                schema = PvDBMeta.getDatabaseSchema( dbConn, dbSchema, null, false );

                cleanupTableResources (dbConn, schema);

                // merge cached schema info into database schema:
                MDUtil.syncDBMeta( getDBSchema(), schema );

		dbEnv env = dbConn.getDBEnv();
		String ldskey = env.getLogicalDataSourceKey();
		AgiDBPlatform platform = AgDBMSPlatformMgr.getDBPlatformMgr().getPlatform( ldskey );
                m_dbSchema.setSchema( schema, platform.getExclusionFilter());
                ++m_dbSchemaChangeCount;
                saveWebbaseSchema(dbConn);
            }
            finally
            {
                if(null != dbConn) releaseConnection(dbConn);
            }
        } //synchronized(m_dbSchema)
      return( schema );
    }

    /**
     * Like syncStdDBSchema, but the system schema and the data schema come from separate
     * connections. The data connection is released as soon as its schema is read, and its children
     * are then moved into the system schema before cleanup and save.
     */
    private AgMetaData syncDualDBSchema() throws SQLException, IOException
    {
            AgMetaData schema = null;
            AgMetaData dataSchema, dbSchema;
      AgConnection sysConn, dataConn;
      dbSchema = null;
      sysConn = null;
      dataConn = null;

        synchronized(m_dbSchema)
        {
            try
            {
                dbSchema =  getDBSchema();
                sysConn = getConnection();
            schema = PvDBMeta.getDatabaseSchema( sysConn, true );

                dataConn = getDataConn();

                try {
                    dataSchema = PvDBMeta.getDatabaseSchema( dataConn, dbSchema, null, true  );
                } finally {
                    if(null != dataConn) {releaseDataConn(dataConn); dataConn = null;}
                }

                MDUtil.appendChildren( dataSchema, schema );

                cleanupTableResources (sysConn, schema);
                // merge cached schema info into database schema:
                MDUtil.syncDBMeta( dbSchema, schema );

		    dbEnv env = sysConn.getDBEnv();
		    String ldskey = env.getLogicalDataSourceKey();
		    AgiDBPlatform platform = AgDBMSPlatformMgr.getDBPlatformMgr().getPlatform( ldskey );
                m_dbSchema.setSchema( schema , platform.getExclusionFilter());

                ++m_dbSchemaChangeCount;
                saveWebbaseSchema(sysConn);
            }
            finally
            {
                if(null != sysConn) releaseConnection(sysConn);
            }
        } //synchronized(m_dbSchema)
      return (schema);
    }

    /**
     * The holders are rebuilt after the sync method has released the schema monitor, from
     * whichever schema it installed.
     */
    public AgMetaData syncDBSchema() throws SQLException, IOException
    {
        AgMetaData ret = isShadowed() ? syncDualDBSchema() : syncStdDBSchema();
        reinitObjectHolders( m_dbSchema.getSchema() );
        return (ret);
    }


	/**
	 * The message is the resource heading followed by each entry on its own line.
	 */
	private String createBadDBSchemaCheckMessage( Vector msgs )
    {

      StringBuffer buf = new StringBuffer( AmbryRsrc.getString(AmbryRsrc.WebbaseSchemaOutOfSync));
      Enumeration e = msgs.elements();
      while( e.hasMoreElements() )
      {
        buf.append( (String)e.nextElement() );
        buf.append( "\n" );
      }
      return( buf.toString() );
    }

	/**
	 * Compares the cached schema with the actual database in both directions and throws
	 * AmbryException listing the differences or invalid tables. It returns true only when they
	 * agree. When shadowed, the data database's tables are appended to the system schema before
	 * comparing.
	 */
	public boolean checkDBSchema()
				throws SQLException, IOException, AmbryException
    {
        AgConnection dbConn = null;
        AgConnection dataConn = null;
        Vector invalidTables = new Vector();
        synchronized(m_dbSchema)
        {
          try {
              dbConn = getConnection();
              AgiDBPlatform platform = dbConn.getDBMSPlatform();

              // The platform metadata result is not used here.
              platform.getMeta();

              AgMetaData cachedSchema = getDBSchema();

              AgMetaData dbSchema;
              if( false == isShadowed() )
              {
                    dbSchema = PvDBMeta.getDatabaseSchema( dbConn, cachedSchema, invalidTables, isShadowed() );
                    if( invalidTables.size() > 0 )
                    {
                        String s = createBadDBSchemaCheckMessage( invalidTables );
                        throw new AmbryException( s );
                    }
              }
              else
              {
                    dbSchema = PvDBMeta.getDatabaseSchema( dbConn, true );
                    dataConn = getDataConn();

                    try {
                        AgMetaData dataSchema = PvDBMeta.getDatabaseSchema( dataConn, cachedSchema, invalidTables, isShadowed() );
                        if( invalidTables.size() > 0 )
                        {
                            String s = createBadDBSchemaCheckMessage( invalidTables );
                            throw new AmbryException( s );
                        }

                        // Each data node is detached and appended to the system schema, so the
                        // comparison sees both databases as one tree.
                        for(AgMetaData m = dataSchema.getFirstChild(), victim; null != m;)
                        {
                        victim = m;
                            m = m.getNextMetaData();
                            victim.remove();
                        dbSchema.appendTail( victim );
                        }
                    } finally {
                  if(null != dataConn) {releaseDataConn(dataConn); dataConn = null;}
                    }
              }

              // Two passes are needed: cached against actual finds entries the database lacks, and
              // actual against cached finds entries the cache lacks.
              Vector msgs = PvDBMeta.compareDBSchema( dbConn, cachedSchema, dbSchema );
              if( null != msgs ) {
                String s = createBadDBSchemaCheckMessage( msgs );
                throw new AmbryException( s );
              }
              msgs = PvDBMeta.compareDBSchema( dbConn, dbSchema, cachedSchema );
              if( null != msgs ) {
                String s = createBadDBSchemaCheckMessage( msgs );
                throw new AmbryException( s );
              }

              // Holders are rebuilt only when the check passes.
              reinitObjectHolders( m_dbSchema.getSchema() );
            }
            finally {
                if(null != dbConn) releaseConnection(dbConn);
            }
        } //synchronized(m_dbSchema)
      return( true );
    }

    /**
     * Passes a heading and then each pattern, followed by a heading and each listed table name, to
     * dp. Each group is skipped when its property is absent.
     */
    public void displayTableListInfo(AgMetaData cachedSchema)
    {
       String tableNamePatterns[] = cachedSchema.getStringArrayValue("TableNamePattern");
       String tableList[] = cachedSchema.getStringArrayValue("TableNameList");
       int i = 0;

       if (null != tableNamePatterns)
       {
          dp("table name patterns are: ");
          for (i = 0; i < tableNamePatterns.length; i++)
          {
             dp(tableNamePatterns[i]);
          }
       }
       if (null != tableList)
       {
          dp("table names in table list are: ");
          for (i = 0; i < tableList.length; i++)
          {
             dp(tableList[i]);
          }
       }
    }


    /**
     * Replaces the cache with the schema stored in the system database, filtered by the platform,
     * and rebuilds the holders while still holding the schema monitor.
     */
    public void refreshSchema() throws SQLException, IOException
    {
        synchronized( m_dbSchema )
        {
            AgConnection	dbConn;
			dbConn = getConnection();
			try {
				AgMetaData freshSchema = InfoHelper.getSchema( dbConn, m_sysDBName );
				dbEnv env = dbConn.getDBEnv();
				String ldskey = env.getLogicalDataSourceKey();
				AgiDBPlatform platform = AgDBMSPlatformMgr.getDBPlatformMgr().getPlatform( ldskey );
                m_dbSchema.setSchema( freshSchema, platform.getExclusionFilter() );
                reinitObjectHolders( m_dbSchema.getSchema() );
			} finally {
				releaseConnection( dbConn );
			}
		}
    }

    /**
     * The root SID is loaded only while the cached value is -1. retrieveRootSID below always
     * reloads it.
     */
    public int getRootSID() throws SQLException
    {
        if ( -1 == m_defaultObject )
        {
            AgConnection dbConn = getConnection();
            try {
                m_defaultObject = ResourceHelper.getRootSID(dbConn );
            } finally {
                releaseConnection( dbConn );
            }
        }

        return m_defaultObject;
    }

    public int retrieveRootSID() throws SQLException
    {
	      AgConnection dbConn = getConnection();
	      try {
	          m_defaultObject = ResourceHelper.getRootSID(dbConn );
	      } finally {
	          releaseConnection( dbConn );
	      }
	
	      return m_defaultObject;
    }

    /**
     * This and the similar wrappers below borrow a system connection for one helper call and
     * always release it in finally.
     */
    public int lookupResourceSID( String resrcName ) throws SQLException
    {
        int sid;
        AgConnection dbConn = getConnection();
        try {
            sid = ResourceHelper.lookupResourceSID( dbConn, resrcName );
        } finally {
            releaseConnection( dbConn );
        }
        return( sid );
    }

    public int lookupResourceSID( String resrcName, int parentSID )
		throws SQLException
    {
        int sid;
        AgConnection dbConn = getConnection();
        try {
            sid = ResourceHelper.lookupResourceSID( dbConn, resrcName, parentSID );
        } finally {
            releaseConnection( dbConn );
        }
        return( sid );
    }

   	/**
   	 * The Integer overloads unbox their arguments, so a null argument throws NullPointerException.
   	 */
   	public final int lookupResourceSID( String resrcName, Integer parentSID )
		throws SQLException
    {
        return lookupResourceSID( resrcName, (parentSID).intValue() );
    }

    public boolean checkResourceExist( int resrcSID ) throws SQLException
    {
        boolean exists;
        AgConnection dbConn = getConnection();
        try {
            exists = ResourceHelper.checkResourceExist( dbConn, resrcSID );
        } finally {
            releaseConnection( dbConn );
        }
        return( exists );
    }

    public final boolean checkResourceExist( Integer resrcSID )
		throws SQLException
    {
        return checkResourceExist( (resrcSID).intValue() );
    }

    public Enumeration enumerateResourceIdentifiers( int resrcSID )
		throws SQLException, IOException
    {
        Enumeration e;
        AgConnection dbConn = getConnection();
        try {
            e = ResourceHelper.enumerateResourceIdentifiers( dbConn, resrcSID );
        } finally {
            releaseConnection( dbConn );
        }
        return( e );
    }

    /**
     * Keeps only the names whose mapped value equals "**", removing the others through the
     * entry-set iterator, which removes them from the Hashtable itself. An SQLException gives null
     * rather than an empty enumeration.
     */
    public Enumeration enumerateNames()
    {
	      AgConnection dbConn = null;
        try
        {
	        dbConn = getConnection();
		Hashtable names = InfoHelper.getNames( dbConn );
                Set entries = names.entrySet();
                Iterator e = entries.iterator();
        while ( e.hasNext() )
        {
          Map.Entry ent = (Map.Entry)e.next();
          String dbname = (String)ent.getKey();
          String dataDB = (String)ent.getValue();
          if ( !dataDB.equals("**") )
            e.remove();
        }
		Vector v = new Vector();
        Enumeration e1 = names.keys();
		while ( e1.hasMoreElements() ) {
		  v.addElement( (String)e1.nextElement() );
		}
		return( v.elements() );
	    }
		catch ( SQLException x )
		{
			return( null );
	    }
	    finally
	    {
	        if ( dbConn != null )
	        {
	            releaseConnection( dbConn );
	        }
	    }
	}

	/**
	 * Performs the same filtering as enumerateNames and returns the same set of names.
	 */
	public Enumeration enumerateSysDBNames()
	{
		AgConnection dbConn = null;
		try
		{
			dbConn = getConnection();
			Hashtable names = InfoHelper.getNames( dbConn );
			Set entries = names.entrySet();
			Iterator e = entries.iterator();
			while ( e.hasNext() )
			{
				Map.Entry ent = (Map.Entry)e.next();
				String datadb = (String)ent.getValue();
				  if ( !datadb.equals("**") )
					e.remove();
			}
			Vector v = new Vector();
			Enumeration e1 = names.keys();
			while ( e1.hasMoreElements() ) {
			  v.addElement( (String)e1.nextElement() );
			}
			return( v.elements() );
		}
		catch ( SQLException x )
		{
			return( null );
		}
		finally
		{
			if ( dbConn != null )
			{
				releaseConnection( dbConn );
			}
		}
	}

    public Enumeration enumerateResources( int resrcSID )
		throws SQLException, IOException
    {
        Enumeration e;
	    AgConnection dbConn = getConnection();
	    try {
	        e = ResourceHelper.enumerateResources( dbConn, resrcSID );
	    } finally {
	        releaseConnection( dbConn );
	    }
	    return( e );
    }

    /**
     * When shared connections are not supported, a second system connection is borrowed and passed
     * to the helper. Both connections are released in finally. Each entry gets a Name and an
     * AccessRights value checked against mask 23. If the check throws AmbryInternalException, the
     * value 23 itself is stored.
     */
    public AgMetaData enumerateResourceIdentifiersMeta( int resrcSID, AgiSession ap )
		throws SQLException, IOException
    {
        Enumeration enumeration = null;
        AgConnection dbConn = getConnection();
        AgConnection dbConn2 = null;

        try {
            if(!m_db_supports_shared_connections)
            {
              dbConn2 = getConnection();
                enumeration = ResourceHelper.enumerateResourceIdentifiersMeta( dbConn, dbConn2, resrcSID );
            }
            else
            {
                enumeration = ResourceHelper.enumerateResourceIdentifiersMeta( dbConn, resrcSID );
            }

            AgMetaData dirMeta = new AgMetaData();
            AmbryAccessChecker ac = new AmbryAccessChecker(this, (AgUser)(ap.getPrincipal()));
            while (enumeration.hasMoreElements())
            {
                ResourceHelper rh = (ResourceHelper)enumeration.nextElement();
                AgMetaData entryMeta = new AgMetaData();
                entryMeta.setProperty("Name", rh.getName());
                try
                {
                    int access = 0;
                    ResourceAccessRights rar = rh.getResourceAccessRights();
                    access = ac.accessPermitted(dbConn, rar, 23);
                    entryMeta.setValue("AccessRights", access);
                } catch (AmbryInternalException x)
                {
                    entryMeta.setValue("AccessRights", 23);
                }
                dirMeta.appendTail(entryMeta);
            }
            return(dirMeta);
        } finally {
            releaseConnection( dbConn );
            if(dbConn2 != null) releaseConnection( dbConn2 );
        }
    }

    /**
     * The AgResources table metadata is read from the cache first, and the creation counter rises
     * only after the helper returns.
     */
    public int insertResource( String resrcName, int parentSID, UUID uuid, InputStream attrInput )
		throws SQLException, IOException, DBNotSupportedException,
			InstantiationException, IllegalAccessException,
			MalformedMetaDataException
    {
        // retrieve Resources table metadata
        int sid;
        AgMetaData metaTable = m_dbSchema.getTable("AgResources");
	    AgConnection dbConn = getConnection();
        try {
            sid =  ResourceHelper.insertResource( dbConn, resrcName, parentSID, uuid,
                attrInput, metaTable );
            m_stats.inc(AgoWebbaseStats.RES_CREATE);
        } finally {
           releaseConnection( dbConn );
        }
        return( sid );
    }

    public final int insertResource( String resrcName, Integer parentSID, UUID uuid,
        InputStream attrInput )
		throws SQLException, IOException, DBNotSupportedException,
			InstantiationException, IllegalAccessException,
			MalformedMetaDataException
    {
        return insertResource( resrcName, (parentSID).intValue(), uuid, attrInput );
    }

   public boolean updateAttribute( int resrcSID, InputStream in )
		throws SQLException, IOException
   {
        boolean ret;
        AgConnection dbConn = getConnection();

        try {
            ret =  ResourceHelper.updateAttribute( dbConn, resrcSID, in );
        } finally {
           releaseConnection( dbConn );
        }

        return( ret );
    }

   public final boolean updateAttribute( Integer resrcSID, InputStream in )
		throws SQLException, IOException
    {
        return updateAttribute( (resrcSID).intValue(), in );
    }

	/**
	 * The delete counter rises only when the helper reports success.
	 */
	public boolean deleteResource( String resrcName, int parentSID )
		throws SQLException
    {
        boolean ret;
	    AgConnection dbConn = getConnection();
        try {
            ret =  ResourceHelper.deleteResource( dbConn, resrcName, parentSID );
            if(ret)m_stats.inc(AgoWebbaseStats.RES_DELETE);
        } finally {
           releaseConnection( dbConn );
        }
        return( ret );
    }

    public final boolean deleteResource( String resrcName, Integer parentSID )
		throws SQLException
    {
        return deleteResource( resrcName, (parentSID).intValue() );
    }

   	/**
   	 * Contents and the resource row are deleted in one transaction. If the resource delete returns
   	 * false, doAbort is still true, so the content deletion is rolled back. For example, an
   	 * unknown SID leaves everything unchanged and returns false.
   	 */
   	public boolean deleteResource( int resrcSID ) throws SQLException
   	{
            boolean doAbort = false;
            boolean status = false;
            AgConnection dbConn = getConnection();
            final AgConnection dbHandle = dbConn;

            try {

			    dbHandle.startTransaction();
                doAbort = true;
			    ContentHelper.deleteContents( dbHandle, resrcSID );
			    if( ResourceHelper.deleteResource( dbHandle, resrcSID ) ) {
                    dbHandle.commitTransaction();
    				doAbort = false;
    				status = true;
    			    m_stats.inc(AgoWebbaseStats.RES_DELETE);
                }
            } finally {
                if ( doAbort )
                    dbHandle.abortTransaction();

                releaseConnection( dbConn );
            }
            return( status );
    }

    public final boolean deleteResource( Integer resrcSID ) throws SQLException
    {
        return deleteResource( (resrcSID).intValue() );
    }

    /**
     * Any exception from the rename aborts the transaction, and true is returned only after the
     * commit.
     */
    public boolean renameResource( int resrcID, int parentID, String name )
		throws SQLException, AgoException
    {
        boolean doAbort = false;
        boolean status = false;
        AgConnection dbConn = getConnection();
        try {
            dbConn.startTransaction();
            doAbort = true;
			ResourceHelper.renameResource( dbConn, resrcID, parentID, name );
            dbConn.commitTransaction();
            doAbort = false;
            status = true;
		} finally {
            if ( doAbort )
                dbConn.abortTransaction();

            releaseConnection( dbConn );
        }
        return( status );
    }


    public boolean updateResourcePID( int resrcSID, int newParentSID )
		throws SQLException
    {
        boolean ret = false;
        AgConnection dbConn = getConnection();
        try {
            ret =  ResourceHelper.updateResourcePID( dbConn, resrcSID, newParentSID );
        } finally {
           releaseConnection( dbConn );
        }
        return( ret );
    }

    public final boolean updateResourcePID( Integer resrcSID, Integer newParentSID )
		throws SQLException
    {
        return updateResourcePID( (resrcSID).intValue(), (newParentSID).intValue() );
    }

    public int getResource( String resrcName, int parentID, OutputStream out, ResourceAccessRights rar )
		throws SQLException, IOException
    {
        AgConnection dbConn = getConnection();
        try
        {
            return ResourceHelper.getResource( dbConn, resrcName, parentID, out, rar );
        }
        finally
        {
            releaseConnection( dbConn );
        }
    }

    public final int getResource( String resrcName, Integer parentID, OutputStream out, ResourceAccessRights rar )
		throws SQLException, IOException
    {
        return getResource( resrcName, (parentID).intValue(), out, rar );
    }

    public ResourceHelper getResource( String resrcName, int parentID, OutputStream out )
		throws SQLException, IOException
    {
        ResourceHelper rh;
        AgConnection dbConn = getConnection();
        try {
            rh = ResourceHelper.getResource( dbConn, parentID, resrcName, out );
        } finally {
            releaseConnection( dbConn );
        }
        return( rh );
    }

    /**
     * Builds the path by walking parent links up to m_defaultObject, putting each name in front.
     * For example, SID 42 named "b" under 17 named "a" under the root gives "/a/b", "a/b" when not
     * server-relative, and "/db/a/b" server-relative for a non-webmaster webbase named db. An
     * unnamed SID on the way gives null.
     */
    public String getURLForSID (int resrcSID, boolean serverRelative) throws SQLException
    {
      StringBuffer sb = null;
      String componentName;
      String s;

      int curResourceSID = resrcSID;
      AgConnection dbConn = getConnection();
      try {
        while (true) {
          if (curResourceSID == m_defaultObject) {
            if (sb == null)
              sb = new StringBuffer("/");
            // The root itself gives "/". Without serverRelative this becomes an empty string once
            // the leading slash is cut.
            break;
          }
          if ((componentName = ResourceHelper.getResourceName(dbConn, curResourceSID)) == null) {
            return null;
          }

          if (sb == null) {
            sb = new StringBuffer("/" + componentName);
          } else {
            sb.insert(0, "/" + componentName);
          }
          curResourceSID = ResourceHelper.getResourceParent(dbConn, curResourceSID);
        }
      } finally {
        releaseConnection( dbConn );
      }
      if (!serverRelative) {
        s = sb.toString();
        return s.substring(1);
      } else {
        // Only non-webmaster webbases get their data database name as the first path segment.
        if (this != AgWebbaseMgr.getWebbaseMgr().getWebmaster()) {
          sb.insert(0, "/" + m_dbname);
        }

        return sb.toString();
      }
  }

  public String getURLForUUID( UUID resrcUUID, boolean serverRelative ) throws SQLException
  {
      int SID = -1;
      AgConnection dbConn = getConnection();
      try {
          SID = ResourceHelper.getResourceSIDByUUID( dbConn, resrcUUID );
      } finally {
          releaseConnection( dbConn );
      }

      // An unknown UUID, reported as SID -1, gives null before any path is built.
      if ( SID == -1 )
			return( null );

	    return( getURLForSID( SID, serverRelative ) );
	}

	public boolean checkContentExist( int resrcSID ) throws SQLException
	{
	   boolean exists;
	   AgConnection dbConn = getConnection();
	   try {
	       exists = ContentHelper.checkContentExist( dbConn, resrcSID );
	   } finally {
	       releaseConnection( dbConn );
	   }
	   return( exists );
    }

    public final boolean checkContentExist( Integer resrcSID ) throws SQLException
    {
        return checkContentExist( (resrcSID).intValue() );
    }

    public boolean insertContents( int resrcSID, InputStream in )
		throws SQLException, IOException
    {
        boolean status;
        AgConnection dbConn = getConnection();
        try {
            // Each call creates a ContentHelper from the stream and writes through the same system
            // connection, which is released afterwards.
            ContentHelper ch = ContentHelper.init( dbConn, resrcSID, in );
            status = ch.insertContents( dbConn );
        } finally {
            releaseConnection( dbConn );
        }
        return( status );
    }

    public final boolean insertContents( Integer resrcSID, InputStream in )
		throws SQLException, IOException
    {
        return insertContents( (resrcSID).intValue(), in );
    }

    public boolean insertContents( int resrcSID, int contentLength, InputStream in )
		throws SQLException, IOException
    {
        boolean status;
        AgConnection dbConn = getConnection();
        try {
            ContentHelper ch = ContentHelper.init( dbConn, resrcSID, contentLength, in );
            status = ch.insertContents( dbConn );
        } finally {
            releaseConnection( dbConn );
        }
        return( status );
    }

    public final boolean insertContents( Integer resrcSID, int contentLength, InputStream in )
		throws SQLException, IOException
    {
        return insertContents( (resrcSID).intValue(), contentLength, in );
    }

    public boolean updateContents( int resrcSID, InputStream in )
		throws SQLException, IOException
    {
        boolean status;
	    AgConnection dbConn = getConnection();
	    try {
	        ContentHelper ch = ContentHelper.init( dbConn, resrcSID, in );
	        status = ch.updateContents( dbConn );
	    } finally {
	        releaseConnection( dbConn );
	    }
	    return( status );
    }

    public final boolean updateContents( Integer resrcSID, InputStream in )
		throws SQLException, IOException
    {
        return updateContents( (resrcSID).intValue(), in );
    }

    public boolean updateContents( int resrcSID, int contentLength, InputStream in )
		throws SQLException, IOException
    {
        boolean status;
        AgConnection dbConn = getConnection();
        try {
            ContentHelper ch = ContentHelper.init( dbConn, resrcSID, contentLength, in );
            status = ch.updateContents( dbConn );
        } finally {
            releaseConnection( dbConn );
        }
        return( status );
    }

    public final boolean updateContents( Integer resrcSID, int contentLength, InputStream in )
		throws SQLException, IOException
    {
        return updateContents( (resrcSID).intValue(), contentLength, in );
    }

	/**
	 * Uses the session's connection and wraps the content stream in AmbryConnectionInputStream,
	 * which takes over the connection. The local is set to null so the finally block does not
	 * release it. When there are no contents, the connection is released and null is returned.
	 */
	public ContentHelper getContents( int resrcSID, AgiSession ap )
		throws SQLException, IOException
	{
        ContentHelper retVal = null;
        AgConnection dbConn = getConnectionForSession( ap );
        try {
            retVal = ContentHelper.getContents( dbConn, resrcSID );
            if (retVal == null)
                return null;
            InputStream in = retVal.getInputStream();
            retVal.setInputStream(new AmbryConnectionInputStream(this, dbConn, ap, in));
            // AmbryConnectionInputStream will handle releasing of dbConn
            dbConn = null;
        } finally {
            if ( dbConn != null ) {
                releaseConnectionForSession( dbConn, ap );
            }
        }
	    return( retVal );
	}

   	/**
   	 * For each of the five access-type indexes whose mask is in iAllowed, adds a child with the
   	 * type name and its expression. Stored expressions have their UUIDs translated to names, and
   	 * missing ones become an empty string. For example, if iAllowed holds only index 0's mask,
   	 * there is one child.
   	 */
   	public AgMetaData getSecurityMeta( int resrcSID, int iAllowed )
		throws SQLException, IOException
   	{
        ResourceHelper rh = null;
        ResourceAccessRights rar = null;
		AgConnection dbConn = getConnection();
		AgMetaData metaOut = null;
		AgMetaData permissions = null;

		try {
			rh = ResourceHelper.getResource( dbConn, resrcSID );

			if ( rh != null )
				rar = rh.getResourceAccessRights();

			metaOut = new AgMetaData();

			if ( rar != null )
			{
				// translate all dependent UUIDS in expressions into their names
				AmbryAccessChecker ac = new AmbryAccessChecker(this, getUser());

				for ( int i = 0; i < 5; ++i )
				{
					int perm = SecurityHelper.translateIndexToMask ( i );
					if ( ( perm & iAllowed ) != 0 ) {
						permissions = metaOut.addChild();
						permissions.setValue("Name", SecurityHelper.translateAccessType( i ));
						if ( rar.getExpression( i ) != null &&
								rar.getExpression( i ).length() > 0 )
						{
							TreeExpression exprTree = TreeExpression.fromByteArray(rar.getExpressionByteArray( i ));
							exprTree = exprTree.translateExpressionFromUUIDs( ac );
							permissions.setValue("Expression", exprTree.expressionToSyntax());
						}
						else
							permissions.setValue("Expression", "");  // return empty string instead of empty expression
					}

				}
			}
			else
			{
				// Without stored rights, every allowed type is still listed, each with an empty
				// expression.
				metaOut = new AgMetaData();					
				
				for (int i = 0; i < 5; ++i )
				{
					int perm = SecurityHelper.translateIndexToMask ( i );
					if ((perm & iAllowed) != 0) {
						permissions = metaOut.addChild();
						permissions.setValue("Name", SecurityHelper.translateAccessType( i ));
						permissions.setValue("Expression", "");
					}
				}
			}

        } finally {
			releaseConnection( dbConn );
        }

		return( metaOut );
    }

   	/**
   	 * The webbase resource is looked up under the webmaster's root, and its rights are read
   	 * through this instance.
   	 */
   	public AgMetaData getSecurityMeta( String webbaseName, int iAllowed )
   		throws SQLException, IOException, AgoException
   		{
		   	AmbryWebbase web = AgWebbaseMgr.getWebbaseMgr().getWebmaster();

		    int parentSID = web.getRootSID();

         	int resrcSID = web.lookupResourceSID( webbaseName, parentSID );

		   	return getSecurityMeta( resrcSID, iAllowed );
   		}

	/**
	 * Within one transaction, applies each Expression-typed child whose mask is in iAllowed.
	 * None=true deletes that type's row; otherwise the row is updated when the type already has an
	 * access ID and inserted when it does not. The first failed write stops the loop for existing
	 * rights. On success the result is copied into newRAR, and exceptions are logged and return
	 * false.
	 */
	public boolean setSecurityMeta( int resrcSID, AgMetaData metaIn, ResourceAccessRights newRAR, int iAllowed )
		throws SQLException
	{
        ResourceHelper rh = null;
        ResourceAccessRights rar = null;
        AgConnection dbConn = getConnection();
        AgMetaData metaTable = getTableMeta("AgAccessRights");
        boolean bOK = true;

        try {
       		// start transaction
       		dbConn.startTransaction();

			rh = ResourceHelper.getResource( dbConn, resrcSID );

			if ( rh != null )
				rar = rh.getResourceAccessRights();

			AmbryAccessChecker ac = new AmbryAccessChecker(this, getUser());

			if ( rar != null )
			{
				// create rar from meta data
				int iType, iTypeBM;
				String expression;
				AgMetaData m;
				for (m = metaIn.getTypedMetaData("Expression",false); m != null && bOK; m = m.getNextMetaData() )
				{
					iType = SecurityHelper.translateAccessType( m.getStringValue("Name"));
					iTypeBM = SecurityHelper.translateIndexToMask ( iType );
					expression = m.getStringValue("Expression");

					boolean bDelete = m.getBooleanValue("None", false);

					if ( ( iTypeBM & iAllowed ) != 0 )
					{
						if ( bDelete == false)
						{
						    byte[] exprBytes = null;
                            // for the advanced type (iTypeBM == 8) the expression data is passed on
						    if (iTypeBM == 8 && m.getStringArrayValue("ExpressionDependencies") != null )
                            {
                                // ExpressionData values keep only their low 8 bits. For example,
                                // 300 becomes 44 and -1 becomes (byte)-1.
                                int[] exprValues = m.getIntArrayValue("ExpressionData");
                                exprBytes = new byte[exprValues.length];
                                for (int i = 0; i < exprValues.length; ++i)
                                {
                                    exprBytes[i] = (byte)(exprValues[i] & 0xff);
                                }
                            }

							// The expression is set on the rights object before writing, so the
							// write sees the new text and data.
							rar.setExpression( expression, exprBytes, ac, iType );

							if ( rar.getAccessID( iType ) > 0 )
							{
								bOK = ResourceHelper.updateResourceSecurity(dbConn, resrcSID, rar, iType);
							}
							else
							{
								bOK = ResourceHelper.insertResourceSecurity(dbConn, resrcSID, rar, metaTable, iType);
							}
						}
						else
						{
							rar.setExpression( expression, null, ac, iType );
							bOK = ResourceHelper.deleteResourceSecurity(dbConn, resrcSID, rar,iType);
						}

					}

				}
			}
			else
			{
				// create rar for resource from scratch
				rar = new ResourceAccessRights();
				int iType, iTypeBM;
				String expression;
				AgMetaData m;
				// For a resource without rights, all allowed types are collected first and then
				// inserted with one insertResourceSecurity call.
				for (m = metaIn.getTypedMetaData("Expression",false); m != null; m = m.getNextMetaData() )
				{
					iType = SecurityHelper.translateAccessType( m.getStringValue("Name"));
					iTypeBM = SecurityHelper.translateIndexToMask ( iType );
					expression = m.getStringValue("Expression");

					if ( ( iTypeBM & iAllowed ) != 0 )
					{
                        // for the advanced type (iTypeBM == 8) the expression data is passed on
					    byte[] exprBytes = null;
                        if (iTypeBM == 8 && m.getStringArrayValue("ExpressionDependencies") != null )
                        {
                            int[] exprValues = m.getIntArrayValue("ExpressionData");
                            exprBytes = new byte[exprValues.length];
                            for (int i = 0; i < exprValues.length; ++i)
                            {
                                exprBytes[i] = (byte)(exprValues[i] & 0xff);
                            }

                        }
                        // new access rights, so there are no expressions to delete
                        rar.setExpression( expression, exprBytes, ac, iType );
					}
				}

           		bOK = ResourceHelper.insertResourceSecurity(dbConn, resrcSID, rar,metaTable);
			}
			if ( bOK )
				rar.copy(newRAR);
		}
		catch ( SQLException e)
		{
			bOK = false;
			e.printStackTrace();
			logExceptionMsg( new Date(), e, "setSecurityMeta" );
		}
		catch ( Exception e)
		{
			bOK = false;
			e.printStackTrace();
			logExceptionMsg( new Date(), e, "setSecurityMeta" );
		}
		finally
		{
       		if ( dbConn != null )
       		{
				// The commit or abort is decided only by bOK, so a false result from any helper
				// call undoes the whole transaction.
				if(bOK)dbConn.commitTransaction();
				else dbConn.abortTransaction();

	       		releaseConnection( dbConn );
   			}
		}
		return( bOK );
	}

	/**
	 * Deletes existing rows for allowed types that have access IDs, then overwrites rar with mRAR
	 * and inserts it, and finally copies the stored rights to newRAR. The first failed delete
	 * skips the insert, and the transaction is aborted.
	 */
	public boolean setSecurityRAR( int resrcSID, ResourceAccessRights mRAR, ResourceAccessRights newRAR, int iAllowed )
		throws SQLException
	{
        ResourceHelper rh = null;
        ResourceAccessRights rar = null;
        AgConnection dbConn = getConnection();
        AgMetaData metaTable = getTableMeta("AgAccessRights");
        boolean bOK = true;

        try {
       		// start transaction
       		dbConn.startTransaction();

			rh = ResourceHelper.getResource( dbConn, resrcSID );

			if ( rh != null )
				rar = rh.getResourceAccessRights();

			if ( rar != null )
			{
			    for ( int i = 0; i < 5 && bOK; ++i )
				{
					int iTypeBM = SecurityHelper.translateIndexToMask ( i );

					if ( ( iTypeBM & iAllowed ) != 0 && rar.getAccessID( i ) > 0)
					{
						bOK = ResourceAccessRights.deleteResourceSecurity(dbConn, rar.getAccessID( i ));
					}
				}
			}
			else
			{
				rar = new ResourceAccessRights();
			}

			if (bOK)
			{
				mRAR.copy(rar);  // initialize new from input one (changes on caller's side !)
				bOK = ResourceHelper.insertResourceSecurity(dbConn, resrcSID, rar, metaTable);
				if ( bOK )
					rar.copy(newRAR);  // put it back to the "new" one

			}
		}
		catch ( SQLException e)
		{
			bOK = false;
			e.printStackTrace();
			logExceptionMsg( new Date(), e, "setSecurityMeta" );
		}
		catch ( Exception e)
		{
			bOK = false;
			e.printStackTrace();
			logExceptionMsg( new Date(), e, "setSecurityMeta" );
		}
		finally
		{
       		if ( dbConn != null )
       		{
				if(bOK)dbConn.commitTransaction();
				else dbConn.abortTransaction();

	       		releaseConnection( dbConn );
   			}
		}
		return( bOK );
	}


	/**
	 * The schema change counter is raised only after a successful update, under the schema
	 * monitor, so cache readers see table security changes.
	 */
	public boolean setTableSecurityMeta(int resrcSID, AgMetaData metaIn, ResourceAccessRights newRAR, int iAllowed)
	throws SQLException
	{
            boolean bRet = setSecurityMeta(resrcSID, metaIn, newRAR, iAllowed);
			  if (bRet)
				 synchronized(m_dbSchema)
				   { ++m_dbSchemaChangeCount; }
            return (bRet);
        }

   public boolean setTableSecurityRAR(int resrcSID, ResourceAccessRights mRAR, ResourceAccessRights newRAR, int iAllowed)
   throws SQLException
   {
       boolean bRet = setSecurityRAR(resrcSID, mRAR, newRAR, iAllowed);
       if (bRet)
          synchronized(m_dbSchema)
            { ++m_dbSchemaChangeCount; }
        return (bRet);
   }

   /**
    * bOK stays false when the insert throws, so the transaction commits only after
    * insertResourceSecurity returns true. Exceptions are logged, not rethrown.
    */
   public boolean setSecurityRights(int resrcSID, ResourceAccessRights rar)
   throws SQLException, IOException, AgoException, DBNotSupportedException, InstantiationException, IllegalAccessException,
          MalformedMetaDataException
   {
      AgConnection dbConn = getConnection();
      AgMetaData permissions = null;
      boolean bOK = false;
      try {
        // start transaction
        dbConn.startTransaction();

        AgMetaData metaTable = getTableMeta("AgAccessRights");

        bOK = ResourceHelper.insertResourceSecurity(dbConn, resrcSID, rar, metaTable);
      }
      catch ( SQLException e)
      {
        logExceptionMsg( new Date(), e, "setSecurityRights" );
      }
      catch ( Exception e)
      {
        logExceptionMsg( new Date(), e, "setSecurityRights" );
      }
      finally
      {
        if ( dbConn != null )
        {
          if(bOK)dbConn.commitTransaction();
          else dbConn.abortTransaction();

          releaseConnection( dbConn );
        }
      }
      return( bOK );
   }

   /**
    * Deletes the rows for each of the five types in turn and stops at the first false. Any
    * exception also sets bOK to false so the transaction is aborted.
    */
   public boolean removeSecurityRights(int resrcSID, ResourceAccessRights rar)
   throws SQLException, IOException, AgoException, DBNotSupportedException, InstantiationException, IllegalAccessException,
          MalformedMetaDataException
   {
      AgConnection dbConn = getConnection();
      boolean bOK = true;
      try {
        // start transaction
        dbConn.startTransaction();

        AgMetaData metaTable = getTableMeta("AgAccessRights");

        // loop over access rights one by one
        for (int i = 0; i < 5 && bOK; ++i )
        {
          bOK = ResourceHelper.deleteResourceSecurity(dbConn, resrcSID, rar, i);
        }
      }
      catch ( SQLException e)
      {
        e.printStackTrace();
        bOK = false;
        logExceptionMsg( new Date(), e, "removeSecurityRights" );
      }
      catch ( Exception e)
      {
        e.printStackTrace();
        bOK = false;
        logExceptionMsg( new Date(), e, "removeSecurityRights" );
      }
      finally
      {
        if ( dbConn != null )
        {
          if (bOK)dbConn.commitTransaction();
          else dbConn.abortTransaction();

          releaseConnection( dbConn );
        }
      }
      return( bOK );
   }

   public boolean checkResourceSecurity(ResourceAccessRights rar, int type)
   throws SQLException, IOException
   {
      // Resources without access rights for this type, and server sessions, are not restricted.
      if ( (rar == null) || (rar.noAccessID(type)) )
         return (true);
      // Server sessions pass every check without a connection being borrowed.
      AgiSession sess = AmbryThread.getCurrentSession();
      if ( sess instanceof ServerSession )
         return (true);

      AgConnection dbConn = getConnection();
      boolean result = false;
	  AgUser user = (AgUser)(AmbryThread.getCurrentPrincipal());

      try {
        AmbryAccessChecker ac = new AmbryAccessChecker( this, user );

        switch (type)
        {
          // Types 1 and 3 need mask 1 unless the webmaster's user has permission 16384; type 3
          // also needs mask 2. For example, type 3 with mask 1 granted and mask 2 denied gives
          // false.
          case 1:
          case 3:
              if ( this == AgWebbaseMgr.getWebbaseMgr().getWebmaster() && (user.checkPermission( 16384 )))
                 // the super-user may view any object requested from webmaster
                 result = true;
              else
                  result = (ac.accessPermitted( dbConn, rar, 1 ) != 0);
              if (result && (type == 3))
                  result = (ac.accessPermitted(dbConn, rar, 2) != 0);
              break;
          case 2:
          case 8:
              result = (ac.accessPermitted( dbConn, rar, type ) != 0);
              break;
          // Type 4 is checked only for users without permission 16384, on any webbase. Type 16
          // waives the check only on the webmaster.
          case 4:
            if ( !(user.checkPermission(16384)) )
              result = (ac.accessPermitted( dbConn, rar, type ) != 0);
            else
                result = true;
            break;
          case 16:
            if ( this == AgWebbaseMgr.getWebbaseMgr().getWebmaster() && (user.checkPermission( 16384 )))
                 // the super-user gets to configure any database!
                 result = true;

            else
                 result = (ac.accessPermitted( dbConn, rar, type ) != 0);
              break;
          // Any other type leaves result false.
          default:
              break;
        }
      }
      catch (AmbryInternalException x)
	    {
          logExceptionMsg( new Date(), x, "checkResourceSecurity", AmbryThread.getCurrentSession() );
          return (false);
      }
      finally
      {
        releaseConnection( dbConn );
      }
      return (result);
   }

	/**
	 * Returns null on any connection, SQL or IO failure, after logging. Callers cannot tell a
	 * failure from a resource with no rights.
	 */
	public ResourceAccessRights getResourceAccessRights(int resrcSID)
  {
      AgConnection dbConn = null;
			try
			{
      	dbConn = getConnection();
			}
			catch(SQLException x)
			{
				logExceptionMsg( new Date(), x, "getResourceAccessRights" );
				return(null); // return null if no connection to database
			}
      try
      {
          return ResourceHelper.getResourceAccessRights(dbConn, resrcSID);
      }
      catch(SQLException x)
      {
          logExceptionMsg( new Date(), x, "getResourceAccessRights" );
      }
      catch(IOException x)
      {
          logExceptionMsg( new Date(), x, "getResourceAccessRights" );
      }
      finally
      {
          releaseConnection( dbConn );
      }
      return null;

   }

	/**
	 * Reads the parent's SID and returns that parent's rights. SQL and IO failures are logged and
	 * give null.
	 */
	public ResourceAccessRights getResourceParentAccessRights(int resrcSID)
			throws SQLException
  {
      AgConnection dbConn = getConnection();

	  // get parent and return ITS access rights
	  int parentSID = -1;

      ResourceAccessRights rar = null;
      try
      {
      	parentSID = ResourceHelper.getResourceParent( dbConn, resrcSID );

      	return ResourceHelper.getResourceAccessRights(dbConn, parentSID);
      }
      catch(SQLException x)
      {
          logExceptionMsg( new Date(), x, "getResourceParentAccessRights" );
      }
      catch(IOException x)
      {
          logExceptionMsg( new Date(), x, "getResourceParentAccessRights" );
      }
      finally
      {
          releaseConnection( dbConn );
      }

			return( null );
      }

      /**
       * Keeps TableNameList in step when a table is created or dropped, but only when the schema
       * uses a name list or patterns. Adding appends the table and its version table. Removing
       * filters both out, ignoring case. For example, adding T with version V to [A, B] gives [A,
       * B, T, V], and removing them from [A, T, V] gives [A].
       */
      private void updateTableListInfo(AmbryDBSchema dbSchema, AgMetaData tableSchema,
                                       AgMetaData vTableSchema, boolean action) throws AmbryTableException
      {
          String[] newNameList = null;
          String[] nameList = dbSchema.getSchema().getStringArrayValue("TableNameList");
          String[] namePatterns = dbSchema.getSchema().getStringArrayValue("TableNamePattern");

          // Without either property, the schema tracks all tables, so there is nothing to
          // maintain.
          if ((null == nameList) && (null == namePatterns))
              return;

          String tableName = tableSchema.getNameProperty();
          String vTableName = null;

          int count = 1;
          if (null != vTableSchema) {
              vTableName = vTableSchema.getNameProperty();
              count += 1;
          }

          int i = 0;

          if (action)
          {
             if (null != nameList)
             {
                newNameList = new String[(nameList.length + count)];
                for (i = 0;i <nameList.length; i++)
                    newNameList[i] = nameList[i];
             }
             else
                 newNameList = new String[count];
             newNameList[i++] = tableName;
             if (null != vTableName)
                 newNameList[i] = vTableName;
          }
          else
          {
             Vector newNameList1 = new Vector();
             String aTableName = null;

             if (null != nameList)
             {
                for (i = 0;i <nameList.length; i++)
                {
                    aTableName = nameList[i];
                    if (!((aTableName.equalsIgnoreCase(tableName))
                           || ((null != vTableName) && aTableName.equalsIgnoreCase(vTableName))))
                        newNameList1.addElement(aTableName);
                }

                newNameList = new String[newNameList1.size()];
                Enumeration newEnum = newNameList1.elements();
                i = 0;
                while (newEnum.hasMoreElements())
                {
                    newNameList[i] = (String) newEnum.nextElement();
                    i++;
                }
             }
          }

          // Removing with no existing list leaves newNameList null, so the property is not
          // touched.
          if (null != newNameList)
              dbSchema.getSchema().setProperty("TableNameList",newNameList);
      }

      /**
       * Under the schema monitor, creates the table through the data connection and caches its
       * schema, plus the version table and its relationship when one was made. It updates the name
       * list, counts and saves the change, adds holders and counts the creation. Failures become
       * AmbryTableException, and the data connection is released in finally.
       */
      public void createTable( AgMetaData tableSchema, boolean createTable ) throws AmbryTableException
      {
          AgConnection dataConn = null;
          AgMetaData vTableSchema = null;
          String tableName = tableSchema.getNameProperty();
          getDBEnv().getDBName();

          try {
              dataConn = getDataConn();
              synchronized(m_dbSchema) {
	         vTableSchema = AmbryTable.create(dataConn, tableSchema, createTable, m_dbSchema.getSchema());
                 try {
                     m_dbSchema.insert( tableSchema );
                     if ( null != vTableSchema ) {
                         m_dbSchema.insert( vTableSchema);
                         m_dbSchema.getSchema().addChild(createVersionBaseRelationship(tableSchema));
                     }
                     updateTableListInfo(m_dbSchema, tableSchema, vTableSchema, true);

                     ++m_dbSchemaChangeCount;
                     // A shadowed webbase saves through a system connection. Otherwise the data
                     // connection already points at the system database and is reused.
                     if (isShadowed())
                         saveWebbaseSchema();
                     else
					   saveWebbaseSchema(dataConn);
                     addObjectHolder( tableName );
                     if ( vTableSchema != null )
                         addObjectHolder( vTableSchema.getNameProperty() );
                     m_stats.inc(AgoWebbaseStats.TABLE_CREATE);
                 } catch (SQLException x) {
                     throw new AmbryTableException( x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTableEx, tableName, null);
                 } catch (Exception x) {
                     throw new AmbryTableException( x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTableEx, tableName, null);
                 }
             }
         } catch (SQLException x) {
              throw new AmbryTableException( x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseCreateTableConnect, tableName, null);

         } finally {
              if ( null != dataConn )
                  releaseDataConn( dataConn );
         }
      }

      /**
       * The table is removed from the cache before the drop. If the drop throws
       * AmbryTableException, the table is put back and the exception rethrown wrapped. The save
       * runs only after a successful drop. The version table is taken out of the cache only when
       * dropVersion is true, and its relationship whenever the table has a versioned name.
       */
      public void dropTable( AgConnection dbConn, String tableName, boolean forceDrop, boolean dropVersion)
                            throws AmbryTableException
      {
    	  String vTableName = null;
    	  AgMetaData tableSchema = null;
    	  AgMetaData vTableSchema = null;
      
          synchronized(m_dbSchema) {
            // A table missing from the cache fails at once, before anything in the database is
            // touched.
            if ( null == (tableSchema = m_dbSchema.removeTable(tableName)) )
                 throw new AmbryTableException(null, AmbryRsrc.getIC(), AmbryRsrc.WebbaseDropTableSchema, tableName, null );
            try {
                    boolean dropped = false;
                    try {
                        AmbryTable.drop(dbConn, tableSchema, forceDrop, dropVersion);
                        vTableName = tableSchema.getStringValue("^VersionedName", null);
                        if ( null != vTableName ) {
                           AgMetaData vBaseVerRel = m_dbSchema.getSchema().findChildIgnoreCase("Relationship", "_Table", tableName);
                            if ( null != vBaseVerRel )
                                vBaseVerRel.remove();
                        }
                        if ( dropVersion)
                            vTableSchema = m_dbSchema.removeTable(vTableName);

                        updateTableListInfo(m_dbSchema, tableSchema, vTableSchema, false);

                        ++m_dbSchemaChangeCount;

                        dropped = true;
                    }
                    catch (AmbryTableException x)
                    { m_dbSchema.insert( tableSchema );throw x;}
                    finally
                    {
                        if (dropped)
                        {
                            if ( isShadowed() )
                                saveWebbaseSchema();
                            else
   							  saveWebbaseSchema(dbConn);
						}
					}
                    removeObjectHolder( tableName );
                    if ( vTableName != null )
                        removeObjectHolder( vTableName );

                    m_stats.inc(AgoWebbaseStats.TABLE_DELETE);
                } catch (AmbryTableException x) {
                       throw new AmbryTableException( x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseDropTableEx, tableName, null);
                } catch (SQLException x) {
                       throw new AmbryTableException( x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseDropTableEx, tableName, null);
                } catch (IOException x) {
                       throw new AmbryTableException( x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseDropTableEx, tableName, null );
                }
            }
      }

      /**
       * Borrows a data connection for the drop, and turns a failed borrow into
       * AmbryTableException.
       */
      public void dropTable( String tableName, boolean forceDrop, boolean dropVersion )
        throws AmbryTableException
      {
        AgConnection dataConn = null;
        try {
          dataConn = getDataConn();
          dropTable( dataConn, tableName, forceDrop, dropVersion);
        } catch (SQLException x) {
          throw new AmbryTableException( x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseDropTableConnect, tableName, null );
        } finally {
          if ( null != dataConn )
            releaseDataConn( dataConn );
        }
      }

      /**
       * Synchronized on this object and on the schema monitor. Children other than columns and
       * keys are split off into userMeta and merged back after the structural change. The alter
       * works on clones, so the cache keeps the old table until the database change succeeds. A
       * state of -1 returns without doing anything.
       */
      public synchronized void alterTable( AgMetaData newTableSchema, Vector xMsgs ) throws AmbryTableException
      {
          AgConnection dataConn = null;
          AgMetaData bTableSchema = null;
          AgMetaData bSchemaClone = null;
          AgMetaData vTableSchema = null;
          AgMetaData vSchemaClone = null;
          AgMetaData userMeta = null;
          AgMetaData m = null;
          AgMetaData vBaseVerRel = null;
          boolean vAdd = false, vAlter = false, vDrop = false;
          int state = MDUtil.getState( newTableSchema );

          if ( -1 == state )
              return;

          synchronized( m_dbSchema )
          {
              String bTableName = newTableSchema.getNameProperty();
              String vTableName = newTableSchema.getStringValue("^VersionedName", (String)null);
           // collect the non-structural children in a separate user meta data entry
           userMeta = new AgMetaData( "TABLE" );
           userMeta.setProperty( "Name", bTableName );
           userMeta.setProperty( "State", AgMetaData.g_Modified );
           m = newTableSchema.getFirstChild();

           while ( null != m )
           {
        	   AgMetaData victim = m;
               m = m.getNextMetaData();

               String type = victim.getType();
               // Columns and keys stay in the new schema for the structural alter.
               if ( ("COLUMN".equalsIgnoreCase(type)) ||
                    ("PRIMARYKEY".equalsIgnoreCase(type)) ||
    				("FOREIGNKEY".equalsIgnoreCase(type)) ||
    				("PRIMARYKEY".equalsIgnoreCase(type)) )
    				continue;
               else {
    			   victim.remove();
    			   // Other children whose State is -1 are detached and discarded rather than
    			   // merged.
    			   if ( -1 != ((victim.getIntValue( "State", -1 ))) )
             userMeta.appendTail(victim);
    		   }
    	     }

              try {
                  dataConn = getDataConn();
                  bTableSchema = m_dbSchema.getTable(bTableName);
                  bSchemaClone = bTableSchema.clone(null );
                  // changes to bSchemaClone (cache) should not show up until alter is successful
                  vAdd = AgVersionTable.addVersioning( bTableSchema, newTableSchema );
                    // Adding versioning requires a primary key, because
                    // createVersionBaseRelationship reads the PRIMARYKEY child's columns.
                    if ( vAdd && null == bTableSchema.findChild("PRIMARYKEY",null,null) )
                    throw new AmbryTableException(null, AmbryRsrc.getIC(), AmbryRsrc.AgVersionTableCreateNoPrimaryKey, bTableName, null);
                    vAlter = AgVersionTable.alterVersioning( bTableSchema, newTableSchema );
                    vDrop = AgVersionTable.dropVersioning( bTableSchema, newTableSchema );
                    vTableSchema = m_dbSchema.getTable( vTableName );

                  if ( null != vTableSchema && !vDrop )
                      vSchemaClone = vTableSchema.clone(null);

                    AmbryTable.alter( dataConn, bSchemaClone, newTableSchema, vSchemaClone,
                                     xMsgs,
                                     m_dbSchema.getSchema());

                    // table is altered so continue with cache and resource metadata updates.
                    bTableSchema.remove();
                    // Only now is the old cached table replaced by the altered clone.
                    m_dbSchema.insert( bSchemaClone );

                    if ( vDrop || vAlter ) {
                        vTableSchema.remove();
                        if ( vDrop )
                        {
                            vBaseVerRel = m_dbSchema.getSchema().findChildIgnoreCase("Relationship",
                                                "_Table", bTableSchema.getNameProperty());
                            if ( null != vBaseVerRel )
                                vBaseVerRel.remove();
                            removeObjectHolder( vTableSchema.getNameProperty() );
                        }
                    }

                    if (vAdd || vAlter)
                    {
                        if ( vAdd )
                        {
                            vSchemaClone = AgVersionTable.create( dataConn, bSchemaClone,
                                                                     m_dbSchema.getSchema() );
                            // m_rootResource must implement AgiTableResourceCreator here;
                            // otherwise the cast throws ClassCastException.
                            AgiTableResourceCreator tc = (AgiTableResourceCreator)m_rootResource;
                            try {tc.createVersionTableResource(newTableSchema);}
                            catch (AmbryInternalException e) { throw new AmbryTableException( e, e.getMessage());}
                            addObjectHolder( vSchemaClone.getNameProperty() );
                        }

                        m_dbSchema.insert( vSchemaClone );
                        m_dbSchema.getSchema().addChild( createVersionBaseRelationship( bSchemaClone ) );
                    }

                    // after cache is cleaned up, merge back the collected user meta data
                    if (userMeta.getChildEntryCount() > 0)
                    {
                        // dbSchemaMerge locks this object and the schema monitor again. Both are
                        // already held by this thread, and Java monitors allow that re-entry.
                        dbSchemaMerge( userMeta, false );
                    }

                    if (isShadowed())
                        saveWebbaseSchema();
                    else
                        saveWebbaseSchema(dataConn);

                    m_stats.inc(AgoWebbaseStats.TABLE_ALTER);
                }
                catch (SQLException x)
                { throw new AmbryTableException( x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseAlterTableEx, bTableName, null);}
                catch (IOException x)
                { throw new AmbryTableException( x, AmbryRsrc.getIC(), AmbryRsrc.WebbaseAlterTableEx, bTableName, null);}
                finally {
                    if ( null != dataConn ) {
                        releaseDataConn(dataConn);
                    }
                }
            }
      }

    /**
     * Returns the current JTA transaction after suspending it, or null if there is none. A failure
     * is printed and whatever was read is returned, so the caller resumes only a transaction it
     * actually got.
     */
    private Transaction suspendCurrentTransaction()
    {
        Transaction ret = null;
        try
        {
            TransactionManager mgr = AgTransactionManager.getTransactionManager();
            ret = mgr.getTransaction();
            if(ret != null)
            {
                mgr.suspend();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Does nothing for null. Failures are printed and not rethrown, so callers' finally blocks
     * still complete.
     */
    private void resumeCurrentTransaction(Transaction trans)
    {
        try
        {
            if(trans != null)
            {
                TransactionManager mgr = AgTransactionManager.getTransactionManager();
                mgr.resume(trans);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

	/**
	 * A null date means now. The fields are copied with the deprecated Date getters and
	 * nanoseconds set to 0, so milliseconds are dropped. For example, a time of 12:00:01.750
	 * becomes 12:00:01.0.
	 */
	static final Timestamp createTimeStamp( Date date )
	{
		if( null == date ) date = new Date();
		return new Timestamp( date.getYear(), date.getMonth(), date.getDate(),
			date.getHours(), date.getMinutes(), date.getSeconds(), 0 );
    }

    /**
     * Builds the relationship linking a table to its version table, using the same key columns for
     * both sides and AccessRights 3. It expects a PRIMARYKEY child. A single column name stored as
     * a String is wrapped into a one-element array.
     */
    static final AgMetaData createVersionBaseRelationship( AgMetaData bTableSchema ) {
        AgMetaData relMeta = new AgMetaData();
        relMeta.setType("RELATIONSHIP");
        AgMetaData bPrimaryKey = bTableSchema.findChild("PRIMARYKEY",null,null);
        Object bKeyCols = bPrimaryKey.getObjectValue("_Columns");
        String[] keyColumns = null;

    if (bKeyCols instanceof String) { // for tables with only one pk column
        keyColumns = new String[1];
        keyColumns[0] = (String)bKeyCols;
    }
    else if (bKeyCols instanceof String[]){
        keyColumns = (String[])bKeyCols;
        }

        relMeta.setProperty("Name", bTableSchema.getNameProperty());
        relMeta.setProperty("_Table", bTableSchema.getNameProperty());
        relMeta.setProperty("_RefTable", bTableSchema.getStringValue("^VersionedName", (String)null));
        relMeta.setProperty("_Columns", keyColumns);
        relMeta.setProperty("_RefCols", keyColumns);
        relMeta.setProperty("AccessRights", new Integer( 3 ));

        return( relMeta );
    }

	/**
	 * Writes to this webbase's own AgLog table and does not forward to the webmaster. Any
	 * exception gives false.
	 */
	public boolean logMsg( Timestamp timestamp, String user, int timezone,
		String host, String ipAddr, String request, String url,
		String version, int httpStatus, int bytes, String msg )
    {
		boolean status = false;

        AgConnection dbConn = null;

        try
        {
		    dbConn = getConnection();
	        status = LogHelper.insert( dbConn, timestamp, user, timezone, host, ipAddr,
							request, url, version, httpStatus, bytes, msg, getTableMeta("AgLog") );
		}
		catch ( Exception x )
		{
        }
		finally
		{
	        if ( null != dbConn )
            {
	            releaseConnection( dbConn );
	        }
		}
		return( status );
	}

	/**
	 * Every webbase except the webmaster forwards the entry, so these messages end up in the
	 * webmaster's log table.
	 */
	public boolean logMsg( Timestamp date, String msg )
    {
        AmbryWebbase webmaster = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
        if ( this != webmaster ) {
            return( webmaster.logMsg( date, msg) );
        }
        else {
			boolean status = false;
       	    AgConnection dbConn = null;

				try
				{
			    	dbConn = getConnection();
    			    status = LogHelper.insert( dbConn, date, msg,getTableMeta("AgLog") );
				}
				catch ( Exception x )
				{

				}
				finally
				{
		    	    if ( null != dbConn )
		        	    releaseConnection( dbConn );
            	}
		     return( status );
        }// webmaster
    } // logMsg()

  public void logExceptionMsg( Date date, Throwable ex, AgoRsrcMgr rsrcMgr, int msgID, String arg1, String arg2 )
  {
      String msg = rsrcMgr.buildMessage(msgID, arg1,arg2);
      logExceptionMsg(date, ex ,msg);
  }

  public void logExceptionMsg( Date date, Throwable ex, String msg)
  {
      logExceptionMsg(date, ex, msg, null);
  }

  /**
   * The message and, when present, the stack trace are written into one buffer and logged as a
   * single error entry.
   */
  public void logExceptionMsg( Date date, Throwable ex, String msg, AgiSession sess )
  {
	  ByteBufferOutputStream bbo = new ByteBufferOutputStream();
	  PrintStream ps = new PrintStream(bbo);
	  ps.println( msg );
	  if (ex != null)
		  ex.printStackTrace(ps);
	  logErrorMsg(date, bbo.toString(), sess);
  }

  public void logErrorMsg( Date date, AgoRsrcMgr rsrcMgr, int msgID, String arg1, String arg2 )
  {
      String msg = rsrcMgr.buildMessage(msgID, arg1,arg2);
      logErrorMsg(date, msg, null);
  }

  public void logErrorMsg( Date date, String msg)
  {
      logErrorMsg(date, msg, null);
  }

  /**
   * Forwarded to the webmaster like logMsg. The session, when given, supplies the user name and
   * host, and failures are ignored.
   */
  public void logErrorMsg( Date date, String msg, AgiSession sess )
  {
        AmbryWebbase webmaster = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
        if ( this != webmaster ) {
            webmaster.logErrorMsg( date, msg, sess);
        }
        else {
        AgConnection dbConn = null;

        try
        {
          dbConn = getConnection();
          ErrorLogHelper.insert( dbConn, createTimeStamp( date ),
              sess == null ? null : sess.getUserName(),
              sess == null ? null : sess.getHost(),
              msg, getTableMeta("AgErrorLog") );
            }
            catch ( Exception x )
            {

            }
            finally
            {
                if ( null != dbConn )
                    releaseConnection( dbConn );
            }
        } //webmaster
    } // logErrorMsg()

  public void logTraceMsg( AgoRsrcMgr rsrcMgr, int msgID, String arg1, String arg2 )
  {
      String msg = rsrcMgr.buildMessage(msgID, arg1,arg2);
      logTraceMsg(msg);
  }

  /**
   * Forwarded to the webmaster. The message is written to AgTraceLog, and failures are ignored.
   */
  public void logTraceMsg( String msg)
  {
        AmbryWebbase webmaster = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
        if ( this != webmaster ) {
      webmaster.logTraceMsg(msg);
        }
        else {
        AgConnection dbConn = null;

        try
        {
          dbConn = getConnection();
          TraceLogHelper.insert( dbConn, msg, getTableMeta("AgTraceLog") );
            }
            catch ( Exception x )
            {

            }
            finally
            {
                if ( null != dbConn )
                    releaseConnection( dbConn );
            }
      } //webmaster
    } // logTraceMsg()

    //------------------------------------------------------------------------------

   public synchronized void pingDBConnections()
   {
	 ((AgDataSource)m_dbConns).pingConnections();
     // The system pool is always pinged, and the data pool only when shadowed, since otherwise it
     // is the same pool.
     if( m_shadowed )
     {
       if( null != m_dataConns )
	     ((AgDataSource)m_dataConns).pingConnections();
     }
	}

	/**
	 * Takes up to getConnectionCount free connections out of the pool first, then closes each one.
	 * A failure on one connection is ignored and the rest are still handled.
	 */
	private void closeIdleConnections(AgiConnectionSet dbConns)
	{
       	AgConnection[] conns;
		int connsCnt = 0;
		AgConnection conn;

       	int maxConnsCnt = dbConns.getConnectionCount();

       	conns = new AgConnection[maxConnsCnt];

       	for( int i = 0; i < maxConnsCnt; ++i )
       	{
           	try
               {
           		conn = dbConns.getFreeConnection();
           		if(null != conn )
           			conns[connsCnt++] = conn;
        		}
               catch(java.lang.Throwable x)
              {
              }

           }

           for( int i = 0; i < connsCnt; ++i )
           {
           try
               {
	           dbConns.closeConnection(conns[i]);
           }
           catch( java.lang.Throwable t1 )
           {
           }
        }
	}

   public synchronized void closeIdleConnections()
   {
      closeIdleConnections(m_dbConns);

      // The data pool is handled separately only when it is a distinct object.
      if( m_shadowed )
      {
   		if( null != m_dataConns )
		{
          closeIdleConnections(m_dataConns);
		}
      }
	}
    /**
     * If container shutdown throws, the system pool is still closed. In either case the reference
     * is cleared.
     */
    public synchronized void closeAllConnections()
    {
      try
      {
        // shut down the EJB containers first
        m_ejbContainer.shutdown();
        // If the first container shutdown throws, the second is skipped, but the pools below are
        // still closed.
        m_ejb2Container.shutdown();
      }
      catch( java.lang.Exception e )
      {
      }
      try { m_dbConns.closeAll(); } catch( java.lang.Exception e )
      { }
      m_dbConns = null;
      if (isShadowed())
      {
        // The data pool is closed only when shadowed, because otherwise it is the pool already
        // closed above. The field is cleared in both cases.
        try { m_dataConns.closeAll(); } catch( java.lang.Exception e )
        { }
      }
      m_dataConns = null;
    }

    public synchronized void shutdown()
    {
    	// The webbase is taken out of the manager first, then its pools are closed.
    	AgWebbaseMgr.getWebbaseMgr().removeWebbase( m_dbname );
    	closeAllConnections();

    	// an embedded Cloudscape database has to be shut down explicitly
    	String ldsKey = m_dbEnv.getLogicalDataSourceKey();
    	// An embedded database behind this logical key needs its own shutdown call after the pools
    	// are closed.
    	if (ldsKey.equals("CloudscapeEmbeddedDriver")) {
      	CloudscapeHelper.shutdown(m_dbEnv);
  	}

      	// Now remove entries going up for this object.
      	ObjectHolder.removeDatabaseFromAllHolders(m_dbname);

      	// drop all references held by this webbase
      	m_dbEnv = null;
      	m_dbConns = null;
      	m_dbSessConns = null;
      	m_dataEnv = null;
      	m_dataConns = null;
      	m_dataSessConns = null;
      	m_uuid = null;
      	m_rar = null;
      	m_dbSchema = null;
      	m_rootResource = null;
      	m_dbPlatform = null;
      	m_dbVersion = null;
      	m_info = null;
      	m_dataInfo=null;
      	// Marking the statistics unavailable before dropping them lets holders of these objects
      	// see that the owner is gone.
      	m_stats.markOwnerObjectUnavailable(); m_stats = null;
      	m_triggerStats.markOwnerObjectUnavailable(); m_triggerStats = null;

      	// Now reset the properties of this webbase in the "root" database

      	AmbryWebbase webmaster = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
      	AgConnection dbConn = null;

      	try {
        	dbConn = webmaster.getConnection();
			if(null != dbConn)
            {
                // When the two names match, ignoring case, the system name is passed as null so
                // that only one set of properties is reset.
                String dbName = getDBName();
                String sdbName = getSysDBName();
                if(dbName.equalsIgnoreCase(sdbName))
                    sdbName = null;
                PropertiesHelper.resetDBProperties( dbConn, dbName, sdbName);
            }
		} catch(java.sql.SQLException e) {

        } catch(java.io.IOException e1) {

        }
		finally
        {
            if(null != dbConn)
                webmaster.releaseConnection(dbConn);
        }
    }

    /**
     * Returns the data pool, which is the system pool when not shadowed.
     */
    public AgiConnectionSet getConnectionSet(){return( m_dataConns );}

    /**
     * Returns the cached TABLE and VIEW names in schema order, read under the schema monitor.
     */
    public Vector getTableAndViewNames()
    {
        Vector vec = new Vector();

        synchronized(m_dbSchema)
        {
          AgMetaData metaTable = m_dbSchema.getSchema().getFirstChild();
            String type;
          while ( null != metaTable ) {

            type = metaTable.getType();
              if( "TABLE".equalsIgnoreCase(type) || "VIEW".equalsIgnoreCase(type) )
              {
                  vec.addElement( metaTable.getNameProperty() );
            }

            metaTable = metaTable.getNextMetaData();
          }
        }
        return( vec );
	}

	/**
	 * Returns a copy, so the caller sees a snapshot that later increments do not change.
	 */
	public AgiStatistics getDBCloneStatistics()
	{
		return (AgiStatistics)m_stats.clone();
	}
	public AgiStatistics getDBStatistics()
	{
		return m_stats;
	}
	public AgiStatistics getTriggerStatistics()
	{
		return m_triggerStats;
	}

	/**
	 * Synchronized on this object, so concurrent increments and decrements of trigger statistics
	 * do not interleave.
	 */
	public synchronized void incTriggerStatistic(int statisticIndex)
	{
		m_triggerStats.inc(statisticIndex);
	}
	public synchronized void decTriggerStatistic(int statisticIndex)
	{
		m_triggerStats.dec(statisticIndex);
	}

	/**
	 * The principal of the manager's current session, cast to AgUser.
	 */
	private AgUser getUser()
    {
        return (AgUser)(AgWebbaseMgr.getSession().getPrincipal());
    }

    /**
     * The data pool is printed only when shadowed, because otherwise its connections already
     * appear in the system listing.
     */
    public void dumpConnectionPools(PrintStream out) {
    	out.println("\nActive System Database Connections for " + m_dbname);
    	m_dbConns.dumpConnections(out);
    	if (isShadowed()) {
    		out.println("\nActive Data Database Connections for " + m_dbname);
    		m_dataConns.dumpConnections(out);
    	}
    }

}
