/*
 * Builds the single server-wide statistics descriptor for business objects when the class
 * initializes. Each registered statistic's returned int is exposed as a public constant, and
 * getDescriptor returns the descriptor. It registers the same statistic names as
 * AgoBusObjHolderStats, but in a separate descriptor and with plain labels that carry no holder
 * suffix.
 */
package com.syrorio.srv.api;

import com.syrorio.rts.adminapi.AgoAdmStatInfo;
import com.syrorio.rts.rtsutil.AgoStatisticsDescriptor;

/**
 * Contains descriptions for Server BusObject Statistics.
 */
public class AgoBusObjsStats extends AgoStatisticsDescriptor
{
	private static final AgoBusObjsStats	g_statsDescriptor;

	static
	{
		AgoBusObjsStats desc = new AgoBusObjsStats ( "Business Objects", "Statistics related to Business Objects" );				

		// The active class count is the only statistic registered with KIND_VALUE; the rest leave
		// the kind to the two-argument addStatistic.
		BUSCLASS_ACTIVE       = desc.addStatistic ( "BusClass.Active"         , AdminResources.getString ( AdminResources.BUSCLASS_ACTIVE ), AgoAdmStatInfo.KIND_VALUE );
		BUSCLASS_ADD          = desc.addStatistic ( "BusClass.Add"            , AdminResources.getString ( AdminResources.BUSCLASS_ADD ) );
		BUSCLASS_REMOVE       = desc.addStatistic ( "BusClass.Remove"         , AdminResources.getString ( AdminResources.BUSCLASS_REMOVE ) );

		TRIGGER_INVOKED_EVENTS  = desc.addStatistic ( "Trigger.Invoked.Events"  , AdminResources.getString ( AdminResources.TRIGGER_INVOKED_EVENTS ) );                
		TRIGGER_SERVER_EVENTS   = desc.addStatistic ( "Trigger.Server.Events"   , AdminResources.getString ( AdminResources.TRIGGER_SERVER_EVENTS ) );                
		TRIGGER_CLUSTER_EVENTS  = desc.addStatistic ( "Trigger.Cluster.Events"  , AdminResources.getString ( AdminResources.TRIGGER_CLUSTER_EVENTS ) );                
		TRIGGER_SCHEDULE_EVENTS = desc.addStatistic ( "Trigger.Schedule.Events" , AdminResources.getString ( AdminResources.TRIGGER_SCHEDULE_EVENTS ) );
		TRIGGER_DATASRC_EVENTS  = desc.addStatistic ( "Trigger.DataSrc.Events"  , AdminResources.getString ( AdminResources.TRIGGER_DATASRC_EVENTS ) );
		TRIGGER_TABLE_EVENTS    = desc.addStatistic ( "Trigger.Table.Events"    , AdminResources.getString ( AdminResources.TRIGGER_TABLE_EVENTS ) );
		TRIGGER_SERVLET_EVENTS  = desc.addStatistic ( "Trigger.Servlet.Events"  , AdminResources.getString ( AdminResources.TRIGGER_SERVLET_EVENTS ) );
		TRIGGER_MAIL_EVENTS     = desc.addStatistic ( "Trigger.Mail.Events"     , AdminResources.getString ( AdminResources.TRIGGER_MAIL_EVENTS ) );

		// Published last, so the descriptor is complete when getDescriptor returns it.
		g_statsDescriptor	= desc;
	}

	private AgoBusObjsStats ( String a_name, String a_description )
	{
		super ( a_name, a_description );
	}

	      public static AgoBusObjsStats          getDescriptor   ()
		{		
			return g_statsDescriptor;
		}


	/**
	 * These are assigned from addStatistic results rather than fixed numbers, so they are not
	 * compile-time constants and are not inlined into callers.
	 */
	public static final int	 BUSCLASS_ACTIVE;
	public static final int  BUSCLASS_ADD;
	public static final int  BUSCLASS_REMOVE;

	public static final int	TRIGGER_INVOKED_EVENTS;
	public static final int	TRIGGER_SERVER_EVENTS;
	public static final int	TRIGGER_CLUSTER_EVENTS;
	public static final int	TRIGGER_SCHEDULE_EVENTS;
	public static final int	TRIGGER_DATASRC_EVENTS;
	public static final int	TRIGGER_TABLE_EVENTS;
	public static final int	TRIGGER_SERVLET_EVENTS;
	public static final int	TRIGGER_MAIL_EVENTS;
}
