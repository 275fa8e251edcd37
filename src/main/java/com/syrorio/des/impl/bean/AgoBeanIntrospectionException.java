package com.syrorio.des.impl.bean;

import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * The beans of a jar could not be looked into.
 */
public class AgoBeanIntrospectionException extends AgoException
{
	/**
	 * parent is the failure behind it; msgID chooses the message in mgr.
	 */
	public AgoBeanIntrospectionException(Throwable parent, AgoRsrcMgr mgr, int msgID)
	{
		super(parent, mgr, msgID);
	}
}
