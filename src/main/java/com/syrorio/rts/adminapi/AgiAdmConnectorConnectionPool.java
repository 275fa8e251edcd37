package com.syrorio.rts.adminapi;

/**
 * TIA connector-based connection pool.
 *
 */
public interface AgiAdmConnectorConnectionPool extends AgiAdmConnectionPool {

    /**
     * Property for user
     */
    public static final String USER = "User";

    /**
     * Property for passwd
     */
    public static final String PASSWD = "Passwd";

    /**
     * Property for resource adapter name
     */
    public static final String RA_NAME = "ResourceAdapterName";

    /**
     * Property for MCF configuration properties
     */
    public static final String MCF_CONFIG_PROPS = "ManagedConnectionFactoryConfigurationProperties";
}
