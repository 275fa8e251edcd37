package com.syrorio.srv.api;

import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

/*
 * This interface declares methods for getting notified when
 * the EJB container compensates a transaction. On compensating transaction, saved data from the
 * session bean ( AgiRecoverableSessBean instance) may be recovered.
 */
public interface AgiSessBeanRecoveryMgr {
    /**
     * Saved data is handed back to the bean if the container compensates this transaction.
     */
    public void registerSessionBeanRecovery(Transaction tran, AgiRecoverableSessBean bean, byte[] saved_data) throws SystemException, RollbackException;
    /**
     * Removes the recovery registration for the given transaction.
     */
    public void unregisterSessionBeanRecoveryManager(Transaction tran);
}
