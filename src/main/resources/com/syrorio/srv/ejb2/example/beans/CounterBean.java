/*
 * A stateful session bean that keeps one running total per client, which a rolled-back transaction
 * resets. afterBegin saves the total, and afterCompletion either counts a commit or puts the saved
 * total back and counts a rollback. For example, with a total of 10, addThenRollback(5) returns
 * 15, and the rollback then restores 10. getHistory reports the passivation, activation, commit
 * and rollback counts.
 */
package example.beans;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.ejb.SessionSynchronization;

/**
 * A stateful session bean: a running total, which a rolled back transaction puts back.
 */
public class CounterBean implements SessionBean, SessionSynchronization
{
	private transient SessionContext m_ctx;
	private int m_total;
	/**
	 * The total as it was when the current transaction began, and the value a rollback restores.
	 */
	private int m_saved;
	private int m_passivated;
	private int m_activated;
	private int m_committed;
	private int m_rolledBack;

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

	public int addThenRollback(int n)
	{
		m_total += n;
		// The caller still receives the raised total, but after this call afterCompletion(false)
		// undoes the addition.
		m_ctx.setRollbackOnly();
		return m_total;
	}

	public int getTotal()
	{
		return m_total;
	}

	public String getHistory()
	{
		return m_passivated + "/" + m_activated + "/" + m_committed + "/" + m_rolledBack;
	}

	public void afterBegin()
	{
		m_saved = m_total;
	}

	public void beforeCompletion()
	{
	}

	public void afterCompletion(boolean committed)
	{
		if (committed)
			m_committed++;
		else
		{
			m_total = m_saved;
			m_rolledBack++;
		}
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
