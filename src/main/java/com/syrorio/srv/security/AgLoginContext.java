package com.syrorio.srv.security;

import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * The login context of a caller the server has authenticated (or that was asserted to it): a
 * subject that holds the caller's principal.
 */
public class AgLoginContext extends LoginContext
{
	/** The callers are authenticated by the server, so no login module runs here. */
	private static final Configuration g_noModules = new Configuration()
	{
		// An empty array, not null, so the given realm name needs no configured entry of its own.
		public AppConfigurationEntry[] getAppConfigurationEntry(String name)
		{
			return new AppConfigurationEntry[0];
		}
	};

	/**
	 * @param name the realm the caller was authenticated in
	 * @param principal the caller
	 */
	public AgLoginContext(String name, Principal principal) throws LoginException
	{
		// The subject is filled before the superclass sees it; the null handler means no callbacks
		// are asked for.
		super(name, subjectOf(principal), null, g_noModules);
	}

	private static Subject subjectOf(Principal principal)
	{
		Subject subject = new Subject();
		subject.getPrincipals().add(principal);
		return subject;
	}

	/**
	 * @return the caller's principal (the first of the subject's principals)
	 */
	public Principal getSinglePrincipal()
	{
		Iterator it = getSubject().getPrincipals().iterator();
		// Only one principal is added, but the set can gain more later; then the set's iteration
		// order decides which comes back. Null if the set is empty.
		return it.hasNext() ? (Principal)it.next() : null;
	}
}
