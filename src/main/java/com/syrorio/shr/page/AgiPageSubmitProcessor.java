package com.syrorio.shr.page;

import com.syrorio.shr.http.AgoServletException;

/**
 * AgpButton implements this to fire its page action on submit.
 */
public interface AgiPageSubmitProcessor
{
	/**
	 * Called on controls for which notifyPostValue has returned an
	 * AgiPageSubmitProcessor interface.
	 */
	public void notifySubmit() throws AgoServletException;
}
