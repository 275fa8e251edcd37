/*
 * Serializable JTA Synchronization that forwards the three transaction callbacks to its stateful
 * session context, turning the completion status into a committed flag.
 */
package com.syrorio.srv.ejb2.session;

import java.io.Serializable;

import javax.transaction.Status;
import javax.transaction.Synchronization;

public final class AgoSessionSynchronization implements Synchronization,
	Serializable {

	protected AgoStatefulSessionContext m_ctxt;

	protected AgoSessionSynchronization(AgoStatefulSessionContext ctxt) {
		m_ctxt = ctxt;
	}

	public void afterBegin() {
		m_ctxt.afterBegin();
	}

	public void beforeCompletion() {
		m_ctxt.beforeCompletion();
	}

	public void afterCompletion(int status) {
		// Only STATUS_COMMITTED counts as committed; any other status, such as rolled back or
		// unknown, passes false.
		m_ctxt.afterCompletion(status == Status.STATUS_COMMITTED);
	}
}
