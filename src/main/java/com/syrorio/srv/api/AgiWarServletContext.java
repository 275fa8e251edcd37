/*
 * Extends the servlet context with session save, restore and cleanup for recoverable web
 * applications, and adds an executor.
 */
package com.syrorio.srv.api;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

/**
 * Additional functionality supported by servlet context for webapps
 */
public interface AgiWarServletContext extends ServletContext {
	public boolean isRecoverableApplication();

	public void passivateAndSaveSession(HttpSession session);
	public HttpSession tryRestoreSession(AgiSession agiSession);

	public void cleanupSavedSession(HttpSession session);

	public AgiExecutor getExecutor();
}
