package com.syrorio.shr.page.example;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.shr.page.AgiPageManager;
import com.syrorio.shr.page.AgpPage;
import com.syrorio.shr.page.AgpPresentation;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The page manager of one HTTP session in the example host: it keeps the session's pages (one
 * instance per page URL) and gives a page its data sources.
 */
public class ExamplePageManager implements AgiPageManager
{
	private ExamplePageHost m_host;
	private Hashtable m_pages = new Hashtable();

	ExamplePageManager(ExamplePageHost host)
	{
		m_host = host;
	}

	/**
	 * Synchronized so that two requests of one session create only one instance of a page.
	 */
	public synchronized AgpPage getSessionManagedPage(String pageURL) throws AgoApiException
	{
		AgpPage page = (AgpPage) m_pages.get(pageURL);
		if (page == null)
		{
			page = m_host.createPage(pageURL, this);
			if (page == null)
				throw new AgoApiException("no page " + pageURL);
			m_pages.put(pageURL, page);
		}
		return page;
	}

	/**
	 * A subpage is made new on each call and is not kept in the session.
	 */
	public AgpPage newSubPage(String pageURL) throws AgoApiException
	{
		return m_host.createPage(pageURL, this);
	}

	public synchronized void removeSessionManagedPage(String pageURL) throws AgoApiException
	{
		// Only a kept page is destroyed; an unknown URL does nothing.
		AgpPage page = (AgpPage) m_pages.remove(pageURL);
		if (page != null)
			page.reallyDestroy();
	}

	/**
	 * The example host has no data source objects on a server.
	 */
	public Serializable invokeDataSourceObject(String dataSourceObject, String method, Serializable params) throws AgoUnrecoverableSystemException
	{
		throw new AgoUnrecoverableSystemException(null, "no data source object " + method);
	}

	/**
	 * The example host serves no presentation applets.
	 */
	public String getPresentationAppletTag(AgpPresentation presentation) throws AgoException
	{
		throw new AgoException("no presentation applets in the example host");
	}

	/**
	 * Gives the page the data sources the host holds for it, then runs the query of the page's
	 * URL, if any.
	 */
	public void createDataSources(AgpPage page, String query, String orderby) throws AgoException
	{
		// The same path that addDataSource stored under, rebuilt from the database and the path
		// below it.
		AgMetaData sources = m_host.getDataSources("/" + page.getDatabase() + "/" + page.getPath());
		// A page without data sources is not made a main page.
		if (sources == null)
			return;
		page.initAsMainPage(sources);
		// A query runs only when the URL gave a where clause or an order-by.
		if (query != null || orderby != null)
			page.agData.query(query, orderby);
	}

	public synchronized void reset()
	{
		// Destroys every kept page, then empties the table so the next request makes new ones.
		for (Enumeration e = m_pages.elements(); e.hasMoreElements();)
			((AgpPage) e.nextElement()).reallyDestroy();
		m_pages.clear();
	}

	/**
	 * The example host has no users: every request is anonymous and in no group.
	 */
	public boolean userInGroup(String group)
	{
		return false;
	}

	public String getUser()
	{
		return null;
	}
}
