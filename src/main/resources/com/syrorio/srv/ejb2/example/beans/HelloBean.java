/*
 * A stateless session bean that greets a name and appends the caller's principal name, which it
 * gets from its session context.
 */
package example.beans;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * A stateless session bean.
 */
public class HelloBean implements SessionBean
{
	private SessionContext m_ctx;

	public void setSessionContext(SessionContext ctx)
	{
		m_ctx = ctx;
	}

	public void ejbCreate()
	{
	}

	public String hello(String name)
	{
		// The principal is read on every call, so a pooled instance reports whoever is making the
		// current call.
		return "Hello, " + name + " (called by " + m_ctx.getCallerPrincipal().getName() + ")";
	}

	public String secret()
	{
		return "the secret is 42";
	}

	public void ejbRemove()
	{
	}

	public void ejbActivate()
	{
	}

	public void ejbPassivate()
	{
	}
}
