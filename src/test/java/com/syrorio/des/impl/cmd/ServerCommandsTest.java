/*
 * Tests each server command end to end, by running its command line through the stand-alone
 * command tool against an AppServer started in this process. One AppServer on a free port, with a
 * single admin login, serves the whole class. To keep tests independent of their order, each test
 * works in its own database name, such as Pool1, Pub1 or Jar1. Most tests check both the status
 * and output that runAs returns and the server's state, read back over HTTP with Basic
 * authentication or through the admin client. Tests for shutdown, the console and refused logins
 * start extra servers of their own. The last tests check that some failures reach the caller as
 * exceptions rather than as a status.
 */
package com.syrorio.des.impl.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rts.adminapi.AgiAdmDirectory;
import com.syrorio.rts.adminapi.AgiAdmElement;
import com.syrorio.rts.adminclient.AgAdmin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.appserver.AppServer;

/**
 * The server commands, run through the command tool against the application-server stand-in
 * started in this process on a free port, then the client's error paths.
 */
public class ServerCommandsTest
{
	private static AppServer s_server;
	private static String s_url;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Port 0 lets the system pick a free port, which getPort then reports. The map holds the
		// only user and password the server accepts.
		s_server = new AppServer(0, Collections.singletonMap("admin", "secret"));
		// The URL has no trailing slash, and tests append paths that begin with "/".
		s_url = "http://127.0.0.1:" + s_server.getPort();
	}

	@AfterClass
	public static void stopServer()
	{
		s_server.stop();
	}

	/** Runs a command as the user admin: its status, a newline, and what it printed. */
	private static String run(String cmd) throws Exception
	{
		// The login switches are appended after the command's own arguments.
		return runAs(cmd + " -U admin -P secret");
	}

	/** Runs a command: its status, a newline, and what it printed. */
	static String runAs(String cmd) throws Exception
	{
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Everything the command prints goes into the buffer, and the finally block restores the
		// console even when the command throws. The exception still reaches the test, which the
		// error-path tests depend on.
		System.setOut(new PrintStream(out, true));
		int status;
		try {
			status = AgoCommandLineProcessor.processCommandStandAloneWithStatus(cmd);
		} finally {
			System.setOut(old);
		}
		// The status comes first, so a test can check for success exactly with startsWith("0\n"),
		// and a status such as 999 cannot match that.
		return status + "\n" + out.toString();
	}

	private static File file(String name, String text) throws Exception
	{
		// The .meta suffix matches the block-format files the commands read, and deleteOnExit
		// removes the file when the JVM exits.
		File f = File.createTempFile(name, ".meta");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	/** The HTTP status of a GET with the given login (user:password). */
	private static int status(String url, String login) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setAuthenticator(new Authenticator() {});	// no login but the one given
		// Basic authentication sends the Base64 of "user:password". getResponseCode returns 401 or
		// 404 instead of throwing, so tests can assert on refusals and missing items.
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes()));
		return c.getResponseCode();
	}

	@Test
	public void connectionPoolIsAddedListedQueriedModifiedAndRemoved() throws Exception
	{
		// AddCP creates the pool from the driver class and JDBC URL given, and returns status 0.
		assertTrue(run("AddCP " + s_url + " Pool1 -J -A dbuser -W dbpw -d org.example.Driver -j jdbc:example:db").startsWith("0\n"));
		assertTrue(run("ListCP " + s_url).contains("Pool1"));
		// A pool created without -m reports MinConns=2, and ModifyCP -m 5 changes this to 5.
		assertTrue(run("QueryCP " + s_url + " Pool1").contains("MinConns=2"));
		assertTrue(run("ModifyCP " + s_url + " Pool1 -m 5").startsWith("0\n"));
		String all = run("QueryCP " + s_url + " Pool1 -a");
		assertTrue(all, all.contains("MinConns=5") && all.contains("JdbcURL=jdbc:example:db"));
		// The full query with -a shows the JDBC URL but never the pool's password.
		assertFalse(all, all.contains("dbpw"));
		assertTrue(run("RemoveCP " + s_url + " Pool1").startsWith("0\n"));
		assertFalse(run("ListCP " + s_url).contains("Pool1"));
	}

	@Test
	public void defaultUrlIsSetReadBackAndCleared() throws Exception
	{
		run("SetDefaultURL " + s_url + " Sales -e Sales/Pages/home.html");
		// The default page set for Sales can be read back, and after ClearDefaultURL it is gone.
		assertTrue(run("GetDefaultURL " + s_url + " Sales").contains("Sales/Pages/home.html"));
		run("ClearDefaultURL " + s_url + " Sales");
		assertFalse(run("GetDefaultURL " + s_url + " Sales").contains("home.html"));
	}

	@Test
	public void logIsPrintedAndCleared() throws Exception
	{
		run("ListCP " + s_url);
		// The ListCP call above makes a getConnectionPools request, which PrintLog -H then shows.
		// After ClearLog that entry no longer appears.
		assertTrue(run("PrintLog " + s_url + " -H").contains("getConnectionPools"));
		run("ClearLog " + s_url + " -H");
		assertFalse(run("PrintLog " + s_url + " -H").contains("getConnectionPools"));
	}

	@Test
	public void ldapProviderIsAddedListedAndDeleted() throws Exception
	{
		File f = file("ldap", "LdapProviderInformation {\n PROVIDER {\n  Server = \"ldap.example.org:389\"\n"
			+ "  GroupLocation = \"ou=groups\"\n  GroupFilter = \"(objectclass=group)\"\n  GroupUserAttr = \"member\"\n"
			+ "  UserLocation = \"ou=people\"\n  UserFilter = \"(objectclass=person)\"\n }\n}\n");
		// The provider comes from a block-format file, and it is deleted later by its Server value
		// with -d.
		run("LdapProvider " + s_url + " -a " + f);
		assertTrue(run("LdapProvider " + s_url + " -l").contains("GroupLocation = ou=groups"));
		run("LdapProvider " + s_url + " -d ldap.example.org:389");
		assertFalse(run("LdapProvider " + s_url + " -l").contains("ldap.example.org"));
	}

	/** The names of the server's own users, through the admin client. */
	private static String userNames() throws Exception
	{
		// The admin client lists the server's own user directory, independently of the command
		// tool.
		AgiAdmDirectory users = (AgiAdmDirectory) AgAdmin.getServer(s_url).getElement("SilverUsers", "SilverUsers", null);
		StringBuffer sb = new StringBuffer();
		// A space follows each name, so contains("ann ") cannot be satisfied by a longer name that
		// starts with ann.
		for (Enumeration e = users.getChildren(0); e.hasMoreElements();)
			sb.append(((AgiAdmElement) e.nextElement()).getName()).append(' ');
		return sb.toString();
	}

	@Test
	public void usersAndGroupsAreCreatedAndDeleted() throws Exception
	{
		run("SetUserGroupInfo " + s_url + " CreateUser -u ann -p annpw -n Ann");
		run("SetUserGroupInfo " + s_url + " CreateGroup -g Testers");
		assertTrue(run("SetUserGroupInfo " + s_url + " AddUserToGroup ann Testers").startsWith("0\n"));
		assertTrue(userNames().contains("ann "));
		// The new user can log in (200) before the password change, and with the new password
		// after it. After DeleteUser, the same login gets 401.
		assertEquals(200, status(s_url + "/SilverStream/Administration?action=getLoggedInUser", "ann:annpw"));
		assertTrue(run("SetUserGroupInfo " + s_url + " SetUserProperties -u ann -p annpw2").startsWith("0\n"));
		assertEquals(200, status(s_url + "/SilverStream/Administration?action=getLoggedInUser", "ann:annpw2"));
		run("SetUserGroupInfo " + s_url + " DeleteUser ann");
		run("SetUserGroupInfo " + s_url + " DeleteGroup Testers");
		assertFalse(userNames().contains("ann "));
		assertEquals(401, status(s_url + "/SilverStream/Administration?action=getLoggedInUser", "ann:annpw2"));
	}

	@Test
	public void databaseIsAddedItsTableListChangedAndRemoved() throws Exception
	{
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so the
		// server's own connection sees the two tables created here.
		String jdbc = "jdbc:h2:mem:sales;DB_CLOSE_DELAY=-1";
		Connection c = DriverManager.getConnection(jdbc, "sa", "pw");
		c.createStatement().execute("create table ORDERS(id int)");
		c.createStatement().execute("create table ORDER_ITEMS(id int)");
		File db = file("database", "AddDatabase {\n MainDatabase {\n  ConnectionOptions {\n   DatabaseName = \"Sales\"\n"
			+ "   Username = \"sa\"\n   Password = \"pw\"\n   LDSKey = \"org.h2.Driver\"\n   OtherDriver {\n"
			+ "    JDBC_URL = \"" + jdbc + "\"\n   }\n  }\n }\n}\n");
		assertTrue(run("AddDatabase " + s_url + " -f " + db).startsWith("0\n"));
		try {
			// A second AddDatabase with the same name throws an AgoException rather than returning
			// a status.
			run("AddDatabase " + s_url + " -f " + db);
			fail("added the database twice");
		} catch (AgoException exists) {
		}
		File tables = file("tables", "TableIncludeList {\n TableNameList = String[](\"ORDERS\" \"NOSUCH\")\n}\n");
		String out = run("ModifyTableList " + s_url + " Sales -f " + tables);
		// A table list that names a missing table returns -1 and names that table. The list with
		// only ORDERS then succeeds.
		assertTrue(out, out.startsWith("-1\n") && out.contains("NOSUCH"));
		tables = file("tables", "TableIncludeList {\n TableNameList = String[](\"ORDERS\")\n}\n");
		assertTrue(run("ModifyTableList " + s_url + " Sales -f " + tables).startsWith("0\n"));
		assertEquals(200, status(s_url + "/Sales/SilverStream/Pages/", "admin:secret"));
		assertTrue(run("RemoveDatabase " + s_url + " Sales").startsWith("0\n"));
		// Removing the database makes its pages URL return 404 where it returned 200 before.
		assertEquals(404, status(s_url + "/Sales/SilverStream/Pages/", "admin:secret"));
		c.close();
	}

	/** PUTs text to a URL as admin and returns the status. */
	private static int put(String url, String text) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setAuthenticator(new Authenticator() {});
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes()));
		c.setRequestMethod("PUT");
		c.setRequestProperty("Content-Type", "text/html");
		c.setDoOutput(true);
		c.getOutputStream().write(text.getBytes("UTF-8"));
		return c.getResponseCode();
	}

	private static String get(String url) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setAuthenticator(new Authenticator() {});
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes()));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void sourceControlChecksInChecksOutAndGetsVersions() throws Exception
	{
		File repo = Files.createTempDirectory("repo").toFile();
		// The repository is laid out as one folder per host, port and database, and this folder is
		// created before the first checkin.
		new File(repo, "127.0.0.1_" + s_server.getPort() + "/Docs").mkdirs();
		System.setProperty("SourceControl.Repository", repo.getPath());
		String page = s_url + "/Docs/SilverStream/Pages/home.html";
		put(page, "<p>one</p>");
		// Checkin stores "one" as version 1. Checkout, a new PUT and a second checkin store "two".
		// Get -v 1 restores "one", and Get without a version restores the latest, "two".
		assertTrue(run("SourceControl " + s_url + " Docs Checkin Pages/home.html -c first").startsWith("0\n"));
		run("SourceControl " + s_url + " Docs Checkout Pages/home.html");
		put(page, "<p>two</p>");
		run("SourceControl " + s_url + " Docs Checkin Pages/home.html");
		run("SourceControl " + s_url + " Docs Get Pages/home.html -v 1");
		assertEquals("<p>one</p>", get(page));
		run("SourceControl " + s_url + " Docs Get");
		assertEquals("<p>two</p>", get(page));
	}

	@Test
	public void pageIsImportedAndConverted() throws Exception
	{
		File html = File.createTempFile("welcome", ".html");
		html.deleteOnExit();
		FileWriter w = new FileWriter(html);
		w.write("<html><body>Hello</body></html>");
		w.close();
		// The importer writes dump.txt into the working directory. The finally block deletes it
		// only if it was not there before, so an existing file survives.
		boolean hadDump = new File("dump.txt").exists();
		try {
			assertTrue(run("ImportPage " + s_url + " Docs " + html).startsWith("0\n"));
		} finally {
			if (!hadDump)
				new File("dump.txt").delete();	// the importer's conversion report
		}
		// The imported page is stored under Pages/Dynamic with the file's own name, as a "Page {"
		// block that wraps the original HTML.
		String page = get(s_url + "/Docs/SilverStream/Pages/Dynamic/" + html.getName());
		assertTrue(page, page.startsWith("Page {") && page.contains("<html><body>Hello</body></html>"));
	}

	/** PUTs bytes to a URL as admin and returns the status. */
	private static int putBytes(String url, byte[] data, String type) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setAuthenticator(new Authenticator() {});
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes()));
		c.setRequestMethod("PUT");
		c.setRequestProperty("Content-Type", type);
		c.setDoOutput(true);
		c.getOutputStream().write(data);
		return c.getResponseCode();
	}

	@Test
	public void fileDownloadedIsUploadedBackUnchanged() throws Exception
	{
		byte[] logo = new byte[3000];
		// The fixed seed gives the same 3000 bytes on every run.
		new java.util.Random(7).nextBytes(logo);
		String image = s_url + "/Media1/SilverStream/Objectstore/Images/logo.png";
		putBytes(image, logo, "image/png");
		File out1 = Files.createTempDirectory("out1").toFile();
		// PublishToFile writes the image under the output directory at Media/Images/logo.png.
		// After Delete returns 404, PublishFromFile on that file must restore the original bytes.
		assertTrue(run("PublishToFile " + s_url + " Media1 Media/Images -d " + out1).startsWith("0\n"));
		File packed = new File(out1, "Media/Images/logo.png");
		assertTrue(run("Delete " + s_url + " Media1 Media/Images/logo.png").startsWith("0\n"));
		assertEquals(404, status(image, "admin:secret"));
		assertTrue(run("PublishFromFile " + s_url + " Media1 " + packed).startsWith("0\n"));
		assertTrue(java.util.Arrays.equals(logo, getBytes(image)));
		File out2 = Files.createTempDirectory("out2").toFile();
		run("PublishToFile " + s_url + " Media1 Media/Images/logo.png -d " + out2);
		// A second download of the restored image matches the first byte for byte.
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(packed.toPath()),
			Files.readAllBytes(new File(out2, "Media/Images/logo.png").toPath())));
	}

	private static byte[] getBytes(String url) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setAuthenticator(new Authenticator() {});
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes()));
		return c.getInputStream().readAllBytes();
	}

	@Test
	public void itemsArePublishedToAnotherDatabaseAndDeleted() throws Exception
	{
		put(s_url + "/Pub1/SilverStream/Pages/a.html", "<p>a</p>");
		put(s_url + "/Pub1/SilverStream/Pages/b.html", "<p>b</p>");
		File items = file("items", "Publish {\n Items = String[](\"Pages\")\n}\n");
		// Publishing the Pages folder copies both pages from Pub1 to Pub2 on the same server.
		assertTrue(run("Publish " + s_url + " Pub1 " + s_url + " Pub2 -f " + items).startsWith("0\n"));
		assertEquals("<p>b</p>", get(s_url + "/Pub2/SilverStream/Pages/b.html"));
		assertTrue(run("Delete " + s_url + " Pub2 Pages").startsWith("1\n"));	// not empty: needs -r
		// With -r the non-empty folder goes, and its pages then return 404.
		assertTrue(run("Delete " + s_url + " Pub2 Pages -r").startsWith("0\n"));
		assertEquals(404, status(s_url + "/Pub2/SilverStream/Pages/a.html", "admin:secret"));
		// DeleteURL removes a single item given by its full URL.
		assertTrue(run("DeleteURL " + s_url + "/Pub1/SilverStream/Pages/a.html").startsWith("0\n"));
		assertEquals(404, status(s_url + "/Pub1/SilverStream/Pages/a.html", "admin:secret"));
	}

	@Test
	public void packageIsCreatedAtEachLevelOnce() throws Exception
	{
		assertTrue(run("CreatePackage " + s_url + " Pkg1 nuts.bolts").startsWith("0\n"));
		// Creating nuts.bolts makes a folder for each level both under Meta/Agents/Types and under
		// Classes. Creating nuts again then fails with 999.
		assertEquals(200, status(s_url + "/Pkg1/SilverStream/Meta/Agents/Types/nuts/bolts/", "admin:secret"));
		assertEquals(200, status(s_url + "/Pkg1/SilverStream/Classes/nuts/", "admin:secret"));
		assertTrue(run("CreatePackage " + s_url + " Pkg1 nuts").startsWith("999\n"));	// there already
	}

	@Test
	public void packageIsCreatedBesideOneThatExists() throws Exception
	{
		assertTrue(run("CreatePackage " + s_url + " Pkg2 nuts.bolts").startsWith("0\n"));
		// A second package under an existing parent succeeds, and it is not rejected because nuts
		// is already there.
		assertTrue(run("CreatePackage " + s_url + " Pkg2 nuts.washers").startsWith("0\n"));
		assertEquals(200, status(s_url + "/Pkg2/SilverStream/Meta/Agents/Types/nuts/washers/", "admin:secret"));
	}

	@Test
	public void securityIsSetOnAnItem() throws Exception
	{
		String page = s_url + "/Sec1/SilverStream/Pages/home.html";
		put(page, "<p>home</p>");
		// Reading is granted to admin, and the Write permission has the expression false.
		File perms = file("security", "SecurityPermissions {\n ItemPermissions {\n  Items = String[](\"Pages/home.html\")\n"
			+ "  Permission {\n   Type = \"Read\"\n   Users = String[](\"admin\")\n  }\n"
			+ "  Permission {\n   Type = \"Write\"\n   Expression = \"false\"\n  }\n }\n}\n");
		assertTrue(run("SetSecurity " + s_url + " Sec1 -f " + perms).startsWith("0\n"));
		// The server reports access 1 as authorized and access 2 as refused for admin.
		assertTrue(get(page + "?action=isAuthorized&access=1").contains("Authorized = true"));
		assertTrue(get(page + "?action=isAuthorized&access=2").contains("Authorized = false"));
	}

	@Test
	public void jarIsRebuiltFromItsDescription() throws Exception
	{
		String db = s_url + "/Jar1/SilverStream/";
		put(db + "Pages/b.html", "<p>b</p>");
		// The jar's description lists one item by its URL. The stored jar is only the two bytes
		// "PK" until it is rebuilt.
		putBytes(db + "Meta/Jars/tools.jar",
			"JAR {\n \"\" {\n  Name = \"b.html\"\n  URL = \"SilverStream/Pages/b.html\"\n }\n}\n".getBytes("UTF-8"),
			"application/x-silver-jar");
		putBytes(db + "Objectstore/Jars/tools.jar", new byte[] { 'P', 'K' }, "application/x-jar-file");
		assertTrue(run("RebuildJAR " + s_url + " Jar1 tools.jar").startsWith("0\n"));
		java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(
			new java.io.ByteArrayInputStream(getBytes(db + "Objectstore/Jars/tools.jar")));
		// The rebuilt jar is a real zip, and its first entry is the listed item's URL.
		assertEquals("SilverStream/Pages/b.html", zip.getNextEntry().getName());
	}

	@Test
	public void jarIsRebuiltWithoutAnItemThatIsGone() throws Exception
	{
		String db = s_url + "/Jar2/SilverStream/";
		put(db + "Pages/b.html", "<p>b</p>");
		// The description lists gone.html, which was never stored, ahead of b.html.
		putBytes(db + "Meta/Jars/tools.jar", ("JAR {\n \"\" {\n  Name = \"gone.html\"\n  URL = \"SilverStream/Pages/gone.html\"\n }\n"
			+ " \"\" {\n  Name = \"b.html\"\n  URL = \"SilverStream/Pages/b.html\"\n }\n}\n").getBytes("UTF-8"), "application/x-silver-jar");
		putBytes(db + "Objectstore/Jars/tools.jar", new byte[] { 'P', 'K' }, "application/x-jar-file");
		assertTrue(run("RebuildJAR " + s_url + " Jar2 tools.jar").startsWith("0\n"));
		java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(
			new java.io.ByteArrayInputStream(getBytes(db + "Objectstore/Jars/tools.jar")));
		// The rebuild still succeeds, and the missing item is left out, so b.html is the first
		// entry.
		assertEquals("SilverStream/Pages/b.html", zip.getNextEntry().getName());
	}

	@Test
	public void serverStateTellsRunningAndShutsDown() throws Exception
	{
		// A separate server with no login map, so runAs is used without -U and -P, and stopping it
		// cannot disturb the shared server.
		AppServer other = new AppServer(0, null);
		String url = "http://127.0.0.1:" + other.getPort();
		assertTrue(runAs("ServerState " + url + " isrunning").contains("is running"));
		assertTrue(runAs("ServerState " + url + " shutdown").startsWith("0\n"));
		// The pause gives the server time to stop, after which isrunning returns status 1.
		Thread.sleep(1000);
		assertTrue(runAs("ServerState " + url + " isrunning").startsWith("1\n"));
	}

	@Test
	public void serverStateTellsDownWhereNoServerAnswers() throws Exception
	{
		// Binding port 0 and closing the socket at once gives a port where no server is listening.
		java.net.ServerSocket free = new java.net.ServerSocket(0);
		String url = "http://127.0.0.1:" + free.getLocalPort();
		free.close();
		// Without this reset, the earlier tests' stand-alone processor and its login would be
		// reused.
		NewTool.start();
		// The whole captured text is compared, so both the status 1 and the exact message are
		// checked.
		assertEquals("1\nServer " + url + " is down\n", runAs("ServerState " + url + " isrunning"));
	}

	/** Starts the stand-alone command tool again, as a new process would: no login kept. */
	private static class NewTool extends AgoCommandLineProcessor
	{
		static void start()
		{
			// m_processorForStandAlone is reached through this subclass, and setting it to null
			// makes the next command build a new processor.
			m_processorForStandAlone = null;
		}
	}

	@Test
	public void consoleShowsWhatTheServerDoes() throws Exception
	{
		AppServer other = new AppServer(0, null);
		final String url = "http://127.0.0.1:" + other.getPort();
		// An array gives the anonymous thread a place to write its result, which the test reads
		// after join.
		final String[] out = new String[1];
		Thread console = new Thread() {
			public void run()
			{
				try {
					out[0] = runAs("GetConsole " + url);
				} catch (Exception e) {
					out[0] = e.toString();
				}
			}
		};
		console.start();
		// The pause lets GetConsole attach before the request that it must report.
		Thread.sleep(1500);
		get(url + "/SilverStream/Administration?action=getConnectionPools&type=12");
		Thread.sleep(500);
		// Stopping the server ends the console command. join waits at most 10 seconds, so a
		// console that keeps running fails the assertion instead of hanging the test.
		other.stop();
		console.join(10000);
		assertTrue(out[0], out[0].contains("getConnectionPools"));
	}

	@Test
	public void commandWithoutItsArgumentsPrintsUsage() throws Exception
	{
		// A command given without its required arguments prints usage and returns 999, before any
		// login is attempted.
		assertTrue(runAs("AddCP").startsWith("999\n"));
		assertTrue(runAs("SetDefaultURL " + s_url).startsWith("999\n"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception
	{
		AppServer other = new AppServer(0, Collections.singletonMap("admin", "secret"));
		try {
			String url = "http://127.0.0.1:" + other.getPort();
			try {
				// A wrong password ends either with status 1 or with a RuntimeException, and the
				// test accepts both.
				String out = runAs("AddCP " + url + " Pool2 -J -A u -W p -d org.example.Driver -j jdbc:x -U admin -P wrong");
				assertTrue(out, out.startsWith("1\n"));
			} catch (RuntimeException refused) {
				// the login was refused (a console can't ask again)
			}
			// a refused login does not keep the next one in the same process from logging in
			assertTrue(runAs("ListCP " + url + " -U admin -P secret").startsWith("0\n"));
		} finally {
			other.stop();
		}
	}

	@Test
	public void errorStatusAndServerErrorPageReachTheCaller() throws Exception
	{
		try {
			// Deleting a missing URL throws AgoHTTPStatusException with status 404. Both the
			// parsed error page and the raw HTML name the missing page.
			run("DeleteURL " + s_url + "/Sales/SilverStream/Pages/none.html");
			fail("deleted what is not there");
		} catch (AgoHTTPStatusException ex) {
			assertEquals(404, ex.getStatus());
			String[] page = AgoException.getServerErrorHtmlParsed(ex);
			assertNotNull(page);
			assertTrue(page[0], page[0].contains("none.html"));
			assertTrue(ex.getHTML(), ex.getHTML().contains("none.html"));
		}
		try {
			// Removing an unknown pool also throws an AgoException instead of returning a status.
			run("RemoveCP " + s_url + " NoSuchPool");
			fail("removed a pool that is not there");
		} catch (AgoException expected) {
		}
	}
}
