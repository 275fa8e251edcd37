/*
 * Runs the container side of each call on a stateful session component. checkEJBBegin finds the
 * session context by key and checks caller, security and transaction state before the bean method.
 * checkEJBEnd undoes these steps afterwards from what the AgoCompletionAction recorded. The
 * context's m_beanTrans carries over between calls the transaction the bean is tied to, so a later
 * call can refuse a conflicting one. checkTransactionBegin chooses by txType whether to suspend,
 * join, start or resume a transaction and records a TX_ action, which checkTransactionEnd replays
 * to commit, roll back or resume. removeEJB refuses removal while that transaction is unfinished.
 */
package com.syrorio.srv.ejb2.session;

import com.syrorio.shr.ejb2.util.AgoEJB2Debug;
import com.syrorio.srv.api.AgoEjb2ContainerStats;
import com.syrorio.srv.api.AgoEjb2HomeStats;
import com.syrorio.srv.api.AgoEjb2JarStats;
import com.syrorio.srv.compctx.AgiInvocationContext;
import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.entity.AgoTransactionContext;
import com.syrorio.srv.ejb2.util.EJBUtil;
import com.syrorio.srv.trans.AgTransactionManager;

import javax.ejb.EJBException;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.TransactionRequiredLocalException;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public abstract class AgoStatefulSessionComponent extends AgoSessionComponent {

	protected void checkEJBBegin(AgoCompletionAction action, int methodIndex,
			int txType) {
		try {
			Thread th = Thread.currentThread();

			// The action is given the thread's current class loader, which checkEJBEnd later reads
			// back to restore.
			action.initialize(th.getContextClassLoader());

			AgoSessionBeanInfo info = (AgoSessionBeanInfo) m_home.getBeanInfo();
			action.setBeanEnvironmentMeta(info.getEnvironmentMeta());

			// An unknown key fails here with NoSuchObjectLocalException, and checkIfValid fails
			// the same way once removeEJB has cleared the bean.
			AgoStatefulSessionContext ctxt = locateSessionContext();
			action.setContext(ctxt);
			ctxt.checkIfValid();

			ctxt.checkCallerBegin();

			// This is set once the caller state is taken, so checkEJBEnd also undoes it and
			// any security or transaction step that ran when a later step fails.
			action.setContinue();

			ClassLoader cl = m_info.getClassLoader();

			if (!cl.equals(th.getContextClassLoader())) {
				th.setContextClassLoader(cl);
			}

			m_home.checkSecurityBegin(action, methodIndex);

			// The activated invocation context is stored in the action so that checkEJBEnd
			// deactivates it only while it is still the active one.
			action.setInvocationContext(ctxt.activateInvocationContext());
			checkTransactionBegin(action, txType);
			// Check if the bean is recoverable, set up the needed recovery if
			// so.
			if (info.isRecoverableBean()) {
				try {
					Transaction currTrans = AgTransactionManager
							.getTransactionManager().getTransaction();
					// Recovery is registered only when a transaction is active; the key bytes
					// identify this session to the recovery manager.
					if (currTrans != null) {
						info
								.getContainer()
								.getServer()
								.getSessBeanRecoveryMgr()
								.registerSessionBeanRecovery(
										currTrans,
										ctxt,
										((AgoStatefulSessionKey) getKey())
												.toByteArray());
					}
				} catch (javax.transaction.SystemException x) {
					// cannot do much about it.
					EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
				} catch (RollbackException x) {
					// cannot do much about it.
					EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
				}
			}

			// The invoke counters are reached only after every begin step has passed.
			m_home.getHomeStatistics().inc(AgoEjb2HomeStats.EJBOBJ_INVOKE);
			m_info.incJarStats(AgoEjb2JarStats.EJBOBJ_INVOKE);
			m_info.incContainerStats(AgoEjb2ContainerStats.EJBOBJ_INVOKE);

		} catch (EJBException e) {
			m_home.getHomeStatistics().inc(AgoEjb2HomeStats.EJBOBJ_REJECT);
			m_info.incJarStats(AgoEjb2JarStats.EJBOBJ_REJECT);
			m_info.incContainerStats(AgoEjb2ContainerStats.EJBOBJ_REJECT);
			AgoEJB2Debug.traceException(e);
			throw e;
		}
	}

	/**
	 * The method performs the cleanup()-if needed
	 * 
	 * @param action
	 *            the completionAction holding the relevant information
	 */
	protected void checkEJBEnd(AgoCompletionAction action) {
		try {
			// A system exception from the bean call is first handed to the home, and its result
			// replaces the recorded one before any teardown.
			if (action.hasSystemException()) {
				action
						.setSystemException(m_home
								.handleSystemExceptions(action));
			}
			// If the begin step failed before the caller check, the caller, security and
			// transaction teardown is skipped.
			// The finally block still restores the environment and the class loader.
			if (action.getContinue()) {
				AgoStatefulSessionContext ctxt = (AgoStatefulSessionContext) action
						.getContext();
				if (null != ctxt) {
					ctxt.checkCallerEnd();
				}

				m_home.checkSecurityEnd(action);
				checkTransactionEnd(action);
			}
		} catch (EJBException ex) {
			action.setSystemException(ex);
		} finally {
			action.restoreBeanEnvironmentMeta();
			ClassLoader cl = m_info.getClassLoader();
			ClassLoader ocl = action.getRestoreClassLoader();
			if (!cl.equals(ocl)) {
				Thread.currentThread().setContextClassLoader(ocl);
			}
			AgiInvocationContext invCtxt = m_icMgr.getActiveInvocationContext();
			// Deactivating only when the active context equals this call's context leaves a
			// context activated by some other call untouched.
			if (invCtxt != null && invCtxt.equals(action.getInvocationContext())) {
				m_icMgr.deActivateInvocationContext(false);
			}
		}
	}

	/**
	 * This method is used to remove the session component. The ejbRemove call
	 * back is invoked on the bean instance, the bean is detached from its
	 * context and the context is removed from the home.
	 * 
	 * @param action
	 *            the completionAction holding the relevant information
	 */
	public void removeEJB(AgoCompletionAction action) throws RemoveException {
		AgoStatefulSessionContext ctxt = (AgoStatefulSessionContext) action
				.getContext();
		// The bean's associated transaction decides removal: no transaction, or a status of no
		// transaction, rolled back, committed or marked rollback, lets it proceed; an active one
		// gives RemoveException with the bean name.
		Transaction trans = ctxt.m_beanTrans;
		int status = 6;// javax.transaction.Status.NO_TRANSACTION
		if (null != trans) {
			try {
				status = trans.getStatus();
			} catch (SystemException x) {
				EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
			}
			if (status != javax.transaction.Status.STATUS_NO_TRANSACTION
					&& status != javax.transaction.Status.STATUS_ROLLEDBACK
					&& status != javax.transaction.Status.STATUS_COMMITTED
					&& status != javax.transaction.Status.STATUS_MARKED_ROLLBACK)
				throw new RemoveException(EJB2Rsrc.getIC().buildMessage(EJB2Rsrc.ERR_BEAN_IN_TRANSACTION,
						m_info.getBeanName(), null));
		}

		SessionBean bean = ctxt.getBean();
		try {
			bean.ejbRemove();
		} catch (Exception ex) {
			// If ejbRemove fails, the home converts the exception and the clearing below is
			// skipped, so the context stays bound.
			throw m_home.handleSystemExceptions(ex, ctxt);
		}
		// Clearing the bean makes checkIfValid fail for a retained context, and dropping the key
		// makes locateSessionContext fail for new calls.
		ctxt.m_handle = null;
		ctxt.setBean(null);
		((AgoStatefulSessionHome) m_home)
				.removeContext((AgoStatefulSessionKey) getKey());
	}

	protected AgoStatefulSessionContext locateSessionContext() {
		AgoStatefulSessionContext ctxt = (AgoStatefulSessionContext) ((AgoStatefulSessionHome) m_home)
				.getContext((AgoStatefulSessionKey) getKey());
		if (null == ctxt) {
			throw new NoSuchObjectLocalException(EJBUtil.getString(EJB2Rsrc.ERR_NO_SESSION_OBJECT_EXISTS));
		}
		return ctxt;
	}

	protected abstract Object getKey();

	protected AgoTransactionContext checkTransactionBegin(
			AgoCompletionAction action, int txType) {
		AgoTransactionContext tctx = null;

		// Non-transactional methods skip all transaction handling unless the bean manages its own
		// transactions; tctx then stays null.
		if (!action.isNonTxMethod() || m_info.isBeanManagedTransaction()) {

			TransactionManager tm = AgTransactionManager.getTransactionManager();

			try {

				AgoStatefulSessionContext ctxt = (AgoStatefulSessionContext) action
						.getContext();

				// beanTx is the transaction a previous call left associated with the bean.
				Transaction beanTx = ctxt.m_beanTrans;

				Transaction currTrans = tm.getTransaction();

				if (AgoEJB2Debug.isDebug(AgoEJB2Debug.EJB_TRANSACTION)) {
					m_home.dumpTransactionBegin("SessionComponent", txType);
				}
				switch (txType) {
				// Runs without a transaction: the bean must not be inside an unfinished one, and a
				// caller transaction is suspended and kept for TX_RESUME.
				case 1:
					checkBeanTxContext(beanTx);
					if (null != currTrans) {
						action.setTxAction(AgoCompletionAction.TX_RESUME, currTrans);
						tm.suspend();
					}
					break;

				// Joins the caller's transaction when there is one; otherwise the call runs
				// without one.
				case 2:
					if (null != currTrans) {
						checkCallerTx(beanTx, currTrans);
						tctx = m_container.obtainTransactionContext(currTrans);
						action.setTransactionContext(tctx);
						action.storeContainerStartedTransactionStatus();
						ctxt.m_beanTrans = currTrans;
					} else
						checkBeanTxContext(beanTx);
					break;

				// Joins the caller's transaction, or starts a new one that is marked
				// container-started and set to TX_COMMIT when the caller has none.
				case 3:
					if (null == currTrans) {
						checkBeanTxContext(beanTx);
						tm.begin();
						Transaction newTrans = tm.getTransaction();
						tctx = m_container.createTransactionContext(newTrans);
						tctx.setContainerStartedTransaction(true);
						action.setTransactionContext(tctx);
						action.setTxAction(AgoCompletionAction.TX_COMMIT);
						ctxt.m_beanTrans = newTrans;
					} else {
						checkCallerTx(beanTx, currTrans);
						tctx = m_container.obtainTransactionContext(currTrans);
						action.setTransactionContext(tctx);
						action.storeContainerStartedTransactionStatus();
						ctxt.m_beanTrans = currTrans;
					}
					break;

				// Always starts a new transaction; a caller transaction is suspended first, and
				// TX_COMMIT_RESUME commits the new one and then resumes the caller's.
				case 4:

					checkBeanTxContext(beanTx);

					if (null != currTrans) {
						action.setTxAction(AgoCompletionAction.TX_COMMIT_RESUME, currTrans);
						tm.suspend();
					} else {
						action.setTxAction(AgoCompletionAction.TX_COMMIT);
					}
					tm.begin();
					Transaction newTrans = tm.getTransaction();
					tctx = m_container.createTransactionContext(newTrans);
					action.setTransactionContext(tctx);
					tctx.setContainerStartedTransaction(true);
					ctxt.m_beanTrans = newTrans;

					break;

				// A caller transaction is mandatory here.
				case 5:
					if (null == currTrans) {
						throw new TransactionRequiredLocalException();
					}
					checkCallerTx(beanTx, currTrans);
					tctx = m_container.obtainTransactionContext(currTrans);
					action.setTransactionContext(tctx);
					action.storeContainerStartedTransactionStatus();
					ctxt.m_beanTrans = currTrans;

					break;
				// Any caller transaction is an error, reported with "NEVER".
				case 6:
					if (currTrans != null) {
						EJBUtil.throwEJBException(EJB2Rsrc.ERR_TX_NOT_ALLOWED, "NEVER", null);
					}
					checkBeanTxContext(beanTx);
					break;

				// Bean-managed: the caller's transaction, even if null, is saved for the end, and
				// the bean's own transaction from its previous call is put back on the thread.
				case 7:
					action.setTxAction(AgoCompletionAction.TX_SUSPEND_RESUME_BEAN_MANAGED, currTrans);
					if (null != currTrans) {
						tm.suspend();
					}
					if (null != ctxt.m_beanTrans) {
						tm.resume(ctxt.m_beanTrans);
					}

					break;

				}
				// A txType outside 1 to 7 matches no case, so only this step runs. The
				// synchronization is registered and afterBegin is called only while isRegistered
				// is false, and never in case 7.
				if ((txType != 7)
						&& (null != ctxt.getSessionSync())) {
					Transaction trans = tm.getTransaction();
					if (null != trans) {
						try {
							if (!ctxt.isRegistered()) {
								trans.registerSynchronization(ctxt.getSessionSync());
								ctxt.setRegistered(true);
								ctxt.afterBegin();
							}
						} catch (Exception x) {
							EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
						}
					}
				}
			} catch (SystemException x) {
				EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
			} catch (NotSupportedException x) {
				EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
			} catch (InvalidTransactionException x) {
				EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
			}
		}
		return tctx;
	}

	/**
	 * Passes when the bean has no transaction or its last one has finished as no transaction,
	 * committed or rolled back; any other status, marked rollback included, is an error.
	 */
	private void checkBeanTxContext(Transaction beanTx)
			throws SystemException {
		if (null != beanTx) {
			int status = beanTx.getStatus();
			if (status != javax.transaction.Status.STATUS_NO_TRANSACTION
					&& status != javax.transaction.Status.STATUS_COMMITTED
					&& status != javax.transaction.Status.STATUS_ROLLEDBACK) {
				EJBUtil.throwEJBException(EJB2Rsrc.ERR_BEAN_IN_TRANSACTION, m_info.getBeanName());
			}
		}
	}

	/**
	 * Like checkBeanTxContext, except that an unfinished bean transaction is accepted when it
	 * equals the caller's, so the bean can be called again in the same transaction.
	 */
	private void checkCallerTx(Transaction beanTx, Transaction callerTx)
			throws SystemException {
		//
		// Ensure we don't have incompatible transaction contexts.
		//
		if (null != beanTx) {
			int status = beanTx.getStatus();
			if (status != javax.transaction.Status.STATUS_NO_TRANSACTION
					&& status != javax.transaction.Status.STATUS_COMMITTED
					&& status != javax.transaction.Status.STATUS_ROLLEDBACK
					&& !beanTx.equals(callerTx)) {
				EJBUtil.throwEJBException(EJB2Rsrc.ERR_BEAN_IN_TRANSACTION, m_info.getBeanName());
			}
		}
	}

	protected void checkTransactionEnd(AgoCompletionAction action) {

		TransactionManager tm = null;

		// This uses the same gate as checkTransactionBegin, so the end steps run only when the
		// begin steps did.
		if (!action.isNonTxMethod() || m_info.isBeanManagedTransaction()) {
			try {
				AgoStatefulSessionContext ctxt = (AgoStatefulSessionContext) action
						.getContext();

				tm = AgTransactionManager.getTransactionManager();

				Transaction currTrans = tm.getTransaction();
				if (AgoEJB2Debug.isDebug(AgoEJB2Debug.EJB_TRANSACTION)) {
					m_home.dumpTransactionEnd("SessionComponent", action);
				}

				switch (action.getTxAction()) {
				case AgoCompletionAction.TX_RESUME:
					tm.resume(action.getTransaction());
					break;
				case AgoCompletionAction.TX_SUSPEND_RESUME:
					tm.resume(action.getTransaction());
					break;

				// The bean association is cleared before completion, and the finally block resumes
				// the suspended caller transaction even if the commit or rollback fails.
				case AgoCompletionAction.TX_COMMIT_RESUME:
					try {
						if (currTrans == null) {
							throw new TransactionRequiredLocalException();
						}

						ctxt.m_beanTrans = null;
						// A transaction marked rollback-only is rolled back instead of committed.
						if (javax.transaction.Status.STATUS_MARKED_ROLLBACK == currTrans.getStatus()) {
							tm.rollback();
						} else {
							tm.commit();
						}
					} finally {
						tm.resume(action.getTransaction());
					}
					break;

				case AgoCompletionAction.TX_COMMIT:
					if (currTrans == null) {
						throw new TransactionRequiredLocalException();
					}
					ctxt.m_beanTrans = null;
					if (javax.transaction.Status.STATUS_MARKED_ROLLBACK == currTrans.getStatus()) {
						tm.rollback();
					} else {
						tm.commit();
					}
					break;

				case AgoCompletionAction.TX_SUSPEND_RESUME_BEAN_MANAGED:
					// The transaction the bean left on the thread is saved in m_beanTrans and
					// suspended, so the next bean-managed call resumes it; then the saved caller
					// transaction is restored.
					ctxt.m_beanTrans = currTrans;
					if (null != currTrans) {
						tm.suspend();
					}
					Transaction trans = action.getTransaction();
					if (null != trans) {
						tm.resume(action.getTransaction());
					}
					break;
				default:
					// Joined or non-transactional calls leave completion to the caller; only the
					// container-started status saved at begin is restored.
					if (null != currTrans) {
						action.restoreContainerStartedTransactionStatus();
					}
					break;

				}
				// An exception that the session synchronization recorded on the context is
				// rethrown here, and the finally block clears it so it is reported only once.
				if (null != (ctxt.m_sessSyncException)) {
					throw (EJBException) ctxt.m_sessSyncException;
				}

			} catch (SystemException x) {
				EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
			} catch (RollbackException x) {
				EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
			} catch (HeuristicRollbackException x) {
				EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
			} catch (HeuristicMixedException x) {
				EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
			} catch (InvalidTransactionException x) {
				EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
			} finally {
				AgoStatefulSessionContext ctxt = (AgoStatefulSessionContext) action
						.getContext();
				ctxt.m_sessSyncException = null;
			}

		}
	}

}
