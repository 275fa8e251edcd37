/*
 * Stores each server's configuration as a metadata tree of Property children (Name and Value
 * attributes) serialized into one AgProperties row keyed by cluster ID and server name, and merges
 * those trees when servers are created, saved, joined to or removed from a cluster. The static
 * name arrays sort properties into server, shared, overridable, LDAP-prefix and local groups, and
 * these groups decide what toMeta keeps from a Properties file, what getPropsMeta copies into a
 * cluster view and what the local merge methods take from the running process. Reads parse the
 * stored blob in lookup, checkPropertiesExist and getDefaultProperties. Writes serialize it in
 * insertProperties and updateProperties, which first rewrite the server name with encodeName. When
 * no row exists, getPropertiesHelper builds one from the _DEFAULTS_ row at cluster -1, overlaid
 * with the cluster's _SHARED_ row for cluster members, and inserts it. main exports one server's
 * tree to a file.
 */
package com.syrorio.srv.ambry;

import com.syrorio.db.util.AgDBMSPlatformMgr;
import com.syrorio.rt.util.AgByteBuffer;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoCmdLine;
import com.syrorio.rt.util.ByteBufferInputStream;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.rtsutil.DBMisc;
import com.syrorio.srv.daemon.DaemonProperties;
import com.syrorio.srv.dbutil.InfoHelper;
import com.syrorio.srv.dbutil.PvDBMeta;
import com.syrorio.srv.dbutil.PvDatabase;
import com.syrorio.srv.dbutil.TableHelper;
import com.syrorio.srv.dbutil.dbEnv;
import com.syrorio.srv.sql.AgConnection;
import com.syrorio.srv.sql.AgConnectionFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Each instance mirrors one table row: cluster ID, server name, the two timestamps and the
 * property tree. Instance methods edit m_properties in place and then write the whole tree back
 * through the static updateProperties, so a partial change still rewrites the full blob.
 */
public class PropertiesHelper extends TableHelper{

    // Table Name
	public static final String s_AGPROPS_TABLE = "AgProperties";

	/**
	 * Reserved server name for the row that holds default values. getDefaultProperties reads it at
	 * cluster -1, createTable writes it there, and encodeName returns it unchanged.
	 */
	public static final String s_DEFAULT_PROPS = "_DEFAULTS_";
	/**
	 * Reserved server name for the per-cluster row holding cluster-wide values. The cluster
	 * iterations in saveClusterProperties and dissolveCluster skip it, and
	 * getClusterPropertiesHelper loads it.
	 */
	public static final String s_SHARED = "_SHARED_";

    //property to look up DBSchema(master schema)
    public static final String s_DBSchemaFile_P = "com.syrorio.dbboot.db.masterschema";

    // prefix of the property names in the props file
	public static final String s_cmdid = "http-server.";

    // Column names
    public static final String s_ColClusterID = "ClusterID";
    public static final String s_ColServerName = "ServerName";
    public static final String s_ColProperties = "Properties";
    public static final String s_ColPropertiesSize = "PropertiesSize";
    public static final String s_ColDateCreated = "DateCreated";
    public static final String s_ColDateModified = "DateModified";
    /**
     * These two columns belong to the AgServer table, not AgProperties. Only s_SELECT_SERVER uses
     * them, to confirm that a host and port pair is a member of the cluster.
     */
    public static final String s_ColServerHost = "ServerHost";
    public static final String s_ColServerPort = "ServerPort";


    //Properties
    public static final String PROP_MINDBCONNS							= "com.syrorio.srv.minDBConnections";
    public static final String PROP_MAXDBCONNS							= "com.syrorio.srv.maxDBConnections";
    public static final String PROP_PREFETCHBUFFERS						= "com.syrorio.srv.ambry.Result.Buffers";
    public static final String PROP_DYNMAXCLIENTCONNS					= "com.syrorio.srv.http.ClientPool.dynamicMaxThreads";
    public static final String PROP_MAXCLIENTCONNS						= "com.syrorio.srv.http.ClientPool.maxThreads";
    public static final String PROP_FREECLIENTCONNSBUSY					= "com.syrorio.srv.http.ClientPool.minFree";
    public static final String PROP_FREECLIENTCONNSLIGHT				= "com.syrorio.srv.http.ClientPool.maxFree";
    public static final String PROP_IDLECLIENTCONNSBUSY					= "com.syrorio.srv.http.ClientPool.minIdle";
    public static final String PROP_IDLECLIENTCONNSLIGHT				= "com.syrorio.srv.http.ClientPool.maxIdle";
    /**
     * This key string is the same as PROP_CLIENT_BUFSIZE, so both constants name one property.
     */
    public static final String PROP_REPLY_BUFF_SIZE    					= "com.syrorio.srv.client.bufsize";
    public static final String PROP_CACHE_ENABLE       					= "com.syrorio.srv.ContentCache.enable";
    public static final String PROP_CACHE_MAX_CONTENT_SIZE 				= "com.syrorio.srv.ContentCache.Memory.maxContentSize";
    public static final String PROP_CACHE_MEM_MAX_SIZE 					= "com.syrorio.srv.ContentCache.Memory.maxSize";
    public static final String PROP_CACHE_DISK_MAX_CONTENT_SIZE 		= "com.syrorio.srv.ContentCache.Disk.maxContentSize";
    public static final String PROP_CACHE_DISK_MAX_SIZE 				= "com.syrorio.srv.ContentCache.Disk.maxSize";
    public static final String PROP_PROCESS_USERNAME 					= "com.syrorio.srv.process_username";
    public static final String PROP_HTTPS_RSA_PORT						= "com.syrorio.srv.https.port";
    public static final String PROP_HTTPS_PORT_RSA_RT					= "com.syrorio.srv.https.port_rsa_rt";
    public static final String PROP_HTTPS_PORT_RSA_DES					= "com.syrorio.srv.https.port_rsa_des";
    public static final String PROP_HTTPS_PORT_RSA_ADMIN				= "com.syrorio.srv.https.port_rsa_admin";
    public static final String PROP_HTTPS_DSA_PORT						= "com.syrorio.srv.https.dsa_port";
    public static final String PROP_HTTPS_PORT_DSA_RT					= "com.syrorio.srv.https.port_dsa_rt";
    public static final String PROP_HTTPS_PORT_DSA_DES					= "com.syrorio.srv.https.port_dsa_des";
    public static final String PROP_HTTPS_PORT_DSA_ADMIN				= "com.syrorio.srv.https.port_dsa_admin";
    public static final String PROP_HTTPS_LISTEN_RSA_PORT				= "com.syrorio.srv.https.listen_rsa";
    public static final String PROP_HTTPS_LISTEN_PORT_RSA_RT			= "com.syrorio.srv.https.listen_rsa_rt";
    public static final String PROP_HTTPS_LISTEN_PORT_RSA_DES			= "com.syrorio.srv.https.listen_rsa_des";
    public static final String PROP_HTTPS_LISTEN_PORT_RSA_ADMIN			= "com.syrorio.srv.https.listen_rsa_admin";
    public static final String PROP_HTTPS_LISTEN_DSA_PORT				= "com.syrorio.srv.https.listen_dsa";
    public static final String PROP_HTTPS_LISTEN_PORT_DSA_RT			= "com.syrorio.srv.https.listen_dsa_rt";
    public static final String PROP_HTTPS_LISTEN_PORT_DSA_DES			= "com.syrorio.srv.https.listen_dsa_des";
    public static final String PROP_HTTPS_LISTEN_PORT_DSA_ADMIN			= "com.syrorio.srv.https.listen_dsa_admin";
    public static final String PROP_HTTP_LISTEN							= "com.syrorio.srv.http.listen";
    public static final String PROP_HTTP_LISTEN_RT						= "com.syrorio.srv.http.listen_rt";
    public static final String PROP_HTTP_LISTEN_DES						= "com.syrorio.srv.http.listen_des";
    public static final String PROP_HTTP_LISTEN_ADMIN					= "com.syrorio.srv.http.listen_admin";
    public static final String PROP_HTTPS_LISTEN_CERT_HOSTNAME			= "com.syrorio.srv.https.cert.hostname";
    public static final String PROP_KEEP_ALIVE							= "com.syrorio.srv.keepAlive";
    public static final String PROP_LISTEN_RMI_IIOP                     = "com.syrorio.srv.rmi_iiop.listen";
    public static final String PROP_SHOW_ALLTABLES						= "com.syrorio.db.ignoreSelectPrivilege";
    public static final String PROP_SRV_NAMESERVICE_PORT				= "com.syrorio.srv.nameServicePort";
    public static final String PROP_ENABLE_FULCRUM                      = "com.syrorio.srv.enable.fulcrum";
    public static final String PROP_CLOUDSCAPE_DATABASE_RMI_JDBC_PORT	= "com.syrorio.srv.cloudscape.RmiJdbcPort";
    public static final String PROP_SRV_IIOP_SSL_PORT_MIN				= "com.syrorio.srv.port_iiop_ssl_min";
    public static final String PROP_SRV_IIOP_SSL_PORT_MAX				= "com.syrorio.srv.port_iiop_ssl_max";
    public static final String PROP_SERVLET_BACKGROUND_THREAD_POOL_MAX	= "com.syrorio.srv.background_pool.threads_max";
    
    /* TRANSACTION */
	public static final String PROP_TM_RECOVERY								= "com.syrorio.srv.tm.recovery";
	/**
	 * The transaction keys carry no package prefix, but readers still put s_cmdid in front of them
	 * when they look them up in a Properties object.
	 */
	public static final String PROP_TM_TRANSACTION_SERVICE_ID				= "transaction.service.id";
	public static final String PROP_TM_TRANSACTION_TIMEOUT					= "transaction.service.transaction.timeout";
	public static final String PROP_TM_LOG_DIRECTORY						= "transaction.service.log.directory";
	public static final String PROP_TM_LOG_TYPE								= "transaction.service.log.type";
	public static final String PROP_TM_LOG_FILEMAXSIZE						= "transaction.service.log.file.maxsize";
	public static final String PROP_TM_LOG_FILEPREALLOC						= "transaction.service.log.file.prealloc";
	public static final String PROP_TM_LOG_FLUSH_DONE						= "transaction.service.log.flush.done";
	public static final String PROP_TM_RECOVERY_WORKER_THREADS				= "transaction.service.recovery.worker.threads";
	public static final String PROP_TM_RECOVERY_RESOURCE_RETRY_MINS			= "transaction.service.recovery.resource.retry.mins";
	public static final String PROP_TM_DEBUG_MODES							= "transaction.service.debug.modes";

    public static final String PROP_SECURITY_RESOURCE_TIMEOUT 			= "com.syrorio.srv.SecurityResourceTimeout";
    public static final String PROP_SET_LOCKSMITH_ENABLED 				= "com.syrorio.srv.SetLocksmithEnabled";
    public static final String PROP_ALLOW_USER_SELF_MOD 				= "com.syrorio.srv.AllowUserSelfModification";
    public static final String PROP_DEFAULT_SECURITY_REALM 				= "com.syrorio.srv.defaultSecurityRealm";
    public static final String PROP_DEFAULT_SECURITY_AUTHORITY 			= "com.syrorio.srv.defaultSecurityAuthority";


	public static final String PROP_ENABLEAUTHENTICATION			= "com.syrorio.srv.client.reqauth";
	public static final String PROP_IGNORE_SILVER_SECURITY			= "com.syrorio.srv.IgnoreSilverSecurity";
	public static final String PROP_IGNORE_NT_SECURITY				= "com.syrorio.srv.IgnoreNTSecurity";
	public static final String PROP_IGNORE_LDAP_SECURITY			= "com.syrorio.srv.IgnoreLDAPSecurity";
	public static final String PROP_IGNORE_NIS_SECURITY				= "com.syrorio.srv.IgnoreNisPlusSecurity";
	public static final String PROP_IGNORE_CERTIFICATE_SECURITY		= "com.syrorio.srv.IgnoreCertificateSecurity";
	public static final String PROP_SUPPORT_NT_LOCAL_GROUPS			= "com.syrorio.srv.SupportNTLocalGroups";
	public static final String PROP_LDAP_SERVERS					= "com.syrorio.srv.LDAPServers";
	public static final String PROP_NISPLUS_SERVERS					= "com.syrorio.srv.NisPlusServers";
	public static final String PROP_CLIENT_CERT_LEVEL				= "com.syrorio.srv.https.clientCertLevel";

	public static final String PROP_SESSION_SUPPORT					= "com.syrorio.srv.http.sessionSupport";

	public static final String PROP_RSA_SUITES						= "com.syrorio.srv.https.rsa_suites";
	public static final String PROP_DSA_SUITES						= "com.syrorio.srv.https.dsa_suites";
	public static final String PROP_ALLOW_SSL3						= "com.syrorio.srv.https.allow_ssl3";
	public static final String PROP_ALLOW_TLS1						= "com.syrorio.srv.https.allow_tls1";

	public static final String PROP_IIOP_SSL						= "com.syrorio.srv.https.iiop_ssl";
	public static final String PROP_REQUEST_TIMEOUT					= "com.syrorio.srv.request.timeout";
	public static final String PROP_SESSION_TIMEOUT					= "com.syrorio.srv.session.timeout";
	/**
	 * This name also lacks the package prefix. It is listed as shared, so it is stored and matched
	 * exactly as written.
	 */
	public static final String PROP_MAILCHECKFREQUENCY				= "POP.Poll.Interval";
	public static final String PROP_DISABLE_DIR_LISTING				= "com.syrorio.srv.disableDirListing";

	public static final String PROP_LB_CONNECT_TRY_INTERVAL 		= "com.syrorio.loadbalancer.connect.tryInterval";
	public static final String PROP_LB_CONNECT_TRY_COUNT 			= "com.syrorio.loadbalancer.connect.tryCount";
	public static final String PROP_LB_CONNECT_SLEEP_INTERVAL 		= "com.syrorio.loadbalancer.connect.sleepInterval";
	public static final String PROP_LB_CONNECT_SLEEP_COUNT 			= "com.syrorio.loadbalancer.connect.sleepCount";

	public static final String PROP_CMGR_START_SLEEP_INTERVAL		= "com.syrorio.cachemgr.start.sleepInterval";
	public static final String PROP_CMGR_START_TRY_COUNT			= "com.syrorio.cachemgr.start.tryCount";
	public static final String PROP_CMGR_RECONNECT_SLEEP_INTERVAL	= "com.syrorio.cachemgr.reconnect.sleepInterval";
	public static final String PROP_CMGR_RECONNECT_TRY_COUNT		= "com.syrorio.cachemgr.reconnect.tryCount";

	public static final String PROP_FULLTEXT_INDEXERTIME = "com.syrorio.srv.fulltextsearch.IndexerTime";
	public static final String PROP_FULLTEXT_MAXSEARCHROWS = "com.syrorio.srv.fulltextsearch.MaxSearchRows";
	public static final String PROP_FULLTEXT_NOFULLINDEX = "com.syrorio.srv.fulltextsearch.nofullindex";
	public static final String PROP_FULLTEXT_DEBUGLEVEL = "com.syrorio.srv.fulltextsearch.debuglevel";
	public static final String PROP_FULLTEXT_NOINDEXONSEARCH = "com.syrorio.srv.fulltextsearch.noindexonsearch";

    public static final String PROP_DISABLE_MEM_MONITOR					= "com.syrorio.srv.disableMemMonitor";

    public static final String PROP_MEMORY_USAGE_POLL_INTERVAL			= "com.syrorio.srv.memusage.pollInterval";
    public static final String PROP_MEMORY_USAGE_GC_RATE_HIGH			= "com.syrorio.srv.memusage.gcRateHigh";
    public static final String PROP_MEMORY_USAGE_GC_RATE_CRITICAL		= "com.syrorio.srv.memusage.gcRateCritical";

    public static final String PROP_EJB_PASSIVATE_RECENT_USE_INTERVAL	= "com.syrorio.srv.ejb.passivateRecentUseInterval";

	public static final String PROP_TRUSTED_SERVERS						= "com.syrorio.srv.trusted.servers";
	public static final String PROP_TRUSTED_CLIENTS						= "com.syrorio.srv.trusted.clients";

	public static final String PROP_AUTH_HEADER_REALM					= "com.syrorio.srv.http.authHeaderRealm";

	public static final String PROP_NT_GROUP_USER_QUICK_FILTER			= "com.syrorio.srv.NTGroupUserQuickFilter";

	/**
	 * Each LDAP constant ends in a dot because it is a prefix, and a stored name is this prefix
	 * plus a suffix. toMeta matches a name against these prefixes up to and including the first
	 * dot after the LDAP part.
	 */
	public static final String PROP_LDAP_GROUP_DN_P						= "com.syrorio.srv.LDAPGroupDN.";
	public static final String PROP_LDAP_GROUP_FILTER_P 				= "com.syrorio.srv.LDAPGroupFilter.";
	public static final String PROP_LDAP_GROUP_DESC_P   				= "com.syrorio.srv.LDAPGroupDescriptionAttr.";
	public static final String PROP_LDAP_GROUP_ATTR_P   				= "com.syrorio.srv.LDAPGroupAttrs.";
	public static final String PROP_LDAP_GROUP_USER_P   				= "com.syrorio.srv.LDAPGroupUsersAttr.";
	public static final String PROP_LDAP_USER_DN_P      				= "com.syrorio.srv.LDAPUserDN.";
	public static final String PROP_LDAP_USER_FILTER_P  				= "com.syrorio.srv.LDAPUserFilter.";
	public static final String PROP_LDAP_USER_DESC_P    				= "com.syrorio.srv.LDAPUserDescriptionAttr.";
	public static final String PROP_LDAP_USER_ATTR_P	  				= "com.syrorio.srv.LDAPUserAttrs.";
	public static final String PROP_LDAP_USER_GROUP_P   				= "com.syrorio.srv.LDAPUserGroupsAttr.";
	public static final String PROP_LDAP_USER_FN_P      				= "com.syrorio.srv.LDAPUserFullNameAttr.";
	public static final String PROP_LDAP_USER_LOGON_ATTRIBUTE_P			= "com.syrorio.srv.LDAPUserLogonAttribute.";
	public static final String PROP_LDAP_CONNECTION_USER_P	  			= "com.syrorio.srv.LDAPConnectionUser.";
	public static final String PROP_LDAP_CONNECTION_PASSWORD_P	   		= "com.syrorio.srv.LDAPConnectionPassword.";
	public static final String PROP_LDAP_FLAGS_P       					= "com.syrorio.srv.LDAPFlags.";

	public static final String PROP_HOST								= "com.syrorio.srv.host";
	public static final String PROP_ORBPLATFORM_METAFILE				= "com.syrorio.orb.orbplatforms";
	public static final String PROP_ORBKEY								= "com.syrorio.orb.orbkey";

	public static final String PROP_STANDARDLOGGING						= "com.syrorio.srv.logger.logging";
	public static final String PROP_ERRORLOGGING						= "com.syrorio.srv.logger.errlogging";	
	public static final String PROP_TRACELOGGING						= "com.syrorio.srv.logger.tracelogging";		
	public static final String PROP_SRV_LOGGER							= "com.syrorio.srv.logger";
	
	public static final String PROP_JMS_SERV_LAUNCH						= "com.syrorio.srv.jmsServerLaunch";
	public static final String PROP_JMS_SERV_START_WAIT					= "com.syrorio.srv.jmsServerStart.wait";
	public static final String PROP_JMS_SERV_OPTIONS					= "com.syrorio.srv.jmsServerStart.options";

	public static final String PROP_CLIENT_DEBUG						= "com.syrorio.srv.client.debug";	
	public static final String PROP_AGENT_DEBUG							= "com.syrorio.srv.agent.debug";
	public static final String PROP_SQL_DEBUG							= "com.syrorio.srv.sql.debug";
	public static final String PROP_JMS_DEBUG							= "com.syrorio.srv.jms.debug";
	public static final String PROP_INVCTX_DEBUG						= "com.syrorio.srv.invctx.debug";
	public static final String PROP_INVCTX_REL_RES						= "com.syrorio.srv.invctx.releaseRes";
	
	public static final String PROP_STANDARD_LOGNAME					= "com.syrorio.srv.logger.logname";
	public static final String PROP_ERROR_LOGNAME						= "com.syrorio.srv.logger.errlogname";
	public static final String PROP_TRACE_LOGNAME						= "com.syrorio.srv.logger.tracelogname";
	public static final String PROP_SILVERMASTER 						= "com.syrorio.srv.http.webmaster";

    /* Common ports */
	public static final String PROP_SRV_PORT							= "com.syrorio.srv.port";
    public static final String PROP_SRV_PORT_RT							= "com.syrorio.srv.port_rt";
    public static final String PROP_SRV_PORT_DES						= "com.syrorio.srv.port_des";
    public static final String PROP_SRV_PORT_ADMIN						= "com.syrorio.srv.port_admin";

    public static final String PROP_DB_PLATFORMS 						= "com.syrorio.db.dbplatforms";
	public static final String PROP_SERVERSOFTWARE						= "com.syrorio.srv.server";
	public static final String PROP_NAMESPACE_METAFILE 					= "com.syrorio.srv.namespace";
	public static final String PROP_CACHE_DISK_DIR     					= "com.syrorio.srv.ContentCache.Disk.directory";
	public static final String PROP_PROPS_FILE 			           		= "com.syrorio.srv.propfile";
	public static final String PROP_JDBCDRIVER							= "Jdbc.Driver";
	public static final String PROP_JDBCURL								= "Jdbc.URL";
	public static final String PROP_JDBCURLATTR							= "Jdbc.URL.Attributes";
	public static final String PROP_DBDRIVER							= "DB.Driver";
	public static final String PROP_DBPASSWD							= "DB.Passwd";
	public static final String PROP_DBUSER								= "DB.User";
	public static final String PROP_LDSKEY								= "Jdbc.LDSKey";
    public static final String PROP_SMINIT_FILE                         = "com.syrorio.srv.sminit";

    public static final String PROP_AUTOUPGRADE25			            = "com.syrorio.srv.autoupgrade.25";

	public static final String PROP_DEBUG_ADDRESS						= "com.syrorio.srv.debug_address";
	public static final String PROP_TRACE								= "com.syrorio.srv.trace";
	public static final String PROP_CLIENT_PRIOTIRY						= "com.syrorio.srv.client.priority";
	public static final String PROP_LISTENER_HIGHPRIORITY				= "com.syrorio.srv.httplistener.highpriority";
	public static final String PROP_LISTENER_LOWPRIORITY				= "com.syrorio.srv.httplistener.lowpriority";
	/**
	 * Same key string as PROP_REPLY_BUFF_SIZE, so a lookup by either constant finds the same
	 * entry.
	 */
	public static final String PROP_CLIENT_BUFSIZE						= "com.syrorio.srv.client.bufsize";	
	public static final String PROP_MAIL_DEBUG							= "com.syrorio.srv.mail.debug";
	public static final String PROP_GLOBAL_CONTEXT_URL					= "com.syrorio.srv.globalContextURL";	
	public static final String PROP_POP_POLL_SERVER						= "POP.Poll.Servers";
	public static final String PROP_JDBC_LOGGING						= "Jdbc.DriverManager.LogFile";	
	public static final String PROP_AMBRY_TIMESTAMP						= "com.syrorio.srv.timestamp";
	public static final String PROP_PVDATABASE				            = "PvDatabase";
	public static final String PROP_NODIAG				                = "com.syrorio.srv.nodiag";

	public static final String PROP_NODBCHECK               			= "com.syrorio.srv.nodbcheck";
	public static final String PROP_DBCHECK               				= "com.syrorio.srv.dbcheck";
	public static final String PROP_NOEXITONDBCHECK         			= "com.syrorio.srv.noexitondbcheck";
	public static final String PROP_NOSTARTAGENTS         				= "com.syrorio.srv.nostartagents";

	public static final String PROP_SYBSQLSVR_QID                       = "com.syrorio.db.sybasesqlserver.quoteids";
	public static final String PROP_SYBSQLANY_QID                       = "com.syrorio.db.sybasesqlanywhere.quoteids";
	public static final String PROP_MSSQLSVR_QID                        = "com.syrorio.db.microsoftsqlserver.quoteids";
	public static final String PROP_INFORMIXSVR_QID                     = "com.syrorio.db.informixonlineserver.quoteids";
	public static final String PROP_ORACLESVR_QID                       = "com.syrorio.db.oracleserver.quoteids";
	
	public static final String PROP_GC_THRESHOLD                        = "com.syrorio.gc.threshold";

    public static final String PROP_ALLOW_CREATE_ON_POST				= "com.syrorio.srv.allowCreateOnPost";
    public static final String PROP_BYPASS_PUTABLE_CHECK				= "com.syrorio.srv.bypassPutableCheck";
    public static final String PROP_DEFAULT_ENCODING					= "com.syrorio.srv.defaultEncoding";

    public static final String PROP_ENABLE_LOCALPROPS                   = "com.syrorio.srv.enable.localprops";

    public static final String PROP_VIEW_LENIENT                        = "com.syrorio.db.viewLenient";
    public static final String PROP_HTTPD_WATCHER_FILE                  = "com.syrorio.srv.httpdwatcher";
    public static final String PROP_THREAD_LOG_SIZE                     = "com.syrorio.srv.threadLogSize";
    public static final String PROP_DBCONN_DEBUG                        = "com.syrorio.srv.dbconn.debug";
    public static final String PROP_AMBRY_RESULT_MAX_ROWS               = "com.syrorio.srv.ambry.Result.maxrows";
    public static final String PROP_AMBRY_RESULT_TIMEOUT                = "com.syrorio.srv.ambry.Result.timeout";
    public static final String PROP_LOADER_DEBUG                        = "com.syrorio.srv.loader.debug";
    public static final String PROP_KEEP_TIMEOUT                        = "com.syrorio.srv.keep_alive.timeout";

    // default logging to system.out console
    public static final String PROP_SYS_OUT_LOG_ALLOWED                 = "com.syrorio.srv.system.out.log.allowed";
    public static final String PROP_SYS_OUT_LOG_FILE                    = "com.syrorio.srv.system.out.log.file";

	public static final String PROP_START_CLOUDSCAPE_DATABASE_RMI_JDBC_LISTENER = "com.syrorio.db.cloudscape.cloudscapeDatabaseRMIJDBCListener";
    public static final String PROP_START_SERVER_COMMAND_SHELL			= "com.syrorio.srv.commandshell";

    public static final String PROP_SESSION_WATCHER_INTERVAL			= "com.syrorio.srv.http.sessionWatcherInterval";
    public static final String PROP_SESSION_WATCHER_DEBUG				= "com.syrorio.srv.http.sessionWatcherDebug";
	
    public static final String PROP_JDBC_CONN_PING_INTERVAL				= "com.syrorio.srv.db.pingInterval";
    
    public static final String PROP_EJB11SECCOMPATIBLEMODE				= "com.syrorio.srv.http.ejb11SecCompatibleMode";

    public static final String PROP_FILECACHE_DIR            			= "com.syrorio.srv.filecache.dir";
	
	public static final String PROP_HTTPS_ACCELERATOR					= "com.syrorio.srv.https.accelerator";
	public static final String PROP_HTTPS_ACCELERATOR_VENDOR			= "com.syrorio.srv.https.accelerator.vendor";
	public static final String PROP_HTTPS_ACCELERATOR_SLOT				= "com.syrorio.srv.https.accelerator.slot";
	public static final String PROP_HTTPS_ACCELERATOR_PIN				= "com.syrorio.srv.https.accelerator.pin";

	// dbboot properties
    public static final String PROP_MASTER_SCHEMA_FILE					= "com.syrorio.dbboot.db.masterschema";
	public static final String PROP_DROP_MASTER_TABLES					= "com.syrorio.dbboot.db.droptablesfile";
	public static final String PROP_BASE_SCHEMA							= "com.syrorio.dbboot.db.baseschema";
	public static final String PROP_BASE_RESOURCES						= "com.syrorio.dbboot.resrc.baseresources";
	public static final String PROP_MASTER_RESOURCES					= "com.syrorio.dbboot.resrc.masterresources";
	public static final String PROP_RESOURCE_ROOT						= "com.syrorio.dbboot.resrc.rootdir";
	public static final String PROP_UPDATE_USER_LICENSES				= "com.syrorio.dbboot.updatelicenses";
	
	public static final String PROP_SQLGEN_SCHEMA						= "com.syrorio.dbboot.db.sqlgenschema";

	public static final String PROP_TIS_FLAG							= "com.syrorio.srv.http.tisFlag";
	public static final String PROP_TIS_MAXLEN							= "com.syrorio.srv.http.tisMaxLen";
	public static final String PROP_TIS_HEX								= "com.syrorio.srv.http.tisHex";
	public static final String PROP_TOS_FLAG							= "com.syrorio.srv.http.tosFlag";
	public static final String PROP_TOS_MAXLEN							= "com.syrorio.srv.http.tosMaxLen";
	public static final String PROP_TOS_HEX								= "com.syrorio.srv.http.tosHex";
	
	public static final String PROP_RB_FLAG							    = "com.syrorio.srv.http.rbFlag";
	public static final String PROP_RB_MAXLEN							= "com.syrorio.srv.http.rbMaxLen";
	public static final String PROP_RB_MAXFILES							= "com.syrorio.srv.http.rbMaxFiles";
	public static final String PROP_RB_OUTDIR							= "com.syrorio.srv.http.rbOutputDir";
	

    /**
     * Per-server settings. With the overridable names they form the cluster-server view built by
     * getClusterServerPropertyNames, and they are entered into g_propNames so that toMeta keeps
     * them.
     */
    private static final String[] g_serverPropNames =
    {
		PROP_MINDBCONNS,
		PROP_MAXDBCONNS,
		PROP_PREFETCHBUFFERS,
		PROP_DYNMAXCLIENTCONNS,
		PROP_MAXCLIENTCONNS,
		PROP_FREECLIENTCONNSBUSY,
		PROP_FREECLIENTCONNSLIGHT,
		PROP_IDLECLIENTCONNSBUSY,
		PROP_IDLECLIENTCONNSLIGHT,
		PROP_REPLY_BUFF_SIZE,
		PROP_CACHE_ENABLE,
		PROP_CACHE_MAX_CONTENT_SIZE,
		PROP_CACHE_MEM_MAX_SIZE,
		PROP_CACHE_DISK_MAX_CONTENT_SIZE,
		PROP_CACHE_DISK_MAX_SIZE,
		PROP_PROCESS_USERNAME,
		PROP_CLOUDSCAPE_DATABASE_RMI_JDBC_PORT,
		PROP_SRV_IIOP_SSL_PORT_MIN,
		PROP_SRV_IIOP_SSL_PORT_MAX,
		PROP_SRV_NAMESERVICE_PORT,
		PROP_KEEP_ALIVE,
		PROP_SERVLET_BACKGROUND_THREAD_POOL_MAX,
		PROP_FILECACHE_DIR
    };

    /**
     * Cluster-wide settings. getClusterPropertyNames places them after the overridable names, and
     * getReadOnlyPropertyNames returns this list.
     */
    private static final String[] g_sharedPropNames =
    {
		PROP_SECURITY_RESOURCE_TIMEOUT,
		PROP_SET_LOCKSMITH_ENABLED,
		PROP_ALLOW_USER_SELF_MOD,
		PROP_DEFAULT_SECURITY_REALM,
		PROP_DEFAULT_SECURITY_AUTHORITY,
		PROP_ENABLEAUTHENTICATION,
		PROP_IGNORE_SILVER_SECURITY,
		PROP_IGNORE_NT_SECURITY,
		PROP_IGNORE_LDAP_SECURITY,
		PROP_IGNORE_NIS_SECURITY,
		PROP_IGNORE_CERTIFICATE_SECURITY,
		PROP_LDAP_SERVERS,
		PROP_NISPLUS_SERVERS,
		PROP_CLIENT_CERT_LEVEL,
		PROP_RSA_SUITES,
		PROP_DSA_SUITES,
		PROP_ALLOW_SSL3,
		PROP_ALLOW_TLS1,
		PROP_IIOP_SSL,
		PROP_REQUEST_TIMEOUT,
		PROP_SESSION_TIMEOUT,
		PROP_MAILCHECKFREQUENCY,
		PROP_DISABLE_DIR_LISTING,
		PROP_LISTEN_RMI_IIOP,
		PROP_FULLTEXT_INDEXERTIME,
		PROP_FULLTEXT_MAXSEARCHROWS,
		PROP_FULLTEXT_NOINDEXONSEARCH,
		PROP_MEMORY_USAGE_POLL_INTERVAL,
		PROP_MEMORY_USAGE_GC_RATE_HIGH,
		PROP_MEMORY_USAGE_GC_RATE_CRITICAL,

		PROP_TRUSTED_SERVERS,
		PROP_TRUSTED_CLIENTS,
		PROP_EJB_PASSIVATE_RECENT_USE_INTERVAL,
		PROP_FULLTEXT_NOFULLINDEX,
		PROP_AUTH_HEADER_REALM,
		PROP_NT_GROUP_USER_QUICK_FILTER
    };

    /**
     * Entered into g_propNames so that toMeta can accept any LDAP name whose text up to the first
     * dot after the LDAP part equals one of these entries.
     */
    private static final String[] g_LDAPPropPrefixes =
    {
		PROP_LDAP_GROUP_DN_P,
		PROP_LDAP_GROUP_FILTER_P,
		PROP_LDAP_GROUP_DESC_P,
		PROP_LDAP_GROUP_ATTR_P,
		PROP_LDAP_GROUP_USER_P,

		PROP_LDAP_USER_DN_P,
		PROP_LDAP_USER_FILTER_P,
		PROP_LDAP_USER_DESC_P,
		PROP_LDAP_USER_ATTR_P,
		PROP_LDAP_USER_GROUP_P,
		PROP_LDAP_USER_FN_P,
		PROP_LDAP_USER_LOGON_ATTRIBUTE_P,
		PROP_LDAP_CONNECTION_USER_P,
		PROP_LDAP_CONNECTION_PASSWORD_P,
		PROP_LDAP_FLAGS_P

    };

    /**
     * Names that belong to both the cluster view and the cluster-server view. The DaemonProperties
     * form of mergeStoredAndLocalProperties copies local values of these names over the stored
     * ones.
     */
    private static final String[] g_overridablePropNames =
    {
		PROP_LB_CONNECT_TRY_INTERVAL,
		PROP_LB_CONNECT_TRY_COUNT,
		PROP_LB_CONNECT_SLEEP_INTERVAL,
		PROP_LB_CONNECT_SLEEP_COUNT,

		PROP_CMGR_START_SLEEP_INTERVAL,
		PROP_CMGR_START_TRY_COUNT,
		PROP_CMGR_RECONNECT_SLEEP_INTERVAL,
		PROP_CMGR_RECONNECT_TRY_COUNT
    };

    /**
     * Used only by the metadata form of mergeStoredAndLocalProperties. The bare ORBPort and
     * ORBHost entries are still looked up with the s_cmdid prefix.
     */
    private static final String[] g_localPropNames =
    {
		PROP_HTTPS_RSA_PORT,
		PROP_HTTPS_PORT_RSA_RT,
		PROP_HTTPS_PORT_RSA_DES,
		PROP_HTTPS_PORT_RSA_ADMIN,
		PROP_HTTPS_DSA_PORT,
		PROP_HTTPS_PORT_DSA_RT,
		PROP_HTTPS_PORT_DSA_DES,
		PROP_HTTPS_PORT_DSA_ADMIN,
		PROP_HTTPS_LISTEN_CERT_HOSTNAME,
		PROP_HTTPS_LISTEN_RSA_PORT,
		PROP_HTTPS_LISTEN_PORT_RSA_RT,
		PROP_HTTPS_LISTEN_PORT_RSA_DES,
		PROP_HTTPS_LISTEN_PORT_RSA_ADMIN,
		PROP_HTTPS_LISTEN_DSA_PORT,
		PROP_HTTPS_LISTEN_PORT_DSA_RT,
		PROP_HTTPS_LISTEN_PORT_DSA_DES,
		PROP_HTTPS_LISTEN_PORT_DSA_ADMIN,
		PROP_HTTP_LISTEN,
		PROP_HTTP_LISTEN_RT,
		PROP_HTTP_LISTEN_DES,
		PROP_HTTP_LISTEN_ADMIN,

		PROP_STANDARDLOGGING,
		PROP_ERRORLOGGING,
		PROP_TRACELOGGING,		
		PROP_SRV_LOGGER,
		PROP_JMS_SERV_LAUNCH,
		PROP_JMS_SERV_START_WAIT,
		PROP_JMS_SERV_OPTIONS,
		PROP_CLIENT_DEBUG,
		PROP_AGENT_DEBUG,
		PROP_SQL_DEBUG,
		PROP_JMS_DEBUG,
		PROP_INVCTX_DEBUG,
		PROP_INVCTX_REL_RES,
		PROP_STANDARD_LOGNAME,
		PROP_ERROR_LOGNAME,
		PROP_TRACE_LOGNAME,
		PROP_SILVERMASTER,

		PROP_SRV_PORT,
		PROP_SRV_PORT_RT,
		PROP_SRV_PORT_DES,
		PROP_SRV_PORT_ADMIN,

		PROP_JDBCDRIVER,
		PROP_JDBCURL,
		PROP_DBDRIVER,
		PROP_LDSKEY,
		PROP_CACHE_DISK_DIR,
		PROP_ORBPLATFORM_METAFILE,
		PROP_NAMESPACE_METAFILE,

		PROP_LOADER_DEBUG,

		PROP_SHOW_ALLTABLES,
		PROP_SESSION_SUPPORT,
		PROP_SUPPORT_NT_LOCAL_GROUPS,
		PROP_ENABLE_FULCRUM,

		PROP_HOST,

		PROP_JDBC_CONN_PING_INTERVAL,
		PROP_EJB11SECCOMPATIBLEMODE,
		
		PROP_HTTPS_ACCELERATOR,
		PROP_HTTPS_ACCELERATOR_VENDOR,
		PROP_HTTPS_ACCELERATOR_SLOT,
		PROP_HTTPS_ACCELERATOR_PIN,
		
		PROP_TM_TRANSACTION_TIMEOUT,
		PROP_TM_LOG_DIRECTORY,
		PROP_TM_LOG_TYPE,
		PROP_TM_LOG_FILEMAXSIZE,
		PROP_TM_LOG_FILEPREALLOC,
		PROP_TM_LOG_FLUSH_DONE,
		PROP_TM_RECOVERY_WORKER_THREADS,
		PROP_TM_RECOVERY_RESOURCE_RETRY_MINS,
		PROP_START_SERVER_COMMAND_SHELL,
		PROP_SESSION_WATCHER_INTERVAL,
		PROP_SESSION_WATCHER_DEBUG,
        "ORBPort",
		"ORBHost",
        PROP_FILECACHE_DIR,
        
        PROP_TIS_FLAG,
        PROP_TIS_MAXLEN,
	    PROP_TIS_HEX,
	    PROP_TOS_FLAG,
	    PROP_TOS_MAXLEN,
	    PROP_TOS_HEX,
	    PROP_RB_FLAG,
	    PROP_RB_MAXLEN,
	    PROP_RB_MAXFILES,
	    PROP_RB_OUTDIR
	    

    };

    /**
     * The full local list. It fills g_localpropNames for isLocalProperty, getLocalPropNames
     * returns it, and the DaemonProperties merge uses it. It is a superset of g_localPropNames
     * plus several startup and diagnostic names.
     */
    private static final String[] g_allLocalPropNames =
    {
		PROP_HTTPS_RSA_PORT,
		PROP_HTTPS_PORT_RSA_RT,
		PROP_HTTPS_PORT_RSA_DES,
		PROP_HTTPS_PORT_RSA_ADMIN,
		PROP_HTTPS_DSA_PORT,
		PROP_HTTPS_PORT_DSA_RT,
		PROP_HTTPS_PORT_DSA_DES,
		PROP_HTTPS_PORT_DSA_ADMIN,
		PROP_HTTPS_LISTEN_CERT_HOSTNAME,
		PROP_HTTPS_LISTEN_RSA_PORT,
		PROP_HTTPS_LISTEN_PORT_RSA_RT,
		PROP_HTTPS_LISTEN_PORT_RSA_DES,
		PROP_HTTPS_LISTEN_PORT_RSA_ADMIN,
		PROP_HTTPS_LISTEN_DSA_PORT,
		PROP_HTTPS_LISTEN_PORT_DSA_RT,
		PROP_HTTPS_LISTEN_PORT_DSA_DES,
		PROP_HTTPS_LISTEN_PORT_DSA_ADMIN,
		PROP_HTTP_LISTEN,
		PROP_HTTP_LISTEN_RT,
		PROP_HTTP_LISTEN_DES,
		PROP_HTTP_LISTEN_ADMIN,

		PROP_PROPS_FILE,

    	PROP_STANDARDLOGGING,
		PROP_ERRORLOGGING,
		PROP_TRACELOGGING,		
		PROP_SRV_LOGGER,

		PROP_JMS_SERV_LAUNCH,
		PROP_JMS_SERV_START_WAIT,
		PROP_JMS_SERV_OPTIONS,
		PROP_DISABLE_MEM_MONITOR,
		PROP_CLIENT_DEBUG,
		PROP_AGENT_DEBUG,
		PROP_SQL_DEBUG,
		PROP_JMS_DEBUG,
		PROP_INVCTX_DEBUG,
		PROP_INVCTX_REL_RES,

		PROP_STANDARD_LOGNAME,
		PROP_ERROR_LOGNAME,
		PROP_TRACE_LOGNAME,
		PROP_SILVERMASTER,

		PROP_HOST,
		PROP_SRV_PORT,
		PROP_SRV_PORT_RT,
		PROP_SRV_PORT_DES,
		PROP_SRV_PORT_ADMIN,

		PROP_AUTOUPGRADE25,
		
		PROP_JDBCDRIVER,
		PROP_JDBCURL,
		PROP_JDBCURLATTR,
		PROP_DBDRIVER,
		PROP_LDSKEY,

		PROP_DB_PLATFORMS,
		PROP_CACHE_DISK_DIR,
		PROP_SERVERSOFTWARE,
		PROP_ORBPLATFORM_METAFILE,
		PROP_NAMESPACE_METAFILE,

		PROP_DEBUG_ADDRESS,
		PROP_TRACE,
		PROP_CLIENT_PRIOTIRY,
		PROP_REPLY_BUFF_SIZE,		
		PROP_MAIL_DEBUG,
		PROP_GLOBAL_CONTEXT_URL,
		PROP_POP_POLL_SERVER,
		PROP_JDBC_LOGGING,
		PROP_AMBRY_TIMESTAMP,
		PROP_PVDATABASE,
		PROP_NODBCHECK,
		PROP_DBCHECK,
		PROP_NODIAG,
		PROP_NOEXITONDBCHECK,
		PROP_NOSTARTAGENTS,
        PROP_SYBSQLSVR_QID,
        PROP_SYBSQLANY_QID,
        PROP_MSSQLSVR_QID,
        PROP_INFORMIXSVR_QID,
        PROP_ORACLESVR_QID,
        PROP_GC_THRESHOLD,

        PROP_ALLOW_CREATE_ON_POST,
        PROP_BYPASS_PUTABLE_CHECK,
        PROP_DEFAULT_ENCODING,
        PROP_SMINIT_FILE,
        PROP_ENABLE_LOCALPROPS,

        PROP_ORBKEY,
        PROP_HTTPD_WATCHER_FILE,
        PROP_THREAD_LOG_SIZE,
        PROP_DBCONN_DEBUG,
        PROP_AMBRY_RESULT_MAX_ROWS,
        PROP_AMBRY_RESULT_TIMEOUT,
        PROP_VIEW_LENIENT,
		PROP_LOADER_DEBUG,
        PROP_KEEP_TIMEOUT,
        PROP_SYS_OUT_LOG_ALLOWED,
        PROP_SYS_OUT_LOG_FILE,
        PROP_FULLTEXT_DEBUGLEVEL,
        PROP_SHOW_ALLTABLES,
        PROP_SESSION_SUPPORT,
        PROP_SUPPORT_NT_LOCAL_GROUPS,
        PROP_ENABLE_FULCRUM,
        
		PROP_START_CLOUDSCAPE_DATABASE_RMI_JDBC_LISTENER,
		PROP_LISTENER_HIGHPRIORITY,
		PROP_LISTENER_LOWPRIORITY,
        PROP_CLOUDSCAPE_DATABASE_RMI_JDBC_PORT,
        
        PROP_JDBC_CONN_PING_INTERVAL,
        PROP_EJB11SECCOMPATIBLEMODE,
        PROP_FILECACHE_DIR,
        PROP_HTTPS_ACCELERATOR,
		PROP_HTTPS_ACCELERATOR_VENDOR,
		PROP_HTTPS_ACCELERATOR_SLOT,
		PROP_HTTPS_ACCELERATOR_PIN,
        
		PROP_TM_TRANSACTION_TIMEOUT,
		PROP_TM_LOG_DIRECTORY,
		PROP_TM_LOG_TYPE,
		PROP_TM_LOG_FILEMAXSIZE,
		PROP_TM_LOG_FILEPREALLOC,
		PROP_TM_LOG_FLUSH_DONE,
		PROP_TM_RECOVERY_WORKER_THREADS,
		PROP_TM_RECOVERY_RESOURCE_RETRY_MINS,
		PROP_START_SERVER_COMMAND_SHELL,

		PROP_SESSION_WATCHER_INTERVAL,
		PROP_SESSION_WATCHER_DEBUG,
		"ORBPort",
		"ORBHost"
    };

    /**
     * Only returned through getMasterInitPropNames. No other method in this class reads it.
     */
    private static final String[] g_masterInitPropNames =
    {
		PROP_MASTER_SCHEMA_FILE,
        PROP_DROP_MASTER_TABLES,
		PROP_BASE_SCHEMA,
		PROP_BASE_RESOURCES,
		PROP_MASTER_RESOURCES,
		PROP_RESOURCE_ROOT,
		PROP_UPDATE_USER_LICENSES
    };

    // Map of master property names and local property names
    private static Hashtable g_propNames = new Hashtable();
    /**
     * Both tables map each name to itself. The lookups call Hashtable.contains, which tests
     * values, and this gives a key lookup only because every key equals its value.
     */
    private static Hashtable g_localpropNames = new Hashtable();

    /**
     * g_propNames becomes the set of names toMeta keeps: server, shared, overridable and the LDAP
     * prefixes. Local names stay out of it, apart from the admin port added at the end.
     */
    static
    {
        int i = 0;
        for ( i = 0; i < g_serverPropNames.length; i++ )
            g_propNames.put(g_serverPropNames[i], g_serverPropNames[i]);

        for ( i = 0; i < g_sharedPropNames.length; i++ )
            g_propNames.put(g_sharedPropNames[i], g_sharedPropNames[i]);

        for ( i = 0; i < g_overridablePropNames.length; i++ )
            g_propNames.put(g_overridablePropNames[i], g_overridablePropNames[i]);

        for ( i = 0; i < g_LDAPPropPrefixes.length; i++ )
            g_propNames.put(g_LDAPPropPrefixes[i], g_LDAPPropPrefixes[i]);

        // Only the full local list goes into g_localpropNames, so isLocalProperty matches exactly
        // the names in g_allLocalPropNames.
        for ( i = 0; i < g_allLocalPropNames.length; i++ )
            g_localpropNames.put(g_allLocalPropNames[i], g_allLocalPropNames[i]);

       // include admin port in the master property list
       g_propNames.put(PROP_SRV_PORT_ADMIN, PROP_SRV_PORT_ADMIN);
    }

    // helper data members
    private String m_serverName;        // server (in db table)
    /**
     * -1 means the row belongs to no cluster. The defaults row and standalone servers use this
     * value.
     */
    private int m_clusterID;            // clusterID (in db table)
    private Timestamp m_dateCreated;    // date created (in db table)
    private Timestamp m_dateModified;   // date modified (in db table)
    /**
     * Root of the property tree. It is null when lookup finds a row whose blob is NULL or has size
     * 0. Several instance methods check for null, but getProperties and getDBProperty call into it
     * directly.
     */
    private AgMetaData m_properties;    // Server Properties (in db table)

    // Properties table queries:
    private static final String s_SELECT_PROPS =
		"SELECT " +
		s_ColPropertiesSize + "," +
		s_ColProperties + ", " +
		s_ColDateCreated + ", " +
		s_ColDateModified +
		" FROM " + s_AGPROPS_TABLE +
		" WHERE " + s_ColClusterID + "=?" + " AND " + s_ColServerName + "=?";

	/**
	 * DateModified is not among the inserted columns. Only updateProperties sets it.
	 */
	private static final String s_INSERT_PROPS =
		"INSERT INTO " + s_AGPROPS_TABLE +
		" (" +
		s_ColClusterID + ", " +
		s_ColServerName + ", " +
		s_ColDateCreated + ", " +
		s_ColPropertiesSize + ", " +
		s_ColProperties +
		") VALUES (?,?,?,?,?)";

	/**
	 * Parameter order is size, blob, modified time, cluster ID, server name. updateProperties
	 * binds its values in this order.
	 */
	private static final String s_UPDATE_PROPS =
		"UPDATE " + s_AGPROPS_TABLE +
		" SET " +
		s_ColPropertiesSize + "=?, " +
		s_ColProperties + "=?, " +
		s_ColDateModified + "=?" +
		" WHERE " + s_ColClusterID + "=?" + " AND " + s_ColServerName + "=?";

    /**
     * Returns every row, including the _DEFAULTS_ and _SHARED_ rows. The bulk methods filter these
     * rows themselves where needed.
     */
    private final static String s_QUERY_ALL_SERVERS_AND_CLUSTERS =
		"SELECT " + s_ColClusterID + "," + s_ColServerName +
		" FROM " + s_AGPROPS_TABLE;

    private final static String s_DELETE_PROPS =
		"DELETE FROM " + s_AGPROPS_TABLE +
		" WHERE " + s_ColClusterID + "=?" + " AND " + s_ColServerName + "=?";

    // upper bound of the read buffer size
    private final static int size64K = (64*1024);

    // query for all the servers in a cluster
    private final static String s_QUERY_SERVER_NAMES =
		"SELECT " + s_ColServerName +
		" FROM " + s_AGPROPS_TABLE +
		" WHERE " + s_ColClusterID + "=?";

	/**
	 * This query has no WHERE clause. getClusterID reads only the first row it returns.
	 */
	private final static String s_SELECT_CLUSTER_ENV =
		"SELECT " +
		s_ColClusterID +
		" FROM " + "AgClusterEnv";

	/**
	 * Confirms membership by matching the cluster ID together with the host and port that
	 * getClusterID splits out of the server name.
	 */
	private final static String s_SELECT_SERVER =
		"SELECT " +
		s_ColClusterID +
		" FROM " + "AgServer" +
		" WHERE " + s_ColClusterID + " =?" + " AND " + s_ColServerHost + " =?" + " AND " + s_ColServerPort + " =?";

    // local data members
    private static String g_propsFile;
	/**
	 * Command-line state. parseArgs fills these fields and main uses them.
	 */
	private static String g_server;
	private static int    g_clusterID;
	private static String g_user ;
	private static String g_passwd;
    private static String g_masterdb;
    private static String g_jdbcURL;
    private static String g_jdbcDriver;
    private static String g_dbDriver;
    private static String g_ldsKey;
	private static String g_outputFile;

    static
    {
        // If -c is not given, main works on cluster -1, the no-cluster rows.
        g_clusterID = -1;
	    g_user = "dba";
	    g_passwd = "sql";
        g_ldsKey = null;
		g_outputFile = null;
    }

    /**
     * Keeps the given tree by reference, so later edits made by the instance methods act on the
     * caller's object.
     */
    public PropertiesHelper( int clusterID,
                             String serverName,
                             AgMetaData propsMeta,
                             Timestamp dateCreated,
                             Timestamp dateModified)
    {
        m_serverName    = serverName;
        m_clusterID		= clusterID;
        m_dateCreated   = dateCreated;
        m_dateModified  = dateModified;
        m_properties = propsMeta;
    }

    /**
     * Builds the tree by filtering the prefixed Properties through toMeta. The dates stay null,
     * and save or insertProperties set the creation time.
     */
    public PropertiesHelper( int clusterID,
                             String serverName,
                             Properties props)
    {
        m_serverName    = serverName;
        m_clusterID		= clusterID;
		m_properties	= toMeta(props);
    }
	
    /**
     * Returns the runtime class name, so a subclass reports its own name.
     */
    public String getHelperName()
    {
        return getClass().getName();
    }

    public String getServerName()
    {
        return this.m_serverName;
    }

	public int getClusterID()
	{
		return this.m_clusterID;
	}

	/**
	 * Builds on the JVM system properties, then sets each stored Property under its prefixed key,
	 * so stored values replace system values that have the same key. Requires m_properties to be
	 * non-null.
	 */
	public DaemonProperties getProperties()
    {
		DaemonProperties props = new DaemonProperties( System.getProperties() );

		AgMetaData meta = null;
		String type = null;
		String propName = null;
		String propValue = null;

		// Cycle through all the children
		for( meta = m_properties.getFirstChild();
			 null != meta;
			 meta = meta.getNextMetaData())
		{
			type = meta.getType();
			if ( type.equalsIgnoreCase("Property") )
			{
				// This reverses toMeta's prefix stripping. For example, Name
				// com.syrorio.srv.maxDBConnections becomes the key
				// http-server.com.syrorio.srv.maxDBConnections.
				propName = s_cmdid + meta.getStringValue("Name");
				propValue = meta.getStringValue("Value");
				props.setProperty(propName, propValue);
			}
		}

		return props;
    }

	/**
	 * propName must carry the s_cmdid prefix, because its first 12 characters are cut off before
	 * the match. The result falls back to the server-wide Value when there is no DBPROPERTY node
	 * for the database or its value is null or empty.
	 */
	public String getDBProperty(String propName,String dbname,boolean sysdb)
    {
		final int index = s_cmdid.length();
		String property = propName.substring(index,propName.length());
		AgMetaData serverMeta = m_properties.findChildIgnoreCase("Property", "Name", property);
		if (null == serverMeta) {
			return null;
		}
		AgMetaData dbMeta = null;
		// System databases are matched on sDBName and read from sValue. Other databases are
		// matched on _DbName and read from Value.
		if (sysdb == true)
			dbMeta = serverMeta.findChildIgnoreCase("DBPROPERTY", "sDBName", dbname);
		else
			dbMeta = serverMeta.findChildIgnoreCase("DBPROPERTY", "_DbName", dbname);
		String serverDefault = serverMeta.getStringValue("Value");
		String dbDefault = null;
		// Example: the server Value is 5 and there is no DBPROPERTY for the database, so the
		// result is 5. If a node exists with Value 10, the result is 10. If that Value is empty,
		// the result is 5 again.
		if (null == dbMeta)
			return serverDefault;
		else {
			if (sysdb == false) {
				dbDefault = dbMeta.getStringValue("Value");
				if (null == dbDefault || dbDefault.equals(""))
					return serverDefault;
				else
					return dbDefault;
			}
			else {
				dbDefault = dbMeta.getStringValue("sValue");
				if (null == dbDefault || dbDefault.equals(""))
					return serverDefault;
				else
					return dbDefault;
			}
		}
    }

	/**
	 * propName carries the s_cmdid prefix, as in getDBProperty. The DBPROPERTY node is always
	 * looked up by _DbName, even when a system database pair is given. Any failure in the database
	 * write comes back as false instead of an exception.
	 */
	public boolean setDBProperty(AgConnection dbConn,String propName,String dbname,String value,String sdbname,String svalue)
    {
		if (propName == null ||dbname == null)
			return false;
		else {
			if (null == this.m_properties)
				return false;
			final int index = s_cmdid.length();
			String property = propName.substring(index,propName.length());
			AgMetaData serverMeta = m_properties.findChildIgnoreCase("Property", "Name", property);
			if (null == serverMeta) {
				return false;
			}
			AgMetaData dbMeta = null;
			dbMeta = serverMeta.findChildIgnoreCase("DBPROPERTY","_DbName",dbname);
			// A new node starts from the server-wide Value when no value is given, so a reset
			// later has a value to compare against.
			if (null == dbMeta) {
				// create a new node
				dbMeta = serverMeta.addChild();
				dbMeta.setType("DBPROPERTY");
				dbMeta.setValue("_DbName", dbname);
				if (null == value)
					value = serverMeta.getStringValue("Value");
				dbMeta.setValue("Value", value);
				if (null != sdbname) {
					dbMeta.setValue("sDBName", sdbname);
					dbMeta.setValue("sValue", svalue);
				}
			} else {
				// On an existing node, Value is replaced even when value is null. The system pair
				// changes only when sdbname is given.
				dbMeta.setValue("Value", value);
				if (null != sdbname) {
					dbMeta.setValue("sDBName", sdbname);
					dbMeta.setValue("sValue", svalue);
				}
			}

			// The whole tree is written back under this helper's cluster and server name. The
			// in-memory change stays in place even when the write fails.
			try {
				updateProperties(dbConn, m_clusterID, m_serverName, this.m_properties);
				return true;
			}catch(Exception e){
				return false;
			}
		}
    }
	/**
	 *  reset property for specified DB to server default value
	 *
	 * @param dbConn
	 * @param property
	 * @param dbname
	 * @param sdbname
	 * @exception SQLException
	 * @exception IOException
	 */
	public boolean resetDBProperty(AgConnection dbConn, String property, String dbname, String sdbname)
		throws SQLException, IOException
	{
		// Unlike getDBProperty, property here is the bare stored name without the http-server.
		// prefix.
		if (property == null ||dbname == null)
            return false;
		else {
			if (null == this.m_properties)
				return false;

			AgMetaData serverMeta = this.m_properties.findChildIgnoreCase("Property", "Name", property);
			if (null == serverMeta) {
				return false;
			}
			AgMetaData dbMeta = null;
			dbMeta = serverMeta.findChildIgnoreCase("DBPROPERTY","_DbName",dbname);
			if (null != dbMeta) {
				// With sdbname, only the system pair is cleared. Otherwise only Value is cleared.
				// The other half of the node is kept.
				if (null != sdbname) {
					dbMeta.setValue("sValue", null);
					dbMeta.setValue("sDBName", null);
				}
				else
					dbMeta.setValue("Value", null);
				String dbval=dbMeta.getStringValue("Value");
				String sdbval = dbMeta.getStringValue("sValue");
				// A node whose Value and sValue are both empty carries no override, so it is
				// detached. getDBProperty then falls back to the server value.
				if ((dbval==null ||dbval.equalsIgnoreCase("")) && (sdbval == null || sdbval.equalsIgnoreCase(""))) {
					dbMeta.setValue("_DbName",null);
					dbMeta.remove();
				}
			}
            else {
				// If there is no override for the database, nothing is written and the reset
				// counts as done.
				return true;
			}
			return updateProperties(dbConn, m_clusterID, m_serverName, this.m_properties);
		}
	}

	/**
	 *  reset property for all DBs to server default value
	 *
	 * @param dbConn
	 * @param property
	 * @param sysdb
	 * @exception SQLException
	 * @exception IOException
	 */
	public boolean resetDBProperty(AgConnection dbConn, String property, boolean sysdb)
		throws SQLException, IOException
	{
		// property is the bare stored name. sysdb chooses which half of every DBPROPERTY node is
		// cleared.
		if (property == null)
            return false;

		if (null == this.m_properties)
			return false;

		String type = null;
		AgMetaData serverMeta = this.m_properties.findChildIgnoreCase("Property", "Name", property);
		if (null == serverMeta) {
			return false;
		}
		// A Property with no children has nothing to reset, so the method returns true without
		// touching the database.
		AgMetaData dbMeta = serverMeta.getFirstChild();
		if (null == dbMeta)
            return true;

		while (dbMeta != null) {
			type = dbMeta.getType();

			// Only DBPROPERTY children are reset. Children of any other type are stepped over.
			if (!type.equalsIgnoreCase("DBPROPERTY")) {
				dbMeta = dbMeta.getNextMetaData();
				continue;
			}

			if (sysdb) {
				dbMeta.setValue("sValue", null);
				dbMeta.setValue("sDBName", null);
			}
            else
				dbMeta.setValue("Value", null);

			String dbval=dbMeta.getStringValue("Value");
			String sdbval = dbMeta.getStringValue("sValue");
			if ((dbval==null ||dbval.equalsIgnoreCase("")) && (sdbval == null || sdbval.equalsIgnoreCase(""))) {
				// The next sibling is taken before remove, because the detached node's link can no
				// longer be trusted to walk the list.
				AgMetaData tobeRemoved = dbMeta;
				dbMeta = dbMeta.getNextMetaData();
				tobeRemoved.remove();
				continue;
			}
			dbMeta = dbMeta.getNextMetaData();
		}
		// One write covers every node changed in the loop above.
		return updateProperties(dbConn, m_clusterID, m_serverName, this.m_properties);
	}

	/**
	 * Resets the min and max connection overrides. With neither database name, every database is
	 * reset, system halves first. With sdbname, the pair for that database is reset. With only
	 * dbname, just the normal Value is reset, and sysmin and sysmax are ignored. Each reset writes
	 * the full tree, and the first false stops the sequence.
	 */
	public boolean resetDBProperties(AgConnection dbConn, boolean min, boolean max, boolean sysmin, boolean sysmax, String dbname, String sdbname)
		throws SQLException, IOException
	{
		// If every flag is false, no reset runs and this initial false is returned.
		boolean status = false;

        if (null == dbname && null == sdbname) {
			if (sysmin) {
				status = resetDBProperty(dbConn, PROP_MINDBCONNS, true);
				if (status == false)
					return status;
			}
			if (sysmax) {
				status = resetDBProperty(dbConn, PROP_MAXDBCONNS, true);
				if (status == false)
					return status;
			}

			if (min) {
				status = resetDBProperty(dbConn, PROP_MINDBCONNS, false);
				if (status == false)
					return status;
			}
			if (max) {
				status = resetDBProperty(dbConn, PROP_MAXDBCONNS, false);
				if (status == false)
					return status;
			}
		}
        else if (null != sdbname) {
			if (sysmin) {
				status = resetDBProperty(dbConn, PROP_MINDBCONNS, dbname,sdbname);
				if (status == false)
					return status;
			}
			if (sysmax) {
				status = resetDBProperty(dbConn, PROP_MAXDBCONNS, dbname,sdbname);
				if (status == false)
					return status;
			}

			if (min) {
				status = resetDBProperty(dbConn, PROP_MINDBCONNS, dbname,null);
				if (status == false)
					return status;
			}
			if (max) {
				status = resetDBProperty(dbConn, PROP_MAXDBCONNS, dbname,null);
				if (status == false)
					return status;
			}
		}
        else {
			if (min) {
				status = resetDBProperty(dbConn, PROP_MINDBCONNS, dbname,null);
				if (status == false)
					return status;
			}
			if (max) {
				status = resetDBProperty(dbConn, PROP_MAXDBCONNS, dbname,null);
				if (status == false)
					return status;
			}
		}
		return status;
	}

	/**
	 * Collects every cluster and server pair first and closes the cursor. Only then does it run
	 * the per-server resets, which issue their own statements on the same connection. Returns
	 * false when the table is empty and stops at the first server that fails.
	 */
	public static boolean resetDBProperties(AgConnection dbConn, String dbName, String sdbName)
        throws SQLException, IOException
    {
		boolean bRet = false;
		PreparedStatement dbStmt = null;
		ResultSet rs = null;
		Vector serverNames = new Vector();
		Vector clusterIDs = new Vector();
		String serverName = null;
		Integer clusterID = null;
		int i = 0;

        try
        {
            dbStmt = dbConn.prepareStatement(s_QUERY_ALL_SERVERS_AND_CLUSTERS);
            rs = dbStmt.executeQuery();
            while(rs.next())
            {
				clusterIDs.addElement(new Integer(rs.getInt(1)));
                serverNames.addElement(rs.getString(2));
            }
        }
		finally
        {
            if(rs != null)
                rs.close();
            if(dbStmt != null)
                dbStmt.close();
        }

		for(i=0; i<serverNames.size(); i++)
        {
            serverName = (String)serverNames.elementAt(i);
            clusterID = (Integer)clusterIDs.elementAt(i);
            bRet = resetDBProperties(dbConn, clusterID.intValue(), serverName,dbName, sdbName);
            if(bRet == false)
                break;
        }
		return bRet;
    }

	/**
	 * getPropertiesHelper inserts a row built from the defaults when none exists, so this method
	 * can create a row before it resets it.
	 */
	public static boolean resetDBProperties(AgConnection dbConn, int clusterID, String serverName, String dbName, String sdbName)
        throws SQLException,IOException
    {
		PropertiesHelper ph = getPropertiesHelper(dbConn, clusterID, serverName);
		if(null != ph) {
			// Every flag is true, so both the normal and system halves of min and max are reset
			// for the database given.
			return ph.resetDBProperties(dbConn, true, true, true,true,dbName,sdbName);
		}
		return false;
    }

    /**
     * Callers such as saveClusterProperties and dissolveCluster pass the returned tree to
     * mergeProperties or updateProperties, which modify the tree they are given.
     */
    public AgMetaData getPropertiesMeta()
    {
        // Make a copy so only the helper class can set the value
        return (AgMetaData)m_properties.clone();
    }

    public AgMetaData getClusterPropertiesMeta()
    {
		return PropertiesHelper.getClusterPropsMeta(this.m_properties);
    }

	/**
	 * Copies the overridable names, shared names and orb key, plus every LDAP entry. It then makes
	 * sure an orb key entry exists, so the cluster view always carries one.
	 */
	public static AgMetaData getClusterPropsMeta(AgMetaData inProps)
	{
        AgMetaData retMeta = getPropsMeta( PropertiesHelper.getClusterPropertyNames(), inProps);
		return checkOrbKey(retMeta);
	}

	/**
	 * Scans every top-level Property, case-insensitively. If no orb key is found, it appends one
	 * with a fixed default value, and it modifies and returns the tree it was passed.
	 */
	private static AgMetaData checkOrbKey(AgMetaData inProps)
	{
		AgMetaData meta = null;
        String propName = null;
        boolean hasOrbKey = false;
		// Cycle through all the children
		for( meta = inProps.getFirstChild();
			 null != meta;
			 meta = meta.getNextMetaData())
        {
            String type = meta.getType();
            if ( type.equalsIgnoreCase("Property") ) {
				propName = meta.getStringValue("Name");
				if ( propName.equalsIgnoreCase(PROP_ORBKEY) ) {
                    hasOrbKey = true;
				}
			}
		}

		if ( hasOrbKey == false ) {
            AgMetaData child = inProps.addChild();
            child.setType("Property");
            child.setValue("Name", PROP_ORBKEY);
            child.setValue("Value", "ObjectEra_Jbroker");
        }

    	return inProps;
	}

    public AgMetaData getClusterServerPropertiesMeta()
    {
		return PropertiesHelper.getClusterServerPropsMeta(this.m_properties);
    }

    /**
     * The cluster-server view: server and overridable names plus the LDAP entries. Unlike the
     * cluster view, no orb key default is added.
     */
    public static AgMetaData getClusterServerPropsMeta(AgMetaData inProps)
    {
        return getPropsMeta( PropertiesHelper.getClusterServerPropertyNames(), inProps);
    }


	/**
	 * This method copies the properties named in propNames from inProps
	 * into a new metadata, followed by all LDAP properties except the
	 * LDAP server list, and returns the new metadata.
	 *
	 * @param propNames
	 * @param inProps
	 * @return
	 */
	protected static AgMetaData getPropsMeta( String[] propNames, AgMetaData inProps)
    {
		int i = 0;
		AgMetaData retMeta = new AgMetaData();

		for ( i = 0; i < propNames.length; i++ )
		{
            // Matches the name case-insensitively, takes the first match only, and writes the name
            // back in the case used by the propNames array.
            AgMetaData childProp = inProps.findChildIgnoreCase("Property", "Name", propNames[i]);
            if ( null != childProp)
            {
                AgMetaData child = retMeta.addChild();
                String value = childProp.getStringValue("Value");
                child.setType("Property");
                child.setValue("Name", propNames[i]);
                child.setValue("Value", value);
            }
		}

		AgMetaData meta = null;
        String property = null;
        String value = null;
		// Cycle through all the children of the local metadata
		for( meta = inProps.getFirstChild();
			 null != meta;
			 meta = meta.getNextMetaData())
        {
            // Every top-level child is tested, whatever its type, so each must carry a Name. The
            // LDAP server list is excluded because the cluster view already copies it from the
            // shared names. The cluster-server view does not contain it at all.
            property= meta.getStringValue("Name");
			if (( property.startsWith("com.syrorio.srv.LDAP") ) &&
				( !property.equalsIgnoreCase(PROP_LDAP_SERVERS) ))
			{
					value = meta.getStringValue("Value");
	                AgMetaData child = retMeta.addChild();
					child.setType("Property");
					child.setValue("Name", property);
					child.setValue("Value", value);
        		}
    	}

		return retMeta;
	}

    public Timestamp getDateCreated()
    {
        return this.m_dateCreated;
    }

    public Timestamp getDateModified()
    {
        return this.m_dateModified;
    }

	protected static String[] getClusterPropertyNames()
	{
		int i = 0;

		// With 8 overridable and 36 shared names the array holds 45 entries. Indexes 0 to 7 are
		// overridable, 8 to 43 are shared, and 44 is the orb key.
		String[] retProps = new String[g_overridablePropNames.length +
										g_sharedPropNames.length +
										1];
		for ( i = 0; i < g_overridablePropNames.length; i++ )
		{
            retProps[i] = g_overridablePropNames[i];
		}

		int j = 0;
		while ( j < g_sharedPropNames.length )
		{
            retProps[i] = g_sharedPropNames[j];
            j++;
			i++;
		}

		retProps[i] = PROP_ORBKEY;

		return retProps;
	}

	/**
	 * The shared names double as the read-only set. They are returned through StringMisc.clone.
	 */
	protected static String[] getReadOnlyPropertyNames()
	{
		return StringMisc.clone(g_sharedPropNames);
	}

	protected static String[] getClusterServerPropertyNames()
	{
		int i = 0;
		int j = 0;

		// With 23 server and 8 overridable names the array holds 31 entries, server names first.
		String[] retProps = new String[g_serverPropNames.length + g_overridablePropNames.length];

		for ( i = 0; i < g_serverPropNames.length; i++ )
		{
            retProps[i] = g_serverPropNames[i];
		}

		j = 0;
		while ( j < g_overridablePropNames.length )
		{
            retProps[i] = g_overridablePropNames[j];
            j++;
			i++;
		}

		return retProps;
	}

	public static String[] getMasterInitPropNames()
	{
        return StringMisc.clone(g_masterInitPropNames);
	}

	public static String[] getLocalPropNames()
	{
        return StringMisc.clone(g_allLocalPropNames);
	}

	/**
	 * The match is exact and case-sensitive, against bare names without the http-server. prefix.
	 */
	public static boolean isLocalProperty(String propName)
	{
		if ( g_localpropNames.contains(propName) )
			return true;

		return false;
	}

	/**
	 * The existence check uses the name rewritten with the tree's admin port. update and insert
	 * receive the raw name because they apply the same rewrite themselves. When a row exists, this
	 * helper's values override the stored ones and stored-only entries are kept.
	 */
	public boolean save (AgConnection dbConn)
        throws SQLException, IOException
    {
		String serverName = encodeName(m_serverName, m_properties);
		// get the existing properties
        AgMetaData props = checkPropertiesExist(dbConn, this.m_clusterID, serverName);
        if ( null != props )
        {
            AgMetaData mergedProps = PropertiesHelper.mergeProperties(this.m_properties, props);
            return updateProperties(dbConn, this.m_clusterID, this.m_serverName, mergedProps);
        }

        // Get the current date
        Timestamp dateCreated = DBMisc.getTimeStamp(null);

        // On first save the tree is stored as is, without the defaults merge that the cluster save
        // methods apply.
        return insertProperties(dbConn, this.m_clusterID, this.m_serverName, dateCreated, this.m_properties);
    }

	/**
	 * If the row exists, it merges and updates it, then pushes this helper's values into every
	 * other server row of the cluster except _SHARED_. If the row is new, it inserts this helper's
	 * values over the defaults and pushes nothing.
	 */
	public boolean saveClusterProperties(AgConnection dbConn)
        throws SQLException, IOException
    {
        try {
			String serverName = encodeName(m_serverName, m_properties);
			// get the existing properties
            AgMetaData existProps = checkPropertiesExist(dbConn, this.m_clusterID, serverName);
            if ( null != existProps )
            {
                AgMetaData mergedProps = PropertiesHelper.mergeProperties(this.m_properties, existProps);
                boolean status = updateProperties(dbConn, this.m_clusterID, this.m_serverName, mergedProps);
                if ( !status )
                    return status;

				// The server list is read after this row's update. getPropertiesHelper below may
				// insert rows for names it cannot find.
				Enumeration serverNames = PropertiesHelper.getClusterServers(dbConn,this.m_clusterID);
				new Properties();

				if ( null != serverNames )
				{
					while ( serverNames.hasMoreElements())
					{
						serverName = (String)serverNames.nextElement();
						if ( serverName.equalsIgnoreCase(PropertiesHelper.s_SHARED) )
							continue;

						PropertiesHelper ph = getPropertiesHelper(dbConn, this.m_clusterID, serverName);
						if ( null == ph )
    						continue;

						AgMetaData servProps = ph.getPropertiesMeta();
						// The member's own tree is the merge target, so the member keeps its
						// entries that this helper does not carry.
						AgMetaData newProps = PropertiesHelper.mergeProperties(this.m_properties, servProps);
						// The first member whose update fails ends the push. Members already
						// updated keep their new values.
						if (!updateProperties(dbConn, this.m_clusterID, serverName, newProps))
							return false;
					}
					return true;
				}
				return true;
            }

			// get default properties
			AgMetaData defaultProps = PropertiesHelper.getDefaultProperties(dbConn,this.m_clusterID, this.m_serverName);
            // For a cluster member, the defaults already carry the cluster's shared values, and
            // this helper's values are laid over both.
            AgMetaData mergedProps = PropertiesHelper.mergeProperties(this.m_properties, defaultProps);

            // Get the current date
            Timestamp dateCreated = DBMisc.getTimeStamp(null);

            return insertProperties(dbConn, this.m_clusterID, this.m_serverName, dateCreated, mergedProps);
        } catch (SQLException ex) {
            throw ex;
        } catch (IOException ex) {
			throw ex;
        }
	}

	/**
	 * Same flow as saveClusterProperties, except that only this server's row is written and
	 * nothing is pushed to other members.
	 */
	public boolean saveClusterServerProperties(AgConnection dbConn)
        throws SQLException, IOException
    {
        try {
			String serverName = encodeName(m_serverName, m_properties);
			// get the existing properties
            AgMetaData existProps = checkPropertiesExist(dbConn, this.m_clusterID, serverName);
            if ( null != existProps )
            {
                AgMetaData mergedProps = mergeProperties( this.m_properties, existProps);
                boolean status = updateProperties(dbConn, this.m_clusterID, this.m_serverName, mergedProps);
                if ( !status )
                    return status;
				return true;
            }

			// get default properties
			AgMetaData defaultProps = PropertiesHelper.getDefaultProperties(dbConn,this.m_clusterID, this.m_serverName);
            AgMetaData mergedProps = PropertiesHelper.mergeProperties(this.m_properties, defaultProps);

            // Get the current date
            Timestamp dateCreated = DBMisc.getTimeStamp(null);

            return insertProperties(dbConn, this.m_clusterID, this.m_serverName, dateCreated, mergedProps);
        } catch (SQLException ex) {
            throw ex;
        } catch (IOException ex) {
			throw ex;
        }
	}

	/**
	 * this method converts Properties object into metadata.
	 * For example, Properties object from the server will look like the following:
	 *
	 *		http-server.com.sssw.srv.maxDBConnections=25
	 *
	 * With prefix substraction it transforms into:
	 *		com.syrorio.srv.maxDBConnections=25
	 *
	 * And transformed into metadata object:
	 *		<Property Name='com.syrorio.srv.maxDBConnections' Value='25'
     * </Property>
	 *
	 * The method also looks at the passed Properties object and
	 * selects only those properties whose names are defined in
	 * g_propNames, or LDAP properties whose prefix is defined there.
	 *
	 * @param props
	 * @return
	 */
	private AgMetaData toMeta(Properties props)
	{
		AgMetaData propsMeta = new AgMetaData();
        AgMetaData meta = null;

        String propName = null;
        String propValue = null;

        // The prefix length is 12. For example, http-server.Jdbc.URL becomes Jdbc.URL.
        final int index = s_cmdid.length();

		// Cycle through all the properties
		Enumeration e = props.propertyNames();
		while (e.hasMoreElements())
		{
            propName = (String)e.nextElement();
            // The prefix text itself is not checked. Any name longer than 12 characters loses its
            // first 12 characters and is kept only if the remainder passes the filters below.
            if ( index >= propName.length() )
                continue;

			// skip prefix
            String property = propName.substring(index);

            // check if it is the one we are looking for
			if ( !g_propNames.contains(property) ) {
				if ( property.startsWith("com.syrorio.srv.LDAP") ) {
					// Example: com.syrorio.srv.LDAPUserDN.1 has its first dot after the LDAP part
					// just before the 1. The text up to that dot is a listed prefix, so the entry
					// is kept.
					int idx = property.indexOf('.', "com.syrorio.srv.LDAP".length());
					// Skips a name with no dot after the LDAP part, and a name that ends right at
					// that dot, such as com.syrorio.srv.LDAPUserDN. with nothing after it.
					if ( ( idx == -1 ) || ( idx == property.length() -1) )
						continue;

					if ( ! g_propNames.contains(property.substring(0,idx+1)))
						continue;
				}
				else
					continue;
			}

            // get the value of this prop
            propValue = (String)props.get(propName);

            // Add the property
            meta = propsMeta.addChild();
            // The value is read by the full prefixed key, and the stored Name is the stripped key.
            meta.setType("Property");
            meta.setValue("Name", property);
            meta.setValue("Value", propValue);
        }

        return propsMeta;
    }

    /**
     * serverName must already be encoded as stored. Returns null when there is no row or when the
     * blob is NULL or empty. The read buffer is the exact stored size, without lookup's rounding.
     */
    private static AgMetaData checkPropertiesExist(AgConnection dbConn, int clusterID, String serverName)
        throws SQLException, IOException
    {
        PreparedStatement dbStmt = null;
        ResultSet rs = null;
        InputStream in = null;
        AgMetaData propsMeta = null;
        int size = 0;

        try
        {
            // query the server
            dbStmt = dbConn.prepareStatement(s_SELECT_PROPS);
            dbStmt.setInt(1, clusterID);
            dbStmt.setString(2, serverName);

            rs = dbStmt.executeQuery();
            if(rs.next())
            {
                // get the size of the stream
                size = rs.getInt(1);
				in = rs.getBinaryStream(2);
                // wasNull reports on the last column read, the blob, so it has to come after
                // getBinaryStream.
                if ( !(rs.wasNull()) && ( size > 0 ) )
                {
    				AgByteBuffer bytebuf = new AgByteBuffer(in, size);
    				ByteBufferInputStream bin = new ByteBufferInputStream(bytebuf);
    				propsMeta = MetaDataParser.fromStreamNE(bin);
                }

                // The stream is closed before the finally block closes the result set that owns
                // it.
                if(null != in)
                    in.close();
            }
        }
        finally
        {
            if ( rs != null )
                rs.close();
            if ( dbStmt != null )
                dbStmt.close();
        }
        return propsMeta;
    }


    /**
     * The row key is rewritten with the tree's admin port before binding. A null tree is stored as
     * size 0 with a NULL blob, which the readers treat as no properties. DateModified is left
     * unset.
     */
    public static boolean insertProperties(AgConnection dbConn,
                                                int clusterID,
                                                String serverName,
                                                Timestamp dateCreated,
                                                AgMetaData propsMeta)
        throws SQLException, IOException
    {
        PreparedStatement dbstmt = null;
        int size = 0;

		serverName = encodeName(serverName, propsMeta);

        try
        {
            dbstmt = dbConn.prepareStatement(s_INSERT_PROPS);
            dbstmt.setInt(1, clusterID);
            dbstmt.setString(2, serverName);

            dbstmt.setTimestamp(3, dateCreated);

            if ( null == propsMeta)
			{
				// no properties - store null
				dbstmt.setInt(4, size);
				dbstmt.setNull(5, java.sql.Types.LONGVARBINARY);
			}
            else
			{
				AgByteBuffer bytebuf = MetaDataStreamer.toByteBuffer(propsMeta, null, 0);
				ByteBufferInputStream bin = new ByteBufferInputStream(bytebuf);
				// get the size of the stream
				size = bin.size();
				// The size column holds the exact serialized length. The readers use it to size
				// their buffers and treat 0 as empty.
				dbstmt.setInt(4, size);
				dbstmt.setBinaryStream(5, bin, size);
			}

            int rc = dbstmt.executeUpdate();
            // The connection decides whether the row count rc counts as success.
            return dbConn.checkInsertRowCount(rc);
        }
        finally
        {
            if (null != dbstmt)
                dbstmt.close();
        }
    }

    /**
     * This method updates the properties of the record in the database table
     * with ClusterID = clusterID and ServerName = serverName.
     *
     * @param dbConn - dbConn to use for all db operations
     * @param clusterID - cluster id
     * @param serverName - name of the server
     * @param propsMeta - properties to store
     *
     * @exception SQLException - If database problem occurs
     * @exception IOException - if streaming problem occurs
     *
     */
    public static boolean updateProperties(AgConnection dbConn, int clusterID,  String serverName, AgMetaData propsMeta)
        throws SQLException, IOException
    {
        // Like insertProperties, it rewrites the key with the tree's admin port. So when that port
        // differs from the port in the stored key, the WHERE clause targets a different row.
        PreparedStatement dbstmt = null;
        int size = 0;

		serverName = encodeName(serverName, propsMeta);

        try
        {
            dbstmt = dbConn.prepareStatement(s_UPDATE_PROPS);

            if ( null != propsMeta)
			{
               	AgByteBuffer bytebuf = MetaDataStreamer.toByteBuffer(propsMeta, null, 0);
				ByteBufferInputStream bin = new ByteBufferInputStream(bytebuf);
				// get the size of the stream
				size = bin.size();

                dbstmt.setInt(1, size);
				dbstmt.setBinaryStream(2, bin, size);
			}
            else
			{
				// no properties - store null
				dbstmt.setInt(1, size);
				dbstmt.setNull(2, java.sql.Types.LONGVARBINARY);
			}

            // Every successful rewrite stamps the modification time with the current time.
            Timestamp dateModified = DBMisc.getTimeStamp(null);
            dbstmt.setTimestamp(3, dateModified);

            dbstmt.setInt(4, clusterID);
            dbstmt.setString(5, serverName);

            int rc = dbstmt.executeUpdate();
            return dbConn.checkUpdateRowCount(rc);
        }
        finally
        {
            if (null != dbstmt)
                dbstmt.close();
        }
    }

	/**
	 * Changes only an existing Property in an existing row. A missing row or a missing Property
	 * returns false, and nothing is added.
	 */
	private static boolean updateProperty(AgConnection dbConn, int clusterID, String serverName, String propName, String propValue)
        throws SQLException, IOException
    {
		boolean bRet = false;
		AgMetaData meta = checkPropertiesExist(dbConn, clusterID, serverName);
		if(meta != null)
		{
			AgMetaData metaProp = meta.findChildIgnoreCase("Property", "Name", propName);
			if(metaProp != null)
			{
				metaProp.setValue("Value", propValue);
				bRet = updateProperties(dbConn, clusterID, serverName, meta);
			}
		}
		return bRet;
	}

	/**
	 * Sets one property in every row. The _DEFAULTS_ row is included only when bServerDefault is
	 * true. Returns false for an empty table. A row without the property makes updateProperty
	 * return false, which ends the loop and becomes the result.
	 */
	public static boolean updatePropertyAll(AgConnection dbConn, String propName, String propValue, boolean bServerDefault)
        throws SQLException, IOException
    {
		boolean bRet = false;
		PreparedStatement dbStmt = null;
		ResultSet rs = null;
		Vector serverNames = new Vector();
		Vector clusterIDs = new Vector();
		String serverName = null;
		Integer clusterID = null;
		int i = 0;

        try
        {
            dbStmt = dbConn.prepareStatement(s_QUERY_ALL_SERVERS_AND_CLUSTERS);
            rs = dbStmt.executeQuery();
            while(rs.next())
            {
				// bRet stays true when the only rows are skipped. For example, with only the
				// defaults row and bServerDefault false, the method returns true and changes
				// nothing.
				bRet = true;
                // collect the clusterIDs and server names
				clusterIDs.addElement(new Integer(rs.getInt(1)));
                serverNames.addElement(rs.getString(2));
            }
        }
        finally
        {
            if(rs != null)
                rs.close();
            if(dbStmt != null)
                dbStmt.close();
        }

		for(i=0; i<serverNames.size(); i++)
        {
            serverName = (String)serverNames.elementAt(i);
            clusterID = (Integer)clusterIDs.elementAt(i);
			if ( !(serverName.equalsIgnoreCase(PropertiesHelper.s_DEFAULT_PROPS)) ||
					( bServerDefault == true))
			{
				bRet = updateProperty(dbConn, clusterID.intValue(), serverName, propName, propValue);
				if(!bRet)
					break;
			}
        }
		return bRet;
    }

    /**
     * This method delete the records from the database table
     * with ClusterID = clusterID and ServerName = serverName.
     *
     * @param dbConn - dbConn to use for all db operations
     * @param clusterID - cluster id
     * @param serverName - name of the server
     *
     * @exception SQLException - If database problem occurs
     * @exception IOException - if streaming problem occurs
     *
     */
    public static boolean deleteProperties(AgConnection dbConn, int clusterID,  String serverName)
        throws SQLException, IOException
    {
        // The server name is bound as given, not encoded, so callers must pass the stored key.
        PreparedStatement dbstmt = null;

        try
        {
            dbstmt = dbConn.prepareStatement(s_DELETE_PROPS);
            dbstmt.setInt(1, clusterID);
            dbstmt.setString(2, serverName);
            int rc = dbstmt.executeUpdate();
            return dbConn.checkDeleteRowCount(rc);
        }
        finally
        {
            if (null != dbstmt)
                dbstmt.close();
        }
    }

	/**
	 * For each member except _SHARED_, it copies the member's tree onto the same name at cluster
	 * -1 and then deletes the cluster row. The copy is an UPDATE, so it needs an existing cluster
	 * -1 row that the row-count check accepts. The _SHARED_ row stays. A cluster with no rows
	 * returns false.
	 */
	public static boolean dissolveCluster(AgConnection dbConn, int clusterID)
        throws SQLException, IOException
    {
		Enumeration serverNames = getClusterServers(dbConn, clusterID);
		String serverName = null;

		PropertiesHelper clph = null;
		boolean bRet = false;

		while ( serverNames.hasMoreElements() )
		{
			serverName = (String)serverNames.nextElement();
			if ( serverName.equalsIgnoreCase(PropertiesHelper.s_SHARED) )
				continue;
			clph = null;
			clph = PropertiesHelper.getPropertiesHelper(dbConn, clusterID, serverName);
			if ( clph != null )
			{
				AgMetaData clmeta = clph.getPropertiesMeta();
				// The tree is rewritten under cluster -1 before the cluster row is deleted, so a
				// failed copy leaves the member in the cluster.
				bRet = updateProperties(dbConn, -1, serverName, clmeta);
				if ( !bRet )
					return bRet;
			}

			bRet = deleteProperties(dbConn, clusterID, serverName);
			if ( !bRet )
				break;
		}
		return bRet;
	}

	/**
	 * Deletes every row of the cluster, _SHARED_ included. Each delete's result is ignored.
	 */
	public static void deleteClusterProperties(AgConnection dbConn, int clusterID)
        throws SQLException, IOException
	{
		Enumeration serverNames = getClusterServers(dbConn, clusterID);
		String serverName = null;

		PropertiesHelper ph = null;

		while ( serverNames.hasMoreElements() )
		{
			serverName = (String)serverNames.nextElement();
			deleteProperties(dbConn,clusterID, serverName);
		}
	}

    /**
     * A server that is not a confirmed cluster member is looked up at cluster -1.
     */
    public static PropertiesHelper lookup(AgConnection dbConn, String serverName)
        throws SQLException, IOException
    {
        int clusterID = PropertiesHelper.getClusterID(dbConn, serverName);
        return PropertiesHelper.lookup(dbConn, clusterID, serverName);
    }

    /**
     * Returns null when no row matches. A row whose blob is NULL or empty still produces a helper,
     * but with null properties. The stored helper's name is the encoded name.
     */
    public static PropertiesHelper lookup(AgConnection dbConn, int clusterID, String serverName)
        throws SQLException, IOException
    {
        PropertiesHelper oh = null;
        PreparedStatement dbstmt = null;
        ResultSet rs = null;
        InputStream in = null;
        AgMetaData propsMeta = null;
        int size = 0;

		// The single-argument form only strips :80. Unlike the writers, it does not apply the
		// tree's admin port.
		serverName = encodeName(serverName);
        try
        {
            // query the server
            dbstmt = dbConn.prepareStatement(s_SELECT_PROPS);
            dbstmt.setInt(1, clusterID);
            dbstmt.setString(2, serverName);

            rs = dbstmt.executeQuery();
            boolean rowPresent = rs.next();
            if(rowPresent)
            {
                // get the size of the stream
                size = rs.getInt(1);
			    in = rs.getBinaryStream(2);
                if ( !(rs.wasNull()) && ( size > 0 ) )
		        {
				    // the buffer size value should be one of the predetermined values:
                    // 4k, 8k,... up to a max of 64,kbytes
				    int bufLen = roundUp(size, 1024*4);
    				AgByteBuffer bytebuf = new AgByteBuffer(in, bufLen);
                    ByteBufferInputStream bin = new ByteBufferInputStream(bytebuf);
    				propsMeta = MetaDataParser.fromStreamNE(bin);
                }

                if(null != in)
                    in.close();

                // get the date created and date modified
                Timestamp dateCreated = rs.getTimestamp(3);
                Timestamp dateModified = rs.getTimestamp(4);

                // Both timestamps are taken from the row, so the helper reports the stored
                // creation and modification times.
                oh = new PropertiesHelper(clusterID, serverName, propsMeta, dateCreated, dateModified);
            }
        }
        finally
        {
            if (rs != null)
                rs.close();

            if(null != dbstmt)
                dbstmt.close();
        }
        return oh;
    }

    public static PropertiesHelper getPropertiesHelper(AgConnection dbConn, String serverName)
        throws SQLException, IOException
    {
        int clusterID = PropertiesHelper.getClusterID(dbConn, serverName);
        return PropertiesHelper.getPropertiesHelper(dbConn, clusterID, serverName);
    }

	/**
	 * Returns null when the server is not a confirmed cluster member. Otherwise it returns the
	 * cluster's _SHARED_ row, creating it from the defaults if it is missing.
	 */
	public static PropertiesHelper getClusterPropertiesHelper(AgConnection dbConn, String serverName)
		throws SQLException, IOException
	{
		int clusterID = PropertiesHelper.getClusterID(dbConn, serverName);
		if ( clusterID != -1 )
			return PropertiesHelper.getPropertiesHelper(dbConn, clusterID, PropertiesHelper.s_SHARED);
		else
			return null;
	}

    /**
     * Never creates a row. Returns null when none exists.
     */
    public static PropertiesHelper getExistingPropertiesHelper(AgConnection dbConn, int clusterID, String serverName)
        throws SQLException, IOException
	{
		return PropertiesHelper.lookup(dbConn, clusterID, serverName);
	}

    /**
     * Returns the stored row if it exists. Otherwise it builds a tree from the defaults, overlays
     * it on any standalone row of the same name, inserts it, and returns a helper for it. The
     * result is never null, and the insert's outcome is not checked.
     */
    public static PropertiesHelper getPropertiesHelper(AgConnection dbConn, int clusterID, String serverName)
        throws SQLException, IOException
    {
        PropertiesHelper oh = null;

        oh = PropertiesHelper.lookup(dbConn, clusterID, serverName);
        if(null != oh)
        {
            // Exists already
            return oh;
        }

        // get default props
        AgMetaData newProps = PropertiesHelper.getDefaultProperties(dbConn, clusterID, serverName);
		PropertiesHelper stdoh = null;
		// For a cluster member, this finds the server's standalone tree. For clusterID -1 it
		// repeats the lookup above and finds nothing.
		stdoh = PropertiesHelper.lookup(dbConn, -1, serverName);
		if ( null != stdoh ) {
			// props stored without a cluster exist: take the cluster props
			// off the defaults and merge them into the stored props
			AgMetaData clusterProps  = PropertiesHelper.getClusterPropsMeta(newProps);
			// Only the cluster subset of the defaults overrides the standalone tree. The server's
			// own settings, such as ports, keep their standalone values.
			newProps = PropertiesHelper.mergeProperties(clusterProps,
														stdoh.getPropertiesMeta());
		}

        // Get the current date
        Timestamp dateCreated = DBMisc.getTimeStamp(null);

        // Save the new entry
        PropertiesHelper.insertProperties(dbConn, clusterID, serverName, dateCreated, newProps);

        // The modification time is null because the row has only just been inserted.
        oh = new PropertiesHelper(clusterID, serverName, newProps, dateCreated, null);

        return oh;
    }

	/**
	 * Falls back to an older row keyed by the bare host. It copies that tree to a row under the
	 * given name, then returns that row through getPropertiesHelper, which creates it from the
	 * defaults if the copy did not.
	 */
	public static PropertiesHelper getPropertiesHelperMigrate(AgConnection dbConn, String serverName)
        throws SQLException, IOException
    {
        int clusterID = PropertiesHelper.getClusterID(dbConn, serverName);
		PropertiesHelper oh = PropertiesHelper.getExistingPropertiesHelper(dbConn, clusterID, serverName);
		if (oh != null )
			return oh;

		// Any existing port is replaced with 80 and then stripped. For example, host:8080 is
		// looked up as host.
		oh = PropertiesHelper.getExistingPropertiesHelper(dbConn, clusterID, encodeName(serverName,80));
		if ( oh != null ) {
			AgMetaData props = oh.getPropertiesMeta();
			// Get the current date
	        Timestamp dateCreated = DBMisc.getTimeStamp(null);
			PropertiesHelper.insertProperties(dbConn, clusterID, serverName, dateCreated, props);
		}
		return PropertiesHelper.getPropertiesHelper(dbConn, clusterID, serverName);
    }

	/**
	 * Creates the AgProperties table from the schema file's table definition and, when asked,
	 * records it in the stored database schema. It then loads the props file into the _DEFAULTS_
	 * row at cluster -1. SQL, IO and runtime exceptions pass through, and other exceptions are
	 * wrapped in an IOException.
	 */
	public static void createTable(AgConnection dbConn, String dbSchemaFile, String propsFile, String masterDBName, boolean updateDBMeta)
		throws SQLException, IOException
	{
		// Add the properties stuff to the schema
        try {
            // Any failure here, from schema load to properties load to save, is passed on to
            // the caller.
            AgMetaData inputSchema = MetaDataParser.fromFileNE(dbSchemaFile);
			AgMetaData propsTableMeta = DBDatabase.getTable(inputSchema, s_AGPROPS_TABLE);

            // Without a matching table in the schema file, no table is created, but the defaults
            // row is still saved.
            if ( null != propsTableMeta) {
				PvDatabase.createTable(dbConn, propsTableMeta);
	            if ( updateDBMeta ) {  // the caller decides if InfoHelper should be updated or not.
					AgMetaData dbSchema = PvDBMeta.getDatabaseSchema(dbConn);
					dbSchema.appendTail(propsTableMeta);
				    InfoHelper.updateSchema(dbConn, masterDBName, dbSchema);
                }
            }

			Properties props = new Properties();
			FileInputStream fin = new FileInputStream(propsFile);
			props.load(fin);
			fin.close();

            // toMeta filters the file, so only grouped property names and admin port reach the
            // defaults row. save merges into an existing defaults row instead of replacing it.
            PropertiesHelper ph = new PropertiesHelper( -1, PropertiesHelper.s_DEFAULT_PROPS, props);
            ph.save(dbConn);
        }
		catch (Exception e) {
			if (e instanceof SQLException)
				throw (SQLException)e;
			if (e instanceof IOException)
				throw (IOException)e;
			if (e instanceof RuntimeException)
				throw (RuntimeException)e;
			throw new IOException(e.toString());
		}
	}

	/**
	 * For each name in g_localPropNames that has a prefixed value in props, it appends a Property
	 * child to storedMeta and returns storedMeta. It does not look for an existing child with the
	 * same name first.
	 */
	public static AgMetaData mergeStoredAndLocalProperties(AgMetaData storedMeta, DaemonProperties props)
	{
		int i = 0;
		for ( i = 0; i < g_localPropNames.length; i++ )
		{
			String propName = g_localPropNames[i];
			String propValue = (String)props.get(s_cmdid + propName);
			if(null != propValue)
            {
                AgMetaData child = storedMeta.addChild();
                child.setType("Property");
                child.setValue("Name", propName);
                child.setValue("Value", propValue);
            }
		}

    	return storedMeta;
	}

	/**
	 * Keys keep the http-server. prefix in both objects. Local values replace stored ones, first
	 * for the full local list and then for the overridable names, and storedProps is modified and
	 * returned.
	 */
	public static DaemonProperties mergeStoredAndLocalProperties(DaemonProperties storedProps, DaemonProperties props)
	{
		int i = 0;

		// First merge in all the local props
		for ( i = 0; i < g_allLocalPropNames.length; i++ )
		{
			String propName = s_cmdid + g_allLocalPropNames[i];
			String propValue = (String)props.get(propName);
			if( null != propValue)
                storedProps.put(propName, propValue);
		}

		// Then merge in the overridable props
		for ( i = 0; i < g_overridablePropNames.length; i++ )
		{
			String propName = s_cmdid + g_overridablePropNames[i];
			String propValue = (String)props.get(propName);
			if( null != propValue)
                storedProps.put(propName, propValue);
		}

    	return storedProps;
	}

	private static int roundUp(int val, int interval)
    {
        // Adds one full interval before truncating, so the result is always larger than val until
        // the 64K cap applies. For example, val 1 gives 4096 and val 4096 gives 8192.
        return Math.min(((val + interval) / interval) * interval, size64K);
    }

    // utility function to get all the server names for a cluster
	private static Enumeration getClusterServers(AgConnection dbConn, int clusterID)
        throws SQLException
    {
        // Returns names exactly as stored, _SHARED_ included. The enumeration is empty, not null,
        // when the cluster has no rows.
        PreparedStatement dbStmt = null;
        ResultSet rs = null;
        Vector serverNames = new Vector();
        String serverName = null;

        try
        {
            // select all the servers
            dbStmt = dbConn.prepareStatement(s_QUERY_SERVER_NAMES);
            dbStmt.setInt(1, clusterID);

            rs = dbStmt.executeQuery();
            while(rs.next())
            {
                // collect the server names
                serverName = rs.getString(1);
                serverNames.addElement(serverName);
            }
        }
        finally
        {
            if ( rs != null )
                rs.close();

            if ( dbStmt != null )
                dbStmt.close();
        }

		return serverNames.elements();
	}

	/**
	 * Reads the _DEFAULTS_ row at cluster -1 and returns null if it is missing or empty. For a
	 * cluster member other than _SHARED_, the cluster subset of the _SHARED_ row is laid over the
	 * defaults.
	 */
	public static AgMetaData getDefaultProperties(AgConnection dbConn, int clusterID, String serverName)
		throws SQLException, IOException
	{
        PreparedStatement dbstmt = null;
        ResultSet rs = null;
        InputStream in = null;
        AgMetaData tempProps = null;
        int size = 0;

        try
        {
            // query the server
            dbstmt = dbConn.prepareStatement(s_SELECT_PROPS);
            dbstmt.setInt(1, -1);
            dbstmt.setString(2, PropertiesHelper.s_DEFAULT_PROPS);

            rs = dbstmt.executeQuery();
            if(rs.next())
            {
                // get the size of the stream
                size = rs.getInt(1);
			    in = rs.getBinaryStream(2);
                // The buffer is sized with roundUp as in lookup, but this read is not the one
                // checkPropertiesExist uses.
                if ( !(rs.wasNull()) && ( size > 0 ) )
		        {
				    // the buffer size value should be one of the predetermined values:
                    // 4k, 8k,... up to a max of 64,kbytes
				    int bufLen = roundUp(size, 1024*4);
    				AgByteBuffer bytebuf = new AgByteBuffer(in, bufLen);
                    ByteBufferInputStream bin = new ByteBufferInputStream(bytebuf);

					tempProps = MetaDataParser.fromStreamNE(bin);
                }
                if(null != in)
                    in.close();
            }
        }
        finally
        {
            if (rs != null)
                rs.close();

            if(null != dbstmt)
                dbstmt.close();
        }

		// Default
		if ( ( clusterID == -1 ) ||
				( serverName.equalsIgnoreCase(PropertiesHelper.s_SHARED) ) )
			return tempProps;

		// have the default, get the shared props for a cluster member
		PropertiesHelper ph = PropertiesHelper.getPropertiesHelper(dbConn, clusterID, PropertiesHelper.s_SHARED);
		// getPropertiesHelper for _SHARED_ calls back into this method. That call returns the
		// plain defaults because of the _SHARED_ test above, so the recursion stops there.
		if ( null != ph )
		{
			// Merge shared overridable props
			AgMetaData props = ph.getPropertiesMeta();
			AgMetaData clusterProps = getClusterPropsMeta(props);
			// Shared values replace default values with the same name, and shared-only names are
			// added.
			tempProps = PropertiesHelper.mergeProperties(clusterProps,tempProps);
		}

		return tempProps;
	}

	/**
	 * Reads the cluster ID from the first AgClusterEnv row, then confirms that this server's host
	 * and port appear in AgServer for that cluster. Returns -1 when there is no cluster row or
	 * when the server is not listed.
	 */
	public static int getClusterID(AgConnection dbConn, String serverName)
		throws SQLException
	{
		PreparedStatement dbstmt = null;
        ResultSet rs = null;
        int clusterID = -1;

        try
        {
            // query the server
            dbstmt = dbConn.prepareStatement(s_SELECT_CLUSTER_ENV);

            rs = dbstmt.executeQuery();
            boolean rowPresent = rs.next();
            if(rowPresent)
            {
                // get the clusterID
                clusterID = rs.getInt(1);
			}
		}
        finally
        {
            if (rs != null)
                rs.close();

            if ( null != dbstmt )
                dbstmt.close();
        }

		if ( clusterID == -1 ) {
			return clusterID;
		}
		else {
        	boolean found = false;

        	String serverHost = serverName;
        	// A name without a colon is checked as port 80. For example, host:9090 is checked as
        	// host and 9090, and host alone as host and 80.
        	String serverPort = "80";
			try
			{
                // query the server
                dbstmt = dbConn.prepareStatement(s_SELECT_SERVER);

				dbstmt.setInt(1, clusterID);
				int index = serverName.lastIndexOf(':');
				if ( index != -1 ) {
					serverHost = serverName.substring(0, index);
					serverPort = serverName.substring(index+1, serverName.length());
                }
	            dbstmt.setString(2,serverHost);
				// A port part that is not a number makes parseInt throw NumberFormatException,
				// which propagates to the caller.
				int port = Integer.parseInt(serverPort);
    	        dbstmt.setInt(3,port);

                rs = dbstmt.executeQuery();
                if(rs.next())
					found = true;

			}
			finally
            {
                if (rs != null)
                    rs.close();

                if ( null != dbstmt )
                    dbstmt.close();
            }

            // Membership depends only on whether a matching AgServer row exists. The row's
            // contents are not read.
            return (found) ? clusterID : -1;
		}
    }

	// merge the NEW or CHANGED properties from the caller into
	// the properties obtained from the db, return the result
	private static AgMetaData mergeProperties(AgMetaData srcMeta, AgMetaData destMeta)
	{
		// Merges every Property in srcMeta into destMeta, matching names case-insensitively
		// against children of any type. For example, src {A=1, B=2} into dest {a=0, C=3} gives
		// {a=1, C=3, B=2}, with dest keeping its own name case. Only Name and Value are copied,
		// not child nodes, and destMeta is modified and returned.
		AgMetaData srcChild = null;
        AgMetaData destChild = null;
        boolean modified = false;

		// Cycle through all the children
		for( srcChild = srcMeta.getFirstChild();
			 null != srcChild;
			 srcChild = srcChild.getNextMetaData())
		{
			String type = srcChild.getType();
			if ( type.equalsIgnoreCase("Property") )
			{
				String srcPropName = srcChild.getStringValue("Name");
				String srcPropValue = srcChild.getStringValue("Value");

				// now cycle through the destination metadata
				for( destChild = destMeta.getFirstChild();
			 		null != destChild;
			 		destChild = destChild.getNextMetaData())
				{
    				String propName = destChild.getStringValue("Name");
					// Every destination child is expected to carry a Name. Only the first match is
					// updated.
					if ( propName.equalsIgnoreCase(srcPropName) )
					{
						// found it, set it and get outta here
						destChild.setValue("Value", srcPropValue);
						modified = true;
						break;
					}
        		}

				// merge in new nodes
				if ( !modified )
				{
					// Add the property to the original database version
					AgMetaData newChild = destMeta.addChild();
					newChild.setType("Property");
					newChild.setValue("Name", srcPropName);
					newChild.setValue("Value", srcPropValue);
				}

				// Reset for the next source property, so a match for one name does not stop a
				// later name from being appended.
				modified = false;
			}
		}

		return destMeta;
	}

	/**
	 * Writes straight to standard output. The command-line tool reports everything through this
	 * method.
	 */
	static void vdp(String s)
	{
		System.out.println(s);
	}

    /**
     * Reads the switches into the static fields and checks them. It exits with 0 after usage, 1
     * without -s, 2 without -p, 3 when the file is missing and 4 when it cannot be loaded. It then
     * takes the database settings from prefixed keys in the props file.
     */
    static void parseArgs(String[] args)
    {
		String str;

	    AgoCmdLine cmdline = AgoCmdLine.getCmdLine(args, "?", "scpoUP");

		if ( null != ( str = cmdline.getSwitchString('s') ) ) {
			g_server = str;
			vdp("-s="+g_server);
		}

		if ( null != ( str = cmdline.getSwitchString('c') ) ) {
			vdp("-c="+str);
			// A value for -c that is not a number throws NumberFormatException before any other
			// check runs.
			g_clusterID = Integer.parseInt(str);
		}

		if ( null != ( str = cmdline.getSwitchString('p') ) ) {
			g_propsFile = str;
			vdp("-p="+g_propsFile);
		}

		if ( null != ( str = cmdline.getSwitchString('o') ) ) {
			g_outputFile = str;
			vdp("-o="+g_outputFile);
		}

		if ( null != ( str = cmdline.getSwitchString('U') ) ) {
			g_user = str;
			vdp("-U="+g_user);
		}

		if ( null != ( str = cmdline.getSwitchString('P') ) ) {
			g_passwd = str;
			// The password value is not echoed.
			vdp("-P=********");
		}

		if ( cmdline.hasSwitch('?') ) {
			vdp(
				"Usage :\n"+
				"\t-s <server>      - server\n"+
				"\t-c <clusterID>   - clusterID or null\n"+
				"\t-p <httpd.props> - Location of the httpd.props file\n"+
				"\t-o <output file> - output file name and path\n"+
				"\t-U <user>        - user account to login\n"+
				"\t-P <password>    - pass word for user account"
				);
			System.exit(0);
		}

		if (null == g_server) {
			vdp("** Must specify server name");
			System.exit(1);
		}

		if (null == g_propsFile) {
			vdp("** Must specify location of httpd.props file");
			System.exit(2);
		}

		File file = new File(g_propsFile);
		if (!file.exists()) {
			vdp("** Could not find httpd.props file : "+g_propsFile);
			System.exit(3);
		}

		Properties theProps = null;
        try {
            theProps = new Properties();
            theProps.load(new FileInputStream(g_propsFile));
        } catch (Exception e) {
			vdp("failed to find the httpd.props file");
			System.exit(4);
        }

        // The master database name is read from its own literal key, not built from
        // PROP_SILVERMASTER.
        g_masterdb = (String)theProps.get("http-server.com.sssw.srv.http.webmaster");
		vdp("master dbname is: "+g_masterdb);
		g_jdbcURL = (String)theProps.get("http-server.Jdbc.URL");
        vdp("jdbcURL is: "+g_jdbcURL);

		g_jdbcDriver = (String)theProps.get("http-server.Jdbc.Driver");
        vdp("jdbcDriver is: "+g_jdbcDriver);

		g_dbDriver = (String)theProps.get("http-server.DB.Driver");
        vdp("dbDriver is: "+g_dbDriver);

        g_ldsKey = (String)theProps.get("http-server.Jdbc.LDSKey");
        vdp("LDSKey is: "+g_ldsKey);
	}

	/**
	* strips the standard port 80 from a host:port server name
	*
	* @param serverName
	* @return String
	*/
    private static String encodeName(String serverName)
    {
		// Reserved names pass through unchanged. For example, host:80 becomes host, while
		// host:8080 and host stay as they are.
		if ( s_SHARED.equals(serverName) || s_DEFAULT_PROPS.equals(serverName) ) 
			return serverName;

		int index = serverName.lastIndexOf(':');
		if ( index != -1 ) {
			String portString = serverName.substring(index+1);
			serverName = serverName.substring(0,index);
			if ( portString.equals("80") )
				return serverName;
			else
				return serverName + ':' + portString;
		}
		else
			return serverName;
	}

	/**
	 * Replaces any port in the name with the given port, then applies the single-argument rule.
	 * For example, host:8080 with 80 gives host, and host with 9000 gives host:9000.
	 */
	private static String encodeName(String serverName, int port)
	{
		int index = serverName.lastIndexOf(':');
		if ( index != -1 ) {
			serverName = serverName.substring(0,index);
		}

		return encodeName(serverName + ':' + port );
	}

	/**
	 * The admin port stored in the tree decides the key's port. For example, a tree with admin
	 * port 4950 keys host:80 as host:4950. With no such entry, or with a value that reads as -1,
	 * the name keeps its own port apart from stripping :80.
	 */
	private static String encodeName(String serverName, AgMetaData props)
	{
		AgMetaData portEntry = null;
		if ( props != null )
			portEntry = props.findChildIgnoreCase("Property", "Name", PROP_SRV_PORT_ADMIN);

		if ( portEntry != null ) {
			int port = portEntry.getIntValue("Value", -1);
			if ( port != -1 ) {
				return PropertiesHelper.encodeName(serverName, port);
			}
		}
		return encodeName(serverName);
	}

    public static void main(String[] args)
    {
		// This value is passed unchanged as the flags argument of MetaDataStreamer.toFile.
		int flags = 65536;
		AgConnection dbConn = null;
		PropertiesHelper ph = null;

		AgMetaData meta = null;

		parseArgs(args);

		String resourcesDir = ".";
		String fileSep = File.separator;
		// Without a separator in the path, resourcesDir stays the current directory.
		int idx = g_propsFile.lastIndexOf(fileSep);
		if (idx != -1){
			resourcesDir = g_propsFile.substring(0, idx);
		}
		// For example, conf/httpd.props gives conf/platforms.dbl, and httpd.props with no
		// separator gives ./platforms.dbl.
		String platforms = new StringBuffer().append( resourcesDir ).append( fileSep ).append( "platforms.dbl" ).toString();
		// The platform list is loaded before the connection is created below.
		AgDBMSPlatformMgr.initialize( platforms );

		try
		{
			dbEnv env = dbEnv.create(g_masterdb, g_user, g_passwd, g_ldsKey, g_jdbcURL, g_dbDriver, null);
			dbConn = AgConnectionFactory.create(env, false);

			// getPropertiesHelper inserts a row built from the defaults when none exists, so
			// running the tool can add a row to AgProperties.
			ph  = PropertiesHelper.getPropertiesHelper(dbConn, g_clusterID, g_server);
			if ( null == ph )
			{
				vdp("AgProperties table does not contain properties for " + g_server + " and ClusterID " + g_clusterID);
				System.exit(5);
			}

			meta = ph.getPropertiesMeta();

			if ( null == meta ) {
				vdp("error getting properties for " + g_server + " and ClusterID " + g_clusterID);
				System.exit(6);
			}

			// Without -o, the output file is the server name plus .props in the current directory.
			if ( null == g_outputFile )
				g_outputFile = g_server+".props";

			MetaDataStreamer.toFile(meta, g_outputFile, null, flags);

			dbConn.close();
		}
		catch (Exception e) {

			// Any failure after argument parsing ends here with this one message, and the process
			// does not call System.exit.
			vdp("failed to get Properties from AgProperties table");
		}
    }

}
