package com.syrorio.shr.util;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The local folders where generated source and compiled classes of one server (its web base
 * URL) or of one local folder are kept: src/ for the Java sources, classes/ for the class
 * files, tmpclasses/ for a compile that is not kept, download/ for the files fetched from the
 * server. A cache with a web base uses the server: class files go to it and referenced files
 * come from it.
 */
public class CompileCache
{
	private File m_root;
	private URL m_webbaseURL;

	/**
	 * The cache of the server at 'webbaseURL', in a folder named after the server below
	 * getPrefsCacheDir(); with no web base, in 'cacheDir'. A caller with a web base may give the
	 * server's address as the second argument (Builder does): the folder is still named after the
	 * web base.
	 */
	public CompileCache(URL webbaseURL, String cacheDir)
	{
		m_webbaseURL = webbaseURL;
		// cacheDir is used only when there is no web base.
		if (cacheDir == null || webbaseURL != null)
		{
			// For example, host "srv", port 8080, path "/db/web" gives "srv_8080_db_web"; a URL
			// with no port gives -1, so "srv_-1_db_web".
			String name = webbaseURL == null ? "local"
				: (webbaseURL.getHost() + "_" + webbaseURL.getPort() + webbaseURL.getPath()).replaceAll("[^A-Za-z0-9_.-]", "_");
			m_root = new File(getPrefsCacheDir(), name);
		}
		else
			m_root = new File(cacheDir);
	}

	/**
	 * A cache in the folder 'cacheDir' that uses no server.
	 */
	public CompileCache(String cacheDir)
	{
		this(null, cacheDir);
	}

	/**
	 * The folder below which caches are kept: .agcmd/cache in the user's home folder, beside the
	 * preferences.
	 */
	public static String getPrefsCacheDir()
	{
		return new File(new File(System.getProperty("user.home"), ".agcmd"), "cache").getPath();
	}

	/**
	 * The COMPILER preferences.
	 */
	public static AgMetaData getPreferences()
	{
		return Preferences.getPreferences("COMPILER");
	}

	public URL getWebbaseURL()
	{
		return m_webbaseURL;
	}

	public boolean useServer()
	{
		return m_webbaseURL != null;
	}

	public String getSourceDir()
	{
		return new File(m_root, "src").getPath();
	}

	public String getClassesDir()
	{
		return new File(m_root, "classes").getPath();
	}

	/**
	 * The folder for the work files of deployments (temp/), ending in a separator so that a
	 * name can be appended to it.
	 */
	public String getTempDirectory()
	{
		File dir = new File(m_root, "temp");
		// Created so callers can write into it straight away.
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	public String getTempClassesDir()
	{
		return new File(m_root, "tmpclasses").getPath();
	}

	/**
	 * The path of the source file of the class 'className' (dot separated).
	 */
	public String getJavaFile(String className)
	{
		return new File(getSourceDir(), className.replace('.', File.separatorChar) + ".java").getPath();
	}

	/**
	 * The path of the class file of the class 'className' (dot separated; an inner class with
	 * its '$').
	 */
	public String getClassFile(String className)
	{
		return new File(getClassesDir(), className.replace('.', File.separatorChar) + ".class").getPath();
	}

	/**
	 * The URL of the class file of 'className': on the server for a cache that uses one (the
	 * builder fetches a class it cannot build from there); otherwise in this cache, or null when
	 * it has not been compiled here.
	 */
	public URL getClassFileURL(String className)
	{
		if (useServer())
			try { return getServerClassURL(className); } catch (IOException e) { return null; }
		File f = new File(getClassFile(className));
		if (!f.isFile())
			return null;
		try
		{
			return f.toURI().toURL();
		}
		catch (java.net.MalformedURLException e)
		{
			return null;
		}
	}

	/**
	 * The URL of the class file of 'className' on the server: in the database's class folder
	 * (AGC.getClassPath()).
	 */
	private URL getServerClassURL(String className) throws IOException
	{
		return getServerClassURL(m_webbaseURL, className.replace('.', '/') + ".class");
	}

	private static URL getServerClassURL(URL webbaseURL, String resourceName) throws IOException
	{
		String classPath = AGC.getClassPath();
		// Makes sure the class path ends in '/' before the resource name is appended.
		if (!classPath.endsWith("/"))
			classPath = classPath + "/";
		return AgoURLHelper.buildUrlWithRelative(webbaseURL, classPath + resourceName);
	}

	/**
	 * The path of the IDL source file of the class 'className' (dot separated).
	 */
	public String getIDLFile(String className)
	{
		return new File(getSourceDir(), className.replace('.', File.separatorChar) + ".idl").getPath();
	}

	/**
	 * The dotted name of the package a folder URL of a database stands for: its path below the
	 * class folder, the application objects' folder or a designer type's folder (forms, views,
	 * pages); "" for such a folder itself.
	 */
	public static String getPackageNameFromURL(URL url)
	{
		String rel = AgoURLHelper.splitWebbaseURL(url)[2];
		String[] roots = { AGC.getClassPath(), AGC.getInvokedAgentsPath(), AGC.getFormsPath(),
						   AGC.getViewsPath(), AGC.getDynamicPagesPath(), AGC.getPagesPath() };
		String best = null;
		for (int i = 0; i < roots.length; i++)
		{
			String root = roots[i].endsWith("/") ? roots[i] : roots[i] + "/";
			// A case-insensitive prefix test; the longest matching root wins, so of roots "a/" and
			// "a/b/", the path "a/b/c/d/" gives "c.d".
			if (rel.regionMatches(true, 0, root, 0, root.length()) && (best == null || root.length() > best.length()))
				best = root;
		}
		// A path under none of the roots is turned into a package name as a whole.
		if (best != null)
			rel = rel.substring(best.length());
		while (rel.endsWith("/"))
			rel = rel.substring(0, rel.length() - 1);
		while (rel.startsWith("/"))
			rel = rel.substring(1);
		return rel.replace('/', '.');
	}

	/**
	 * Fetches the file at 'url' into 'dest'.
	 */
	public void downloadReferencedFile(URL url, File dest) throws IOException
	{
		File parent = dest.getParentFile();
		if (parent != null)
			parent.mkdirs();
		InputStream in = url.openStream();
		OutputStream out = new FileOutputStream(dest);
		try
		{
			copy(in, out);
		}
		finally
		{
			in.close();
			out.close();
		}
	}

	/**
	 * Adds to 'v' the files below 'dir' whose names end with 'extension' and that were modified
	 * at or after 'since'.
	 *
	 * @param recurse true to look in the folders below 'dir' too
	 */
	public static void findModifiedFiles(Vector v, File dir, long since, String extension, boolean recurse)
	{
		File[] list = dir.listFiles();
		if (list == null)
			return;
		java.util.Arrays.sort(list);
		for (int i = 0; i < list.length; i++)
		{
			if (list[i].isDirectory())
			{
				if (recurse)
					findModifiedFiles(v, list[i], since, extension, true);
			}
			else if (list[i].getName().endsWith(extension) && list[i].lastModified() >= since)
				v.addElement(list[i]);
		}
	}

	/**
	 * A snapshot of the class files of this cache: the path (String) and the time it was last
	 * modified (Long) of each, by turns.
	 */
	public Vector getLastModTimes()
	{
		Vector files = new Vector();
		// The paths start from the same File as in findNewOutputFiles, so its lookups by path find
		// these.
		findModifiedFiles(files, new File(getClassesDir()), 0, ".class", true);
		Vector times = new Vector();
		for (int i = 0; i < files.size(); i++)
		{
			File f = (File) files.elementAt(i);
			times.addElement(f.getPath());
			times.addElement(Long.valueOf(f.lastModified()));
		}
		return times;
	}

	/**
	 * Sends to the server the class files that are new or changed since the snapshot
	 * 'lastModTimes' (from getLastModTimes).
	 */
	public void uploadChangedFiles(Vector lastModTimes) throws IOException
	{
		if (!useServer())
			return;
		Vector changed = CompileCacheDirectory.findNewOutputFiles(this, new File(getClassesDir()), "", lastModTimes, ".class");
		// Each changed file takes four entries; the File is at i and its server URL at i + 3.
		for (int i = 0; i + 3 < changed.size(); i += 4)
			put((File) changed.elementAt(i), (URL) changed.elementAt(i + 3));
	}

	/**
	 * The URL on the server of a class file given by its resource name ("com/acme/A.class").
	 */
	public URL getServerResourceURL(String resourceName) throws IOException
	{
		return getServerClassURL(m_webbaseURL, resourceName);
	}

	private static void put(File file, URL url) throws IOException
	{
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod("PUT");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/octet-stream");
		OutputStream out = con.getOutputStream();
		InputStream in = new FileInputStream(file);
		try
		{
			copy(in, out);
		}
		finally
		{
			in.close();
			out.close();
		}
		// The status is read only after the body is closed; any answer outside 2xx becomes an
		// IOException.
		checkResponse(con);
	}

	/**
	 * Sends the class file of 'className' to the server (PUT at the web base).
	 */
	public void uploadClassFile(String className) throws IOException
	{
		if (!useServer())
			return;
		HttpURLConnection con = (HttpURLConnection) getServerClassURL(className).openConnection();
		con.setRequestMethod("PUT");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/octet-stream");
		OutputStream out = con.getOutputStream();
		InputStream in = new FileInputStream(getClassFile(className));
		try
		{
			copy(in, out);
		}
		finally
		{
			in.close();
			out.close();
		}
		checkResponse(con);
	}

	/**
	 * Deletes the class file of 'className' here and on the server.
	 */
	public void deleteClassFile(String className) throws IOException
	{
		// The local file is deleted even when the server delete then fails.
		new File(getClassFile(className)).delete();
		if (!useServer())
			return;
		HttpURLConnection con = (HttpURLConnection) getServerClassURL(className).openConnection();
		con.setRequestMethod("DELETE");
		int status = con.getResponseCode();
		// A 404 means the file is already gone from the server, so it does not count as a failure.
		if (status != HttpURLConnection.HTTP_NOT_FOUND)
			checkResponse(con);
	}

	private static void checkResponse(HttpURLConnection con) throws IOException
	{
		int status = con.getResponseCode();
		if (status < 200 || status >= 300)
			throw new IOException("HTTP " + status + " " + con.getResponseMessage() + ": " + con.getURL());
	}

	/**
	 * Fetches each ReferencedFile of 'referencedFiles' that is on a server into download/ and
	 * sets its 'file'. Returns the zip and jar files among them (the files to compile against).
	 *
	 * @param flags not used
	 */
	public Vector downloadReferencedFiles(Vector referencedFiles, int flags) throws IOException
	{
		Vector jars = new Vector();
		for (Enumeration e = referencedFiles.elements(); e.hasMoreElements();)
		{
			ReferencedFile rf = (ReferencedFile) e.nextElement();
			if (rf.type != ReferencedFile.LOCAL_FILE)
			{
				URL base = rf.webbaseURL != null ? rf.webbaseURL : m_webbaseURL;
				// A class id given as a dotted name becomes a path: "com.acme.A" becomes
				// "com/acme/A.class".
				String path = rf.type == ReferencedFile.CLASS_FILE && !rf.id.endsWith(".class")
							  ? rf.id.replace('.', '/') + ".class" : rf.id;
				File dest = new File(new File(m_root, "download"), path.replace('/', File.separatorChar));
				dest.getParentFile().mkdirs();
				InputStream in = getReferencedURL(rf, base, path).openStream();
				OutputStream out = new FileOutputStream(dest);
				try
				{
					copy(in, out);
				}
				finally
				{
					in.close();
					out.close();
				}
				// rf.file is set only after the copy has succeeded.
				rf.file = dest;
			}
			// A LOCAL_FILE keeps the rf.file it came with, which must not be null here.
			String name = rf.file.getName().toLowerCase();
			if (rf.type == ReferencedFile.ZIP_FILE || name.endsWith(".jar") || name.endsWith(".zip"))
				jars.addElement(rf.file);
		}
		return jars;
	}

	/**
	 * Like downloadReferencedFiles(referencedFiles, flags); with 'onlyIfNewer' a file already
	 * downloaded is fetched again only when the server has a newer one.
	 */
	public Vector downloadReferencedFiles(Vector referencedFiles, int flags, boolean onlyIfNewer) throws IOException
	{
		if (!onlyIfNewer)
			return downloadReferencedFiles(referencedFiles, flags);
		Vector jars = new Vector();
		Vector fetch = new Vector();
		for (Enumeration e = referencedFiles.elements(); e.hasMoreElements();)
		{
			ReferencedFile rf = (ReferencedFile) e.nextElement();
			if (rf.type != ReferencedFile.LOCAL_FILE)
			{
				URL base = rf.webbaseURL != null ? rf.webbaseURL : m_webbaseURL;
				String path = rf.type == ReferencedFile.CLASS_FILE && !rf.id.endsWith(".class")
							  ? rf.id.replace('.', '/') + ".class" : rf.id;
				File dest = new File(new File(m_root, "download"), path.replace('/', File.separatorChar));
				if (dest.isFile())
				{
					java.net.URLConnection uc = getReferencedURL(rf, base, path).openConnection();
					long remote = uc.getLastModified();
					if (uc instanceof HttpURLConnection)
						((HttpURLConnection) uc).disconnect();
					// A last-modified time of 0 means the server gave none, so the file is fetched
					// again.
					if (remote != 0 && remote <= dest.lastModified())
					{
						rf.file = dest;
						String name = dest.getName().toLowerCase();
						if (rf.type == ReferencedFile.ZIP_FILE || name.endsWith(".jar") || name.endsWith(".zip"))
							jars.addElement(dest);
						continue;
					}
				}
			}
			fetch.addElement(rf);
		}
		// Local files and the files that need fetching go through the plain form; kept jars come
		// first in the result.
		Vector fetched = downloadReferencedFiles(fetch, flags);
		for (int i = 0; i < fetched.size(); i++)
			jars.addElement(fetched.elementAt(i));
		return jars;
	}

	/**
	 * Where a referenced file is on the server: a zip or jar named without a folder is one of
	 * the database's jars (below AGC.getJarObjectsPath()), any other file is below the web base.
	 */
	private static URL getReferencedURL(ReferencedFile rf, URL base, String path) throws java.net.MalformedURLException
	{
		// A zip named without a folder is taken as one of the database's jars.
		if (rf.type == ReferencedFile.ZIP_FILE && path.indexOf('/') < 0)
			return AgoURLHelper.getJarURL(base, path, false);
		return new URL(base, path);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
	}
}
