package com.syrorio.rts.rtsutil;

/**
 * Checks names and turns them into legal Java identifiers, for the names of generated classes,
 * packages and variables.
 */
public class PvIdentifierManager
{
	/** isValidJavaIdentifier results. */
	public static final int VALID			= 0;
	public static final int EMPTY			= 1;
	public static final int BAD_START		= 2;
	public static final int BAD_CHAR		= 3;
	public static final int RESERVED		= 4;

	/**
	 * The Java keywords plus the literals true, false and null. Matching is case-sensitive, so
	 * "Class" is not reserved.
	 */
	private static final String[] RESERVED_WORDS = {
		"abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class",
		"const", "continue", "default", "do", "double", "else", "enum", "extends", "false",
		"final", "finally", "float", "for", "goto", "if", "implements", "import", "instanceof",
		"int", "interface", "long", "native", "new", "null", "package", "private", "protected",
		"public", "return", "short", "static", "strictfp", "super", "switch", "synchronized",
		"this", "throw", "throws", "transient", "true", "try", "void", "volatile", "while" };

	/**
	 * Returns VALID (0) when the name is a legal Java identifier, else the reason it is not:
	 * EMPTY, BAD_START, BAD_CHAR or RESERVED.
	 */
	public static int isValidJavaIdentifier(String name)
	{
		if (name == null || name.length() == 0)
			return EMPTY;
		// Only the first character must be a start character; digits may follow it.
		if (!Character.isJavaIdentifierStart(name.charAt(0)))
			return BAD_START;
		for (int i = 1; i < name.length(); i++)
		{
			if (!Character.isJavaIdentifierPart(name.charAt(i)))
				return BAD_CHAR;
		}
		return isReserved(name) ? RESERVED : VALID;
	}

	/**
	 * Same as fixJavaIdentifier(name, false, true): the whole name becomes one identifier.
	 */
	public static String fixJavaIdentifier(String name)
	{
		return fixJavaIdentifier(name, false, true);
	}

	/**
	 * Makes a legal Java identifier of the name: each character that may not stand in an
	 * identifier becomes '_', and a name that may not start as it does gets a leading '_'.
	 * With keepDots each part between dots (a package path) is fixed on its own and the dots
	 * stay; with fixReserved a part that is a reserved word gets a trailing '_'.
	 */
	public static String fixJavaIdentifier(String name, boolean keepDots, boolean fixReserved)
	{
		if (name == null)
			return null;
		if (!keepDots)
			return fixPart(name, fixReserved);

		// With keepDots and fixReserved, "my-pkg.class.1x" gives "my_pkg.class_._1x".
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int dot;
		while ((dot = name.indexOf('.', start)) >= 0)
		{
			sb.append(fixPart(name.substring(start, dot), fixReserved)).append('.');
			start = dot + 1;
		}
		sb.append(fixPart(name.substring(start), fixReserved));
		return sb.toString();
	}

	private static String fixPart(String part, boolean fixReserved)
	{
		// An empty part stays empty, so "a..b" keeps both dots and an empty name comes back empty.
		if (part.length() == 0)
			return part;
		StringBuffer sb = new StringBuffer(part.length() + 1);
		// The first character is still copied after the '_', so "9lives" gives "_9lives" and "-x"
		// gives "__x".
		if (!Character.isJavaIdentifierStart(part.charAt(0)))
			sb.append('_');
		for (int i = 0; i < part.length(); i++)
		{
			char c = part.charAt(i);
			sb.append(Character.isJavaIdentifierPart(c) ? c : '_');
		}
		// The fixed form is what gets checked, so only a part that is reserved after fixing gets
		// the trailing '_'.
		if (fixReserved && isReserved(sb.toString()))
			sb.append('_');
		return sb.toString();
	}

	private static boolean isReserved(String name)
	{
		for (int i = 0; i < RESERVED_WORDS.length; i++)
		{
			if (RESERVED_WORDS[i].equals(name))
				return true;
		}
		return false;
	}
}
