/*
 * Holds the statistics descriptor for business objects of one class, built in the static
 * initializer and returned by getDescriptor. Eleven statistics are registered: three BusObj counts
 * and eight Trigger event counts. Each int returned by addStatistic is kept in a public constant.
 * Trigger labels get the localized OF_THIS_CLASS suffix, while BusObj labels use their resource
 * text alone. Only BusObj.Active is registered with KIND_VALUE.
 */
package com.syrorio.srv.api;

import com.syrorio.rts.adminapi.AgoAdmStatInfo;
import com.syrorio.rts.rtsutil.AgoStatisticsDescriptor;

/**
 * AgoObjectStats describes the monitored/statistics items
 * related to business objects/classes
 *
 */

public class AgoObjectStats extends AgoStatisticsDescriptor {
    /**
     * Assigned after all eleven registrations, so getDescriptor returns the full descriptor once
     * initialization completes.
     */
    private static final AgoObjectStats g_statsDescriptor;

    /**
     * Blank finals that the static block must assign exactly once each.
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
     * Private constructor, so the static initializer is the sole creator of instances.
     */
    private AgoObjectStats(String name, String description)
    {
        super(name, description);
    }

    static {
        AgoObjectStats desc = new AgoObjectStats("Business Object Class",
                         "Statistics related to business objects from the same class");

        // Registered with KIND_VALUE. Add and Remove use the two-argument overload.
        BUSOBJ_ACTIVE = desc.addStatistic("BusObj.Active", 
					   AdminResources.getString(AdminResources.BUSOBJ_ACTIVE), AgoAdmStatInfo.KIND_VALUE);
	BUSOBJ_ADD  = desc.addStatistic("BusObj.Add",
					   AdminResources.getString(AdminResources.BUSOBJ_ADD));
	BUSOBJ_REMOVE = desc.addStatistic("BusObj.Remove",
					   AdminResources.getString(AdminResources.BUSOBJ_REMOVE));
	// Unlike the EJB descriptors, which cache their suffix in a local, each Trigger label calls
	// AdminResources.getString(OF_THIS_CLASS) again. Every label is that event's text directly
	// followed by the suffix.
	TRIGGER_INVOKED_EVENTS =desc.addStatistic("Trigger.Invoked.Events",
					   AdminResources.getString(AdminResources.TRIGGER_INVOKED_EVENTS)+AdminResources.getString(AdminResources.OF_THIS_CLASS));
	TRIGGER_SERVER_EVENTS =desc.addStatistic("Trigger.Server.Events",
					   AdminResources.getString(AdminResources.TRIGGER_SERVER_EVENTS)+AdminResources.getString(AdminResources.OF_THIS_CLASS));
	TRIGGER_CLUSTER_EVENTS =desc.addStatistic("Trigger.Cluster.Events",
					   AdminResources.getString(AdminResources.TRIGGER_CLUSTER_EVENTS)+AdminResources.getString(AdminResources.OF_THIS_CLASS));
	TRIGGER_SCHEDULE_EVENTS =desc.addStatistic("Trigger.Schedule.Events",
					   AdminResources.getString(AdminResources.TRIGGER_SCHEDULE_EVENTS)+AdminResources.getString(AdminResources.OF_THIS_CLASS));
	TRIGGER_DATASRC_EVENTS=desc.addStatistic("Trigger.DataSrc.Events",
					   AdminResources.getString(AdminResources.TRIGGER_DATASRC_EVENTS)+AdminResources.getString(AdminResources.OF_THIS_CLASS));
	TRIGGER_TABLE_EVENTS =desc.addStatistic("Trigger.Table.Events",
					   AdminResources.getString(AdminResources.TRIGGER_TABLE_EVENTS)+AdminResources.getString(AdminResources.OF_THIS_CLASS));
	TRIGGER_SERVLET_EVENTS =desc.addStatistic("Trigger.Servlet.Events",
					   AdminResources.getString(AdminResources.TRIGGER_SERVLET_EVENTS)+AdminResources.getString(AdminResources.OF_THIS_CLASS));
	TRIGGER_MAIL_EVENTS =desc.addStatistic("Trigger.Mail.Events", 
					   AdminResources.getString(AdminResources.TRIGGER_MAIL_EVENTS)+AdminResources.getString(AdminResources.OF_THIS_CLASS));

        g_statsDescriptor = desc;
    }

    public static AgoObjectStats getDescriptor() {
        return g_statsDescriptor;
    }
}
