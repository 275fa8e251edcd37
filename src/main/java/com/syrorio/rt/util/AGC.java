package com.syrorio.rt.util;

import java.applet.Applet;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;

/**
 * Global settings of a program: the application root, the settings of the ini file and the
 * standard server-side paths.
 * <p>
 * The application root is the folder named by the system property "agc.root" (the launchers
 * in bin/ set it to the folder above bin/), else the folder given to initFromApplication,
 * else the current folder.
 * <p>
 * Settings are read, each later source overriding the earlier ones, from the resource
 * "agc.ini" on the class path (shipped with the main code), from the file agc.ini in the
 * application root, and from the system properties. The ini files are properties files
 * (key=value lines).
 */
public class AGC
{
	/** The name of the ini file. */
	public static final String INI_FILE = "agc.ini";

	/** The name of the command description file (under the class path or the application root). */
	public static final String TOOLS_DESC_FILE = "AgTools.meta";

	/** True when the program runs on any Windows. */
	public static final boolean isOS_AnyWindows =
		System.getProperty("os.name", "").toLowerCase().startsWith("windows");

	private static File g_appRoot;
	private static Properties g_ini;
	private static int g_diagnosticFlags;
	private static Applet g_applet;
	private static String[] g_args;

	/**
	 * Initialises the settings of an application.
	 *
	 * @param root  the application root, or null for the default (see the class comment)
	 * @param name  the application name (unused)
	 * @param args  the command line arguments, or null
	 */
	public static void initFromApplication(File root, String name, String[] args)
	{
		initFromApplication(root, name, args, null);
	}

	/**
	 * Initialises the settings of an application; iniFile, when given, names an ini file read
	 * after the others.
	 */
	public static synchronized void initFromApplication(File root, String name, String[] args, String iniFile)
	{
		// A system property agc.root always wins, so root is kept only when that is unset; a null
		// root keeps any earlier value.
		if (root != null && System.getProperty("agc.root") == null)
			g_appRoot = root;
		g_args = args;
		// Cleared so that loadIni reads both ini sources again against the root just set.
		g_ini = null;
		Properties ini = loadIni();
		// The extra file goes into the cached settings, so its keys override both ini sources but
		// still lose to system properties in getStringFromIni.
		if (iniFile != null)
			loadFile(ini, new File(iniFile));
	}

	/**
	 * Returns the application root folder.
	 */
	public static synchronized File getApplicationRoot()
	{
		String prop = System.getProperty("agc.root");
		// An empty agc.root is ignored, as if it were not set.
		if (prop != null && prop.length() > 0)
			return new File(prop).getAbsoluteFile();
		if (g_appRoot != null)
			return g_appRoot;
		return new File(System.getProperty("user.dir")).getAbsoluteFile();
	}

	private static synchronized Properties loadIni()
	{
		// Built once and cached until initFromApplication clears it. The class path resource is
		// loaded before the root's file, so the root's keys override it.
		if (g_ini == null)
		{
			Properties ini = new Properties();
			InputStream in = AgoRsrcMgr.getResourceAsStream(AGC.class.getClassLoader(), INI_FILE);
			if (in != null)
			{
				try
				{
					ini.load(in);
				}
				catch (IOException e)
				{
				}
				finally
				{
					try { in.close(); } catch (IOException e) { }
				}
			}
			// getApplicationRoot is asked at load time, so the file read follows agc.root, else
			// the root given to initFromApplication.
			loadFile(ini, new File(getApplicationRoot(), INI_FILE));
			g_ini = ini;
		}
		return g_ini;
	}

	private static void loadFile(Properties ini, File f)
	{
		// A missing path or a folder is skipped; read errors are dropped as well.
		if (!f.isFile())
			return;
		try
		{
			FileInputStream in = new FileInputStream(f);
			try
			{
				ini.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Returns a setting (a system property wins over the ini files), or null.
	 */
	public static String getStringFromIni(String key)
	{
		return getStringFromIni(key, null);
	}

	/**
	 * Returns a setting (a system property wins over the ini files), or def.
	 */
	public static String getStringFromIni(String key, String def)
	{
		// The system property is checked on every call, so a -D setting overrides the ini without
		// reinitialising.
		String value = System.getProperty(key);
		if (value == null)
			value = loadIni().getProperty(key);
		// Only a found value is trimmed; def comes back as given. A key present with an empty
		// value gives "", not def.
		return value == null ? def : value.trim();
	}

	/**
	 * Returns the URL of a folder or file that a setting names relative to the application
	 * root (or as an absolute path or URL), or null when the setting is not there.
	 */
	public static URL getRsrcUrlFromIni(String key)
	{
		String value = getStringFromIni(key);
		if (value == null)
			return null;
		try
		{
			if (value.indexOf(":/") > 1)
				return new URL(value);
		}
		catch (MalformedURLException e)
		{
		}
		File f = new File(value);
		// A relative path is taken below the application root, not the current folder.
		if (!f.isAbsolute())
			f = new File(getApplicationRoot(), value);
		return buildUrlFromFile(f);
	}

	/**
	 * Returns the path of the command description file: the setting "AGC.ToolsDesc"
	 * (relative to the application root), else the file AgTools.meta found on the class
	 * path, else AgTools.meta in the application root.
	 */
	public static String getToolsDescPath()
	{
		String value = getStringFromIni("AGC.ToolsDesc");
		if (value != null)
		{
			File f = new File(value);
			if (!f.isAbsolute())
				f = new File(getApplicationRoot(), value);
			return f.getPath();
		}
		URL url = AGC.class.getClassLoader().getResource(TOOLS_DESC_FILE);
		// Only a file: URL can give a path; a resource inside a JAR falls through to the
		// application root.
		if (url != null && "file".equals(url.getProtocol()))
		{
			File f = buildFileFromUrl(url);
			if (f != null)
				return f.getPath();
		}
		return new File(getApplicationRoot(), TOOLS_DESC_FILE).getPath();
	}

	/**
	 * Returns the path of a file in the resources folder of the application root.
	 */
	public static String getResourcesPath(String name)
	{
		File dir = new File(getApplicationRoot(), getStringFromIni("AGC.ResourcesDir", "resources"));
		return new File(dir, name).getPath();
	}

	/**
	 * Builds a URL from a base (a server or database URL) and a path below it, which may
	 * carry a query; a leading '/' of the path is taken as the base's own folder. A URL that
	 * can't be built throws IllegalArgumentException.
	 */
	public static URL buildRelativeUrl(URL base, String rel)
	{
		// A null rel gives base itself, even when base is null.
		if (rel == null)
			return base;
		// With a null base, rel must be a full URL on its own.
		String b = base == null ? "" : base.toExternalForm();
		if (base != null)
		{
			if (!b.endsWith("/"))
				b = b + "/";
			while (rel.startsWith("/"))
				rel = rel.substring(1);
		}
		try
		{
			return new URL(b + rel);
		}
		catch (MalformedURLException e)
		{
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * Returns the file: URL of a file.
	 */
	public static URL buildUrlFromFile(File f)
	{
		try
		{
			return f.getAbsoluteFile().toURI().toURL();
		}
		catch (MalformedURLException e)
		{
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * Returns the file of a file: URL, or null for other URLs.
	 */
	public static File buildFileFromUrl(URL url)
	{
		if (url == null || !"file".equals(url.getProtocol()))
			return null;
		try
		{
			return new File(url.toURI());
		}
		catch (Exception e)
		{
			// A file URL that is not a valid URI, such as one with a raw space, falls back to its
			// path as written.
			return new File(url.getPath());
		}
	}

	/**
	 * Prints the stack trace of an exception unless diagnostic flag 2 (quiet) is set; the
	 * command tool sets it unless it is run with -G.
	 */
	public static void printStackTrace(Throwable e)
	{
		// Only bit 2 is tested; other flag bits do not affect printing.
		if ((g_diagnosticFlags & 2) == 0 && e != null)
			e.printStackTrace();
	}

	private static AgiURLStreamHandlerFactory g_urlStreamHandlerFactory;

	/**
	 * Makes the factory give the handlers of the URLs the program opens. The JVM takes one
	 * factory only: the first one set stays.
	 */
	public static synchronized void setURLStreamHandlerFactory(AgiURLStreamHandlerFactory factory)
	{
		// The JVM throws an Error when a second factory is set, so a later call through here is
		// ignored and the first factory stays.
		if (g_urlStreamHandlerFactory != null)
			return;
		java.net.URL.setURLStreamHandlerFactory(factory);
		// Recorded only after the JVM accepted it, so a call that threw leaves the field unset.
		g_urlStreamHandlerFactory = factory;
	}

	/**
	 * Sets the diagnostic flags; flag 2 keeps stack traces from being printed.
	 */
	public static void setDiagnosticFlags(int flags)
	{
		g_diagnosticFlags = flags;
	}

	/**
	 * Returns the applet the program runs in, or null for an application.
	 */
	public static Applet getApplet()
	{
		return g_applet;
	}

	/**
	 * Returns the language code of the user ("en", "de" ...): the setting "AGC.Dialect", else
	 * the default locale.
	 */
	public static String getDialectCode()
	{
		// Locale.toString gives a code such as "en_US", which codeToLocale reads back.
		return getStringFromIni("AGC.Dialect", Locale.getDefault().toString());
	}

	/**
	 * Turns a code such as "en" or "en_US" into a Locale.
	 */
	public static Locale codeToLocale(String code)
	{
		if (code == null || code.length() == 0)
			return Locale.getDefault();
		// '_' and '-' both split, so "en-US" and "en_US" give the same Locale; parts after the
		// third are ignored.
		String[] parts = code.split("[_-]");
		if (parts.length == 1)
			return new Locale(parts[0]);
		if (parts.length == 2)
			return new Locale(parts[0], parts[1]);
		return new Locale(parts[0], parts[1], parts[2]);
	}

	/**
	 * Creates an object of a class that must implement the given interface.
	 */
	public static Object createObjectInstanceT(String className, String interfaceName) throws Exception
	{
		Class c = Class.forName(className);
		if (interfaceName != null)
		{
			Class i = Class.forName(interfaceName);
			// Checked before any object is made, so a wrong class fails without running its
			// constructor; a null interfaceName skips the check.
			if (!i.isAssignableFrom(c))
				throw new ClassCastException(className + " / " + interfaceName);
		}
		// The class needs a no-argument constructor that is reachable from here.
		return c.getDeclaredConstructor().newInstance();
	}

	// ----------------------------------------------------------------------------------
	// Paths on the server, relative to a database (webbase) URL. Each can be changed in the
	// ini file under the key "AGC.<name>" (e.g. AGC.PagesPath).
	// ----------------------------------------------------------------------------------

	public static String getPagesPath()
	{
		// The folder defaults end in '/', so a name added to them lands inside the folder;
		// getClassPath and getStatisticsPath have no trailing slash.
		return getStringFromIni("AGC.PagesPath", "SilverStream/Pages/");
	}

	public static String getDynamicPagesPath()
	{
		return getStringFromIni("AGC.DynamicPagesPath", "SilverStream/Pages/Dynamic/");
	}

	public static String getFormsPath()
	{
		return getStringFromIni("AGC.FormsPath", "SilverStream/Meta/Forms/");
	}

	public static String getViewsPath()
	{
		return getStringFromIni("AGC.ViewsPath", "SilverStream/Meta/Views/");
	}

	public static String getMediaPath()
	{
		return getStringFromIni("AGC.MediaPath", "SilverStream/Objectstore/");
	}

	public static String getGeneralPath()
	{
		return getStringFromIni("AGC.GeneralPath", "SilverStream/Objectstore/General/");
	}

	public static String getImagesPath()
	{
		return getStringFromIni("AGC.ImagesPath", "SilverStream/Objectstore/Images/");
	}

	public static String getSoundsPath()
	{
		return getStringFromIni("AGC.SoundsPath", "SilverStream/Objectstore/Sounds/");
	}

	/** Where deployed objects (EJB JARs, WARs, EARs) are kept. */
	public static String getJarObjectsPath()
	{
		return getStringFromIni("AGC.JarObjectsPath", "SilverStream/Objectstore/Jars/");
	}

	/** Where the JARs a deployment generates are kept. */
	public static String getJarsPath()
	{
		return getStringFromIni("AGC.JarsPath", "SilverStream/Classes/Jars/");
	}

	/** Where application objects (agents) are published. */
	public static String getInvokedAgentsPath()
	{
		return getStringFromIni("AGC.InvokedAgentsPath", "SilverStream/Meta/Agents/Types/");
	}

	/** Where classes are served from (no trailing slash). */
	public static String getClassPath()
	{
		return getStringFromIni("AGC.ClassPath", "SilverStream/Classes");
	}

	public static String getStatisticsPath()
	{
		return getStringFromIni("AGC.StatisticsPath", "SilverStream/Statistics");
	}
}
