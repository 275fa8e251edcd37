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
		File genDir = null;
		try {
			// The class files of the interface and the types it names, as its loader has them
			classDir = Files.createTempDirectory("rmi2iiop").toFile();
			Set done = new HashSet();
			dumpClass(cls, classDir, done);

			StringBuffer cp = new StringBuffer(classDir.getAbsolutePath());
			addLoaderPath(cls.getClassLoader(), cp);
			// The generator reads org.omg.CORBA and javax.rmi.CORBA as class files too; callers may
			// have pointed java.class.path at the compiled classes only.
			addCodeSource(org.omg.CORBA.Object.class, cp);
			addCodeSource(javax.rmi.CORBA.Stub.class, cp);
			cp.append(File.pathSeparator).append(System.getProperty("java.class.path"));

			Vector args = new Vector();
			String[] options = generator.getGeneratorOptions();
			for (int i = 0; i < options.length; i++)
				args.addElement(options[i]);
			args.addElement("-keep");
			args.addElement("-Xnocompile");
			args.addElement("-classpath");
			args.addElement(cp.toString());
			genDir = Files.createTempDirectory("rmi2iiop").toFile();
			args.addElement("-d");
			args.addElement(genDir.getAbsolutePath());
			// With -poa the tie of a remote interface is made too, as XPOATie: the generator makes
			// ties of classes only, so it is given an abstract class that implements the interface
			// alone, and its tie is renamed to serve the interface
			boolean poa = java.util.Arrays.asList(options).contains("-poa");
			String target = cls.getName() + "POATieTarget";
			if (poa && cls.isInterface())
			{
				org.objectweb.asm.ClassWriter w = new org.objectweb.asm.ClassWriter(0);
				w.visit(org.objectweb.asm.Opcodes.V1_8, org.objectweb.asm.Opcodes.ACC_PUBLIC | org.objectweb.asm.Opcodes.ACC_ABSTRACT,
					target.replace('.', '/'), null, "java/lang/Object", new String[] { cls.getName().replace('.', '/') });
				File f = new File(classDir, target.replace('.', '/') + ".class");
				f.getParentFile().mkdirs();
				Files.write(f.toPath(), w.toByteArray());
				args.addElement(target);
			}
			args.addElement(cls.getName());

			ByteArrayOutputStream messages = new ByteArrayOutputStream();
			org.glassfish.rmic.Main rmic = new org.glassfish.rmic.Main(messages, "rmic");
			boolean ok = rmic.compile((String[]) args.toArray(new String[args.size()]));
			if (!ok) {
				System.err.print(messages.toString());
				return false;
			}
			String tie = "_" + cls.getName().substring(cls.getName().lastIndexOf('.') + 1) + "_Tie.java";
			collectSources(genDir, "", outDir, tie, generatedFiles);
			if (poa)
			{
				String simple = cls.getName().substring(cls.getName().lastIndexOf('.') + 1);
				String pkg = cls.getName().substring(0, cls.getName().length() - simple.length());
				File poaTie = new File(outDir, (pkg + simple).replace('.', '/') + "POATie.java");
				String text = "package " + pkg.replaceAll("\\.$", "") + ";\n\npublic class " + simple + "POATie extends _" + simple + "_Tie\n{\n}\n";
				if (pkg.isEmpty())
					text = text.substring(text.indexOf("public"));
				if (cls.isInterface())
				{
					String targetTie = "_" + simple + "POATieTarget_Tie";
					text = new String(Files.readAllBytes(new File(genDir, (pkg.replace('.', '/')) + targetTie + ".java").toPath()), "UTF-8")
						.replace(targetTie, simple + "POATie").replace(simple + "POATieTarget", simple);
				}
				Files.write(poaTie.toPath(), text.getBytes("UTF-8"));
				generatedFiles.addElement(poaTie);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (classDir != null)
				delete(classDir);
			if (genDir != null)
				delete(genDir);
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
			byte[] bytes = in.readAllBytes();
			if (done.size() > 1 && !cls.isInterface() && java.rmi.Remote.class.isAssignableFrom(cls))
				bytes = withRemoteInterfaces(bytes, cls);
			out.write(bytes);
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

	/**
	 * The class file of a superclass of the class compiled, naming as its own the remote
	 * interfaces it inherits: the generator takes each remote class of the chain for an
	 * implementation and wants its remote interfaces named on it.
	 */
	private static byte[] withRemoteInterfaces(byte[] bytes, Class cls)
	{
		final Set names = new java.util.LinkedHashSet();
		for (Class c = cls; c != null; c = c.getSuperclass()) {
			Class[] ifaces = c.getInterfaces();
			for (int i = 0; i < ifaces.length; i++) {
				if (java.rmi.Remote.class.isAssignableFrom(ifaces[i]))
					names.add(ifaces[i].getName().replace('.', '/'));
			}
		}
		org.objectweb.asm.ClassReader reader = new org.objectweb.asm.ClassReader(bytes);
		org.objectweb.asm.ClassWriter writer = new org.objectweb.asm.ClassWriter(0);
		reader.accept(new org.objectweb.asm.ClassVisitor(org.objectweb.asm.Opcodes.ASM9, writer) {
			public void visit(int version, int access, String name, String signature, String superName, String[] interfaces)
			{
				Set all = new java.util.LinkedHashSet(java.util.Arrays.asList(interfaces));
				all.addAll(names);
				super.visit(version, access, name, null, superName, (String[]) all.toArray(new String[all.size()]));
			}
		}, 0);
		return writer.toByteArray();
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

	private static void addCodeSource(Class cls, StringBuffer cp)
	{
		java.security.CodeSource src = cls.getProtectionDomain().getCodeSource();
		if (src != null && src.getLocation() != null && "file".equals(src.getLocation().getProtocol())) {
			try {
				cp.append(File.pathSeparator).append(new File(src.getLocation().toURI()).getAbsolutePath());
			} catch (java.net.URISyntaxException e) {
			}
		}
	}

	/**
	 * Copies the sources generated below 'dir' to 'outDir' and adds them: the stubs and the tie
	 * of the class compiled (named 'tie'), not the ties the generator makes for its superclasses.
	 */
	private static void collectSources(File dir, String rel, File outDir, String tie, Vector files) throws IOException
	{
		File[] list = dir.listFiles();
		if (list == null)
			return;
		for (int i = 0; i < list.length; i++) {
			String name = rel + list[i].getName();
			if (list[i].isDirectory()) {
				collectSources(list[i], name + "/", outDir, tie, files);
			} else if (name.endsWith(".java") && (!name.endsWith("_Tie.java") || list[i].getName().equals(tie))) {
				File f = new File(outDir, name);
				f.getParentFile().mkdirs();
				Files.copy(list[i].toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				files.addElement(f);
			}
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
