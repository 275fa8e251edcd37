/*
 * Builds the EJB jar statistics descriptor once, in the static initializer, for getDescriptor to
 * return. Fourteen statistics are registered: six EjbObj, two Trans, three EjbHome and three
 * EjbMsgBase entries. Each int returned by addStatistic is held in the matching public constant.
 * Labels are localized AdminResources strings followed by the localized jar suffix, and the three
 * Active entries are registered with KIND_VALUE.
 */
package com.syrorio.srv.api;

import com.syrorio.rts.adminapi.AgoAdmStatInfo;
import com.syrorio.rts.rtsutil.AgoStatisticsDescriptor;

/**
 * AgoEjbJarStats is the descriptor for object statistics
 * about an ejb jar.
 *
 */

public class AgoEjbJarStats extends AgoStatisticsDescriptor {
    /**
     * Assigned after every registration, so getDescriptor hands out the complete descriptor once
     * class initialization finishes.
     */
    private static final AgoEjbJarStats g_statsDescriptor;

    /**
     * Each blank final must be assigned exactly once in the static block; a new statistic needs
     * both a field here and an assignment below.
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
     * Private, so the static initializer creates the only instance.
     */
    private AgoEjbJarStats(String name, String description) {
	super(name, description);
    }

    static {
	// Looked up once and appended to each label. The EjbObj.Remove label, for example, is the
	// EJBOBJ_REMOVE text immediately followed by this suffix.
	String sJar = AdminResources.getString(AdminResources.IN_EJB_JAR); 

	AgoEjbJarStats desc = new AgoEjbJarStats("EJB Jar", 
				"Statistics related to an EJB Jar");
	// Active counts pass AgoAdmStatInfo.KIND_VALUE. Create, Remove, Invoke, Finder, Reject and the
	// transaction entries use the two-argument overload.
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
	TRANS_COMMIT = desc.addStatistic("Trans.Commit", 
					 AdminResources.getString(AdminResources.TRANS_COMMIT)+sJar);
	TRANS_ROLLBACK=desc.addStatistic("Trans.Rollback", 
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

    public static AgoEjbJarStats getDescriptor() {
	return g_statsDescriptor;
    }
}
