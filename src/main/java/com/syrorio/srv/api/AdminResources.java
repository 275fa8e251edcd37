/*
 * Defines integer keys for message lookup and resolves them through one shared resource manager.
 * The constants form one contiguous range from 0 to 107 with no gaps or repeats. Any of them can
 * be handed to getString, which forwards it to getIC(). getIC creates the AgoRsrcMgr on its first
 * call with a fixed base path and name string, then keeps it in a static field for later calls.
 */
package com.syrorio.srv.api;

import com.syrorio.rt.util.AgoRsrcMgr;

public class AdminResources {

	/**
	 * HTTP request keys take 0 to 4, and each later group continues the count, ending at 107.
	 * These are compile-time constants, so their values are copied into the classes that use them,
	 * and renumbering means recompiling those classes too.
	 */
	public static final int HTTP_REQUEST_TIME	= 0;
	public static final int HTTP_REQUEST_HITS	= 1;
	public static final int HTTP_REQUEST_BYTES	= 2;
	public static final int HTTP_REQUEST_TIME_MIN	= 3;
	public static final int HTTP_REQUEST_TIME_MAX	= 4;
	public static final int SERVER_START_TIME	= 5;
	public static final int TOTAL_NO_DATABASES	= 6;
	public static final int NO_ACTIVE_DATABASES	= 7;
	public static final int NO_DATABASES_ADDED	= 8;
	public static final int NO_DATABASES_REMOVED	= 9;
	public static final int CONNECTION_CREATIONS	= 10;
	public static final int CONNECTION_DESTROYS	= 11;
	public static final int CONNECTION_RELEASES	= 12;
	public static final int CONNECTION_RETRIEVES	= 13;
	public static final int CONNECTION_ERRORS	= 14;
	public static final int CONNECTION_WAIT	= 15;
	public static final int CONNECTION_TIMEOUT	= 16;
	public static final int RESOURCE_CREATIONS	= 17;
	public static final int RESOURCE_DELETIONS	= 18;
	public static final int TABLE_CREATIONS	= 19;
	public static final int TABLE_DELETIONS	= 20;
	public static final int TABLE_ALTERATIONS	= 21;
	public static final int TOTAL_POOLS	= 22;
	public static final int ACTIVE_POOLS	= 23;
	public static final int POOLS_ADDED	= 24;
	public static final int POOLS_REMOVED	= 25;
	public static final int LICENSES_USED	= 26;
	public static final int TOTAL_LICENSES	= 27;
	public static final int CLIENT_CONNECTIONS	= 28;
	public static final int CLIENT_CONN_DISCONNECTED	= 29;
	public static final int CLIENT_CONN_KILLED	= 30;
	public static final int CLIENT_CONN_DROPPED	= 31;
	public static final int CLIENT_LOGINS	= 32;
	public static final int CLIENT_LOGINS_DENIED	= 33;
	public static final int CLIENT_LOGOUTS	= 34;
	public static final int CLIENT_REQUESTS	= 35;
	public static final int CLIENT_REPLIES	= 36;
	public static final int SQL_QUERY	= 37;
	public static final int SQL_MODIFY	= 38;
	public static final int SQL_ROW_FETCH	= 39;
	public static final int SQL_ROW_INSERT	= 40;
	public static final int SQL_ROW_DELETE	= 41;
	public static final int SQL_ROW_UPDATE	= 42;
	public static final int SQL_ROW_PUBLISH	= 43;
	public static final int BO_INVOKE	= 44;
	public static final int SERVLET_INVOKE	= 45;
	public static final int DPAGE_GET	= 46;
	public static final int DPAGE_POST	= 47;
	public static final int SESS_CREATE	= 48;
	public static final int SESS_DESTROY	= 49;
	public static final int SESS_IDLE	= 50;
	public static final int SESS_USED	= 51;
	public static final int THREAD_TOTAL	= 52;
	public static final int THREAD_IDLE	= 53;
	public static final int THREAD_FREE	= 54;
	public static final int THREAD_STATE	= 55;
	public static final int CREATE_TIME	= 56;
	public static final int BUSY_START_TIME	= 57;
	public static final int BUSY_CUM_TIME	= 58;
	public static final int IN_THIS_HOLDER	= 59;
	public static final int FROM_HOLDER	= 60;
	public static final int OF_THIS_CLASS	= 61;
	/**
	 * Business class and object keys alternate in pairs, class even and object odd: ACTIVE 62/63,
	 * ADD 64/65, REMOVE 66/67.
	 */
	public static final int BUSCLASS_ACTIVE	= 62;
	public static final int BUSOBJ_ACTIVE	= 63;
	public static final int BUSCLASS_ADD	= 64;
	public static final int BUSOBJ_ADD	= 65;
	public static final int BUSCLASS_REMOVE	= 66;
	public static final int BUSOBJ_REMOVE	= 67;
	/**
	 * Eight trigger event keys, 68 to 75, one per event source.
	 */
	public static final int TRIGGER_INVOKED_EVENTS	= 68;
	public static final int TRIGGER_SERVER_EVENTS	= 69;
	public static final int TRIGGER_CLUSTER_EVENTS	= 70;
	public static final int TRIGGER_SCHEDULE_EVENTS	= 71;
	public static final int TRIGGER_DATASRC_EVENTS	= 72;
	public static final int TRIGGER_TABLE_EVENTS	= 73;
	public static final int TRIGGER_SERVLET_EVENTS	= 74;
	public static final int TRIGGER_MAIL_EVENTS	= 75;
	public static final int SERVERS_TOTAL	= 76;
	public static final int SERVERS_ACTIVE	= 77;
	/**
	 * Cache keys run from 78 to 83.
	 */
	public static final int CACHE_NEW	= 78;
	public static final int CACHE_HIT	= 79;
	public static final int CACHE_MISS	= 80;
	public static final int CACHE_LRU	= 81;
	public static final int CACHE_FLUSH	= 82;
	public static final int CACHE_SIZE	= 83;
	/**
	 * EJB-related keys fill the rest of the range, 84 to 107.
	 */
	public static final int IN_CONTAINER	= 84;
	public static final int IN_EJB_JAR	= 85;
	public static final int EJBOBJ_ACTIVE	= 86;
	public static final int EJBOBJ_CREATE	= 87;
	public static final int EJBOBJ_REMOVE	= 88;
	public static final int EJBOBJ_INVOKE	= 89;
	public static final int EJBOBJ_FINDER	= 90;
	public static final int EJBOBJ_REJECT	= 91;
	public static final int EJBOBJ_PASSIVATE	= 92;
	public static final int TRANS_COMMIT	= 93;
	public static final int TRANS_ROLLBACK	= 94;
	public static final int EJBHOME_ACTIVE	= 95;
	public static final int EJBHOME_CREATE	= 96;
	public static final int EJBHOME_REMOVE	= 97;
	public static final int EJBMSGBASE_ACTIVE	= 98;
	public static final int EJBMSGBASE_CREATE	= 99;
	public static final int EJBMSGBASE_REMOVE	= 100;
	/**
	 * The BY_EJBHOME keys repeat EJBOBJ_ACTIVE through EJBOBJ_PASSIVATE in the same order, each 15
	 * higher: 86 becomes 101 and 92 becomes 107.
	 */
	public static final int EJBOBJ_ACTIVE_BY_EJBHOME	= 101;
	public static final int EJBOBJ_CREATE_BY_EJBHOME	= 102;
	public static final int EJBOBJ_REMOVE_BY_EJBHOME	= 103;
	public static final int EJBOBJ_INVOKE_BY_EJBHOME	= 104;
	public static final int EJBOBJ_FINDER_BY_EJBHOME	= 105;
	public static final int EJBOBJ_REJECT_BY_EJBHOME	= 106;
	public static final int EJBOBJ_PASSIVATE_BY_EJBHOME	= 107;

   // get localized message, resource manager is created lazily
   static private AgoRsrcMgr m_IC;
   /**
    * Passes the key unchanged to the manager from getIC(), so the first lookup is the call that
    * creates it.
    */
   static public String getString( final int s) { return getIC().getString( s); }
	/**
	 * Builds the manager only while the static field is still null, and returns that same instance
	 * on every later call.
	 */
	static public AgoRsrcMgr getIC() { if ( null == m_IC) m_IC = new AgoRsrcMgr( "com/syrorio/srv/api/", "AdminResources%1.123");
	                                   return m_IC; }

}
