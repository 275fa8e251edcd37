package com.syrorio.srvtools.deploy.ejb;

import java.lang.reflect.Method;

/**
 * EJBCreateMethodInfo is an extension of EJBMethodInfo that stores the
 * postCreateEx info.
 *
 * @see MethodInfo
 */
class EJBCreateMethodInfo extends EJBMethodInfo
{
	/**
	 * Stays null until setPostCreateEx is called.
	 */
	private String[] m_posrCreateEx;

	/**
	 * Create a EJBCreateMethodInfo object.
	 *
	 * @param method the Method
	 */
	EJBCreateMethodInfo(Method method)
	{
		super(method);
	}

	public void setPostCreateEx(Method postCreate)
	{
		// Exceptions whose superclass is also declared are removed before storage.
		Class[] ex = postCreate.getExceptionTypes();
		m_posrCreateEx = DeployEJBUtil.eliminateDerivedClasses(ex);
	}
	
	/**
	* Return a comma separated list of all the postCreate exceptions.
 	*/      
	public String getPostCreateEx()
	{
		// Returns whatever getExceptionString gives for a null array if setPostCreateEx was never
		// called.
		return getExceptionString(m_posrCreateEx);
	}
}
