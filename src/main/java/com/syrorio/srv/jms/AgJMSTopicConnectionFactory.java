package com.syrorio.srv.jms;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.XATopicConnection;
import javax.jms.XATopicConnectionFactory;
import javax.naming.NamingException;
import javax.transaction.xa.XAResource;

/**
 * A JMS XA topic connection factory known by its JNDI name.
 */
public class AgJMSTopicConnectionFactory extends AgJMSConnectionFactory
{
	public AgJMSTopicConnectionFactory(String jndiName)
	{
		super(jndiName);
	}

	public Connection openXAConnection() throws JMSException, NamingException
	{
		return ((XATopicConnectionFactory)lookupFactory()).createXATopicConnection();
	}

	public XAResource getXAResource(Connection conn) throws JMSException
	{
		return ((XATopicConnection)conn).createXATopicSession().getXAResource();
	}
}
