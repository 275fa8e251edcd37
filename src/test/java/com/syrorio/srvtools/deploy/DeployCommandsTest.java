/*
 * Builds sample archives once with the examples/deploy/make-archives script and starts an
 * AppServer on a free port. It then runs the deploy, validate, undeploy and connector-pool
 * commands through AgoCommandLineProcessor against the Silvermaster database. run turns a command
 * into the tool's word list, resolves archive and plan names into the shared temporary directory
 * and captures what the command prints; entries and the deployment target read back what the
 * server holds. Archives, plans and server are shared by all tests, so what one test deploys stays
 * on the server unless it undeploys it. Several tests derive altered archives or plans from the
 * samples to provoke one specific refusal.
 */
package com.syrorio.srvtools.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.FileMessageDisplay;
import com.syrorio.rt.util.Preferences;
import com.syrorio.srvtools.deploy.ear.AgoEARDeployInfo;
import com.syrorio.srvtools.deploy.ear.AgoEARDeployer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.appserver.AppServer;

/**
 * The deployment commands, run through the command tool on the sample archives of
 * examples/deploy/make-archives against the application-server stand-in; then the faults
 * they refuse.
 */
public class DeployCommandsTest
{
	/**
	 * State shared by all tests: the server, its base URL, the directory of built archives and a
	 * deployment target on the Silvermaster database.
	 */
	private static AppServer s_server;
	private static String s_url;
	private static File s_dir;
	private static AgoSilverServerDeploymentTarget s_target;

	@BeforeClass
	public static void setUp() throws Exception
	{
		s_dir = Files.createTempDirectory("deploycmds").toFile();
		// The sample's sources compile against the EJB, connector, servlet and RMI-IIOP APIs.
		String cp = codeSource(javax.ejb.EJBObject.class) + File.pathSeparator + codeSource(javax.servlet.http.HttpServlet.class)
			+ File.pathSeparator + codeSource(javax.rmi.PortableRemoteObject.class);
		// The script is given the output directory as its argument and the API classpath in
		// DEPLOY_CP.
		ProcessBuilder pb = new ProcessBuilder("sh", new File("examples/deploy/make-archives").getAbsolutePath(), s_dir.getPath());
		pb.environment().put("DEPLOY_CP", cp);
		// The running JDK's bin directory is put first on PATH, so the script's Java tools come
		// from the same JDK as the test.
		pb.environment().put("PATH", System.getProperty("java.home") + "/bin" + File.pathSeparator + System.getenv("PATH"));
		Process p = pb.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		// Output and errors are merged, and the whole output becomes the assertion message when
		// the script exits nonzero.
		assertEquals(out, 0, p.waitFor());

		AgMetaData compiler = Preferences.getPreferences("COMPILER");
		// Compilation uses the in-process compiler setting, with options from the
		// CompilerOptions.meta resource on the test classpath.
		compiler.setValue("COMPILER", "SunJavacInProc");
		compiler.setValue("CompilerOptions",
			new File(DeployCommandsTest.class.getClassLoader().getResource("CompilerOptions.meta").toURI()).getPath());

		// A port of 0 is passed and the actual port is read back with getPort to build the URLs.
		s_server = new AppServer(0, null);
		s_url = "http://127.0.0.1:" + s_server.getPort();
		s_target = new AgoSilverServerDeploymentTarget(s_url + "/Silvermaster");
	}

	@AfterClass
	public static void tearDown()
	{
		s_server.stop();
		delete(s_dir);
	}

	@Test
	public void deploysAnEjbJarWithItsGeneratedContainerClasses() throws Exception
	{
		// Status 0 means the command succeeded; the EJB jar's stored object is expected to have
		// type 2.
		assertEquals(0, run("DeployEJB", "shop.jar -f shop.plan.xml").status);
		assertEquals(2, s_target.getDeployedObjectType(AGC.getJarObjectsPath() + "shop_jar"));
		List names = entries(AGC.getJarsPath() + "shop_jar_EJB/shop.jar");
		// Prefixes of the container classes expected among the deployed jar's entries; contains
		// matches by prefix because the generated names continue past them.
		String[] generated = { "CustomerPMImpl", "ProductPMImpl", "CustomerLocalHomeImpl", "OrderLocalComponentImpl",
			"CartLocalHomeImpl", "GreeterRemoteHomeImpl", "GreeterRemoteComponentImpl", "ProductRemoteHomeImpl" };
		for (int i = 0; i < generated.length; i++)
			assertTrue(generated[i] + " in " + names, contains(names, "com/syrorio/gen/ejb/shop/" + generated[i]));
		// The RMI-IIOP stub for the remote home must be in the jar as well.
		assertTrue(names.toString(), names.contains("shop/_GreeterHome_Stub.class"));
	}

	@Test
	public void validatesAnEjbJarAndItsPlan() throws Exception
	{
		Run r = run("ValidateEJB", "shop.jar shop.plan.xml");
		assertTrue(r.out, r.out.contains("EJB validation passed."));
	}

	@Test
	public void deploysAWar() throws Exception
	{
		assertEquals(0, run("DeployWAR", "shop.war -f shop-web.plan.xml").status);
		// The WAR's object is expected to have type 3, and its classes jar must hold both the
		// compiled servlet and a class generated from index.jsp.
		assertEquals(3, s_target.getDeployedObjectType(AGC.getJarObjectsPath() + "shop_war"));
		List names = entries(AGC.getJarsPath() + "shop_war_WAR/shop-classes.jar");
		assertTrue(names.toString(), names.contains("web/HelloServlet.class") && contains(names, "com/syrorio/gen/jsp/index_jsp"));
	}

	@Test
	public void deploysAClientArchive() throws Exception
	{
		assertEquals(0, run("DeployCAR", "shop-client.jar -f shop-client.plan.xml").status);
		// A client archive's object is stored under its client name, ShopClient, with type 1.
		assertEquals(1, s_target.getDeployedObjectType(AGC.getJarObjectsPath() + "ShopClient"));
		assertTrue(entries(AGC.getJarsPath() + "shop-client.jar").contains("client/ShopClient.class"));
	}

	@Test
	public void deploysAndUndeploysAResourceAdapter() throws Exception
	{
		String object = AGC.getJarObjectsPath() + "echo.rar";
		assertEquals(0, run("DeployRAR", "echo.rar -f echo.plan.xml").status);
		assertEquals(4, s_target.getDeployedObjectType(object));
		// Deploying the adapter also stores a second jar, rar_echo-echo-ra.jar, which undeploy
		// must remove too.
		assertTrue(s_target.isDeployed(AGC.getJarsPath() + "rar_echo-echo-ra.jar"));
		// a connector pool on the deployed adapter, and none once it is undeployed
		assertEquals(0, run("AddCP", "ConnPool -C -r EchoAdapter -A u -W p").status);
		// ListCP gets no further arguments; the trailing space of its line leaves an empty word
		// that String.split drops.
		assertTrue(run("ListCP", "").out.contains("ConnPool"));

		assertEquals(0, run("UndeployRAR", "echo.rar").status);
		assertFalse(s_target.isDeployed(object));
		assertFalse(s_target.isDeployed(AGC.getJarsPath() + "rar_echo-echo-ra.jar"));
		try {
			run("AddCP", "ConnPool2 -C -r EchoAdapter -A u -W p");
			fail("a pool was added on an adapter no longer deployed");
		} catch (AgoUnrecoverableSystemException e) {
			// This refusal comes as AgoUnrecoverableSystemException, which run does not catch, so
			// it reaches the test; its message starts with Resources#310.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Resources#310"));
		}
	}

	@Test
	public void deploysAPoolOfAPlanWithoutUserOrPropertiesWithTheAdapterDefaults() throws Exception
	{
		// quiet.rar is echo.rar under a new name, deployed as QuietAdapter with a plan whose pool
		// has no user and no properties.
		Files.copy(new File(s_dir, "echo.rar").toPath(), new File(s_dir, "quiet.rar").toPath());
		Files.write(new File(s_dir, "quiet.plan.xml").toPath(), ("<?xml version=\"1.0\"?>\n<!DOCTYPE rarJarOptions SYSTEM \"deploy-rar_1_0.dtd\">\n"
			+ "<rarJarOptions><rarJar><rarJarName>quiet.rar</rarJarName><resourceAdapterName>QuietAdapter</resourceAdapterName>"
			+ "<connectionPoolList><connectionPool><poolName>QuietPool</poolName></connectionPool></connectionPoolList></rarJar></rarJarOptions>\n")
				.getBytes(StandardCharsets.UTF_8));
		assertEquals(0, run("DeployRAR", "quiet.rar -f quiet.plan.xml").status);
		AgMetaData rar = (AgMetaData) s_target.getDeployedObject(AGC.getJarObjectsPath() + "quiet.rar");
		Map pool = (Map) ((List) rar.getProperty("PoolsConfigurationProperties")).get(0);
		// The pool's connection factory properties are expected to fall back to the adapter's
		// default Prefix, echo:.
		assertEquals("echo:", ((Properties) pool.get("ManagedConnectionFactoryConfigurationProperties")).get("Prefix"));
	}

	@Test
	public void deploysAWarWithAJspFileServletAndEjbInterfacesInALibraryJar() throws Exception
	{
		ZipFile ejb = new ZipFile(new File(s_dir, "shop.jar"));
		ByteArrayOutputStream lib = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(lib);
		// A library jar holding only Greeter's remote and home interfaces, copied out of shop.jar.
		for (String name : new String[] { "shop/Greeter.class", "shop/GreeterHome.class" }) {
			out.putNextEntry(new ZipEntry(name));
			out.write(ejb.getInputStream(ejb.getEntry(name)).readAllBytes());
		}
		out.close();
		ejb.close();
		ZipFile war = new ZipFile(new File(s_dir, "shop.war"));
		String web = new String(war.getInputStream(war.getEntry("WEB-INF/web.xml")).readAllBytes(), StandardCharsets.UTF_8);
		byte[] jsp = war.getInputStream(war.getEntry("index.jsp")).readAllBytes();
		war.close();
		// lib.war is shop.war with the library jar under WEB-INF/lib and a servlet declared by
		// jsp-file page.jspf, whose content is index.jsp's; the servlet element is inserted before
		// the servlet mappings of web.xml.
		copyAdding(new File(s_dir, "shop.war"), new File(s_dir, "lib.war"), new String[] { "WEB-INF/web.xml", "page.jspf", "WEB-INF/lib/greeter.jar" },
			new byte[][] { web.replace("<servlet-mapping>", "<servlet><servlet-name>page</servlet-name><jsp-file>/page.jspf</jsp-file></servlet>\n  <servlet-mapping>")
				.getBytes(StandardCharsets.UTF_8), jsp, lib.toByteArray() });
		String plan = new String(Files.readAllBytes(new File(s_dir, "shop-web.plan.xml").toPath()), StandardCharsets.UTF_8);
		// The web plan is reused, with the archive name and the el value changed from shop to lib.
		Files.write(new File(s_dir, "lib-web.plan.xml").toPath(), plan.replace("shop.war", "lib.war").replace("<el>shop</el>", "<el>lib</el>")
			.getBytes(StandardCharsets.UTF_8));

		assertEquals(0, run("DeployWAR", "lib.war -f lib-web.plan.xml").status);
		AgMetaData meta = (AgMetaData) s_target.getDeployedObject(AGC.getJarObjectsPath() + "lib_war");
		// The jsp-file servlet's class is expected to be generated with the prefix
		// com.syrorio.gen.jsp.page_jspf_.
		String servlet = meta.findChild("WarServlet", "Name", "page").getStringValue("WarServletClass");
		assertTrue(meta.toString(), servlet != null && servlet.startsWith("com.syrorio.gen.jsp.page_jspf_"));
		List names = entries(AGC.getJarsPath() + "lib_war_WAR/lib-classes.jar");
		// The GreeterHome stub is expected even though its interfaces come only from a jar in
		// WEB-INF/lib.
		assertTrue(names.toString(), names.contains("shop/_GreeterHome_Stub.class"));
	}

	@Test
	public void failedPartialRedeployOfAnEarLeavesItsOtherModules() throws Exception
	{
		// The whole EAR is deployed first, with -o, so its modules are already on the server
		// before the partial redeploy.
		assertEquals(0, run("DeployEAR", "shop.ear -f shop-ear.plan.xml -o").status);
		// the server refuses the web module's object
		AgoSilverServerDeploymentTarget refusing = new AgoSilverServerDeploymentTarget(s_url + "/Silvermaster") {
			public void deploy(String location, AgMetaData meta, String mimeType) throws AgoDeploymentException
			{
				if (location.endsWith("/shop_war"))
					throw new AgoDeploymentException("refused");
				super.deploy(location, meta, mimeType);
			}
		};
		AgoEARDeployer deployer = new AgoEARDeployer(new FileMessageDisplay());
		try {
			// The deploy info uses the refusing target and passes shop.war, the module whose
			// upload that target rejects.
			deployer.init(new AgoEARDeployInfo(refusing, new File(s_dir, "shop.ear"), new File(s_dir, "shop-ear.plan.xml"), "shop.war", null,
				null, 0, true, false, false));
			deployer.setClasspath(null);
			deployer.setClassLoader(null);
			// The deployer's steps are called one by one here, so the refusal surfaces from deploy
			// and cleanup can be called after it.
			deployer.validate();
			deployer.resolve(null, null);
			deployer.codegen();
			deployer.compile();
			deployer.createDeploymentObjects();
			try {
				deployer.deploy();
				fail("the web module was refused");
			} catch (AgoDeploymentException e) {
				deployer.cleanup();
			}
			// After cleanup, the application object, its EJB module object and the module's jar
			// must all still be on the server.
			assertTrue(s_target.isDeployed(AGC.getJarObjectsPath() + "ShopApp"));
			assertTrue(s_target.isDeployed(AGC.getJarObjectsPath() + "ShopApp_modules/shop_jar"));
			assertTrue(s_target.isDeployed(AGC.getJarsPath() + "ShopApp_modules/shop.jar"));
		} finally {
			// In finally, ShopApp and its client object are undeployed whatever the outcome, so
			// later tests do not find this EAR on the server.
			run("UndeployEAR", "ShopApp");
			s_target.undeploy(AGC.getJarObjectsPath() + "ShopAppClient");
		}
	}

	@Test
	public void validatesAnEarAndItsModules() throws Exception
	{
		Run r = run("ValidateEAR", "shop.ear shop-ear.plan.xml");
		assertTrue(r.out, r.out.contains("EAR validation passed."));
	}

	@Test
	public void deploysAndUndeploysAnEarWithItsModules() throws Exception
	{
		String object = AGC.getJarObjectsPath() + "ShopApp";
		String modules = AGC.getJarObjectsPath() + "ShopApp_modules/";
		assertEquals(0, run("DeployEAR", "shop.ear -f shop-ear.plan.xml").status);
		// The expected type codes are 5 for the application and 2, 3 and 4 for its EJB, web and
		// connector modules under ShopApp_modules; the client is stored apart as ShopAppClient
		// with 1.
		assertEquals(5, s_target.getDeployedObjectType(object));
		assertEquals(2, s_target.getDeployedObjectType(modules + "shop_jar"));
		assertEquals(3, s_target.getDeployedObjectType(modules + "shop_war"));
		assertEquals(4, s_target.getDeployedObjectType(modules + "echo.rar"));
		assertEquals(1, s_target.getDeployedObjectType(AGC.getJarObjectsPath() + "ShopAppClient"));

		// UndeployEAR with ShopApp must remove the application, its modules and the separate
		// client object.
		assertEquals(0, run("UndeployEAR", "ShopApp").status);
		assertFalse(s_target.isDeployed(object));
		assertFalse(s_target.isDeployed(modules + "shop_jar"));
		assertFalse(s_target.isDeployed(AGC.getJarObjectsPath() + "ShopAppClient"));
	}

	@Test
	public void planNamingAnUnknownBeanIsRefusedWithItsReason() throws Exception
	{
		Run r = run("DeployEJB", "shop.jar -f bad.plan.xml -o");
		assertNotEquals(0, r.status);
		// The printed output must carry EJBResources#21 with Basket, the bean the plan names that
		// the jar does not have.
		assertTrue(r.out, r.out.contains("EJBResources#21: Basket"));
	}

	@Test
	public void validatorsRefuseABrokenRuleOrAnUndeclaredPlanElement() throws Exception
	{
		// The key field id is a java.lang.Integer, not the java.lang.Long the descriptor names.
		File jar = new File(s_dir, "badkey.jar");
		// Customer's prim-key-class is changed from Integer to Long in a copy of shop.jar; the
		// surrounding lines make the match unique to Customer.
		copyReplacing(new File(s_dir, "shop.jar"), jar, "META-INF/ejb-jar.xml",
			"<prim-key-class>java.lang.Integer</prim-key-class>\n      <reentrant>False</reentrant>\n      <cmp-version>2.x</cmp-version>\n      <abstract-schema-name>Customer",
			"<prim-key-class>java.lang.Long</prim-key-class>\n      <reentrant>False</reentrant>\n      <cmp-version>2.x</cmp-version>\n      <abstract-schema-name>Customer");
		Run r = run("ValidateEJB", "badkey.jar shop.plan.xml");
		// The validator reports rule 58 on the id field with the declared Long type, and the
		// overall result is failed.
		assertTrue(r.out, r.out.contains("-E- ValidatorRsrc#58: id, java.lang.Long") && r.out.contains("EJB validation failed."));

		String plan = new String(Files.readAllBytes(new File(s_dir, "shop.plan.xml").toPath()), StandardCharsets.UTF_8);
		// Misspelling the element as beanJNDIname breaks the plan's DTD, so the deploy fails with
		// the parser's message and a nonzero status.
		Files.write(new File(s_dir, "typo.plan.xml").toPath(),
			plan.replace("<beanJNDIName>ejb/Greeter", "<beanJNDIname>ejb/Greeter").replace("Greeter</beanJNDIName>", "Greeter</beanJNDIname>")
				.getBytes(StandardCharsets.UTF_8));
		r = run("DeployEJB", "shop.jar -f typo.plan.xml -o");
		assertNotEquals(0, r.status);
		assertTrue(r.out, r.out.contains("Element type \"beanJNDIname\" must be declared"));
	}

	@Test
	public void messageBeanOnMessageWithoutMethodParamsTakesOnlyRequiredOrNotSupported() throws Exception
	{
		File src = new File(s_dir, "mdb/bar/TallyBean.java");
		src.getParentFile().mkdirs();
		// A message bean whose onMessage gets the Supports attribute from a container-transaction
		// that has no method-params.
		Files.write(src.toPath(), ("package bar;\npublic class TallyBean implements javax.ejb.MessageDrivenBean, javax.jms.MessageListener {\n"
			+ "public void setMessageDrivenContext(javax.ejb.MessageDrivenContext c) {}\npublic void ejbCreate() {}\n"
			+ "public void ejbRemove() {}\npublic void onMessage(javax.jms.Message m) {}\n}\n").getBytes(StandardCharsets.UTF_8));
		// Compiled with the system Java compiler against the EJB and JMS API jars; 0 is its
		// success status.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
			codeSource(javax.ejb.MessageDrivenBean.class) + File.pathSeparator + codeSource(javax.jms.Message.class), src.getPath()));
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(s_dir, "tally.jar")));
		try {
			out.putNextEntry(new ZipEntry("bar/TallyBean.class"));
			out.write(Files.readAllBytes(new File(src.getParentFile(), "TallyBean.class").toPath()));
			out.putNextEntry(new ZipEntry("META-INF/ejb-jar.xml"));
			out.write(("<?xml version=\"1.0\"?>\n<!DOCTYPE ejb-jar PUBLIC \"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 2.0//EN\" "
				+ "\"http://java.sun.com/dtd/ejb-jar_2_0.dtd\">\n<ejb-jar><enterprise-beans><message-driven><ejb-name>Tally</ejb-name>"
				+ "<ejb-class>bar.TallyBean</ejb-class><transaction-type>Container</transaction-type></message-driven></enterprise-beans>"
				+ "<assembly-descriptor><container-transaction><method><ejb-name>Tally</ejb-name><method-name>onMessage</method-name></method>"
				+ "<trans-attribute>Supports</trans-attribute></container-transaction></assembly-descriptor></ejb-jar>\n").getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
		Files.write(new File(s_dir, "tally.plan.xml").toPath(), ("<?xml version=\"1.0\"?>\n<!DOCTYPE ejbJarOptions SYSTEM \"deploy-ejb_2_0.dtd\">\n"
			+ "<ejbJarOptions><ejbJar><ejbJarName>tally.jar</ejbJarName><beansList><message><bean><beanName>Tally</beanName></bean>"
			+ "<destinationName>queues/tally</destinationName></message></beansList></ejbJar></ejbJarOptions>\n").getBytes(StandardCharsets.UTF_8));

		Run r = run("ValidateEJB", "tally.jar tally.plan.xml");
		// Rule 52, naming Supports and onMessage(, shows Supports is refused for onMessage.
		assertTrue(r.out, r.out.contains("-E- ValidatorRsrc#52: Supports, onMessage(") && r.out.contains("EJB validation failed."));
	}

	/**
	 * The status and the printed output of a command run on the test server's master database
	 * (a deployment exception the command throws counts as printed, with status -1).
	 */
	private static class Run
	{
		int status;
		String out;
	}

	/**
	 * Builds the command line by kind. Validate commands take only their arguments, the pool
	 * commands ending in CP take the server URL first, and the others take the URL and the
	 * database name Silvermaster. For example, DeployEJB with shop.jar -f shop.plan.xml becomes
	 * DeployEJB, the URL, Silvermaster, the path of shop.jar in s_dir, -f and the path of
	 * shop.plan.xml.
	 */
	private static Run run(String command, String args) throws Exception
	{
		String line = command.startsWith("Validate") ? command + " " + args
			: command.endsWith("CP") ? command + " " + s_url + " " + args
			: command + " " + s_url + " Silvermaster " + args;
		List words = new ArrayList();
		String[] parts = line.split(" ");
		for (int i = 0; i < parts.length; i++)
			words.add(parts[i].endsWith(".jar") || parts[i].endsWith(".xml") || parts[i].endsWith(".war")
				|| parts[i].endsWith(".ear") || parts[i].endsWith(".rar") ? new File(s_dir, parts[i]).getPath() : parts[i]);
		// Undeploy commands name a deployed object, not a file, so the last word goes back to its
		// bare form; echo.rar stays echo.rar.
		if (command.startsWith("Undeploy"))
			words.set(words.size() - 1, parts[parts.length - 1]);
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		Run r = new Run();
		// System.out is swapped for a buffer during the command and restored in finally, also when
		// an exception other than AgoDeploymentException leaves run.
		System.setOut(new PrintStream(buf, true));
		try {
			r.status = AgoCommandLineProcessor.processCommandStandAloneWithStatus((String[]) words.toArray(new String[words.size()]));
		} catch (AgoDeploymentException e) {
			// the command tool's main shows it and ends with a failure status
			r.status = -1;
			// Printing the exception into the buffer lets tests search its message in out, as with
			// the tool's own output.
			System.out.println(e);
		} finally {
			System.setOut(old);
		}
		r.out = buf.toString();
		return r;
	}

	/** The entries of a jar the server holds. */
	private static List entries(String location) throws Exception
	{
		List names = new ArrayList();
		// The jar is read over HTTP from the Silvermaster path of location, entry by entry, so
		// names keep the jar's own order.
		InputStream in = new URL(s_url + "/Silvermaster/" + location).openStream();
		try {
			ZipInputStream zin = new ZipInputStream(in);
			for (ZipEntry e = zin.getNextEntry(); e != null; e = zin.getNextEntry())
				names.add(e.getName());
		} finally {
			in.close();
		}
		return names;
	}

	/**
	 * True when any name starts with prefix, for generated classes whose full names are not fixed.
	 */
	private static boolean contains(List names, String prefix)
	{
		for (int i = 0; i < names.size(); i++)
			if (((String) names.get(i)).startsWith(prefix))
				return true;
		return false;
	}

	private static void copyReplacing(File from, File to, String entry, String text, String by) throws Exception
	{
		ZipFile zf = new ZipFile(from);
		String s = new String(zf.getInputStream(zf.getEntry(entry)).readAllBytes(), StandardCharsets.UTF_8);
		zf.close();
		// Asserting that the text is there stops a replacement that matched nothing from passing
		// as a changed copy.
		assertTrue(s.contains(text));
		copyAdding(from, to, new String[] { entry }, new byte[][] { s.replace(text, by).getBytes(StandardCharsets.UTF_8) });
	}

	/** Copies a jar, putting the given entries in place of those of the same names or after them. */
	private static void copyAdding(File from, File to, String[] names, byte[][] data) throws Exception
	{
		List added = Arrays.asList(names);
		ZipFile zf = new ZipFile(from);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(to));
		try {
			for (java.util.Enumeration en = zf.entries(); en.hasMoreElements();) {
				ZipEntry e = (ZipEntry) en.nextElement();
				// Entries being replaced are skipped here and written after all the others, so a
				// replaced entry moves to the end.
				if (added.contains(e.getName()))
					continue;
				// A fresh ZipEntry, rather than the source's, lets the output stream work out the
				// sizes of the copied data.
				out.putNextEntry(new ZipEntry(e.getName()));
				out.write(zf.getInputStream(e).readAllBytes());
			}
			for (int i = 0; i < names.length; i++) {
				out.putNextEntry(new ZipEntry(names[i]));
				out.write(data[i]);
			}
		} finally {
			out.close();
			zf.close();
		}
	}

	private static String codeSource(Class c) throws Exception
	{
		// The jar or directory the class was loaded from, used to build classpaths.
		return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	private static void delete(File f)
	{
		// listFiles returns null for a plain file, which ends the recursion; a directory's
		// contents are deleted before the directory.
		File[] list = f.listFiles();
		for (int i = 0; list != null && i < list.length; i++)
			delete(list[i]);
		f.delete();
	}
}
