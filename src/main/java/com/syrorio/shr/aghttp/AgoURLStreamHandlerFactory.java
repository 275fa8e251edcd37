package com.syrorio.shr.aghttp;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Gives the stream handlers for the URLs of the runtime.
 * <p>
 * The runtime talks to servers over http and https, which the JVM's own handlers serve (logins
 * and sessions are added by AgRuntime through java.net.Authenticator and a cookie store), so
 * this factory has no handler of its own to give: it answers null, which makes java.net.URL
 * use the JVM's handler for the protocol.
 */
public class AgoURLStreamHandlerFactory implements URLStreamHandlerFactory, com.syrorio.rt.util.AgiURLStreamHandlerFactory
{
	/**
	 * Returns the handler to build URLs of the protocol with, or null for the JVM's own.
	 */
	public static URLStreamHandler getURLStreamHandler(String protocol)
	{
		return null;
	}

	public URLStreamHandler createURLStreamHandler(String protocol)
	{
		return getURLStreamHandler(protocol);
	}
}
