package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * Exception which is thrown when a dataset is found to be invalid.
 *
 */
public class AmbryInvalidDataSet extends AmbryException
{
	/**
	 * Thrown when a dataset is found to be invalid.
	 */
	public AmbryInvalidDataSet(String reason)
	{
		super(reason);
	}

	public AmbryInvalidDataSet()
	{
	}

	/** Contains a parent exception */
	public AmbryInvalidDataSet(Throwable parent, String message)
	{
		super(parent, message);
	}

	/** Generates an exception given a resource manager */
	public AmbryInvalidDataSet(AgoRsrcMgr rsrcMgr, int msgid)
	{
		// Resource message with no cause and no arguments.
		this(null, rsrcMgr, msgid, null, null);
	}

	/**
	 * Generates an exception based on a resource manager message
	 */
	public AmbryInvalidDataSet(Throwable e,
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
