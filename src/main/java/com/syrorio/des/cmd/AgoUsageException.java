package com.syrorio.des.cmd;

import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;

/**
 *  This exception is thrown by the {@link AgiProcessor#setArguments AgiProcessor.setArguments}
 *  method whenever the user gave the '?' switch. It indicates that the user does not
 *  want to perform the facility requested, rather only see the usage instructions.
 *
 *  @see com.syrorio.des.cmd.AgiProcessor
 */
public class AgoUsageException extends AgoException
{
	/**
	 *  Create an exception with the given message resource.
	 *
	 *  @param msgID the message resource ID.
	 */
	public AgoUsageException(AgoRsrcMgr mgr, int msgID)
	{
		// Message text comes from the given resource manager and ID.
		super(mgr, msgID);
	}

	/**
	 *  Create an exception with the given message resource.
	 *
	 *  @param msgID the message resource ID.
	 */
	public AgoUsageException(Throwable parent, AgoRsrcMgr mgr, int msgID)
	{
		// Wraps a cause. Both message parameters are passed as null.
		super(parent,mgr,msgID,null,null);
	}

	/**
	 *  Create an exception with the given message resource and parameters.
	 *
	 *  @param msgID the message resource ID.
	 *  @param p1 the param1 string
	 *  @param p2 the param2 string
	 */
	public AgoUsageException(Throwable parent, AgoRsrcMgr mgr, int msgID, String p1, String p2)
	{
		// p1 and p2 fill the placeholders in the resource message.
		super(parent,mgr,msgID, p1, p2);
	}


	/**
	 *  Create an exception with the given message.
	 *
	 *  @param message the message
	 */
	public AgoUsageException(String message)
	{
		// Uses literal text rather than a resource ID.
		super(message);
	}

	/**
	 *  Create an exception
	 */
	public AgoUsageException()
	{
		// setArguments uses this form, since the exception carries no text.
		super();
	}

}
