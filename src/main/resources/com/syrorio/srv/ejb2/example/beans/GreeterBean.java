package example.beans;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * A stateless session bean of EJB 1.1, run by the EJB 1.1 container.
 */
public class GreeterBean implements SessionBean
{
	private SessionContext m_ctx;

	public void setSessionContext(SessionContext ctx)
	{
		m_ctx = ctx;
	}

	public void ejbCreate()
	{
	}

	public String greet(String name)
	{
		// A null name joins in as "null", so greet(null) still gives a greeting.
		return "Greetings, " + name + " (from the EJB 1.1 container)";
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
