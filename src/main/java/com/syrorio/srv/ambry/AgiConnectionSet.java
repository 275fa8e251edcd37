package com.syrorio.srv.ambry;

import com.syrorio.srv.dbutil.dbEnv;
import com.syrorio.srv.sql.AgConnection;

import java.io.PrintStream;
import java.sql.Connection;

import javax.sql.DataSource;

/**
 * A set of database connections.
 */
public interface AgiConnectionSet extends DataSource
{
    void                    setDebug (boolean debug);
	/**
	 * Get a connection
	 */
	AgConnection 			getConnection(boolean wait) throws DBXFailedToConnect;
	/**
	 * Can be interrupted while blocked for a free connection.
	 */
	AgConnection 			getConnectionWait() throws DBXFailedToConnect, InterruptedException;
	AgConnection 			getConnectionNoWait() throws DBXFailedToConnect;

    /**
     * Get a free connection
     *
     */
    AgConnection            getFreeConnection();
	/**
	 * Return a connection to the available list.
	 */
	void 					releaseConnection(AgConnection dbConnection);
	/**
	 * Close all connections in the set
	 */
	void 					closeAll();

    /**
     * Get the DBEnv object for the set
     */
    dbEnv                   getDBEnv();

    void                    dumpConnections(PrintStream out);


    int                     getConnectionCount();
    /**
     * The number of pooled connections not currently handed out.
     */
    int                     getUnallocatedConnectionCount();

    /**
     * Closes the given connection rather than returning it to the pool.
     */
    void                    closeConnection(AgConnection dbConnection);
	/**
	 * Get a JDBC connection
	 */
	Connection             	getJDBCConnection(boolean wait) throws DBXFailedToConnect;
	
	/**
	 * Return a JDBC connection to the available list.
	 */
	void 					releaseConnection(Connection jdbcConn);
}
