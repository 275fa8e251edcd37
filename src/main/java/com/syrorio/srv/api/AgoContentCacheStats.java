/*
 * Builds the single content cache statistics descriptor when the class initializes, registered
 * under the name "Http Daemon" with an HTTP processing description. It exposes as constants the
 * ints returned for the Cache.New, Hit, Miss, LRU, Flush and Size statistics.
 */
package com.syrorio.srv.api;

import com.syrorio.rts.adminapi.AgoAdmStatInfo;
import com.syrorio.rts.rtsutil.AgoStatisticsDescriptor;

/**
 * Contains descriptions for Agora Content Cache Statistics
 */
public class AgoContentCacheStats extends AgoStatisticsDescriptor
{
	private static final AgoContentCacheStats	g_statsDescriptor;

	static
	{
		AgoContentCacheStats	desc = new AgoContentCacheStats ( "Http Daemon", "Statistics related to HTTP processing" );				

		CACHE_NEW	= desc.addStatistic ( "Cache.New"	, AdminResources.getString ( AdminResources.CACHE_NEW ) );
		CACHE_HIT	= desc.addStatistic ( "Cache.Hit"	, AdminResources.getString ( AdminResources.CACHE_HIT ) );                
		CACHE_MISS	= desc.addStatistic ( "Cache.Miss"	, AdminResources.getString ( AdminResources.CACHE_MISS ) );                
		CACHE_LRU	= desc.addStatistic ( "Cache.LRU"	, AdminResources.getString ( AdminResources.CACHE_LRU ) );
		CACHE_FLUSH	= desc.addStatistic ( "Cache.Flush"	, AdminResources.getString ( AdminResources.CACHE_FLUSH ) );                
		// Size is the only one registered with KIND_VALUE; the others go through the two-argument
		// addStatistic.
		CACHE_SIZE	= desc.addStatistic ( "Cache.Size"	, AdminResources.getString ( AdminResources.CACHE_SIZE ), AgoAdmStatInfo.KIND_VALUE );

		// Published after all six statistics are added.
		g_statsDescriptor	= desc;
	}

	private AgoContentCacheStats ( String a_name, String a_description )
	{
		super ( a_name, a_description );
	}

	public static AgoContentCacheStats getDescriptor()
	{
		return g_statsDescriptor;
	}


	public static final int	CACHE_NEW;
	public static final int	CACHE_HIT;
	public static final int	CACHE_MISS;
	public static final int	CACHE_LRU;
	public static final int	CACHE_FLUSH;
	public static final int	CACHE_SIZE;
}
