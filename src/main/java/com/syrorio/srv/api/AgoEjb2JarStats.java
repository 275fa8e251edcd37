/*
 * Defines the statistics descriptor for an EJB jar, built once in the static initializer and
 * returned by getDescriptor. The initializer registers fifteen statistics: seven EjbObj, two
 * Trans, three EjbHome and three EjbMsgBase entries. Each int returned by addStatistic is stored
 * in the matching public constant. Every label is a localized AdminResources string followed by a
 * localized jar suffix. The three Active entries are registered with KIND_VALUE, and the rest use
 * the two-argument form.
 */
package com.syrorio.srv.api;

import com.syrorio.rts.adminapi.AgoAdmStatInfo;
import com.syrorio.rts.rtsutil.AgoStatisticsDescriptor;

/**
 * AgoEjb2JarStats is the descriptor for object statistics
 * about an ejb jar.
 *
 */

public class AgoEjb2JarStats extends AgoStatisticsDescriptor {
    /**
     * Set last in the static block, after all fifteen registrations, so callers of getDescriptor
     * receive the completed descriptor.
     */
    private static final AgoEjb2JarStats g_statsDescriptor;

    /**
     * Each constant is a blank final that the static block must assign exactly once. Adding a
     * statistic means declaring a field here and assigning it below.
     */
    public static final int EJBOBJ_ACTIVE;
    public static final int EJBOBJ_CREATE;
    public static final int EJBOBJ_REMOVE;
    public static final int EJBOBJ_INVOKE;
    public static final int EJBOBJ_FINDER;
    public static final int EJBOBJ_REJECT;
    public static final int EJBOBJ_PASSIVATE;
    public static final int TRANS_COMMIT;
    public static final int TRANS_ROLLBACK;
    public static final int EJBHOME_ACTIVE;
    public static final int EJBHOME_CREATE;
    public static final int EJBHOME_REMOVE;
    public static final int EJBMSGBASE_ACTIVE;
    public static final int EJBMSGBASE_CREATE;
    public static final int EJBMSGBASE_REMOVE;

    /**
     * Private, which limits construction to the static initializer and keeps one instance for the
     * class.
     */
    private AgoEjb2JarStats(String name, String description) {
	super(name, description);
    }

    static {
	// Fetched once and appended to every label. For example, the EjbObj.Create label is the
	// EJBOBJ_CREATE text directly followed by this suffix, with no separator added here.
	String sJar = AdminResources.getString(AdminResources.IN_EJB_JAR);

	AgoEjb2JarStats desc = new AgoEjb2JarStats("EJB Jar",
				"Statistics related to an EJB Jar");
	// The first argument is the dotted statistic name and the second is the display label. Active
	// counts add AgoAdmStatInfo.KIND_VALUE as a third argument.
	EJBOBJ_ACTIVE = desc.addStatistic("EjbObj.Active",
			AdminResources.getString(AdminResources.EJBOBJ_ACTIVE)+sJar, AgoAdmStatInfo.KIND_VALUE);
	EJBOBJ_CREATE = desc.addStatistic("EjbObj.Create",
			AdminResources.getString(AdminResources.EJBOBJ_CREATE)+sJar);
	EJBOBJ_REMOVE = desc.addStatistic("EjbObj.Remove", 
			AdminResources.getString(AdminResources.EJBOBJ_REMOVE)+sJar);
	EJBOBJ_INVOKE = desc.addStatistic("EjbObj.Invoke",
			AdminResources.getString(AdminResources.EJBOBJ_INVOKE)+sJar);
	EJBOBJ_FINDER = desc.addStatistic("EjbObj.Finder",
			AdminResources.getString(AdminResources.EJBOBJ_FINDER)+sJar);
	EJBOBJ_REJECT = desc.addStatistic("EjbObj.Reject",
			AdminResources.getString(AdminResources.EJBOBJ_REJECT)+sJar);
	EJBOBJ_PASSIVATE = desc.addStatistic("EjbObj.Passivate",
			AdminResources.getString(AdminResources.EJBOBJ_PASSIVATE)+sJar);
	// Transaction counters use the same jar suffix as the object counters, so their labels read as
	// jar-scoped too.
	TRANS_COMMIT = desc.addStatistic("Trans.Commit",
			AdminResources.getString(AdminResources.TRANS_COMMIT)+sJar);
	TRANS_ROLLBACK = desc.addStatistic("Trans.Rollback",
			AdminResources.getString(AdminResources.TRANS_ROLLBACK)+sJar);
	EJBHOME_ACTIVE = desc.addStatistic("EjbHome.Active",
			AdminResources.getString(AdminResources.EJBHOME_ACTIVE)+sJar, AgoAdmStatInfo.KIND_VALUE);
	EJBHOME_CREATE = desc.addStatistic("EjbHome.Create",
			AdminResources.getString(AdminResources.EJBHOME_CREATE)+sJar);
	EJBHOME_REMOVE = desc.addStatistic("EjbHome.Remove",
			AdminResources.getString(AdminResources.EJBHOME_REMOVE)+sJar);
	EJBMSGBASE_ACTIVE = desc.addStatistic("EjbMsgBase.Active",
			AdminResources.getString(AdminResources.EJBMSGBASE_ACTIVE)+sJar, AgoAdmStatInfo.KIND_VALUE);
	EJBMSGBASE_CREATE = desc.addStatistic("EjbMsgBase.Create",
			AdminResources.getString(AdminResources.EJBMSGBASE_CREATE)+sJar);
	EJBMSGBASE_REMOVE = desc.addStatistic("EjbMsgBase.Remove",
			AdminResources.getString(AdminResources.EJBMSGBASE_REMOVE)+sJar);

	g_statsDescriptor = desc;
    }

    public static AgoEjb2JarStats getDescriptor() {
	return g_statsDescriptor;
    }
}
