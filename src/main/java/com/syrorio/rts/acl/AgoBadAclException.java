/*
 * Reports an ACL that cannot be built, such as an unknown permission name, an unknown principal or
 * an unparsable expression.
 */
package com.syrorio.rts.acl;

import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSecurityException;

public class AgoBadAclException extends AgoSecurityException
{
	public AgoBadAclException( Throwable parent, AgoRsrcMgr mgr, int msgid, String p1, String p2 )
	{
		super( parent, mgr, msgid, p1, p2 );
	}
	
	public AgoBadAclException( String message )
	{
		super( message );
	}
}
