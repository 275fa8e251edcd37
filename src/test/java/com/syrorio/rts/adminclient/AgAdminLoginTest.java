/*
 * Starts an HttpServer on a free local port that answers 204 when a request carries the expected
 * Basic credentials. Otherwise it answers 401 with a WWW-Authenticate challenge whose realm is the
 * request's query string. Each test sets the login location property and initialises AgRuntime
 * with an AgiUserLogin that records each prompt as realm:forceDialog. Then it calls loginUser on
 * the server returned by AgAdmin. The recorded prompts show how often and how the runtime asked.
 */
package com.syrorio.rts.adminclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgiUserLogin;
import com.syrorio.rt.util.AgoUserLoginInfo;
import com.syrorio.rts.adminapi.AgiAdmServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Logging in to a server through the admin client, the way the command tool does it with -U/-P:
 * the server asks for a login (HTTP 401) and the runtime answers it through AgiUserLogin.
 */
public class AgAdminLoginTest
{
	private HttpServer m_server;
	private String m_url;
	/**
	 * Filled in order by the login callback; JUnit makes a new instance for each test, so each
	 * test starts with an empty list.
	 */
	private final List m_prompts = new ArrayList();

	@Before
	public void startServer() throws Exception
	{
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_server.createContext("/", ex -> {
			// A request with the query RealmA is challenged for realm RealmA; one with no query
			// gets Server.
			String realm = ex.getRequestURI().getQuery() == null ? "Server" : ex.getRequestURI().getQuery();
			String expected = "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes("UTF-8"));
			// Any other header, or none, gets the challenge.
			if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization")))
			{
				ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"" + realm + "\"");
				ex.sendResponseHeaders(401, -1);
			}
			else
				ex.sendResponseHeaders(204, -1);
			ex.close();
		});
		m_server.start();
		m_url = "http://127.0.0.1:" + m_server.getAddress().getPort();
	}

	@After
	public void stopServer()
	{
		m_server.stop(0);
	}

	private void init(final AgoUserLoginInfo info)
	{
		AgRuntime.init(null, new String[0], new AgiUserLogin() {
			public AgoUserLoginInfo prompt(String addr, String realm, String username, boolean forceDialog)
			{
				m_prompts.add(realm + ":" + forceDialog);
				// A forced dialog is answered with null, as a cancel would be; otherwise the given
				// name and password are returned.
				return forceDialog ? null : info;
			}
		}, true);
	}

	@Test
	public void loginUserAnswersTheServersLoginRequest() throws Exception
	{
		// The query part of this login path becomes the challenge's realm, which the prompt then
		// records.
		System.setProperty("com.syrorio.srv.ambry.Location.Login", "SilverStream/Login?RealmA");
		init(new AgoUserLoginInfo("admin", "secret"));
		AgiAdmServer server = AgAdmin.getServer(m_url);
		assertTrue(server.loginUser());
		// The right credentials pass at the first prompt, so a dialog is never forced.
		assertEquals("[RealmA:false]", m_prompts.toString());
	}

	@Test
	public void refusedLoginEndsAsCancelled() throws Exception
	{
		System.setProperty("com.syrorio.srv.ambry.Location.Login", "SilverStream/Login?RealmB");
		init(new AgoUserLoginInfo("admin", "wrong"));
		assertFalse(AgAdmin.getServer(m_url).loginUser());
		// The wrong password is refused once, the runtime asks again with forceDialog true, gets
		// null, and loginUser returns false.
		assertEquals("[RealmB:false, RealmB:true]", m_prompts.toString());
	}
}
