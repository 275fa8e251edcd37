package com.syrorio.srv.api;

/**
 * Serializable object that tells whether cached lookups may be used.
 */
public interface AgiResourceInvalidator extends java.io.Serializable
{
	public boolean useCachedLookup();
}
