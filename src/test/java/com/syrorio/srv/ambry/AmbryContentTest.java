/*
 * Exercises the store's resource and content calls on an emptied database. A directory resource is
 * made under the root, and a file resource is made under it with its attributes given as metadata
 * text. The file's bytes are stored separately, and the listing, the URL, the attributes and the
 * contents are then read back and compared with what was written.
 */
package com.syrorio.srv.ambry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.UUID;
import com.syrorio.srv.ambry.example.StoreHost;
import com.syrorio.srv.ambry.example.StoreSession;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.dbutil.ContentHelper;
import com.syrorio.srv.security.AgUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

public class AmbryContentTest
{
	@After
	public void closeStores()
	{
		StoreHost.close();
	}

	/**
	 * Job: a file is stored with its metadata in a directory, the directory is listed, and the
	 * file and its metadata are read back unchanged.
	 */
	@Test
	public void storedFileComesBackUnchanged() throws Exception
	{
		StoreHost.open(StoreTestDB.createEmpty(), 1, 2);
		AmbryWebbase store = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
		AgiSession session = StoreSession.create(new AgUser(new AgoPrincipalName("content_user"), UUID.generate(), 0));

		int dir = store.insertResource("docs", store.getRootSID(), UUID.generate(), null);
		AgMetaData attrs = MetaDataParser.parseString("Resource { ContentType = \"text/plain\" }", null, null);
		// The buffer holds 70000 bytes of the pattern (byte)(i * 31), so any lost, added or
		// reordered byte fails the array comparison at the end.
		byte[] content = new byte[70000];
		for (int i = 0; i < content.length; i++)
			content[i] = (byte)(i * 31);
		// The attributes travel as UTF-8 metadata text in the stream argument; the contents are
		// not part of this call.
		int file = store.insertResource("a.txt", dir, UUID.generate(),
										new ByteArrayInputStream(MetaDataStreamer.toText(attrs, null).getBytes("UTF-8")));
		// insertContents reports success as true.
		assertTrue(store.insertContents(file, new ByteArrayInputStream(content)));

		assertEquals(Collections.singletonList("a.txt"), Collections.list(store.enumerateResourceIdentifiers(dir)));
		// The URL is built from the root down through the parents: docs, then a.txt.
		assertEquals("/docs/a.txt", store.getURLForSID(file, true));

		ByteArrayOutputStream attrOut = new ByteArrayOutputStream();
		// getResource finds the child by name under dir, returns its id and writes its metadata
		// text into attrOut, which is parsed again to check ContentType.
		assertEquals(file, store.getResource("a.txt", dir, attrOut, null));
		assertEquals("text/plain", MetaDataParser.parseString(attrOut.toString("UTF-8"), null, null).getStringValue("ContentType"));

		// The contents are read back through a session for a user, by way of the ContentHelper's
		// input stream.
		ContentHelper ch = store.getContents(file, session);
		InputStream in = ch.getInputStream();
		byte[] back = in.readAllBytes();
		in.close();
		assertArrayEquals(content, back);
	}
}
