/* Stand-in for the ORB extension API of the same name (not served by any registry). */
package com.syrorio.jbroker.api.security.CSIv2;

/**
 * The value of a CSIv2 security policy: transport, client authentication and identity
 * assertion settings.
 */
public class SecurityPolicyValue implements java.io.Serializable
{
	public final SecureTransportInfo secureTransportInfo;
	public final ClientAuthInfo clientAuthInfo;
	public final boolean supportsIdentityAssertion;

	public SecurityPolicyValue(SecureTransportInfo secureTransportInfo, ClientAuthInfo clientAuthInfo,
		boolean supportsIdentityAssertion)
	{
		this.secureTransportInfo = secureTransportInfo;
		this.clientAuthInfo = clientAuthInfo;
		this.supportsIdentityAssertion = supportsIdentityAssertion;
	}
}
