// Stand-in for com.phaos.https.HttpsURLConnection of the Phaos crypto toolkit (a commercial
// library that no registry serves). The runtime's https URLs get its handler (com.phaos.https.Handler,
// see com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory), so this stand-in is the runtime's HTTP
// connection (AgoHttpURLConnection), which passes each call on to the JDK's own https
// connection (javax.net.ssl.HttpsURLConnection) for the URL.
package com.phaos.https;

import com.syrorio.shr.aghttp.AgoHttpURLConnection;

import java.io.IOException;
import java.net.URL;

/**
 * An HTTPS connection.
 */
public class HttpsURLConnection extends AgoHttpURLConnection {
	/** Opens the JDK's HTTPS connection for an https URL. */
	public HttpsURLConnection(URL url) throws IOException {
		super(url);
	}
}
