/*
 * Checks GrammarTables, the parser tables kept as arrays of action, goto, production and
 * token-to-terminal entries. A hand-built table set is written with write and read back with read,
 * and must come out equal. The tables shipped for the full and the partial Java parser are then
 * read from JPRsrc and checked against the name tables JPNames and JPPartialNames. The last two
 * tests run PartialJavaParser on an AgoEditBuffer and check the ParserItem it returns.
 */
package com.syrorio.des.impl.jp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class GrammarTablesTest
{
	@Test
	public void zeroRunsAndShiftsSurviveWriteAndRead() throws Exception
	{
		// The rows mix runs of zeros, a negative entry, a large one, an empty goto row and a -1
		// token mapping, so each kind of value must survive write and read unchanged.
		GrammarTables t = new GrammarTables();
		t.m_actionTable = new int[][] { { 0, 0, -12, 0, 9999, 7, 0, 0, 0 } };
		t.m_gotoTable = new int[][] { { 5, 0, 0, 0 }, {} };
		t.m_productions = new int[][] { { 0, 15 }, { 12, 1000 } };
		t.m_terminalidbytokenid = new int[] { 96, -1, 0, 0, 23 };
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		t.write(new DataOutputStream(bytes));

		GrammarTables r = new GrammarTables();
		// read fills a fresh instance, so nothing can be left over from the written one.
		r.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertArrayEquals(t.m_actionTable, r.m_actionTable);
		assertArrayEquals(t.m_gotoTable, r.m_gotoTable);
		assertArrayEquals(t.m_productions, r.m_productions);
		assertArrayEquals(t.m_terminalidbytokenid, r.m_terminalidbytokenid);
	}

	@Test
	public void shippedTablesFitTheNamesOfTheirParser() throws Exception
	{
		GrammarTables full = new GrammarTables();
		full.read(new DataInputStream(JPRsrc.getDataStream(JPRsrc.JAVA_GRAMMAR_TABLES_FILE)));
		// Each action row has one column per terminal and each goto row one per nonterminal; a
		// mismatch means tables and name arrays come from different grammars.
		assertEquals(JPNames.terminal.length, full.m_actionTable[0].length);
		assertEquals(JPNames.nonterminal.length, full.m_gotoTable[0].length);
		// production 0 is Goal -> CompilationUnit, taken by accepting
		assertArrayEquals(new int[] { JPNames.Goal, JPNames.CompilationUnit }, full.m_productions[0]);
		// A token constant reduced modulo 1000 indexes m_terminalidbytokenid, and the result
		// indexes JPNames.terminal.
		assertEquals("else", JPNames.terminal[full.m_terminalidbytokenid[JPConst.KW_ELSE % 1000]]);

		GrammarTables partial = new GrammarTables();
		partial.read(new DataInputStream(JPRsrc.getDataStream(JPRsrc.PARTIAL_JAVA_GRAMMAR_TABLES_FILE)));
		assertEquals(JPPartialNames.terminal.length, partial.m_actionTable[0].length);
		// The partial tables map the end-of-input token to the terminal named "<EOI>".
		assertEquals("<EOI>", JPPartialNames.terminal[partial.m_terminalidbytokenid[JPConst.SP_ENDOFINPUT % 1000]]);
	}

	@Test
	public void orAssignAndXorAssignKeepTheirOwnTerminals() throws Exception
	{
		GrammarTables full = new GrammarTables();
		full.read(new DataInputStream(JPRsrc.getDataStream(JPRsrc.JAVA_GRAMMAR_TABLES_FILE)));
		// Both operators must map to distinct terminals, so neither can be read as the other.
		assertEquals("|=", JPNames.terminal[full.m_terminalidbytokenid[JPConst.OP_ORASN % 1000]]);
		assertEquals("^=", JPNames.terminal[full.m_terminalidbytokenid[JPConst.OP_XORASN % 1000]]);
	}

	@Test
	public void childTokenIsFoundByTheRequestedType() throws Exception
	{
		ParserItem item = PartialJavaParser.getPartialParser().parse(
			new com.syrorio.rt.util.AgoEditBuffer("void f() { }"), 0, 1);
		// The tail of the method is its body, and findChildToken must return the right brace
		// token, not some other child.
		assertEquals("}", ((ParserItem) item.getTail()).findChildToken(JPConst.SP_RBRACE).m_token.getIdentifier());
	}

	@Test
	public void partialParserReadsOneMemberAtAnOffset() throws Exception
	{
		com.syrorio.rt.util.AgoEditBuffer buf =
			new com.syrorio.rt.util.AgoEditBuffer("int x;\npublic int f(int a) { return a; }\nint y;\n");
		ParserItem item = PartialJavaParser.getPartialParser().parse(buf, 7, 2);
		assertEquals(JPPartialNames.MethodDeclaration, item.getType());
		assertEquals(2, item.m_startline);
		assertEquals("public int f(int a) { return a; }", item.getString());
	}
}
