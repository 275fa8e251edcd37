/*
 * Reports memory usage as one of three levels, 1 normal, 2 high and 3 critical. Listeners can be
 * registered, optionally with a warning threshold, and can be unregistered.
 */
package com.syrorio.srv.api;

public interface AgiMemoryUsageMonitor
{
  public static final int USAGE_NORMAL = 1;
  public static final int USAGE_HIGH = 2;
  public static final int USAGE_CRITICAL = 3;
	public int getCurrentUsage(); 
  public void registerNotification( AgiMemoryUsageNotification listener);
  public void registerNotification( AgiMemoryUsageNotification listener, int warnThreshold);
  public void unregisterNotification( AgiMemoryUsageNotification listener);
}
