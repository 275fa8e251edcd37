package com.syrorio.shr.page.example;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.shr.page.AgpPage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The example's part of the server's page handler: a servlet that serves pages at
 * /DATABASE/SilverStream/Pages/NAME. A page is made from its class and its HTML source (the
 * resource NAME next to the class), kept in the HTTP session, and handed the request and
 * response the way AgpPage.service expects them; what it writes is the answer.
 */
public class ExamplePageHost extends HttpServlet
{
	private String m_database;
	private Hashtable m_pageClasses = new Hashtable();
	private Hashtable m_dataSources = new Hashtable();

	public ExamplePageHost(String database)
	{
		m_database = database;
	}

	/**
	 * Serves the page class under NAME; its HTML source is the resource NAME beside the class.
	 */
	public void addPage(String name, Class pageClass)
	{
		// Keyed by the full path, which service matches against the request URI.
		m_pageClasses.put(pagePath(name), pageClass);
	}

	/**
	 * Gives the page NAME a data source; its Name is the name of the data or control it feeds.
	 */
	public void addDataSource(String name, AgMetaData dataSource)
	{
		AgMetaData sources = (AgMetaData) m_dataSources.get(pagePath(name));
		if (sources == null)
		{
			sources = new AgMetaData("DataSources");
			// The first data source for a page creates its DataSources holder; later ones are
			// added as children.
			m_dataSources.put(pagePath(name), sources);
		}
		sources.addChild(dataSource);
	}

	/**
	 * The path of a page: "/" + database + "/" + the pages folder + name.
	 */
	public String pagePath(String name)
	{
		// The pages path is joined to the name with no separator. For database "db" and name
		// "data.html" this gives "/db/" + pages path + "data.html".
		return "/" + m_database + "/" + AGC.getPagesPath() + name;
	}

	AgMetaData getDataSources(String path)
	{
		return (AgMetaData) m_dataSources.get(path);
	}

	/**
	 * Makes a page from its class and HTML source.
	 */
	AgpPage createPage(String path, ExamplePageManager manager) throws AgoApiException
	{
		Class cls = (Class) m_pageClasses.get(path);
		if (cls == null)
			return null;
		try
		{
			AgpPage page = (AgpPage) cls.newInstance();
			// The last path segment is both the page name and its resource name.
			String name = path.substring(path.lastIndexOf('/') + 1);
			page.m_Name = name;
			page.setPageManager(manager);
			page.setDatabase(m_database);
			// Strips "/" + database + "/". createDataSources rebuilds the full path from what is
			// left.
			page.setPath(path.substring(m_database.length() + 2));
			page.init(getServletConfig());
			page.loadPage(null, readSource(cls, name));
			return page;
		}
		catch (AgoApiException ex)
		{
			// An AgoApiException passes through as it is. Any other failure, including a missing
			// HTML source, is wrapped with the page path.
			throw ex;
		}
		catch (Exception ex)
		{
			throw new AgoApiException(ex, "page " + path + " could not be made");
		}
	}

	private static String readSource(Class cls, String name) throws IOException
	{
		InputStream in = cls.getResourceAsStream(name);
		if (in == null)
			throw new IOException("no HTML source " + name + " beside " + cls.getName());
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				bos.write(buf, 0, n);
			return new String(bos.toByteArray(), "UTF-8");
		}
		finally
		{
			in.close();
		}
	}

	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		String uri = req.getRequestURI();
		String path = null;
		String pathInfo = null;
		for (java.util.Enumeration e = m_pageClasses.keys(); e.hasMoreElements();)
		{
			String p = (String) e.nextElement();
			// A URI matches a page path exactly or when followed by "/", and the rest becomes path
			// info. "/db/Pages/ab" does not match "/db/Pages/a".
			if (uri.equals(p) || uri.startsWith(p + "/"))
			{
				path = p;
				pathInfo = uri.length() > p.length() ? uri.substring(p.length()) : null;
			}
		}
		if (path == null)
		{
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		// One manager per session, so each session has its own page instances.
		HttpSession session = req.getSession(true);
		ExamplePageManager manager = (ExamplePageManager) session.getAttribute(ExamplePageManager.class.getName());
		if (manager == null)
		{
			manager = new ExamplePageManager(this);
			session.setAttribute(ExamplePageManager.class.getName(), manager);
		}

		AgpPage page;
		try
		{
			page = manager.getSessionManagedPage(path);
		}
		catch (AgoApiException ex)
		{
			throw new ServletException(ex.getMessage(), ex);
		}

		// Posted values are decoded in the page's form encoding, or in its page encoding when none
		// is set.
		String charset = page.getFormDataCharEncoding() != null ? page.getFormDataCharEncoding() : page.getCharEncoding();
		// The request's scheme, host and port plus "/" + database + "/".
		URL database = new URL(req.getScheme(), req.getServerName(), req.getServerPort(), "/" + m_database + "/");
		ExampleResponse wresp = new ExampleResponse(resp);
		ExampleRequest wreq = new ExampleRequest(req, wresp, path, pathInfo, database, charset);
		// One page instance serves every request of its session, one request at a time.
		// afterService and detachClient run even if service throws.
		synchronized (page)
		{
			try
			{
				page.service(wreq, wresp);
			}
			finally
			{
				page.afterService();
				page.detachClient();
			}
		}
	}
}
