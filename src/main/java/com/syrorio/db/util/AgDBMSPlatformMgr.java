package com.syrorio.db.util;

import com.syrorio.db.api.AgiDBPlatform;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MetaDataParser;

import java.util.Hashtable;

/**
 * Holds the database platforms the server knows, keyed by their logical data source keys
 * (names compared ignoring case). They are read from the platforms file, whose top node
 * holds one DBPlatform node a platform (see AgDBMSPlatform).
 */
public class AgDBMSPlatformMgr
{
	/**
	 * The one manager, made when the class loads; the static initialize methods fill it.
	 */
	private static AgDBMSPlatformMgr g_mgr = new AgDBMSPlatformMgr();

	/**
	 * Keys are lower-cased names, so lookups ignore case.
	 */
	private Hashtable m_platforms = new Hashtable();

	private AgDBMSPlatformMgr()
	{
	}

	public static AgDBMSPlatformMgr getDBPlatformMgr()
	{
		return g_mgr;
	}

	/**
	 * Reads the platforms from the file; when it cannot be read, the platforms known before
	 * stay.
	 */
	public static void initialize(String platformsFile)
	{
		// A null result, a file that cannot be read, leaves the platforms as they were.
		AgMetaData platforms = MetaDataParser.fromFileNE(platformsFile);
		if (null != platforms)
			initialize(platforms);
	}

	/**
	 * Adds each DBPlatform node of platforms, replacing a platform of the same key.
	 */
	public static void initialize(AgMetaData platforms)
	{
		for (AgMetaData m = platforms.getFirstChild(); null != m; m = m.getNextMetaData())
		{
			// Other node types and nodes without a name are skipped; a later "mariadb" replaces an
			// earlier "MariaDB".
			if ("DBPlatform".equalsIgnoreCase(m.getType()) && null != m.getNameProperty())
				g_mgr.m_platforms.put(m.getNameProperty().toLowerCase(), new AgDBMSPlatform(m));
		}
	}

	/**
	 * @return the platform of the logical data source key, or null if it is not known
	 */
	public AgiDBPlatform getPlatform(String ldsKey)
	{
		// Checked because Hashtable.get throws on a null key.
		if (null == ldsKey)
			return null;
		return (AgiDBPlatform)m_platforms.get(ldsKey.toLowerCase());
	}
}
