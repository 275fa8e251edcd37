package com.syrorio.shr.util;

import java.io.File;
import java.util.Arrays;

/**
 * Walks a directory tree, in name order, reporting each accepted entry to a listener.
 */
public class DirectoryWalker
{
	/**
	 * Reports every accepted entry below 'dir': a directory before its contents.
	 */
	public static void walk(File dir, DirectoryWalkerListener listener)
	{
		String[] names = dir.list();
		// list() gives null when dir is not a readable directory.
		if (names == null)
			return;
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++)
		{
			// A directory that is not accepted is neither reported nor walked into.
			if (!listener.accept(dir, names[i]))
				continue;
			File f = new File(dir, names[i]);
			if (f.isDirectory())
			{
				listener.detectedDirectory(f);
				walk(f, listener);
			}
			else
				listener.detectedFile(f);
		}
	}
}
