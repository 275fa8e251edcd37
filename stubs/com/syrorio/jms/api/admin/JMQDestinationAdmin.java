// Stand-in for com.syrorio.jms.api.admin.JMQDestinationAdmin of the maker's JMS provider (JMQ),
// which no registry serves: creates and deletes destinations on the JMQ server of a connection.
// A destination type is 0 for a queue and 1 for a topic. The work is handed on to ActiveMQ, the
// broker that stands in for the JMQ server.
package com.syrorio.jms.api.admin;

import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQMessageConsumer;
import org.apache.activemq.ActiveMQSession;
import org.apache.activemq.advisory.AdvisorySupport;
import org.apache.activemq.command.ActiveMQMessage;
import org.apache.activemq.command.ActiveMQDestination;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.apache.activemq.command.DestinationInfo;

public class JMQDestinationAdmin {
	private final ActiveMQConnection m_conn;

	public JMQDestinationAdmin(ActiveMQConnection conn) {
		m_conn = conn;
	}

	/** Makes the destination on the server; props (may be null) are its settings. */
	public void createDestination(String name, int type, Properties props) throws JMSException {
		m_conn.start();	// sends the connection to the broker before the command
		m_conn.syncSendPacket(new DestinationInfo(m_conn.getConnectionInfo().getConnectionId(),
			DestinationInfo.ADD_OPERATION_TYPE, toDestination(name, type)));
	}

	/** Removes the destination from the server (the server ignores one it does not have). */
	public void deleteDestination(String name, int type) throws JMSException {
		m_conn.destroyDestination(toDestination(name, type));
	}

	/**
	 * The destination of that name and type on the server, or null. The broker tells a new
	 * subscriber of its advisory topic for queues (topics) which ones it has, one message each.
	 * (ActiveMQ's types are called directly, not through the javax.jms interfaces, which may be
	 * those of JMS 1.0.2 on the class path.)
	 */
	public ActiveMQDestination getDestination(String name, int type) throws JMSException {
		ActiveMQDestination wanted = toDestination(name, type);
		ActiveMQSession session = (ActiveMQSession)m_conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
		try {
			ActiveMQMessageConsumer advisories = (ActiveMQMessageConsumer)session.createConsumer(
				type == 0 ? AdvisorySupport.QUEUE_ADVISORY_TOPIC : AdvisorySupport.TOPIC_ADVISORY_TOPIC);
			m_conn.start();
			boolean found = false;
			ActiveMQMessage msg;
			while ((msg = (ActiveMQMessage)advisories.receive(500)) != null) {
				if (msg.getDataStructure() instanceof DestinationInfo) {
					DestinationInfo info = (DestinationInfo)msg.getDataStructure();
					if (wanted.equals(info.getDestination()))
						found = info.isAddOperation();
				}
			}
			return found ? wanted : null;
		} finally {
			session.close();
		}
	}

	private static ActiveMQDestination toDestination(String name, int type) throws JMSException {
		if (type == 0)
			return new ActiveMQQueue(name);
		if (type == 1)
			return new ActiveMQTopic(name);
		throw new JMSException("Unknown destination type " + type);
	}
}
