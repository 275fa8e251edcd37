package com.syrorio.shr.util;

import com.syrorio.rt.util.PatternMatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the items of a list whose text (toString) matches a pattern.
 */
public class ListFilter
{
	/**
	 * @param pattern    '*' and '?' wildcards, alternatives separated by '|'
	 * @param ignoreCase true to match ignoring case
	 * @return the matching items, in order
	 */
	public static ArrayList filter(List items, String pattern, boolean ignoreCase)
	{
		// The pattern is compiled once for the whole list.
		PatternMatcher m = new PatternMatcher(pattern, ignoreCase);
		ArrayList result = new ArrayList();
		for (int i = 0; i < items.size(); i++)
		{
			Object o = items.get(i);
			// Null items are skipped, never matched as text. Kept items stay in input order.
			if (o != null && m.isMatch(o.toString()))
				result.add(o);
		}
		return result;
	}
}
