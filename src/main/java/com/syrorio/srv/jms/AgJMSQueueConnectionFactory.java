package com.syrorio.srv.jms;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueConnectionFactory;
import javax.naming.NamingException;
import javax.transaction.xa.XAResource;

/**
 * A JMS XA queue connection factory known by its JNDI name.
 */
public class AgJMSQueueConnectionFactory extends AgJMSConnectionFactory
{
	public AgJMSQueueConnectionFactory(String jndiName)
	{
		super(jndiName);
	}

	public Connection openXAConnection() throws JMSException, NamingException
	{
		return ((XAQueueConnectionFactory)lookupFactory()).createXAQueueConnection();
	}

	public XAResource getXAResource(Connection conn) throws JMSException
	{
		return ((XAQueueConnection)conn).createXAQueueSession().getXAResource();
	}
}
