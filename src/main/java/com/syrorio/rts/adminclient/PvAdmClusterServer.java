/*
 * Administers one member server of a load-balanced cluster through two servers: the server passed
 * in at construction, and an admin object built for the member itself. Its properties fall into
 * three groups, each with its own store. Config properties go through the config manager.
 * Cluster-server properties are read with a getClusterProps action sent to the construction server
 * and written with a setClusterProps action sent to the member. All other properties come from the
 * member's admin object. setProperty and setProperties only queue changes, and doSetProperties
 * applies a batch. Nearly every server operation forwards to m_admServer, a cached admin object
 * made on first use from the member's first protocol, host and port.
 */
package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoSystemDatabaseException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rts.acl.AgoBadPrincipalException;
import com.syrorio.rts.acl.AgoPermission;
import com.syrorio.rts.adminapi.AgiAdmCertificate;
import com.syrorio.rts.adminapi.AgiAdmClusterServer;
import com.syrorio.rts.adminapi.AgiAdmConnectionPool;
import com.syrorio.rts.adminapi.AgiAdmDatabase;
import com.syrorio.rts.adminapi.AgiAdmElementBase;
import com.syrorio.rts.adminapi.AgiAdmJTS;
import com.syrorio.rts.adminapi.AgiAdmMailAccount;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminapi.AgiAdmServerConsole;
import com.syrorio.rts.adminapi.AgiAdmSession;
import com.syrorio.rts.adminapi.AgiAdmStatistics;
import com.syrorio.rts.exprbuild.GetNamedVar;
import com.syrorio.shr.http.UrlStrings;

import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Hashtable;

class PvAdmClusterServer extends PvAdmLBElement implements AgiAdmClusterServer, PiAdmAllowsPropertyChanges {

  /**
   * These indices select a group in PvAdmPropertyMgr.isPropertyInList. They follow the order in
   * which the constructor hands the three property arrays to PvAdmPropertyMgr: config, then
   * cluster-server, then other.
   */
  private static final int PROP_LIST_CONFIG = 0;
  private static final int PROP_LIST_CLUSTER_SERVER = 1;
  private static final int PROP_LIST_OTHER = 2;

  /**
   * Rows of three: property name, access mode, value type. The constructor walks the array in
   * steps of 3, so its length must stay a multiple of 3. Id and Protocols are read-only.
   * getAdmServer uses the first Protocols entry to build the member's admin object.
   */
  private static final Object[] g_configPropsMap = {
    "Id"                                              , PvAdmProperty.READ_ONLY , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "Host"                                            , PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_STRING,
    "Port"                                            , PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "ServerWeight"                                    , PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "Protocols"                                       , PvAdmProperty.READ_ONLY , PvAdmProperty.PROPVAL_TYPE_STRING_ARRAY,
  };

  /**
   * Rows of two: property name and value type. The constructor makes each of these READ_WRITE.
   * They are read and written as one batch through the cluster-admin actions rather than one at a
   * time.
   */
  private static final Object[] g_clusterServerPropsMap = {
    "com.syrorio.loadbalancer.connect.sleepInterval"     , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.loadbalancer.connect.sleepCount"        , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.loadbalancer.connect.tryInterval"       , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.loadbalancer.connect.tryCount"          , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.cachemgr.reconnect.sleepInterval"       , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.cachemgr.reconnect.tryCount"            , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.cachemgr.start.sleepInterval"           , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.cachemgr.start.tryCount"                , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.ambry.Result.Buffers"               , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.http.ClientPool.maxThreads"         , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.http.ClientPool.dynamicMaxThreads"  , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.http.ClientPool.minFree"            , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.http.ClientPool.maxFree"            , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.http.ClientPool.minIdle"            , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.http.ClientPool.maxIdle"            , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.client.bufsize"                     , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.ContentCache.enable"                , PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
    "com.syrorio.srv.ContentCache.Memory.maxContentSize" , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.ContentCache.Memory.maxSize"        , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.ContentCache.Disk.maxContentSize"   , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.ContentCache.Disk.maxSize"          , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.process_username"                   , PvAdmProperty.PROPVAL_TYPE_STRING,
    "com.syrorio.srv.trusted.servers"                    , PvAdmProperty.PROPVAL_TYPE_STRING,
    "com.syrorio.srv.trusted.clients"                    , PvAdmProperty.PROPVAL_TYPE_STRING,
    "com.syrorio.srv.keepAlive"                          , PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
    "com.syrorio.srv.nameServicePort"                    , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.background_pool.threads_max"        , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.port_iiop_ssl_min"                  , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.port_iiop_ssl_max"                  , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.filecache.dir"                      , PvAdmProperty.PROPVAL_TYPE_STRING,
  };

  /**
   * Rows of two: property name and value type, all made READ_WRITE. Reads take these from the
   * member admin object's property table, and writes go through PvAdmServerHelper.doSetProperties.
   */
  private static final Object[] g_otherServerPropsMap = {
    "com.syrorio.srv.https.accelerator"                  , PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
    "com.syrorio.srv.https.accelerator.vendor"           , PvAdmProperty.PROPVAL_TYPE_STRING,
    "com.syrorio.srv.https.accelerator.slot"             , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.https.accelerator.pin"              , PvAdmProperty.PROPVAL_TYPE_STRING,
    "com.syrorio.srv.https.port"                         , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.https.port_rsa_rt"                  , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.https.port_rsa_des"                 , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.https.port_rsa_admin"               , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.https.dsa_port"                     , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.https.port_dsa_rt"                  , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.https.port_dsa_des"                 , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.https.port_dsa_admin"               , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.https.listen_rsa"                   , PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
    "com.syrorio.srv.https.listen_rsa_rt"                , PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
    "com.syrorio.srv.https.listen_rsa_des"               , PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
    "com.syrorio.srv.https.listen_rsa_admin"             , PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
    "com.syrorio.srv.https.listen_dsa"                   , PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
    "com.syrorio.srv.https.listen_dsa_rt"                , PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
    "com.syrorio.srv.https.listen_dsa_des"               , PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
    "com.syrorio.srv.https.listen_dsa_admin"             , PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
    "com.syrorio.srv.http.listen"                        , PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
    "com.syrorio.srv.http.listen_rt"                     , PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
    "com.syrorio.srv.http.listen_des"                    , PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
    "com.syrorio.srv.http.listen_admin"                  , PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
    "com.syrorio.srv.logger.logging"                     , PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
    "com.syrorio.srv.logger.errlogging"                  , PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
    "com.syrorio.srv.logger.tracelogging"                , PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
    "com.syrorio.srv.ContentCache.Disk.directory"        , PvAdmProperty.PROPVAL_TYPE_STRING,
    "com.syrorio.srv.logger"                             , PvAdmProperty.PROPVAL_TYPE_STRING,
    "com.syrorio.srv.port"                               , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.port_rt"                            , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.port_des"                           , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.port_admin"                         , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.client.debug"                       , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.agent.debug"                        , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.sql.debug"                          , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.loader.debug"                       , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.logger.logname"                     , PvAdmProperty.PROPVAL_TYPE_STRING,
    "com.syrorio.srv.logger.errlogname"                  , PvAdmProperty.PROPVAL_TYPE_STRING,
    "com.syrorio.srv.logger.tracelogname"                , PvAdmProperty.PROPVAL_TYPE_STRING,
    "com.syrorio.srv.http.webmaster"                     , PvAdmProperty.PROPVAL_TYPE_STRING,
    "com.syrorio.srv.minDBConnections"                   , PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "com.syrorio.srv.maxDBConnections"                   , PvAdmProperty.PROPVAL_TYPE_INTEGER,
  };

  /**
   * Knows, for each property name, its group, its access mode and its value type. It also converts
   * property tables to and from AgMetaData for the cluster-admin requests.
   */
  private PvAdmPropertyMgr      m_propMgr;
  /**
   * Holds changes queued by setProperty and setProperties until saveChanges fires them or
   * cancelChanges clears them.
   */
  private PvAdmObjAttrChangeMgr m_chgMgr;
  /**
   * The server given to the constructor. Its URL is the base for getClusterProps reads, and delete
   * compares it with the member's URL.
   */
  private AgiAdmServer          m_server;
  /**
   * Admin object for this member, null until one of the two getAdmServer overloads creates it.
   * After that it is reused, even if the host, port or protocol changes later.
   */
  private AgiAdmServer          m_admServer;


  /**
   * Builds a PvAdmProperty for every row of the three tables, then makes the property and change
   * managers. A table row whose entries do not have the expected String or Integer types fails
   * here with a ClassCastException.
   */
  PvAdmClusterServer (
    String             name,
    String             type,
    int                id,
    int                parentID,
    PvAdmLBContainer   parent,
    Hashtable          props,
    PvAdmLBConfigMgr   configMgr,
    AgiAdmServer       server      ) throws Exception {

    // The superclass fills in m_host, m_port, m_parentID, m_parent, m_props and m_configMgr, which
    // the other methods rely on.
    super (name, type, id, parentID, parent, props, configMgr);
    int i, j;

    m_server = server;

    // create properties...

    PvAdmProperty[] configProps = new PvAdmProperty[g_configPropsMap.length/3];
    // i moves 3 array slots per row and j counts rows. For example, "Port" sits at i=6 and becomes
    // configProps[2], with its access mode at slot 7 and its type at slot 8.
    for (i = 0, j = 0; i < g_configPropsMap.length; i+=3, j++) {
      configProps[j] = new PvAdmProperty ((String)g_configPropsMap[i], ((Integer)g_configPropsMap[i+1]).intValue(), ((Integer)g_configPropsMap[i+2]).intValue());
    }

    // Half the array length gives the row count, because each row here is a name and a type; i
    // therefore steps by 2.
    PvAdmProperty[] clServerProps = new PvAdmProperty[g_clusterServerPropsMap.length/2];
    for (i = 0, j = 0; i < g_clusterServerPropsMap.length; i+=2, j++) {
      clServerProps[j] = new PvAdmProperty ((String)g_clusterServerPropsMap[i], PvAdmProperty.READ_WRITE, ((Integer)g_clusterServerPropsMap[i+1]).intValue());
    }

    PvAdmProperty[] otherServerProps = new PvAdmProperty[g_otherServerPropsMap.length/2];
    for (i = 0, j = 0; i < g_otherServerPropsMap.length; i+=2, j++) {
      otherServerProps[j] = new PvAdmProperty ((String)g_otherServerPropsMap[i], PvAdmProperty.READ_WRITE, ((Integer)g_otherServerPropsMap[i+1]).intValue());
    }

    // create property mgr and change mgr...

    m_propMgr = new PvAdmPropertyMgr (configProps, 1, clServerProps, 1, otherServerProps, 1);
    // m_propMgr, made on the line above, gets the arrays in config, cluster-server, other order,
    // which the PROP_LIST_ constants match. The change manager starts with nothing queued.
    m_chgMgr = new PvAdmObjAttrChangeMgr();
  }


  // begin AgiAdmLBElement methods...

  // Interface AgiAdmElement

  public Object getProperty (String propName) throws AgoUnrecoverableSystemException, AgoSecurityException {
    // Unknown names return null instead of raising an error, and write-only names raise
    // ERROR_PROP_WRITE_ONLY. A value is served from the m_props cache when present. Any exception,
    // including the write-only one thrown inside the try, is passed to handleException with
    // ERROR_GET_PROPERTY.
    Object value = null;

    try {
      if (m_propMgr.isValidProperty(propName)) {

        if (m_propMgr.isPropertyWriteOnly(propName)) {
          throw new AgoApplicationException (null, m_IC, PvrAdmResources.ERROR_PROP_WRITE_ONLY, propName, null);
        }

        value = m_props.get(propName);

        // A cache miss reloads every group through getProperties, which costs remote requests. A
        // name that is still missing after the reload returns null.
        if (value == null) getProperties();
        value = m_props.get(propName);
      }
    }
    catch (Exception ex) {
      PvAdmHelper.handleException (ex, m_IC, PvrAdmResources.ERROR_GET_PROPERTY);        
    }

    return value;
  } // end getProperty

  /**
   * Collects config values from the config manager, then cluster-server values from a
   * getClusterProps request, then the member's other properties. It merges all of them into
   * m_props and returns a copy of that cache. A call also creates m_admServer when none exists
   * yet, which setClusterServerProperties depends on.
   */
  public Hashtable getProperties () throws AgoUnrecoverableSystemException, AgoSecurityException {
    Hashtable copy = null;

    try {
      Hashtable configProps = new Hashtable();
      // Steps 3 slots per row, so only the name column of each config row is read. Each name
      // becomes a separate request to the config manager.
      for (int i=0; i<g_configPropsMap.length; i+=3) {
        configProps.put (g_configPropsMap[i], m_configMgr.handleGetNodePropertyRequest(this, (String)g_configPropsMap[i]));
      }

      String serverSpec = PvAdmHelper.getServerSpec (m_host, m_port);

      // The request names this member by its cluster id (the parent's id) and by a server spec
      // built from host and port.
      String requestString = UrlStrings.buildActionRequest ("SilverStream/ClusterAdmin", "getClusterProps", "clusterId", String.valueOf(m_parentID),
                                                            "serverName", serverSpec );

      // The read is sent relative to m_server, the server given at construction, not to the member
      // itself.
      URL clServerPropsURL = AGC.buildRelativeUrl(m_server.getURL(), requestString);
      AgMetaData meta = PvAdmElement.getFromURL(clServerPropsURL);
      Hashtable clServerProps = m_propMgr.propsFromMetaData (meta, true, true);  // filter on, positive list filter only

      // Only the first protocol is used. If Protocols is absent or empty, the lookup raises an
      // exception, which the catch below reports.
      String[] protocols = (String[])clServerProps.get( "Protocols" );
      // The arguments are used only when no admin object is cached yet; an existing m_admServer is
      // reused as it is.
      Hashtable otherServerProps = getAdmServer(protocols[0], m_host, m_port.intValue()).getProperties();

      // The config and cluster-server values are folded into m_props, which stays the single cache
      // that getProperty reads.
      PvAdmHelper.mergePropertyBags (configProps, m_props);
      PvAdmHelper.mergePropertyBags (clServerProps, m_props);

      // Only keys that belong to the other group are copied, so any extra entries the member
      // reports stay out of the cache.
      for (Enumeration keys = otherServerProps.keys(); keys.hasMoreElements();) {
        Object key = keys.nextElement();
        if (m_propMgr.isPropertyInList ((String)key, PROP_LIST_OTHER)) {
          Object value = otherServerProps.get(key);
          m_props.put (key, value);
        }
      }

      // The caller gets a fresh Hashtable, so adding or removing keys in it leaves m_props
      // unchanged, although the value objects themselves are shared. If any step above fails, copy
      // stays null.
      copy = new Hashtable();
      for (Enumeration keys = m_props.keys(); keys.hasMoreElements();) {
        Object key = keys.nextElement();
        Object value = m_props.get(key);
        copy.put (key, value);
      }
    }
    catch (Exception ex) {
      PvAdmHelper.handleException (ex, m_IC, PvrAdmResources.ERROR_GET_CLUSTER_SERVER_PROPERTIES);
    }

    return copy;
  } // end getProperties


  // Interface PiAdmAllowsPropertyChanges

  public void setProperty (String propName, Object value) throws AgoUnrecoverableSystemException, AgoSecurityException {
    // The single pair is wrapped in a table and queued the same way setProperties queues a batch.
    // Nothing is checked or sent until the queued change is applied. Hashtable rejects null, so a
    // null name or value throws NullPointerException here.
    Hashtable props = new Hashtable();
    props.put (propName, value);
    m_chgMgr.registerChange (this, 1, props, null);
  }

  public void setProperties (Hashtable props) throws AgoUnrecoverableSystemException, AgoSecurityException {
    // Queues the caller's table as one change. Validation and the remote writes wait until
    // doSetProperties runs.
    m_chgMgr.registerChange (this, 1, props, null);
  }

  /**
   * Checks each name and value, then routes it by group. Config properties are set and saved right
   * away. Cluster-server properties are posted in one request, and other properties go through
   * PvAdmServerHelper. m_props is updated last. Checking and config saving share one loop, so
   * config properties reached before a bad key are already saved when its error is raised.
   */
  public void doSetProperties (Hashtable props) throws AgoUnrecoverableSystemException, AgoSecurityException {
    Hashtable configProps = new Hashtable();
    Hashtable clServerProps = new Hashtable();
    Hashtable otherServerProps = new Hashtable();

    try {

      // segregate properties into their category-specific lists...

      for (Enumeration keys = props.keys(); keys.hasMoreElements();) {
        String propName = (String)keys.nextElement();

        // An unknown name stops the whole batch with ERROR_PROP_INVALID; properties are not
        // skipped one by one.
        if (m_propMgr.isValidProperty(propName) == false) {
          throw new AgoApplicationException (null, m_IC, PvrAdmResources.ERROR_PROP_INVALID, propName, null);
        }

        if (m_propMgr.isPropertyReadOnly(propName)) {
          throw new AgoApplicationException (null, m_IC, PvrAdmResources.ERROR_PROP_READ_ONLY, propName, null);
        }

        // A non-null result means the value does not fit the property's type. The returned text
        // goes into the error message as its second argument.
        String validType = m_propMgr.isValidValueType (propName, props.get(propName));
        if (validType != null) {
          throw new AgoApplicationException (null, m_IC, PvrAdmResources.ERROR_PROP_VALUE_TYPE_INVALID, propName, validType);
        }

        // Each config property is set on the config manager and the parent container is saved at
        // once. Three config properties therefore cause three saves.
        if (m_propMgr.isPropertyInList(propName, PROP_LIST_CONFIG)) {
          m_configMgr.handleSetNodePropertyRequest(this, propName, props.get(propName));
          m_configMgr.handleSaveNodeChangesRequest(m_parent);
          configProps.put (propName, props.get(propName));
        }

        else if (m_propMgr.isPropertyInList(propName, PROP_LIST_CLUSTER_SERVER)) {
          clServerProps.put (propName, props.get(propName));
        }

        else if (m_propMgr.isPropertyInList(propName, PROP_LIST_OTHER)) {
          otherServerProps.put (propName, props.get(propName));
        }
      }

      // The cluster-server group is sent only when it is not empty, as a single setClusterProps
      // request with the filter argument off.
      if (clServerProps.isEmpty() == false) {
        setClusterServerProperties (clServerProps, false);
      }

      if (otherServerProps.isEmpty() == false) {
        // The helper receives the cache and this element together with the other-group values.
        PvAdmServerHelper.doSetProperties (otherServerProps, m_props, this);
      }

      // The cache is updated only after every remote write has succeeded. An exception raised
      // earlier jumps to the catch and leaves m_props as it was.
      PvAdmHelper.mergePropertyBags (configProps, m_props);
      PvAdmHelper.mergePropertyBags (clServerProps, m_props);
      PvAdmHelper.mergePropertyBags (otherServerProps, m_props);
    }

    catch (Exception ex) {
      PvAdmHelper.handleException (ex, m_IC, PvrAdmResources.ERROR_CLUSTER_SERVER_SET_PROPERTIES, true);
    }
  } // end doSetProperties


  // Interface AgiAdmObjAttrChangesManager

  public void saveChanges () throws AgoUnrecoverableSystemException, AgoSecurityException {
    // Queued changes are fired first, then the member's admin server is asked to save. If firing
    // fails, the save is skipped and the error goes to handleException.
    try {
      m_chgMgr.fireChanges();
      getAdmServer().saveChanges();
    }
    catch (Exception ex) {
      PvAdmHelper.handleException (ex, m_IC, PvrAdmResources.ERROR_SAVE_LB_CHANGES, true);
    }
  }

  public void cancelChanges () throws AgoUnrecoverableSystemException, AgoSecurityException {
    try {
      // Drops every queued change, then reloads all three groups from the servers so that m_props
      // shows the stored values again.
      m_chgMgr.clearChanges();
      getProperties();
    }
    catch (Exception ex) {
      PvAdmHelper.handleException (ex, m_IC, PvrAdmResources.ERROR_CANCEL_LB_CHANGES);
    }
  }


  // Interface AgiAdmServer

  public boolean isCompatible () throws AgoUnrecoverableSystemException, AgoSecurityException {
    // This and the following AgiAdmServer methods forward to getAdmServer(), which builds the
    // member's admin object on first use. Its exceptions reach the caller unchanged.
    return getAdmServer().isCompatible();
  }

  public Enumeration getDatabaseDriverList () throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getDatabaseDriverList();
  }

  public Enumeration getJdbcDriverList () throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getJdbcDriverList();
  }

  public Enumeration getLdsKeyList () throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getLdsKeyList();
  }

  public Enumeration getDatabasePlatformList () throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getDatabasePlatformList();
  }

  public Enumeration getResourceAdapters () throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getResourceAdapters();
  }

  /**
   * Elements are resolved by PvAdmServerHelper with this cluster member as context, not by the
   * admin object directly.
   */
  public AgiAdmElementBase getElement (String name, String type, Hashtable info) throws AgoUnrecoverableSystemException, AgoSecurityException {
    return PvAdmServerHelper.getElement (name, type, info, this);
  }

  /**
   * The signature declares no checked exceptions, so any failure, including failing to build the
   * admin object, is swallowed and gives null. The same holds for the mail account and ACL getters
   * below.
   */
  public AgiAdmCertificate getCertificateObject () {
    AgiAdmCertificate cert = null;

    try {
      cert = getAdmServer().getCertificateObject();
    }
    catch (Exception ex) {}

    return cert;
  }

  public AgiAdmMailAccount getMailAccountObject () {
    AgiAdmMailAccount acct = null;

    try {
      acct = getAdmServer().getMailAccountObject();
    }
    catch (Exception ex) {}

    return acct;
  }

  public Acl createAcl () {
    Acl acl = null;

    try {
      acl = getAdmServer().createAcl();
    }
    catch (Exception ex) {}

    return acl;
  }

  public AclEntry createAclEntry () {
    AclEntry aclEntry = null;

    try {
      aclEntry = getAdmServer().createAclEntry();
    }
    catch (Exception ex) {}

    return aclEntry;
  }

  public boolean loginUser () throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().loginUser();
  }

  public void logoutUser () throws AgoUnrecoverableSystemException, AgoSecurityException {
    getAdmServer().logoutUser();
  }

  public Enumeration getMailAccounts () throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getMailAccounts();
  }

  public void setMailAccounts (Enumeration accounts) throws AgoUnrecoverableSystemException, AgoSecurityException {
    getAdmServer().setMailAccounts (accounts);
  }

  public Enumeration getLicenses () throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getLicenses();
  }

  public void deleteLicense (String license) throws AgoUnrecoverableSystemException, AgoSecurityException {
    getAdmServer().deleteLicense (license);
  }

  public Enumeration getCertificates () throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getCertificates();
  }

  public Enumeration getCertificates (int flags) throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getCertificates (flags);
  }

  public void addCertificate (String sourceDirectory, String sourceName) throws AgoUnrecoverableSystemException, AgoSecurityException {
    getAdmServer().addCertificate (sourceDirectory, sourceName);
  }

  public void deleteCertificate (AgiAdmCertificate cert) throws AgoUnrecoverableSystemException, AgoSecurityException {
    getAdmServer().deleteCertificate (cert);
  }

  public Enumeration getSessions () throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getSessions();
  }

  public Enumeration getThreads () throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getThreads();
  }

  public AgiAdmStatistics getStatistics () throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getStatistics();
  }

  public void shutdown (boolean deactivate, boolean restart, String[][] options) throws AgoUnrecoverableSystemException, AgoSecurityException {
    getAdmServer().shutdown (deactivate, restart, options);
  }

  public void shutdown (boolean restart, String[][] options) throws AgoUnrecoverableSystemException, AgoSecurityException {
    getAdmServer().shutdown (restart, options);
  }

  public void deactivate () throws AgoUnrecoverableSystemException, AgoSecurityException {
    getAdmServer().deactivate();
  }

  public String getBuildDescription () throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getBuildDescription();
  }

  public Enumeration getDispatcherGroups () throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getDispatcherGroups();
  }

  public Enumeration getCacheManagerGroups () throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getCacheManagerGroups();
  }

  public Enumeration getLoadManagerGroups () throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getLoadManagerGroups();
  }

  public Enumeration getClusters () throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getClusters();
  }

  public void deleteIdleDatabaseConnections () throws AgoUnrecoverableSystemException, AgoSecurityException {
    getAdmServer().deleteIdleDatabaseConnections();
  }

  public Enumeration getOrbKeyList () throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getOrbKeyList();
  }

  public Enumeration getOrbDisplayNameList () throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getOrbDisplayNameList();
  }

  public boolean isAlive (boolean force) throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().isAlive (force);
  }

  public Enumeration getConnectionPools (int flags) throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getConnectionPools (flags);
  }

  public AgiAdmConnectionPool addConnectionPool (String name, String type, Hashtable props) throws AgoSystemDatabaseException, AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().addConnectionPool (name, type, props);
  }

  /**
   * The cipher-suite methods and the connection reset go through PvAdmServerHelper with this
   * element, like getElement, rather than forwarding directly.
   */
  public Enumeration getCipherSuites (int flags) throws AgoUnrecoverableSystemException, AgoSecurityException {
    return PvAdmServerHelper.getCipherSuites (flags, this);
  }

  public void setCipherSuites (Enumeration suites) throws AgoUnrecoverableSystemException, AgoSecurityException {
    PvAdmServerHelper.setCipherSuites (suites, this);
  }

  public void resetMinMaxDatabaseConnections (boolean min, boolean max, boolean sysmin, boolean sysmax, AgiAdmDatabase database) throws AgoUnrecoverableSystemException, AgoSecurityException {
    PvAdmServerHelper.resetMinMaxDatabaseConnections (min, max, sysmin, sysmax, database, this);
  }

  public AgiAdmJTS getJTSAdmin () throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getJTSAdmin();
  }

  public String getDefaultUrl (String dbName) throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getDefaultUrl (dbName);
  }

  public void clearDefaultUrl (String dbName) throws AgoUnrecoverableSystemException, AgoSecurityException {
    getAdmServer().clearDefaultUrl (dbName);
  }

  public void setDefaultUrl (String dbName, String newDefaultUrl) throws AgoUnrecoverableSystemException, AgoSecurityException {
    getAdmServer().setDefaultUrl (dbName, newDefaultUrl);
  }

  public Enumeration getLog (String logTable) throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getLog (logTable);
  }

  public void clearLog (String logTable) throws AgoUnrecoverableSystemException, AgoSecurityException {
    getAdmServer().clearLog (logTable);
  }

  public AgiAdmServerConsole getServerConsole (PrintStream out) throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getServerConsole (out);
  }

  /**
   * Returns the member's own URL, taken from its admin object, not the URL of m_server. It is null
   * if the admin object cannot be obtained.
   */
  public URL getURL () {
    URL url = null;

    try {
      url = getAdmServer().getURL();
    }
    catch (Exception ex) {}

    return url;
  }

  /**
   * Always returns null; no named-variable source is provided through this element.
   */
  GetNamedVar getgnv () throws AgoUnrecoverableSystemException, AgoSecurityException {
    return null;
  }

  /**
   * Null on any failure, as with getURL.
   */
  public URL getServerURL () {
    URL serverURL = null;

    try {
      serverURL = getAdmServer().getServerURL();
    }
    catch (Exception ex) {}

    return serverURL;
  }

  public Hashtable getPermissions (int flags) throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getPermissions (flags);
  }

  public void setPermissions (Hashtable perms) throws AgoUnrecoverableSystemException, AgoSecurityException {
    getAdmServer().setPermissions (perms);
  }

  public boolean isAuthorized (AgoPermission[] permTypes, AgiAdmSession session) throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().isAuthorized (permTypes, session);
  }

  public Enumeration getVariables (AgoPermission permType) throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getVariables (permType);
  }

  public void addChild (String name, String type, Hashtable props) throws AgoUnrecoverableSystemException, AgoSecurityException {
    getAdmServer().addChild (name, type, props);
  }

  public AgiAdmElementBase getChild (String name, String type, Hashtable info) throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getChild (name, type, info);
  }

  public Enumeration getChildren (int options) throws AgoUnrecoverableSystemException, AgoSecurityException {
    return getAdmServer().getChildren (options);
  }

  /**
   * A bad user name still reaches the caller as AgoBadPrincipalException. Every other failure is
   * swallowed and gives null.
   */
  public Principal parseUser (String userName) throws AgoBadPrincipalException {
    Principal pr = null;

    try {
      pr = getAdmServer().parseUser (userName);
    }
    catch (AgoBadPrincipalException ex) {
      throw ex;
    }
    catch (Exception ex) {}

    return pr;
  }

  /**
   * Same rule as parseUser: the principal error is rethrown, and any other failure gives null.
   */
  public Group parseGroup (String groupName) throws AgoBadPrincipalException {
    Group gr = null;

    try {
      gr = getAdmServer().parseGroup (groupName);
    }
    catch (AgoBadPrincipalException ex) {
      throw ex;
    }
    catch (Exception ex) {}

    return gr;
  }

  public Principal getWorldPrincipal () {
    Principal pr = null;

    try {
      pr = getAdmServer().getWorldPrincipal();
    }
    catch (Exception ex) {}

    return pr;
  }

  /**
   * Any failure, including not reaching the member, reports false, so false can mean either "not
   * world" or "unknown".
   */
  public boolean isWorldPrincipal (Principal principal) {
    boolean isworld = false;

    try {
      isworld = getAdmServer().isWorldPrincipal (principal);
    }
    catch (Exception ex) {}

    return isworld;
  }

  public Principal getCurrentPrincipal () {
    Principal pr = null;

    try {
      pr = getAdmServer().getCurrentPrincipal();
    }
    catch (Exception ex) {}

    return pr;
  }


  // end Interface AgiAdmServer


  // begin Interface AgiAdmObject...

  public int hashCode () {
    // Built from the unique name, so it stays consistent with equals, which compares the same
    // string.
    return getUniqueName().hashCode();
  }

  public boolean equals (Object obj) {
    boolean eq = false;

    // Two elements are equal only when both are PvAdmClusterServer and their unique names match.
    // Members that share a name and id but sit in different clusters differ, because the parent's
    // unique name is part of the key.
    if (obj != null && obj instanceof PvAdmClusterServer) {
      PvAdmClusterServer info = (PvAdmClusterServer) obj;

      if (getUniqueName().equals (info.getUniqueName())) {
        eq = true;
      }
    }

    return eq;
  }

  public String toString() {
    // Class name and hex hash code, followed by a localized summary of name, type label, id and
    // cluster name.
    String str = getClass().getName() + "@" + Integer.toHexString (hashCode()) + ": ";

    String[] summary = { getName(), m_IC.getString (PvrAdmResources.STR_TYPE_CLUSTER_SERVER),
                         new Integer (m_ID).toString(), m_parent.getName() };
    str = str + m_IC.buildMessage (PvrAdmResources.STR_LB_ELEMENT_SUMMARY, summary);

    return str;
  }

  public String getUniqueName () {
    // For example, name "srv1" and id 7 give the class name, then ":srv1:7:", then the parent's
    // unique name.
    String un = getClass().getName() + ":";
    un = un + getName() + ":" + (new Integer(m_ID)).toString() + ":" + (m_parent.getUniqueName());
    return un;
  }

  // end Interface AgiAdmObject...

    
  // end AgiAdmLBElement methods


  public int getClusterID () {
    // The cluster id is the parent id given to the constructor.
    return m_parentID;
  }

  public void delete () throws AgoUnrecoverableSystemException, AgoSecurityException {

    // Called only for its side effect of filling m_admServer. The check below refuses to remove a
    // member whose URL equals that of m_server, the server this element was built with.
    getAdmServer();
    if (m_server.getURL().equals(m_admServer.getURL())) {
      throw new AgoUnrecoverableSystemException (null, m_IC, PvrAdmResources.ERROR_CANNOT_DELETE_SERVER_FROM_CLUSTER, getName(), m_parent.getName());
    }

    super.delete();
  }

  /**
   * Creates the admin object once. It sends a getClusterProps request to m_server only to learn
   * Protocols, then builds a PvAdmServer from the first protocol, the host and the port. Later
   * calls return the cached object without any request.
   */
  AgiAdmServer getAdmServer () throws AgoUnrecoverableSystemException, AgoSecurityException {

    if (m_admServer == null) {
      try {
        String serverSpec = PvAdmHelper.getServerSpec (m_host, m_port);

        String requestString = UrlStrings.buildActionRequest ("SilverStream/ClusterAdmin", "getClusterProps", 
                                                              "clusterId", String.valueOf(m_parentID),
                                                              "serverName", serverSpec );
        URL clServerPropsURL = AGC.buildRelativeUrl(m_server.getURL(), requestString);
        AgMetaData meta = PvAdmElement.getFromURL(clServerPropsURL);

        Hashtable clServerProps = m_propMgr.propsFromMetaData (meta, true, true);
        String[] protocols = (String[])clServerProps.get( "Protocols" );

        m_admServer = new PvAdmServer (protocols[0], m_host, m_port.intValue());
      }
      catch (Exception ex) {
        // The error text shows host[:port]. For example, host "h" with port 9000 gives "h:9000",
        // while port -1 gives just "h".
        String serverSpec = m_host;
        if (m_port.intValue() != -1) serverSpec = serverSpec + ":" + m_port.toString();
        PvAdmHelper.handleException (ex, m_IC, PvrAdmResources.ERROR_GET_SERVER, serverSpec, null);
      }
    }

    return m_admServer;
  }

  /**
   * Sends the given cluster-server properties in one setClusterProps request. bFilter is passed on
   * to the metadata conversion. Unlike the read path, the request goes to the member's own URL.
   */
  void setClusterServerProperties (Hashtable clServerProps, boolean bFilter) throws AgoException {
    // getProperties creates m_admServer as a side effect, which the URL lookup below needs. It
    // also reloads the whole cache.
    if (m_admServer == null) {
      getProperties();
    }

    AgMetaData meta = m_propMgr.propsToMetaData (clServerProps, true, bFilter);
    // Same member identification as the read request: cluster id plus a server spec from host and
    // port.
    String serverSpec = PvAdmHelper.getServerSpec (m_host, m_port);

    String requestString = UrlStrings.buildActionRequest ("SilverStream/ClusterAdmin", "setClusterProps", 
                                                          "clusterId", String.valueOf(m_parentID),
                                                          "serverName", serverSpec );
    URL clServerPropsURL = AGC.buildRelativeUrl(m_admServer.getURL(), requestString);
    PvAdmElement.postToURL (meta, clServerPropsURL, null, 0, null, true);
  }


  //  public methods for PiAdmSslAccelerator
  public Enumeration getSupportedHardwareSSLAcceleratorVendors(String strPlatform) throws AgoException {
      // This and the certificate methods below forward directly to the member's admin object and
      // rethrow its exceptions.
      return getAdmServer().getSupportedHardwareSSLAcceleratorVendors(strPlatform);
  }
  /**
   ** Generates a DSA server certificate and persists the generated server
   ** certificate to the server root directory.
   ** 
   ** @param strCN string containing the common name of the server
   ** @param strO string containing the organization name of the server
   ** @param strOU string containing the organizational unit name of the server
   ** @param strL string containing the locality name of the server
   ** @param strST string containing the state of the server
   ** @param strC string containing the country of the server
   ** @param iKeySize int specifying the size of the key.
   */
  public void installServerCertificateDSA(String strCN, String strO, String strOU, String strL, 
                                          String strST, String strC, int iKeySize) 
      throws AgoHTTPStatusException, AgoException {
        getAdmServer().installServerCertificateDSA(strCN, strO, strOU, strL, strST, strC, iKeySize);
      }

  /**
   ** Generates a RSA server certificate request and returns the server certificate REQUEST. The user
   ** must generate a server certificate by another means then install the certificate using the 
   ** installServerCertificateRSAStep2 api method.
   ** 
   ** @param strCN string containing the common name of the server
   ** @param strO string containing the organization name of the server
   ** @param strOU string containing the organizational unit name of the server
   ** @param strL string containing the locality name of the server
   ** @param strST string containing the state of the server
   ** @param strC string containing the country of the server
   ** @param iKeySize int specifying the size of the key.
   ** @return String which contains the new server certifiate REQUEST. The user
   **         needs to generate a server certification using the returned REQUEST.
   */
  public String installServerCertificateRSAStep1(String strCN, String strO, String strOU, 
                                                 String strL, String strST, String strC, int iKeySize) 
      throws AgoHTTPStatusException, AgoUnrecoverableSystemException, AgoSecurityException, 
      MalformedMetaDataException, AgoException, IOException {
        // Step 1 and step 2 use the same cached admin object, so the request and the install reach
        // the same member, provided m_admServer is not replaced between the two calls.
        return getAdmServer().installServerCertificateRSAStep1(strCN, strO, strOU, strL, strST, strC, iKeySize);
      }

  /**
   ** Install the server certificate returned from step 1 of installServerCertificateRSA.
   ** 
   ** @param strCert String containing the new server certificate. 
   ** @throws AgoHTTPStatusException
   */
  public void installServerCertificateRSAStep2(String strCert) 
      throws AgoHTTPStatusException, AgoException {
        getAdmServer().installServerCertificateRSAStep2(strCert);
      }

  /**
   ** Export the server certificate and private key information. This method
   ** returns the information in the PKCS12 format.
   ** 
   ** @param strCN String containing the common name of the public certificate that
   **              is to be exported.
   ** @param strPass String containing the password of the public certifiate.
   ** @return String containing the contents of the newly created PKCS12
   **         certificate file.
   ** @throws MalformedMetaDataException
   ** @throws AgoUnrecoverableSystemException
   ** @throws AgoSecurityException
   ** @throws AgoException
   ** @throws IOException
   */
  public String exportServerCertificateRSA(String strCN, String strPass) 
      throws MalformedMetaDataException, AgoUnrecoverableSystemException, 
      AgoSecurityException, AgoException, IOException {
        return getAdmServer().exportServerCertificateRSA(strCN, strPass);
      }

  /**
   ** Import server certificate and private key information. The private key 
   ** information must be in the PKCS12 format. The server certificate 
   ** will be imported into the instance of the server.
   ** 
   ** @param strPKCS12 String containing the contents of the PKCS12 formated
   **                  certificate and private key information. 
   ** @param strPass String containing the password used to access the certificate
   **                and private key information in the PKCS12 file.
   ** @throws AgoHTTPStatusException
   ** @throws AgoException
   ** @throws IOException
   */
  public void importServerCertificateRSA(String strPKCS12, String strPass) 
      throws AgoHTTPStatusException, AgoException, IOException {
        getAdmServer().importServerCertificateRSA(strPKCS12, strPass);
      }

  /**
   ** Export the private key information of the server certificate specified as a string.
   ** This method returns the information in the PKCS8 format.
   ** 
   ** @param strCN String containing the common name of the public certificate that
   **              is associated with the certificate whose private key is to be
   **              exported.
   ** @param strPass String containing the password of the public certifiate.
   ** @return byte[] containing the contents of the newly created private key file in
   **                the PKCS8 format.
   ** @throws MalformedMetaDataException
   ** @throws AgoUnrecoverableSystemException
   ** @throws AgoSecurityException
   ** @throws AgoException
   ** @throws IOException
   */
  public byte[] exportPrivateKeyRSA(String strCN, String strPass) 
      throws MalformedMetaDataException, AgoUnrecoverableSystemException, 
      AgoSecurityException, AgoException, IOException {
        // The key bytes come back unchanged from the member's admin object.
        return getAdmServer().exportPrivateKeyRSA(strCN, strPass);
      }

  /**
   ** Install server certificate and private key information. The private key 
   ** information must be in the PKCS8 format. The server certificate 
   ** will be imported into the instance of the server.
   ** 
   ** @param strCert String containing the contents of the server certificate 
   ** @param bPrivateKey byte[] containing the contents of the PKCS8 formated
   **                  private key information. 
   ** @param strPass String containing the password used to access the private key
   **                of the server certificate.
   ** @throws AgoHTTPStatusException
   ** @throws AgoException
   */
  public void installServerCertificateRSAWithPrivateKey(String strCert, byte[] bPrivateKey, String strPass) 
      throws AgoHTTPStatusException, AgoException {
        getAdmServer().installServerCertificateRSAWithPrivateKey(strCert, bPrivateKey, strPass);
      }

  private AgiAdmServer getAdmServer (String protocol, String host, int port) throws AgoUnrecoverableSystemException {

    if (m_admServer == null) {
      try {
        m_admServer = new PvAdmServer (protocol, host, port);
      }
      catch (MalformedURLException ex) {
        String serverSpec = protocol + "://" + host;
        if (port != -1) {
          serverSpec = serverSpec + ":" + (new Integer(port)).toString();
        }

        throw new AgoUnrecoverableSystemException (ex, PvrAdmResources.getIC(), PvrAdmResources.ERROR_GET_SERVER,
                                                   serverSpec, null );
      }
    }

    return m_admServer;
      }
}
