package com.syrorio.srv.ejb2.example;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiStatistics;
import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.UUID;
import com.syrorio.srv.api.AgoEjb2ContainerStats;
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
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * The example EJB jar and a run of its beans in the EjbHost.
 * <p>
 * The jar holds a stateless session bean Hello (hello(name) for the roles user and admin,
 * secret() for admin only) and a stateful session bean Counter (a running total), with the
 * local homes and components the deployer generates for them. Their sources ship as data
 * beside this class (beans/*.java); buildJar compiles them.
 * <pre>
 *   java com.syrorio.srv.ejb2.example.EjbExample [workDir]
 * </pre>
 */
public class EjbExample
{
	private static final String[] SOURCES = { "HelloLocalHome", "HelloLocal", "HelloBean", "HelloLocalHomeImpl",
		"HelloLocalImpl", "CounterLocalHome", "CounterLocal", "CounterBean", "CounterLocalHomeImpl", "CounterLocalImpl", "EchoBean" };

	/** The security roles of the example jar, by the numbers its access control lists use. */
	public static final String[] ROLES = { "admin", "user" };

	/** The JNDI name of the queue of the message-driven bean Echo. */
	public static final String ECHO_QUEUE = "dynamicQueues/example.echo";

	/**
	 * Compiles the example beans into dir/example-beans.jar with their deployment metadata.
	 * @return the jar
	 */
	public static File buildJar(File dir) throws Exception
	{
		File src = new File(dir, "src");
		File classes = new File(dir, "classes");
		new File(src, "example/beans").mkdirs();
		classes.mkdirs();
		List files = new ArrayList();
		for (int i = 0; i < SOURCES.length; i++)
		{
			File f = new File(src, "example/beans/" + SOURCES[i] + ".java");
			InputStream in = EjbExample.class.getResourceAsStream("beans/" + SOURCES[i] + ".java");
			if (null == in)
				throw new IllegalStateException("missing resource beans/" + SOURCES[i] + ".java");
			try {
				Files.copy(in, f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
			finally {
				in.close();
			}
			files.add(f.getPath());
		}
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		if (null == javac)
			throw new IllegalStateException("no Java compiler in this Java (a JDK is needed)");
		List args = new ArrayList();
		args.add("-nowarn");
		args.add("-d");
		args.add(classes.getPath());
		args.add("-cp");
		args.add(beanClassPath());
		args.addAll(files);
		if (0 != javac.run(null, null, null, (String[])args.toArray(new String[args.size()])))
			throw new IllegalStateException("the example beans do not compile");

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
			out.write(MetaDataStreamer.toText(deployment(), null).getBytes("UTF-8"));
			out.closeEntry();
		}
		finally {
			out.close();
		}
		return jar;
	}

	/**
	 * @return the class path the beans compile against: where the EJB and JMS APIs and the
	 *         containers' classes are loaded from (a test runner's class path may be a jar that
	 *         only names them), then the JVM's class path
	 */
	private static String beanClassPath() throws Exception
	{
		Class[] apis = { javax.ejb.SessionBean.class, javax.jms.Message.class, AgoLocalStatelessSessionHome.class };
		StringBuffer cp = new StringBuffer();
		for (int i = 0; i < apis.length; i++)
		{
			java.security.CodeSource src = apis[i].getProtectionDomain().getCodeSource();
			if (null != src && null != src.getLocation())
				cp.append(new File(src.getLocation().toURI()).getPath()).append(File.pathSeparator);
		}
		return cp.append(System.getProperty("java.class.path")).toString();
	}

	/**
	 * @return the deployment metadata of the example beans
	 */
	public static AgMetaData deployment()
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

		AgMetaData echo = beans.addChild(new AgMetaData("EJBBean"));
		echo.setValue("EJBName", "Echo");
		echo.setValue("EJBBeanType", 2);
		echo.setValue("EJBBeanClass", "example.beans.EchoBean");
		echo.setValue("EJBTransactionType", 1);
		echo.setValue("EJBTransactionAttr", 1);
		echo.setValue("EJBMessageDestinationType", 0);
		echo.setValue("EJBMessageDestinationName", ECHO_QUEUE);
		echo.setValue("EJBJMSConnectionFactoryName", "XAConnectionFactory");
		return jar;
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
	 * names the example's (EmbeddedJMSContextFactory: ActiveMQ with a broker in this process).
	 */
	public static void useEmbeddedJMS()
	{
		if (null == System.getProperty("java.naming.factory.initial"))
			System.setProperty("java.naming.factory.initial", EmbeddedJMSContextFactory.class.getName());
	}

	public static void main(String[] args) throws Exception
	{
		File dir = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("ejb-example").toFile();
		useEmbeddedJMS();
		File jar = buildJar(dir);
		System.out.println("built " + jar);

		AgUser anonymous = new AgUser(new AgoPrincipalName("anonymous"), UUID.generate(), 0);
		AgUser ann = new AgUser(new AgoPrincipalName("ann"), UUID.generate(), 0);
		AgUser bob = new AgUser(new AgoPrincipalName("bob"), UUID.generate(), 0);
		EjbHost host = new EjbHost("example", anonymous);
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

			AgiLocalHome counterHome = host.lookupLocalHome("example/Counter");
			Object counter = call(counterHome, "create", new Object[] { Integer.valueOf(10) });
			System.out.println("Counter.add(5): " + call(counter, "add", new Object[] { Integer.valueOf(5) }));
			System.out.println("Counter.add(7): " + call(counter, "add", new Object[] { Integer.valueOf(7) }));
			System.out.println("Counter.addThenRollback(100): " + call(counter, "addThenRollback", new Object[] { Integer.valueOf(100) })
				+ ", total after the rollback: " + call(counter, "getTotal", null));
			System.out.println("Counter history (passivated/activated/committed/rolled back): " + call(counter, "getHistory", null));
			call(counter, "remove", null);
			try {
				call(counter, "add", new Object[] { Integer.valueOf(1) });
			}
			catch (javax.ejb.NoSuchObjectLocalException x) {
				System.out.println("Counter after remove: " + x.getClass().getName());
			}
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
		System.out.println("container statistics: homes " + stats.getValue(AgoEjb2ContainerStats.EJBHOME_ACTIVE)
			+ ", bean objects created " + stats.getValue(AgoEjb2ContainerStats.EJBOBJ_CREATE)
			+ ", active " + stats.getValue(AgoEjb2ContainerStats.EJBOBJ_ACTIVE)
			+ ", calls " + stats.getValue(AgoEjb2ContainerStats.EJBOBJ_INVOKE)
			+ ", refused " + stats.getValue(AgoEjb2ContainerStats.EJBOBJ_REJECT));
		if (!host.getLog().isEmpty())
			System.out.println("the containers logged: " + host.getLog());
		host.shutdown();
	}
}
