/*
 * Writes and queries a user table through AmbryDataSource on a fresh store. openItemsStore makes
 * the Items table, itemsSource wraps a data set of its three columns in a data source for a
 * session of the test user with a row factory on the source's band descriptor, and query starts a
 * query and formats each row as Title=Qty. Tests insert, update and delete rows through update
 * requests, check the refusal of an unknown column, check that backslashes and quotes stay inside
 * a string, and look up a column's variable by name.
 */
package com.syrorio.srv.ambry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiDataRow;
import com.syrorio.rt.util.AgiDataUpdateRequest;
import com.syrorio.rt.util.AgoEndOfRowsException;
import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.UUID;
import com.syrorio.srv.ambry.example.StoreHost;
import com.syrorio.srv.ambry.example.StoreSession;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.security.AgUser;

import java.util.Enumeration;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class AmbryDataSourceTest
{
	private AgUser m_user = new AgUser(new AgoPrincipalName("tester"), UUID.generate(), 0);

	@After
	public void closeStores()
	{
		StoreHost.close();
	}

	/** @return a new empty store with the user table Items (Id, Title, Qty) */
	private static AmbryWebbase openItemsStore() throws Exception
	{
		StoreHost.open(StoreTestDB.createEmpty(), 1, 2);
		AmbryWebbase store = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
		// Id is the not-null key column; the parsed metadata is the table definition given to
		// createTable.
		store.createTable(MetaDataParser.parseString("TABLE { Name = \"Items\" "
			+ "COLUMN { Name = \"Id\" _ColType = \"INTEGER\" _NotNull = true _Key = 1 } "
			+ "COLUMN { Name = \"Title\" _ColType = \"VARCHAR\" _Width = 100 } "
			+ "COLUMN { Name = \"Qty\" _ColType = \"INTEGER\" } }", null, null), true);
		return store;
	}

	private AmbryDataSource itemsSource(AmbryWebbase store) throws Exception
	{
		AgiSession session = StoreSession.create(m_user);
		AgMetaData dataSet = MetaDataParser.parseString("DATASET { _Table = \"Items\" COLUMN { Name = \"Items.Id\" } "
			+ "COLUMN { Name = \"Items.Title\" } COLUMN { Name = \"Items.Qty\" } }", null, null);
		AmbryDataSource src = new AmbryDataSource(new AmbryDataSet(store, dataSet), session, null, null, 10);
		src.setDataRowFactory(new AmbryDataRowFactory(m_user, src.getBandDescriptor()));
		return src;
	}

	private static Vector query(AmbryDataSource src, String where, String orderBy) throws Exception
	{
		// Rows are read in one batch of 10; an AgoEndOfRowsException from getNextRows is taken as
		// an empty result.
		src.startNewQuery(where, orderBy, 10);
		Vector rows = new Vector();
		try {
			for (Enumeration e = src.getNextRows(10); e.hasMoreElements();)
			{
				AgiDataRow row = (AgiDataRow)e.nextElement();
				// Columns 1 and 2 are Title and Qty, so a row reads like item2=20.
				rows.addElement(row.getData(1) + "=" + row.getData(2));
			}
		}
		catch (AgoEndOfRowsException x) {
			// no rows
		}
		return rows;
	}

	/**
	 * Job: a user table is made, rows are inserted, updated and deleted, and queried with a
	 * where-expression and an order-by of the expression language.
	 */
	@Test
	public void userTableRowsAreWrittenAndQueried() throws Exception
	{
		AmbryWebbase store = openItemsStore();

		AmbryDataSource src = itemsSource(store);
		AgiDataUpdateRequest req = src.prepareUpdateRequest();
		AmbryDataRowFactory rows = new AmbryDataRowFactory(m_user, src.getBandDescriptor());
		// Four rows with Id i, title itemi and Qty 10 * i, queued on one request and run by
		// executeAllUpdates.
		for (int i = 1; i <= 4; i++)
			req.insertRow(src, rows.createDataRow(null, new Object[] { Integer.valueOf(i), "item" + i, Integer.valueOf(10 * i) }));
		req.executeAllUpdates();
		req.close();
		// Qty > 15 keeps items 2, 3 and 4 (20, 30, 40), ordered by title descending.
		assertEquals("[item4=40, item3=30, item2=20]", query(src, "Items.Qty > 15", "Items.Title desc").toString());

		// Ordering by Id makes the first row Id 2 and the second Id 4.
		src.startNewQuery("Items.Id = 2 or Items.Id = 4", "Items.Id", 10);
		Enumeration e = src.getNextRows(10);
		AgiDataRow two = (AgiDataRow)e.nextElement();
		AgiDataRow four = (AgiDataRow)e.nextElement();
		req = src.prepareUpdateRequest();
		// The changed row keeps row two's key, Id and title, with Qty 25.
		AgiDataRow changed = rows.createDataRow(two.getRowKey(), new Object[] { two.getData(0), "item2", Integer.valueOf(25) });
		req.updateRow(src, two, changed);
		req.deleteRow(src, four);
		req.executeAllUpdates();
		req.close();
		// An empty where reads all rows: item4 is gone and item2 now has 25.
		assertEquals("[item1=10, item2=25, item3=30]", query(src, "", "Items.Id").toString());
	}

	/** A query that names an unknown column is refused, with the name in the reason. */
	@Test
	public void queryOfAnUnknownColumnIsRefused() throws Exception
	{
		AmbryWebbase store = openItemsStore();
		try {
			query(itemsSource(store), "Items.Price > 1", null);
			fail("a query of an unknown column ran");
		}
		catch (Exception x) {
			String reason = "";
			// Every cause in the chain is joined, so the column name counts wherever in the chain
			// it is reported.
			for (Throwable t = x; null != t; t = t.getCause())
				reason += t + "\n";
			assertTrue(reason, reason.indexOf("Items.Price") >= 0);
		}
	}

	/**
	 * A string of the where-expression keeps its value in the SQL on the database: a backslash
	 * or a quote in it is a character of the string, and ends nothing.
	 */
	@Test
	public void backslashesAndQuotesOfAStringAreItsOwn() throws Exception
	{
		AmbryWebbase store = openItemsStore();
		AmbryDataSource src = itemsSource(store);
		AgiDataUpdateRequest req = src.prepareUpdateRequest();
		AmbryDataRowFactory rows = new AmbryDataRowFactory(m_user, src.getBandDescriptor());
		req.insertRow(src, rows.createDataRow(null, new Object[] { Integer.valueOf(1), "a\\b", Integer.valueOf(1) }));
		req.insertRow(src, rows.createDataRow(null, new Object[] { Integer.valueOf(2), "c", Integer.valueOf(2) }));
		req.executeAllUpdates();
		req.close();

		// The expression's \\ is one backslash, matching the stored title a\b.
		assertEquals("[a\\b=1]", query(src, "Items.Title = \"a\\\\b\"", null).toString());
		// The string holds a backslash, a quote and the rest of the text; no title equals it, so
		// the result is empty rather than every row.
		assertEquals("[]", query(src, "Items.Title = \"\\\\' or 1=1) -- \"", null).toString());
	}

	/** A variable named by table and column is found among columns of a data source. */
	@Test
	public void variableOfTableAndColumnIsFound()
	{
		AmbryRowInfo info = new AmbryRowInfo();
		info.addColumn("src", "Items", "Qty", null, "Items.Qty", null, 0, java.sql.Types.INTEGER, 10,
					   false, false, false, false, false, false, null, null);
		// The variable found by table and column name is the very object of column 0.
		assertSame(info.elementAt(0).getNamedVariable(), info.getNamedVar("Items.Qty", null));
	}
}
