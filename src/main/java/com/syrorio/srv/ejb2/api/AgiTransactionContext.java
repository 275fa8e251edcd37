/*
 * Transaction synchronization that also records whether the container started the transaction.
 */
package com.syrorio.srv.ejb2.api;

import javax.transaction.Synchronization;

public interface AgiTransactionContext extends Synchronization
{
   void setContainerStartedTransaction(boolean val);
   boolean isContainerStartedTransaction();
}
