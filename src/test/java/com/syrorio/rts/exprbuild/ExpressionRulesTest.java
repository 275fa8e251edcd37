/*
 * Checks the evaluation rules of the expression language on one ExprTestCaller row whose values,
 * as the assertions show, include a = 7, b = 2.5, n = 1.25, l = 10000000000, a date d and a null
 * x.
 */
package com.syrorio.rts.exprbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import org.junit.Test;

/**
 * The rules the expression jobs rest on: precedence, type promotion, nulls, dates, LIKE and
 * the error path of a bad expression.
 */
public class ExpressionRulesTest
{
	/**
	 * JUnit makes a new instance for each test, so each test gets its own row.
	 */
	private ExprTestCaller row = ExprTestCaller.row();

	@Test
	public void operatorPrecedence() throws Exception
	{
		assertEquals(Long.valueOf(7), row.eval("1 + 2 * 3"));
		assertEquals(Long.valueOf(9), row.eval("(1 + 2) * 3"));
		// ^ binds tighter than * and gives a double: 2 * 9 = 18.0.
		assertEquals(Double.valueOf(18.0), row.eval("2 * 3 ^ 2"));
		// 7 > 3 and 2.5 < 3.
		assertEquals(Boolean.TRUE, row.eval("a > 3 and b < 3"));
		// the text form keeps the grouping: read back, it gives the same value
		assertEquals(Long.valueOf(16), row.eval(row.parse("(a+1)*2").expressionToSyntax()));
	}

	@Test
	public void notBeforeAComparisonGivesItsOpposite() throws Exception
	{
		// With a = 7: 7 < 7 is false, so not < gives true; 7 <= 7 is true, so not <= gives false.
		assertEquals(Boolean.TRUE, row.eval("a not < 7"));
		assertEquals(Boolean.FALSE, row.eval("a not <= 7"));
		assertEquals(Boolean.TRUE, row.eval("a not > 7"));
	}

	@Test
	public void tabsSeparateWords() throws Exception
	{
		assertEquals(Long.valueOf(8), row.eval("a\t+\t1"));
	}

	@Test
	public void deeplyNestedExpression() throws Exception
	{
		String text = "1";
		// Twenty wrappings of "(1 + ...)" around 1 give 1 + 20 = 21.
		for (int i = 0; i < 20; i++)
			text = "(1 + " + text + ")";
		assertEquals(Long.valueOf(21), row.eval(text));
	}

	@Test
	public void typePromotion() throws Exception
	{
		// int plus long stays long; int or long plus decimal gives BigDecimal; decimal plus double
		// gives double (1.25 + 2.5 = 3.75); dividing two ints gives a double, 7 / 2 = 3.5.
		assertEquals(Long.valueOf(10000000007L), row.eval("a + l"));
		assertEquals(new BigDecimal("8.25"), row.eval("a + n"));
		assertEquals(new BigDecimal("10000000001.25"), row.eval("l + n"));
		assertEquals(Double.valueOf(3.75), row.eval("n + b"));
		assertEquals(Double.valueOf(3.5), row.eval("a / 2"));
	}

	@Test
	public void intAndLongFunctionsInDoubleAndDecimalExpressions() throws Exception
	{
		// sign(7 - 10) is -1, plus 2.5 gives 1.5; indexof gives -1 for a missing character, times
		// 1.25 gives -1.25; 41 + 2.5 = 43.5.
		assertEquals(Double.valueOf(1.5), row.eval("sign(a - 10) + b"));
		assertEquals(new BigDecimal("-1.25"), row.eval("indexof(s, 'z') * n"));
		assertEquals(Double.valueOf(43.5), row.eval("parselong('41', '0') + b"));
	}

	@Test
	public void factorialOfZeroIsOne() throws Exception
	{
		// a - 7 is 0.
		assertEquals(Double.valueOf(1.0), row.eval("fact(a - 7)"));
	}

	@Test
	public void nullOperandsGiveNull() throws Exception
	{
		// Arithmetic and comparison with the null x give null, while isnull gives a boolean either
		// way.
		assertNull(row.eval("x + 1"));
		assertNull(row.eval("s + x"));
		assertNull(row.eval("x > 1"));
		assertEquals(Boolean.TRUE, row.eval("x isnull"));
		assertEquals(Boolean.FALSE, row.eval("a isnull"));
	}

	@Test
	public void datesAndTimes() throws Exception
	{
		assertEquals(Integer.valueOf(2020), row.eval("year(d)"));
		assertEquals(Integer.valueOf(28), row.eval("daynumber(d)"));
		assertEquals(Integer.valueOf(2), row.eval("month(d)"));
		assertEquals(Boolean.TRUE, row.eval("parsedate('28.02.2020', 'dd.MM.yyyy') = d"));
		assertEquals(Boolean.TRUE, row.eval("d < parsedate('2020-03-01', 'yyyy-MM-dd')"));
		assertEquals("2020/02/28", row.eval("format(d, 'yyyy/MM/dd')"));
		assertEquals(Integer.valueOf(11), row.eval("minute(parsetimestamp('2020-02-28 10:11', 'yyyy-MM-dd HH:mm'))"));
		// a bound on the same weekday of the same month is no match
		assertEquals(Boolean.FALSE, row.eval("d between parsedate('2020-02-07', 'yyyy-MM-dd') and parsedate('2020-02-20', 'yyyy-MM-dd')"));
		assertEquals(Boolean.TRUE, row.eval("d between parsedate('2020-02-01', 'yyyy-MM-dd') and parsedate('2020-02-28', 'yyyy-MM-dd')"));
	}

	@Test
	public void likePatterns() throws Exception
	{
		assertEquals(Boolean.TRUE, row.eval("s like 'H%o'"));
		assertEquals(Boolean.TRUE, row.eval("s like '_ell_'"));
		assertEquals(Boolean.FALSE, row.eval("s like 'hello'"));
		assertEquals(Boolean.FALSE, row.eval("s like 'Hell'"));
		assertEquals(Boolean.TRUE, row.eval("'50%' like '50!%' escape '!'"));
		assertEquals(Boolean.FALSE, row.eval("'500' like '50!%' escape '!'"));
	}

	@Test
	public void badExpressionsAreRefused() throws Exception
	{
		// Each case gives the expected message id and the zero-based offset: -1 for the empty
		// text, 4 where foo starts, 0 for d, and 6 for the argument a of upper.
		assertRefused("", 45, -1);
		assertRefused("a + foo", 1, 4);
		assertRefused("d + 1", 18, 0);
		assertRefused("upper(a)", 33, 6);
	}

	/**
	 * Fails the test when the text parses, and otherwise compares message id and offset, with the
	 * text as the assertion message.
	 */
	private void assertRefused(String text, int id, int offset) throws Exception
	{
		try
		{
			row.parse(text);
			fail(text);
		}
		catch (ExprException e)
		{
			assertEquals(text, id, e.getMessageID());
			assertEquals(text, offset, e.getOffset());
		}
	}
}
