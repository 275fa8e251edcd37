/*
 * Picks a table name for an entity bean from a fixed list of definitions. The constructor loads
 * each definition into a shared static map. Each map key holds a list of table names, and the key
 * is a bean name, a jar name followed by a bean name, or a colon-joined field list. The bean
 * lookup tries the jar-qualified key, then the bean name alone, then the bean's field names. Bean
 * lookups remove the name they return, so each table is handed out once.
 */
package com.syrorio.srvtools.ctsdeploy;

import com.syrorio.rt.util.AgSort;
import com.syrorio.srvtools.deploy.AgoDeploymentException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class to find the table name to use based upon jar and bean names.
 */
class PvTableMap
{
	/**
	 * Column indexes into each TABLE_DEFS row.
	 */
	public static final int TABLE_NAME = 0;
	public static final int EJBJAR_NAME = 1;
	public static final int TABLE_KEY = 2;

	/**
	 * A row holds a table name, an optional jar name and a key. Keys ending in ':' are field lists
	 * in the form getParamString builds, and the other keys are bean names. Repeated keys such as
	 * BB1_TAB through BB1_TAB9 queue several tables under one key.
	 */
	private static final String[][] TABLE_DEFS = 
	{
		{ "R1_TAB", null, "A_ID:id:name:value:" },
		{ "R2_TAB", null, "B_ID:id:name:value:" },
		{ "R3_TAB", null, "A1_ID:A2_ID:B1_ID:B2_ID:id:name:value:" },
		{ "R4_TAB", null, "A1_ID:A2_ID:B1_ID:B2_ID:B3_ID:B4_ID:id:name:value:" },
		{ "R5_TAB", null, "A1_ID:A2_ID:A3_ID:A4_ID:B1_ID:B2_ID:B3_ID:B4_ID:id:name:value:" },
		{ "R6_TAB", null, "A_ID:B_ID:" },
		{ "R7_TAB", null, "AEJB_ID:B_ID:" },
		{ "R8_TAB", null, "AEJB_ID:id:name:value:" },
		{ "B2_TAB", null, "id:name:value:" },
		{ "ALIAS_TAB", null, "AliasEJB" },
		{ "ADDRESS_TAB", null, "AddressEJB" },
		{ "LINEITEM_TAB", null, "LineItemEJB" },
		{ "PHONE_TAB", null, "PhoneEJB" },
		{ "CREDITCARD_TAB", null, "CreditCardEJB" },
		{ "ORDER_TAB", null, "OrderEJB" },
		{ "CUSTOMER_TAB", null, "CustomerEJB" },
		{ "PRODUCT_TAB", null, "ProductEJB" },
		{ "CUSTOMER_ALIAS_TAB", null, "ALIASES_ID:CUSTOMERS_ID:" },
		{ "LONGBEAN_TAB", "ejb_depEcmp11_pkey_ejb.jar", "LongBean" },
		{ "FLOATBEAN_TAB", "ejb_depEcmp11_pkey_ejb.jar", "FloatBean" },
		{ "STRINGBEAN_TAB", "ejb_depEcmp11_pkey_ejb.jar", "StringBean" },
		{ "COMPOUNDBEAN_TAB", "ejb_depEcmp11_pkey_ejb.jar", "CompoundBean" },
		{ "LONGBEAN_TAB2", "ejb_depEcmp20_pkey_ejb.jar", "LongBean" },
		{ "FLOATBEAN_TAB2", "ejb_depEcmp20_pkey_ejb.jar", "FloatBean" },
		{ "STRINGBEAN_TAB2", "ejb_depEcmp20_pkey_ejb.jar", "StringBean" },
		{ "COMPOUNDBEAN_TAB2", "ejb_depEcmp20_pkey_ejb.jar", "CompoundBean" },
		{ "BB1_TAB", null, "BRAND_NAME:KEY_ID:PRICE:" },
		{ "BB1_TAB1", null, "BRAND_NAME:KEY_ID:PRICE:" },
		{ "BB1_TAB2", null, "BRAND_NAME:KEY_ID:PRICE:" },
		{ "BB1_TAB3", null, "BRAND_NAME:KEY_ID:PRICE:" },
		{ "BB1_TAB4", null, "BRAND_NAME:KEY_ID:PRICE:" },
		{ "BB1_TAB5", null, "BRAND_NAME:KEY_ID:PRICE:" },
		{ "BB1_TAB6", null, "BRAND_NAME:KEY_ID:PRICE:" },
		{ "BB1_TAB7", null, "BRAND_NAME:KEY_ID:PRICE:" },
		{ "BB1_TAB8", null, "BRAND_NAME:KEY_ID:PRICE:" },
		{ "BB1_TAB9", null, "BRAND_NAME:KEY_ID:PRICE:" },
		{ "BB2_TAB", null, "brandName:id:price:" },
		{ "BB2_TAB1", null, "brandName:id:price:" },
		{ "BB2_TAB2", null, "brandName:id:price:" },
		{ "BB2_TAB3", null, "brandName:id:price:" },
		{ "BB2_TAB4", null, "brandName:id:price:" },
		{ "BB2_TAB5", null, "brandName:id:price:" },
		{ "BB2_TAB6", null, "brandName:id:price:" },
		{ "BB2_TAB7", null, "brandName:id:price:" },
		{ "BB2_TAB8", null, "brandName:id:price:" },
		{ "BB2_TAB9", null, "brandName:id:price:" },
		{ "BB3_TAB", null, "id:name:price:" },
		{ "CSI_TAB", null, "name:primary:" },
		{ "TXN_TAB", null, "brandName:keyId:price:" },
		{ "PK1_TAB", null, "BRAND_NAME:ID:PRICE:PRODUCT:" },
		{ "PK2_TAB", null, "brandName:id:price:product:" },
		{ "UN_TAB", null, "accountNumber:city:first:last:middle:state:street:zip:" },
		{ "HOME_TAB", null, "accountNumber:cardBalance:city:code:creditCardNumber:expires:first:homePhone:id:last:middle:name:paymentType:state:street:workPhone:zip:" },
	};


	/**
	 * Gets the table name based upon the jar and bean names, falling back</br>
	 * to the bean name alone and then to the bean's field names.
	 */
	String getTableName(String jarName, String ejbName, PvEntityBeanInfo bean)
	throws AgoDeploymentException
	{
		// The jar name is prefixed to the bean name here. For example,
		// "ejb_depEcmp11_pkey_ejb.jar" plus "LongBean" finds LONGBEAN_TAB.
		String key = jarName + ejbName;
		ArrayList ar = (ArrayList)m_tables.get(key); 
		int size;
		if ( null != ar)
		{
			size = ar.size();
			if (size == 0)
			{
				throw new AgoDeploymentException("Missing table definition: " + ejbName);
			}
			// Taking the last entry and removing it means the ten BB1 rows serve ten lookups, with
			// BB1_TAB9 served first. An eleventh lookup finds an empty list and throws.
			return (String)ar.remove(size -1);
		}
	
		ar = (ArrayList)m_tables.get(ejbName);
		if ( null != ar)
		{
			size = ar.size();
			if (size == 0)
			{
				throw new AgoDeploymentException("Missing table definition: " + ejbName);
			}
			return (String)ar.remove(size -1);
		}
		
		// Falls back to the bean's cmp names followed by its cmr names, with clean set so the
		// matched table is consumed.
		String[] fields = bean.getAllFieldNames();
		return getTableName(fields, true);
	}
	

	/**
	 * Searches for the table name based upon the parameters.
	 */
	String getTableName(String[] args)
	throws AgoDeploymentException
	{
		return getTableName(args, false);
	}


	private String getTableName(String[] args, boolean clean)
	throws AgoDeploymentException
	{
		// Sorting makes the joined key independent of the order the caller gave the names in.
		AgSort.sort(args, false);
		String p = getParamString(args);
		ArrayList ar = (ArrayList)m_tables.get(p);
		if (null != ar)
		{
			int size = ar.size();
			if (size > 0)
			{
				if (clean)
				{
					return (String)ar.remove(size -1);
				}
				// Without clean the table is not removed, so repeated calls through
				// getTableName(String[]) return the same name.
				return (String)ar.get(size -1);
			}
		}
		// Reached when the key is unknown or its list has been emptied by earlier removals.
		throw new AgoDeploymentException("Missing table definition: " + p);
	}




	/**
	 * Static and shared by every instance. Each construction appends all rows again, so a second
	 * instance doubles every list.
	 */
	private static HashMap m_tables;

	static
	{
		m_tables = new HashMap();
	}

	PvTableMap()
	{
		int size;
		String[] t;
		String key;
		ArrayList tableDefs;
		for (int i = 0, len = TABLE_DEFS.length; i < len; i++)
		{
			t = TABLE_DEFS[i];
			key = t[TABLE_KEY];
			if ( null != t[EJBJAR_NAME])
			{
				key = t[EJBJAR_NAME] + key;
			}

			tableDefs = (ArrayList)m_tables.get(key);
			if (tableDefs == null)
			{
				tableDefs = new ArrayList();
				m_tables.put(key, tableDefs);
			}
			tableDefs.add(t[TABLE_NAME]);

		}
	}


	/**
	 * Appends a colon after each name. For example, {"id","name","value"} gives "id:name:value:",
	 * the key of B2_TAB.
	 */
	private String getParamString(String[] args)
	{
		StringBuffer params = new StringBuffer();
		int size = args.length;
		for (int i = 0; i < size; i++)
		{
			params.append(args[i]).append(":");
		}
		return params.toString();
	}

}
