package com.syrorio.rt.util;

/**
 * Where a long task (a build, a jar import) shows how far it has got.
 */
public interface AgiStatusDisplay
{
	/**
	 * Each call gives the latest status line of the running task.
	 */
	public void displayStatus(String status);
}
