/*
 * Writes AgMetaData trees with MetaDataStreamer.toStream and reads them back with MetaDataParser,
 * in memory through roundTrip. The tests check that types, value kinds, nesting and escaped text
 * survive the trip. They also check that the parser reads the hand-written brace form with
 * comments and reports the line and column of an error. The last two tests show that a stream
 * filter drops whole subtrees and that mergeMeta updates children matched by key and adds the
 * rest.
 */
package com.syrorio.rt.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.junit.Test;

public class MetaDataStreamTest
{
	private static AgMetaData roundTrip(AgMetaData meta, AgiMetaStreamFilter filter) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MetaDataStreamer.toStream(meta, out, filter, 0);
		return MetaDataParser.fromStream(new ByteArrayInputStream(out.toByteArray()));
	}

	@Test
	public void writeThenReadKeepsTypesNestingAndAwkwardText() throws Exception
	{
		// The type, a name and the text hold braces, equals signs, quotes, backslashes, a comment
		// sign, a tab, a newline and non-ASCII chars, so the writer has to escape them all and the
		// reader has to undo it.
		AgMetaData root = new AgMetaData("Root { type");
		String awkward = "quote \" back \\ brace } = # tab\t nl\n \u00e9\u20ac";
		root.setValue("Text", awkward);
		root.setValue("odd name = {x}", 1);
		root.setValue("Count", -42);
		// 1L << 40 is 1099511627776, beyond int, so it must come back as a Long.
		root.setValue("Big", 1L << 40);
		root.setValue("Flag", true);
		// The null element in the middle must come back as null.
		root.setValue("Names", new String[] { "a", null, "b c" });
		root.setValue("Ints", new int[] { 3, -1 });
		root.setValue("Bytes", new byte[] { 0, -1, 127 });
		Vector v = new Vector();
		v.addElement("x");
		v.addElement(new Integer(7));
		root.setValue("List", v);
		UUID id = UUID.generate();
		root.setValue("Id", id);
		AgMetaData inner = new AgMetaData("Inner");
		inner.setValue("k", "v");
		// A meta data object stored as a property value, apart from the children.
		root.setValue("Nested", inner);
		// addChild() without argument creates an untyped child whose type is set afterwards.
		AgMetaData child = root.addChild();
		child.setType("Child");
		child.addChild(new AgMetaData("GrandChild")).setValue("Short", new Short((short)5));

		AgMetaData back = roundTrip(root, null);

		assertEquals("Root { type", back.getType());
		assertEquals(awkward, back.getProperty("Text"));
		assertEquals(new Integer(1), back.getProperty("odd name = {x}"));
		assertEquals(new Integer(-42), back.getProperty("Count"));
		assertEquals(new Long(1L << 40), back.getProperty("Big"));
		assertEquals(Boolean.TRUE, back.getProperty("Flag"));
		assertArrayEquals(new String[] { "a", null, "b c" }, (String[])back.getProperty("Names"));
		assertArrayEquals(new int[] { 3, -1 }, (int[])back.getProperty("Ints"));
		assertArrayEquals(new byte[] { 0, -1, 127 }, (byte[])back.getProperty("Bytes"));
		assertEquals(v, back.getProperty("List"));
		assertEquals(id, back.getProperty("Id"));
		assertEquals("v", ((AgMetaData)back.getProperty("Nested")).getStringValue("k"));
		assertEquals("Child", back.getFirstChild().getType());
		AgMetaData gc = back.getFirstChild().getFirstChild();
		assertEquals("GrandChild", gc.getType());
		assertEquals(new Short((short)5), gc.getProperty("Short"));
		assertEquals(root.getValueCount(), back.getValueCount());
		// Values keep their order of setting: Text, then the odd name, then Count, so index 2 is
		// Count.
		assertEquals("Count", back.getName(2));
	}

	@Test
	public void readsTheHandWrittenFormOfTheDataFiles() throws Exception
	{
		// # starts a comment that runs to the end of its line, values are quoted with backslash
		// escapes, and a whole entry can sit on one line.
		String text = "# commands\n"
			+ "CommandUtilities {\n"
			+ "\tSilverCmd {\n"
			+ "\t\tName = \"Build\"   # trailing comment\n"
			+ "\t\tClass = \"com.syrorio.des.impl.cmd.PvBuild\"\n"
			+ "\t\tDescription = \"Builds \\\"it\\\"\"\n"
			+ "\t}\n"
			+ "\tSilverCmd { Name = \"Delete\" Class = \"x.Y\" }\n"
			+ "}\n";
		AgMetaData root = MetaDataParser.parseStream(new ByteArrayInputStream(text.getBytes("UTF-8")), null, null);
		assertEquals("CommandUtilities", root.getType());
		AgMetaData c = root.getFirstChild();
		assertEquals("SilverCmd", c.getType());
		assertEquals("Build", c.getStringValue("Name"));
		assertEquals("Builds \"it\"", c.getStringValue("Description"));
		assertEquals("Delete", c.getNextMetaData().getStringValue("Name"));
		// Only the two SilverCmd siblings exist under the root.
		assertNull(c.getNextMetaData().getNextMetaData());
	}

	@Test
	public void malformedTextGivesItsPosition() throws Exception
	{
		try
		{
			MetaDataParser.parseString("A {\n  x = 1\n  y 2\n}", null, null);
			fail();
		}
		catch (MalformedMetaDataException e)
		{
			assertEquals(3, e.getLine());
			assertEquals(5, e.getColumn());
		}
		try
		{
			MetaDataParser.parseString("A { s = \"open\n}", null, null);
			fail();
		}
		catch (MalformedMetaDataException e)
		{
			assertEquals(1, e.getLine());
		}
		// Bogus(1) is no value form the parser reads; fromStreamNE returns null instead of
		// throwing.
		assertNull(MetaDataParser.fromStreamNE(new ByteArrayInputStream("A { x = Bogus(1) }".getBytes())));
	}

	@Test
	public void filterLeavesOutNodesAndTheirSubtrees() throws Exception
	{
		AgMetaData root = new AgMetaData("ClusterEnv");
		AgMetaData kept = root.addChild();
		kept.setValue("State", AgMetaData.g_Modified);
		kept.addChild().setValue("State", AgMetaData.g_New);
		kept.addChild().addChild().setValue("State", AgMetaData.g_Delete);
		root.addChild().setValue("Name", "unchanged");

		AgiMetaStreamFilter changed = new AgiMetaStreamFilter()
		{
			public boolean includeNode(AgMetaData node)
			{
				// Only nodes carrying a State property pass, so root's second child, which only
				// has a Name, is dropped.
				return node.getProperty("State") != null;
			}

			public boolean includeProperty(AgMetaData node, String name, Object value)
			{
				return true;
			}
		};
		AgMetaData back = roundTrip(root, changed);
		assertEquals(1, back.getChildEntryCount());
		AgMetaData k = back.getFirstChild();
		assertEquals(AgMetaData.g_Modified, k.getProperty("State"));
		// kept's second child has no State, so it is left out along with its child, even though
		// that child's g_Delete state would pass on its own.
		assertEquals(1, k.getChildEntryCount());
		assertEquals(AgMetaData.g_New, k.getFirstChild().getProperty("State"));
		assertFalse(k.getFirstChild().getFirstChild() != null);
	}

	@Test
	public void mergeMetaMatchesChildrenByKeyAndAddsTheRest()
	{
		AgMetaData dest = new AgMetaData("roleMap");
		AgMetaData r1 = dest.addChild(new AgMetaData("Role"));
		r1.setValue("Name", "admin");
		r1.setValue("Users", "root");
		AgMetaData src = new AgMetaData("");
		AgMetaData s1 = src.addChild(new AgMetaData("Role"));
		s1.setValue("Name", "admin");
		s1.setValue("Users", "alice");
		src.addChild(new AgMetaData("Role")).setValue("Name", "guest");

		// Children are matched on Name: admin in dest takes alice from src, and guest has no match
		// and is added, giving two children. dest keeps its type although src's is empty, and src
		// keeps both of its children.
		AgMetaData.mergeMeta(src, dest, "Name");

		assertEquals("roleMap", dest.getType());
		assertEquals(2, dest.getChildEntryCount());
		assertEquals("alice", dest.findChild("Role", "Name", "admin").getStringValue("Users"));
		assertTrue(dest.findChild("Role", "Name", "guest") != null);
		assertEquals(2, src.getChildEntryCount());
	}
}
