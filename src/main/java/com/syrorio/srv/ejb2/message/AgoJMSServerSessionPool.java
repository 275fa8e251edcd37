package com.syrorio.srv.ejb2.message;

import java.util.ArrayList;

import javax.jms.JMSException;
import javax.jms.ServerSession;
import javax.jms.ServerSessionPool;

/**
 * This class implements the JMS Server-Session pool of objects for a 
 * Message Driven bean. The maximum number of pooled Server-Sessions 
 * is based on the deployment descriptor value of 
 * EJBJMSMaxServerSessionPoolSize.
 *
 * @see         AgoJMSServerSession
 */
 
public final class  AgoJMSServerSessionPool
    implements ServerSessionPool
{
    /**
     * This bounds only how many idle server sessions are kept. getServerSession creates new ones
     * without limit when none are idle.
     */
    private final int                   m_maxSSPoolSize;
    private ArrayList                   m_serverSessPool = new ArrayList();
    private final AgoEJBMessageBase     m_base;

    /**
     *  Public constructor for a JMS Server Session Pool.
     *  Obtains the configuration elements, from the MDB
     *  deployment descriptor.
     *
     *  @param base  MDB container pointer for this server pool.
     */
    public AgoJMSServerSessionPool( AgoEJBMessageBase base )
    {
        m_base = base;
        AgoMessageBeanInfo beanInfo = (AgoMessageBeanInfo)base.getBeanInfo();
        m_maxSSPoolSize = beanInfo.getMaxServerSessionPoolSize();
    }

    /** Method to get the next available  JMS Server-Session from the 
     *  pool. This will return a new session if the pool is empty.
     *  Synchronized as pool can be called by multiple EJB instance 
     *  threads
     *
     *  @return     next available JMS Server-Session object.
     */
    public synchronized ServerSession getServerSession() 
        throws JMSException 
    {
        // Idle sessions are taken from the head and returned at the tail, so the one idle longest
        // is reused first.
        if( m_serverSessPool.size() > 0 ) {
            return (ServerSession) m_serverSessPool.remove(0);
        }
        else {
            // Each new server session starts its own thread and creates its own JMS session.
            return  new AgoJMSServerSession( this );
        }
    }

    /**
     * Method to return a Server-Session to the pool of sessions. This
     * is either added to the pool if smaller than the boundary or 
     * closed using dropServerSession method.
     * Synchronized as pool can be called by multiple EJB instance 
     * threads
     *
     * @param   svrSess - server session to add back to the pool.
     */
    public synchronized void  putServerSessionToPool( 
        ServerSession svrSess
        ) throws JMSException 
    {
        if( null != svrSess ) {
            // With a maximum of 5 and 5 sessions already idle, the sixth one returned is closed
            // instead of kept.
            if( m_serverSessPool.size() < m_maxSSPoolSize ) {
                m_serverSessPool.add( svrSess );
            }
            else {
                dropServerSession( svrSess );
            }
        }
      
    }

    /**
     * Method to get the current number of pooled JMS Server Session
     * objects within this pool.
     *
     * @return    current number of pooled JMS sessions
     */
    public int getNumberOfServerSession()
    {
        return m_serverSessPool.size();
    }

    /**
     * Method to cleanup all Server-Sessions from this pool.
     * This performs a head removal from the list of pooled 
     * JMS Sessions, and the calls doCleanup on each JMS object.
     *
     * @exception JMSException - raised if a problem closing the 
     *                           JMS objects.
     */
    public synchronized void  doSSCleanup() throws JMSException 
    {
        // Drains the pool. Sessions currently handed out are not in the list and are not closed
        // here.
        while ( m_serverSessPool.size() > 0 ) {
            ServerSession svrSess = 
                        (ServerSession) m_serverSessPool.remove(0);
            if ( svrSess != null ) {
                dropServerSession( svrSess );
            }
        }
    }

    /**
     * Method to retrieve the pointer to the current MDB
     * object being created.
     *
     * @return    Current MDB Message Driven Container object
     */
    public AgoEJBMessageBase getMessageBase()
    {
        return m_base;
    }

    //-------------------------------------------------------------
    // private methods
    //-------------------------------------------------------------

    /**
     * Closes a JMS Server-Session object that is not kept 
     * in the pool.
     */
    private void dropServerSession( ServerSession ss ) 
        throws JMSException 
    {
        // The cast assumes every session came from getServerSession.
        if( ss != null ) {
            ((AgoJMSServerSession)ss).doCleanup();
        }
        ss = null;

    }

} // AgoJMSServerSessionPool class
