package com.syrorio.shr.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import com.syrorio.rt.util.PatternMatcher;

/**
 * File helpers of the deployment tools: listing the files of a tree that match a pattern,
 * paths relative to a parent directory, and removing a tree.
 */
public class FileUtil
{
	/**
	 * Lists the files under 'dir' (and its subdirectories) whose names match 'pattern'
	 * ('*' and '?' wildcards, alternatives separated by '|', case ignored).
	 *
	 * @return an ArrayList of File, empty when 'dir' holds no match or does not exist
	 */
	public static ArrayList getFiles(File dir, String pattern) throws IOException
	{
		ArrayList files = new ArrayList();
		// A missing dir, or a plain file, gives an empty list rather than an error.
		if (dir.isDirectory())
			addFiles(dir, new PatternMatcher(pattern, true), files);
		return files;
	}

	private static void addFiles(File dir, PatternMatcher matcher, ArrayList files) throws IOException
	{
		// listFiles returns null on an I/O error. That is reported rather than the subtree being
		// skipped.
		File[] list = dir.listFiles();
		if (list == null)
			throw new IOException(dir.getPath());
		// Sorting makes the result order independent of the file system's listing order.
		java.util.Arrays.sort(list);
		for (int i = 0; i < list.length; i++)
		{
			// Directories are always descended into. The pattern filters file names only.
			if (list[i].isDirectory())
				addFiles(list[i], matcher, files);
			else if (matcher.isMatch(list[i].getName()))
				files.add(list[i]);
		}
	}

	/**
	 * The path of 'file' relative to the directory 'parent', starting with a separator
	 * ("/lib/a.jar" for parent/lib/a.jar): the deployers cut that first character off.
	 *
	 * @param forwardSlashes true to separate the parts with '/', false for the platform separator
	 * @throws IOException when 'file' is not under 'parent'
	 */
	public static String getParentRelativePath(File parent, File file, boolean forwardSlashes) throws IOException
	{
		// Canonical paths resolve ".." and links, so both sides compare in one form.
		String parentPath = parent.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The appended separator keeps a sibling such as /a/bc from counting as under /a/b. It
		// also rejects parent itself.
		if (!filePath.startsWith(parentPath + File.separator))
			throw new IOException(filePath);
		// Parent /x and file /x/lib/a.jar give "/lib/a.jar".
		String rel = filePath.substring(parentPath.length());
		return forwardSlashes ? rel.replace(File.separatorChar, '/') : rel;
	}

	/**
	 * Removes a file, or a directory with all it holds.
	 *
	 * @return true when everything was removed
	 */
	public static boolean rm(File file)
	{
		boolean ok = true;
		if (file.isDirectory())
		{
			File[] list = file.listFiles();
			if (list != null)
				for (int i = 0; i < list.length; i++)
					ok &= rm(list[i]);
		}
		// The directory's own delete is still tried after a child failed, and the result is false
		// whenever anything remains.
		return file.delete() && ok;
	}
}
