package com.syrorio.srv.ejb2.example;

import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgTimerManager;
import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.ambry.example.StoreSession;
import com.syrorio.srv.api.AgiCsiv2SecurityPolicyMgr;
import com.syrorio.srv.api.AgiDatabase;
import com.syrorio.srv.api.AgiHttpd;
import com.syrorio.srv.api.AgiLoginContextStack;
import com.syrorio.srv.api.AgiMemoryUsageNotification;
import com.syrorio.srv.api.AgiServer;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.ejb.AgoEJBContainer;
import com.syrorio.srv.ejb.AgoEJBHome;
import com.syrorio.srv.ejb2.base.AgiLocalHome;
import com.syrorio.srv.ejb2.base.AgiRemoteHome;
import com.syrorio.srv.ejb2.base.AgoEJB2Container;
import com.syrorio.srv.ejb2.base.AgoRemoteLocalBeanInfo;
import com.syrorio.srv.ejb2.entity.AgoEntityBeanInfo;
import com.syrorio.srv.ejb2.message.AgoEJBMessageBase;
import com.syrorio.srv.ejb2.message.AgoMessageBeanInfo;
import com.syrorio.srv.ejb2.pm.AgpmPersistenceHandlerFactoryImpl;
import com.syrorio.srv.ejb2.session.AgoSessionBeanInfo;
import com.syrorio.srv.resources.AgUserManager;
import com.syrorio.srv.security.AgLoginContext;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.trans.AgTransactionManager;
import com.sun.corba.ee.impl.naming.cosnaming.TransientNameService;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.Principal;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.security.auth.login.LoginContext;

/**
 * Does the server's part for the EJB containers, and no more: it makes the EJB 2 container
 * (AgoEJB2Container) and the EJB 1.1 container (AgoEJBContainer) of one database, deploys the
 * beans of an EJB jar into them, runs callers as users (a session with the user's login context
 * on the thread), runs the server's naming service on the server's ORB (AgoOrbSingleton) for
 * the remote homes, and gives the entity beans' persistence manager its data sources.
 * <p>
 * What it deploys is what the project's deployer deployed to a server (ExampleDeployer): the
 * deployed jars, with the beans' classes and the container classes the deployer generated for
 * their homes, components, persistence managers and ties, and the runtime metadata
 * (EJBRuntimeInfo) with an EJBBeans child of EJBBean entries (EJBBeanType 0 session, 1 entity,
 * 2 message driven) with the values the containers read, the roles of the jar (EJBRolesArray),
 * and for CMP entity beans the EJBPersistenceInfo; their data source is one the host was given
 * (addDataSource). A message-driven bean's connection factory and destination are looked up in
 * the JNDI context of the JMS provider the system property java.naming.factory.initial names.
 * <p>
 * The server's other services (its HTTP front end, agents, cluster ...) are not hosted here:
 * asking the host for one throws UnsupportedOperationException.
 */
public class EjbHost
{
	private final AgiHttpd m_server;
	private final AgiDatabase m_database;
	private final AgUserManager m_userManager;
	private final AgoEJB2Container m_ejb2;
	private final AgoEJBContainer m_ejb;
	private final LoginStack m_loginStack = new LoginStack();
	private final AgTimerManager m_timer = new AgTimerManager("EJB host timer");
	private final Vector m_memoryListeners = new Vector();
	private final Vector m_log = new Vector();
	private final Hashtable m_remoteHomeInterfaces = new Hashtable();
	private final Principal m_anonymous;
	/**
	 * This is shared by every host in the process: there is one name service per ORB, and the flag
	 * is read and set only under startNameService's lock.
	 */
	private static boolean g_nameService;

	/**
	 * @param dbName the name of the database the containers are for
	 * @param anonymous the principal of callers that give no identity
	 */
	public EjbHost(String dbName, final Principal anonymous)
	{
		// The database answers only getName; any other call throws UnsupportedOperationException.
		m_database = (AgiDatabase)proxy(AgiDatabase.class, new Handler()
		{
			Object call(String name, Object[] args)
			{
				return "getName".equals(name) ? dbName : NONE;
			}
		});
		m_server = (AgiHttpd)proxy(AgiHttpd.class, new ServerHandler());
		AmbryThread.setLoginContextStack(m_loginStack);
		// the server's default session: that of threads that serve no user (e.g. those that
		// deliver messages to message-driven beans)
		if (null == AgWebbaseMgr.getSession())
			AgWebbaseMgr.setSession(createSession(anonymous, null));
		m_anonymous = anonymous;
		m_userManager = new AgUserManager(anonymous);
		m_ejb2 = new AgoEJB2Container(m_server, m_database, m_userManager, dbName);
		m_ejb = new AgoEJBContainer(m_server, m_database, m_userManager, dbName);
	}

	public AgoEJB2Container getEJB2Container()
	{
		return m_ejb2;
	}

	public AgoEJBContainer getEJBContainer()
	{
		return m_ejb;
	}

	public AgiHttpd getServer()
	{
		return m_server;
	}

	/** @return the messages the containers logged, oldest first */
	public Vector getLog()
	{
		return m_log;
	}

	/**
	 * Tells the containers that the server's memory use went from one level to another (0 low
	 * to 3 critical), as the server's memory monitor does.
	 */
	public void notifyMemoryUsage(int oldLevel, int newLevel)
	{
		for (int i = 0; i < m_memoryListeners.size(); i++)
			((AgiMemoryUsageNotification)m_memoryListeners.elementAt(i)).notifyUsageChange(oldLevel, newLevel);
	}

	/**
	 * Deploys the beans that the project's deployer deployed (ExampleDeployer): those of EJB 1.1
	 * into the EJB 1.1 container, the others into the EJB 2 container. A bean with a remote view
	 * has its home served by the ORB and bound in the server's naming service (lookupRemoteHome).
	 * @param deployed the deployed jars and the runtime metadata of their beans
	 * @param roleMap each security role of the jar to the principals (Principal[]) in it
	 * @return the homes made (AgiLocalHome, or AgoEJBHome for EJB 1.1), and the bases of the
	 *         message-driven beans (AgoEJBMessageBase), by bean name
	 */
	public Hashtable deploy(ExampleDeployer.Deployed deployed, HashMap roleMap) throws Exception
	{
		URL[] urls = new URL[deployed.jars.length];
		for (int i = 0; i < urls.length; i++)
			urls[i] = deployed.jars[i].toURI().toURL();
		// The parent is the host's loader, so the deployed classes see the container classes. Each
		// deploy gets its own loader.
		ClassLoader loader = new URLClassLoader(urls, getClass().getClassLoader());
		File jar = deployed.jars[0];
		AgMetaData deployment = deployed.runtimeInfo;
		// the roles by the numbers the access control lists use
		String[] roles = deployment.getStringArrayValue("EJBRolesArray");
		if (null == roles)
			roles = new String[0];
		// A missing EJBContainerVersion counts as 1, and only exactly 2 goes to the EJB 2
		// container. Everything else is deployed as EJB 1.1.
		boolean ejb11 = 2 != deployment.getIntValue("EJBContainerVersion", 1);

		Hashtable homes = new Hashtable();
		HashMap entityHomes = new HashMap();
		Vector entityInfos = new Vector();
		Thread th = Thread.currentThread();
		ClassLoader old = th.getContextClassLoader();
		// The deployed loader is current while the containers set the beans up, and it is restored
		// even when a bean fails.
		th.setContextClassLoader(loader);
		try {
			AgMetaData beans = deployment.findChild("EJBBeans", null, null);
			for (AgMetaData bean = null == beans ? null : beans.getFirstChild(); null != bean; bean = bean.getNextMetaData())
			{
				if (!"EJBBean".equals(bean.getType()))
					continue;
				// Every bean records the name (not the path) of the first jar.
				bean.setValue("EJBBeanLocation", jar.getName());
				int type = bean.getIntValue("EJBBeanType", -1);
				if (ejb11)
				{
					// an EJB 1.1 bean: its home binds itself in the server's naming service
					startNameService();
					AgoEJBHome home11 = (AgoEJBHome)loader.loadClass(bean.getStringValue("EJBHomeObjectClass", null)).newInstance();
					home11.initialize(m_ejb, new Principal[0], roles, bean, loader);
					homes.put(bean.getStringValue("Name", null), home11);
					// The interface is kept by JNDI name so that lookupRemoteHome can narrow to
					// it. EJB 1.1 beans never reach the type checks below.
					m_remoteHomeInterfaces.put(bean.getStringValue("EJBJndiName", null), loader.loadClass(bean.getStringValue("EJBHomeInterfaceClass", null)));
					continue;
				}
				if (2 == type)
				{
					AgoMessageBeanInfo mdbInfo = new AgoMessageBeanInfo(m_ejb2, roleMap, roles, bean, loader);
					AgoEJBMessageBase base = new AgoEJBMessageBase();
					m_ejb2.addEJB(base, mdbInfo);
					homes.put(mdbInfo.getBeanName(), base);
					continue;
				}
				// A bean without EJBBeanType reads as -1 and is refused here.
				if (0 != type && 1 != type)
					throw new IllegalArgumentException("bean " + bean.getStringValue("EJBName", null)
						+ " is of a kind (EJBBeanType " + type + ") this host does not deploy");
				AgoRemoteLocalBeanInfo info = 0 == type ? (AgoRemoteLocalBeanInfo)new AgoSessionBeanInfo(m_ejb2, roleMap, roles, bean, loader)
					: new AgoEntityBeanInfo(m_ejb2, roleMap, roles, bean, loader);
				AgiLocalHome home = (AgiLocalHome)info.getLocalHomeGeneratedClass().newInstance();
				m_ejb2.addEJB(home, info);
				homes.put(info.getBeanName(), home);
				AgiRemoteHome remoteHome = null;
				if (null != info.getRemoteHomeGeneratedClass())
				{
					// the remote view: the home is served by the ORB and bound in its naming service
					startNameService();
					remoteHome = (AgiRemoteHome)info.getRemoteHomeGeneratedClass().newInstance();
					m_ejb2.addEJB(remoteHome, info);
					m_remoteHomeInterfaces.put(info.getRemoteJNDIName(), loader.loadClass(info.getRemoteHomeInterfaceName()));
				}
				if (1 == type)
				{
					// the persistence manager's handlers go in before any bean instance is made
					entityHomes.put(info.getBeanName(), new Object[] { home, remoteHome });
					entityInfos.addElement(info);
					continue;
				}
				// Session beans' pools are made at once; entity beans' pools wait for the
				// persistence handlers below.
				info.initializePool();
			}
			if (!entityHomes.isEmpty())
			{
				// This is needed only when the jar has EJB 2 entity beans.
				AgMetaData persistence = deployment.findChild("EJBPersistenceInfo", null, null);
				if (null == persistence)
					throw new IllegalArgumentException(jar + " has entity beans but no EJBPersistenceInfo");
				new AgpmPersistenceHandlerFactoryImpl().initialize(persistence, entityHomes, loader, jar.getName());
				for (int i = 0; i < entityInfos.size(); i++)
					((AgoRemoteLocalBeanInfo)entityInfos.elementAt(i)).initializePool();
			}
		}
		finally {
			th.setContextClassLoader(old);
		}
		return homes;
	}

	/**
	 * Binds a data source of the database at the JDBC URL under the JNDI name (e.g. the
	 * java:pm/JDBC/... name the persistence metadata of entity beans names): its connections
	 * take part in the transactions of the server's transaction manager.
	 */
	public void addDataSource(String jndiName, String url, String user, String password)
	{
		ExampleContextFactory.bind(jndiName, new TxDataSource(url, user, password));
	}

	/**
	 * @return the remote home bound under the remote JNDI name in the server's naming service,
	 *         narrowed to its interface, as a client that has the interface gets it
	 */
	public Object lookupRemoteHome(String remoteJNDIName) throws Exception
	{
		// Only remote homes deployed through this host can be looked up; this check comes before
		// any naming call.
		Class iface = (Class)m_remoteHomeInterfaces.get(remoteJNDIName);
		if (null == iface)
			throw new IllegalArgumentException("no remote home was deployed under " + remoteJNDIName);
		Hashtable env = new Hashtable();
		// This lets the container's lookup name resolve through the URL context factories under
		// com.syrorio.srv.jndi.
		env.put(Context.URL_PKG_PREFIXES, "com.syrorio.srv.jndi");
		Object ref = new InitialContext(env).lookup(m_ejb2.getRemoteJNDILookupName(remoteJNDIName));
		return PortableRemoteObject.narrow(ref, iface);
	}

	/**
	 * Runs the server's naming service on the ORB (once): the remote homes are bound there.
	 */
	private static synchronized void startNameService()
	{
		if (!g_nameService)
		{
			// Making the name service on the ORB starts it. The flag and the lock keep two deploys
			// from making two.
			new TransientNameService((com.sun.corba.ee.spi.orb.ORB)AgoOrbSingleton.getOrbSingleton().getOrb());
			g_nameService = true;
		}
	}

	/**
	 * @return the local home bound under the local JNDI name, or null
	 */
	public AgiLocalHome lookupLocalHome(String localJNDIName)
	{
		return (AgiLocalHome)AgoEJB2Container.getLocalHome(m_ejb2.getLocalJNDILookupName(localJNDIName));
	}

	/**
	 * Makes the current thread run as the user: a session of the user, whose login context is
	 * on the thread's login context stack, until logout.
	 */
	public AgiSession login(Principal user) throws Exception
	{
		// Each login makes a new session.
		AgiSession session = createSession(user, new AgLoginContext("example", user));
		AmbryThread.setCurrentSession(session);
		return session;
	}

	/** Ends the session of the current thread. */
	public void logout()
	{
		AmbryThread.resetCurrentSession();
	}

	/**
	 * Takes the beans out of the containers.
	 */
	public void shutdown() throws Exception
	{
		m_ejb2.shutdown();
		m_ejb.shutdown();
	}

	private AgiSession createSession(final Principal user, final LoginContext lc)
	{
		// For example, "session-bob-" followed by the login context's identity hash. A null
		// context hashes to 0, so the default session is "session-anonymous-0".
		final String id = "session-" + user.getName() + "-" + System.identityHashCode(lc);
		// what the server's store asks of a session (the EJB 1.1 container keeps entity beans' rows there)
		final AgiSession store = StoreSession.create(user instanceof AgUser ? (AgUser)user
			: new AgUser(new AgoPrincipalName(user.getName()), null, 0));
		final AgiServer server = (AgiServer)proxy(AgiServer.class, new Handler()
		{
			Object call(String name, Object[] args)
			{
				if ("errlog".equals(name))
				{
					m_log.addElement(args[0]);
					return null;
				}
				if ("getDatabase".equals(name))
					return store.getAgiServer().getDatabase((String)args[0]);
				return NONE;
			}
		});
		return (AgiSession)proxy(AgiSession.class, new Handler()
		{
			Object call(String name, Object[] args)
			{
				if ("getPrincipal".equals(name))
					return user;
				if ("getLoginContext".equals(name))
					return lc;
				if ("getID".equals(name) || "getId".equals(name))
					return id;
				if ("getAgiServer".equals(name))
					return server;
				if ("getLocale".equals(name))
					return Locale.getDefault();
				if ("getTransaction".equals(name))
					return null;
				if ("incStat".equals(name))
				{
					store.incStat(((Integer)args[0]).intValue());
					return null;
				}
				if ("getSessionStatistics".equals(name))
					return store.getSessionStatistics();
				return NONE;
			}
		});
	}

	/** The server, as the containers see it. */
	private class ServerHandler extends Handler
	{
		Object call(String name, Object[] args)
		{
			if ("getLoginContextStack".equals(name))
				return m_loginStack;
			if ("getSession".equals(name))
				return AmbryThread.getCurrentSession();
			if ("errlog".equals(name) || "log".equals(name) || "warning".equals(name))
			{
				// The message is the last argument, whatever the overload; a null message is
				// logged as "null".
				m_log.addElement(String.valueOf(args[args.length - 1]));
				return null;
			}
			if ("registerWithMemoryMonitor".equals(name))
			{
				// Listeners are kept in registration order, and notifyMemoryUsage calls them in
				// that order.
				m_memoryListeners.addElement(args[0]);
				return null;
			}
			if ("getTimer".equals(name) || "getAgentTimer".equals(name))
				return m_timer;
			// The debug level is read from the system property on each call, with 0 when it is
			// unset.
			if ("getAgentDebug".equals(name))
				return Integer.valueOf(Integer.getInteger("com.syrorio.srv.ejb2.debug", 0).intValue());
			if ("getTransactionManager".equals(name))
				return AgTransactionManager.getTransactionManager();
			if ("getUserTransaction".equals(name))
				return AgTransactionManager.getUserTransaction();
			if ("getSecurityPolicyMgr".equals(name))
				return proxy(AgiCsiv2SecurityPolicyMgr.class, new Handler()
				{
					Object call(String n, Object[] a)
					{
						// Only the realm maps are answered, each time with a new empty map.
						return n.endsWith("RealmMap") ? new HashMap() : NONE;
					}
				});
			if ("getClientReqAuth".equals(name) || "isEjb11SecCompatibleModeOn".equals(name)
				|| "isClientTrusted".equals(name) || "isServerTrusted".equals(name))
				return Boolean.FALSE;
			if ("getHost".equals(name))
				return AgoOrbSingleton.getOrbSingleton().getHost();
			if ("getNameServicePort".equals(name))
				return Integer.valueOf(AgoOrbSingleton.getOrbSingleton().getPort());
			if ("getSecurityPolicy".equals(name))
				return null;
			if ("getEJBSession".equals(name))
			{
				// the session of a call of an EJB 1.1 bean: that of its login context
				AgLoginContext lc = (AgLoginContext)args[0];
				// A call with no login context or no single principal runs as the anonymous
				// principal. Every call gets a fresh session.
				Principal user = null == lc ? null : lc.getSinglePrincipal();
				return createSession(null == user ? m_anonymous : user, lc);
			}
			// Sessions are kept nowhere, so there is nothing to remove.
			if ("removeEJBSession".equals(name))
				return null;
			return NONE;
		}
	}

	/**
	 * The login contexts of each thread, the current one on top.
	 */
	private static class LoginStack implements AgiLoginContextStack
	{
		/**
		 * Each thread gets its own stack, made on its first use.
		 */
		private final ThreadLocal m_stack = new ThreadLocal()
		{
			protected Object initialValue()
			{
				return new Stack();
			}
		};

		public void pushCurrentLoginContext(LoginContext lc)
		{
			((Stack)m_stack.get()).push(lc);
		}

		public LoginContext getCurrentLoginContext()
		{
			return peekLoginContext(1);
		}

		public LoginContext popCurrentLoginContext()
		{
			Stack stack = (Stack)m_stack.get();
			// An empty stack gives null instead of EmptyStackException.
			return stack.isEmpty() ? null : (LoginContext)stack.pop();
		}

		/** @param index 1 for the top, 2 for the one below it ... */
		public LoginContext peekLoginContext(int index)
		{
			Stack stack = (Stack)m_stack.get();
			// With three contexts, index 1 is element 2 (the top) and index 3 is element 0; index
			// 0 or 4 gives null.
			return index < 1 || index > stack.size() ? null : (LoginContext)stack.elementAt(stack.size() - index);
		}
	}

	/** What a Handler answers for a service that is not hosted. */
	private static final Object NONE = new Object();

	/**
	 * Answers the calls of a hosted interface; the Object methods are those of the proxy, and
	 * any other call that call() does not answer throws UnsupportedOperationException.
	 */
	private static abstract class Handler implements InvocationHandler
	{
		abstract Object call(String name, Object[] args);

		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
		{
			String name = m.getName();
			// Equality is identity, and hashCode below agrees with it.
			if ("equals".equals(name) && null != args && 1 == args.length)
				return Boolean.valueOf(proxy == args[0]);
			// The proxy passes null args for a method without parameters.
			if ("hashCode".equals(name) && null == args)
				return Integer.valueOf(System.identityHashCode(proxy));
			if ("toString".equals(name) && null == args)
				return m.getDeclaringClass().getName() + " of the EJB host";
			Object result = call(name, null == args ? new Object[0] : args);
			// NONE, not null, means "not hosted": null is a real answer, as for getTransaction.
			if (NONE == result)
				throw new UnsupportedOperationException(m.getDeclaringClass().getName() + "." + name
					+ " is not hosted by the EJB host");
			return result;
		}
	}

	private static Object proxy(Class iface, InvocationHandler handler)
	{
		// The interface must be visible to the host's class loader.
		return Proxy.newProxyInstance(EjbHost.class.getClassLoader(), new Class[] { iface }, handler);
	}
}
