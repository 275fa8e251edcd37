/*
 * Holds the literal strings and int codes that deployment code and the class router must agree on:
 * lowercase hyphenated element names from the EJB deployment descriptor, keys for metadata
 * entries, and capitalized values that descriptor elements may hold. Nothing is computed and there
 * is no state. Each member is a public static final field set from a literal, so the Java compiler
 * copies its value into any class that uses it. A changed value only takes effect once those
 * classes are recompiled.
 */
package com.syrorio.des.impl.ejbintrospect;

/**
 * Shared constants between the Deployment tool (EJBJarDeployer) and the 
 * EJBClass router.
 */
public class EJBConstants {
  /* tags in the deployment descriptor file*/
  /** deployment descriptor element in the jar file. */
  public static final String STR_EJB_JAR = "ejb-jar";
  /**
   * Element names in this block are lowercase with hyphens, unlike the capitalized enumerated
   * values further down, and each string must keep exactly that spelling and case to name the same
   * element.
   */
  public static final String STR_EJB_CLIENT_JAR = "ejb-client-jar";
  public static final String STR_ENTERPRISE_BEANS = "enterprise-beans";
  public static final String STR_EJB_NAME = "ejb-name";
  public static final String STR_EJB_IMPL_NAME = "ejb-class";
  public static final String STR_ENV_PROP = "env-entry";
  public static final String STR_ENV_PROP_NAME = "env-entry-name";
  public static final String STR_ENV_PROP_VALUE = "env-entry-value";
  public static final String STR_ENV_PROP_TYPE = "env-entry-type";
  
  public static final String STR_EJB_REFS="ejb-refs";
  public static final String STR_EJB_REF = "ejb-ref";
  public static final String STR_EJB_REF_NAME = "ejb-ref-name";
  public static final String STR_EJB_REF_TYPE="ejb-ref-type";
  
  public static final String STR_RESOURCE_REFS="resource-refs";
  public static final String STR_RESOURCE_REF = "resource-ref";
  public static final String STR_RES_REF_NAME= "res-ref-name";
  public static final String STR_RES_TYPE="res-type";
  public static final String STR_RES_AUTH="res-auth";

  public static final String STR_ROLE_REF = "security-role-ref"; 
  public static final String STR_EJB_LINK="ejb-link";
  
  public static final String STR_SESSION = "session";
  public static final String STR_SESSION_TYPE="session-type";
  public static final String STR_TRANSACTION_TYPE="transaction-type";
  
  public static final String STR_ENTITY = "entity";
  public static final String STR_PERSISTENCE_TYPE = "persistence-type";
  public static final String STR_PRIMKEY_CLASS = "prim-key-class";
  /**
   * The key class tag spells prim-key while the key field tag uses primkey; each constant holds
   * its text exactly as written, so the two cannot be built from a shared prefix.
   */
  public static final String STR_PRIMKEY_FIELD="primkey-field";
  
  public static final String STR_REENTRANT="reentrant";
  public static final String STR_HOME = "home";
  public static final String STR_REMOTE = "remote";
  /**
   * Holds the same text as STR_EJB_IMPL_NAME, so both constants name the same element and code
   * using either one sees the same value.
   */
  public static final String STR_EJB_CLASS="ejb-class";
  public static final String STR_ASSEMBLY_DESCRIPTOR="assembly-descriptor";

  public static final String STR_ROLE = "security-role"; 
  public static final String STR_ROLE_NAME = "role-name" ;
  public static final String STR_ROLE_LINK = "role-link"; 
  public static final String STR_DESCRIPTION = "description" ;
  public static final String STR_DISPLAY_NAME = "display-name" ;
  public static final String STR_SMALL_ICON= "small-icon" ;
  public static final String STR_LARGE_ICON = "large-icon" ;
  
  /**
   * Method permission, method and container transaction tags are kept together because they
   * describe methods inside the assembly descriptor section.
   */
  public static final String STR_METHOD_PERMISSION = "method-permission"; // list of roles,methods
  public static final String STR_METHOD_NAME = "method-name";
  public static final String STR_METHOD_PARAMS = "method-params";
  public static final String STR_METHOD_PARAM ="method-param";
  public static final String STR_METHOD_INTF = "method-intf";
  public static final String STR_METHOD = "method";
  public static final String STR_CONTAINER_TRANSACTION = "container-transaction"; 
  public static final String STR_TRANS_ATTRIBUTE = "trans-attribute";

  public static final String STR_FIELD = "cmp-field";
  public static final String STR_FIELD_NAME = "field-name";
  
  // meta data tags used by the Deployment tool and the VE
  public static final String  META_CONTAINER_MANAGED = "ContainerManaged";
  /**
   * Finder types are ints rather than strings: -1 marks an unknown type, and 0 and 1 are the two
   * known kinds, so no constant here has a value outside -1 to 1.
   */
  public static final int FINDER_TYPE_UNKNOWN = -1;
  public static final int FINDER_TYPE_METHOD = 0;
  public static final int FINDER_TYPE_EXPRESSION = 1;  
  /**
   * Metadata keys are mixed case with no hyphens, so they cannot be confused with the descriptor
   * tags above.
   */
  public static final String  META_FINDER_METHOD_TYPE = "finderMethodType";
  public static final String  META_TYPENAME = "TypeName";
  public static final String  META_STUBS_JAR_NAME = "EJBStubsLocation";
  
  // enumerated strings for EDD elements/attribute values
  public static final String STR_BEAN_TYPE_ENTITY = "Entity";
  public static final String STR_BEAN_TYPE_SESSION = "Session";
  public static final String STR_TRUE = "True";
  public static final String STR_FALSE = "False";
  public static final String STR_STATELESS = "Stateless";
  public static final String STR_STATEFUL = "Stateful";
  
  public static final String STR_BEAN = "Bean";
  public static final String STR_CONTAINER = "Container";
  /**
   * Capitalized counterpart of STR_HOME; the two differ only in case, so a case-sensitive equals
   * on one will not match text written in the other form.
   */
  public static final String STR_HOME_VALUE = "Home";
  public static final String STR_REMOTE_VALUE = "Remote"; 
  public static final String STR_APPLICATION = "Application";
  
  /**
   * Six transaction attribute values, each capitalized with no spaces between words.
   */
  public static final String STR_NOT_SUPPORTED = "NotSupported";
  public static final String STR_SUPPORTS = "Supports";
  public static final String STR_REQUIRED = "Required";
  public static final String STR_REQUIRES_NEW = "RequiresNew";
  public static final String STR_MANDATORY = "Mandatory";
  public static final String STR_NEVER = "Never";
}
