package com.syrorio.srv.ejb;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiDataRow;
import com.syrorio.rt.util.AgoObjectInputStream;
import com.syrorio.rt.util.ByteBufferInputStream;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.api.AgiTransactionContext;
import com.syrorio.srv.api.AgoEjbHomeStats;
import com.syrorio.srv.trans.AgTransactionManager;
import com.sun.ejb.portable.HandleImpl;

import java.io.ObjectInputFilter;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.security.Principal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import javax.ejb.DuplicateKeyException;
import javax.ejb.EJBException;
import javax.ejb.EJBObject;
import javax.ejb.EnterpriseBean;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.ejb.Handle;
import javax.ejb.NoSuchEntityException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.TransactionRequiredException;

/**
 * This class forms the basis for all AmbryEntityObject containers.
 */

public abstract class AgoEJBEntityObject extends AgoEJBObject {
	/**
	 * Constructor with no parameters necessary for creating prototypical objects.
	 */

	protected AgoEJBEntityObject()
		throws RemoteException {
		super(null, null, null);
	}

	/**
	 * getHandle.
	 * 
	 * The getHandle method returns a handle for this entity EJB object's
	 * "identity". The handle can be used at a later time to re-establish reference
	 * to the Enterprise Bean. If no handle is cached on the bean helper, the
	 * entity object is exported and a new handle is created for it.
	 * 
	 * @exception RemoteException
	 * @see javax.ejb.EJBObject
	 * @return javax.ejb.Handle -- Handle of the underlying container
	 */
	public Handle getHandle()
		throws RemoteException {
		Handle handle = null;
		Object pKey = getKey();

		AgoEJBEntityBean beanHelper = locateBeanHelper(pKey);

		if ((null != beanHelper) && (null == beanHelper.m_handle)) {
			beanHelper.checkIfValid();
			handle = beanHelper.m_handle;
		}

		if (null == handle) {
			AgoEJBEntityHome beanHome = (AgoEJBEntityHome) m_home;
			handle = new HandleImpl(beanHome.exportEntityObject(pKey));

			if (null != beanHelper)
				beanHelper.m_handle = handle;
		}

		return handle;
	}

	/**
	 * getPrimaryKey.
	 * 
	 * The getPrimaryKey method returns a Java object that represents the primary key
	 * of this entity EJB object.
	 * 
	 * @see javax.ejb.EJBObject
	 * @exception RemoteException
	 * @return java.lang.Object -- maintained by the underlying container
	 */
	public Object getPrimaryKey()
		throws RemoteException {
		return getKey();
	}

	/**
	 * The isIdentical method compares the argument EJB object to this EJB object
	 * and returns true if both have homes of the same class and equal primary keys.
	 * Otherwise, the method returns false.
	 * 
	 * @see javax.ejb.EJBObject
	 * @exception RemoteException
	 * @param obj
	 * @return boolean -- Indication if the two EJB objects are identical
	 */
	public boolean isIdentical(EJBObject obj)
		throws RemoteException {
		if (null == obj)
			return false;

		AgoEJBEntityHome home = (AgoEJBEntityHome) m_home;

		//check if the classes are in fact the same
		if (m_home.m_ejbHome.getClass().getName().equals(obj.getEJBHome().getClass().getName())) {
			return obj.getPrimaryKey().equals(getPrimaryKey());
		}
		else
			return false;
	}

	/**
	 * The remove method makes the entity EJB object that this EJB object represents 
	 * be removed from the ambry database. Once a bean has been removed,
	 * no subsequent access to this EJB object is possible.
	 * 
	 * @see javax.ejb.EJBObject
	 * @exception NoSuchEntityException Thrown if the underlying entity no longer exists
	 * @exception RemoveException An exception occurred during the removal process
	 * @exception RemoteException
	 */
	public void remove()
		throws RemoteException, RemoveException {
		try {
			Transaction tran = ((AgoEJBEntityHome) m_home).electTransaction();

			// locate or create bean helper
			AgoEJBEntityBean beanHelper = locateBeanHelper(tran);

			if (null == beanHelper)
				beanHelper = new AgoEJBEntityBean(m_home);
			else
				beanHelper.checkIfValid();

			beanHelper.m_deleted = true;
			AgoEJBEntityHome beanHome = (AgoEJBEntityHome) m_home;

			AgiTransactionContext tctx = m_container.getTransactionContext(tran);

			if (null != tctx) {
				// transaction flush will handle remove
				beanHelper.m_changeNumber = tctx.getNextChangeNumber();
				tctx.registerBean(beanHelper, beanHelper.getKey(), m_home);

				RemoteException ex = tctx.flushTransactionCache(false);
				if (null != ex)
					throw ex;
			}
			else {
				// remove immediately

				beanHelper.m_changeNumber = 1;
				RemoteException ex = beanHelper.beforeCompletion(true);
				if (null != ex)
					throw ex;
			}
		} catch (NoSuchEntityException ex) {
			throw ex;
		} catch (EJBException ex) {
			RemoveException rex = null;
			Exception ex2 = ex.getCausedByException();

			if (ex2 == null)
				rex = new RemoveException(ex.getMessage());
			else
				if (ex2 instanceof RemoveException)
					rex = (RemoveException) ex2;
				else
					if (ex2 instanceof ObjectNotFoundException)
						throw new RemoteException(ex.getMessage());
					else
						rex = new RemoveException(ex2.getMessage());

			throw rex;
		} catch (DuplicateKeyException ex) {
			throw new RemoteException(ex.getMessage());
		} catch (RemoteException ex) {
			throw ex;
		}
	}

	/*
	 * The following methods are convenience methods needed to 
	 * interface either with the container or with other methods in 
	 * this class.
	 */

	/**
	 * setBean.
	 * 
	 * The setBean method replaces the bean instance held by the bean helper
	 * of this entity object. This method should *never* be called by bean code.
	 * 
	 * @see com.syrorio.srv.ejb.AgoEJBObject
	 * @param bean The new bean instance
	 */
	public void setBean(EnterpriseBean bean)
		throws RemoteException {
		AgoEJBEntityBean beanHelper = locateBeanHelper();

		if (null != beanHelper)
			beanHelper.m_bean = (EntityBean) bean; // discard old bean instance
	}
	
	/**
	 * getBean.
	 * 
	 * The getBean method returns the bean instance held by the bean helper
	 * of the action. This method should *never* be called by bean code.
	 * 
	 * @see com.syrorio.srv.ejb.AgoEJBObject
	 * @param action The action from checkEJBBegin
	 * @return EnterpriseBean
	 */
	public EnterpriseBean getBean(AgoEJBCompletionAction action)
		throws RemoteException {
		AgoEJBEntityBean beanHelper = (AgoEJBEntityBean) action.getBeanHelper();

		return beanHelper.getBean();
	}

	/**
	 * isModified.
	 * 
	 * The isModified method checks whether the bean helper of the action
	 * has been assigned a change number.
	 * 
	 * @see com.syrorio.srv.ejb.AgoEJBObject
	 * @param action The action from checkEJBBegin
	 * @return boolean -- indication of modification status
	 */
	public boolean isModified(AgoEJBCompletionAction action)
		throws RemoteException {
		AgoEJBEntityBean beanHelper = (AgoEJBEntityBean) action.getBeanHelper();

		if (null == beanHelper)
			return false;
		else
			return (beanHelper.m_changeNumber != -1);
	}

	/**
	 * getEntityRow.
	 * 
	 * The getEntityRow method is used to return the AgiDataRow object
	 * underlying this entity object.
	 * 
	 * @see com.syrorio.srv.ejb.AgoEJBObject
	 * @param action The action from checkEJBBegin
	 * @return AgiDataRow -- the data row of the bean helper
	 */
	public AgiDataRow getEntityRow(AgoEJBCompletionAction action)
		throws RemoteException {
		return ((AgoEJBEntityBean) action.getBeanHelper()).m_row;
	}

	/**
	 * loadBean.
	 * 
	 * The loadBean method is called by various methods that are responsible
	 * for loading a bean from the underlying AgiDataRow object. This
	 * method should *never* be called by bean code.
	 * 
	 * @see com.syrorio.srv.ejb.AgoEJBObject
	 * @param action The action from checkEJBBegin
	 * @return EntityBean
	 */
	public EntityBean loadBean(AgoEJBCompletionAction action)
		throws RemoteException {
		try {
			AgoEJBEntityBean beanHelper = (AgoEJBEntityBean) action.getBeanHelper();
			return beanHelper.loadBean();
		} catch (FinderException x) {
			throw new NoSuchObjectException(EJBRsrc.getIC().getString(EJBRsrc.ERR_NO_ENTITY_OBJECT_EXISTS));
		}
	}
	

	/**
	 * The setModified method depopulates the bean into its data row and
	 * either writes it immediately or hands it to the current transaction context.
	 * 
	 * @see com.syrorio.srv.ejb.AgoEJBObject
	 * @param action The action from checkEJBBegin
	 */
	protected void setModified(AgoEJBCompletionAction action)
		throws RemoteException {
		// elect the current transaction
		AgoEJBEntityHome beanHome = (AgoEJBEntityHome) m_home;
		Transaction tran = beanHome.electTransaction();

		// bean helper from the action
		AgoEJBEntityBean beanHelper = (AgoEJBEntityBean) action.getBeanHelper();

		try {
			if (null != beanHelper) {
				beanHelper.checkIfValid();
				beanHelper.m_settingModified = true;
			}

			if ((tran == null) || (beanHelper.m_changeNumber == -1) || beanHelper.m_new) {
				// time to populate data row
				AgiDataRow newRow = null;

				if (!beanHome.m_beanManaged)
					newRow = beanHome.depopulateEntityBean(beanHelper.m_bean, beanHelper.m_row);

				if ((beanHome.m_beanManaged || (null != newRow)) && (tran == null || beanHelper.m_changeNumber == -1)) {
					AgiTransactionContext tctx = m_container.getTransactionContext(tran);

					try {
						if (tctx == null) {
							beanHelper.m_changeNumber = 1;
							beanHelper.m_modified = true;
							RemoteException ex = beanHelper.beforeCompletion(true);
							if (null != ex)
								throw ex;
						}
						else {
							RemoteException ex = tctx.flushTransactionCache(false);

							if (null != ex)
								throw ex;

							beanHelper.m_changeNumber = tctx.getNextChangeNumber();
						}
					} catch (EJBException ex) {
						throw new RemoteException(ex.getCausedByException().getMessage());
					} catch (DuplicateKeyException ex) {
						throw new RemoteException(ex.getMessage());
					}

					if (tran != null) {
						beanHelper.m_modified = true;
						tctx.registerBean(beanHelper, beanHelper.getKey(), m_home);
					}
				}
			}
		} finally {
			if (beanHelper != null)
				beanHelper.m_settingModified = false;
		}
	}

	/**
	 * checkEJBBegin.
	 * 
	 * The checkEJBBegin checks all permissions indicated by the method
	 * and performs all required semantic checks required by EJB. 
	 * We simply check the method security, transaction, and container checks.
	 * This method returns a completion action, which may be 
	 * used to restore the current state after the method completes.
	 * 
	 * @see com.syrorio.srv.ejb.AgoEJBHome
	 * @see com.syrorio.srv.ejb.AgoEJBObject
	 * @param methodIndex The index of the method we are calling 
	 * @param txType The transaction type
	 * @return the completion action
	 */
	protected AgoEJBCompletionAction checkEJBBegin(int methodIndex, int txType)
		throws RemoteException {
		AgoEJBCompletionAction action = null;
		boolean txBegun = false;

		try {
			// get session object from current thread
			AgiSession curSess = AmbryThread.getCurrentSession();

			// get meta data from current thread
			AgMetaData threadEnv = AmbryThread.getJavaCompEnvMeta();

			// check security on object
			Principal principal = checkSecurityBegin(methodIndex);

			Thread th = Thread.currentThread();
			action = new AgoEJBCompletionAction(principal, curSess, th.getContextClassLoader());

			// save old meta data on action for later
			action.setOldThreadEnvMeta(threadEnv);

			checkTransactionBegin(action, txType);
			txBegun = true;

			// find existing entity object
			Transaction curTrans = ((AgoEJBEntityHome) m_home).electTransaction();

			AgoEJBEntityBean beanHelper = locateBeanHelper(curTrans);

			if (null == beanHelper) { // new entity
				beanHelper = new AgoEJBEntityBean(m_home);

				// if transaction context, register bean
				AgiTransactionContext tctx = m_container.getTransactionContext(curTrans);
				if (null != tctx)
					tctx.registerBean(beanHelper, beanHelper.getKey(), m_home);
			}

			beanHelper.checkIfValid();
			beanHelper.checkCallerBegin();

			// apply meta data from item
			action.setBeanHelper(beanHelper);
			action.setBeanEnvironmentMeta(m_info.getEnvironmentMeta());


			// open correct class loader and save context class loader
			ClassLoader cl = m_home.getClassLoader();
			if (!cl.equals(th.getContextClassLoader()))
				th.setContextClassLoader(cl);

			// we've reached this far, we're good to go
			action.setContinue();

			// Collect invoke statistics
			incrementStats(AgoEjbHomeStats.EJBOBJ_INVOKE);

		} catch (RemoteException e) {
			// Collect Reject statistics
			incrementStats(AgoEjbHomeStats.EJBOBJ_REJECT);
			throw e;
		} finally {
			// restore the transaction state if the method will not run
			if (txBegun && !action.getContinue())
				m_home.checkTransactionEnd(action);
		}

		// passed all tests, return action
		return action;
	}

	/**
	 * checkEJBEnd.
	 * 
	 * The checkEJBEnd ends session created by checkEJBBegin.
	 * 
	 * @see com.syrorio.srv.ejb.AgoEJBHome
	 * @see com.syrorio.srv.ejb.AgoEJBObject
	 * @param action The action from checkEJBBegin 
	 */
	protected void checkEJBEnd(AgoEJBCompletionAction action)
		throws RemoteException {
		if (null != action && action.getContinue()) {
			// perform bean end checks
			AgoEJBEntityBean beanHelper = (AgoEJBEntityBean) action.getBeanHelper();

			if (null != beanHelper)
				beanHelper.checkCallerEnd();

			// end security checks
			m_home.checkSecurityEnd(action.getPrincipal());

			// complete transaction
			m_home.checkTransactionEnd(action);

			// discard session	
			AgiSession delSession = AmbryThread.getCurrentSession();

			// restore meta data
			action.restoreBeanEnvironmentMeta();

			// restore session
			AmbryThread.setCurrentSession(action.getRestoreSession(), action.getOldThreadEnvMeta());

			// remove session from container
			m_container.getServer().removeEJBSession(delSession);

			// reset context class loader
			ClassLoader cl = m_home.getClassLoader();
			ClassLoader ocl = action.getRestoreClassLoader();
			if (!cl.equals(ocl)) // we opened a new loader
				Thread.currentThread().setContextClassLoader(ocl);
		}
	}
	 
	/**
	 * locateBeanHelper.
	 * 
	 * Locates existing entity bean or returns null.
	 * 
	 * @see com.syrorio.srv.ejb.AgoEJBHome
	 * @see com.syrorio.srv.ejb.AgoEJBObject
	 * @param tran The transaction whose context is searched
	 * @return AgoEJBEntityBean 
	 */
	private AgoEJBEntityBean locateBeanHelper(Transaction tran)
		throws RemoteException {
		Object pKey = getKey();
		return locateBeanHelper(tran, pKey);
	}

	/*
	 * The following methods look the bean helper up by primary key in the
	 * context of the given or the elected transaction.
	 */
	private AgoEJBEntityBean locateBeanHelper()
		throws RemoteException {
		Object pKey = getKey();
		return locateBeanHelper(pKey);
	}
	private AgoEJBEntityBean locateBeanHelper(Object pKey)
		throws RemoteException {
		Transaction tran = ((AgoEJBEntityHome) m_home).electTransaction();
		return locateBeanHelper(tran, pKey);
	}
	private AgoEJBEntityBean locateBeanHelper(Transaction tran, Object pKey)
		throws RemoteException {
		if (pKey == null)
			return null;

		AgiTransactionContext tctx = m_container.getTransactionContext(tran);
		AgoEJBEntityBean beanHelper = null;

		if (null != tctx)
			return (AgoEJBEntityBean) tctx.obtainBean(pKey, m_home);

		return null;
	}
	 
	/**
	 * buildKey.
	 * 
	 * Assign a scalar value to a key data row and return the resulting key.
	 * 
	 * @param obj The scalar key value
	 * @return the key built from the data row
	 */
	private Object buildKey(Object obj)
		throws RemoteException {
		AgoEJBEntityHome home = (AgoEJBEntityHome) m_home;

		AgiDataRow row = home.m_dataManager.getDataRowTemplate("EJBPKeyDataset");

		row.setData(0, obj);
		return home.constructEntityBeanPK(row);
	}
	 
	/**
	 * getKey.
	 * 
	 * Construct a key from the object id of the current request. Scalar key
	 * types are decoded from the id bytes, any other key is deserialized.
	 * 
	 * @return the key, or null if it cannot be built
	 */
	protected Object getKey() {
		Object pKey = null;
		AgoEJBEntityHome home = (AgoEJBEntityHome) m_home;

		try {
			byte[] oid = m_home.m_current.get_object_id();
			if (null == oid)
				return null;

			switch (home.m_keyType) {
				case Types.VARCHAR :
				case Types.CHAR :
					pKey = new String(oid);
					if (!home.m_beanManaged)
						pKey = buildKey(pKey);
					;
					break;

				case Types.TINYINT :
					pKey = new Byte(oid[0]);
					if (!home.m_beanManaged)
						pKey = buildKey(pKey);

					break;

				case Types.SMALLINT :
					pKey = new Short(bytesToShort(oid));
					if (!home.m_beanManaged)
						pKey = buildKey(pKey);
					break;

				case Types.INTEGER :
					pKey = new Integer(bytesToInt(oid));
					if (!home.m_beanManaged)
						pKey = buildKey(pKey);
					break;

				case Types.REAL :
					pKey = new Float(bytesToFloat(oid));
					if (!home.m_beanManaged)
						pKey = buildKey(pKey);
					break;

				case Types.FLOAT :
					pKey = new Float(bytesToFloat(oid));
					if (!home.m_beanManaged)
						pKey = buildKey(pKey);
					break;

				case Types.DOUBLE :
					pKey = new Double(bytesToDouble(oid));
					if (!home.m_beanManaged)
						pKey = buildKey(pKey);
					break;

				case Types.DATE :
					pKey = Date.valueOf(new String(oid));
					if (!home.m_beanManaged)
						pKey = buildKey(pKey);
					break;

				case Types.TIME :
					pKey = Time.valueOf(new String(oid));
					if (!home.m_beanManaged)
						pKey = buildKey(pKey);
					;
					break;

				case Types.TIMESTAMP :
					pKey = Timestamp.valueOf(new String(oid));
					if (!home.m_beanManaged)
						pKey = buildKey(pKey);
					;
					break;

				default :
					ClassLoader cl = m_home.getClassLoader();
					ByteBufferInputStream in = new ByteBufferInputStream(oid);
					AgoObjectInputStream bin = new AgoObjectInputStream(in, cl);
					// Only the declared key class and the JDK value types its fields may hold are read.
					bin.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
						m_home.m_primaryKeyClass.getName() + ";java.lang.*;java.math.*;java.util.Date;java.sql.*;!*"));

					pKey = bin.readObject();
					in.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return pKey;
	}
	 
	/**
	 * Converts the first two bytes of an object id, low-order byte first, to a short.
	 * 
	 */
	protected short bytesToShort(byte[] oid) {
		short i = 0;

		int mask = 0xFF;

		i |= mask & ((short) oid[0]);

		short b1 = (short) oid[1];
		mask = 0xFFFF;
		b1 = (short) (mask & (b1 << 8));

		i |= b1;

		return i;
	};
	 
	/**
	 * Converts the first four bytes of an object id, low-order byte first, to an int.
	 * 
	 */
	protected int bytesToInt(byte[] oid) {
		int i = 0;

		int mask = 0xFF;

		i |= mask & ((int) oid[0]);

		int b1 = (int) oid[1];
		mask = 0xFFFF;
		b1 = mask & (b1 << 8);

		i |= b1;

		int b2 = (int) oid[2];
		mask = 0xFFFFFF;
		b2 = mask & (b2 << 16);

		i |= b2;

		int b3 = (int) oid[3];
		mask = 0xFFFFFFFF;
		b3 = mask & (b3 << 24);

		i |= b3;

		return i;

	};
	 
	/**
	 * Converts the first eight bytes of an object id, low-order byte first, to a long.
	 * 
	 */
	protected long bytesToLong(byte[] oid) {
		long l = 0;

		// low-order byte first

		long mask = 0xFFL;

		l |= mask & ((long) oid[0]);

		long b1 = (long) oid[1];
		mask = 0xFFFFL;
		b1 = mask & (b1 << 8);

		l |= b1;

		long b2 = (long) oid[2];
		mask = 0xFFFFFFL;
		b2 = mask & (b2 << 16);

		l |= b2;

		long b3 = (long) oid[3];
		mask = 0xFFFFFFFFL;
		b3 = mask & (b3 << 24);

		l |= b3;

		long b4 = (long) oid[4];
		mask = 0xFFFFFFFFFFL;
		b4 = mask & (b4 << 32);

		l |= b4;

		long b5 = (long) oid[5];
		mask = 0xFFFFFFFFFFFFL;
		b5 = mask & (b5 << 40);

		l |= b5;

		long b6 = (long) oid[6];
		mask = 0xFFFFFFFFFFFFFFL;
		b6 = mask & (b6 << 48);

		l |= b6;

		long b7 = (long) oid[7];
		mask = 0xFFFFFFFFFFFFFFFFL;
		b7 = mask & (b7 << 56);

		l |= b7;

		return l;
	};
	 
	/**
	 * Converts the first four bytes of an object id to a float.
	 * 
	 */
	protected float bytesToFloat(byte[] oid) {
		int i = bytesToInt(oid);
		return Float.intBitsToFloat(i);
	}
	 
	/**
	 * Converts the first eight bytes of an object id to a double.
	 * 
	 */
	protected double bytesToDouble(byte[] oid) {
		long l = bytesToLong(oid);
		return Double.longBitsToDouble(l);
	}
	 
	 /**
	  * checkSecurityBegin.
      * 
      * The checkSecurityBegin checks all permissions indicated by the method
      * and performs permission checking required by EJB. If the current
      * caller does not have permission to the specified home method,
      * this method throws RemoteException.
	  */
	protected Principal checkSecurityBegin(int methodIndex)
		throws RemoteException {
		return m_home.checkSecurityBegin(methodIndex);
	}
	
	/**
	 * checkTransactionBegin.
	 * 
	 * The checkTransactionBegin takes the action object from the 
	 * ejbro object and checks whether the transaction semantics
	 * are OK. If not, an exception is thrown. The action object is updated
	 * with transaction information required to restore the prior state of
	 * the transaction.
	 * 
	 * @param action The action to check
	 * @param txType The transaction type
	 * @see com.syrorio.srv.ejb.AgoEJBObject
	 * @exception TransactionRequiredException
	 */
	protected void checkTransactionBegin(AgoEJBCompletionAction action, int txType)
		throws TransactionRequiredException, RemoteException {
		TransactionManager tm = AgTransactionManager.getTransactionManager();
		AgiTransactionContext tctx = null;

		try {
			Transaction currTrans = tm.getTransaction();

			switch (txType) {
				case 1 :
					// not supported: transaction suspended for duration of method
					if (currTrans != null) {
						// suspend current transaction
						action.setTxAction(AgoEJBCompletionAction.TX_RESUME, currTrans);
						tm.suspend();
					}
					break;
				case 2 :
					// supports: if transaction active, use container
					if (currTrans != null)
						action.pushContainerTransactionContext(currTrans, m_container);
					// else use no transaction
					break;
				case 3 :
					// required
					if (currTrans == null) {
						tm.begin();
						Transaction newTrans = tm.getTransaction();
						m_container.createTransactionContext(newTrans);
						action.setTxAction(AgoEJBCompletionAction.TX_COMMIT);
						tctx = m_container.getTransactionContext(newTrans);
						tctx.setContainerTransactionContext(true);
					}
					else {
						action.pushContainerTransactionContext(currTrans, m_container);
					}
					break;
				case 4 :
					// requires new
					if (currTrans != null) {
						// remove the client tx from the thread until the new one completes
						action.setTxAction(AgoEJBCompletionAction.TX_COMMIT_RESUME, currTrans);
						tm.suspend();
					}
					else {
						action.setTxAction(AgoEJBCompletionAction.TX_COMMIT);
					}
					// create new transaction
					tm.begin();
					Transaction newTrans = tm.getTransaction();
					m_container.createTransactionContext(newTrans);
					tctx = m_container.getTransactionContext(newTrans);
					tctx.setContainerTransactionContext(true);
					break;

				case 5 :
					// mandatory
					if (currTrans == null) {
						if (m_container.debugLevel() > 0) {
							System.out.println("AgoEJBSessionObject: transaction is mandatory and we don't have one, show stack trace");
							Thread.dumpStack();
						}

						throw (new TransactionRequiredException());
					}
					action.pushContainerTransactionContext(currTrans, m_container);
					break;
				case 6 :
					// never
					if (currTrans != null)
						throw new RemoteException(m_IC.getString(EJBRsrc.ERR_TX_NEVER_NOT_ALLOWED));
					break;

				case 7 :
					// bean managed
					throw new RemoteException(m_IC.getString(EJBRsrc.ERR_TX_BEAN_MANAGED_NOT_ALLOWED));
			}
		} catch (SystemException x) {
			throw new RemoteException(m_IC.getString(EJBRsrc.TRANSACTION_MANAGER_FAILURE), x);
		} catch (NotSupportedException x) {
			throw new RemoteException(m_IC.getString(EJBRsrc.TRANSACTION_MANAGER_FAILURE), x);
		}
	}

	 /**
	  * checkModified.
      * 
      * The checkModified is called at the completion of a transaction
      * to correctly apply the results of the transaction.
	  */
	protected abstract void checkModified(AgoEJBCompletionAction action)
		throws RemoteException;
}
