package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * Exception which is thrown when the Ambry engine encounters an internal error
 * (not a user error).
 */
public class AmbryInternalException extends AmbryException
{
	/**
	 * Internal engine error, as opposed to an error in user data.
	 */
	public AmbryInternalException(String reason)
	{
		super(reason);
	}

	public AmbryInternalException()
	{
	}

	/** Contains a parent exception */
	public AmbryInternalException(Throwable parent, String message)
	{
		super(parent, message);
	}

	/** Generates an exception given a resource manager */
	public AmbryInternalException(AgoRsrcMgr rsrcMgr, int msgid)
	{
		// Resource message with no cause and no arguments.
		this(null, rsrcMgr, msgid, null, null);
	}

	/**
	 * Generates an exception based on a resource manager message
	 */
	public AmbryInternalException(Throwable e,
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
