/*
 * Uploads a local HTML file as a dynamic page of a database, converts it with PageDirConverter and
 * optionally writes a URL list into its metadata. main launches the class through AgaApplication
 * together with a -SS_NOCONSOLE switch. processArguments gathers -SS switches and parses server,
 * database, file and options into fields that importPage reads later. startSubprogram only creates
 * a timer, and the import runs from timeExpired, which quits on success. Every usage path prints a
 * message and ends the process with exit code -1.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.impl.desutil.MessageHandler;
import com.syrorio.des.impl.pagedirconverter.PageDirConverter;
import com.syrorio.rt.application.AgaApplication;
import com.syrorio.rt.application.AgsSubprogram;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoCmdLine;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AtTimer;
import com.syrorio.rt.util.AtiTimerListener;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.PatternMatcher;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.rtsutil.PvIdentifierManager;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;

/**
 * Application to import an HTML file into a Studio DES. The file is uploaded
 * and converted, any associated URLs are stored in the page's meta-data and,
 * if the page already exists and overwriting is allowed, the new content
 * replaces the old content.
 */
public class AgPageImporter extends AgsSubprogram implements AtiTimerListener
{
	/**
	 * timeExpired compares against this so that it acts only for its own timer.
	 */
	private AtTimer m_timer;
	/**
	 * Ends in "/" so URLs resolved against it land inside the database directory.
	 */
	private URL m_webbaseURL;
	private URL m_pageURL;
	/**
	 * Local HTML file taken from the third positional argument.
	 */
	private File m_pageFile;

	/**
	 *  Application mainline.
	 *
	 * @param cmdlineArgs The command-line arguments.
	 */
	public static final void main(String[] cmdlineArgs)
	{
		String[] defArgs =
		{
			"-SS_NOCONSOLE"
		};
		// Launches this class by name, passing -SS_NOCONSOLE together with the user's arguments.
		AgaApplication.main("com.syrorio.des.impl.cmd.AgPageImporter", (String[]) Misc.arrayConcat(defArgs, cmdlineArgs));
	}

	/**
	 * Left empty so no window appears and all output goes to the console.
	 */
	protected void showSubprogramFrame(Frame frame)
	{
		// Do not display a frame.  Just a status message is used.
	}

	public String getTitle()
	{
		return "";
	}

	public void processArguments(String[] args)
	{
		// Autoflushing stdout writer, so each message shows immediately.
		m_display = new MessageHandler(new PrintWriter(System.out, true), null);
		setMessageDisplay(m_display);
		// Collects every argument that starts with -SS, in any case, each followed by a space; for
		// example, "-SS_NOCONSOLE " results, and the string is later passed to the converter.
		for(int ndx = 0; ndx < args.length; ++ndx)
		{
			String arg = args[ndx];
			if(StringMisc.startsWithIgnoreCase(arg, "-SS"))
				m_agSwitches = m_agSwitches + arg + " ";
		}
		// processCmdLine tests "?" and "o" as flags and reads "e" as a string value.
		m_cmdLine = AgoCmdLine.getCmdLine(args, "?o", "e");
		processCmdLine(m_cmdLine);
	}

	public void startSubprogram() throws Exception
	{
		// Defers the import to timeExpired rather than running it during startup.
		m_timer = new AtTimer(this, 1, null);
	}

	public void timeExpired(AtTimer timer)
	{
		if(timer == m_timer)
		{
			// Stopped before importing so the work happens once.
			timer.stop();
			try
			{
				importPage(m_pageFile, m_overwrite);
				m_display.displayStatus(m_res.getString(AgPageImporterRSrc.STR_DONE));
				// Reached only on success; any failure goes to usage, which exits with -1.
				endSubProgram();
			}
			catch (Exception e)
			{
				AGC.printStackTrace(e);
				usage(m_res.buildMessage(AgPageImporterRSrc.ERR_EXCEPTION_IMPORTING,
										 e.toString(), null));
			}
		}
	}

	private void processCmdLine(AgoCmdLine cmdLine)
	{
		// Fewer than three positional arguments, or -?, prints usage and exits; usage never
		// returns, so the lines below always have three arguments.
		if(cmdLine.getArgCount() < 3 || cmdLine.hasSwitch('?'))
			usage();
		String server = cmdLine.getArgString(0);
		String database = cmdLine.getArgString(1);
		String htmlFileName = cmdLine.getArgString(2);
		if(server == null || database == null || htmlFileName == null)
			usage(m_res.getString(AgPageImporterRSrc.ERR_WRONG_NUMBER_OF_ARGS));
		try
		{
			m_webbaseURL = new URL(
				(new StringBuffer()).append(server).append("/").append(database).append("/").
				toString());
			m_pageFile = new File(htmlFileName);
			m_pageURL = new URL(
				(new StringBuffer()).append(m_webbaseURL.
											toString()).append("/").append(AGC.getDynamicPagesPath()).
				append("/").append(m_pageFile.getName()).toString());
			// -o permits replacing a page that already exists.
			m_overwrite = cmdLine.hasSwitch('o');
			// The -e value is split with the separators ";:" into the list that associateURLs
			// writes; when it is empty, nothing is written.
			m_urlList = StringMisc.split(cmdLine.getSwitchString('e'), ";:");
		}
		catch (Exception e)
		{
			AGC.printStackTrace(e);
			usage(m_res.buildMessage(AgPageImporterRSrc.ERR_EXCEPTION_CMD_ARGS,
									 e.toString(), null));
		}
	}

	/**
	 * Imports a page into the database at the web base URL. Also
	 * tags the page with the specified list of URLs.
	 *
	 * @param f                Page to upload.
	 * @param overwrite        True if we're allowed to overwrite existing data.
	 *
	 */
	public void importPage(File f, boolean overwrite) throws Exception
	{
			System.out.println("Importing page " + f + "...");
		// A missing path or a directory ends the run through usage.
		if(!f.isFile())
			usage(m_res.getString(AgPageImporterRSrc.ERR_ARG_DOES_NOT_EXIST));
		String name = f.getName();
		// The base name must be a valid Java identifier; "my-page.html" fails because of the
		// hyphen.
		if(!validPageName(StringMisc.removeExtension(name)))
			usage(m_res.buildMessage(AgPageImporterRSrc.ERR_BAD_HTML_FILE_NAME,
									 name, null));
		// No extension appends ".html", "htm" in any case or exactly "HTML" is replaced by
		// ".html", "html" is kept, and any other extension is appended to, so "a.txt" becomes
		// "a.txt.html".
		String ext = StringMisc.getExtension(name);
		if(StringMisc.isEmpty(ext))
		{
			name = name + ".html";
		}
		else if(ext.equalsIgnoreCase("htm") ||
														ext.equals("HTML"))
		{
			name = StringMisc.removeExtension(name) + ".html";
		}
		else if(!ext.equals("html"))
			name = name + ".html";
		// Connects before the existence check and upload that need the server.
		AgRuntime.connect(m_webbaseURL);
		// Resolved relative to the base, so the trailing "/" keeps the database segment.
		URL pageURL = new URL(m_webbaseURL,
											 AGC.getDynamicPagesPath() + name);
		boolean exists = AgoURLHelper.exists(pageURL);
		if(exists && !overwrite)
			usage(m_res.buildMessage(AgPageImporterRSrc.
											 ERR_HTML_FILE_EXISTS, name, null));
		// Upload, then convert, then associate: the converter works on the uploaded copy, and the
		// metadata step reads the converted page.
		uploadHTML(f, pageURL, exists);
		convertHTML(pageURL);
		associateURLs(pageURL);
	}

	private void uploadHTML(File htmlFile, URL pageURL, boolean exists)
			throws IOException, AgoHTTPStatusException,
			AgoUnrecoverableSystemException, AgoSecurityException
	{
		// The old page is removed first, and delete errors are ignored because copyToURL writes
		// the new content anyway.
		if(exists)
		{
			try
			{
				AgoURLHelper.deleteURL(pageURL);
			}
			catch (Exception e)
			{
			}
		}
		AgoURLHelper.copyToURL(htmlFile, pageURL, "text/html");
	}

	private void convertHTML(URL pageURL) throws Exception
	{
			m_display.displayMessage(m_res.getString(AgPageImporterRSrc.STR_UPGRADING));
		PageDirConverter converter = new PageDirConverter();
		// Converter output goes to stdout and to dump.txt in the working directory; the collected
		// content is shown afterward.
		MessageHandler handler = new MessageHandler(System.out,
													new FileOutputStream("dump.txt"));
		converter.setMessageHandler(handler);
		// Passes the page's directory and name, the gathered -SS switches and the "UTF8" encoding.
		converter.upgradeToCurrentVersion(AgoURLHelper.
										  getUrlDirectory(pageURL), AgoURLHelper.getUrlName(pageURL),
										  m_agSwitches, "UTF8");
		m_display.displayMessage(handler.getContent());
	}

	private void associateURLs(URL pageURL) throws MalformedMetaDataException,
			IOException, AgoUnrecoverableSystemException,
			AgoSecurityException, AgoException
	{
		if(!Misc.isEmpty(m_urlList))
		{
			m_display.displayMessage(m_res.getString(AgPageImporterRSrc.STR_ASSOC_URLS));
			// Reads the page metadata, replaces its URL property with the list and writes it back.
			AgMetaData meta = MetaDataParser.fromURL(pageURL);
			meta.setProperty("URL", m_urlList);
			MetaDataStreamer.toURL(meta, pageURL);
		}
	}

	private boolean validPageName(String name)
	{
		// The caller has already removed one extension, so "a.b.html" arrives as "a.b" and is
		// checked as "a".
		int dot = name.lastIndexOf('.');
		if(dot >= 0)
			name = name.substring(0, dot);
		return PvIdentifierManager.isValidJavaIdentifier(name) == 0;
	}

	private void endSubProgram()
	{
		quit();
	}

	/**
	 * Prints the message and a blank line, then the usage text; it never returns.
	 */
	private void usage(String msg)
	{
		System.out.println(msg);
		System.out.println();
		usage();
	}

	private void usage()
	{
		System.out.println(m_res.getString(AgPageImporterRSrc.STR_USAGE));
		// Ends the JVM, which lets callers assume execution stops here.
		System.exit(-1);
	}
	private AgoRsrcMgr m_res = AgPageImporterRSrc.getIC();
	private String m_urlList[];
	private PatternMatcher m_matcher;
	/**
	 * Starts empty so the switch loop can append to it.
	 */
	private String m_agSwitches = "";
	private boolean m_overwrite;
	private MessageHandler m_display;
	private AgoCmdLine m_cmdLine;
}
