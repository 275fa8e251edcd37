/*
 * Callback given the old and new memory usage levels when usage changes.
 */
package com.syrorio.srv.api;

public interface AgiMemoryUsageNotification 
{
  public void notifyUsageChange( int oldUsage, int newUsage);
}
