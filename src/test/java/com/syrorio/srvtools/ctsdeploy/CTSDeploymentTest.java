/*
 * Exercises CTSDeployment's client-argument building and error reporting. Also checks the
 * deployment plans that CTSWARDeployer, CTSRARDeployer and CTSEJBDeployer build from an archive
 * and its runtime file. Each test installs its own harness properties through
 * CTSPropertyManager.getCTSPropertyManager before creating what it tests. Inputs are written into
 * a fresh temporary directory per test. The zip and text helpers are static, so
 * CTSDeploymentToolsTest builds its archives with them too. No server is needed: the EAR failure
 * test aims at a port that was just freed.
 */
package com.syrorio.srvtools.ctsdeploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.cts.porting.CTSDeploymentException;
import com.sun.cts.porting.DeploymentInfo;
import com.sun.cts.util.CTSPropertyManager;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rts.rtsutil.Host;
import com.syrorio.srvtools.deploy.AgoDeploymentException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jdom.Element;
import org.junit.Before;
import org.junit.Test;

/**
 * CTSDeployment's harness properties and the deployment plans the CTS deployers build from an
 * archive and its runtime file.
 */
public class CTSDeploymentTest {
	/**
	 * A new directory per test, so files from one test never collide with another's.
	 */
	private File m_dir;

	@Before
	public void setUp() throws IOException {
		m_dir = Files.createTempDirectory("ctsdeploy").toFile();
	}

	/** Writes a zip of name/content pairs. */
	static File zip(File file, String[] entries) throws IOException {
		// Entries alternate name and content. An odd-length array makes entries[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				// ISO-8859-1 turns each char 0 to 255 into one byte. Strings read back with the
				// same charset, as CTSDeploymentToolsTest.bytes does, therefore reproduce binary
				// files exactly.
				out.write(entries[i + 1].getBytes("ISO-8859-1"));
				out.closeEntry();
			}
		}
		return file;
	}

	static File text(File file, String content) throws IOException {
		// FileWriter uses the platform default charset; the contents written here are plain ASCII,
		// so the charset does not change them.
		try (FileWriter w = new FileWriter(file)) { w.write(content); }
		return file;
	}

	@Test
	public void appClientArgsNameTheHostAndClient() throws Exception {
		Properties props = new Properties();
		props.setProperty("deployment_host.1", "127.0.0.1:8765");
		props.setProperty("com.syrorio.cts.root", "/opt/ss");
		// Installs these properties as the harness properties that CTSDeployment reads.
		CTSPropertyManager.getCTSPropertyManager(props);
		CTSDeployment deployment = new CTSDeployment();
		deployment.init(new PrintWriter(new StringWriter()));
		Properties p = new Properties();
		p.setProperty("client_name", "client1");
		p.setProperty("executeArgs", "-x");
		// Trace: SS_ROOT comes from com.syrorio.cts.root and the host from deployment_host.1. Then
		// come Silvermaster, client_name, and executeArgs appended last.
		assertEquals("-SS_ROOT=/opt/ss -SS_J2EE 127.0.0.1:8765 Silvermaster client1 -x",
			deployment.getAppClientArgs(p));
	}

	@Test
	public void missingHostPropertyIsReportedByName() {
		// Empty harness properties, so deployment_host.1 is missing.
		CTSPropertyManager.getCTSPropertyManager(new Properties());
		CTSDeployment deployment = new CTSDeployment();
		deployment.init(new PrintWriter(new StringWriter()));
		try {
			deployment.getAppClientArgs(new Properties());
			fail("no deployment host");
		} catch (AgoApplicationException e) {
			// The property name is carried by the cause. The message is passed to assertTrue so
			// that a failure shows it.
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("deployment_host.1"));
		}
	}

	@Test
	public void missingConnectorPropertyIsReportedByName() throws Exception {
		Properties props = new Properties();
		// These connector properties leave out connector_serverName, which the deploy below needs.
		props.setProperty("porting.cts.connector.xaDataSource.class", "org.h2.jdbcx.JdbcDataSource");
		props.setProperty("connector_connectionURL", "jdbc:h2:mem:x");
		CTSPropertyManager.getCTSPropertyManager(props);
		// TEMP points at this test's directory.
		System.setProperty("TEMP", m_dir.getPath());
		StringWriter log = new StringWriter();
		CTSDeployment deployment = new CTSDeployment();
		deployment.init(new PrintWriter(log));
		Properties p = new Properties();
		// A minimal RAR whose only entry is ra.xml. deployConnector takes the host from p, not
		// from the harness properties.
		p.setProperty("rar_file", zip(new File(m_dir, "ra.rar"), new String[] {"META-INF/ra.xml", "<connector/>"}).getPath());
		p.setProperty("deployment_host", "127.0.0.1:8765");
		try {
			deployment.deployConnector(p);
			fail("connector_serverName is not set");
		} catch (CTSDeploymentException e) {
			// The missing property is named in the log writer given to init; the exception itself
			// is only checked for its type.
			assertTrue(log.toString(), log.toString().contains("connector_serverName"));
		}
	}

	@Test
	public void earDeployFailuresAreReported() throws Exception {
		int port;
		// Opening and closing a socket on port 0 yields a port that was just free, so nothing
		// should be listening there.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		CTSPropertyManager.getCTSPropertyManager(new Properties());
		System.setProperty("TEMP", m_dir.getPath());
		CTSDeployment deployment = new CTSDeployment();
		deployment.init(new PrintWriter(new StringWriter()));
		// The EAR file does not exist, so the failure message names it.
		DeploymentInfo missing = new DeploymentInfo(new File(m_dir, "none.ear").getPath(), new String[0]);
		missing.setProperty("deployment_host", "127.0.0.1:" + port);
		try {
			deployment.deploy(missing);
			fail("no such EAR");
		} catch (CTSDeploymentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("none.ear"));
		}
		// A real EAR this time. With no server on the port, the deploy fails and reports a status.
		File ear = zip(new File(m_dir, "web.ear"), new String[] {
			"META-INF/application.xml", "<application><display-name>web</display-name></application>"});
		DeploymentInfo noServer = new DeploymentInfo(ear.getPath(), new String[0]);
		noServer.setProperty("deployment_host", "127.0.0.1:" + port);
		try {
			deployment.deploy(noServer);
			fail("no server");
		} catch (CTSDeploymentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("failed with status"));
		}
	}

	@Test
	public void warPlanTakesContextRootAndReferencesFromTheRuntimeFile() throws Exception {
		File war = zip(new File(m_dir, "hello.war"), new String[] {
			"WEB-INF/web.xml", "<web-app><ejb-ref><ejb-ref-name>ejb/Greeter</ejb-ref-name></ejb-ref></web-app>"});
		// The runtime file's module-name matches the WAR. It supplies the context root and the
		// JNDI name for the reference that web.xml declares.
		File rt = text(new File(m_dir, "hello.war.runtime.xml"),
			"<j2ee-ri-specific-information><web><module-name>hello.war</module-name>"
			+ "<context-root>hello</context-root><ejb-ref><ejb-ref-name>ejb/Greeter</ejb-ref-name>"
			+ "<jndi-name>GreeterBean</jndi-name></ejb-ref></web></j2ee-ri-specific-information>");
		// Host.fromName parses host:port; the deployer only builds a plan here and does not
		// contact that host.
		CTSWARDeployer deployer = new CTSWARDeployer(
			Host.fromName("127.0.0.1:8765").getSilvermaster(), new PvCommandLineDisplay());
		deployer.init(new DeploymentInfo(war.getPath(), new String[] {rt.getPath()}));
		Element plan = deployer.getDeploymentPlan();
		// Expected plan: urls/el holds the context root and warJarName holds the WAR name. The
		// reference takes its name from web.xml and its beanLink from the runtime file's
		// jndi-name.
		assertEquals("hello", plan.getChild("urls").getChildText("el"));
		assertEquals("hello.war", plan.getChildText("warJarName"));
		Element ref = plan.getChild("beanReferenceList").getChild("beanReference");
		assertEquals("ejb/Greeter", ref.getChildText("name"));
		assertEquals("GreeterBean", ref.getChildText("beanLink"));
	}

	@Test
	public void connectorModulePlanTakesThePoolSettings() throws Exception {
		Properties props = new Properties();
		props.setProperty("porting.cts.connector.xaDataSource.class", "org.h2.jdbcx.JdbcDataSource");
		props.setProperty("connector_connectionURL", "jdbc:h2:mem:x");
		props.setProperty("connector_serverName", "127.0.0.1");
		props.setProperty("connector_portNumber", "9092");
		props.setProperty("user1", "sa");
		props.setProperty("password1", "sa");
		CTSPropertyManager.getCTSPropertyManager(props);
		File rar = zip(new File(m_dir, "ra.rar"), new String[] {"META-INF/ra.xml", "<connector><resourceadapter>"
			+ "<transaction-support>NoTransaction</transaction-support></resourceadapter></connector>"});
		CTSRARDeployer deployer = new CTSRARDeployer(
			Host.fromName("127.0.0.1:8765").getSilvermaster(), new PvCommandLineDisplay());
		// The second argument is a connector element whose text is the RAR path.
		deployer.init(new DeploymentInfo(rar.getPath(), new String[0]), new Element("connector").setText(rar.getPath()));
		Element pool = deployer.getDeploymentPlan().getChild("connectionPoolList").getChild("connectionPool");
		assertEquals("sa", pool.getChildText("user"));
		// In the pool's config properties, serverName is the second entry (index 1); its value
		// comes from connector_serverName.
		Element serverName = (Element)pool.getChild("configPropertyList").getChildren("configProperty").get(1);
		assertEquals("127.0.0.1", serverName.getChildText("value"));
	}

	@Test
	public void ejbJarWithoutRuntimeEntryIsRefused() throws Exception {
		File jar = zip(new File(m_dir, "greeter.jar"), new String[] {
			"META-INF/ejb-jar.xml", "<ejb-jar><enterprise-beans><session><ejb-name>Greeter</ejb-name>"
			+ "</session></enterprise-beans></ejb-jar>"});
		// The runtime file's only module is other.jar, so greeter.jar has no entry. init accepts
		// this, and the failure only comes when the plan is built.
		File rt = text(new File(m_dir, "other.runtime.xml"),
			"<j2ee-ri-specific-information><enterprise-beans><module-name>other.jar</module-name>"
			+ "</enterprise-beans></j2ee-ri-specific-information>");
		CTSEJBDeployer deployer = new CTSEJBDeployer(
			Host.fromName("127.0.0.1:8765").getSilvermaster(), new PvCommandLineDisplay());
		deployer.init(new DeploymentInfo(jar.getPath(), new String[] {rt.getPath()}));
		try {
			deployer.getDeploymentPlan();
			fail("no runtime entry for greeter.jar");
		} catch (AgoDeploymentException e) {
		}
	}
}
