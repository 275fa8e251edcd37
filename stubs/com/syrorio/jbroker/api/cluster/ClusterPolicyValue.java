/* Stand-in for the ORB extension API of the same name (not served by any registry). */
package com.syrorio.jbroker.api.cluster;

import com.syrorio.jbroker.api.transport.TCPAddress;

/**
 * The value of a cluster policy: the address references are published with, the addresses of
 * the other members and the selection mode.
 */
public class ClusterPolicyValue implements java.io.Serializable
{
	public TCPAddress address;
	public TCPAddress[] members;
	public int mode;

	public ClusterPolicyValue(TCPAddress address, TCPAddress[] members, int mode)
	{
		this.address = address;
		this.members = members;
		this.mode = mode;
	}
}
