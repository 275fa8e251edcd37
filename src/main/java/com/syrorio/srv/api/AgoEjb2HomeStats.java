/*
 * Builds one statistics descriptor for an EJB home when the class is initialized, and hands it out
 * through getDescriptor. The static block registers seven statistics on that descriptor. Each int
 * returned by addStatistic is kept in a public constant that callers use to name the statistic.
 * Labels are read from AdminResources, and only EjbObj.Active passes an explicit kind.
 */
package com.syrorio.srv.api;

import com.syrorio.rts.adminapi.AgoAdmStatInfo;
import com.syrorio.rts.rtsutil.AgoStatisticsDescriptor;

/**
 * AgoEjb2HomeStats is the descriptor for object statistics
 * about ejb home.
 *
 */

public class AgoEjb2HomeStats extends AgoStatisticsDescriptor {
    /**
     * Assigned only after every statistic has been registered, so getDescriptor returns the fully
     * populated descriptor once class initialization has finished.
     */
    private static final AgoEjb2HomeStats g_statsDescriptor;

    /**
     * Blank finals, so the static block must assign each exactly once; a missing or duplicate
     * assignment fails compilation.
     */
    public static final int EJBOBJ_ACTIVE;
    public static final int EJBOBJ_CREATE;
    public static final int EJBOBJ_REMOVE;
    public static final int EJBOBJ_INVOKE;
    public static final int EJBOBJ_FINDER;
    public static final int EJBOBJ_REJECT;
    public static final int EJBOBJ_PASSIVATE;

    /**
     * Private, so the static block is the only place an instance is ever created.
     */
    private AgoEjb2HomeStats(String name, String description) {
	super(name, description);
    }

    static {
	AgoEjb2HomeStats desc = new AgoEjb2HomeStats("EJBHome Object",
					 "Statistics related to EJBHome object");

	// EjbObj.Active passes AgoAdmStatInfo.KIND_VALUE as a third argument. The other six use the
	// two-argument overload and leave the kind to the superclass.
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
	EJBOBJ_PASSIVATE=desc.addStatistic("EjbObj.Passivate", 
					   AdminResources.getString(AdminResources.EJBOBJ_PASSIVATE_BY_EJBHOME)); 

	g_statsDescriptor = desc;
    }

    public static AgoEjb2HomeStats getDescriptor() {
	return g_statsDescriptor;
    }
}
