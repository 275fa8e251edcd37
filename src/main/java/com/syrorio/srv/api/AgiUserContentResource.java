/*
 * User content, addressed by URL, that can be marked modified or deleted.
 */
package com.syrorio.srv.api;

public interface AgiUserContentResource {

	public void markModified();

	public void delete();

	public String getURL();
}
