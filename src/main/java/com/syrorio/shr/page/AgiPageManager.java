/*
 * Page management operations not tied to one page: fetching, creating and removing session-managed
 * pages by URL, invoking a method on a named data source object with serializable parameters,
 * creating data sources under a parent name, building a presentation applet tag, resetting, and
 * querying the current user and group membership.
 */
package com.syrorio.shr.page;

import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;

import java.io.IOException;
import java.io.Serializable;

/**
 * This class contains methods for page management that are not scoped by page.
 * 
 */
public interface AgiPageManager
{
	public AgpPage getSessionManagedPage(String pageURL) throws AgoApiException;
	public AgpPage newSubPage(String pageURL) throws AgoApiException;
	public void removeSessionManagedPage(String pageURL) throws AgoApiException;

	public Serializable invokeDataSourceObject(String dataSourceObject, String method, Serializable params) throws AgoUnrecoverableSystemException, IOException;

	public String getPresentationAppletTag(AgpPresentation presentation) throws AgoException;
	public void createDataSources(AgpPage page, String parentName, String dataSourceObject) throws AgoException;

	/** Resets the manager. */
	public void reset();

	public boolean userInGroup(String group);
	public String getUser();
}
