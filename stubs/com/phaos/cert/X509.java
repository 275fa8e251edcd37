// Stand-in for com.phaos.cert.X509 of the Phaos crypto toolkit (a commercial library that no
// registry serves). Only the members the project calls; the work is done by the JDK's
// java.security.cert.X509Certificate.
package com.phaos.cert;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * An X.509 certificate.
 */
public class X509 {
	private X509Certificate m_cert;

	public X509(X509Certificate cert) {
		m_cert = cert;
	}

	/** Writes the certificate in DER form. */
	public void output(OutputStream out) throws IOException {
		try {
			out.write(m_cert.getEncoded());
		} catch (CertificateEncodingException ex) {
			throw new IOException(ex.getMessage(), ex);
		}
	}
}
