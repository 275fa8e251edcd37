package com.syrorio.rt.util;

import java.util.Vector;

/**
 * Vector helpers.
 */
public class VectorMisc
{
	/**
	 * Returns the elements of the vector (strings) as a string array.
	 */
	public static String[] toStringArray(Vector v)
	{
		// A null vector gives null, not an empty array.
		if (v == null)
			return null;
		String[] a = new String[v.size()];
		// copyInto throws ArrayStoreException if any element is not a String.
		v.copyInto(a);
		return a;
	}

	/**
	 * True when the vector holds the object (by equals).
	 */
	public static boolean contains(Vector v, Object o)
	{
		return v != null && v.contains(o);
	}

	/**
	 * Appends the elements of from to to.
	 */
	public static void appendElements(Vector to, Vector from)
	{
		// A null or empty from leaves to unchanged.
		if (from == null)
			return;
		for (int i = 0; i < from.size(); i++)
			to.addElement(from.elementAt(i));
	}
}
