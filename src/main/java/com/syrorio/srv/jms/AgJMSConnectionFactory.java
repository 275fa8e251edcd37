package com.syrorio.srv.jms;

/**
 * A JMS XA connection factory known by its JNDI name (so that a transaction manager that
 * recovers transactions could reach the provider again after the connection that did the work
 * is gone; the server's transaction manager recovers none).
 */
public abstract class AgJMSConnectionFactory implements java.io.Serializable
{
	/**
	 * The factory keeps only this name, so when serialized it carries nothing but its JNDI name.
	 */
	private final String m_jndiName;

	protected AgJMSConnectionFactory(String jndiName)
	{
		m_jndiName = jndiName;
	}
}
