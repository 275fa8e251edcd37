package com.syrorio.shr.util;

/**
 * Helpers for file paths.
 */
public class PathHelper
{
	/**
	 * The file name of a path (what follows the last '/' or '\'), without its extension when
	 * stripExtension is set: "/a/b/hello.jar" gives "hello" (or "hello.jar").
	 */
	public static String getBaseFileName(String path, boolean stripExtension)
	{
		if (path == null)
			return null;
		// Either separator counts, so Windows and Unix paths split alike. With neither, slash is
		// -1 and the whole path is the name.
		int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		String name = path.substring(slash + 1);
		if (stripExtension)
		{
			int dot = name.lastIndexOf('.');
			// dot > 0 keeps a name such as ".profile" whole. "a.tar.gz" loses only ".gz".
			if (dot > 0)
				name = name.substring(0, dot);
		}
		return name;
	}

	/**
	 * A path (or a list of paths separated by File.pathSeparator) with its separators made
	 * the same: '/' when 'forwardSlashes', else the platform's; empty entries of a list are
	 * dropped.
	 */
	public static String normalizePath(String path, boolean forwardSlashes)
	{
		if (path == null)
			return null;
		char sep = forwardSlashes ? '/' : java.io.File.separatorChar;
		// StringTokenizer skips runs of separators, so empty entries vanish. Entries that are
		// blank after trimming are dropped below.
		java.util.StringTokenizer tok = new java.util.StringTokenizer(path, java.io.File.pathSeparator);
		StringBuffer sb = new StringBuffer();
		while (tok.hasMoreTokens())
		{
			String entry = tok.nextToken().trim().replace('/', sep).replace('\\', sep);
			if (entry.length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append(java.io.File.pathSeparatorChar);
			sb.append(entry);
		}
		return sb.toString();
	}
}
