/*
 * Stand-in for the maker's JMS server (JMQ), which is not part of the project and which no
 * registry serves: an ActiveMQ broker (org.apache.activemq:activemq-broker) listening on
 * 127.0.0.1:PORT, whose destinations the JMQ client stand-in (com.syrorio.jms.api) creates,
 * deletes and looks up. It keeps its messages in memory.
 *
 *   stubs/jmsserver PORT
 */
package standin.jmsserver;

import org.apache.activemq.broker.BrokerService;

public class JMSServer
{
	/** Starts the broker on 127.0.0.1:port; it runs until the process ends. */
	public static BrokerService start(int port) throws Exception
	{
		BrokerService broker = new BrokerService();
		broker.setBrokerName("jmq-standin");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://127.0.0.1:" + port);
		broker.start();
		broker.waitUntilStarted();
		return broker;
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length != 1) {
			System.err.println("Usage: JMSServer PORT");
			System.exit(2);
		}
		start(Integer.parseInt(args[0]));
		System.out.println("JMS server stand-in on 127.0.0.1:" + args[0]);
		Thread.currentThread().join();
	}
}
