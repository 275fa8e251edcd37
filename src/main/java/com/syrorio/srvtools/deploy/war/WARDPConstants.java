package com.syrorio.srvtools.deploy.war;

import com.syrorio.srvtools.deploy.DPConstants;

/**
 * Element names used in the WAR deployment plan XML. The warJarName lookup in PvWARDeployer
 * hard-codes these same strings, so renaming an element there needs a matching change here.
 */
public interface WARDPConstants extends DPConstants {

	//The WAR Deployment plan looks like:
	//<?xml version="1.0" encoding="UTF-8"?>
	//<war>
	//	<warJar>
	//		<warJarName>bookstore-full-ws.WAR</warJarName>
	//		<urls>
	//		<urlEntry>http://localhost/basicoracle/</urlEntry>
	//	</urls>
	//		<warJarOptions>
	//			<sessionTimeout></sessionTimeout>
	//		</warJarOptions>
	//		<warJarIsOnServer>false</warJarIsOnServer>
	//	</warJar>
	//</war>

	// The WAR jar node
	public static final String DP_WAR_JAR = "warJar";

	//The WAR jar name
	public static final String DP_WAR_JAR_NAME = "warJarName";

	// The WAR jar options
	public static final String DP_WAR_OPTIONS = "warJarOptions";

	// The list of urls to deploy this object to.
	public static final String DP_URLS = "urls";

	// This will be true if the warjar is on the server.  If it is, then the warJarName has the full name of the war jar on server.
	public static final String DP_WAR_JAR_IS_ON_SERVER = "warJarIsOnServer";

	// The name of the options
	public static final String DP_SESSION_TIMEOUT = "sessionTimeout";

	// The name of the options
	public static final String DP_DEPLOY_TO_FILESYSTEM = "deployToFilesystem";

	// The list of servlets
	public static final String DP_SERVLETS_LIST = "servletsList";

	// The servlet
	public static final String DP_SERVLET = "servlet";

	// The servlet name
	public static final String DP_SERVLET_NAME = "servletName";

	// The servlet URL
	public static final String DP_SERVLET_URL = "servletURL";


	// The list of filters
	public static final String DP_FILTERS_LIST = "filtersList";

	// The filter
	public static final String DP_FILTER = "filter";

	// The filter name
	public static final String DP_FILTER_NAME = "filterName";

	// The filter URL
	public static final String DP_FILTER_URL = "filterURL";


	// init params
	public static final String DP_INIT_PARAM_LIST = "initParamsList";

	// init param entry
	public static final String DP_INIT_PARAM_ENTRY = "initParamEntry";


	// MIME MAP
	public static final String DP_MIME_MAP = "mimeMap";

	//MIME MAPPING
	public static final String DP_MIME_MAPPING = "mimeMapping";

	//MIME extension
	public static final String DP_EXTENSION = "extension";

	//MIME type
	public static final String DP_MIME_TYPE = "mimeType";


	// CONTEXT PARAM
	public static final String DP_CONTEXT_LIST = "contextParamsList";

	//CONTEXT ENTRY
	public static final String DP_CONTEXT_ENTRY = "contextParamEntry";

	//JSPs to exclude from dependency analysis
	public static final String DP_EXCLUDED_JSPS = "excludedJSPs";

}
