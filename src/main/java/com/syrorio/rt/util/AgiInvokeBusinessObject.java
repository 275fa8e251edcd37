/*
 * Offers two calls of a named business object, one with a serializable parameter and one without,
 * each returning a serializable result.
 */
package com.syrorio.rt.util;

import java.io.Serializable;

/**
 * Calls the server's business objects by name.
 */
public interface AgiInvokeBusinessObject
{
	public Serializable invokeBusinessObject(String name, Serializable param) throws AgoUnsupportedOperationException, Exception;
	public Serializable invokeBusinessObject(String name) throws AgoUnsupportedOperationException, Exception;
}
