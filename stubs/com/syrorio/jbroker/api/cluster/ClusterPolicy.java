/* Stand-in for the ORB extension API of the same name (not served by any registry). */
package com.syrorio.jbroker.api.cluster;

public interface ClusterPolicy extends org.omg.CORBA.Policy
{
	/** The value the policy was created with. */
	public ClusterPolicyValue value();
}
