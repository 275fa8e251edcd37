package com.syrorio.srv.api;

import com.syrorio.rts.rtsutil.AgoStatisticsDescriptor;

/**
 * AgoObjectStats describes the monitored/statistics items
 * related to business objects/classes
 *
 */

public class AgoObjectStats extends AgoStatisticsDescriptor {
    /**
     * The single shared descriptor for business-object class statistics.
     */
    private static final AgoObjectStats g_statsDescriptor;

    /**
     * Each constant is assigned once from addStatistic in the static block.
     */
    public static final int BUSOBJ_ACTIVE;
    public static final int BUSOBJ_ADD;
    public static final int BUSOBJ_REMOVE;
    public static final int TRIGGER_INVOKED_EVENTS;
    public static final int TRIGGER_SERVER_EVENTS;
    public static final int TRIGGER_CLUSTER_EVENTS;
    public static final int TRIGGER_SCHEDULE_EVENTS;
    public static final int TRIGGER_DATASRC_EVENTS;
    public static final int TRIGGER_TABLE_EVENTS;
    public static final int TRIGGER_SERVLET_EVENTS;
    public static final int TRIGGER_MAIL_EVENTS;

    /**
     * Private so that the static block makes the only instance.
     */
    private AgoObjectStats(String name, String description)
    {
        super(name, description);
    }

    static {
        AgoObjectStats desc = new AgoObjectStats("Business Object Class",
                         "Statistics related to business objects from the same class");

        // Only the Active entry passes an explicit third argument. The add, remove and trigger
        // counters use the two-argument form.
        BUSOBJ_ACTIVE = desc.addStatistic("BusObj.Active", 
					   AdminResources.getString(63), 2);
	BUSOBJ_ADD  = desc.addStatistic("BusObj.Add",
					   AdminResources.getString(65));
	BUSOBJ_REMOVE = desc.addStatistic("BusObj.Remove",
					   AdminResources.getString(67));
	// Every trigger label is a type-specific resource (68 to 75) followed by the common suffix
	// resource 61. Changing resource 61 changes all eight descriptions.
	TRIGGER_INVOKED_EVENTS =desc.addStatistic("Trigger.Invoked.Events",
					   AdminResources.getString(68)+AdminResources.getString(61));
	TRIGGER_SERVER_EVENTS =desc.addStatistic("Trigger.Server.Events",
					   AdminResources.getString(69)+AdminResources.getString(61));
	TRIGGER_CLUSTER_EVENTS =desc.addStatistic("Trigger.Cluster.Events",
					   AdminResources.getString(70)+AdminResources.getString(61));
	TRIGGER_SCHEDULE_EVENTS =desc.addStatistic("Trigger.Schedule.Events",
					   AdminResources.getString(71)+AdminResources.getString(61));
	TRIGGER_DATASRC_EVENTS=desc.addStatistic("Trigger.DataSrc.Events",
					   AdminResources.getString(72)+AdminResources.getString(61));
	TRIGGER_TABLE_EVENTS =desc.addStatistic("Trigger.Table.Events",
					   AdminResources.getString(73)+AdminResources.getString(61));
	TRIGGER_SERVLET_EVENTS =desc.addStatistic("Trigger.Servlet.Events",
					   AdminResources.getString(74)+AdminResources.getString(61));
	TRIGGER_MAIL_EVENTS =desc.addStatistic("Trigger.Mail.Events", 
					   AdminResources.getString(75)+AdminResources.getString(61));

        // Published after all statistics are added, so readers never see a partial list.
        g_statsDescriptor = desc;
    }

    public static AgoObjectStats getDescriptor() {
        return g_statsDescriptor;
    }
}
