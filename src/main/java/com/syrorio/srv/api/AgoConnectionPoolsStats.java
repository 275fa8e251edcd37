/*
 * Builds the single descriptor for the connection pool subsystem when the class initializes. It
 * exposes as constants the ints returned for the pool total, active, added and removed statistics.
 */
package com.syrorio.srv.api;

import com.syrorio.rts.adminapi.AgoAdmStatInfo;
import com.syrorio.rts.rtsutil.AgoStatisticsDescriptor;

/**
 * Contains descriptions for JDBC Connection Pools Statistics
 */
public class AgoConnectionPoolsStats extends AgoStatisticsDescriptor
{
	private static final AgoConnectionPoolsStats	g_statsDescriptor;

	static
	{
		g_statsDescriptor	= new AgoConnectionPoolsStats ( "Connection pools", "Statistics for connection pools subsystem" );				

		// The total passes KIND_STATIC and the active count passes KIND_VALUE; the added and
		// removed statistics use the two-argument addStatistic.
		POOLS_TOTAL	= g_statsDescriptor.addStatistic ( "Pools.Total"	, AdminResources.getString ( AdminResources.TOTAL_POOLS ), AgoAdmStatInfo.KIND_STATIC );
		POOLS_ACTIVE	= g_statsDescriptor.addStatistic ( "Pools.Active"	, AdminResources.getString ( AdminResources.ACTIVE_POOLS ), AgoAdmStatInfo.KIND_VALUE );                
		POOLS_ADD	= g_statsDescriptor.addStatistic ( "Pools.Add"		, AdminResources.getString ( AdminResources.POOLS_ADDED ) );
		POOLS_REMOVE	= g_statsDescriptor.addStatistic ( "Pools.Remove"	, AdminResources.getString ( AdminResources.POOLS_REMOVED ) );                
	}
	private AgoConnectionPoolsStats ( String a_name, String a_description )
	{
		super ( a_name, a_description );
	}
	public static AgoConnectionPoolsStats getDescriptor()
	{
		return g_statsDescriptor;
	}

	public static final int	POOLS_TOTAL;
	public static final int	POOLS_ACTIVE;
	public static final int	POOLS_ADD;
	public static final int	POOLS_REMOVE;

}
