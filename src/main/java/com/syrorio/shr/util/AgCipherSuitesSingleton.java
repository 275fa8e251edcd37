/*
 * Maps cipher suite names to their integer codes through one lazily built instance. The
 * constructor copies the fixed name/code table into a hash map and adds a TLS_-prefixed alias for
 * each SSL_ name. Callers then check a name with validCipherSuite, or turn a list of names into
 * codes with buildCipherSuiteIDs. Both lookups trim the name first, so surrounding spaces do not
 * matter, but case does.
 */
package com.syrorio.shr.util;

import java.util.HashMap;

/**
 * The cipher suites a deployment plan may name, with their numbers: the two-byte codes that
 * TLS gives each suite (RFC 2246, RFC 4346, RFC 5246), under the JSSE names.
 */
public class AgCipherSuitesSingleton
{
	/**
	 * Element 0 of each row must be a String and element 1 an Integer: the constructor casts the
	 * first, and buildCipherSuiteIDs casts the second.
	 */
	private static final Object[][] SUITES = {
		{ "SSL_NULL_WITH_NULL_NULL", new Integer(0x0000) },
		{ "SSL_RSA_WITH_NULL_MD5", new Integer(0x0001) },
		{ "SSL_RSA_WITH_NULL_SHA", new Integer(0x0002) },
		{ "SSL_RSA_EXPORT_WITH_RC4_40_MD5", new Integer(0x0003) },
		{ "SSL_RSA_WITH_RC4_128_MD5", new Integer(0x0004) },
		{ "SSL_RSA_WITH_RC4_128_SHA", new Integer(0x0005) },
		{ "SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5", new Integer(0x0006) },
		{ "SSL_RSA_WITH_IDEA_CBC_SHA", new Integer(0x0007) },
		{ "SSL_RSA_EXPORT_WITH_DES40_CBC_SHA", new Integer(0x0008) },
		{ "SSL_RSA_WITH_DES_CBC_SHA", new Integer(0x0009) },
		{ "SSL_RSA_WITH_3DES_EDE_CBC_SHA", new Integer(0x000A) },
		{ "SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA", new Integer(0x0011) },
		{ "SSL_DHE_DSS_WITH_DES_CBC_SHA", new Integer(0x0012) },
		{ "SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA", new Integer(0x0013) },
		{ "SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA", new Integer(0x0014) },
		{ "SSL_DHE_RSA_WITH_DES_CBC_SHA", new Integer(0x0015) },
		{ "SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA", new Integer(0x0016) },
		{ "SSL_DH_anon_EXPORT_WITH_RC4_40_MD5", new Integer(0x0017) },
		{ "SSL_DH_anon_WITH_RC4_128_MD5", new Integer(0x0018) },
		{ "SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA", new Integer(0x0019) },
		{ "SSL_DH_anon_WITH_DES_CBC_SHA", new Integer(0x001A) },
		{ "SSL_DH_anon_WITH_3DES_EDE_CBC_SHA", new Integer(0x001B) },
		{ "TLS_RSA_WITH_AES_128_CBC_SHA", new Integer(0x002F) },
		{ "TLS_DHE_DSS_WITH_AES_128_CBC_SHA", new Integer(0x0032) },
		{ "TLS_DHE_RSA_WITH_AES_128_CBC_SHA", new Integer(0x0033) },
		{ "TLS_RSA_WITH_AES_256_CBC_SHA", new Integer(0x0035) },
		{ "TLS_DHE_DSS_WITH_AES_256_CBC_SHA", new Integer(0x0038) },
		{ "TLS_DHE_RSA_WITH_AES_256_CBC_SHA", new Integer(0x0039) },
		{ "TLS_RSA_WITH_AES_128_CBC_SHA256", new Integer(0x003C) },
		{ "TLS_RSA_WITH_AES_256_CBC_SHA256", new Integer(0x003D) },
		{ "TLS_RSA_WITH_AES_128_GCM_SHA256", new Integer(0x009C) },
		{ "TLS_RSA_WITH_AES_256_GCM_SHA384", new Integer(0x009D) },
		{ "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256", new Integer(0xC02F) },
		{ "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384", new Integer(0xC030) },
		{ "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256", new Integer(0xC02B) },
		{ "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384", new Integer(0xC02C) },
	};

	private static AgCipherSuitesSingleton s_instance = null;

	/**
	 * Holds the listed names and their TLS_ aliases, each mapped to its Integer code; for example,
	 * SSL_RSA_WITH_RC4_128_MD5 and TLS_RSA_WITH_RC4_128_MD5 both map to 0x0004.
	 */
	private final HashMap m_ids = new HashMap();

	private AgCipherSuitesSingleton()
	{
		for (int i = 0; i < SUITES.length; i++) {
			String name = (String) SUITES[i][0];
			m_ids.put(name, SUITES[i][1]);
			// TLS names the SSL_ suites with a TLS_ prefix too
			if (name.startsWith("SSL_"))
				m_ids.put("TLS_" + name.substring(4), SUITES[i][1]);
		}
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance; every later call
	 * returns that same instance.
	 */
	public static synchronized AgCipherSuitesSingleton getCipherSuitesSingleton()
	{
		if (s_instance == null)
			s_instance = new AgCipherSuitesSingleton();
		return s_instance;
	}

	/**
	 * Whether the suite name is known.
	 */
	public boolean validCipherSuite(String name)
	{
		// A null name gives false rather than an exception.
		return name != null && m_ids.containsKey(name.trim());
	}

	/**
	 * The numbers of the named suites.
	 *
	 * @exception IllegalArgumentException if a name is not known
	 */
	public int[] buildCipherSuiteIDs(String[] names)
	{
		// A null array throws NullPointerException here; an empty array gives an empty result.
		int[] ids = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			// A null entry is looked up as a null key, which the map never holds, so it also ends
			// in the exception below.
			Integer id = (Integer) m_ids.get(names[i] == null ? null : names[i].trim());
			if (id == null)
				throw new IllegalArgumentException(names[i]);
			ids[i] = id.intValue();
		}
		return ids;
	}
}
