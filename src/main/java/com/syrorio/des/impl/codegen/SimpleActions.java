/*
 * Holds one int constant, zero, named the same as its class.
 */
package com.syrorio.des.impl.codegen;

public class SimpleActions
{
	
	public static final int SimpleActions = 0;

}
