package com.syrorio.srv.ejb2.message;

import com.syrorio.shr.ejb2.util.AgoEJB2Debug;

import javax.jms.JMSException;
import javax.jms.Session;

/**
 * This class implements the basic thread logic for each JMS 
 * Session, so that long-running message processing operations
 * do not delay the receipt of further messages for subscribing
 * Message Driven beans.
 *
 */
final class AgoJMSMessageThread extends Thread 
{
    private Session m_session;
    private boolean m_wait = true;
    private boolean m_stop = false;
    private AgoJMSServerSession m_jmsSrvSess;

    /**
     * Public constructor for JMS Server-Session thread.
     *
     * @param   jmsss  The JMS Server-Session object for this MDB instance.
     * @throws  JMSException
     */
    public AgoJMSMessageThread( AgoJMSServerSession jmsss ) throws JMSException 
    {
        m_jmsSrvSess = jmsss;
        m_session = jmsss.getSession();
    }

    /**
     * Main logic for each thread to process a single JMS message
     * with an MDB bean instance.
     *
     */
    public synchronized void run() 
    {
        // run holds this monitor while the session runs, so runOnce and shutdown block until the
        // current message finishes. wait releases the monitor between messages.
        while( !m_stop ) {
            while( m_wait ) {
                // this loop is necessary as wait() can return even if 
                // the thread is not notified
                try {
                    wait();
                }
                catch( InterruptedException ex ) {
                    // not an error
                }
            }

            // wait is no longer true except if stop is true
            if( !m_wait && !m_stop ) {
                // Session.run delivers the messages loaded into the session to its listener, on
                // this thread.
                m_session.run();
                try {
                    // Hands the owning server session back to its pool before waiting for the next
                    // runOnce.
                    m_jmsSrvSess.ReturnServerSession( m_jmsSrvSess );
                }
                catch( JMSException ex ) {
                    AgoEJB2Debug.traceException(ex);
                }
                m_session = null;
                m_wait = true;
            } 

        }
    }

    /** 
     *  Method sets field to run and notifies the thread
     *  to start.
     *
     *  @param session  The JMS Session object to cache.
     */
    public synchronized void runOnce( Session session ) 
    {
        m_session = session;
        m_wait = false;
        notify();      
    }

    /**
     * Method to terminate a running thread.
     * 
     */
    public synchronized void shutdown() 
    {
        // Clearing m_wait lets the inner loop exit. m_stop then skips the session run and ends the
        // outer loop.
        m_wait = false;
        m_stop = true;
        notify();
    }

} // AgoJMSMessageThread class
