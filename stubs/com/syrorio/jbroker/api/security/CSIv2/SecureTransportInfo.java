/* Stand-in for the ORB extension API of the same name (not served by any registry). */
package com.syrorio.jbroker.api.security.CSIv2;

import com.syrorio.jbroker.api.cluster.ClusterPolicyValue;
import com.syrorio.jbroker.api.security.QualityOfProtection;

/**
 * The secure transport an object reference offers.
 */
public class SecureTransportInfo implements java.io.Serializable
{
	public QualityOfProtection qop;
	public ClusterPolicyValue address;
	public boolean protectionOptional;
	public boolean authenticateClient;
	public boolean tls;

	public SecureTransportInfo(QualityOfProtection qop, ClusterPolicyValue address, boolean protectionOptional,
		boolean authenticateClient, boolean tls)
	{
		this.qop = qop;
		this.address = address;
		this.protectionOptional = protectionOptional;
		this.authenticateClient = authenticateClient;
		this.tls = tls;
	}
}
