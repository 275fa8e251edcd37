package com.syrorio.shr.util;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMetaStreamFilter;

/**
 * Keeps only the nodes of the given types (compared ignoring case), with all their properties.
 */
public class AgMetaIncludeTypeFilter implements AgiMetaStreamFilter
{
	private String[] m_types;

	public AgMetaIncludeTypeFilter(String[] types)
	{
		m_types = types;
	}

	/**
	 * An empty type list drops every node. A node whose type is null is never kept.
	 */
	public boolean includeNode(AgMetaData node)
	{
		String type = node.getType();
		for (int i = 0; i < m_types.length; i++)
			if (m_types[i].equalsIgnoreCase(type))
				return true;
		return false;
	}

	public boolean includeProperty(AgMetaData node, String name, Object value)
	{
		return true;
	}
}
