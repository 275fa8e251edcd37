/*
 * Feeds text from an AgoEditBuffer to JavaLex and checks the token ids it returns before
 * SP_ENDOFINPUT. Comment tokens are kept or dropped through setReturnComments. ids gathers the ids
 * into an int array so the tests can assert by position.
 */
package com.syrorio.des.impl.jp;

import static org.junit.Assert.assertEquals;

import com.syrorio.rt.util.AgoEditBuffer;

import org.junit.Test;

public class JavaLexTest
{
	private static int[] ids(String text, boolean comments)
	{
		JavaLex lex = new JavaLex();
		lex.setReturnComments(comments);
		// Each test starts the lexer on its buffer with lexinit before the first nextToken.
		lex.lexinit(new AgoEditBuffer(text), 0, 1);
		java.util.Vector v = new java.util.Vector();
		Token t;
		// The end-of-input token is not added, so a comment-only text read without comments gives
		// a zero-length array.
		while ((t = lex.nextToken()).m_tokenid != JPConst.SP_ENDOFINPUT)
			v.addElement(Integer.valueOf(t.m_tokenid));
		int[] a = new int[v.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = ((Integer) v.elementAt(i)).intValue();
		return a;
	}

	@Test
	public void longestOperatorAndLiteralKinds()
	{
		// Positions run x, >>>=, 0x1FL, +, 1.5e3f, -, 'c', !=, true. If >>>= were split, every
		// later index would shift; a[5], the minus, is not checked.
		int[] a = ids("x >>>= 0x1FL + 1.5e3f - 'c' != true", false);
		assertEquals(JPConst.ID_IDENTIFIER, a[0]);
		assertEquals(JPConst.OP_URSHASN, a[1]);
		assertEquals(JPConst.LT_INTEGER, a[2]);
		assertEquals(JPConst.OP_ADD, a[3]);
		assertEquals(JPConst.LT_FLOAT, a[4]);
		assertEquals(JPConst.LT_CHARACTER, a[6]);
		assertEquals(JPConst.OP_NE, a[7]);
		assertEquals(JPConst.LT_BOOLEAN, a[8]);
	}

	@Test
	public void malformedNumbersAndCommentKinds()
	{
		// 08 is no valid octal and 12abc runs letters into a number, so both come back as
		// bad-number tokens.
		int[] a = ids("08 12abc /** d */ /* c */ // e\n", true);
		assertEquals(JPConst.LT_BAD_NUMBER, a[0]);
		assertEquals(JPConst.LT_BAD_NUMBER, a[1]);
		assertEquals(JPConst.CM_DOC, a[2]);
		assertEquals(JPConst.CM_CSTYLE, a[3]);
		assertEquals(JPConst.CM_LINEEND, a[4]);
		assertEquals(0, ids("/* only */ // comments", false).length);
	}

	@Test
	public void linesAreCountedThroughComments()
	{
		JavaLex lex = new JavaLex();
		lex.lexinit(new AgoEditBuffer("/* a\n b\n */\n\nfoo"), 0, 1);
		assertEquals(5, lex.nextToken().m_line);
	}
}
