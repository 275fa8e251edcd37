package com.syrorio.rt.util;

/**
 * What every holder of meta data offers, the plain AgMetaData tree as well as models that keep
 * meta data over other content (e.g. the XML text model).
 */
public interface AgiMetaData
{
	public String getType();

	public Object getProperty(String name);

	/**
	 * Returns defaultValue when the named property gives no string.
	 */
	public String getStringValue(String name, String defaultValue);

	public void DEBUGDump();
}
