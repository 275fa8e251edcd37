package com.syrorio.srv.ejb2.message;

import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.util.EJBUtil;

import java.lang.reflect.Method;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;

/**
 * Custom JMS MessageListener that implements the Bean Pooling logic on the
 * JMS Message Server-Session. This is attached as the MessageListener 
 * object used by the JMS Session, when each new Session is created. 
 *
 */

public final class AgoEJBMessageWrapper
    implements MessageListener
{
    /**
     * One wrapper serves one JMS session. Its bean instance is kept across messages until a
     * failure or a cleanup discards it.
     */
    private Session             m_sess;
    private MessageDrivenBean   m_bean;
    private AgoMessageBeanInfo  m_info;
    private AgoEJBMessageBase   m_base;
    private int                 m_txType;

    public AgoEJBMessageWrapper( AgoEJBMessageBase base, Session sess ) 
        throws EJBException
    {
        m_base = base;
        m_sess = sess;
        m_info = (AgoMessageBeanInfo)base.getBeanInfo();
        m_txType = m_info.getTransactionAttribute();
    }

    private void createBeanInstance() throws EJBException
    {
        try {
            // create the bean object
            m_bean = (MessageDrivenBean) m_info.getBeanClass().newInstance();

            // Create a separate Context object for this bean in this thread
            AgoMessageContext context = new AgoMessageContext(m_info);
            m_bean.setMessageDrivenContext(context);

            // call bean's ejbCreate method
            Class c = m_bean.getClass();
            // A null parameter list selects the no-argument ejbCreate. It runs after the context
            // is set, so ejbCreate can already use its context.
            Method mdbCreate = c.getMethod( "ejbCreate", null);
            mdbCreate.invoke ( m_bean, null);
        }
        catch (Exception ex) {
            // Any failure, including an ejbCreate exception wrapped by reflection, becomes an
            // EJBException that names the bean class.
            EJBUtil.throwEJBException(EJB2Rsrc.ERR_INSTANTIATING_BEAN_CLASS, m_info.getBeanClassName(), null, ex);
        } 
    }

    public void onMessage( Message msg )
    {
        // Now process the message. Create the bean object if needed
        AgoCompletionAction action = null;
        boolean discardBean = false;

        try {
            // Start a transactional unit of work
            action = m_base.checkEJBBegin( m_txType, m_sess );
            // The bean is created lazily, inside the unit of work just begun, so a failure while
            // creating it is handled like a failed message.
            if( null == m_bean ) {
                createBeanInstance();
            }
            action.setBean( m_bean );
  
            // process the message...
            ((MessageListener)m_bean).onMessage( msg );
        }
        catch( Throwable ex ) {
            // handle the Runtime Exception 
            discardBean = true;
            m_base.handleSystemExceptions( ex, action );
            // The finally block still runs after this return, so checkEJBEnd is called on every
            // path. action is still null here if checkEJBBegin itself threw.
            return;
        }
        finally {
            // finish the transactional unit of work
            try {
                m_base.checkEJBEnd( action, m_sess );
            }
            catch( Throwable ex ) {
                // handle the Runtime Exception 
                discardBean = true;
                m_base.handleSystemExceptions( ex, action );
            }

            // Now if necessary, discard the bean instance
            // be a little severe here in case any sort of exception occured
            if( discardBean ) {
                mdbCleanup();
            }
        }
    }

    /*
     * Cleanup of bean. Simply checks that we still hold a bean
     * instance, releases it and calls its ejbRemove method.
     */
    public void mdbCleanup()
    {
        if( m_bean != null ) {
            MessageDrivenBean bean = m_bean;
            // The field is cleared before ejbRemove, so even if ejbRemove throws, the next message
            // builds a fresh instance.
            m_bean = null;
            bean.ejbRemove();
        }
    }

} // AgoEJBMessageWrapper class
