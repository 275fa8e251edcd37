package com.syrorio.shr.resourceloader;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Hands out resource retrievers, one for each directory or jar, kept for reuse.
 */
public class PvResourceRetrieverCache
{
	/**
	 * The key is the absolute path or URL text plus "|r" or "|", so recursive and flat retrievers
	 * of one directory are kept apart. For example "/opt/lib|r".
	 */
	private static Hashtable g_dirRetrievers = new Hashtable();
	/**
	 * Keyed by URL text. Local jars are checked against their modification time unless
	 * g_skipTimeCheck is set.
	 */
	private static Hashtable g_jarRetrievers = new Hashtable();

	/**
	 * The retriever of the classes below 'root'.
	 *
	 * @param root the directory
	 * @param filter not used by a directory retriever (null)
	 * @param recursive true to find files in subdirectories (packages) too
	 */
	public static synchronized DirResourceRetriever getDirResourceRetriever(File root, Object filter, boolean recursive)
	{
		String key = root.getAbsolutePath() + (recursive ? "|r" : "|");
		DirResourceRetriever rr = (DirResourceRetriever)g_dirRetrievers.get(key);
		if (rr == null)
		{
			rr = new DirResourceRetriever(root.getAbsoluteFile(), recursive);
			g_dirRetrievers.put(key, rr);
		}
		return rr;
	}

	/**
	 * Once set, this is never cleared.
	 */
	private static boolean g_skipTimeCheck;
	/**
	 * Holds the file's lastModified at the time its retriever was made, with the same keys as
	 * g_jarRetrievers.
	 */
	private static Hashtable g_jarTimes = new Hashtable();

	/**
	 * Stops checking whether a local jar changed since its retriever was made: the retrievers
	 * kept are used as they are.
	 */
	public static void setSkipTimeCheck()
	{
		g_skipTimeCheck = true;
	}

	/**
	 * The retriever of a directory at a URL (a local one for a file: URL, else a directory of a
	 * server).
	 *
	 * @param filter not used (null)
	 */
	public static synchronized DirResourceRetriever getDirResourceRetriever(URL root, Object filter, boolean recursive)
	{
		// A file: URL goes through the File overload, so a URL and a File for the same directory
		// share one retriever.
		if ("file".equals(root.getProtocol()))
			return getDirResourceRetriever(toFile(root), filter, recursive);
		String key = root.toString() + (recursive ? "|r" : "|");
		DirResourceRetriever rr = (DirResourceRetriever)g_dirRetrievers.get(key);
		if (rr == null)
		{
			rr = new DirResourceRetriever(root, recursive);
			g_dirRetrievers.put(key, rr);
		}
		return rr;
	}

	/** A new, empty retriever of several sources. */
	public static MultiSrcResourceRetriever getMultiSrcResourceRetriever()
	{
		return new MultiSrcResourceRetriever();
	}

	/**
	 * The retriever of the sources a jar source description (.jsd file) names.
	 */
	public static JSDResourceRetriever getJSDResourceRetriever(URL jsdURL)
		throws IOException, com.syrorio.shr.util.MalformedJSDLineException
	{
		return new JSDResourceRetriever(jsdURL);
	}

	/**
	 * The retriever of the entries of a class path (separated by File.pathSeparator): a
	 * directory retriever for each folder, a jar retriever for each jar or zip file; entries that
	 * do not exist are left out.
	 *
	 * @param closure true to add the jars each jar's manifest Class-Path names too
	 */
	public static MultiSrcResourceRetriever getClasspathRetriever(String classpath, boolean closure) throws IOException
	{
		MultiSrcResourceRetriever ret = new MultiSrcResourceRetriever();
		if (classpath == null)
			return ret;
		// The closure is expanded first, so the added jars are split and checked like the other
		// entries.
		if (closure)
			classpath = getClasspathClosureStr(classpath, File.pathSeparator);
		StringTokenizer tok = new StringTokenizer(classpath, File.pathSeparator);
		while (tok.hasMoreTokens())
		{
			File f = new File(tok.nextToken());
			// Entries that are neither a folder nor a file are skipped. The rest keep their class
			// path order.
			if (f.isDirectory())
				ret.addRetriever(getDirResourceRetriever(f, null, true), f.getAbsoluteFile().toURI().toURL());
			else if (f.isFile())
				ret.addRetriever(getJarResourceRetriever(f), f.getAbsoluteFile().toURI().toURL());
		}
		return ret;
	}

	/**
	 * The retriever of a jar kept in a database (below AGC.getJarObjectsPath()), read from a
	 * local copy fetched into the temporary folder.
	 *
	 * @param filter not used (null)
	 */
	public static JarResourceRetriever getJarResourceRetriever(String jarName, Object filter, URL webbaseURL) throws IOException
	{
		URL url = com.syrorio.rt.util.AgoURLHelper.getJarURL(webbaseURL, jarName, false);
		// The folder is tmpdir/agjars/ followed by host, '_', port (-1 when the URL has none) and
		// the directory below the server URL. Every character outside [A-Za-z0-9_.-] becomes '_'.
		// For example host "h", port 8080 and "/db/jars/" give "h_8080__db_jars_".
		File dir = new File(new File(System.getProperty("java.io.tmpdir"), "agjars"),
			(url.getHost() + "_" + url.getPort() + com.syrorio.rt.util.AgoURLHelper.getUrlDirectory(url).substring(
				com.syrorio.rt.util.AgoURLHelper.getServerURL(url).toString().length())).replaceAll("[^A-Za-z0-9_.-]", "_"));
		dir.mkdirs();
		File local = new File(dir, jarName);
		java.io.InputStream in = url.openStream();
		try
		{
			// The jar is fetched again on every call, replacing the earlier copy.
			java.nio.file.Files.copy(in, local.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		finally
		{
			in.close();
		}
		// The cached retriever of the copy is dropped, so the new copy is read even when the time
		// check is skipped.
		updateJarRetrievers(local.getAbsoluteFile().toURI().toURL());
		return getJarResourceRetriever(local);
	}

	/**
	 * The retriever of a jar at a URL.
	 */
	public static synchronized JarResourceRetriever getJarResourceRetriever(URL url) throws IOException
	{
		String key = url.toString();
		JarResourceRetriever rr = (JarResourceRetriever)g_jarRetrievers.get(key);
		// Only file: URLs are time-checked. A vanished file has lastModified 0, which no longer
		// matches, so its retriever is made again.
		if (rr != null && !g_skipTimeCheck && "file".equals(url.getProtocol()))
		{
			Long time = (Long)g_jarTimes.get(key);
			if (time == null || time.longValue() != toFile(url).lastModified())
				rr = null;
		}
		if (rr == null)
		{
			if ("file".equals(url.getProtocol()))
				g_jarTimes.put(key, Long.valueOf(toFile(url).lastModified()));
			rr = new JarResourceRetriever(url);
			g_jarRetrievers.put(key, rr);
		}
		return rr;
	}

	/**
	 * Forgets the retriever of the jar at a URL, so that the jar is read again when next asked
	 * for (after it has changed).
	 */
	public static synchronized void updateJarRetrievers(URL url)
	{
		// Only the retriever is dropped. Its recorded time is overwritten when the jar is next
		// read.
		g_jarRetrievers.remove(url.toString());
	}

	static File toFile(URL url)
	{
		try
		{
			// toURI decodes escapes such as %20. A URI that does not parse, or that has no path,
			// falls back to the URL's raw path.
			String path = url.toURI().getPath();
			if (path != null)
				return new File(path);
		}
		catch (java.net.URISyntaxException e)
		{
			// not a valid URI: the path is taken as it is
		}
		return new File(url.getPath());
	}

	/**
	 * The retriever of a local jar file.
	 */
	public static JarResourceRetriever getJarResourceRetriever(File file) throws IOException
	{
		return getJarResourceRetriever(file.getAbsoluteFile().toURI().toURL());
	}

	/**
	 * A retriever of the jars named by 'jarNames'. A name is looked for as a file below
	 * 'localRoot' first, then as a local file when it is an absolute path, then as a jar kept in
	 * the database at 'webbaseURL' (below AGC.getJarObjectsPath()).
	 *
	 * @param retriever the retriever to add to, or null for a new one
	 * @param closure true to add the jars that the jars' manifests name in their Class-Path too
	 */
	public static MultiSrcResourceRetriever getMultiSrcResourceRetriever(MultiSrcResourceRetriever retriever,
			File localRoot, URL webbaseURL, String[] jarNames, boolean closure) throws IOException
	{
		if (retriever == null)
			retriever = new MultiSrcResourceRetriever();
		// Holds the URL text of every jar added in this call. A jar named twice, or reached
		// through several manifests, is added once, and manifest cycles end.
		Vector done = new Vector();
		for (int i = 0; jarNames != null && i < jarNames.length; i++)
		{
			URL url = null;
			if (localRoot != null)
			{
				File f = new File(localRoot, jarNames[i]);
				if (f.exists())
					url = f.getAbsoluteFile().toURI().toURL();
			}
			if (url == null && new File(jarNames[i]).isAbsolute() && new File(jarNames[i]).isFile())
				url = new File(jarNames[i]).getAbsoluteFile().toURI().toURL();
			if (url == null && webbaseURL != null)
				url = com.syrorio.rt.util.AgoURLHelper.getJarURL(webbaseURL, jarNames[i], false);
			// The last resort is a path relative to the working directory, used even when no file
			// is there.
			if (url == null)
				url = new File(jarNames[i]).getAbsoluteFile().toURI().toURL();
			addJar(retriever, url, closure, done);
		}
		return retriever;
	}

	private static void addJar(MultiSrcResourceRetriever retriever, URL url, boolean closure, Vector done) throws IOException
	{
		if (done.contains(url.toString()))
			return;
		done.addElement(url.toString());
		JarResourceRetriever jar = getJarResourceRetriever(url);
		retriever.addRetriever(jar, url);
		if (closure)
		{
			String[] cp = jar.getManifestClasspath();
			for (int i = 0; i < cp.length; i++)
				addJar(retriever, new URL(url, cp[i]), closure, done);
		}
	}

	/**
	 * The class path 'classpath' (entries split by 'separator') with, after each jar, the
	 * entries of its manifest Class-Path that exist, and so on for those; every entry once.
	 */
	public static String getClasspathClosureStr(String classpath, String separator)
	{
		// Entries keep the order in which they were first met. The jars a manifest names follow
		// right after the jar that names them, depth first.
		Vector entries = new Vector();
		StringTokenizer tok = new StringTokenizer(classpath, separator);
		while (tok.hasMoreTokens())
			addClasspathEntry(entries, tok.nextToken());
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < entries.size(); i++)
		{
			if (i > 0)
				sb.append(separator);
			sb.append((String)entries.elementAt(i));
		}
		return sb.toString();
	}

	private static void addClasspathEntry(Vector entries, String entry)
	{
		// Empty tokens are skipped. Duplicates are found by exact text, so "a.jar" and "./a.jar"
		// are both kept.
		if (entry.length() == 0 || entries.contains(entry))
			return;
		entries.addElement(entry);
		File file = new File(entry);
		// Folders and missing entries are kept but not expanded.
		if (!file.isFile())
			return;
		try
		{
			java.util.jar.JarFile jar = new java.util.jar.JarFile(file);
			String cp = null;
			try
			{
				java.util.jar.Manifest mf = jar.getManifest();
				if (mf != null)
					cp = mf.getMainAttributes().getValue("Class-Path");
			}
			finally
			{
				jar.close();
			}
			String[] names = JarResourceRetriever.getManifestClasspath(cp);
			for (int i = 0; i < names.length; i++)
			{
				// Resolved against the jar's folder, with '/' changed to the local separator:
				// "/a/b.jar" naming "lib/c.jar" gives "/a/lib/c.jar".
				File ref = new File(file.getAbsoluteFile().getParentFile(), names[i].replace('/', File.separatorChar));
				// Only referenced entries are dropped when missing; entries given in 'classpath'
				// always stay.
				if (ref.exists())
					addClasspathEntry(entries, ref.getPath());
			}
		}
		catch (IOException e)
		{
			// not a jar: the entry stands alone
		}
	}
}
