/*
 * Defines the statistics descriptor for aggregate counts over active databases: a static total, an
 * active count as a value, and counters of databases added and removed. The static block registers
 * the four entries, stores their returned ints in constants and then assigns the shared instance
 * that getDescriptor returns.
 */
package com.syrorio.srv.api;

import com.syrorio.rts.adminapi.AgoAdmStatInfo;
import com.syrorio.rts.rtsutil.AgoStatisticsDescriptor;

public class AgoWebbasesStats
extends AgoStatisticsDescriptor
{
	private static final AgoWebbasesStats g_statsDescriptor;

	// Aggregate WebBase statistics
	public static final int DATABASES_TOTAL;
	public static final int DATABASES_ACTIVE;
	public static final int DATABASES_ADD;
	public static final int DATABASES_REMOVE;

	static
	{
		AgoWebbasesStats desc = new AgoWebbasesStats("Databases","Aggregate statistics for active databases");

		DATABASES_TOTAL = desc.addStatistic("Database.Total",AdminResources.getString(AdminResources.TOTAL_NO_DATABASES),AgoAdmStatInfo.KIND_STATIC);
		DATABASES_ACTIVE = desc.addStatistic("Databases.Active",AdminResources.getString(AdminResources.NO_ACTIVE_DATABASES),AgoAdmStatInfo.KIND_VALUE);
		// Add and remove use the two-argument overload, so no kind is passed for them.
		DATABASES_ADD = desc.addStatistic("Databases.Add",AdminResources.getString(AdminResources.NO_DATABASES_ADDED));
		DATABASES_REMOVE = desc.addStatistic("Databases.Remove",AdminResources.getString(AdminResources.NO_DATABASES_REMOVED));

		g_statsDescriptor = desc;
	}


	private AgoWebbasesStats(String groupName, String description)
	{
		super(groupName, description);
	}


	public static AgoWebbasesStats getDescriptor()
	{
		return g_statsDescriptor;
	}
}
