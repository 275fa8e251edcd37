/*
 * Joins the load-balancing element, change and container-base contracts into one type, and adds
 * string keys for group kinds, a dispatcher group id and creation and modification dates.
 */
package com.syrorio.rts.adminapi;

public interface AgiAdmLBContainer extends AgiAdmLBElement, AgiAdmChanges, AgiAdmContainerBase
               {
	public static final String CACHE_MGR_GROUP		= "CacheMgrGroup";
	public static final String CLUSTER				= "Cluster";
	public static final String LOAD_MGR_GROUP		= "LoadMgrGroup";
	public static final String DISP_GROUP			= "DispatcherGroup";
	
	/**
	 * Has the same string value as PROP_ACTIVE_DISPATCHER_GROUP_ID in AgiAdmLBClusterEnv.
	 */
	public static final String PROP_DISP_GROUP_ID   = "DispatcherGroupID";

	public static final String PROP_DATE_CREATED	= "DateCreated";
	public static final String PROP_DATE_LASTMOD	= "LastModified";
	}
