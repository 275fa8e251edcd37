package com.syrorio.srvtools.ctsdeploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.cts.porting.CTSJMSAdminException;
import com.sun.cts.porting.DeploymentInfo;
import com.sun.cts.util.CTSPropertyManager;
import com.syrorio.rts.rtsutil.Host;
import com.syrorio.srvtools.deploy.AgoDeploymentException;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.management.ObjectName;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.region.Destination;
import org.apache.activemq.command.ActiveMQDestination;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The JMS administration of the harness: CTSJMSAdmin against a JMS server (an ActiveMQ broker on
 * 127.0.0.1 standing in for the maker's JMQ server), as the harness calls it.
 */
public class CTSJMSAdminTest {
	private BrokerService m_broker;
	private CTSJMSAdmin m_admin;
	private int m_port;

	@Before
	public void setUp() throws Exception {
		// Binding port 0 lets the system pick a free port; the socket is closed right away so the
		// broker's connector can take that port.
		try (ServerSocket s = new ServerSocket(0)) { m_port = s.getLocalPort(); }
		m_broker = new BrokerService();
		// Non-persistent and without JMX, so each test starts from a new empty broker and keeps no
		// store on disk.
		m_broker.setPersistent(false);
		m_broker.setUseJmx(false);
		m_broker.addConnector("tcp://127.0.0.1:" + m_port);
		m_broker.start();
		// Waiting for the start keeps the admin's first connection from arriving before the
		// connector listens.
		m_broker.waitUntilStarted();

		Properties props = new Properties();
		props.setProperty("deployment_host", "127.0.0.1");
		// The port property carries the free port picked above, which points the admin at this
		// broker.
		props.setProperty("com.syrorio.cts.jms.port", Integer.toString(m_port));
		props.setProperty("user", "j2ee");
		props.setProperty("password", "j2ee");
		CTSPropertyManager.getCTSPropertyManager(props);
		m_admin = new CTSJMSAdmin();
		// The admin's output goes to a StringWriter that is never read.
		m_admin.init(new PrintWriter(new StringWriter()));
	}

	@After
	public void tearDown() throws Exception {
		m_broker.stop();
	}

	/**
	 * Collects the physical names of the broker's queues when queues is true, or of its topics
	 * when it is false.
	 */
	private Set names(boolean queues) throws Exception {
		Set names = new HashSet();
		ActiveMQDestination[] dests = m_broker.getBroker().getDestinations();
		for (int i = 0; i < dests.length; i++)
			if (dests[i].isQueue() == queues && !dests[i].getPhysicalName().startsWith("ActiveMQ."))
				names.add(dests[i].getPhysicalName());
		return names;
	}

	@Test
	public void createsAndRemovesQueuesAndTopics() throws Exception {
		// The factory comes first: createQueuesNeedsTheFactoryFirst shows that createQueues throws
		// without it.
		m_admin.createQueueConnectionFactories(new String[] {"jms/QueueConnectionFactory"}, new String[] {""});
		m_admin.createQueues(new String[] {"MY_QUEUE", "MY_QUEUE2"});
		assertEquals(new HashSet(Arrays.asList(new String[] {"MY_QUEUE", "MY_QUEUE2"})), names(true));

		m_admin.createTopicConnectionFactories(new String[] {"jms/TopicConnectionFactory"}, new String[] {""});
		m_admin.createTopics(new String[] {"MY_TOPIC"});
		assertTrue(names(false).contains("MY_TOPIC"));
		m_admin.removeTopics(new String[] {"MY_TOPIC"});
		assertFalse(names(false).contains("MY_TOPIC"));
		m_admin.removeQueues(new String[] {"MY_QUEUE"});
		assertEquals(Collections.singleton("MY_QUEUE2"), names(true));
	}

	@Test(expected = CTSJMSAdminException.class)
	public void createQueuesNeedsTheFactoryFirst() throws Exception {
		m_admin.createQueues(new String[] {"MY_QUEUE"});
	}

	@Test
	public void factoriesOfAServerThatIsNotThereFail() throws Exception {
		// The broker is stopped and awaited, so creating a factory finds no server on the port and
		// must throw CTSJMSAdminException.
		m_broker.stop();
		m_broker.waitUntilStopped();
		try {
			m_admin.createTopicConnectionFactories(new String[] {"jms/TopicConnectionFactory"}, new String[] {""});
			fail("no JMS server");
		} catch (CTSJMSAdminException e) {
		}
	}

	@Test
	public void destinationURLOnlyForDestinationsOnTheServer() throws Exception {
		// Empty arrays still count as creating the queue factories, which is enough for
		// createQueues to go ahead.
		m_admin.createQueueConnectionFactories(new String[0], new String[0]);
		m_admin.createQueues(new String[] {"MY_QUEUE"});
		assertEquals("iiop://127.0.0.1:" + m_port + "/queue/MY_QUEUE",
			CTSJMSAdmin.getJMSDestinationURL("MY_QUEUE", "javax.jms.Queue"));
		try {
			CTSJMSAdmin.getJMSDestinationURL("NO_SUCH", "javax.jms.Queue");
			fail("a destination the server does not have");
		} catch (AgoDeploymentException e) {
		}
		// A topic factory URL ends in /topic/xaConnectionFactory whatever JNDI name is passed,
		// here jms/Other.
		assertEquals("iiop://127.0.0.1:" + m_port + "/topic/xaConnectionFactory",
			CTSJMSAdmin.getJMSConnectionFactoryURL("javax.jms.TopicConnectionFactory", "jms/Other"));
	}

	@Test
	public void queueBeanGetsTheQueueFactoryOfItsRuntimeInfo() throws Exception {
		m_admin.createQueueConnectionFactories(new String[0], new String[0]);
		m_admin.createQueues(new String[] {"MDB_QUEUE"});
		File dir = Files.createTempDirectory("ctsmdb").toFile();
		// The descriptor declares a message bean Listener whose destination type is
		// javax.jms.Queue.
		File jar = CTSDeploymentTest.zip(new File(dir, "mdb.jar"), new String[] {"META-INF/ejb-jar.xml",
			"<ejb-jar><enterprise-beans><message-driven><ejb-name>Listener</ejb-name><message-driven-destination>"
			+ "<destination-type>javax.jms.Queue</destination-type></message-driven-destination>"
			+ "</message-driven></enterprise-beans></ejb-jar>"});
		// The runtime info binds Listener to MDB_QUEUE, created above, and names
		// jms/QueueConnectionFactory as its factory.
		File rt = CTSDeploymentTest.text(new File(dir, "mdb.jar.runtime.xml"), "<j2ee-ri-specific-information>"
			+ "<enterprise-beans><module-name>mdb.jar</module-name><ejb><ejb-name>Listener</ejb-name>"
			+ "<jndi-name>MDB_QUEUE</jndi-name><mdb-connection-factory><jndi-name>jms/QueueConnectionFactory"
			+ "</jndi-name></mdb-connection-factory></ejb></enterprise-beans></j2ee-ri-specific-information>");
		CTSEJBDeployer deployer = new CTSEJBDeployer(
			Host.fromName("127.0.0.1:8765").getSilvermaster(), new PvCommandLineDisplay());
		deployer.init(new DeploymentInfo(jar.getPath(), new String[] {rt.getPath()}));
		// The plan's connectionFactoryName is expected to be the queue form of the factory URL,
		// built from the broker's port.
		assertEquals("iiop://127.0.0.1:" + m_port + "/queue/xaConnectionFactory", deployer.getDeploymentPlan()
			.getChild("beansList").getChild("message").getChildText("connectionFactoryName"));
	}
}
