package com.syrorio.rt.util;

/**
 * An object that a PatternEnumeration can select by its name.
 */
public interface PviPatternMatchObject
{
	/**
	 * The name PatternEnumeration tests. Null matches only a null or empty pattern.
	 */
	public String getName();
}
