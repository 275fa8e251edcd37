package com.syrorio.rts.adminapi;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;

/**
 * This interface provides the AdminClasses with methods that allow them to provide
 * load balancing information to admin clients.
 *
 */
public interface AgiAdmLBClusterEnv extends AgiAdmLBContainer
               {
	/**
	 * Type name for the cluster environment, alongside the container type names inherited from
	 * AgiAdmLBContainer.
	 */
	public static final String CLUSTER_ENV					= "ClusterEnv";
	
	/**
	 * Property names for the active cluster and the groups in the current operative set; the ID
	 * variants below name their identifiers.
	 */
	public static final String PROP_ACTIVE_CLUSTER			= "ActiveCluster";
	public static final String PROP_ACTIVE_CACHE_MGR_GROUP	= "CacheMgrGroup";
	public static final String PROP_ACTIVE_LOAD_MGR_GROUP	= "LoadMgrGroup";
	public static final String PROP_ACTIVE_DISP_GROUP		= "DispatcherGroup";
	
	/**
	 * PROP_ACTIVE_DISPATCHER_GROUP_ID has the same value as the inherited PROP_DISP_GROUP_ID, so
	 * both keys address one property.
	 */
	public static final String PROP_ACTIVE_CLUSTER_ID           = "ClusterID";
	public static final String PROP_ACTIVE_CACHE_MGR_GROUP_ID   = "CacheMgrGroupID";
	public static final String PROP_ACTIVE_LOAD_MGR_GROUP_ID    = "LoadMgrGroupID";
	public static final String PROP_ACTIVE_DISPATCHER_GROUP_ID  = "DispatcherGroupID";
	
	/**
	 * Tells whether there are no Cluster, LoadMgrGroup's, Dispatcher groups, or 
	 * CacheMgrGroup's in the current operative set.
	 */
	public boolean isEmpty(); 

	/**
	 * Can fail with the same system and security exceptions as the other admin calls.
	 */
	public void shutdown() throws AgoUnrecoverableSystemException, AgoSecurityException; 
	
	public void debugDump(boolean showstate);
	
	/**
	 * The root argument limits the dump to that element; showstate adds state to the output.
	 */
	public void debugDump(AgiAdmLBElement root, boolean showstate);
	
	
	
	}
