/* Stand-in for the ORB extension API of the same name (not served by any registry). */
package com.syrorio.jbroker.api.security.CSIv2;

/**
 * How clients authenticate: the realm and whether authentication may be left out.
 */
public class ClientAuthInfo implements java.io.Serializable
{
	public String realm;
	public boolean optional;

	public ClientAuthInfo(String realm, boolean optional)
	{
		this.realm = realm;
		this.optional = optional;
	}
}
