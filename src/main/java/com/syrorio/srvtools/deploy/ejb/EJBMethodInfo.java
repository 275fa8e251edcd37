package com.syrorio.srvtools.deploy.ejb;

import com.syrorio.rt.util.Misc;

import java.lang.reflect.Method;
import java.util.HashSet;

/**
 * Information about an EJB method.
 */

public class EJBMethodInfo extends MethodInfo {

	/**
	 * EJB business interface to which the method belongs.
	 */
	protected String	m_intf;		// null matches any interface

	/*
 	* Method ID, -1 until assigned.
	*/
	protected int		m_methodId = -1;

	/**
	 * Transaction attribute.
	 */
	protected int		m_tranAttr = 2;

	/**
	 * Container security roles. Null until roles are added.
	 */
	private HashSet m_setRoles = null;

	/**
	 * Exclude list
	 */
	private boolean m_exclude = false;

	/**
	 * Unchecked security roles. 
	 */
	private boolean m_unchecked = false;

	/**
	 * The one-argument form leaves the interface null, so this method matches any interface.
	 */
	EJBMethodInfo(Method method){this(method, null);}
	EJBMethodInfo(Method method, String intf)
	{
		super(method);
		m_intf = intf;
	}

	/**
	 * Get transaction attribute of this method.
	 * @return transaction attribute.
	 */
	public int getTransactionAttribute(){return m_tranAttr;}

	/**
	 * Set the transaction attribute of this method
	 * @param tranAttr			transaction attribute
	 */
	public void setTransactionAttribute(int tranAttr){m_tranAttr = tranAttr;}

	/**
	 * Get the method Id.
	 * @return method Id.
	 */
	public int getMethodId(){return m_methodId;}

	/**
	 * Set the method Id.
	 * @param methodId			the method Id 
	 */
	public void setMethodId(int methodId) {m_methodId = methodId;}

	/**
	 * Add one or more method permissions.
	 * 
	 * @param set		set of role names
	*/
	public void addRoles(HashSet set)
	{
		// The set is created lazily so getRoles can report null until the first call; later calls
		// merge into the same set.
		if (null == m_setRoles)
		   m_setRoles = new HashSet();
		m_setRoles.addAll(set);
	}
	/**
	 * Get roles info. Null if no roles were added.
	 * @return		HashSet of role names
	 */
	public HashSet getRoles(){return m_setRoles;}

	/**
	 * Mark this method to be excluded in access list. 
	 * @param exclude		exclude it or not
	*/
	public void setExclude(boolean exclude){ m_exclude = exclude; }

	/**
	 * Mark this method to be unchecked for permission in this bean. 
	*/
	public void setUnchecked(){ m_unchecked = true; }
	/**
	 * Check if this method is unchecked in this bean.
	 * @return			unchecked or not
	 */
	public boolean getUnchecked() { return m_unchecked; }

	/**
	 * Name must match; a null params list skips the parameter check, and a null interface on
	 * either side counts as a match.
	 */
	boolean match(String methodName, String[] params, String iface)
	{
	 // Throws NullPointerException if this info was built without a method name.
	 if (!m_methodName.equals(methodName)) return false;
	 if (params != null)
	 {
		if (!Misc.equals(params, m_paramTypes)) return false;
	 }
	 if (iface != null && (m_intf != null))
		return m_intf.equals(iface);
	 return true;
	}
	/**
	 * Matches when either interface is null, otherwise the names must be equal.
	 */
	boolean match(String iface)
	{
	 if (iface != null && (m_intf != null)) return m_intf.equals(iface);
	 return true;
	}

	/*
	* Get if this method is excluded from access by any caller.
	*/
	boolean getExclude(){ return m_exclude; }

}
