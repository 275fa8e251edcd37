package com.syrorio.srv.resources;

import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.srv.security.AgLoginContext;
import com.syrorio.srv.security.AgUser;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.login.LoginException;

/**
 * Gives the login contexts of the server's users (AgUser) to the containers: for a name that is
 * asserted, for a client certificate, and for the anonymous caller.
 */
public class AgUserManager
{

	private final Principal m_anonymous;

	/**
	 * @param anonymous the principal of callers that give no identity
	 */
	public AgUserManager(Principal anonymous)
	{
		m_anonymous = anonymous;
	}

	/**
	 * @param name the qualified name of a user that a trusted party asserts
	 * @throws LoginException if no such user is known
	 */
	public AgLoginContext getAssertedLoginContext(String name) throws LoginException
	{
		return new AgLoginContext("asserted", findUser(name));
	}

	public AgLoginContext getAnonymousLoginContext() throws LoginException
	{
		return new AgLoginContext("anonymous", m_anonymous);
	}

	/**
	 * @param name the qualified name of the user of a client certificate
	 * @param certs the client's certificate chain (DER), the client's own first
	 * @throws LoginException if the user is unknown, or a certificate of the chain is out of date
	 *         or not signed by the next one
	 */
	public AgLoginContext getLoginContext(String name, byte[][] certs) throws LoginException
	{
		// The user is looked up before the chain is parsed, so an unknown name fails with the name
		// as message even when the certificates are bad too.
		AgUser user = findUser(name);
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate prev = null;
			// Each certificate must be signed by the key of the one after it: certs[0] by
			// certs[1], certs[1] by certs[2]. The last one is only checked for its dates, and an
			// empty chain checks nothing.
			for (int i = 0; i < certs.length; i++)
			{
				X509Certificate cert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(certs[i]));
				cert.checkValidity();
				if (null != prev)
					prev.verify(cert.getPublicKey());
				prev = cert;
			}
		}
		catch (GeneralSecurityException x) {
			// Parse, date and signature failures all become a LoginException carrying the cause's
			// text.
			throw new LoginException(x.toString());
		}
		return new AgLoginContext("CERT", user);
	}

	/**
	 * @param cert the client's own certificate (DER) alone
	 */
	public AgLoginContext getLoginContext(String name, byte[] cert) throws LoginException
	{
		return getLoginContext(name, new byte[][] { cert });
	}

	private AgUser findUser(String name) throws LoginException
	{
		// The name is qualified the same way lookup qualifies it, so either form of the name finds
		// the user.
		AgUser user = AgUser.getUser(new AgoPrincipalName(name).getQualifiedNameString());
		if (null == user)
			throw new LoginException(name);
		return user;
	}
}
