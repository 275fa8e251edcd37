package com.syrorio.srv.jsp.example;

import com.syrorio.shr.page.example.ExampleServer;
import com.syrorio.srv.jsp.AgoJspFactory;

import javax.servlet.jsp.JspFactory;

import org.eclipse.jetty.server.Server;

/**
 * Does the host's part for the example JSP page in an embedded Jetty on 127.0.0.1 (or the host
 * of the property example.host): makes AgoJspFactory the JSP factory and registers the compiled
 * page at http://HOST:PORT/example.jsp. Usage: ExampleJspServer [port]; port 0 takes a free one.
 */
public class ExampleJspServer
{
	public static Server start(String hostName, int port) throws Exception
	{
		JspFactory.setDefaultFactory(new AgoJspFactory());
		return ExampleServer.start(hostName, port, new ExamplePage(), "/example.jsp");
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		String host = System.getProperty("example.host", "127.0.0.1");
		Server server = start(host, port);
		System.out.println("http://" + host + ":" + ExampleServer.getPort(server) + "/example.jsp?name=Ada&count=3");
		server.join();
	}
}
