package com.syrorio.shr.http;

import static org.junit.Assert.assertEquals;

import com.syrorio.rt.util.AgoHTTPHelper;

import org.junit.Test;

public class UrlStringsTest
{
	/** The admin requests: action first, then the name/value pairs in order, values as escaped by the caller. */
	@Test
	public void buildsActionRequestWithEscapedParameters()
	{
		// buildActionRequest does not escape; callers pass values already escaped. That way / and
		// & inside a value become %2F and %26 and don't split the path or the pairs.
		String req = UrlStrings.buildActionRequest("SilverStream/Administration", "getCpProperties",
				"name", AgoHTTPHelper.escape("pool a/b&c"), "type", AgoHTTPHelper.escape("Floating"));
		assertEquals("SilverStream/Administration?action=getCpProperties&name=pool%20a%2Fb%26c&type=Floating", req);
		assertEquals("pool a/b&c", AgoHTTPHelper.unescape("pool%20a%2Fb%26c"));
	}
}
