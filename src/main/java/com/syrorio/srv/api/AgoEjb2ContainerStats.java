/*
 * Builds the single statistics descriptor for an EJB container when the class initializes. It
 * exposes as constants the ints returned for its fifteen statistics, which cover EJB objects,
 * transaction commit and rollback, EJB homes and message bases. Each label is a localized base
 * string followed by one shared container suffix.
 */
package com.syrorio.srv.api;

import com.syrorio.rts.adminapi.AgoAdmStatInfo;
import com.syrorio.rts.rtsutil.AgoStatisticsDescriptor;

/**
 * Contains descriptions for EJB container (new style) Statistics
 */
public class AgoEjb2ContainerStats extends AgoStatisticsDescriptor
{
	private static final AgoEjb2ContainerStats	g_statsDescriptor;

	static
	{
		// Fetched once and appended to every label, for example the EJBOBJ_CREATE text followed by
		// this IN_CONTAINER text, so changing that resource alters all fifteen labels.
		String	sContainer	= AdminResources.getString ( AdminResources.IN_CONTAINER );
		AgoEjb2ContainerStats	desc = new AgoEjb2ContainerStats ( "EJB Container", "Statistics related to an EJB Container" );				

		// The three Active statistics (EjbObj, EjbHome, EjbMsgBase) pass KIND_VALUE; the other
		// twelve use the two-argument addStatistic.
		EJBOBJ_ACTIVE		= desc.addStatistic ( "EjbObj.Active"		, AdminResources.getString ( AdminResources.EJBOBJ_ACTIVE ) + sContainer, AgoAdmStatInfo.KIND_VALUE );
		EJBOBJ_CREATE		= desc.addStatistic ( "EjbObj.Create"		, AdminResources.getString ( AdminResources.EJBOBJ_CREATE ) + sContainer );
		EJBOBJ_REMOVE		= desc.addStatistic ( "EjbObj.Remove"		, AdminResources.getString ( AdminResources.EJBOBJ_REMOVE ) + sContainer );                
		EJBOBJ_INVOKE		= desc.addStatistic ( "EjbObj.Invoke"		, AdminResources.getString ( AdminResources.EJBOBJ_INVOKE ) + sContainer );                
		EJBOBJ_FINDER		= desc.addStatistic ( "EjbObj.Finder"		, AdminResources.getString ( AdminResources.EJBOBJ_FINDER ) + sContainer );
		EJBOBJ_REJECT		= desc.addStatistic ( "EjbObj.Reject"		, AdminResources.getString ( AdminResources.EJBOBJ_REJECT ) + sContainer );                
		EJBOBJ_PASSIVATE	= desc.addStatistic ( "EjbObj.Passivate"	, AdminResources.getString ( AdminResources.EJBOBJ_PASSIVATE ) + sContainer );
		// Transaction outcomes are registered in this same container descriptor, between the EJB
		// object entries and the home entries.
		TRANS_COMMIT		= desc.addStatistic ( "Trans.Commit"		, AdminResources.getString ( AdminResources.TRANS_COMMIT ) + sContainer );                
		TRANS_ROLLBACK		= desc.addStatistic ( "Trans.Rollback"		, AdminResources.getString ( AdminResources.TRANS_ROLLBACK ) + sContainer );                
		EJBHOME_ACTIVE		= desc.addStatistic ( "EjbHome.Active"		, AdminResources.getString ( AdminResources.EJBHOME_ACTIVE ) + sContainer, AgoAdmStatInfo.KIND_VALUE );
		EJBHOME_CREATE		= desc.addStatistic ( "EjbHome.Create"		, AdminResources.getString ( AdminResources.EJBHOME_CREATE ) + sContainer );                
		EJBHOME_REMOVE		= desc.addStatistic ( "EjbHome.Remove"		, AdminResources.getString ( AdminResources.EJBHOME_REMOVE ) + sContainer );
		EJBMSGBASE_ACTIVE	= desc.addStatistic ( "EjbMsgBase.Active"	, AdminResources.getString ( AdminResources.EJBMSGBASE_ACTIVE ) + sContainer, AgoAdmStatInfo.KIND_VALUE );                
		EJBMSGBASE_CREATE	= desc.addStatistic ( "EjbMsgBase.Create"	, AdminResources.getString ( AdminResources.EJBMSGBASE_CREATE ) + sContainer );
		EJBMSGBASE_REMOVE	= desc.addStatistic ( "EjbMsgBase.Remove"	, AdminResources.getString ( AdminResources.EJBMSGBASE_REMOVE ) + sContainer );            

		// Assigned after all fifteen statistics are added, so getDescriptor returns the completed
		// descriptor.
		g_statsDescriptor	= desc;
	}

	private AgoEjb2ContainerStats ( String a_name, String a_description )
	{
		super ( a_name, a_description );
	}

	public static AgoEjb2ContainerStats getDescriptor()
	{
		return g_statsDescriptor;
	}


	/**
	 * Each blank final is assigned exactly once in the static block, so adding a statistic takes a
	 * declaration here and an addStatistic assignment above, or the class will not compile.
	 */
	public static final int	EJBOBJ_ACTIVE;
	public static final int	EJBOBJ_CREATE;
	public static final int	EJBOBJ_REMOVE;
	public static final int	EJBOBJ_INVOKE;
	public static final int	EJBOBJ_FINDER;
	public static final int	EJBOBJ_REJECT;
	public static final int	EJBOBJ_PASSIVATE;

	public static final int	TRANS_COMMIT;
	public static final int	TRANS_ROLLBACK;

	public static final int	EJBHOME_ACTIVE;
	public static final int	EJBHOME_CREATE;
	public static final int	EJBHOME_REMOVE;

	public static final int	EJBMSGBASE_ACTIVE;
	public static final int	EJBMSGBASE_CREATE;
	public static final int	EJBMSGBASE_REMOVE;
}
