package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rts.adminapi.AgiAdmDatabasePlatform;

/**
 * An object representing a database platform.
 * 
 * @see com.syrorio.rts.adminapi.AgiAdmDatabasePlatform
 */

public class PvAdmDatabasePlatform implements AgiAdmDatabasePlatform
{
	/**
	 * Constructor.
	 *
	 * @param name 			The user-friendly name of the database platform.
	 * @param jdbcDriver 	The name of the default JDBC driver for this database
	 * 					  	platform.
	 * @param dbDriver		The name of the default Database Console driver 
	 * 						representing this database platform.
	 * @param ldsKey		The LDS key you use to catalog and decatalog this 
	 * 						database driver with the LDS.
	 * @param driverSet		Driver set containing this database platform.
	 * @param jdbcUrlHint 	The jdbcUrlHint used when cataloging the database
	 * 						with the LDS.
	 * @param isDualDbModeEnforced 		Whether dual-database mode should
	 * 									be used when connecting to a
	 * 									database of this platform type.
	 *                 						 		
	 * @param jdbcDriverVersion			The current version of the JDBC driver
	 *  								for this database platform. This
	 *  								attribute may be null.
	 */
	public PvAdmDatabasePlatform(String name, String jdbcDriver, String dbDriver,
		String ldsKey, String driverSet, String jdbcUrlHint, boolean isDualDbModeEnforced, 
		String jdbcDriverVersion)
	{
		// Every field is set only here, so hashCode and equals stay stable for the life of the
		// object.
		m_name = name;
		m_jdbcDriver = jdbcDriver;
		m_dbDriver = dbDriver;
		m_ldsKey = ldsKey;
		m_driverSet = driverSet;
		m_jdbcUrlHint = jdbcUrlHint;
		m_isDualDbModeEnforced = isDualDbModeEnforced;
		m_jdbcDriverVersion = jdbcDriverVersion;
	}
	
	/**
	 * Gets the user-friendly name for the database platform.
	 *
	 * @return The user-friendly name.
	 */
	public String getName()
	{
		return(m_name);
	}

	/**
	 * Gets the default JDBC driver for the platform.
	 *
	 * @return The default JDBC driver.
	 */
	public String getDefaultJdbcDriver()
	{
		return(m_jdbcDriver);
	}

	/**
	 * Gets the default Database Console driver.
	 *
	 * @return The default Database Console driver.
	 */
	public String getDefaultDatabaseDriver()
	{
		return(m_dbDriver);
	}

	/**
	 * Gets the LDS key used when cataloging (registering) the database
	 * platform.
	 *
	 * @return The LDS key (or null).
	 */
	public String getLdsKey()
	{
		return(m_ldsKey);
	}

	/**
	 * Gets the name of the driver set.
	 *
	 * @return The driver set.
	 */
	public String getDriverSet()
	{
		return(m_driverSet);
	}

	/**
	 * Gets the value for JdbcUrlHint.
	 *
	 * @return The value of the JDBC url hint.
	 */
	public String getJdbcUrlHint()
	{
		return(m_jdbcUrlHint);
	}

	/**
	 * Gets the version of the JDBC driver.
	 * @return The driver version (or null).
	 */
	public String getDriverVersion()
	{
		return(m_jdbcDriverVersion);
	}

	/**
	 * Returns whether dual-database mode should be used when connecting to a
	 * database of this platform type.
	 *
	 * @return True if dual-database mode should be used; otherwise, false.
	 */
	public boolean isDualDatabaseModeEnforced()
	{
		return(m_isDualDbModeEnforced);
	}

	/**
	 * Since these objects don't change after they're created, it's perfectly
	 * valid to use their hash code for uniqueness.
	 * 
	 * @return The hash code of this interface.
	 */
	public int hashCode()
	{
		// Hashes the same string equals compares, keeping hashCode consistent with equals.
		return(getUniqueName().hashCode());
	}

	/**
	 * Two platforms are equal if they have the same unique name.
	 *
	 * @return True if this interface is equal to the specified object; 
	 *		otherwise false.
	 */
	public boolean equals(Object obj)
	{
		boolean eq = false;
		// The instanceof test is false for null, so the null check is redundant but harmless.
		if ((obj != null) && (obj instanceof PvAdmDatabasePlatform))
		{
			PvAdmDatabasePlatform other = (PvAdmDatabasePlatform)obj;

			// do they have the same unique names?
			if (this.getUniqueName().equals(other.getUniqueName()))
				eq = true;
		}
		
		return(eq);
	}

	/**
	 * Gets the string representation of this interface.
	 *
	 * @return The string representation of this interface.
	 */
	public String toString()
	{
		String str = this.getClass().getName() +
			"@" + Integer.toHexString(hashCode()) + ": ";

		// put in the properties
		String[] summary = new String[9];
		summary[0] = this.getName();
		// Slot order must match the placeholders of message 230; reordering the array changes the
		// output text.
		summary[1] = m_IC.getString(PvrAdmResources.STR_TYPE_DATABASE_PLATFORM);
		summary[2] = m_driverSet;
		summary[3] = m_ldsKey;
		summary[4] = m_jdbcDriver;
		summary[5] = m_dbDriver;
		summary[6] = m_jdbcUrlHint;
		// Booleans are passed as text because buildMessage takes a String array.
		summary[7] = (new Boolean(m_isDualDbModeEnforced)).toString();
		summary[8] = m_jdbcDriverVersion;
		str += m_IC.buildMessage(PvrAdmResources.STR_DB_PLATFORM_SUMMARY, summary);
		return(str);
	}

	/**
	 * For database platforms this methods returns a name for the platform that 
	 * can be used as unique identifier.
	 * @return An unique identifier for this interface.
	 */
	public String getUniqueName()
	{
		// Only name, driver set and LDS key form the identity; two platforms differing just in
		// drivers, URL hint, dual mode or version compare equal. A null part appears as the text
		// "null".
		String un = this.getClass().getName() + ":";
		un += m_name + ":" +
			m_driverSet + ":" +
			m_ldsKey;
		return(un);
	}

	private AgoRsrcMgr	m_IC = PvrAdmResources.getIC();

	private String 	m_name = null;
	private String 	m_jdbcDriver = null;
	private String 	m_dbDriver = null;
	private String 	m_ldsKey = null;
	private String 	m_driverSet = null;
	private String  m_jdbcUrlHint = null;
	private boolean m_isDualDbModeEnforced = false;
	private String  m_jdbcDriverVersion = null; 

}
