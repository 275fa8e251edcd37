package com.syrorio.rt.html;

import com.syrorio.rt.util.AgoApiException;

/**
 * Receives what an HTMLScanner finds in a source: each character of text, and each tag with its
 * tag code (see HTML). Positions are offsets in the source, the end one exclusive.
 */
public interface HTMLScannerListener
{
	/**
	 * A character of text; an entity such as &amp;amp; is one call whose c is the character it
	 * stands for and whose positions span the whole entity.
	 */
	public void onChar(HTMLScanner scanner, int beginpos, int endpos, char c);

	/**
	 * A tag; while this runs the scanner gives the tag's name and properties.
	 */
	public void onTag(HTMLScanner scanner, int beginpos, int endpos, int tagcode) throws AgoApiException;
}
