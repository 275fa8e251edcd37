package com.syrorio.rts.rtsutil;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MetaDataStreamer;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * A server certificate with its private key, as sent to the server to install: the X.509
 * certificate (DER), the private key (PKCS#8 DER, plain or encrypted with the password) and
 * the password. The work is handed to the JDK's certificate and key classes.
 */
public class ServerCertificateInfo
{
	/**
	 * Kept as given and not copied; getBytes sends these arrays, not a re-encoding of the parsed
	 * objects.
	 */
	private byte[] m_cert;
	private byte[] m_key;
	private String m_password;
	private X509Certificate m_x509;
	private PrivateKey m_privateKey;

	public ServerCertificateInfo(byte[] certificate, byte[] privateKey, String password) throws Exception
	{
		m_cert = certificate;
		m_key = privateKey;
		m_password = password;
		// Parsed first because the key's algorithm comes from the certificate; a bad certificate
		// fails the constructor before the key is read.
		m_x509 = (X509Certificate)CertificateFactory.getInstance("X.509")
			.generateCertificate(new ByteArrayInputStream(certificate));
		m_privateKey = readKey(privateKey, password, m_x509.getPublicKey().getAlgorithm());
	}

	private static PrivateKey readKey(byte[] der, String password, String algorithm) throws Exception
	{
		KeyFactory kf = KeyFactory.getInstance(algorithm);
		try
		{
			// Tried as an unencrypted PKCS#8 key first; the password is used only when this fails.
			return kf.generatePrivate(new PKCS8EncodedKeySpec(der));
		}
		catch (Exception plainFailed)
		{
			// With no password the plain failure is what the caller sees.
			if (password == null)
				throw plainFailed;
			// Throws here when the bytes are neither a plain nor an encrypted PKCS#8 key.
			EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(der);
			SecretKeyFactory skf = SecretKeyFactory.getInstance(info.getAlgName());
			Cipher cipher = Cipher.getInstance(info.getAlgName());
			cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new PBEKeySpec(password.toCharArray())),
				info.getAlgParameters());
			return kf.generatePrivate(info.getKeySpec(cipher));
		}
	}

	/** True when the private key belongs to the certificate's public key. */
	public boolean verifyKeys() throws Exception
	{
		String keyAlg = m_x509.getPublicKey().getAlgorithm();
		// Builds e.g. "SHA256withRSA"; EC keys need "SHA256withECDSA" because the JDK names that
		// signature ECDSA, not EC.
		String alg = "SHA256with" + ("EC".equals(keyAlg) ? "ECDSA" : keyAlg);
		// Fresh random data is signed with the private key and checked with the certificate's key;
		// only a matching pair verifies.
		byte[] data = new byte[64];
		new SecureRandom().nextBytes(data);
		Signature sig = Signature.getInstance(alg);
		sig.initSign(m_privateKey);
		sig.update(data);
		byte[] signature = sig.sign();
		Signature check = Signature.getInstance(alg);
		check.initVerify(m_x509.getPublicKey());
		check.update(data);
		return check.verify(signature);
	}

	/** True when the certificate is valid now (neither expired nor not yet valid). */
	public boolean verifyCertificate()
	{
		try
		{
			// Checked against the current clock; both the expired and the not-yet-valid exceptions
			// give false.
			m_x509.checkValidity();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Returns what is sent to the server: metadata "ServerCertificate" with Certificate and
	 * PrivateKey (byte[]) and Password, in the text form of MetaDataStreamer (UTF-8).
	 */
	public byte[] getBytes() throws Exception
	{
		AgMetaData meta = new AgMetaData("ServerCertificate");
		meta.setValue("Certificate", m_cert);
		meta.setValue("PrivateKey", m_key);
		meta.setValue("Password", m_password);
		// The password goes out as given, so it may be null.
		return MetaDataStreamer.toText(meta, null).getBytes("UTF-8");
	}
}
