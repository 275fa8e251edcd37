/*
 * Drives JavaFileInfo.parse over AgoEditBuffer text and checks the package, imports, classes,
 * methods, fields, start lines and inner classes it collects. It also checks how the parser
 * recovers from a bad statement, a missing brace and an unclosed class, and which status and
 * errors it reports. JavaFileInfo.getStatus and getErrors are static and are read right after the
 * parse they describe, so they must not be read across another parse. The last test edits an
 * implements clause with ParseTreeHelper and parses the result again.
 */
package com.syrorio.des.impl.jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;

import com.syrorio.rt.util.AgoEditBuffer;

import org.junit.Test;

public class JavaFileInfoTest
{
	private static final String SOURCE =
		"package demo.app;\n" +
		"\n" +
		"import java.util.Vector;\n" +
		"import java.io.*;\n" +
		"\n" +
		"/** Holds names. */\n" +
		"public class Names extends Base implements Runnable, Serializable {\n" +
		"    private int count = 0, sizes[];\n" +
		"    class Inner { }\n" +
		"    public Names() throws IOException { super(); }\n" +
		"    public void run() {\n" +
		"        Runnable r = new Runnable() { public void run() { } };\n" +
		"        for (int i = 0; i < 3; i++) count += i > 1 ? (int) 2L : 1;\n" +
		"    }\n" +
		"    static String[] list(String a, int b) { return null; }\n" +
		"}\n" +
		"interface Shape extends Cloneable { int area(); }\n";

	/**
	 * Wraps the text in an AgoEditBuffer so each test can pass a plain string.
	 */
	private static JavaFileInfo parse(String text) throws Exception
	{
		return JavaFileInfo.parse(new AgoEditBuffer(text));
	}

	@Test
	public void parsesClassesMethodsFieldsAndImports() throws Exception
	{
		JavaFileInfo fi = parse(SOURCE);
		assertNotNull(fi);
		assertEquals("demo.app", fi.getPackage().getName().toString());
		JavaImportInfo[] imports = fi.getImports();
		assertEquals(2, imports.length);
		assertEquals("java.io.*", imports[1].getImportName().toString());

		JavaClassInfo[] classes = fi.getClasses();
		assertEquals(2, classes.length);
		JavaClassInfo names = classes[0];
		assertEquals("Names", names.getName());
		assertEquals(7, names.getStartLine());
		assertEquals("Base", names.getSuperclasses().getSuperclassNames()[0].toString());
		assertEquals(2, names.getInterfaces().getInterfaceNames().length);

		JavaMethodInfo[] methods = names.getMethods();
		// The constructor, run and list; the run inside the anonymous class is not a method of
		// Names.
		assertEquals(3, methods.length);
		assertEquals("run", methods[1].getName());
		assertEquals("list", methods[2].getName());
		assertEquals("list(String,int)", ParseTreeHelper.toPrettyString(methods[2]));
		assertEquals(15, methods[2].getStartLine());

		JavaFieldDeclInfo[] fields = names.getFields();
		// "int count = 0, sizes[]" is one declaration with two declarators, so one field entry
		// whose type is int even though sizes is an array.
		assertEquals(1, fields.length);
		assertEquals("int", fields[0].getType().toString());

		assertTrue(classes[1].isInterface());
		assertEquals("Shape", classes[1].getName());
		// the member class and the anonymous class
		assertEquals(2, names.getInnerClasses().length);
		// Names, Shape, the member class Inner and the anonymous Runnable.
		assertEquals(4, fi.getAllClassNames().length);
		// Read last, after the only parse of this test, since the status is static.
		assertEquals(Parser.STATUS_OK, JavaFileInfo.getStatus());
	}

	@Test
	public void recoversFromAnErrorInAMethodAndReportsItsLine() throws Exception
	{
		JavaFileInfo fi = parse(
			"class Broken {\n" +
			"    void f() {\n" +
			"        int x = ;\n" +
			"    }\n" +
			"    public void g() { }\n" +
			"}\n");
		JavaParserException[] errors = JavaFileInfo.getErrors();
		assertEquals(1, errors.length);
		assertEquals(3, errors[0].getLineNum());
		assertEquals(Parser.STATUS_STMT_ERRS, JavaFileInfo.getStatus());
		// the rest of the class is still read
		assertNotNull(fi);
		JavaMethodInfo[] methods = fi.getClasses()[0].getMethods();
		assertEquals("g", methods[methods.length - 1].getName());
	}

	@Test
	public void methodMissingItsBraceIsClosedBeforeTheNextMethod() throws Exception
	{
		JavaFileInfo fi = parse(
			"class X {\n" +
			"    void f() {\n" +
			"        int a = 1;\n" +
			"    public void g() { }\n" +
			"}\n");
		assertEquals(4, JavaFileInfo.getErrors()[0].getLineNum());
		JavaMethodInfo[] methods = fi.getClasses()[0].getMethods();
		assertEquals(2, methods.length);
		assertEquals("g", methods[1].getName());
		assertEquals(4, methods[1].getStartLine());
	}

	@Test
	public void reparseReplacesTheClassesOfTheOldText() throws Exception
	{
		JavaFileInfo fi = parse("class A { }\n");
		// reparse returns true here and the classes of the old text are dropped, not added to.
		assertTrue(fi.reparse(new AgoEditBuffer("class B { }\n")));
		assertEquals(1, fi.getClasses().length);
		assertEquals("B", fi.getClasses()[0].getName());
	}

	@Test
	public void unterminatedStringIsReportedWithItsLine() throws Exception
	{
		try
		{
			// A lexical error is thrown, not collected, so reaching fail() means no exception was
			// raised.
			parse("class S {\n  String s = \"open;\n}\n");
			fail();
		}
		catch (JavaParserException e)
		{
			assertEquals("Unterminated string on line 2", e.getMessage());
			assertEquals(2, e.getLineNum());
		}
	}

	@Test
	public void unclosedClassAtEndOfInputIsClosed() throws Exception
	{
		// The class brace is never closed; the parser closes it at end of input and reports
		// method-level errors.
		JavaFileInfo fi = parse("class Open {\n    void f() { }\n");
		assertNotNull(fi);
		assertEquals("Open", fi.getClasses()[0].getName());
		assertEquals(Parser.STATUS_METHOD_ERRS, JavaFileInfo.getStatus());
	}

	@Test(expected = JavaParserException.class)
	public void textThatIsNoCompilationUnitIsRefused() throws Exception
	{
		// Text that cannot start a compilation unit throws rather than returning a partial result.
		parse("}}} class");
	}

	@Test
	public void replacingEveryInterfaceLeavesAnImplementsClauseThatParses() throws Exception
	{
		// Each interface sits on its own line after "implements", so removing both of them and
		// adding C must leave a well-formed clause with no stray comma.
		AgoEditBuffer buf = new AgoEditBuffer("class X\n\timplements A,\n\tB {\n}\n");
		ParseTreeHelper h = ParseTreeHelper.createParseTreeHelper(buf);
		h.addInterfaces(new String[] { "C" });
		h.removeInterfaces(new String[] { "A", "B" });
		// Edits are held until commit, which writes them into buf; only then does buf.toString()
		// show them.
		h.commit();
		assertEquals(1, parse(buf.toString()).getClasses()[0].getInterfaces().getInterfaceNames().length);
		assertEquals(Parser.STATUS_OK, JavaFileInfo.getStatus());
	}
}
