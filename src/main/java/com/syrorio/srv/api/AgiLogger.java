/*
 * Writes access, error and trace output, each switched on or off with its own file name. The error
 * and trace calls can take the session. initialize binds the logger to a server and shutdown ends
 * it.
 */
package com.syrorio.srv.api;

import com.syrorio.shr.http.AgiHttpServletRequest;
import com.syrorio.shr.http.AgiHttpServletResponse;

public interface  AgiLogger
{

	public void log( AgiHttpServletRequest req, AgiHttpServletResponse res, int startMillis, long protocolCode);
	public void log( String s);
	public void errlog( AgiSession agiSession, String s);
	public void errlog( String s);
	public void trace(AgiSession agiSession, String s);
	public void trace(String s);
	public void initialize(AgiServer agiServer);
	public void shutdown();
	public void enableLogging( boolean enable, String filename);
	public void enableErrorLogging( boolean enable, String filename);
	public void enableTraceLogging( boolean enable, String filename);
}
