// Stand-in for com.phaos.crypto.PrivateKeyPKCS8 of the Phaos crypto toolkit (a commercial
// library that no registry serves). Only the members the project calls; the work is done by the
// JDK's java.security.PrivateKey.
package com.phaos.crypto;

import java.io.IOException;
import java.io.OutputStream;
import java.security.PrivateKey;

/**
 * A private key in PKCS#8 form.
 */
public class PrivateKeyPKCS8 {
	private PrivateKey m_key;

	public PrivateKeyPKCS8(PrivateKey key) {
		m_key = key;
	}

	/** Writes the key as an unencrypted PKCS#8 PrivateKeyInfo (DER). */
	public void output(OutputStream out) throws IOException {
		byte[] der = m_key.getEncoded();
		if (der == null || !"PKCS#8".equals(m_key.getFormat()))
			throw new IOException("Private key has no PKCS#8 encoding: " + m_key.getFormat());
		out.write(der);
	}
}
