/*
 * Starts a JDK HttpServer on a free port of 127.0.0.1. Its handler stores each PUT body and
 * Content-Type under the request path in a Hashtable and answers a GET with the stored pair, or
 * 404 when the path is unknown. The test writes an AgMetaData tree with MetaDataStreamer.toURL,
 * reads it back with MetaDataParser.fromURLWithInfo and checks the content type the streamer sent.
 * The server is stopped in finally, even when an assert fails.
 */
package com.syrorio.rt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Hashtable;

import org.junit.Test;

/**
 * Sends metadata to a URL and reads it back, against a server on 127.0.0.1 that keeps what
 * is PUT at a path (with its content type) and gives it back on GET.
 */
public class MetaDataHttpTest
{
	@Test
	public void putThenGetOverHttp() throws Exception
	{
		// Shared by the handler and the test method; its methods are synchronized.
		final Hashtable store = new Hashtable();
		// Port 0 lets the system choose a free port, which getAddress reports when the URL is
		// built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange ex) throws java.io.IOException
			{
				String path = ex.getRequestURI().getPath();
				if ("PUT".equals(ex.getRequestMethod()))
				{
					InputStream in = ex.getRequestBody();
					byte[] body = StreamHelper.readFully(in);
					// The request's Content-Type is kept with the body so a GET can return the
					// same type, which the test compares with META_CONTENT_TYPE.
					store.put(path, new Object[] { body, ex.getRequestHeaders().getFirst("Content-Type") });
					// A length of -1 sends no response body.
					ex.sendResponseHeaders(204, -1);
				}
				else if (store.get(path) == null)
					ex.sendResponseHeaders(404, -1);
				else
				{
					Object[] o = (Object[])store.get(path);
					byte[] body = (byte[])o[0];
					ex.getResponseHeaders().set("Content-Type", (String)o[1]);
					// The exact length is announced before the body is written.
					ex.sendResponseHeaders(200, body.length);
					OutputStream out = ex.getResponseBody();
					out.write(body);
					out.close();
				}
				ex.close();
			}
		});
		server.start();
		try
		{
			URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/Sales/SilverStream/Meta/x");
			AgMetaData meta = new AgMetaData("Webbase");
			meta.setValue("Name", "Sales");
			meta.addChild(new AgMetaData("TABLE")).setValue("Rows", 3);
			MetaDataStreamer.toURL(meta, url);

			// info[0] is the parsed tree and info[2] the response's content type; the other slots
			// are not checked.
			Object[] info = MetaDataParser.fromURLWithInfo(url, null, null);
			AgMetaData back = (AgMetaData)info[0];
			assertEquals("Sales", back.getStringValue("Name"));
			assertEquals(3, back.getFirstChild().getIntValue("Rows", 0));
			assertEquals(MetaDataStreamer.META_CONTENT_TYPE, info[2]);
			try
			{
				// Resolving "missing" against the URL replaces its last segment x, so the path was
				// never PUT and the 404 surfaces as AgoHTTPStatusException.
				MetaDataParser.fromURL(new URL(url, "missing"));
				fail();
			}
			catch (AgoHTTPStatusException ex)
			{
				assertEquals(404, ex.getStatus());
			}
		}
		finally
		{
			server.stop(0);
		}
	}
}
