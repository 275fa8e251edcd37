// Stand-in for the maker's ORB tool class com.syrorio.jbroker.tools.rmi2iiop.Main (not served by
// any registry). It hands the generation of IIOP stub sources to glassfish-corba's rmic
// (org.glassfish.corba:rmic), which reads the class files.
package com.syrorio.jbroker.tools.rmi2iiop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * Generates the IIOP stub sources of a remote interface.
 */
public class Main
{
	public Main()
	{
	}

	/**
	 * Generates the stub sources of cls into the directory params.get("d") and adds each
	 * generated source File to generatedFiles.
	 *
	 * @return whether the generation succeeded
	 */
	public static boolean compile(Class cls, CodeGenerator generator, Hashtable params, Vector generatedFiles)
	{
		File outDir = new File((String) params.get("d"));
		outDir.mkdirs();
		File classDir = null;
		try {
			// The class files of the interface and the types it names, as its loader has them
			classDir = Files.createTempDirectory("rmi2iiop").toFile();
			Set done = new HashSet();
			dumpClass(cls, classDir, done);

			StringBuffer cp = new StringBuffer(classDir.getAbsolutePath());
			addLoaderPath(cls.getClassLoader(), cp);
			cp.append(File.pathSeparator).append(System.getProperty("java.class.path"));

			Vector args = new Vector();
			String[] options = generator.getGeneratorOptions();
			for (int i = 0; i < options.length; i++)
				args.addElement(options[i]);
			args.addElement("-keep");
			args.addElement("-Xnocompile");
			args.addElement("-classpath");
			args.addElement(cp.toString());
			args.addElement("-d");
			args.addElement(outDir.getAbsolutePath());
			args.addElement(cls.getName());

			long start = System.currentTimeMillis() - 1000;
			ByteArrayOutputStream messages = new ByteArrayOutputStream();
			org.glassfish.rmic.Main rmic = new org.glassfish.rmic.Main(messages, "rmic");
			boolean ok = rmic.compile((String[]) args.toArray(new String[args.size()]));
			if (!ok) {
				System.err.print(messages.toString());
				return false;
			}
			collectSources(outDir, start, generatedFiles);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (classDir != null)
				delete(classDir);
		}
	}

	private static void dumpClass(Class cls, File dir, Set done) throws IOException
	{
		while (cls != null && cls.isArray())
			cls = cls.getComponentType();
		if (cls == null || cls.isPrimitive() || !done.add(cls))
			return;
		ClassLoader loader = cls.getClassLoader();
		if (loader == null)
			return;
		String name = cls.getName().replace('.', '/') + ".class";
		InputStream in = loader.getResourceAsStream(name);
		if (in == null)
			return;
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(f);
		try {
			in.transferTo(out);
		} finally {
			out.close();
			in.close();
		}
		dumpClass(cls.getSuperclass(), dir, done);
		Class[] ifaces = cls.getInterfaces();
		for (int i = 0; i < ifaces.length; i++)
			dumpClass(ifaces[i], dir, done);
		if (cls.isInterface()) {
			Method[] methods = cls.getMethods();
			for (int i = 0; i < methods.length; i++) {
				dumpClass(methods[i].getReturnType(), dir, done);
				Class[] types = methods[i].getParameterTypes();
				for (int j = 0; j < types.length; j++)
					dumpClass(types[j], dir, done);
				types = methods[i].getExceptionTypes();
				for (int j = 0; j < types.length; j++)
					dumpClass(types[j], dir, done);
			}
		}
	}

	private static void addLoaderPath(ClassLoader loader, StringBuffer cp)
	{
		for (; loader != null; loader = loader.getParent()) {
			if (loader instanceof URLClassLoader) {
				URL[] urls = ((URLClassLoader) loader).getURLs();
				for (int i = 0; i < urls.length; i++) {
					if ("file".equals(urls[i].getProtocol()))
						cp.append(File.pathSeparator).append(new File(urls[i].getPath()).getAbsolutePath());
				}
			}
		}
	}

	private static void collectSources(File dir, long since, Vector files)
	{
		File[] list = dir.listFiles();
		if (list == null)
			return;
		for (int i = 0; i < list.length; i++) {
			if (list[i].isDirectory())
				collectSources(list[i], since, files);
			else if (list[i].getName().endsWith(".java") && list[i].lastModified() >= since)
				files.addElement(list[i]);
		}
	}

	private static void delete(File f)
	{
		File[] list = f.listFiles();
		if (list != null) {
			for (int i = 0; i < list.length; i++)
				delete(list[i]);
		}
		f.delete();
	}
}
