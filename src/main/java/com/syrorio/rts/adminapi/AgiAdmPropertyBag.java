/*
 * Gives named access to an object's properties, one at a time or as a whole Hashtable. Every call
 * can fail with a system or a security exception.
 */
package com.syrorio.rts.adminapi;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;

import java.util.Hashtable;

public interface AgiAdmPropertyBag
               { 
	public Object getProperty(String name) throws AgoUnrecoverableSystemException,
	                                              AgoSecurityException;

	public void setProperty(String name, Object value) throws AgoUnrecoverableSystemException,
	                                                          AgoSecurityException;

    /**
     * Uses a raw Hashtable, so keys and values go unchecked by the compiler. Hashtable rejects
     * null keys and null values.
     */
    public void setProperties(Hashtable prop) throws AgoUnrecoverableSystemException, 
	                                                 AgoSecurityException;
    
	public Hashtable getProperties() throws AgoUnrecoverableSystemException, 
	                                        AgoSecurityException;
	}
