package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * Exception which is thrown when there are no more free buffers available.
 *
 */
public class AmbryNoBuffersException extends AmbryException
{
	/**
	 * Thrown when no free buffers are left.
	 */
	public AmbryNoBuffersException(String reason)
	{
		super(reason);
	}

	public AmbryNoBuffersException()
	{
	}

	/** Contains a parent exception */
	public AmbryNoBuffersException(Throwable parent, String message)
	{
		super(parent, message);
	}

	/** Generates an exception given a resource manager */
	public AmbryNoBuffersException(AgoRsrcMgr rsrcMgr, int msgid)
	{
		// Resource message with no cause and no arguments.
		this(null, rsrcMgr, msgid, null, null);
	}

	/**
	 * Generates an exception based on a resource manager message
	 */
	public AmbryNoBuffersException(Throwable e,
		AgoRsrcMgr rsrcMgr,
		int msgid,
		String arg1,
		String arg2)
	{
		super(e,
			rsrcMgr,
			msgid,
			arg1,
			arg2);
	}

}
