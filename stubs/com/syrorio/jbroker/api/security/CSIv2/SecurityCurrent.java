/* Stand-in for the ORB extension API of the same name (not served by any registry). */
package com.syrorio.jbroker.api.security.CSIv2;

import com.syrorio.jbroker.api.security.CipherSuite;
import com.syrorio.jbroker.api.security.SecurityException;

/**
 * The security facts of the request the current thread serves: the client's address, the
 * cipher suite its connection negotiated and the client's certificate chain. Outside a remote
 * request all three are null.
 */
public interface SecurityCurrent
{
	public java.net.InetAddress getInetAddress() throws SecurityException;
	public CipherSuite getNegotiatedCipherSuite() throws SecurityException;
	public byte[][] getCertificateChain() throws SecurityException;
}
