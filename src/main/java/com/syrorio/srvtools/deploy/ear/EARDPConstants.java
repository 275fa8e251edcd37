/*
 * Element names used in EAR deployment plan documents, added to the shared plan names from
 * DPConstants.
 */
package com.syrorio.srvtools.deploy.ear;

import com.syrorio.srvtools.deploy.DPConstants;

/**
 * EAR Deployment Plan constants 
 *
 */

public interface EARDPConstants extends DPConstants
{
	/**
	 * Fields of an interface are implicitly public static final, so implementing classes can use
	 * these names unqualified.
	 */
	public static final String EAR_JAR_OPTIONS = "earJarOptions";
	public static final String EAR_JAR = "earJar";
	public static final String EAR_JAR_NAME = "earJarName";
	public static final String MODULE_LIST = "moduleList";
	public static final String MODULE = "module";
	public static final String ALT_DD = "alternateDeplDesc";
	public static final String USES_JARS = "usesJars";
	public static final String ROLE_MAP = "roleMap";
	public static final String ROLE_MAPPING = "roleMapping";
	public static final String ROLE_NAME = "name";
	
	public static final String USER_OR_GROUP_NAME = "userOrGroupName";
	public final static String ORDER = "order";
}
