/*
 * Starts one embedded Jetty server per class through ExampleServer, registering pages and their
 * data sources, and each test then acts as an HTTP client. JUnit makes a new instance for every
 * test, so each test has its own cookie store and therefore its own session. request() records the
 * status and Location of every response. The tests read the AgStateCode hidden field from each
 * page and post it back with control values named like S7_. So a GET comes first, and each POST
 * carries the state code from the latest response. form.html, data.html and other.html are served
 * by the example host without being registered here.
 */
package com.syrorio.shr.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrorio.shr.page.example.ExampleDataSource;
import com.syrorio.shr.page.example.ExamplePageHost;
import com.syrorio.shr.page.example.ExampleServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the page runtime, run in an embedded Jetty through the example host: each test
 * is a client with its own session.
 */
public class PagesInContainerTest
{
	/**
	 * Shared by all tests and stopped once in stop.
	 */
	private static Server s_server;
	private static String s_base;

	@BeforeClass
	public static void start() throws Exception
	{
		ExamplePageHost host = ExampleServer.createHost();
		host.addPage("view.html", ViewPage.class);
		host.addPage("table.html", TablePage.class);
		Object[][] rows = { { "Ada" }, { "Blaise" }, { "Carl" } };
		// view.html gets three rows of a single name column.
		host.addDataSource("view.html", new ExampleDataSource("rows", new String[] { "name" }, new char[] { 'S' }, rows));
		host.addPage("rows.html", ViewPage.class);
		// Thirty rows, n0 to n29, so rows.html shows them all on one page.
		Object[][] many = new Object[30][];
		for (int i = 0; i < many.length; i++)
			many[i] = new Object[] { "n" + i };
		host.addDataSource("rows.html", new ExampleDataSource("rows", new String[] { "name" }, new char[] { 'S' }, many));
		host.addPage("lists.html", TablePage.class);
		// Port 0 lets the server pick a free port, which getPort reads back; the host can be
		// overridden with the test.host system property.
		s_server = ExampleServer.start(System.getProperty("test.host", "127.0.0.1"), 0, host, "/*");
		s_base = "http://" + System.getProperty("test.host", "127.0.0.1") + ":" + ExampleServer.getPort(s_server)
			+ "/Example/SilverStream/Pages/";
	}

	@AfterClass
	public static void stop() throws Exception
	{
		s_server.stop();
	}

	/** Status and body of the last request. */
	private int m_status;
	/**
	 * Location header of the last response, checked after a redirect.
	 */
	private String m_location;
	private final CookieManager m_cookies = new CookieManager();
	private String m_userAgent;

	private String request(String page, String method, String contentType, byte[] body) throws Exception
	{
		// The default cookie handler is JVM-wide and HttpURLConnection consults it, so it is
		// pointed at this test's store before every request.
		CookieHandler.setDefault(m_cookies);
		HttpURLConnection c = (HttpURLConnection) new URL(s_base + page).openConnection();
		// Redirects are not followed, so a 302 and its Location can be checked directly.
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod(method);
		if (m_userAgent != null)
			c.setRequestProperty("User-Agent", m_userAgent);
		if (body != null)
		{
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			OutputStream out = c.getOutputStream();
			out.write(body);
			out.close();
		}
		m_status = c.getResponseCode();
		m_location = c.getHeaderField("Location");
		// getInputStream throws IOException for an error status, so an error response fails the
		// test instead of returning a body.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			bos.write(buf, 0, n);
		// The body is decoded as UTF-8 so names such as Zoë compare correctly.
		return new String(bos.toByteArray(), "UTF-8");
	}

	private String get(String page) throws Exception
	{
		return request(page, "GET", null, null);
	}

	private String post(String page, String form) throws Exception
	{
		return request(page, "POST", "application/x-www-form-urlencoded", form.getBytes("UTF-8"));
	}

	private static String stateCode(String html)
	{
		// 26 is the length of the marker NAME="AgStateCode" VALUE=", so i starts at the first
		// character of the code, which runs to the next quote.
		int i = html.indexOf("NAME=\"AgStateCode\" VALUE=\"") + 26;
		return html.substring(i, html.indexOf('"', i));
	}

	@Test
	public void pageRendersItsControlsWithTheirValues() throws Exception
	{
		String html = get("form.html");
		assertEquals(200, m_status);
		assertTrue(html, html.contains("<TITLE>Example form</TITLE>"));
		assertTrue(html, html.contains("<OPTION VALUE=1>green</OPTION>"));
		assertTrue(html, html.contains("saves in this session: 0"));
		assertTrue(html, html.contains("METHOD=\"POST\""));
	}

	@Test
	public void multipartPostUpdatesControlsAndFiresListeners() throws Exception
	{
		// The multipart body sends, in order, the state code, the text field S7_, choice 2 for
		// S17_, a file for S19_ and the Save button S21_. The file is "file body", which is 9
		// bytes.
		String code = stateCode(get("form.html"));
		String b = "XyZ123";
		String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"AgStateCode\"\r\n\r\n" + code + "\r\n"
			+ "--" + b + "\r\nContent-Disposition: form-data; name=\"S7_\"\r\n\r\nZo\u00eb\r\n"
			+ "--" + b + "\r\nContent-Disposition: form-data; name=\"S17_\"\r\n\r\n2\r\n"
			+ "--" + b + "\r\nContent-Disposition: form-data; name=\"S19_\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\nfile body\r\n"
			+ "--" + b + "\r\nContent-Disposition: form-data; name=\"S21_\"\r\n\r\nSave\r\n"
			+ "--" + b + "--\r\n";
		String html = request("form.html", "POST", "multipart/form-data; boundary=" + b, body.getBytes("UTF-8"));
		assertTrue(html, html.contains("<INPUT VALUE=\"Zo\u00eb\" NAME=\"S7_\""));
		assertTrue(html, html.contains("Hello Zo\u00eb, blue"));
		assertTrue(html, html.contains("<OPTION VALUE=2 SELECTED>blue</OPTION>"));
		assertTrue(html, html.contains("uploaded a.txt (9 bytes): file body"));
	}

	@Test
	public void getWithQueryUpdatesControls() throws Exception
	{
		get("form.html");
		// URLEncoder encodes the value in UTF-8, and the page must echo it back HTML-escaped as
		// &amp;, &lt; and &gt;.
		String html = get("form.html?S7_=" + URLEncoder.encode("Gr\u00fc\u00dfe & <co>", "UTF-8"));
		assertTrue(html, html.contains("<INPUT VALUE=\"Gr\u00fc\u00dfe &amp; &lt;co&gt;\" NAME=\"S7_\""));
	}

	@Test
	public void boundControlsShowRowsAndMoveThroughThem() throws Exception
	{
		String html = get("data.html");
		assertTrue(html, html.contains("<INPUT VALUE=\"Ada\" NAME=\"S7_\""));
		assertTrue(html, html.contains("<OPTION VALUE=2>Carl</OPTION>"));
		// S15_ Next moves from Ada to Blaise and S17_ Last jumps to Carl. A further Next on the
		// last row stays on Carl.
		html = post("data.html", "AgStateCode=" + stateCode(html) + "&S15_=Next");
		assertTrue(html, html.contains("<INPUT VALUE=\"Blaise\" NAME=\"S7_\"") && html.contains("VALUE=\"Paris\""));
		html = post("data.html", "AgStateCode=" + stateCode(html) + "&S17_=Last");
		assertTrue(html, html.contains("<INPUT VALUE=\"Carl\" NAME=\"S7_\""));
		html = post("data.html", "AgStateCode=" + stateCode(html) + "&S15_=Next");
		assertTrue(html, html.contains("<INPUT VALUE=\"Carl\" NAME=\"S7_\""));
	}

	@Test
	public void viewPanelShowsItsOwnRowsAPageAtATime() throws Exception
	{
		String html = get("view.html");
		assertTrue(html, html.contains("VALUE=\"Ada\"") && html.contains("VALUE=\"Blaise\"") && !html.contains("VALUE=\"Carl\""));
		// The view shows two rows a page, so Next shows Carl alone. His field is named with the
		// row's position on the page (R0), not his position in the data.
		html = post("view.html", "AgStateCode=" + stateCode(html) + "&S21_=Next");
		assertTrue(html, html.contains("<INPUT VALUE=\"Carl\" NAME=\"S7_R0_14_\"") && !html.contains("VALUE=\"Ada\""));
		html = post("view.html", "AgStateCode=" + stateCode(html) + "&S19_=Previous");
		assertTrue(html, html.contains("VALUE=\"Ada\"") && html.contains("VALUE=\"Blaise\""));
	}

	@Test
	public void valuePostedInAViewRowGoesToThatRow() throws Exception
	{
		String html = get("rows.html");
		// The row part of the name, R25, routes Zed to that row only, while row 0 keeps n0.
		html = post("rows.html", "AgStateCode=" + stateCode(html) + "&S7_R25_14_=Zed");
		assertTrue(html, html.contains("<INPUT VALUE=\"Zed\" NAME=\"S7_R25_14_\"") && html.contains("<INPUT VALUE=\"n0\" NAME=\"S7_R0_14_\""));
	}

	@Test
	public void listItemsOutsideAnUnorderedListAreKeptAsText() throws Exception
	{
		String html = get("lists.html");
		assertEquals(200, m_status);
		assertTrue(html, html.contains("<OL><LI>one<LI>two</OL>"));
	}

	@Test
	public void programmableTableWithPlainCellsRendersThem() throws Exception
	{
		String html = get("table.html");
		assertTrue(html, html.contains("<TABLE BORDER=\"1\"><TR><TD>a1</TD><TD>b1</TD></TR>"
			+ "<TR><TD>a2</TD><TD><TABLE><TR><TD>inner</TD></TR></TABLE></TD></TR></TABLE>\n<P>after</P>"));
	}

	@Test
	public void sessionValuesPersistBetweenRequests() throws Exception
	{
		String html = get("form.html");
		html = post("form.html", "AgStateCode=" + stateCode(html) + "&S7_=Kim&S21_=Save");
		html = post("form.html", "AgStateCode=" + stateCode(html) + "&S7_=Kim&S21_=Save");
		// Two saves in one session count to 2, and other.html reads the saved name from the same
		// session.
		assertTrue(html, html.contains("saves in this session: 2"));
		assertTrue(get("other.html").contains("Saved by: Kim"));
	}

	@Test
	public void pageForwardsToAnotherPage() throws Exception
	{
		String html = get("form.html");
		html = post("form.html", "AgStateCode=" + stateCode(html) + "&S7_=Lee&S21_=Save");
		// "Other+page" is the form encoding of "Other page". The answer is a 302 to other.html,
		// and that page shows Lee from the session.
		post("form.html", "AgStateCode=" + stateCode(html) + "&S23_=Other+page");
		assertEquals(302, m_status);
		assertTrue(m_location, m_location.endsWith("/Example/SilverStream/Pages/other.html"));
		html = get("other.html");
		assertTrue(html, html.contains("Saved by: Lee"));
	}

	@Test
	public void browserPostAnswersWithReloadAndTheNextGetShowsTheResult() throws Exception
	{
		// With a browser User-Agent, the page carries an onload script. A POST then answers with a
		// script instead of the page, and only the next GET shows the greeting. The count is 1
		// because this test starts with a fresh session.
		m_userAgent = "Mozilla/5.0";
		String html = get("form.html");
		assertTrue(html, html.contains("function com_syrorio_onBodyLoad()"));
		html = post("form.html", "AgStateCode=" + stateCode(html) + "&S7_=Max&S21_=Save");
		assertTrue(html, html.contains("<SCRIPT>") && !html.contains("Hello"));
		html = get("form.html");
		assertTrue(html, html.contains("Hello Max"));
		assertTrue(html, html.contains("saves in this session: 1"));
	}
}
