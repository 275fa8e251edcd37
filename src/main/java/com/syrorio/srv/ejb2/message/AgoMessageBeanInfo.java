package com.syrorio.srv.ejb2.message;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.srv.ejb2.base.AgoBeanInfo;
import com.syrorio.srv.ejb2.base.AgoEJB2Container;
import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.util.EJBUtil;

import java.io.PrintStream;
import java.util.HashMap;

/**
 * A message driven AgoBeanInfo object. 
 */
public class AgoMessageBeanInfo extends AgoBeanInfo
{
    /**
     * All settings are read once from the deployment descriptor in this constructor. Only the
     * connection user, password, message limit and pool size are non-final.
     */
    private final boolean m_isTransacted;
    private final boolean m_isQueue;
    private final boolean m_durable;
    private final int m_txnAttribute;
    private final int m_ackMode;
    private final String m_cfName;
    private final String m_selector;
    private final String m_destName;
    private final String m_clientID;
    private final String m_subName;
    private String m_jmsConnectionUser;
    private String m_jmsConnectionPswd;
    private int m_maxMsgs;
    private int m_poolSize;

    private static final int MAX_SERVER_SESSION_POOL_SIZE = 100;

    public AgoMessageBeanInfo( AgoEJB2Container container, HashMap roleMap,
                               String[] rolesArray, AgMetaData deploymentInfo,
                               ClassLoader cl ) throws AgoUnrecoverableSystemException
    {
        // The superclass holds m_beanClassName and the class loader used at the end of this
        // constructor.
        super( container, roleMap, rolesArray, deploymentInfo, cl );

        //
        // Load bean-specific deployment descriptor attributes
        //

        // Queue/Topic
        int destType = deploymentInfo.getIntValue( "EJBMessageDestinationType", 0 );
        // Destination type 0 means queue. Any other value is treated as a topic.
        m_isQueue = ( 0 == destType );

        // transaction type
        int txType = deploymentInfo.getIntValue( "EJBTransactionType", -1 );
        // Type 0 means bean-managed. The default -1, or any other value, counts as
        // container-managed.
        boolean isBeanManagedTransaction = ( 0 == txType );
        if( isBeanManagedTransaction) {
            // Bean-managed beans get this fixed attribute, and EJBTransactionAttr is not read for
            // them.
            m_txnAttribute = 7;
        }
        else {
            // container managed transaction
            m_txnAttribute = deploymentInfo.getIntValue( "EJBTransactionAttr", 1 );
        }
        // acknowledge mode
        m_ackMode = deploymentInfo.getIntValue( "EJBMessageAcknowledgeMode", 1 );

        // destination name
        m_destName = deploymentInfo.getStringValue( "EJBMessageDestinationName", null );
        // A destination name and a connection factory name are both required. A missing one raises
        // an EJBException before the later values are read.
        if( m_destName == null ) {
            EJBUtil.throwEJBException( EJB2Rsrc.ERR_MSG_DESTINATION_NAME ); 
        }

        // connection factory name
        m_cfName = deploymentInfo.getStringValue( "EJBJMSConnectionFactoryName", null );
        if( m_cfName == null ) {
            EJBUtil.throwEJBException( EJB2Rsrc.ERR_JMS_CONNECTION_FACTORY_NAME ); 
        }

        // jms connection user
        m_jmsConnectionUser = deploymentInfo.getStringValue( "EJBJMSConnectionUserName", null);
        // The password is kept as read from the descriptor. dump does not print it.
        m_jmsConnectionPswd = deploymentInfo.getStringValue( "EJBJMSConnectionPassword", null);
        
        // selector, client Id, subscription name
        m_selector = deploymentInfo.getStringValue( "EJBMessageSelector", null );
        m_clientID = deploymentInfo.getStringValue( "EJBMessageClientId", null );
        m_subName = deploymentInfo.getStringValue( "EJBMessageSubscriptionName", null );

        // durable
        int durable = deploymentInfo.getIntValue( "EJBMessageDurableSubscription", 0 );
        // Only the value 1 enables a durable subscription. The default 0 and any other value leave
        // it off.
        m_durable = ( 1 == durable );

        // jms transacted - only for container-managed with transaction attribute 3
        if( !isBeanManagedTransaction() && 
            m_txnAttribute == 3 ) {
            // Only container-managed beans with attribute 3 get a transacted JMS session.
            // AgoJMSServerSession creates an XA session for them on XA connections.
            m_isTransacted = true;
        }
        else {
            m_isTransacted = false;
        }

        // max msgs in server-session
        m_maxMsgs = deploymentInfo.getIntValue( "EJBJMSMaxServerSessionMessages", 1 );
        // A value of 0 or less falls back to 1 message per server session.
        if( m_maxMsgs <= 0 ) {
            m_maxMsgs = 1;
        }

        // MDB pool size
        m_poolSize = deploymentInfo.getIntValue( "EJBJMSMaxServerSessionPoolSize", 5 );
        // The pool size is clamped: 0 or -3 becomes 5, 250 becomes 100, and 40 stays 40.
        if( m_poolSize <= 0 ) {
            m_poolSize = 5;
        }
        if( m_poolSize > MAX_SERVER_SESSION_POOL_SIZE ) {
            m_poolSize = MAX_SERVER_SESSION_POOL_SIZE;
        }
        
        //
        // then load the class for this message bean
        //
        try {
            // Loaded with this bean's class loader. AgoEJBMessageWrapper instantiates this class
            // once per session.
            m_beanClass = getClassLoader().loadClass( m_beanClassName );
        }
        catch( ClassNotFoundException ex ) {
            EJBUtil.throwEJBException( EJB2Rsrc.ERR_LOADING_CLASS, m_beanClassName, null, ex );
        }

    }

    /**
     * Method to retrieve the configured local JMS User Name for 
     * this MDB object. This is set from the JMS deployment
     * descriptor.
     *
     * @return      JMS connection user name.
     */
    public String getJMSConnectionUserName() 
    {
        return m_jmsConnectionUser;
    }

    /**
     * Method to retrieve the configured local JMS Password for 
     * this MDB object. This is set from the JMS deployment
     * descriptor.
     *
     * @return      JMS connection password.
     */
    public String getJMSConnectionPassword() 
    {
        return m_jmsConnectionPswd;
    }

    /**
     * Method to retrieve the JNDI name for this MDB object. 
     * This is set from the JMS Destination name used for this 
     * MDB, as specified in the deployment descriptor.
     *
     * @return      JNDI name for the JMS Destination entry.
     */
    public String getJNDIName() 
    {
        return getDestinationName();
    }

    /**
     * Method to retrieve the configured TX type for this 
     * MDB object. This is set from the JMS deployment
     * descriptor.
     *
     * @return      Transaction type attribute
     */
    public int getTransactionAttribute() 
    {
        return m_txnAttribute;
    }

    /**
     * Method to retrieve the configured JMS Acknowledge 
     * Mode for this MDB object. This is set from the JMS 
     * deployment descriptor.
     *
     * @return      JMS acknowledge mode.
     */
    public int getAcknowledgeMode() 
    {
        return m_ackMode;
    }

    /**
     * Method to retrieve the configured JMS selector 
     * for this MDB object. This is set from the JMS  
     * deployment descriptor.
     *
     * @return      JMS selector string.
     */
    public String getMessageSelector() 
    {
        return m_selector;
    }

    /**
     * Method to retrieve the configured JMS Destination 
     * name for this MDB object. This is set from the JMS  
     * deployment descriptor.
     *
     * @return      JMS destination name.
     */
    public String getDestinationName() 
    {
        return m_destName;
    }

    /**
     * Method to retrieve the configured JMS Connection Factory 
     * name for this MDB object. This is set from the JMS 
     * deployment descriptor.
     *
     * @return      JMS Connection factory name.
     */
    public String getConnectionFactoryName() 
    {
        return m_cfName;
    }

    /**
     * Method to retrieve a unique Client ID for  
     * JMS Subscription method. This and the 
     * subscription name together uniquely identify 
     * a Durable subscription object to the 
     * Message Broker.
     *
     * @return      Client ID for the Topic subscription.
     */
    public String getSubscriptionClientID() 
    {
        return m_clientID;
    }

    /**
     * Method to retrieve a unique subscription name for this 
     * JMS Topic subscriber. This name together with the Client ID
     * gives a unique name for the Durable subscription.
     *
     * @return      Name for the Topic subscription.
     */
    public String getSubscriptionName() 
    {
        return m_subName;
    }

    /**
     * Method to retrieve the maximum number of
     * messages per Server session.
     *
     * @return      max msgs attribute.
     */
    public int getMaxServerSessionMessages() 
    {
        return m_maxMsgs;
    }

    /**
     * Method to retrieve the maximum number of
     * Server Sessions in the pool.
     *
     * @return      max pooled sessions attribute.
     */
    public int getMaxServerSessionPoolSize() 
    {
        return m_poolSize;
    }

    /**
     * Method to identify if the DD asks for Queue
     * Messaging
     *
     * @return      Is this a JMS Destination Queue.
     */
    public boolean isQueueMessage() 
    {
        return m_isQueue;
    }

    /**
     * Method to identify if the DD asks for Durable
     * subscription to this Topic destination.
     *
     * @return      Is this a durable Topic Subscription.
     */
    public boolean isDurableSubscription() 
    {
        return m_durable;
    }

    /**
     * A property to retrieve if TX used in the 
     * JMS Session, based on the bean-type
     * (Bean or Container-managed.) 
     *
     * @return      JMS Session transacted boolean.
     */
    public boolean isJMSTransacted() 
    {
        return m_isTransacted;
    }

    /**
     * A debugging method that uses an 
     * output stream to dump the deployment 
     * descriptor information.
     */
    public void dump( PrintStream out )
    {
        out.println("Bean deployment info");
        out.println("  JAR file name:    " + getJarFileName());
        out.println("  bean name:        " + getBeanName());
        out.println("  JNDI name:        " + getJNDIName());
        out.println("  bean class:       " + getBeanClassName());
        out.println("  bean managed txn: " + isBeanManagedTransaction());

        out.println("  is queue message: " + isQueueMessage() );
        if( !isQueueMessage() ) {
            out.println("  is durable subs:  " + isDurableSubscription() );
        }
        out.println("  connectn factory: " + getConnectionFactoryName() );
        out.println("  destination:      " + getDestinationName() );
        // The default acknowledge mode 1 equals Session.AUTO_ACKNOWLEDGE, so it prints as true.
        out.println("  auto-acknowledge: " + 
                    (getAcknowledgeMode() == 
                        javax.jms.Session.AUTO_ACKNOWLEDGE  
                    ? "true"
                    : "false" ) );
        out.println("  is transacted:    " + isJMSTransacted() );
        if( getMessageSelector() != null ) {
            out.println("  message selector: " + getMessageSelector() );
        }
        // The client ID and subscription name are printed only for durable topic subscriptions,
        // where together they identify the subscription.
        if( isQueueMessage() == false && isDurableSubscription() ) {
            out.println("  subs client id:   " + getSubscriptionClientID() );
            out.println("  subscriptn name:  " + getSubscriptionName() );
        }
        out.println("  srv-ses-max-msgs: " + getMaxServerSessionMessages() );
        out.println("  srv-ses-poolSize: " + getMaxServerSessionPoolSize() );
    }
}
