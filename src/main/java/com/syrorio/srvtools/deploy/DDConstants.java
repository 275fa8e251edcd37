/*
 * Gathers, as interface fields that are implicitly public, static and final, the string constants
 * for the standard Java EE deployment descriptors: the path of each descriptor inside its archive,
 * then the XML element names and a pair of values read from those descriptors. The web descriptor
 * lives under WEB-INF, while the application, client, EJB and connector descriptors live under
 * META-INF. Every value must match the descriptor's spelling exactly, since XML names are
 * case-sensitive.
 */
package com.syrorio.srvtools.deploy;

/**
 * Interface containing constants for deployment of Standard Deployment
 * Descriptor attributes
 */
public interface DDConstants
{
    //
    //  web.xml constants
    //
    String WAR_DEPL_DESC_NAME = "WEB-INF/web.xml";

    //
    //  application.xml constants
    //
    String EAR_DEPL_DESC_NAME = "META-INF/application.xml";

    //
    //  application-client.xml constants
    //
    String CAR_DEPL_DESC_NAME = "META-INF/application-client.xml";

    //
    //  ejb-jar.xml constants
    //
    String EJB_DEPL_DESC_NAME = "META-INF/ejb-jar.xml";

    //
    //  ra.xml constants
    //
    String RAR_DEPL_DESC_NAME = "META-INF/ra.xml";

    //
    //  Common constants - includes xml element names
    //
    String STR_AUTH_CONSTRAINT        = "auth-constraint";
    /**
     * Element names stay lower-case and hyphenated as in the descriptor schemas; renaming a
     * constant is harmless, but editing its value changes which element is matched.
     */
    String STR_AUTH_METHOD            = "auth-method";
    String STR_CONTEXT_PARAM          = "context-param";
    String STR_CONTEXT_ROOT           = "context-root";
    String STR_DESCRIPTION            = "description";
    String STR_DISPLAY_NAME           = "display-name";
    String STR_DISTRIBUTABLE          = "distributable";
    String STR_EJB_LINK               = "ejb-link";

    /**
     * The DD_ prefix here marks children of ejb-ref and ejb-local-ref; they sit in the same
     * interface as the STR_ names and differ from them only in prefix.
     */
    String DD_EJB_REF_NAME            = "ejb-ref-name";
    String DD_EJB_REF_TYPE            = "ejb-ref-type";
    String DD_EJB_LOCAL_REF           = "ejb-local-ref";
    /**
     * local and local-home belong to ejb-local-ref, while remote and home further down name the
     * interfaces of a plain ejb-ref.
     */
    String DD_LOCAL                   = "local";
    String DD_LOCAL_HOME              = "local-home";
    String STR_EJB_REF                = "ejb-ref";
    String STR_ENV_ENTRY_NAME         = "env-entry-name";
    String STR_ENV_ENTRY_TYPE         = "env-entry-type";
    String STR_ENV_ENTRY_VALUE        = "env-entry-value";
    String STR_ENV_ENTRY              = "env-entry";
    /**
     * An error-page entry is keyed by either error-code or exception-type, paired with a location.
     */
    String STR_ERROR_PAGE             = "error-page";
    String STR_ERROR_CODE             = "error-code";
    String STR_EXCEPTION_TYPE         = "exception-type";
    String STR_EXTENSION              = "extension";
    String STR_FORM_ERROR_PAGE        = "form-error-page";
    /**
     * form-login-config holds form-login-page and form-error-page and sits inside login-config,
     * beside auth-method and realm-name.
     */
    String STR_FORM_LOGIN_CONFIG      = "form-login-config";
    String STR_FORM_LOGIN_PAGE        = "form-login-page";
    String STR_HOME                   = "home";
    String STR_HTTP_METHOD            = "http-method";
    String STR_INIT_PARAM             = "init-param";
    String STR_JSP_FILE               = "jsp-file";
    String STR_LISTENER               = "listener";
    String STR_LISTENER_CLASS         = "listener-class";
    String STR_LOAD_ON_STARTUP        = "load-on-startup";
    String STR_LOCATION               = "location";
    String STR_LOGIN_CONFIG           = "login-config";
    String STR_MIME_MAPPING           = "mime-mapping";
    String STR_MIME_TYPE              = "mime-type";
    String STR_PARAM_NAME             = "param-name";
    String STR_PARAM_VALUE            = "param-value";
    String STR_REALM_NAME             = "realm-name";
    String STR_REMOTE                 = "remote";
    String STR_RES_AUTH               = "res-auth";
    String STR_RES_REF_NAME           = "res-ref-name";
    String STR_RES_TYPE               = "res-type";
    /**
     * resource-ref groups res-ref-name, res-type and res-auth; res-auth takes one of the two
     * upper-case values at the end of this interface.
     */
    String STR_RESOURCE_REF           = "resource-ref";
    String STR_ROLE_LINK              = "role-link";
    String STR_ROLE_NAME              = "role-name";
    String STR_RUN_AS                 = "run-as";
    String STR_SECURITY_CONSTRAINT    = "security-constraint";
    String STR_SECURITY_ROLE_REF      = "security-role-ref";
    String STR_SECURITY_ROLE          = "security-role";
    String STR_SERVLET                = "servlet";
    String STR_SERVLET_CLASS          = "servlet-class";
    String STR_SERVLET_NAME           = "servlet-name";
    String STR_SERVLET_MAPPING        = "servlet-mapping";
    String STR_FILTER                 = "filter";
    String STR_FILTER_CLASS           = "filter-class";
    String STR_FILTER_NAME            = "filter-name";
    String STR_FILTER_MAPPING         = "filter-mapping";
    String STR_SESSION_CONFIG         = "session-config";
    String STR_SESSION_TIMEOUT        = "session-timeout";
    String STR_TAGLIB                 = "taglib";
    String STR_TAGLIB_URI             = "taglib-uri";
    String STR_TAGLIB_LOCATION        = "taglib-location";
    String STR_TRANSPORT_GUARANTEE    = "transport-guarantee";
    String STR_URL_PATTERN            = "url-pattern";
    String STR_USER_DATA_CONSTRAINT   = "user-data-constraint";
    String STR_RES_ENV_REF            = "resource-env-ref";
    String STR_RES_ENV_REF_NAME       = "resource-env-ref-name";
    String STR_RES_ENV_REF_TYPE       = "resource-env-ref-type";

    // uncommon
    String STR_WEB_APP                = "web-app";
    String STR_WEB_RESOURCE_COLLECTION= "web-resource-collection";
    String STR_WEB_RESOURCE_NAME      = "web-resource-name";

    String STR_WELCOME_FILE_LIST      = "welcome-file-list";
    String STR_WELCOME_FILE           = "welcome-file";
    String STR_SMALL_ICON             = "small-icon";
    String STR_LARGE_ICON             = "large-icon";
    String STR_ICON                   = "icon";
    /**
     * application-client and application are the root elements of the client and application
     * descriptors whose paths are given at the top.
     */
    String STR_APPLICATION_CLIENT     = "application-client";
    String STR_APPLICATION            = "application";
    /**
     * Inside application.xml each module holds one of ejb, java, web or connector, with web-uri
     * and context-root for a web module and alt-dd for an alternate descriptor.
     */
    String STR_MODULE                 = "module";
    String STR_EJB                    = "ejb";
    String STR_JAVA                   = "java";
    String STR_WEB                    = "web";
    String STR_EAR                    = "ear";
    String STR_CONNECTOR              = "connector";
    String STR_WEB_URI                = "web-uri";
    String STR_ALT_DD                 = "alt-dd";
    /**
     * Unlike every name above, these two are upper-case element contents rather than element
     * names: the res-auth values of older web.xml files.
     */
    String STR_CONTAINER_VALUE        = "CONTAINER";
    String STR_SERVLET_VALUE          = "SERVLET";
}
