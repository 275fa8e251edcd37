package com.syrorio.shr.page;

import java.io.IOException;
import java.io.Writer;

/**
 * This interface makes an AgpObject JavaScript enhanced. 
 *
 * An object implementing it supplies the JavaScript routines needed to
 * initialize and repaint it on the client, in addition to its HTML.
 *
 */
public interface AgiJavaScriptEnhanced {
	/**
	 * Each JavaScript enhancement for the object will be noted by
	 * the object itself.
	 *
	 * @return names of the routines that must be added
	 */
	public String [] getFunctionNames();

	/**
	 * If an object requires extra JavaScript routines to make it operate
	 * properly with the DOM infrastructure, it can supply that JavaScript
     * through this method. The function name is passed in and the 
     * writer is filled with the JavaScript of that function.
     *
     * @param functionName name of function requesting generation
     * @param writer writer to use
	 */
	public void generateFunction(String functionName, Writer writer) throws IOException;

	/**
	 * If a field requires client side manipulation apart from the initialization
	 * and repaint cycle of functions, then it will supply those methods as
	 * names in this array. The implementation is in the object, the names
	 * are just declared for use in a reverse lookup.
	 *
	 * @return names of client methods
	 */
	public String [] getMethodNames();

	/**
	 * Gets the client function name corresponding to a method name.
	 *
	 * @param methodName method for which this is the corresponding name
	 */
	public String getFunctionNameForMethod(String methodName);

	/**
	 * Returns the name of the object on the client, derived from the namespace.
	 *
	 * @param namespace namespace in question
	 * @return the derived name
	 */
	public String getScriptObjectName(String namespace);

	/**
	 * Tells whether a repaint of the HTML is pending.
	 *
	 * @return true if repainting after the main HTML write
	 */
	public boolean isHTMLRepaintPending();

	/**
	 * Tells whether a repaint by script is pending.
	 *
	 * @return true if a script repaint is pending
	 */
	public boolean isJavaScriptRepaintPending();

	/**
	 * Writes the script that repaints the object on the client.
	 *
	 * @param namespace container namespace
	 * @param writer writer for the request
	 * @param objectref script reference to the client object
	 */
	public void generateRepaintScript(String namespace, Writer writer, String objectref) throws IOException;

	/**
	 * Tells whether HTML should be generated for the object.
	 *
	 * @return decision
	 */
	public boolean getEnableHTMLGeneration();

	/**
	 * If there are any necessary objects to be set up in the client, such as 2 dimensional
	 * arrays or other complex objects, this routine will write the initialization code to
     * the writer.
	 *
     * @param methodPrefixBase prefix for the generated names
     * @param writer writer
	 */
	public void generateScriptInitializers(String methodPrefixBase, Writer writer) throws IOException;
	
}
