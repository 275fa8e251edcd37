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
		int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		String name = path.substring(slash + 1);
		if (stripExtension)
		{
			int dot = name.lastIndexOf('.');
			if (dot > 0)
				name = name.substring(0, dot);
		}
		return name;
	}
}
