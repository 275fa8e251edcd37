package com.syrorio.rts.adminapi;

/**
 * Provides information about a database platform.
 */
public interface AgiAdmDatabasePlatform {

    /**
     * Driver version identifier for JDBC 1.0
     */
    public static final String DRIVER_VERSION_10 = "1.0";
    
    /**
     * Driver version identifier for JDBC 2.0
     */
    public static final String DRIVER_VERSION_20 = "2.0";
	/**
	* Gets the name of the database platform.
	*/
	public String getName();

	/**
	* Returns the default JDBC driver for this database platform.
	*/
	public String getDefaultJdbcDriver();

	/**
	* Returns the default database driver for this database platform.
	*/
	public String getDefaultDatabaseDriver();
	
	/**
	 * Determines whether we must enforce that both a main database and a shadow
	 * database be provided.
	 * @return true if a shadow database must be provided.
	 */
	public boolean isDualDatabaseModeEnforced();

	/**
	 * Returns the default LDS key for this database platform.
	 */
	public String getLdsKey();

	/**
	 * Returns the default driver set for this database platform.
	 */
	public String getDriverSet();

    /**
     * Returns a hint to be displayed to users indicating what
     * a proper JDBC URL looks like.
     */
	public String getJdbcUrlHint();

    /**
     * Returns a driver version identifier for this platform.
     */
    public String getDriverVersion();
}
