package com.syrorio.rts.rtsutil;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMetaStreamFilter;

/**
 * Keeps only the nodes whose named property has one of the given values (with all their
 * properties); nodes without it, or with another value, are left out with their subtrees.
 */
public class AgMetaIncludeNodeByPropertyFilter implements AgiMetaStreamFilter
{
	private String m_property;
	private Object[] m_values;

	public AgMetaIncludeNodeByPropertyFilter(String property, Object[] values)
	{
		m_property = property;
		// The array is kept as given, so later changes to it by the caller change what the filter
		// accepts.
		m_values = values;
	}

	public boolean includeNode(AgMetaData node)
	{
		Object v = node.getProperty(m_property);
		// A node lacking the property is never included.
		if (v == null)
			return false;
		for (int i = 0; i < m_values.length; i++)
			if (v.equals(m_values[i]))
				return true;
		return false;
	}

	public boolean includeProperty(AgMetaData node, String name, Object value)
	{
		return true;
	}
}
