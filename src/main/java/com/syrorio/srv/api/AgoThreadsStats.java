/*
 * Defines the statistics descriptor for aggregate HTTP server client-thread counts: a static total
 * plus idle and free counts as values. Class initialization registers the three entries, stores
 * their returned ints in constants and publishes the one instance through getDescriptor.
 */
package com.syrorio.srv.api;

import com.syrorio.rts.adminapi.AgoAdmStatInfo;
import com.syrorio.rts.rtsutil.AgoStatisticsDescriptor;

public class AgoThreadsStats
extends AgoStatisticsDescriptor
{
	private static final AgoThreadsStats g_statsDescriptor;

	public static final int THREAD_TOTAL;
	public static final int THREAD_IDLE;
	public static final int THREAD_FREE;

	static
	{
		AgoThreadsStats desc = new AgoThreadsStats("Threads","Aggregate statistics for http server client threads");

		THREAD_TOTAL = desc.addStatistic("Thread.Total",AdminResources.getString(AdminResources.THREAD_TOTAL),AgoAdmStatInfo.KIND_STATIC);
		THREAD_IDLE = desc.addStatistic("Thread.Idle",AdminResources.getString(AdminResources.THREAD_IDLE),AgoAdmStatInfo.KIND_VALUE);
		THREAD_FREE = desc.addStatistic("Thread.Free",AdminResources.getString(AdminResources.THREAD_FREE),AgoAdmStatInfo.KIND_VALUE);

		g_statsDescriptor = desc;
	}


	/**
	 * Private; only the static block constructs it.
	 */
	private AgoThreadsStats(String groupName, String description)
	{
		super(groupName, description);
	}


	public static AgoThreadsStats getDescriptor()
	{
		return g_statsDescriptor;
	}
}
