package com.syrorio.rt.util;

import com.syrorio.shr.aghttp.AgoHttpURLConnection;
import com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory;
import com.syrorio.shr.http.UrlStrings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

/**
 * Helpers for the URLs of a server and its databases (webbases), and for reading, writing and
 * deleting the resources at them over HTTP.
 * <p>
 * URL layout: the server URL is <code>protocol://host:port/</code>; a database (webbase) URL
 * is the server URL plus the database name as the first path segment
 * (<code>http://host/Sales/</code>); the resources of a database lie below it
 * (<code>http://host/Sales/SilverStream/Pages/p1.html</code>).
 * <p>
 * Resources are read with GET, checked with HEAD, written with PUT (see AgoUpload) and removed
 * with DELETE. An answer with an error status (400 and up) gives an AgoHTTPStatusException.
 * file: URLs are served by the JVM (exists, read, copy from).
 */
public class AgoURLHelper
{
	/** Where the server answers the version exchange, relative to the server URL. */
	public static final String VERSION_LOCATION = "SilverStream/Meta/Version";

	/**
	 * Built on first use without locking; a race only makes two managers over the same resource
	 * file.
	 */
	private static AgoRsrcMgr g_IC = null;

	private static AgoRsrcMgr getIC()
	{
		if (g_IC == null)
			g_IC = new AgoRsrcMgr("com/syrorio/rt/util/", "PvrURLHelperResources");
		return g_IC;
	}

	//
	//******************** URL building ***************************************//
	//

	/**
	 * Makes a URL from a spec, with the stream handler the runtime uses for its protocol.
	 */
	public static URL createAgHttpURL(String spec) throws MalformedURLException
	{
		// A spec without a protocol gets a null handler; new URL then finds no protocol and throws
		// MalformedURLException.
		int colon = spec.indexOf(':');
		String protocol = colon > 0 ? spec.substring(0, colon) : null;
		return new URL(null, spec,
					   protocol == null ? null : AgoURLStreamHandlerFactory.getURLStreamHandler(protocol));
	}

	/**
	 * Makes a server URL from a server spec: a URL ("http://host:port/...") or a bare host with
	 * an optional port ("host", "host:8080"), taken as http. Only the protocol, host and port are
	 * kept, so the URL names the server root; a spec without a port gives port -1.
	 *
	 * @return the URL, or null when the spec is empty or no valid URL.
	 */
	public static URL getUrlFromSpec(String spec)
	{
		if (StringMisc.isEmpty(spec))
			return null;
		spec = spec.trim();
		if (spec.indexOf("://") < 0)
			spec = "http://" + spec;
		try
		{
			URL url = createAgHttpURL(spec);
			if (StringMisc.isEmpty(url.getHost()))
				return null;
			return getServerURL(url);
		}
		catch (MalformedURLException ex)
		{
			return null;
		}
	}

	/**
	 * Builds a URL below a base URL. The base is taken as a folder, whether or not its path
	 * ends with '/', and its query is dropped: base "http://h/Sales" and "SilverStream/Meta"
	 * give "http://h/Sales/SilverStream/Meta". A relative part that is only a query
	 * ("?action=x") is put on the base's own path. Leading '/' of the relative part are
	 * dropped (it stays below the base); an absolute URL is taken as it is; null or "" gives
	 * the base. Characters a URL may not hold as they are (e.g. the quotes of
	 * "?name=\"ann\"&amp;action=update") are escaped as %XX.
	 */
	public static URL buildUrlWithRelative(URL base, String relative) throws MalformedURLException
	{
		if (StringMisc.isEmpty(relative))
			return base;
		// '%' is not in UNSAFE_CHARS, so %XX escapes already present pass unchanged and are not
		// escaped twice.
		relative = escapeUnsafe(relative);
		// An absolute URL ignores the base.
		if (hasProtocol(relative))
			return createAgHttpURL(relative);

		// Without stripping, the base's query would end up in the middle of the new path.
		String b = stripQuery(base.toExternalForm());
		if (relative.startsWith("?"))
			return new URL(base, b + relative);
		if (!b.endsWith("/"))
			b = b + "/";
		int i = 0;
		// "/Pages" stays below the base instead of going to the server root, as plain URL
		// resolution would.
		while (i < relative.length() && relative.charAt(i) == '/')
			i++;
		// b is absolute, so base only lends its stream handler.
		return new URL(base, b + relative.substring(i));
	}

	/** Characters that a URL may not hold as they are; they are sent as %XX. */
	private static final String UNSAFE_CHARS = "\"<>\\^`{|} ";

	private static String escapeUnsafe(String s)
	{
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// Control and non-ASCII characters are escaped as UTF-8 through AgoHTTPHelper.escape:
			// "é" gives %C3%A9, a space %20.
			if (UNSAFE_CHARS.indexOf(c) >= 0 || c < 0x20 || c > 0x7e)
				sb.append(AgoHTTPHelper.escape(String.valueOf(c)));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	private static boolean hasProtocol(String spec)
	{
		// "a/b:c" has no protocol, since '/' comes before the colon.
		int colon = spec.indexOf(':');
		if (colon <= 0)
			return false;
		for (int i = 0; i < colon; i++)
		{
			char c = spec.charAt(i);
			// This runs after escapeUnsafe, so non-ASCII letters are already %XX and fail this
			// test.
			if (!Character.isLetterOrDigit(c) && c != '+' && c != '-' && c != '.')
				return false;
		}
		return Character.isLetter(spec.charAt(0));
	}

	private static String stripQuery(String s)
	{
		int q = s.indexOf('?');
		return q < 0 ? s : s.substring(0, q);
	}

	/**
	 * Returns the URL's folder: its text up to and including the last '/' of its path, without
	 * the query ("http://h/Sales/Pages/p1.html" gives "http://h/Sales/Pages/"); a trailing '/' is
	 * passed over ("http://h/a/b/" gives "http://h/a/"). The server URL gives itself.
	 */
	public static String getUrlDirectory(URL url)
	{
		String s = stripQuery(url.toExternalForm());
		int end = (s.endsWith("/") && url.getPath().length() > 1) ? s.length() - 1 : s.length();
		return s.substring(0, s.lastIndexOf('/', end - 1) + 1);
	}

	/**
	 * Returns the last segment of the URL's path, unescaped; a trailing '/' is passed over
	 * ("http://h/Sales/" gives "Sales"). The server URL gives "".
	 */
	public static String getUrlName(URL url)
	{
		String path = url.getPath();
		if (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		// A path without '/' gives -1 + 1 = 0 and is taken whole; the server URL's "/" becomes ""
		// and gives "".
		return AgoHTTPHelper.unescape(path.substring(path.lastIndexOf('/') + 1));
	}

	/**
	 * Returns the server URL (protocol, host and port, path "/") of any URL on the server.
	 */
	public static URL getServerURL(URL url)
	{
		try
		{
			// The handler is looked up again so the server URL keeps the runtime's handler; port
			// -1 (none given) stays -1.
			return new URL(url.getProtocol(), url.getHost(), url.getPort(), "/",
						   AgoURLStreamHandlerFactory.getURLStreamHandler(url.getProtocol()));
		}
		catch (MalformedURLException ex)
		{
			// The protocol comes from a URL, so a handler for it exists.
			throw new IllegalArgumentException(url.toString());
		}
	}

	/**
	 * Splits a URL on a server into { server URL, database name, path below the database }.
	 * The name and path are as in the URL (escaped), the path has no leading '/' and no query;
	 * missing parts are "" ("http://h/Sales/SilverStream/Pages/p1.html" gives
	 * { "http://h/", "Sales", "SilverStream/Pages/p1.html" }).
	 */
	public static String[] splitWebbaseURL(URL url)
	{
		String path = url.getPath();
		// Every leading '/' goes, so "//Sales/x" still names database "Sales".
		while (path.startsWith("/"))
			path = path.substring(1);
		int slash = path.indexOf('/');
		String db = slash < 0 ? path : path.substring(0, slash);
		String rest = slash < 0 ? "" : path.substring(slash + 1);
		return new String[] { getServerURL(url).toExternalForm(), db, rest };
	}

	/**
	 * Returns the target as a reference relative to the current URL when both lie in the same
	 * database on the same server ("../Pages/p2.html?x=1" style, with the target's query), and
	 * as the target's whole URL otherwise.
	 */
	public static String getWebbaseRelativeURL(URL target, URL current)
	{
		// URL.equals compares hosts by address, which may need a name lookup.
		if (current == null || !getWebbaseURL(target).equals(getWebbaseURL(current)))
			return target.toExternalForm();
		// Limit -1 keeps the empty last part of a path ending in '/', so a folder target keeps its
		// '/'.
		String[] from = current.getPath().split("/", -1);
		String[] to = target.getPath().split("/", -1);
		int common = 0;
		// Last parts (file names) never count as shared: current "/S/A/p1.html" and target
		// "/S/B/p2.html" share "" and "S" and give "../B/p2.html".
		while (common < from.length - 1 && common < to.length - 1 && from[common].equals(to[common]))
			common++;
		StringBuffer sb = new StringBuffer();
		for (int i = common; i < from.length - 1; i++)
			sb.append("../");
		for (int i = common; i < to.length; i++)
		{
			sb.append(to[i]);
			if (i < to.length - 1)
				sb.append('/');
		}
		if (target.getQuery() != null)
			sb.append('?').append(target.getQuery());
		return sb.toString();
	}

	/**
	 * Returns the URL of the database (webbase) a URL lies in, with a trailing '/'.
	 */
	public static URL getWebbaseURL(URL url)
	{
		String[] parts = splitWebbaseURL(url);
		try
		{
			return new URL(getServerURL(url), parts[0] + parts[1] + "/");
		}
		catch (MalformedURLException ex)
		{
			throw new IllegalArgumentException(url.toString());
		}
	}

	/**
	 * Returns the URL of a jar (EJB jar, WAR, EAR) kept in a database: its content below
	 * AGC.getJarObjectsPath(), or, with meta set, its meta data below "SilverStream/Meta/Jars/";
	 * both under the jar's name.
	 */
	public static URL getJarURL(URL webbaseURL, String jarName, boolean meta) throws MalformedURLException
	{
		String dir = meta ? "SilverStream/Meta/Jars/" : withSlash(AGC.getJarObjectsPath());
		// the database URL is taken as a folder, with or without its trailing '/'
		return buildUrlWithRelative(webbaseURL, dir + jarName);
	}

	/**
	 * Returns the path of an application object (or its package) below the database's class
	 * folder (AGC.getClassPath()) or its published-agents folder (AGC.getInvokedAgentsPath()):
	 * "http://h/Sales/SilverStream/Classes/com/acme/Agent1" gives "com/acme/Agent1". A URL below
	 * neither gives its whole path below the database.
	 */
	public static String getAppObjRelativePath(URL url)
	{
		String rel = splitWebbaseURL(url)[2];
		String[] prefixes = { withSlash(AGC.getClassPath()), withSlash(AGC.getInvokedAgentsPath()) };
		for (int i = 0; i < prefixes.length; i++)
		{
			// Matched case-insensitively; the class folder is tried before the published-agents
			// folder.
			if (StringMisc.startsWithIgnoreCase(rel, prefixes[i]))
				return rel.substring(prefixes[i].length());
		}
		return rel;
	}

	private static String withSlash(String s)
	{
		// "/SilverStream/Classes" becomes "SilverStream/Classes/", the form the prefix checks and
		// joins expect.
		while (s.startsWith("/"))
			s = s.substring(1);
		return s.endsWith("/") ? s : s + "/";
	}

	/**
	 * Returns the URL of the package (folder) in the database's class folder that holds an
	 * application object, or that is the package itself when the URL ends with '/':
	 * ".../SilverStream/Meta/Agents/Types/com/acme/" and ".../SilverStream/Classes/com/acme/Agent1"
	 * both give ".../SilverStream/Classes/com/acme/".
	 */
	public static URL getAppObjPackageURL(URL url) throws MalformedURLException
	{
		String rel = getAppObjRelativePath(url);
		// Up to and including the last '/': "com/acme/Agent1" gives "com/acme/", "com/acme/"
		// stays, and a name without '/' gives "".
		String pkg = rel.substring(0, rel.lastIndexOf('/') + 1);
		return buildUrlWithRelative(getWebbaseURL(url), withSlash(AGC.getClassPath()) + pkg);
	}

	/**
	 * Returns the class resource name of a URL in the database's class folder
	 * (AGC.getClassPath()): ".../Sales/SilverStream/Classes/com/acme/A.class" gives
	 * "com/acme/A.class".
	 */
	public static String getResourceName(URL url)
	{
		return getAppObjRelativePath(url);
	}

	/**
	 * Returns a path (or URL text) relative to a root folder ("a/b/c.txt" for "/r/a/b/c.txt"
	 * and "/r" or "/r/"), or null when it does not lie below the root.
	 */
	public static String getRelativePath(String path, String root)
	{
		// Adding '/' keeps "/rx/a" from counting as below "/r".
		String r = root.endsWith("/") ? root : root + "/";
		if (!path.startsWith(r))
			return null;
		return path.substring(r.length());
	}

	/**
	 * Returns the content type of a file name extension (".gif" or "gif"), from the JVM's file
	 * name map; "application/octet-stream" when it is unknown.
	 */
	public static String getContentTypeFromExtension(String extension)
	{
		String ext = extension.startsWith(".") ? extension : "." + extension;
		// The map looks up by file name, so the extension goes on the name "file": ".gif" is
		// looked up as "file.gif".
		String type = URLConnection.getFileNameMap().getContentTypeFor("file" + ext);
		return type == null ? "application/octet-stream" : type;
	}

	//
	//******************** Resources on the server ***************************//
	//

	/**
	 * Returns the HTTP status of a connection, sending its request if it is not sent yet; a
	 * connection that is not HTTP gives 200.
	 */
	public static int getStatus(URLConnection uc) throws IOException
	{
		if (uc instanceof HttpURLConnection)
			return getResponseCode((HttpURLConnection) uc);
		// Connections without HTTP (file: and others) have no status and count as success.
		return HttpURLConnection.HTTP_OK;
	}

	/**
	 * Returns the status of an HTTP answer. A cancelled login leaves as the exception the
	 * runtime's login callback threw, not in the RuntimeException the JVM puts around it.
	 */
	private static int getResponseCode(HttpURLConnection http) throws IOException
	{
		try
		{
			return http.getResponseCode();
		}
		catch (RuntimeException ex)
		{
			throw AgoHttpURLConnection.unwrapLoginException(ex);
		}
	}

	/**
	 * Throws when the server answered a request with an error status (400 and up). The server's
	 * answer text (its error page) goes into the exception as its second argument; it is read
	 * from <code>in</code> when given, else from the connection's error stream.
	 *
	 * @param url   the URL asked for (the first argument of the message).
	 * @param uc    the connection; its request is sent if it is not sent yet.
	 * @param in    the stream of the answer already opened, or null.
	 * @param ic    the messages to take msgID from, or null for the runtime's own.
	 * @param msgID the message of the exception.
	 */
	public static void checkForServerError(URL url, URLConnection uc, InputStream in, AgoRsrcMgr ic,
										   int msgID)
		throws AgoHTTPStatusException, IOException
	{
		if (!(uc instanceof HttpURLConnection))
			return;
		HttpURLConnection http = (HttpURLConnection) uc;
		int status = getResponseCode(http);
		// Everything below 400, 3xx included, counts as success here.
		if (status < HttpURLConnection.HTTP_BAD_REQUEST)
			return;

		// A stream given by the caller stays open for the caller; the error stream is opened here
		// and closed here.
		InputStream err = in != null ? in : http.getErrorStream();
		String text = null;
		if (err != null)
		{
			try
			{
				text = new String(StreamHelper.readFully(err), "UTF-8");
			}
			catch (IOException ex)
			{
			}
			if (in == null)
				err.close();
		}
		// An empty or unreadable page gives the status line instead, e.g. "404 Not Found".
		if (StringMisc.isEmpty(text))
			text = status + " " + http.getResponseMessage();
		// The URL and the page text are the message's two arguments; the text is also kept as the
		// exception's HTML.
		AgoHTTPStatusException ex = new AgoHTTPStatusException(null, status, ic == null ? getIC() : ic, msgID,
										 url.toString(), text);
		ex.setHTML(text);
		throw ex;
	}

	/**
	 * Opens a connection for a request with the given method; caches are not used.
	 */
	private static URLConnection open(URL url, String method) throws IOException
	{
		URLConnection uc = url.openConnection();
		// Without caches every call reaches the server and sees the resource as it now stands.
		uc.setUseCaches(false);
		if (uc instanceof HttpURLConnection)
			((HttpURLConnection) uc).setRequestMethod(method);
		return uc;
	}

	/**
	 * Tells if a resource exists: true when the server answers a HEAD with success, false when it
	 * answers 404 or 410 (for a file: URL, when the file exists).
	 *
	 * @throws AgoHTTPStatusException for any other error status.
	 */
	public static boolean exists(URL url) throws IOException, AgoHTTPStatusException
	{
		// A URL that maps to a file is answered from the file system, with no request.
		File f = AGC.buildFileFromUrl(url);
		if (f != null)
			return f.exists();

		URLConnection uc = open(url, "HEAD");
		if (!(uc instanceof HttpURLConnection))
		{
			try
			{
				// Opening the content is the test; FileNotFoundException means the resource is
				// missing.
				uc.getInputStream().close();
				return true;
			}
			catch (java.io.FileNotFoundException ex)
			{
				return false;
			}
		}
		HttpURLConnection http = (HttpURLConnection) uc;
		int status = getResponseCode(http);
		// Tested before checkForServerError, which would throw for 404 and 410.
		if (status == HttpURLConnection.HTTP_NOT_FOUND || status == HttpURLConnection.HTTP_GONE)
			return false;
		// The status is already read, so this sends no second request and only throws for other
		// error statuses.
		checkForServerError(url, http, null, null, 0);
		return true;
	}

	/**
	 * Like exists, but gives false instead of throwing.
	 */
	public static boolean existsNE(URL url)
	{
		try
		{
			return exists(url);
		}
		catch (Exception ex)
		{
			// Any failure, a network error or another error status too, counts as missing.
			return false;
		}
	}

	/**
	 * Opens the content of a resource for reading (a GET).
	 */
	public static InputStream openStream(URL url) throws IOException, AgoHTTPStatusException
	{
		URLConnection uc = open(url, "GET");
		checkForServerError(url, uc, null, null, 1);
		return uc.getInputStream();
	}

	/**
	 * Reads the first lines of a resource's text (UTF-8); fewer when the text has fewer.
	 *
	 * @param maxLines the most lines to read; 0 or less reads all.
	 */
	public static String[] getStringsFromURL(URL url, int maxLines)
		throws IOException, AgoHTTPStatusException
	{
		Vector lines = new Vector();
		BufferedReader br = new BufferedReader(new InputStreamReader(openStream(url), "UTF-8"));
		try
		{
			String line;
			// The limit is tested before readLine, so no line past maxLines is read: maxLines 2
			// reads two.
			while ((maxLines <= 0 || lines.size() < maxLines) && (line = br.readLine()) != null)
				lines.addElement(line);
		}
		finally
		{
			// Closing the reader also closes the server's stream.
			br.close();
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Returns the content type the server gives a resource (from a HEAD), or null.
	 */
	public static String getContentType(URL url) throws IOException, AgoHTTPStatusException
	{
		URLConnection uc = open(url, "HEAD");
		checkForServerError(url, uc, null, null, 2);
		return uc.getContentType();
	}

	/**
	 * Returns when a resource was last changed, in milliseconds since 1970, or 0 when unknown.
	 */
	public static long getLastModified(URL url) throws IOException, AgoHTTPStatusException
	{
		URLConnection uc = open(url, "HEAD");
		checkForServerError(url, uc, null, null, 2);
		// URLConnection gives 0 when the answer has no Last-Modified header.
		return uc.getLastModified();
	}

	/**
	 * Removes a resource (a DELETE).
	 */
	public static void deleteURL(URL url) throws IOException, AgoHTTPStatusException
	{
		URLConnection uc = open(url, "DELETE");
		checkForServerError(url, uc, null, null, 3);
		// Closing the answer's stream lets the JVM reuse the connection.
		closeAnswer(uc);
	}

	/**
	 * Deletes the resource at the URL given as text; see deleteURL(URL, boolean).
	 */
	public static void deleteURL(String url, boolean bIgnoreMissing) throws IOException, AgoHTTPStatusException
	{
		deleteURL(new URL(url), bIgnoreMissing);
	}

	/**
	 * Deletes a resource (a DELETE); with bIgnoreMissing, a resource that is not there (404 or
	 * 410) is no error.
	 */
	public static void deleteURL(URL url, boolean bIgnoreMissing) throws IOException, AgoHTTPStatusException
	{
		URLConnection uc = open(url, "DELETE");
		if (bIgnoreMissing && uc instanceof HttpURLConnection)
		{
			// Reading the code sends the DELETE; checkForServerError then uses the same status
			// without a second request.
			int status = ((HttpURLConnection) uc).getResponseCode();
			if (status == HttpURLConnection.HTTP_NOT_FOUND || status == HttpURLConnection.HTTP_GONE)
				return;
		}
		checkForServerError(url, uc, null, null, 3);
		closeAnswer(uc);
	}

	private static void closeAnswer(URLConnection uc) throws IOException
	{
		if (uc instanceof HttpURLConnection)
		{
			InputStream in = ((HttpURLConnection) uc).getInputStream();
			if (in != null)
				in.close();
		}
	}

	/**
	 * Copies a resource to a URL: reads the source and PUTs its content to the destination.
	 *
	 * @param contentType   the content type to store it with, or null for the source's.
	 * @param bDeleteSource true to remove the source after the copy (a move).
	 */
	public static void copyToURL(URL source, URL dest, String contentType, boolean bDeleteSource)
		throws IOException, AgoHTTPStatusException
	{
		URLConnection uc = open(source, "GET");
		checkForServerError(source, uc, null, null, 4);
		// Taken from the source's answer headers, after its status is known to be good.
		if (contentType == null)
			contentType = uc.getContentType();
		InputStream in = uc.getInputStream();
		try
		{
			// in is closed even when the put fails.
			AgoUpload.put(dest, in, contentType);
		}
		finally
		{
			in.close();
		}
		// A failed put throws before this, so a move never removes the source before the copy is
		// stored.
		if (bDeleteSource)
			deleteURL(source);
	}

	/**
	 * Copies a resource to a URL (see copyToURL(URL, URL, String, boolean)).
	 */
	public static void copyToURL(URL source, URL dest, String contentType)
		throws IOException, AgoHTTPStatusException
	{
		copyToURL(source, dest, contentType, false);
	}

	/**
	 * Stores the content of a file at a URL (a PUT).
	 */
	public static void copyToURL(File source, URL dest, String contentType)
		throws IOException, AgoHTTPStatusException
	{
		InputStream in = new FileInputStream(source);
		try
		{
			AgoUpload.put(dest, in, contentType);
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Stores the content of a stream at a URL (a PUT); the stream is read to its end, not closed.
	 */
	public static void copyToURL(InputStream source, URL dest, String contentType)
		throws IOException, AgoHTTPStatusException
	{
		// The caller keeps the stream and closes it.
		AgoUpload.put(dest, source, contentType);
	}

	/**
	 * Stores bytes at a URL (a PUT).
	 */
	public static void copyToURL(byte[] source, URL dest, String contentType)
		throws IOException, AgoHTTPStatusException
	{
		AgoUpload.put(dest, new java.io.ByteArrayInputStream(source), contentType);
	}

	/**
	 * Copies the content of a resource into a file.
	 */
	public static void copyToFile(URL source, File dest) throws IOException, AgoHTTPStatusException
	{
		InputStream in = openStream(source);
		try
		{
			// Opened inside the outer try, so the source stream is closed even when the file
			// cannot be created.
			OutputStream out = new FileOutputStream(dest);
			try
			{
				byte[] buf = new byte[8192];
				int n;
				// read gives -1 at the end of the stream, which ends the loop.
				while ((n = in.read(buf)) > 0)
					out.write(buf, 0, n);
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Exchanges protocol versions with a server: sends the client's version (VersionMajor,
	 * VersionMinor) to the server's version location and reads the server's answer, metadata
	 * with its VersionMajor, VersionMinor and ServerURL (the URL the server knows itself by).
	 * Client and server work together when their major versions are the same.
	 *
	 * @return { the server's version (AgVersionNumber), the server's URL (URL; the given
	 *         server URL when the server names none) }.
	 * @throws AgoVersionUnsupportedException when the major versions differ.
	 */
	public static Object[] exchangeVersionInfo(URL serverURL)
		throws AgoVersionUnsupportedException, IOException, AgoException
	{
		AgVersionNumber client = AgVersionNumber.CUR_VALUE;
		String request = UrlStrings.buildActionRequest(VERSION_LOCATION, "exchange",
				"VersionMajor", String.valueOf(client.getMajor()),
				"VersionMinor", String.valueOf(client.getMinor()));
		// Any URL on the server is cut to its root, below which VERSION_LOCATION lies.
		URL root = getServerURL(serverURL);
		AgMetaData meta = MetaDataParser.fromURL(buildUrlWithRelative(root, request));

		int major = AgConvert.toPrimitiveInteger(meta.getProperty("VersionMajor"));
		int minor = AgConvert.toPrimitiveInteger(meta.getProperty("VersionMinor"));
		AgVersionNumber server = new AgVersionNumber(major, minor);
		// Only the major versions must match; a different minor version is accepted.
		if (major != client.getMajor())
			throw new AgoVersionUnsupportedException(null, getIC(), 5, server.toString(), client.toString());

		String spec = AgConvert.toString(meta.getProperty("ServerURL"));
		// A server that names no URL is taken at the root the request went to.
		URL url = StringMisc.isEmpty(spec) ? root : createAgHttpURL(spec);
		return new Object[] { server, url };
	}
}
