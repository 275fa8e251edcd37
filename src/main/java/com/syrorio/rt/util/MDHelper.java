package com.syrorio.rt.util;

/**
 * Keeps the version of a meta data format in the meta data ("MetaDataVersion"), a version
 * being made of a major and a minor number (major in the high 16 bits).
 */
public class MDHelper
{
	/**
	 * The key under which the version is stored in the meta data.
	 */
	public static final String META_VERSION = "MetaDataVersion";

	public static int makeVersion(int major, int minor)
	{
		// Major goes in the high 16 bits and minor is cut to its low 16 bits. For example,
		// makeVersion(1, 2) is 0x10002, which is 65538.
		return (major << 16) | (minor & 0xFFFF);
	}

	/** The version stored in the meta data, or 0 when none is. */
	public static int getMetaDataVersion(AgMetaData md)
	{
		return md.getIntValue(META_VERSION, 0);
	}

	public static void setMetaDataVersion(AgMetaData md, int version)
	{
		md.setValue(META_VERSION, version);
	}

	/** "major.minor", e.g. "1.0". */
	public static String versionToString(int version)
	{
		// The unsigned shift keeps a major of 0x8000 or more from reading back as negative. For
		// example, 65538 gives "1.2".
		return (version >>> 16) + "." + (version & 0xFFFF);
	}
}
