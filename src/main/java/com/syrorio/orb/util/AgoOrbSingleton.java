package com.syrorio.orb.util;

import com.syrorio.jbroker.api.security.CSIv2.SecurityCurrent;
import com.syrorio.jbroker.api.security.CipherSuite;
import com.syrorio.shr.util.AgCipherSuitesSingleton;

import java.net.InetAddress;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Properties;

import javax.net.ssl.SSLContext;

import org.omg.CORBA.ORB;

/**
 * The server's one ORB (glassfish-corba's), made on first use. Its host and port are taken from
 * the system properties com.syrorio.orb.host (default localhost) and com.syrorio.orb.port
 * (default 0: any free port).
 * <p>
 * The ORB describes its settings to JMX through gmbal, which refuses type variables with more
 * than one bound (as Java 17's classes have) unless the system property
 * org.glassfish.gmbal.no.multipleUpperBoundsException is true; it is set so, unless given.
 */
public class AgoOrbSingleton
{
	private static AgoOrbSingleton g_singleton;

	private final ORB m_orb;
	private final SecurityCurrent m_securityCurrent;

	private AgoOrbSingleton()
	{
		if (null == System.getProperty("org.glassfish.gmbal.no.multipleUpperBoundsException"))
			System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
		Properties props = new Properties();
		props.put("org.omg.CORBA.ORBClass", "com.sun.corba.ee.impl.orb.ORBImpl");
		props.put("org.omg.CORBA.ORBSingletonClass", "com.sun.corba.ee.impl.orb.ORBSingleton");
		props.put("com.sun.CORBA.ORBServerHost", System.getProperty("com.syrorio.orb.host", "localhost"));
		props.put("com.sun.CORBA.ORBServerPort", System.getProperty("com.syrorio.orb.port", "0"));
		m_orb = ORB.init(new String[0], props);
		m_securityCurrent = new PlainSecurityCurrent();
	}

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
