// Stand-in for com.sun.cts.porting.CTSJMSAdminInterface of the J2EE compatibility test harness
// (not served by any registry): the porting interface through which the harness creates and
// removes the JMS destinations and connection factories of its tests.
package com.sun.cts.porting;

import java.io.PrintWriter;

public interface CTSJMSAdminInterface {
	void init(PrintWriter writer);

	void createQueues(String[] queues) throws CTSJMSAdminException;

	void createTopics(String[] topics) throws CTSJMSAdminException;

	void removeQueues(String[] queues) throws CTSJMSAdminException;

	void removeTopics(String[] topics) throws CTSJMSAdminException;

	void createQueueConnectionFactories(String[] queueConnectionFactories, String[] props)
		throws CTSJMSAdminException;

	void createTopicConnectionFactories(String[] topicConnectionFactories, String[] props)
		throws CTSJMSAdminException;

	void removeJmsConnectionFactories(String[] jmsConnectionFactoryNames)
		throws CTSJMSAdminException;
}
