package com.syrorio.rt.util;

import java.text.Collator;
import java.util.Date;

/**
 * Sorting of object arrays. Objects that implement QSortCompare are ordered by their own
 * compare; others by compare() on their type (see getType).
 */
public class Qsort
{
	/** Types that compare() knows. */
	public static final int TYPE_OBJECT = 0;
	public static final int TYPE_STRING = 1;
	public static final int TYPE_NUMBER = 2;
	public static final int TYPE_DATE = 3;
	public static final int TYPE_BOOLEAN = 4;

	public static void sort(Object[] arr, boolean descending)
	{
		sort(arr, descending, null);
	}

	/**
	 * Sorts the array in place (a stable sort); userdata is handed to QSortCompare.compare.
	 */
	public static void sort(Object[] arr, final boolean descending, final Object userdata)
	{
		if (arr == null)
			return;
		// Arrays.sort on objects is a stable merge sort, so equal elements keep their order.
		java.util.Arrays.sort(arr, new java.util.Comparator()
		{
			public int compare(Object a, Object b)
			{
				int res;
				// A QSortCompare's own compare is used only when both sides are one. Otherwise the
				// type of a decides, or that of b when a is null.
				if (a instanceof QSortCompare && b instanceof QSortCompare)
					res = ((QSortCompare) a).compare((QSortCompare) b, userdata);
				else
					res = Qsort.compare(a, b, getType(a != null ? a : b), false, userdata);
				return descending ? -res : res;
			}
		});
	}

	/**
	 * Returns the compare type of a value.
	 */
	public static int getType(Object o)
	{
		if (o instanceof String)
			return TYPE_STRING;
		if (o instanceof Number)
			return TYPE_NUMBER;
		if (o instanceof Date)
			return TYPE_DATE;
		if (o instanceof Boolean)
			return TYPE_BOOLEAN;
		return TYPE_OBJECT;
	}

	public static int compare(Object a, Object b, int type, boolean descending, Object userdata)
	{
		return compare(a, b, type, descending, userdata, null);
	}

	/**
	 * Compares two values of the given type; null sorts first. Strings compare with the
	 * collator when one is given.
	 */
	public static int compare(Object a, Object b, int type, boolean descending, Object userdata, Collator collator)
	{
		int res;
		// Null sorts first ascending and last descending, since res is flipped at the end.
		if (a == null || b == null)
			res = (a == null ? (b == null ? 0 : -1) : 1);
		else if (a instanceof QSortCompare && b instanceof QSortCompare)
			res = ((QSortCompare) a).compare((QSortCompare) b, userdata);
		else
		{
			switch (type)
			{
				case TYPE_STRING:
					if (collator != null)
						res = collator.compare(a.toString(), b.toString());
					else
						res = a.toString().compareTo(b.toString());
					break;
				case TYPE_NUMBER:
					if (a instanceof Number && b instanceof Number)
						res = Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
					else
						res = a.toString().compareTo(b.toString());
					break;
				case TYPE_BOOLEAN:
					// Goes through toString and Boolean.valueOf, which ignores case, so any value
					// printing as "true" counts as true. False sorts before true.
					res = (Boolean.valueOf(a.toString()).booleanValue() ? 1 : 0)
						  - (Boolean.valueOf(b.toString()).booleanValue() ? 1 : 0);
					break;
				default:
					// compareTo is used only when b is of a's class, which keeps it from a
					// ClassCastException across types. Otherwise the printed forms decide.
					if (a instanceof Comparable && a.getClass().isInstance(b))
						res = ((Comparable) a).compareTo(b);
					else
						res = a.toString().compareTo(b.toString());
			}
		}
		return descending ? -res : res;
	}

	/**
	 * Sorts the vector in place, as sort(Object[], boolean, Object) sorts an array.
	 */
	public static void sort(java.util.Vector v, boolean descending)
	{
		sort(v, descending, null);
	}

	public static void sort(java.util.Vector v, boolean descending, Object userdata)
	{
		if (v == null)
			return;
		// Locked on the vector, as its own methods are, so no other Vector call can change it
		// between the copy and the write-back.
		synchronized (v)
		{
			Object[] arr = v.toArray();
			sort(arr, descending, userdata);
			for (int i = 0; i < arr.length; i++)
				v.setElementAt(arr[i], i);
		}
	}
}
