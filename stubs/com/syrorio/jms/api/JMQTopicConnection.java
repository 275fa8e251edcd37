// Stand-in for com.syrorio.jms.api.JMQTopicConnection of the maker's JMS provider (JMQ), which no
// registry serves: a topic connection that also administers the server's destinations. The
// connections are ActiveMQ's (see JMQConnectionFactory).
package com.syrorio.jms.api;

import com.syrorio.jms.api.admin.JMQDestinationAdmin;

import javax.jms.JMSException;
import javax.jms.TopicConnection;

public interface JMQTopicConnection extends TopicConnection {
	JMQDestinationAdmin getDestinationAdmin() throws JMSException;
}
