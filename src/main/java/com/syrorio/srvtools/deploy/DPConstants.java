/*
 * Holds the string constants for the deployment plan, an appserver.xml file stored inside an
 * archive beside the standard descriptor: its path in each archive kind, the names of its XML
 * elements, and two integer bean-type codes. Interface fields are implicitly public, static and
 * final, so any implementing class sees them unqualified.
 */
package com.syrorio.srvtools.deploy;

/**
 * Interface containing constants for deployment plan attributes
 */
public interface DPConstants
{
    //
    // deployment plan paths inside jars
    //
    String EAR_EJB_CAR_RAR_DEPL_PLAN_NAME = "META-INF/appserver.xml";
    /**
     * A WAR keeps its plan under WEB-INF, matching the WAR descriptor's location, while the other
     * four archive kinds use META-INF.
     */
    String WAR_DEPL_PLAN_NAME = "WEB-INF/appserver.xml";

    //
    //  Common constants - includes xml element names
    //
    String ELEMENT                     = "el";
    /**
     * ELEMENT and DP_USED_JAR are both "el", so a comparison against either constant matches the
     * same tag.
     */
    String DP_VALUE                    = "value";
    String DP_TYPE                     = "type";
    String DP_NAME                     = "name";
    String DP_IS_ENABLED               = "isEnabled";
    String DP_DEPLOYED_OBJECT          = "deployedObject";
    String DP_USES_JARS                = "usesJars";
    String DP_RESOURCE_REF_LIST        = "resourceReferenceList";
    String DP_RESOURCE_REF             = "resourceReference";
    String DP_DATA_SOURCE              = "dataSource";
    String DP_RESOURCE_JNDI_NAME       = "resourceJNDIName";
    String DP_RESOURCE_URL             = "resourceURL";
    String DP_ENV_LIST                 = "environmentList";
    String DP_ENV_ENTRY                = "environmentEntry";
    String DP_VALUE_IN_DESCRIPTOR      = "valueInDeploymentDesc";
    String DP_RESOURCE_ENV_REF_LIST    = "resourceEnvReferenceList";
    String DP_RESOURCE_ENV_REF         = "resourceEnvReference";
    String DP_BEAN_REF_LIST            = "beanReferenceList";
    String DP_BEAN_LOCAL_REF_LIST      = "beanLocalReferenceList";
    String DP_BEAN_REF                 = "beanReference";
    String DP_BEAN_LINK                = "beanLink";
    String DP_SEC_ROLE_REF_LIST        = "securityRoleReferenceList";
    String DP_SEC_ROLE_REF             = "securityRoleReference";
    String DP_ROLE_LINK                = "roleLink";
    String DP_RECOVERABLE              = "recoverable";
    String DP_SESSION                  = "session";
    String DP_ROLE_MAP                 = "roleMap";
    String DP_ROLE_MAPPING             = "roleMapping";
    String DP_USER_OR_GROUP_NAME       = "userOrGroupName";
    String DP_PRINCIPAL_LIST           = "principalList";
    String DP_MAIL_REF_PROPERTIES      = "mailRefProperties";
    /**
     * Both pool-size constants hold "maxPoolSize", so session pools and general pools are written
     * and read under one identical element name.
     */
    String DP_MAX_SESSION_POOL_SIZE    = "maxPoolSize";
    String DP_MAX_POOL_SIZE            = "maxPoolSize";
    String DP_INITIAL_POOL_SIZE        = "initialPoolSize";
    String DP_POOLING_POLICY           = "poolingPolicy";
    String DP_CLASSPATH_JARS           = "classpathJars";
    String DP_EXCLUDE_J2EE_XML_JARS    = "excludeJ2EEXMLJars";
    String DP_USERLIB_JARS             = "userlibJars";
    String DP_BACKGROUND_THREADS_MAX   = "backgroundThreadsMax";
    String DP_CAR_JAR                  = "carJar";
    String DP_CAR_JAR_OPTS             = "carJarOptions";
    String DP_CAR_JAR_NAME             = "carJarName";
    String DP_CLIENT_JDBC_REF          = "clientDataSource";
    String DP_USED_JAR                 = "el";
    /**
     * DP_USED_JAR_LOC shares the value "location" with STR_LOCATION in DDConstants, yet it names
     * an element of the plan, not of the descriptor.
     */
    String DP_USED_JAR_LOC             = "location";
    String DP_EAR_OPTIONS              = "earJarOptions";
    String DP_EAR_JAR                  = "earJar";
    String DP_EAR_JAR_NAME             = "earJarName";
    String DP_EAR_MODULE_LIST          = "moduleList";
    String DP_EAR_MODULE               = "module";
    String DP_EAR_ALT_DD               = "alternateDeplDesc";

    // bean type values
    int BEAN_TYPE_ENTITY                    = 1;
    /**
     * Bean types are integer codes, not XML names: session is 0 and entity is 1, so an int left at
     * its default of zero reads as session.
     */
    int BEAN_TYPE_SESSION                   = 0;
}
