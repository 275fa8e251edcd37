package com.syrorio.rts.rtsutil;

import java.util.Hashtable;

/**
 * The tree of statistics elements and the paths that name them.
 * <p>
 * Types: a "Cluster" holds "Server"s; a "Server" holds one each of "Http Daemon", "Threads",
 * "Sessions", "Databases" and "EJB Container" (well-known types: their one element is named
 * as its type); "Threads" holds "Thread"s, "Sessions" holds "Session"s, "Databases" holds
 * "Database"s, a "Database" holds "Business Object Class"es, the "EJB Container" holds
 * "EJB Jar"s and an "EJB Jar" holds "EJB Home Object"s.
 * <p>
 * Paths: "/" CLUSTER "/" SERVER ["/" NAME ...], where CLUSTER and SERVER are server
 * specs (URLs such as "http://host:80", or "host:port") and either may be empty; e.g. the path
 * of a server outside a cluster is "//http://host:80/", and of its database Sales
 * "//http://host:80/Databases/Sales".
 */
public class StatHelper
{
	/**
	 * Keyed by element type. lookupChildTypes hands out these arrays themselves, and "Server" maps
	 * to WELL_KNOWN.
	 */
	private static final Hashtable g_childTypes = new Hashtable();
	private static final String[] WELL_KNOWN = {
		"Http Daemon", "Threads", "Sessions", "Databases", "EJB Container" };

	static
	{
		g_childTypes.put("Cluster", new String[] { "Server" });
		g_childTypes.put("Server", WELL_KNOWN);
		g_childTypes.put("Threads", new String[] { "Thread" });
		g_childTypes.put("Sessions", new String[] { "Session" });
		g_childTypes.put("Databases", new String[] { "Database" });
		g_childTypes.put("Database", new String[] { "Business Object Class" });
		g_childTypes.put("EJB Container", new String[] { "EJB Jar" });
		g_childTypes.put("EJB Jar", new String[] { "EJB Home Object" });
	}

	/** Returns the types of the children of an element type, or null if it has none. */
	public static String[] lookupChildTypes(String type)
	{
		return (type == null) ? null : (String[])g_childTypes.get(type);
	}

	/** True when elements of the type hold other elements. */
	public static boolean isContainer(String type)
	{
		return lookupChildTypes(type) != null;
	}

	/** True when the type has one element only, named as its type. */
	public static boolean isWellKnownType(String type)
	{
		for (int i = 0; i < WELL_KNOWN.length; i++)
			if (WELL_KNOWN[i].equals(type))
				return true;
		return false;
	}

	/**
	 * Splits a path into { cluster spec, server spec, rest } (each null when absent; rest has no
	 * leading '/').
	 */
	public static String[] splitPath(String path)
	{
		String[] parts = new String[3];
		if (path == null)
			return parts;
		// The leading '/' is optional. pos is a one-element array so readSpec can move it past
		// what it reads.
		int[] pos = { path.startsWith("/") ? 1 : 0 };
		parts[0] = readSpec(path, pos);
		parts[1] = readSpec(path, pos);
		if (pos[0] < path.length())
			parts[2] = path.substring(pos[0]);
		return parts;
	}

	/** Reads a server spec at pos[0] and the '/' after it; an empty spec gives null. */
	private static String readSpec(String path, int[] pos)
	{
		int p = pos[0];
		if (p >= path.length())
			return null;
		if (path.charAt(p) == '/')
		{
			pos[0] = p + 1;
			return null;
		}
		int start = p;
		int scheme = path.indexOf("://", p);
		int slash = path.indexOf('/', p);
		if (scheme >= 0 && scheme < slash)
			slash = path.indexOf('/', scheme + 3);
		int end = (slash < 0) ? path.length() : slash;
		// Steps over the '/' after the spec. At the end of the path pos equals the length, so
		// later reads give null.
		pos[0] = (slash < 0) ? end : end + 1;
		return path.substring(start, end);
	}

	/**
	 * Returns { name (String), type (String), is container (Boolean) } of the element a path
	 * names, or null when the path names none.
	 */
	public static Object[] getElementFromPath(String path)
	{
		String[] parts = splitPath(path);
		String name;
		String type;
		// A server spec wins over a cluster spec. With neither present the path names nothing.
		if (parts[1] != null)
		{
			name = parts[1];
			type = "Server";
		}
		else if (parts[0] != null)
		{
			name = parts[0];
			type = "Cluster";
		}
		else
			return null;
		if (parts[2] != null)
		{
			String[] names = parts[2].split("/");
			for (int i = 0; i < names.length; i++)
			{
				// Empty segments are skipped, so a trailing or doubled '/' does not change the
				// result.
				if (names[i].length() == 0)
					continue;
				String[] childTypes = lookupChildTypes(type);
				// A segment below a type with no children names nothing.
				if (childTypes == null)
					return null;
				// With several child types (a Server's), the segment must be a well-known type
				// name, since those elements are named as their type. With one child type the
				// segment is the element's own name. E.g. ".../Databases/Sales" gives { "Sales",
				// "Database", TRUE }.
				if (childTypes.length > 1)
				{
					type = null;
					for (int k = 0; k < childTypes.length; k++)
						if (childTypes[k].equals(names[i]))
							type = childTypes[k];
					if (type == null)
						return null;
				}
				else
					type = childTypes[0];
				name = names[i];
			}
		}
		return new Object[] { name, type, Boolean.valueOf(isContainer(type)) };
	}
}
