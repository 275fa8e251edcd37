package com.syrorio.srvtools.deploy.ear;

/**
 * EAR Deployment Descriptor constants
 * 
 * This class is really a struct of String constants.
 *
 */

public class EARDDConstants
{
	/**
	 * Element and attribute names read from the EAR deployment descriptor.
	 */
	public static final String APPLICATION = "application";	//top level tag
	public static final String MODULE = "module";
	public static final String EJB = "ejb";
	public static final String JAVA = "java";
	public static final String WEB = "web";
	public static final String CONNECTOR = "connector";
	public static final String WEB_URI = "web-uri";
	public static final String CONTEXT_ROOT = "context-root";
	public static final String ALT_DD = "alt-dd";
}
