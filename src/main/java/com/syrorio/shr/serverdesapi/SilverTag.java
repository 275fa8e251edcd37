/*
 * String and length constants for the special tags that users place in pages. They cover a
 * substitution delimiter and the tag names for actions, fields, presentations and loops. The
 * variants of each tag are indented under the tag they belong to.
 */
package com.syrorio.shr.serverdesapi;

/**
 * class SilverTag
 * 
 * Data members to hold the special silver tags presented by the users. 
 *
 */
public class SilverTag {

	public static final String SILVER_SUBST_DELIMITER = "&Ag;";

	public static final String TAG_NAME_ACTION = "Action";
	public static final String TAG_NAME_IACTION = "IAction";
		public static final String ACTION_NAME_NEXT = "Next";
		public static final String ACTION_NAME_FIRST = "First";
		public static final String ACTION_NAME_LAST = "Last";
		public static final String ACTION_NAME_PREV = "Previous";

	public static final String TAG_NAME_FIELD = "Field";
	/**
	 * The length is computed from the tag name, so it follows any change to the name: it is 5 for
	 * "Field", and likewise 12 for Presentation and 4 for Loop below.
	 */
	public static final int TAG_NAME_FIELD_LENGTH = TAG_NAME_FIELD.length();
		public static final String FIELD_LABEL = "";
		public static final String FIELD_TEXT = ".Text";
		public static final String FIELD_PASSWORD = ".Password";
		public static final String FIELD_RICHTEXT = ".RichText";

	public static final String TAG_NAME_PRESENTATION = "Presentation";
	public static final int TAG_NAME_PRESENTATION_LENGTH = TAG_NAME_PRESENTATION.length();
		public static final String PRESENTATION_NORMAL = "";
		public static final String PRESENTATION_INLINE = ".Inline";
		public static final String PRESENTATION_ARCHIVE = ".Archive";
		public static final String PRESENTATION_HTML = ".Html";
		public static final String PRESENTATION_PARAM = ".Param";

			/**
			 * Settings for presentation parameters; the width, height and align entries end in '='
			 * like the names of name=value attributes.
			 */
			public static final String DEF_PRES_PARAM_NAME = "pres-name";
			public static final String PRES_HTML_PREFIX = ".html.";
			public static final String PRESENTATION_WIDTH = "width=";
			public static final String PRESENTATION_HEIGHT = "height=";
			public static final String PRESENTATION_ALIGN = "align=";

	public static final String TAG_NAME_LOOP = "Loop";
	public static final int TAG_NAME_LOOP_LENGTH = TAG_NAME_LOOP.length();
		public static final String LOOP_START = ".Start";
		public static final String LOOP_END = ".End";

}
