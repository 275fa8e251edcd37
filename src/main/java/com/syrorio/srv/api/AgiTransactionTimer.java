/*
 * A JTA Transaction that also carries an untyped timer object.
 */
package com.syrorio.srv.api;

import javax.transaction.Transaction;

public interface AgiTransactionTimer extends Transaction {
	public Object getTimer();
	public void setTimer(Object timerObject);
}
