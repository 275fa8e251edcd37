package com.syrorio.shr.resourceloader;

/**
 * Turns class names into the names of their class files in a jar and back.
 */
public class PvResourceRetriever
{
	/** "a.b.C" gives "a/b/C.class". */
	public static String classNameToResourceName(String className)
	{
		return className.replace('.', '/') + ".class";
	}
}
