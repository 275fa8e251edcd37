package com.syrorio.shr.util;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Walks the folders of a compile cache: removes the files of a kind, and finds the files a
 * compile wrote.
 */
public class CompileCacheDirectory
{
	/**
	 * Deletes the files below 'dir' whose names end with 'extension'.
	 *
	 * @param recurse true to delete in the folders below 'dir' too
	 */
	public static void grovelAndDelete(File dir, String extension, boolean recurse)
	{
		File[] list = dir.listFiles();
		if (list == null)
			return;
		for (int i = 0; i < list.length; i++)
		{
			if (list[i].isDirectory())
			{
				if (recurse)
					grovelAndDelete(list[i], extension, true);
			}
			else if (list[i].getName().endsWith(extension))
				list[i].delete();
		}
	}

	/**
	 * Finds the files below 'dir' ending with 'extension' that are not in the snapshot
	 * 'lastModTimes' (path and Long time by turns, from CompileCache.getLastModTimes) or were
	 * modified since it.
	 *
	 * @param prefix the resource path 'dir' stands for ("" for the root of the classes)
	 * @return four entries for each file: the File, its resource name ("com/acme/A.class"), its
	 *         time (Long) and its URL on the server of the cache
	 */
	public static Vector findNewOutputFiles(CompileCache cache, File dir, String prefix, Vector lastModTimes,
											String extension) throws IOException
	{
		Hashtable before = new Hashtable();
		// The snapshot holds a path and a Long time in turns; an unpaired last element is ignored.
		for (int i = 0; i + 1 < lastModTimes.size(); i += 2)
			before.put(lastModTimes.elementAt(i), lastModTimes.elementAt(i + 1));
		Vector files = new Vector();
		CompileCache.findModifiedFiles(files, dir, 0, extension, true);
		Vector result = new Vector();
		// For example, dir "/c/classes" and file "/c/classes/com/acme/A.class" give the relative
		// path "com/acme/A.class".
		String root = dir.getPath() + File.separator;
		for (int i = 0; i < files.size(); i++)
		{
			File f = (File) files.elementAt(i);
			Long time = (Long) before.get(f.getPath());
			// A file is skipped only when its time is exactly the one in the snapshot; any other
			// time, even an older one, counts as changed.
			if (time != null && time.longValue() == f.lastModified())
				continue;
			String name = prefix + f.getPath().substring(root.length()).replace(File.separatorChar, '/');
			result.addElement(f);
			result.addElement(name);
			result.addElement(Long.valueOf(f.lastModified()));
			// Without a server the URL is the local file's URL.
			result.addElement(cache.useServer() ? cache.getServerResourceURL(name) : f.toURI().toURL());
		}
		return result;
	}
}
