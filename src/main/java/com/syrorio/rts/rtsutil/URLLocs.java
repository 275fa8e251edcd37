package com.syrorio.rts.rtsutil;

/**
 * Locations of resources of a database (webbase), relative to the database URL.
 */
public class URLLocs
{
	/** The schema metadata of the database's tables. */
	public static final String TABLES_REL_PATH = "SilverStream/Meta/Tables";

	/** The object store (media, general files, JARs); a category folder follows. */
	public static final String OBJECTS_REL_PATH = "SilverStream/Objectstore/";
}
