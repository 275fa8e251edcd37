package com.syrorio.rt.util;

/**
 * A value failed the validation of the control or page it was given to.
 */
public class AgoValidationException extends AgoApplicationException
{
	/**
	 * Extends AgoApplicationException, so handlers of application exceptions also catch a failed
	 * validation.
	 */
	public AgoValidationException()
	{
		super();
	}

	public AgoValidationException(String message)
	{
		super(message);
	}

	public AgoValidationException(Throwable parent, String message)
	{
		super(parent, message);
	}

	public AgoValidationException(Throwable parent, AgoRsrcMgr mgr, int msgID, String arg1, String arg2)
	{
		super(parent, mgr, msgID, arg1, arg2);
	}
}
