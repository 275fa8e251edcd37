/*
 * Defines the integer ids of the validator's messages, plus one lazily built resource manager that
 * turns an id into text. Callers pass a constant to getString, or fetch the manager with getIC and
 * call its own methods such as buildMessage, as RmiComplianceChecker does. The manager lives in
 * one static field shared by every caller; it is created on the first call to getIC and reused
 * afterward. The ids are plain ints, so nothing at compile time ties a constant to a string; the
 * link exists only through the manager's lookup by number.
 */
package com.syrorio.des.impl.ejbvalidator;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * Container for localized resource strings.
 *
 */

public class Resources
{
	/**
	 * The ids climb by one from 0 up to 191 with no gaps or repeats. Only the number, never the
	 * name, reaches the manager, so changing one value makes every caller using that constant get
	 * another message.
	 */
	public static final int ERROR_EJB_VALIDATION_FAILED															= 0;
	public static final int ERROR_RI																																					= 1;
	public static final int ERROR_HI																																					= 2;
	public static final int ERROR_IMPL																																					= 3;
	/**
	 * Ids 4 through 7 form one run of missing-part errors. A new constant placed between existing
	 * ones should still take a number after the current last one, so that no existing id moves.
	 */
	public static final int ERROR_MISSING_REMOTE_IFACE																												= 4;
	public static final int ERROR_MISSING_HOME_IFACE																													= 5;
	public static final int ERROR_MISSING_IMPLEMENTATION																											= 6;
	public static final int ERROR_MISSING_DEPL_DESCR																													= 7;
	/**
	 * Ids 8 and 10 through 42 carry the ERROR_DD_ prefix. Id 9 sits inside that run without the
	 * prefix, so a prefix does not mark a closed numeric range.
	 */
	public static final int ERROR_DD_NEWER_VERSION																														= 8;
	public static final int ERROR_MISSING_ASSEMBLY_DESCR																												= 9;
	public static final int ERROR_DD_EJB_CLASS_NAME																														= 10;
	public static final int ERROR_DD_STATE_MANAGEMENT_TYPE																										= 11;
	/**
	 * Three environment-property errors, 12 to 14, follow one another in order.
	 */
	public static final int ERROR_DD_ENV_PROP_NO_VALUE																												= 12;
	public static final int ERROR_DD_ENV_PROP_TYPE_INVALID																										= 13;
	public static final int ERROR_DD_ENV_PROP_TYPE_VAL_MISMATCH																							= 14;
	/**
	 * Ids 15 to 17 cover resource references and 18 to 19 cover role references, one after the
	 * other.
	 */
	public static final int ERROR_DD_EMPTY_RES_REF_FACTORY_NAME																								= 15;
	public static final int ERROR_DD_EMPTY_RES_REF_FACTORY_TYPE																								= 16;
	public static final int ERROR_DD_INVALID_RES_REF_AUTH_TYPE																									= 17;
	public static final int ERROR_DD_EMPTY_ROLE_REF_NAME																																= 18;
	public static final int ERROR_DD_ROLE_LINK_NO_SUCH_ROLE																													= 19;
	/**
	 * Method-permission errors take the five ids 20 to 24.
	 */
	public static final int ERROR_DD_METHOD_PERM_NO_SUCH_METHOD																																	= 20;
	public static final int ERROR_DD_METHOD_PERM_NO_REFS																												= 21;
	public static final int ERROR_DD_METHOD_PERM_NO_ROLES																												= 22;
	public static final int ERROR_DD_METHOD_PERM_ROLES_INVALID																									= 23;
	public static final int ERROR_DD_METHOD_PERM_ROLE_INVALID																									= 24;
	/**
	 * Transaction-attribute errors span 25 to 38. Each _ENTITY variant takes the number right
	 * after its plain form: 29 and 30, 32 and 33, 34 and 35, 36 and 37. A caller picks between
	 * them by id, not by a flag.
	 */
	public static final int ERROR_DD_TX_ATTR_SESS_SYNC																													= 25;
	public static final int ERROR_DD_TX_ATTR_INVALID																											= 26;
	public static final int ERROR_DD_TX_ATTR_NO_METHODS																														= 27;
	public static final int ERROR_DD_TX_ATTR_NO_SUCH_METHOD																														= 28;
	public static final int ERROR_DD_HI_METHOD_NO_TX_ATTR																														= 29;
	public static final int ERROR_DD_HI_METHOD_NO_TX_ATTR_ENTITY																														= 30;
	public static final int ERROR_DD_TX_ATTR_SESSION_CREATE_OR_REMOTE_DETECTED																		= 31;
	public static final int ERROR_DD_RI_METHOD_NO_TX_ATTR																														= 32;
	public static final int ERROR_DD_RI_METHOD_NO_TX_ATTR_ENTITY																														= 33;
	public static final int ERROR_DD_NO_TRANSACTION_LIST																														= 34;
	public static final int ERROR_DD_NO_TRANSACTION_LIST_ENTITY																														= 35;
	public static final int ERROR_DD_METHODS_NOT_ALL_HAVE_TX_ATTR																														= 36;
	public static final int ERROR_DD_METHODS_NOT_ALL_HAVE_TX_ATTR_ENTITY																														= 37;
	public static final int ERROR_DD_TRANS_MANAGEMENT_TYPE																														= 38;
	/**
	 * Ids 39 to 42 close the ERROR_DD_ run that began at 10.
	 */
	public static final int ERROR_DD_NO_FIELD_REFS																														= 39;		
	public static final int ERROR_DD_PERS_FIELD_NOT_PUBLIC																														= 40;
	public static final int ERROR_DD_PERS_FIELD_NOT_SERIALIZABLE																														= 41;
	public static final int ERROR_DD_PERS_MANAGEMENT_TYPE																														= 42;
/**
 * The indentation changes from here on, but the numbering carries on at 43 without a break.
 */
public static final int ERROR_BEAN_TYPE																														= 43;
public static final int ERROR_RI_NOT_INTERFACE 																														= 44;
public static final int ERROR_RI_NOT_EJBOBJECT 																														= 45;
/**
 * Id 46 is the plain RMI-compliance error. RmiComplianceChecker uses the more specific ids 105 to
 * 107 instead, one each for arguments, return type and exceptions.
 */
public static final int ERROR_METHOD_NOT_RMI_COMPLIANT 																														= 46;
/**
 * Ids 47 to 57 are a block of eleven VALIDATION_COMPONENT_ constants. These names carry neither an
 * ERROR_ nor a WARNING_ prefix, though they share the same number space as the errors.
 */
public static final int VALIDATION_COMPONENT_REMOTE_INTERFACE																														= 47;
public static final int VALIDATION_COMPONENT_HOME_INTERFACE	 																														= 48;	
public static final int VALIDATION_COMPONENT_IMPLEMENTATION																														= 49;
public static final int VALIDATION_COMPONENT_DEPL_DESCR	 																														= 50;
public static final int VALIDATION_COMPONENT_ENV_PROPS																														= 51;
public static final int VALIDATION_COMPONENT_EJB_REFS																														= 52;
public static final int VALIDATION_COMPONENT_RESOURCE_REFS																														= 53;
public static final int VALIDATION_COMPONENT_ROLE_REFS																														= 54;
public static final int VALIDATION_COMPONENT_METHOD_PERMISSIONS																														= 55;
public static final int VALIDATION_COMPONENT_TRANSACTION_ATTRS	 																														= 56;
public static final int VALIDATION_COMPONENT_PERSISTENT_FIELDS																														= 57;
/**
 * Errors resume at 58 right after the component block, so error ids sit on both sides of it.
 */
public static final int ERROR_METHOD_NO_REQ_EXCEPTION																														= 58;
/**
 * Ids 59 through 72 all carry the ERROR_HI_ prefix. Further ERROR_HI_ ids appear later at 90, 110
 * and 111, outside this run.
 */
public static final int ERROR_HI_NOT_INTERFACE																														= 59;
public static final int ERROR_HI_NOT_EJBHOME																														= 60;
public static final int ERROR_HI_NO_METHODS																														= 61;
public static final int ERROR_HI_SESSION_NO_CREATE_METHODS																														= 62;
public static final int ERROR_HI_HAS_FINDER																														= 63;
public static final int ERROR_HI_STATELESS_NOT_ONE_CREATE																														= 64;
public static final int ERROR_HI_STATELESS_CREATE_ARGS																														= 65;
public static final int ERROR_HI_STATELESS_CREATE_RETTYPE																														= 66;
public static final int ERROR_HI_FINDBYPRIMARYKEY_ARG_NOT_SINGLE																														= 67;
public static final int ERROR_HI_FINDBYPRIMARYKEY_ARG_NOT_PKTYPE																														= 68;
public static final int ERROR_HI_FINDBYPRIMARYKEY_RETTYPE																														= 69;
public static final int ERROR_HI_NO_FINDER_METHODS																														= 70;
public static final int ERROR_HI_NO_FINDBYPRIMARYKEY																														= 71;
public static final int ERROR_HI_FINDER_RET_TYPE																														= 72;
/**
 * ERROR_IMPL_ ids run from 73 to 89. Id 85 is interleaved with a different prefix, ERROR_METHOD_.
 */
public static final int ERROR_IMPL_SESSION_BEAN																														= 73;
public static final int ERROR_IMPL_SESSION_SYNC																														= 74;
public static final int ERROR_IMPL_SESSION_SYNC_INVALID_TXTYPE																														= 75;
public static final int ERROR_IMPL_SESSION_TXTYPE																														= 76;
public static final int ERROR_IMPL_FINDBYPRIMARYKEY_RETTYPE																														= 77;
public static final int ERROR_IMPL_ENTITY_BEAN 																														= 78;
public static final int ERROR_IMPL_NOT_PUBLIC 																														= 79;
public static final int ERROR_IMPL_ABSTRACT 																														= 80;
public static final int ERROR_IMPL_FINAL 																														= 81;
public static final int ERROR_IMPL_NO_METHODS 																														= 82;
public static final int ERROR_IMPL_SESS_NO_CREATE_METHODS 																														= 83;
public static final int ERROR_IMPL_FINDER_RETTYPE 																														= 84;
public static final int ERROR_METHOD_ILLEGAL_RET_TYPE 																														= 85;
/**
 * Ids 86 and 87 mirror the ERROR_HI_STATELESS_ ids 64 and 65 under the ERROR_IMPL_ prefix; they
 * remain separate numbers and so separate lookups.
 */
public static final int ERROR_IMPL_STATELESS_NOT_ONE_CREATE 																														= 86;
public static final int ERROR_IMPL_STATELESS_CREATE_ARGS 																														= 87;
public static final int ERROR_IMPL_NO_MATCHING_EJBPOSTCREATE 																														= 88;
public static final int ERROR_IMPL_NO_EJBFINDBYPRIMARYKEY 																														= 89;
public static final int ERROR_HI_FINDER_IMPL_MISMATCH 																														= 90;
public static final int ERROR_IMPL_RI_METHOD_NOT_FOUND 																														= 91;
/**
 * The _1 and _2 suffixes give two distinct ids, 92 and 93, for one message family; each resolves
 * to its own text.
 */
public static final int ERROR_SESSION_IMPL_CREATE_HI_MISMATCH_1 																														= 92;
public static final int ERROR_SESSION_IMPL_CREATE_HI_MISMATCH_2 																														= 93;
public static final int ERROR_ENTITY_IMPL_CREATE_HI_MISMATCH 																														= 94;
public static final int ERROR_ENTITY_IMPL_CREATE_EX 																														= 95;
/**
 * ERROR_PRIMARY_KEY_ ids appear in three runs: 96 to 100, 112 to 116, and 129.
 */
public static final int ERROR_PRIMARY_KEY_NOT_SERIALIZABLE 																														= 96;
public static final int ERROR_PRIMARY_KEY_NOT_RMI_COMPL 																														= 97;
public static final int ERROR_PRIMARY_KEY_NO_HASH_EQ 																														= 98;
public static final int ERROR_PRIMARY_KEY_NO_HASH 																														= 99;
public static final int ERROR_PRIMARY_KEY_NO_EQ 																														= 100;
/**
 * Warnings are scattered among the errors at 101, 108, 109 and 128. No numeric range separates
 * them from errors; only the name shows which is which.
 */
public static final int WARNING_BEAN_IMPLEMENTS_REMOTE 																														= 101;
public static final int ERROR_IMPL_STATIC_FIELD_NOT_FINAL 																														= 102;
public static final int ERROR_IMPL_TRANSIENT_FIELD 																														= 103;
public static final int ERROR_IMPL_SYNC_METHOD_FOUND 																														= 104;
/**
 * RmiComplianceChecker.checkMethod passes 105 to buildMessage with a "type name" string and 107
 * with an exception class name. It fetches 106 through getString with no argument, so the texts
 * for 105 and 107 are expected to take an inserted value.
 */
public static final int ERROR_METHOD_NOT_RMI_COMPLIANT_ARG 																														= 105;
public static final int ERROR_METHOD_NOT_RMI_COMPLIANT_RET 																														= 106;
public static final int ERROR_METHOD_NOT_RMI_COMPLIANT_EXC 																														= 107;
public static final int WARNING_CONT_MGD_ENTITY_HAS_FINDER_DEPLOY 																														= 108;
public static final int WARNING_CONT_MGD_ENTITY_HAS_FINDER_NON_DEPLOY 																														= 109;
public static final int ERROR_HI_FINDER_NO_EJBFIND_CMP 																														= 110;
public static final int ERROR_HI_FINDER_NO_EJBFIND_BMP 																														= 111;
public static final int ERROR_PRIMARY_KEY_NOT_SPECIFIED 																														= 112;
public static final int ERROR_PRIMARY_KEY_NOT_PUBLIC 																														= 113;
public static final int ERROR_PRIMARY_KEY_FIELD_NOT_PUBLIC 																														= 114;
public static final int ERROR_PRIMARY_KEY_FIELD_NOT_CM 																														= 115;
public static final int ERROR_PRIMARY_KEY_NO_DFLT_CONSTR 																														= 116;
/**
 * Ids 117 to 125 make one unbroken run of ERROR_DD_EJB_REFS_ errors.
 */
public static final int ERROR_DD_EJB_REFS_NO_NAME 																														= 117;
public static final int ERROR_DD_EJB_REFS_BEAN_TYPE_INVALID 																														= 118;
public static final int ERROR_DD_EJB_REFS_NO_HOME 																														= 119;
public static final int ERROR_DD_EJB_REFS_NO_REMOTE 																														= 120;
public static final int ERROR_DD_EJB_REFS_NO_HOME_CLASS_FOUND 																														= 121;
public static final int ERROR_DD_EJB_REFS_NO_REMOTE_CLASS_FOUND 																														= 122;
public static final int ERROR_DD_EJB_REFS_BEAN_TYPE_MISMATCH 																														= 123;
public static final int ERROR_DD_EJB_REFS_HOMES_MISMATCH 																														= 124;
public static final int ERROR_DD_EJB_REFS_REMOTES_MISMATCH 																														= 125;
/**
 * Ids 126 and 127 are the only two ERROR_PKF_ constants.
 */
public static final int ERROR_PKF_NOT_FOUND 																														= 126;
public static final int ERROR_PKF_TYPE_NEQ_PKC_TYPE 																														= 127;
/**
 * Id 128 is a warning sitting between two primary-key errors, 127 and 129.
 */
public static final int WARNING_PRIMARY_KEY_FIELD_OR_CLASS 																														= 128;
public static final int ERROR_PRIMARY_KEY_UNKNOWN 																														= 129;
public static final int ERROR_UNKNOWN_PRIMARY_KEY_FBPK 																														= 130;
public static final int ERROR_UNKNOWN_PRIMARY_KEY_CREATE 																														= 131;
/**
 * Four STR_TOO_MANY_ ids, 132 to 135, follow the last error, 131. Their name order is
 * catastrophic, fatal, non-fatal, then warnings.
 */
public static final int STR_TOO_MANY_CATASTROPHIC_ERRORS																		= 132;
public static final int STR_TOO_MANY_FATAL_ERRORS																		= 133;
public static final int STR_TOO_MANY_NON_FATAL_ERRORS																		= 134;
public static final int STR_TOO_MANY_WARNINGS																		= 135;
/**
 * EJB_SPEC_DESC, id 136, stands alone just before the STR_EJB_SPEC_ run begins.
 */
public static final int EJB_SPEC_DESC																		= 136;
/**
 * The STR_EJB_SPEC_ run holds fifty-five ids, 137 to 191. They are ordered by the digit groups in
 * their names, read as numbers: for example 6_8 at 143 comes before 6_10_2 at 144.
 */
public static final int STR_EJB_SPEC_5_3_1																													= 137;
public static final int STR_EJB_SPEC_5_5																													= 138;
public static final int STR_EJB_SPEC_6_4_1	 																												= 139;
public static final int STR_EJB_SPEC_6_5_1																													= 140;
public static final int STR_EJB_SPEC_6_5_3																													= 141;
public static final int STR_EJB_SPEC_6_5_5																													= 142;
public static final int STR_EJB_SPEC_6_8																													= 143;
public static final int STR_EJB_SPEC_6_10_2																													= 144;
public static final int STR_EJB_SPEC_6_10_3																													= 145;
public static final int STR_EJB_SPEC_6_10_5																													= 146;
public static final int STR_EJB_SPEC_6_10_6																													= 147;
public static final int STR_EJB_SPEC_7_2_1																													= 148;
/**
 * Within the run, a longer name follows its shorter prefix. Here 8_3 (149) precedes 8_3_1 (150)
 * and 8_3_2 (151).
 */
public static final int STR_EJB_SPEC_8_3																													= 149;
public static final int STR_EJB_SPEC_8_3_1																													= 150;
public static final int STR_EJB_SPEC_8_3_2																													= 151;
public static final int STR_EJB_SPEC_8_6																													= 152;
public static final int STR_EJB_SPEC_9_1_5_1																													= 153;
public static final int STR_EJB_SPEC_9_1_5_2																													= 154;
public static final int STR_EJB_SPEC_9_1_8_1																													= 155;
public static final int STR_EJB_SPEC_9_1_8_2																													= 156;
public static final int STR_EJB_SPEC_9_2																													= 157;
public static final int STR_EJB_SPEC_9_2_2																													= 158;
public static final int STR_EJB_SPEC_9_2_3																													= 159;
public static final int STR_EJB_SPEC_9_2_4																													= 160;
public static final int STR_EJB_SPEC_9_2_5																													= 161;
public static final int STR_EJB_SPEC_9_2_7																													= 162;
public static final int STR_EJB_SPEC_9_2_8																													= 163;
public static final int STR_EJB_SPEC_9_2_9																													= 164;
public static final int STR_EJB_SPEC_9_4_1																													= 165;
public static final int STR_EJB_SPEC_9_4_2																													= 166;
public static final int STR_EJB_SPEC_9_4_6																													= 167;
public static final int STR_EJB_SPEC_9_4_7																													= 168;
/**
 * Ids 169 to 171 extend 9_4_7 (168) with one more digit group each.
 */
public static final int STR_EJB_SPEC_9_4_7_1																													= 169;
public static final int STR_EJB_SPEC_9_4_7_2																													= 170;
public static final int STR_EJB_SPEC_9_4_7_3																													= 171;
public static final int STR_EJB_SPEC_9_7_8																													= 172;
public static final int STR_EJB_SPEC_11_3_5_1																													= 173;
public static final int STR_EJB_SPEC_11_3_6																													= 174;
public static final int STR_EJB_SPEC_11_4_1																													= 175;
public static final int STR_EJB_SPEC_11_5																													= 176;
public static final int STR_EJB_SPEC_14_2_1_2																													= 177;
public static final int STR_EJB_SPEC_14_2_3																													= 178;
public static final int STR_EJB_SPEC_14_3_1_2																													= 179;
public static final int STR_EJB_SPEC_14_3_2																													= 180;
public static final int STR_EJB_SPEC_14_3_3																													= 181;
public static final int STR_EJB_SPEC_14_4_1_2																													= 182;
public static final int STR_EJB_SPEC_14_4_2																													= 183;
public static final int STR_EJB_SPEC_15_2																													= 184;
public static final int STR_EJB_SPEC_15_2_5_3																													= 185;
public static final int STR_EJB_SPEC_15_3_2																													= 186;
public static final int STR_EJB_SPEC_15_3_3																													= 187;
public static final int STR_EJB_SPEC_16_2																													= 188;
public static final int STR_EJB_SPEC_16_3																													= 189;
public static final int STR_EJB_SPEC_16_6																													= 190;
/**
 * This is the highest id, 191, so the next constant added should be 192 to leave every existing
 * lookup unchanged.
 */
public static final int STR_EJB_SPEC_18_1_2																													= 191;

/**
 * Goes through getIC on every call, so the first lookup also builds the shared manager. It returns
 * whatever the manager's getString gives for id.
 */
public static String getString(int id)
	{
  		return getIC().getString(id);
	}
	
	/**
	 * Lazily creates the manager and returns the same instance on later calls. Callers that need
	 * more than getString, such as buildMessage, obtain it here.
	 */
	public static AgoRsrcMgr getIC()
	{
		if ( null == m_IC )
		{
			  // The first argument is this class's package name with dots replaced by slashes.
			  // Both arguments are passed to the constructor unchanged.
			  m_IC = new AgoRsrcMgr(
          "com/syrorio/des/impl/ejbvalidator/", "Resources%1.123"
          );
		}
		return m_IC;
	}
	
	/**
	 * Starts as null. This private field is assigned only in getIC, so it changes at most once,
	 * from null to the manager.
	 */
	private static AgoRsrcMgr m_IC = null;
}
