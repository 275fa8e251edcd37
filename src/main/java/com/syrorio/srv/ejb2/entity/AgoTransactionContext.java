package com.syrorio.srv.ejb2.entity;

import com.syrorio.srv.ejb2.api.AgiTransactionContext;
import com.syrorio.srv.ejb2.base.AgoEJB2Container;
import com.syrorio.srv.ejb2.util.EJBUtil;
import com.syrorio.srv.trans.AgTransactionManager;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.ejb.EJBException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * This class represents the server context that is valid for the 
 * duration of a single transaction. 
 *
 */
public final class AgoTransactionContext extends AgoEntityContextCache 
						implements AgiTransactionContext {
    /**
     * The transaction whose entity contexts this object caches; afterCompletion removes it from
     * the container.
     */
    private Transaction m_tran;
    private AgoEJB2Container m_container;
    private boolean m_containerStartedTx;
    /**
     * Read once per class load from the OptimizeEjbStore system property; only the exact value
     * "false", in any case, turns off the batched ejbStore path.
     */
    private static boolean m_optimizeStore;
    static {
	String debug = System.getProperty("OptimizeEjbStore");
	if (null != debug && debug.equalsIgnoreCase("false")) {
	    m_optimizeStore = false;
	    System.out.println(">>> Using un-optimized ejbStore...");
	} else
	    m_optimizeStore = true;
    }

	/**
	 * Both arguments are stored as given; afterCompletion calls the container, so a null container
	 * fails only at that point.
	 */
	public AgoTransactionContext(Transaction tran, AgoEJB2Container container) {
		m_tran = tran;
		m_container = container;
	}


	/**
	 * This method is called before the beginning of a transaction.
	 */
	public void beforeBegin() {
    }


	/**
	 * This method is called after the start of a transaction.
	 */
	public void afterBegin() {
    }

	/**
	 * This method is called before completion of a transaction.
	 */
	public void beforeCompletion() {

		// Any non-EJB exception below is rethrown as an EJBException, so the rollback-only call
		// after it is reached only if throwEJBException returns.
		try {
		TransactionManager tm = AgTransactionManager.getTransactionManager();
    	Transaction currTrans = tm.getTransaction();
    	// Status value 1 is STATUS_MARKED_ROLLBACK in javax.transaction.Status, so nothing is
    	// stored for a transaction that will roll back.
    	if (1 == currTrans.getStatus())
    	    return;
			
		// Flushes as a commit; a returned exception marks the transaction rollback-only before it
		// is thrown, so the commit cannot go ahead.
		EJBException ex = flushTransactionCache(true);
		if (null != ex) {
			m_tran.setRollbackOnly();
	    	throw ex;
		}    		
		}
		catch(Exception x) {
			if(x instanceof EJBException) {
				throw ((EJBException)x);
			}
			EJBUtil.throwEJBException(x.getMessage(), x);
			
			try {
				m_tran.setRollbackOnly();
			} catch(Exception ex) {
			}
		}
	}


    /**
    * Flush the contents of this context from the cache. 
	* @return EJBException if there is a problem during cache flushing
    */
    public EJBException flushTransactionCache(String[] tableNames) {
		// BMP contexts are all flushed, but CMP contexts only for the named tables; names with no
		// cached map are skipped.
		EJBException ex = null;
		AgoEntityContext ctxt = null;
		
		try {
			// Loop through the BMP caches first.
			Object[] contexts = m_bmpCtxts.values().toArray();
			for (int i = 0; i < contexts.length; i++) {
				ctxt = (AgoEntityContext)contexts[i];
				// The flushing flag guards against re-entry when a context's store leads back into
				// a flush of this same cache; the finally block clears it even on failure.
				if (!ctxt.isFlushing()) {					
					ctxt.setFlushing(true);
					try {											
						ex = ctxt.beforeCompletion(false);
						if (null != ex)
							throw ex;
					}
					finally {
						ctxt.setFlushing(false);
					}
				}
			}

			// Next loop through the passed in tables.
			for (int i = 0; i < tableNames.length; i++) {
				TreeMap ctxts = (TreeMap)m_cmpCtxts.get(tableNames[i]);
				if (null != ctxts) {
					contexts = ctxts.values().toArray();
					for (int j = 0; j < contexts.length; j++) {
						ctxt = (AgoEntityContext)contexts[j];
						if (!ctxt.isFlushing()) {					
							ctxt.setFlushing(true);
							try {											
								ex = ctxt.beforeCompletion(false);
								if (null != ex)
									throw ex;
							}
							finally {
								ctxt.setFlushing(false);
							}
						}
					}
				}
			}

			// A failing context throws, so a normal return always gives null.
			return ex;
		}
		catch(EJBException x) {
			ex = x;
			throw ex;
		}
	}


    /**
    * Flush the contents of this context from the cache.
	* @param commit if true do a commit else a rollback.
	* @return EJBException if there is a problem during cache flushing
    */
    public EJBException flushTransactionCache(boolean commit) {
    	/**
    	 * OPTIMIZED CODE
    	 */
	    if (m_optimizeStore) {
		    // Batched path; the loops below are the per-context path used only when
		    // OptimizeEjbStore is "false".
		    return optimizedFlushTransactionCache(commit);
	    }
	    
		EJBException ex = null;
		// Tables are snapshotted before BMP contexts are stored, so CMP maps added during the BMP
		// pass are not flushed here.
		Object[] tables = m_cmpCtxts.values().toArray();
	    AgoEntityContext ctxt = null;
		
		try {
			// First loop through the BMP caches.
			Object[] contexts = m_bmpCtxts.values().toArray();
			for (int i = 0; i < contexts.length; i++) {
				ctxt = (AgoEntityContext)contexts[i];
				if (!ctxt.isFlushing()) {					
					ctxt.setFlushing(true);
					try {											
						ex = ctxt.beforeCompletion(commit);
						if (null != ex)
							throw ex;
					}
					finally {
						ctxt.setFlushing(false);
					}
				}
			}

			// Next loop through the CMP caches.
			for (int i = 0; i < tables.length; i++) {
			    contexts = ((TreeMap)tables[i]).values().toArray();
				for (int j = 0; j < contexts.length; j++) {
    				ctxt = (AgoEntityContext)contexts[j];
					if (!ctxt.isFlushing()) {
					    ctxt.setFlushing(true);
						try {
							ex = ctxt.beforeCompletion(commit);
							if (null != ex)
								throw ex;
						}
						finally {
							ctxt.setFlushing(false);
						}
					}
				}
			}

			// Always null on a normal return, because any non-null result is thrown.
			return ex;
		}
		catch(EJBException x) {
			ex = x;
			throw ex;
		}
	}

	/**
	 * The optimized version of ejbStore
	 */
	private EJBException optimizedFlushTransactionCache(boolean commit) {
		EJBException ex = null;
		// CMP contexts are visited table by table in TreeMap order, so runs of the same bean class
		// sit next to each other and share one batch.
		Object[] tables = m_cmpCtxts.values().toArray();
	    AgoEntityContext ctxt = null;
		
		// First loop through the BMP caches.
		Object[] contexts = m_bmpCtxts.values().toArray();
		for (int i = 0; i < contexts.length; i++) {
			ctxt = (AgoEntityContext)contexts[i];
			if (!ctxt.isFlushing()) {					
				ctxt.setFlushing(true);
				try {					
					ex = ctxt.beforeCompletion(commit);
					if (null != ex)
						throw ex;
				}
				finally {
					ctxt.setFlushing(false);
				}
			}
		}

		// Statements and their rows build up across consecutive contexts of one bean class and are
		// sent together through bulkComplete.
		int size = contexts.length;
		AgoEntityContext oldctxt = null;
		ArrayList sqls = new ArrayList();
		ArrayList rows = new ArrayList();
		// Next loop through the CMP caches.
		for (int i = 0; i < tables.length; i++) {
		    contexts = ((TreeMap)tables[i]).values().toArray();
			for (int j = 0; j < contexts.length; j++) {
				ctxt = (AgoEntityContext)contexts[j];
				if (!ctxt.isFlushing()) {
				    ctxt.setFlushing(true);
					try {
						// When the bean class changes, the pending batch belongs to the previous
						// context and is flushed through it before the new context adds its own
						// statements.
						if (!sameBean(ctxt,oldctxt)) {
							if (sqls.size() != 0) {
								ex = oldctxt.bulkComplete(commit, sqls, rows);
								if (null != ex)
									throw ex;
								sqls.clear();
								rows.clear();
							}
						} else {
							// Same bean class: the previous context only needs its invocation
							// context cleaned up, since its statements stay in the shared batch.
							if (null != oldctxt) oldctxt.cleanupIC(commit);
						}						
						oldctxt = ctxt;
						ex = ctxt.beforeTxCompletion(commit, sqls, rows);
						if (null != ex)
							throw ex;
					}
					finally {
						ctxt.setFlushing(false);
					}
				}
			}
			
			// End of table: the last batch is flushed, or, if nothing was queued, the last visited
			// context is cleaned up. If every context in the table was already flushing, oldctxt
			// can still be null here.
			if (0 != sqls.size()) {
				ex = oldctxt.bulkComplete(commit, sqls, rows);
				sqls.clear();
				rows.clear();
			} else if (0 != contexts.length && null != oldctxt) {
				oldctxt.cleanupIC(commit);
			}
			
			// Checked after the lists are cleared, so a failed table leaves no statements for
			// later tables to resend.
			if (null != ex)
				throw ex;
		}

		return ex;		
	}
		
	/**
	 * Tells whether both contexts belong to the same bean class.
	 */
	private static boolean sameBean(AgoEntityContext c1, AgoEntityContext c2) {
		// A null context never matches, so the first context of each pass starts a new batch.
		if (null == c1 || null == c2)
			return false;
		
		return c1.getBeanInfo().getBeanClassName().equals(c2.getBeanInfo().getBeanClassName());
	}

    /**
    * Perform clean up after transaction has completed.
    */
    public void afterCompletion(int success) {
		//
		// Clear out the transaction in the container.
		//		
		m_container.removeTransaction(m_tran);
		
		// The transaction is removed from the container first; after that, every cached context,
		// BMP and CMP, goes back to its pool whatever the outcome.
		Object[] tables = m_cmpCtxts.values().toArray();
		AgoEntityContext ctxt = null;
		Object[] contexts = m_bmpCtxts.values().toArray();
			
		for (int i = 0; i < contexts.length; i++) {
			ctxt = (AgoEntityContext)contexts[i];
			ctxt.poolContext();
		}
	
		for (int i = 0; i < tables.length; i++) {	
			contexts = ((TreeMap)tables[i]).values().toArray();
			for (int j = 0; j < contexts.length; j++) {
				ctxt = (AgoEntityContext)contexts[j];
				ctxt.poolContext();
			}	
		}		
	}
	
	
	/**
	 * Set the Transaction boolean indicating that the Container
	 * Started it.... false if user started transaction.
	 * 
	 * @param containerStartedTx 	- True if Container Started Transaction
	 */
	public void setContainerStartedTransaction(boolean containerStartedTx) {
		m_containerStartedTx = containerStartedTx;
	}	
	

	/**
	 * Get the Container Started Transaction indicator..... false if 
	 * user started the transaction.
	 * 
	 * @return 	boolean - true if Container started Transaction
	 */
	public boolean isContainerStartedTransaction( ) {
		return m_containerStartedTx;
	}
}
