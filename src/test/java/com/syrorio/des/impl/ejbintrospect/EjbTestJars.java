package com.syrorio.des.impl.ejbintrospect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Builds the small EJB jars the tests work on: compiles bean sources with the JDK's compiler
 * (against the EJB API on the test class path) and packs the classes with the given entries.
 */
public class EjbTestJars
{
	/** Compiles 'sources' (class name -> source text) into a new folder below 'dir'. */
	public static File compile(File dir, Map<String, String> sources) throws IOException
	{
		// Sources and classes go to new folders of their own, so several compiles below one dir do
		// not overwrite each other.
		File src = Files.createTempDirectory(dir.toPath(), "src").toFile();
		File out = Files.createTempDirectory(dir.toPath(), "cls").toFile();
		List<String> args = new ArrayList<String>();
		// Only errors count here. err is shown only when compilation fails.
		args.add("-nowarn");
		args.add("-d");
		args.add(out.getPath());
		args.add("-cp");
		// the EJB API by where its classes are, as a forked test JVM's class path may be a
		// manifest-only jar
		String ejbApi;
		try {
			ejbApi = new File(javax.ejb.EJBObject.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		} catch (java.net.URISyntaxException e) {
			throw new IOException(e);
		}
		// The EJB API path comes first, then the test's own class path.
		args.add(ejbApi + File.pathSeparator + System.getProperty("java.class.path"));
		for (Map.Entry<String, String> e : sources.entrySet())
		{
			// Class name "p.Name" becomes the file p/Name.java, which javac requires for a public
			// type.
			File f = new File(src, e.getKey().replace('.', '/') + ".java");
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), e.getValue().getBytes(StandardCharsets.UTF_8));
			args.add(f.getPath());
		}
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// With null streams javac uses the system ones, except that diagnostics go to err and so
		// end up in the exception message.
		if (javac.run(null, null, err, args.toArray(new String[0])) != 0)
			throw new IOException("compile failed: " + err);
		return out;
	}

	/** Packs the class files below 'classes' and the given entries (name -> bytes) into 'jar'. */
	public static File jar(File jar, File classes, Map<String, byte[]> entries) throws IOException
	{
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		try
		{
			// Either argument may be null. Class files are packed before the given entries, and a
			// name present in both makes putNextEntry throw ZipException.
			if (classes != null)
				addDir(out, classes, "");
			if (entries != null)
				for (Map.Entry<String, byte[]> e : entries.entrySet())
				{
					out.putNextEntry(new JarEntry(e.getKey()));
					out.write(e.getValue());
					out.closeEntry();
				}
		}
		finally
		{
			// Closing in finally also closes the file when a write fails.
			out.close();
		}
		return jar;
	}

	private static void addDir(JarOutputStream out, File dir, String prefix) throws IOException
	{
		// listFiles gives null for a folder it cannot read, and the loop then skips it.
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
		{
			if (files[i].isDirectory())
				addDir(out, files[i], prefix + files[i].getName() + "/");
			else
			{
				// Entry names are relative to the classes folder and use '/' on every platform:
				// classes/p/A.class becomes p/A.class.
				out.putNextEntry(new JarEntry(prefix + files[i].getName()));
				out.write(Files.readAllBytes(files[i].toPath()));
				out.closeEntry();
			}
		}
	}

	/** The source of a remote interface, a home interface and a stateless bean in package 'pkg'. */
	public static Map<String, String> sessionBean(String pkg, String name, String homeCreate, String remoteMethod)
	{
		Map<String, String> m = new java.util.LinkedHashMap<String, String>();
		// The remote interface adds "throws java.rmi.RemoteException" itself, so remoteMethod must
		// carry no throws clause.
		m.put(pkg + "." + name, "package " + pkg + ";\npublic interface " + name
			+ " extends javax.ejb.EJBObject {\n  " + remoteMethod + " throws java.rmi.RemoteException;\n}\n");
		m.put(pkg + "." + name + "Home", "package " + pkg + ";\npublic interface " + name
			+ "Home extends javax.ejb.EJBHome {\n  " + homeCreate + ";\n}\n");
		// "String greet(String name)" becomes "public String greet(String name) { return null; }".
		// The method needs a return type, one space, a name and a parameter list, and since it
		// returns null the type must be a reference type.
		String impl = remoteMethod.replaceFirst("^(\\S+) (\\w+)\\((.*)\\)$", "public $1 $2($3) { return null; }");
		m.put(pkg + "." + name + "Bean", "package " + pkg + ";\npublic class " + name
			+ "Bean implements javax.ejb.SessionBean {\n  public " + name + "Bean() {}\n  " + impl
			+ "\n  public void ejbCreate() {}\n  public void ejbActivate() {}\n  public void ejbPassivate() {}\n"
			+ "  public void ejbRemove() {}\n  public void setSessionContext(javax.ejb.SessionContext c) {}\n}\n");
		return m;
	}

	/** An ejb-jar.xml with one stateless session bean, an env entry, a role and a transaction. */
	public static String sessionXml(String pkg, String name, String transAttr)
	{
		// The method-name "*" applies the permission and the transaction to every method of the
		// bean. transAttr is inserted as given, e.g. "Required".
		return "<?xml version=\"1.0\"?>\n"
			+ "<!DOCTYPE ejb-jar PUBLIC \"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 1.1//EN\" \"http://java.sun.com/j2ee/dtds/ejb-jar_1_1.dtd\">\n"
			+ "<ejb-jar>\n  <enterprise-beans>\n    <session>\n"
			+ "      <ejb-name>" + name + "</ejb-name>\n"
			+ "      <home>" + pkg + "." + name + "Home</home>\n"
			+ "      <remote>" + pkg + "." + name + "</remote>\n"
			+ "      <ejb-class>" + pkg + "." + name + "Bean</ejb-class>\n"
			+ "      <session-type>Stateless</session-type>\n"
			+ "      <transaction-type>Container</transaction-type>\n"
			+ "      <env-entry>\n        <env-entry-name>greeting</env-entry-name>\n"
			+ "        <env-entry-type>java.lang.String</env-entry-type>\n"
			+ "        <env-entry-value>Hi</env-entry-value>\n      </env-entry>\n"
			+ "    </session>\n  </enterprise-beans>\n"
			+ "  <assembly-descriptor>\n    <security-role><role-name>user</role-name></security-role>\n"
			+ "    <method-permission><role-name>user</role-name>\n"
			+ "      <method><ejb-name>" + name + "</ejb-name><method-name>*</method-name></method>\n"
			+ "    </method-permission>\n    <container-transaction>\n"
			+ "      <method><ejb-name>" + name + "</ejb-name><method-name>*</method-name></method>\n"
			+ "      <trans-attribute>" + transAttr + "</trans-attribute>\n"
			+ "    </container-transaction>\n  </assembly-descriptor>\n</ejb-jar>\n";
	}

	/** Builds an EJB jar with one session bean below 'dir'. */
	public static File ejbJar(File dir, String jarName, String pkg, String name, String homeCreate,
							  String remoteMethod, String transAttr) throws IOException
	{
		File classes = compile(dir, sessionBean(pkg, name, homeCreate, remoteMethod));
		Map<String, byte[]> entries = new java.util.LinkedHashMap<String, byte[]>();
		entries.put("META-INF/ejb-jar.xml", sessionXml(pkg, name, transAttr).getBytes(StandardCharsets.UTF_8));
		return jar(new File(dir, jarName), classes, entries);
	}
}
