package com.syrorio.srv.ejb2.message;

import com.syrorio.rt.util.Misc;
import com.syrorio.shr.ejb2.util.AgoEJB2Debug;
import com.syrorio.srv.ejb2.api.AgiTransactionContext;
import com.syrorio.srv.ejb2.base.AgoBeanInfo;
import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.syrorio.srv.ejb2.base.AgoEJBBase;
import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.util.EJBUtil;
import com.syrorio.srv.jms.AgJMSConnectionFactory;
import com.syrorio.srv.jms.AgJMSQueueConnectionFactory;
import com.syrorio.srv.jms.AgJMSTopicConnectionFactory;
import com.syrorio.srv.resourcepool.trans.AgXAResourceWrapper;
import com.syrorio.srv.trans.AgTransactionManager;

import javax.jms.ConnectionConsumer;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.XAConnection;
import javax.jms.XAConnectionFactory;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueConnectionFactory;
import javax.jms.XASession;
import javax.jms.XATopicConnection;
import javax.jms.XATopicConnectionFactory;
import javax.naming.InitialContext;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.TransactionRequiredException;
import javax.transaction.xa.XAResource;

/**
 * This class is a common class for all Message Driven Beans
 * servicing onMessage() for a specific destination.
 */
public final class AgoEJBMessageBase extends AgoEJBBase	{
	private boolean m_debug;

    private XAConnection m_connection; // JMS connection for the destination
    /**
     * Recoverable factory used to wrap each session's XAResource when it is enlisted, so the
     * transaction manager can reconnect for recovery.
     */
    private AgJMSConnectionFactory m_recoverableCF; // Wrapped "recoverable" connection factory.
    private ConnectionConsumer m_cnconsumer; 
	private ServerSessionPool m_srvsesPool; 

    private AgoMessageBeanInfo m_mdbInfo;

	private static final String STR_QUEUE = "queue";
	private static final String STR_TOPIC = "topic";

	public static void dp(String message) {
		System.out.println(message);
	} // dp

    /**
     * Initialize the MDB.
     */
    public void initialize() 
   	{
		// Must run after setBeanInfo, because m_mdbInfo is read here.
		m_debug = m_container.debugLevel() > 0 || AgoEJB2Debug.isDebug();
		if(m_debug) m_mdbInfo.dump(System.out);
		setupJMSConnection();
	} // initialize

	/**
	 * @return an <code>AgoBeanInfo</code> value
	 */
    public AgoBeanInfo getBeanInfo() 
    {
    	return (AgoBeanInfo)m_mdbInfo;
  	}

	/**
	 * @param info an <code>AgoMessageBeanInfo</code> value
	 */
    public void setBeanInfo(AgoBeanInfo info) 
    {
    	m_mdbInfo = (AgoMessageBeanInfo)info;
    }

	/**
	 * Create the Connection for this Message Bean.
	 */
    private void setupJMSConnection() 
    {
		String username = m_mdbInfo.getJMSConnectionUserName();
		String password = m_mdbInfo.getJMSConnectionPassword();
	
		InitialContext ctx = null;
		try {	
			ctx = (InitialContext)m_container.getInitialContext();
			if (null == ctx)
				ctx = new InitialContext();

			boolean isQueueMsg = m_mdbInfo.isQueueMessage();
			String sModel = STR_TOPIC;
			if (isQueueMsg)
				sModel = STR_QUEUE;
				
			String cfName = m_mdbInfo.getConnectionFactoryName();
			// The factory must be XA-capable, or the cast throws ClassCastException, which is
			// rethrown as an EJBException.
			XAConnectionFactory cf = (XAConnectionFactory)ctx.lookup(cfName);

			if (isQueueMsg) {
	    		// The message model must match the factory type; a mismatch throws error 51 before
	    		// any connection is made.
	    		if (!(cf instanceof XAQueueConnectionFactory)) {
					String msg = EJBUtil.buildMessage(EJB2Rsrc.ERR_DESTINATION_TYPE_MISMATCH, cf.toString(), sModel);
	    			EJBUtil.throwEJBException(EJB2Rsrc.ERR_DESTINATION_TYPE_MISMATCH, msg);
	    		}
				m_recoverableCF = new AgJMSQueueConnectionFactory(cfName);
	    		XAQueueConnectionFactory QCF = (XAQueueConnectionFactory)cf;
	    		m_connection = QCF.createXAQueueConnection(username, password); 
			}
			else {
	    		if (!(cf instanceof XATopicConnectionFactory)) {
					String msg = EJBUtil.buildMessage(EJB2Rsrc.ERR_DESTINATION_TYPE_MISMATCH, cf.toString(), sModel);
	    			EJBUtil.throwEJBException(EJB2Rsrc.ERR_DESTINATION_TYPE_MISMATCH, msg);
	    		}
				m_recoverableCF = new AgJMSTopicConnectionFactory(cfName);
	    		XATopicConnectionFactory TCF = (XATopicConnectionFactory)cf;
	    		m_connection = TCF.createXATopicConnection(username, password);
			}

			String destName = m_mdbInfo.getDestinationName();
			Destination dest = (Destination)ctx.lookup(destName);

    		// The consumer needs the session pool, so the pool is created before either consumer.
    		m_srvsesPool = new AgoJMSServerSessionPool(this);
			String selector = m_mdbInfo.getMessageSelector();
			int maxMsgs = m_mdbInfo.getMaxServerSessionMessages();
	
			// finally, create the connection consumer and start the connection
			if (isQueueMsg) {
		    	XAQueueConnection qc= (XAQueueConnection)m_connection;
		    	m_cnconsumer = qc.createConnectionConsumer((Queue)dest,selector,m_srvsesPool,maxMsgs);
				qc.start();
			}
			else {
				boolean durable = m_mdbInfo.isDurableSubscription();
		    	XATopicConnection tc= (XATopicConnection)m_connection;
		    	if (durable) {
					String subsName = m_mdbInfo.getSubscriptionName();
					String clientID = m_mdbInfo.getSubscriptionClientID();

					// The client ID can be set only while the connection has none, and only before
					// it is used; an empty configured ID is ignored.
					if ( (null == tc.getClientID()) && (null!= clientID) && (clientID.length() != 0) )
						tc.setClientID(clientID);

			    	m_cnconsumer = tc.createDurableConnectionConsumer((Topic)dest, subsName, selector,m_srvsesPool,maxMsgs);
				}
				else
					m_cnconsumer = tc.createConnectionConsumer((Topic)dest, selector,m_srvsesPool,maxMsgs);
		    	
				// Delivery starts only after the consumer exists, so no message arrives before
				// there is a pool to serve it.
				tc.start();
			}
		} catch(Exception ex) {
			EJBUtil.throwEJBException(ex);
		}
    }

    
	/**
	 * This method serves as the entry for onMessage() of a message bean.
	 * It enforces the entry rules for a bean method.
	 */
	protected AgoCompletionAction checkEJBBegin(int txType, Session sess)
    {
    	Thread th = Thread.currentThread();
		AgoCompletionAction action = new AgoCompletionAction();

		try {
	    	action.initialize(th.getContextClassLoader());

			// set the user environment values on this thread.
			// user can access the values through some ejb api
			// NOTE: These values will only be set when context is
			// entered, for instance if this EJB calls another EJB.
			// When returning from the call, these values will be
			// restored.
			action.setBeanEnvironmentMeta(m_mdbInfo.getEnvironmentMeta());

	    	ClassLoader cl = getClassLoader();
			// Switches to the bean's loader for the call; checkEJBEnd puts back the loader that
			// the action saved.
			if(!cl.equals(th.getContextClassLoader()))
			{
				th.setContextClassLoader(cl);
			}
			// No security checks for Message Driven Beans.
			checkSecurityBegin(action, 0);

			// check transaction state
			checkTransactionBegin(action, txType, sess);
			action.setContinue();

			// Activate a new ic for a message bean
			action.setInvocationContext(
	    		m_icMgr.createInvocationContext(
			    	m_mdbInfo.getResourceReferences(), 1));
		} catch(Exception ex) {
			EJBUtil.throwEJBException(ex);
		}
		return action;
	}


	/**
	 * This method serves as the exit for all bean methods.  It calls all the
	 * proper policy management routines to execute the container exit rules for
	 * ejb methods.
	 */
	protected void checkEJBEnd(AgoCompletionAction action, Session sess) {

		try {
    		// If action is null, the finally block below throws NullPointerException on
    		// restoreBeanEnvironmentMeta.
    		if(null != action) {
				// do this stuff only if we need to
				if(action.getContinue()) {
					checkSecurityEnd(action);
					checkTransactionEnd(action, sess);
				}
			}
    	} finally {
			// reset the user environment for this thread
			action.restoreBeanEnvironmentMeta();

	    	ClassLoader cl = getClassLoader();
			ClassLoader ocl = action.getRestoreClassLoader();
			if(!cl.equals(ocl))
			{
				Thread t = Thread.currentThread();
				t.setContextClassLoader(ocl);
			}

			if(null!=m_icMgr.getActiveInvocationContext()){
				m_icMgr.deActivateInvocationContext(true);
			}
		}		
	}


	/**
	 * Does the transaction processing at start of the bean method.
	 * Only "required" and "not supported" are valid for Message Driven Beans.
	 */
	protected void checkTransactionBegin(AgoCompletionAction action, int txType, Session sess) {
		TransactionManager tm = AgTransactionManager.getTransactionManager();

		if(AgoEJB2Debug.isDebug(AgoEJB2Debug.EJB_TRANSACTION))
			dumpTransactionBegin("MessageDrivenBean", txType);

		// Numbers are container transaction attributes: only required (3) and not-supported (7)
		// are accepted. Type 1 returns with no transaction action set.
		switch(txType) {
			case 1: // not configured
				return;
			case 3: // required
				try {
					tm.begin();
					// Enlist the XAResource of the XASession.
					Transaction trans = tm.getTransaction();
					// An XA session's resource joins the new transaction so the message receive
					// commits or rolls back with the bean's work. Other sessions are completed by
					// hand in checkTransactionEnd.
					if (sess instanceof XASession) {
				    	XASession xas = (XASession)sess;
						XAResource xares = xas.getXAResource();
						AgXAResourceWrapper xaresWrapper 
							= new AgXAResourceWrapper(xares, m_recoverableCF);
						trans.enlistResource(xaresWrapper);
					}					
					AgiTransactionContext txCtx = 
							m_container.createTransactionContext(trans);
					txCtx.setContainerStartedTransaction(true);
					// container started transaction
					action.setTxAction(AgoCompletionAction.TX_COMMIT);
				} catch (Exception x) {
					EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
				}
				break;
			// Each throwEJBException below ends the case by throwing, so there is no fall-through.
			case 4:
				EJBUtil.throwEJBException(EJB2Rsrc.ERR_TX_NOT_ALLOWED, 
										"REQUIRES NEW", null);
			case 5:
				EJBUtil.throwEJBException(EJB2Rsrc.ERR_TX_NOT_ALLOWED, 
										"MANDATORY", null);
			case 2:
				EJBUtil.throwEJBException(EJB2Rsrc.ERR_TX_NOT_ALLOWED, 
										"SUPPORTS", null);
			case 6:
				EJBUtil.throwEJBException(EJB2Rsrc.ERR_TX_NOT_ALLOWED, 
										"NEVER", null);
			default:
				EJBUtil.throwEJBException(EJB2Rsrc.ERR_TX_NOT_ALLOWED, 
										"UNKNOWN", null);
				break;
			case 7: // not supported
				action.setTxAction(6);
				break;
		}
	}
	
	/**
	 * Does the transaction processing at end of ejb method.
	 * @param action the completion action of the bean method
	 * @param sess the JMS session the message was received on
	 */
	protected void checkTransactionEnd(AgoCompletionAction action, Session sess) {
		try {
	    	TransactionManager tm = AgTransactionManager.getTransactionManager();
	    	Transaction trans = tm.getTransaction();

			if(AgoEJB2Debug.isDebug(AgoEJB2Debug.EJB_TRANSACTION))
				dumpTransactionEnd("MessageDrivenBean", action);

	    	switch(action.getTxAction()) {
				case AgoCompletionAction.TX_NO_ACTION:
					break;
				case AgoCompletionAction.TX_COMMIT: // container started transaction
					{
						if (trans == null) {
				    		throw new javax.transaction.TransactionRequiredException();
						}
						boolean markedRollback = Status.STATUS_MARKED_ROLLBACK == trans.getStatus();
						if (markedRollback) 
				    		tm.rollback();
						else
				    		tm.commit();
						
						// If it's not an xa session, then commit the session transaction here.
						// If it's an XASession, the transaction will be enlisted in the TX and completed above.
				    	if (!(sess instanceof XASession)) {
				    		// The status was read before commit or rollback was started.
				    		if (markedRollback) 
					    		sess.rollback();
					    	else
					    		sess.commit();
						}
				    	
				    	m_container.removeTransaction(trans);
					}
					break;
				case 6: // no transaction expected
		    		// A transaction still open under not-supported means the bean began one and
		    		// left it; it is rolled back along with the session, then reported.
		    		if (trans != null) {
						logMessage(EJBUtil.buildMessage(EJB2Rsrc.ERR_BEAN_UNCOMMITTED, "Message Driven Beans", null));
		    			trans.rollback();
						if (!(sess instanceof XASession)) sess.rollback();
		    			EJBUtil.throwEJBException(EJB2Rsrc.ERR_BEAN_UNCOMMITTED, 
								"Message Driven bean "+m_mdbInfo.getBeanName(), null);
		    		}
					break;
				default:
					EJBUtil.throwEJBException(EJB2Rsrc.ERR_SYSTEM_EXCEPTION);
				    break;
			}
		} catch (Exception x) {
		    EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
		} 
    }
	
    
    private void handleSystemExceptions(Throwable ex) {
		AgoEJB2Debug.traceException(ex);
		TransactionManager tm = AgTransactionManager.getTransactionManager();
	
		Transaction trans = null;	
		int status = Status.STATUS_UNKNOWN;
	
		try {
			trans = tm.getTransaction();
			status = tm.getStatus();
		} catch(Exception exx) {
			AgoEJB2Debug.traceException(exx);
		}
	
		logMessage(EJBUtil.buildMessage(EJB2Rsrc.ERR_SYSTEM_EXCEPTION_1, ex.toString(), null));
	
		if(m_mdbInfo.isBeanManagedTransaction()) {
			// Bean-managed transactions are only marked rollback-only, leaving completion to their
			// owner; container-managed ones are rolled back here.
			if(null != trans && status == Status.STATUS_ACTIVE) {
				try {
					trans.setRollbackOnly();
				} catch (SystemException x) {
					AgoEJB2Debug.traceException(x);
					logMessage(ex, EJB2Rsrc.ERR_FAILED_GLOBAL_TRANS_SETROLLBACK);
				}
			}
		} else {
			if (status == Status.STATUS_ACTIVE || status == Status.STATUS_MARKED_ROLLBACK) {
				try {
					tm.rollback();
				} catch(SystemException x) {
					AgoEJB2Debug.traceException(x);
					logMessage(ex, 10);
				}
			}
	    }
    }


    /**
     * This is the exception handler for this MDB Context.
     * @param ex the exception thrown
     * @param action the completion action of the bean method
     */
	protected void handleSystemExceptions(Throwable ex, AgoCompletionAction action) {
		if (null == action) {
	    	String msg = EJBUtil.getString(EJB2Rsrc.ERR_SYSTEM_EXCEPTION)+ex;
			logMessage(msg);
	    	return;
		} 

		//
		// After handling the exception, reset the transaction action
		// if the container started transaction is gone.
		//
		try {
	    	handleSystemExceptions(ex);
		}
		finally {		
			// When the rollback above has ended the container's transaction, txAction is reset to
			// 0 so that checkTransactionEnd does not try to commit a transaction that is gone.
			if (action.getTxAction() == AgoCompletionAction.TX_COMMIT) {
				TransactionManager tm 		= AgTransactionManager.getTransactionManager();
				Transaction trans			= null;
			
				try {
		    		trans = tm.getTransaction();
				} catch (Exception exx) {
		    		AgoEJB2Debug.traceException(exx);
				}

				if (null == trans)
		    		action.setTxAction(AgoCompletionAction.TX_NO_ACTION);
		    }
		}
	}

	/**
	 * Log a message about a given message bean exception. 
	 * @param ex a <code>Throwable</code> value
	 * @param errorIdx an <code>int</code> value
	 */
    private void logMessage(Throwable ex, int errorIdx) {
    	String hseMsg = EJBUtil.getString(EJB2Rsrc.ERR_HANDLE_SYSTEM_EXCEPTIONS);
		// get the right error string
    	String errMsg = EJBUtil.getString(EJB2Rsrc.ERR_SYSTEM_EXCEPTION)+
    					EJBUtil.buildMessage(errorIdx,
	    									 m_debug?Misc.getStackTrace(ex):hseMsg,
	    							    	 m_mdbInfo.getBeanClassName())+
						" : " + ex;
		logMessage(errMsg);
    }
    
	/**
	 * Logs a message.
	 * @param message the text to log on the server
	 */
	private void logMessage(String message) {
		m_container.getServer().log(message);
    }
	
    /*
     **********************************************************************************************
     *  Special JMS related utility methods.
     **********************************************************************************************
     */

    /*
     * Closes the connection consumer, the server sessions and the connection.
     */    
    public void doJMSCleanup() {	    
	    // Closes in order: consumer, then session pool, then connection. Each step runs even if an
	    // earlier one fails, and every field is nulled afterwards.
	    try {
	    	if (m_cnconsumer != null)
				m_cnconsumer.close();	    	
	    } catch (JMSException ex) {
			AgoEJB2Debug.traceException(ex);
	    }
	    m_cnconsumer = null;
		
		try {
	    	if (m_srvsesPool != null)	    	
	    		((AgoJMSServerSessionPool)m_srvsesPool).doSSCleanup();
	    } catch (JMSException ex) {
			AgoEJB2Debug.traceException(ex);
		}
		m_srvsesPool = null;					
		try {
	    	if (m_connection != null)
	    		closeConnection();
		} catch (JMSException ex) {
			AgoEJB2Debug.traceException(ex);
		}
		m_connection = null;
	}
    
	private void closeConnection() throws JMSException {
    	boolean isQueueMsg = m_mdbInfo.isQueueMessage();
    	if ( isQueueMsg ) {
    		XAQueueConnection connection = (XAQueueConnection)m_connection;
    		connection.close();
    	}
    	else {
    		XATopicConnection connection = (XATopicConnection)m_connection;
    		connection.close();
    	}    		
	}

	/**
	 * returns the JMS Connection or null if not connected.
	 * @return XAConnection - the JMS Connection or null if not connected
	 */
    protected XAConnection getJmsConnection() {
	    return m_connection;
	}
}
