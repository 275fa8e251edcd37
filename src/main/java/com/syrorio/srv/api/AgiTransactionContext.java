/*
 * A per-transaction context that receives JTA Synchronization callbacks and tracks change numbers
 * and a bean cache looked up by key and home.
 */
package com.syrorio.srv.api;

import java.rmi.RemoteException;

import javax.ejb.DuplicateKeyException;
import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.transaction.Synchronization;

public interface AgiTransactionContext extends Synchronization {
	public int getNextChangeNumber();

	/**
	 * The return type is RemoteException as well as a declared thrown exception, so callers should
	 * inspect the returned value as well as catching.
	 */
	public RemoteException flushTransactionCache(boolean update)
		throws RemoteException, EJBException, DuplicateKeyException;

	public void registerBean(Object key, Object bean, EJBHome home);

	public void registerNewBean(Object bean);

	public Object obtainBean(Object key, EJBHome home);

	// Flag marking a container-managed transaction context.
	public void setContainerTransactionContext(boolean flag);
	public boolean getContainerTransactionContext();

	// Exception saved by the container in the transaction context.
	public Exception getSavedException();
}
