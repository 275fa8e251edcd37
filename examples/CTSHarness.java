import com.sun.cts.porting.DeploymentInfo;
import com.sun.cts.util.CTSPropertyManager;
import com.sun.cts.util.PropertyNotSetException;
import com.syrorio.srvtools.ctsdeploy.CTSDeployment;
import com.syrorio.srvtools.ctsdeploy.CTSJMSAdmin;
import com.syrorio.srvtools.deploy.AgoDeploymentException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Example of the CTS porting classes, doing the J2EE test harness's part: it sets the harness
 * properties (read from a properties file, as the harness reads its ts.jte), creates
 * CTSDeployment and asks it to deploy, list and undeploy each archive given (an archive
 * followed by its runtime files; a .rar is deployed as a connector), then creates CTSJMSAdmin
 * and asks it to create and remove a JMS queue and topic with their connection factories.
 * <pre>
 *   java -DTEMP=/tmp CTSHarness cts.properties app.ear app.ear.runtime.xml web.war web.runtime.xml ra.rar
 * </pre>
 * The properties: deployment_host.1 (the server, host:port), deployment_host and
 * com.syrorio.cts.jms.port (the JMS server's host and port), user and password (the JMS
 * login), and for a connector
 * porting.cts.connector.xaDataSource.class, connector_connectionURL, connector_serverName,
 * connector_portNumber, user1 and password1. Exits with 1 when a step failed.
 */
public class CTSHarness
{
	/**
	 * Set by failed; later steps still run, and only the exit status shows a failure.
	 */
	private static boolean s_failed = false;

	public static void main(String[] args) throws Exception
	{
		if (args.length < 1) {
			System.out.println("Usage: CTSHarness PROPERTIES [ARCHIVE [RUNTIME.xml ...]] ...");
			System.exit(2);
		}
		Properties props = new Properties();
		// A missing or unreadable properties file ends main with its exception, before anything is
		// deployed.
		try (InputStream in = new FileInputStream(args[0])) {
			props.load(in);
		}
		PrintWriter log = new PrintWriter(System.out, true);
		String host;
		try {
			// A missing deployment_host.1 ends the run with status 1 before any deployment.
			host = CTSPropertyManager.getCTSPropertyManager(props).getProperty("deployment_host.1");
		} catch (PropertyNotSetException e) {
			System.out.println("FAILED: " + e.getMessage());
			System.exit(1);
			// Never reached, but lets the compiler treat host as assigned below.
			return;
		}

		CTSDeployment deployment = new CTSDeployment();
		deployment.init(log);
		try {
			System.out.println("App client args: " + deployment.getAppClientArgs(props));
		} catch (RuntimeException e) {
			// A failure here is recorded and the archives are still deployed.
			failed("getAppClientArgs", e);
		}

		// An archive takes every following argument ending in .xml as a runtime file: "app.ear
		// a.xml b.xml web.war" gives app.ear two and web.war none.
		for (int i = 1; i < args.length;) {
			String archive = args[i++];
			List runtimes = new ArrayList();
			while (i < args.length && args[i].endsWith(".xml"))
				runtimes.add(args[i++]);
			try {
				// A connector is deployed from properties, rar_file and deployment_host.
				if (archive.endsWith(".rar")) {
					Properties p = new Properties();
					p.setProperty("rar_file", archive);
					p.setProperty("deployment_host", host);
					deployment.deployConnector(p);
					// An exception in any step skips the rest of this archive's steps, its
					// undeploy included.
					listed(archive, "Deployed", deployment.isConnectorDeployed(p), true);
					deployment.undeployConnector(p);
					listed(archive, "Undeployed", deployment.isConnectorDeployed(p), false);
				} else {
					DeploymentInfo info = new DeploymentInfo(archive, (String[])runtimes.toArray(new String[0]));
					info.setProperty("deployment_host", host);
					deployment.deploy(info);
					listed(archive, "Deployed", deployment.isDeployed(info), true);
					deployment.undeploy(info);
					listed(archive, "Undeployed", deployment.isDeployed(info), false);
				}
			} catch (Exception e) {
				failed(archive, e);
			}
		}

		CTSJMSAdmin jms = new CTSJMSAdmin();
		jms.init(log);
		try {
			jms.createQueueConnectionFactories(new String[] {"jms/QueueConnectionFactory"}, new String[] {""});
			jms.createQueues(new String[] {"CTS_QUEUE"});
			System.out.println("Created queue CTS_QUEUE: "
				+ CTSJMSAdmin.getJMSDestinationURL("CTS_QUEUE", "javax.jms.Queue"));
			jms.createTopicConnectionFactories(new String[] {"jms/TopicConnectionFactory"}, new String[] {""});
			jms.createTopics(new String[] {"CTS_TOPIC"});
			System.out.println("Created topic CTS_TOPIC: "
				+ CTSJMSAdmin.getJMSDestinationURL("CTS_TOPIC", "javax.jms.Topic"));
			jms.removeQueues(new String[] {"CTS_QUEUE"});
			jms.removeTopics(new String[] {"CTS_TOPIC"});
			jms.removeJmsConnectionFactories(new String[] {"jms/QueueConnectionFactory", "jms/TopicConnectionFactory"});
			// The lookup is expected to throw AgoDeploymentException once the queue is gone; any
			// other exception goes to the outer catch.
			try {
				CTSJMSAdmin.getJMSDestinationURL("CTS_QUEUE", "javax.jms.Queue");
				failed("removeQueues", new Exception("CTS_QUEUE is still on the JMS server"));
			} catch (AgoDeploymentException e) {
				System.out.println("Removed the queue CTS_QUEUE");
			}
			try {
				CTSJMSAdmin.getJMSDestinationURL("CTS_TOPIC", "javax.jms.Topic");
				failed("removeTopics", new Exception("CTS_TOPIC is still on the JMS server"));
			} catch (AgoDeploymentException e) {
				System.out.println("Removed the topic CTS_TOPIC and the connection factories");
			}
		} catch (Exception e) {
			failed("JMS administration", e);
		}
		log.flush();
		// Flushed before exiting so nothing written to the log is lost.
		System.exit(s_failed ? 1 : 0);
	}

	/** Prints what the server lists for the archive after a step; a wrong answer is a failure. */
	private static void listed(String archive, String step, boolean deployed, boolean expected)
	{
		System.out.println(step + " " + archive + "; deployed: " + deployed);
		// A deploy must be listed as deployed and an undeploy as not.
		if (deployed != expected)
			failed(archive, new Exception("the server lists it as " + (deployed ? "deployed" : "not deployed")));
	}

	private static void failed(String what, Exception e)
	{
		s_failed = true;
		System.out.println("FAILED: " + what + ": " + e);
	}
}
