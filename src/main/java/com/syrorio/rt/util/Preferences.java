package com.syrorio.rt.util;

import java.io.File;
import java.io.IOException;

/**
 * The user's tool preferences (compiler, RMI compiler, deployer ...), kept locally as
 * metadata: a root of type "Preferences" with one child for each kind of preference
 * (e.g. "COMPILER" with the properties COMPILER, CompilerDir, CompilerFlags ...).
 * <p>
 * They are stored in the file the setting "Preferences.File" names (relative to the
 * application root), else in .agcmd/Preferences.meta under the user's home folder, in the
 * metadata text form.
 */
public class Preferences
{
	/** The type of the root of the preferences. */
	public static final String ROOT_TYPE = "Preferences";

	private static AgMetaData g_prefs;

	/**
	 * Returns the file the preferences are kept in.
	 */
	public static File getPreferencesFile()
	{
		// A relative path is taken against the application root, not the working folder.
		String path = AGC.getStringFromIni("Preferences.File");
		if (path != null)
		{
			File f = new File(path);
			return f.isAbsolute() ? f : new File(AGC.getApplicationRoot(), path);
		}
		return new File(new File(System.getProperty("user.home"), ".agcmd"), "Preferences.meta");
	}

	/**
	 * Returns all preferences, reading them from the file on the first call (an absent or
	 * unreadable file gives no preferences).
	 */
	public static synchronized AgMetaData getPreferences()
	{
		// The file is read once and the result is kept. Every accessor is synchronized on the
		// class, so all callers share this one object, and changes live only in memory until
		// savePreferences.
		if (g_prefs == null)
		{
			AgMetaData prefs = null;
			File f = getPreferencesFile();
			if (f.isFile())
				prefs = MetaDataParser.fromFileNE(f.getPath());
			// A missing or unreadable file gives an empty root of ROOT_TYPE.
			if (prefs == null)
				prefs = new AgMetaData(ROOT_TYPE);
			g_prefs = prefs;
		}
		return g_prefs;
	}

	/**
	 * Returns the preferences of one kind (e.g. "COMPILER"), adding an empty entry when there
	 * are none yet. The compiler's CompilerOptions (the file that describes each compiler)
	 * defaults to CompilerOptions.meta in the preferences folder (setting "Explorer.Preferences").
	 */
	public static synchronized AgMetaData getPreferences(String type)
	{
		AgMetaData prefs = getPreferences().getTypedMetaData(type, true);
		// Filled in only while the value is empty, so a value already set is kept. The default is
		// stored in the preferences and is saved with them.
		if (type.equals("COMPILER") && prefs.getStringValue("CompilerOptions").length() == 0)
		{
			String dir = AGC.getStringFromIni("Explorer.Preferences");
			if (dir != null)
			{
				File f = new File(dir, "CompilerOptions.meta");
				prefs.setValue("CompilerOptions", (f.isAbsolute() ? f : new File(AGC.getApplicationRoot(), f.getPath())).getPath());
			}
		}
		return prefs;
	}

	/**
	 * Loads the preferences and tells whether there are none yet of the given kind.
	 */
	public static synchronized boolean needsInitialization(String type)
	{
		return getPreferences().getTypedMetaData(type, false) == null;
	}

	/**
	 * Writes the preferences to their file.
	 */
	public static synchronized void savePreferences() throws IOException
	{
		AgMetaData prefs = getPreferences();
		File f = getPreferencesFile();
		// getAbsoluteFile gives a bare file name a parent, so the folder check covers the current
		// folder too.
		File dir = f.getAbsoluteFile().getParentFile();
		// The folder is created before writing; when that fails, the IOException names it.
		if (dir != null && !dir.isDirectory() && !dir.mkdirs())
			throw new IOException(dir.getPath());
		MetaDataStreamer.toFile(prefs, f.getPath(), null, 0);
	}

	/**
	 * Forgets the preferences read, so that the next call reads the file again.
	 */
	public static synchronized void reset()
	{
		g_prefs = null;
	}
}
