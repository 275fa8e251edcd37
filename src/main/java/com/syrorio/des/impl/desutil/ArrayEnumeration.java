package com.syrorio.des.impl.desutil;

/**
 * Enumerates the elements of an array in order; with no array it is empty. The same as the
 * shared com.syrorio.shr.util.ArrayEnumeration, under the name the design-side code imports.
 */
public class ArrayEnumeration extends com.syrorio.shr.util.ArrayEnumeration
{
	/**
	 * Adds no behaviour; every call goes to the shared class.
	 */
	public ArrayEnumeration(Object[] array)
	{
		super(array);
	}
}
