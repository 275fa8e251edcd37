/*
 * Registers two statistics, total servers and active servers, in one cluster descriptor when the
 * class initializes, and exposes their returned ints as constants.
 */
package com.syrorio.srv.api;

import com.syrorio.rts.adminapi.AgoAdmStatInfo;
import com.syrorio.rts.rtsutil.AgoStatisticsDescriptor;

/**
 * Contains descriptions for Server Cluster Statistics
 */
public class AgoClusterStats extends AgoStatisticsDescriptor
{
	private static final AgoClusterStats	g_statsDescriptor;

	static
	{
		AgoClusterStats		desc = new AgoClusterStats ( "Server Cluster", "Statistics related to a server cluster" );				

		// Both statistics pass KIND_VALUE, so neither goes through the two-argument addStatistic.
		SERVERS_TOTAL	= desc.addStatistic ( "Servers.Total"	, AdminResources.getString ( AdminResources.SERVERS_TOTAL ), AgoAdmStatInfo.KIND_VALUE );                
		SERVERS_ACTIVE	= desc.addStatistic ( "Servers.Active"	, AdminResources.getString ( AdminResources.SERVERS_ACTIVE ), AgoAdmStatInfo.KIND_VALUE );

		g_statsDescriptor	= desc;
	}

	private AgoClusterStats ( String a_name, String a_description )
	{
		super ( a_name, a_description );
	}

	public static AgoClusterStats getDescriptor()
	{
		return g_statsDescriptor;
	}


	/**
	 * Each value exists only once the static block has run, and reading either constant triggers
	 * that block.
	 */
	public static final int	SERVERS_TOTAL;
	public static final int	SERVERS_ACTIVE;
}
