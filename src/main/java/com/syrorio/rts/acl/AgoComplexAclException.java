/*
 * Signals a security expression that cannot be reduced to plain users and groups while AgoAcl
 * reads metadata.
 */
package com.syrorio.rts.acl;

import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSecurityException;

public class AgoComplexAclException extends AgoSecurityException
{
	public AgoComplexAclException( Throwable parent, AgoRsrcMgr mgr, int msgid, String p1, String p2 )
	{
		super( parent, mgr, msgid, p1, p2 );
	}
	
	public AgoComplexAclException( String message )
	{
		super( message );
	}
}
