package com.syrorio.rts.acl;

import java.security.Principal;
import java.security.acl.Group;

/**
 * Turns principal strings into Principal and Group objects and supplies the world principal.
 * AgoAcl checks world membership through this factory, not through Group.isMember.
 */
public interface AgiPrincipalFactory
{
	/**
	 * Returns a Principal object corresponding to the string
	 * representation of a user.  Usually a string is simply
	 * associated with the current principal factory.
	 */
	public Principal parseUser(String inString)
		throws AgoBadPrincipalException;

	/**
	 * Returns a Group object corresponding to the string
	 * representation of a group.  Usually a string is simply
	 * associated with the current principal factory.
	 */
	public Group parseGroup(String inString)
		throws AgoBadPrincipalException;

	/**
	 * Return the <i>world</i> principal for the current domain.
	 * From a security perspective, this set contains all
	 * principals within the domain (i.e., all possible strings
	 * accepted by this principal factory).  In general, allowing
	 * a user access to this set should be avoided if possible.
	 */
	public Principal getWorldPrincipal();

	/**
	 * Indicates if the given principal corresponds to
	 * a representation of the <i>world</i> principal for
	 * the currently executing thread.
	 */
	public boolean isWorldPrincipal(Principal inPrincipal);

	/**
	 * AgoAcl's single-argument constructor makes this principal the first owner of the new ACL.
	 */
	public Principal getCurrentPrincipal();
}
