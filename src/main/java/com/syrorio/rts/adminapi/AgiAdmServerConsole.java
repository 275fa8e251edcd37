/*
 * Console for a server, handed out by AgiAdmServer.getServerConsole with the PrintStream it writes
 * to; getThread exposes the thread it runs on and close shuts it down.
 */
package com.syrorio.rts.adminapi;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;

//******************************************************************************
//
/**
 * A console interface for server
 */

public interface AgiAdmServerConsole
{
    /**
     * Property key for the console's local port; unlike the server keys it is prefixed with this
     * interface's full name rather than com.syrorio.srv.
     */
    public final static String PROPERTY_LOCAL_PORT = "com.syrorio.rts.adminapi.AgiAdmServerConsole.LocalPort";

    /**
     * closes the console
     */
    public abstract void close() throws AgoUnrecoverableSystemException, AgoSecurityException;

    /**
     * Get the console's thread
     */
    public abstract Thread getThread() throws AgoUnrecoverableSystemException, AgoSecurityException;
}
