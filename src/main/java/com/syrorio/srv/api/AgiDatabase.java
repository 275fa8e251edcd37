/*
 * Combines the admin view of a named database, its connection pool and business-object invocation
 * with access to its tables, agents, data source objects, servlet resources and user content
 * resources. Tables are reached by name or enumerated. Agents and data source objects take and
 * return Serializable values. Servlet resources are created from a name and path, optionally with
 * a URL, and return a String. They are deleted by servlet id, optionally with a class name. User
 * content resources are created with an AgoUUID and can be found again by that UUID or by URL.
 */
package com.syrorio.srv.api;

import com.syrorio.rts.adminapi.AgiAdmDatabase;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;

/**
 * <code>AgiDatabase</code> interface, do not implement it. It is a public interface used to access databases.
 */

public interface AgiDatabase
	extends AgiAdmDatabase, AgiDatabaseConnection, com.syrorio.rt.util.AgiInvokeBusinessObject
{

	/**
	 * Same signature as AgiDatabaseConnection.getName, so one implementation satisfies both
	 * interfaces.
	 */
	public String getName();
	public AgiTable getTable( String name);
	public Enumeration getTables();
  public Serializable invokeAgent( String agentName, Serializable args) throws com.syrorio.rt.util.AgoUnrecoverableSystemException, IOException;
  public Serializable invokeAgent( String agentName) throws com.syrorio.rt.util.AgoUnrecoverableSystemException, IOException;
  public Serializable invokeDataSourceObject( String dataSourceObjectName, Serializable args) throws com.syrorio.rt.util.AgoUnrecoverableSystemException, IOException;
  public String createServletResource( String name, String url, String path) throws com.syrorio.rt.util.AgoUnrecoverableSystemException, IOException;
  public String createServletResource( String name, String path) throws com.syrorio.rt.util.AgoUnrecoverableSystemException, IOException;
  public void   deleteServletResource( String serletId) throws com.syrorio.rt.util.AgoUnrecoverableSystemException;
  public void   deleteServletResource( String servletId, String className) throws com.syrorio.rt.util.AgoUnrecoverableSystemException;
  public com.syrorio.srv.agents.AgoUUID createUserContentResource( String pageName, String writer, String comment) throws com.syrorio.rt.util.AgoUnrecoverableSystemException;
  /**
   * Lookup by UUID or by URL signals failure through two checked exceptions, one for an unknown
   * resource and one for an invalid one.
   */
  public com.syrorio.srv.agents.AgoUserContentResource getResourceFromUUID(com.syrorio.srv.agents.AgoUUID uuid) throws com.syrorio.srv.agents.AgoUnknownResourceException, com.syrorio.srv.agents.AgoInvalidResourceException;
  public com.syrorio.srv.agents.AgoUserContentResource getResourceFromURL(String url) throws com.syrorio.srv.agents.AgoUnknownResourceException, com.syrorio.srv.agents.AgoInvalidResourceException;
  public void   deleteDirectoryIfEmpty( String dirUrl) throws com.syrorio.rt.util.AgoUnrecoverableSystemException;

}
