/*
 * These tests cover three utilities. The first checks that a security expression built from a user
 * and a group enumeration parses back to the same names. The next two run DBMDUtil's publication
 * analysis over two metadata trees, each a DATABASE node with TABLE and COLUMN children built by
 * the table helper. The analysis marks differing children with a State property, and
 * subtractIgnoredMeta then drops what exists only at the destination. The last checks how
 * StatHelper splits statistics paths and names the element each one points to.
 */
package com.syrorio.rts.rtsutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rts.exprbuild.ExpressionParser;

import java.util.Vector;

import org.junit.Test;

public class RtsUtilTest
{
	@Test
	public void simpleSecurityExpressionParsesBackToItsUsersAndGroups() throws Exception
	{
		Vector users = new Vector();
		users.addElement("alice");
		users.addElement("o'hara");
		Vector groups = new Vector();
		groups.addElement("staff");
		// The name with an apostrophe checks that a quote in a user name survives the round trip,
		// and the expected array puts a null between the users and the groups.
		String expr = SecurityHelper.getSimpleSecurityExpression(users.elements(), groups.elements());
		assertArrayEquals(new String[] { "alice", "o'hara", null, "staff" },
			ExpressionParser.fromString(expr, null, 64, null).getExpressionSecurityUsersAndGroups());
		// A null user enumeration together with an empty group enumeration gives the literal
		// expression "false".
		assertEquals("false", SecurityHelper.getSimpleSecurityExpression(null, new Vector().elements()));
	}

	/**
	 * The column and type arrays are parallel, so types needs an entry for each column. The table
	 * node is returned so callers can hang further children such as a PRIMARYKEY on it.
	 */
	private static AgMetaData table(AgMetaData db, String name, String[] columns, String[] types)
	{
		AgMetaData t = db.addChild(new AgMetaData("TABLE"));
		t.setValue("Name", name);
		for (int i = 0; i < columns.length; i++)
		{
			AgMetaData c = t.addChild(new AgMetaData("COLUMN"));
			c.setValue("Name", columns[i]);
			c.setValue("_ColType", types[i]);
		}
		return t;
	}

	@Test
	public void publicationAnalysisInsertsUpdatesAndIgnoresDestinationOnlyItems()
	{
		AgMetaData src = new AgMetaData("DATABASE");
		table(src, "Orders", new String[] { "Id", "Total" }, new String[] { "INTEGER", "DECIMAL" });
		table(src, "Items", new String[] { "Id" }, new String[] { "INTEGER" });
		AgMetaData dest = new AgMetaData("DATABASE");
		// The destination table name differs only in case and is matched to source "Orders". Total
		// differs in type (DECIMAL vs INTEGER), Note exists only here, and Id is identical.
		table(dest, "ORDERS", new String[] { "Id", "Total", "Note" }, new String[] { "INTEGER", "INTEGER", "VARCHAR" });
		table(dest, "Old", new String[] { "Id" }, new String[] { "INTEGER" });

		AgMetaData a = DBMDUtil.analyzePublication(src, dest);
		AgMetaData orders = a.findChildIgnoreCase("TABLE", "Name", "Orders");
		assertNull(orders.getProperty("State"));
		// A column that is the same on both sides is left out of the analysis, and a table that is
		// only changed inside carries no State of its own.
		assertNull(orders.findChild("COLUMN", "Name", "Id"));
		assertEquals(AgMetaData.g_Modified, orders.findChild("COLUMN", "Name", "Total").getProperty("State"));
		assertEquals(AgMetaData.g_Delete, orders.findChild("COLUMN", "Name", "Note").getProperty("State"));
		assertEquals(AgMetaData.g_New, a.findChild("TABLE", "Name", "Items").getProperty("State"));
		// A new table comes with its one column, so its whole definition can be sent.
		assertEquals(1, a.findChild("TABLE", "Name", "Items").getChildEntryCount());
		assertEquals(AgMetaData.g_Delete, a.findChild("TABLE", "Name", "Old").getProperty("State"));

		// Only the destination-only table Old and column Note are removed; the changes found above
		// stay.
		a = DBMDUtil.subtractIgnoredMeta(a);
		assertNull(a.findChild("TABLE", "Name", "Old"));
		assertNull(a.findChildIgnoreCase("TABLE", "Name", "Orders").findChild("COLUMN", "Name", "Note"));
		// A destination whose root is a TABLE rather than a DATABASE gives no analysis at all.
		assertNull(DBMDUtil.analyzePublication(src, new AgMetaData("TABLE")));
	}

	@Test
	public void publicationSendsAChangedPrimaryKeyWhole()
	{
		AgMetaData src = new AgMetaData("DATABASE");
		// The source key is on Code and the destination key is on Id, so only the key differs.
		table(src, "Orders", new String[] { "Id", "Code" }, new String[] { "INTEGER", "INTEGER" })
			.addChild(new AgMetaData("PRIMARYKEY")).addChild(new AgMetaData("COLUMN")).setValue("Name", "Code");
		AgMetaData dest = new AgMetaData("DATABASE");
		table(dest, "Orders", new String[] { "Id", "Code" }, new String[] { "INTEGER", "INTEGER" })
			.addChild(new AgMetaData("PRIMARYKEY")).addChild(new AgMetaData("COLUMN")).setValue("Name", "Id");

		AgMetaData a = DBMDUtil.subtractIgnoredMeta(DBMDUtil.analyzePublication(src, dest));
		AgMetaData pk = a.findChild("TABLE", "Name", "Orders").findChild("PRIMARYKEY", null, null);
		// A changed key carries State 4 and holds the source's key column, so the whole key is
		// sent rather than the difference.
		assertEquals(Integer.valueOf(4), pk.getProperty("State"));
		assertEquals("Code", pk.findChild("COLUMN", null, null).getStringValue("Name"));
	}

	@Test
	public void statisticsPathsNameTheirElements()
	{
		// A leading "//" gives a null first part, then the server URL, then the rest of the path.
		assertArrayEquals(new String[] { null, "http://h:80", "Databases/Sales" },
			StatHelper.splitPath("//http://h:80/Databases/Sales"));
		assertArrayEquals(new Object[] { "Sales", "Database", Boolean.TRUE },
			StatHelper.getElementFromPath("//http://h:80/Databases/Sales"));
		// With a single slash and nothing after the server, the element is the cluster named by
		// that URL.
		assertArrayEquals(new Object[] { "http://c:80", "Cluster", Boolean.TRUE },
			StatHelper.getElementFromPath("/http://c:80/"));
		// A path segment that names no known kind of element gives null.
		assertNull(StatHelper.getElementFromPath("//http://h:80/Nonesuch"));
	}
}
