/*
 * Holds a member reference's class index and name-and-type index, printed as "[class,
 * nameAndType]".
 */
package com.syrorio.shr.jvm;

public class RefInfo extends ConstInfo
{
	public int classIndex;
	public int nameAndTypeIndex;

	public String toString()
	{
		return "[" + String.valueOf(classIndex) + ", " + nameAndTypeIndex + "]";
	}
}
