/*
 * Starts the example JSP server once for all tests on a free port and fetches example.jsp over
 * HTTP, each test checking one section of the page or one query that sends it down another path.
 * get requires status 200 and decodes the whole body as ISO-8859-1, so the exact-match assertions
 * depend on the page's bytes, trailing newline included.
 */
package com.syrorio.srv.jsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrorio.shr.page.example.ExampleServer;
import com.syrorio.srv.jsp.example.ExampleJspServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the JSP runtime: the example pages, compiled by the example and hosted in an
 * embedded Jetty, fetched from localhost.
 */
public class JspPageInContainerTest
{
	private static Server s_server;
	private static String s_base;

	@BeforeClass
	public static void start() throws Exception
	{
		String host = System.getProperty("test.host", "127.0.0.1");
		s_server = ExampleJspServer.start(host, 0);
		s_base = "http://" + host + ":" + ExampleServer.getPort(s_server) + "/example.jsp";
	}

	@AfterClass
	public static void stop() throws Exception
	{
		s_server.stop();
	}

	private static String get(String query) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL(s_base + query).openConnection();
		// Every fetch must answer 200, also the exception case, whose error page is expected as a
		// normal response.
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Reads to the end of the stream before decoding, so the body is compared whole.
		while ((n = in.read(buf)) != -1)
			bos.write(buf, 0, n);
		return new String(bos.toByteArray(), "ISO-8859-1");
	}

	@Test
	public void writerClearsBufferAndRefusesClearAfterFlush() throws Exception
	{
		String page = get("");
		assertTrue(page.startsWith("<html><body><h1>JSP example</h1>"));
		assertTrue(page.contains("<p>writer: clear after flush refused</p>"));
		assertFalse(page.contains("not shown"));
	}

	@Test
	public void attributesAreSetAndFoundInEachScope() throws Exception
	{
		String page = get("");
		// The scope numbers 1 to 4 are the PageContext constants for page, request, session and
		// application.
		assertTrue(page.contains("<p>scope: pageAttr=page value found in scope 1</p>"));
		assertTrue(page.contains("<p>scope: requestAttr=request value found in scope 2</p>"));
		assertTrue(page.contains("<p>scope: sessionAttr=session value found in scope 3</p>"));
		assertTrue(page.contains("<p>scope: applicationAttr=application value found in scope 4</p>"));
	}

	@Test
	public void includeWritesIntoThePage() throws Exception
	{
		String page = get("");
		assertTrue(page.contains("<p>include: included page sees request attribute request value and parameter who=nobody</p>"));
	}

	@Test
	public void forwardReachesTheOtherPageAlone() throws Exception
	{
		// With part=forward the whole response is the forwarded page alone, so nothing example.jsp
		// wrote before forwarding may reach the client.
		assertEquals("<p>forward: reached forwarded.jsp from example.jsp</p>\n", get("?part=forward"));
	}

	@Test
	public void bodyTagCapturesAndWritesItsBody() throws Exception
	{
		// The tag's output is its captured body in upper case, the name parameter included.
		assertTrue(get("?name=Ada").contains("<p>tag: BODY OF THE TAG FOR ADA</p>"));
	}

	@Test
	public void exceptionGoesToTheErrorPage() throws Exception
	{
		// part=fail makes the page throw; the response is only the error page's line, naming the
		// exception class and message.
		assertEquals("<p>error page: java.lang.IllegalStateException: example failure</p>\n", get("?part=fail"));
	}

	@Test
	public void beanPropertiesAreSetFromRequestParameters() throws Exception
	{
		// The name and count parameters must reach the bean properties of the same names.
		assertTrue(get("?name=Ada&count=3").contains("<p>bean: name=Ada count=3</p>"));
	}
}
