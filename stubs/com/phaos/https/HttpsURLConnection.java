// Stand-in for com.phaos.https.HttpsURLConnection of the Phaos crypto toolkit (a commercial
// library that no registry serves). Only the members the project calls; the work is done by the
// JDK's javax.net.ssl.HttpsURLConnection, which this class passes each call on to.
package com.phaos.https;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An HTTPS connection.
 */
public class HttpsURLConnection extends HttpURLConnection {
	private HttpURLConnection m_conn;

	/** Opens the JDK's HTTPS connection for an https URL. */
	public HttpsURLConnection(URL url) throws IOException {
		super(url);
		m_conn = (javax.net.ssl.HttpsURLConnection) new URL(url.toExternalForm()).openConnection();
	}

	public void setDoInput(boolean doInput) {
		super.setDoInput(doInput);
		m_conn.setDoInput(doInput);
	}

	public void setDoOutput(boolean doOutput) {
		super.setDoOutput(doOutput);
		m_conn.setDoOutput(doOutput);
	}

	public void setUseCaches(boolean useCaches) {
		super.setUseCaches(useCaches);
		m_conn.setUseCaches(useCaches);
	}

	public void connect() throws IOException {
		m_conn.connect();
		connected = true;
	}

	public InputStream getInputStream() throws IOException {
		return m_conn.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return m_conn.getOutputStream();
	}

	public void disconnect() {
		m_conn.disconnect();
	}

	public boolean usingProxy() {
		return m_conn.usingProxy();
	}
}
