package com.syrorio.des.impl.pagedirconverter;

import com.syrorio.des.impl.desutil.MessageHandler;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoHTTPHelper;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.StreamHelper;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.util.CompileCache;

import java.io.InputStream;
import java.net.URL;

/**
 * Brings a page of a database's page directory to the current page form: a page kept on the
 * server as metadata of type "Page" with its HTML source ("Source"), the source's encoding
 * ("Encoding"), the name and package of the page's class, which the builder generates ("Name":
 * the page's name without ".html"; "PackageName": after the page's folder, see
 * CompileCache.getPackageNameFromURL), and the form's version ("Version"). A page that is still
 * plain HTML (e.g. just uploaded) is converted; a page of an older version gets the current one.
 */
public class PageDirConverter
{
	/** The version of the page form this converter writes. */
	public static final int CURRENT_VERSION = 1;

	private MessageHandler m_messageHandler;

	public void setMessageHandler(MessageHandler handler)
	{
		m_messageHandler = handler;
	}

	/**
	 * Converts the page name in the page directory dirURL.
	 *
	 * @param dirURL   the URL of the page directory
	 * @param name     the page's name in it
	 * @param switches the program switches of the caller (-SS...), not used by the conversion
	 * @param encoding the encoding of a plain HTML page, e.g. "UTF8"
	 * @return true when the page was changed
	 */
	public boolean upgradeToCurrentVersion(String dirURL, String name, String switches, String encoding)
		throws Exception
	{
		// Without the trailing slash, URL resolution would replace the folder's last segment:
		// ".../pages" plus "a.html" would give ".../a.html".
		if (!dirURL.endsWith("/"))
			dirURL += "/";
		// The name is escaped so that characters such as spaces still form a valid relative URL.
		URL pageURL = new URL(new URL(dirURL), AgoHTTPHelper.escape(name));
		byte[] content;
		InputStream in = AgoURLHelper.openStream(pageURL);
		try {
			content = StreamHelper.readFully(in);
		} finally {
			in.close();
		}

		AgMetaData page = null;
		try {
			// Anything that does not parse as metadata, or that is metadata of a type other than
			// "Page", is treated as plain HTML. In that case the raw bytes are decoded with the
			// given encoding.
			page = MetaDataParser.parseString(new String(content, "UTF-8"), null, null);
		} catch (Exception notMeta) {
			// plain HTML
		}
		if (page != null && !"Page".equals(page.getType()))
			page = null;

		if (page == null) {
			page = new AgMetaData("Page");
			page.setProperty("Name", StringMisc.removeExtension(name));
			page.setProperty("PackageName", CompileCache.getPackageNameFromURL(new URL(dirURL)));
			page.setProperty("Encoding", encoding);
			page.setProperty("Source", new String(content, encoding));
		} else if (page.getIntValue("Version", 0) >= CURRENT_VERSION) {
			message(name + ": version " + page.getIntValue("Version", 0) + ", nothing to convert");
			return false;
		}
		message(name + ": converted to version " + CURRENT_VERSION);
		page.setProperty("Version", Integer.valueOf(CURRENT_VERSION));
		// The converted page overwrites the original at the same URL.
		MetaDataStreamer.toURL(page, pageURL);
		return true;
	}

	private void message(String s)
	{
		if (m_messageHandler != null)
			m_messageHandler.displayMessage(s);
	}
}
