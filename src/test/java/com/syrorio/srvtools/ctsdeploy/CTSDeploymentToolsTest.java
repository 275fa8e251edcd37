/*
 * Runs full deploy, list and undeploy cycles through CTSDeployment for an EAR, a WAR, an EJB jar
 * and a connector RAR. All tests share one AppServer on a free port. The last two tests run
 * CTSDeployment's main in a child JVM. setUp installs harness properties naming that server and an
 * H2 connector, points TEMP at a fresh directory, and selects the JDK compiler for generated bean
 * classes, then creates CTSDeployment. Archives are built with CTSDeploymentTest.zip; bytes()
 * reads files as ISO-8859-1 so nested archives and class files can be stored as string entries.
 * Each test undeploys what it deployed, so the isDeployed checks start from nothing.
 */
package com.syrorio.srvtools.ctsdeploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.cts.porting.DeploymentInfo;
import com.sun.cts.util.CTSPropertyManager;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.Preferences;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.appserver.AppServer;

/**
 * CTSDeployment deploys, lists and undeploys each kind of archive through the deployment tools
 * (DeployEAR, DeployWAR, DeployEJB, DeployRAR, Undeploy) against the application-server
 * stand-in, as the harness calls it; and its main deploys the EARs it is given.
 */
public class CTSDeploymentToolsTest {
	private static AppServer s_server;
	private static String s_host;
	private File m_dir;
	private CTSDeployment m_deployment;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the server choose a free port; s_host records it as host:port for every
		// property that needs it.
		s_server = new AppServer(0, null);
		s_host = "127.0.0.1:" + s_server.getPort();
	}

	@AfterClass
	public static void stopServer() {
		s_server.stop();
	}

	@Before
	public void setUp() throws Exception {
		m_dir = Files.createTempDirectory("ctstools").toFile();
		Properties props = new Properties();
		// deployment_host.1 feeds the client arguments. The connector_* properties, user1 and
		// password1 feed the connector pool.
		props.setProperty("deployment_host.1", s_host);
		props.setProperty("porting.cts.connector.xaDataSource.class", "org.h2.jdbcx.JdbcDataSource");
		props.setProperty("connector_connectionURL", "jdbc:h2:mem:whitebox");
		props.setProperty("connector_serverName", "127.0.0.1");
		props.setProperty("connector_portNumber", "9092");
		props.setProperty("user1", "sa");
		props.setProperty("password1", "sa");
		CTSPropertyManager.getCTSPropertyManager(props);
		// The child JVM started by main() receives the same TEMP through -DTEMP.
		System.setProperty("TEMP", m_dir.getPath());
		// the bean's generated classes are compiled with the JDK's compiler
		AgMetaData compiler = Preferences.getPreferences("COMPILER");
		compiler.setValue("COMPILER", "SunJavacInProc");
		// Points the compiler at CompilerOptions.meta from the test classpath; if that resource is
		// missing, getResource returns null and toURI throws.
		compiler.setValue("CompilerOptions",
			new File(getClass().getClassLoader().getResource("CompilerOptions.meta").toURI()).getPath());
		m_deployment = new CTSDeployment();
		m_deployment.init(new PrintWriter(new StringWriter()));
	}

	private File war() throws Exception {
		// Rewritten at the same path on every call: a web.xml and one page.
		return CTSDeploymentTest.zip(new File(m_dir, "hello.war"), new String[] {
			"WEB-INF/web.xml", "<web-app><display-name>hello</display-name></web-app>",
			"index.html", "<html><body>Hello</body></html>"});
	}

	private File runtime(String name, String content) throws Exception {
		return CTSDeploymentTest.text(new File(m_dir, name),
			"<j2ee-ri-specific-information>" + content + "</j2ee-ri-specific-information>");
	}

	private static String bytes(File f) throws Exception {
		// Reads raw bytes as ISO-8859-1, a one-to-one mapping for 0 to 255. zip writes with the
		// same charset, so the bytes survive the round trip.
		return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
	}

	/** An EAR of a web module and an application client module, with its runtime file. */
	private DeploymentInfo ear(String name) throws Exception {
		// Manifest lines end in CRLF, and the blank line closes the main section; Main-Class names
		// the client's entry class.
		File client = CTSDeploymentTest.zip(new File(m_dir, "client.jar"), new String[] {
			"META-INF/MANIFEST.MF", "Manifest-Version: 1.0\r\nMain-Class: client.Main\r\n\r\n",
			"META-INF/application-client.xml",
			"<application-client><display-name>client</display-name></application-client>"});
		// application.xml lists the web module with context root hello and the client.jar module.
		// Both nested archives are carried as ISO-8859-1 strings.
		File ear = CTSDeploymentTest.zip(new File(m_dir, name), new String[] {
			"META-INF/application.xml", "<application><display-name>web</display-name>"
			+ "<module><web><web-uri>hello.war</web-uri><context-root>hello</context-root></web></module>"
			+ "<module><java>client.jar</java></module></application>",
			"hello.war", bytes(war()), "client.jar", bytes(client)});
		// The runtime file is named after the EAR and has one entry per module-name.
		File rt = runtime(name + ".runtime.xml", "<web><module-name>hello.war</module-name>"
			+ "<context-root>hello</context-root></web><app-client><module-name>client.jar</module-name>"
			+ "</app-client>");
		DeploymentInfo info = new DeploymentInfo(ear.getPath(), new String[] {rt.getPath()});
		info.setProperty("deployment_host", s_host);
		return info;
	}

	private void deployListUndeploy(DeploymentInfo info) throws Exception {
		// Checking first that nothing is deployed shows that the later true comes from this deploy
		// and not from an earlier test.
		assertFalse(m_deployment.isDeployed(info));
		m_deployment.deploy(info);
		assertTrue(m_deployment.isDeployed(info));
		m_deployment.undeploy(info);
		assertFalse(m_deployment.isDeployed(info));
	}

	@Test
	public void deploysListsAndUndeploysAnEar() throws Exception {
		deployListUndeploy(ear("web.ear"));
	}

	@Test
	public void deploysListsAndUndeploysAWar() throws Exception {
		File rt = runtime("hello.war.runtime.xml",
			"<web><module-name>hello.war</module-name><context-root>hello</context-root></web>");
		DeploymentInfo info = new DeploymentInfo(war().getPath(), new String[] {rt.getPath()});
		info.setProperty("deployment_host", s_host);
		deployListUndeploy(info);
	}

	@Test
	public void deploysListsAndUndeploysAnEjbJar() throws Exception {
		File src = new File(m_dir, "src/greeter");
		src.mkdirs();
		CTSDeploymentTest.text(new File(src, "Greeter.java"), "package greeter; public interface Greeter"
			+ " extends javax.ejb.EJBObject { String greet(String name) throws java.rmi.RemoteException; }");
		CTSDeploymentTest.text(new File(src, "GreeterHome.java"), "package greeter; public interface GreeterHome"
			+ " extends javax.ejb.EJBHome { Greeter create() throws javax.ejb.CreateException,"
			+ " java.rmi.RemoteException; }");
		CTSDeploymentTest.text(new File(src, "GreeterBean.java"), "package greeter; public class GreeterBean"
			+ " implements javax.ejb.SessionBean { public void ejbCreate() {}"
			+ " public String greet(String name) { return \"Hello, \" + name; }"
			+ " public void setSessionContext(javax.ejb.SessionContext c) {} public void ejbRemove() {}"
			+ " public void ejbActivate() {} public void ejbPassivate() {} }");
		File classes = new File(m_dir, "classes");
		classes.mkdirs();
		// The sources compile against this JVM's class path, which must provide javax.ejb; run
		// returns 0 on success.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-d", classes.getPath(),
			"-cp", System.getProperty("java.class.path"), new File(src, "Greeter.java").getPath(),
			new File(src, "GreeterHome.java").getPath(), new File(src, "GreeterBean.java").getPath()));
		String[] names = {"Greeter", "GreeterHome", "GreeterBean"};
		List entries = new ArrayList();
		entries.add("META-INF/ejb-jar.xml");
		// The DOCTYPE selects the EJB 2.0 descriptor. Greeter is a stateless session bean with
		// container-managed transactions, and its home, remote and bean class match the compiled
		// sources.
		entries.add("<!DOCTYPE ejb-jar PUBLIC \"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 2.0//EN\""
			+ " \"http://java.sun.com/dtd/ejb-jar_2_0.dtd\"><ejb-jar><enterprise-beans><session><ejb-name>Greeter</ejb-name>"
			+ "<home>greeter.GreeterHome</home><remote>greeter.Greeter</remote>"
			+ "<ejb-class>greeter.GreeterBean</ejb-class><session-type>Stateless</session-type>"
			+ "<transaction-type>Container</transaction-type></session></enterprise-beans></ejb-jar>");
		// Each class is stored under its package path greeter/ as name/content pairs, the layout
		// zip expects.
		for (int i = 0; i < names.length; i++) {
			entries.add("greeter/" + names[i] + ".class");
			entries.add(bytes(new File(classes, "greeter/" + names[i] + ".class")));
		}
		File jar = CTSDeploymentTest.zip(new File(m_dir, "greeter.jar"), (String[])entries.toArray(new String[0]));
		// Maps ejb-name Greeter to JNDI name GreeterBean for module greeter.jar.
		File rt = runtime("greeter.jar.runtime.xml", "<enterprise-beans><module-name>greeter.jar</module-name>"
			+ "<ejb><ejb-name>Greeter</ejb-name><jndi-name>GreeterBean</jndi-name></ejb></enterprise-beans>");
		DeploymentInfo info = new DeploymentInfo(jar.getPath(), new String[] {rt.getPath()});
		info.setProperty("deployment_host", s_host);
		deployListUndeploy(info);
	}

	@Test
	public void deploysListsAndUndeploysAConnector() throws Exception {
		File jar = CTSDeploymentTest.zip(new File(m_dir, "whitebox.jar"), new String[] {"example/README", "whitebox"});
		// The RAR nests a jar and an ra.xml declaring the factory and connection classes,
		// NoTransaction, and no reauthentication.
		File rar = CTSDeploymentTest.zip(new File(m_dir, "whitebox.rar"), new String[] {"whitebox.jar", bytes(jar),
			"META-INF/ra.xml", "<connector><display-name>whitebox</display-name><resourceadapter>"
			+ "<managedconnectionfactory-class>example.Factory</managedconnectionfactory-class>"
			+ "<connectionfactory-interface>javax.sql.DataSource</connectionfactory-interface>"
			+ "<connectionfactory-impl-class>example.DataSource</connectionfactory-impl-class>"
			+ "<connection-interface>java.sql.Connection</connection-interface>"
			+ "<connection-impl-class>example.Connection</connection-impl-class>"
			+ "<transaction-support>NoTransaction</transaction-support>"
			+ "<reauthentication-support>false</reauthentication-support></resourceadapter></connector>"});
		Properties p = new Properties();
		p.setProperty("rar_file", rar.getPath());
		p.setProperty("deployment_host", s_host);
		// Connectors are driven by a Properties object with rar_file and deployment_host rather
		// than by a DeploymentInfo.
		assertFalse(m_deployment.isConnectorDeployed(p));
		m_deployment.deployConnector(p);
		assertTrue(m_deployment.isConnectorDeployed(p));
		m_deployment.undeployConnector(p);
		assertFalse(m_deployment.isConnectorDeployed(p));
	}

	/** Runs CTSDeployment's main in a JVM of its own (it ends with System.exit). */
	private Process main(String[] args) throws Exception {
		List cmd = new ArrayList();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		// Of this JVM's options, only -Xbootclasspath/a: entries are copied; the class path is
		// passed separately below.
		for (Iterator it = ManagementFactory.getRuntimeMXBean().getInputArguments().iterator(); it.hasNext();) {
			String arg = (String)it.next();
			if (arg.startsWith("-Xbootclasspath/a:"))
				cmd.add(arg);
		}
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add("-DTEMP=" + m_dir.getPath());
		// Both host properties are passed as system properties, because the child reads its own
		// settings rather than the ones installed here.
		cmd.add("-Ddeployment_host.1=" + s_host);
		cmd.add("-Ddeployment_host=" + s_host);
		cmd.add(CTSDeployment.class.getName());
		for (int i = 0; i < args.length; i++)
			cmd.add(args[i]);
		// The working directory is the test directory. stderr is merged into stdout so that one
		// stream holds all output.
		return new ProcessBuilder(cmd).directory(m_dir).redirectErrorStream(true).start();
	}

	@Test
	public void mainDeploysTheEarsItIsGiven() throws Exception {
		DeploymentInfo info = ear("main.ear");
		// Arguments are the EAR file followed by its runtime file.
		Process p = main(new String[] {info.getEarFile(), info.getRuntimeFiles()[0]});
		// Reading all output before waitFor keeps the child from blocking on a full pipe.
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(out, 0, p.waitFor());
		// The client arguments printed by main use "." as SS_ROOT and the host passed on the
		// command line.
		assertTrue(out, out.contains("Client args are -SS_ROOT=. -SS_J2EE " + s_host + " Silvermaster"));
		// This JVM sees the child's deployment through the shared server, then undeploys it so
		// later tests start empty.
		assertTrue(m_deployment.isDeployed(info));
		m_deployment.undeploy(info);
	}

	@Test
	public void mainRefusesAnEarWithoutRuntimeFile() throws Exception {
		DeploymentInfo info = ear("refused.ear");
		// The second argument is an .ear path, not a runtime file. main therefore refuses, exits
		// with status 1 and deploys nothing.
		Process p = main(new String[] {info.getEarFile(), new File(m_dir, "other.ear").getPath()});
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(out, 1, p.waitFor());
		assertTrue(out, out.contains("Must have at least one runtime file per ear"));
		assertFalse(m_deployment.isDeployed(info));
	}
}
