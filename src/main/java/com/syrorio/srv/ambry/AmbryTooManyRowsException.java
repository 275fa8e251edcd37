package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * Thrown to indicate that an update has exceeded the maximum number
 * of rows allowed.
 *
 */
public class AmbryTooManyRowsException extends AmbryException
{
	public AmbryTooManyRowsException(String reason)
	{
		super(reason);
	}

	public AmbryTooManyRowsException()
	{
		super();
	}

	public AmbryTooManyRowsException(Throwable parent, String reason)
	{
		super(parent, reason);
	}

	public AmbryTooManyRowsException(AgoRsrcMgr rsrcMgr, int msgid)
	{
		// Same as the five-argument form with no parent and no message arguments.
		this(null, rsrcMgr, msgid, null, null);
	}

	public AmbryTooManyRowsException(
			Throwable parent,
			AgoRsrcMgr rsrcMgr,
			int msgid,
			String arg1,
			String arg2)
	{
		super(parent, rsrcMgr, msgid, arg1, arg2);
	}

}
