/*
 * Exercises the designer's import, export, build and deploy commands end to end against an
 * AppServer started once for the whole class, checking what each command stores by reading it back
 * over HTTP. All tests share one server, one temporary folder and a database counter, so each test
 * keeps to its own database name and file names to stay clear of the others. Commands run through
 * run, whose text starts with the status; tests that compile anything call compilerPrefs first.
 * Deployed jars are opened with entry to prove that generated classes, stubs and descriptors
 * reached the server.
 */
package com.syrorio.des.impl.cmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrorio.des.impl.build.Builder;
import com.syrorio.des.impl.ejbintrospect.EjbTestJars;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.Preferences;
import com.syrorio.shr.page.example.ExamplePageHost;
import com.syrorio.shr.page.example.ExampleServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.appserver.AppServer;

/**
 * The designer commands (ImportSource, ExportSource, ImportClass, ImportMedia, ImportPage, Build, BuildWAR)
 * and the design-side deployers (DeployEJB11, QuickDeployEJB, DeployEAR12, DeployWAR22,
 * DeployCAR12), run through the command tool against the application-server stand-in started
 * in this process.
 */
public class DesignerCommandsTest
{
	/**
	 * Set up once in startServer and shut down in stopServer; every test talks to this one server.
	 */
	private static AppServer s_server;
	/**
	 * Base URL of the server; each database, folder or object is a path below it.
	 */
	private static String s_url;
	/**
	 * Temporary folder for every file the tests write; removed with all its contents after the
	 * last test.
	 */
	private static File s_dir;
	/**
	 * Counter that keeps database names unique across the tests of this class, whatever order they
	 * run in.
	 */
	private static int s_db;

	/**
	 * The source that ImportSource stores and ExportSource must give back unchanged, tab indents
	 * and final newline included.
	 */
	private static final String HELLO = "package p;\n\npublic class Hello\n{\n\tpublic String greet(String who)\n\t{\n"
		+ "\t\treturn \"Hello, \" + who;\n\t}\n}\n";

	@BeforeClass
	public static void startServer() throws Exception
	{
		// The URL is built from whatever getPort() reports rather than from the 0 passed in.
		s_server = new AppServer(0, Collections.<String, String>emptyMap());
		s_url = "http://127.0.0.1:" + s_server.getPort();
		s_dir = Files.createTempDirectory("designer").toFile();
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		s_server.stop();
		// Reverse order puts a child path before its folder, for example s_dir/src/p before
		// s_dir/src, so each folder is empty by the time it is deleted.
		Files.walk(s_dir.toPath()).sorted(Collections.reverseOrder()).forEach(p -> p.toFile().delete());
	}

	/** The compiler the code generators run: the JDK's, in this process. */
	private static void compilerPrefs() throws Exception
	{
		// The preferences are global: whatever is set here stays for later tests in the same
		// process.
		AgMetaData compiler = Preferences.getPreferences("COMPILER");
		compiler.setValue("COMPILER", "SunJavacInProc");
		// The options file comes from the test classpath; going through toURI turns the resource
		// URL into a plain file path, with escapes such as %20 decoded.
		compiler.setValue("CompilerOptions",
			new File(DesignerCommandsTest.class.getClassLoader().getResource("CompilerOptions.meta").toURI()).getPath());
	}

	/** Runs a command: its status, a newline, and what it printed. */
	private static String run(String cmd) throws Exception
	{
		// The status line lets callers check success with startsWith("0\n"); a command can also
		// throw instead, as the duplicate import test shows.
		return ServerCommandsTest.runAs(cmd);
	}

	private static File file(String name, String text) throws Exception
	{
		// Paths are relative to s_dir, so a name such as src/p/Hello.java also makes the folders
		// it needs; an existing file is overwritten.
		File f = new File(s_dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** The content kept by the stand-in at a path below the server, or null. */
	private static byte[] get(String path) throws Exception
	{
		// A plain GET; the path is appended after a slash, so callers pass it without a leading
		// one.
		HttpURLConnection c = (HttpURLConnection) new URL(s_url + "/" + path).openConnection();
		// Any status but 200 counts as absent, which is how tests assert that something was not
		// stored.
		if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
			return null;
		InputStream in = c.getInputStream();
		try {
			// The whole body is read into memory and the stream closed in the finally block even
			// when reading fails.
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	private static String text(String path) throws Exception
	{
		// Decodes as UTF-8, matching how the tests write their files.
		byte[] b = get(path);
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	/** Makes a new database on the stand-in (the deployers ask for it first) and gives its name. */
	private static String database(String prefix) throws Exception
	{
		// The counter is shared, so if s_db stands at 3, database("Ejb") gives Ejb4 and the next
		// call with any prefix gives a number after that.
		String name = prefix + (++s_db);
		HttpURLConnection c = (HttpURLConnection) new URL(s_url + "/" + name + "/").openConnection();
		// An empty PUT to the name with a trailing slash creates the database; setDoOutput is
		// needed before the output stream can be opened.
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		// Closing the empty output stream ends the request body; getResponseCode then sends the
		// request and waits for the answer.
		c.getOutputStream().close();
		// Any 1xx or 2xx answer is accepted, since creating may return 201 as well as 200.
		assertTrue(c.getResponseCode() < 300);
		return name;
	}

	/** The entry of a jar kept by the stand-in, or null. */
	private static byte[] entry(String jarPath, String prefix) throws Exception
	{
		// The jar must exist on the server; a missing one fails the test with its path as the
		// message instead of returning null.
		byte[] jar = get(jarPath);
		assertNotNull(jarPath, jar);
		JarInputStream in = new JarInputStream(new ByteArrayInputStream(jar));
		// Matches by prefix and returns the first hit, so a prefix such as
		// com/syrorio/gen/jsp/index_jsp finds the generated class whatever follows it in the entry
		// name.
		for (JarEntry e = in.getNextJarEntry(); e != null; e = in.getNextJarEntry()) {
			if (e.getName().startsWith(prefix))
				return in.readAllBytes();
		}
		return null;
	}

	@Test
	public void sourceIsImportedAsABusinessObjectAndExportedAgain() throws Exception
	{
		File src = file("src/p/Hello.java", HELLO);
		// Stores the source as an object of database Src; its metadata must name the class and
		// hold the whole code.
		assertTrue(run("ImportSource " + s_url + " Src " + src).startsWith("0\n"));
		String meta = text("Src/SilverStream/Meta/Agents/Types/p/Hello");
		assertTrue(meta, meta.contains("ClassName = \"p.Hello\"") && meta.contains("WHOLECODE"));

		File out = new File(s_dir, "out/Hello.java");
		out.getParentFile().mkdirs();
		// Export by class name writes the stored source to a file, which must match the text
		// imported byte for byte.
		assertTrue(run("ExportSource " + s_url + " Src p.Hello " + out).startsWith("0\n"));
		assertEquals(HELLO, new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void classIsImportedWithItsClassFile() throws Exception
	{
		File src = file("cls/q/Tool.java", "package q;\npublic class Tool { public int twice(int x) { return 2 * x; } }\n");
		// For src at s_dir/cls/q/Tool.java, -d points at s_dir/cls, so package q puts the class at
		// s_dir/cls/q/Tool.class, next to its source.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", src.getParentFile().getParent(), src.getPath()));
		File cls = new File(src.getParentFile(), "Tool.class");
		assertTrue(run("ImportClass " + s_url + " Cls " + cls).startsWith("0\n"));
		// The folder listing of package q must name the imported class.
		assertTrue(text("Cls/SilverStream/Meta/Agents/Types/q/").contains("Tool"));
		// The class file is stored unchanged, under the folder of its package.
		assertArrayEquals(Files.readAllBytes(cls.toPath()), get("Cls/SilverStream/Classes/q/Tool.class"));
	}

	private static final String GREETER = "package shop.util;\n\npublic class Greeter\n{\n\tpublic String greet(String who)\n\t{\n"
		+ "\t\treturn \"Hello, \" + who;\n\t}\n}\n";

	/** A class in the package shop.tools, compiled into a folder of its own; gives its class file. */
	private static File toolClass(String dir) throws Exception
	{
		// The source lies under its package path, so the folder passed to -d plus shop/tools is
		// the source's own folder.
		File src = file(dir + "/shop/tools/Tool.java", "package shop.tools;\npublic class Tool { public int twice(int x) { return 2 * x; } }\n");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", new File(s_dir, dir).getPath(), src.getPath()));
		// Returned from the source folder, which is where -d and the package put the compiled
		// class.
		return new File(src.getParentFile(), "Tool.class");
	}

	@Test
	public void classesInPackagesAreStoredUnderTheirPackagePath() throws Exception
	{
		File src = file("pkg/shop/util/Greeter.java", GREETER);
		// A class of a nested package must be stored under the path of that package.
		assertTrue(run("ImportSource " + s_url + " Pkg " + src).startsWith("0\n"));
		assertTrue(text("Pkg/SilverStream/Meta/Agents/Types/shop/util/Greeter").contains("ClassName = \"shop.util.Greeter\""));
		// Importing the same source again into the same database is refused by an AgoException
		// from run, not by a status line.
		try {
			run("ImportSource " + s_url + " Pkg " + src);
			fail("the object is there: importing it anew needs -o");
		} catch (AgoException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("#52"));	// Resources#52: the object exists
		}
		File out = new File(s_dir, "pkgout/Greeter.java");
		out.getParentFile().mkdirs();
		// Export finds the object by its full dotted name and writes back the exact source.
		assertTrue(run("ExportSource " + s_url + " Pkg shop.util.Greeter " + out).startsWith("0\n"));
		assertEquals(GREETER, new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));

		File cls = toolClass("pkgcls");
		// A class file of another package, imported beside the source, lands under shop/tools.
		assertTrue(run("ImportClass " + s_url + " Pkg " + cls).startsWith("0\n"));
		assertArrayEquals(Files.readAllBytes(cls.toPath()), get("Pkg/SilverStream/Classes/shop/tools/Tool.class"));
	}

	@Test
	public void oneItemInAPackageIsBuilt() throws Exception
	{
		compilerPrefs();
		run("ImportSource " + s_url + " One " + file("one/shop/util/Greeter.java", GREETER));
		// Builds only the object at this path, so the test checks that a single item within a
		// package compiles and uploads.
		String out = run("Build " + s_url + " One Objects/shop/util/Greeter");
		assertTrue(out, out.startsWith("0\n") && out.contains("no errors"));
		assertNotNull(get("One/SilverStream/Classes/shop/util/Greeter.class"));
	}

	@Test
	public void importedClassIsPassedOverByTheBuild() throws Exception
	{
		compilerPrefs();
		File cls = toolClass("runonly");
		// A class imported without source sits in the same database as a source that the build
		// does compile.
		run("ImportClass " + s_url + " RunOnly " + cls);
		run("ImportSource " + s_url + " RunOnly " + file("runonly/shop/util/Greeter.java", GREETER));
		String out = run("Build " + s_url + " RunOnly");
		// The build must leave the imported class out rather than fail on it; cannot be cast would
		// show it had been treated as a source object.
		assertTrue(out, out.startsWith("0\n") && out.contains("no errors") && !out.contains("cannot be cast"));
		assertNotNull(get("RunOnly/SilverStream/Classes/shop/util/Greeter.class"));
		// The imported class is still the exact bytes uploaded, so the build did not replace it.
		assertArrayEquals(Files.readAllBytes(cls.toPath()), get("RunOnly/SilverStream/Classes/shop/tools/Tool.class"));
	}

	@Test
	public void importedPagesAreBuiltIntoPagesOfThePageRuntime() throws Exception
	{
		compilerPrefs();
		// Each name, less its .html, is the class the build makes for that page.
		String[] pages = { "hello.html", "order.html" };
		File hello = file("pages/hello.html", "<HTML><BODY><H1>Hello</H1></BODY></HTML>");
		// The second page has a programmable text field with a starting value, whose rendering is
		// checked below.
		File order = file("pages/order.html", "<HTML><BODY $FORMTYPE=THIS><P>Name: <INPUT $PROGRAMMABLE $NAME=who TYPE=TEXT VALUE=\"Ada\">"
			+ "<SPAN $PROGRAMMABLE $NAME=answer></P></BODY></HTML>");
		// The importer writes dump.txt to the current folder; only a file this test created is
		// removed, so an existing one survives.
		boolean hadDump = new File("dump.txt").exists();
		try {
			assertTrue(run("ImportPage " + s_url + " Pg " + hello).startsWith("0\n"));
			assertTrue(run("ImportPage " + s_url + " Pg " + order).startsWith("0\n"));
		} finally {
			if (!hadDump)
				new File("dump.txt").delete();	// the importer's conversion report
		}
		// Both pages must compile with no errors and no warnings.
		String out = run("Build " + s_url + " Pg");
		assertTrue(out, out.startsWith("0\n") && out.contains("no errors and no warnings"));

		// the page runtime's host serves each uploaded class with its page's source
		ExamplePageHost host = new ExamplePageHost("Pg");
		for (int i = 0; i < pages.length; i++) {
			// Strips the five characters of .html, so order.html gives the class name order.
			final String name = pages[i].substring(0, pages[i].length() - 5);
			final byte[] cls = get("Pg/SilverStream/Classes/" + name + ".class");
			final byte[] html = Files.readAllBytes(new File(s_dir, "pages/" + pages[i]).toPath());
			// One loader per page: findClass defines only the page's class from the bytes the
			// build uploaded; every other name is left to the parent.
			ClassLoader loader = new ClassLoader(getClass().getClassLoader()) {
				protected Class<?> findClass(String n) throws ClassNotFoundException
				{
					if (!n.equals(name))
						throw new ClassNotFoundException(n);
					return defineClass(n, cls, 0, cls.length);
				}

				// The host reads the page's HTML as a resource named after the class, so the
				// loader hands back the imported file for that one name.
				public InputStream getResourceAsStream(String n)
				{
					return n.equals(name + ".html") ? new ByteArrayInputStream(html) : super.getResourceAsStream(n);
				}
			};
			host.addPage(pages[i], loader.loadClass(name));
		}
		// Serves the pages on a free port read back with getPort; the server is stopped in the
		// finally block even when an assertion fails.
		Server server = ExampleServer.start("127.0.0.1", 0, host, "/*");
		try {
			String base = "http://127.0.0.1:" + ExampleServer.getPort(server) + "/Pg/SilverStream/Pages/";
			assertTrue(new String(new URL(base + "hello.html").openStream().readAllBytes(), StandardCharsets.UTF_8).contains("<H1>Hello</H1>"));
			String page = new String(new URL(base + "order.html").openStream().readAllBytes(), StandardCharsets.UTF_8);
			// the programmable field is the page's control: the runtime writes it with its own name
			assertTrue(page, page.contains("Ada") && !page.contains("$PROGRAMMABLE"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void mediaFileIsImportedToItsFolder() throws Exception
	{
		File gif = file("logo.gif", "GIF89a");
		// The file's content is just the bytes GIF89a, enough for a media import that copies
		// bytes.
		assertTrue(run("ImportMedia " + s_url + " Media " + gif).startsWith("0\n"));
		// Media goes to the database's images folder under its own file name, content unchanged.
		assertEquals("GIF89a", text("Media/SilverStream/Objectstore/Images/logo.gif"));
	}

	@Test
	public void buildCompilesTheObjectsAndUploadsTheirClasses() throws Exception
	{
		compilerPrefs();
		File src = file("build/p/Hello.java", HELLO);
		run("ImportSource " + s_url + " Bld " + src);
		// Importing alone uploads no class; only the build does.
		assertEquals(null, get("Bld/SilverStream/Classes/p/Hello.class"));

		String out = run("Build " + s_url + " Bld");
		assertTrue(out, out.startsWith("0\n") && out.contains("no errors"));
		byte[] cls = get("Bld/SilverStream/Classes/p/Hello.class");
		// The first two bytes must be 0xCA and 0xFE, the start of the magic number every Java
		// class file begins with.
		assertTrue(cls != null && (cls[0] & 0xFF) == 0xCA && (cls[1] & 0xFF) == 0xFE);
		// the compile cache is kept with the preferences, not in a folder named after the server
		assertFalse(new File("http:").exists());
	}

	@Test
	public void objectThatDoesNotCompileFailsTheBuild() throws Exception
	{
		compilerPrefs();
		// The method returns a String where an int is declared, so the compile must fail.
		run("ImportSource " + s_url + " Bad " + file("bad/p/Broken.java", "package p;\n\npublic class Broken\n{\n\tint one()\n\t{\n"
			+ "\t\treturn \"one\";\n\t}\n}\n"));
		String out = run("Build " + s_url + " Bad");
		// A failed build gives status 1 and a message, and uploads no class for the object.
		assertTrue(out, out.startsWith("1\n") && out.contains("Build failed"));
		assertNull(get("Bad/SilverStream/Classes/p/Broken.class"));
	}

	@Test
	public void builderMainBuildsTheDatabase() throws Exception
	{
		compilerPrefs();
		run("ImportSource " + s_url + " Main " + file("main/p/Hello.java", HELLO));
		// Builder.main takes one argument, the URL of the database with a trailing slash, and
		// builds it like the Build command.
		Builder.main(new String[] { s_url + "/Main/" });
		assertNotNull(get("Main/SilverStream/Classes/p/Hello.class"));
	}

	@Test
	public void warIsBuiltFromAFolderWithAGeneratedWebXml() throws Exception
	{
		// Two pages named index.jsp, one at the top and one in folder a, test that servlet names
		// stay distinct.
		file("web/index.jsp", "<html><body><%= 1 + 1 %></body></html>");
		file("web/about.html", "<html></html>");
		file("web/a/index.jsp", "<html></html>");
		File war = new File(s_dir, "site.war");
		// Builds from the folder web into the file named by -n; no web.xml is given, so one is
		// generated.
		assertTrue(run("BuildWAR " + new File(s_dir, "web") + " -n " + war).startsWith("0\n"));
		JarFile jar = new JarFile(war);
		try {
			assertTrue(jar.getEntry("about.html") != null && jar.getEntry("index.jsp") != null);
			String xml = new String(jar.getInputStream(jar.getEntry("WEB-INF/web.xml")).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(xml, xml.contains("<jsp-file>index.jsp</jsp-file>"));
			// a page of the same name in a folder gets a servlet name of its own
			assertTrue(xml, xml.contains("<servlet-name>index.jsp</servlet-name>") && xml.contains("<servlet-name>a/index.jsp</servlet-name>"));
		} finally {
			jar.close();
		}
	}

	@Test
	public void builtWarIsHandedToDeployWarWithAGeneratedPlan() throws Exception
	{
		file("web2/index.jsp", "<html><body><%= 1 + 1 %></body></html>");
		String db = database("BuildWar");
		// With -d the built WAR goes on to the server and database named after it; -u gives a name
		// that the call passes with it.
		String out = run("BuildWAR -d " + s_url + " " + db + " " + new File(s_dir, "web2") + " -u site -n " + new File(s_dir, "site2.war"));
		assertTrue(out, out.startsWith("0\n"));
		// The database's jar folder listing must show the deployed WAR.
		assertTrue(text(db + "/SilverStream/Objectstore/Jars/").contains("site2_war"));
	}

	private static File greeterJar(String name) throws Exception
	{
		// Each call gets its own temporary folder, so jars of the same name from different tests
		// never overwrite each other.
		File dir = Files.createTempDirectory(s_dir.toPath(), "ejb").toFile();
		return EjbTestJars.ejbJar(dir, name, "hello", "Greeter", "Greeter create() throws javax.ejb.CreateException, java.rmi.RemoteException",
			"String greet(String who)", "Required");
	}

	private static File plan(String name, String jar, String bean, String deployed) throws Exception
	{
		// The remote access jar is named deployed plus Remote.jar, so GreeterDeployed gives
		// GreeterDeployedRemote.jar, which tests then open.
		return file(name, "DeploymentPlan {\n ejbJar {\n  ejbJarName = \"" + jar + "\"\n  deployedObject = \"" + deployed + "\"\n"
			+ "  remoteAccessJar = \"" + deployed + "Remote.jar\"\n  isEnabled = true\n  beansList {\n   session {\n    bean {\n"
			+ "     beanName = \"" + bean + "\"\n    }\n   }\n  }\n }\n}\n");
	}

	@Test
	public void ejbJarIsDeployedWithItsGeneratedClassesAndStubs() throws Exception
	{
		compilerPrefs();
		String db = database("Ejb");
		// a jar named relative to the current folder
		String jar = Paths.get("").toAbsolutePath().relativize(greeterJar("greeter.jar").toPath()).toString();
		String out = run("DeployEJB11 " + s_url + " " + db + " " + jar + " -f " + plan("plan.meta", "greeter.jar", "Greeter", "GreeterDeployed"));
		assertTrue(out, out.startsWith("0\n"));
		// The deployed object's metadata must name the bean's implementation class.
		assertTrue(text(db + "/SilverStream/Meta/Jars/GreeterDeployed").contains("EJBImplementationClass = \"hello.GreeterBean\""));
		String jars = db + "/SilverStream/Objectstore/Jars/";
		// Generated classes sit in the deployed jar under a package made from the deployed object
		// name plus the bean's own package.
		assertNotNull(entry(jars + "GreeterDeployed", "com/syrorio/gen/ejb/GreeterDeployed/hello/GreeterObject.class"));
		assertNotNull(entry(jars + "GreeterDeployed", "com/syrorio/gen/ejb/GreeterDeployed/hello/_GreeterHome_Tie.class"));
		// Client stubs go to the separate remote access jar named in the plan.
		assertNotNull(entry(jars + "GreeterDeployedRemote.jar", "hello/_Greeter_Stub.class"));
	}

	@Test
	public void planNamingABeanTheJarLacksIsRefused() throws Exception
	{
		String db = database("Ejb");
		// The plan names bean Missing, which the jar does not declare.
		String out = run("DeployEJB11 " + s_url + " " + db + " " + greeterJar("greeter.jar") + " -f "
			+ plan("bad.meta", "greeter.jar", "Missing", "MissingDeployed"));
		// EJBDeployerRSrc#38: the plan names a bean that the jar's descriptor does not hold
		assertTrue(out, out.startsWith("999\n") && out.contains("#38: Missing"));
		// A refused plan stores no deployed jar.
		assertNull(get(db + "/SilverStream/Objectstore/Jars/MissingDeployed"));
	}

	@Test
	public void jarImportedToTheDatabaseIsDeployedByItsName() throws Exception
	{
		compilerPrefs();
		String db = database("Imp");
		File jar = greeterJar("shared.jar");
		// A jar imported with ImportMedia is stored with its bytes unchanged and gets its own
		// metadata entry.
		assertTrue(run("ImportMedia " + s_url + " " + db + " " + jar).startsWith("0\n"));
		assertArrayEquals(Files.readAllBytes(jar.toPath()), get(db + "/SilverStream/Objectstore/Jars/shared.jar"));
		assertNotNull(get(db + "/SilverStream/Meta/Jars/shared.jar"));

		// Here the jar is given only by its name, shared.jar, with no file path, so the deployer
		// must take it from the database.
		String out = run("DeployEJB11 " + s_url + " " + db + " shared.jar -f " + plan("shared.meta", "shared.jar", "Greeter", "SharedDeployed"));
		assertTrue(out, out.startsWith("0\n"));
		assertNotNull(entry(db + "/SilverStream/Objectstore/Jars/SharedDeployed", "com/syrorio/gen/ejb/SharedDeployed/hello/GreeterHome.class"));
	}

	@Test
	public void quickDeployReplacesTheChangedClasses() throws Exception
	{
		compilerPrefs();
		String db = database("Quick");
		File jar = greeterJar("quick.jar");
		File plan = plan("quick.meta", "quick.jar", "Greeter", "QuickDeployed");
		// A full deploy first, so the quick deploy below has something to change.
		assertTrue(run("DeployEJB11 " + s_url + " " + db + " " + jar + " -f " + plan).startsWith("0\n"));
		// Moves the plan's modified time one hour, 3,600,000 ms, into the past.
		plan.setLastModified(System.currentTimeMillis() - 3600000);

		Map<String, String> sources = EjbTestJars.sessionBean("hello", "Greeter", "Greeter create() throws javax.ejb.CreateException, java.rmi.RemoteException",
			"String greet(String who)");
		// The new bean returns a greeting instead of null, so its class differs from the one
		// deployed.
		sources.put("hello.GreeterBean", sources.get("hello.GreeterBean").replace("return null;", "return \"Hi, \" + who;"));
		File changed = EjbTestJars.compile(s_dir, sources);
		// -j names the jar deployed before and -s the folder of freshly compiled classes.
		String out = run("QuickDeployEJB " + s_url + " " + db + " -f " + plan + " -j " + jar + " -s " + changed);
		assertTrue(out, out.startsWith("0\n"));
		// The deployed jar must now hold exactly the new bean class.
		assertArrayEquals(Files.readAllBytes(new File(changed, "hello/GreeterBean.class").toPath()),
			entry(db + "/SilverStream/Objectstore/Jars/QuickDeployed", "hello/GreeterBean.class"));
	}

	@Test
	public void entityBeanIsDeployedWithTheDataSetsOfItsTable() throws Exception
	{
		compilerPrefs();
		// nanoTime makes the in-memory H2 database unique to this run; DB_CLOSE_DELAY=-1 keeps it
		// alive after connections close.
		String jdbc = "jdbc:h2:mem:designer" + System.nanoTime() + ";DB_CLOSE_DELAY=-1";
		// This connection stays open until after the deploy, so the table exists while the
		// deployer reads it.
		Connection c = DriverManager.getConnection(jdbc, "sa", "pw");
		c.createStatement().execute("create table ITEMS(ID int primary key, NAME varchar(40))");
		// Shares the counter with database, so this name never matches one made there.
		String db = "Shop" + (++s_db);
		File desc = file("shopdb.meta", "AddDatabase {\n MainDatabase {\n  ConnectionOptions {\n   DatabaseName = \"" + db + "\"\n"
			+ "   Username = \"sa\"\n   Password = \"pw\"\n   LDSKey = \"org.h2.Driver\"\n   OtherDriver {\n    JDBC_URL = \"" + jdbc + "\"\n   }\n  }\n }\n}\n");
		// AddDatabase registers the H2 database with the server under the name db, with the driver
		// and URL given.
		assertTrue(run("AddDatabase " + s_url + " -f " + desc).startsWith("0\n"));

		// A container-managed entity bean: remote interface, home with create and two finders, and
		// a bean with public fields id and name.
		Map<String, String> sources = new LinkedHashMap<String, String>();
		sources.put("shop.Item", "package shop;\npublic interface Item extends javax.ejb.EJBObject {\n"
			+ " String getName() throws java.rmi.RemoteException;\n}\n");
		sources.put("shop.ItemHome", "package shop;\npublic interface ItemHome extends javax.ejb.EJBHome {\n"
			+ " Item create(Integer id, String name) throws javax.ejb.CreateException, java.rmi.RemoteException;\n"
			+ " Item findByPrimaryKey(Integer id) throws javax.ejb.FinderException, java.rmi.RemoteException;\n"
			+ " java.util.Enumeration findByName(String name) throws javax.ejb.FinderException, java.rmi.RemoteException;\n}\n");
		sources.put("shop.ItemBean", "package shop;\npublic class ItemBean implements javax.ejb.EntityBean {\n public Integer id;\n public String name;\n"
			+ " public Integer ejbCreate(Integer id, String name) { this.id = id; this.name = name; return null; }\n"
			+ " public void ejbPostCreate(Integer id, String name) {}\n public String getName() { return name; }\n"
			+ " public void setEntityContext(javax.ejb.EntityContext c) {}\n public void unsetEntityContext() {}\n"
			+ " public void ejbActivate() {}\n public void ejbPassivate() {}\n public void ejbLoad() {}\n"
			+ " public void ejbStore() {}\n public void ejbRemove() {}\n}\n");
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		// The descriptor declares id and name as container-managed fields, with id as the Integer
		// primary key.
		entries.put("META-INF/ejb-jar.xml", ("<?xml version=\"1.0\"?>\n<!DOCTYPE ejb-jar PUBLIC \"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 1.1//EN\" "
			+ "\"http://java.sun.com/j2ee/dtds/ejb-jar_1_1.dtd\">\n<ejb-jar>\n <enterprise-beans>\n  <entity>\n   <ejb-name>Item</ejb-name>\n"
			+ "   <home>shop.ItemHome</home>\n   <remote>shop.Item</remote>\n   <ejb-class>shop.ItemBean</ejb-class>\n"
			+ "   <persistence-type>Container</persistence-type>\n   <prim-key-class>java.lang.Integer</prim-key-class>\n"
			+ "   <reentrant>False</reentrant>\n   <cmp-field><field-name>id</field-name></cmp-field>\n"
			+ "   <cmp-field><field-name>name</field-name></cmp-field>\n   <primkey-field>id</primkey-field>\n  </entity>\n"
			+ " </enterprise-beans>\n</ejb-jar>\n").getBytes(StandardCharsets.UTF_8));
		File jar = EjbTestJars.jar(new File(Files.createTempDirectory(s_dir.toPath(), "ent").toFile(), "items.jar"),
			EjbTestJars.compile(s_dir, sources), entries);
		// The plan maps the fields to the table's columns and defines findByName by a where clause
		// whose argument is written javaLangString0.
		File plan = file("itemsplan.meta", "DeploymentPlan {\n ejbJar {\n  ejbJarName = \"items.jar\"\n  deployedObject = \"Items\"\n"
			+ "  remoteAccessJar = \"ItemsRemote.jar\"\n  isEnabled = true\n  beansList {\n   entity {\n    bean {\n     beanName = \"Item\"\n    }\n"
			+ "    dataSrcTable = \"ITEMS\"\n    fieldMap {\n     fieldMapping {\n      name = \"id\"\n      columnName = \"ID\"\n"
			+ "      partOfPrimaryKey = true\n     }\n     fieldMapping {\n      name = \"name\"\n      columnName = \"NAME\"\n     }\n    }\n"
			+ "    finderMethodsList {\n     finderMethod {\n      finderMethodType = \"Expression\"\n"
			+ "      whereClause = \"ITEMS.NAME = javaLangString0\"\n      method {\n       name = \"findByName\"\n"
			+ "       methodParams = String[](\"javaLangString\")\n      }\n     }\n    }\n   }\n  }\n }\n}\n");

		String out = run("DeployEJB11 " + s_url + " " + db + " " + jar + " -f " + plan);
		c.close();
		assertTrue(out, out.startsWith("0\n"));
		String meta = text(db + "/SilverStream/Meta/Jars/Items");
		// the bean's, the key's and the finder's data sets, the finder's argument as a mark
		assertTrue(meta, meta.contains("Name = \"EJBBeanDataset\"") && meta.contains("Name = \"EJBPKeyDataset\"")
			&& meta.contains("Name = \"findByName_javaLangString\"") && meta.contains("LinkClause = \"ITEMS.NAME = %1%\""));
		assertNotNull(entry(db + "/SilverStream/Objectstore/Jars/Items", "com/syrorio/gen/ejb/Items/shop/ItemHome.class"));
		assertNotNull(entry(db + "/SilverStream/Objectstore/Jars/ItemsRemote.jar", "shop/_ItemHome_Stub.class"));
	}

	private static File siteWar(String name) throws Exception
	{
		// The WAR's web.xml maps the servlet index to index.jsp; about.html is a static page.
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		entries.put("WEB-INF/web.xml", ("<?xml version=\"1.0\"?>\n<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN\" "
			+ "\"http://java.sun.com/j2ee/dtds/web-app_2_2.dtd\">\n<web-app>\n <servlet>\n  <servlet-name>index</servlet-name>\n"
			+ "  <jsp-file>index.jsp</jsp-file>\n </servlet>\n <servlet-mapping>\n  <servlet-name>index</servlet-name>\n"
			+ "  <url-pattern>/index</url-pattern>\n </servlet-mapping>\n</web-app>\n").getBytes(StandardCharsets.UTF_8));
		entries.put("index.jsp", "<html><body><% int n = 6 * 7; %>The answer is <%= n %>.</body></html>".getBytes(StandardCharsets.UTF_8));
		entries.put("about.html", "<html></html>".getBytes(StandardCharsets.UTF_8));
		// Null as the class folder means the jar holds only the listed entries.
		return EjbTestJars.jar(new File(Files.createTempDirectory(s_dir.toPath(), "war").toFile(), name), null, entries);
	}

	@Test
	public void warIsDeployedWithItsPagesCompiled() throws Exception
	{
		String db = database("War");
		// The plan renames the deployed WAR to Site, so its objects appear as Site.war and
		// Site-contents.jar.
		File plan = file("warplan.meta", "warJarOptions {\n warJar {\n  warJarName = \"site.war\"\n  deployedObject = \"Site\"\n }\n}\n");
		String out = run("DeployWAR22 " + s_url + " " + db + " " + siteWar("site.war") + " -f " + plan);
		assertTrue(out, out.startsWith("0\n"));
		String meta = text(db + "/SilverStream/Objectstore/Jars/Site.war");
		// The metadata must map index.jsp to the class generated for it.
		assertTrue(meta, meta.contains("WarJspStructureMapping = String[](\"index.jsp\" \"com.syrorio.gen.jsp.index_jsp"));
		assertNotNull(entry(db + "/SilverStream/Classes/Jars/Site-contents.jar", "com/syrorio/gen/jsp/index_jsp"));
	}

	/**
	 * The client names an environment entry without a value and a bean reference without a link;
	 * the plans below fill in both.
	 */
	private static final String CLIENT_XML = "<?xml version=\"1.0\"?>\n<!DOCTYPE application-client PUBLIC \"-//Sun Microsystems, Inc.//DTD J2EE Application Client 1.2//EN\" "
		+ "\"http://java.sun.com/j2ee/dtds/application-client_1_2.dtd\">\n<application-client>\n <display-name>Client</display-name>\n"
		+ " <env-entry>\n  <env-entry-name>greeting</env-entry-name>\n  <env-entry-type>java.lang.String</env-entry-type>\n </env-entry>\n"
		+ " <ejb-ref>\n  <ejb-ref-name>ejb/Greeter</ejb-ref-name>\n  <ejb-ref-type>Session</ejb-ref-type>\n"
		+ "  <home>hello.GreeterHome</home>\n  <remote>hello.Greeter</remote>\n </ejb-ref>\n</application-client>\n";

	private static File clientJar(String name) throws Exception
	{
		File classes = EjbTestJars.compile(s_dir, Collections.singletonMap("client.Main",
			"package client;\npublic class Main { public static void main(String[] args) { System.out.println(args.length); } }\n"));
		// The manifest's Main-Class must come through to the runtime descriptor as its main class.
		Manifest mf = new Manifest();
		mf.getMainAttributes().putValue("Manifest-Version", "1.0");
		mf.getMainAttributes().putValue("Main-Class", "client.Main");
		ByteArrayOutputStream mfBytes = new ByteArrayOutputStream();
		mf.write(mfBytes);
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		entries.put("META-INF/MANIFEST.MF", mfBytes.toByteArray());
		entries.put("META-INF/application-client.xml", CLIENT_XML.getBytes(StandardCharsets.UTF_8));
		return EjbTestJars.jar(new File(Files.createTempDirectory(s_dir.toPath(), "car").toFile(), name), classes, entries);
	}

	@Test
	public void clientJarIsDeployedWithItsRuntimeDescriptor() throws Exception
	{
		String db = database("Car");
		// The plan gives the greeting's value and links the reference ejb/Greeter to the Greeter
		// home.
		File plan = file("carplan.xml", "<?xml version=\"1.0\"?>\n<carJar>\n <carJarName>client.jar</carJarName>\n"
			+ " <environmentList><environmentEntry><name>greeting</name><value>Hello</value></environmentEntry></environmentList>\n"
			+ " <beanReferenceList><beanReference><name>ejb/Greeter</name><beanLink>hello.GreeterHome</beanLink></beanReference></beanReferenceList>\n"
			+ "</carJar>\n");
		String out = run("DeployCAR12 " + s_url + " " + db + " " + clientJar("client.jar") + " -f " + plan);
		assertTrue(out, out.startsWith("0\n"));
		// The deployed client's metadata listing must carry its jar name.
		assertTrue(text(db + "/SilverStream/Objectstore/Jars/client").contains("ClientJarName"));
		// The deployer writes a runtime descriptor into the client's class jar that merges the
		// plan with the manifest.
		String rd = new String(entry(db + "/SilverStream/Classes/Jars/client", "META-INF/runtime-descriptor.xml"), StandardCharsets.UTF_8);
		assertTrue(rd, rd.contains("<env-entry-value>Hello</env-entry-value>") && rd.contains("<ejb-link>hello.GreeterHome</ejb-link>")
			&& rd.contains("<main-class>client.Main</main-class>"));
	}

	@Test
	public void clientPlanWithoutTheBeanReferenceIsRefusedWithItsReason() throws Exception
	{
		String db = database("Car");
		// This plan gives no link for ejb/Greeter, so the deploy cannot complete.
		File plan = file("carplan2.xml", "<?xml version=\"1.0\"?>\n<carJar>\n <carJarName>client.jar</carJarName>\n</carJar>\n");
		PrintStream old = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// The deployer's reason goes to standard error, so it is captured here and the old stream
		// put back in the finally block.
		System.setErr(new PrintStream(err, true));
		try {
			// The status is not checked; the test relies on the message and on nothing being
			// stored.
			run("DeployCAR12 " + s_url + " " + db + " " + clientJar("client.jar") + " -f " + plan);
		} finally {
			System.setErr(old);
		}
		assertTrue(err.toString(), err.toString().contains("No valid JNDI name found for EJB reference, ejb/Greeter"));
		assertNull(get(db + "/SilverStream/Objectstore/Jars/client"));
	}

	@Test
	public void earIsDeployedWithItsEjbWebAndClientModules() throws Exception
	{
		compilerPrefs();
		// One EAR holding an EJB jar, a WAR and a client jar, each listed as a module in
		// application.xml.
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		entries.put("META-INF/application.xml", ("<?xml version=\"1.0\"?>\n<!DOCTYPE application PUBLIC \"-//Sun Microsystems, Inc.//DTD J2EE Application 1.2//EN\" "
			+ "\"http://java.sun.com/j2ee/dtds/application_1_2.dtd\">\n<application>\n <display-name>App</display-name>\n"
			+ " <module><ejb>greeter.jar</ejb></module>\n <module><web><web-uri>site.war</web-uri><context-root>site</context-root></web></module>\n"
			+ " <module><java>client.jar</java></module>\n</application>\n").getBytes(StandardCharsets.UTF_8));
		entries.put("greeter.jar", Files.readAllBytes(greeterJar("greeter.jar").toPath()));
		entries.put("site.war", Files.readAllBytes(siteWar("site.war").toPath()));
		entries.put("client.jar", Files.readAllBytes(clientJar("client.jar").toPath()));
		File ear = EjbTestJars.jar(new File(s_dir, "app.ear"), null, entries);
		// The plan gives each module its own section: beans, the WAR's name, and the client's
		// environment and bean link.
		File plan = file("earplan.meta", "DeploymentPlan {\n earJar {\n  earJarName = \"app.ear\"\n  moduleList {\n"
			+ "   module {\n    ejbJar {\n     ejbJarName = \"greeter.jar\"\n     remoteAccessJar = \"AppRemote.jar\"\n     isEnabled = true\n"
			+ "     beansList {\n      session {\n       bean {\n        beanName = \"Greeter\"\n       }\n      }\n     }\n    }\n   }\n"
			+ "   module {\n    warJar {\n     warJarName = \"site.war\"\n    }\n   }\n"
			+ "   module {\n    carJar {\n     carJarName = \"client.jar\"\n     environmentList {\n      environmentEntry {\n"
			+ "       name = \"greeting\"\n       value = \"Hello\"\n      }\n     }\n     beanReferenceList {\n      beanReference {\n"
			+ "       name = \"ejb/Greeter\"\n       beanLink = \"hello.GreeterHome\"\n      }\n     }\n    }\n   }\n  }\n }\n}\n");

		String db = database("Ear");
		String out = run("DeployEAR12 " + s_url + " " + db + " " + ear + " -f " + plan);
		assertTrue(out, out.startsWith("0\n"));
		String jars = db + "/SilverStream/Objectstore/Jars/";
		String ear12 = text(jars + "app.ear");
		// Each module is deployed under the EAR's base name, three underscores and the module's
		// file name.
		assertTrue(ear12, ear12.contains("app___greeter.jar") && ear12.contains("app___site.war") && ear12.contains("app___client.jar"));
		assertNotNull(entry(jars + "app___greeter.jar", "com/syrorio/gen/ejb/app___greeter/hello/GreeterObject.class"));
		// The WAR module's pages are compiled into a contents jar named after the module.
		assertNotNull(entry(db + "/SilverStream/Classes/Jars/app___site-contents.jar", "com/syrorio/gen/jsp/index_jsp"));
		// the client module's plan reaches its deployer
		String rd = new String(entry(db + "/SilverStream/Classes/Jars/app___client.jar", "META-INF/runtime-descriptor.xml"), StandardCharsets.UTF_8);
		assertTrue(rd, rd.contains("<env-entry-value>Hello</env-entry-value>"));
	}

	@Test
	public void earWhoseWebModuleFailsIsNotReportedDeployed() throws Exception
	{
		compilerPrefs();
		Map<String, byte[]> war = new LinkedHashMap<String, byte[]>();
		war.put("WEB-INF/web.xml", "<?xml version=\"1.0\"?>\n<web-app>\n</web-app>\n".getBytes(StandardCharsets.UTF_8));
		// The JSP has a syntax error, so compiling the web module must fail.
		war.put("index.jsp", "<% int n = ; %>".getBytes(StandardCharsets.UTF_8));
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		entries.put("META-INF/application.xml", ("<?xml version=\"1.0\"?>\n<application>\n <display-name>Bad</display-name>\n"
			+ " <module><web><web-uri>bad.war</web-uri><context-root>bad</context-root></web></module>\n</application>\n").getBytes(StandardCharsets.UTF_8));
		entries.put("bad.war", Files.readAllBytes(EjbTestJars.jar(new File(s_dir, "bad.war"), null, war).toPath()));
		File plan = file("badplan.meta", "DeploymentPlan {\n earJar {\n  earJarName = \"bad.ear\"\n  moduleList {\n"
			+ "   module {\n    warJar {\n     warJarName = \"bad.war\"\n    }\n   }\n  }\n }\n}\n");
		// The EAR and the database are made inline; a failing module must make the whole deploy
		// return status 1.
		String out = run("DeployEAR12 " + s_url + " " + database("Ear") + " " + EjbTestJars.jar(new File(s_dir, "bad.ear"), null, entries) + " -f " + plan);
		assertTrue(out, out.startsWith("1\n"));
	}
}
