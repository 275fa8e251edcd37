// Stand-in for com.syrorio.jms.api.JMQQueueConnection of the maker's JMS provider (JMQ), which no
// registry serves: a queue connection that also administers the server's destinations. The
// connections are ActiveMQ's (see JMQConnectionFactory).
package com.syrorio.jms.api;

import com.syrorio.jms.api.admin.JMQDestinationAdmin;

import javax.jms.JMSException;
import javax.jms.QueueConnection;

public interface JMQQueueConnection extends QueueConnection {
	JMQDestinationAdmin getDestinationAdmin() throws JMSException;
}
