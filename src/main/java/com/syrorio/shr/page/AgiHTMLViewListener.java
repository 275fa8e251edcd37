package com.syrorio.shr.page;

import com.syrorio.rt.event.AgoEvent;

import java.util.EventListener;

/**
 * Listener for row generation in an HTML view. 
 * 
 * @see AgiPageCleanup
 * 
 */
public interface AgiHTMLViewListener extends EventListener 
{
	/**
	 * Called when generation of a row begins.
	 */
	public void rowGenerateBegin(AgoEvent e) throws Exception;
}
