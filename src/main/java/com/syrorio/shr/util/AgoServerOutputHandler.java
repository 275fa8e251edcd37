package com.syrorio.shr.util;

import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.shr.http.UrlStrings;

import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

/**
 * Shows the console output of a remote server: listens on a local port (0 for any free one),
 * asks the server to send its console output there
 * (<code>SilverStream/Meta/Console?action=connect&amp;port=PORT</code>; the server connects back to
 * the address the request came from) and copies what arrives to a PrintStream on its own
 * thread until closed.
 */
public class AgoServerOutputHandler implements Runnable
{
	/** Where the server takes console requests, relative to the server URL. */
	public static final String CONSOLE_LOCATION = "SilverStream/Meta/Console";

	private ServerSocket m_listener;
	private Socket m_socket;
	private PrintStream m_out;
	private Thread m_thread;
	private URL m_serverURL;
	private volatile boolean m_closed;

	public AgoServerOutputHandler(URL serverURL, PrintStream out, int localPort) throws Exception
	{
		m_out = out;
		m_serverURL = AgoURLHelper.getServerURL(serverURL);
		// Listening starts before the request, so the server's connection back finds the port
		// open.
		m_listener = new ServerSocket(localPort);
		try
		{
			request("connect");
		}
		catch (Exception e)
		{
			// The port is released if the server cannot be asked.
			m_listener.close();
			throw e;
		}
		m_thread = new Thread(this, "AgoServerOutputHandler " + m_serverURL);
		// Daemon, so this thread does not keep the JVM running.
		m_thread.setDaemon(true);
		m_thread.start();
	}

	private void request(String action) throws Exception
	{
		String req = UrlStrings.buildActionRequest(CONSOLE_LOCATION, action,
			"port", String.valueOf(m_listener.getLocalPort()));
		InputStream in = AgoURLHelper.openStream(AgoURLHelper.buildUrlWithRelative(m_serverURL, req));
		in.close();
	}

	/** Returns the thread that copies the server's output. */
	public Thread getThread()
	{
		return m_thread;
	}

	/** Copies the server's console output to the PrintStream until closed. */
	public void run()
	{
		try
		{
			// Only one connection is accepted.
			m_socket = m_listener.accept();
			InputStream in = m_socket.getInputStream();
			byte[] buf = new byte[4096];
			int n;
			// Stops at end of stream or after close. m_closed is only checked between reads.
			while (!m_closed && (n = in.read(buf)) > 0)
			{
				m_out.write(buf, 0, n);
				m_out.flush();
			}
		}
		catch (Exception e)
		{
			// Exceptions caused by close() closing the sockets are not printed.
			if (!m_closed)
				m_out.println(e);
		}
	}

	/** Stops the output: tells the server and closes the connection. */
	public void close() throws Exception
	{
		// Set before the sockets are closed, so run treats the resulting exception as expected.
		m_closed = true;
		try
		{
			request("disconnect");
		}
		finally
		{
			// m_socket is null when no connection has arrived. Closing the listener then ends the
			// waiting accept.
			if (m_socket != null)
				m_socket.close();
			m_listener.close();
		}
	}
}
