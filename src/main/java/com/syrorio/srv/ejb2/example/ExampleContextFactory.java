package com.syrorio.srv.ejb2.example;

import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.activemq.jndi.ActiveMQInitialContextFactory;
import org.apache.activemq.jndi.ReadOnlyContext;

/**
 * The JNDI context of the example host: that of the JMS provider, ActiveMQ, with a broker in
 * this process unless java.naming.provider.url names another, and the objects the host binds
 * (bind), such as the data source of the entity beans. Its XAConnectionFactory makes XA sessions
 * that acknowledge by themselves when they are used outside a transaction, as the container's
 * message-driven beans without a transaction do.
 */
public class ExampleContextFactory extends ActiveMQInitialContextFactory
{
	/**
	 * The objects bound here are copied into every context made after the bind; a bind does not
	 * reach contexts that already exist.
	 */
	private static final Hashtable g_bound = new Hashtable();

	/**
	 * Binds an object under the name in the contexts made from now on.
	 */
	public static void bind(String name, Object obj)
	{
		g_bound.put(name, obj);
	}

	public Context getInitialContext(Hashtable environment) throws NamingException
	{
		// This works on a copy, so the caller's environment is not changed by the entries added
		// below.
		Hashtable env = new Hashtable(environment);
		if (!env.containsKey(Context.PROVIDER_URL))
			env.put(Context.PROVIDER_URL, "vm://example?broker.persistent=false&broker.useJmx=false");
		// A value of 1 is JMS AUTO_ACKNOWLEDGE, used by XA sessions when they run outside a
		// transaction.
		env.put("connection.XAConnectionFactory.xaAckMode", "1");
		// a new connection (the Echo bean's) that replies to another's temporary queue would
		// otherwise refuse it as deleted until the broker's advisory of the queue has come in
		env.put("watchTopicAdvisories", "false");
		return super.getInitialContext(env);
	}

	protected ReadOnlyContext createContext(Hashtable environment, Map data)
	{
		// The bound objects go in before the provider's context is built, and a bound name
		// replaces a provider entry of the same name.
		data.putAll(g_bound);
		return super.createContext(environment, data);
	}
}
