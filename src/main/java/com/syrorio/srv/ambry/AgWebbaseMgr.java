/*
 * Keeps one process-wide table of webbases keyed by lower-cased name, with add/remove/active
 * counters, a default session and a master webbase held in static fields. Startup goes through
 * initWebMaster or startWebbases: the master is loaded first over a connection opened from a
 * dbEnv, then startWebbases loads each name the master enumerates through a connection borrowed
 * from the master. lookup(String) answers from the table when it can and otherwise reads info rows
 * and registers the result. closeAllWebbases shuts every entry down, empties the table and clears
 * the master, so a later start loads it again.
 */
package com.syrorio.srv.ambry;

import com.syrorio.db.api.DBNotSupportedException;
import com.syrorio.rt.util.AgiStatistics;
import com.syrorio.rts.rtsutil.AgoStatistics;
import com.syrorio.srv.api.AgiDatabaseMgr;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.api.AgoWebbasesStats;
import com.syrorio.srv.dbutil.AgInfo;
import com.syrorio.srv.dbutil.InfoHelper;
import com.syrorio.srv.dbutil.JDBCDriverNotFound;
import com.syrorio.srv.dbutil.MalformedDBEnvException;
import com.syrorio.srv.dbutil.dbEnv;
import com.syrorio.srv.sql.AgConnection;
import com.syrorio.srv.sql.AgConnectionFactory;
import com.syrorio.srv.sql.Informix.Cloudscape.CloudscapeHelper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class AgWebbaseMgr
{
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance,
     * and the static lookup methods register webbases through it.
     */
    private static AgWebbaseMgr g_webbaseMgr = new AgWebbaseMgr();
    /**
     * Null until initWebMaster, startWebbases or setWebmaster runs; lookup(String) borrows
     * connections from it, so it must be set before any webbase that is not already in the table
     * is loaded.
     */
    static AmbryWebbase         g_webmaster = null;
    static AgiSession g_defaultSession = null;
	public static AgWebbaseMgr getWebbaseMgr() {
		return g_webbaseMgr;
	}
	
    /**
     * The databases are managed by the server of the default session, so that session must be set.
     */
    public static AgiDatabaseMgr getDatabaseMgr() {
        // Throws NullPointerException if setSession has not been called yet.
        return g_defaultSession.getAgiServer();
    }
    public static void setSession (AgiSession defaultSession) {
        g_defaultSession = defaultSession;
    }
    public static AgiSession getSession() {
        return g_defaultSession;
    }
    /** 
     * Get master statistics for all Webbases 
     */
    public AgiStatistics getWebbasesStatistics() {
        return m_stats;
    }
    
    //
    //  map of webbases
    private Hashtable m_databases = new Hashtable();
    //
    //
    //  Statistics
    private AgiStatistics   m_stats = new AgoStatistics("Webbase Manager",
                                                        "Statistics for All Webbases",
                                                        AgoWebbasesStats.getDescriptor());
    /**
     * @return Returns an enumemeration of database names
     */
    public Enumeration getDBNames() {
     	return m_databases.keys();   
    }
    public Enumeration getDatabases() {
        return m_databases.elements();
    }
	private AgWebbaseMgr()
    {
    }
    /**
     * Both counters go up even when put replaces an entry under the same key; the previous entry,
     * or null, is returned.
     */
    public AmbryWebbase addWebbase(String dbname, AmbryWebbase db) {
        m_stats.inc(AgoWebbasesStats.DATABASES_ADD);
        m_stats.inc(AgoWebbasesStats.DATABASES_ACTIVE);
        return (AmbryWebbase)m_databases.put(dbname.toLowerCase(), db);
    }
    public AmbryWebbase getWebbase(String dbname) {
        return (AmbryWebbase)m_databases.get(dbname.toLowerCase());
    }
    /**
     * The active counter goes down even when no entry had that name.
     */
    public AmbryWebbase removeWebbase(String dbname) {
        m_stats.inc(AgoWebbasesStats.DATABASES_REMOVE);
        m_stats.dec(AgoWebbasesStats.DATABASES_ACTIVE);
        return (AmbryWebbase)m_databases.remove(dbname.toLowerCase());
    }
    /**
     * Shuts down all webbases and closes their connections.
     */	
    public void closeAllWebbases()
    {
        // Holding the table's monitor keeps startWebbases and setWebmaster, which lock the same
        // object, from adding entries while the table is being shut down and cleared.
        synchronized (m_databases)
        {
            Enumeration enumeration = m_databases.elements();
            while (enumeration.hasMoreElements()) {
                AmbryWebbase webbase = (AmbryWebbase)enumeration.nextElement();
                // A failure in one webbase is swallowed so the rest are still closed; if the
                // container shutdown throws, that webbase's connections are not closed.
                try {
                    webbase.getEJBContainer().shutdown();
                    webbase.closeAllConnections();
                }
                catch (Exception x) {
                    ;
                }
            }
            m_databases.clear();
            CloudscapeHelper.shutdown();
            // Clearing the master lets initWebMaster or startWebbases load it again instead of
            // returning the closed one.
            g_webmaster = null;
        }
    }
    public void setWebmaster(String name, AmbryWebbase webmaster) {
        synchronized(m_databases) {
            g_webmaster = webmaster;
            m_databases.put(name, webmaster);
        }
    }
    public AmbryWebbase getWebmaster() {
        return g_webmaster;
    }
    public AmbryWebbase initWebMaster(dbEnv env,
                                      dbEnv dataEnv,
                                      int minConns, int maxConns) throws DBXFailedToConnect, DBXFailedInitialization {
        
        // Once a master exists, later calls return it and ignore every argument, including the
        // connection counts.
        if (null != g_webmaster) return g_webmaster;

        if (null == env)
            throw new DBXFailedInitialization(null, AmbryRsrc.getIC(),
                                              AmbryRsrc.WebbaseNoDBEnv, "Silvermaster", null);
        AmbryWebbase.g_minDBConnectionCount = minConns;
        AmbryWebbase.g_maxDBConnectionCount = maxConns;
        // The catalog name comes from dataEnv when given, else from env, but the connection is
        // always opened from env. Example: env names "master" and dataEnv is null, so "master" is
        // looked up.
        String dbname = null == dataEnv ? env.getDBName() : dataEnv.getDBName();
        g_webmaster = webmasterLookup(dbname, env, dataEnv);
        
        return g_webmaster;
    }
    
    /**
     * Construct an entry for webmaster, then enumerate and construct all database connectors.
     */
    public AmbryWebbase startWebbases(dbEnv env,
                                      dbEnv dataEnv,
    								  int minConns, int maxConns,
                                      PropertiesHelper propsHelper) throws DBXFailedToConnect, DBXFailedInitialization
		{

        // Connection settings are applied on every call, even when the master is already loaded.
        AmbryWebbase.setConnectionConfigs(minConns, maxConns, propsHelper);
        
		if (null == g_webmaster) {

            if (null == env)
                throw new DBXFailedInitialization(null, AmbryRsrc.getIC(),
                                                  AmbryRsrc.WebbaseNoDBEnv, "Silvermaster", null);
            String dbname = null == dataEnv ? env.getDBName() : dataEnv.getDBName();
            g_webmaster = webmasterLookup(dbname, env, dataEnv);
		}
            
		synchronized (m_databases)
		{
		    // Only names with no lower-cased entry yet are loaded. lookup already registers each
		    // new webbase through addWebbase, so the put below stores it again under the same key
		    // without touching the counters.
		    Enumeration e = g_webmaster.enumerateNames();
		    while (e.hasMoreElements()) {
		        String dbname = (String)e.nextElement();
		        String lcname = dbname.toLowerCase();
		        Object obj = m_databases.get(lcname);
		        if (null == obj) {
		            try {
		                AmbryWebbase wb = lookup(dbname);
		                m_databases.put(lcname, wb);
		            }
		            catch (DBXFailedToConnect ex) {
		            	// A failure is logged through the master and the loop moves on; that
		            	// database stays out of the table for the rest of the session.
		            	g_webmaster.logExceptionMsg( new Date(), ex, 
		            			new StringBuffer().	append("Unable to initialize database ").
		            								append(dbname).
		            								append(", it will be unavailable for this server session.").
		            								toString());
		            }
		          	catch (DBXFailedInitialization ex) {
		            	g_webmaster.logExceptionMsg( new Date(), ex, 
		            			new StringBuffer().	append("Unable to initialize database ").
		            								append(dbname).
		            								append(", it will be unavailable for this server session.").
		            								toString());
		            }
		        }
		    }
		}


		return g_webmaster;
	}
                                         
    /**
    * Returns the statistics for all webbases.
    */
    public AgiStatistics getAgiStatistics() {
        return m_stats;
    }
    /**
     * Reads the system info row first; if found, the info of the data database it names is read as
     * well. Otherwise it falls back to the plain info row, and if both are missing it throws
     * DBXFailedInitialization. The checked database and I/O errors are wrapped in
     * DBXFailedToConnect naming dbname.
     */
    private static AmbryWebbase lookup(AgConnection dbConn, String dbname) throws DBXFailedToConnect, DBXFailedInitialization {

		try {
            
            AgInfo  dataInfo = null;
            
            AgInfo info = InfoHelper.lookupAgSysInfo(dbConn, dbname);
            if (null == info) {
                if (null == (info = InfoHelper.lookup(dbConn, dbname))) {
                    String s = AmbryRsrc.getIC().buildMessage(AmbryRsrc.AgInfoRowNotFound, dbname, null);
                    throw new DBXFailedInitialization(s);
                }
            } else {
                dataInfo = InfoHelper.lookup(dbConn, info.getDataDB());
            }
            AmbryWebbase webbase = new AmbryWebbase(info, dataInfo);
            webbase.initialize(new Hashtable(), dbname, -1, -1);
            // Registration goes through addWebbase, so the counters move and the master also ends
            // up in the table under its lower-cased name.
            g_webbaseMgr.addWebbase(dbname, webbase);

            return webbase;
		}
		catch (MalformedDBEnvException x)
		{
		    throw new DBXFailedToConnect(x, AmbryRsrc.getIC(),
		                                 AmbryRsrc.WebbaseInitEx, dbname, null);
		}
        catch (SQLException x)
        {
            throw new DBXFailedToConnect(x, AmbryRsrc.getIC(),
                                         AmbryRsrc.WebbaseInitEx, dbname, null);
        }
        catch (IOException x)
        {
            throw new DBXFailedToConnect(x, AmbryRsrc.getIC(),
                                         AmbryRsrc.WebbaseInitEx, dbname, null);
        }
        catch (JDBCDriverNotFound x)
        {
            throw new DBXFailedToConnect(x, AmbryRsrc.getIC(),
                                         AmbryRsrc.WebbaseInitEx, dbname, null);
        }
	}
 
	
	// locate a webbase in memory, load it from db if not found

    public static AmbryWebbase lookup(String dbname) throws DBXFailedToConnect, DBXFailedInitialization
    {

        // A table hit returns without touching the database or the master.
        AmbryWebbase webbase = g_webbaseMgr.getWebbase(dbname);
        if (null != webbase) return webbase;
        //
        // otherwise, load webbase from database
        //
    	AgConnection dbConn = null;
        try
        {
            // The borrowed connection is handed back in the finally block even when loading
            // throws.
            dbConn = g_webmaster.getConnection();
            return  AgWebbaseMgr.lookup( dbConn, dbname );

        } catch (SQLException x)
        {
            throw new DBXFailedToConnect(x, AmbryRsrc.getIC(),
                                         AmbryRsrc.WebbaseInitEx, dbname, null);
        } finally {
            if (null != dbConn) {
            	g_webmaster.releaseConnection(dbConn);
            }
        }

    }

    /**
     * Opens a dedicated connection from env rather than borrowing one, since no master exists yet
     * to lend it, and closes it afterwards, ignoring close errors. It does not set g_webmaster
     * itself; its callers store the result.
     */
    public static AmbryWebbase webmasterLookup (String				masterCatalog,
                                                dbEnv					env,
                                                dbEnv					dataEnv) throws DBXFailedToConnect, DBXFailedInitialization
	{       
        if (null != g_webmaster) return g_webmaster;
		AgConnection dbConn = null;
		try {
			dbConn = AgConnectionFactory.create (env, false);
			return  lookup(dbConn, masterCatalog);
        }
        catch (InstantiationException x)
		{
		    throw new DBXFailedToConnect(x, AmbryRsrc.getIC(),
		                         AmbryRsrc.WebbaseInitEx, masterCatalog, null);
		}
        catch (DBNotSupportedException x)
        {
            throw new DBXFailedToConnect(x, AmbryRsrc.getIC(),
                                 AmbryRsrc.WebbaseInitEx, masterCatalog, null);
        }
        catch (MalformedDBEnvException x)
        {
            throw new DBXFailedToConnect(x, AmbryRsrc.getIC(),
                                 AmbryRsrc.WebbaseInitEx, masterCatalog, null);
        }
        catch (IllegalAccessException x)
        {
            throw new DBXFailedToConnect(x, AmbryRsrc.getIC(),
                                 AmbryRsrc.WebbaseInitEx, masterCatalog, null);
        }
        catch (SQLException sqx) {
            throw new DBXFailedToConnect(sqx, AmbryRsrc.getIC(),
                                 AmbryRsrc.WebbaseInitEx, masterCatalog, null);
        }
        catch (JDBCDriverNotFound jdx) {
             throw new DBXFailedToConnect(jdx, AmbryRsrc.getIC(),
                                  AmbryRsrc.WebbaseInitEx, masterCatalog, null);
        }
        finally
		{
		    if ( null !=  dbConn)
		    {
                try
                {
                    dbConn.close();
                    dbConn = null;
                }
                catch (Exception x)
                {
                }       
		    }
		}
	}
}
