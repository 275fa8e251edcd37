package com.syrorio.shr.http;

import java.io.Serializable;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

/**
 * The request the server's handlers hand to a page or servlet: an HTTP servlet request that also
 * gives posted values as objects, uploaded files, the database URL, business objects, and can be
 * kept past the end of its request and later joined to the client of another one.
 */
public interface AgiHttpServletRequest extends HttpServletRequest
{
	/**
	 * Returns the posted value of a parameter: a String when it was posted once, a String[] when
	 * it was posted more than once, or null when it was not posted.
	 */
	public Object getParameterAsObject(String name);

	/**
	 * Returns the content of the file uploaded under the given form field name, or null.
	 */
	public byte[] getFileContent(String name);

	/**
	 * Returns the MIME type of the file uploaded under the given form field name, or null.
	 */
	public String getFileContentType(String name);

	/**
	 * Returns the URL of the database (webbase) this request is addressed to.
	 */
	public URL getDatabaseURL();

	/**
	 * Calls the named business object with the given parameter and returns its result.
	 */
	public Serializable invokeBusinessObject(String name, Serializable param) throws Exception;

	/**
	 * Calls the named business object with no parameter and returns its result.
	 */
	public Serializable invokeBusinessObject(String name) throws Exception;

	/**
	 * Joins this (kept) request to the client, session and response of the given current request.
	 */
	public void attachClient(AgiHttpServletRequest current);

	/**
	 * Lets go of the client this request was joined to.
	 */
	public void detachClient();
}
