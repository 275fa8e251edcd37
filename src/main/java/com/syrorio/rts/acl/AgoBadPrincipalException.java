/*
 * Signals that a principal factory could not turn a string into a user or group; AgoAcl rethrows
 * it as AgoBadAclException.
 */
package com.syrorio.rts.acl;

import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSecurityException;

public class AgoBadPrincipalException extends AgoSecurityException
{
	public AgoBadPrincipalException( Throwable parent, AgoRsrcMgr mgr, int msgid, String p1, String p2 )
	{
		super( parent, mgr, msgid, p1, p2 );
	}
	
	public AgoBadPrincipalException( String message )
	{
		super( message );
	}
}
