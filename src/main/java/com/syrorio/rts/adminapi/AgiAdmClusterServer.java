package com.syrorio.rts.adminapi;

/**
 * Object that represents the TransactiveSS Administration Cluster Server element.
 *
 * Serves as an interface for a object that is a child of a cluster object.
 * Its properties hold the loadbalancer weight and the supported protocols
 * that the server should use.
 */
public interface AgiAdmClusterServer extends AgiAdmLBElement, AgiAdmServer {
    /**
     * Type for an instance of this object
     */
    public static final String CLUSTER_SERVER = "ClusterServer";

    /**
     * Property key for the servers weight
     */
    public static final String PROP_WEIGHT = "ServerWeight";

    /**
     * Property to indicate which protocols that this server should use
     */
    public static final String PROP_PROTOCOLS = "Protocols";

    /**
     * The key associated to the property that defines the number of milliseconds
     * the system should sleep before trying to connect to a loadbalancer
     * database connection
     */
    public static final String PROP_LB_CONNECT_SLEEP_INTERVAL = "com.syrorio.loadbalancer.connect.sleepInterval";

    /**
     * The key associated to the property that defines the maximum number of
     * times the system should sleep while connecting to the load balancer.
     */
    public static final String PROP_LB_CONNECT_SLEEP_COUNT = "com.syrorio.loadbalancer.connect.sleepCount";

    /**
     * The key associated to the property that defines the interval between
     * attempts to connect to the load balancer.
     */
    public static final String PROP_LB_CONNECT_TRY_INTERVAL = "com.syrorio.loadbalancer.connect.tryInterval";

    /**
     * The key associated to the property that defines the number of attempts
     * to connect to the load balancer.
     */
    public static final String PROP_LB_CONNECT_TRY_COUNT = "com.syrorio.loadbalancer.connect.tryCount";

    /**
     * The key associated to the property that defines the interval between
     * attempts of the cache manager to reconnect.
     */
    public static final String PROP_CMGR_RECONNECT_SLEEP_INTERVAL = "com.syrorio.cachemgr.reconnect.sleepInterval";

    /**
     * The key associated to the property that defines the number of times
     * the cache manager should try to reconnect.
     */
    public static final String PROP_CMGR_RECONNECT_TRY_COUNT = "com.syrorio.cachemgr.reconnect.tryCount";

    /**
     * The key associated to the property that specifies the interval between
     * attempts of the cache manager to start.
     *
     */
    public static final String PROP_CMGR_START_SLEEP_INTERVAL = "com.syrorio.cachemgr.start.sleepInterval";

    /**
     * The key associated to the property that specifies the number of attempts
     * of the cache manager to start.
     */
    public static final String PROP_CMGR_START_TRY_COUNT = "com.syrorio.cachemgr.start.tryCount";

}
