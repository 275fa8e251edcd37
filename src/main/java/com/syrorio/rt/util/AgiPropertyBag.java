package com.syrorio.rt.util;

/**
 * An object with named properties.
 */
public interface AgiPropertyBag
{
	/**
	 * setProperty returns false when the bag did not take the value.
	 */
	public Object getProperty(String prop);

	/** @return true if the property was set */
	public boolean setProperty(String prop, Object value);
}
