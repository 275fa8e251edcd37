package com.syrorio.shr.page;

import java.util.EventListener;

/**
 * Event link interface.
 * 
 */
public interface AgiEventLinkListener extends EventListener
{
	/**
	 * Event link performed.
	 * 
	 */
	public void eventLinkPerformed(AgpEventLinkEvent ale) throws Exception;
}
