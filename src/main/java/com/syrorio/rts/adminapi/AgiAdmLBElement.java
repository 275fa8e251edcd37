/*
 * Combines a property bag with the element base contract and fixes the string keys used with that
 * bag. The keys cover an id, host and port with their previous values, a server weight, element
 * kind names, and HTTP and HTTPS port keys.
 */
package com.syrorio.rts.adminapi;

/**
 * Base interface for non-iterable load balancing objects
 *
 */

public interface AgiAdmLBElement extends AgiAdmPropertyBag, AgiAdmElementBase
               {
	public static final String PROP_ID					= "Id";
	
	public static final String PROP_HOST                = "Host";
	/**
	 * Each Old key sits beside its current key, so one bag can hold both the prior and the new
	 * host or port.
	 */
	public static final String PROP_OLD_HOST            = "OldHost";
	public static final String PROP_PORT                = "Port";
	public static final String PROP_OLD_PORT            = "OldPort";
	public static final String PROP_WEIGHT				= "ServerWeight";
	

	
	/**
	 * These are kind names for element types; DISPATCHER's value is DispatcherMgr, not Dispatcher.
	 */
	public static final String CACHE_MGR				    = "CacheMgr";
	public static final String CLUSTER_SERVER	            = "ClusterServer";
	public static final String LOAD_MGR					= "LoadMgr";
	public static final String DISPATCHER				= "DispatcherMgr";
	
	/**
	 * Each port family has Runtime, Design and Administration variants plus a plain key. The DSA
	 * keys' values use an HTTPSD prefix, which keeps them distinct from the RSA HTTPS keys.
	 */
	public static final String PROP_HTTP_PORT_RT         = "HTTPPortRuntime";
	public static final String PROP_HTTP_PORT_DES        = "HTTPPortDesign";
	public static final String PROP_HTTP_PORT_ADMIN      = "HTTPPortAdministration";
	public static final String PROP_HTTP_PORT            = "HTTPPort";
	public static final String PROP_HTTPS_PORT_RSA_RT    = "HTTPSPortRuntime";
	public static final String PROP_HTTPS_PORT_RSA_DES   = "HTTPSPortDesign";
	public static final String PROP_HTTPS_PORT_RSA_ADMIN = "HTTPSPortAdministration";
	public static final String PROP_HTTPS_PORT_RSA       = "HTTPSPort";
	public static final String PROP_HTTPS_PORT_DSA_RT    = "HTTPSDPortRuntime";
	public static final String PROP_HTTPS_PORT_DSA_DES   = "HTTPSDPortDesign";
	public static final String PROP_HTTPS_PORT_DSA_ADMIN = "HTTPSDPortAdministration";
	public static final String PROP_HTTPS_PORT_DSA       = "HTTPSDPort";
	
	}
