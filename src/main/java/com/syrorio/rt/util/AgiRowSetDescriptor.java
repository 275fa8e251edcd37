package com.syrorio.rt.util;

import java.awt.Image;
import java.util.Enumeration;

/**
 * Describes a set of rows that a designer offers for binding: its name, its image, and the
 * bands (AgiBandDescriptor) its rows come in.
 */
public interface AgiRowSetDescriptor
{
	/** @return the name by which expressions refer to the row set */
	public String getRowSetName();

	/** @return the image shown for the row set, or null for the default */
	public Image getRowSetImage();

	/** @return the AgiBandDescriptor of each band of the row set, or null */
	public Enumeration getBandDescriptors();
}
