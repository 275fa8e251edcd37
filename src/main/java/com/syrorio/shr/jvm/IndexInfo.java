/*
 * Holds one constant-pool index; toString prints it inside square brackets.
 */
package com.syrorio.shr.jvm;

class IndexInfo extends ConstInfo
{
	int index;

	public String toString()
	{
		return ("[" + String.valueOf(index) + "]");
	}
}
