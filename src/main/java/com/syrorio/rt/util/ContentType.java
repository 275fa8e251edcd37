package com.syrorio.rt.util;

/**
 * Helpers for the content types of the objects on a server. A content type is a basic type
 * with optional parameters after ';' ("text/x-silver-deployed-obj;subtype=WAR;resource-class=...");
 * the parameter "subtype" tells the kind of object within its basic type.
 */
public class ContentType
{
	/** The name of the subtype parameter. */
	public static final String SUBTYPE = "subtype";

	/** The content type of a package of application objects. */
	public static final String PACKAGE = "text/x-silver-package";

	/** The content type of an application (business) object. */
	public static final String APPOBJ = "text/x-silver-appobj";

	/** Returns the type without its parameters, trimmed (null for null). */
	public static String getBasicType(String contentType)
	{
		if (contentType == null)
			return null;
		int semi = contentType.indexOf(';');
		// e.g. " text/x-silver-package ; subtype=X" gives "text/x-silver-package".
		return ((semi < 0) ? contentType : contentType.substring(0, semi)).trim();
	}

	/** Returns the value of the subtype parameter, or null if there is none. */
	public static String getSubtype(String contentType)
	{
		if (contentType == null)
			return null;
		// The limit -1 keeps empty parameters; index 0, the basic type, is skipped below.
		String[] parts = contentType.split(";", -1);
		for (int i = 1; i < parts.length; i++)
		{
			String p = parts[i].trim();
			int eq = p.indexOf('=');
			// eq > 0 requires a name before '='; names are matched ignoring case, and the first
			// subtype found wins.
			if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(SUBTYPE))
				return unquote(p.substring(eq + 1).trim());
		}
		return null;
	}

	/**
	 * Returns contentType with its subtype parameter set to subtype (replacing one it has; a
	 * null subtype removes it). The other parameters are kept.
	 */
	public static String setSubtype(String contentType, String subtype)
	{
		// contentType must not be null.
		String[] parts = contentType.split(";", -1);
		StringBuffer sb = new StringBuffer(parts[0].trim());
		if (subtype != null)
			sb.append(';').append(SUBTYPE).append('=').append(subtype);
		for (int i = 1; i < parts.length; i++)
		{
			String p = parts[i].trim();
			int eq = p.indexOf('=');
			// Every old subtype and every empty parameter is dropped; e.g. "a/b; x=1; subtype=EJB"
			// with "WAR" gives "a/b;subtype=WAR;x=1".
			if (p.length() == 0 || (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(SUBTYPE)))
				continue;
			sb.append(';').append(p);
		}
		return sb.toString();
	}

	/** True when the object at the cursor is a package. */
	public static boolean isPackage(DataCursor cursor)
	{
		return isPackage(cursor, null);
	}

	/**
	 * True when the object is a package: its "Content-Type" (read from the cursor when one is
	 * given, else from meta) has the basic type of a package.
	 */
	public static boolean isPackage(DataCursor cursor, AgMetaData meta)
	{
		// A null or missing content type gives false.
		return PACKAGE.equalsIgnoreCase(getBasicType(getContentType(cursor, meta)));
	}

	/**
	 * True when the object is an application (business) object: its "Content-Type" (read from
	 * the cursor when one is given, else from meta) has the basic type of one.
	 */
	public static boolean isBusinessObject(DataCursor cursor, AgMetaData meta)
	{
		return APPOBJ.equalsIgnoreCase(getBasicType(getContentType(cursor, meta)));
	}

	private static String getContentType(DataCursor cursor, AgMetaData meta)
	{
		Object o = null;
		// When a cursor is given, meta is not read, even if the cursor has no Content-Type.
		if (cursor != null)
			o = cursor.getProperty("Content-Type");
		else if (meta != null)
			o = meta.getProperty("Content-Type");
		return (o == null) ? null : o.toString();
	}

	private static String unquote(String s)
	{
		// A string of one quote character is returned as it is.
		if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
			return s.substring(1, s.length() - 1);
		return s;
	}
}
