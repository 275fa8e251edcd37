package com.syrorio.srv.jms;

/**
 * A JMS XA topic connection factory known by its JNDI name.
 */
public class AgJMSTopicConnectionFactory extends AgJMSConnectionFactory
{
	/**
	 * Adds nothing to its base; the class itself marks a topic factory.
	 */
	public AgJMSTopicConnectionFactory(String jndiName)
	{
		super(jndiName);
	}
}
