package com.syrorio.srv.ejb;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiBandDescriptor;
import com.syrorio.rt.util.AgiDataRow;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.QSortCompare;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.ambry.AmbryUpdateRow;
import com.syrorio.srv.api.AgiEJBTransactionSynchronization;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.api.AgiTransactionContext;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.security.Principal;

import javax.ejb.DuplicateKeyException;
import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.EnterpriseBean;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.ejb.Handle;
import javax.transaction.Transaction;

/**
 * The EJB Entity Bean helper.
 * This class provides a hold on an actual EntityBean, and provides an interface
 * between it, the EJBObject hooks, and the underlying single Datarow that the
 * EntityBean actually maps back to.
 */

public final class AgoEJBEntityBean implements AgiEJBTransactionSynchronization
{
	protected EntityBean m_bean;
	protected Object m_key;
	protected Handle m_handle;
	protected AgiDataRow m_row;
	protected boolean m_populated;
/**
 * The cached changenumber for this bean.
 */
	int m_changeNumber = -1;
/**
 * Is this bean in the pooled state.
 */
	boolean m_pooled = true;
/**
 * Has this bean been deleted.
 */
	boolean m_deleted;
/**
 * Is this bean in the middle of being deleted.
 */
	boolean m_deleting = false;
/**
 * Is this bean new.
 */
	boolean m_new;
/**
 * Has this bean been modified.
 */
	boolean m_modified;
/**
 * The bean's setter method was called.
 */
	boolean m_settingModified;
/**
 * Is this bean in a 'gone' Datarow state.
 */
	boolean m_gone;
/**
 * Mark the bean as being flushed.
 */
	private boolean m_flushing = false;
/**
 * Constructor.
 *
 * @param		home		the EJB home instance.
 */
	protected AgoEJBEntityBean(AgoEJBHome home) throws RemoteException
	{
		// ** The EJB Home instance.
		m_home = (AgoEJBEntityHome)home;
	}

	private AgoEJBEntityHome m_home;
	private static AgoRsrcMgr m_IC = EJBRsrc.getIC();

/**
 * Cache the EJBContext for this bean.
 */
	protected void setEJBContext(AgoEJBEntityContext context) { m_context = context; }
	private AgoEJBEntityContext m_context;

/**
 * Set the datarow entity associated with this Entity Bean helper.
 * This entity is the backing data for a given Entity Bean.
 *
 * @param		dataRow	the entity being used by the bean helper.
 */
	public void setEntityRow(AgiDataRow dataRow)
	{
		m_row = dataRow;
	}
/**
 * Get the datarow entity associated with this Entity Bean helper.
 * This entity is the backing data for a given Entity Bean.
 */
	public AgiDataRow getEntityRow() { return m_row; }

/**
 * Get the EJB Entity Bean.
 */
	public EnterpriseBean getBean() throws RemoteException { return m_bean; }
/**
 * Hand out the EJB Entity Bean.
 * This is called by the EJB Container, and should not be called by an EJB developer.
 * The Bean is handed out in a "ready" state, with its data loaded.
 * This means that the following describes a minimal bean checkout:
 *   1. Creates Bean.
 *   2. The bean's context is set.
 *   3. The bean's ejbActivate() is called.
 *   4. The bean's ejbLoad() is called.
 */
	public EntityBean loadBean() throws RemoteException, FinderException
	{
		// ** Check out a Bean from a pool.
		if ( m_pooled )
		{
			// ** It's not pooled anymore.
			m_pooled = false;
			// ** Haven't created a bean yet or are reusing one from the pool?
			if ( null == m_bean )
			{
				// ** Create an EJB Entity Bean.
				try { m_bean = m_home.createBean(null); }
				catch( RemoteException ex )
				{
					// A failed createBean leaves m_pooled false with no bean, so a later call will
					// not retry creation.
					throw m_home.m_ejbObjectImpl.handleSystemExceptions(ex);
				}
				// Set its context.
				AgoEJBEntityContext ctxt = new AgoEJBEntityContext(m_home.m_container, m_home);
				// ** Inject the context.
				try { m_bean.setEntityContext(ctxt); }
				catch ( Exception x ) { throw m_home.m_ejbObjectImpl.handleCallbackExceptions(x); }
				// The context gets the key and EJB object only after setEntityContext, so the bean
				// cannot reach either during that callback.
				ctxt.setPrimaryKey(this.getKey());
				ctxt.setEJBObject(m_home.m_ejbObjectImpl);
				m_context = ctxt;
			}
			// ** Do we have to populate?
			if ( null == m_row && !m_home.m_beanManaged )
			{
				// ** Get a row for the bean.
				m_row = m_home.selectByPrimaryKey( getKey() );
			}
			// ** Have to populate?
			if ( !m_populated )
			{
				// ** Mark as populated.
				m_populated = true;
				// ** Have to set fields?
				if ( !m_home.m_beanManaged )
					m_home.populateEntityBean(m_bean, m_row);
				// ** Activate and load the bean.
				try
				{
					m_bean.ejbActivate();
					m_bean.ejbLoad();
				}
				catch ( Exception x )
				{
					throw m_home.m_ejbObjectImpl.handleCallbackExceptions(x);
				}
			}
		}

		// ** Return the loaded and ready entity bean.
		return m_bean;
	}
/**
 * Verify that a bean is valid (has not been removed, as in ejbRemove()).
 */
	protected void checkIfValid() throws RemoteException
	{
		if ( m_gone )
			throw new NoSuchObjectException( EJBRsrc.getIC().getString(EJBRsrc.ERR_NO_ENTITY_OBJECT_EXISTS) );
	}
	protected void checkCallerBegin() throws RemoteException
	{
		synchronized( this )
		{
			// Non-reentrant beans allow only one active call; every successful checkCallerBegin
			// must be paired with checkCallerEnd or later calls are refused.
			if ( !m_home.m_beanReentrant && m_callCount > 0 )
			    throw new RemoteException(m_IC.getString(EJBRsrc.ERR_BROKEN_NON_REENTRANT));
			m_callCount++;
		}
	}
	protected void checkCallerEnd()
	{
		synchronized( this )
		{
			m_callCount--;
		}
	}
/**
 * The caller count.
 */
	protected int m_callCount;
/**
 * Has this bean been given a change number.
 */
	public boolean isModified() { return m_changeNumber != -1; }
/**
 * Shut off the bean.
 * Tell it that it's no more.
 */
	public void invalidateBean()
	{
		try
		{
			// ** Unset the context.
			if ( null != m_context ) m_context.setEJBObject(null);
			m_context = null;
			// A RemoteException from passivation is ignored, leaving m_bean set; other exceptions
			// propagate.
			m_bean.ejbPassivate();
			m_bean.unsetEntityContext();
			m_bean = null;
		}
		catch ( RemoteException ex ) { }
	}
/**
 * Completion callback for the bean instance.
 * Loads and stores the bean, then inserts, updates or removes its backing
 * data as needed. On commit the bean is passivated afterwards.
 */
	public RemoteException beforeCompletion(boolean commit) throws EJBException, DuplicateKeyException
	{
		// ** Modifications?
		AgiDataRow modRow  = null;
		boolean success = false;
		boolean ejbStored = false;
		// ** Swap out the context classloader.
		Thread th = Thread.currentThread();
		ClassLoader oldContextClassLoader = th.getContextClassLoader();
		ClassLoader newContextClassLoader = m_home.getClassLoader();
		// ** Since we're being called here in this EJBObject
		// ** we have to swap out the metadata to that of the
		// ** calling environment.
		AgMetaData oldBeanMeta = null;
		AgMetaData envMeta = AmbryThread.getJavaCompEnvMeta();
		AgMetaData newBeanMeta = m_home.m_info.getEnvironmentMeta();
		// The original loader and metadata are captured before the swap so the finally block can
		// restore them even when this method returns early or throws.
		if (!newContextClassLoader.equals(oldContextClassLoader))
			th.setContextClassLoader(newContextClassLoader);
		// A clone is kept because the thread's current metadata object is replaced next; null
		// stays null and is restored as null.
		if ( envMeta != null ) oldBeanMeta = (AgMetaData)envMeta.clone();
		AmbryThread.setJavaCompEnvMeta(newBeanMeta);
		try
		{
			// ** Get the transaction.
			Transaction trans = m_home.electTransaction();
			AgiTransactionContext tctx = m_home.m_container.getTransactionContext(trans);
			// ** Load the bean.
			try { loadBean(); }
			catch ( RemoteException x ) { return x; }

			// ** Store the bean.
			if ( ! ( (m_new && m_home.m_beanManaged) || m_deleted || m_gone || null == m_bean ) )
			{
				 // ejbStored records that ejbStore ran, which is one of the conditions for
				 // queueing a completion action for an existing entity.
				 try { m_bean.ejbStore(); ejbStored = true; }
	             catch ( Exception x )
				 {
					 return m_home.m_ejbObjectImpl.handleCallbackExceptions(x);
				 }
			}
			// ** Get the bean.
			EntityBean entityBean = m_bean;

			// ** Reset the change number.
			m_changeNumber = -1;

			// ** Container managed?  Is it a new or modified entity?
			if ( !m_home.m_beanManaged )
			{
				// ** New entity?
				if ( m_new )
				{
					// ** Depopulate the bean.
					m_row = m_home.depopulateEntityBean(m_bean, null);

					// ** Create the bean.
					Object obj = m_home.m_dataManager.insert(this);
					// The data manager returns null, a row of store-side changes, or a
					// RemoteException to hand back instead of throwing.
					if ( null != obj && !(obj instanceof AgiDataRow) ) return (RemoteException)obj;
					// ** Assign any modifications.
					modRow = (AgiDataRow)obj;
					// ** Have modifications?
					if ( null != modRow )
					{
						// ** Merge them into the original row.
						m_row = this.mergeChanges(m_row, modRow);
						// ** Push them into the bean.
						m_home.populateEntityBean(m_bean, m_row);
					}
					// ** Set the key in the bean.
					if ( null == m_key )
					{
						// Only when no key was known beforehand is it derived from the bean's own
						// fields after the insert, so generated key values are picked up.
						AgiDataRow pkRow = m_home.extractEntityBeanPK(m_bean);
						m_key = m_home.constructEntityBeanPK(pkRow);
					}
					// ** Add the entity to the transaction context.
					if (!commit && null != tctx)
						tctx.registerBean(this, m_key, m_home);
				}
				// ** Only if the record exists.
				else
				{
					// ** Set up the modification action.
					if ( !m_modified && !m_settingModified && ejbStored)
					{
						AgiSession curSess = AmbryThread.getCurrentSession();
						Principal principal = curSess.getPrincipal();
						AgoEJBCompletionAction action =
							new AgoEJBCompletionAction(principal, curSess, Thread.currentThread().getContextClassLoader());
						action.setBeanHelper(this);
						m_home.m_ejbObjectImpl.checkModified(action);
					}
					// ** Modified entity?
					if ( m_modified )
					{
						// ** Depopulate the bean.
						AgiDataRow newRow = m_home.depopulateEntityBean(m_bean, m_row);

						// ** The primary key must not be changed.
						if (m_home.m_dataManager.isPKModified(newRow))
							throw new RemoteException( m_IC.buildMessage(EJBRsrc.ERR_CANNOT_MODIFY_PK, m_home.m_beanClassName, null) );
						// ** Perform the update.
						Object obj = m_home.m_dataManager.update(this, newRow);
						if ( null != obj && !(obj instanceof AgiDataRow) ) return (RemoteException)obj;
						// ** Assign the modifications.
						modRow = (AgiDataRow)obj;
						// ** On non-commit, merge the backing row.
						if ( !commit )
						{
							// ** Merge the changes with the original row.
							m_row = this.mergeChanges(m_row, newRow);
							// ** Do we have an updated row from the datamanager?
							if ( null != modRow )
							{
								// ** Merge in the changes done in the underlying datastore.
								m_row = this.mergeChanges(m_row, modRow);
								// ** Push these changes into the bean.
								m_home.populateEntityBean(m_bean, m_row);
								// ejbLoad runs again so the bean sees values the data store itself
								// set during the update.
								try { m_bean.ejbLoad(); }
								catch ( Exception x )
								{
									return m_home.m_ejbObjectImpl.handleCallbackExceptions(x);
								}
							}
						}
					}
				}
			}
			// ** Delete?
			if ( m_deleted )
			{
				try
				{
					// With no bean instance there is nothing to call ejbRemove on, but the record
					// is still deleted below.
					if ( null == m_bean )
						;
					else if ( m_deleting )
						return null;
					else
					{
						m_deleting = true;
						m_bean.ejbRemove();
					}
				}
				catch ( Exception x )
				{
					// On a failed remove the bean is left gone rather than deleted, so later calls
					// fail in checkIfValid instead of retrying the delete.
					m_deleted = false;
					m_deleting = false;
					m_gone = true;
					return m_home.m_ejbObjectImpl.handleSystemExceptions(x);
				}
				// ** Delete the record.
				if ( !m_home.m_beanManaged )
				{
					RemoteException ex = (RemoteException)m_home.m_dataManager.delete(this);
					if ( null != ex )
					{
						m_deleted = false;
						m_deleting = false;
						m_gone = true;
						return ex;
					}
				}
				// ** Invalid remote interface.
				m_gone = true;
				// Dropping the row and populated flag forces a fresh select and populate if this
				// helper is ever loaded again.
				m_row = null;
				m_populated = false;
			}
			// ** The entity bean has been processed.
			m_new = false;
			m_modified = false;
			m_deleted = false;
			m_deleting = false;
			success = true;
			return null;
		}
		catch ( FinderException ex )
		{
			throw new javax.ejb.EJBException(ex);
		}
		catch ( RemoteException ex )
		{
			return m_home.m_ejbObjectImpl.handleSystemExceptions(ex);
		}
		finally
		{
			// ** Return the bean back to the pool.
			if ( commit && success && null != m_bean )
				try
				{
					// ** Unset the context.
					if ( null != m_context ) m_context.setEJBObject(null);
					m_context = null;
					m_bean.ejbPassivate();
					m_bean.unsetEntityContext();
					// The bean instance is kept for reuse unless the entity is gone, in which case
					// loadBean will create a new one.
					if ( m_gone )
						m_bean = null;
				}
				catch ( Exception x )
				{
					// Returning from finally replaces any result or exception the try block
					// produced with the callback error.
					RemoteException callbackEx = m_home.m_ejbObjectImpl.handleCallbackExceptions(x);
					if (!newContextClassLoader.equals(oldContextClassLoader))
						th.setContextClassLoader(oldContextClassLoader);
					AmbryThread.setJavaCompEnvMeta(oldBeanMeta);
					return callbackEx;
				}
			// ** Restore the thread ContextLoader
			if (!newContextClassLoader.equals(oldContextClassLoader))
				th.setContextClassLoader(oldContextClassLoader);
			AmbryThread.setJavaCompEnvMeta(oldBeanMeta);
		}
	}
	public void afterCompletion() throws RemoteException { }

/**
 * Compare this bean to another one (by its change number).
 * Used by quicksort to determine the order of beans to process at completion.
 *
 * @param		otherObject		the other bean to compare to.
 */
	public int compare(QSortCompare otherObject, Object userdata)
	{
		AgoEJBEntityBean other = (AgoEJBEntityBean)otherObject;
		// Unnumbered beans carry -1 and so sort ahead of every numbered bean.
		if ( m_changeNumber > other.m_changeNumber ) return 1;
		if ( m_changeNumber < other.m_changeNumber ) return -1;
		return 0;
	}
/**
 * Check whether this bean matches the given primary key and home.
 *
 * @param		key		the PK to match with this bean.
 * @param		home	the home to match with this bean's home.
 */
	public boolean equals(Object key, EJBHome home)
	{
		AgoEJBEntityHome otherHome = (AgoEJBEntityHome)home;
		// Homes are matched by JNDI name, so two home instances for the same deployment count as
		// equal.
		if ( !otherHome.m_info.getJNDIName().equals(m_home.m_info.getJNDIName()) )
			return false;
		if ( !key.equals(m_key) ) return false;
		return true;
	}
/**
 * Merge the changes that are present in the modified
 * datarow into the base row.
 */
	private AgiDataRow mergeChanges(AgiDataRow baseRow, AgiDataRow modifiedRow)
	{
		// ** Nothing?
		if ( null == modifiedRow || null == baseRow ) ;
		// ** Copy in if present.
		else
		{
			// ** Get the layout.
			AgiBandDescriptor bandDesc = baseRow.getBandDescriptor();
			// Columns are taken from the base row's layout; both rows are assumed to share it. The
			// base row must be an AmbryUpdateRow for the cast to work.
			int count = bandDesc.getColumnCount();
			// ** Loop over each and transfer.
			for ( int i = 0; i < count; i++ )
				if ( modifiedRow.isColumnPresent(i) )
					((AmbryUpdateRow)baseRow).setDataInternal(i, modifiedRow.getData(i));
		}
		// ** Return the base row.
		return baseRow;
	}
	protected Object getKey() throws RemoteException
	{
		// The key is cached on first use, so later key changes on the EJB object are not seen.
		if ( null == m_key )
			m_key = m_home.m_ejbObjectImpl.getKey();
		return m_key;
	}
	/**
	 * Returns true if the Entity Bean changes are being flushed to
	 * the database.
	 */
	public boolean isFlushing ( ) { return m_flushing; }
	/**
	 * Set to indicate whether the Entity Bean changes are being flushed
	 * to the database.
	 */
	public void setFlushing ( boolean flushing ) { m_flushing = flushing; }
}
