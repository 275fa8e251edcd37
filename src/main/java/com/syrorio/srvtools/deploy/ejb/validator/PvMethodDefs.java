/*
 * Pairs a reflected method with a type string and matches it against a requested parameter list
 * and class name; a null on either side of a comparison acts as a wildcard.
 */
package com.syrorio.srvtools.deploy.ejb.validator;

import com.syrorio.srvtools.deploy.ejb.DeployEJBUtil;

import java.lang.reflect.Method;

/**
 * helper class to store method definition
 *  
 */
class PvMethodDefs {
	private final String m_type;
	private final Method m_method;

	PvMethodDefs(String type, Method method) {
		m_type = type;
		m_method = method;
	}

	/**
	 * A null params skips the parameter comparison, and a null className or m_type matches any
	 * type. For example, match(null, null) is true.
	 */
	boolean match(String[] params, String className) {
		if (null != params && !DeployEJBUtil.compareParameters(m_method, params))
			return false;
		if (null == className || null == m_type)
			return true;
		return className.equals(m_type);
	}

	Method getMethod() {
		return m_method;
	}

}
