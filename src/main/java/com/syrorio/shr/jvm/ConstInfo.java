package com.syrorio.shr.jvm;

/**
 * One entry of a class file's constant pool; tag is its CONSTANT_ kind (see JVM).
 */
public abstract class ConstInfo
{
	/**
	 * One of the CONSTANT_ values in JVM, e.g. CONSTANT_Utf8 = 1.
	 */
	public byte tag;
}
