package com.syrorio.des.impl.sourcecontrol;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rts.rtsutil.WebBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
 * The source-control store of the databases of the servers: a repository folder (the setting
 * "SourceControl.Repository", default the folder "sourcecontrol" in the work folder) holding a
 * project folder for each database under source control, named HOST_PORT/DATABASE. A database
 * is under source control when its project folder exists. In a project each item (by its path
 * in the database) is a folder of versions: the files 1, 2, ... with 1.info, 2.info ...
 * (properties: Content-Type, User, Date, Comment, Label), and the file "checkout" while the
 * item is checked out (properties: User, Date).
 */
public class SCManager
{
	private final File m_repository;
	private File m_project;
	private String m_user;

	/**
	 * @param owner   the window dialogs belong to, or null
	 * @param workDir the folder for the manager's work files
	 * @param display where messages go, or null
	 */
	public SCManager(Object owner, File workDir, Object display)
	{
		String repo = AGC.getStringFromIni("SourceControl.Repository");
		m_repository = repo != null ? new File(repo) : new File(workDir, "sourcecontrol");
		m_user = System.getProperty("user.name");
	}

	/** The project folder of a database. */
	File getProjectDir(URL webbaseURL)
	{
		String[] parts = AgoURLHelper.splitWebbaseURL(webbaseURL);
		int port = webbaseURL.getPort() < 0 ? webbaseURL.getDefaultPort() : webbaseURL.getPort();
		// The second part of the split URL names the project folder below HOST_PORT.
		return new File(new File(m_repository, webbaseURL.getHost() + "_" + port), parts[1]);
	}

	/**
	 * True when the database has a project in the repository.
	 */
	public boolean isUnderSourceControl(WebBase webbase) throws Exception
	{
		return getProjectDir(webbase.getURL()).isDirectory();
	}

	/**
	 * Opens the database's project; false when the database is not under source control. The
	 * file repository asks for no password.
	 */
	public boolean initialize(WebBase webbase, String password) throws Exception
	{
		if (!isUnderSourceControl(webbase))
			return false;
		m_project = getProjectDir(webbase.getURL());
		return true;
	}

	/**
	 * True when the item is under source control and not checked out, so it must not be
	 * changed on the server.
	 */
	public boolean isReadOnly(WebBase webbase, URL itemURL) throws Exception
	{
		File item = itemDir(getProjectDir(webbase.getURL()), itemURL);
		// An item with no versions, or with no folder at all, is never read-only.
		return latestVersion(item) > 0 && !new File(item, "checkout").exists();
	}

	// ------------------------------------------------------------------------------
	// repository access for SCHelper

	File getProject()
	{
		return m_project;
	}

	String getUser()
	{
		return m_user;
	}

	/** The folder of an item: the project folder and the item's path in the database. */
	static File itemDir(File project, URL itemURL)
	{
		String path = AgoURLHelper.splitWebbaseURL(itemURL)[2];
		// Trailing slashes are dropped so a folder URL with or without a final slash maps to the
		// same item folder.
		while (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		return new File(project, path.replace('/', File.separatorChar));
	}

	/** The highest version of an item, 0 when it has none. */
	static int latestVersion(File item)
	{
		int latest = 0;
		String[] names = item.list();
		for (int i = 0; names != null && i < names.length; i++) {
			try {
				// Only names that parse as integers count, so ".info" files and "checkout" are
				// passed over; a negative name never beats 0.
				latest = Math.max(latest, Integer.parseInt(names[i]));
			} catch (NumberFormatException e) {
			}
		}
		return latest;
	}

	/**
	 * The version to get: the given one, else the latest with the label and not after the
	 * date (each when given); 0 when none fits.
	 */
	static int selectVersion(File item, String label, Date date, String version) throws IOException
	{
		if (version != null) {
			// A version that is not a number throws NumberFormatException; a number with no
			// version file gives 0.
			int v = Integer.parseInt(version.trim());
			return new File(item, String.valueOf(v)).isFile() ? v : 0;
		}
		// The search goes down from the latest, so the first match is the newest version that
		// fits.
		for (int v = latestVersion(item); v > 0; v--) {
			Properties info = readProps(new File(item, v + ".info"));
			if (label != null && !label.equals(info.getProperty("Label")))
				continue;
			// Date holds milliseconds; a missing Date counts as 0 and so passes any date limit.
			if (date != null && Long.parseLong(info.getProperty("Date", "0")) > date.getTime())
				continue;
			return v;
		}
		return 0;
	}

	/** The item folders (those with versions) at and below a folder. */
	static void listItems(File dir, Vector items)
	{
		// A folder with versions is still searched, so items below another item are listed too.
		if (latestVersion(dir) > 0)
			items.addElement(dir);
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory())
				listItems(files[i], items);
		}
	}

	static Properties readProps(File f) throws IOException
	{
		Properties p = new Properties();
		// A missing file reads as empty properties, not an error.
		if (f.isFile()) {
			InputStream in = new FileInputStream(f);
			try {
				p.load(in);
			} finally {
				in.close();
			}
		}
		return p;
	}

	static void writeProps(File f, Properties p) throws IOException
	{
		OutputStream out = new FileOutputStream(f);
		try {
			p.store(out, null);
		} finally {
			out.close();
		}
	}
}
