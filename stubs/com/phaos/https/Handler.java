// Stand-in for com.phaos.https.Handler of the Phaos crypto toolkit (a commercial library that no
// registry serves): the URL stream handler whose connections are Phaos HTTPS connections
// (com.phaos.https.HttpsURLConnection). The runtime's URL stream handler factory
// (com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory) gives it for https URLs; a URL may also get
// it when it is made (new URL(null, spec, new Handler())).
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
