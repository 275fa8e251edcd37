package com.syrorio.rt.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * General helpers: arrays, lists, enumerations, boxed constants.
 */
public class Misc
{
	/**
	 * Shared boxed values. Compare them with equals, since another Integer of the same value need
	 * not be the same object.
	 */
	public static final Integer ZERO = Integer.valueOf(0);
	public static final Integer ONE = Integer.valueOf(1);
	public static final Integer TWO = Integer.valueOf(2);
	public static final Integer THREE = Integer.valueOf(3);
	public static final Integer FOUR = Integer.valueOf(4);
	public static final Integer FIVE = Integer.valueOf(5);

	/** An empty string array, to return instead of a new one. */
	public static final String[] m_emptyStringArray = new String[0];

	/** The text of one indent level. */
	private static final String INDENT = "    ";

	/**
	 * Returns the indent for a nesting level (four spaces a level).
	 */
	public static String getIndent(int level)
	{
		// A level of zero or less gives "".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < level; i++)
			sb.append(INDENT);
		return sb.toString();
	}

	/**
	 * True for null and "".
	 */
	public static boolean emptyString(String s)
	{
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(Object[] arr)
	{
		return arr == null || arr.length == 0;
	}

	public static boolean isEmpty(Collection c)
	{
		return c == null || c.isEmpty();
	}

	public static boolean isEmpty(Map m)
	{
		return m == null || m.isEmpty();
	}

	/**
	 * Equality that allows nulls.
	 */
	public static boolean equals(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Equality of two arrays element by element; nulls allowed.
	 */
	public static boolean equals(Object[] a, Object[] b)
	{
		// Two null arrays are equal; a null and a non-null array are not.
		return java.util.Arrays.equals(a, b);
	}

	/**
	 * Returns the printed stack trace of an exception.
	 */
	public static String getStackTrace(Throwable e)
	{
		if (e == null)
			return null;
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	public static Integer getInteger(int i)
	{
		return Integer.valueOf(i);
	}

	public static Boolean getBoolean(boolean b)
	{
		// Hands out the shared Boolean constants rather than new objects.
		return b ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * True when arr holds the value v.
	 */
	public static boolean contains(int[] arr, int v)
	{
		if (arr == null)
			return false;
		for (int i = 0; i < arr.length; i++)
		{
			if (arr[i] == v)
				return true;
		}
		return false;
	}

	/**
	 * True when arr holds o (by equals).
	 */
	public static boolean contains(Object[] arr, Object o)
	{
		if (arr == null)
			return false;
		for (int i = 0; i < arr.length; i++)
		{
			// Goes through the null-aware equals, so a null o finds a null element.
			if (equals(arr[i], o))
				return true;
		}
		return false;
	}

	/**
	 * True when every element of first is in last.
	 */
	public static boolean isEachInList(Object[] first, Object[] last)
	{
		// A null first counts as empty and so is contained in anything. A null last contains
		// nothing, so any non-empty first fails.
		if (first == null)
			return true;
		for (int i = 0; i < first.length; i++)
		{
			if (!contains(last, first[i]))
				return false;
		}
		return true;
	}

	public static Vector enumToVector(Enumeration e)
	{
		Vector v = new Vector();
		enumToVector(e, v);
		return v;
	}

	/**
	 * Adds the elements of e to v.
	 */
	public static void enumToVector(Enumeration e, Vector v)
	{
		// A null enumeration leaves v as it was.
		if (e == null)
			return;
		while (e.hasMoreElements())
			v.addElement(e.nextElement());
	}

	public static ArrayList enumToArrayList(Enumeration e)
	{
		ArrayList list = new ArrayList();
		if (e != null)
		{
			while (e.hasMoreElements())
				list.add(e.nextElement());
		}
		return list;
	}

	/**
	 * Returns the elements of e in a new array of the given element class.
	 */
	public static Object[] enumToArray(Enumeration e, Class elementClass)
	{
		return listToArray(enumToArrayList(e), elementClass);
	}

	/**
	 * Puts the elements of e into arr (which must be large enough) and returns it.
	 */
	public static Object[] enumToArray(Enumeration e, Object[] arr)
	{
		// e must not be null. arr is filled from index 0, and slots past the last element keep
		// their old values.
		int i = 0;
		while (e.hasMoreElements())
			arr[i++] = e.nextElement();
		return arr;
	}

	public static Object[] vectorToArray(Vector v, Class elementClass)
	{
		return listToArray(v, elementClass);
	}

	/**
	 * Returns the elements of the list in a new array of the given element class.
	 */
	public static Object[] listToArray(List list, Class elementClass)
	{
		// The array is made with the given element class, so the result can be cast to that array
		// type (e.g. String[]). Each element must be an instance of it, or toArray throws
		// ArrayStoreException.
		if (elementClass == null)
			elementClass = Object.class;
		int size = list == null ? 0 : list.size();
		Object[] arr = (Object[]) Array.newInstance(elementClass, size);
		// Skipped for size 0, which also covers a null list.
		if (size > 0)
			list.toArray(arr);
		return arr;
	}

	/**
	 * Adds o to the list; with unique, only when the list does not hold it yet.
	 */
	public static void addElementToList(List list, Object o, boolean unique)
	{
		// The unique check also sees elements added earlier in the same batch, so duplicates
		// inside the added array or collection collapse to one.
		if (!unique || !list.contains(o))
			list.add(o);
	}

	public static void addArrayElementsToList(List list, Object[] arr, boolean unique)
	{
		if (arr == null)
			return;
		for (int i = 0; i < arr.length; i++)
			addElementToList(list, arr[i], unique);
	}

	/**
	 * Adds the elements of from to list; with unique, only those it does not hold yet.
	 */
	public static void addListElementsToList(List list, Collection from, boolean unique)
	{
		if (from == null)
			return;
		for (Iterator it = from.iterator(); it.hasNext(); )
			addElementToList(list, it.next(), unique);
	}

	public static void addArrayElementsToVector(Vector v, Object[] arr)
	{
		if (arr == null)
			return;
		for (int i = 0; i < arr.length; i++)
			v.addElement(arr[i]);
	}

	/**
	 * Enters each name in the map (the name as key and value).
	 */
	public static void addNamesToMap(Map map, Object[] names)
	{
		if (names == null)
			return;
		for (int i = 0; i < names.length; i++)
			map.put(names[i], names[i]);
	}

	public static void addNamesToMap(Map map, Collection names)
	{
		if (names == null)
			return;
		for (Iterator it = names.iterator(); it.hasNext(); )
		{
			Object name = it.next();
			map.put(name, name);
		}
	}

	/**
	 * Returns a copy of arr (of the same element class) without the elements equal to o.
	 */
	public static Object[] removeArrayElement(Object[] arr, Object o)
	{
		if (arr == null)
			return null;
		ArrayList list = new ArrayList();
		for (int i = 0; i < arr.length; i++)
		{
			if (!equals(arr[i], o))
				list.add(arr[i]);
		}
		// Keeps arr's element class, so a String[] comes back as a String[]. Every element equal
		// to o goes, and a null o removes the null elements.
		return listToArray(list, arr.getClass().getComponentType());
	}

	/**
	 * Returns a followed by b, in an array of a's element class.
	 */
	public static Object[] arrayConcat(Object[] a, Object[] b)
	{
		// With one side null, the other array itself comes back, not a copy; both null gives null.
		if (a == null)
			return b;
		if (b == null)
			return a;
		// The result has a's element class, so an element of b that is not an instance of it makes
		// arraycopy throw ArrayStoreException.
		Object[] res = (Object[]) Array.newInstance(a.getClass().getComponentType(), a.length + b.length);
		System.arraycopy(a, 0, res, 0, a.length);
		System.arraycopy(b, 0, res, a.length, b.length);
		return res;
	}

	/**
	 * Returns the elements joined with sep.
	 */
	public static String arrayToString(Object[] arr, char sep)
	{
		StringBuffer sb = new StringBuffer();
		if (arr != null)
		{
			for (int i = 0; i < arr.length; i++)
			{
				if (i > 0)
					sb.append(sep);
				// A null element prints as "null".
				sb.append(arr[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * Prints a title and then the elements, one a line, indented by the given level.
	 */
	public static void printArray(String title, Object[] arr, int indent)
	{
		System.out.println(getIndent(indent) + title);
		if (arr == null)
			return;
		for (int i = 0; i < arr.length; i++)
			System.out.println(getIndent(indent + 1) + arr[i]);
	}
}
