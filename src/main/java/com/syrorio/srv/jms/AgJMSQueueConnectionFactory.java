package com.syrorio.srv.jms;

/**
 * A JMS XA queue connection factory known by its JNDI name.
 */
public class AgJMSQueueConnectionFactory extends AgJMSConnectionFactory
{
	/**
	 * Adds nothing to its base; the class itself marks a queue factory.
	 */
	public AgJMSQueueConnectionFactory(String jndiName)
	{
		super(jndiName);
	}
}
