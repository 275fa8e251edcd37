package com.syrorio.srvtools.deploy.ejb;

import java.lang.reflect.Method;

/**
 * Information about query methods.
 */

class QueryMethodInfo extends EJBMethodInfo {

	/*
	 * Whether this is a Local query method.
	 */
	private final boolean m_getLocal;

	/*
	 * EJB-QL statement.
	 * Null means undefined.
	 */
	private final String m_ejbQL;

	/*
	 * The index to the statement in the ql table.
	 */
	private int m_sqlId = -1;

	/*
	 * User defined SQL Statement for this finder method.
	 */
	private String m_userSQL = null;;

	/*
	 * @param getLocal			getLocal
	 * @param ejbQL				EJB-QL statement
	 */
	QueryMethodInfo(Method method,
					boolean getLocal,
					String	ejbQL)
	{
		super(method);
		m_getLocal = getLocal;
		m_ejbQL = ejbQL;
	}

	/*
	* Check if the object is getLocalObject.
	* @return	local or remote object
	*/
	boolean getLocalObject(){return m_getLocal;}

	// @return	EJB-QL statement
	String getEJBQL() {return m_ejbQL;}

	// @return		SQL ID.
	int getSQLID() {return m_sqlId;}

	// @param		update sql ID in the final ql array
	void setSQLID(int id) {m_sqlId = id;}

	/*
	 * Check if this findMethod contains the signature of findByPrimaryKey
	 * This is used to distinguish findByPrimaryKey from normal finders
	 * @return		findByPrimaryKey or not.
	 */
	boolean isFindByPrimaryKey()
	{
		// Requires the exact name and exactly one parameter; the parameter type is not checked.
		if (!m_methodName.equals("findByPrimaryKey")) return false;
		if (m_paramTypes.length != 1) return false;
		return true;
	}

	/*
	 * Set user sql statement.
	 * @param		the sql statement
	 */
	void setUserDefinedSQL(String sql) { m_userSQL = sql; }

	/*
	 * Get user sql statement.
	 * @return		the sql statement
	 */
	String getUserDefinedSQL() { return m_userSQL; }
}
