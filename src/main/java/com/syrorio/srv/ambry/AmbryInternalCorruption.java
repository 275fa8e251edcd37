package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * Exception which is thrown when the Ambry engine encounters data
 * that is not valid in its internal data structures.  This is a fatal
 * exception.
 *
 */
public class AmbryInternalCorruption extends AmbryException
{
	/**
	 * Fatal error for internal data that is not valid; the insert statement throws it when SQL
	 * generation fails.
	 */
	public AmbryInternalCorruption(String reason)
	{
		super(reason);
	}

	/** Contains a parent exception */
	public AmbryInternalCorruption(Throwable e, String reason)
	{
 		super(e, reason);
	}

	/**
	 * Generates an exception based on a resource manager message
	 */
	public AmbryInternalCorruption(Throwable e,
		AgoRsrcMgr rsrcMgr,
		int msgID,
		String arg1,
		String arg2)
	{
		super(e,
			rsrcMgr,
			msgID,
			arg1,
			arg2);
	}
}
