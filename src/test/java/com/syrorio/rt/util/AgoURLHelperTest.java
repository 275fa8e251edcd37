package com.syrorio.rt.util;

import static org.junit.Assert.assertEquals;

import java.net.URL;

import org.junit.Test;

public class AgoURLHelperTest
{
	/** The base is a folder with or without its '/'; a query-only part stays on the base's path. */
	@Test
	public void buildsUrlsBelowABase() throws Exception
	{
		URL db = new URL("http://127.0.0.1:8080/Sales");
		URL tables = AgoURLHelper.buildUrlWithRelative(db, "SilverStream/Meta/Tables");
		// The relative part goes under the base's last segment, which plain URL resolution would
		// replace.
		assertEquals("http://127.0.0.1:8080/Sales/SilverStream/Meta/Tables", tables.toString());
		assertEquals("http://127.0.0.1:8080/Sales/SilverStream/Meta/Tables?format=subset-info-only",
				AgoURLHelper.buildUrlWithRelative(tables, "?format=subset-info-only").toString());
		// The base's own query is dropped and replaced by the new one.
		assertEquals("http://127.0.0.1:8080/Sales/?action=syncschema",
				AgoURLHelper.buildUrlWithRelative(new URL("http://127.0.0.1:8080/Sales/?x=1"), "?action=syncschema").toString());
	}
}
