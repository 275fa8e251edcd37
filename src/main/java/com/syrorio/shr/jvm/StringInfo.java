package com.syrorio.shr.jvm;

/**
 * ConstInfo described by the JavaVM.
 * tag: Utf8
 * value: String value.
 */
/*package*/ class StringInfo extends ConstInfo
{
	/**
	 * The contents of the CONSTANT_Utf8_info structure.
	 */
	String value;
	/**
	 * Returning the raw string lets index and reference entries print the text they point to.
	 */
	public String toString()
	{
		return value;
	}
}
