// Stand-in for com.phaos.cert.KeyPairPKCS12 of the Phaos crypto toolkit (a commercial library
// that no registry serves). Only the members the project calls; the work is done by the JDK's
// KeyStore of type PKCS12.
package com.phaos.cert;

import com.phaos.crypto.PrivateKeyPKCS8;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A private key and its certificate chain read from a PKCS#12 file (the first key entry).
 */
public class KeyPairPKCS12 {
	private PrivateKeyPKCS8 m_key;
	private Vector m_chain = new Vector();

	/**
	 * Reads a PKCS#12 file protected by the given password.
	 *
	 * @throws IOException when the data is no PKCS#12 file, the password is wrong or the file
	 *                     holds no private key.
	 */
	public KeyPairPKCS12(String password, InputStream in) throws IOException {
		char[] pass = password == null ? new char[0] : password.toCharArray();
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, pass);
			for (Enumeration aliases = ks.aliases(); aliases.hasMoreElements();) {
				String alias = (String) aliases.nextElement();
				if (!ks.isKeyEntry(alias))
					continue;
				Key key = ks.getKey(alias, pass);
				if (!(key instanceof PrivateKey))
					continue;
				m_key = new PrivateKeyPKCS8((PrivateKey) key);
				Certificate[] chain = ks.getCertificateChain(alias);
				if (chain != null) {
					for (int i = 0; i < chain.length; i++)
						m_chain.addElement(new X509((X509Certificate) chain[i]));
				}
				break;
			}
		} catch (GeneralSecurityException ex) {
			throw new IOException(ex.getMessage(), ex);
		}
		if (m_key == null)
			throw new IOException("PKCS#12 data holds no private key");
	}

	public PrivateKeyPKCS8 getPrivateKeyPKCS8() {
		return m_key;
	}

	/** Returns the certificate chain (X509), the key's own certificate first. */
	public Vector getCertificateChain() {
		return m_chain;
	}
}
