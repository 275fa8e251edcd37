package com.syrorio.rt.util;

import java.util.Arrays;
import java.util.Collections;

/**
 * Sorts arrays of strings by their characters (String.compareTo).
 */
public class AgSort
{
	/**
	 * Sorts the array in place, ascending or descending.
	 */
	public static void sort(String[] arr, boolean descending)
	{
		// A null array is left as it is; a null element makes either sort throw.
		if (arr == null)
			return;
		if (descending)
			Arrays.sort(arr, Collections.reverseOrder());
		else
			Arrays.sort(arr);
	}
}
