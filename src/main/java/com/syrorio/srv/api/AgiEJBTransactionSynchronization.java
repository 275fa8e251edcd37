/*
 * Lets a bean take part in transaction completion. It reports whether it was modified, runs before
 * and after completion, can be invalidated, and matches against a primary key and home. It also
 * carries a flushing flag and can be sorted through QSortCompare.
 */
package com.syrorio.srv.api;

import java.rmi.RemoteException;

import javax.ejb.DuplicateKeyException;
import javax.ejb.EJBException;
import javax.ejb.EJBHome;

public interface AgiEJBTransactionSynchronization extends com.syrorio.rt.util.QSortCompare
{
	public boolean isModified();
		// Return null or RemoteException
	public RemoteException beforeCompletion( boolean flush) throws RemoteException, EJBException, DuplicateKeyException;
	public void afterCompletion() throws RemoteException;
	public void invalidateBean();
	public boolean equals( Object primaryKey, EJBHome home);
	public boolean isFlushing();
	public void setFlushing( boolean yesno);
}
