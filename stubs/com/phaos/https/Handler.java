// Stand-in for com.phaos.https.Handler of the Phaos crypto toolkit (a commercial library that no
// registry serves): the URL stream handler whose connections are Phaos HTTPS connections
// (com.phaos.https.HttpsURLConnection). A URL gets it as its handler when it is made
// (new URL(null, spec, new Handler())); it is not meant for java.protocol.handler.pkgs, since the
// HttpsURLConnection stand-in opens the JDK's own https connection through a plain URL.
package com.phaos.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {
	protected URLConnection openConnection(URL url) throws IOException {
		return new HttpsURLConnection(url);
	}

	protected int getDefaultPort() {
		return 443;
	}
}
