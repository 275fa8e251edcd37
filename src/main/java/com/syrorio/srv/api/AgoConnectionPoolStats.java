/*
 * Holds the one statistics descriptor for a connection factory, built when the class initializes.
 * It exposes as constants the ints returned when its seven counters are registered: creates,
 * destroys, releases, retrieves, failures, waits and timeouts.
 */
package com.syrorio.srv.api;

import com.syrorio.rts.rtsutil.AgoStatisticsDescriptor;

/**
 * Contains descriptions for JDBC Connection Pool Statistics
 */
public class AgoConnectionPoolStats extends AgoStatisticsDescriptor
{
	private static final AgoConnectionPoolStats	g_statsDescriptor;

	static
	{
		// Here the static field is assigned first and the statistics are added through it, rather
		// than through a local variable published at the end.
		g_statsDescriptor	= new AgoConnectionPoolStats ( "Connection factory", "Statistics for a connection factory" );				

		CONN_CREATE	= g_statsDescriptor.addStatistic ( "Connection.Creates"		, AdminResources.getString ( AdminResources.CONNECTION_CREATIONS ) );
		CONN_DESTROY	= g_statsDescriptor.addStatistic ( "Connection.Destroys"	, AdminResources.getString ( AdminResources.CONNECTION_DESTROYS ) );                
		CONN_RELEASE	= g_statsDescriptor.addStatistic ( "Connection.Releases"	, AdminResources.getString ( AdminResources.CONNECTION_RELEASES ) );                
		CONN_RETRIEVE	= g_statsDescriptor.addStatistic ( "Connection.Retrieves"	, AdminResources.getString ( AdminResources.CONNECTION_RETRIEVES ) );
		CONN_ERROR	= g_statsDescriptor.addStatistic ( "Connection.Fails"		, AdminResources.getString ( AdminResources.CONNECTION_ERRORS ) );
		CONN_WAIT	= g_statsDescriptor.addStatistic ( "Connection.Waits"		, AdminResources.getString ( AdminResources.CONNECTION_WAIT ) );                
		CONN_TIMEOUT	= g_statsDescriptor.addStatistic ( "Connection.Timeouts"	, AdminResources.getString ( AdminResources.CONNECTION_TIMEOUT ) );
	}
	private AgoConnectionPoolStats ( String a_name, String a_description )
	{
		super ( a_name, a_description );
	}
	public static AgoConnectionPoolStats getDescriptor()
	{
		return g_statsDescriptor;
	}

	/**
	 * Values come from the addStatistic calls, so declaring CONN_RETRIEVE before CONN_RELEASE has
	 * no effect; registration adds release before retrieve.
	 */
	public static final int	CONN_CREATE;
	public static final int	CONN_DESTROY;
	public static final int	CONN_RETRIEVE;
	public static final int	CONN_RELEASE;
	public static final int	CONN_ERROR;
	public static final int	CONN_WAIT;
	public static final int	CONN_TIMEOUT;

}
