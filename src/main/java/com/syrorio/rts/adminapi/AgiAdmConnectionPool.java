package com.syrorio.rts.adminapi;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;

import java.net.URL;

/**
 * Object that represents the
 * Administration Connection Pool element. The type
 * determines the type of connection pool object that is manipulated.
 *
 */
public interface AgiAdmConnectionPool extends AgiAdmElement {
    /**
     * Type for the TransactiveSS connection pool
     */
    public static final String SILVERSTREAM_DATABASE_CP = "SilverStreamDatabase";

    /**
     * Type for the floating connection pool
     */
    public static final String FLOATING_CP = "FloatingConnectionPool";

    /**
     * Type for the connector connection pool
     */
    public static final String CONNECTOR_CP = "ConnectorConnectionPool";

	/**
	 * Property for XA enabled pool
	 */
	public static final String IS_XA = "IsXA";

	/**
	 * Property for minimum connections
	 */
	public static final String MIN_CONN = "MinConns";

	/**
	 * Property for maximum connections
	 */
	public static final String MAX_CONN = "MaxConns";

	/**
	 * Property for idle connection timeout
	 */
	public static final String IDLE_CONN_TIMEOUT = "IdleConnTimeout";

	/**
	 * Property for connection wait timeout
	 */
	public static final String CONN_WAIT_TIMEOUT = "ConnWaitTimeout";

	/**
	 * Property for logging level
	 */
	public static final String LOGGING_LEVEL = "LoggingLevel";

	/**
	 * Property for XA pooling
	 */
	public static final String XA_POOLING = "XAPooling";

    /**
     * Method to return the URL of the server of this connection pool.
     *
     * @return The server's URL.
     */
    public URL getServerURL();

    /**
     * Method to return the JNDI name for this connection pool.
     *
     * @return The connection pool's JNDI name.
     */
    public String getJNDIName();

    /**
     * Method to shut down this connection pool.
     */
    public void shutDown() throws AgoUnrecoverableSystemException, AgoSecurityException;

    /**
     * Method to determine whether this connection pool is shut down.
     */
    public boolean isShutDown() throws AgoUnrecoverableSystemException, AgoSecurityException;

    /**
     * Method to restart this connection pool.
     */
    public void restart() throws AgoUnrecoverableSystemException, AgoSecurityException;
}
