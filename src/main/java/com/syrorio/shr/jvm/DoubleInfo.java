/*
 * Holds a double constant; toString prints its value as decimal text.
 */
package com.syrorio.shr.jvm;

class DoubleInfo extends ConstInfo
{
	double value;

	public String toString()
	{
		return String.valueOf(value);
	}
}
