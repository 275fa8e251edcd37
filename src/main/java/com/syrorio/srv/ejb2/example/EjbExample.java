package com.syrorio.srv.ejb2.example;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiStatistics;
import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.UUID;
import com.syrorio.shr.ejb2.api.AgiEJBSqlHandler;
import com.syrorio.shr.ejb2.sql.AgoRowInfo;
import com.syrorio.shr.ejb2.sql.MySQL.MySQLAllValuesHandler;
import com.syrorio.srv.ambry.example.StoreHost;
import com.syrorio.srv.api.AgoEjb2ContainerStats;
import com.syrorio.srv.api.AgoEjbContainerStats;
import com.syrorio.srv.dbutil.dbEnv;
import com.syrorio.srv.ejb2.base.AgiLocalHome;
import com.syrorio.srv.ejb2.session.AgoLocalStatelessSessionHome;
import com.syrorio.srv.security.AgUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.Principal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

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
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * The example EJB jar and a run of its beans in the EjbHost.
 * <p>
 * The jar holds a stateless session bean Hello (hello(name) for the roles user and admin,
 * secret() for admin only), an EJB 1.1 stateless session bean Greeter (for the EJB 1.1
 * container, remote only), a stateful session bean Counter (a running total; it has a remote
 * view too, served by the ORB, whose handles find it again), a message-driven
 * bean Echo (answers text messages on its queue), and the CMP entity beans Employee and Project
 * (an employee leads projects and is a member of projects), with the local homes, components and
 * persistent bean classes the deployer generates for them. Their sources ship as data beside
 * this class (beans/*.java); buildJar compiles them and adds the deployment metadata.
 * <p>
 * The main runs them on a MariaDB database (which must exist): it opens the server's store
 * there (which keeps passivated stateful beans), makes the entity beans' tables anew, deploys
 * the jar, calls each kind of bean as the users bob and ann, and prints what they return and what
 * the tables hold. With -passivate it waits until the Counters may be passivated and has them
 * passivated and activated (one by its handle).
 * <pre>
 *   java com.syrorio.srv.ejb2.example.EjbExample jdbc:mariadb://localhost:3306/ejbdemo ejbdemo USER PASSWORD [-passivate] [workDir]
 * </pre>
 */
public class EjbExample
{
	private static final String[] SOURCES = { "HelloLocalHome", "HelloLocal", "HelloBean", "HelloLocalHomeImpl",
		"HelloLocalImpl", "CounterLocalHome", "CounterLocal", "CounterBean", "CounterLocalHomeImpl", "CounterLocalImpl",
		"CounterHome", "Counter", "CounterHomeImpl", "CounterImpl", "EchoBean",
		"GreeterHome", "Greeter", "GreeterBean", "GreeterHomeImpl", "GreeterObjectImpl" };

	/** The generated remote homes and components, and their ties as the containers name them. */
	private static final String[] REMOTE_IMPLS = { "CounterHomeImpl", "CounterImpl", "GreeterHomeImpl", "GreeterObjectImpl" };
	private static final String[] POA_TIES = { "CounterHomePOATie", "CounterPOATie", "GreeterHomeImplPOATie", "GreeterObjectImplPOATie" };

	private static final String[] ENTITY_SOURCES = {
		"EmployeeLocalHome", "EmployeeLocal", "EmployeeBean", "EmployeeBeanPM", "EmployeeLocalHomeImpl", "EmployeeLocalImpl",
		"ProjectLocalHome", "ProjectLocal", "ProjectBean", "ProjectBeanPM", "ProjectLocalHomeImpl", "ProjectLocalImpl" };

	/** The security roles of the example jar, by the numbers its access control lists use. */
	public static final String[] ROLES = { "admin", "user" };

	/** The JNDI name of the queue of the message-driven bean Echo. */
	public static final String ECHO_QUEUE = "dynamicQueues/example.echo";

	/** The remote JNDI name of the home of Counter, in the server's naming service. */
	public static final String COUNTER_HOME = "example/CounterHome";

	/** The JNDI name of the home of the EJB 1.1 bean Greeter, in the server's naming service. */
	public static final String GREETER_HOME = "example/Greeter";

	/** The JNDI name of the data source of the entity beans (EjbHost.addDataSource). */
	public static final String DATA_SOURCE = "java:pm/JDBC/ExampleDS";

	/** The SQL handler of the entity beans: MySQL's (for MariaDB) at READ_COMMITTED. */
	private static final String SQL_HANDLER = "com.syrorio.shr.ejb2.sql.MySQL.MySQLAllValuesHandler";

	/** The tables of the entity beans Employee and Project and of their many-to-many relation. */
	public static final String[] TABLES = { "EJB_EMPLOYEE", "EJB_PROJECT", "EJB_PROJECT_MEMBER" };

	private static final String[] TABLES_DDL = {
		"CREATE TABLE EJB_EMPLOYEE (ID VARCHAR(32) NOT NULL PRIMARY KEY, NAME VARCHAR(64), CITY VARCHAR(64))",
		"CREATE TABLE EJB_PROJECT (ID VARCHAR(32) NOT NULL PRIMARY KEY, TITLE VARCHAR(64), LEADER_ID VARCHAR(32))",
		"CREATE TABLE EJB_PROJECT_MEMBER (EMPLOYEE_ID VARCHAR(32) NOT NULL, PROJECT_ID VARCHAR(32) NOT NULL, "
			+ "PRIMARY KEY (EMPLOYEE_ID, PROJECT_ID))" };

	/**
	 * Compiles the example beans into dir/example-beans.jar with their deployment metadata.
	 * @param entityBeans whether the entity beans are in it (their deployment needs the data
	 *        source DATA_SOURCE on a database with their tables, see createTables)
	 * @return the jar
	 */
	public static File buildJar(File dir, boolean entityBeans) throws Exception
	{
		List sources = new ArrayList(Arrays.asList(SOURCES));
		if (entityBeans)
			sources.addAll(Arrays.asList(ENTITY_SOURCES));
		File src = new File(dir, "src");
		File classes = new File(dir, "classes");
		classes.mkdirs();
		compile(copySources(sources, src), classes, beanClassPath());

		// the ORB's IIOP compiler makes the ties and stubs of the remote homes and components; the
		// containers find the ties under the names of POA_TIES
		ClassLoader loader = beanLoader(classes);
		File generated = new File(dir, "iiop");
		Vector iiop = new Vector();
		for (int i = 0; i < REMOTE_IMPLS.length; i++)
		{
			Hashtable params = new Hashtable();
			params.put("d", generated.getPath());
			if (!com.syrorio.jbroker.tools.rmi2iiop.Main.compile(loader.loadClass("example.beans." + REMOTE_IMPLS[i]),
				new com.syrorio.jbroker.tools.rmi2iiop.poa.CodeGenerator(), params, iiop))
				throw new IllegalStateException("no IIOP ties for " + REMOTE_IMPLS[i]);
		}
		List tieFiles = copySources(Arrays.asList(POA_TIES), src);
		for (int i = 0; i < iiop.size(); i++)
		{
			String f = iiop.elementAt(i).toString();
			if (f.replace(File.separatorChar, '/').indexOf("/example/beans/") >= 0 && !tieFiles.contains(f))
				tieFiles.add(f);
		}
		compile(tieFiles, classes, classes.getPath() + File.pathSeparator + beanClassPath());

		File jar = new File(dir, "example-beans.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		try {
			File[] cls = new File(classes, "example/beans").listFiles();
			for (int i = 0; i < cls.length; i++)
			{
				out.putNextEntry(new JarEntry("example/beans/" + cls[i].getName()));
				out.write(Files.readAllBytes(cls[i].toPath()));
				out.closeEntry();
			}
			out.putNextEntry(new JarEntry(EjbHost.DEPLOYMENT));
			out.write(MetaDataStreamer.toText(deployment(entityBeans), null).getBytes("UTF-8"));
			out.closeEntry();
		}
		finally {
			out.close();
		}
		return jar;
	}

	/**
	 * Copies the sources of the beans (resources beside this class) into the folder src.
	 * @return the files
	 */
	private static List copySources(List names, File src) throws Exception
	{
		new File(src, "example/beans").mkdirs();
		List files = new ArrayList();
		for (int i = 0; i < names.size(); i++)
		{
			File f = new File(src, "example/beans/" + names.get(i) + ".java");
			InputStream in = EjbExample.class.getResourceAsStream("beans/" + names.get(i) + ".java");
			if (null == in)
				throw new IllegalStateException("missing resource beans/" + names.get(i) + ".java");
			try {
				Files.copy(in, f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
			finally {
				in.close();
			}
			files.add(f.getPath());
		}
		return files;
	}

	private static void compile(List files, File classes, String classPath)
	{
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		if (null == javac)
			throw new IllegalStateException("no Java compiler in this Java (a JDK is needed)");
		List args = new ArrayList();
		args.add("-nowarn");
		args.add("-d");
		args.add(classes.getPath());
		args.add("-cp");
		args.add(classPath);
		args.addAll(files);
		java.io.ByteArrayOutputStream messages = new java.io.ByteArrayOutputStream();
		if (0 != javac.run(null, messages, messages, (String[])args.toArray(new String[args.size()])))
			throw new IllegalStateException("the example beans do not compile:\n" + messages);
	}

	/**
	 * @return the class path the beans compile against: where the EJB, JMS and RMI-IIOP APIs and
	 *         the containers' classes are loaded from, then the JVM's class path, with the jars a
	 *         jar of it names in its manifest (a test runner's class path may be a jar that only
	 *         names them)
	 */
	private static String beanClassPath() throws Exception
	{
		Class[] apis = { javax.ejb.SessionBean.class, javax.jms.Message.class, javax.rmi.CORBA.Tie.class,
			AgoLocalStatelessSessionHome.class };
		List entries = new ArrayList();
		for (int i = 0; i < apis.length; i++)
		{
			java.security.CodeSource src = apis[i].getProtectionDomain().getCodeSource();
			if (null != src && null != src.getLocation())
				entries.add(new File(src.getLocation().toURI()).getPath());
		}
		String[] cp = System.getProperty("java.class.path").split(File.pathSeparator);
		for (int i = 0; i < cp.length; i++)
		{
			entries.add(cp[i]);
			if (!cp[i].endsWith(".jar") || !new File(cp[i]).isFile())
				continue;
			java.util.jar.JarFile jf = new java.util.jar.JarFile(cp[i]);
			try {
				java.util.jar.Manifest mf = jf.getManifest();
				String named = null == mf ? null : mf.getMainAttributes().getValue("Class-Path");
				if (null == named)
					continue;
				String[] urls = named.trim().split("\\s+");
				for (int k = 0; k < urls.length; k++)
					entries.add(new File(new File(cp[i]).toURI().resolve(urls[k])).getPath());
			}
			finally {
				jf.close();
			}
		}
		return String.join(File.pathSeparator, entries);
	}

	/**
	 * @return the class loader of the compiled beans, over all the class path they compile
	 *         against (the IIOP compiler reads the classes it names from the loader's path)
	 */
	private static ClassLoader beanLoader(File classes) throws Exception
	{
		String[] cp = beanClassPath().split(File.pathSeparator);
		URL[] urls = new URL[cp.length + 1];
		urls[0] = classes.toURI().toURL();
		for (int i = 0; i < cp.length; i++)
			urls[i + 1] = new File(cp[i]).toURI().toURL();
		return new URLClassLoader(urls, EjbExample.class.getClassLoader());
	}

	/**
	 * @return the deployment metadata of the example beans
	 */
	public static AgMetaData deployment(boolean entityBeans)
	{
		AgMetaData jar = new AgMetaData("EJBJar");
		AgMetaData beans = jar.addChild(new AgMetaData("EJBBeans"));

		AgMetaData hello = session(beans, "Hello", 0);
		hello.setValue("EJBMethodCount", 4);
		AgMetaData acl = hello.addChild(new AgMetaData("EJBAccessControlList"));
		// all methods: admin and user; secret (method 2): admin only
		AgMetaData all = acl.addChild(new AgMetaData("EJBAccessControlEntry"));
		all.setValue("EJBMethodIndex", -1);
		all.setValue("EJBIdentities", new int[] { 0, 1 });
		AgMetaData secret = acl.addChild(new AgMetaData("EJBAccessControlEntry"));
		secret.setValue("EJBMethodIndex", 2);
		secret.setValue("EJBIdentities", new int[] { 0 });

		AgMetaData counter = session(beans, "Counter", 1);
		counter.setValue("EJBMethodCount", 6);
		// Counter has a remote view too, served by the ORB and bound in its naming service
		counter.setValue("EJBRemoteHomeInterfaceClass", "example.beans.CounterHome");
		counter.setValue("EJBRemoteHomeGeneratedClass", "example.beans.CounterHomeImpl");
		counter.setValue("EJBRemoteComponentInterfaceClass", "example.beans.Counter");
		counter.setValue("EJBRemoteComponentGeneratedClass", "example.beans.CounterImpl");
		counter.setValue("EJBRemoteJndiName", COUNTER_HOME);

		// an EJB 1.1 stateless session bean, for the EJB 1.1 container
		AgMetaData greeter = beans.addChild(new AgMetaData("EJBBean"));
		greeter.setValue("EJBName", "Greeter");
		greeter.setValue("EJBContainerVersion", 1);
		greeter.setValue("EJBBeanType", 0);
		greeter.setValue("EJBSessionType", 0);
		greeter.setValue("EJBTransactionType", 1);
		greeter.setValue("EJBMethodCount", 2);
		greeter.setValue("EJBMaxPoolSize", 10);
		greeter.setValue("EJBImplementationClass", "example.beans.GreeterBean");
		greeter.setValue("EJBHomeInterfaceClass", "example.beans.GreeterHome");
		greeter.setValue("EJBRemoteInterfaceClass", "example.beans.Greeter");
		greeter.setValue("EJBHomeObjectClass", "example.beans.GreeterHomeImpl");
		greeter.setValue("EJBObjectClass", "example.beans.GreeterObjectImpl");
		greeter.setValue("EJBJndiName", GREETER_HOME);

		AgMetaData echo = beans.addChild(new AgMetaData("EJBBean"));
		echo.setValue("EJBName", "Echo");
		echo.setValue("EJBBeanType", 2);
		echo.setValue("EJBBeanClass", "example.beans.EchoBean");
		echo.setValue("EJBTransactionType", 1);
		echo.setValue("EJBTransactionAttr", 1);
		echo.setValue("EJBMessageDestinationType", 0);
		echo.setValue("EJBMessageDestinationName", ECHO_QUEUE);
		echo.setValue("EJBJMSConnectionFactoryName", "XAConnectionFactory");

		if (entityBeans)
		{
			entity(beans, "Employee", "EJB_EMPLOYEE", 7);
			entity(beans, "Project", "EJB_PROJECT", 5);
			jar.addChild(persistence());
		}
		return jar;
	}

	/**
	 * A CMP entity bean with local interfaces; its methods run in a transaction (Required).
	 */
	private static AgMetaData entity(AgMetaData beans, String name, String table, int methodCount)
	{
		AgMetaData bean = beans.addChild(new AgMetaData("EJBBean"));
		bean.setValue("EJBName", name);
		bean.setValue("EJBBeanType", 1);
		bean.setValue("EJBTransactionType", 1);
		bean.setValue("ContainerManaged", true);
		bean.setValue("TableName", table);
		bean.setValue("EJBMethodCount", methodCount);
		bean.setValue("EJBBeanClass", "example.beans." + name + "BeanPM");
		bean.setValue("EJBPrimaryKeyClass", "java.lang.String");
		bean.setValue("EJBLocalHomeInterfaceClass", "example.beans." + name + "LocalHome");
		bean.setValue("EJBLocalHomeGeneratedClass", "example.beans." + name + "LocalHomeImpl");
		bean.setValue("EJBLocalComponentInterfaceClass", "example.beans." + name + "Local");
		bean.setValue("EJBLocalComponentGeneratedClass", "example.beans." + name + "LocalImpl");
		bean.setValue("EJBLocalJndiName", "example/" + name);
		return bean;
	}

	/**
	 * @return the persistence metadata of the entity beans as the EJB deployer resolves it
	 *         (EJBPersistenceInfo): the tables and columns of the beans, the link table, and the
	 *         two relations with the SQL the persistence manager runs for them; an employee leads
	 *         projects (EJB_PROJECT.LEADER_ID, one-to-many) and is a member of projects
	 *         (EJB_PROJECT_MEMBER, many-to-many)
	 */
	public static AgMetaData persistence()
	{
		AgiEJBSqlHandler sql = new MySQLAllValuesHandler();
		AgMetaData info = new AgMetaData("EJBPersistenceInfo");
		AgMetaData beans = info.addChild(new AgMetaData("EJBBeans"));
		beans.setValue("EJBResourceRef", DATA_SOURCE);
		beans.setValue("EJBSQLHandler", SQL_HANDLER);
		AgMetaData employee = persistentBean(beans, "Employee", TABLES[0], new String[] { "ID", "NAME", "CITY" }, 3);
		AgMetaData project = persistentBean(beans, "Project", TABLES[1], new String[] { "ID", "TITLE", "LEADER_ID" }, 2);
		AgMetaData link = table(info.addChild(new AgMetaData("EJBLinkTable")), TABLES[2],
			new String[] { "EMPLOYEE_ID", "PROJECT_ID" }, new int[] { 0, 1 });
		link.setValue("EJBName", "Employee");
		AgoRowInfo employeeRow = new AgoRowInfo(employee);
		AgoRowInfo projectRow = new AgoRowInfo(project);
		AgoRowInfo linkRow = new AgoRowInfo(link);

		AgMetaData relations = info.addChild(new AgMetaData("EJBRelationList"));
		// relation 0: Employee.ledProjects (one) - Project.leader (many, column LEADER_ID)
		AgMetaData led = relation(relations, 0, "Employee", 0, "ledProjects", new int[] { 0 }, false, 4);
		led.setValue("EJBRelationCollectionType", 2);
		led.setValue("EJBSelectSQL", sql.generateSelectStmt(projectRow, new int[] { 2 }, false));
		AgMetaData leader = relation(relations, 0, "Project", 0, "leader", new int[] { 2 }, true, 5);
		leader.setValue("EJBSelectSQL", sql.generateSelectStmt(employeeRow, new int[] { 0 }, false));
		// relation 1: Employee.projects - Project.members through the link table
		AgMetaData projects = relation(relations, 1, "Employee", 1, "projects", new int[] { 0 }, false, 6);
		AgMetaData members = relation(relations, 1, "Project", 1, "members", new int[] { 0 }, false, 6);
		manyToMany(sql, projects, projectRow, linkRow, 0, 1);
		manyToMany(sql, members, employeeRow, linkRow, 1, 0);
		return info;
	}

	private static AgMetaData persistentBean(AgMetaData beans, String name, String table, String[] columns, int cmpFields)
	{
		AgMetaData bean = beans.addChild(new AgMetaData("EJBBean"));
		bean.setValue("EJBName", name);
		bean.setValue("EJBPrimaryKeyClass", "java.lang.String");
		bean.setValue("EJBBeanClass", "example.beans." + name + "Bean");
		int[] cmp = new int[cmpFields];
		for (int i = 0; i < cmpFields; i++)
			cmp[i] = i;
		bean.setValue("EJBCMPList", cmp);
		return table(bean, table, columns, new int[] { 0 });
	}

	/** A TABLE of the columns (Field Index, columnName, EJBPartOfPrimaryKey). */
	private static AgMetaData table(AgMetaData parent, String name, String[] columns, int[] pks)
	{
		AgMetaData table = parent.addChild(new AgMetaData("TABLE"));
		table.setValue("Name", name);
		table.setValue("Size", columns.length);
		table.setValue("EJBPKeyColumns", pks);
		for (int i = 0; i < columns.length; i++)
		{
			AgMetaData field = table.addChild(new AgMetaData("Field"));
			field.setValue("columnName", columns[i]);
			field.setValue("Index", i);
			for (int j = 0; j < pks.length; j++)
			{
				if (pks[j] == i)
					field.setValue("EJBPartOfPrimaryKey", true);
			}
		}
		return table;
	}

	/**
	 * One end of a relation: the bean's columns that hold it, whether changing it updates them,
	 * and its multiplicity (4 one-to-many, 5 many-to-one, 6 many-to-many); both ends navigable.
	 */
	private static AgMetaData relation(AgMetaData relations, int id, String ejbName, int orderNo, String field,
		int[] columns, boolean update, int multiplicity)
	{
		AgMetaData end = relations.addChild(new AgMetaData("EJBRelation"));
		end.setValue("EJBRelationID", id);
		end.setValue("EJBRelationName", 0 == id ? "Employee-leads-Projects" : "Employees-members-of-Projects");
		end.setValue("EJBRelationFromEJB", ejbName);
		end.setValue("EJBRelationOrderNo", orderNo);
		end.setValue("EJBRelationFieldName", field);
		end.setValue("EJBRelationColumnNo", columns);
		end.setValue("EJBRelationUpdateRequired", update);
		end.setValue("EJBRelationMultiplicity", multiplicity);
		end.setValue("EJBRelationDirection", 8);
		return end;
	}

	/**
	 * The link table part of a many-to-many end: its own column in the link table, and the SQL
	 * that selects the partners, adds a link and removes one.
	 */
	private static void manyToMany(AgiEJBSqlHandler sql, AgMetaData end, AgoRowInfo partnerRow, AgoRowInfo linkRow,
		int ownLinkColumn, int partnerLinkColumn)
	{
		end.setValue("EJBRelationCollectionType", 2);
		AgMetaData many = end.addChild(new AgMetaData("ManyRelation"));
		many.setValue("EJBLinkTable", linkRow.getTableName());
		many.setValue("EJBRelationColumnNo", new int[] { ownLinkColumn });
		many.setValue("EJBInsertSQL", sql.generateInsertStmt(linkRow));
		many.setValue("EJBDeleteSQL", sql.generateDeleteStmt(linkRow, linkRow.primaryKeyColumns()));
		end.setValue("EJBSelectSQL", sql.generateSelectLinkStmt(partnerRow, new int[] { ownLinkColumn }, linkRow,
			new int[] { partnerLinkColumn }, partnerRow.primaryKeyColumns()));
	}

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

	private static AgMetaData session(AgMetaData beans, String name, int sessionType)
	{
		AgMetaData bean = beans.addChild(new AgMetaData("EJBBean"));
		bean.setValue("EJBName", name);
		bean.setValue("EJBBeanType", 0);
		bean.setValue("EJBSessionType", sessionType);
		bean.setValue("EJBTransactionType", 1);
		bean.setValue("EJBBeanClass", "example.beans." + name + "Bean");
		bean.setValue("EJBLocalHomeInterfaceClass", "example.beans." + name + "LocalHome");
		bean.setValue("EJBLocalHomeGeneratedClass", "example.beans." + name + "LocalHomeImpl");
		bean.setValue("EJBLocalComponentInterfaceClass", "example.beans." + name + "Local");
		bean.setValue("EJBLocalComponentGeneratedClass", "example.beans." + name + "LocalImpl");
		bean.setValue("EJBLocalJndiName", "example/" + name);
		return bean;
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
			if (ms[i].getName().equals(method) && ms[i].getParameterTypes().length == (null == args ? 0 : args.length))
			{
				try {
					return ms[i].invoke(target, args);
				}
				catch (InvocationTargetException x) {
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
			conn.start();
			QueueSession session = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			TemporaryQueue replies = session.createTemporaryQueue();
			TextMessage msg = session.createTextMessage(text);
			msg.setJMSReplyTo(replies);
			session.createSender((Queue)ctx.lookup(queueName)).send(msg);
			TextMessage reply = (TextMessage)session.createReceiver(replies).receive(timeoutMillis);
			return null == reply ? null : reply.getText();
		}
		finally {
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
		boolean passivate = args.length > 4 && "-passivate".equals(args[4]);
		int dirArg = passivate ? 5 : 4;
		File dir = args.length > dirArg ? new File(args[dirArg]) : Files.createTempDirectory("ejb-example").toFile();
		useExampleNaming();
		File jar = buildJar(dir, true);
		System.out.println("built " + jar);

		// the server's store on the database keeps passivated beans; the entity beans' tables
		// are made anew
		StoreHost.open(dbEnv.create(args[1], args[2], args[3], StoreHost.LDS_KEY, url, null, null), 1, 4);
		Connection conn = DriverManager.getConnection(url, args[2], args[3]);
		try {
			createTables(conn);
		}
		finally {
			conn.close();
		}

		AgUser anonymous = new AgUser(new AgoPrincipalName("anonymous"), UUID.generate(), 0);
		AgUser ann = new AgUser(new AgoPrincipalName("ann"), UUID.generate(), 0);
		AgUser bob = new AgUser(new AgoPrincipalName("bob"), UUID.generate(), 0);
		EjbHost host = new EjbHost("example", anonymous);
		host.addDataSource(DATA_SOURCE, url, args[2], args[3]);
		host.deploy(jar, roleMap(new Principal[] { ann }, new Principal[] { ann, bob }), ROLES);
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
			Thread.currentThread().setContextClassLoader(greeterHome.getClass().getInterfaces()[0].getClassLoader());
			System.out.println("Greeter.greet (EJB 1.1, over IIOP): " + call(call(greeterHome, "create", null), "greet", new Object[] { "bob" }));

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
				Thread.sleep(31000);
				host.notifyMemoryUsage(2, 3);
				System.out.println("memory use critical: the Counters are passivated into the store; Counter.add(1): "
					+ call(counter, "add", new Object[] { Integer.valueOf(1) }));
			}
			Object again = PortableRemoteObject.narrow(handle.getEJBObject(), remote.getClass().getInterfaces()[0]);
			System.out.println("remote Counter found by its handle, add(1): " + call(again, "add", new Object[] { Integer.valueOf(1) }));
			((EJBHome)remoteHome).remove(handle);
			System.out.println("Counter history (passivated/activated/committed/rolled back): " + call(counter, "getHistory", null));
			call(counter, "remove", null);
			try {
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
		host.shutdown();
		StoreHost.close();

		conn = DriverManager.getConnection(url, args[2], args[3]);
		try {
			for (int i = 0; i < TABLES.length; i++)
			{
				System.out.println("table " + TABLES[i] + ":");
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
