package com.syrorio.srv.security;

import com.syrorio.shr.util.AgX509;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Names of users.
 */
public class UserHelper
{
	/**
	 * @param x509 a client certificate
	 * @param fullName true for the certificate's whole subject name, false for its common name
	 * @return the name of the user the certificate stands for
	 */
	public static String makeCertName(AgX509 x509, boolean fullName)
	{
		String dn = x509.getCertificate().getSubjectX500Principal().getName();
		if (fullName)
			return dn;
		try {
			LdapName name = new LdapName(dn);
			// The RDNs of an LdapName are indexed from the rightmost at 0, so walking down from
			// the top finds the leftmost CN first: CN=a,OU=b,O=c gives a.
			for (int i = name.size() - 1; i >= 0; i--)
			{
				Rdn rdn = name.getRdn(i);
				if ("CN".equalsIgnoreCase(rdn.getType()))
					return rdn.getValue().toString();
			}
		}
		catch (InvalidNameException x) {
			// keep the whole name
		}
		return dn;
	}
}
