/*
 * Represents one database on an admin server as a node of the admin client tree, and reads and
 * changes its connection settings, permissions and table list over HTTP. The constructor derives
 * the database URL from the server URL plus the escaped name, and builds property descriptors from
 * the flat g_propsMap triples. getProperties asks the admin servlet for the parameters, converts
 * the returned metadata with dbPropsFromMetaData, and caches the result in m_props. Property and
 * permission setters only queue changes with m_chgMgr, as kinds 1 and 2; saveChanges fires them,
 * and doSetProperties and doSetPermissions carry out the actual requests. analyzeTableListChanges
 * saves its posted metadata in m_modifyTableListMeta, so commitTableListChanges works only after
 * an analyze has run and clears that state once it has posted.
 */
package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoHTTPHelper;
import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.acl.AgoPermission;
import com.syrorio.rts.adminapi.AgiAdmDatabase;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminapi.AgiAdmSession;
import com.syrorio.rts.adminapi.AgoAdmTableListChanges;
import com.syrorio.rts.adminapi.AgoAdmTableSubset;
import com.syrorio.shr.http.UrlStrings;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Container element for a single database, whose children are the fixed content directories and,
 * optionally, user directories found in its listing.
 */
public class PvAdmDatabase
extends PvAdmContainer
implements AgiAdmDatabase, PiAdmAllowsPropertyChanges, PiAdmAllowsPermissionsChanges {

  // global constants
  //
  private static final Object g_propsMap[] = {
    // property             permissions               type
    "DBName",               PvAdmProperty.READ_ONLY,  PvAdmProperty.PROPVAL_TYPE_STRING,
    "DBUser",               PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_STRING,
    "DBPassword",           PvAdmProperty.WRITE_ONLY, PvAdmProperty.PROPVAL_TYPE_STRING,
    "JDBCURL",              PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_STRING,
    "JDBCURLattr",          PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_STRING,
    "JDBCDriver",           PvAdmProperty.READ_ONLY,  PvAdmProperty.PROPVAL_TYPE_STRING,
    "LDSKey",               PvAdmProperty.READ_ONLY,  PvAdmProperty.PROPVAL_TYPE_STRING,
    "DBDriver",             PvAdmProperty.READ_ONLY,  PvAdmProperty.PROPVAL_TYPE_STRING,
    "MinConns",             PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "MaxConns",             PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "IsShadowed",           PvAdmProperty.READ_ONLY,  PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
    "sDBName",              PvAdmProperty.READ_ONLY,  PvAdmProperty.PROPVAL_TYPE_STRING,
    "sDBUser",              PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_STRING,
    "sDBPassword",          PvAdmProperty.WRITE_ONLY, PvAdmProperty.PROPVAL_TYPE_STRING,
    "sJDBCURL",             PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_STRING,
    "sJDBCURLattr",         PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_STRING,
    "sJDBCDriver",          PvAdmProperty.READ_ONLY,  PvAdmProperty.PROPVAL_TYPE_STRING,
    "sLdsKey",              PvAdmProperty.READ_ONLY,  PvAdmProperty.PROPVAL_TYPE_STRING,
    "sDBDriver",            PvAdmProperty.READ_ONLY,  PvAdmProperty.PROPVAL_TYPE_STRING,
    "sMinConns",            PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "sMAxConns",            PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_INTEGER,
    "UniqueId",             PvAdmProperty.READ_ONLY,  PvAdmProperty.PROPVAL_TYPE_STRING
  };

  // instance data members
  //
  private String            m_ambryAdministration; // location of admin servlet
  /**
   * Null until analyzeTableListChanges runs, and null again after a successful
   * commitTableListChanges; while it is null, a commit is refused with an error.
   */
  private AgMetaData        m_modifyTableListMeta; // used by analyze/commit table list operations
  /**
   * Built once in the constructor from g_propsMap; getProperty uses it for the write-only check,
   * and internalSetProperties uses it for the validity, read-only and value-type checks.
   */
  private PvAdmPropertyMgr  m_propMgr;


  // constructor
  //
  PvAdmDatabase(String name, AgiAdmServer server) {
    // An empty name is rejected before any URL is built, so every instance has a usable URL
    // segment.
    if (StringMisc.isEmpty(name)) {
      throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_EMPTY_ARG);
    }
    // The name is escaped so that it forms a single URL segment relative to the server URL.
    URL url = AGC.buildRelativeUrl(server.getURL(), AgoHTTPHelper.escape(name));
    init(name, "Database", url, server);
    m_ambryAdministration = AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Admin", "SilverStream/Administration");
    // g_propsMap holds name/permission/type triples, so its length divided by 3 is the number of
    // properties: 66 entries give 22 descriptors.
    PvAdmProperty[] props = new PvAdmProperty[ g_propsMap.length / 3 ];
    int ndx = 0;
    int p = 0;
    // ndx moves through the flat array in steps of 3 while p moves through props in steps of 1;
    // the casts require each permission and type entry to be an Integer.
    while (ndx < g_propsMap.length) {
      props[p] = new PvAdmProperty( (String) g_propsMap[ndx], ((Integer) g_propsMap[ndx + 1]).intValue(), ((Integer) g_propsMap[ndx + 2]).intValue());
      ndx += 3;
      p++;
    }
    m_propMgr = new PvAdmPropertyMgr(props, 1, null, 1, null, 1);
  }

  // override from PvAdmElement
  //
  public Enumeration getChildren(int flags)
  throws AgoUnrecoverableSystemException, AgoSecurityException {
    // The six built-in directories come first on every call; user directories are appended after
    // them only when requested.
    Vector v = new Vector();
    try {
      v.addElement(new PvAdmDirectory("Tables", "Tables", m_name, null, m_server) );
      v.addElement(new PvAdmDirectory("Forms", "Forms", m_name, null, m_server) );
      v.addElement(new PvAdmDirectory("Views", "Views", m_name, null, m_server) );
      v.addElement(new PvAdmDirectory("EJB JARs & Media", "EJB JARs & Media", m_name, null, m_server) );
      v.addElement(new PvAdmDirectory("Objects", "Objects", m_name, null, m_server) );
      v.addElement(new PvAdmDirectory("Pages", "Pages", m_name, null, m_server) );
      // Bit 0x10 of flags asks for user directories; this method checks no other bit.
      if ( (flags & 0x10) > 0) {  // add user directories
        AgMetaData meta = new AgMetaData();
        // Fetches the database's own listing, whose children describe the objects stored in it.
        PvAdmElement.getFromURL(m_url, meta); // get list of objects in webbase
        AgMetaData child = meta.getFirstChild();
        while (child != null) {   // iterate objects looking for directories
          String contentType = child.getStringValue("Content-Type");
          // Only entries whose Content-Type is text/x-silver-dir count as directories; every other
          // object is skipped.
          if ( "text/x-silver-dir".equals(contentType) ) {
            String name = child.getStringValue("Name");
            // Skips the SilverStream directory and any directory with the same name as the
            // database.
            if (!("SilverStream".equals(name) || m_name.equals(name))) {
              Hashtable info = new Hashtable();
              // The database URL is passed under ParentURL so that each user directory is built
              // relative to this database.
              info.put("ParentURL", m_url);
              v.addElement(new PvAdmDirectory(name, "Directory", m_name, info, m_server) );
            }
          }
          // Advances to the next sibling; the loop ends when no sibling is left.
          child = child.getNextMetaData();
        }
      }
    }
    catch (Exception ex) {
      // If handleException returns instead of throwing, the method still returns whatever entries
      // were added before the failure.
      PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_CHILDREN);
    }
    return v.elements();
  }

  /**
   * Each call makes a fresh getDbParams request, replaces the cache, and returns a copy of it
   * rather than the cache itself.
   */
  public Hashtable getProperties()
  throws AgoUnrecoverableSystemException, AgoSecurityException {
    // fetch the database parameters from the admin servlet (action=getDbParams)
    Hashtable copy = null;
    // The cluster id goes into the request as a decimal string; for example, cluster 3 becomes
    // "3".
    int clusterID = m_server.getClusterID();
    String strClusterID = new Integer(clusterID).toString();
    // The database name is escaped before it becomes the dbName request parameter.
    String requestString = UrlStrings.buildActionRequest("SilverStream/Administration", "getDbParams", "dbName", AgoHTTPHelper.escape(m_name), "clusterId", strClusterID);
    try {
      URL dbPropsURL = AGC.buildRelativeUrl( m_server.getURL(), requestString );
      AgMetaData meta = PvAdmElement.getFromURL( dbPropsURL );
      // The whole cache is replaced, with defaults filled in, so keys dropped on the server do not
      // linger from an earlier fetch.
      m_props = dbPropsFromMetaData(meta);
      // Callers get a copy, so editing the returned table does not change m_props.
      copy = cloneProperties();
    }
    catch (Exception ex) {
      PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_DB_PROPERTIES);
    }
    // Stays null when the request fails and handleException does not throw.
    return copy;
  }

  /**
   * Serves values from the m_props cache and fetches only when the cache is empty.
   */
  public Object getProperty(String propName)
  throws AgoUnrecoverableSystemException, AgoSecurityException {
    // A null or empty name is rejected before any fetch takes place.
    if (StringMisc.isEmpty(propName)) {
      throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_EMPTY_ARG);
    }
    // make sure the property has been fetched
    if (m_props.isEmpty() ) {
      // Lazy load; once a fetch with non-null metadata succeeds, the defaults always put several
      // keys into the cache, so later calls skip this.
      getProperties();
    }

    // if this is a get, make sure its not write-only
    if ( m_propMgr.isPropertyWriteOnly(propName) ) {
      // Write-only properties such as DBPassword are refused here even when the cache holds a
      // value for them.
      throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_PROP_WRITE_ONLY, propName, null);
    }

    // return the current value for the spec'd prop
    return m_props.get(propName);
  }

  public void setProperties(Hashtable props)
  throws AgoUnrecoverableSystemException, AgoSecurityException {
    // Nothing is validated or sent here; the change is queued as kind 1 and checked by
    // internalSetProperties when saveChanges fires it.
    m_chgMgr.registerChange(this, 1, props, null);
  }

  public void setProperty(String propName, Object value)
  throws AgoUnrecoverableSystemException, AgoSecurityException {
    // A single property is wrapped in a one-entry table, so it follows the same queued path as
    // setProperties.
    Hashtable props = new Hashtable();
    props.put(propName, value);
    m_chgMgr.registerChange(this, 1, props, null);
  }

  public Hashtable getPermissions(int flags)
  throws AgoUnrecoverableSystemException, AgoSecurityException {
    Hashtable perms = null;
    try {
      // Permissions are looked up at the server-wide Webbases resource, and the database name
      // selects this database's entry.
      perms = internalGetPermissions( getPermissionsURL(), m_name, flags );
    }
    catch (Exception ex) {
      PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_PERMISSIONS);
    }
    return perms;
  }

  public void setPermissions(Hashtable perms)
  throws AgoUnrecoverableSystemException, AgoSecurityException {
    try {
      // The URL and name are queued with the change; they match the url and name parameters that
      // doSetPermissions later receives.
      Object[] params = new Object[2];
      params[0] = getPermissionsURL();
      params[1] = m_name;
      // Kind 2 marks a permissions change, as opposed to kind 1 for properties.
      m_chgMgr.registerChange(this, 2, perms, params);
    }
    catch (Exception ex) {
      PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_SET_PERMISSIONS, true);
    }
  }

  public boolean isAuthorized(AgoPermission[] permTypes, AgiAdmSession session)
  throws AgoUnrecoverableSystemException,AgoSecurityException {
    // Authorization is checked against this database's name.
    return internalIsAuthorized( permTypes, m_name );
  }

  public void saveChanges()
  throws AgoUnrecoverableSystemException, AgoSecurityException {
    // Sends every property and permission change queued since the last call.
    m_chgMgr.fireChanges();
  }

  public void delete()
  throws AgoUnrecoverableSystemException, AgoSecurityException {
    // Deletes the resource at the database URL built in the constructor.
    URL url = getURL();
    try {
      AgoURLHelper.deleteURL(url);
    }
    catch (Exception ex) {
      PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_DELETE_DB, true);
    }
  }

  public void synchronizeSchema()
  throws AgoUnrecoverableSystemException, AgoSecurityException {
    try {
      // Sends the syncschema action for this database's name as a PUT request.
      sendWebBaseRequest(m_name, "action=syncschema" );
    }
    catch (Exception ex) {
      PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_DB_SYNC_SCHEMA, true);
    }
  }

  /**
   * Posts the requested table names and patterns for server-side analysis and turns the reply into
   * a change report; the posted metadata is kept for a later commit.
   */
  public AgoAdmTableListChanges analyzeTableListChanges( String[] tableList, String[] tableListPatterns, boolean bCommitIfOk )
  throws AgoUnrecoverableSystemException, AgoSecurityException {
    AgoAdmTableListChanges analysis = null;
    int i=0;
    // A null list and a zero-length list are treated alike, and the same goes for patterns.
    boolean bListEmpty = ( tableList == null || tableList.length==0 );
    boolean bNoPatterns = ( tableListPatterns == null || tableListPatterns.length==0 );

    if ( !bNoPatterns ) {
      // validate patterns
      for (i=0; i< tableListPatterns.length; i++) {
        // A pattern must contain % or _; for example "ORD%" passes and "ORDERS" is rejected. This
        // check runs before m_modifyTableListMeta is replaced, so a rejected call keeps any
        // earlier analysis.
        if ( tableListPatterns[i].indexOf("%")==-1 && tableListPatterns[i].indexOf("_")==-1 ) {
          // doesn't appear to be valid pattern
          throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_TABLE_LIST_INVALID_PATTERN, tableListPatterns[i], null);
        }
      }
    }

    try {
      // note: metadata instance stores data for both table list and table patterns

      // save metadata for possible later commit
      m_modifyTableListMeta = new AgMetaData();

      // The table list and patterns go into one child record tagged DATABASE.
      AgMetaData tablesMeta = m_modifyTableListMeta.addChild();
      tablesMeta.setType("DATABASE");  // record type tag

      // finally, set table list and patterns, if any, in the meta
      if ( !bListEmpty ) {
        // Names and patterns may both be sent; each key is set only when its input is non-empty.
        tablesMeta.setProperty("TableNameList" , tableList );
      }
      if ( !bNoPatterns ) {
        tablesMeta.setProperty("TableNamePattern" , tableListPatterns );
      }
      else if (bListEmpty) {
        tablesMeta.setProperty("TableNameList", new String[0] );
        tablesMeta.setProperty("TableNamePattern", new String[0] );
      }

      // build the url
      String action = "?action=analyzetablelistchanges";
      // Appends commit=yes when the caller asked to commit if the analysis succeeds;
      // m_modifyTableListMeta stays set in that case too.
      if (bCommitIfOk) {
        action = action + "&commit=yes";
      }
      // The action query is resolved against the database URL.
      URL url = AgoURLHelper.buildUrlWithRelative( m_url, action);

      // do the post of the metadata
      String ctype = "text/x-silver-metadata;resource-class=com.syrorio.srv.resources.AgWebbaseResource";
      // The server's reply metadata holds the analysis arrays that analysisFromMetaData reads.
      AgMetaData meta = PvAdmElement.postUploadMetaReturn(url, ctype, m_modifyTableListMeta);

      // generate analysis data members from metadata
      analysis = analysisFromMetaData(meta);
    }
    catch (Exception ex) {
      // The message id depends only on whether a commit was requested; m_modifyTableListMeta
      // already holds this call's metadata even when the post fails.
      int msgID = (bCommitIfOk) ? 167 : 166;
      PvAdmHelper.handleException(ex, m_IC, msgID, m_name, null );
    }
    return analysis;
  }

  /**
   * Re-posts the metadata saved by the last analyzeTableListChanges, this time with the commit
   * action.
   */
  public void commitTableListChanges()
  throws AgoUnrecoverableSystemException, AgoSecurityException {
    try {
      // Requires a prior analyze; m_modifyTableListMeta is null before any analyze and after each
      // successful commit.
      if (m_modifyTableListMeta == null) {
        // no analysis exists so commit is not possible
        throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_COMMIT_TABLE_LIST_CHANGES_UNSPECIFIED, m_name, null);
      }
      // build the url
      String action = "?action=committablelistchanges";
      URL url = AgoURLHelper.buildUrlWithRelative( m_url, action);

      // do the post of the metadata saved during analyze operation
      String ctype = "text/x-silver-metadata;resource-class=com.syrorio.srv.resources.AgWebbaseResource";
      // Posts the same metadata object that the analysis sent, so the committed lists are exactly
      // the analyzed ones.
      PvAdmElement.postUploadMeta(url, ctype, m_modifyTableListMeta);

      // we committed so null out saved metadata
      m_modifyTableListMeta = null;
    }
    catch(Exception ex) {
      // m_modifyTableListMeta is cleared only after the post succeeds, so a failed commit keeps
      // the saved metadata.
      PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_MODIFY_TABLE_LIST, m_name, null, true);
    }
  }

  /**
   * Returns the stored table-name subset, or null when the server reports neither names nor
   * patterns.
   */
  public AgoAdmTableSubset getTableSubset()
  throws AgoUnrecoverableSystemException, AgoSecurityException {
    AgoAdmTableSubset subset = null;

    try {
      //
      // get the subset-info-only format from the webbase's Tables child
      //
      URL url = AgoURLHelper.buildUrlWithRelative(m_url, "SilverStream/Meta/Tables");
      url = AgoURLHelper.buildUrlWithRelative(url, "?format=subset-info-only" );
      AgMetaData meta = PvAdmElement.getFromURL(url);
      // A null reply, or a record whose type is not DATABASE, leaves subset null.
      if ( meta != null && "DATABASE".equals( meta.getType() ) ) {
        Vector tableNames = null;
        Vector patterns = null;
        String[] strs;
        strs = meta.getStringArrayValue("TableNameList" );
        // An empty array is treated the same as a missing one.
        if ( strs != null && strs.length > 0 ) {
          tableNames = StringMisc.stringArrayToVector(strs);
        }
        strs = meta.getStringArrayValue("TableNamePattern" );
        if ( strs != null && strs.length > 0 ) {
          patterns = StringMisc.stringArrayToVector(strs);
        }
        // A subset object is built only when at least one of the two vectors has entries.
        if ( (tableNames != null && tableNames.size() > 0) ||
             (patterns != null && patterns.size() > 0) ) {
          subset = new AgoAdmTableSubset(tableNames, patterns);
        }
      }
    }
    catch(Exception ex) {
      PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_TABLE_LIST_SUBSET );
    }
    return subset;
  }

  // implements PiAdmAllowsPropertyChanges
  //
  public void doSetProperties(Hashtable props)
  throws AgoUnrecoverableSystemException, AgoSecurityException {
    // Performs the actual property update for a change queued through setProperty or
    // setProperties.
    internalSetProperties(props);
  }

  // implements PiAdmAllowsPermissionsChanges
  //
  public void doSetPermissions(Hashtable perms, URL url, String name)
  throws AgoUnrecoverableSystemException, AgoSecurityException {
    // Performs the actual permission update, using the URL and name queued by setPermissions.
    internalSetPermissions(perms, url, name);
  }

  // overrides from Object
  //
  public int hashCode() {
    // Built from the same unique name that equals compares, so objects that are equal also share a
    // hash code.
    return getUniqueName().hashCode();
  }

  public boolean equals(Object obj) {
    boolean eq = false;
    if (obj != null && obj instanceof PvAdmDatabase) {
      PvAdmDatabase info = (PvAdmDatabase) obj;
      // Two instances for the same database name, type and server are equal, even when they are
      // separate objects.
      if ( getUniqueName().equals( info.getUniqueName() ) ) {
        eq = true;
      }
    }
    return eq;
  }

  public String toString() {
    String str = getClass().getName() +
                 "@" +
                 Integer.toHexString( hashCode() ) +
                 ": ";

    // The order is name, localized type label, server unique name and URL, which is the argument
    // order passed to STR_ELEMENT_SUMMARY.
    String[] summary = new String[ 4 ];
    summary[0] = getName();
    summary[1] = m_IC.getString(PvrAdmResources.STR_TYPE_DATABASE);
    summary[2] = m_server.getUniqueName();
    summary[3] = m_url.toString();
    str = str + m_IC.buildMessage(PvrAdmResources.STR_ELEMENT_SUMMARY, summary);
    return str;
  }

  // utilities (not in interface)
  //
  public String getUniqueName() {
    // Example: database "Sales" of type "Database" on server U gives
    // "com.syrorio.rts.adminclient.PvAdmDatabase:Sales:Database:U".
    String un = getClass().getName() + ":";
    // m_type is the "Database" type that the constructor passed to init.
    un += m_name + ":" + m_type + ":" + m_server.getUniqueName();
    return un;
  }

  /**
   * Same as calling the two-argument form with bSetDefaults true, so missing string keys become ""
   * and a missing IsShadowed becomes false.
   */
  public static final Hashtable dbPropsFromMetaData(AgMetaData meta) {
    // set default values for host props
    return dbPropsFromMetaData(meta, true);
  }

  /**
   * Maps server metadata keys to property names; for example, Passwd becomes DBPassword and
   * JdbcURL becomes JDBCURL. Null metadata gives an empty table. Passwords and connection counts
   * never receive defaults, so when the server omits them they are absent from the table.
   */
  public static final Hashtable dbPropsFromMetaData(AgMetaData meta, boolean bSetDefaults) {
    boolean   bShadowed = false;
    Object    obj = null;
    Hashtable dbProps = new Hashtable();

    if (meta != null) {
      if ( (obj = meta.getProperty("Shadowed")) != null ) {
        dbProps.put("IsShadowed", obj);
        // The cast requires Shadowed to be a Boolean; its value decides whether the shadow keys
        // below are read.
        bShadowed = ((Boolean) obj).booleanValue();
      }
      else if (bSetDefaults) {
        dbProps.put("IsShadowed", Boolean.FALSE);
      }

      if ( (obj = meta.getProperty("Name")) != null ) {
        dbProps.put("DBName", obj);
      }
      else if (bSetDefaults) {
        dbProps.put("DBName", "");
      }

      if ( (obj = meta.getProperty("User")) != null ) {
        dbProps.put("DBUser", obj);
      }
      else if (bSetDefaults) {
        dbProps.put("DBUser", "");
      }

      if ( (obj = meta.getProperty("Passwd")) != null ) {
        dbProps.put("DBPassword", obj);
      }

      if ( (obj = meta.getProperty("JdbcURL")) != null ) {
        dbProps.put("JDBCURL", obj);
      }
      else if (bSetDefaults) {
        dbProps.put("JDBCURL", "");
      }

      if ( (obj = meta.getProperty("JdbcURLAttr")) != null ) {
        dbProps.put("JDBCURLattr", obj);
      }
      else if (bSetDefaults) {
        dbProps.put("JDBCURLattr", "");
      }

      if ( (obj = meta.getProperty("JdbcDriver")) != null ) {
        dbProps.put("JDBCDriver", obj);
      }
      else if (bSetDefaults) {
        dbProps.put("JDBCDriver", "");
      }

      if ( (obj = meta.getProperty("LDSKey")) != null ) {
        dbProps.put("LDSKey", obj);
      }
      else if (bSetDefaults) {
        dbProps.put("LDSKey", "");
      }

      if ( (obj = meta.getProperty("DBDriver")) != null ) {
        dbProps.put("DBDriver", obj);
      }
      else if (bSetDefaults) {
        dbProps.put("DBDriver", "");
      }

      if ( (obj = meta.getProperty("MinConns")) != null ) {
        dbProps.put("MinConns", obj);
      }

      if ( (obj = meta.getProperty("MaxConns")) != null ) {
        dbProps.put("MaxConns", obj);
      }

      if ( (obj = meta.getProperty("UUID")) != null ) {
        dbProps.put("UniqueId", obj);
      }
      else if (bSetDefaults) {
        dbProps.put("UniqueId", "");
      }

      // Shadow keys are read only when Shadowed is true; otherwise they are ignored even if the
      // metadata holds them.
      if ( bShadowed ) {

        if ( (obj = meta.getProperty("sDBName")) != null ) {
          dbProps.put("sDBName", obj);
        }
        else if (bSetDefaults) {
          dbProps.put("sDBName", "");
        }

        if ( (obj = meta.getProperty("sUser")) != null ) {
          dbProps.put("sDBUser", obj);
        }
        else if (bSetDefaults) {
          dbProps.put("sDBUser", "");
        }

        if ( (obj = meta.getProperty("sPasswd")) != null ) {
          dbProps.put("sDBPassword", obj);
        }

        if ( (obj = meta.getProperty("sJdbcURL")) != null ) {
          dbProps.put("sJDBCURL", obj);
        }
        else if (bSetDefaults) {
          dbProps.put("sJDBCURL", "");
        }

        if ( (obj = meta.getProperty("sJdbcURLAttr")) != null ) {
          dbProps.put("sJDBCURLattr", obj);
        }
        else if (bSetDefaults) {
          dbProps.put("sJDBCURLattr", "");
        }

        if ( (obj = meta.getProperty("sJdbcDriver")) != null ) {
          dbProps.put("sJDBCDriver", obj);
        }
        else if (bSetDefaults) {
          dbProps.put("sJDBCDriver", "");
        }

        if ( (obj = meta.getProperty("sLdsKey")) != null ) {
          dbProps.put("sLdsKey", obj);
        }
        else if (bSetDefaults) {
          dbProps.put("sLdsKey", "");
        }

        if ( (obj = meta.getProperty("sDBDriver")) != null ) {
          dbProps.put("sDBDriver", obj);
        }
        else if (bSetDefaults) {
          dbProps.put("sDBDriver", "");
        }

        if ( (obj = meta.getProperty("sMinConns")) != null ) {
          dbProps.put("sMinConns", obj);
        }

        if ( (obj = meta.getProperty("sMAxConns")) != null ) {
          dbProps.put("sMAxConns", obj);
        }
      }
    }

    return dbProps;
  }

  /**
   * The reverse mapping: only keys present in dbProps are written, and no defaults are added. The
   * casts require string properties to be Strings and connection counts to be Integers.
   */
  public static final AgMetaData dbPropsToMetaData(Hashtable dbProps) {
    AgMetaData meta = new AgMetaData();
    if (dbProps != null) {

      Boolean isshadowed = (Boolean) dbProps.get("IsShadowed");
      if (isshadowed != null) {
        meta.setProperty("Shadowed", isshadowed);
      }
      String dbdrivr = (String) dbProps.get("DBDriver");
      if (dbdrivr != null) {
        meta.setProperty("DBDriver", dbdrivr);
      }
      String dbname = (String) dbProps.get("DBName");
      if (dbname != null) {
        meta.setProperty("Name", dbname);
      }
      String dbuser = (String) dbProps.get("DBUser");
      if (dbuser != null) {
        meta.setProperty("User", dbuser);
      }
      String dbpasswd = (String) dbProps.get("DBPassword");
      if (dbpasswd != null) {
        meta.setProperty("Passwd", dbpasswd);
      }

      String jdbcurl = (String) dbProps.get("JDBCURL");
      if (jdbcurl != null) {
        meta.setProperty("JdbcURL", jdbcurl);
      }
      String jdbcurlattr = (String) dbProps.get("JDBCURLattr");
      if (jdbcurlattr != null) {
        meta.setProperty("JdbcURLAttr", jdbcurlattr);
      }
      String jdbcdriver = (String) dbProps.get("JDBCDriver");
      if (jdbcdriver != null) {
        meta.setProperty("JdbcDriver", jdbcdriver);
      }
      String ldskey = (String) dbProps.get("LDSKey");
      if (ldskey != null) {
        meta.setProperty("LDSKey", ldskey);
      }

      Integer minconns = (Integer) dbProps.get("MinConns");
      if (minconns != null) {
        meta.setProperty("MinConns", minconns);
      }
      Integer maxconns = (Integer) dbProps.get("MaxConns");
      if (maxconns != null) {
        meta.setProperty("MaxConns", maxconns);
      }

      String uniqueId = (String) dbProps.get("UniqueId");
      if (uniqueId != null) {
        meta.setProperty("UUID", uniqueId);
      }

      // Shadow entries are written only when the same table holds IsShadowed as TRUE; for example,
      // a table holding only sDBUser produces metadata without sUser.
      if (isshadowed != null && Boolean.TRUE.equals(isshadowed)) {
        String sdbdrivr = (String) dbProps.get("sDBDriver");
        if (sdbdrivr != null) {
          meta.setProperty("sDBDriver", sdbdrivr);
        }
        String sdbname = (String) dbProps.get("sDBName");
        if (sdbname != null) {
          meta.setProperty("sDBName", sdbname);
        }
        String sdbuser = (String) dbProps.get("sDBUser");
        if (sdbuser != null) {
          meta.setProperty("sUser", sdbuser);
        }
        String sdbpasswd = (String) dbProps.get("sDBPassword");
        if (sdbpasswd != null) {
          meta.setProperty("sPasswd", sdbpasswd);
        }

        String sjdbcurl = (String) dbProps.get("sJDBCURL");
        if (sjdbcurl != null) {
          meta.setProperty("sJdbcURL", sjdbcurl);
        }
        String sjdbcurlattr = (String) dbProps.get("sJDBCURLattr");
        if (sjdbcurlattr != null) {
          meta.setProperty("sJdbcURLAttr", sjdbcurlattr);
        }
        String sjdbcdriver = (String) dbProps.get("sJDBCDriver");
        if (sjdbcdriver != null) {
          meta.setProperty("sJdbcDriver", sjdbcdriver);
        }
        String sldskey = (String) dbProps.get("sLdsKey");
        if (sldskey != null) {
          meta.setProperty("sLdsKey", sldskey);
        }

        Integer sminconns = (Integer) dbProps.get("sMinConns");
        if (sminconns != null) {
          meta.setProperty("sMinConns", sminconns);
        }
        Integer smaxconns = (Integer) dbProps.get("sMAxConns");
        if (smaxconns != null) {
          meta.setProperty("sMAxConns", smaxconns);
        }
      }
    }
    return meta;
  }

  //
  // protected utilities
  //
  protected void internalSetProperties(Hashtable propChanges)
  throws AgoUnrecoverableSystemException, AgoSecurityException {
    // Every key is validated before anything is sent, so one bad key rejects the whole batch.
    AgMetaData meta = null;

    // validate the changes requested
    Enumeration keys = propChanges.keys();
    while( keys.hasMoreElements() ) {
      String propName = (String) keys.nextElement();

      // Names must appear in g_propsMap, checked through m_propMgr.
      if ( !m_propMgr.isValidProperty(propName) ) {
        throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_PROP_INVALID, propName, null);
      }

      // Read-only properties such as DBName and IsShadowed are rejected.
      if ( m_propMgr.isPropertyReadOnly(propName) ) {
        throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_PROP_READ_ONLY, propName, null);
      }
      // isValidValueType returns null when the value's type fits; otherwise the string it returns
      // is passed into the error message.
      String validType = m_propMgr.isValidValueType(propName, propChanges.get(propName));
      if (validType != null ) {
        throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_PROP_VALUE_TYPE_INVALID, propName, validType);
      }
    }

    // make a meta obj with valid property changes to send
    meta = dbPropsToMetaData(propChanges);

    // build the request string to the admin servlet (action=setDbParams)
    int clusterID = m_server.getClusterID();
    // The cluster id is sent as a decimal string, the same as in getProperties.
    String strClusterID = new Integer(clusterID).toString();
    // As in getProperties, the database name is escaped here.
    String strReq = UrlStrings.buildActionRequest("SilverStream/Administration", "setDbParams", "dbName", AgoHTTPHelper.escape(m_name), "clusterId", strClusterID);

    try {
      // build the target url
      URL dbPropsURL = AGC.buildRelativeUrl( m_server.getURL(), strReq);

      // do the upload
      PvAdmElement.postToURL(meta, dbPropsURL, null, 0, null, true);

      // change was successful so update cached properties
      if ( m_props.isEmpty() ) {
        // A post that succeeds with an empty cache loads the full property set first, so the merge
        // below has a complete base.
        m_props = getProperties();
      }
      // The submitted changes are merged into m_props only after the post succeeds, so a failed
      // post leaves the cache unchanged.
      PvAdmHelper.mergePropertyBags(propChanges, m_props);
    }
    catch (Exception ex) {
      PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_DB_SET_PROPERTIES, true);
    }
  }

  /**
   * Resolves only the six built-in directory names; any other name raises ERROR_NO_SUCH_CHILD.
   */
  protected PvAdmElement createChildObject(String name, String type)
  throws AgoUnrecoverableSystemException, AgoSecurityException {
    PvAdmElement element = null;
    try {
      if ( name.equals("Tables") ) {
        element = new PvAdmDirectory("Tables", "Tables", m_name, null, m_server);
      }
      else if ( name.equals("Forms") ) {
        element = new PvAdmDirectory("Forms", "Forms", m_name, null, m_server);
      }
      else if ( name.equals("Views") ) {
        element = new PvAdmDirectory("Views", "Views", m_name, null, m_server);
      }
      else if ( name.equals("EJB JARs & Media") ) {
        element = new PvAdmDirectory("EJB JARs & Media", "EJB JARs & Media", m_name, null, m_server);
      }
      else if ( name.equals("Pages") ) {
        element = new PvAdmDirectory("Pages", "Pages", m_name, null, m_server);
      }
      else if ( name.equals("Objects") ) {
        element = new PvAdmDirectory("Objects", "Objects", m_name, null, m_server);
      }
      else {
        // This is thrown inside the try block, so it reaches handleException and is reported with
        // ERROR_CREATE_CHILD.
        throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_NO_SUCH_CHILD);
      }
    }
    catch (Exception ex) {
      PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_CREATE_CHILD, true);
    }
    return element;
  }

  protected URL getPermissionsURL()
  throws Exception {
    // The same server-wide URL is returned for every database; the database name is passed
    // separately to tell them apart.
    return AGC.buildRelativeUrl( m_server.getURL(), "SilverStream/Meta/Webbases");
  }

  private void sendWebBaseRequest(String webbase, String request)
  throws IOException, AgoHTTPStatusException {
    // For example, webbase "Sales" and request "action=syncschema" give
    // "Sales/?action=syncschema", resolved against the server URL.
    String strReq = AgoHTTPHelper.escape(webbase) + "/?" + request;
    URL url = AGC.buildRelativeUrl( m_server.getURL(), strReq);
    sendPutRequest(url);
  }

  private void sendPutRequest(URL url)
  throws IOException, AgoHTTPStatusException {
    // must put something to get the method=PUT
   InputStream dummy = new StringBufferInputStream(" ");

    // The one-character body is uploaded as text/plain.
    PvAdmElement.postUpload(url, dummy, "text/plain", 1);
  }

  /**
   * Copies the six analysis arrays from the server reply into vectors; an empty or missing array
   * becomes null, and null metadata gives a null result.
   */
  private AgoAdmTableListChanges analysisFromMetaData(AgMetaData meta) {
    AgoAdmTableListChanges changes = null;
    String[] strs = null;
    Vector invalidTableNames = null;
    Vector unresolvedPatterns = null;
    Vector deletionsNames = null;
    Vector deletionsPatterns = null;
    Vector additionsNames = null;
    Vector additionsPatterns = null;

    if (meta != null) {
      // fetch array values from meta
      strs = meta.getStringArrayValue("InvalidTableNames");
      if (strs != null && strs.length > 0) {
        invalidTableNames = StringMisc.stringArrayToVector(strs);
      }

      strs = meta.getStringArrayValue("PatternsNotResolved");
      if (strs != null && strs.length > 0) {
        unresolvedPatterns = StringMisc.stringArrayToVector(strs);
      }

      strs = meta.getStringArrayValue("TableListNameDeletions");
      if (strs != null && strs.length > 0) {
        deletionsNames = StringMisc.stringArrayToVector(strs);
      }

      strs = meta.getStringArrayValue("TableListNameAdditions");
      if (strs != null && strs.length > 0) {
        additionsNames = StringMisc.stringArrayToVector(strs);
      }

      strs = meta.getStringArrayValue("TableListNamePatternDeletions");
      if (strs != null && strs.length > 0) {
        deletionsPatterns = StringMisc.stringArrayToVector(strs);
      }

      strs = meta.getStringArrayValue("TableListNamePatternAdditions");
      if (strs != null && strs.length > 0) {
        additionsPatterns = StringMisc.stringArrayToVector(strs);
      }

      // Argument order is invalid names, unresolved patterns, name deletions, pattern deletions,
      // name additions, then pattern additions.
      changes = new AgoAdmTableListChanges(
          invalidTableNames,
          unresolvedPatterns,
          deletionsNames,
          deletionsPatterns,
          additionsNames,
          additionsPatterns);
    }
    return changes;
  } // analysisFromMetaData
}     // PvAdmDatabase
