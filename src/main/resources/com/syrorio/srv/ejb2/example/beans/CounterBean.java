package example.beans;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * A stateful session bean: a running total.
 */
public class CounterBean implements SessionBean
{
	private transient SessionContext m_ctx;
	private int m_total;
	private int m_passivated;
	private int m_activated;

	public void setSessionContext(SessionContext ctx)
	{
		m_ctx = ctx;
	}

	public void ejbCreate(int start)
	{
		m_total = start;
	}

	public int add(int n)
	{
		m_total += n;
		return m_total;
	}

	public String getHistory()
	{
		return m_passivated + "/" + m_activated;
	}

	public void ejbRemove()
	{
	}

	public void ejbActivate()
	{
		m_activated++;
	}

	public void ejbPassivate()
	{
		m_passivated++;
	}
}
