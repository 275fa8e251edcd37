package com.syrorio.des.impl.desutil;

import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.util.AgMetaData;

import java.awt.Font;

/**
 * Keeps a designer's font in its metadata, as FontName, FontStyle and FontSize.
 */
public class FontHelper
{
	public static final String META_FONTNAME = "FontName";
	public static final String META_FONTSTYLE = "FontStyle";
	public static final String META_FONTSIZE = "FontSize";

	/** The font names of old releases and the logical names they stand for now. */
	private static final String[][] OLD_NAMES = {
		{ "TimesRoman", "Serif" },
		{ "Helvetica", "SansSerif" },
		{ "Courier", "Monospaced" },
	};

	/** @return the font of the metadata (plain 12 point "Dialog" where it names none) */
	public static AgoFontIdentifier readFontFromMetaData(AgMetaData meta)
	{
		// Old names are translated on read only; write stores the name as given.
		String name = translateFontName(meta.getStringValue(META_FONTNAME, "Dialog"));
		// Style takes the java.awt.Font constants (PLAIN 0, BOLD 1, ITALIC 2, combined by OR).
		return new AgoFontIdentifier(name, meta.getIntValue(META_FONTSTYLE, Font.PLAIN),
									 meta.getIntValue(META_FONTSIZE, 12));
	}

	public static void writeFontToMetaData(AgoFontIdentifier font, AgMetaData meta)
	{
		meta.setValue(META_FONTNAME, font.getName());
		meta.setValue(META_FONTSTYLE, font.getStyle());
		meta.setValue(META_FONTSIZE, font.getSize());
	}

	/** @return the name a font of an old release goes by now; other names unchanged */
	public static String translateFontName(String name)
	{
		if (name == null)
			return null;
		for (int i = 0; i < OLD_NAMES.length; i++)
			if (OLD_NAMES[i][0].equalsIgnoreCase(name))
				return OLD_NAMES[i][1];
		return name;
	}
}
