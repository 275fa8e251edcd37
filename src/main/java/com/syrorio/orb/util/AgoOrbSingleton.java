package com.syrorio.orb.util;

import com.syrorio.jbroker.api.PortableServer.POA;
import com.syrorio.jbroker.api.security.CSIv2.SecurityCurrent;
import com.syrorio.jbroker.api.security.CipherSuite;
import com.syrorio.shr.util.AgCipherSuitesSingleton;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.rmi.PortableRemoteObject;

import com.sun.corba.ee.impl.orb.ORBImpl;

import org.omg.CORBA.Any;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.Policy;
import org.omg.CosTransactions.INVOCATION_POLICY_TYPE;
import org.omg.CosTransactions.OTS_POLICY_TYPE;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableInterceptor.PolicyFactory;

/**
 * The server's one ORB (glassfish-corba's), made on first use. It listens on the host and port
 * of the system properties com.syrorio.orb.host (default localhost) and com.syrorio.orb.port
 * (default 0: a free port, chosen at the start), which are also its initial references' host and
 * port (so a naming service the server runs on it answers corbaname URLs of that host and port).
 * <p>
 * As the ORB extension API has it: the ORB makes the policies of the server's POAs, the OTS
 * policy (type 56) and the invocation policy (type 55), which only mark the POAs (this ORB runs
 * no transaction service); its RootPOA is a POA of the extension API, whose POAs give references
 * narrowed to the Java interface their RMI repository id names (loaded by the thread's context
 * class loader), when that loads.
 * <p>
 * The ORB describes its settings to JMX through gmbal, which refuses type variables with more
 * than one bound (as Java 17's classes have) unless the system property
 * org.glassfish.gmbal.no.multipleUpperBoundsException is true; it is set so, unless given.
 */
public class AgoOrbSingleton
{
	private static AgoOrbSingleton g_singleton;

	private final ORB m_orb;
	private final String m_host;
	private final int m_port;
	private final SecurityCurrent m_securityCurrent;

	private AgoOrbSingleton()
	{
		// This must be set before ORB.init below, since gmbal reads it when the ORB describes
		// itself. Any value given, even "false", is kept.
		if (null == System.getProperty("org.glassfish.gmbal.no.multipleUpperBoundsException"))
			System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
		m_host = System.getProperty("com.syrorio.orb.host", "localhost");
		int port = Integer.getInteger("com.syrorio.orb.port", 0).intValue();
		// Port 0 is turned into a concrete free port before the ORB starts, so the same number
		// goes to the server and initial ports and getPort reports it.
		m_port = 0 == port ? freePort() : port;
		Properties props = new Properties();
		// ServerORB is what hands the RootPOA out as a POA of the extension API.
		props.put("org.omg.CORBA.ORBClass", ServerORB.class.getName());
		props.put("org.omg.CORBA.ORBSingletonClass", "com.sun.corba.ee.impl.orb.ORBSingleton");
		props.put("com.sun.corba.ee.ORBServerHost", m_host);
		props.put("com.sun.corba.ee.ORBServerPort", String.valueOf(m_port));
		props.put("org.omg.CORBA.ORBInitialHost", m_host);
		props.put("org.omg.CORBA.ORBInitialPort", String.valueOf(m_port));
		// The key's suffix names the initializer class; the value is not used.
		props.put("org.omg.PortableInterceptor.ORBInitializerClass." + PolicyInitializer.class.getName(), "");
		m_orb = ORB.init(new String[0], props);
		m_securityCurrent = new PlainSecurityCurrent();
	}

	/**
	 * Synchronized so that concurrent first calls make only one ORB.
	 */
	public static synchronized AgoOrbSingleton getOrbSingleton()
	{
		if (null == g_singleton)
			g_singleton = new AgoOrbSingleton();
		return g_singleton;
	}

	public ORB getOrb()
	{
		return m_orb;
	}

	/** @return the host the ORB listens on */
	public String getHost()
	{
		return m_host;
	}

	/** @return the port the ORB listens on */
	public int getPort()
	{
		return m_port;
	}

	/**
	 * @return the security facts of the request the thread serves
	 */
	public SecurityCurrent getSecurityCurrent()
	{
		return m_securityCurrent;
	}

	/**
	 * @param ids TLS cipher suite numbers
	 * @return the suites of the numbers
	 * @throws IllegalArgumentException if this Java knows no suite of one of the numbers
	 */
	public CipherSuite[] buildCipherSuites(int[] ids)
	{
		HashMap byId = new HashMap();
		try {
			String[] names = SSLContext.getDefault().getSupportedSSLParameters().getCipherSuites();
			AgCipherSuitesSingleton known = AgCipherSuitesSingleton.getCipherSuitesSingleton();
			for (int i = 0; i < names.length; i++)
			{
				if (known.validCipherSuite(names[i]))
					byId.put(new Integer(known.buildCipherSuiteIDs(new String[] { names[i] })[0]), names[i]);
			}
		}
		catch (NoSuchAlgorithmException x) {
			throw new IllegalArgumentException(x.toString());
		}
		CipherSuite[] suites = new CipherSuite[ids.length];
		for (int i = 0; i < ids.length; i++)
		{
			String name = (String)byId.get(new Integer(ids[i]));
			if (null == name)
				throw new IllegalArgumentException("cipher suite 0x" + Integer.toHexString(ids[i]));
			suites[i] = new CipherSuite(ids[i], name);
		}
		return suites;
	}

	private static int freePort()
	{
		try {
			// Port 0 lets the system pick a port; the socket is closed at once so the ORB can bind
			// that port.
			ServerSocket socket = new ServerSocket(0);
			try {
				return socket.getLocalPort();
			}
			finally {
				socket.close();
			}
		}
		catch (IOException x) {
			throw new IllegalStateException("no free port for the ORB: " + x);
		}
	}

	private static POA newPOA(org.omg.PortableServer.POA poa)
	{
		return (POA)Proxy.newProxyInstance(AgoOrbSingleton.class.getClassLoader(), new Class[] { POA.class }, new TypedPOA(poa));
	}

	/**
	 * glassfish-corba's ORB, whose RootPOA is a POA of the extension API for the server's code;
	 * the ORB's own code (glassfish-corba's, which takes it for its object adapter) gets the ORB's
	 * POA itself.
	 */
	public static class ServerORB extends ORBImpl
	{
		private POA m_rootPOA;

		public org.omg.CORBA.Object resolve_initial_references(String name) throws InvalidName
		{
			org.omg.CORBA.Object obj = super.resolve_initial_references(name);
			if (!"RootPOA".equals(name))
				return obj;
			// This is the class that called resolve_initial_references, which decides who gets the
			// raw POA.
			String caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass().getName();
			if (caller.startsWith("com.sun.corba.") || caller.startsWith("org.glassfish."))
				return obj;
			// The wrapper is made once, under the lock, so all callers share one RootPOA proxy.
			synchronized (this)
			{
				if (null == m_rootPOA)
					m_rootPOA = newPOA((org.omg.PortableServer.POA)obj);
				return m_rootPOA;
			}
		}
	}

	/**
	 * A POA of the extension API: the ORB's POA, whose child POAs are POAs of the extension API
	 * too and whose new references are narrowed to the interface of their repository id.
	 */
	private static class TypedPOA implements InvocationHandler
	{
		private final org.omg.PortableServer.POA m_poa;

		TypedPOA(org.omg.PortableServer.POA poa)
		{
			m_poa = poa;
		}

		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
		{
			String name = m.getName();
			// A proxy equals another proxy of the same POA, and the raw POA itself, by comparing
			// the POAs underneath.
			if ("equals".equals(name) && 1 == args.length)
			{
				Object other = args[0];
				if (null != other && Proxy.isProxyClass(other.getClass()) && Proxy.getInvocationHandler(other) instanceof TypedPOA)
					other = ((TypedPOA)Proxy.getInvocationHandler(other)).m_poa;
				return Boolean.valueOf(m_poa.equals(other));
			}
			Object result;
			try {
				result = m.invoke(m_poa, args);
			}
			catch (InvocationTargetException x) {
				// The POA's own exception, such as a CORBA user exception, reaches the caller
				// unwrapped.
				throw x.getTargetException();
			}
			// Child POAs (e.g. from create_POA or find_POA) are wrapped too, so the whole tree
			// stays of the extension API.
			if (result instanceof org.omg.PortableServer.POA && !(result instanceof POA))
				return newPOA((org.omg.PortableServer.POA)result);
			if (("create_reference_with_id".equals(name) || "create_reference".equals(name)) && null != result)
				return narrow((org.omg.CORBA.Object)result, (String)args[args.length - 1]);
			return result;
		}

		/**
		 * The interface is loaded by the thread's context class loader, else by that of the
		 * POA's default servant (whose class comes with the interfaces it serves).
		 */
		private Object narrow(org.omg.CORBA.Object ref, String repId)
		{
			// Only ids of the form "RMI:class:hash" are narrowed. Ids of other forms, such as
			// "IDL:...", return the reference as it is.
			if (!repId.startsWith("RMI:") || repId.indexOf(':', 4) < 0)
				return ref;
			// For example "RMI:a.B:0" gives "a.B".
			String name = repId.substring(4, repId.indexOf(':', 4));
			Class iface = null;
			try {
				iface = Class.forName(name, false, Thread.currentThread().getContextClassLoader());
			}
			catch (ClassNotFoundException x) {
				try {
					// get_servant throws when the POA has no default servant; then, as on any
					// failure here, the reference is returned un-narrowed.
					iface = Class.forName(name, false, m_poa.get_servant().getClass().getClassLoader());
				}
				catch (Exception y) {
					return ref;
				}
			}
			return PortableRemoteObject.narrow(ref, iface);
		}
	}

	/**
	 * Registers the factory of the server's POA policies with the ORB.
	 */
	public static class PolicyInitializer extends LocalObject implements ORBInitializer
	{
		public void pre_init(ORBInitInfo info)
		{
		}

		public void post_init(ORBInitInfo info)
		{
			PolicyFactory factory = new MarkerPolicyFactory();
			// One factory serves both types, since each policy keeps only its type and value.
			info.register_policy_factory(OTS_POLICY_TYPE.value, factory);
			info.register_policy_factory(INVOCATION_POLICY_TYPE.value, factory);
		}
	}

	/**
	 * Makes policies that only carry their type and value.
	 */
	private static class MarkerPolicyFactory extends LocalObject implements PolicyFactory
	{
		public Policy create_policy(int type, Any value)
		{
			// The Any must hold a short; extract_short throws BAD_OPERATION otherwise.
			return new MarkerPolicy(type, value.extract_short());
		}
	}

	private static class MarkerPolicy extends LocalObject implements Policy
	{
		private final int m_type;
		private final short m_value;

		MarkerPolicy(int type, short value)
		{
			m_type = type;
			m_value = value;
		}

		public int policy_type()
		{
			return m_type;
		}

		public Policy copy()
		{
			return new MarkerPolicy(m_type, m_value);
		}

		public void destroy()
		{
		}
	}

	/**
	 * The ORB runs IIOP without TLS or CSIv2, so no request brings a client address, a cipher
	 * suite or a certificate chain: every caller is taken as a local one.
	 */
	private static class PlainSecurityCurrent implements SecurityCurrent
	{
		public InetAddress getInetAddress()
		{
			return null;
		}

		public CipherSuite getNegotiatedCipherSuite()
		{
			return null;
		}

		public byte[][] getCertificateChain()
		{
			return null;
		}
	}
}
