/*
 * Writes a web.xml, a tag library descriptor and beans.jsp into a temporary folder, starts the
 * example JSP server on a free port to compile and serve the page, and compares the fetched body
 * with the expected text. The page fills ScoresBean from request parameters and wraps its label in
 * RepeatTag. A second test calls AgoJspHelper.setBeanProperty directly with a request whose
 * methods all return null, to show that a missing parameter leaves an array property as it was.
 */
package com.syrorio.srv.jsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.syrorio.shr.page.example.ExampleServer;
import com.syrorio.srv.jsp.example.ExampleJspServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.eclipse.jetty.server.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A page with bean actions and a body tag of its own tag library (mapped in web.xml), compiled
 * by JSPCompilerBase and run on the runtime in an embedded Jetty.
 */
public class CompiledPageTest
{
	/**
	 * TemporaryFolder gives each test its own web root and removes it afterwards.
	 */
	@Rule
	public TemporaryFolder m_dir = new TemporaryFolder();

	/** The bean of the page */
	public static class ScoresBean
	{
		/**
		 * Filled by property * from the repeated scores parameter, so the page can add scores[0]
		 * and scores[1].
		 */
		private int[] m_scores;
		private String m_label;

		public int[] getScores() { return m_scores; }
		public void setScores(int[] scores) { m_scores = scores; }
		public String getLabel() { return m_label; }
		public void setLabel(String label) { m_label = label; }
	}

	/** Writes its body, run the given number of times, in a paragraph */
	public static class RepeatTag extends BodyTagSupport
	{
		/**
		 * How many more body runs are allowed, set from the times attribute.
		 */
		private int m_left;

		public void setTimes(int times) { m_left = times; }

		public int doAfterBody()
		{
			// Called after each body run: with times=2 the first call lowers the count to 1 and
			// asks for another run, the second lowers it to 0 and stops, so the body is evaluated
			// twice into one body content.
			return --m_left > 0 ? EVAL_BODY_AGAIN : SKIP_BODY;
		}

		public int doEndTag() throws JspException
		{
			try {
				// Writes the collected body to the enclosing writer, because the tag's own out is
				// the body content; with times=2 that is [Sum][Sum] inside one paragraph.
				getPreviousOut().write("<p>" + getBodyContent().getString() + "</p>");
			} catch (IOException ex) {
				throw new JspException(ex.toString());
			}
			return EVAL_PAGE;
		}
	}

	private void write(String name, String text) throws Exception
	{
		File file = new File(m_dir.getRoot(), name);
		file.getParentFile().mkdirs();
		// ISO-8859-1 matches how the response body is decoded below.
		Files.write(file.toPath(), text.getBytes("ISO-8859-1"));
	}

	@Test
	public void beanActionsAndBodyTagRunOnTheRuntime() throws Exception
	{
		write("WEB-INF/web.xml", "<web-app><taglib><taglib-uri>/repeat</taglib-uri>"
			+ "<taglib-location>/WEB-INF/tlds/repeat.tld</taglib-location></taglib></web-app>");
		write("WEB-INF/tlds/repeat.tld", "<taglib><tlib-version>1.0</tlib-version><jsp-version>1.2</jsp-version>"
			+ "<short-name>r</short-name><tag><name>repeat</name><tag-class>" + RepeatTag.class.getName()
			+ "</tag-class><attribute><name>times</name><required>true</required></attribute></tag></taglib>");
		String bean = CompiledPageTest.class.getName();
		// The class attribute uses the binary name with $ for the nested bean class and the type
		// attribute the source name with a dot; the property * inside useBean runs only when the
		// bean is created.
		write("beans.jsp", "<%@ taglib uri=\"/repeat\" prefix=\"r\" %>"
			+ "<jsp:useBean id=\"s\" class=\"" + bean + "$ScoresBean\" type=\"" + bean + ".ScoresBean\" scope=\"request\">"
			+ "<jsp:setProperty name=\"s\" property=\"*\"/></jsp:useBean>"
			+ "<jsp:setProperty name=\"s\" property=\"label\" param=\"title\"/>"
			+ "<jsp:getProperty name=\"s\" property=\"label\"/>=<%= s.getScores()[0] + s.getScores()[1] %>\n"
			+ "<r:repeat times=\"2\">[<jsp:getProperty name=\"s\" property=\"label\"/>]</r:repeat>");
		String host = System.getProperty("test.host", "127.0.0.1");
		// Port 0 lets the server pick a free port, read back through getPort; beans.jsp is named
		// as the page to compile.
		Server server = ExampleJspServer.start(host, 0, m_dir.getRoot(), new String[] { "beans.jsp" });
		try {
			URL url = new URL("http://" + host + ":" + ExampleServer.getPort(server) + "/beans.jsp?scores=1&scores=2&title=Sum");
			// scores=1 and scores=2 fill the array so the expression gives 3, title sets the label
			// to Sum, and the tag writes its twice-run body once, wrapped in a paragraph.
			assertEquals("Sum=3\n<p>[Sum][Sum]</p>", new String(url.openStream().readAllBytes(), "ISO-8859-1"));
		} finally {
			server.stop();
		}
	}

	/** jsp:setProperty of an array property from a parameter that the request lacks */
	@Test
	public void arrayPropertyStaysWhenItsParameterIsMissing() throws Exception
	{
		ScoresBean bean = new ScoresBean();
		int[] scores = { 1, 2 };
		bean.setScores(scores);
		ServletRequest request = (ServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { ServletRequest.class }, (proxy, method, args) -> null);
		// The request proxy answers null to every call, so the scores parameter is absent; the
		// bean must keep the very same array object, not a new or empty one.
		AgoJspHelper.setBeanProperty(bean, "scores", "scores", request);
		assertSame(scores, bean.getScores());
	}
}
