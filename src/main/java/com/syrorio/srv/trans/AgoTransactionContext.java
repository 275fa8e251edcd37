package com.syrorio.srv.trans;

import com.syrorio.srv.api.AgiEJBTransactionSynchronization;
import com.syrorio.srv.api.AgiTransactionContext;
import com.syrorio.srv.ejb.AgoEJBContainer;

import java.rmi.RemoteException;
import java.util.Vector;

import javax.ejb.DuplicateKeyException;
import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.transaction.Status;
import javax.transaction.Transaction;

/**
 * The entity beans (AgiEJBTransactionSynchronization) an EJB 1.1 container uses in one
 * transaction. Their changes are written, in the order the beans changed, when the cache is
 * flushed and before the transaction completes.
 */
public class AgoTransactionContext implements AgiTransactionContext
{
	private final Transaction m_tran;
	private final AgoEJBContainer m_container;
	private final Vector m_beans = new Vector();
	private int m_changeNumber;
	private boolean m_containerTx;
	private Exception m_savedException;

	public AgoTransactionContext(Transaction tran, AgoEJBContainer container)
	{
		m_tran = tran;
		m_container = container;
	}

	public synchronized int getNextChangeNumber()
	{
		// Numbers start at 1 and rise by one per call.
		return ++m_changeNumber;
	}

	/**
	 * Writes the changes of the beans, those changed first first.
	 * @param update true when the transaction completes (the beans are then released)
	 * @return the first failure, or null
	 */
	public RemoteException flushTransactionCache(boolean update) throws RemoteException, EJBException, DuplicateKeyException
	{
		AgiEJBTransactionSynchronization[] beans;
		synchronized (this)
		{
			// The beans are copied under the lock and written outside it, so a bean registered
			// during the flush waits for the next flush.
			beans = new AgiEJBTransactionSynchronization[m_beans.size()];
			m_beans.copyInto(beans);
		}
		sortByChange(beans);
		for (int i = 0; i < beans.length; i++)
		{
			AgiEJBTransactionSynchronization bean = beans[i];
			// A bean already flushing is skipped, so a flush it sets off itself does not reach it
			// again. An unmodified bean is written only when the transaction completes.
			if (bean.isFlushing() || (!update && !bean.isModified()))
				continue;
			bean.setFlushing(true);
			try {
				RemoteException x = bean.beforeCompletion(update);
				// The first failure ends the flush; the beans after it are not written.
				if (null != x)
					return x;
			}
			finally {
				bean.setFlushing(false);
			}
		}
		return null;
	}

	/**
	 * @param bean the bean (AgiEJBTransactionSynchronization) of the key
	 */
	public synchronized void registerBean(Object bean, Object key, EJBHome home)
	{
		// key and home are not used; a bean is added only once.
		if (!m_beans.contains(bean))
			m_beans.addElement(bean);
	}

	public synchronized void registerNewBean(Object bean)
	{
		if (!m_beans.contains(bean))
			m_beans.addElement(bean);
	}

	public synchronized Object obtainBean(Object key, EJBHome home)
	{
		for (int i = 0; i < m_beans.size(); i++)
		{
			AgiEJBTransactionSynchronization bean = (AgiEJBTransactionSynchronization)m_beans.elementAt(i);
			if (bean.equals(key, home))
				return bean;
		}
		return null;
	}

	public void setContainerTransactionContext(boolean flag)
	{
		m_containerTx = flag;
	}

	public boolean getContainerTransactionContext()
	{
		return m_containerTx;
	}

	public Exception getSavedException()
	{
		return m_savedException;
	}

	/**
	 * Writes the beans' changes; a failure is saved and makes the transaction roll back.
	 */
	public void beforeCompletion()
	{
		try {
			// A transaction already marked rollback-only writes nothing.
			if (Status.STATUS_MARKED_ROLLBACK == m_tran.getStatus())
				return;
			RemoteException x = flushTransactionCache(true);
			if (null != x)
			{
				m_savedException = x;
				m_tran.setRollbackOnly();
			}
		}
		catch (Exception x) {
			// Any exception replaces the saved one; a failure to mark the transaction
			// rollback-only is ignored.
			m_savedException = x;
			try {
				m_tran.setRollbackOnly();
			}
			catch (Exception y) {
				// the transaction ends anyway
			}
		}
	}

	/**
	 * Tells the beans, drops those of a rolled back transaction, and ends the container's
	 * record of the transaction.
	 */
	public void afterCompletion(int status)
	{
		AgiEJBTransactionSynchronization[] beans;
		synchronized (this)
		{
			beans = new AgiEJBTransactionSynchronization[m_beans.size()];
			m_beans.copyInto(beans);
			// The list is emptied under the lock, so each bean is told only once.
			m_beans.removeAllElements();
		}
		for (int i = 0; i < beans.length; i++)
		{
			try {
				// Beans of a transaction that did not commit are invalidated before they are told.
				if (Status.STATUS_COMMITTED != status)
					beans[i].invalidateBean();
				beans[i].afterCompletion();
			}
			catch (RemoteException x) {
				// The first saved failure is kept, and the later beans are still told.
				if (null == m_savedException)
					m_savedException = x;
			}
		}
		m_container.removeTransaction(m_tran);
	}

	private static void sortByChange(AgiEJBTransactionSynchronization[] beans)
	{
		// Insertion sort: beans that compare equal keep the order they were registered in.
		for (int i = 1; i < beans.length; i++)
		{
			AgiEJBTransactionSynchronization b = beans[i];
			int j = i - 1;
			while (j >= 0 && beans[j].compare(b, null) > 0)
			{
				beans[j + 1] = beans[j];
				j--;
			}
			beans[j + 1] = b;
		}
	}
}
