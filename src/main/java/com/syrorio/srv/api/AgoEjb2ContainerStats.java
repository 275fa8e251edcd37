package com.syrorio.srv.api;

import com.syrorio.rts.rtsutil.AgoStatisticsDescriptor;

/**
 * Contains descriptions for EJB container (new style) Statistics
 */
public class AgoEjb2ContainerStats extends AgoStatisticsDescriptor
{
	/**
	 * The single shared descriptor for EJB container statistics.
	 */
	private static final AgoEjb2ContainerStats	g_statsDescriptor;

	static
	{
		// Every statistic label in this block ends with this shared container suffix.
		String	sContainer	= AdminResources.getString ( 84 );
		// The ids are assigned in the order of the calls below, so reordering them changes the
		// numbering.
		AgoEjb2ContainerStats	desc = new AgoEjb2ContainerStats ( "EJB Container", "Statistics related to an EJB Container" );				

		// The Active statistics (EjbObj, EjbHome and EjbMsgBase) pass 2 as the third argument.
		EJBOBJ_ACTIVE		= desc.addStatistic ( "EjbObj.Active"		, AdminResources.getString ( 86 ) + sContainer, 2 );
		EJBOBJ_CREATE		= desc.addStatistic ( "EjbObj.Create"		, AdminResources.getString ( 87 ) + sContainer );
		EJBOBJ_REMOVE		= desc.addStatistic ( "EjbObj.Remove"		, AdminResources.getString ( 88 ) + sContainer );                
		EJBOBJ_INVOKE		= desc.addStatistic ( "EjbObj.Invoke"		, AdminResources.getString ( 89 ) + sContainer );                
		EJBOBJ_FINDER		= desc.addStatistic ( "EjbObj.Finder"		, AdminResources.getString ( 90 ) + sContainer );
		EJBOBJ_REJECT		= desc.addStatistic ( "EjbObj.Reject"		, AdminResources.getString ( 91 ) + sContainer );                
		EJBOBJ_PASSIVATE	= desc.addStatistic ( "EjbObj.Passivate"	, AdminResources.getString ( 92 ) + sContainer );
		// The transaction counters sit between the EJB object and home statistics in the id order.
		TRANS_COMMIT		= desc.addStatistic ( "Trans.Commit"		, AdminResources.getString ( 93 ) + sContainer );                
		TRANS_ROLLBACK		= desc.addStatistic ( "Trans.Rollback"		, AdminResources.getString ( 94 ) + sContainer );                
		EJBHOME_ACTIVE		= desc.addStatistic ( "EjbHome.Active"		, AdminResources.getString ( 95 ) + sContainer, 2 );
		EJBHOME_CREATE		= desc.addStatistic ( "EjbHome.Create"		, AdminResources.getString ( 96 ) + sContainer );                
		EJBHOME_REMOVE		= desc.addStatistic ( "EjbHome.Remove"		, AdminResources.getString ( 97 ) + sContainer );
		EJBMSGBASE_ACTIVE	= desc.addStatistic ( "EjbMsgBase.Active"	, AdminResources.getString ( 98 ) + sContainer, 2 );                
		EJBMSGBASE_CREATE	= desc.addStatistic ( "EjbMsgBase.Create"	, AdminResources.getString ( 99 ) + sContainer );
		// Added last, so it gets the highest id.
		EJBMSGBASE_REMOVE	= desc.addStatistic ( "EjbMsgBase.Remove"	, AdminResources.getString ( 100 ) + sContainer );            

		// Published only after all fifteen statistics have been added.
		g_statsDescriptor	= desc;
	}

	/**
	 * Private constructor, so the static block holds the only instance.
	 */
	private AgoEjb2ContainerStats ( String a_name, String a_description )
	{
		super ( a_name, a_description );
	}

	public static AgoEjb2ContainerStats getDescriptor()
	{
		return g_statsDescriptor;
	}


	/**
	 * Ids are set once in the static initializer.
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
