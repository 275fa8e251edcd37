package com.syrorio.shr.page;

/**
 * <p>Cleanup interface for objects that need to do work following a rendering 
 * of an AgpPage at something other than a per-control level.</p>
 * 
 */
public interface AgiPageCleanup {
	/**
	 * Cleans up page level data.
	 */
	public void cleanup();
}
