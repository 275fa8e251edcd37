/*
 * Holds the element names and fixed text values of the deployment.xml document, written in
 * camelCase, which sets them apart from the hyphenated descriptor names in EJBDDConstants. A class
 * that implements both interfaces sees both sets unqualified. The DP_ and DD_ prefixes keep the
 * Java names apart even where the strings coincide, as with "method", "session" and "entity".
 * Values such as "True", "CREATE" and "REQUIRED" are case-sensitive text.
 */
package com.syrorio.srvtools.deploy.ejb;

import com.syrorio.srvtools.deploy.DPConstants;

/**
 * Extends DPConstants, so implementers get its constants together with these.
 */
public interface EJBDPConstants extends DPConstants
{
	// Common
	public static final String DP_NAME="name";
	public static final String DP_VALUE="value";

	// True False
	public static final String DP_TRUE="True";
	/**
	 * Boolean settings are written as "True" or "False"; a lowercase "true" equals neither
	 * constant.
	 */
	public static final String DP_FALSE="False";

	// ejbJar
	public static final String DP_EJB_JAR="ejbJar";
	public static final String DP_EJB_JAR_NAME="ejbJarName";
	public static final String DP_LENIENT_SECURITY="lenientSecurity";
	public static final String DP_BEANS_LIST="beansList";

	// session
	public static final String DP_SESSION="session";

	// entity
	public static final String DP_ENTITY="entity";

	// bean
	public static final String DP_BEAN="bean";
	public static final String DP_BEAN_NAME="beanName";
	public static final String DP_MESSAGE="message";
	public static final String DP_BEAN_JNDI_NAME="beanJNDIName";
	public static final String DP_BEAN_LOCAL_JNDI_NAME="beanLocalJNDIName";
	public static final String DP_ENVIRONMENT_LIST="environmentList";
	public static final String DP_ENVIRONMENT_ENTRY="environmentEntry";
	public static final String DP_BEAN_REF_LIST="beanReferenceList";
	public static final String DP_BEAN_REF="beanReference";
	public static final String DP_BEAN_LINK="beanLink";

	public static final String DP_DATA_SOURCE="dataSource";
	public static final String DP_RESOURCE_URL="resourceURL";
	public static final String DP_RESOURCE_JNDI_NAME="resourceJNDIName";

	public static final String DP_MAIL_REF_PROPS="mailRefProperties";

	// persistenceInfo
	public static final String DP_EXTERNAL_PERSISTENCE_MGR="externalPersistenceMgr";
	public static final String DP_PERSISTENCE_INFO="persistenceInfo";
	public static final String DP_BEAN_PERS_INFOLIST="beanPersistenceInfoList";
	public static final String DP_BEAN_PERS_INFO="beanPersistenceInfo";
	public static final String DP_DATA_SOURCE_NAME="dataSourceName";
	public static final String DP_SQL_HANDLER="sqlHandler";
	public static final String DP_SQL_HANDLER_CLASS_NAME="sqlHandlerClassName";
	public static final String DP_ISOLATION_LEVEL="isolationLevel";
	/**
	 * The two isolation values use the same text as the TRANSACTION_READ_COMMITTED and
	 * TRANSACTION_SERIALIZABLE field names of java.sql.Connection.
	 */
	public static final String DP_TRANSACTION_READ_COMMITTED="TRANSACTION_READ_COMMITTED";
	public static final String DP_TRANSACTION_SERIALIZABLE="TRANSACTION_SERIALIZABLE";
	public static final String DP_PRIMARY_KEY="primaryKey";
	public static final String DP_PRIMARY_KEY_CLASS="primaryKeyClass";
	public static final String DP_FINDER_METHODS_LIST="finderMethodsList";
	public static final String DP_FINDER_METHOD="finderMethod";
	public static final String DP_METHOD="method";
	public static final String DP_METHOD_PARAMS="methodParams";
	public static final String DP_SQL="sql";
	public static final String DP_SQL_WHERE_CLAUSE="sqlWhereClause";
	public static final String DP_EJB_QL="ejbQL";

	/**
	 * Holds the same text as DP_BEAN_PERS_INFO despite its DD_ prefix, so either constant matches
	 * the same element name.
	 */
	public static final String DD_BEAN_PERS_INFO="beanPersistenceInfo";

	// relation
	public static final String DP_DELAY_INSTANTIATION="delayInstantiation";
	/**
	 * DP_RELATION_LIST holds "relationsList", with an s that the constant name leaves out;
	 * DP_COLUMN_NAMES is plural, unlike the field-level DP_COLUMN_NAME.
	 */
	public static final String DP_RELATION_LIST="relationsList";
	public static final String DP_RELATION_NAME="relationName";
	public static final String DP_RELATION_ROLE="relationRole";
	public static final String DP_RELATION="relation";
	public static final String DP_CMR_FIELD_NAME="cmrFieldName";
	public static final String DP_COLUMN_NAMES="columnNames";
	public static final String DP_LINK_TABLE="linkTable";
	public static final String DP_LINK_TABLE_COLUMN_NAMES="linkTableColumnNames";

	// field
	public static final String DP_TABLE="table";
	public static final String DP_FIELD="field";
	/**
	 * "cmpFieldName" here is distinct from the hyphenated "cmp-field" of DD_CMP_FIELD in
	 * EJBDDConstants.
	 */
	public static final String DP_CMP_FIELD_NAME="cmpFieldName";
	public static final String DP_COLUMN_NAME="columnName";
	public static final String DP_SQL_TYPE="sqlType";
	public static final String DP_DELTA_TYPE="deltaType";
	public static final String DP_AUTO_INC="autoInc";
	public static final String DP_AUTO_INC_SEQUENCE_NAME="autoIncSequenceName";
	public static final String DP_AUTO_INC_TABLE_NAME="autoIncTableName";

	// messageBean
	public static final String DP_MESSAGE_BEAN="messageBean";
	/**
	 * DP_USERNAME is "userName" with a capital N, so "username" in a document does not equal it.
	 */
	public static final String DP_DESTINATION_NAME="destinationName";
	public static final String DP_CONNECTION_FACTORY_NAME="connectionFactoryName";
	public static final String DP_USERNAME="userName";
	public static final String DP_PASSWORD="password";
	public static final String DP_TIMEOUT="timeout";
	public static final String DP_SS_MAX_MSGS="serverSessionMaxMsgs";
	public static final String DP_INITIAL_POOL_SIZE="initialPoolSize";
	public static final String DP_MAX_POOL_SIZE="maxPoolSize";
	public static final String DP_POOLING_POLICY="poolingPolicy";
	/**
	 * Upper-case values of poolingPolicy; "create" in lowercase equals neither.
	 */
	public static final String DP_POOLING_POLICY_CREATE="CREATE";
	public static final String DP_POOLING_POLICY_FAIL="FAIL";
	public static final String DP_CLIENT_ID="clientID";
	public static final String DP_SUBSCRIPTION_NAME="subscriptionName";
	public static final String DP_SELECTOR_ADDON="selectorAddon";


	public static final String DP_STORE_TRUE_BYTE_ARRAY="storeTrueByteArray";


	/**
	 * The list element and its entry use different names, sqlSubstitutionList and sqlSubstitution,
	 * like the other list and item pairs here.
	 */
	public static final String DP_SQL_SUBSTITUTION_LIST="sqlSubstitutionList";
	public static final String DP_SQL_SUBSTITUTION="sqlSubstitution";
	public static final String DP_SQL_STATEMENT="sqlStatement";

	// Stuff for handlers
	public static final String DP_EJB_CREATE="ejbCreate";
	/**
	 * These values match the EJB lifecycle method names ejbCreate, ejbRemove, ejbLoad and ejbStore
	 * character for character.
	 */
	public static final String DP_EJB_REMOVE="ejbRemove";
	public static final String DP_EJB_LOAD="ejbLoad";
	public static final String DP_EJB_STORE="ejbStore";

	// iorSecurityConfig stuff
	public static final String DP_IOR_SECURITY_CONFIG="iorSecurityConfig";
	public static final String DP_TRANSPORT_CONFIG="transportConfig";
	public static final String DP_INTEGRITY="integrity";
	public static final String DP_CONFIDENTIALITY="confidentiality";
	public static final String DP_ESTABLISH_TRUST_IN_CLIENT = "establishTrustInClient";
	public static final String DP_ESTABLISH_TRUST_IN_SERVER = "establishTrustInServer";
	public static final String DP_AS_CONTEXT="asContext";
	public static final String DP_AUTH_METHOD="authMethod";
	public static final String DP_REALM="realm";
	public static final String DP_AS_CONTEXT_REQUIRED = "asContextRequired";
	public static final String DP_SAS_CONTEXT = "sasContext";
	public static final String DP_CALLER_PROPAGATION = "callerPropagation";
    /**
     * The constant names shorten confidentiality and integrity, but the values spell both words
     * out in full.
     */
    public static final String DP_CONF_CIPHER_SUITES = "confidentialityCipherSuites";
    public static final String DP_INTE_CIPHER_SUITES = "integrityCipherSuites";
	/**
	 * Upper-case setting values, unlike the camelCase element names above; DP_REQUIRED is
	 * "REQUIRED", not the descriptor's "Required".
	 */
	public static final String DP_NONE = "NONE";
	public static final String DP_SUPPORTED = "SUPPORTED";
	public static final String DP_REQUIRED = "REQUIRED";
	public static final String DP_USERNAME_PASSWORD = "USERNAME_PASSWORD";
}
