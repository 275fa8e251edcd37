package com.syrorio.shr.util;

import java.io.File;
import java.net.URL;

/**
 * A file that generated code needs: a class file (CLASS_FILE), a zip or jar (ZIP_FILE), a local
 * resource (LOCAL_RESOURCE), all named by 'id' relative to the web base 'webbaseURL' of a
 * server, or a file of the local disk (LOCAL_FILE, 'id' is its path). 'file' is the local copy.
 */
public class ReferencedFile
{
	public static final int CLASS_FILE = 1;
	public static final int ZIP_FILE = 2;
	public static final int LOCAL_RESOURCE = 3;
	public static final int LOCAL_FILE = 4;

	public int type;
	public URL webbaseURL;
	public String id;
	public File file;

	public ReferencedFile(int type, URL webbaseURL, String id)
	{
		this.type = type;
		this.webbaseURL = webbaseURL;
		this.id = id;
		// Only LOCAL_FILE gets a file here. For other types file stays null until it is set.
		if (type == LOCAL_FILE)
			file = new File(id);
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof ReferencedFile))
			return false;
		ReferencedFile rf = (ReferencedFile)o;
		// String.valueOf makes two null ids, or two null URLs, compare equal. URLs are compared as
		// text instead of through URL.equals, which may resolve host names.
		return rf.type == type && String.valueOf(rf.id).equals(String.valueOf(id))
			&& String.valueOf(rf.webbaseURL).equals(String.valueOf(webbaseURL));
	}

	public int hashCode()
	{
		// webbaseURL is left out, which stays consistent with equals because equal objects share
		// type and id.
		return type + String.valueOf(id).hashCode();
	}

	public String toString()
	{
		return (webbaseURL == null ? "" : webbaseURL + " ") + id;
	}
}
