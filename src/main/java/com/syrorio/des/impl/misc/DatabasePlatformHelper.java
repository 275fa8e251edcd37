package com.syrorio.des.impl.misc;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;

/**
 * This class contains methods and data related to the setting up of
 * driver sets (constants, arrays, lookups of a server's configured driver sets).
 * The most important information kept here is:
 * <UL>
 *    <LI>a database platform is mapped to a JDBC driver
 *    <LI>certain aspects of creating a JDBC URL are hardcoded
 * </UL>
 */
public
class DatabasePlatformHelper
{
  /**
   * A constant that represents the SilverStream ODBC bridge
   */
  public final static String SS_ODBC_BRIDGE = "SS_ODBC_BRIDGE";
  /**
   * A constant that represents the SilverStream Oracle JDBC driver
   */
  public final static String SS_ORACLE_JDBC_DRIVER  = "SS_ORACLE_JDBC_DRIVER";
  /**
   * A constant that represents the SilverStream Oracle 8 JDBC driver
   */
  public final static String SS_ORACLE8_JDBC_DRIVER  = "SS_ORACLE8_JDBC_DRIVER";
  /**
   * A special JDBC platform name that represents all JDBC drivers not caught by the above
   */
  public final static String OTHER_JDBC_DRIVER = "OTHER_JDBC_DRIVER";


  // associations between the platform types and their JDBC driver names
  private final static String [][]JDBC_DRIVER_LIST = {
    { SS_ODBC_BRIDGE,        "com.syrorio.jdbc.mss.odbc.AgOdbcDriver" },             // SS_ODBC_BRIDGE
    { SS_ORACLE_JDBC_DRIVER, "com.syrorio.jdbc.oracle.Driver" },                     // SS_ORACLE_JDBC_DRIVER
    { SS_ORACLE8_JDBC_DRIVER,"com.syrorio.jdbc.oracle8.Driver" }                     // SS_ORACLE8_JDBC_DRIVER
  };

  private static final String META_SORTED = "Sorted"; // temp attr name for sorted

/**************************** static information methods *****************************/

  /**
   * Return true if this driver set has been marked as representing a custom
   * JDBC platform
   *
   * @return boolean Flag indicating whether or not the JDBC platform type is custom
   * @param desc a valid descriptor
   */
  static public boolean isOtherConnectionType(DesDriverSetDescriptor desc)
  {
    // A driver set counts as custom either when its default JDBC driver is not one of the product
    // drivers in JDBC_DRIVER_LIST, or when its Override flag was set, even if the driver name
    // matches a product one.
    String connType = DatabasePlatformHelper.getConnectionType(desc.getDefaultJdbcDriver());
    return (DatabasePlatformHelper.OTHER_JDBC_DRIVER.equals(connType)
            || desc.usesCustomJdbcDriver());
  }

  /**
   * Read a JDBC recognized as one of the official product ones and return its type. If not
   * recognized, assume is a custom JDBC driver.
   *
   * @return String identifying the database platform type
   * @param jdbcDriver the name of a JDBC driver (either a custom one or a product one)
   */
  static public String getConnectionType(String jdbcDriver)
  {
    // Linear scan of the product table, matching on the driver class name in column 1; a null
    // jdbcDriver throws NullPointerException here.
    for (int i=0; i<JDBC_DRIVER_LIST.length; i++)
      {
        // The match is exact and case-sensitive, so a driver name differing only in case is
        // reported as OTHER_JDBC_DRIVER.
        if (jdbcDriver.equals(JDBC_DRIVER_LIST[i][1]))
          return JDBC_DRIVER_LIST[i][0];
      }

    // at the end, assume it's custom
    return DatabasePlatformHelper.OTHER_JDBC_DRIVER;
  }

  /**
   * Return the JDBC driver name associated with the type of database
   * platform passed in. This is a symmetrical function to getConnectionType,
   * and just useful for unwrapping product-recognized configurations.
   *
   * @return String name of well known JDBC driver or null if not recognized.
   * @param databaseType a recognized database type
   */
  static public String getJDBCDriver(String databaseType)
  {
    // Reverse lookup over the same table, matching on the platform constant in column 0;
    // OTHER_JDBC_DRIVER has no row and so yields null.
    for (int i=0; i<JDBC_DRIVER_LIST.length; i++)
      {
        if (databaseType.equals(JDBC_DRIVER_LIST[i][0]))
          return JDBC_DRIVER_LIST[i][1];
      }

    // it wasn't recognized
    return null;
  }


/*********************** JDBC connection helper methods ************************/

  /**
   * Build the JDBC URL of a databaseInfo item for product JDBC drivers
   * (ie. not custom ones); custom driver configurations are left untouched.
   *
   * @param desc a driver set descriptor
   * @param databaseInfo an array of strings holding component database configuration values
   */
  static public void adjustJdbcUrl(DesDriverSetDescriptor desc, String databaseInfo[])
  {
    // Custom configurations keep whatever URL the user typed; only product drivers get a generated
    // URL. databaseInfo must hold at least five entries, with the database name or data source at
    // index 0.
    if (! DatabasePlatformHelper.isOtherConnectionType(desc))
      {
        // build the connection url according to the drivers available
        String connType = DatabasePlatformHelper.getConnectionType(desc.getDefaultJdbcDriver());

        // Both Oracle product drivers share one URL prefix, so with databaseInfo[0] = "orcl" the
        // URL becomes "jdbc:sssw:oracle:orcl".
        if (DatabasePlatformHelper.SS_ORACLE_JDBC_DRIVER.equals(connType) ||
            DatabasePlatformHelper.SS_ORACLE8_JDBC_DRIVER.equals(connType))
          {
            databaseInfo[3] = "jdbc:sssw:oracle:" + databaseInfo[0];
          }
        else
          {
            // The final else is reached only for a product driver type that is neither Oracle nor
            // the bridge; with the current table every non-custom type is one of the three, so the
            // plain "jdbc:odbc:" form is a fallback.
            if (DatabasePlatformHelper.SS_ODBC_BRIDGE.equals(connType))
              databaseInfo[3] = "jdbc:sssw:odbc:" + databaseInfo[0];
            else
              databaseInfo[3] = "jdbc:odbc:" + databaseInfo[0];
          }

        // clear any value left from a previous configuration
        databaseInfo[4] = "";
      }
  }



  // cache of the database platform metadata, keyed by host name
  private static java.util.Hashtable m_platformsInfo = new java.util.Hashtable();

  /**
   * Return an enumeration of all the database platform names known to the host
   *
   * @return Enumeration platform names, empty if base information is unavailable
   * @param host a compatible server on a RTS or admin server
   * @param sort indicate the elements need to be sorted when returned
   * @exception AgoSecurityException if the user identified by the AGC doesn't have enough
   *            privileges
   * @exception AgoUnrecoverableSystemException for other problems detected (like server
   *            not running)
   */
  static public java.util.Enumeration getDatabasePlatformNames(com.syrorio.rts.rtsutil.Host host, boolean sort)
    throws com.syrorio.rt.util.AgoSecurityException, com.syrorio.rt.util.AgoUnrecoverableSystemException
  {
    // An empty vector is returned rather than null when the host provides no platform metadata.
    java.util.Vector names = new java.util.Vector();

    com.syrorio.rt.util.AgMetaData dbPlatformsMeta = DatabasePlatformHelper.getDatabasePlatforms(host);

    if (dbPlatformsMeta != null)
      {
        // The sorted marker is stored on the cached metadata itself, so the sort is done once per
        // host and later unsorted calls still see the sorted order.
        if (sort && ! dbPlatformsMeta.getBooleanValue(META_SORTED, false))
          {
            dbPlatformsMeta.sortChildren("Name");
            // mark it as sorted
            dbPlatformsMeta.setValue(META_SORTED, new Boolean(true));

          }
        // Children are walked through the sibling chain; each child's "Name" property is taken, so
        // a child without it adds null to the result.
        com.syrorio.rt.util.AgMetaData child = dbPlatformsMeta.getFirstChild();
        while (child != null)
          {
            names.addElement(child.getProperty("Name"));
            child = child.getNextMetaData();
          }
      }

    return names.elements();
  }

  // Return true if the platformName provided is a valid platform for the host
  // specified
  static public boolean isValidDatabasePlatform(com.syrorio.rts.rtsutil.Host host,
                                                String platformName)
    throws com.syrorio.rt.util.AgoSecurityException, com.syrorio.rt.util.AgoUnrecoverableSystemException
  {
    boolean isValid = false;
    com.syrorio.rt.util.AgMetaData dbPlatformsMeta = DatabasePlatformHelper.getDatabasePlatforms(host);
    if (dbPlatformsMeta != null)
      {
        // Only the direct PLATFORM children are searched here, as opposed to the recursive search
        // used for LDS keys.
        com.syrorio.rt.util.AgMetaData setsMeta = dbPlatformsMeta.findChild("PLATFORM", "Name", platformName,
                                                                                   false, false);
        isValid = setsMeta != null;
      }

    return isValid;
  }

  /**
   * Given a database platform name return an enumeration to all its matching driver sets
   *
   * @return Enumeration driver sets of a platform, empty if base information is unavailable
   * @param host a compatible server on a RTS or admin server
   * @param platformName the platform name to look for
   * @param sort indicate the elements need to be sorted when returned
   * @exception AgoSecurityException if the user identified by the AGC doesn't have enough
   *            privileges
   * @exception AgoUnrecoverableSystemException for other problems detected (like server
   *            not running)
   */
  static public java.util.Enumeration getDriverSets(com.syrorio.rts.rtsutil.Host host, String platformName,
                                                    boolean sort)
    throws com.syrorio.rt.util.AgoSecurityException, com.syrorio.rt.util.AgoUnrecoverableSystemException
  {
    java.util.Vector driverSets = new java.util.Vector();
    com.syrorio.rt.util.AgMetaData dbPlatformsMeta = DatabasePlatformHelper.getDatabasePlatforms(host);
    if (dbPlatformsMeta != null)
      {
        com.syrorio.rt.util.AgMetaData setsMeta = dbPlatformsMeta.findChild("PLATFORM", "Name", platformName,
                                                                         false, false);
        if (setsMeta != null)
          {
            // The sorted marker is per platform node, so sorting one platform's driver sets leaves
            // the others untouched until they are requested sorted.
            if (sort && ! setsMeta.getBooleanValue(META_SORTED, false))
              {
                setsMeta.sortChildren("DriverSet");
                // mark it as sorted
                setsMeta.setValue(META_SORTED, new Boolean(true));
              }

            com.syrorio.rt.util.AgMetaData child = setsMeta.getFirstChild();
            while (child != null)
              {
                driverSets.addElement(child.getProperty("DriverSet"));
                child = child.getNextMetaData();
              }
          }
      }

    return driverSets.elements();
  }

  // return true if the given driver set name is referenced by the given platform name for
  // the host given.
  static public boolean isValidDriverSet(com.syrorio.rts.rtsutil.Host host, final String platformName,
                                                final String driverSet)
    throws com.syrorio.rt.util.AgoSecurityException, com.syrorio.rt.util.AgoUnrecoverableSystemException
  {
    boolean isValid = false;

    com.syrorio.rt.util.AgMetaData dbPlatformsMeta = DatabasePlatformHelper.getDatabasePlatforms(host);
    if (dbPlatformsMeta != null)
      {
        com.syrorio.rt.util.AgMetaData setsMeta = dbPlatformsMeta.findChild("PLATFORM", "Name", platformName,
                                                                                   false, false);
        // The driver set must sit under the named platform; the same driver set name under another
        // platform does not count.
        isValid = setsMeta != null;
        if (isValid)
          {
            com.syrorio.rt.util.AgMetaData driverSetMeta = setsMeta.findChild("DRIVERSET", "DriverSet",
                                                                                       driverSet);
            isValid = driverSetMeta != null;
          }
      }

    return isValid;
  }

  // return true if the LDS key passed in is within the list of LDS keys for the given host
  static public boolean isValidLdsKey(com.syrorio.rts.rtsutil.Host host, String ldsKey)
    throws com.syrorio.rt.util.AgoSecurityException, com.syrorio.rt.util.AgoUnrecoverableSystemException
  {
    boolean isValid = false;

    com.syrorio.rt.util.AgMetaData dbPlatformsMeta = DatabasePlatformHelper.getDatabasePlatforms(host);
    if (dbPlatformsMeta != null)
      {
        // The recursive search finds a DRIVERSET at any depth, so an LDS key is matched across all
        // platforms and the first match wins.
        com.syrorio.rt.util.AgMetaData driverSetMeta = dbPlatformsMeta.findChild("DRIVERSET", "LDSKey",
                                                                                       ldsKey, true, false);
        isValid = driverSetMeta != null;
      }

    return isValid;
  }

  /**
   * Read driver set information from the given server
   * @return DesDriverSetDescriptor matching request information, or null if not found.
   * @param host a compatible server on a RTS or admin server
   * @param platformName the matching platform
   * @param driverSet the matching driver set
   * @exception AgoSecurityException if the user identified by the AGC doesn't have enough
   *            privileges
   * @exception AgoUnrecoverableSystemException for other problems detected (like server
   *            not running)
   */
  static public DesDriverSetDescriptor getDriverSetDescriptor(com.syrorio.rts.rtsutil.Host host, String platformName,
                                                              String driverSet)
    throws com.syrorio.rt.util.AgoSecurityException, com.syrorio.rt.util.AgoUnrecoverableSystemException
  {
    DesDriverSetDescriptor desc = null;

    com.syrorio.rt.util.AgMetaData dbPlatformsMeta = DatabasePlatformHelper.getDatabasePlatforms(host);
    if (dbPlatformsMeta != null)
      {
        com.syrorio.rt.util.AgMetaData platformMeta = dbPlatformsMeta.findChild("PLATFORM", "Name", platformName,
                                                                             false, false);
        if (platformMeta != null)
          {
            com.syrorio.rt.util.AgMetaData driverSetMeta = platformMeta.findChild("DRIVERSET", "DriverSet", driverSet);
            if (driverSetMeta != null)
              {
                // a SingleDatabase value of 0 means dual mode is enforced
                int dualModeFlag = driverSetMeta.getIntValue("SingleDatabase", 1);

                // an Override value of 1 means a custom JDBC driver is used
                int usesCustomJdbcDriver = driverSetMeta.getIntValue("Override", 0);

                // Any other Override value than 1, including a missing one, means the product
                // driver is used.
                desc = new DesDriverSetDescriptor(platformName,
                                                       driverSet,
                                                       driverSetMeta.getStringValue("LDSKey"),
                                                       driverSetMeta.getStringValue("JdbcDriver"),
                                                       driverSetMeta.getStringValue("DBDriver"),
                                                       driverSetMeta.getStringValue("Hint"),
                                                       dualModeFlag == 0 ? true : false,
                                                       usesCustomJdbcDriver == 1 ? true : false);
              }
          }
      }

    return desc;
  }

  /**
   * Read driver set information from the given server looking at its LDS key list
   * @return DesDriverSetDescriptor matching request information, or null if not found.
   * @param host a compatible server on a RTS or admin server
   * @param ldsKey the matching ldskey
   * @exception AgoSecurityException if the user identified by the AGC doesn't have enough
   *            privileges
   * @exception AgoUnrecoverableSystemException for other problems detected (like server
   *            not running)
   */
  static public DesDriverSetDescriptor getDriverSetDescriptor(com.syrorio.rts.rtsutil.Host host, String ldsKey)
    throws com.syrorio.rt.util.AgoSecurityException, com.syrorio.rt.util.AgoUnrecoverableSystemException
  {
    DesDriverSetDescriptor desc = null;

    com.syrorio.rt.util.AgMetaData dbPlatformsMeta = DatabasePlatformHelper.getDatabasePlatforms(host);
    if (dbPlatformsMeta != null)
      {
        com.syrorio.rt.util.AgMetaData driverSetMeta = dbPlatformsMeta.findChild("DRIVERSET", "LDSKey", ldsKey,
                                                                              true, false);
        if (driverSetMeta != null)
          {
            // a SingleDatabase value of 0 means dual mode is enforced
            int dualModeFlag = driverSetMeta.getIntValue("SingleDatabase", 1);

            // an Override value of 1 means a custom JDBC driver is used
            int usesCustomJdbcDriver = driverSetMeta.getIntValue("Override", 0);

            // The platform name comes from the parent node; an empty string is used if the driver
            // set has no parent.
            com.syrorio.rt.util.AgMetaData platformMeta = driverSetMeta.getParentMetaData();
            String platformName = platformMeta != null ? platformMeta.getStringValue("Name") : "";

            // build a summary of this driver set
            desc = new DesDriverSetDescriptor (platformName,
                                                    driverSetMeta.getStringValue("DriverSet"),
                                                    driverSetMeta.getStringValue("LDSKey"),
                                                    driverSetMeta.getStringValue("JdbcDriver"),
                                                    driverSetMeta.getStringValue("DBDriver"),
                                                    driverSetMeta.getStringValue("Hint"),
                                                    dualModeFlag == 0 ? true : false,
                                                    usesCustomJdbcDriver == 1 ? true : false);
          }
      }

    return desc;
  }

  // fetch the database platforms and their driver sets from the server, cached per host name
 private static
  com.syrorio.rt.util.AgMetaData getDatabasePlatforms(com.syrorio.rts.rtsutil.Host host)
    throws AgoSecurityException,AgoUnrecoverableSystemException
  {
    // The cache is keyed by host name only, so two Host objects with the same name share one
    // entry, and the entry is never refreshed or evicted for the life of the JVM.
    com.syrorio.rt.util.AgMetaData dbPlatformsMeta = (com.syrorio.rt.util.AgMetaData)m_platformsInfo.get(host.getName());
    if (dbPlatformsMeta == null)
      {
        try
          {
            // The request string is resolved relative to the host URL and parsed straight into
            // metadata; any failure leaves the cache unchanged, so the next call tries again.
            String requestString = com.syrorio.shr.http.UrlStrings.buildActionRequest(
                                                     "SilverStream/Administration",
                                                     "getDriverSets");
            java.net.URL url = com.syrorio.rt.util.AGC.buildRelativeUrl(host.getURL(), requestString);
            dbPlatformsMeta = com.syrorio.rt.util.MetaDataParser.fromURL(url);
            // Save it so we don't have to ask the host again
            m_platformsInfo.put(host.getName(), dbPlatformsMeta);
          }
        catch (Exception ex)
          {
            // rethrow known ones
            if (ex instanceof AgoUnrecoverableSystemException)
              throw (AgoUnrecoverableSystemException)ex;
            // Security and unrecoverable exceptions pass through unchanged so callers can tell a
            // privilege problem from other failures; everything else is wrapped with message 138
            // and the host name.
            if (ex instanceof AgoSecurityException)
              throw (AgoSecurityException)ex;
            // wrap the others
            throw new com.syrorio.rt.util.AgoUnrecoverableSystemException(ex,
                                Resources.getIC(), Resources.ERROR_GET_DB_PLATFORM_LIST,
                                host.getName(), null);
          }
      }

    return dbPlatformsMeta;
  }

  // small command-line test program
  public static void main(String[] args)
  {
    // Runtime initialisation must come before the command line is parsed and any host is
    // contacted. Arguments are server, command, then command-specific values.
    com.syrorio.rt.util.AGC.initFromApplication(null, null, args);
    com.syrorio.rt.util.AgoCmdLine cmdLine = com.syrorio.rt.util.AgoCmdLine.getCmdLine(args, null, null);

    try
      {
        String serverSpec = cmdLine.getArgString(0);
        String which = cmdLine.getArgString(1);

        com.syrorio.rts.rtsutil.Host host = com.syrorio.rts.rtsutil.Host.fromName(serverSpec);

        if ("getDatabasePlatformNames".equalsIgnoreCase(which))
          {
            System.out.println(Resources.getIC().getString(Resources.STR_ENUMERATING_DB_PLATFORMS));
            java.util.Enumeration e = DatabasePlatformHelper.getDatabasePlatformNames(host,true);
            while (e.hasMoreElements())
              System.out.println(Resources.getIC().buildMessage(Resources.STR_PLATFORM,
                                                                (String)e.nextElement(), null));
          }
        else if ("getDriverSets".equalsIgnoreCase(which))
          {
            String platform = cmdLine.getArgString(2);
            System.out.println(Resources.getIC().buildMessage(Resources.STR_ENUMERATING_DRIVER_SETS,platform, null));
            java.util.Enumeration e = DatabasePlatformHelper.getDriverSets(host,platform,true);
            while (e.hasMoreElements())
              System.out.println(Resources.getIC().buildMessage(Resources.STR_SET,
                                                                (String)e.nextElement(), null));
          }
        else if ("getDescBySet".equalsIgnoreCase(which))
          {
            String platform = cmdLine.getArgString(2);
            String driverSet = cmdLine.getArgString(3);
            System.out.println(Resources.getIC().buildMessage(Resources.STR_GETTING_DESCRIPTOR,platform, driverSet));
            DesDriverSetDescriptor desc = DatabasePlatformHelper.getDriverSetDescriptor(host,platform,driverSet);
            System.out.println(Resources.getIC().getString(Resources.STR_DESCRIPTOR));
            // getDescBySet does not check for null, so an unknown platform or driver set ends in a
            // NullPointerException, which the catch below prints.
            System.out.println(desc.getSummaryString());
          }
        else if ("getDescByKey".equalsIgnoreCase(which))
          {
            String ldsKey = cmdLine.getArgString(2);
            DesDriverSetDescriptor desc = DatabasePlatformHelper.getDriverSetDescriptor(host,ldsKey);
            if (desc == null)
              System.out.println(Resources.getIC().buildMessage(Resources.STR_NO_DESCRIPTOR,ldsKey, null));
            else
              {
                System.out.println(Resources.getIC().getString(Resources.STR_DESCRIPTOR));
                System.out.println(desc.getSummaryString());
              }
          }
        else
            throw new Exception(Resources.getIC().getString(Resources.ERR_INVALID_COMMAND));
      }
    catch (Exception ex)
      {
        // Every failure, including an unknown command, is only printed as a stack trace.
        ex.printStackTrace();
      }
  }


}
