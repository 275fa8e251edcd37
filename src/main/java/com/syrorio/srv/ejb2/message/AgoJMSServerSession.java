package com.syrorio.srv.ejb2.message;

import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.util.EJBUtil;

import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.QueueConnection;
import javax.jms.ServerSession;
import javax.jms.Session;
import javax.jms.TopicConnection;
import javax.jms.XAConnection;
import javax.jms.XAQueueConnection;
import javax.jms.XATopicConnection;

/**
 * This class implements the JMS Server Session object. This is used
 * to deliver a message from a Queue or Topic destination to a 
 * message-driven instance. The Server Session is managed by a 
 * Server Session Pool, and its interface is the ServerSession object.
 *
 * @see         AgoJMSServerSessionPool
 * @see         AgoJMSMessageThread
 */

public final class AgoJMSServerSession implements ServerSession
{
    private Session                  m_session = null;
    private XAConnection             m_connection = null;
    private AgoJMSServerSessionPool  m_jmsSrvSesPool = null;
    private AgoEJBMessageBase        m_base = null;
    private boolean                  m_isTransacted;
    private int                      m_acknowledgeMode;
    private AgoJMSMessageThread      m_thread = null;

    /**
     *  Public constructor for a JMS Server-Session. Caches the 
     *  JMS Connection object, along with the Acknowledgement mode. 
     *  Start the Server-Session thread to allow processing of the 
     *  JMS Messages (and thus their MDB instances) in a seperate 
     *  thread. This gives greater concurrency.
     *
     *  @param jmsssp - the pool JMS object to cache.
     */
    public AgoJMSServerSession( AgoJMSServerSessionPool jmsssp ) 
        throws JMSException
    {
        // Every field that getSession reads must be set before the thread is built, because the
        // thread constructor calls getSession on this object.
        m_jmsSrvSesPool = jmsssp;
        m_base = jmsssp.getMessageBase();
        m_connection = m_base.getJmsConnection();
        AgoMessageBeanInfo mbi = (AgoMessageBeanInfo)m_base.getBeanInfo();
        m_isTransacted = mbi.isJMSTransacted();
        m_acknowledgeMode = mbi.getAcknowledgeMode();
        // Building the thread creates the JMS session, so once this constructor returns, m_session
        // is set and its listener attached.
        m_thread = new AgoJMSMessageThread( this );
        m_thread.start();
    }

    /**
     * Lazy creation of JMS Server-Session by the EJB Container
     * The JMS Session is stored locally and must be closed at 
     * EJB container shutdown.
     *
     * @exception JMSException - raised if JMS Session cannot be 
     *                           created.
     */
    public Session getSession() throws JMSException 
    {
        if ( m_session == null ) {       
            // The XA branches come first because an XA topic or queue connection is also a plain
            // topic or queue connection and would otherwise match the later branches.
            if( m_connection instanceof XATopicConnection ) {
                XATopicConnection tc = (XATopicConnection)m_connection;
                if( m_isTransacted ) {
                    // Transacted beans get an XA session. In the else branches of the XA cases,
                    // m_isTransacted is always false.
                    m_session = tc.createXATopicSession();
                }
                else {
                    m_session = tc.createTopicSession( 
                                        m_isTransacted,
                                        m_acknowledgeMode
                                );
                }
                
            }
            else if( m_connection instanceof XAQueueConnection ) {
                XAQueueConnection qc = (XAQueueConnection)m_connection;
                if( m_isTransacted ) {
                    m_session = qc.createXAQueueSession();
                }
                else {
                    m_session = qc.createQueueSession( 
                                        m_isTransacted, 
                                        m_acknowledgeMode
                                );
                }
               
            }
            else if( m_connection instanceof TopicConnection ) {
                TopicConnection tc = (TopicConnection)m_connection;
                m_session = tc.createTopicSession( 
                                    m_isTransacted, 
                                    m_acknowledgeMode
                            );
                
            }
            else if( m_connection instanceof QueueConnection ) {
                QueueConnection qc = (QueueConnection)m_connection;
                m_session = qc.createQueueSession( 
                                    m_isTransacted, 
                                    m_acknowledgeMode
                            );
            
            }
            else {
                // unknown JMS connection obtained from the home
                // Connection factory.
                EJBUtil.throwEJBException( EJB2Rsrc.ERR_BAD_TYPE, m_connection.toString(), null );
            }

            // The listener is attached once, when the session is created. Later calls return the
            // cached session unchanged.
            MessageListener listener = new 
                  AgoEJBMessageWrapper( m_base, m_session );
            m_session.setMessageListener( listener );
            
        }

        return m_session;
    }
    
    /**
     * Called by JMS Server-Session pool to initiate processing
     * of a JMS message within the Server Session. It hands the 
     * session to this Server Session's own thread to allow async 
     * processing of JMS messages at the Server-end of the architecture.
     *
     */
    public void start() throws JMSException 
    {
        // Processing runs on this server session's own thread. This call blocks while that thread
        // is still busy with an earlier message.
        m_thread.runOnce( m_session );

    }

    /**
     * Method to return a Server Session to the associated JMS 
     * Server Session Pool once it has processed its message.
     */
    public void ReturnServerSession( AgoJMSServerSession ss ) 
        throws JMSException 
    {
        // A null session is ignored.
        if ( ss != null ) {
            m_jmsSrvSesPool.putServerSessionToPool( ss );
        }
        
    }

    /**
     * Method to terminate and close a running Server Session, 
     * wrapper on closing the JMS and Thread object and also drops
     * the associated MDB instance.
     *
     */
    public void doCleanup() throws JMSException 
    {
        // close the JMS Thread
        m_thread.shutdown();

        // The thread is told to stop first. The listener is taken to be the AgoEJBMessageWrapper
        // attached in getSession, and its bean is removed before the session is closed.
        if( m_session != null ) {
             // close the MDB instance
            MessageListener listener = m_session.getMessageListener();
            ((AgoEJBMessageWrapper)listener).mdbCleanup();

            // close the JMS session
            m_session.close();
            // Clearing the field makes a second cleanup call skip this block.
            m_session = null;
        }

    }

} // AgoJMSServerSession class
