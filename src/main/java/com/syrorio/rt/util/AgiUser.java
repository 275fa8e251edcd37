package com.syrorio.rt.util;

import java.security.Principal;
import java.util.Enumeration;

/**
 * A user known to the server's security, as the expression evaluator sees it.
 */
public interface AgiUser extends Principal
{
	/**
	 * Returns the groups (AgiGroup) the user belongs to, or null when there are none.
	 */
	public Enumeration enumerateGroups();
}
