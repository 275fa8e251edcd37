/*
 * Each test opens a fresh store and creates Docs with the given "^Versioned" mode and DocsVer as
 * its version table. source builds a data source over chosen columns of a table for the shared
 * test user, and rows runs a query and renders each row as slash-joined values. In mode 1, every
 * insert and update of Docs also adds a numbered version to DocsVer. In mode 2, changes go only to
 * DocsVer until makePrimaryRow publishes a version into Docs.
 */
package com.syrorio.srv.ambry;

import static org.junit.Assert.assertEquals;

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

public class AgVersionTableTest
{
	/**
	 * One user per test instance, used both for the session and for the row factory.
	 */
	private AgUser m_user = new AgUser(new AgoPrincipalName("version_user"), UUID.generate(), 0);

	@After
	public void closeStores()
	{
		StoreHost.close();
	}

	private AmbryWebbase storeWithDocs(int versioning) throws Exception
	{
		StoreHost.open(StoreTestDB.createEmpty(), 1, 2);
		AmbryWebbase store = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
		store.createTable(MetaDataParser.parseString("TABLE { Name = \"Docs\" \"^Versioned\" = " + versioning
			+ " \"^VersionedName\" = \"DocsVer\" "
			+ "COLUMN { Name = \"Id\" _ColType = \"INTEGER\" _NotNull = true _Key = 1 } "
			+ "COLUMN { Name = \"Title\" _ColType = \"VARCHAR\" _Width = 100 } }", null, null), true);
		return store;
	}

	private AmbryDataSource source(AmbryWebbase store, String table, String columns) throws Exception
	{
		AgiSession session = StoreSession.create(m_user);
		StringBuffer ds = new StringBuffer("DATASET { _Table = \"" + table + "\" ");
		// Columns are given comma-separated without spaces, and each becomes table-qualified, as
		// in "Docs.Id".
		String[] cols = columns.split(",");
		for (int i = 0; i < cols.length; i++)
			ds.append("COLUMN { Name = \"" + table + "." + cols[i] + "\" } ");
		ds.append("}");
		AmbryDataSource src = new AmbryDataSource(new AmbryDataSet(store, MetaDataParser.parseString(ds.toString(), null, null)),
												  session, null, null, 10);
		src.setDataRowFactory(new AmbryDataRowFactory(m_user, src.getBandDescriptor()));
		return src;
	}

	private static Vector rows(AmbryDataSource src, String orderBy) throws Exception
	{
		// Empty where clause, an optional order, and at most ten rows are read.
		src.startNewQuery("", orderBy, 10);
		Vector rows = new Vector();
		try {
			for (Enumeration e = src.getNextRows(10); e.hasMoreElements();)
			{
				AgiDataRow row = (AgiDataRow)e.nextElement();
				StringBuffer s = new StringBuffer();
				for (int c = 0; c < src.getBandDescriptor().getColumnCount(); c++)
					s.append(c == 0 ? "" : "/").append(row.getData(c));
				rows.addElement(s.toString());
			}
		}
		catch (AgoEndOfRowsException x) {
			// no rows
		}
		return rows;
	}

	/** Automatic versioning: each insert and update of a base row adds the next version of it. */
	@Test
	public void changesOfABaseRowAreKeptAsVersions() throws Exception
	{
		AmbryWebbase store = storeWithDocs(1);
		AmbryDataSource docs = source(store, "Docs", "Id,Title");
		AgiDataUpdateRequest req = docs.prepareUpdateRequest();
		req.insertRow(docs, docs.getRowFactory().createDataRow(null, new Object[] { Integer.valueOf(1), "first" }));
		req.executeAllUpdates();
		req.close();

		docs.startNewQuery("", null, 10);
		AgiDataRow row = (AgiDataRow)docs.getNextRows(10).nextElement();
		req = docs.prepareUpdateRequest();
		// The new row keeps the old row's key, so the update replaces that row.
		req.updateRow(docs, row, docs.getRowFactory().createDataRow(row.getRowKey(), new Object[] { Integer.valueOf(1), "second" }));
		req.executeAllUpdates();
		req.close();

		assertEquals("[1/second]", rows(docs, null).toString());
		// The insert and the update became versions 1 and 2, ordered by AgVersion.
		assertEquals("[1/first/1, 1/second/2]",
					 rows(source(store, "DocsVer", "Id,Title,AgVersion"), "DocsVer.AgVersion").toString());
	}

	/** Manual versioning: changes go to the version table only, until a version is published. */
	@Test
	public void aPublishedVersionBecomesTheBaseRow() throws Exception
	{
		AmbryWebbase store = storeWithDocs(2);
		AmbryDataSource docs = source(store, "Docs", "Id,Title");
		AgiDataUpdateRequest req = docs.prepareUpdateRequest();
		req.insertRow(docs, docs.getRowFactory().createDataRow(null, new Object[] { Integer.valueOf(1), "draft" }));
		req.executeAllUpdates();
		req.close();
		// In mode 2 the insert reaches only DocsVer, so Docs is still empty.
		assertEquals("[]", rows(docs, null).toString());

		AmbryDataSource versions = source(store, "DocsVer", "Id,Title,AgVersion");
		versions.startNewQuery("", null, 10);
		AgiDataRow draft = (AgiDataRow)versions.getNextRows(10).nextElement();
		req = versions.prepareUpdateRequest();
		// Publishing the draft, version 1, copies it into Docs.
		req.makePrimaryRow(versions, draft);
		req.executeAllUpdates();
		req.close();
		assertEquals("[1/draft]", rows(docs, null).toString());

		docs.startNewQuery("", null, 10);
		AgiDataRow row = (AgiDataRow)docs.getNextRows(10).nextElement();
		req = docs.prepareUpdateRequest();
		req.updateRow(docs, row, docs.getRowFactory().createDataRow(row.getRowKey(), new Object[] { Integer.valueOf(1), "final" }));
		req.executeAllUpdates();
		req.close();
		// Updating the base row in mode 2 leaves Docs as it was and adds version 2 to DocsVer.
		assertEquals("[1/draft]", rows(docs, null).toString());

		// The where clause picks version 2, the "final" change; publishing it replaces the base
		// row.
		versions.startNewQuery("DocsVer.AgVersion = 2", null, 10);
		AgiDataRow second = (AgiDataRow)versions.getNextRows(10).nextElement();
		req = versions.prepareUpdateRequest();
		req.makePrimaryRow(versions, second);
		req.executeAllUpdates();
		req.close();
		assertEquals("[1/final]", rows(docs, null).toString());
	}
}
