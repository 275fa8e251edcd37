package com.syrorio.shr.jspcompiler;

import java.io.File;
import java.util.List;

/**
 * Makes the JSP compilers of the deployers.
 */
public class JSPCUtil
{
	/**
	 * A compiler for the pages below jspBaseDir (where include directives are found).
	 *
	 * @param loader the loader of the web application's classes
	 */
	public static JSPCompilerBase createJSPCompiler(File jspBaseDir, ClassLoader loader, File webxml)
	{
		// A new compiler on every call; nothing is cached here.
		return new JSPCompilerBase(jspBaseDir, loader, webxml);
	}

	/**
	 * A compiler for the pages of a WAR exploded at jspBaseDir.
	 *
	 * @param libJars the names of the jars in WEB-INF/lib
	 * @param webxml the web application's descriptor
	 */
	public static JSPCompilerBase createJSPCompiler(File jspBaseDir, ClassLoader loader, List libJars, File webxml)
	{
		return new JSPCompilerBase(jspBaseDir, loader, webxml);
	}
}
