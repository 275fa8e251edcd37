package com.syrorio.rt.util;

/**
 * A query gave more rows than the data source may return.
 */
public class AgoTooManyRowsException extends AgoApplicationException
{
	/**
	 * No state of its own; callers tell this case apart only by its type.
	 */
	public AgoTooManyRowsException()
	{
		super();
	}

	public AgoTooManyRowsException(String message)
	{
		super(message);
	}

	public AgoTooManyRowsException(Throwable parent, String message)
	{
		super(parent, message);
	}

	public AgoTooManyRowsException(Throwable parent, AgoRsrcMgr mgr, int msgID, String arg1, String arg2)
	{
		super(parent, mgr, msgID, arg1, arg2);
	}
}
