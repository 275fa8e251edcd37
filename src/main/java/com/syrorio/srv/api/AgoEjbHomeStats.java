/*
 * Sets up one statistics descriptor for an EJB home in the static initializer, and getDescriptor
 * returns it. Six EjbObj statistics are registered, with labels taken from the *_BY_EJBHOME
 * AdminResources keys. Each int returned by addStatistic is stored in a public constant, and only
 * EjbObj.Active is registered with KIND_VALUE.
 */
package com.syrorio.srv.api;

import com.syrorio.rts.adminapi.AgoAdmStatInfo;
import com.syrorio.rts.rtsutil.AgoStatisticsDescriptor;

/**
 * AgoEjbHomeStats is the descriptor for object statistics
 * about ejb home.
 *
 */

public class AgoEjbHomeStats extends AgoStatisticsDescriptor {
    /**
     * Written last in the static block, so the returned descriptor already holds all six
     * statistics once initialization ends.
     */
    private static final AgoEjbHomeStats g_statsDescriptor;

    /**
     * Blank finals, each assigned exactly once in the static initializer as the compiler requires.
     */
    public static final int EJBOBJ_ACTIVE;
    public static final int EJBOBJ_CREATE;
    public static final int EJBOBJ_REMOVE;
    public static final int EJBOBJ_INVOKE;
    public static final int EJBOBJ_FINDER;
    public static final int EJBOBJ_REJECT;

    /**
     * Private, so instances come only from the static block.
     */
    private AgoEjbHomeStats(String name, String description) {
	super(name, description);
    }

    static {
	AgoEjbHomeStats desc = new AgoEjbHomeStats("EJB Home Object", 
					 "Statistics related to EJB Home object");

	EJBOBJ_ACTIVE = desc.addStatistic("EjbObj.Active", 
					  AdminResources.getString(AdminResources.EJBOBJ_ACTIVE_BY_EJBHOME), AgoAdmStatInfo.KIND_VALUE);
	EJBOBJ_CREATE = desc.addStatistic("EjbObj.Create",
					  AdminResources.getString(AdminResources.EJBOBJ_CREATE_BY_EJBHOME));
	EJBOBJ_REMOVE = desc.addStatistic("EjbObj.Remove", 
					  AdminResources.getString(AdminResources.EJBOBJ_REMOVE_BY_EJBHOME));
	EJBOBJ_INVOKE = desc.addStatistic("EjbObj.Invoke", 
					  AdminResources.getString(AdminResources.EJBOBJ_INVOKE_BY_EJBHOME));
	EJBOBJ_FINDER = desc.addStatistic("EjbObj.Finder", 
					  AdminResources.getString(AdminResources.EJBOBJ_FINDER_BY_EJBHOME));
	EJBOBJ_REJECT = desc.addStatistic("EjbObj.Reject", 
					  AdminResources.getString(AdminResources.EJBOBJ_REJECT_BY_EJBHOME));

	g_statsDescriptor = desc;
    }

    public static AgoEjbHomeStats getDescriptor() {
	return g_statsDescriptor;
    }
}
