/*
 * Holds a float constant; toString prints its value as decimal text.
 */
package com.syrorio.shr.jvm;

class FloatInfo extends ConstInfo
{
	float value;

	public String toString()
	{
		return String.valueOf(value);
	}
}
