package com.syrorio.rt.expr;

import java.math.BigDecimal;

/**
 * The IN operator in generated expression code: whether a value equals a list element.
 * Decimals are equal when their values are, whatever their scale; null equals nothing.
 */
public final class AgIn
{
	private AgIn()
	{
	}

	/**
	 * @return true when value equals element
	 */
	public static boolean evaluate(Object value, Object element)
	{
		if (value == null || element == null)
			return false;
		// compareTo ignores scale, so 1.0 and 1.00 are equal.
		if (value instanceof BigDecimal && element instanceof BigDecimal)
			return ((BigDecimal) value).compareTo((BigDecimal) element) == 0;
		// Other values use equals, so an Integer 1 and a Long 1 are not equal.
		return value.equals(element);
	}

	/**
	 * @return true when value equals one of the elements
	 */
	public static boolean evaluate(Object value, Object[] elements)
	{
		// A null list holds nothing; an empty one gives false too.
		if (elements == null)
			return false;
		for (int i = 0; i < elements.length; i++)
		{
			if (evaluate(value, elements[i]))
				return true;
		}
		return false;
	}
}
