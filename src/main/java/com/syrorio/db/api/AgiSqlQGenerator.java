package com.syrorio.db.api;

import com.syrorio.srv.dbutil.ConvertInfo;

/**
 * Answers what a database platform does with values and statements. The question is one of
 * the QUERY_XXX numbers; the answers to the yes/no questions are Booleans, the conversions
 * return the converted value of the ConvertInfo.
 */
public interface AgiSqlQGenerator
{
	/** Are values to be converted before they are bound (then QUERY_CONVERT_INPUT is asked)? */
	public static final int QUERY_CONVERT_INPUT_OBJECTS = 1;
	/** Are values read from result sets to be converted (then QUERY_CONVERT_OUTPUT is asked)? */
	public static final int QUERY_CONVERT_OUTPUT_OBJECTS = 2;
	/** Converts a value to be bound to a column. */
	public static final int QUERY_CONVERT_INPUT = 3;
	/** Converts a value read from a column. */
	public static final int QUERY_CONVERT_OUTPUT = 4;
	/** May prepared insert statements be kept and used again? */
	public static final int QUERY_CACHE_INSERTS = 6;
	/** Does the platform store an empty string as null? */
	public static final int QUERY_NIL_IS_NULL = 9;
	/** Must long columns be read before the others of a row? */
	public static final int QUERY_READ_LONG_COLUMNS_FIRST = 10;

	/**
	 * Returns a Boolean for the yes/no questions; QUERY_CONVERT_INPUT and QUERY_CONVERT_OUTPUT
	 * return the converted value and are asked only when the matching _OBJECTS question answers
	 * true.
	 */
	public Object queryDatabase(int query, ConvertInfo info);
}
