package com.syrorio.des.impl.desutil;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rts.rtsutil.WebBase;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * The directories of a database (webbase) that hold each type of designer object, and
 * unique names within them. The types: 1 forms, 2 views, 3 application objects (agents),
 * 4 pages, 6 images, 7 sounds, 8 general elements, 10 jars, 11 tables, 14 packages (of
 * application objects).
 */
public class DesURLHelper
{
	/** @return the path of a type's directory below the database URL, or null for no type */
	public static String getDirectoryPath(int type)
	{
		switch (type)
		{
			case 1:		return AGC.getFormsPath();
			case 2:		return AGC.getViewsPath();
			case 3:
			// Types 3 and 14 share one directory, so getType reports such a directory as 3.
			case 14:	return AGC.getInvokedAgentsPath();
			case 4:		return AGC.getPagesPath();
			case 6:		return AGC.getImagesPath();
			case 7:		return AGC.getSoundsPath();
			case 8:		return AGC.getGeneralPath();
			case 10:	return AGC.getJarObjectsPath();
			// Read from the ini key, with the given default when the key is absent.
			case 11:	return AGC.getStringFromIni("AGC.TablesPath", "SilverStream/Meta/Entities/");
		}
		return null;
	}

	/**
	 * @return the URL of the directory of the given type in the database at 'webbase'
	 * @throws MalformedURLException for an unknown type
	 */
	public static URL getDirectoryURL(int type, URL webbase) throws MalformedURLException
	{
		String path = getDirectoryPath(type);
		if (path == null)
			throw new MalformedURLException("type " + type);
		return AgoURLHelper.buildUrlWithRelative(webbase, path);
	}

	/**
	 * @return the type of the directory the URL lies in (the deepest one), or -1
	 */
	public static int getType(URL url)
	{
		String rel = AgoURLHelper.splitWebbaseURL(url)[2];
		// 14 is left out because its path is the same as 3's. Types without a directory are not
		// listed.
		int[] types = { 1, 2, 3, 4, 6, 7, 8, 10, 11 };
		int best = -1;
		int bestLen = -1;
		for (int i = 0; i < types.length; i++)
		{
			String path = getDirectoryPath(types[i]);
			// The longest matching prefix wins, so a type directory nested in another reports the
			// inner type. The match is case-sensitive.
			if (rel.startsWith(path) && path.length() > bestLen)
			{
				best = types[i];
				bestLen = path.length();
			}
		}
		return best;
	}

	/**
	 * Finds a name not yet used in a directory of the database: 'startWith' followed by the
	 * first number from 1 for which &lt;name&gt;&lt;extension&gt; is neither on the server nor in 'used'.
	 *
	 * @param path the directory, relative to the database
	 * @return the name, without the extension
	 */
	public static String getUniqueURLName(WebBase webbase, String path, String startWith, String extension,
										  Vector used) throws Exception
	{
		// The trailing slash makes new URL(dir, name) resolve inside the directory instead of
		// replacing its last segment.
		URL dir = AgoURLHelper.buildUrlWithRelative(webbase.getURL(), path.endsWith("/") ? path : path + "/");
		// Each candidate costs a server request. The loop ends only when a free name is found.
		for (int n = 1; ; n++)
		{
			String name = startWith + n;
			// 'used' may hold names with or without the extension; either counts as taken.
			if (used.contains(name + extension) || used.contains(name))
				continue;
			if (!AgoURLHelper.exists(new URL(dir, name + extension)))
				return name;
		}
	}

	/**
	 * Finds a base name for two objects in a directory of the database: 'baseName' itself, or
	 * else followed by the first number from 1, such that neither &lt;name&gt;&lt;suffix1&gt; nor
	 * &lt;name&gt;&lt;suffix2&gt; is on the server.
	 */
	public static String getUniqueURLName(WebBase webbase, String path, String baseName, String suffix1,
										  String suffix2) throws Exception
	{
		URL dir = AgoURLHelper.buildUrlWithRelative(webbase.getURL(), path.endsWith("/") ? path : path + "/");
		// n = 0 tries baseName bare, then baseName1, baseName2 and so on. For example, "Order",
		// then "Order1". Both suffixes must be free so the pair shares one name.
		for (int n = 0; ; n++)
		{
			String name = (n == 0) ? baseName : baseName + n;
			if (!AgoURLHelper.exists(new URL(dir, name + suffix1)) && !AgoURLHelper.exists(new URL(dir, name + suffix2)))
				return name;
		}
	}
}
