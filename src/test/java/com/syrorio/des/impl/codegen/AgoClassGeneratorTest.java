/*
 * Checks that AgoClassGenerator compiles Java sources written into a per-test CompileCache, with
 * both the external "javac" and the in-process "SunJavacInProc" compiler, and that each compile
 * error comes back with its source line and file. It also checks that CompilerOutputParser picks
 * only errors out of javac's text output. The COMPILER preferences are global, so setUp sets them
 * back to javac before every test; a test that switches the compiler therefore cannot affect the
 * tests after it.
 */
package com.syrorio.des.impl.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.Preferences;
import com.syrorio.shr.util.CompileCache;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

public class AgoClassGeneratorTest
{
	/**
	 * A new cache in a fresh temporary folder for each test, so the class files of one test never
	 * satisfy another.
	 */
	private CompileCache m_cache;

	/** the COMPILER preferences that name the JDK's javac and the shipped compiler list */
	private static void useCompiler(String name) throws Exception
	{
		AgMetaData prefs = Preferences.getPreferences("COMPILER");
		prefs.setValue("COMPILER", name);
		// Points the compiler folder at the bin folder of the Java installation running the tests,
		// so no separate JDK has to be configured.
		prefs.setValue("CompilerDir", new File(System.getProperty("java.home"), "bin").getPath());
		prefs.setValue("CompilerOptions",
			new File(AgoClassGeneratorTest.class.getClassLoader().getResource("CompilerOptions.meta").toURI()).getPath());
		prefs.setValue("CompilerFlags", "");
	}

	@Before
	public void setUp() throws Exception
	{
		useCompiler("javac");
		m_cache = new CompileCache(Files.createTempDirectory("cgcache").toFile().getPath());
	}

	private File source(String className, String text) throws Exception
	{
		// Writes the source where the cache expects the class's Java file, creating the package
		// folders first because the cache folder starts empty.
		File f = new File(m_cache.getJavaFile(className));
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	@Test
	public void compilesWithTheJdkCompilerIntoTheCache() throws Exception
	{
		File src = source("p.Good", "package p;\npublic class Good {\n\tint f() { return 1; }\n}\n");
		File cls = new AgoClassGenerator(m_cache).compileJavaFile(src, "p.Good", 0, null, null);
		// The class file is expected below the cache's classes folder by package path, so p.Good
		// becomes p/Good.class.
		assertEquals(new File(m_cache.getClassesDir(), "p/Good.class"), cls);
		assertTrue(cls.isFile());
	}

	@Test
	public void compileErrorIsMappedBackToItsLine() throws Exception
	{
		File src = source("p.Bad", "package p;\npublic class Bad {\n\tint f() {\n\t\treturn \"x\";\n\t}\n}\n");
		AgoClassGenerator gen = new AgoClassGenerator(m_cache);
		try
		{
			gen.compileJavaFile(src, "p.Bad", 0, null, null);
			fail();
		}
		catch (AgoException e)
		{
			assertTrue(e.getMessage(), e.getMessage().indexOf("incompatible types") >= 0);
		}
		// Unlike compileJavaFile, compileJavaFiles returns the errors instead of throwing, and the
		// reported file name has no ".java" suffix.
		AgoCompilerError[] errors = gen.compileJavaFiles(new File[] { src }, null, null, 0);
		assertEquals(1, errors.length);
		assertEquals("4", errors[0].m_line);
		assertEquals(src.getPath(), errors[0].m_faultyJavaFileName + ".java");
	}

	@Test
	public void compilerInsideTheToolReportsTheSameErrors() throws Exception
	{
		useCompiler("SunJavacInProc");
		File src = source("p.Bad2", "package p;\nclass Bad2 {\n\tvoid f() { g(); }\n}\n");
		AgoCompilerError[] errors = new AgoClassGenerator(m_cache).compileJavaFiles(new File[] { src }, null, null, 0);
		assertEquals(1, errors.length);
		assertEquals("3", errors[0].m_line);
	}

	@Test
	public void outputParserSkipsWarningsAndNotes() throws Exception
	{
		CompilerOutputParser p = new CompilerOutputParser("javac", new StringReader(
			"Note: X.java uses unchecked or unsafe operations.\n" +
			"/tmp/X.java:7: warning: [deprecation] f() has been deprecated\n" +
			"/tmp/X.java:12: error: ';' expected\n"), null);
		AgoCompilerError e = p.findNextError();
		assertEquals("12", e.m_line);
		assertEquals("';' expected", e.m_errorMessage);
		assertEquals("/tmp/X", e.m_faultyJavaFileName);
		assertEquals(null, p.findNextError());
	}
}
