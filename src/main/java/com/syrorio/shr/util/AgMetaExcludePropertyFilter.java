package com.syrorio.shr.util;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMetaStreamFilter;

/**
 * Keeps every node, and every property but the named ones (names compared ignoring case).
 */
public class AgMetaExcludePropertyFilter implements AgiMetaStreamFilter
{
	private String[] m_names;

	public AgMetaExcludePropertyFilter(String[] names)
	{
		m_names = names;
	}

	public boolean includeNode(AgMetaData node)
	{
		return true;
	}

	/**
	 * An empty name list keeps every property. A null property name matches nothing, so it is
	 * kept.
	 */
	public boolean includeProperty(AgMetaData node, String name, Object value)
	{
		for (int i = 0; i < m_names.length; i++)
			if (m_names[i].equalsIgnoreCase(name))
				return false;
		return true;
	}
}
