import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgiUserLogin;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoUserLoginInfo;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rts.adminapi.AgiAdmCertificate;
import com.syrorio.rts.adminapi.AgiAdmConnectionPool;
import com.syrorio.rts.adminapi.AgiAdmLicense;
import com.syrorio.rts.adminapi.AgiAdmMailAccount;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminapi.AgiAdmSession;
import com.syrorio.rts.adminapi.AgiAdmStatContainer;
import com.syrorio.rts.adminapi.AgiAdmStatElement;
import com.syrorio.rts.adminapi.AgiAdmStatSet;
import com.syrorio.rts.adminapi.AgiAdmStatistics;
import com.syrorio.rts.adminapi.AgiAdmThread;
import com.syrorio.rts.adminapi.AgoAdmStatInfo;
import com.syrorio.rts.adminclient.AgAdmin;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Example of the administration client library: logs in to the server given as the first
 * argument and prints its build description, statistics, sessions, threads, licences and
 * connection pools; sets a mail account and lists the accounts back; walks the statistics
 * tree and reads its values through a stat set; adds the certificates of a PKCS#12 file when
 * one is given, lists and deletes them; tries to install and delete a licence; and logs out.
 * <pre>
 *   java AdminInfo http://127.0.0.1:8765 admin secret [ca.p12]
 * </pre>
 */
public class AdminInfo
{
	/**
	 * Needs the server URL, user and password; exits with 2 on a usage error and with 1 when a
	 * step of run fails.
	 */
	public static void main(String[] args) throws Exception
	{
		if (args.length < 3)
		{
			System.err.println("usage: AdminInfo <server URL> <user> <password> [<PKCS#12 file>]");
			System.exit(2);
		}
		// Made once and handed back for every prompt, whatever address, realm or user name the
		// runtime asks with.
		final AgoUserLoginInfo login = new AgoUserLoginInfo(args[1], args[2]);
		// The runtime asks for the login when the server wants one; a refused login ends in the
		// library's error.
		AgRuntime.init(null, new String[0], new AgiUserLogin() {
			public AgoUserLoginInfo prompt(String addr, String realm, String username, boolean forceDialog)
			{
				return login;
			}
		}, true);
		// Nothing here catches a failure of getServer, so it leaves main as an exception rather
		// than as status 1.
		AgiAdmServer server = AgAdmin.getServer(args[0]);
		try
		{
			// The certificate steps are skipped when no fourth argument is given.
			run(server, args.length > 3 ? new File(args[3]) : null);
		}
		catch (Exception e)
		{
			// Any step that throws ends the run here, so the steps after it are not done,
			// logoutUser included.
			System.out.println("refused: " + AgoException.getExceptionMessage(e));
			System.exit(1);
		}
	}

	private static void run(AgiAdmServer server, File certFile) throws Exception
	{
		// Login comes first, and logoutUser is reached only when every step not guarded by its own
		// catch has succeeded.
		server.loginUser();
		System.out.println("build: " + server.getBuildDescription());
		AgiAdmStatistics st = server.getStatistics();
		System.out.println("statistics: " + st.getHitCount() + " requests, " + st.getEmittedBytes() + " bytes sent, "
			+ st.getTotalThreadCount() + " threads, " + st.getFreeMemory() + " of " + st.getTotalMemory() + " bytes free");
		for (Enumeration e = server.getSessions(); e.hasMoreElements();)
		{
			AgiAdmSession s = (AgiAdmSession) e.nextElement();
			System.out.println("session " + s.getID() + ": " + s.getUserName() + " from " + s.getHost() + ", "
				+ s.getState() + ", idle " + s.getIdleTime() + " s");
		}
		for (Enumeration e = server.getThreads(); e.hasMoreElements();)
		{
			AgiAdmThread t = (AgiAdmThread) e.nextElement();
			System.out.println("thread " + t.getName() + ": " + t.getState() + " since " + t.getStartDate() + ", busy "
				+ t.getBusyTime() + " ms" + (t.hasAssociatedSession() ? ", session " + t.getAssociatedSession().getID() : ""));
		}
		Enumeration licences = server.getLicenses();
		// Prints "none" for an empty list; otherwise a header line, then one serial number a line.
		System.out.println("licences: " + (licences.hasMoreElements() ? "" : "none"));
		while (licences.hasMoreElements())
			System.out.println("  " + ((AgiAdmLicense) licences.nextElement()).getSerialNumber());
		// The three flags are combined so one enumeration returns all three kinds of pool.
		for (Enumeration e = server.getConnectionPools(AgiAdmServer.GET_CP_SSSW_DB | AgiAdmServer.GET_CP_FLOATING
				| AgiAdmServer.GET_CP_CONNECTOR); e.hasMoreElements();)
		{
			AgiAdmConnectionPool p = (AgiAdmConnectionPool) e.nextElement();
			System.out.println("connection pool " + p.getElementName() + " (" + p.getType() + ")");
		}

		// The mail accounts are replaced as a whole: the ones there and a new one.
		Vector accounts = new Vector();
		// The accounts already there are copied into the list first, so setting the list keeps
		// them.
		for (Enumeration e = server.getMailAccounts(); e.hasMoreElements();)
			accounts.addElement(e.nextElement());
		AgiAdmMailAccount account = server.getMailAccountObject();
		account.setServerName("mail.example.com");
		account.setPort(110);
		// Numbered from the count, so with two accounts there the new one is orders3.
		account.setUserName("orders" + (accounts.size() + 1));
		account.setPassword("mailpw");
		account.setProtocol("pop3");
		account.setMailopt("AgoMail");
		accounts.addElement(account);
		server.setMailAccounts(accounts.elements());
		server.saveChanges();
		for (Enumeration e = server.getMailAccounts(); e.hasMoreElements();)
		{
			AgiAdmMailAccount a = (AgiAdmMailAccount) e.nextElement();
			System.out.println("mail account " + a.getUserName() + "@" + a.getServerName() + ":" + a.getPort() + " (" + a.getProtocol() + ")");
		}

		// The statistics tree, from the server down, and the values of its statistics.
		AgiAdmStatContainer statServer = AgAdmin.getStatServer(server);
		// The set is made before the walk, which adds every statistic to it; its stats and values
		// are read only after.
		AgiAdmStatSet set = AgAdmin.getStatSet(statServer.getPath());
		walk(statServer, "", set);
		AgoAdmStatInfo[] stats = set.getStats();
		long[] values = set.getValues();
		// values[i] is read as the value of stats[i]; a null stats array prints no values.
		for (int i = 0; stats != null && i < stats.length; i++)
			System.out.println("value " + stats[i].getOwnerPath() + " " + stats[i].getName() + " = " + values[i]);

		if (certFile != null)
		{
			// getAbsoluteFile gives a bare name a parent: new File("ca.p12").getParent() is null,
			// its absolute form's is the working directory.
			server.addCertificate(certFile.getAbsoluteFile().getParent(), certFile.getName());
			server.saveChanges();
			printCertificates(server);
			// Every certificate the server lists is deleted, not only those just added.
			for (Enumeration e = server.getCertificates(); e.hasMoreElements();)
				server.deleteCertificate((AgiAdmCertificate) e.nextElement());
			server.saveChanges();
			System.out.println("certificates deleted");
			printCertificates(server);
		}

		// The library has no call that installs a licence: it is posted as deleteLicense posts
		// the licence it deletes.
		try
		{
			AgMetaData root = new AgMetaData();
			// The same text is passed to deleteLicense below.
			root.addChild().setValue("Value", "example licence");
			// The path is resolved against the server's URL.
			MetaDataStreamer.toURL(root, new URL(server.getURL(), "SilverStream/Meta/Licenses?action=create"), null, 0);
			System.out.println("licence installed");
		}
		catch (Exception e)
		{
			System.out.println("licence install refused: " + AgoException.getExceptionMessage(e));
		}
		// Each licence step catches its own failure, so logoutUser still runs.
		try
		{
			server.deleteLicense("example licence");
			server.saveChanges();
			System.out.println("licence deleted");
		}
		catch (Exception e)
		{
			System.out.println("licence delete refused: " + AgoException.getExceptionMessage(e));
		}
		server.logoutUser();
	}

	/** Prints an element of the statistics tree, its statistics and its children; adds its statistics to set. */
	private static void walk(AgiAdmStatElement element, String indent, AgiAdmStatSet set) throws Exception
	{
		String name = element.getElementName();
		// The name is printed only when it differs from the type.
		System.out.println(indent + element.getType() + (name.equals(element.getType()) ? "" : " " + name));
		AgoAdmStatInfo[] infos = element.getStatInfos();
		for (int i = 0; infos != null && i < infos.length; i++)
		{
			System.out.println(indent + "  . " + infos[i].getName() + ": " + infos[i].getDescription());
			set.addStat(infos[i]);
		}
		if (element instanceof AgiAdmStatContainer)
		{
			// Each level down is indented two more spaces.
			for (Enumeration e = ((AgiAdmStatContainer) element).getChildren(0); e.hasMoreElements();)
				walk((AgiAdmStatElement) e.nextElement(), indent + "  ", set);
		}
	}

	private static void printCertificates(AgiAdmServer server) throws Exception
	{
		Enumeration e = server.getCertificates();
		// Prints "none" for an empty list, otherwise one certificate a line.
		System.out.println("certificates: " + (e.hasMoreElements() ? "" : "none"));
		while (e.hasMoreElements())
		{
			AgiAdmCertificate c = (AgiAdmCertificate) e.nextElement();
			System.out.println("  " + c.getID() + ": CN=" + c.getHolderCommonName() + ", O=" + c.getHolderOrg() + ", C="
				+ c.getHolderCountry() + ", issued by CN=" + c.getIssuerCommonName() + ", valid until " + c.getExpirationDate());
		}
	}
}
