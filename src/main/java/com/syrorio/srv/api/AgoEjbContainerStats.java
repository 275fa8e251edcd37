/*
 * Creates the single statistics descriptor for an EJB container during class initialization, and
 * getDescriptor returns it. The static block registers fourteen statistics: six EjbObj, two Trans,
 * three EjbHome and three EjbMsgBase entries. The int from each addStatistic call is kept in a
 * public constant. Each label is an AdminResources string with the localized container suffix
 * appended. Only the three Active entries pass KIND_VALUE.
 */
package com.syrorio.srv.api;

import com.syrorio.rts.adminapi.AgoAdmStatInfo;
import com.syrorio.rts.rtsutil.AgoStatisticsDescriptor;

/**
 * AgoEjbContainerStats is the descriptor for object statistics
 * about ejb container.
 *
 */

public class AgoEjbContainerStats extends AgoStatisticsDescriptor {
    /**
     * Assigned only after all fourteen statistics are added, so getDescriptor returns the finished
     * descriptor once class initialization completes.
     */
    private static final AgoEjbContainerStats g_statsDescriptor;

    /**
     * Blank finals that must each be assigned once in the static block; the compiler rejects an
     * unassigned or doubly assigned constant.
     */
    public static final int EJBOBJ_ACTIVE;
    public static final int EJBOBJ_CREATE;
    public static final int EJBOBJ_REMOVE;
    public static final int EJBOBJ_INVOKE;
    public static final int EJBOBJ_FINDER;
    public static final int EJBOBJ_REJECT;
    public static final int TRANS_COMMIT;
    public static final int TRANS_ROLLBACK;
    public static final int EJBHOME_ACTIVE;
    public static final int EJBHOME_CREATE;
    public static final int EJBHOME_REMOVE;
    public static final int EJBMSGBASE_ACTIVE;
    public static final int EJBMSGBASE_CREATE;
    public static final int EJBMSGBASE_REMOVE;

    /**
     * Private constructor, so the static initializer is the only source of instances.
     */
    private AgoEjbContainerStats(String name, String description) {
	super(name, description);
    }

    static {
	// Resolved once and concatenated onto every label below, directly after each statistic's own
	// localized text.
	String sContainer = AdminResources.getString(AdminResources.IN_CONTAINER);

	AgoEjbContainerStats desc = new AgoEjbContainerStats("EJB Container",
				"Statistics related to an EJB Container");
	EJBOBJ_ACTIVE = desc.addStatistic("EjbObj.Active",
					  AdminResources.getString(AdminResources.EJBOBJ_ACTIVE)+sContainer, AgoAdmStatInfo.KIND_VALUE);
	EJBOBJ_CREATE = desc.addStatistic("EjbObj.Create",
					  AdminResources.getString(AdminResources.EJBOBJ_CREATE)+sContainer);
	EJBOBJ_REMOVE = desc.addStatistic("EjbObj.Remove", 
					  AdminResources.getString(AdminResources.EJBOBJ_REMOVE)+sContainer);
	EJBOBJ_INVOKE = desc.addStatistic("EjbObj.Invoke", 
					  AdminResources.getString(AdminResources.EJBOBJ_INVOKE)+sContainer);
	// Reject is registered before Finder here, the reverse of the field declarations. Statistics
	// reach addStatistic in the call order of this block, not in declaration order.
	EJBOBJ_REJECT = desc.addStatistic("EjbObj.Reject", 
					  AdminResources.getString(AdminResources.EJBOBJ_REJECT)+sContainer);
	EJBOBJ_FINDER = desc.addStatistic("EjbObj.Finder",
					  AdminResources.getString(AdminResources.EJBOBJ_FINDER)+sContainer);
	TRANS_COMMIT = desc.addStatistic("Trans.Commit",
					 AdminResources.getString(AdminResources.TRANS_COMMIT)+sContainer);
	TRANS_ROLLBACK = desc.addStatistic("Trans.Rollback",
					   AdminResources.getString(AdminResources.TRANS_ROLLBACK)+sContainer);
	// The Active entries for EJB homes and EjbMsgBase also pass KIND_VALUE. Create and Remove use
	// the two-argument overload.
	EJBHOME_ACTIVE = desc.addStatistic("EjbHome.Active",
					   AdminResources.getString(AdminResources.EJBHOME_ACTIVE)+sContainer, AgoAdmStatInfo.KIND_VALUE);
	EJBHOME_CREATE = desc.addStatistic("EjbHome.Create",
					   AdminResources.getString(AdminResources.EJBHOME_CREATE)+sContainer);
	EJBHOME_REMOVE = desc.addStatistic("EjbHome.Remove",
					   AdminResources.getString(AdminResources.EJBHOME_REMOVE)+sContainer);
	EJBMSGBASE_ACTIVE = desc.addStatistic("EjbMsgBase.Active",
					      AdminResources.getString(AdminResources.EJBMSGBASE_ACTIVE)+sContainer, AgoAdmStatInfo.KIND_VALUE);
	EJBMSGBASE_CREATE = desc.addStatistic("EjbMsgBase.Create",
					      AdminResources.getString(AdminResources.EJBMSGBASE_CREATE)+sContainer);
	EJBMSGBASE_REMOVE = desc.addStatistic("EjbMsgBase.Remove",
					      AdminResources.getString(AdminResources.EJBMSGBASE_REMOVE)+sContainer);

	g_statsDescriptor = desc;
    }

    public static AgoEjbContainerStats getDescriptor() {
	return g_statsDescriptor;
    }
}
