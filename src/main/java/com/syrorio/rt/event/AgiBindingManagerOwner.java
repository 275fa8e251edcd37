package com.syrorio.rt.event;

import com.syrorio.rt.util.AgoValidationException;

/**
 * The owner of a binding manager (a page): it holds the manager, names the owner whose manager
 * this one hands on to, and runs the owner-wide validation.
 */
public interface AgiBindingManagerOwner
{
	public AgoBindingManager getAgoBindingManager();
	/**
	 * Null for an owner without a parent; mustProxy is then always false.
	 */
	public AgiBindingManagerOwner getProxyParent();
	public void globalValidationTest() throws AgoValidationException;
	public void globalValidationFailed(AgoPropertyChangeEvent event) throws AgoValidationException;
	/**
	 * Shows a failure message; validateAll calls it once per failed check.
	 */
	public void doValidationFailedUI(String message);
}
