package com.syrorio.rts.adminapi;

/**
 * Object that represents the TransactiveSS Administration Cluster element.
 * The container contains other elements that define the configuration
 * of the cluster.
 *
 * This interface provides access to the behavior associated with this element
 * @see AgiAdmServer
 * @see AgiAdmElement
 */
public interface AgiAdmCluster extends AgiAdmLBContainer, AgiAdmElement  {

    /**
     * Type for an instance of this object
     */
    public static final String CLUSTER = "Cluster";


    /**
     * The key associated to the property that decides whether users are
     * allowed to modify themselves.
     */
    public static final String PROP_ALLOW_USER_SELF_MOD = "com.syrorio.srv.AllowUserSelfModification";


    /**
     * The key associated to the property that specifies the client certificate
     * level to use with HTTPS sessions
     */
    public static final String PROP_CLIENT_CERT_LEVEL = "com.syrorio.srv.https.clientCertLevel";


    /**
     * The key associated to the property that specifies the Default Security
     * Authority.
     */
    public static final String PROP_DEFAULT_SECURITY_AUTHORITY = "com.syrorio.srv.defaultSecurityAuthority";

    /**
     * The key associated to the property that specifies the Default Security
     * Realm
     */
    public static final String PROP_DEFAULT_SECURITY_REALM = "com.syrorio.srv.defaultSecurityRealm";


    /**
     * The key associated to the property that specifies the Disable Directory
     * Listing
     */
    public static final String PROP_DISABLE_DIR_LISTING = "com.syrorio.srv.disableDirListing";


    /**
     * The key associated to the property that specifies a comma-separated
     * list of DSA Cipher suites that can be used for SSL communication.
     *
     */
    public static final String PROP_DSA_SUITES = "com.syrorio.srv.https.dsa_suites";


    /**
     * The key associated to the property that decides whether client
     * authentication is required.
     *
     */
    public static final String PROP_ENABLEAUTHENTICATION = "com.syrorio.srv.client.reqauth";

    /**
     * The key associated to the property that decides whether the engine
     * ignores certificate security credentials when it checks for user
     * authentication.
     */
    public static final String PROP_IGNORE_CERTIFICATE_SECURITY = "com.syrorio.srv.IgnoreCertificateSecurity";

    /**
     * The key associated to the property that decides whether the engine
     * ignores LDAP security credentials when it checks for user
     * authentication.
     */
    public static final String PROP_IGNORE_LDAP_SECURITY = "com.syrorio.srv.IgnoreLDAPSecurity";

    /**
     * The key associated to the property that decides whether the engine
     * ignores NIS Plus security credentials when it checks for user
     * authentication.
     */
    public static final String PROP_IGNORE_NIS_SECURITY = "com.syrorio.srv.IgnoreNisPlusSecurity";

    /**
     * The key associated to the property that decides whether the engine
     * ignores NT security credentials when it checks for user
     * authentication.
     */
    public static final String PROP_IGNORE_NT_SECURITY = "com.syrorio.srv.IgnoreNTSecurity";

    /**
     * The key associated to the property that turns on or off ssl over
     * iiop
     *
     */
    public static final String PROP_IIOP_SSL = "com.syrorio.srv.https.iiop_ssl";


    /**
     * The key associated to the property that decides whether the engine
     * ignores TransactiveSS security credentials when it checks for user
     * authentication.
     */
    public static final String PROP_IGNORE_SILVER_SECURITY = "com.syrorio.srv.IgnoreSilverSecurity";


    /**
     * The key associated to the property that decides whether the engine
     * recognizes local NT groups when it calculates which groups a user
     * belongs to.
     */
    public static final String PROP_SUPPORT_NT_LOCAL_GROUPS = "com.syrorio.srv.SupportNTLocalGroups";

    /**
     * The key associated to the property that defines the list of LDAP servers
     * where canonical formatted user names should be authenticated.
     */
    public static final String PROP_LDAP_SERVERS = "com.syrorio.srv.LDAPServers";

    /**
     * The key associated to the property that defines the mail polling
     * interval.
     */
    public static final String PROP_MAILCHECKFREQUENCY = "POP.Poll.Interval";

    /**
     * The key associated to the property that defines the list of NIS+ servers
     * where canonical formatted user names should be authenticated.
     */
    public static final String PROP_NISPLUS_SERVERS = "com.syrorio.srv.NisPlusServers";

    /**
     * The key associated to the property that defines when a request times out
     * in seconds.
     */
    public static final String PROP_REQUEST_TIMEOUT = "com.syrorio.srv.request.timeout";

    /**
     * The key associated to the property that specifies a comma-separated
     * list of RSA Cipher suites that can be used for SSL communication.
     */
    public static final String PROP_RSA_SUITES = "com.syrorio.srv.https.rsa_suites";

    /**
     * The key associated to the property that specifies if SSL 3 should
     * be used for SSL communication.
     */
    public static final String PROP_ALLOW_SSL3 = "com.syrorio.srv.https.allow_ssl3";

    /**
     * The key associated to the property that specifies if TLS 1 should
     * be used for SSL communication.
     */
    public static final String PROP_ALLOW_TLS1 = "com.syrorio.srv.https.allow_tls1";


    /**
     * The key associated to the property that defines a timeout in milliseconds
     * after which a resource will be removed from the cache if it has
     * not been marked recently used.
     */
    public static final String PROP_SECURITY_RESOURCE_TIMEOUT = "com.syrorio.srv.SecurityResourceTimeout";

    /**
     * The key associated to the property that defines the default number of
     * seconds after which a session with a Java client or http client will
     * timeout if it does not send a request or a ping to the server.
     */
    public static final String PROP_SESSION_TIMEOUT = "com.syrorio.srv.session.timeout";

    /**
     * The key associated to the property that decides whether the engine is
     * allowed to set the specific Locksmith user or not.
     */
    public static final String PROP_SET_LOCKSMITH_ENABLED = "com.syrorio.srv.SetLocksmithEnabled";


    /**
     * The key associated to the property that defines the number of milliseconds
     * the system should sleep before trying to connect to a loadbalancer
     * database connection
     */
    public static final String PROP_LB_CONNECT_SLEEP_INTERVAL = "com.syrorio.loadbalancer.connect.sleepInterval";

    /**
     * The key associated to the property that defines the maximum number of
     * times the system should sleep while connecting to the load balancer.
     */
    public static final String PROP_LB_CONNECT_SLEEP_COUNT = "com.syrorio.loadbalancer.connect.sleepCount";

    /**
     * The key associated to the property that defines the interval between
     * attempts to connect to the load balancer.
     */
    public static final String PROP_LB_CONNECT_TRY_INTERVAL = "com.syrorio.loadbalancer.connect.tryInterval";

    /**
     * The key associated to the property that defines the number of attempts
     * to connect to the load balancer.
     */
    public static final String PROP_LB_CONNECT_TRY_COUNT = "com.syrorio.loadbalancer.connect.tryCount";

    /**
     * The key associated to the property that defines the interval between
     * attempts of the cache manager to reconnect.
     */
    public static final String PROP_CMGR_RECONNECT_SLEEP_INTERVAL = "com.syrorio.cachemgr.reconnect.sleepInterval";

    /**
     * The key associated to the property that defines the number of times
     * the cache manager should try to reconnect.
     */
    public static final String PROP_CMGR_RECONNECT_TRY_COUNT = "com.syrorio.cachemgr.reconnect.tryCount";

    /**
     * The key associated to the property that specifies the interval between
     * attempts of the cache manager to start.
     *
     */
    public static final String PROP_CMGR_START_SLEEP_INTERVAL = "com.syrorio.cachemgr.start.sleepInterval";

    /**
     * The key associated to the property that specifies the number of attempts
     * of the cache manager to start.
     */
    public static final String PROP_CMGR_START_TRY_COUNT = "com.syrorio.cachemgr.start.tryCount";

    /**
     * The prefix associated to the property that decides where to look for an
     * LDAP group: the value of this property is
     * prefix, suffix so you could have the values
     * com.syrorio.srv.LDAPGroupDN.01 = g=accounting, dep=IS
     *
     */
    public static final String PROP_LDAP_GROUPS_LOCATION = "com.syrorio.srv.LDAPGroupDN.";

    /**
     * The prefix associated to the property that decides which filter to apply
     * when searching for a specific LDAP Group; the value of this property is
     * prefix, suffix.
     */
    public static final String PROP_LDAP_GROUP_OBJECT_CLASS = "com.syrorio.srv.LDAPGroupFilter.";

    /**
     * The prefix associated to the property that decides where to gather the
     * object description of an LDAP Group; the value of this property is
     * prefix, suffix.
     */
    public static final String PROP_LDAP_GROUP_DESCR_ATTR = "com.syrorio.srv.LDAPGroupDescriptionAttr.";

    /**
     * The prefix associated to the property that decides which additional
     * attributes are to be brought down from the LDAP Object and displayed in
     * the current Group; this property value is a prefix, suffix.
     */
    public static final String PROP_LDAP_GROUP_ADDITIONAL_ATTRS = "com.syrorio.srv.LDAPGroupAttrs.";

    /**
     * prefix associated to the property that defines where to gather the list
     * of Users in the current group; the value of this property is
     * prefix, suffix
     */
    public static final String PROP_LDAP_GROUP_USERS_ATTR = "com.syrorio.srv.LDAPGroupUsersAttr.";

    /**
     * The prefix associated to the property that defines where to look for a
     * specific user.
     * the value of this property is a prefix, suffix
     */
    public static final String PROP_LDAP_USERS_LOCATION = "com.syrorio.srv.LDAPUserDN.";

    /**
     * prefix associated to the property that decides which filter to apply when
     * searching for a user.
     * The actual property value has the form: prefix, suffix
     */
    public static final String PROP_LDAP_USER_OBJECT_CLASS = "com.syrorio.srv.LDAPUserFilter.";

    /**
     * prefix associated to the property that identifies what attribute has
     * the corresponding description for this LDAP Object
     * the property value is a prefix, suffix
     */
    public static final String PROP_LDAP_USER_DESCR_ATTR = "com.syrorio.srv.LDAPUserDescriptionAttr.";

    /**
     * prefix associated to the property that identifies which other
     * attributes should be brought up for this object;
     * this property value is a prefix, suffix
     */
    public static final String PROP_LDAP_USER_ADDITIONAL_ATTRS = "com.syrorio.srv.LDAPUserAttrs.";

    /**
     * prefix associated to the property that identifies what attribute
     * has the list of groups that this User belongs to; this property value
     * is a prefix, suffix
     */
    public static final String PROP_LDAP_USER_GROUPS_ATTR = "com.syrorio.srv.LDAPUserGroupsAttr.";

    /**
     * prefix associated to the property that identifies what attribute
     * has the Full Name of the current user
     * this property value is prefix, suffix
     */
    public static final String PROP_LDAP_USER_FULL_NAME_ATTR = "com.syrorio.srv.LDAPUserFullNameAttr.";

    /**
     * prefix associated to the property that identifies which attribute should
     * be used in the filter part of a search to logon a user.
     * this property value is prefix, suffix
     */
    public static final String PROP_LDAP_USER_LOGIN_ATTRIBUTE = "com.syrorio.srv.LDAPUserLogonAttribute.";

    /**
     * prefix associated to the property that holds the user credential to
     * use as connection when doing LDAP queries or searches.
     */
    public static final String PROP_LDAP_CONNECTION_USER = "com.syrorio.srv.LDAPConnectionUser.";

    /**
     * prefix associated to the property that holds the password to use as
     * credential when doing LDAP queries or searches;
     * the property value has the format prefix, suffix.
     */
    public static final String PROP_LDAP_CONNECTION_PASSWORD = "com.syrorio.srv.LDAPConnectionPassword.";

    /**
     * Integer constant used to set the connection to use secure sockets.
     * Use an OR with the default type of connection to instruct the engine
     * to connect to the LDAP server using secure sockets.
     */
    public static final int LDAP_FLAG_USE_SSL = 1;


    /**
     * Integer constant used to set the connection to send over the client
     * certificate. Use an OR with the default type of connection to instruct
     * the engine to also send over the client certificate.
     */
    public static final int LDAP_FLAG_SEND_CERTIFICATE = 2;


    /**
     * Integer constant used to set the connection to force protocol2
     * connection only. Use an OR with the default type of connection to
     * instruct the engine to connect using LDAPv2 protocol.
     */
    public static final int LDAP_FLAG_FORCE_V2 = 4;


    /**
     * prefix associated to the property that identifies which connection flags
     * should be used in connecting to the specified LDAP Server
     * the property values has the format: prefix, suffix
     * this property value is a dword where bits 0, 1 and 2 are used.
     * - bit0 indicates (flags & 1), if we are using secure sockets or not
     * - bit1 indicates (flags & 2), if during secure sockets initialization mode
     *   we should send over the client certificate.
     * - bit2 indicates (flags & 4), if we should force LDAPv2 protocol
     */
    public static final String PROP_LDAP_FLAGS = "com.syrorio.srv.LDAPFlags.";


    /**
     * Property that holds the ORB key associated with this
     * administration server
     */
    public static final String PROP_ORB_KEY = "com.syrorio.orb.orbkey";


    /**
     * Property that indicates whether the server listens for RMI IIOP
     */
    public static final String PROP_RMI_LISTEN = "com.syrorio.srv.rmi_iiop.listen";

    /**
     * Property that decides whether full text search does a full index.
     */
    public static final String PROP_FTS_NO_FULL_INDEX = "com.syrorio.srv.fulltextsearch.nofullindex";

    /**
     * Property that decides whether full text search should automatically
     * index the database
     * if asked to perform a full text Search.
     */
    public static final String PROP_FTS_NO_INDEX_ON_SEARCH = "com.syrorio.srv.fulltextsearch.noindexonsearch";


    /**
     * Property that indicates at what time should the engine periodically
     * index the full text search databases.
     */
    public static final String PROP_FTS_INDEXER_TIME = "com.syrorio.srv.fulltextsearch.IndexerTime";


    /**
     * Property that specifies maximum number of items that can be retrieved when
     * performing a search.
     */
    public static final String PROP_FTS_MAX_SEARCH_ROWS = "com.syrorio.srv.fulltextsearch.MaxSearchRows";


    /**
     * Property that indicates a list of IP Addresses
     * or Host names of trusted servers.
     */
    public static final String PROP_TRUSTED_SERVERS = "com.syrorio.srv.trusted.servers";


    /**
     * Property that indicates a list of IP Addresses
     * or Host names of trusted clients.
     */
    public static final String PROP_TRUSTED_CLIENTS = "com.syrorio.srv.trusted.clients";

    /**
     * Property that indicates the value to use as the header realm when
     * authenticating or authorizing HTTP calls.
     */
    public static final String PROP_AUTH_HEADER_REALM = "com.syrorio.srv.http.authHeaderRealm";

    /**
     * Property that indicates where to find the quick filter to use when
     * getting NT user and group names
     */
    public static final String PROP_NT_GROUP_USER_QUICK_FILTER = "com.syrorio.srv.NTGroupUserQuickFilter";
}
