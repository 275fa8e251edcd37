package com.syrorio.shr.util;

import java.net.URL;
import java.util.ArrayList;

/**
 * Lists the files of an application's sources that changed since a time.
 */
public interface ModifiedFileLister
{
	/** @return the URL the names of the files are relative to */
	public URL getRootUrl() throws java.net.MalformedURLException;

	/**
	 * @param modifiedSince a time (ms), or 0 for all files
	 * @return the URLs of the files changed since then
	 */
	public ArrayList getModifiedFileUrls(long modifiedSince) throws Exception;
}
