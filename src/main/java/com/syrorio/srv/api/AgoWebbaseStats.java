/*
 * Defines the statistics descriptor for one database, counting connection-pool events and resource
 * and table changes. Unlike the sibling descriptors, the instance is created in the field
 * initializer. The static block then registers every statistic directly on it with the
 * two-argument overload, so no kind is passed. The returned ints are kept in public constants, and
 * getDescriptor hands out the shared instance.
 */
package com.syrorio.srv.api;

import com.syrorio.rts.rtsutil.AgoStatisticsDescriptor;

/**
 *	Statistics Descriptor for One database.
 *
 */
public class AgoWebbaseStats
extends AgoStatisticsDescriptor
{
	/**
	 * Java runs static initializers in source order, so this initializer runs before the static
	 * block below; moving the field after that block would leave it null when addStatistic is
	 * first called.
	 */
	private static AgoWebbaseStats g_statsDescriptor = new AgoWebbaseStats("Database","Statistics for one database");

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
		CONN_CREATE = g_statsDescriptor.addStatistic("Connection.Creates",AdminResources.getString(AdminResources.CONNECTION_CREATIONS));
		CONN_DESTROY = g_statsDescriptor.addStatistic("Connection.Destroys",AdminResources.getString(AdminResources.CONNECTION_DESTROYS));
		// Releases are registered before retrieves, the reverse of the declaration order;
		// registration follows the order of these calls, not of the field declarations.
		CONN_RELEASE = g_statsDescriptor.addStatistic("Connection.Releases",AdminResources.getString(AdminResources.CONNECTION_RELEASES));
		CONN_RETRIEVE = g_statsDescriptor.addStatistic("Connection.Retrieves",AdminResources.getString(AdminResources.CONNECTION_RETRIEVES));
		CONN_ERROR = g_statsDescriptor.addStatistic("Connection.Fails",AdminResources.getString(AdminResources.CONNECTION_ERRORS));
        CONN_WAIT = g_statsDescriptor.addStatistic("Connection.Waits",AdminResources.getString(AdminResources.CONNECTION_WAIT));
        CONN_TIMEOUT = g_statsDescriptor.addStatistic("Connection.Timeouts",AdminResources.getString(AdminResources.CONNECTION_TIMEOUT));

		// Resource and table counters are registered on the same descriptor after the connection
		// counters.
		RES_CREATE = g_statsDescriptor.addStatistic("Resource.Creates",AdminResources.getString(AdminResources.RESOURCE_CREATIONS));
		RES_DELETE = g_statsDescriptor.addStatistic("Resource.Deletes",AdminResources.getString(AdminResources.RESOURCE_DELETIONS));
		TABLE_CREATE = g_statsDescriptor.addStatistic("Table.Creates",AdminResources.getString(AdminResources.TABLE_CREATIONS));
		TABLE_DELETE = g_statsDescriptor.addStatistic("Table.Deletes",AdminResources.getString(AdminResources.TABLE_DELETIONS));
		TABLE_ALTER  = g_statsDescriptor.addStatistic("Table.Alters",AdminResources.getString(AdminResources.TABLE_ALTERATIONS));
	}


	private AgoWebbaseStats(String groupName, String description)
	{
		super(groupName,description);
	}


	/**
	 * Returns the instance created at class load; class initialization, including the static
	 * block, finishes before any caller outside the class gets it.
	 */
	public static AgoWebbaseStats getDescriptor()
	{
		return g_statsDescriptor;
	}
}
