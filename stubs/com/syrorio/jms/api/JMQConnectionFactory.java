// Stand-in for com.syrorio.jms.api.JMQConnectionFactory, the connection factory of the maker's
// JMS provider (JMQ), which no registry serves. It hands the work on to ActiveMQ
// (org.apache.activemq:activemq-client): a JMQ server is an ActiveMQ broker reached over tcp at
// the JMQ server's host and port, and the connections it makes are JMQ connections, which give
// the destination administration of the server.
package com.syrorio.jms.api;

import javax.jms.JMSException;
import javax.naming.CommunicationException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.management.JMSStatsImpl;
import org.apache.activemq.transport.Transport;

public class JMQConnectionFactory extends ActiveMQConnectionFactory {

	/** A factory for the JMQ server at host:port. */
	public JMQConnectionFactory(String host, int port) {
		super("tcp://" + host + ":" + port);
	}

	/** The client ID that connections made by this factory get (null: the server chooses one). */
	public String getClientId() {
		return getClientID();
	}

	protected ActiveMQConnection createActiveMQConnection(Transport transport, JMSStatsImpl stats)
		throws Exception {
		return new JMQConnection(transport, getClientIdGenerator(), getConnectionIdGenerator(), stats);
	}

	/**
	 * What the JMQ server at host:port binds in its naming under name: its connection factories
	 * "queue/connectionFactory", "queue/xaConnectionFactory", "topic/connectionFactory" and
	 * "topic/xaConnectionFactory", and each of its destinations as "queue/NAME" or "topic/NAME".
	 * The server is asked, so a server that does not answer fails the lookup.
	 */
	public static Object lookup(String host, int port, String name) throws NamingException {
		int slash = name.indexOf('/');
		String kind = slash < 0 ? "" : name.substring(0, slash);
		String rest = slash < 0 ? name : name.substring(slash + 1);
		if (!kind.equals("queue") && !kind.equals("topic"))
			throw new NameNotFoundException(name);
		JMQConnectionFactory factory = new JMQConnectionFactory(host, port);
		JMQConnection conn = null;
		try {
			conn = (JMQConnection)factory.createConnection();
			if (rest.equals("connectionFactory") || rest.equals("xaConnectionFactory"))
				return factory;
			Object dest = conn.getDestinationAdmin().getDestination(rest, kind.equals("queue") ? 0 : 1);
			if (dest == null)
				throw new NameNotFoundException(name);
			return dest;
		} catch (JMSException e) {
			CommunicationException ne = new CommunicationException("JMQ server " + host + ":" + port);
			ne.setRootCause(e);
			throw ne;
		} finally {
			if (conn != null)
				try { conn.close(); } catch (JMSException e) { }
		}
	}
}
