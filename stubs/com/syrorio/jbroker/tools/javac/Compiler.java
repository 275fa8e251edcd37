// Stand-in for the maker's ORB tool class com.syrorio.jbroker.tools.javac.Compiler (not served
// by any registry): compiles generated stub sources, handing the work to the JDK's compiler
// (javax.tools).
package com.syrorio.jbroker.tools.javac;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Compiles Java sources with the options of a command table: "d" (a String or String[]) is the
 * output folder, and "-classpath" (or "-cp") the class path.
 */
public class Compiler
{
	public Compiler()
	{
	}

	/**
	 * Compiles the source Files (or paths) of 'files'.
	 *
	 * @return whether every source compiled
	 */
	public boolean compile(Hashtable params, Vector files)
	{
		if (files.isEmpty())
			return true;
		Vector args = new Vector();
		args.addElement("-nowarn");
		Object d = params.get("d");
		if (d instanceof String[])
			d = ((String[]) d)[0];
		if (d != null) {
			new File((String) d).mkdirs();
			args.addElement("-d");
			args.addElement(d);
		}
		Object cp = params.get("-classpath");
		if (cp == null)
			cp = params.get("-cp");
		if (cp != null) {
			args.addElement("-classpath");
			// The stubs name org.omg.CORBA and javax.rmi.CORBA; callers may have pointed
			// java.class.path at the compiled classes only.
			args.addElement(cp + File.pathSeparator + codeSource(org.omg.CORBA.Object.class) + File.pathSeparator
					+ codeSource(javax.rmi.CORBA.Stub.class) + File.pathSeparator + System.getProperty("java.class.path"));
		}
		for (int i = 0; i < files.size(); i++)
			args.addElement(files.elementAt(i).toString());
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		return javac.run(null, null, null, (String[]) args.toArray(new String[args.size()])) == 0;
	}

	private static String codeSource(Class cls)
	{
		try {
			return new File(cls.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath();
		} catch (Exception e) {
			return "";
		}
	}
}
