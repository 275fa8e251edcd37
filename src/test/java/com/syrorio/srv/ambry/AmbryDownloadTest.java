/*
 * Tests AmbryDownload, which answers requests on a data set with a binary stream that
 * AmbryInputStream decodes. openItems opens an emptied store with an Items table of Id and Title
 * and builds a data source and the download for it. It also sets the user and src fields that the
 * tests then use to insert rows and to learn column types, so each test calls it first. One test
 * downloads two rows and decodes the header and rows; the other sends an edit stream and reads the
 * single error reply.
 */
package com.syrorio.srv.ambry;

import static org.junit.Assert.assertEquals;

import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.AgiDataUpdateRequest;
import com.syrorio.rt.util.AmbryInputStream;
import com.syrorio.rt.util.AmbryOutputStream;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.UUID;
import com.syrorio.srv.ambry.example.StoreHost;
import com.syrorio.srv.ambry.example.StoreSession;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.security.AgUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

public class AmbryDownloadTest
{
	/**
	 * Set by openItems, together with src; both stay unset until it runs.
	 */
	private AgUser user;
	private AmbryDataSource src;

	/** Opens an empty store with an Items table and gives the download of its data set. */
	private AmbryDownload openItems() throws Exception
	{
		StoreHost.open(StoreTestDB.createEmpty(), 1, 2);
		AmbryWebbase store = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
		store.createTable(MetaDataParser.parseString("TABLE { Name = \"Items\" "
			+ "COLUMN { Name = \"Id\" _ColType = \"INTEGER\" _NotNull = true _Key = 1 } "
			+ "COLUMN { Name = \"Title\" _ColType = \"VARCHAR\" _Width = 100 } }", null, null), true);
		user = new AgUser(new AgoPrincipalName("download_user"), UUID.generate(), 0);
		AgiSession session = StoreSession.create(user);
		src = new AmbryDataSource(new AmbryDataSet(store, MetaDataParser.parseString(
			"DATASET { _Table = \"Items\" COLUMN { Name = \"Items.Id\" } COLUMN { Name = \"Items.Title\" } }", null, null)),
			session, null, null, 10);
		// The download is named "items" and serves the data source built above through the same
		// session.
		return new AmbryDownload("items", store, src, session);
	}

	@After
	public void closeStores()
	{
		StoreHost.close();
	}

	/** Job: the rows of a data set are downloaded in the download protocol, in the asked order. */
	@Test
	public void downloadSendsHeadersAndRows() throws Exception
	{
		AmbryDownload download = openItems();
		AmbryDataRowFactory rows = new AmbryDataRowFactory(user, src.getBandDescriptor());
		AgiDataUpdateRequest req = src.prepareUpdateRequest();
		// Id 2 goes in before Id 1, so the 1-before-2 order of the reply comes from the order-by,
		// not from insertion.
		req.insertRow(src, rows.createDataRow(null, new Object[] { Integer.valueOf(2), "two" }));
		req.insertRow(src, rows.createDataRow(null, new Object[] { Integer.valueOf(1), "one" }));
		req.executeAllUpdates();
		req.close();

		// The request asks for a header block, an empty filter and rows ordered by Items.Id;
		// cursor is passed as "1".
		Hashtable params = new Hashtable();
		params.put("header", "true");
		params.put("cursor", "1");
		params.put("query", "");
		params.put("order-by", "Items.Id");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		download.handleGetRequests(params, out, user);

		// The reply is read in order: an int 0, the string "U1.0", a string of column type codes,
		// a byte array of length 2, another int 0, the rows, then END_OF_ROWS.
		AmbryInputStream in = new AmbryInputStream(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(0, in.readInt());
		assertEquals("U1.0", in.readString());
		// types holds one code per column, and each value below is decoded with readObject of its
		// column's code.
		String types = in.readString();
		assertEquals(2, ((byte[])in.readObject('y')).length);
		assertEquals(0, in.readInt());
		StringBuffer got = new StringBuffer();
		// For 2 rows each column is read in turn, Id followed by ':' and Title by ';', which gives
		// "1:one;2:two;".
		for (int r = 0; r < 2; r++)
			for (int c = 0; c < types.length(); c++)
				got.append(in.readObject(types.charAt(c))).append(c == 0 ? ":" : ";");
		assertEquals("1:one;2:two;", got.toString());
		assertEquals(AmbryOutputStream.END_OF_ROWS, in.readByte());
	}

	/**
	 * An edit of a row that is no longer there (deleted by another client) is answered with the
	 * concurrency error alone, and nothing follows it.
	 */
	@Test
	public void editOfAGoneRowIsAnsweredWithOneError() throws Exception
	{
		AmbryDownload download = openItems();

		// The edit stream is the string "U", the character 'D', the string "1", then the row's Id
		// and Title, each written with its own column type.
		ByteArrayOutputStream edits = new ByteArrayOutputStream();
		AmbryOutputStream e = new AmbryOutputStream(edits);
		e.write("U");
		e.writeChar('D');
		e.write("1");
		// No row was inserted in this test, so no row with Id 1 exists when the edit is applied.
		e.write(src.getBandDescriptor().getColumnType(0), Integer.valueOf(1));
		e.write(src.getBandDescriptor().getColumnType(1), "one");
		e.flush();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The update is sent with an empty parameter table.
		download.handleUpdateRequests(new Hashtable(), new ByteArrayInputStream(edits.toByteArray()), out, user);

		AmbryInputStream in = new AmbryInputStream(new ByteArrayInputStream(out.toByteArray()));
		// The reply is read as an int 1, a char and a string, then -1 and the error code, then a
		// message; read() returning -1 proves the stream ends right after.
		assertEquals(1, in.readInt());
		in.readChar();
		in.readString();
		assertEquals(-1, in.readInt());
		assertEquals(16777219, in.readInt());
		in.readString();
		assertEquals(-1, in.read());
	}
}
