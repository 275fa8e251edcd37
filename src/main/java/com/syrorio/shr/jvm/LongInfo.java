/*
 * Holds a long constant; toString prints its value as decimal text.
 */
package com.syrorio.shr.jvm;

class LongInfo extends ConstInfo
{
	long value;

	public String toString()
	{
		return String.valueOf(value);
	}
}
