package com.syrorio.des.impl.designer;

import com.syrorio.rt.gui.PvIC;

import java.awt.Image;

/**********************************************************************
 ** Collection of all the resources of the DesImpl package.
  * <br><ul>
  * <li> Constants for accessing images from the package
  * <li> Static access to the packages resource bundle
  * </ul>
 ***********************************************************************/

public class DesImplResources {
	/**
	 * String ids for getString.
	 */
	public static final int STR_ADD_NEW_EXP = 0;
	public static final int STR_COLUMN_EXP = 1;
	public static final int STR_ADD_NEW_ORDERBY = 2;
	public static final int STR_ADD_NEW_VALIDATION = 3;
	public static final int TABLE_CHANGE_WARNING = 4;
	public static final int SCRIPT_EDITOR_TITLE = 5;
	public static final int UNEXPECTED_ERROR = 6;
	public static final int ERROR_CLASSNOTFOUND = 7;
	public static final int CANT_FIND_ASSOCIATED_CLASS = 8;
	/**
	 * Image ids for getImage and getImageTip; they share numbers with the string ids and with each
	 * other, e.g. BandName and STR_ADD_NEW_VALIDATION are both 3, so the method used decides which
	 * table is read.
	 */
	public static final int SmallOneManyRelationshipImage = 10;
	public static final int SmallManyOneRelationshipImage = 11;
	public static final int BandName = 3;
	public static final int SmallOneOneRelationshipImage = 9;
	public static final int ControlName = 5;
	public static final int ColumnName = 2;
	public static final int SmallFieldImage = 8;
	public static final int ValueName = 4;
	public static final int SmallDSOImage = 12;
	public static final int SmallTableImage = 7;

	/** Gets a string from the package's resource bundle.
	// @param id An identifier for the desired string (one of the STR_ id's of the class
	// @return The localized string of the given ids.
	**/
	public static String getString (int id) {
		return getIC().getString(id);
	}
	
	/** Gets an image from the package.
	// @param which An id for the desired image (image must be registered with the
	// resource file DesImplResources.123)
	// @return The image for the given id
	**/
	public static Image getImage (int which) {
		return getIC().getImage (which);
	}

	/** Gets an image tip from the package's resource bundle.
	// @param id An identifier for the desired image
	// @return The image tip of the given id.
	**/
	public static String getImageTip (int id) {
		return getIC().getImageTip(id);
	}
	
	/** Gets a handle to the Image Collector of the package. The returned IC
	// is needed for using and setting up image controls.
	// @return The image collector of the package
	**/
	public static PvIC getIC () {
		// The collector is created lazily without synchronization, so two first callers on
		// different threads may each create one.
		if (null == m_IC)
			m_IC = new PvIC ("com/syrorio/des/impl/designer/", "DesImplResources%1.123");
		return m_IC;
	}

	private static PvIC m_IC = null;

}
