package com.syrorio.srv.api;

import com.syrorio.rts.rtsutil.AgoStatisticsDescriptor;

/**
 * Contains descriptions for Server BusObject Statistics.
 */
public class AgoBusObjsStats extends AgoStatisticsDescriptor
{
	/**
	 * The single shared descriptor for business object statistics.
	 */
	private static final AgoBusObjsStats	g_statsDescriptor;

	/**
	 * The statistic ids come from the order of these calls; reordering them changes the ids.
	 */
	static
	{
		AgoBusObjsStats desc = new AgoBusObjsStats ( "Business Objects", "Statistics related to Business Objects" );				

		// Active takes the extra argument 2, while the counters use the two-argument form.
		BUSCLASS_ACTIVE       = desc.addStatistic ( "BusClass.Active"         , AdminResources.getString ( 62 ), 2 );
		BUSCLASS_ADD          = desc.addStatistic ( "BusClass.Add"            , AdminResources.getString ( 64 ) );
		BUSCLASS_REMOVE       = desc.addStatistic ( "BusClass.Remove"         , AdminResources.getString ( 66 ) );

		TRIGGER_INVOKED_EVENTS  = desc.addStatistic ( "Trigger.Invoked.Events"  , AdminResources.getString ( 68 ) );                
		TRIGGER_SERVER_EVENTS   = desc.addStatistic ( "Trigger.Server.Events"   , AdminResources.getString ( 69 ) );                
		TRIGGER_CLUSTER_EVENTS  = desc.addStatistic ( "Trigger.Cluster.Events"  , AdminResources.getString ( 70 ) );                
		TRIGGER_SCHEDULE_EVENTS = desc.addStatistic ( "Trigger.Schedule.Events" , AdminResources.getString ( 71 ) );
		TRIGGER_DATASRC_EVENTS  = desc.addStatistic ( "Trigger.DataSrc.Events"  , AdminResources.getString ( 72 ) );
		TRIGGER_TABLE_EVENTS    = desc.addStatistic ( "Trigger.Table.Events"    , AdminResources.getString ( 73 ) );
		TRIGGER_SERVLET_EVENTS  = desc.addStatistic ( "Trigger.Servlet.Events"  , AdminResources.getString ( 74 ) );
		TRIGGER_MAIL_EVENTS     = desc.addStatistic ( "Trigger.Mail.Events"     , AdminResources.getString ( 75 ) );

		// Assigned only after every statistic has been registered.
		g_statsDescriptor	= desc;
	}

	/**
	 * Private constructor, so the static block holds the only instance.
	 */
	private AgoBusObjsStats ( String a_name, String a_description )
	{
		super ( a_name, a_description );
	}

	      public static AgoBusObjsStats          getDescriptor   ()
		{		
			return g_statsDescriptor;
		}


	/**
	 * Ids are set once in the static initializer.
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
