package com.syrorio.srv.jms;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.xa.XAResource;

/**
 * A JMS XA connection factory known by its JNDI name, so a transaction manager can open a new
 * connection to the provider (e.g. to recover transactions) after the one that did the work is
 * gone.
 */
public abstract class AgJMSConnectionFactory implements java.io.Serializable
{
	private final String m_jndiName;

	protected AgJMSConnectionFactory(String jndiName)
	{
		m_jndiName = jndiName;
	}

	/**
	 * @return the provider's factory, looked up by its JNDI name
	 */
	protected Object lookupFactory() throws NamingException
	{
		InitialContext ctx = new InitialContext();
		try {
			return ctx.lookup(m_jndiName);
		}
		finally {
			ctx.close();
		}
	}

	/**
	 * @return a new XA connection to the provider (the caller closes it)
	 */
	public abstract Connection openXAConnection() throws JMSException, NamingException;

	/**
	 * @param conn a connection made by openXAConnection
	 * @return the XA resource of a new session of the connection
	 */
	public abstract XAResource getXAResource(Connection conn) throws JMSException;
}
