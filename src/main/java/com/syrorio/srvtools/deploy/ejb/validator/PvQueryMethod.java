/*
 * Holds the parameter type texts of a query element's query-method, in order, and its
 * result-type-mapping text.
 */
package com.syrorio.srvtools.deploy.ejb.validator;

import com.syrorio.srvtools.deploy.ejb.EJBDDConstants;

import java.util.List;

import org.jdom.Element;

/**
 * helper class for query-method
 * 
 */
class PvQueryMethod implements EJBDDConstants {
	public final String m_interface;
	public final String[] m_params;

	PvQueryMethod(Element query) {
		Element method = query.getChild("query-method");
		// query-method and method-params must both be present, or a NullPointerException is thrown
		// here.
		Element methodParams = method.getChild("method-params");
		List params = methodParams.getChildren("method-param");
		int size = params.size();

		// Null when the query has no result-type-mapping child.
		m_interface = query.getChildTextTrim("result-type-mapping");
		m_params = new String[size];
		for (int i = 0; i < size; i++) {
			m_params[i] = ((Element) params.get(i)).getTextTrim();
		}
	}
}
