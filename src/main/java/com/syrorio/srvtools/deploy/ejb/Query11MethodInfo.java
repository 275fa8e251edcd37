package com.syrorio.srvtools.deploy.ejb;

import java.lang.reflect.Method;

/**
 * Information about finder methods.
 */

class Query11MethodInfo extends QueryMethodInfo {

	//the where clause
	private String 	m_whereClause;
	private int[]	m_paramOrders = null;		// list of integer

	/**
	 * Construct a finder definition from a where clause and the
	 * parameter orders found in it.
	 *
	 * @param method		the finder method
	 * @param whereClause	where clause of sql statement
	 * @param paramOrders	array of parameter orders
	 */
	Query11MethodInfo(Method method,
				String whereClause,
				int[] paramOrders)
	{
		// No interface is passed, so this finder matches any interface.
		super(method, false, null);
		m_whereClause = whereClause;
		m_paramOrders = paramOrders;
	}

	/*
	 * Construct a finder definition from an EJB-QL statement.
	 *
	 * @param method			the finder method
	 * @param ejbQL				EJB-QL query statement
	 *
	 */
	Query11MethodInfo(Method method,
				String ejbQL)
	{
		super(method, false, ejbQL);
		m_whereClause = null;
		m_paramOrders = null;
	}

	/**
	 * Get if this query method uses predefined EJB-QL statement.
	 * @return used EJB-QL or not.
	 */
	boolean usesEJBQL()  { return m_whereClause == null; }

	// @return			the where clause.
	String getWhereClause() {return m_whereClause;}

	// @return	array of integer array of the parameter position in where clause.
	int[] getParamOrders(){return m_paramOrders;}

};
