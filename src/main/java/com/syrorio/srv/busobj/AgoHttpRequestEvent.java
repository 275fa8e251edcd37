package com.syrorio.srv.busobj;

import com.syrorio.rts.adminapi.AgiAdmServer;

import java.util.EventObject;
import java.util.Locale;

import javax.servlet.ServletRequest;

/**
 * The event of an HTTP request handed to a page or servlet: it tells of the client that sent
 * the request and gives the agent debug services (the level is the server setting
 * com.syrorio.srv.agent.debug, read as a system property; 0 when not set).
 */
public class AgoHttpRequestEvent extends EventObject
{
	private int m_debugLevel;

	public AgoHttpRequestEvent(ServletRequest request)
	{
		super(request);
		// Read on every construction, so a change to the property shows in the next event.
		m_debugLevel = Integer.getInteger(AgiAdmServer.PROP_AGENT_DEBUG, 0).intValue();
	}

	/**
	 * Returns the event of the given request.
	 */
	public static AgoHttpRequestEvent getRequestEvent(ServletRequest request)
	{
		// A new event every call, unlike reply events. No state is kept between calls for one
		// request.
		return new AgoHttpRequestEvent(request);
	}

	/**
	 * Returns the client that sent the request.
	 */
	public Client getClient()
	{
		// Client and ClientSession are new views of the request on every call; they store nothing
		// of their own.
		return new Client((ServletRequest) getSource());
	}

	/**
	 * True when agent debugging is on at the given level or above.
	 */
	public boolean agentDebug(int level)
	{
		return m_debugLevel >= level;
	}

	/**
	 * Prints an agent debug message.
	 */
	public void dp(String msg)
	{
		System.out.println(msg);
	}

	/**
	 * The client that sent a request.
	 */
	public static class Client
	{
		private ServletRequest m_request;

		Client(ServletRequest request)
		{
			m_request = request;
		}

		public ClientSession getSession()
		{
			return new ClientSession(m_request);
		}
	}

	/**
	 * The session of a client: its locale is the one the client asks for in its request.
	 */
	public static class ClientSession
	{
		private ServletRequest m_request;

		ClientSession(ServletRequest request)
		{
			m_request = request;
		}

		public Locale getLocale()
		{
			// Without an Accept-Language header the servlet container gives its default locale.
			return m_request.getLocale();
		}
	}
}
