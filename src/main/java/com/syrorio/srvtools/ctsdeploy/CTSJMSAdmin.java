/*
 * Manages JMS destinations and connection factories on a JMQ server for the CTS porting interface,
 * and builds the server URLs that deployment code uses. `init` reads the broker user and password
 * and keeps the output writer. Both factory-creation methods look up a factory over JNDI and store
 * it. The queue and topic create/remove methods use those stored factories, so they throw until
 * the matching lookup has succeeded. The static helpers work without an instance: each builds an
 * iiop URL from the host and port properties and checks it with a JNDI lookup before returning it,
 * or returns a client ID for a factory URL.
 */
package com.syrorio.srvtools.ctsdeploy;

import com.syrorio.jms.api.JMQConnectionFactory;
import com.syrorio.jms.api.JMQQueueConnection;
import com.syrorio.jms.api.JMQTopicConnection;
import com.syrorio.jms.api.admin.JMQDestinationAdmin;
import com.syrorio.rt.util.Misc;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.sun.cts.porting.CTSJMSAdminException;
import com.sun.cts.porting.CTSJMSAdminInterface;
import com.sun.cts.util.CTSPropertyManager;
import com.sun.cts.util.PropertyNotSetException;

import java.io.PrintWriter;
import java.util.Hashtable;

import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnectionFactory;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Instance state is filled in two steps: credentials and writer by `init`, factories by the
 * create*ConnectionFactories lookups; the static helpers use none of it.
 */
public class CTSJMSAdmin implements CTSJMSAdminInterface 
{
  /**
   * Property keys that `init` reads from the CTS property manager for the broker login.
   */
  public static final String USER = "user";
  public static final String PASSWORD = "password";

  /**
   * Written to by `init` on failure and by both factory lookups, so `init` must run first or those
   * `write` calls throw `NullPointerException`.
   */
  private PrintWriter m_writer = null;
  /**
   * Stays null until `createQueueConnectionFactories` succeeds; `createQueues` and `removeQueues`
   * throw `CTSJMSAdminException` while it is null.
   */
  private QueueConnectionFactory m_queueConFactory = null;
  private TopicConnectionFactory m_topicConFactory = null;
  /**
   * Passed unchanged to every connection; may stay null if the property lookup in `init` failed.
   */
  private String m_user = null;
  private String m_password = null;

  // connection factory names that are mapped to their own URL on the JMS server
  private static String[] m_cfNames = {
    "jms/DURABLE_SUB_CONNECTION_FACTORY",
    "jms/MDBACCESSTEST_FACTORY",
    "jms/DURABLE_BMT_CONNECTION_FACTORY",
    "jms/DURABLE_CMT_CONNECTION_FACTORY",
    "jms/DURABLE_BMT_XCONNECTION_FACTORY",
    "jms/DURABLE_CMT_XCONNECTION_FACTORY",
    "jms/DURABLE_CMT_TXNS_XCONNECTION_FACTORY"};

  /**
   * Never throws for a missing property: the failure is only written to the writer and the
   * credentials keep whatever was read before it, possibly null.
   */
  public void init(PrintWriter writer) {
    m_writer = writer;
    CTSPropertyManager propMgr = CTSPropertyManager.getCTSPropertyManager();

    try {
      m_user = propMgr.getProperty(USER);
      m_password = propMgr.getProperty(PASSWORD);
    } catch (Exception ex) {
      // `m_writer` was assigned before the `try`, so this report can use it.
      m_writer.write("init failed, reason: " + ex.getMessage());
    }
  }

  /*
    Create JMQ queues with given names, replacing existing ones.
    Uses the previously looked up QueueConnectionFactory.
  */
  public void createQueues(String[] queues) throws CTSJMSAdminException {
    Misc.printArray("createQueues called with ", queues, 0);
    // A missing factory or a null array both end in the bare `CTSJMSAdminException` of the `else`
    // branch, with no message.
    if (m_queueConFactory != null && queues != null) {
      JMQQueueConnection queueConn = null;
      try {
        // The cast to the JMQ connection type is what exposes `getDestinationAdmin`; a non-JMQ
        // connection fails here and is reported through the catch below.
        queueConn = 
          (JMQQueueConnection) m_queueConFactory.createQueueConnection(m_user, m_password);

        JMQDestinationAdmin destAdmin = queueConn.getDestinationAdmin();

        for (int i = 0, count = queues.length; i < count; i++) {
          try {
            // Deleting first makes creation replace an existing queue; errors are ignored, so a
            // name that does not exist yet is fine. Queue calls pass 0 where the topic methods
            // pass 1.
            destAdmin.deleteDestination(queues[i], 0);
          } catch (Exception skip) { ; }

          // Unlike the delete, a create failure is not skipped: it ends the loop, later names are
          // left untouched, and the caller gets `CTSJMSAdminException`.
          destAdmin.createDestination(queues[i], 0, null);
        }

        queueConn.close();
      } catch (Exception ex) {
        ex.printStackTrace();
        // The new exception carries no cause; the stack trace printed just above is the only
        // record of the real error.
        throw new CTSJMSAdminException();
      }
    } else throw new CTSJMSAdminException();
  }

  /*
    Create JMQ topics with given names, replacing existing ones.
    Uses the previously looked up TopicConnectionFactory.
  */
  public void createTopics(String[] topics) throws CTSJMSAdminException {
    Misc.printArray("createTopics called with ", topics, 0);
    if (m_topicConFactory != null && topics != null) {
      JMQTopicConnection topicConn = null;
      try {
        topicConn = 
          (JMQTopicConnection) m_topicConFactory.createTopicConnection(m_user, m_password);
      
        JMQDestinationAdmin destAdmin = topicConn.getDestinationAdmin();

        for (int i = 0, count = topics.length; i < count; i++) {
          try {
            // Same delete-then-create replacement as for queues, with 1 as the second argument
            // instead of 0.
            destAdmin.deleteDestination(topics[i], 1);
          } catch (Exception skip) { ; }

          destAdmin.createDestination(topics[i], 1, null);
        }

        topicConn.close();
      } catch (Exception ex) {
        ex.printStackTrace();
        throw new CTSJMSAdminException();
      }
    } else throw new CTSJMSAdminException();
  }

  /**
   * Deletes queues only, as removeTopics does topics.
   */
  public void removeQueues(String[] queues) throws CTSJMSAdminException {
    Misc.printArray("removeQueues called with ", queues, 0);
    if (m_queueConFactory != null && queues != null) {
      JMQQueueConnection queueConn = null;
      try {
        queueConn = 
          (JMQQueueConnection) m_queueConFactory.createQueueConnection(m_user, m_password);

        JMQDestinationAdmin destAdmin = queueConn.getDestinationAdmin();

        for (int i = 0, count = queues.length; i < count; i++) {
          try {
            // Every delete error is swallowed, so removing names that were never created still
            // returns normally.
            destAdmin.deleteDestination(queues[i], 0);
          } catch (Exception skip) { ; }
        }

        queueConn.close();
      } catch (Exception ex) {
        ex.printStackTrace();
        throw new CTSJMSAdminException();
      }
    } else throw new CTSJMSAdminException();
  }

  /**
   * Deletes each named topic, ignoring per-name errors; throws only when the topic factory has not
   * been looked up, `topics` is null, or connecting fails.
   */
  public void removeTopics(String[] topics) throws CTSJMSAdminException {
    Misc.printArray("removeTopics called with ", topics, 0);
    if (m_topicConFactory != null && topics != null) {
      JMQTopicConnection topicConn = null;
      try {
        topicConn = 
          (JMQTopicConnection) m_topicConFactory.createTopicConnection(m_user, m_password);
      
        JMQDestinationAdmin destAdmin = topicConn.getDestinationAdmin();

        for (int i = 0, count = topics.length; i < count; i++) {
          try {
            destAdmin.deleteDestination(topics[i], 1);
          } catch (Exception skip) { ; }
        }

        topicConn.close();
      } catch (Exception ex) {
        ex.printStackTrace();
        throw new CTSJMSAdminException();
      }
    } else throw new CTSJMSAdminException();
  }

  /**
   * Looks up the queue connection factory on the JMS server; the arguments
   * are only logged.
   *
   * @param queueConnectionFactories queue connection factory names
   * @param props queue connection factory properties
   */
  public void createQueueConnectionFactories(String[] queueConnectionFactories, String[] props) 
    throws CTSJMSAdminException 
  {
    Misc.printArray("createQueueConnectionFactories called with queueConnectionFactories = ", 
                    queueConnectionFactories, 0);
    Misc.printArray("createQueueConnectionFactories called with props = ", props, 0);

    try {
      Hashtable env = new Hashtable();
      // The first key is the standard JNDI initial-context-factory property, so lookups go through
      // the server's own JNDI provider.
      env.put("java.naming.factory.initial", "com.syrorio.rt.jndi.AgInitCtxFactory");
      env.put("java.naming.factory.url", "com.syrorio.rt.jndi");
      
      InitialContext ctx = new InitialContext(env);
      String url = "iiop://" + getJMSServerName() + ":" + getJMSServerPort() + 
        "/queue/connectionFactory";
      System.out.println("createQueueConnectionFactories: Attempting to lookup "+url);
      m_writer.write("createQueueConnectionFactories: Attempting to lookup "+url);
      // This is the only assignment of the queue factory. A wrong type raises
      // `ClassCastException`, which the `NamingException` catch does not handle, so it propagates
      // unchecked.
      m_queueConFactory = (QueueConnectionFactory) ctx.lookup(url);
    } catch (NamingException ex) {
      ex.printStackTrace();
      throw new CTSJMSAdminException();
    }
  }

  /**
   * Looks up the topic connection factory on the JMS server; the arguments
   * are only logged.
   *
   * @param topicConnectionFactories topic connection factory names
   * @param props topic connection factory properties
   */       
  public void createTopicConnectionFactories(String[] topicConnectionFactories, String[] props)
    throws CTSJMSAdminException 
  {
    Misc.printArray("createTopicConnectionFactories called with topicConnectionFactories = ", 
                    topicConnectionFactories, 0);
    Misc.printArray("createTopicConnectionFactories called with props = ", props, 0);
    try {
      Hashtable env = new Hashtable();
      env.put("java.naming.factory.initial", "com.syrorio.rt.jndi.AgInitCtxFactory");
      env.put("java.naming.factory.url", "com.syrorio.rt.jndi");
      
      InitialContext ctx = new InitialContext(env);
      // Unlike the queue lookup, this uses the corbaname form, e.g.
      // `corbaname:iiop:localhost:53506#topic/connectionFactory` with default properties.
      String url = "corbaname:iiop:" + getJMSServerName() + ":" + getJMSServerPort() + 
        "#topic/connectionFactory";
      System.out.println("createTopicConnectionFactories: Attempting to lookup "+url);
      m_writer.write("createTopicConnectionFactories: Attempting to lookup "+url);
      m_topicConFactory = (TopicConnectionFactory) ctx.lookup(url);
    } catch (NamingException ex) {
      ex.printStackTrace();
      throw new CTSJMSAdminException();
    }
  }

  /**
   * Only logs the given names.
   *
   * @param jmsConnectionFactoryNames JMS connection factory names
   */       
  public void removeJmsConnectionFactories(String jmsConnectionFactoryNames[]) 
    throws CTSJMSAdminException 
  {
    // Nothing is looked up or cleared: the stored factories stay usable after this call.
    Misc.printArray("removeJmsConnectionFactories called with jmsConnectionFactoryNames = ", 
                    jmsConnectionFactoryNames, 0);
  }

  //------------------------------------------------------------------------
  // Helpers
  //------------------------------------------------------------------------
  private static String getJMSServerName() {
    CTSPropertyManager p = CTSPropertyManager.getCTSPropertyManager();
    String jmsHost = null;

    // A missing property and a null value both fall through to the `localhost` default.
    try { jmsHost = p.getProperty("deployment_host"); } catch (PropertyNotSetException ex) {}

    if (jmsHost == null) 
      jmsHost = "localhost";
    return jmsHost;
  }
  private static String getJMSServerPort() {
    CTSPropertyManager p = CTSPropertyManager.getCTSPropertyManager();
    String jmsPort = null;

    // Same fallback pattern as the host: an unset or null port becomes `53506`.
    try { jmsPort = p.getProperty("com.syrorio.cts.jms.port"); } catch(PropertyNotSetException ex) {}

    if (jmsPort == null) 
      jmsPort = "53506";
    return jmsPort;
  }

   public static String getJMSConnectionFactoryURL(String type, String name)
    throws AgoDeploymentException {

    if(null == type) {
      throw new AgoDeploymentException("XXX - JMS connection factory type is not specified");
    }

    if(null == name) {
      throw new AgoDeploymentException("XXX - JMS connection factory name is not specified");
    }

    String prefix = null;

    // determine whether JMS connection factory is for Queue or for Topic
    if(type.equals("javax.jms.QueueConnectionFactory")) {
      prefix = "/queue/";
    } else if(type.equals("javax.jms.TopicConnectionFactory")) {
      prefix = "/topic/";
    } else {
      // Only the two exact interface names are accepted; any other string, including the XA
      // factory interface names, is rejected here.
      throw new AgoDeploymentException("XXX - unknown type");
    }

    String mappedName = null;

    // check if the name is one of the specially mapped connection factories
    for(int i = 0; i < m_cfNames.length; i++) {
      // The match is exact and case-sensitive against the fixed list above.
      if(name.equals(m_cfNames[i])) {
        // Every listed name starts with the four characters `jms/`, so the server path is the rest
        // of the name.
        mappedName = prefix + name.substring(4); // cut "jms/"
        break;
      }
    }

    if(null == mappedName) {
      // otherwise use the 'xaConnectionFactory' name
      mappedName = prefix + "xaConnectionFactory";
    }

    // construct connection factory URL
    String connectionFactoryURL = 
      "iiop://" + getJMSServerName() + ":" + getJMSServerPort() + mappedName;

    // test connection factory URL
    try {
      Hashtable env = new Hashtable(); 
      env.put("java.naming.factory.initial", "com.syrorio.rt.jndi.AgInitCtxFactory");
      env.put("java.naming.factory.url", "com.syrorio.rt.jndi");

      InitialContext ctx = new InitialContext(env);
      Object obj = ctx.lookup(connectionFactoryURL);
      if(null == obj) {
        throw new AgoDeploymentException("XXX - JMS connection factory at " + 
          connectionFactoryURL + " not found on the JMS server");
      }
    }
    catch(Exception ne) {
      // The null-result exception thrown inside the `try` is caught here and replaced by one with
      // the same message. A missing object and a failed lookup therefore look identical, and the
      // cause is dropped.
      throw new AgoDeploymentException("XXX - JMS connection factory at " + 
        connectionFactoryURL + " not found on the JMS server");
    }

    // now we are OK with connection factory URL obtained
    return(connectionFactoryURL);
  }

  public static String getJMSDestinationURL(String name, String type)
    throws AgoDeploymentException {

    if((null == name) || (null == type)) {
      throw new AgoDeploymentException("XXX - JMS destination name or type is unknown");
    }

    String destinationURL = 
      "iiop://" + getJMSServerName() + ":" + getJMSServerPort();

    if(type.equals("javax.jms.Queue")) {
      destinationURL = destinationURL + "/queue/" + name;
    } else if(type.equals("javax.jms.Topic")) {
      destinationURL = destinationURL + "/topic/" + name;
    } else {
      throw new AgoDeploymentException("XXX - incorrect resource environment reference type");
    }
  
    // test JMS destination URL
    try {
      Hashtable env = new Hashtable(); 
      env.put("java.naming.factory.initial", "com.syrorio.rt.jndi.AgInitCtxFactory");
      env.put("java.naming.factory.url", "com.syrorio.rt.jndi");

      InitialContext ctx = new InitialContext(env);
      Object obj = ctx.lookup(destinationURL);
      if(null == obj) {
        throw new AgoDeploymentException("XXX - JMS destination at " + destinationURL + 
          " not found on the JMS server");
      }
    }
    catch(Exception ne) {
      throw new AgoDeploymentException("XXX - JMS destination at " + destinationURL + 
        " not found on the JMS server");
    }

    return(destinationURL);
  }

  /**
   * The default topic XA factory gets the fixed ID `cts` without contacting the server. Any other
   * URL is looked up, and its factory's own client ID is returned.
   */
  public static String getClientID(String factoryURL)
    throws AgoDeploymentException {

    String clientId = null;

    // retrieve client ID from connection factory
    try {
      // first, check our TCF
      String topicFactoryURL = 
        "iiop://" + getJMSServerName() + ":" + getJMSServerPort() + 
        "/topic/xaConnectionFactory";

      // The comparison is exact string equality against the URL rebuilt from the current
      // properties. The same factory written with another host spelling takes the lookup path
      // instead.
      if(topicFactoryURL.equals(factoryURL)) {

        clientId = "cts";

      } else {

        // not our TCF => proceed with JMS admin interface
        Hashtable env = new Hashtable(); 
        env.put("java.naming.factory.initial", "com.syrorio.rt.jndi.AgInitCtxFactory");
        env.put("java.naming.factory.url", "com.syrorio.rt.jndi");

        InitialContext ctx = new InitialContext(env);
        // A non-JMQ object fails this cast; that failure, like a failed lookup, is converted into
        // `AgoDeploymentException` below.
        JMQConnectionFactory cf = (JMQConnectionFactory) ctx.lookup(factoryURL);
        clientId = cf.getClientId();
      }
    }
    catch(Exception e) {

      // Only the cause's message is kept, so a null message shows up as the text `null`.
      throw new AgoDeploymentException("XXX - Unable to determine JMS client ID, reason: " + 
        e.getMessage());
    }

    return(clientId);
  }
}
