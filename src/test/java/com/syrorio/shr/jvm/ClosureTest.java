/*
 * A class-level setup compiles five small sources with the platform Java compiler into the shared
 * directory g_classes. In them Main uses Helper, Helper extends Base, implements Runnable and
 * calls q.Far, and nothing uses Lone. The tests check the references read from one class file, and
 * Closure's transitive set of classes taken from a directory or from a jar. Other tests cover an
 * excluded package, a jar whose path holds a space, and a referenced class that cannot be found.
 * The jars are written into the same temporary directory as g_classes.
 */
package com.syrorio.shr.jvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrorio.shr.resourceloader.PvResourceRetrieverCache;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;

public class ClosureTest
{
	/**
	 * Set once by compile and only read by the tests.
	 */
	private static File g_classes;

	@BeforeClass
	public static void compile() throws Exception
	{
		File dir = Files.createTempDirectory("closure").toFile();
		File src = new File(dir, "src");
		new File(src, "p").mkdirs();
		write(new File(src, "p/Main.java"),
			"package p;\npublic class Main { Helper h; public static void main(String[] a) { System.out.println(\"n=\" + a.length); new Helper().go(); } }\n");
		write(new File(src, "p/Helper.java"),
			"package p;\nclass Helper extends Base implements Runnable { public void run() { } void go() { q.Far.x(); } }\n");
		write(new File(src, "p/Base.java"), "package p;\nclass Base { }\n");
		write(new File(src, "p/Lone.java"), "package p;\nclass Lone { }\n");
		new File(src, "q").mkdirs();
		write(new File(src, "q/Far.java"), "package q;\npublic class Far { public static void x() { } }\n");
		g_classes = new File(dir, "classes");
		g_classes.mkdirs();
		// getSystemJavaCompiler returns null when the runtime has no compiler, so this setup needs
		// a JDK; a return code of 0 means every source compiled.
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", g_classes.getPath(),
			new File(src, "p/Main.java").getPath(), new File(src, "p/Helper.java").getPath(),
			new File(src, "p/Base.java").getPath(), new File(src, "p/Lone.java").getPath(),
			new File(src, "q/Far.java").getPath());
		assertEquals(0, rc);
	}

	private static void write(File f, String text) throws Exception
	{
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	@Test
	public void listsTheClassesAClassFileReferences() throws Exception
	{
		DataInputStream in = new DataInputStream(new FileInputStream(new File(g_classes, "p/Helper.class")));
		// The set holds internal, slash-separated names and includes the class's own name.
		Set refs = ClassReferences.getReferencedClasses(in);
		in.close();
		assertTrue(refs.containsAll(Arrays.asList(new String[] {
			"p/Helper", "p/Base", "java/lang/Runnable", "q/Far" })));
		// References run one way only: Main uses Helper, but Helper's class file does not name
		// Main.
		assertTrue(!refs.contains("p/Main"));
	}

	@Test
	public void closureOfAClassInADirectory() throws Exception
	{
		Closure c = new Closure();
		// Closure takes and returns dotted names. The exact-set comparison shows that platform
		// classes such as Runnable and String are not in the result, and that the unreferenced
		// Lone is not either.
		Set s = c.getReferencedClasses(Arrays.asList(new String[] { "p.Main" }),
			PvResourceRetrieverCache.getDirResourceRetriever(g_classes, null, true));
		assertEquals(new TreeSet(Arrays.asList(new String[] { "p.Main", "p.Helper", "p.Base", "q.Far" })),
					 new TreeSet(s));
	}

	@Test
	public void closureOfAClassInAJarSkipsExcludedPackages() throws Exception
	{
		File jar = new File(g_classes.getParentFile(), "all.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		// q/Far.class is not put in the jar, so the closure can only succeed because package q is
		// excluded.
		String[] names = { "p/Main.class", "p/Helper.class", "p/Base.class" };
		for (int i = 0; i < names.length; i++)
		{
			out.putNextEntry(new JarEntry(names[i]));
			out.write(Files.readAllBytes(new File(g_classes, names[i]).toPath()));
		}
		out.close();
		Closure c = new Closure();
		c.setExcludedPackages(new String[] { "q" });
		try
		{
			Set s = c.getReferencedClasses(Arrays.asList(new String[] { "p.Main" }),
				PvResourceRetrieverCache.getJarResourceRetriever(jar.toURI().toURL()));
			assertEquals(new TreeSet(Arrays.asList(new String[] { "p.Main", "p.Helper", "p.Base" })),
						 new TreeSet(s));
		}
		finally
		{
			// The exclusion is cleared in finally, so a failed assertion still leaves the list
			// empty for what runs next.
			c.setExcludedPackages(new String[0]);
		}
	}

	@Test
	public void closureOfAClassInAJarInAFolderWithASpace() throws Exception
	{
		// The space in the folder name appears as %20 in the jar's URL, and the retriever must
		// still open the jar.
		File dir = new File(Files.createTempDirectory("closure").toFile(), "a folder");
		dir.mkdirs();
		File jar = new File(dir, "base.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		out.putNextEntry(new JarEntry("p/Base.class"));
		out.write(Files.readAllBytes(new File(g_classes, "p/Base.class").toPath()));
		out.close();
		Set s = new Closure().getReferencedClasses(Arrays.asList(new String[] { "p.Base" }),
			PvResourceRetrieverCache.getJarResourceRetriever(jar.toURI().toURL()));
		// Base references no other project class, so its closure is just itself.
		assertEquals(new TreeSet(Arrays.asList(new String[] { "p.Base" })), new TreeSet(s));
	}

	@Test(expected = ClassNotFoundException.class)
	public void aMissingReferencedClassStopsTheClosure() throws Exception
	{
		File dir = Files.createTempDirectory("partial").toFile();
		new File(dir, "p").mkdirs();
		// Only Main is copied, so Helper cannot be loaded and the closure stops with
		// ClassNotFoundException.
		Files.copy(new File(g_classes, "p/Main.class").toPath(), new File(dir, "p/Main.class").toPath());
		new Closure().getReferencedClasses(Arrays.asList(new String[] { "p.Main" }),
			PvResourceRetrieverCache.getDirResourceRetriever(dir, null, true));
	}
}
