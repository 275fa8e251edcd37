package com.syrorio.rts.adminapi;

/**
 * JDBC interface.
 *
 */
public interface AgiAdmJDBCConnectionPool extends AgiAdmConnectionPool {

   /**
    * Property for user
    */
    public static final String  USER  = "User";

   /**
    * Property for passwd
    */
    public static final String  PASSWD  = "Passwd";

    /**
     * Property for the JDBC driver classname
     */
    public static final String  DRIVER_CLASS_NAME  = "JdbcDriver";

    /**
     * Property for the JDBC URL
     */
    public static final String  JDBC_URL  = "JdbcURL";

	/**
	 * Property for JDBC attributes
	 */
    public static final String  JDBC_ATTR  = "JdbcURLAttr";

    /**
     * Property for driver properties
     */
    public static final String  DRIVER_PROPS  = "DriverProps";

    /**
	 * Property for connection pool data source classname
	 */
    public static final String CPDS_CLASS_NAME = "ConnectionPoolDataSource";

	/**
	 * Property for XA data source classname
	 */
    public static final String XADS_CLASS_NAME = "XADataSource";

	/**
	 * Property for DataSource configuration properties
	 */
    public static final String DATASOURCE_CONFIG_PROPS = "PoolDataSourceConfigProps";

	/**
	 * Property for LDS key
	 */
    public static final String LDS_KEY = "LDSKey";

}
