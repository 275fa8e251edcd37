package com.syrorio.rts.adminapi;

import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoSystemDatabaseException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rts.acl.AgiPrincipalFactory;
import com.syrorio.rts.rtsutil.AgLogHelper;

import java.io.IOException;
import java.io.PrintStream;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.util.Enumeration;
import java.util.Hashtable;

//******************************************************************************
// Interface: AgiAdmServer
//
/**
  * The base Server interface. <p>
  *
  * This interface provides methods that return informational data about the
  * server in addition to the common methods from the superclass AgiAdmElement.
  */

public interface AgiAdmServer extends AgiAdmContainer, AgiPrincipalFactory
{

    /**
     * Element type name for a server. Code that tells element kinds apart by type string compares
     * against this value, so it must not change.
     */
    public static final String SERVER = "Server";

//
//  Property Definitions
//

// Property value types ***************************************

    //
    // Key = PROP_MINDBCONNS
    //       Property value returned as String
    // Key = PROP_MAXDBCONNS
    //       Property value returned as String
    // This property is server-wide
    // If Min = Max then the pool is static i.e. always this size.
    // If Min < Max then the pool grows as needed and may shrink back to Min.
    public static final String PROP_STANDARDLOGGING           =    "com.syrorio.srv.logger.logging";
    /**
     * The min/max connection note above applies to PROP_MINDBCONNS and PROP_MAXDBCONNS below, not
     * to these logging switches. Each of the three logging keys turns on one log stream (standard,
     * error and trace). Each stream has a matching log name key further down.
     */
    public static final String PROP_ERRORLOGGING              =    "com.syrorio.srv.logger.errlogging";
    /**
     * Trace logging is switched separately from standard and error logging, so it can be turned on
     * alone.
     */
    public static final String PROP_TRACELOGGING              =    "com.syrorio.srv.logger.tracelogging";
    /**
     * Lower bound of the server-wide database connection pool, kept as a String. It should not
     * exceed PROP_MAXDBCONNS. Equal values give a fixed-size pool.
     */
    public static final String PROP_MINDBCONNS                =    "com.syrorio.srv.minDBConnections";
    /**
     * Upper bound of the pool. For example, min 2 and max 10 gives a pool that grows up to 10 and
     * may shrink back to 2.
     */
    public static final String PROP_MAXDBCONNS                =    "com.syrorio.srv.maxDBConnections";


    // Key = PROP_PREFETCHBUFFERS
    //       Property value returned as String
    // This property determines the number of result blocks to cache.
    // This property is database-level
    public static final String PROP_PREFETCHBUFFERS           =    "com.syrorio.srv.ambry.Result.Buffers";


    // Key = PROP_MAXCLIENTCONNS
    //       Property value returned as String
    // This property determines the size of the HTTP client
    // request pool.
    // This property is server-wide
    public static final String PROP_MAXCLIENTCONNS           =    "com.syrorio.srv.http.ClientPool.maxThreads";

    // This property is server-wide
    public static final String PROP_DYNMAXCLIENTCONNS           =    "com.syrorio.srv.http.ClientPool.dynamicMaxThreads";

    // Key = PROP_FREECLIENTCONNSBUSY
    //       Property value returned as String
    // This property determines how many free threads should
    // be maintained by the client pool.
    // This property is server-wide
    public static final String PROP_FREECLIENTCONNSBUSY      =    "com.syrorio.srv.http.ClientPool.minFree";


    // Key = PROP_FREECLIENTCONNSLIGHT
    //       Property value returned as String
    // This property determines the maximum number of free
    // threads that will be waiting in the client pool.
    // This property is server-wide
    public static final String PROP_FREECLIENTCONNSLIGHT      =    "com.syrorio.srv.http.ClientPool.maxFree";




    // Key = PROP_IDLECLIENTCONNSBUSY
    //       Property value returned as String
    // This property determines how many idle threads should
    // be maintained by the client pool.
    // This property is server-wide
    public static final String PROP_IDLECLIENTCONNSBUSY      =    "com.syrorio.srv.http.ClientPool.minIdle";


    // Key = PROP_IDLECLIENTCONNSLIGHT
    //       Property value returned as String
    // This property determines the maximum number of idle
    // threads that will be waiting in the client pool.
    // This property is server-wide
    public static final String PROP_IDLECLIENTCONNSLIGHT      =    "com.syrorio.srv.http.ClientPool.maxIdle";




    // Key = PROP_MAILCHECKFREQUENCY
    //       Property value returned as String
    // This property determines how often the server should
    // check for new mail
    // This property is server-wide
    public static final String PROP_MAILCHECKFREQUENCY      =    "POP.Poll.Interval";


    // Key = PROP_ENABLEAUTHENTICATION
    //       Property value returned as String
    // This property determines whether a user is required
    // to authenticate in order to access the server.  If this
    // property is set to false the user name and password form
    // element values are ignored.
    // This property is server-wide
    public static final String PROP_ENABLEAUTHENTICATION      =    "com.syrorio.srv.client.reqauth";


    // Key = PROP_REQUEST_TIMEOUT
    //       Property value returned as String
    // This property determines how long the server will wait
    // for more data over a HTTP request, if the client doesn't close
    // the connection.
    // This property is server-wide
    public static final String PROP_REQUEST_TIMEOUT      =    "com.syrorio.srv.request.timeout";



    // Key = PROP_KEEP_ALIVE
    //       Property value returned as String
    // This property determines how long the server will maintain a connection
    // to a client between requests. This allows the client to perform additional requests
    // across the same connection instead of creating a new connection each time.
    // This property is server-wide
    public static final String PROP_KEEP_ALIVE      =    "com.syrorio.srv.keepAlive";



    // Key = PROP_REPLY_BUFF_SIZE
    //       Property value returned as String
    // This property determines the size of the buffer used to collect reply bytes.
    // This property is server-wide
    public static final String PROP_REPLY_BUFF_SIZE      =    "com.syrorio.srv.client.bufsize";



    // Key = PROP_CACHE_ENABLE
    //       Property value returned as String
    // This property controls global caching
    // This property is server-wide
    public static final String PROP_CACHE_ENABLE        =    "com.syrorio.srv.ContentCache.enable";


    // Key = PROP_CACHE_MAX_CONTENT_SIZE
    //       Property value returned as String
    // This property controls max content size that will be memory cached
    // This property is server-wide
    public static final String PROP_CACHE_MAX_CONTENT_SIZE =    "com.syrorio.srv.ContentCache.Memory.maxContentSize";


    // Key = PROP_CACHE_MEM_MAX_SIZE
    //       Property value returned as String
    // This property controls max memory cache size that will be used
    // This property is server-wide
    public static final String PROP_CACHE_MEM_MAX_SIZE        =    "com.syrorio.srv.ContentCache.Memory.maxSize";

    // Key = PROP_CACHE_DISK_MAX_CONTENT_SIZE
    //       Property value returned as String
    // This property controls global disk caching max content size
    // This property is server-wide
    public static final String PROP_CACHE_DISK_MAX_CONTENT_SIZE =    "com.syrorio.srv.ContentCache.Disk.maxContentSize";


    // Key = PROP_CACHE_DISK_MAX_SIZE
    //       Property value returned as String
    // This property controls global disk cache size that will be used
    // This property is server-wide
    public static final String PROP_CACHE_DISK_MAX_SIZE        =    "com.syrorio.srv.ContentCache.Disk.maxSize";


    // Key = PROP_CACHE_DISK_DIR
    //       Property value returned as String
    // This property controls the directory used by the disk cache
    // This property is server-wide
    public static final String PROP_CACHE_DISK_DIR        =    "com.syrorio.srv.ContentCache.Disk.directory";


    // Key = PROP_PROCESS_USERNAME
    //       Property value returned as String
    // This property controls the user name the server process runs as
    // This property is server-wide
    public static final String PROP_PROCESS_USERNAME        =    "com.syrorio.srv.process_username";


    // Key = PROP_IGNORE_SILVER_SECURITY
    //       Property value returned as String
    // This property is used for migration/testing so that user wants can
    // start the server in 'no security mode'
    // This property is server-wide
    public static final String PROP_IGNORE_SILVER_SECURITY        =    "com.syrorio.srv.IgnoreSilverSecurity";



    // Key = PROP_IGNORE_NT_SECURITY
    //       Property value returned as String
    // This property is used for migration/testing so that user wants can
    // start the server in 'no security mode'
    // This property is server-wide
    public static final String PROP_IGNORE_NT_SECURITY        =    "com.syrorio.srv.IgnoreNTSecurity";




    // Key = PROP_IGNORE_LDAP_SECURITY
    //       Property value returned as String
    // This property is used for migration/testing so that user wants can
    // start the server in 'no security mode'
    // This property is server-wide
    public static final String PROP_IGNORE_LDAP_SECURITY        =    "com.syrorio.srv.IgnoreLDAPSecurity";



    // Key = PROP_IGNORE_NIS_SECURITY
    //       Property value returned as String
    // This property is used for migration/testing so that user wants can
    // start the server in 'no security mode'
    // This property is server-wide
    public static final String PROP_IGNORE_NIS_SECURITY        =    "com.syrorio.srv.IgnoreNisPlusSecurity";


    // Key = PROP_IGNORE_CERTIFICATE_SECURITY
    //       Property value returned as String
    // This property is used for migration/testing so that user wants can
    // start the server in 'no security mode'
    // This property is server-wide
    public static final String PROP_IGNORE_CERTIFICATE_SECURITY        =    "com.syrorio.srv.IgnoreCertificateSecurity";

    // Key = PROP_SUPPORT_NT_LOCAL_GROUPS
    //       Property value = boolean
    public static final String PROP_SUPPORT_NT_LOCAL_GROUPS        =    "com.syrorio.srv.SupportNTLocalGroups";

    /**
     * List of LDAP servers. The LDAP keys that end in a dot are prefixes and are kept apart from
     * this list key.
     */
    public static final String PROP_LDAP_SERVERS                   =    "com.syrorio.srv.LDAPServers";
    /**
     * List of NIS+ servers, kept in parallel with the LDAP server list.
     */
    public static final String PROP_NISPLUS_SERVERS                =    "com.syrorio.srv.NisPlusServers";

    /**
     * This key ends with a dot, so it is a prefix, not a full key. The stored key is this text
     * followed by a suffix, so each configured LDAP server can carry its own value.
     */
    public static final String PROP_LDAP_GROUPS_LOCATION           =    "com.syrorio.srv.LDAPGroupDN.";
    /**
     * Prefix key, like the other dotted LDAP keys. The value is used as the group search filter.
     */
    public static final String PROP_LDAP_GROUP_OBJECT_CLASS        =    "com.syrorio.srv.LDAPGroupFilter.";
    /**
     * Prefix key. Names the attribute read as a group's description.
     */
    public static final String PROP_LDAP_GROUP_DESCR_ATTR          =    "com.syrorio.srv.LDAPGroupDescriptionAttr.";
    /**
     * Prefix key. Lists extra attributes to read for a group.
     */
    public static final String PROP_LDAP_GROUP_ADDITIONAL_ATTRS    =    "com.syrorio.srv.LDAPGroupAttrs.";
    /**
     * Prefix key. Names the group attribute that holds its member users.
     */
    public static final String PROP_LDAP_GROUP_USERS_ATTR          =    "com.syrorio.srv.LDAPGroupUsersAttr.";

    /**
     * Prefix key. Gives where user entries live in the directory.
     */
    public static final String PROP_LDAP_USERS_LOCATION            =    "com.syrorio.srv.LDAPUserDN.";
    /**
     * Prefix key. The value is used as the user search filter.
     */
    public static final String PROP_LDAP_USER_OBJECT_CLASS         =    "com.syrorio.srv.LDAPUserFilter.";
    /**
     * Prefix key. Names the attribute read as a user's full name.
     */
    public static final String PROP_LDAP_USER_FULL_NAME_ATTR       =    "com.syrorio.srv.LDAPUserFullNameAttr.";
    /**
     * Prefix key. Names the attribute read as a user's description.
     */
    public static final String PROP_LDAP_USER_DESCR_ATTR           =    "com.syrorio.srv.LDAPUserDescriptionAttr.";
    /**
     * Prefix key. Lists extra attributes to read for a user.
     */
    public static final String PROP_LDAP_USER_ADDITIONAL_ATTRS     =    "com.syrorio.srv.LDAPUserAttrs.";
    /**
     * Prefix key. Names the user attribute that lists the user's groups, the reverse of the group
     * users attribute.
     */
    public static final String PROP_LDAP_USER_GROUPS_ATTR          =    "com.syrorio.srv.LDAPUserGroupsAttr.";
    /**
     * Prefix key. Names the attribute matched against the login name.
     */
    public static final String PROP_LDAP_USER_LOGIN_ATTRIBUTE      =    "com.syrorio.srv.LDAPUserLogonAttribute.";

    /**
     * Prefix key. Gives the account used to bind to the directory server.
     */
    public static final String PROP_LDAP_CONNECTION_USER           =    "com.syrorio.srv.LDAPConnectionUser.";
    /**
     * Prefix key. Holds the password for the connection user. Its value is a credential, so avoid
     * writing it to logs.
     */
    public static final String PROP_LDAP_CONNECTION_PASSWORD       =    "com.syrorio.srv.LDAPConnectionPassword.";

    /**
     * The LDAP flags are distinct powers of two, so they combine with bitwise OR and are tested
     * with AND. For example, USE_SSL | FORCE_V2 = 1 | 4 = 5. Any new flag must take the next free
     * bit, 8.
     */
    public static final int LDAP_FLAG_USE_SSL = 1;
    /**
     * Bit value 2. It can be set together with USE_SSL; 1 | 2 = 3 means both.
     */
    public static final int LDAP_FLAG_SEND_CERTIFICATE = 2;
    /**
     * Bit value 4.
     */
    public static final int LDAP_FLAG_FORCE_V2 = 4;

    /**
     * Prefix key whose value is an int mask built from the LDAP_FLAG_* bits above.
     */
    public static final String PROP_LDAP_FLAGS                     =    "com.syrorio.srv.LDAPFlags.";
    //--------------------------------------------------

    public static final String PROP_VALUE_NONE = "<none>";
    /**
     * Marker value meaning every item, the counterpart of PROP_VALUE_NONE. The angle brackets keep
     * it apart from ordinary names.
     */
    public static final String PROP_VALUE_ALL = "<all>";

    /** Session timeout
      */
    public static final String PROP_SESSION_TIMEOUT                     = "com.syrorio.srv.session.timeout";

    /** HTTP port
     */
    public static final String PROP_SRV_PORT                     = "com.syrorio.srv.port";
    /** SSSW protocol port
     */
    public static final String PROP_SRV_PORT_RT                     = "com.syrorio.srv.port_rt";

    /**
     * The port keys come in families. The plain, _rt, _des and _admin forms share one naming
     * scheme for HTTP, HTTPS RSA and HTTPS DSA. When adding a listener kind, extend every family
     * in the same way.
     */
    public static final String PROP_SRV_PORT_DES                     = "com.syrorio.srv.port_des";
    /**
     * Admin listener port for plain HTTP.
     */
    public static final String PROP_SRV_PORT_ADMIN                     = "com.syrorio.srv.port_admin";
    /**
     * Switches use of a hardware SSL accelerator. The vendor, slot and pin keys below qualify it.
     */
    public static final String PROP_HTTPS_ACCELERATOR = "com.syrorio.srv.https.accelerator";
    /**
     * Chooses from the vendors returned by getSupportedHardwareSSLAcceleratorVendors.
     */
    public static final String PROP_HTTPS_ACCELERATOR_VENDOR = "com.syrorio.srv.https.accelerator.vendor";
    /**
     * Slot on the accelerator device.
     */
    public static final String PROP_HTTPS_ACCELERATOR_SLOT = "com.syrorio.srv.https.accelerator.slot";
    /**
     * PIN for the accelerator. It is a credential, so keep it out of output.
     */
    public static final String PROP_HTTPS_ACCELERATOR_PIN = "com.syrorio.srv.https.accelerator.pin";
    /**
     * The RSA key is named "https.port" with no rsa in its text, while the DSA key is
     * "https.dsa_port".
     */
    public static final String PROP_HTTPS_RSA_PORT                 = "com.syrorio.srv.https.port";
    /**
     * RSA HTTPS port for the _rt listener.
     */
    public static final String PROP_HTTPS_PORT_RSA_RT              = "com.syrorio.srv.https.port_rsa_rt";
    /**
     * RSA HTTPS port for the _des listener.
     */
    public static final String PROP_HTTPS_PORT_RSA_DES             = "com.syrorio.srv.https.port_rsa_des";
    /**
     * RSA HTTPS port for the admin listener.
     */
    public static final String PROP_HTTPS_PORT_RSA_ADMIN             = "com.syrorio.srv.https.port_rsa_admin";
    /**
     * DSA counterpart of PROP_HTTPS_RSA_PORT.
     */
    public static final String PROP_HTTPS_DSA_PORT                 = "com.syrorio.srv.https.dsa_port";
    /**
     * DSA HTTPS port for the _rt listener.
     */
    public static final String PROP_HTTPS_PORT_DSA_RT              = "com.syrorio.srv.https.port_dsa_rt";
    /**
     * DSA HTTPS port for the _des listener.
     */
    public static final String PROP_HTTPS_PORT_DSA_DES             = "com.syrorio.srv.https.port_dsa_des";
    /**
     * DSA HTTPS port for the admin listener.
     */
    public static final String PROP_HTTPS_PORT_DSA_ADMIN             = "com.syrorio.srv.https.port_dsa_admin";
    /**
     * The listen keys pair one to one with the port keys above and say whether each listener is
     * enabled.
     */
    public static final String PROP_HTTP_LISTEN                   = "com.syrorio.srv.http.listen";
    /**
     * Enables the _rt plain HTTP listener.
     */
    public static final String PROP_HTTP_LISTEN_RT                   = "com.syrorio.srv.http.listen_rt";
    /**
     * Enables the _des plain HTTP listener.
     */
    public static final String PROP_HTTP_LISTEN_DES                   = "com.syrorio.srv.http.listen_des";
    /**
     * Enables the admin plain HTTP listener.
     */
    public static final String PROP_HTTP_LISTEN_ADMIN                   = "com.syrorio.srv.http.listen_admin";
    /**
     * Enables the RSA HTTPS listener.
     */
    public static final String PROP_HTTPS_LISTEN_RSA_PORT           = "com.syrorio.srv.https.listen_rsa";
    /**
     * Enables the RSA HTTPS _rt listener.
     */
    public static final String PROP_HTTPS_LISTEN_PORT_RSA_RT        = "com.syrorio.srv.https.listen_rsa_rt";
    /**
     * Enables the RSA HTTPS _des listener.
     */
    public static final String PROP_HTTPS_LISTEN_PORT_RSA_DES       = "com.syrorio.srv.https.listen_rsa_des";
    /**
     * Enables the RSA HTTPS admin listener.
     */
    public static final String PROP_HTTPS_LISTEN_PORT_RSA_ADMIN       = "com.syrorio.srv.https.listen_rsa_admin";
    /**
     * Enables the DSA HTTPS listener.
     */
    public static final String PROP_HTTPS_LISTEN_DSA_PORT           = "com.syrorio.srv.https.listen_dsa";
    /**
     * Enables the DSA HTTPS _rt listener.
     */
    public static final String PROP_HTTPS_LISTEN_PORT_DSA_RT        = "com.syrorio.srv.https.listen_dsa_rt";
    /**
     * Enables the DSA HTTPS _des listener.
     */
    public static final String PROP_HTTPS_LISTEN_PORT_DSA_DES       = "com.syrorio.srv.https.listen_dsa_des";
    /**
     * Enables the DSA HTTPS admin listener.
     */
    public static final String PROP_HTTPS_LISTEN_PORT_DSA_ADMIN       = "com.syrorio.srv.https.listen_dsa_admin";
    /**
     * Level of client certificate checking for HTTPS.
     */
    public static final String PROP_CLIENT_CERT_LEVEL              = "com.syrorio.srv.https.clientCertLevel";
    /**
     * Switches HTTP session support.
     */
    public static final String PROP_SESSION_SUPPORT                = "com.syrorio.srv.http.sessionSupport";
    /**
     * Switches SSL for IIOP.
     */
    public static final String PROP_IIOP_SSL                       = "com.syrorio.srv.https.iiop_ssl";
    /**
     * Turns off directory listings.
     */
    public static final String PROP_DISABLE_DIR_LISTING            = "com.syrorio.srv.disableDirListing";
    /**
     * Key for the server logger setting.
     */
    public static final String PROP_SRV_LOGGER                     = "com.syrorio.srv.logger";
    /**
     * The load balancer connect keys work as try/sleep pairs: an interval and a count for
     * attempts, then an interval and a count for waits.
     */
    public static final String PROP_LB_CONNECT_TRY_INTERVAL        = "com.syrorio.loadbalancer.connect.tryInterval";
    /**
     * Number of connect attempts paired with tryInterval.
     */
    public static final String PROP_LB_CONNECT_TRY_COUNT           = "com.syrorio.loadbalancer.connect.tryCount";
    /**
     * Length of each wait paired with sleepCount.
     */
    public static final String PROP_LB_CONNECT_SLEEP_INTERVAL      = "com.syrorio.loadbalancer.connect.sleepInterval";
    /**
     * Number of waits paired with sleepInterval.
     */
    public static final String PROP_LB_CONNECT_SLEEP_COUNT         = "com.syrorio.loadbalancer.connect.sleepCount";
    /**
     * The cache manager start and reconnect keys follow the same interval and count pattern as the
     * load balancer keys.
     */
    public static final String PROP_CMGR_START_SLEEP_INTERVAL      = "com.syrorio.cachemgr.start.sleepInterval";
    /**
     * Number of start attempts.
     */
    public static final String PROP_CMGR_START_TRY_COUNT           = "com.syrorio.cachemgr.start.tryCount";
    /**
     * Wait between reconnect attempts.
     */
    public static final String PROP_CMGR_RECONNECT_SLEEP_INTERVAL  = "com.syrorio.cachemgr.reconnect.sleepInterval";
    /**
     * Number of reconnect attempts.
     */
    public static final String PROP_CMGR_RECONNECT_TRY_COUNT       = "com.syrorio.cachemgr.reconnect.tryCount";
    /**
     * The debug switches are separate per subsystem: client, loader, agent and sql.
     */
    public static final String PROP_CLIENT_DEBUG                   = "com.syrorio.srv.client.debug";
    /**
     * Debug switch for the loader.
     */
    public static final String PROP_LOADER_DEBUG                   = "com.syrorio.srv.loader.debug";
    /**
     * Debug switch for agents.
     */
    public static final String PROP_AGENT_DEBUG                    = "com.syrorio.srv.agent.debug";
    /**
     * Debug switch for SQL.
     */
    public static final String PROP_SQL_DEBUG                      = "com.syrorio.srv.sql.debug";
    /**
     * Timeout for security resources.
     */
    public static final String PROP_SECURITY_RESOURCE_TIMEOUT      = "com.syrorio.srv.SecurityResourceTimeout";
    /**
     * Key for the SetLocksmithEnabled setting.
     */
    public static final String PROP_SET_LOCKSMITH_ENABLED          = "com.syrorio.srv.SetLocksmithEnabled";
    /**
     * Lets users change their own entries.
     */
    public static final String PROP_ALLOW_USER_SELF_MOD            = "com.syrorio.srv.AllowUserSelfModification";
    /**
     * Log name for the standard stream, paired with PROP_STANDARDLOGGING.
     */
    public static final String PROP_STANDARD_LOGNAME               = "com.syrorio.srv.logger.logname";
    /**
     * Log name for the error stream, paired with PROP_ERRORLOGGING.
     */
    public static final String PROP_ERROR_LOGNAME                  = "com.syrorio.srv.logger.errlogname";
    /**
     * Log name for the trace stream, paired with PROP_TRACELOGGING.
     */
    public static final String PROP_TRACE_LOGNAME                  = "com.syrorio.srv.logger.tracelogname";
    /**
     * The value is stored under the "http.webmaster" key, not under the constant's name.
     */
    public static final String PROP_SILVERMASTER                   = "com.syrorio.srv.http.webmaster";
    /**
     * Cipher suites for RSA, matching the GET_RSA_SUITES selector.
     */
    public static final String PROP_RSA_SUITES                     = "com.syrorio.srv.https.rsa_suites";
    /**
     * Cipher suites for DSA, matching GET_DSA_SUITES.
     */
    public static final String PROP_DSA_SUITES                     = "com.syrorio.srv.https.dsa_suites";
    /**
     * Allows SSL 3.
     */
    public static final String PROP_ALLOW_SSL3                     = "com.syrorio.srv.https.allow_ssl3";
    /**
     * Allows TLS 1. It is set separately from PROP_ALLOW_SSL3.
     */
    public static final String PROP_ALLOW_TLS1                     = "com.syrorio.srv.https.allow_tls1";
    /**
     * Default realm for security.
     */
    public static final String PROP_DEFAULT_SECURITY_REALM         = "com.syrorio.srv.defaultSecurityRealm";
    /**
     * Default authority for security.
     */
    public static final String PROP_DEFAULT_SECURITY_AUTHORITY     = "com.syrorio.srv.defaultSecurityAuthority";
    // Key = PROP_RMI_LISTEN: Property value returned as String
    // This property determines whether the server listens
    // for RMI/IIOP requests.
    public static final String PROP_RMI_LISTEN     = "com.syrorio.srv.rmi_iiop.listen";
    /**
    *   Unique ORB key of the server.
    */
    public static final String PROP_ORB_KEY     = "com.syrorio.orb.orbkey";
    /**
     * Port for the name service.
     */
    public static final String PROP_SRV_NAMESERVICE_PORT = "com.syrorio.srv.nameServicePort";
    /**
     * With PROP_SRV_IIOP_SSL_PORT_MAX this bounds a range of IIOP SSL ports. Min should not exceed
     * max.
     */
    public static final String PROP_SRV_IIOP_SSL_PORT_MIN = "com.syrorio.srv.port_iiop_ssl_min";
    /**
     * Upper end of the IIOP SSL port range, including this value.
     */
    public static final String PROP_SRV_IIOP_SSL_PORT_MAX = "com.syrorio.srv.port_iiop_ssl_max";
    /**
     * The full text search keys share the "fulltextsearch" prefix.
     */
    public static final String PROP_FTS_NO_FULL_INDEX      ="com.syrorio.srv.fulltextsearch.nofullindex";
    /**
     * Turns off indexing during a search.
     */
    public static final String PROP_FTS_NO_INDEX_ON_SEARCH ="com.syrorio.srv.fulltextsearch.noindexonsearch";
    /**
     * Time setting for the indexer.
     */
    public static final String PROP_FTS_INDEXER_TIME       ="com.syrorio.srv.fulltextsearch.IndexerTime";
    /**
     * Caps the number of rows a search returns.
     */
    public static final String PROP_FTS_MAX_SEARCH_ROWS    ="com.syrorio.srv.fulltextsearch.MaxSearchRows";

    /**
     * The transaction service keys have no com.syrorio prefix, unlike most keys here.
     */
    public static final String PROP_TM_TRANSACTION_TIMEOUT = "transaction.service.transaction.timeout";
    /**
     * Directory for the transaction log.
     */
    public static final String PROP_TM_LOG_DIRECTORY = "transaction.service.log.directory";
    /**
     * Type of the transaction log.
     */
    public static final String PROP_TM_LOG_TYPE = "transaction.service.log.type";
    /**
     * Largest size of a log file.
     */
    public static final String PROP_TM_LOG_FILEMAXSIZE = "transaction.service.log.file.maxsize";
    /**
     * Preallocation for the log file.
     */
    public static final String PROP_TM_LOG_FILEPREALLOC = "transaction.service.log.file.prealloc";
    /**
     * Number of recovery worker threads.
     */
    public static final String PROP_TM_RECOVERY_WORKER_THREADS = "transaction.service.recovery.worker.threads";
    /**
     * The retry interval for recovery resources is given in minutes, as the key name states.
     */
    public static final String PROP_TM_RECOVERY_RESOURCE_RETRY_MINS = "transaction.service.recovery.resource.retry.mins";

    /**
     * Servers the server treats as trusted, set apart from clients.
     */
    public static final String PROP_TRUSTED_SERVERS = "com.syrorio.srv.trusted.servers";
    /**
     * Clients the server treats as trusted.
     */
    public static final String PROP_TRUSTED_CLIENTS = "com.syrorio.srv.trusted.clients";
    /**
     * Realm placed in the HTTP authentication header.
     */
    public static final String PROP_AUTH_HEADER_REALM = "com.syrorio.srv.http.authHeaderRealm";
    /**
     * Quick filter for NT group users.
     */
    public static final String PROP_NT_GROUP_USER_QUICK_FILTER = "com.syrorio.srv.NTGroupUserQuickFilter";

    /**
     * Upper limit on threads in the background pool.
     */
    public static final String PROP_SERVLET_BACKGROUND_THREAD_POOL_SIZE = "com.syrorio.srv.background_pool.threads_max";
    /**
    *   FileCache directory
    */
    public static final String PROP_FILECACHE_DIR = "com.syrorio.srv.filecache.dir";

    /***************************************************************************/
    // Info Object Property keys.


    /** <tt>String</tt>
      * Port number
      */
    public static final String INFO_PORT_NUMBER             = "Port";


    /** <tt>String</tt>
      * Database Name
      */
    public static final String INFO_DATABASE_NAME           = "Database";


    /** <tt>String</tt>
      * Group Name
      */
    public static final String INFO_GROUP_NAME              = "Group";

    /** <tt>int</tt>
     */
    public static final int GET_CERTS_CA                    = 0x1;
    /** <tt>int</tt>
     */
    public static final int GET_CERTS_SRV_DSA               = 0x2;
    /** <tt>int</tt>
     */
    public static final int GET_CERTS_SRV_RSA               = 0x4;
    /** <tt>int</tt>
     */
    public static final int GET_CP_SSSW_DB  = 0x2;
    /**
     * The GET_CP_* values form their own flag set for getConnectionPools. They reuse 0x2 and 0x4
     * from the GET_CERTS_* set, so values from the two sets must not be mixed. 0x1 is not used in
     * this set.
     */
    public static final int GET_CP_FLOATING = 0x4;
    /**
     * Combine with OR. For example, GET_CP_SSSW_DB | GET_CP_CONNECTOR = 0x2 | 0x8 = 0xA.
     */
    public static final int GET_CP_CONNECTOR= 0x8;
    /** <tt>int</tt>
     */
    public static final int GET_DSA_SUITES                  = 0x2;
    /** <tt>int</tt>
     */
    public static final int GET_RSA_SUITES                  = 0x4;
    /** <tt>int</tt>
     */
    public static final int GET_CORBA_SUITES                  = 0x8;

    /**
     * The log table names are taken from AgLogHelper, so they match what the logger uses. Pass one
     * of these to getLog and clearLog.
     */
    public static final String LOG_TABLE_HTTP =AgLogHelper.LOG_TABLE_HTTP;
    /**
     * Error log table selector for getLog and clearLog.
     */
    public static final String LOG_TABLE_ERROR=AgLogHelper.LOG_TABLE_ERROR;
    /**
     * Trace log table selector for getLog and clearLog.
     */
    public static final String LOG_TABLE_TRACE=AgLogHelper.LOG_TABLE_TRACE;


    /***************************************************************************/
    // Methods



    /**
     * return true if this server is compatible with the adminapi running client
     * @return true is this server is compatible, else false
     * @throws AgoUnrecoverableSystemException
     * @throws AgoSecurityException
     */
    public abstract boolean isCompatible() throws AgoUnrecoverableSystemException, AgoSecurityException;




/**
  * Retrieves a list of the database drivers supported by the server.
  * @return <tt>Enumeration</tt> contains the list of IDatabaseDriver objects.
  */

public abstract Enumeration getDatabaseDriverList() throws AgoUnrecoverableSystemException, AgoSecurityException;




//  Return JDBCDriver elements for each connector.
public abstract Enumeration getJdbcDriverList() throws AgoUnrecoverableSystemException, AgoSecurityException;





/**
  * Retrieves a list of the LDS Keys supported by the server.
  * @return <tt>Enumeration</tt> contains the list of AgoComponent objects.
  */

public abstract Enumeration getLdsKeyList() throws AgoUnrecoverableSystemException, AgoSecurityException;






/**
  * Retrieves a list of the database platforms supported by the server.
  * @return <tt>Enumeration</tt> contains the list of IDatabasePlatform objects.
  */

public abstract Enumeration getDatabasePlatformList() throws AgoUnrecoverableSystemException, AgoSecurityException;






  /**
    * get an enumeration of resource adapters
   * @throws AgoSecurityException
   * @throws AgoUnrecoverableSystemException
   */
  public Enumeration getResourceAdapters()  throws AgoUnrecoverableSystemException, AgoSecurityException;


  /**
    * get an element instance given its name and type
   * @param name String
   * @param type String
   * @param codefragAttributes Hashtable
   * @throws AgoSecurityException
   * @throws AgoUnrecoverableSystemException
   * @return AgiAdmElementBase
   */
  public AgiAdmElementBase getElement(String name, String type, Hashtable codefragAttributes) throws AgoUnrecoverableSystemException, AgoSecurityException;

  /**
   * Returns a certificate object.
   */
  public AgiAdmCertificate getCertificateObject();

  /**
   * Returns a mail account object.
   */
  public AgiAdmMailAccount getMailAccountObject();


  /**
   * Creates an ACL and an ACL entry.
   */
  public abstract Acl createAcl();
  /**
   * Creates a new ACL entry. It is the counterpart of createAcl.
   */
  public abstract AclEntry createAclEntry();

//
//  Authentication and authorization.
//
    public abstract boolean loginUser() throws AgoUnrecoverableSystemException, AgoSecurityException;
    /**
     * Ends the login made by loginUser, so it should be called only after loginUser.
     */
    public abstract void logoutUser() throws AgoUnrecoverableSystemException, AgoSecurityException;




/**
   * get the POP mail accounts (AgiAdmMailAccount) as set in the servers config
   * @throws AgoSecurityException
   * @throws AgoUnrecoverableSystemException
*/
    public Enumeration getMailAccounts() throws AgoUnrecoverableSystemException, AgoSecurityException;

  /**
   * set the POP mail accounts (new and old) via an enumeration of mail account objects
   * @throws AgoSecurityException
   * @throws AgoUnrecoverableSystemException
  */
  public abstract void setMailAccounts(Enumeration mailAccounts) throws AgoUnrecoverableSystemException, AgoSecurityException;

/**
   * Get the license enumeration
   * @throws AgoSecurityException
   * @throws AgoUnrecoverableSystemException
*/
    public abstract Enumeration getLicenses() throws AgoUnrecoverableSystemException, AgoSecurityException;
    /**
    Deletes a license.
    */
    public abstract void deleteLicense(String licenseID) throws AgoUnrecoverableSystemException, AgoSecurityException;

//  BEGIN HTTPS


/**
 * @return the supported hardware SSL accelerator vendors.
 */
  public abstract Enumeration getSupportedHardwareSSLAcceleratorVendors(String extra) throws AgoException;

/**
* Install a new DSA server certificate
 * @throws AgoHTTPStatusException
 * @throws AgoException
*/
  public abstract void installServerCertificateDSA(String certName,String certChain,String roots,String directory, String srvPortS, String acceleratorName, int useSSL)throws  AgoHTTPStatusException, AgoException;

/**
* Install new cert to validate externally signed request
 * @throws AgoSecurityException
 * @throws AgoUnrecoverableSystemException
 * @return String
*/
  public abstract String installServerCertificateRSAStep1(String certName,String certChain,String roots,String directory, String srvPortS, String acceleratorName, int useSSL)throws  AgoHTTPStatusException, AgoUnrecoverableSystemException, AgoSecurityException, MalformedMetaDataException, AgoException, IOException;
/**
* Install new cert to complete the signed request
 * @throws AgoHTTPStatusException
 * @throws AgoException
*/
  public abstract void installServerCertificateRSAStep2(String signature) throws  AgoHTTPStatusException, AgoException;
  /**
* Export server certificate
 * @throws AgoSecurityException
 * @throws AgoUnrecoverableSystemException
 * @return String
*/
  public abstract String exportServerCertificateRSA(String directory, String acceleratorName)throws MalformedMetaDataException, AgoUnrecoverableSystemException, AgoSecurityException, AgoException, IOException;
/**
* Import server certificate
 * @throws AgoHTTPStatusException
 * @throws AgoException
*/
  public abstract void importServerCertificateRSA(String certPath,String certPassword) throws  AgoHTTPStatusException, AgoException, IOException;
  /**
* Export private key
 * @throws AgoSecurityException
 * @throws AgoUnrecoverableSystemException
 * @return byte[]
*/
    public abstract byte[] exportPrivateKeyRSA(String password, String acceleratorName)throws MalformedMetaDataException, AgoUnrecoverableSystemException, AgoSecurityException, AgoException, IOException;
/**
* Install new cert to new private key
 * @throws AgoHTTPStatusException
 * @throws AgoException
*/
    public abstract void installServerCertificateRSAWithPrivateKey(
        String certPath, byte[] privkey,String certPassword) throws  AgoHTTPStatusException,AgoException;


//  END HTTPS
    /**
     * get the certificates (AgiAdmCertificate) associated with the server
    */
    public Enumeration getCertificates() throws AgoUnrecoverableSystemException, AgoSecurityException;
    /**
     * The type argument is a mask of GET_CERTS_* bits. For example, GET_CERTS_CA |
     * GET_CERTS_SRV_RSA = 0x5.
     */
    public Enumeration getCertificates(int type) throws AgoUnrecoverableSystemException, AgoSecurityException;

    /**
     * Adds a certificate from a path, opened with the given password.
     */
    public void addCertificate(String certPath,String certPassword) throws AgoUnrecoverableSystemException, AgoSecurityException;

    /**
     * Removes a certificate. Pass an object obtained from getCertificates.
     */
    public void deleteCertificate(AgiAdmCertificate cert) throws AgoUnrecoverableSystemException, AgoSecurityException;

/**
  * Return an Enumeration containing the session objects of
  * all sessions that the server maintains to software components.
  * @return <tt>Enumeration</tt> contains the Sessions of AgiAdmSession elements.
  */

    public abstract Enumeration getSessions() throws AgoUnrecoverableSystemException, AgoSecurityException;



/**
  * Return an Enumeration containing the thread objects of
  * all workerthreads employed by a Server instance.
  * @return <tt>Enumeration</tt> contains the Threads of AgiAdmThread elements.
  */

    public abstract Enumeration getThreads() throws AgoUnrecoverableSystemException, AgoSecurityException;



/**
  * Return an AgiAdmStatistics object that contains the current
  * statistics for the server.
  * @return <tt>AgiAdmStatistics</tt> the AgiAdmStatistics object that contains the current
  * statistics for the server.
  */

    public abstract AgiAdmStatistics getStatistics() throws AgoUnrecoverableSystemException, AgoSecurityException;




/**
  * Shuts down a server, force or not.<p>
  *
  *
  * If the force flag is set to false, the server does not actually shutdown
  * until the currently executing transactions complete, and no new transactions are
  * allowed to start.<p>
  *
  * If the force flag is set to true, any running transactions are terminated
  * immediately.<p>
  *
  * @param <b>force</b> boolean, flag to force shutdown even of running transactions.
  * @param <b>notifyUsers</b> String[][]: [message][timeout].
  */

    public abstract void shutdown(boolean force, String[][] notifyUsers) throws AgoUnrecoverableSystemException, AgoSecurityException;



/**
  * Shuts down a server, force, notify users, and restart or not per request.<p>
  *
  * If the force flag is set to false, the server does not actually shutdown
  * until the currently executing transactions complete, and no new transactions are
  * allowed to start.<p>
  *
  * If the force flag is set to true, any running transactions are terminated
  * immediately.<p>
  *
  * Notification of users is always optional.<p>
  *
  * @param force is a flag to force shutdown even of running transactions.
  * @param restart is a flag to restart the server after shutdown.
  * @param notifyUsers is an optional message to be sent to users and a time-out interval
  * [message][timeout].
  */
    public abstract void shutdown(boolean force, boolean restart, String[][] notifyUsers) throws AgoUnrecoverableSystemException, AgoSecurityException;

/**
  * Deactivates a server.<p>
  *
  *
  * The server will not accept new sessions.<p>
  *
  */
    public abstract void deactivate() throws AgoUnrecoverableSystemException, AgoSecurityException;



/**
  * Get a specific build description.<p>
  *
  *
  * The Server will provide a specific java string as a build description.<p>
  *
  */
    public abstract String getBuildDescription() throws AgoUnrecoverableSystemException, AgoSecurityException;



/**
  * An access method to the dispatchers that are running.
  * Return an <tt>Enumeration</tt> for the Dispatcher AgiAdmElements.
  * @return <tt>Enumeration</tt> an <tt>Enumeration</tt> for the Dispatcher AgiAdmElements.
    */
    public abstract Enumeration getDispatcherGroups() throws AgoUnrecoverableSystemException, AgoSecurityException;

    /**
     * Returns the cache manager groups, in the same way as getDispatcherGroups.
     */
    public abstract Enumeration getCacheManagerGroups() throws AgoUnrecoverableSystemException, AgoSecurityException;








/**
  * An access method to the LoadManagerGroups that are running.
  * Return an <tt>Enumeration</tt> for the LoadManagerGroup AgiAdmElements.
  * @return <tt>Enumeration</tt> an <tt>Enumeration</tt> for the LoadManagerGroup AgiAdmElements.
    */
    public abstract Enumeration getLoadManagerGroups() throws AgoUnrecoverableSystemException, AgoSecurityException;








/**
  * An access method to the clusters associated with the current configuration and or servergroup
  * Return an <tt>Enumeration</tt> for the Cluster AgiAdmElements.
  * @return <tt>Enumeration</tt> an <tt>Enumeration</tt> for the Cluster AgiAdmElements.
    */
    public abstract Enumeration getClusters() throws AgoUnrecoverableSystemException, AgoSecurityException;








//--------------------------------------------------------------------------------------------------
/**
  * Deletes the idle connections in all pools if there are more than minumum pool size
  */
      public abstract void deleteIdleDatabaseConnections() throws AgoUnrecoverableSystemException, AgoSecurityException;

//*------------------------------------------------------------------------------------------------
/**
  * Return the server orb key names.
  * @return <tt>Enumeration</tt> contains an Enumeration of Strings.
  */
    public abstract Enumeration getOrbKeyList() throws AgoUnrecoverableSystemException, AgoSecurityException;



//*------------------------------------------------------------------------------------------------
/**
  * Return the server orb display names.
  * @return <tt>Enumeration</tt> contains an Enumeration of Strings.
  */
    public abstract Enumeration getOrbDisplayNameList() throws AgoUnrecoverableSystemException, AgoSecurityException;




/**
  * Check a server is alive.
 * @throws AgoSecurityException
 * @throws AgoUnrecoverableSystemException
 * @return boolean
*/
  public abstract boolean isAlive(boolean suppressMessages) throws AgoUnrecoverableSystemException, AgoSecurityException;


/**
* Return an enumeration of the database connection pools
 * @throws AgoSecurityException
 * @throws AgoUnrecoverableSystemException
 * @return Enumeration
*/
  public abstract Enumeration getConnectionPools(int poolTypes) throws AgoUnrecoverableSystemException, AgoSecurityException;


/**
 * Return an instance of the connection pool
 * @throws AgoSecurityException
 * @throws AgoUnrecoverableSystemException
 * @return AgiAdmConnectionPool
*/
  public abstract AgiAdmConnectionPool addConnectionPool(String name, String attributes, Hashtable props) throws AgoSystemDatabaseException, AgoUnrecoverableSystemException, AgoSecurityException;

/**
* Return the current cipher suites.
* @return <tt>Enumeration</tt> contains an Enumeration of Strings.
*/
public abstract Enumeration getCipherSuites(int type) throws AgoUnrecoverableSystemException, AgoSecurityException;

/**
* Set the cipher suites.
*/
public abstract void setCipherSuites(Enumeration cipherSuites) throws AgoUnrecoverableSystemException, AgoSecurityException;



/**
 * The flags choose which bound to reset (min, max or both), whether only the stored property
 * changes, and whether the values are reset to the current level, all for theDatabase.
 */
public abstract void resetMinMaxDatabaseConnections(boolean updateMin, boolean updateMax, boolean propertyResetOnly, boolean resetToCurrent, AgiAdmDatabase theDatabase) throws AgoUnrecoverableSystemException, AgoSecurityException;

/**
* get the cluster ID
 * @return related clusterID
*/
public abstract int getClusterID();

/**
   * Method getJTSAdmin
   *
   * @return AgiAdmJTS
   * @throws AgoUnrecoverableSystemException
   * @throws AgoSecurityException
   */
  public abstract AgiAdmJTS getJTSAdmin() throws AgoUnrecoverableSystemException, AgoSecurityException;



  /**
   * method getDefaultUrl
   * @param host String
   * @return String - the default URL
   *
   */
  public String getDefaultUrl(String host)  throws AgoUnrecoverableSystemException, AgoSecurityException;

  /**
   *
   * @param host String
   * @throws AgoSecurityException
   * @throws AgoUnrecoverableSystemException
   */
  public void clearDefaultUrl(String host) throws AgoUnrecoverableSystemException, AgoSecurityException;

  /**
   *
   * @param host String
   * @param url String
   */
  public void setDefaultUrl(String host, String url) throws AgoUnrecoverableSystemException, AgoSecurityException;

  /**
   * whichLog should be one of the LOG_TABLE_* constants.
   */
  public Enumeration getLog(String whichLog) throws AgoUnrecoverableSystemException, AgoSecurityException;

  /**
   * Empties the log selected by one of the LOG_TABLE_* constants.
   */
  public void clearLog(String whichLog) throws AgoUnrecoverableSystemException, AgoSecurityException;

  /**
   * Console output goes to writeTo. Close the returned console with its close method.
   */
  public AgiAdmServerConsole getServerConsole(PrintStream writeTo) throws AgoUnrecoverableSystemException, AgoSecurityException;

}
