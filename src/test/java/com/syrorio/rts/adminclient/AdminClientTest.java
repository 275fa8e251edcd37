/*
 * Drives the administration client library against an application server run in this process on a
 * free local port, with one user admin whose password is secret. A class-wide setup starts the
 * server and gives the runtime a login callback, so each test's login() goes through
 * AgAdmin.getServer and loginUser with those credentials; the server is stopped once after all
 * tests. Tests check sessions and threads, the statistics tree, mail accounts, certificates and
 * cipher suites, a cluster environment read from a separate local HTTP server, and the HTTP status
 * codes of refused calls, which status() digs out of the exception chain.
 */
package com.syrorio.rts.adminclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgVersionNumber;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgiParentedException;
import com.syrorio.rt.util.AgiUserLogin;
import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoUserLoginInfo;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rts.adminapi.AgiAdmCertificate;
import com.syrorio.rts.adminapi.AgiAdmCipherSuite;
import com.syrorio.rts.adminapi.AgiAdmLBContainer;
import com.syrorio.rts.adminapi.AgiAdmMailAccount;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminapi.AgiAdmSession;
import com.syrorio.rts.adminapi.AgiAdmStatContainer;
import com.syrorio.rts.adminapi.AgiAdmStatElement;
import com.syrorio.rts.adminapi.AgiAdmStatSet;
import com.syrorio.rts.adminapi.AgiAdmThread;
import com.syrorio.rts.adminapi.AgoAdmStatInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.appserver.AppServer;

/**
 * The administration client library through AgAdmin against the application-server stand-in
 * started in this process: sessions and threads, the statistics tree, mail accounts,
 * certificates, cipher suites, and what the stand-in refuses (licences, the server's SSL set-up,
 * load balancing).
 */
public class AdminClientTest
{
	private static AppServer s_server;
	private static String s_url;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Port 0 lets the server take a free port, which getPort then reports for the URL; the map
		// holds its only user and password.
		s_server = new AppServer(0, Collections.singletonMap("admin", "secret"));
		s_url = "http://127.0.0.1:" + s_server.getPort();
		// The login callback answers every prompt with the server's user and password, except when
		// forceDialog is set, where it returns null.
		AgRuntime.init(null, new String[0], new AgiUserLogin() {
			public AgoUserLoginInfo prompt(String addr, String realm, String username, boolean forceDialog)
			{
				return forceDialog ? null : new AgoUserLoginInfo("admin", "secret");
			}
		}, true);
	}

	@AfterClass
	public static void stopServer()
	{
		s_server.stop();
	}

	/**
	 * Each call gets a server object from AgAdmin and logs in, failing the test if loginUser
	 * returns false.
	 */
	private static AgiAdmServer login() throws Exception
	{
		AgiAdmServer server = AgAdmin.getServer(s_url);
		assertTrue(server.loginUser());
		return server;
	}

	/**
	 * Turns an Enumeration, which the list calls of the admin API return, into a List so sizes and
	 * elements can be checked.
	 */
	private static List list(Enumeration e)
	{
		return Collections.list(e);
	}

	/** The HTTP status the server refused a call with (0 when there is none in the exception). */
	private static int status(Throwable t)
	{
		// Follows getExceptionParent links through AgiParentedException until an
		// AgoHTTPStatusException turns up; any other exception ends the walk with 0. For example,
		// an exception whose parent is a status exception of 403 gives 403.
		while (t != null && !(t instanceof AgoHTTPStatusException))
			t = t instanceof AgiParentedException ? ((AgiParentedException) t).getExceptionParent() : null;
		return t == null ? 0 : ((AgoHTTPStatusException) t).getStatus();
	}

	@Test
	public void eachLoggedInClientHasASessionAndTheThreadServingItShowsIt() throws Exception
	{
		AgiAdmServer first = login();
		// a second client: its own cookies
		CookieHandler cookies = CookieHandler.getDefault();
		// The second client gets a cookie store of its own, so the session cookie its login
		// receives does not replace the first client's; the default handler is put back right
		// after.
		CookieHandler secondCookies = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
		CookieHandler.setDefault(secondCookies);
		AgiAdmServer second = login();
		CookieHandler.setDefault(cookies);

		List sessions = list(first.getSessions());
		// Two logged-in clients, two sessions.
		assertEquals(2, sessions.size());
		AgiAdmSession s = (AgiAdmSession) sessions.get(0);
		assertEquals("admin", s.getUserName());
		assertTrue(s.isUserLoggedIn());

		AgiAdmSession mine = null;
		// The last thread that reports a session decides which session is checked; it is expected
		// to be Active.
		for (Enumeration e = first.getThreads(); e.hasMoreElements();) {
			AgiAdmThread t = (AgiAdmThread) e.nextElement();
			if (t.hasAssociatedSession())
				mine = t.getAssociatedSession();
		}
		assertEquals("Active", mine.getState());

		first.logoutUser();
		// The second client's cookies are switched in for its logout, so that logout ends its own
		// session and not the first one's.
		CookieHandler.setDefault(secondCookies);
		second.logoutUser();
		CookieHandler.setDefault(cookies);
		// A fresh server object, not logged in, sees no session left after both logouts.
		assertEquals(0, list(AgAdmin.getServer(s_url).getSessions()).size());
	}

	@Test
	public void statisticsTreeIsWalkedFromTheServerAndAStatSetReadsItsValues() throws Exception
	{
		AgiAdmServer server = login();
		// The build description is expected to be the runtime's current version number as text.
		assertEquals(AgVersionNumber.CUR_VALUE.toString(), server.getBuildDescription());
		AgiAdmStatContainer statServer = AgAdmin.getStatServer(server);
		assertNull(statServer.getChildSubtypes());

		AgiAdmStatContainer threads = null;
		AgiAdmStatElement http = null;
		// Children of the statistics root are matched by type; only the Threads container and the
		// Http Daemon element are kept.
		for (Enumeration e = statServer.getChildren(0); e.hasMoreElements();) {
			AgiAdmStatElement child = (AgiAdmStatElement) e.nextElement();
			if ("Threads".equals(child.getType()))
				threads = (AgiAdmStatContainer) child;
			else if ("Http Daemon".equals(child.getType()))
				http = child;
		}
		AgiAdmStatElement thread = (AgiAdmStatElement) threads.getChildren(0).nextElement();
		assertEquals("Thread", thread.getType());
		assertTrue(thread.getStatInfos().length > 0);

		AgoAdmStatInfo hits = http.getStatInfo("Request.Hits");
		AgiAdmStatSet set = AgAdmin.getStatSet(statServer.getPath());
		set.addStat(hits);
		// The test makes no request between the two readings, so the larger second value it
		// expects comes from the readings themselves reaching the server.
		long before = set.getValues()[0];
		assertTrue(set.getValues()[0] > before);
	}

	@Test
	public void mailAccountsAreSetListedAndRemoved() throws Exception
	{
		AgiAdmServer server = login();
		AgiAdmMailAccount account = server.getMailAccountObject();
		account.setServerName("mail.example.com");
		account.setPort(110);
		account.setUserName("orders@example.com");
		account.setPassword("pw|1");
		account.setProtocol("pop3");
		account.setMailopt("AgoMail");
		// setMailAccounts takes an Enumeration; saveChanges sends the pending change before it is
		// read back.
		server.setMailAccounts(new Vector(Collections.singletonList(account)).elements());
		server.saveChanges();

		List accounts = list(server.getMailAccounts());
		assertEquals(1, accounts.size());
		AgiAdmMailAccount read = (AgiAdmMailAccount) accounts.get(0);
		assertEquals("orders@example.com@mail.example.com:110", read.getUserName() + "@" + read.getServerName() + ":" + read.getPort());

		// Saving an empty enumeration replaces the list, which removes the account.
		server.setMailAccounts(new Vector().elements());
		server.saveChanges();
		assertEquals(0, list(server.getMailAccounts()).size());
	}

	@Test
	public void certificateOfAPkcs12FileIsAddedListedAndDeleted() throws Exception
	{
		File dir = Files.createTempDirectory("certs").toFile();
		File p12 = new File(dir, "ca.p12");
		// keytool from the running JDK makes a PKCS12 store with a self-signed RSA key pair for
		// the given name; the system property leaves the certificate unencrypted in the file, so
		// it can be read without the store password, which addCertificate is not given.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "ca",
			"-dname", "CN=Test CA, O=Example, C=US", "-keyalg", "RSA", "-keystore", p12.getPath(), "-storetype", "PKCS12",
			"-storepass", "changeit", "-J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE").redirectErrorStream(true).start();
		// Reading keytool's output to the end keeps the process from blocking on a full pipe
		// before waitFor.
		p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());

		AgiAdmServer server = login();
		server.addCertificate(dir.getPath(), "ca.p12");
		server.saveChanges();
		List certs = list(server.getCertificates());
		assertEquals(1, certs.size());
		AgiAdmCertificate cert = (AgiAdmCertificate) certs.get(0);
		// The holder fields come from the CN, O and C parts of the -dname given to keytool.
		assertEquals("Test CA/Example/US", cert.getHolderCommonName() + "/" + cert.getHolderOrg() + "/" + cert.getHolderCountry());

		// Adding the same file again only fails at saveChanges.
		server.addCertificate(dir.getPath(), "ca.p12");
		try {
			server.saveChanges();
			fail("the same certificate was added twice");
		} catch (AgoApplicationException e) {
			// the library's message for a certificate that is there already
			assertEquals(new AgoApplicationException(null, PvrAdmResources.getIC(), PvrAdmResources.ERROR_CERT_ALREADY_EXISTS).getMessage(), e.getMessage());
			// Cancelling drops the refused pending addition, so the deletion below is saved on its
			// own.
			server.cancelChanges();
		}

		server.deleteCertificate(cert);
		server.saveChanges();
		assertEquals(0, list(server.getCertificates()).size());
		p12.delete();
		dir.delete();
	}

	@Test
	public void cipherSuitesGivenAreListedByType() throws Exception
	{
		AgiAdmServer server = login();
		Vector suites = new Vector();
		// Only the first suite is created enabled (fourth argument true).
		suites.add(new PvAdmCipherSuite("SSL_RSA_WITH_RC4_128_MD5", "RSA Cipher Suite", null, true, server));
		suites.add(new PvAdmCipherSuite("SSL_DHE_DSS_WITH_DES_CBC_SHA", "DSA Cipher Suite", null, false, server));
		server.setCipherSuites(suites.elements());

		// No saveChanges: the suites are listed right after setCipherSuites. The type flags are
		// bits, so OR-ing RSA and DSA selects both suites.
		List rsa = list(server.getCipherSuites(AgiAdmServer.GET_RSA_SUITES));
		assertEquals(1, rsa.size());
		assertEquals("SSL_RSA_WITH_RC4_128_MD5", ((AgiAdmCipherSuite) rsa.get(0)).getName());
		assertTrue(((AgiAdmCipherSuite) rsa.get(0)).isEnabled());
		assertEquals(2, list(server.getCipherSuites(AgiAdmServer.GET_RSA_SUITES | AgiAdmServer.GET_DSA_SUITES)).size());
	}

	@Test
	public void leafAddedToTheClusterEnvIsListedBeforeItIsSaved() throws Exception
	{
		// a server that answers each request with a cluster env holding one cache manager group
		AgMetaData env = new AgMetaData("ClusterEnv");
		AgMetaData group = env.addChild();
		group.setType("CacheMgrGroup");
		group.setValue("Name", "caches");
		group.setValue("Id", Integer.valueOf(4));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The metadata tree is streamed once into a byte buffer, which the handler sends whole for
		// any path.
		MetaDataStreamer.toStream(env, body);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Sending the buffer's size as the length and closing the exchange ends each response.
		http.createContext("/", x -> { x.sendResponseHeaders(200, body.size()); x.getResponseBody().write(body.toByteArray()); x.close(); });
		http.start();
		URL url = new URL("http://127.0.0.1:" + http.getAddress().getPort() + "/");
		// Every method called on this proxy returns the local server's URL, whichever method it
		// is; that is all PvAdmClusterEnv is given to reach a server.
		AgiAdmServer server = (AgiAdmServer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { AgiAdmServer.class }, (p, m, a) -> url);
		try {
			// The first child of the cluster environment is the cache manager group streamed
			// above.
			AgiAdmLBContainer caches = (AgiAdmLBContainer) new PvAdmClusterEnv(server).getChildren(0).nextElement();
			caches.addChild("cache1:9400", "CacheMgr", null);
			assertEquals(1, list(caches.getChildren(0)).size());
		} finally {
			// Stopping with no delay in finally frees the port even when an assertion fails.
			http.stop(0);
		}
	}

	@Test
	public void licencesAndTheServersOwnMachineryAreRefused() throws Exception
	{
		AgiAdmServer server = login();
		// Licences and clusters come back as empty lists rather than as errors.
		assertEquals(0, list(server.getLicenses()).size());
		assertEquals(0, list(server.getClusters()).size());

		// Deleting a licence is only sent, and refused with 403, at saveChanges.
		server.deleteLicense("ABC-123");
		try {
			server.saveChanges();
			fail("a licence was deleted");
		} catch (Exception e) {
			assertEquals(403, status(e));
		}
		try {
			// This call and the dispatcher groups below are refused at once with 501.
			server.installServerCertificateRSAStep2("certificate");
			fail("a server certificate was installed");
		} catch (Exception e) {
			assertEquals(501, status(e));
		}
		try {
			server.getDispatcherGroups();
			fail("dispatcher groups were listed");
		} catch (Exception e) {
			assertEquals(501, status(e));
		}
		// Setting the HTTPS accelerator property is accepted locally; the 501 comes at
		// saveChanges.
		server.setProperty(AgiAdmServer.PROP_HTTPS_ACCELERATOR, Boolean.TRUE);
		try {
			server.saveChanges();
			fail("a hardware accelerator was set up");
		} catch (Exception e) {
			assertEquals(501, status(e));
		}
	}
}
