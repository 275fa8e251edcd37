/*
 * Defines the statistics descriptor for a single client thread: its state as a value, its creation
 * and busy-start moments as times, and its accumulated busy period as a duration. The static block
 * registers the four entries, keeps their returned ints in constants, and getDescriptor returns
 * the one instance.
 */
package com.syrorio.srv.api;

import com.syrorio.rts.adminapi.AgoAdmStatInfo;
import com.syrorio.rts.rtsutil.AgoStatisticsDescriptor;

public class AgoThreadStats
extends AgoStatisticsDescriptor
{
	private static final AgoThreadStats g_statsDescriptor;

	public static final int THREAD_STATE;
	public static final int CREATE_TIME;
	public static final int BUSY_START_TIME;
	public static final int BUSY_CUM_TIME;

	static
	{
		AgoThreadStats desc = new AgoThreadStats("Thread","statistics for a SilverStream client thread");

		THREAD_STATE = desc.addStatistic("Thread.State",AdminResources.getString(AdminResources.THREAD_STATE),AgoAdmStatInfo.KIND_VALUE);
		CREATE_TIME = desc.addStatistic("Thread.Create.Time",AdminResources.getString(AdminResources.CREATE_TIME),AgoAdmStatInfo.KIND_TIME);
		BUSY_START_TIME = desc.addStatistic("Busy.Start.Time",AdminResources.getString(AdminResources.BUSY_START_TIME),AgoAdmStatInfo.KIND_TIME);
		BUSY_CUM_TIME = desc.addStatistic("Busy.Accumulate.Time",AdminResources.getString(AdminResources.BUSY_CUM_TIME),AgoAdmStatInfo.KIND_DURATION);

		// Set after registration so the shared descriptor is complete when published.
		g_statsDescriptor = desc;
	}


	private AgoThreadStats(String groupName, String description)
	{
		super(groupName, description);
	}


	public static AgoThreadStats getDescriptor()
	{
		return g_statsDescriptor;
	}
}
