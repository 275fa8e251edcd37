package com.syrorio.srv.ejb2.example;

import com.syrorio.rt.util.AgiStatistics;
import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.UUID;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.ambry.example.StoreHost;
import com.syrorio.srv.api.AgoEjb2ContainerStats;
import com.syrorio.srv.api.AgoEjbContainerStats;
import com.syrorio.srv.dbutil.PvDBMeta;
import com.syrorio.srv.dbutil.dbEnv;
import com.syrorio.srv.ejb2.base.AgiLocalHome;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.sql.AgConnection;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.security.Principal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import javax.ejb.EJBHome;
import javax.ejb.Handle;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * The example EJB jars, deployed by the project's deployer, and a run of their beans in the
 * EjbHost.
 * <p>
 * The jars hold a stateless session bean Hello (hello(name) for the roles user and admin,
 * secret() for admin only), an EJB 1.1 stateless session bean Greeter (for the EJB 1.1
 * container, remote only), a stateful session bean Counter (a running total; it has a remote
 * view too, served by the ORB, whose handles find it again), a message-driven
 * bean Echo (answers text messages on its queue), the CMP entity beans Employee and Project
 * (an employee leads projects and is a member of projects), and an EJB 1.1 CMP entity bean Item
 * (its finder findByName has its expression in the deployment plan). The beans' own sources, their
 * ejb-jar.xml and deployment plans ship as data beside this class (beans/); ExampleDeployer
 * compiles them and has the project's deployer generate and compile the container classes.
 * <p>
 * The main runs them on a MariaDB database (which must exist): it makes the entity beans' tables
 * anew, opens the server's store there (which keeps passivated stateful beans and Item's rows), deploys
 * the jars, calls each kind of bean as the users bob and ann, and prints what they return and what
 * the tables hold. With -passivate it waits until the Counters may be passivated and has them
 * passivated and activated (one by its handle).
 * <pre>
 *   java com.syrorio.srv.ejb2.example.EjbExample jdbc:mariadb://localhost:3306/ejbdemo ejbdemo USER PASSWORD [-passivate] [workDir]
 * </pre>
 */
public class EjbExample
{
	/** The JNDI name of the queue of the message-driven bean Echo. */
	public static final String ECHO_QUEUE = "dynamicQueues/example.echo";

	/** The remote JNDI name of the home of Counter, in the server's naming service. */
	public static final String COUNTER_HOME = "example/CounterHome";

	/** The JNDI name of the home of the EJB 1.1 bean Greeter, in the server's naming service. */
	public static final String GREETER_HOME = "example/Greeter";

	/** The JNDI name of the data source of the entity beans (EjbHost.addDataSource). */
	public static final String DATA_SOURCE = "java:pm/JDBC/ExampleDS";

	/** The JNDI name of the home of the EJB 1.1 CMP entity bean Item, in the server's naming service. */
	public static final String ITEM_HOME = "example/Item";

	/**
	 * The tables of the entity beans Employee and Project, of their many-to-many relation, and of
	 * the EJB 1.1 entity bean Item.
	 */
	public static final String[] TABLES = { "EJB_EMPLOYEE", "EJB_PROJECT", "EJB_PROJECT_MEMBER", "EJB_ITEM" };

	/**
	 * Each entry creates the table of the same index in TABLES. createTables drops by TABLES and
	 * creates by this array, so a new table goes into both.
	 */
	private static final String[] TABLES_DDL = {
		"CREATE TABLE EJB_EMPLOYEE (ID VARCHAR(32) NOT NULL PRIMARY KEY, NAME VARCHAR(64), CITY VARCHAR(64))",
		"CREATE TABLE EJB_PROJECT (ID VARCHAR(32) NOT NULL PRIMARY KEY, TITLE VARCHAR(64), LEADER_ID VARCHAR(32))",
		"CREATE TABLE EJB_PROJECT_MEMBER (EMPLOYEE_ID VARCHAR(32) NOT NULL, PROJECT_ID VARCHAR(32) NOT NULL, "
			+ "PRIMARY KEY (EMPLOYEE_ID, PROJECT_ID))",
		"CREATE TABLE EJB_ITEM (ID VARCHAR(32) NOT NULL PRIMARY KEY, NAME VARCHAR(64))" };

	/**
	 * Makes the tables of the entity beans anew (dropping those there) in the database of the
	 * connection.
	 */
	public static void createTables(Connection conn) throws SQLException
	{
		Statement stmt = conn.createStatement();
		try {
			for (int i = TABLES.length - 1; i >= 0; i--)
				stmt.executeUpdate("DROP TABLE IF EXISTS " + TABLES[i]);
			for (int i = 0; i < TABLES_DDL.length; i++)
				stmt.executeUpdate(TABLES_DDL[i]);
		}
		finally {
			stmt.close();
		}
	}

	/**
	 * Opens the server's store on the database, whose name the containers of the host are for
	 * (new EjbHost(dbName, ...)): it keeps passivated stateful beans, and the EJB 1.1 container
	 * keeps the rows of the entity bean Item through it, so its schema takes Item's table (made
	 * by createTables).
	 */
	public static void openStore(String url, String dbName, String user, String password) throws Exception
	{
		StoreHost.open(dbEnv.create(dbName, user, password, StoreHost.LDS_KEY, url, null, null), 1, 4);
		AmbryWebbase store = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
		AgConnection conn = store.getConnection();
		try {
			// This reads EJB_ITEM's columns from the database, so the table must exist first; main
			// runs createTables before this. The connection goes back to the store even when the
			// merge throws.
			store.dbSchemaMerge(PvDBMeta.getTableSchema(conn, null, "EJB_ITEM", null), true);
		}
		finally {
			store.releaseConnection(conn);
		}
	}

	/**
	 * @param admins the principals of the role admin
	 * @param users the principals of the role user
	 * @return the role map of the example jar
	 */
	public static HashMap roleMap(Principal[] admins, Principal[] users)
	{
		HashMap map = new HashMap();
		map.put("admin", admins);
		map.put("user", users);
		return map;
	}

	/**
	 * Calls a method of a bean's home or component by name, as a client of its interface does.
	 * An exception of the call is thrown as it is.
	 */
	public static Object call(Object target, String method, Object[] args) throws Exception
	{
		Method[] ms = target.getClass().getMethods();
		for (int i = 0; i < ms.length; i++)
		{
			// Methods match by name and parameter count only, and the first match in getMethods
			// order is called. Overloads with the same count are therefore not told apart. Null
			// args means no parameters.
			if (ms[i].getName().equals(method) && ms[i].getParameterTypes().length == (null == args ? 0 : args.length))
			{
				try {
					return ms[i].invoke(target, args);
				}
				catch (InvocationTargetException x) {
					// The reflection wrapper is unwrapped, so callers catch the bean's own
					// exceptions (such as AccessLocalException) as a client of the interface
					// would.
					Throwable t = x.getTargetException();
					if (t instanceof Exception)
						throw (Exception)t;
					throw (Error)t;
				}
			}
		}
		throw new NoSuchMethodException(target.getClass().getName() + "." + method);
	}

	/**
	 * Sends a text message to the queue (a JNDI name) with a temporary queue to reply to, and
	 * waits for the reply.
	 * @return the text of the reply, or null if none came in time
	 */
	public static String sendAndReceive(String queueName, String text, long timeoutMillis) throws Exception
	{
		InitialContext ctx = new InitialContext();
		QueueConnection conn = ((QueueConnectionFactory)ctx.lookup("QueueConnectionFactory")).createQueueConnection();
		try {
			// A connection that is not started delivers nothing, so without start() the receive
			// would always wait out the timeout.
			conn.start();
			QueueSession session = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			TemporaryQueue replies = session.createTemporaryQueue();
			TextMessage msg = session.createTextMessage(text);
			msg.setJMSReplyTo(replies);
			session.createSender((Queue)ctx.lookup(queueName)).send(msg);
			// receive returns null when no reply comes within the timeout.
			TextMessage reply = (TextMessage)session.createReceiver(replies).receive(timeoutMillis);
			return null == reply ? null : reply.getText();
		}
		finally {
			// Closing the connection also closes its session and ends the temporary queue.
			conn.close();
		}
	}

	/**
	 * Unless the system property java.naming.factory.initial names a JMS provider's naming,
	 * names the example's (ExampleContextFactory: ActiveMQ with a broker in this process, and
	 * what the host binds).
	 */
	public static void useExampleNaming()
	{
		// The property is set only when unset, so a -D on the command line wins.
		if (null == System.getProperty("java.naming.factory.initial"))
			System.setProperty("java.naming.factory.initial", ExampleContextFactory.class.getName());
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length < 4)
		{
			System.err.println("usage: EjbExample JDBC_URL DATABASE USER PASSWORD [-passivate] [WORKDIR]");
			System.exit(2);
		}
		String url = args[0];
		// -passivate is recognised only as the fifth argument, and the work directory then moves
		// to the sixth. "url db u p -passivate /w" and "url db u p /w" both give /w.
		boolean passivate = args.length > 4 && "-passivate".equals(args[4]);
		int dirArg = passivate ? 5 : 4;
		File dir = args.length > dirArg ? new File(args[dirArg]) : Files.createTempDirectory("ejb-example").toFile();
		useExampleNaming();

		// the entity beans' tables are made anew; the server's store on the database keeps
		// passivated beans and Item's rows
		Connection conn = DriverManager.getConnection(url, args[2], args[3]);
		try {
			// The tables come first: openStore reads EJB_ITEM's schema and the deployer reads
			// Item's columns from them.
			createTables(conn);
		}
		finally {
			conn.close();
		}
		openStore(url, args[1], args[2], args[3]);

		AgUser anonymous = new AgUser(new AgoPrincipalName("anonymous"), UUID.generate(), 0);
		AgUser ann = new AgUser(new AgoPrincipalName("ann"), UUID.generate(), 0);
		AgUser bob = new AgUser(new AgoPrincipalName("bob"), UUID.generate(), 0);
		// The database name must be the one given to openStore, since the containers use the store
		// under that name.
		EjbHost host = new EjbHost(args[1], anonymous);
		host.addDataSource(DATA_SOURCE, url, args[2], args[3]);
		// ann is in both roles and bob only in user, so secret() is refused to bob and allowed to
		// ann.
		HashMap roles = roleMap(new Principal[] { ann }, new Principal[] { ann, bob });
		ExampleDeployer deployer = new ExampleDeployer();
		try {
			// the EJB 1.1 deployer reads the columns of Item's table from the database
			deployer.addDatabase(url, args[2], args[3], dir);
			ExampleDeployer.Kind[] kinds = { ExampleDeployer.SESSION, ExampleDeployer.ENTITY, ExampleDeployer.GREETER, ExampleDeployer.ITEM };
			for (int i = 0; i < kinds.length; i++)
			{
				ExampleDeployer.Deployed deployed = deployer.deploy(kinds[i], dir);
				System.out.println("deployed " + deployed.jars[0]);
				host.deploy(deployed, roles);
			}
		}
		finally {
			deployer.close();
		}
		System.out.println("deployed: " + host.getEJB2Container().enumerateHomes().size() + " homes and message beans");

		host.login(bob);
		try {
			AgiLocalHome helloHome = host.lookupLocalHome("example/Hello");
			Object hello = call(helloHome, "create", null);
			System.out.println("Hello.hello: " + call(hello, "hello", new Object[] { "world" }));
			try {
				call(hello, "secret", null);
				System.out.println("Hello.secret: allowed for bob");
			}
			catch (javax.ejb.AccessLocalException x) {
				System.out.println("Hello.secret: refused for bob (" + x.getClass().getName() + ")");
			}
			call(hello, "remove", null);

			Object greeterHome = host.lookupRemoteHome(GREETER_HOME);
			// The context class loader becomes that of the deployed interface, so the IIOP calls
			// and narrow can load the bean's classes. The same is done before each remote view
			// below.
			Thread.currentThread().setContextClassLoader(greeterHome.getClass().getInterfaces()[0].getClassLoader());
			System.out.println("Greeter.greet (EJB 1.1, over IIOP): " + call(call(greeterHome, "create", null), "greet", new Object[] { "bob" }));

			Object itemHome = host.lookupRemoteHome(ITEM_HOME);
			Thread.currentThread().setContextClassLoader(itemHome.getClass().getInterfaces()[0].getClassLoader());
			call(itemHome, "create", new Object[] { "i1", "Murphy" });
			call(itemHome, "create", new Object[] { "i2", "O'Hara" });
			// The names with a quote in them exercise the finder with a value that holds a quote.
			call(itemHome, "create", new Object[] { "i3", "O'Brien" });
			System.out.print("Item.findByName(O'Hara) (EJB 1.1 CMP finder):");
			for (java.util.Iterator i = ((java.util.Collection)call(itemHome, "findByName", new Object[] { "O'Hara" })).iterator(); i.hasNext();)
			{
				Object item = i.next();
				System.out.print(" " + call(item, "getPrimaryKey", null) + " " + call(item, "getName", null));
			}
			System.out.println();

			AgiLocalHome counterHome = host.lookupLocalHome("example/Counter");
			Object counter = call(counterHome, "create", new Object[] { Integer.valueOf(10) });
			System.out.println("Counter.add(5): " + call(counter, "add", new Object[] { Integer.valueOf(5) }));
			System.out.println("Counter.add(7): " + call(counter, "add", new Object[] { Integer.valueOf(7) }));
			System.out.println("Counter.addThenRollback(100): " + call(counter, "addThenRollback", new Object[] { Integer.valueOf(100) })
				+ ", total after the rollback: " + call(counter, "getTotal", null));
			// the remote view: a client with the bean's interfaces calls over IIOP and keeps a handle
			Object remoteHome = host.lookupRemoteHome(COUNTER_HOME);
			Thread.currentThread().setContextClassLoader(remoteHome.getClass().getInterfaces()[0].getClassLoader());
			Object remote = call(remoteHome, "create", new Object[] { Integer.valueOf(50) });
			System.out.println("remote Counter.add(5): " + call(remote, "add", new Object[] { Integer.valueOf(5) }));
			Handle handle = (Handle)call(remote, "getHandle", null);
			if (passivate)
			{
				System.out.println("waiting 31 seconds: a stateful bean used in the last 30 seconds is not passivated");
				// The wait is one second past the 30 seconds. The levels 2 to 3 (critical) then
				// have the containers passivate, and the add(1) that follows activates the local
				// Counter again.
				Thread.sleep(31000);
				host.notifyMemoryUsage(2, 3);
				System.out.println("memory use critical: the Counters are passivated into the store; Counter.add(1): "
					+ call(counter, "add", new Object[] { Integer.valueOf(1) }));
			}
			// The handle was taken before any passivation, so the remote Counter is found again
			// through it whether or not it was passivated.
			Object again = PortableRemoteObject.narrow(handle.getEJBObject(), remote.getClass().getInterfaces()[0]);
			System.out.println("remote Counter found by its handle, add(1): " + call(again, "add", new Object[] { Integer.valueOf(1) }));
			((EJBHome)remoteHome).remove(handle);
			System.out.println("Counter history (passivated/activated/committed/rolled back): " + call(counter, "getHistory", null));
			call(counter, "remove", null);
			try {
				// Only NoSuchObjectLocalException is caught here; any other outcome either prints
				// nothing or ends main.
				call(counter, "add", new Object[] { Integer.valueOf(1) });
			}
			catch (javax.ejb.NoSuchObjectLocalException x) {
				System.out.println("Counter after remove: " + x.getClass().getName());
			}

			AgiLocalHome employees = host.lookupLocalHome("example/Employee");
			AgiLocalHome projects = host.lookupLocalHome("example/Project");
			Object ada = call(employees, "create", new Object[] { "e1", "Ada", "London" });
			Object alan = call(employees, "create", new Object[] { "e2", "Alan", "London" });
			Object grace = call(employees, "create", new Object[] { "e3", "Grace", "Arlington" });
			Object engine = call(projects, "create", new Object[] { "p1", "Engine" });
			Object compiler = call(projects, "create", new Object[] { "p2", "Compiler" });
			call(engine, "setLeader", new Object[] { ada });
			call(compiler, "setLeader", new Object[] { grace });
			call(ada, "joinProject", new Object[] { engine });
			call(alan, "joinProject", new Object[] { engine });
			// Alan is a member of both projects, so his removal below shows in Engine's members.
			call(alan, "joinProject", new Object[] { compiler });
			call(grace, "joinProject", new Object[] { compiler });
			System.out.println("Employee.findByPrimaryKey(e2).getName: " + call(call(employees, "findByPrimaryKey", new Object[] { "e2" }), "getName", null));
			System.out.print("Employee.findByCity(London):");
			for (java.util.Iterator i = ((java.util.Collection)call(employees, "findByCity", new Object[] { "London" })).iterator(); i.hasNext();)
				System.out.print(" " + call(i.next(), "getName", null));
			System.out.println();
			System.out.println("Alan's projects: " + call(alan, "getProjectTitles", null) + ", Ada leads: " + call(ada, "getLedProjectTitles", null));
			System.out.println("Compiler: leader " + call(compiler, "getLeaderName", null) + ", members " + call(compiler, "getMemberNames", null));
			call(grace, "setCity", new Object[] { "New York" });
			System.out.println("Grace moved: " + call(grace, "getCity", null));
			call(alan, "remove", null);
			System.out.println("Alan removed; Engine's members: " + call(engine, "getMemberNames", null));
		}
		finally {
			// Logout is in a finally block so that the thread does not keep bob's session when a
			// call throws.
			host.logout();
		}
		host.login(ann);
		try {
			Object hello = call(host.lookupLocalHome("example/Hello"), "create", null);
			System.out.println("Hello.secret as ann: " + call(hello, "secret", null));
		}
		finally {
			host.logout();
		}
		// This runs outside any login; the Echo bean is served by the host's default session. It
		// waits up to 10 seconds and prints null if no reply comes.
		System.out.println("Echo answers: " + sendAndReceive(ECHO_QUEUE, "ping", 10000));
		AgiStatistics stats = host.getEJB2Container().getEjbContainerStatistics();
		System.out.println("EJB 1.1 container statistics: homes "
			+ host.getEJBContainer().getEjbContainerStatistics().getValue(AgoEjbContainerStats.EJBHOME_ACTIVE));
		System.out.println("EJB 2 container statistics: homes " + stats.getValue(AgoEjb2ContainerStats.EJBHOME_ACTIVE)
			+ ", message beans " + stats.getValue(AgoEjb2ContainerStats.EJBMSGBASE_ACTIVE)
			+ ", bean objects created " + stats.getValue(AgoEjb2ContainerStats.EJBOBJ_CREATE)
			+ ", active " + stats.getValue(AgoEjb2ContainerStats.EJBOBJ_ACTIVE)
			+ ", calls " + stats.getValue(AgoEjb2ContainerStats.EJBOBJ_INVOKE)
			+ ", refused " + stats.getValue(AgoEjb2ContainerStats.EJBOBJ_REJECT));
		if (!host.getLog().isEmpty())
			System.out.println("the containers logged: " + host.getLog());
		// The containers are shut down before the store that holds passivated beans and Item's
		// rows is closed.
		host.shutdown();
		StoreHost.close();

		conn = DriverManager.getConnection(url, args[2], args[3]);
		try {
			for (int i = 0; i < TABLES.length; i++)
			{
				System.out.println("table " + TABLES[i] + ":");
				// ORDER BY 1, 2 needs two columns; every table in TABLES has at least two.
				ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM " + TABLES[i] + " ORDER BY 1, 2");
				int n = rs.getMetaData().getColumnCount();
				while (rs.next())
				{
					StringBuffer row = new StringBuffer(" ");
					for (int c = 1; c <= n; c++)
						row.append(' ').append(rs.getMetaData().getColumnName(c)).append('=').append(rs.getString(c));
					System.out.println(row);
				}
			}
		}
		finally {
			conn.close();
		}
		System.exit(0);
	}
}
