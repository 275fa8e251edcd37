package com.syrorio.rts.adminapi;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;

import java.util.Enumeration;

/**
This interface defines the set of common featurs shared by all of the Server's statistics
objects.
*/
public interface AgiAdmStatContainer extends AgiAdmStatElement, AgiAdmContainerBase
{
    /**
     * These names tag the kinds of statistics nodes. The same strings can be passed as childType
     * to getChildren.
     */
    public static final String CLUSTER = "Cluster";
    /**
     * The value matches AgiAdmServer.SERVER.
     */
    public static final String SERVER = "Server";
    /**
     * Node kind for sessions.
     */
    public static final String SESSIONS = "Sessions";
    /**
     * Node kind for threads.
     */
    public static final String THREADS = "Threads";
    /**
     * Node kind for the set of databases.
     */
    public static final String DATABASES = "Databases";
    /**
     * Node kind for a single database. Note it is singular, unlike DATABASES.
     */
    public static final String DATABASE = "Database";
    /**
     * Node kind for JDBC connection pools.
     */
    public static final String JDBC_CONNECTION_POOLS = "JDBCConnectionPools";
    /**
     * Node kind for connector connection pools, kept apart from the JDBC pools.
     */
    public static final String CONNECTOR_CONNECTION_POOLS = "ConnectorConnectionPools";
    /**
     * EJB and EJB2 are separate kinds.
     */
    public static final String EJB = "EJB";
    /**
     * Node kind for EJB2.
     */
    public static final String EJB2 = "EJB2";
    /**
     * Node kind for objects.
     */
    public static final String OBJECTS = "Objects";
    /**
     * Jar nodes for EJB and EJB2 are also separate.
     */
    public static final String EJB_JAR = "EjbJar";
    /**
     * Node kind for EJB2 jars.
     */
    public static final String EJB2_JAR = "Ejb2Jar";


    /**
     * Flag bit for getChildren that asks for sorted children. Extra flags should use the bits 0x2
     * and above.
     */
    public static final int GET_CHILDREN_SORTED = 0x1;

    /**
    Get the names of all the subtypes for the child object subnodes
    */
    public abstract String[] getChildSubtypes() throws AgoUnrecoverableSystemException, AgoSecurityException;


    /**
    * Return an Enumeration containing the child elements for this
    * object that are considered statistics.
    * @return <tt>Enumeration</tt> contains AgiAdmStatElement elements.
    */
    public abstract Enumeration getChildren(int flags, String childType)
            throws AgoUnrecoverableSystemException, AgoSecurityException;

}
