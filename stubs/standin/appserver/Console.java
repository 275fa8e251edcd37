/*
 * Stand-in for the application server's console handler ("SilverStream/Meta/Console"), which is
 * not part of the project: on "?action=connect&port=PORT" the server connects back to that port
 * of the address the request came from and sends there its console output, a line for each
 * request it serves and each change an administration request makes, until
 * "?action=disconnect&port=PORT" or until the server stops.
 */
package standin.appserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class Console
{
	static final String LOCATION = "SilverStream/Meta/Console";

	/** The connected consoles. */
	private final List m_sockets = new ArrayList();

	boolean handle(AppServer.Request r) throws Exception
	{
		if (!r.path.equalsIgnoreCase(LOCATION))
			return false;
		String action = r.param("action");
		int port = Integer.parseInt(r.param("port") == null ? "0" : r.param("port"));
		InetSocketAddress to = new InetSocketAddress(r.ex.getRemoteAddress().getAddress(), port);
		if ("connect".equals(action)) {
			Socket s = new Socket();
			s.connect(to, 5000);
			synchronized (m_sockets) {
				m_sockets.add(s);
			}
			AdminActions.ok(r);
		} else if ("disconnect".equals(action)) {
			synchronized (m_sockets) {
				for (Iterator it = m_sockets.iterator(); it.hasNext();) {
					Socket s = (Socket) it.next();
					if (s.getRemoteSocketAddress().equals(to)) {
						s.close();
						it.remove();
					}
				}
			}
			AdminActions.ok(r);
		} else {
			AppServer.send(r, 400, "text/html", AppServer.errorPage(400, "Unknown action " + action));
		}
		return true;
	}

	/** Sends a line to every connected console; a console that is gone is dropped. */
	void println(String line)
	{
		byte[] b = (line + "\n").getBytes(StandardCharsets.UTF_8);
		synchronized (m_sockets) {
			for (Iterator it = m_sockets.iterator(); it.hasNext();) {
				Socket s = (Socket) it.next();
				try {
					OutputStream out = s.getOutputStream();
					out.write(b);
					out.flush();
				} catch (IOException e) {
					try {
						s.close();
					} catch (IOException ignored) {
					}
					it.remove();
				}
			}
		}
	}

	/** Closes every console connection (the server stops). */
	void closeAll()
	{
		synchronized (m_sockets) {
			for (Iterator it = m_sockets.iterator(); it.hasNext();) {
				try {
					((Socket) it.next()).close();
				} catch (IOException ignored) {
				}
			}
			m_sockets.clear();
		}
	}
}
