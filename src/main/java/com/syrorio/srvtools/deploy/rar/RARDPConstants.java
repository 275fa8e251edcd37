package com.syrorio.srvtools.deploy.rar;

/**
 * Key names read from the user's deployment options file; renaming one breaks existing options
 * files.
 */
public interface RARDPConstants
{
	public static final String RAR_JAR_OPTIONS = "rarJarOptions";	// Options as they appear in the deployment properties file
	public static final String RAR_JAR = "rarJar";		// RAR JAR file name (from the RAR file)
	public static final String RAR_JAR_NAME = "rarJarName";		// What the user wants to name the deployed JAR
	public static final String RA_NAME	= "resourceAdapterName";	// What the user wants to name the Resource Adapter
	public static final String EXTRACT_DIRECTORY	= "extractDirectory";	// Directory option for extracting the RAR
	public static final String CONNECTION_POOL_LIST	= "connectionPoolList";	// Option in deployment options file
	public static final String CONNECTION_POOL	= "connectionPool";	// Option in deployment options file under connectionPoolList
	public static final String CONFIG_PROPERTY_LIST	= "configPropertyList";	// Option in deployment options file for configuration properties
	public static final String CONFIG_PROPERTY	= "configProperty";	// Option in deployment options file under configPropertyList
	/**
	 * These short names are meaningful only when nested under a configProperty entry.
	 */
	public static final String CONFIG_PROPERTY_NAME	= "name";		// Option in deployment options file under configProperty
	public static final String CONFIG_PROPERTY_VALUE = "value";		// Option in deployment options file under configProperty
	public static final String MCF_CONFIG_PROPS = "mcfConfigProps";	// These properties are set on the MCF object
	public static final String POOL_NAME = "poolName";
	public static final String USER = "user";
	public static final String PASSWORD = "password";
	public static final String XA = "xa";
	/**
	 * The constant is named MIN_POOL_SIZE, but the key in the file is "initialPoolSize".
	 */
	public static final String MIN_POOL_SIZE = "initialPoolSize";
	public static final String MAX_POOL_SIZE = "maxPoolSize";
	public static final String	 WAIT_TIMEOUT = "waitTimeout";
	public static final String	 IDLE_TIMEOUT = "idleTimeout";
	public static final String LOGGING_LEVEL = "logLevel";
}
