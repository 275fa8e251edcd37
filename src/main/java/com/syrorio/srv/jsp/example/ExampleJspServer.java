package com.syrorio.srv.jsp.example;

import com.syrorio.shr.jspcompiler.JSPCUtil;
import com.syrorio.shr.jspcompiler.JSPCompilerBase;
import com.syrorio.shr.page.example.ExampleServer;
import com.syrorio.srv.jsp.AgoJspFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.servlet.Servlet;
import javax.servlet.jsp.JspFactory;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Does the host's part for the example JSP pages in an embedded Jetty on 127.0.0.1 (or the host
 * of the property example.host): makes AgoJspFactory the JSP factory, compiles the example's
 * pages (resources of this package) with JSPCompilerBase and the JDK's compiler, as a deployer
 * does, and registers each compiled page at http://HOST:PORT/NAME.jsp. Usage: ExampleJspServer
 * [port]; port 0 takes a free one.
 */
public class ExampleJspServer
{
	/** The example's pages; the first is the one the example shows */
	public static final String[] PAGES = { "example.jsp", "included.jsp", "forwarded.jsp", "error.jsp" };

	/** The other files the pages need: the descriptor of the tag library of ExampleTag */
	private static final String[] FILES = { "WEB-INF/example.tld" };

	public static Server start(String hostName, int port) throws Exception
	{
		File dir = Files.createTempDirectory("jsp-example").toFile();
		// Pages and other files are copied in one loop: index i runs through PAGES, then through
		// FILES.
		for (int i = 0; i < PAGES.length + FILES.length; i++)
		{
			String name = i < PAGES.length ? PAGES[i] : FILES[i - PAGES.length];
			File file = new File(dir, name);
			// Files under WEB-INF need their parent folders made first.
			file.getParentFile().mkdirs();
			InputStream in = ExampleJspServer.class.getResourceAsStream(name);
			try
			{
				Files.write(file.toPath(), in.readAllBytes());
			}
			finally
			{
				in.close();
			}
		}
		return start(hostName, port, dir, PAGES);
	}

	/**
	 * Compiles the pages of the web application folder dir (into dir/WEB-INF/src and
	 * dir/WEB-INF/classes) and starts a server on the port (0: a free one) that runs each at its
	 * path.
	 */
	public static Server start(String hostName, int port, File dir, String[] pages) throws Exception
	{
		// Set before any page runs, because the compiled pages take their factory from JspFactory.
		JspFactory.setDefaultFactory(new AgoJspFactory());
		File src = new File(dir, "WEB-INF/src");
		File classes = new File(dir, "WEB-INF/classes");
		classes.mkdirs();
		// Five fixed javac arguments come first, then one source file per page at index i + 5.
		String[] args = new String[pages.length + 5];
		args[0] = "-nowarn";
		args[1] = "-d";
		args[2] = classes.getPath();
		args[3] = "-cp";
		// The pages compile against this JVM's own classpath.
		args[4] = System.getProperty("java.class.path");
		for (int i = 0; i < pages.length; i++)
		{
			// Page "example.jsp" becomes class example_jsp in JSPCompilerBase.PACKAGE_NAME.
			File javaFile = new File(src, JSPCompilerBase.PACKAGE_NAME.replace('.', '/') + "/" + className(pages[i]) + ".java");
			javaFile.getParentFile().mkdirs();
			PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(javaFile), "UTF8"));
			JSPCUtil.createJSPCompiler(dir, ExampleJspServer.class.getClassLoader(), null)
				.compile(out, className(pages[i]), new File(dir, pages[i]));
			args[i + 5] = javaFile.getPath();
		}
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		// Java without a compiler (a runtime without javac) returns null here.
		if (null == javac)
			throw new IllegalStateException("no Java compiler in this Java (a JDK is needed)");
		ByteArrayOutputStream messages = new ByteArrayOutputStream();
		// javac returns 0 on success. Its output and errors both go into messages for the
		// exception.
		if (0 != javac.run(null, messages, messages, args))
			throw new IllegalStateException("the example pages do not compile:\n" + messages);

		// The parent loader is this class's loader, so the pages see the servlet, JSP and example
		// classes.
		ClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() },
			ExampleJspServer.class.getClassLoader());
		Server server = null;
		for (int i = 0; i < pages.length; i++)
		{
			Servlet page = (Servlet) loader.loadClass(JSPCompilerBase.PACKAGE_NAME + "." + className(pages[i]))
				.getDeclaredConstructor().newInstance();
			// The first page starts the server; each later page is added to its
			// ServletContextHandler. With no pages, null is returned.
			if (null == server)
				server = ExampleServer.start(hostName, port, page, "/" + pages[i]);
			else
				((ServletContextHandler) server.getHandler()).addServlet(new ServletHolder(page), "/" + pages[i]);
		}
		return server;
	}

	/** The class of a page: its path with each character that cannot be in a name as '_' */
	private static String className(String page)
	{
		// Every character except an ASCII letter, digit or '_' becomes '_', e.g. "WEB-INF/x.jsp"
		// gives "WEB_INF_x_jsp". "a-b.jsp" and "a_b.jsp" would get the same class.
		return page.replaceAll("[^A-Za-z0-9_]", "_");
	}

	public static void main(String[] args) throws Exception
	{
		// The default port is 8081. Port 0 takes a free one, which ExampleServer.getPort then
		// reports.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		String host = System.getProperty("example.host", "127.0.0.1");
		Server server = start(host, port);
		System.out.println("http://" + host + ":" + ExampleServer.getPort(server) + "/example.jsp?name=Ada&count=3");
		// Blocks until the server stops.
		server.join();
	}
}
