/*
 * Builds the single statistics descriptor for a business object holder once, when the class
 * initializes. The int returned for each registered statistic is published as a public constant,
 * and getDescriptor gives access to the descriptor itself. Each label is a localized resource
 * string with a holder suffix appended.
 */
package com.syrorio.srv.api;

import com.syrorio.rts.adminapi.AgoAdmStatInfo;
import com.syrorio.rts.rtsutil.AgoStatisticsDescriptor;

/**
 * Contains descriptions for Server Busobject Statistics
 */
public class AgoBusObjHolderStats extends AgoStatisticsDescriptor
{
	/**
	 * Assigned only at the end of the static block, after every statistic is added, so
	 * getDescriptor hands out a descriptor with all its statistics registered.
	 */
	private static final AgoBusObjHolderStats	g_statsDescriptor;

	static
	{
		// Each label joins two localized strings, for example the BUSCLASS_ACTIVE text followed by
		// the IN_THIS_HOLDER text, so the suffix must read correctly after every base label.
		AgoBusObjHolderStats	desc = new AgoBusObjHolderStats ( "Business Object Holder", "Statistics related to Triggered Business Object processing" );				

		// This is the only statistic here that passes AgoAdmStatInfo.KIND_VALUE; the others use
		// the two-argument addStatistic and leave the kind to that overload.
		BUSCLASS_ACTIVE		= desc.addStatistic ( "BusClass.Active"		, AdminResources.getString ( AdminResources.BUSCLASS_ACTIVE ) + AdminResources.getString ( AdminResources.IN_THIS_HOLDER ), AgoAdmStatInfo.KIND_VALUE );
		BUSCLASS_ADD		= desc.addStatistic ( "BusClass.Add"		, AdminResources.getString ( AdminResources.BUSCLASS_ADD ) + AdminResources.getString ( AdminResources.IN_THIS_HOLDER ) );
		// Removal uses the FROM_HOLDER suffix rather than IN_THIS_HOLDER.
		BUSCLASS_REMOVE		= desc.addStatistic ( "BusClass.Remove"		, AdminResources.getString ( AdminResources.BUSCLASS_REMOVE ) + AdminResources.getString ( AdminResources.FROM_HOLDER ) );

		TRIGGER_INVOKED_EVENTS	= desc.addStatistic ( "Trigger.Invoked.Events"	, AdminResources.getString ( AdminResources.TRIGGER_INVOKED_EVENTS ) + AdminResources.getString ( AdminResources.IN_THIS_HOLDER ) );                
		TRIGGER_SERVER_EVENTS	= desc.addStatistic ( "Trigger.Server.Events"	, AdminResources.getString ( AdminResources.TRIGGER_SERVER_EVENTS ) + AdminResources.getString ( AdminResources.IN_THIS_HOLDER ) );                
		TRIGGER_CLUSTER_EVENTS	= desc.addStatistic ( "Trigger.Cluster.Events"	, AdminResources.getString ( AdminResources.TRIGGER_CLUSTER_EVENTS ) + AdminResources.getString ( AdminResources.IN_THIS_HOLDER ) );                
		TRIGGER_SCHEDULE_EVENTS = desc.addStatistic ( "Trigger.Schedule.Events"	, AdminResources.getString ( AdminResources.TRIGGER_SCHEDULE_EVENTS ) + AdminResources.getString ( AdminResources.IN_THIS_HOLDER ) );
		TRIGGER_DATASRC_EVENTS	= desc.addStatistic ( "Trigger.DataSrc.Events"	, AdminResources.getString ( AdminResources.TRIGGER_DATASRC_EVENTS ) + AdminResources.getString ( AdminResources.IN_THIS_HOLDER ) );
		TRIGGER_TABLE_EVENTS	= desc.addStatistic ( "Trigger.Table.Events"	, AdminResources.getString ( AdminResources.TRIGGER_TABLE_EVENTS ) + AdminResources.getString ( AdminResources.IN_THIS_HOLDER ) );
		TRIGGER_SERVLET_EVENTS	= desc.addStatistic ( "Trigger.Servlet.Events"	, AdminResources.getString ( AdminResources.TRIGGER_SERVLET_EVENTS ) + AdminResources.getString ( AdminResources.IN_THIS_HOLDER ) );
		TRIGGER_MAIL_EVENTS	= desc.addStatistic ( "Trigger.Mail.Events"	, AdminResources.getString ( AdminResources.TRIGGER_MAIL_EVENTS ) + AdminResources.getString ( AdminResources.IN_THIS_HOLDER ) );

		g_statsDescriptor	= desc;
	}

	private AgoBusObjHolderStats ( String a_name, String a_description )
	{
		super ( a_name, a_description );
	}

	public static AgoBusObjHolderStats getDescriptor()
	{
		return g_statsDescriptor;
	}


	/**
	 * These are blank finals, so each must be assigned exactly once in the static block, and a new
	 * statistic needs both a declaration here and an addStatistic line there. They are not
	 * compile-time constants, so reading any of them triggers class initialization.
	 */
	public static final int	BUSCLASS_ACTIVE;
	public static final int	BUSCLASS_ADD;
	public static final int	BUSCLASS_REMOVE;

	public static final int	TRIGGER_INVOKED_EVENTS;
	public static final int	TRIGGER_SERVER_EVENTS;
	public static final int	TRIGGER_CLUSTER_EVENTS;
	public static final int	TRIGGER_SCHEDULE_EVENTS;
	public static final int	TRIGGER_DATASRC_EVENTS;
	public static final int	TRIGGER_TABLE_EVENTS;
	public static final int	TRIGGER_SERVLET_EVENTS;
	public static final int	TRIGGER_MAIL_EVENTS;
}
