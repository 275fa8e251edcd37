package com.syrorio.des.impl.misc;

/**
 * Immutable data class used to store and retrieve the information related to
 * one driver set.
 */
public
class DesDriverSetDescriptor
{
  /**
   * Fields are set once in the constructor and have no setters, which keeps the descriptor
   * immutable.
   */
  private String m_platformName;
  private String m_driverSet;
  private String m_ldsKey;
  private String m_jdbcDriver;
  private String m_dbDriver;
  private String m_jdbcUrlHint;
  private boolean m_isDualModeEnforced;
  private boolean m_usesCustomJdbcDriver;

  /**
   * This class stores and retrieves the information related to
   * one driver set.
   *
   * @param platformName driver set's platform name
   * @param driverSet driver set's actual name
   * @param ldsKey driver set's LDS key
   * @param jdbcDriver driver set's JDBC driver name
   * @param dbDriver driver set's database driver name
   * @param jdbcUrlHint driver set's recommended JDBC URL
   * @param isDualModeEnforced true if dual database mode is enforced for this driver set
   * @param usesCustomJdbcDriver true if this driver set uses a custom JDBC driver
   */
  public DesDriverSetDescriptor(String platformName, String driverSet, String ldsKey,
                                String jdbcDriver, String dbDriver, String jdbcUrlHint,
                                boolean isDualModeEnforced, boolean usesCustomJdbcDriver)
  {
    m_platformName = platformName;
    m_driverSet = driverSet;
    m_ldsKey = ldsKey;
    m_jdbcDriver = jdbcDriver;
    m_dbDriver = dbDriver;
    m_jdbcUrlHint = jdbcUrlHint;
    // The two flags are stored already decoded; the raw SingleDatabase and Override values are not
    // kept.
    m_isDualModeEnforced = isDualModeEnforced;
    m_usesCustomJdbcDriver = usesCustomJdbcDriver;
  }

  /**
   * Return the database platform name
   * @return String database platform name
   */
  public String getDatabasePlatformName()
  {
    return m_platformName;
  }

  /**
   * Return the driver set name
   * @return String driver set name
   */
  public String getDriverSet()
  {
    return m_driverSet;
  }

  /**
   * Return the driver set's LDS key
   * @return String driver set's LDS key
   */
  public String getLdsKey()
  {
    return m_ldsKey;
  }

  /**
   * Return the driver set's default JDBC driver
   * @return String driver set's default JDBC driver
   */
  public String getDefaultJdbcDriver()
  {
    return m_jdbcDriver;
  }

  /**
   * Return the driver set's default database driver
   * @return String driver set's default database driver
   */
  public String getDefaultDatabaseDriver()
  {
    return m_dbDriver;
  }

  /**
   * Return the driver set's JDBC URL hint
   * @return String driver set's JDBC URL hint
   */
  public String getJdbcUrlHint()
  {
    return m_jdbcUrlHint;
  }

  /**
   * Return whether dual database mode is enforced for this driver set
   * @return boolean true if dual database mode is enforced
   */
  public boolean isDualDatabaseModeEnforced()
  {
    return m_isDualModeEnforced;
  }

  /**
   * Return the status of the driver set's JDBC type (product or external/custom)
   * @return boolean true means this driver set uses a custom JDBC driver,
   *         false means it uses the product's default one.
   */
  public boolean usesCustomJdbcDriver()
  {
    return m_usesCustomJdbcDriver;
  }

  /**
   * Return a descriptive string explaining the descriptor contents
   * @return a multi-line summary string with driver set information
   */
  public String getSummaryString()
  {
    String str = "";
    // The output lists one labelled field per line, and null fields print as "null".
    str += "   Platform:           "+m_platformName+"\n";
    str += "   Driver Set:         "+m_driverSet+"\n";
    str += "   LDS key:            "+m_ldsKey+"\n";
    str += "   JDBC driver:        "+m_jdbcDriver+"\n";
    str += "   DB driver:          "+m_dbDriver+"\n";
    str += "   JDBC URL hint:      "+m_jdbcUrlHint+"\n";
    String dual = (m_isDualModeEnforced) ? "yes" : "no";
    str += "   Dual mode enforced? "+dual+"\n";
    String custom = (m_usesCustomJdbcDriver) ? "yes" : "no";
    str += "   Uses a custom JDBC driver? "+custom+"\n";

    return str;
  }

  /**
   * Return a hashcode combining the platform name, driver set name and LDS key
   * @return int hash code
   */
  public int hashCode()
  {
    // Only the identity fields are combined, matching equals; the driver names, hint and flags are
    // left out. A null platform name, driver set or LDS key throws NullPointerException.
    int code = m_platformName.hashCode();
    code += m_driverSet.hashCode();
    code += m_ldsKey.hashCode();

    return code;
  }


  /**
   * Return true if a descriptor object is functionally equivalent to this one.
   * Policy: an equivalent descriptor means that the same platform/driver set name
   * and LDS key apply.
   * @return true if an object matches this one, false otherwise
   * @param obj another DesDriverSetDescriptor instance
   */
  public boolean equals(Object obj)
  {
    boolean eq = false;

    // The instanceof test already rejects null and foreign types; subclasses compare by the same
    // three fields.
    if (obj != null && obj instanceof DesDriverSetDescriptor)
      {
        DesDriverSetDescriptor other = (DesDriverSetDescriptor)obj;
        // Two descriptors with the same platform, driver set and LDS key are equal even if their
        // drivers, hint or flags differ.
        if (m_platformName.equals(other.getDatabasePlatformName()) &&
            m_driverSet.equals(other.getDriverSet()) &&
            m_ldsKey.equals(other.getLdsKey()))
          eq = true;
      }

    return eq;
  }


}
