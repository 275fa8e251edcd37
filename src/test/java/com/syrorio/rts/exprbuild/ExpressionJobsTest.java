/*
 * Exercises the expression library job by job: parsing with names resolved through an
 * ExprTestCaller row, syntax errors, evaluation on the row and over child rows, the text form and
 * operator list, byte serialization, and Java generation. Generation writes a small class around
 * the expression's Java text, compiles it with the JDK compiler into a temporary directory, loads
 * it and compares what it returns with the evaluator's result on the same row. As the assertions
 * show, the row's values include a = 7, b = 2.5 and s = "Hello".
 */
package com.syrorio.rts.exprbuild;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrorio.rt.util.DataCursor;
import com.syrorio.rts.expreval.ExprName;
import com.syrorio.rts.expreval.TreeExpression;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Test;

/**
 * One test for each job of the expression library, through its own entry points.
 */
public class ExpressionJobsTest
{
	@Test
	public void parseResolvesNamesThroughCaller() throws Exception
	{
		ExprTestCaller row = ExprTestCaller.row();
		TreeExpression te = row.parse("a * 2 + b");

		// The result type is expected to be 'd', as the sum holds the double b.
		assertEquals('d', te.getExpressionType());
		// Parsing asks the caller about each name, which the row records.
		assertTrue(row.asked.contains("a") && row.asked.contains("b"));
		ExprName[] names = te.getExpressionNameRefs();
		assertEquals(2, names.length);
		assertEquals("a", names[0].getName());
		// Column ids follow the row's columns: a is 0, b is 1.
		assertEquals(0, names[0].getColid());
		assertEquals(1, names[1].getColid());
	}

	@Test
	public void syntaxErrorGivesMessageIdAndPosition() throws Exception
	{
		try
		{
			ExprTestCaller.row().parse("a + (2");
			fail();
		}
		catch (ExprException e)
		{
			assertEquals(1, e.getMessageID());
			// Offset 5 is the zero-based position of the token 2 in "a + (2", the token that is
			// also reported.
			assertEquals(5, e.getOffset());
			assertEquals("2", e.getToken());
		}
	}

	@Test
	public void evaluatesOnRow() throws Exception
	{
		ExprTestCaller row = ExprTestCaller.row();
		// With a = 7 and b = 2.5: 7 * 2 + 2.5 = 16.5.
		assertEquals(Double.valueOf(16.5), row.eval("a * 2 + b"));
		TreeExpression te = row.parse("upper(s) + ' ' + format(b, '0.00')");
		assertEquals("HELLO 2.50", te.evaluateExpressionString(row, null));
		// a = 7 is in the number list, and s is expected among the values inlist takes from its
		// string, so both sides of and hold.
		assertEquals(Boolean.TRUE, row.parse("a in (1, 7, 9) and s in (inlist('x, Hello'))").evaluateExpressionBool(row, null));
	}

	@Test
	public void describesExpression() throws Exception
	{
		TreeExpression te = ExprTestCaller.row().parse("upper(s)+format(a*2+b,'0.0')");

		// The text form puts spaces around operators, parentheses around an operation that is an
		// operand of another, and double quotes around strings.
		assertEquals("upper(s) + format((a * 2) + b, \"0.0\")", te.expressionToSyntax());
		assertEquals(3, te.getExpressionNameRefs().length);
		// The + of strings is listed as CONCAT; the arithmetic inside format is not listed.
		assertArrayEquals(new String[] { "UPPER", "format", "CONCAT" }, te.getExpressionOperators(null));
	}

	@Test
	public void textOfAnInListReadsBack() throws Exception
	{
		ExprTestCaller row = ExprTestCaller.row();
		// (7 + 1) * 2 = 16, which is in (16, 3); the text of the in-list is parsed again before it
		// is evaluated.
		assertEquals(Boolean.TRUE, row.eval(row.parse("(a + 1) * 2 in (16, 3)").expressionToSyntax()));
	}

	@Test
	public void serializesAndReadsBack() throws Exception
	{
		ExprTestCaller row = ExprTestCaller.row();
		// the second holds lists of decimals and of longs
		for (String text : new String[] { "if s like 'H%' then length(s) * a else n endif",
				"n in (1.25, 2.5) and a in (7, 10000000000) and s = 'Hello'" }) {
			TreeExpression te = row.parse(text);
			// A round trip through toByteArray must keep both the text and the value.
			TreeExpression back = TreeExpression.fromByteArray(te.toByteArray());

			assertEquals(te.expressionToSyntax(), back.expressionToSyntax());
			assertEquals(te.evaluateExpression(row, null), back.evaluateExpression(row, null));
		}
	}

	@Test
	public void generatedJavaComputesSameValue() throws Exception
	{
		String[] exprs = {
			"a / 2 + l",
			"if s like 'H%' then upper(s) else ltrim(s) endif",
			"parselong('42', '0') + a",
			"length(s + 'x')",
			"-(a - 10)",
			"month(d)",
			"s like 'H%' escape '\\\\'",
			"s + ('say \"' + 'hi\"')",
		};
		for (int i = 0; i < exprs.length; i++)
		{
			// Each expression gets a fresh row, as generate sets the row's out stream.
			ExprTestCaller row = ExprTestCaller.row();
			TreeExpression te = row.parse(exprs[i]);
			// true asks for both forms: expr() from ResultJava and method() from ResultJavaMethod.
			Object gen = generate(row, te, null, true);
			Object expected = te.evaluateExpression(row, null);
			// The expression text is the assertion message, so a failure names the expression.
			assertEquals(exprs[i], expected, gen.getClass().getMethod("expr").invoke(gen));
			assertEquals(exprs[i], expected, gen.getClass().getMethod("method").invoke(gen));
		}
	}

	@Test
	public void generatedInListOfDecimals() throws Exception
	{
		ExprTestCaller row = ExprTestCaller.row();
		// Only the method form is generated here.
		Object gen = generate(row, row.parse("n in (1.25, 2.5)"), null, false);
		assertEquals(Boolean.TRUE, gen.getClass().getMethod("method").invoke(gen));
	}

	@Test
	public void generatedAggregateComputesSameValue() throws Exception
	{
		ExprTestCaller row = ExprTestCaller.row();
		TreeExpression te = row.parse("a + avg(b * 2)");
		// avg(b * 2) over the child rows' b values 2, 3 and 7 is (4 + 6 + 14) / 3 = 8, and adding
		// a = 7 gives 15.0.
		Object expected = te.evaluateExpression(row, ExprTestCaller.RowStore.parentOf(ROWS));
		// a store of its own, so the evaluator's cached result is not used; aggregates are
		// generated as a method only
		Object gen = generate(row, te, ExprTestCaller.RowStore.parentOf(ROWS), false);

		assertEquals(Double.valueOf(15.0), expected);
		assertEquals(expected, gen.getClass().getMethod("method").invoke(gen));
	}

	/**
	 * Child rows with columns a, b and s for the aggregate tests.
	 */
	private static final Object[][] ROWS = {
		{ Integer.valueOf(1), Double.valueOf(2.0), "b" },
		{ Integer.valueOf(2), Double.valueOf(3.0), "a" },
		{ Integer.valueOf(4), Double.valueOf(7.0), "c" },
	};

	/**
	 * Generates a class with the expression as "method()" (ResultJavaMethod) and, with
	 * exprForm, as "expr()" (ResultJava), compiles it and makes one on the row's values and
	 * the cursor.
	 */
	private Object generate(ExprTestCaller row, TreeExpression te, DataCursor cursor, boolean exprForm) throws Exception
	{
		// Without exprForm, expr() is compiled as returning null.
		String javaExpr = exprForm ? ResultJava.expressionToJava(te, row, null) : "null";
		ByteArrayOutputStream method = new ByteArrayOutputStream();
		// ResultJavaMethod writes the method text to the row's out stream, so pointing it at a
		// buffer captures that text for the class source.
		row.out = new PrintStream(method, true);
		ResultJavaMethod.expressionToJavaMethod(te, row, null, "m", row.out, null, row);

		// The counter gives each generated class its own name, as several are written and loaded
		// in one run.
		String cls = "Gen" + (++s_count);
		// The class keeps the row's values in vals and the cursor in cursor for the generated
		// code, and method() calls the generated m().
		String src = "import com.syrorio.rt.expr.*;\nimport com.syrorio.rt.util.*;\n"
			+ "import java.math.BigDecimal;\nimport java.sql.Date;\nimport java.sql.Time;\nimport java.sql.Timestamp;\n"
			+ "public class " + cls + " {\n\tObject[] vals;\n\tDataCursor cursor;\n"
			+ "\tpublic " + cls + "(Object[] v, DataCursor c) { vals = v; cursor = c; }\n"
			+ "\tpublic Object expr() { return " + javaExpr + "; }\n"
			+ method.toString()
			+ "\tpublic Object method() throws Exception { return m(); }\n}\n";
		File dir = Files.createTempDirectory("exprgen").toFile();
		File f = new File(dir, cls + ".java");
		FileWriter w = new FileWriter(f);
		w.write(src);
		w.close();
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		ByteArrayOutputStream diag = new ByteArrayOutputStream();
		// The compiler writes its diagnostics to diag; a non-zero return fails the test with the
		// source and the diagnostics as message.
		int rc = javac.run(null, null, diag, "-nowarn", "-cp", classPath(), "-d", dir.getPath(), f.getPath());
		assertEquals(src + diag, 0, rc);

		// The loader's parent is the test's loader, so the generated class finds the library
		// classes.
		URLClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL() }, getClass().getClassLoader());
		Class c = loader.loadClass(cls);
		// Built with the row's values as an array and the cursor given, which may be null.
		return c.getConstructor(new Class[] { Object[].class, DataCursor.class })
			.newInstance(new Object[] { row.values.toArray(), cursor });
	}

	private static int s_count;

	/** The main classes' location (the test runner's class path may be a manifest-only jar). */
	private static String classPath() throws Exception
	{
		// Puts the directory or jar ResultJava was loaded from ahead of the runner's class path.
		return new File(ResultJava.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath()
			+ File.pathSeparator + System.getProperty("java.class.path");
	}

	@Test
	public void aggregatesOverChildRows() throws Exception
	{
		ExprTestCaller row = ExprTestCaller.row();
		DataCursor parent = ExprTestCaller.RowStore.parentOf(ROWS);

		// Over ROWS: a sums to 1 + 2 + 4 = 7, b averages (2 + 3 + 7) / 3 = 4.0, three rows are
		// counted, and "a" is the least s.
		assertEquals(Long.valueOf(7), row.parse("sum(a)").evaluateExpression(row, parent));
		assertEquals(Double.valueOf(4.0), row.parse("avg(b)").evaluateExpression(row, parent));
		assertEquals(Long.valueOf(3), row.parse("count(*)").evaluateExpression(row, parent));
		assertEquals("a", row.parse("min(s)").evaluateExpression(row, parent));
	}

	@Test
	public void maximumOfStrings() throws Exception
	{
		ExprTestCaller row = ExprTestCaller.row();
		// Of "b", "a" and "c" the greatest is "c".
		assertEquals("c", row.parse("max(s)").evaluateExpression(row, ExprTestCaller.RowStore.parentOf(ROWS)));
	}

	@Test
	public void aggregateOfAConstantAndAName() throws Exception
	{
		ExprTestCaller row = ExprTestCaller.row();
		// 1 + a over the rows gives 2, 3 and 5, which sum to 10.
		assertEquals(Long.valueOf(10), row.parse("sum(1 + a)").evaluateExpression(row, ExprTestCaller.RowStore.parentOf(ROWS)));
	}
}
