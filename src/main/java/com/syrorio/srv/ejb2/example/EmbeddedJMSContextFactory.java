package com.syrorio.srv.ejb2.example;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * The JNDI context of the JMS provider the example host uses: ActiveMQ's (which must be on the
 * class path), with a broker in this process unless java.naming.provider.url names another.
 * Its XAConnectionFactory makes XA sessions that acknowledge by themselves when they are used
 * outside a transaction, as the container's message-driven beans without a transaction do.
 */
public class EmbeddedJMSContextFactory implements InitialContextFactory
{
	public Context getInitialContext(Hashtable environment) throws NamingException
	{
		Hashtable env = new Hashtable(environment);
		if (!env.containsKey(Context.PROVIDER_URL))
			env.put(Context.PROVIDER_URL, "vm://example?broker.persistent=false&broker.useJmx=false");
		env.put("connection.XAConnectionFactory.xaAckMode", "1");
		try {
			InitialContextFactory amq = (InitialContextFactory)Class.forName(
				"org.apache.activemq.jndi.ActiveMQInitialContextFactory").getDeclaredConstructor().newInstance();
			return amq.getInitialContext(env);
		}
		catch (ReflectiveOperationException x) {
			NamingException nx = new NamingException("ActiveMQ (org.apache.activemq:activemq-broker) is not on the class path");
			nx.setRootCause(x);
			throw nx;
		}
	}
}
