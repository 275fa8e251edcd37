package com.syrorio.shr.page.example;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Runs the example pages in an embedded Jetty on 127.0.0.1 (or the host of the property
 * example.host), at http://HOST:PORT/Example/SilverStream/Pages/form.html, data.html and
 * other.html. Usage: ExampleServer [port]; port 0 takes a free port.
 */
public class ExampleServer
{
	public static final String DATABASE = "Example";

	/**
	 * The host with the example pages and the rows of the data page.
	 */
	public static ExamplePageHost createHost()
	{
		ExamplePageHost host = new ExamplePageHost(DATABASE);
		host.addPage("form.html", FormPage.class);
		host.addPage("other.html", OtherPage.class);
		host.addPage("data.html", DataPage.class);
		String[] columns = { "name", "city" };
		char[] types = { 'S', 'S' };
		Object[][] rows = { { "Ada", "London" }, { "Blaise", "Paris" }, { "Carl", "Berlin" } };
		host.addDataSource("data.html", new ExampleDataSource("data.html", columns, types, rows));
		// The same column, type and row arrays back both sources, so the page has one under its
		// own name and one under "people".
		host.addDataSource("data.html", new ExampleDataSource("people", columns, types, rows));
		return host;
	}

	/**
	 * Starts a server with the example host on the port (0: a free one).
	 */
	public static Server start(String hostName, int port) throws Exception
	{
		return start(hostName, port, createHost(), "/*");
	}

	/**
	 * Starts a server on the port (0: a free one) that runs the servlet at the path.
	 */
	public static Server start(String hostName, int port, Servlet servlet, String path) throws Exception
	{
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost(hostName);
		connector.setPort(port);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		context.addServlet(new ServletHolder(servlet), path);
		server.setHandler(context);
		server.start();
		return server;
	}

	public static int getPort(Server server)
	{
		// start adds exactly one connector; getLocalPort gives the port actually bound, which is
		// the free port chosen when 0 was asked.
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public static void main(String[] args) throws Exception
	{
		// Defaults to 8080; an argument that is not a number throws NumberFormatException before
		// anything starts.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Server server = start(System.getProperty("example.host", "127.0.0.1"), port);
		// The property is read again with the same default, so the printed host matches the one
		// bound.
		System.out.println("http://" + System.getProperty("example.host", "127.0.0.1") + ":" + getPort(server)
			+ "/" + DATABASE + "/SilverStream/Pages/form.html");
		// Blocks the main thread until the server stops.
		server.join();
	}
}
