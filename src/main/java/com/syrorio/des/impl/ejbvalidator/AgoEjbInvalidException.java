package com.syrorio.des.impl.ejbvalidator;

import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoRsrcMgr;

/**
** @exclude
** An exception thrown when an EJB is invalid.
*/
public class AgoEjbInvalidException extends AgoApplicationException
{
	/**
	* Create the exception.
	*
	* @param e The exception to chain.
	* @param tidIc Internal catalog.
	* @param code Error code.
	*/
	public AgoEjbInvalidException(Throwable e, AgoRsrcMgr tidIc, int code)
	{
		// Both message parameters are null, so the catalog message for code is used without
		// substitutions.
		super(e, tidIc, code, null, null);
	}

	/**
	* Create the exception.
	*
	* @param e The exception to chain.
	* @param message Message.
	*/
	public AgoEjbInvalidException(Throwable e, String message)
	{
		super(e, message);
	}

	/**
	* Create the exception with parameters.
	*
	* @param e The exception to chain.
	* @param tidIc Internal catalog.
	* @param code Error code.
	* @param param1 First parameter for the message.
	* @param param2 Second parameter for the message.
	*/
	public AgoEjbInvalidException(Throwable e, AgoRsrcMgr tidIc, int code,
																String param1, String param2)
	{
		super(e, tidIc, code, param1, param2);
	}
}
