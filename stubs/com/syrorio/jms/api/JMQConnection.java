// Part of the stand-in for the maker's JMS provider (JMQ), which no registry serves: the
// connection that JMQConnectionFactory makes, an ActiveMQ connection that is both a
// JMQQueueConnection and a JMQTopicConnection.
package com.syrorio.jms.api;

import com.syrorio.jms.api.admin.JMQDestinationAdmin;

import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.management.JMSStatsImpl;
import org.apache.activemq.transport.Transport;
import org.apache.activemq.util.IdGenerator;

class JMQConnection extends ActiveMQConnection implements JMQQueueConnection, JMQTopicConnection {

	JMQConnection(Transport transport, IdGenerator clientIdGenerator,
		IdGenerator connectionIdGenerator, JMSStatsImpl stats) throws Exception {
		super(transport, clientIdGenerator, connectionIdGenerator, stats);
	}

	public JMQDestinationAdmin getDestinationAdmin() throws JMSException {
		return new JMQDestinationAdmin(this);
	}
}
