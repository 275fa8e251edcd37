package com.syrorio.srv.cluster;

import javax.naming.Context;

/**
 * The server's part in a cluster: the naming context that all members share. A server that
 * runs in no cluster has none.
 */
public class AgClusterMgr
{
	/**
	 * Null until setClusterNameContext is called; null means no cluster.
	 */
	private static Context g_clusterCtx;

	/**
	 * @return the cluster's naming context, or null when the server runs in no cluster
	 */
	public static Context getClusterNameContext()
	{
		return g_clusterCtx;
	}

	/**
	 * Set by the server when it joins a cluster.
	 */
	public static void setClusterNameContext(Context ctx)
	{
		// Passing null makes the server look as if it runs in no cluster.
		g_clusterCtx = ctx;
	}
}
