/*
 * Holds the string names used when reading J2EE deployment descriptors: the archive paths of the
 * web, enterprise application, application client and EJB descriptors, the XML element names found
 * in them, and two fixed element values. Only constants are declared, so other code refers to them
 * statically and nothing here holds state.
 */
package com.syrorio.des.impl.deploy;

public class DDConstants {
	/**
	 * The paths are all lowercase, so String.equals against an entry spelled WEB-INF/web.xml or
	 * META-INF/application.xml returns false; matching them needs the entry name lowercased first
	 * or an ignore-case comparison.
	 */
	public static final String WAR_DEPL_DESC_NAME = "web-inf/web.xml";
	public static final String EAR_DEPL_DESC_NAME = "meta-inf/application.xml";
	public static final String CAR_DEPL_DESC_NAME = "meta-inf/application-client.xml";
	public static final String EJB_DEPL_DESC_NAME = "meta-inf/ejb-jar.xml";

	/**
	 * Element names from here on are spelled exactly as the tags in the descriptors, such as
	 * servlet-mapping in web.xml, and case matters because XML names are case-sensitive.
	 */
	public static final String STR_AUTH_CONSTRAINT = "auth-constraint";
	public static final String STR_AUTH_METHOD = "auth-method";
	public static final String STR_CONTEXT_PARAM = "context-param";
	public static final String STR_CONTEXT_ROOT = "context-root";
	public static final String STR_DESCRIPTION = "description";
	public static final String STR_DISPLAY_NAME = "display-name";
	public static final String STR_DISTRIBUTABLE = "distributable";
	public static final String STR_EJB_LINK = "ejb-link";
	public static final String STR_EJB_REF_NAME = "ejb-ref-name";
	public static final String STR_EJB_REF_TYPE = "ejb-ref-type";
	public static final String STR_EJB_REF = "ejb-ref";
	public static final String STR_ENV_ENTRY_NAME = "env-entry-name";
	public static final String STR_ENV_ENTRY_TYPE = "env-entry-type";
	public static final String STR_ENV_ENTRY_VALUE = "env-entry-value";
	public static final String STR_ENV_ENTRY = "env-entry";
	public static final String STR_ERROR_PAGE = "error-page";
	public static final String STR_ERROR_CODE = "error-code";
	public static final String STR_EXCEPTION_TYPE = "exception-type";
	public static final String STR_EXTENSION = "extension";
	public static final String STR_FORM_ERROR_PAGE = "form-error-page";
	public static final String STR_FORM_LOGIN_CONFIG = "form-login-config";
	public static final String STR_FORM_LOGIN_PAGE = "form-login-page";
	/**
	 * home and remote are the interface elements inside an ejb-ref entry, next to ejb-ref-name and
	 * ejb-ref-type.
	 */
	public static final String STR_HOME = "home";
	public static final String STR_HTTP_METHOD = "http-method";
	public static final String STR_INIT_PARAM = "init-param";
	public static final String STR_JSP_FILE = "jsp-file";
	public static final String STR_LISTENER = "listener";
	public static final String STR_LISTENER_CLASS = "listener-class";
	public static final String STR_LOAD_ON_STARTUP = "load-on-startup";
	public static final String STR_LOCATION = "location";
	public static final String STR_LOGIN_CONFIG = "login-config";
	public static final String STR_MIME_MAPPING = "mime-mapping";
	public static final String STR_MIME_TYPE = "mime-type";
	public static final String STR_PARAM_NAME = "param-name";
	public static final String STR_PARAM_VALUE = "param-value";
	public static final String STR_REALM_NAME = "realm-name";
	public static final String STR_REMOTE = "remote";
	public static final String STR_RES_AUTH = "res-auth";
	public static final String STR_RES_REF_NAME = "res-ref-name";
	public static final String STR_RES_TYPE = "res-type";
	public static final String STR_RESOURCE_REF = "resource-ref";
	public static final String STR_ROLE_LINK = "role-link";
	public static final String STR_ROLE_NAME = "role-name";
	public static final String STR_SECURITY_CONSTRAINT = "security-constraint";
	public static final String STR_SECURITY_ROLE_REF = "security-role-ref";
	public static final String STR_SECURITY_ROLE = "security-role";
	public static final String STR_SERVLET = "servlet";
	public static final String STR_SERVLET_CLASS = "servlet-class";
	public static final String STR_SERVLET_NAME = "servlet-name";
	public static final String STR_SERVLET_MAPPING = "servlet-mapping";
	/**
	 * These name the servlet filter elements: a filter declares filter-name and filter-class, and
	 * filter-mapping ties a filter-name to a url-pattern or servlet-name.
	 */
	public static final String STR_FILTER         = "filter";
	public static final String STR_FILTER_CLASS   = "filter-class";
	public static final String STR_FILTER_NAME    = "filter-name";
	public static final String STR_FILTER_MAPPING = "filter-mapping";
	public static final String STR_SESSION_CONFIG = "session-config";
	public static final String STR_SESSION_TIMEOUT = "session-timeout";
	public static final String STR_TAGLIB = "taglib";
	public static final String STR_TAGLIB_URI = "taglib-uri";
	public static final String STR_TAGLIB_LOCATION = "taglib-location";
	public static final String STR_TRANSPORT_GUARANTEE =
		"transport-guarantee";
	public static final String STR_URL_PATTERN = "url-pattern";
	public static final String STR_USER_DATA_CONSTRAINT =
		"user-data-constraint";
	public static final String STR_WEB_APP = "web-app";
	public static final String STR_WEB_RESOURCE_COLLECTION =
		"web-resource-collection";
	public static final String STR_WEB_RESOURCE_NAME = "web-resource-name";
	public static final String STR_WELCOME_FILE_LIST = "welcome-file-list";
	public static final String STR_WELCOME_FILE = "welcome-file";
	public static final String STR_SMALL_ICON = "small-icon";
	public static final String STR_LARGE_ICON = "large-icon";
	public static final String STR_ICON = "icon";
	/**
	 * application-client and application are the root elements of the client and enterprise
	 * application descriptors, as web-app is for web.xml.
	 */
	public static final String STR_APPLICATION_CLIENT = "application-client";
	public static final String STR_APPLICATION = "application";
	/**
	 * Inside application.xml, each module element holds one of ejb, java or web; a web module
	 * gives its archive in web-uri together with context-root.
	 */
	public static final String STR_MODULE = "module";
	public static final String STR_EJB = "ejb";
	public static final String STR_JAVA = "java";
	public static final String STR_WEB = "web";
	public static final String STR_EAR = "ear";
	public static final String STR_WEB_URI = "web-uri";

	/**
	 * alt-dd lets a module in application.xml point to a descriptor file other than the one inside
	 * its archive.
	 */
	public static final String STR_ALT_DD = "alt-dd";
	/**
	 * These are values, not element names: CONTAINER and SERVLET are the two res-auth settings of
	 * the web application 2.2 descriptor, telling whether the container or the servlet signs on to
	 * the resource.
	 */
	public static final String STR_CONTAINER_VALUE = "CONTAINER";
	public static final String STR_SERVLET_VALUE = "SERVLET";
}
