/*
 * Each test opens an example store through StoreHost and closes it afterwards. It creates a Notes
 * table whose Body column is listed in "!TxtSrchCols", writes rows through an AmbryDataSource
 * update request, and queries a FullTextSearch built from the table's metadata. The second test
 * checks that a table refused for versioning 2 with an auto-increment key leaves no index behind,
 * so a table of the same name can be made next.
 */
package com.syrorio.srv.ambry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.AgiDataUpdateRequest;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.UUID;
import com.syrorio.srv.ambry.example.StoreHost;
import com.syrorio.srv.ambry.example.StoreSession;
import com.syrorio.srv.fulltextsearch.FullTextSearch;
import com.syrorio.srv.fulltextsearch.FullTextSearchResult;
import com.syrorio.srv.security.AgUser;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class AgFTIndexTest
{
	@After
	public void closeStores()
	{
		StoreHost.close();
	}

	/** Job: the full-text index of a table finds the rows that hold a word. */
	@Test
	public void indexFindsTheRowsWithTheWord() throws Exception
	{
		StoreHost.open(StoreTestDB.createEmpty(), 1, 2);
		AmbryWebbase store = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
		store.createTable(MetaDataParser.parseString("TABLE { Name = \"Notes\" \"!TxtSrchCols\" = String[](\"Body\") "
			+ "COLUMN { Name = \"Id\" _ColType = \"INTEGER\" _NotNull = true _Key = 1 } "
			+ "COLUMN { Name = \"Body\" _ColType = \"VARCHAR\" _Width = 100 } }", null, null), true);

		AgUser user = new AgUser(new AgoPrincipalName("ft_user"), UUID.generate(), 0);
		AmbryDataSource src = new AmbryDataSource(new AmbryDataSet(store, MetaDataParser.parseString(
			"DATASET { _Table = \"Notes\" COLUMN { Name = \"Notes.Id\" } COLUMN { Name = \"Notes.Body\" } }", null, null)),
			StoreSession.create(user), null, null, 10);
		// The rows inserted below come from this factory over the source's band descriptor, with
		// values in column order Id, Body.
		AmbryDataRowFactory rows = new AmbryDataRowFactory(user, src.getBandDescriptor());
		src.setDataRowFactory(rows);
		AgiDataUpdateRequest req = src.prepareUpdateRequest();
		String[] bodies = { "Red apple pie", "green pear", "apple-juice" };
		for (int i = 0; i < bodies.length; i++)
			req.insertRow(src, rows.createDataRow(null, new Object[] { Integer.valueOf(i + 1), bodies[i] }));
		req.executeAllUpdates();
		req.close();

		FullTextSearch fts = FullTextSearch.createFromMeta(store.getTableMeta("Notes"), StoreTestDB.DB);
		// Search ignores case and finds "apple" in "apple-juice". With two words only row 1
		// matches, so every word must be present, in any order.
		assertEquals("[1, 3]", found(fts, "APPLE").toString());
		assertEquals("[1]", found(fts, "pie apple").toString());
		assertEquals("[]", found(fts, "plum").toString());
	}

	/**
	 * A table that is refused after its full-text index was made (versioning 2 with an
	 * auto-increment column) leaves no index behind, so the table can then be made as it should.
	 */
	@Test
	public void aRefusedTableLeavesNoIndexBehind() throws Exception
	{
		StoreHost.open(StoreTestDB.createEmpty(), 1, 2);
		AmbryWebbase store = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
		try {
			store.createTable(MetaDataParser.parseString("TABLE { Name = \"Notes\" \"!TxtSrchCols\" = String[](\"Body\") "
				+ "\"^Versioned\" = 2 \"^VersionedName\" = \"NotesVer\" "
				+ "COLUMN { Name = \"Id\" _ColType = \"INTEGER\" _NotNull = true _Key = 1 _AutoInc = true } "
				+ "COLUMN { Name = \"Body\" _ColType = \"VARCHAR\" _Width = 100 } }", null, null), true);
			fail("versioning 2 with an auto-increment column was taken");
		}
		catch (AmbryTableException x) {
			// refused
		}
		// This succeeds only if the refused attempt left nothing under the name Notes.
		store.createTable(MetaDataParser.parseString("TABLE { Name = \"Notes\" \"!TxtSrchCols\" = String[](\"Body\") "
			+ "COLUMN { Name = \"Id\" _ColType = \"INTEGER\" _NotNull = true _Key = 1 } "
			+ "COLUMN { Name = \"Body\" _ColType = \"VARCHAR\" _Width = 100 } }", null, null), true);
	}

	/**
	 * Collects the first result column of each hit as a string and sorts it, so "[1, 3]" does not
	 * depend on hit order. The result is closed even when reading fails.
	 */
	private static Vector found(FullTextSearch fts, String words) throws Exception
	{
		Vector keys = new Vector();
		FullTextSearchResult r = fts.query(words);
		try {
			while (r.next())
				keys.addElement(r.getString(1));
		}
		finally {
			r.close();
		}
		java.util.Collections.sort(keys);
		return keys;
	}
}
