package com.syrorio.rt.toolkit;

/**
 * A key of the system registry, as AgToolkit.openRegKey gives it.
 */
public interface AgiRegKey
{
	/**
	 * Returns the string value of the given name, or null when the key has none.
	 */
	public String getStringValue(String name);
}
