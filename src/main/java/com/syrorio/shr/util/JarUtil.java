package com.syrorio.shr.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.syrorio.rt.util.PatternMatcher;

/**
 * Extracts jar archives into directories.
 */
public class JarUtil
{
	/** Extracts every entry of the jar file into 'dir'. */
	public static void unzip(File jar, File dir) throws IOException
	{
		extract(new FileInputStream(jar), null, dir, false);
	}

	/** Extracts every entry of the jar at 'jar' into 'dir'. */
	public static void unzip(URL jar, File dir) throws IOException
	{
		extract(jar.openStream(), null, dir, false);
	}

	/**
	 * Extracts into 'dir' the entries of the jar at 'jar' whose names match 'pattern'
	 * ('*' and '?' wildcards, alternatives separated by '|').
	 */
	public static void unzip(URL jar, String pattern, File dir) throws IOException
	{
		extract(jar.openStream(), new PatternMatcher(pattern), dir, false);
	}

	/**
	 * Brings 'dir' up to date with the jar file: extracts only the entries that are not in
	 * 'dir' yet or whose file there is older than the entry.
	 *
	 * @return the names of the entries extracted (String, '/' separated)
	 */
	public static ArrayList update(File jar, File dir) throws IOException
	{
		return extract(new FileInputStream(jar), null, dir, true);
	}

	private static ArrayList extract(InputStream in, PatternMatcher matcher, File dir, boolean changedOnly) throws IOException
	{
		ArrayList names = new ArrayList();
		ZipInputStream zin = new ZipInputStream(in);
		try
		{
			// One buffer serves all entries.
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null)
			{
				String name = entry.getName();
				if (matcher != null && !matcher.isMatch(name))
					continue;
				// Entry names always use '/', which is mapped to the platform separator.
				File target = new File(dir, name.replace('/', File.separatorChar));
				// A trailing separator is ensured so that a sibling such as "out2" is not taken as
				// lying inside "out".
				String base = dir.getCanonicalPath();
				if (!base.endsWith(File.separator))
					base += File.separator;
				// Entries that resolve outside dir, such as "../x", are refused before anything is
				// written. The separator appended to the target lets an entry naming dir itself
				// pass.
				if (!(target.getCanonicalPath() + File.separator).startsWith(base))
					throw new IOException("Entry outside target directory: " + name);
				if (entry.isDirectory())
				{
					target.mkdirs();
					continue;
				}
				long time = entry.getTime();
				// With changedOnly, a file at least as new as its entry is skipped. An entry
				// without a time (-1) is always rewritten.
				if (changedOnly && target.exists() && time != -1 && target.lastModified() >= time)
					continue;
				File parent = target.getParentFile();
				if (parent != null)
					parent.mkdirs();
				OutputStream out = new FileOutputStream(target);
				try
				{
					int n;
					// The zip stream ends at the end of the current entry, so this copies one
					// entry only.
					while ((n = zin.read(buf)) > 0)
						out.write(buf, 0, n);
				}
				finally
				{
					out.close();
				}
				// Stamping the entry's time lets a later update see the file as current.
				if (time != -1)
					target.setLastModified(time);
				// Only files written are listed. Directories and skipped entries are left out.
				names.add(name);
			}
		}
		finally
		{
			zin.close();
		}
		return names;
	}
}
