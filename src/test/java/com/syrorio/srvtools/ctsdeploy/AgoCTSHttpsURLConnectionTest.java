/*
 * Creates a self-signed RSA key with the JDK's keytool in a temporary directory. That one keystore
 * supplies both the key and the trust material of a TLS context. The context serves an /echo
 * handler that answers "got " followed by the request body. The test posts "hello" through
 * AgoCTSHttpsURLConnection and expects "got hello". The JVM-wide default SSL socket factory is
 * replaced by the context's factory for the call; finally restores it and stops the server.
 */
package com.syrorio.srvtools.ctsdeploy;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;

/**
 * The harness's HTTPS connection: AgoCTSHttpsURLConnection posts to a local HTTPS server whose
 * self-signed key is made with the JDK's keytool.
 */
public class AgoCTSHttpsURLConnectionTest {

	@Test
	public void postsAndReadsOverHttps() throws Exception {
		File dir = Files.createTempDirectory("ctshttps").toFile();
		File ks = new File(dir, "server.p12");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
			"-genkeypair", "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", "secret1",
			"-keypass", "secret1", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
			"-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "2")
			.inheritIO().start();
		// A non-zero exit from keytool means no keystore was written, so the test stops here.
		assertEquals(0, p.waitFor());

		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) { store.load(in, "secret1".toCharArray()); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "secret1".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Trusting the same store accepts the self-signed certificate, which is its own issuer.
		tmf.init(store);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		// Port 0 picks a free port; backlog 0 leaves the system default.
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ctx));
		server.createContext("/echo", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			byte[] answer = ("got " + new String(body, "UTF-8")).getBytes("UTF-8");
			// The exact body length is sent as the content length before the body is written.
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		server.start();
		SSLSocketFactory oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		// The default factory is process-wide. Setting it lets connections that use the default
		// trust the local key, and restoring it in finally keeps other tests unaffected.
		HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
		try {
			// The URL is given its stream handler explicitly, so the https scheme is handled by
			// that handler instead of the one the JDK would pick.
			URL url = new URL(null, "https://127.0.0.1:" + server.getAddress().getPort() + "/echo",
				new com.phaos.https.Handler());
			AgoCTSHttpsURLConnection conn = new AgoCTSHttpsURLConnection();
			// init binds the connection to the URL before the request flags are set. The body must
			// be written and its stream closed before the response is read.
			conn.init(url);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			try (OutputStream out = conn.getOutputStream()) { out.write("hello".getBytes("UTF-8")); }
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) { in.transferTo(got); }
			assertEquals("got hello", got.toString("UTF-8"));
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
			server.stop(0);
		}
	}
}
