package com.syrorio.shr.page;

import com.syrorio.rt.util.AgoRsrcMgr;

import java.io.InputStream;

/**
 * The resources class for the page using AgoRsrcMgr.
 */
public class PageRsrc {
	
	//
	// The message ID (strings) referenced with AgoRsrcMgr.
	//

	/** Inappropriate call (%1) */
	public static final int INAPPROPRIATE_CALL					= 0;
	/** A Page component attempted to use a data source, but no data source was present. */
	public static final int NO_DATA_SOURCE_OBJECT				= 1;
	/** A Page component which is related to a control, but the control is not a servlet. %1 */
	public static final int CONTROL_NOT_A_SERVLET				= 2;
	/** Mismatched value types. Cannot assign %2 with %3. %1 */
	public static final int MISMATCHED_DATA_TYPES				= 3;
	/** Wrong data type. Cannot assign %2 with %3. %1 */
	public static final int WRONG_DATA_TYPE						= 4;
	/** The associated control is not found for a child. %1 */
	public static final int CONTROL_NOT_FOUND					= 5;
	/** Page load failed */
	public static final int PAGE_LOAD_FAILURE					= 6;
	/** Problem writing the applet tag */
	public static final int APPLET_TAG_FAILURE					= 7;
	/** Exception %1 - %2 */
	public static final int PAGE_EXCEPTION						= 8;
	/** Invalid stream version for silver presentation.  Version %1 not supported.  */
	public static final int INVALID_STREAM_VERSION				= 9;
	/** <OBJECT> tag begins the loader applet for Netscape. */
	public static final int ACTIVATOR_OBJECT_TAG_BEGIN			= 10;
	/** TYPE attribute of the activator object tag. */
	public static final int ACTIVATOR_OBJECT_TAG_TYPE			= 11;
	/** </OBJECT> tag ends the loader applet for Netscape. */
	public static final int ACTIVATOR_OBJECT_TAG_END			= 12;
	/** Plugin page for Netscape activator is at %1 */
	public static final int ACTIVATOR_EMBED_TAG_PLUGINSPAGE		= 13;
	/** <embed> object for the netscape loader applet. */
	public static final int ACTIVATOR_EMBED_TAG_BEGIN			= 14;
	/** The object's classid=%1 and code=%2 */
	public static final int OBJECT_PARAM_TAG					= 15;
	/** Failed evaluation of control link success or failure expression (%1) */
	public static final int LINK_EXPRESSION_IS_NULL				= 16;
	
	//
	// Data.
	//
	
	public static final String SCROLLUP							= "scrollup.jpg";
	/**
	 * The three image names are handed to getDataStream as file names relative to the resource
	 * path set in getIC.
	 */
	public static final String SCROLLTHUMB						= "scrollthumb.jpg";
	public static final String SCROLLDOWN						= "scrolldown.jpg";

	//
	// Private Data.
	//

	private static AgoRsrcMgr m_IC									= null;
	
	//
	// Public methods.
	//

	public static String getString(int id) {
		// The id is one of the message ID constants above, whose doc comments show the %n
		// placeholders the text carries.
		return getIC().getString(id);
	}
	
	public static InputStream getDataStream(String filename) {
		return getIC().getRsrcDataStream(filename);
	}
	
	/**
	 * Lazily creates the shared resource manager on first use; the check and assignment are not
	 * synchronized, so concurrent first calls may each build one.
	 */
	public static AgoRsrcMgr getIC() {
		if (null == m_IC) {
			// Resources are looked up under the package path com/syrorio/shr/page/.
			m_IC = new AgoRsrcMgr("com/syrorio/shr/page/","PageRsrc%1.123");
		}
		return m_IC;
	}



}
