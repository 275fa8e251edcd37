package com.syrorio.shr.mime;

/**
 * Helpers for the MIME types of the objects kept on a server. A type may carry parameters
 * after a ';' (e.g. "text/x-silver-package;resource-class=..."); the exact type is the part
 * before them.
 */
public class MimeType
{
	/** The type of a JAR imported into a database rather than built there. */
	public static final String SILVERSTREAM_IMPORTED_JAR = "application/x-silver-imported-jar";

	/** The type of a package of application objects. */
	public static final String SILVERSTREAM_PACKAGE = "text/x-silver-package";

	/**
	 * Returns the type without its parameters, trimmed, or null for null.
	 */
	public static String getExactType(String contentType)
	{
		if (contentType == null)
			return null;
		// Everything from the first ';' on is parameters. "text/x-silver-package; a=b" gives
		// "text/x-silver-package".
		int semi = contentType.indexOf(';');
		if (semi >= 0)
			contentType = contentType.substring(0, semi);
		return contentType.trim();
	}

	/**
	 * True when the type is that of a package.
	 */
	public static boolean isPackage(String contentType)
	{
		// Case is ignored, and null or any other type gives false.
		return SILVERSTREAM_PACKAGE.equalsIgnoreCase(getExactType(contentType));
	}
}
