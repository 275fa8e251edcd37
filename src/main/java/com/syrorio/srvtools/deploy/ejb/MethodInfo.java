package com.syrorio.srvtools.deploy.ejb;

import com.syrorio.rt.util.Misc;

import java.lang.reflect.Method;

/**
 * Information about methods.
 */

public class MethodInfo {

	/**
	 * Prefix for the generated parameter names; getSignatureString, getParameterList and
	 * getParameterString all rely on it, so the names they produce stay consistent.
	 */
	private static final String STRING_PARAM = "param";
	/**
	 * Entry k lists k+1 names, so sizes one to ten need no string building.
	 */
	private static final String[] PARAM_LIST = 
	{"param0",
	 "param0, param1",
	 "param0, param1, param2",
	 "param0, param1, param2, param3",
	 "param0, param1, param2, param3, param4",
     "param0, param1, param2, param3, param4, param5",
	 "param0, param1, param2, param3, param4, param5, param6",
     "param0, param1, param2, param3, param4, param5, param6, param7",
     "param0, param1, param2, param3, param4, param5, param6, param7, param8",
     "param0, param1, param2, param3, param4, param5, param6, param7, param8, param9"
     };

	/**
	 * The name of the method.
	 */
	protected final String	m_methodName;

	/**
	 * The parameter types of the method.
	 */
	protected String[]	m_paramTypes;

	/**
	 * The return type of the method. It can be "void"
	 */
	protected String	m_returnType;

	/**
	 * Declared exceptions. 
	 */
	protected String[]	m_exceptions;

	/**
	 * Exceptions to catch.
	 */
	protected String[]	m_catchExs;

	/**
	 * Catch exceptions start as the declared exceptions, after eliminateDerivedClasses reduces
	 * them; setCatchExceptions can replace them later.
	 */
	MethodInfo(Method method)
	{
		m_methodName = method.getName();
		m_returnType = DeployEJBUtil.translateParameterType(method.getReturnType());
		m_paramTypes = DeployEJBUtil.translateParameterTypes(method.getParameterTypes());
		Class[] ex = method.getExceptionTypes();
		m_catchExs = m_exceptions = DeployEJBUtil.eliminateDerivedClasses(ex);
	}

	/**
	 * The method name stays null here, so equals and match throw NullPointerException on such an
	 * instance.
	 */
	MethodInfo(String returnType)
	{
		m_methodName = null;
		m_returnType = returnType;
		m_paramTypes = new String[0];
	    m_catchExs = m_exceptions = new String[0];
	}

	/**
	 * Get the return type without modifier.
	 * @return return type
	 */
	public String getReturnType()
	{
		return m_returnType;
	}

	/**
	 * Get the method name.
	 * @return method name
	 */
	public String getMethodName()
	{
		return m_methodName;
	}

	/**
	 * Get the method name with its first letter in uppercase.
	 * @return uppercase method name
	 */
	public String getUMethodName()
	{if (null == m_methodName) return null;
		// Throws StringIndexOutOfBoundsException if the name is empty. For example, "findAll"
		// becomes "FindAll".
		return new StringBuffer().append(Character.toUpperCase(m_methodName.charAt(0)))
			.append(m_methodName.substring(1)).toString();
	}

	/**
	 * Get the signature string of this method in the form of:
	 *
	 * arg1 param1, arg2 param2, ..., argN paramN
	 *
	 * The parameters are named by "param<0..N-1>".
	 * @return signature string
	 */
	public String getSignatureString()
	{
		// For example, types {int, String} give "int param0, String param1".
		int size = m_paramTypes.length;
		if (size == 0) return "";
		StringBuffer sig = new StringBuffer();
		String prefix = "";
		for (int i=0; i<size; i++)
		{
			sig.append(prefix); prefix = ", ";
			sig.append(m_paramTypes[i]).append(" ").append(STRING_PARAM).append(i);
		}
		return sig.toString();
	}

	/**
	 * List of types of the parameters.
	 * @return list of argument type
	 */
	public String[] getParameterTypeList()
	{
		return m_paramTypes;
	}

	/*
	 * Get the number of parameters.
	 */

	public int getParameterSize() {return m_paramTypes.length;}

	/**
	 * List of the parameters.
	 * @return list of argument names
	 */
	public String[] getParameterList()
	{
		int size = m_paramTypes.length;
		String [] result = new String[size];
		for (int i=0; i<size; i++)
			result[i] = new StringBuffer().append(STRING_PARAM).append(i).toString();
		return result;
	}

	/**
	 * list of the parameters separated by comma (,).
	 */
	public String getParameterString()
	{
		int size = m_paramTypes.length;
		if (size == 0) return "";
		// Sizes one to nine come straight from the table; size ten falls through and is built from
		// its last entry.
		if (size < PARAM_LIST.length) return PARAM_LIST[size - 1];
		// For size 12, the loop starts at "param0 .. param9" and adds ", param10, param11".
		int i = PARAM_LIST.length;
	    StringBuffer param = new StringBuffer(PARAM_LIST[i - 1]);
		for (; i<size; i++)
		{
			param.append(", ").append(STRING_PARAM).append(i);
		}
		return param.toString();
	}

	public String[] getExceptionList()
	{
		return m_exceptions;
	}

	public String[] getCatchExceptionList()
	{
		return m_catchExs;
	}
	public String getExceptionString()
	{
		return getExceptionString(m_exceptions);
	}
	public String getExceptionString(String [] ex)
	{
		// Returns null instead of "" for null or empty input, so callers can omit a throws clause.
		if (ex == null) return null;
		int size = ex.length;
		if (size == 0) return null;
		StringBuffer sb = new StringBuffer();
		String appendix = "";
		for (int i=0; i<size; i++)
		{
			sb.append(appendix); appendix=", ";
			sb.append(ex[i]);
		}
		return sb.toString();
	}

	/**
	 * Two MethodInfo objects are equal if they have same method
	 * name and parameter types. Return type and exceptions are not compared.
	 *
	 * @param other				another MethodInfo object
	 * @return	result
	 */
	public boolean equals(Object other)
	{
		if (other == null) return false;
	    if (!(other instanceof MethodInfo)) return false;
		MethodInfo o = (MethodInfo) other;
		if (!m_methodName.equals(o.m_methodName)) return false;
		return Misc.equals(m_paramTypes, o.m_paramTypes);
	}

	/**
	 * Check if the method name and parameter types match.
	 * A null parameter list matches a method without parameters.
	 */
	boolean match(String methodName, String[] params)
	{
		if (!m_methodName.equals(methodName)) return false;
		if (params == null)
		{
		 if (0 == m_paramTypes.length) return true;
		 return false;
		}
		return Misc.equals(params, m_paramTypes);
	}

	// Perfect match.
	protected boolean match(Method method)
	{
		String name = method.getName();
		if (!m_methodName.equals(name)) return false;
		return DeployEJBUtil.compareParameters(method, m_paramTypes);
	}

	/**
	 * Replaces only the catch list; the declared exceptions stay as they were.
	 */
	void setCatchExceptions(Method method)
	{
		Class[] ex = method.getExceptionTypes();
		m_catchExs = DeployEJBUtil.eliminateDerivedClasses(ex);
	}

	public void dump()
	{
		System.out.println("Method name : " + m_methodName);
		System.out.println("  signature : " + getSignatureString());
		System.out.println("  returns   : " + getReturnType());
		System.out.println("  exceptions: " + getExceptionString());
	}

}
