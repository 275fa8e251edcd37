package com.syrorio.rt.html;

import java.util.Hashtable;

/**
 * The tag codes of HTML tags. Codes are grouped by kind (0: document, 1000: text, 3000: lists,
 * 4000: images, 5000: forms, frames and objects, 6000: tables, 7000: scripts and embedded
 * content); an end tag has the code of its start tag plus one. Unknown tags have code 0.
 */
public class HTML
{
	/**
	 * Names are upper case because lookups upper-case the tag first. Every code is odd, so a start
	 * tag's code plus one, its end code, never equals another start code.
	 */
	private static final Object[][] CODES = {
		{ "HTML", Integer.valueOf(1) },
		{ "TITLE", Integer.valueOf(3) },
		{ "BODY", Integer.valueOf(5) },
		{ "HEAD", Integer.valueOf(7) },
		{ "META", Integer.valueOf(9) },
		{ "LINK", Integer.valueOf(11) },
		{ "BASE", Integer.valueOf(13) },

		{ "P", Integer.valueOf(1001) },
		{ "A", Integer.valueOf(1003) },
		{ "B", Integer.valueOf(1005) },
		{ "I", Integer.valueOf(1007) },
		{ "U", Integer.valueOf(1009) },
		{ "FONT", Integer.valueOf(1011) },
		{ "SPAN", Integer.valueOf(1013) },
		{ "BR", Integer.valueOf(1015) },
		{ "HR", Integer.valueOf(1017) },
		{ "H1", Integer.valueOf(1019) },
		{ "H2", Integer.valueOf(1021) },
		{ "H3", Integer.valueOf(1023) },
		{ "H4", Integer.valueOf(1025) },
		{ "H5", Integer.valueOf(1027) },
		{ "H6", Integer.valueOf(1029) },
		{ "DIV", Integer.valueOf(1031) },
		{ "CENTER", Integer.valueOf(1033) },
		{ "PRE", Integer.valueOf(1035) },
		{ "EM", Integer.valueOf(1037) },
		{ "STRONG", Integer.valueOf(1039) },

		{ "DL", Integer.valueOf(3001) },
		{ "DT", Integer.valueOf(3003) },
		{ "DD", Integer.valueOf(3005) },
		{ "OL", Integer.valueOf(3007) },
		{ "UL", Integer.valueOf(3019) },
		{ "LI", Integer.valueOf(3021) },

		{ "AREA", Integer.valueOf(4003) },
		{ "IMG", Integer.valueOf(4005) },
		{ "MAP", Integer.valueOf(4007) },

		{ "FORM", Integer.valueOf(5001) },
		{ "FRAMESET", Integer.valueOf(5003) },
		{ "FRAME", Integer.valueOf(5005) },
		{ "IFRAME", Integer.valueOf(5007) },
		{ "INPUT", Integer.valueOf(5009) },
		{ "BUTTON", Integer.valueOf(5011) },
		{ "OPTION", Integer.valueOf(5013) },
		{ "SELECT", Integer.valueOf(5015) },
		{ "TEXTAREA", Integer.valueOf(5017) },
		{ "APPLET", Integer.valueOf(5019) },
		{ "PARAM", Integer.valueOf(5021) },
		{ "LABEL", Integer.valueOf(5023) },
		{ "OBJECT", Integer.valueOf(5025) },

		{ "CAPTION", Integer.valueOf(6001) },
		{ "THEAD", Integer.valueOf(6003) },
		{ "TBODY", Integer.valueOf(6005) },
		{ "TFOOT", Integer.valueOf(6007) },
		{ "TABLE", Integer.valueOf(6009) },
		{ "COL", Integer.valueOf(6011) },
		{ "TD", Integer.valueOf(6013) },
		{ "COLGROUP", Integer.valueOf(6015) },
		{ "TH", Integer.valueOf(6017) },
		{ "TR", Integer.valueOf(6021) },

		{ "STYLE", Integer.valueOf(7001) },
		{ "NOSCRIPT", Integer.valueOf(7003) },
		{ "SCRIPT", Integer.valueOf(7005) },
		{ "AGCONTROL", Integer.valueOf(7013) },
		{ "EMBED", Integer.valueOf(7015) },
	};

	/**
	 * Filled once by the static block and only read after that.
	 */
	private static final Hashtable s_codes = new Hashtable();

	static
	{
		// A duplicate name would keep the later code.
		for (int i = 0; i < CODES.length; i++)
			s_codes.put(CODES[i][0], CODES[i][1]);
	}

	/**
	 * Returns the code of a tag name (any case; a leading '/' makes it the end tag), or 0 when
	 * the tag is not known.
	 */
	public static int translateTagCode(String tagname)
	{
		// A null name is treated like an unknown tag.
		if (tagname == null)
			return 0;
		boolean end = tagname.startsWith("/");
		// Only one leading '/' is removed, before upper-casing; e.g. "/p" looks up "P" and gives
		// 1001 + 1 = 1002.
		String name = (end ? tagname.substring(1) : tagname).toUpperCase();
		Integer code = (Integer) s_codes.get(name);
		// An unknown name gives 0 in both start and end form.
		if (code == null)
			return 0;
		return end ? code.intValue() + 1 : code.intValue();
	}
}
