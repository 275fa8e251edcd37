/* Stand-in for the ORB extension API of the same name (not served by any registry). */
package com.syrorio.jbroker.api.transport;

/**
 * A host and port an object reference is published on.
 */
public class TCPAddress implements java.io.Serializable
{
	public final String host;
	public final int port;

	public TCPAddress(String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	public String toString()
	{
		return host + ":" + port;
	}
}
