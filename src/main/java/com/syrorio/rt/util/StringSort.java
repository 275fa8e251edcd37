package com.syrorio.rt.util;

import java.text.Collator;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/**
 * Sorts strings in the order of a locale.
 */
public class StringSort
{
	private Collator m_collator;

	public StringSort(Locale locale)
	{
		// A null locale means the default locale as it is when the sorter is made.
		m_collator = Collator.getInstance(locale == null ? Locale.getDefault() : locale);
	}

	/**
	 * Sorts the array in place, ascending or descending.
	 */
	public void sort(String[] arr, boolean descending)
	{
		if (arr == null)
			return;
		if (descending)
			Arrays.sort(arr, Collections.reverseOrder(m_collator));
		else
			Arrays.sort(arr, m_collator);
	}
}
