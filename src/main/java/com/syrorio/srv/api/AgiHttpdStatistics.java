/*
 * Reports server-wide figures: load, thread counts, hit count, mean, min and max request time with
 * the URL for min and max, bytes emitted and start time.
 */
package com.syrorio.srv.api;

import java.net.URL;

public interface AgiHttpdStatistics extends com.syrorio.rt.util.AgiStatistics
{
   public int getServerLoad();
   public int getFreeThreadCount();
   public int getIdleThreadCount();
   public int getTotalThreadCount();
   public long getHitCount();
   public long getMeanRequestTime();
   public long getMaxRequestTime();
   public URL getMaxRequestURL();
   public long getMinRequestTime();
   public URL getMinRequestURL();
   public long getEmittedBytes();
   public long getStartTime();
}
