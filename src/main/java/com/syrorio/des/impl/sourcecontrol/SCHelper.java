package com.syrorio.des.impl.sourcecontrol;

import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoURLHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
 * Runs the source-control operations on the items of a database through an SCManager: check
 * in (store the item's content from the server as a new version), check out, undo a check
 * out, and get (put a version of items back on the server).
 */
public class SCHelper
{
	private final SCManager m_manager;
	private final SCHelperCallback m_callback;

	public SCHelper(SCManager manager, SCHelperCallback callback)
	{
		m_manager = manager;
		m_callback = callback;
	}

	private File item(URL url)
	{
		return SCManager.itemDir(m_manager.getProject(), url);
	}

	/**
	 * Stores the item's content on the server as its next version. An item already under source
	 * control must be checked out first; a new item is added.
	 */
	public void checkin(URL url, Object owner, String comment) throws Exception
	{
		File item = item(url);
		File checkout = new File(item, "checkout");
		int latest = SCManager.latestVersion(item);
		// latest is 0 for an item never checked in. Such an item is added without being checked
		// out.
		if (latest > 0 && !checkout.exists()) {
			throw new AgoException(AgoURLHelper.getUrlName(url) + ": not checked out");
		}
		// The item's folder is created before its first version file is written.
		item.mkdirs();
		int version = latest + 1;
		URLConnection uc = url.openConnection();
		// Caches are off so that the server's current content is stored.
		uc.setUseCaches(false);
		AgoURLHelper.checkForServerError(url, uc, null, null, 1);
		InputStream in = uc.getInputStream();
		try {
			// The content is written before its .info file. The checkout marker is deleted last,
			// so a failure partway leaves the item checked out.
			copy(in, new File(item, String.valueOf(version)));
		} finally {
			in.close();
		}
		Properties info = new Properties();
		if (uc.getContentType() != null)
			info.setProperty("Content-Type", uc.getContentType());
		info.setProperty("User", m_manager.getUser());
		info.setProperty("Date", String.valueOf(System.currentTimeMillis()));
		if (comment != null)
			info.setProperty("Comment", comment);
		SCManager.writeProps(new File(item, version + ".info"), info);
		checkout.delete();
	}

	/**
	 * Checks the item out and puts its latest version on the server.
	 */
	public void checkout(URL url, Object owner) throws Exception
	{
		File item = item(url);
		int latest = SCManager.latestVersion(item);
		if (latest == 0) {
			m_callback.notUnderSourceControl(url, true);
			return;
		}
		File checkout = new File(item, "checkout");
		// Anything other than SC_OVERWRITE leaves an existing checkout as it is. Overwriting
		// rewrites the marker with this user.
		if (checkout.exists() && m_callback.checkedOut(url, true) != SCHelperCallback.SC_OVERWRITE)
			return;
		putVersion(url, item, latest);
		Properties p = new Properties();
		p.setProperty("User", m_manager.getUser());
		p.setProperty("Date", String.valueOf(System.currentTimeMillis()));
		SCManager.writeProps(checkout, p);
	}

	/**
	 * Undoes a check out: the item's latest version goes back on the server.
	 */
	public void uncheckout(URL url, Object owner) throws Exception
	{
		File item = item(url);
		int latest = SCManager.latestVersion(item);
		if (latest == 0) {
			m_callback.notUnderSourceControl(url, true);
			return;
		}
		// The latest stored version replaces the server content, so changes made since the
		// check-out are lost.
		putVersion(url, item, latest);
		new File(item, "checkout").delete();
	}

	/**
	 * Puts a version of the item on the server (see SCManager.selectVersion).
	 */
	public void getItem(URL url, String label, Date date, String version) throws Exception
	{
		File item = item(url);
		getItem(url, item, label, date, version, true);
	}

	private boolean getItem(URL url, File item, String label, Date date, String version, boolean justOne)
		throws Exception
	{
		if (SCManager.latestVersion(item) == 0)
			return m_callback.notUnderSourceControl(url, justOne);
		if (new File(item, "checkout").exists() && m_callback.checkedOut(url, justOne) != SCHelperCallback.SC_OVERWRITE)
			return true;
		int v = SCManager.selectVersion(item, label, date, version);
		// Only a positive version is put on the server. Any other result leaves the item
		// untouched.
		if (v > 0)
			putVersion(url, item, v);
		return true;
	}

	/**
	 * Gets every item under source control in a folder of the database.
	 */
	public void populateDirectory(URL dirURL, String label, Date date) throws Exception
	{
		populate(dirURL, item(dirURL), label, date);
	}

	/**
	 * Gets every item of the database that is under source control.
	 */
	public void populateDatabase(URL webbaseURL, String label, Date date) throws Exception
	{
		populate(webbaseURL, m_manager.getProject(), label, date);
	}

	private void populate(URL baseURL, File base, String label, Date date) throws Exception
	{
		Vector items = new Vector();
		SCManager.listItems(base, items);
		String root = base.getPath();
		String spec = baseURL.toString();
		if (!spec.endsWith("/"))
			spec += "/";
		for (int i = 0; i < items.size(); i++) {
			File item = (File) items.elementAt(i);
			// Example: root "/proj" and item "/proj/pages/a.html" give "pages/a.html", which is
			// appended to the base URL after its slash.
			String rel = item.getPath().substring(root.length()).replace(File.separatorChar, '/');
			while (rel.startsWith("/"))
				rel = rel.substring(1);
			URL url = new URL(spec + rel);
			if (!getItem(url, item, label, date, null, false))
				return;
		}
	}

	private void putVersion(URL url, File item, int version) throws IOException, AgoException
	{
		Properties info = SCManager.readProps(new File(item, version + ".info"));
		InputStream in = new FileInputStream(new File(item, String.valueOf(version)));
		try {
			// The Content-Type recorded at check-in is sent again. It is null when none was
			// recorded.
			AgoURLHelper.copyToURL(in, url, info.getProperty("Content-Type"));
		} finally {
			in.close();
		}
	}

	private static void copy(InputStream in, File dest) throws IOException
	{
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buf = new byte[8192];
			int n;
			// read fills at least one byte or returns -1 at the end, so the loop ends only at end
			// of stream.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
		} finally {
			out.close();
		}
	}
}
