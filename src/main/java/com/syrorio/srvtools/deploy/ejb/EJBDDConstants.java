/*
 * Holds the string constants used to read and build an EJB deployment descriptor. The lowercase
 * hyphenated strings are element names of the standard ejb-jar descriptor, and the capitalised
 * strings are the fixed text values some of those elements may hold. A class that implements the
 * interface can name the constants without a prefix and also inherits those of DDConstants. Any
 * comparison against these strings is exact and case-sensitive, so a descriptor holding "stateful"
 * matches neither session-type value.
 */
package com.syrorio.srvtools.deploy.ejb;

import com.syrorio.srvtools.deploy.DDConstants;

/**
 * Declares only constants, so implementing it adds no methods; interface fields are public, static
 * and final whether or not the modifiers are written.
 */
public interface EJBDDConstants extends DDConstants
{
	public static final String DD_ASSEMBLY_DESCRIPTOR="assembly-descriptor";
	/**
	 * DD_BEAN, DD_PERSISTENCE_TYPE_BEAN and DD_TRANSACTION_TYPE_BEAN all hold "Bean", so the text
	 * alone cannot tell which element a value came from; the element name has to be checked first.
	 */
	public static final String DD_BEAN="Bean";
	public static final String DD_CASCADE_DELETE="cascade-delete";
	public static final String DD_CMP_FIELD="cmp-field";
	public static final String DD_CMP_VERSION="cmp-version";
	public static final String DD_CMR_FIELD="cmr-field";
	public static final String DD_CMR_FIELD_NAME="cmr-field-name";
	public static final String DD_CMR_FIELD_TYPE="cmr-field-type";
	/**
	 * The two cmr-field-type values are fully qualified Java interface names written out in full;
	 * a short form such as "Collection" equals neither.
	 */
	public static final String DD_CMR_FIELD_TYPE_COLLECTION="java.util.Collection";
	public static final String DD_CMR_FIELD_TYPE_SET="java.util.Set";
	public static final String DD_CONTAINER_TRANSACTION="container-transaction";
	public static final String DD_DESCRIPTION="description";
	public static final String DD_DISPLAY_NAME="display-name";
	public static final String DD_EJB_CLASS="ejb-class";
	public static final String DD_EJB_CLIENT_JAR="ejb-client-jar";
	public static final String DD_EJB_JAR="ejb-jar";
	public static final String DD_EJB_LINK="ejb-link";
	public static final String DD_EJB_NAME="ejb-name";
	public static final String DD_EJB_QL="ejb-ql";
	public static final String DD_EJB_REF="ejb-ref";
	public static final String DD_EJB_REF_TYPE="ejb-ref-type";
	/**
	 * Capitalised ejb-ref-type values, distinct from the lowercase element names DD_ENTITY and
	 * DD_SESSION.
	 */
	public static final String DD_EJB_REF_TYPE_ENTITY="Entity";
	public static final String DD_EJB_REF_TYPE_SESSION="Session";
	public static final String DD_EJB_RELATION="ejb-relation";
	public static final String DD_EJB_RELATIONSHIP_ROLE="ejb-relationship-role";
	public static final String DD_EJB_RELATIONSHIP_ROLE_NAME="ejb-relationship-role-name";
	public static final String DD_EJB_RELATION_NAME="ejb-relation-name";
	public static final String DD_ENTERPRISE_BEANS="enterprise-beans";
	public static final String DD_ENTITY="entity";
	public static final String DD_ENV_ENTRY="env-entry";
	public static final String DD_ENV_ENTRY_NAME="env-entry-name";
	public static final String DD_ENV_ENTRY_TYPE="env-entry-type";
	public static final String DD_ENV_ENTRY_VALUE="env-entry-value";
	public static final String DD_FIELD_NAME="field-name";
	public static final String DD_HOME="home";
	public static final String DD_LARGE_ICON="large-icon";
	/**
	 * LocalHome, Local, Home and Remote are the method-intf values; "Local" is also held by
	 * DD_RESULT_TYPE_MAPPING_LOCAL, and "Remote" by DD_RESULT_TYPE_MAPPING_REMOTE.
	 */
	public static final String DD_LOCAL_HOME_INTF="LocalHome";
	public static final String DD_LOCAL_INTF="Local";
	public static final String DD_MESSAGE_DRIVEN="message-driven";
	public static final String DD_MESSAGE_SELECTOR="message-selector";
	public static final String DD_METHOD="method";
	public static final String DD_METHOD_INTF="method-intf";
	public static final String DD_METHOD_NAME="method-name";
	public static final String DD_METHOD_PARAM="method-param";
	public static final String DD_METHOD_PARAMS="method-params";
	public static final String DD_METHOD_PERMISSION="method-permission";
	public static final String DD_MULTIPLICITY="multiplicity";
	/**
	 * Multiplicity text is capitalised, so "many" in a descriptor equals neither value.
	 */
	public static final String DD_MULTIPLICITY_MANY="Many";
	public static final String DD_MULTIPLICITY_ONE="One";
	public static final String DD_PERSISTENCE_TYPE="persistence-type";
	public static final String DD_PERSISTENCE_TYPE_BEAN="Bean";
	public static final String DD_PERSISTENCE_TYPE_CONTAINER="Container";
	public static final String DD_PRIMKEY_FIELD="primkey-field";
	public static final String DD_PRIM_KEY_CLASS="prim-key-class";
	public static final String DD_QUERY="query";
	public static final String DD_QUERY_METHOD="query-method";
	public static final String DD_REENTRANT="reentrant";
	/**
	 * Reentrant values are "True" and "False", the same strings as DP_TRUE and DP_FALSE in
	 * EJBDPConstants.
	 */
	public static final String DD_REENTRANT_FALSE="False";
	public static final String DD_REENTRANT_TRUE="True";
	public static final String DD_RELATIONSHIPS="relationships";
	public static final String DD_RELATIONSHIP_ROLE_SOURCE="relationship-role-source";
	public static final String DD_REMOTE="remote";
	/**
	 * DD_REMOTE_APPLICATION and DD_RES_AUTH_APPLICATION hold the same text, as do
	 * DD_REMOTE_CONTAINER, DD_RES_AUTH_CONTAINER, DD_PERSISTENCE_TYPE_CONTAINER and
	 * DD_TRANSACTION_TYPE_CONTAINER.
	 */
	public static final String DD_REMOTE_APPLICATION="Application";
	public static final String DD_REMOTE_CONTAINER="Container";
	public static final String DD_REMOTE_HOME_INTF="Home";
	public static final String DD_REMOTE_INTF="Remote";
	public static final String DD_RESOURCE_REF="resource-ref";
	public static final String DD_RESULT_TYPE_MAPPING="result-type-mapping";
	public static final String DD_RESULT_TYPE_MAPPING_LOCAL="Local";
	public static final String DD_RESULT_TYPE_MAPPING_REMOTE="Remote";
	public static final String DD_RES_AUTH="res-auth";
	public static final String DD_RES_AUTH_APPLICATION="Application";
	public static final String DD_RES_AUTH_CONTAINER="Container";
	public static final String DD_RES_REF_NAME="res-ref-name";
	public static final String DD_RES_SHARING_SCOPE="res-sharing-scope";
	/**
	 * The values are spelled "Shareable" and "Unshareable", with an e that the constant names
	 * leave out; any string comparison uses the values, not the names.
	 */
	public static final String DD_RES_SHARING_SCOPE_SHARABLE="Shareable";
	public static final String DD_RES_SHARING_SCOPE_UNSHARABLE="Unshareable";
	public static final String DD_RES_TYPE="res-type";
	public static final String DD_ROLE_LINK="role-link";
	public static final String DD_ROLE_NAME="role-name";
	public static final String DD_RUN_AS="run-as";
	public static final String DD_SECURITY_ROLE="security-role";
	public static final String DD_SECURITY_ROLE_REF="security-role-ref";
	public static final String DD_SESSION="session";
	public static final String DD_SESSION_TYPE="session-type";
	public static final String DD_SESSION_TYPE_STATEFUL="Stateful";
	public static final String DD_SESSION_TYPE_STATELESS="Stateless";
	public static final String DD_SMALL_ICON="small-icon";
	public static final String DD_TRANSACTION_TYPE="transaction-type";
	public static final String DD_TRANSACTION_TYPE_BEAN="Bean";
	public static final String DD_TRANSACTION_TYPE_CONTAINER="Container";
	public static final String DD_TRANS_ATTRIBUTE="trans-attribute";
	/**
	 * The six trans-attribute values keep their exact mixed case, such as "RequiresNew" and
	 * "NotSupported".
	 */
	public static final String DD_TRANS_ATTRIBUTE_MANDATORY="Mandatory";
	public static final String DD_TRANS_ATTRIBUTE_NEVER="Never";
	public static final String DD_TRANS_ATTRIBUTE_NOT_SUPPORTED="NotSupported";
	public static final String DD_TRANS_ATTRIBUTE_REQUIRED="Required";
	public static final String DD_TRANS_ATTRIBUTE_REQUIRES_NEW="RequiresNew";
	public static final String DD_TRANS_ATTRIBUTE_SUPPORTS="Supports";
	public static final String DD_UNCHECKED="unchecked";
	public static final String DD_USE_CALLER_IDENTITY="use-caller-identity";
	// EJB 2.0
	public static final String DD_ABSTRACT_SCHEMA_NAME="abstract-schema-name";
	/**
	 * Message-driven settings: the destination-type values are JMS interface names, and
	 * subscription durability and acknowledge mode have two values each.
	 */
	public static final String DD_MESSAGE_DRIVEN_DESTINATION="message-driven-destination";
	public static final String DD_ACKNOWLEDGE_MODE="acknowledge-mode";
	public static final String DD_SUBSCRIPTION_DURABILITY="subscription-durability";
	public static final String DD_SECURITY_IDENTITY="security-identity";
	public static final String DD_RESOURCE_ENV_REF="resource-env-ref";
	public static final String DD_RESOURCE_ENV_REF_NAME="resource-env-ref-name";
	public static final String DD_RESOURCE_ENV_REF_TYPE="resource-env-ref-type";
	public static final String DD_EXCLUDE_LIST="exclude-list";
	/**
	 * Both acknowledge-mode values are hyphenated mixed-case text, so "Auto-acknowledge" differs
	 * from "auto-acknowledge".
	 */
	public static final String DD_ACKNOWLEDGE_MODE_AUTO="Auto-acknowledge";
	public static final String DD_ACKNOWLEDGE_MODE_DUPS_OK="Dups-ok-acknowledge";
	public static final String DD_DESTINATION_TYPE="destination-type";
	public static final String DD_DESTINATION_TYPE_QUEUE="javax.jms.Queue";
	public static final String DD_DESTINATION_TYPE_TOPIC="javax.jms.Topic";
	public static final String DD_SUBSCRIPTION_DURABILITY_DURABLE="Durable";
	public static final String DD_SUBSCRIPTION_DURABILITY_NONDURABLE="NonDurable";

	// deployment.xml related
	public static final String C_CMP_VERSION_1_x="1.x";
	/**
	 * The version texts "1.x" and "2.x" match only whole; "2.0" or "2" equals neither.
	 */
	public static final String C_CMP_VERSION_2_x="2.x";
}
