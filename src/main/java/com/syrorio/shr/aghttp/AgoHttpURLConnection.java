package com.syrorio.shr.aghttp;

import com.syrorio.rt.util.AgiParentedException;

/**
 * The runtime's HTTP connections. They are the JVM's java.net.HttpURLConnection: AgRuntime
 * installs the login callback (java.net.Authenticator) that answers a server's login request
 * through the program's AgiUserLogin, and a cookie store that keeps the server sessions.
 * When no login is given, the request ends with an AgoLoginCancelledRuntimeException.
 */
public class AgoHttpURLConnection
{
	/**
	 * Tells if an exception, or one it was caused by, is a cancelled login.
	 */
	public static boolean userCancelled(Throwable th)
	{
		while (th != null)
		{
			if (th instanceof AgoLoginCancelledException || th instanceof AgoLoginCancelledRuntimeException)
				return true;
			Throwable parent = null;
			if (th instanceof AgiParentedException)
				parent = ((AgiParentedException) th).getExceptionParent();
			if (parent == null)
				parent = th.getCause();
			th = parent == th ? null : parent;
		}
		return false;
	}

	/**
	 * Returns the exception the runtime's login callback threw (e.g. an
	 * AgoLoginCancelledRuntimeException) when the JVM's HTTP connection has put it in a
	 * RuntimeException of its own (it does when a failed request is asked again, e.g. by
	 * getResponseCode), else the exception itself.
	 */
	public static RuntimeException unwrapLoginException(RuntimeException ex)
	{
		if (ex.getClass() == RuntimeException.class && ex.getCause() instanceof RuntimeException)
			return (RuntimeException) ex.getCause();
		return ex;
	}
}
