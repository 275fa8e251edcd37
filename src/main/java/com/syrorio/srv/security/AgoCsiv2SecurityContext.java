package com.syrorio.srv.security;

/**
 * The security context a CSIv2 request brought to the thread that serves it: the login context
 * of the authenticated client and of the identity it asserted.
 */
public class AgoCsiv2SecurityContext
{
	/**
	 * Each thread gets its own context on first use, so the getter never returns null. A thread
	 * that serves another request keeps the login contexts left by the last one until they are set
	 * again.
	 */
	private static final ThreadLocal g_context = new ThreadLocal()
	{
		protected Object initialValue()
		{
			return new AgoCsiv2SecurityContext();
		}
	};

	private AgLoginContext m_authenticated;
	private AgLoginContext m_asserted;

	/**
	 * @return the context of the current thread (never null)
	 */
	public static AgoCsiv2SecurityContext getSecurityContextForThread()
	{
		return (AgoCsiv2SecurityContext)g_context.get();
	}

	public AgLoginContext getAuthenticatedLoginContext()
	{
		return m_authenticated;
	}

	public void setAuthenticatedLoginContext(AgLoginContext lc)
	{
		m_authenticated = lc;
	}

	public AgLoginContext getAssertedLoginContext()
	{
		return m_asserted;
	}

	public void setAssertedLoginContext(AgLoginContext lc)
	{
		m_asserted = lc;
	}
}
