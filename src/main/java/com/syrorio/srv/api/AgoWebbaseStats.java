package com.syrorio.srv.api;

import com.syrorio.rts.rtsutil.AgoStatisticsDescriptor;

/**
 *	Statistics Descriptor for One database.
 *
 */
public class AgoWebbaseStats
extends AgoStatisticsDescriptor
{
	private static AgoWebbaseStats g_statsDescriptor = new AgoWebbaseStats("Database","Statistics for one database");

	/**
	 * Unlike the other descriptors, the instance here is created in its field initializer. That
	 * initializer must stay above the static block, because Java runs static initializers in text
	 * order and addStatistic would otherwise run on null.
	 */
	public static final int CONN_CREATE;			/* Number of connections created */
	public static final int CONN_DESTROY;			/* Number of connections destroyed */
	public static final int CONN_RETRIEVE;		/* Number of connections retrieved */
	public static final int CONN_RELEASE;			/* Number of connections released (returned to pool) */
	public static final int CONN_ERROR;			/* Number of connection failures */
    public static final int CONN_WAIT;
    public static final int CONN_TIMEOUT;

	public static final int RES_CREATE;                     /* Number of resources created */
	public static final int RES_DELETE;                     /* Number of resources deleted */
	public static final int TABLE_CREATE;            /* Number of tables created */
	public static final int TABLE_DELETE;            /* Number of tables deleted */
	public static final int TABLE_ALTER;            /* Number of tables altered */


	static
	{
		// Releases are registered before retrieves, so the registration order differs from the
		// field order. Code must use these constants rather than assume their positions.
		CONN_CREATE = g_statsDescriptor.addStatistic("Connection.Creates",AdminResources.getString(10));
		CONN_DESTROY = g_statsDescriptor.addStatistic("Connection.Destroys",AdminResources.getString(11));
		CONN_RELEASE = g_statsDescriptor.addStatistic("Connection.Releases",AdminResources.getString(12));
		CONN_RETRIEVE = g_statsDescriptor.addStatistic("Connection.Retrieves",AdminResources.getString(13));
		CONN_ERROR = g_statsDescriptor.addStatistic("Connection.Fails",AdminResources.getString(14));
        // Waits and timeouts have no comment of their own, but they are registered with the
        // default kind like the other counters here.
        CONN_WAIT = g_statsDescriptor.addStatistic("Connection.Waits",AdminResources.getString(15));
        CONN_TIMEOUT = g_statsDescriptor.addStatistic("Connection.Timeouts",AdminResources.getString(16));

		RES_CREATE = g_statsDescriptor.addStatistic("Resource.Creates",AdminResources.getString(17));
		RES_DELETE = g_statsDescriptor.addStatistic("Resource.Deletes",AdminResources.getString(18));
		TABLE_CREATE = g_statsDescriptor.addStatistic("Table.Creates",AdminResources.getString(19));
		TABLE_DELETE = g_statsDescriptor.addStatistic("Table.Deletes",AdminResources.getString(20));
		TABLE_ALTER  = g_statsDescriptor.addStatistic("Table.Alters",AdminResources.getString(21));
	}


	private AgoWebbaseStats(String groupName, String description)
	{
		super(groupName,description);
	}


	public static AgoWebbaseStats getDescriptor()
	{
		return g_statsDescriptor;
	}
}
