package com.syrorio.shr.aghttp;

import com.syrorio.rt.util.AgiParentedException;
import com.syrorio.rt.util.AgoURLConnectionEx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * The runtime's HTTP connections (see AgoURLStreamHandlerFactory). Each passes its calls on to
 * the JVM's own connection for its URL, and adds what AgoURLConnectionEx offers. AgRuntime
 * installs the login callback (java.net.Authenticator) that answers a server's login request
 * through the program's AgiUserLogin, and a cookie store that keeps the server sessions.
 * When no login is given, the request ends with an AgoLoginCancelledRuntimeException.
 */
public class AgoHttpURLConnection extends HttpURLConnection implements AgoURLConnectionEx
{
	/** The JVM's connection that does the work. */
	private HttpURLConnection m_conn;

	public AgoHttpURLConnection(URL url) throws IOException
	{
		// super gets the URL for the inherited fields; all requests go through m_conn.
		super(url);
		// This must be the JVM's connection. A connection opened through the runtime's handler
		// would be another AgoHttpURLConnection, opening another in turn.
		m_conn = (HttpURLConnection) AgoURLStreamHandlerFactory.openJvmConnection(url);
	}

	public void setOutputMethod(String method)
	{
		try
		{
			// An unknown method becomes an IllegalArgumentException carrying the method name.
			// doOutput is then set so a body can be written.
			m_conn.setRequestMethod(method);
		}
		catch (java.net.ProtocolException ex)
		{
			throw new IllegalArgumentException(method);
		}
		m_conn.setDoOutput(true);
	}

	public void setContentType(String contentType)
	{
		m_conn.setRequestProperty("Content-Type", contentType);
	}

	public int getStatus() throws IOException
	{
		try
		{
			// Unlike getResponseCode below, this unwraps the exception so callers see a cancelled
			// login as such.
			return m_conn.getResponseCode();
		}
		catch (RuntimeException ex)
		{
			throw unwrapLoginException(ex);
		}
	}

	public void connect() throws IOException
	{
		m_conn.connect();
		// Set only after m_conn connects, so a failed connect leaves it false.
		connected = true;
	}

	public void disconnect()
	{
		m_conn.disconnect();
	}

	public boolean usingProxy()
	{
		return m_conn.usingProxy();
	}

	public InputStream getInputStream() throws IOException
	{
		return m_conn.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException
	{
		return m_conn.getOutputStream();
	}

	public InputStream getErrorStream()
	{
		return m_conn.getErrorStream();
	}

	public int getResponseCode() throws IOException
	{
		return m_conn.getResponseCode();
	}

	public String getResponseMessage() throws IOException
	{
		return m_conn.getResponseMessage();
	}

	public String getHeaderField(String name)
	{
		return m_conn.getHeaderField(name);
	}

	public String getHeaderField(int n)
	{
		return m_conn.getHeaderField(n);
	}

	public String getHeaderFieldKey(int n)
	{
		return m_conn.getHeaderFieldKey(n);
	}

	public Map<String, List<String>> getHeaderFields()
	{
		return m_conn.getHeaderFields();
	}

	public void setRequestMethod(String method) throws java.net.ProtocolException
	{
		m_conn.setRequestMethod(method);
	}

	public String getRequestMethod()
	{
		return m_conn.getRequestMethod();
	}

	public void setRequestProperty(String key, String value)
	{
		m_conn.setRequestProperty(key, value);
	}

	public void addRequestProperty(String key, String value)
	{
		m_conn.addRequestProperty(key, value);
	}

	public String getRequestProperty(String key)
	{
		return m_conn.getRequestProperty(key);
	}

	public Map<String, List<String>> getRequestProperties()
	{
		return m_conn.getRequestProperties();
	}

	public void setDoInput(boolean doInput)
	{
		m_conn.setDoInput(doInput);
	}

	public boolean getDoInput()
	{
		return m_conn.getDoInput();
	}

	public void setDoOutput(boolean doOutput)
	{
		m_conn.setDoOutput(doOutput);
	}

	public boolean getDoOutput()
	{
		return m_conn.getDoOutput();
	}

	public void setUseCaches(boolean useCaches)
	{
		m_conn.setUseCaches(useCaches);
	}

	public boolean getUseCaches()
	{
		return m_conn.getUseCaches();
	}

	public void setAllowUserInteraction(boolean allow)
	{
		m_conn.setAllowUserInteraction(allow);
	}

	public boolean getAllowUserInteraction()
	{
		return m_conn.getAllowUserInteraction();
	}

	public void setIfModifiedSince(long ifModifiedSince)
	{
		m_conn.setIfModifiedSince(ifModifiedSince);
	}

	public long getIfModifiedSince()
	{
		return m_conn.getIfModifiedSince();
	}

	public void setConnectTimeout(int timeout)
	{
		m_conn.setConnectTimeout(timeout);
	}

	public int getConnectTimeout()
	{
		return m_conn.getConnectTimeout();
	}

	public void setReadTimeout(int timeout)
	{
		m_conn.setReadTimeout(timeout);
	}

	public int getReadTimeout()
	{
		return m_conn.getReadTimeout();
	}

	public void setInstanceFollowRedirects(boolean followRedirects)
	{
		m_conn.setInstanceFollowRedirects(followRedirects);
	}

	public boolean getInstanceFollowRedirects()
	{
		return m_conn.getInstanceFollowRedirects();
	}

	public void setFixedLengthStreamingMode(int contentLength)
	{
		m_conn.setFixedLengthStreamingMode(contentLength);
	}

	public void setFixedLengthStreamingMode(long contentLength)
	{
		m_conn.setFixedLengthStreamingMode(contentLength);
	}

	public void setChunkedStreamingMode(int chunkLength)
	{
		m_conn.setChunkedStreamingMode(chunkLength);
	}

	public void setAuthenticator(Authenticator auth)
	{
		// Only m_conn gets the callback, and it replaces the default one for this connection.
		m_conn.setAuthenticator(auth);
	}

	/**
	 * Tells if an exception, or one it was caused by, is a cancelled login.
	 */
	public static boolean userCancelled(Throwable th)
	{
		// Follows the chain, taking getExceptionParent first and getCause when that is null.
		while (th != null)
		{
			if (th instanceof AgoLoginCancelledException || th instanceof AgoLoginCancelledRuntimeException)
				return true;
			Throwable parent = null;
			if (th instanceof AgiParentedException)
				parent = ((AgiParentedException) th).getExceptionParent();
			if (parent == null)
				parent = th.getCause();
			// Stops when an exception names itself as its parent, e.g. through getCause.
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
		// Only a plain RuntimeException is unwrapped, never a subclass such as
		// AgoLoginCancelledRuntimeException itself. The cause must be a RuntimeException for the
		// return type.
		if (ex.getClass() == RuntimeException.class && ex.getCause() instanceof RuntimeException)
			return (RuntimeException) ex.getCause();
		return ex;
	}
}
