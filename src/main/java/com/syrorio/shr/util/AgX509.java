/*
 * Parses one certificate from a stream with the platform X.509 CertificateFactory when the object
 * is built, then hands it out; a parse failure surfaces as an IOException.
 */
package com.syrorio.shr.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * An X.509 certificate read from its DER (or PEM) encoding.
 */
public class AgX509
{
	private X509Certificate m_cert;

	public AgX509(InputStream in) throws IOException
	{
		try {
			m_cert = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
		catch (CertificateException x) {
			// Only the text of the cause is kept, not the cause itself.
			throw new IOException(x.toString());
		}
	}

	public X509Certificate getCertificate()
	{
		return m_cert;
	}
}
