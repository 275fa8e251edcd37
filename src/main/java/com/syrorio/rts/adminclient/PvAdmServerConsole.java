package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rts.adminapi.AgiAdmServerConsole;
import com.syrorio.shr.util.AgoServerOutputHandler;

import java.io.PrintStream;
import java.net.URL;

/*
 * PvAdmServerConsole
 *
 * This class implements the PvAdmSDK
 * API, AgiAdmServerConsole. 
 * 
 * It provides access to a remote server console.
 *
 */


/**
 * The class PvAdmServerConsole implements AgiAdmServerConsole.
 */
public class PvAdmServerConsole implements AgiAdmServerConsole
{
	private AgoServerOutputHandler m_handler;
  
	/**
	 * PvAdmServerConsole constructor
	 */
	protected PvAdmServerConsole( URL serverUrl, PrintStream out ) throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		int localPort = 0;
		// The default of "0" is passed to AgoServerOutputHandler as the local port. A value that
		// does not parse fails with message 341 and names the bad string.
		String portString = AGC.getStringFromIni( "com.syrorio.rts.adminapi.AgiAdmServerConsole.LocalPort", "0" );
		try
		{
			localPort = Integer.parseInt( portString );
		}
		catch ( NumberFormatException ex  )
		{
			throw new AgoUnrecoverableSystemException(ex, PvrAdmResources.getIC(), PvrAdmResources.ERROR_INVALID_LOCAL_PORT, portString, null );
		}
		
		try
		{
			// Any failure while setting up the handler is wrapped as an unrecoverable error.
			m_handler = new AgoServerOutputHandler( serverUrl, out, localPort );
		} 
		catch ( Exception ex  ) 
		{
			throw new AgoUnrecoverableSystemException( ex, PvrAdmResources.getIC(), PvrAdmResources.ERROR_OPEN_SERVER_CONSOLE );
		}
	}
	
	
	
	/**
	 * Closes the console.
	 * 
	 * 
	 * @throws AgoUnrecoverableSystemException
	 *            Thrown when a unrecoverable, unexpected run-time error or
	 *            exception occurred that cannot be corrected.
	 * @throws AgoSecurityException
	 *            Thrown when an Administration client attempted an operation or
	 *            attempted to access an object for which it does not have the
	 *            appropriate privileges.
	 */
	public void close() throws AgoUnrecoverableSystemException, AgoSecurityException 
	{
		try
		{
			m_handler.close();
		} 
		catch ( Exception ex  ) 
		{
			throw new AgoUnrecoverableSystemException( ex, PvrAdmResources.getIC(), PvrAdmResources.ERROR_CLOSE_SERVER_CONSOLE );
		}
	}
	
	
	/**
	 * 	Gets the thread that is connected to the server log
	 * 
	 * @throws AgoUnrecoverableSystemException
	 *            Thrown when a unrecoverable, unexpected run-time error or
	 *            exception occurred that cannot be corrected.
	 * @throws AgoSecurityException
	 *            Thrown when an Administration client attempted an operation or
	 *            attempted to access an object for which it does not have the
	 *            appropriate privileges.
	 */
	public Thread getThread() throws AgoUnrecoverableSystemException, AgoSecurityException 
	{
		// No exception is caught here, unlike close.
		return m_handler.getThread();
	}
}
