/*
 * Describes the HTTP processing statistics in a single descriptor, created in the static
 * initializer and returned by getDescriptor. Six statistics are registered. The three request-time
 * entries use KIND_DURATION, the start time uses KIND_TIME, and hits and bytes use the
 * two-argument overload. Each int returned by addStatistic is kept in a public constant.
 */
package com.syrorio.srv.api;

import com.syrorio.rts.adminapi.AgoAdmStatInfo;
import com.syrorio.rts.rtsutil.AgoStatisticsDescriptor;

/**
 * AgoHttpdStats describes the monitored/statistics items
 * for HTTP processing
 *
 */

public class AgoHttpdStats extends AgoStatisticsDescriptor {
    /**
     * Set only after all six statistics are registered, so the descriptor returned after class
     * initialization is complete.
     */
    private static final AgoHttpdStats g_statsDescriptor;

    public static final int REQUEST_TIME;
    public static final int REQUEST_HITS;
    public static final int REQUEST_BYTES;
    public static final int REQUEST_TIME_MAX;
    public static final int REQUEST_TIME_MIN;
    public static final int START_TIME;

    /**
     * Private, which confines construction to the static block.
     */
    private AgoHttpdStats(String name, String description)
    {
        super(name, description);
    }

    static {
        AgoHttpdStats desc = new AgoHttpdStats("Http Daemon",
                         "Statistics related to HTTP processing");

        REQUEST_TIME = desc.addStatistic("Request.Time",
					 AdminResources.getString(AdminResources.HTTP_REQUEST_TIME), AgoAdmStatInfo.KIND_DURATION);
	REQUEST_HITS = desc.addStatistic("Request.Hits", 
					 AdminResources.getString(AdminResources.HTTP_REQUEST_HITS));
	REQUEST_BYTES = desc.addStatistic("Request.Bytes",
					  AdminResources.getString(AdminResources.HTTP_REQUEST_BYTES));
	// MinTime is registered before MaxTime, the reverse of the field declarations, so it reaches
	// addStatistic first.
	REQUEST_TIME_MIN = desc.addStatistic("Request.MinTime",  
					     AdminResources.getString(AdminResources.HTTP_REQUEST_TIME_MIN), AgoAdmStatInfo.KIND_DURATION);
	REQUEST_TIME_MAX = desc.addStatistic("Request.MaxTime",
					     AdminResources.getString(AdminResources.HTTP_REQUEST_TIME_MAX), AgoAdmStatInfo.KIND_DURATION);
	// Registered with KIND_TIME rather than KIND_DURATION, which sets it apart from the
	// request-time entries.
	START_TIME = desc.addStatistic("Start.Time", AdminResources.getString(AdminResources.SERVER_START_TIME), AgoAdmStatInfo.KIND_TIME);

        g_statsDescriptor = desc;
    }

    public static AgoHttpdStats getDescriptor() {
        return g_statsDescriptor;
    }
}
