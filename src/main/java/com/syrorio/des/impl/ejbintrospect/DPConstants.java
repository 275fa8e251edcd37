/*
 * Holds the string keys and type names used to store and look up deployment metadata, plus a few
 * integer codes for bean, field and persistence kinds. The MD_/MDTYPE_ constants and the
 * META_/METATYPE_ constants often carry identical values, so an entry written through one is found
 * by code reading through the other, while some values differ only in letter case. Every field is
 * a compile-time constant, so the Java compiler copies its value into each class that uses it, and
 * a changed value takes effect there only after those classes are recompiled.
 */
package com.syrorio.des.impl.ejbintrospect;

/**
 * The purpose of this class is to keep the metadata names used by EJB and
 * Web applications used during development and deployment.
 */
public class DPConstants
{

   /**
    * Web-archive names run from here through MD_DEPLOY_TO_FILESYSTEM, and the EJB-jar names
    * follow; renaming a value here changes the key itself, so metadata saved under the old
    * spelling would no longer match.
    */
   public final static String MDTYPE_WAR_OPTIONS             = "warJarOptions";
   public final static String MDTYPE_WAR_JAR                 = "warJar";
   /**
    * The value urls is not the same string as META_URL, which is upper-case URL and singular.
    */
   public final static String MD_URLS                        = "urls";
   public final static String MD_WAR_JAR_IS_ON_SERVER        = "warJarIsOnServer";
   public final static String MD_WAR_JAR_NAME                = "warJarName";
   public final static String MD_SESSION_TIMEOUT             = "sessionTimeout";
   public final static String MDTYPE_SERVLETS_LIST           = "servletsList";
   public final static String MDTYPE_SERVLET                 = "servlet";
   public final static String MD_SERVLET_NAME                = "servletName";
   public final static String MD_SERVLET_URL                 = "servletURL";
   public final static String MDTYPE_FILTERS_LIST            = "filtersList";
   public final static String MDTYPE_FILTER                  = "filter";
   public final static String MD_FILTER_NAME                 = "filterName";
   public final static String MD_FILTER_URL                  = "filterURL";
   public final static String MDTYPE_INIT_PARAM_LIST         = "initParamsList";
   public final static String MDTYPE_INIT_PARAM_ENTRY        = "initParamEntry";
   public final static String MDTYPE_MIME_MAP                = "mimeMap";
   public final static String MDTYPE_MIME_MAPPING            = "mimeMapping";
   public final static String MD_EXTENSION                   = "extension";
   public final static String MD_MIME_TYPE                   = "mimeType";
   public final static String MDTYPE_CONTEXT_LIST            = "contextParamsList";
   public final static String MDTYPE_CONTEXT_ENTRY           = "contextParamEntry";
   public final static String MD_EXCLUDED_JSPS               = "excludedJSPs";
   public final static String MD_DEPLOY_TO_FILESYSTEM        = "deployToFilesystem";

   /**
    * EJB-jar names begin here; MD_IS_ENABLED, MD_BEAN_NAME, MD_DATA_SOURCE, MD_COLUMN_NAME,
    * MD_USES_JARS and several others share their values with META_ constants further down, so
    * either constant addresses one entry.
    */
   public final static String MDTYPE_OPTIONS                 = "ejbJarOptions";
   public final static String MDTYPE_EJB_JAR                 = "ejbJar";
   public final static String MD_IS_ENABLED                  = "isEnabled";
   public final static String MD_EJB_JAR_IS_ON_SERVER        = "ejbJarIsOnServer";
   public final static String MD_EJB_JAR_NAME                = "ejbJarName";
   public final static String MD_REMOTE_ACCESS_JAR           = "remoteAccessJar";
   public final static String MD_DEPLOYED_OBJECT             = "deployedObject";
   public final static String MD_ADD_MANIFEST                = "addManifest";
   public final static String MD_ADD_DESCRIPTOR              = "addDescriptor";
   public final static String MD_ADD_DEPLOYMENT_INFO         = "addDeploymentInfo";
   public final static String MD_USES_JARS                   = "usesJars";
   public final static String MD_LENIENT_SECURITY            = "lenientSecurity";
   public final static String MDTYPE_BEANS_LIST              = "beansList";
   public final static String MDTYPE_BEAN                    = "bean";
   public final static String MD_BEAN_NAME                   = "beanName";
   /**
    * The value beanJNDIName is repeated in META_JNDI_NAME and META_EJB_JNDI_NAME, so all three
    * compare equal.
    */
   public final static String MD_BEAN_JNDI_NAME              = "beanJNDIName";
   public final static String MDTYPE_RESOURCE_REF_LIST       = "resourceReferenceList";
   public final static String MDTYPE_RESOURCE_REF            = "resourceReference";
   public final static String MD_DATA_SOURCE                 = "dataSource";
   public final static String MD_RESOURCE_JNDI_NAME          = "resourceJNDIName";
   public final static String MD_RESOURCE_URL                = "resourceURL";
   public final static String MDTYPE_ENV_LIST                = "environmentList";
   public final static String MDTYPE_ENV_ENTRY               = "environmentEntry";
   public final static String MD_VALUE_IN_DESCRIPTOR         = "valueInDeploymentDesc";
   public final static String MD_VALUE                       = "value";
   /**
    * MD_TYPE equals META_TYPE and MD_NAME equals META_NAME, so the type and name keys are shared
    * by both groups.
    */
   public final static String MD_TYPE                        = "type";
   public final static String MDTYPE_BEAN_REF_LIST           = "beanReferenceList";
   public final static String MDTYPE_BEAN_REF                = "beanReference";
   public final static String MD_BEAN_LINK                   = "beanLink";
   public final static String MD_REF_JDBC_URL                = "jdbcURL";
   public final static String MD_REF_JDBC_DRIVER             = "jdbcDriver";
   public final static String MD_REF_JDBC_USR                = "jdbcUsername";
   public final static String MD_REF_JDBC_PWD                = "jdbcPassword";
   public final static String MD_EJB_REF_TYPE                = "referencedBeanType";
   /**
    * MD_SESSION and MD_ENTITY are capitalised, whereas MDTYPE_SESSION and MDTYPE_ENTITY hold the
    * same words in lower case; String.equals keeps each pair apart, but equalsIgnoreCase would
    * treat Session and session as one.
    */
   public final static String MD_SESSION                     = "Session";
   public final static String MD_ENTITY                      = "Entity";
   public final static String MDTYPE_ENTITY                  = "entity";
   public final static String MD_DATA_SRC_TABLE              = "dataSrcTable";
   public final static String MD_DELAY_INSTANTIATION         = "delayInstantiation";
   /**
    * Not the same string as META_NON_MUTATOR_METHODS or META_NON_MUTATOR_NAMES, so these keys are
    * not shared between the two groups.
    */
   public final static String MDTYPE_NON_MODIFYING_METHODS_LIST = "nonModifyingMethodsList";
   public final static String MDTYPE_METHOD                  = "method";
   public final static String MD_NAME                        = "name";
   public final static String MD_METHOD_PARAMS               = "methodParams";
   /**
    * fieldMap and fieldMapping are distinct values; METATYPE_EJB_FIELD_MAPPING holds the first and
    * METATYPE_FIELD the second.
    */
   public final static String MDTYPE_FIELD_MAP               = "fieldMap";
   public final static String MDTYPE_FIELD_MAPPING           = "fieldMapping";
   public final static String MD_COLUMN_NAME                 = "columnName";
   public final static String MD_FOREIGN_BEAN_NAME           = "foreignBeanName";
   public final static String MD_PRIMARY_KEY_CLASS           = "primaryKeyClass";
   public final static String MD_PRIMARY_KEY_CLASS_SIMPLE    = "primaryKeyClassSimple";
   public final static String MD_HOME_INTERFACE_CLASS        = "homeInterfaceClass";
   public final static String MD_REMOTE_INTERFACE_CLASS      = "remoteInterfaceClass";
   public final static String MD_PART_OF_PRIMARY_KEY         = "partOfPrimaryKey";
   public final static String MDTYPE_FINDER_METHODS_LIST     = "finderMethodsList";
   public final static String MDTYPE_FINDER_METHOD           = "finderMethod";
   public final static String MD_FINDER_METHOD_TYPE          = "finderMethodType";
   public final static String MD_WHERE_CLAUSE                = "whereClause";
   /**
    * Method differs from MDTYPE_METHOD only by its capital first letter, so the finder type and
    * the method type name never compare equal under String.equals.
    */
   public final static String MD_FINDER_TYPE_METHOD          = "Method";
   public final static String MD_FINDER_TYPE_EXPRESSION      = "Expression";
   public final static String MDTYPE_SESSION                 = "session";
   /**
    * roleMap reappears as METATYPE_EJB_ROLES_LIST and META_EJB_IDENTITIES, roleMapping as
    * METATYPE_EJB_ROLE_ENTRY and META_EJB_ID_MAPPING, and MD_USER_OR_GROUP_NAME equals
    * META_EJB_IDENTITY.
    */
   public final static String MDTYPE_ROLE_MAP                = "roleMap";
   public final static String MDTYPE_ROLE_MAPPING            = "roleMapping";
   public final static String MD_USER_OR_GROUP_NAME          = "userOrGroupName";
   public final static String MD_MAX_SESSION_POOL_SIZE       = "maxSessionPoolSize";
   public final static String MD_CIPHER_SUITES               = "cipherSuites";
   /**
    * The stored key is usesSSL, with the s, rather than the constant's own spelling.
    */
   public final static String MD_USE_SSL                     = "usesSSL";
   public final static String MD_MAIL_PROPS                  = "mailRefProperties";
   public final static String MDTYPE_CAR_JAR                 = "carJar";
   public final static String MDTYPE_CAR_JAR_OPTS            = "carJarOptions";
   public final static String MD_CAR_JAR_NAME                = "carJarName";
   public final static String MD_CLIENT_JDBC_REF             = "clientDataSource";
   public final static String MD_USED_JAR                    = "el";
   public final static String MD_USED_JAR_LOC                = "location";
   public final static String MDTYPE_EAR_OPTIONS             = "earJarOptions";
   public final static String MDTYPE_EAR_JAR                 = "earJar";
   public final static String MD_EAR_JAR_NAME                = "earJarName";
   public final static String MDTYPE_EAR_MODULE_LIST         = "moduleList";
   public final static String MDTYPE_EAR_MODULE              = "module";
   public final static String MD_EAR_ALT_DD                  = "alternateDeplDesc";

   /**
    * These three only repeat values from above: META_STUBS_JAR_NAME equals MD_REMOTE_ACCESS_JAR,
    * and the two finder types equal MD_FINDER_TYPE_EXPRESSION and MD_FINDER_TYPE_METHOD, with
    * Expression also held by META_EXPRESSION.
    */
   public final static String META_STUBS_JAR_NAME         = "remoteAccessJar";
   public final static String FINDER_TYPE_EXPRESSION      = "Expression";
   public final static String FINDER_TYPE_METHOD          = "Method";

   /**
    * META_ACTIVE, META_BEAN_NAME, META_COLUMNNAME, META_DATA_SOURCE, META_TABLE, META_FINDER_TYPE,
    * META_USES_JARS and META_WHERE_CLAUSE each equal an MD_ value, while capitalised ones such as
    * META_INDEX, META_MEDIA or META_URL have no MD_ twin.
    */
   public final static String META_ACTIVE                    = "isEnabled";
   public final static String META_ALTERNATE                 = "AlternateMetaData";
   public final static String META_BEAN_NAME                 = "beanName";
   public final static String META_COLUMNNAME                = "columnName";
   /**
    * Spelled the same as the HTTP Content-Type header name, hyphen and capitals included.
    */
   public final static String META_CONTENTTYPE               = "Content-Type";
   public final static String META_DATA_SOURCE               = "dataSource";
   public final static String META_EMBEDDED                  = "Embedded";
   public final static String META_EXPRESSION                = "Expression";
   public final static String META_INDEX                     = "Index";
   public final static String META_JARS                      = "Jars";
   public final static String META_JAVA_CLASS                = "JavaClass";
   public final static String META_JAVA_DATA_TYPE            = "JavaDataType";
   public final static String META_JNDI_NAME                 = "beanJNDIName";
   public final static String META_LINK_CLAUSE               = "LinkClause";
   public final static String META_MANGLEDNAME               = "MangledName";
   public final static String META_MEDIA                     = "Media";
   public final static String META_NAME                      = "name";
   public final static String META_READ_ONLY                 = "ReadOnly";
   public final static String META_TABLE                     = "dataSrcTable";
   public final static String META_TYPE                      = "type";
   public final static String META_FINDER_TYPE               = "finderMethodType";
   public final static String META_URL                       = "URL";
   public final static String META_USES_JARS                 = "usesJars";
   /**
    * The capital V keeps this apart from MD_VALUE, which is lower-case value.
    */
   public final static String META_VALUE                     = "Value";
   public final static String META_WHERE_CLAUSE              = "whereClause";
   public final static String METATYPE_FIELD                 = "fieldMapping";
   /**
    * Differs from META_JARS only by the trailing s, so the two never match each other.
    */
   public final static String METATYPE_JAR                   = "Jar";



// EJB-specific constants
// ----------------------

   public final static int    BEAN_TYPE_ENTITY        = 1;
   /**
    * Value 1 is also used by EJB_FIELD_TYPE_COMPOUND and PERSISTENCE_TYPE_CONTAINER_MANAGED, so an
    * int alone does not tell which group it came from; compare it only against constants of the
    * same group.
    */
   public final static int    BEAN_TYPE_SESSION       = 0;
   /**
    * The three field-kind codes 0, 1 and 2 are distinct, so each field kind has its own code.
    */
   public final static int    EJB_FIELD_TYPE_COMPOUND = 1;
   public final static int    EJB_FIELD_TYPE_FOREIGN  = 2;            // field that refs another entity bean
   public final static int    EJB_FIELD_TYPE_SIMPLE   = 0;            // non-compound field
   /**
    * Only the container-managed code is defined; no constant here names another persistence type.
    */
   public final static int    PERSISTENCE_TYPE_CONTAINER_MANAGED = 1;

// EJB-specific element names
// --------------------------

   public final static String META_EJB_ACTIVE_REQUESTED = "EJBActiveRequested";
   /**
    * Values starting with EJB, as well as PKIndex, NonMutatorMethods and NonMutatorNames, appear
    * nowhere else in this class; the remaining values in this block repeat MD_ or MDTYPE_ values
    * from above.
    */
   public final static String META_EJB_AUTH = "EJBAuth";
   public final static String META_EJB_BEAN_DATASET = "EJBBeanDataset";
   /**
    * Same value as META_EJB_FOREIGN_BEAN and MD_FOREIGN_BEAN_NAME, so lookups through any of the
    * three reach one entry.
    */
   public final static String META_EJB_BEAN_TYPE = "foreignBeanName";
   public final static String META_EJB_FOREIGN_BEAN = "foreignBeanName";
   public final static String META_EJB_FOREIGN_KEY_SIMPLE = "primaryKeyClassSimple";
   public final static String META_EJB_HOME_INTERFACE_CLASS = "homeInterfaceClass";
   public final static String META_EJB_HOME_OBJECT_CLASS = "EJBHomeObjectClass";
   public final static String META_EJB_ID_MAPPING = "roleMapping";
   public final static String META_EJB_IDENTITIES = "roleMap";
   public final static String META_EJB_IDENTITY = "userOrGroupName";
   public final static String META_EJB_IMPL_INFO_ONLY = "EJBImplementationInfoOnly";
   public final static String META_EJB_IMPLEMENTATION_CLASS = "EJBImplementationClass";
   public final static String META_EJB_JNDI_NAME = "beanJNDIName";
   public final static String META_EJB_LAZY_BEAN_LOAD = "EJBLazyBeanLoad";
   /**
    * Not equal to MD_BEAN_LINK, whose value is beanLink, so the two link keys are separate
    * entries.
    */
   public final static String META_EJB_LINK = "EJBLink";
   public final static String META_EJB_METHOD_COUNT = "EJBMethodCount";
   public final static String META_EJB_METHOD_INDEX = "EJBMethodIndex";
   public final static String META_EJB_METHOD_LIST = "EJBMethodList";
   public final static String META_EJB_OBJECT_CLASS = "EJBObjectClass";
   public final static String META_EJB_PART_OF_PRIMARY_KEY = "partOfPrimaryKey";
   public final static String META_EJB_PKEY_DATASET = "EJBPKeyDataset";
   public final static String META_EJB_PKINDEX = "PKIndex";
   public final static String META_EJB_PRIMARY_KEY_CLASS = "primaryKeyClass";
   public final static String META_EJB_REF_BEANS_JNDIS = "EJBReferencedBeanJNDIs";
   public final static String META_EJB_REFERENCED_BEANS = "EJBReferencedBeans";
   public final static String META_EJB_REMOTE_INTERFACE_CLASS = "remoteInterfaceClass";
   public final static String META_EJB_ROLES_ARRAY = "EJBRolesArray";
   public final static String META_EJB_SERIALIZABLE = "EJBSerializable";
   public final static String META_EJB_SESSION_TYPE = "EJBSessionType";
   public final static String META_EJB_STATE_MGMT_TYPE = "EJBStateManagementType";
   public final static String META_EJB_TRANSACTION_TYPE = "EJBTransactionType";
   public final static String META_NON_MUTATOR_METHODS = "NonMutatorMethods";
   public final static String META_NON_MUTATOR_NAMES = "NonMutatorNames";

   /**
    * METATYPE_EJB_BEAN, METATYPE_EJB_BEANS_LIST, METATYPE_EJB_FIELD_MAPPING, METATYPE_EJB_FINDER,
    * METATYPE_EJB_FINDERS_LIST, METATYPE_EJB_RES_REF_ENTRY, METATYPE_EJB_RES_REFS,
    * METATYPE_EJB_ROLE_ENTRY and METATYPE_EJB_ROLES_LIST repeat MDTYPE_ values, while those whose
    * values start with EJB appear only in this block.
    */
   public final static String METATYPE_EJB_AC_ENTRY = "EJBAccessControlEntry";
   public final static String METATYPE_EJB_AC_LIST = "EJBAccessControlList";
   public final static String METATYPE_EJB_BEAN = "bean";
   public final static String METATYPE_EJB_BEANS_LIST = "beansList";
   public final static String METATYPE_EJB_DESIGN_INFO = "EJBDesignInfo";
   public final static String METATYPE_EJB_ENV = "EJBEnvironment";
   public final static String METATYPE_EJB_ENV_ENTRY = "EJBEnvEntry";
   public final static String METATYPE_EJB_FIELD_MAPPING = "fieldMap";
   public final static String METATYPE_EJB_FINDER = "finderMethod";
   public final static String METATYPE_EJB_FINDERS_LIST = "finderMethodsList";
   public final static String METATYPE_EJB_INFO = "EJBInfo";
   public final static String METATYPE_EJB_REF_ENTRY = "EJBRef";
   public final static String METATYPE_EJB_REFS = "EJBRefs";
   public final static String METATYPE_EJB_RES_REF_ENTRY = "resourceReference";
   public final static String METATYPE_EJB_RES_REFS = "resourceReferenceList";
   public final static String METATYPE_EJB_ROLE_ENTRY = "roleMapping";
   public final static String METATYPE_EJB_ROLE_REF_ENTRY = "EJBRoleRef";
   public final static String METATYPE_EJB_ROLE_REFS = "EJBRoleRefs";
   public final static String METATYPE_EJB_ROLES_LIST = "roleMap";
   public final static String METATYPE_EJB_RUNTIME_INFO = "EJBRuntimeInfo";

}
