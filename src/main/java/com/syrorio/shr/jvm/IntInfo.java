/*
 * Holds an int constant; toString prints its value as decimal text.
 */
package com.syrorio.shr.jvm;

class IntInfo extends ConstInfo
{
	int value;

	public String toString()
	{
		return String.valueOf(value);
	}
}
