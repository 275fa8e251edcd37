/* Stand-in for the ORB extension API of the same name (not served by any registry). */
package com.syrorio.jbroker.api.security;

/**
 * A set of cipher suites that gives one level of protection.
 */
public class QualityOfProtection implements java.io.Serializable
{
	/** No protection: the plain (null-cipher) suites. */
	public static final QualityOfProtection NO_PROTECTION = new QualityOfProtection(new CipherSuite[] {
		new CipherSuite(0x0000, "SSL_NULL_WITH_NULL_NULL") });
	/** Integrity only: signed but not encrypted. */
	public static final QualityOfProtection INTEGRITY = new QualityOfProtection(new CipherSuite[] {
		new CipherSuite(0x003B, "TLS_RSA_WITH_NULL_SHA256") });
	/** Confidentiality: encrypted. */
	public static final QualityOfProtection CONFIDENTIALITY = new QualityOfProtection(new CipherSuite[] {
		new CipherSuite(0x009C, "TLS_RSA_WITH_AES_128_GCM_SHA256"),
		new CipherSuite(0x002F, "TLS_RSA_WITH_AES_128_CBC_SHA") });

	private final CipherSuite[] m_suites;

	public QualityOfProtection(CipherSuite[] suites)
	{
		m_suites = suites;
	}

	public CipherSuite[] getCipherSuites()
	{
		return m_suites.clone();
	}
}
