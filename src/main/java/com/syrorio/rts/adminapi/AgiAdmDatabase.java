package com.syrorio.rts.adminapi;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;

/**
 * Object that represents the TransactiveSS Administration Database element.
 * @see AgiAdmElement
 */
public interface AgiAdmDatabase extends AgiAdmContainer {
    /**
     * Type for an instance of this object
     */
    public static final String DATABASE = "Database";
	
	/**
	 * Subtype for an instance of this object
	 */	
	public static final String DB_SILVERSTREAM = "SilverStream";
    
    
    /**
     * The Database Name field or the ODBC data source name
     */
    public static final String PROP_DBNAME = "DBName";

	/**
	 * The user to attempt to connect to the database with
	 */	
	 public static final String PROP_DBUSER = "DBUser";
	 
	/**
	 * The password to attempt to connect to the database with
	 */	
	 public static final String PROP_DBPASSWD = "DBPassword";
    
    
    /**
     * The property for the JDBC URL
     */	
	public static final String PROP_JDBCURL = "JDBCURL";
	
	
	/**
	 * The property for the JDBC URL arguments
	 */	
	 public static final String PROP_JDBCURLATTR = "JDBCURLattr";
	 
	 
	 /**
	  * The property for the JDBC Driver
	  */	
	 public static final String PROP_JDBCDRIVER = "JDBCDriver";
	 
	 
	/**
	 * The property for the LDS key
	 */	
	 public static final String PROP_LDSKEY = "LDSKey";
	 

	/**
	 * The property for the database driver
	 */	 
	 public static final String PROP_DBDRIVER = "DBDriver";
	 

	 /**
	  * The property for the minimum number of connections
	  */	 
	 public static final String PROP_MIN_CONNS = "MinConns";


	 /**
	  * The property for the maximum number of connections
	  */	 
	 public static final String PROP_MAX_CONNS = "MaxConns";
	 
	 /**
	  * The shadow field for a shadowed database
	  */
	 public static final String PROP_ISSHADOWED = "IsShadowed";
	 

	/**
	* The mirror database name
	*/
	public static final String PROP_SDBNAME = "sDBName";
	 
	 
	/**
	* The mirror database user name
	*/
	public static final String PROP_SDBUSER = "sDBUser";
	 
	 
	/**
	* The mirror database password
	*/
	public static final String PROP_SDBPASSWD = "sDBPassword";

	/**
	 * The mirror JDBC URL
	 */	
	public static final String PROP_SJDBCURL = "sJDBCURL";	


	/**
	* The mirror JDBC Attributes
	*/
	public static final String PROP_SJDBCURLATTR = "sJDBCURLattr";


	/**
	 * The mirror JDBC Driver
	 */	
	public static final String PROP_SJDBCDRIVER = "sJDBCDriver";	

	
	/**
	 * The LDS key of the database on the mirror server
	 */	
	public static final String PROP_SLDSKEY = "sLdsKey";	


	/**
	 * The database driver of the database on the mirror server
	 */	
	public static final String PROP_SDBDRIVER = "sDBDriver";


	/**
	 * The minimum connections the mirror server should maintain in its database pool
	 */	
	public static final String PROP_SMIN_CONNS = "sMinConns";	

	
	/**
	* The maximum connections the mirror server should maintain in its database pool
	*/	
	public static final String PROP_SMAX_CONNS = "sMAxConns";	

    /**
    * The names of the Tables to be used when compiling this database
    */
    public static final String PROP_TABLE_LIST_NAMES = "TableListProp";
    
    /**
     * The regexp or like patterns used for this list of tables
     */
    public static final String PROP_TABLE_LIST_PATTERNS = "TableListPatternsProp";
    
    
    /**
     * The databases' unique identifier
     */
    public static final String PROP_UNIQUE_ID = "UniqueId";	

    /**
     * Forces reevaluation of schema.
     */
    public void synchronizeSchema() throws AgoUnrecoverableSystemException, AgoSecurityException;
    
    /**
     * Analyze a set of changes that are going to be made to the Table list in the database.
     * @param newNames the new list of Table names
     * @param patterns the new list of pattern names
     * @param syncNoValidate determines whether Table definitions should be synchronized with the database.
     */
    public AgoAdmTableListChanges analyzeTableListChanges( String[] newNames, String[] patterns, boolean syncNoValidate ) throws AgoUnrecoverableSystemException, AgoSecurityException;


	/**
	* Commits the pending changes to the table list
	*/
	public void commitTableListChanges() throws AgoUnrecoverableSystemException, AgoSecurityException;
	
	
	/**
	 * Returns an object representing the set of table names and patterns that this database
	 * has chosen to represent.
	 * @return a <code>AgoAdmTableSubset</code> object indicating which names and patterns have
	 * been selected.
	 */
	public AgoAdmTableSubset getTableSubset() throws AgoUnrecoverableSystemException, AgoSecurityException;
	
}
