package com.syrorio.srv.ejb2.example;

import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import standin.appserver.AppServer;

/**
 * Deploys the example's EJB jars as a server is given them: it compiles the beans' own sources
 * (resources beside this class, beans/*.java) into a jar with their ejb-jar.xml, has the
 * project's deployer deploy it with its deployment plan (the command DeployEJB for EJB 2 beans,
 * DeployEJB11 for EJB 1.1 beans) to the application-server stand-in started in this process, and
 * takes back what the server keeps: the deployed jars, with the container classes the deployer
 * generated, and the runtime metadata (EJBRuntimeInfo) that the containers read (EjbHost.deploy).
 */
public class ExampleDeployer
{
	/** The EJB 2 session beans Hello and Counter and the message-driven bean Echo. */
	public static final Kind SESSION = new Kind("session", false, "example-beans",
		new String[] { "HelloLocalHome", "HelloLocal", "HelloBean", "CounterLocalHome", "CounterLocal", "CounterBean",
			"CounterHome", "Counter", "EchoBean" });

	/** The EJB 2 CMP entity beans Employee and Project and their relations. */
	public static final Kind ENTITY = new Kind("entity", false, "example-entities",
		new String[] { "EmployeeLocalHome", "EmployeeLocal", "EmployeeBean", "ProjectLocalHome", "ProjectLocal", "ProjectBean" });

	/** The EJB 1.1 stateless session bean Greeter. */
	public static final Kind GREETER = new Kind("greeter", true, "example-greeter", new String[] { "GreeterHome", "Greeter", "GreeterBean" });

	/** The EJB 1.1 CMP entity bean Item, with a finder findByName. */
	public static final Kind ITEM = new Kind("item", true, "example-item", new String[] { "ItemHome", "Item", "ItemBean" });

	/** A jar of the example: its bean sources, ejb-jar.xml and deployment plan (beans/NAME-ejb-jar.xml, beans/NAME-plan.*). */
	public static class Kind
	{
		final String m_name;
		final boolean m_ejb11;
		final String m_jar;
		final String[] m_sources;

		Kind(String name, boolean ejb11, String jar, String[] sources)
		{
			m_name = name;
			m_ejb11 = ejb11;
			m_jar = jar;
			m_sources = sources;
		}
	}

	/** What was deployed: the jars the server keeps and the runtime metadata of the beans. */
	public static class Deployed
	{
		public final File[] jars;
		public final AgMetaData runtimeInfo;

		Deployed(File[] jars, AgMetaData runtimeInfo)
		{
			this.jars = jars;
			this.runtimeInfo = runtimeInfo;
		}
	}

	/** The database of the stand-in that the beans are deployed to. */
	private static final String DATABASE = "Silvermaster";

	/** The database of the stand-in that addDatabase adds. */
	private static final String TABLES_DATABASE = "Example";

	/**
	 * EJB 1.1 beans go to DATABASE until addDatabase succeeds, and to TABLES_DATABASE after that.
	 */
	private String m_ejb11Database = DATABASE;

	private final AppServer m_server;
	private final String m_url;

	/**
	 * Starts the stand-in on a free port of 127.0.0.1, and has the deployers compile with the
	 * JDK's compiler in this process.
	 */
	public ExampleDeployer() throws Exception
	{
		AgMetaData compiler = Preferences.getPreferences("COMPILER");
		compiler.setValue("COMPILER", "SunJavacInProc");
		// CompilerOptions.meta must be a plain file on the class path: new File(URI) rejects a URI
		// that is not "file:", such as one inside a jar.
		compiler.setValue("CompilerOptions", new File(ExampleDeployer.class.getClassLoader().getResource("CompilerOptions.meta").toURI()).getPath());
		m_server = new AppServer(0, null);
		m_url = "http://127.0.0.1:" + m_server.getPort();
	}

	/**
	 * Adds to the stand-in the database at the JDBC URL (the EJB 1.1 deployer reads the columns
	 * of a CMP bean's table from there); the EJB 1.1 beans are deployed to it from then on.
	 */
	public void addDatabase(String jdbcURL, String user, String password, File dir) throws Exception
	{
		dir.mkdirs();
		File desc = new File(dir, "database.meta");
		AgMetaData add = new AgMetaData("AddDatabase");
		AgMetaData options = add.addChild(new AgMetaData("MainDatabase")).addChild(new AgMetaData("ConnectionOptions"));
		options.setValue("DatabaseName", TABLES_DATABASE);
		options.setValue("Username", user);
		options.setValue("Password", password);
		// the stand-in's data source keys are the names of the JDBC drivers
		options.setValue("LDSKey", DriverManager.getDriver(jdbcURL).getClass().getName());
		options.addChild(new AgMetaData("OtherDriver")).setValue("JDBC_URL", jdbcURL);
		Files.write(desc.toPath(), MetaDataStreamer.toText(add, null).getBytes("UTF-8"));
		// run throws when AddDatabase fails, so the switch below happens only after the database
		// has been added.
		run("AddDatabase " + m_url + " -f " + desc.getPath(), "AddDatabase");
		m_ejb11Database = TABLES_DATABASE;
	}

	/** Stops the stand-in. */
	public void close()
	{
		m_server.stop();
	}

	/**
	 * Compiles the beans of the kind into dir/JAR.jar with their ejb-jar.xml, deploys it with
	 * the project's deployer and takes back what was deployed into dir/deployed.
	 */
	public Deployed deploy(Kind kind, File dir) throws Exception
	{
		// Each kind compiles under dir/NAME, so several kinds can share one dir without mixing
		// sources or classes; "deployed" is shared by all of them.
		File src = new File(dir, kind.m_name + "/src");
		File classes = new File(dir, kind.m_name + "/classes");
		new File(src, "example/beans").mkdirs();
		new File(classes, "META-INF").mkdirs();
		List files = new ArrayList();
		for (int i = 0; i < kind.m_sources.length; i++)
			files.add(copy("beans/" + kind.m_sources[i] + ".java", new File(src, "example/beans/" + kind.m_sources[i] + ".java")).getPath());
		compile(files, classes);
		copy("beans/" + kind.m_name + "-ejb-jar.xml", new File(classes, "META-INF/ejb-jar.xml"));
		File jar = new File(dir, kind.m_jar + ".jar");
		jar(classes, jar);
		// The plan is NAME-plan.meta for EJB 1.1 and NAME-plan.xml for EJB 2, both under the same
		// names beside this class and in dir.
		File plan = copy("beans/" + kind.m_name + "-plan." + (kind.m_ejb11 ? "meta" : "xml"), new File(dir, kind.m_name + "-plan." + (kind.m_ejb11 ? "meta" : "xml")));

		File deployed = new File(dir, "deployed");
		deployed.mkdirs();
		String base = m_url + "/" + DATABASE + "/";
		if (!kind.m_ejb11)
		{
			run("DeployEJB " + m_url + " " + DATABASE + " " + jar.getPath() + " -f " + plan.getPath() + " -o", "DeployEJB");
			// The jar's object is named after the jar file with '.' replaced by '_', e.g.
			// example-beans.jar gives example-beans_jar.
			AgMetaData object = MetaDataParser.fromURL(new URL(base + AGC.getJarObjectsPath() + jar.getName().replace('.', '_')));
			String jarName = object.getStringValue("EJBJarName", null);
			// The server may keep the jar under another name (EJBJarName), but it is saved locally
			// under the name it was uploaded with.
			return new Deployed(new File[] { fetch(new URL(base + AGC.getJarsPath() + jarName), new File(deployed, jar.getName())) },
				object.findChild("EJBRuntimeInfo", null, null, true));
		}
		base = m_url + "/" + m_ejb11Database + "/";
		run("DeployEJB11 " + m_url + " " + m_ejb11Database + " " + jar.getPath() + " -f " + plan.getPath() + " -o", "DeployEJB11");
		// The name of the deployed object comes from the plan (ejbJar/deployedObject), not from
		// the jar's file name.
		AgMetaData planMeta = MetaDataParser.fromFile(plan.getPath()).findChild("ejbJar", null, null);
		String name = planMeta.getStringValue("deployedObject", null);
		URL database = new URL(base);
		AgMetaData object = MetaDataParser.fromURL(AgoURLHelper.getJarURL(database, name, true));
		// the deployed jar, and the jars it uses (the remote interfaces and their stubs)
		AgMetaData runtime = object.findChild("EJBRuntimeInfo", null, null, true);
		String[] uses = runtime.getStringArrayValue("UsesJars");
		// The deployed jar comes first and the jars it uses follow; with no UsesJars there is one
		// jar, and with two there are three.
		File[] jars = new File[1 + (null == uses ? 0 : uses.length)];
		jars[0] = fetch(AgoURLHelper.getJarURL(database, name, false), new File(deployed, name + ".jar"));
		for (int i = 1; i < jars.length; i++)
			jars[i] = fetch(AgoURLHelper.getJarURL(database, uses[i - 1], false), new File(deployed, uses[i - 1]));
		return new Deployed(jars, runtime);
	}

	/**
	 * Deploys the jar of the kind with a stand-in of its own (see deploy), and stops it.
	 */
	public static Deployed deployAlone(Kind kind, File dir) throws Exception
	{
		ExampleDeployer deployer = new ExampleDeployer();
		try {
			return deployer.deploy(kind, dir);
		}
		finally {
			deployer.close();
		}
	}

	/**
	 * Runs a command of the command tool; a command that fails throws with what it printed.
	 * @param what the name of the command that must have deployed, or null
	 */
	private static void run(String line, String what) throws Exception
	{
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int status;
		// System.out is process-wide, so output from other threads is also captured while the
		// command runs; it is restored even if the command throws.
		System.setOut(new PrintStream(out, true));
		try {
			// The line is split on single spaces, so no path, URL or name in it may contain a
			// space.
			status = AgoCommandLineProcessor.processCommandStandAloneWithStatus(line.split(" "));
		}
		finally {
			System.setOut(old);
		}
		if (0 != status)
			throw new IllegalStateException((null == what ? line : what) + " failed (" + status + "):\n" + out);
	}

	private static File fetch(URL url, File to) throws Exception
	{
		InputStream in = url.openStream();
		try {
			Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		finally {
			in.close();
		}
		return to;
	}

	private static File copy(String resource, File to) throws Exception
	{
		InputStream in = ExampleDeployer.class.getResourceAsStream(resource);
		if (null == in)
			throw new IllegalStateException("missing resource " + resource);
		try {
			Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		finally {
			in.close();
		}
		return to;
	}

	private static void compile(List files, File classes) throws Exception
	{
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		if (null == javac)
			throw new IllegalStateException("no Java compiler in this Java (a JDK is needed)");
		List args = new ArrayList();
		args.add("-nowarn");
		args.add("-d");
		args.add(classes.getPath());
		args.add("-cp");
		// The class path holds only the jars or directories that supply the EJB and JMS APIs to
		// this process.
		args.add(new File(javax.ejb.EJBObject.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath()
			+ File.pathSeparator + new File(javax.jms.Message.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		args.addAll(files);
		ByteArrayOutputStream messages = new ByteArrayOutputStream();
		// Output and errors go to one buffer, so the exception shows the compiler's messages in
		// the order they were printed.
		if (0 != javac.run(null, messages, messages, (String[])args.toArray(new String[args.size()])))
			throw new IllegalStateException("the example beans do not compile:\n" + messages);
	}

	private static void jar(File classes, File jar) throws Exception
	{
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		try {
			add(out, classes, "");
		}
		finally {
			out.close();
		}
	}

	private static void add(JarOutputStream out, File dir, String prefix) throws Exception
	{
		// listFiles returns null for something that is not a directory; deploy always creates
		// classes before this runs.
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isDirectory())
			{
				add(out, files[i], prefix + files[i].getName() + "/");
				continue;
			}
			// Only files get entries; directories appear only as '/'-separated prefixes in the
			// entry names.
			out.putNextEntry(new JarEntry(prefix + files[i].getName()));
			out.write(Files.readAllBytes(files[i].toPath()));
			out.closeEntry();
		}
	}
}
