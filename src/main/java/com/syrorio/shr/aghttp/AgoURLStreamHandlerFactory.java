package com.syrorio.shr.aghttp;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Gives the stream handlers for the URLs of the runtime.
 * <p>
 * The runtime talks to servers over http and https. An http URL gets the runtime's handler,
 * whose connections are AgoHttpURLConnections; an https URL gets the handler of the Phaos
 * toolkit (com.phaos.https.Handler), whose connections are AgoHttpURLConnections too. Both
 * hand the work to the JVM's own connection for the URL (logins and sessions are added by
 * AgRuntime through java.net.Authenticator and a cookie store). Other protocols get null,
 * which makes java.net.URL use the JVM's handler for them.
 */
public class AgoURLStreamHandlerFactory implements URLStreamHandlerFactory, com.syrorio.rt.util.AgiURLStreamHandlerFactory
{
	/**
	 * URLs made with the JVM's own handlers, before any factory of this class is installed:
	 * URLs made relative to them keep those handlers (see openJvmConnection).
	 */
	private static final URL s_jvmHttp = jvmURL("http://localhost");
	/**
	 * Constructing the factory loads this class, so these URLs are made before
	 * URL.setURLStreamHandlerFactory can receive it, and get the JVM's handlers.
	 */
	private static final URL s_jvmHttps = jvmURL("https://localhost");

	private static final URLStreamHandler s_httpHandler = new URLStreamHandler()
	{
		protected URLConnection openConnection(URL url) throws IOException
		{
			return new AgoHttpURLConnection(url);
		}

		protected int getDefaultPort()
		{
			// URLs with no port use 80.
			return 80;
		}
	};

	private static final URLStreamHandler s_httpsHandler = new com.phaos.https.Handler();

	private static URL jvmURL(String spec)
	{
		try
		{
			return new URL(spec);
		}
		catch (MalformedURLException ex)
		{
			// Cannot happen for the fixed specs above; if it did, loading this class would fail.
			throw new IllegalStateException(spec);
		}
	}

	/**
	 * Returns the handler to build URLs of the protocol with, or null for the JVM's own.
	 */
	public static URLStreamHandler getURLStreamHandler(String protocol)
	{
		// Case-insensitive, so "HTTP" gets the same handler.
		if ("http".equalsIgnoreCase(protocol))
			return s_httpHandler;
		if ("https".equalsIgnoreCase(protocol))
			return s_httpsHandler;
		return null;
	}

	/**
	 * Opens the JVM's own connection for an http or https URL.
	 */
	static URLConnection openJvmConnection(URL url) throws IOException
	{
		URL jvm = "https".equalsIgnoreCase(url.getProtocol()) ? s_jvmHttps : s_jvmHttp;
		// A spec whose protocol is the same as the context's keeps the context's handler. The new
		// URL therefore opens the JVM's connection, not the runtime's.
		return new URL(jvm, url.toExternalForm()).openConnection();
	}

	public URLStreamHandler createURLStreamHandler(String protocol)
	{
		// Null leaves other protocols to the JVM's handlers.
		return getURLStreamHandler(protocol);
	}
}
