/*
 * Part of the application-server stand-in (see AppServer): the listening socket in front of the
 * JDK's HTTP server. The project's clients send some characters raw in a query that the JDK's
 * server refuses in a request line (e.g. the quotes of "?name=\"ann\"&action=update"); the
 * front percent-encodes those in the request line, asks for the connection to be closed after
 * the answer, and passes the bytes of the request and of the answer through unchanged
 * otherwise.
 */
package standin.appserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

class Front
{
	/** Characters a URI may not hold raw; they are sent on percent-encoded. */
	private static final String ENCODE = "\"<>\\^`{|} ";

	private final ServerSocket m_listener;
	private final int m_target;
	private final ExecutorService m_threads;

	Front(int port, int targetPort, ExecutorService threads) throws IOException
	{
		m_listener = new ServerSocket();
		m_listener.setReuseAddress(true);
		m_listener.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		m_target = targetPort;
		m_threads = threads;
		Thread t = new Thread("appserver-front") {
			public void run()
			{
				accept();
			}
		};
		t.setDaemon(true);
		t.start();
	}

	int getPort()
	{
		return m_listener.getLocalPort();
	}

	void close()
	{
		try {
			m_listener.close();
		} catch (IOException e) {
		}
	}

	private void accept()
	{
		while (!m_listener.isClosed()) {
			try {
				final Socket client = m_listener.accept();
				m_threads.execute(new Runnable() {
					public void run()
					{
						serve(client);
					}
				});
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** One request: its head with the request line mended, then the rest both ways. */
	private void serve(Socket client)
	{
		Socket server = null;
		try {
			InputStream in = client.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int c, state = 0;
			while (state < 4 && (c = in.read()) >= 0) {
				head.write(c);
				state = (c == '\r' && (state == 0 || state == 2)) || (c == '\n' && (state == 1 || state == 3)) ? state + 1
					: (c == '\r' ? 1 : 0);
			}
			if (head.size() == 0)
				return;
			String text = new String(head.toByteArray(), StandardCharsets.ISO_8859_1);
			int eol = text.indexOf("\r\n");
			String line = eol < 0 ? text : text.substring(0, eol);
			String rest = eol < 0 ? "" : text.substring(eol);
			int a = line.indexOf(' '), b = line.lastIndexOf(' ');
			if (a > 0 && b > a)
				line = line.substring(0, a + 1) + encode(line.substring(a + 1, b)) + line.substring(b);
			rest = rest.replaceAll("(?im)^connection:.*\r\n", "");
			rest = "\r\nConnection: close" + rest;

			server = new Socket(InetAddress.getByName("127.0.0.1"), m_target);
			final OutputStream toServer = server.getOutputStream();
			toServer.write((line + rest).getBytes(StandardCharsets.ISO_8859_1));
			toServer.flush();
			final InputStream fromClient = in;
			Thread body = new Thread("appserver-front-body") {
				public void run()
				{
					pipe(fromClient, toServer);
				}
			};
			body.setDaemon(true);
			body.start();
			pipe(server.getInputStream(), client.getOutputStream());
		} catch (IOException e) {
			// the connection ended
		} finally {
			try {
				client.close();
			} catch (IOException e) {
			}
			if (server != null) {
				try {
					server.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static String encode(String uri)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < uri.length(); i++) {
			char ch = uri.charAt(i);
			if (ENCODE.indexOf(ch) >= 0 || ch < 0x20 || ch > 0x7e)
				sb.append('%').append(Character.forDigit((ch >> 4) & 0xf, 16)).append(Character.forDigit(ch & 0xf, 16));
			else
				sb.append(ch);
		}
		return sb.toString();
	}

	private static void pipe(InputStream in, OutputStream out)
	{
		byte[] buf = new byte[8192];
		try {
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// one side closed
		}
	}
}
