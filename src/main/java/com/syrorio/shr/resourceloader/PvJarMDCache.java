package com.syrorio.shr.resourceloader;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rt.util.MetaDataParser;

import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

/**
 * Keeps the meta data of jars (their "EJBJar"/"Jar" meta data files), read once from their URL.
 */
public class PvJarMDCache
{
	/**
	 * Entries are never removed, so a changed meta data file is not read again while the JVM runs.
	 */
	private static Hashtable g_cache = new Hashtable();

	/** The meta data at 'jarMetaURL', read from there the first time it is asked for. */
	public static synchronized AgMetaData getJarMeta(URL jarMetaURL)
		throws MalformedMetaDataException, IOException, AgoException
	{
		// Keyed by the URL's text, because comparing URL objects can resolve host names.
		String key = jarMetaURL.toString();
		AgMetaData meta = (AgMetaData)g_cache.get(key);
		if (meta == null)
		{
			// If parsing throws, nothing is cached and the next call tries again.
			meta = MetaDataParser.fromURL(jarMetaURL);
			g_cache.put(key, meta);
		}
		return meta;
	}
}
