/*
 * Stand-in for the application server's content store (the databases' files, pages, media,
 * packages and other objects kept under http://host:port/DATABASE/...), which is not part of
 * the project. What is put or posted to a path is kept with its content type and given back
 * unchanged on GET; a directory answers with the metadata list of its children; a directory
 * that exists is not made again by PUT (409); DELETE removes a path and all below it. A
 * deployed object's metadata, SilverStream/Meta/Jars/NAME, is read from SilverStream/Objectstore/Jars/NAME.
 */
package standin.appserver;

import com.syrorio.rt.util.AgMetaData;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class ContentStore
{
	/** Content type given to directories that were never created explicitly. */
	static final String DIR_TYPE = "text/x-silver-dir";

	private final AppServer m_server;

	/** Path (no leading '/', directories end with '/') -> Resource. */
	final Map m_items = new TreeMap(String.CASE_INSENSITIVE_ORDER);

	static class Resource
	{
		byte[] data;
		String contentType;
		long modified;
	}

	ContentStore(AppServer server)
	{
		m_server = server;
	}

	boolean handle(AppServer.Request r) throws Exception
	{
		if (r.path.length() == 0)
			return false;
		synchronized (this) {
			if ("GET".equals(r.method) || "HEAD".equals(r.method))
				return get(r);
			if ("PUT".equals(r.method) || "POST".equals(r.method)) {
				put(r);
				return true;
			}
			if ("DELETE".equals(r.method))
				return delete(r);
		}
		return false;
	}

	private boolean get(AppServer.Request r) throws Exception
	{
		String path = r.path;
		Resource res = (Resource) m_items.get(path);
		// SilverStream/Meta/Jars/NAME is the metadata of the deployed object NAME
		if (res == null && path.indexOf("/SilverStream/Meta/Jars/") >= 0)
			res = (Resource) m_items.get(path.replace("/SilverStream/Meta/Jars/", "/SilverStream/Objectstore/Jars/"));
		if (res != null && !path.endsWith("/")) {
			r.ex.getResponseHeaders().set("Last-Modified", httpDate(res.modified));
			AppServer.send(r, 200, res.contentType, res.data);
			return true;
		}
		String dir = path.endsWith("/") ? path : path + "/";
		if (!isDirectory(dir))
			return false;
		Resource dirRes = (Resource) m_items.get(dir);
		AppServer.send(r, 200, dirRes != null ? dirRes.contentType : AdminActions.META_TYPE, listing(dir));
		return true;
	}

	private static String httpDate(long time)
	{
		return java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(
				java.time.ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(time), java.time.ZoneOffset.UTC));
	}

	private byte[] listing(String dir) throws Exception
	{
		AgMetaData root = new AgMetaData();
		Set names = new LinkedHashSet();
		for (Iterator it = m_items.keySet().iterator(); it.hasNext();) {
			String p = (String) it.next();
			if (p.length() > dir.length() && p.regionMatches(true, 0, dir, 0, dir.length())) {
				String rest = p.substring(dir.length());
				int slash = rest.indexOf('/');
				names.add(slash < 0 ? rest : rest.substring(0, slash + 1));
			}
		}
		for (Iterator it = names.iterator(); it.hasNext();) {
			String name = (String) it.next();
			boolean isDir = name.endsWith("/");
			Resource res = (Resource) m_items.get(dir + name);
			AgMetaData child = root.addChild();
			child.setValue("Name", isDir ? name.substring(0, name.length() - 1) : name);
			child.setValue("Content-Type", res != null ? res.contentType : DIR_TYPE);
		}
		return AdminActions.listBytes(root);
	}

	private boolean isDirectory(String dir)
	{
		if (m_items.containsKey(dir))
			return true;
		for (Iterator it = m_items.keySet().iterator(); it.hasNext();) {
			String p = (String) it.next();
			if (p.length() > dir.length() && p.regionMatches(true, 0, dir, 0, dir.length()))
				return true;
		}
		return false;
	}

	private void put(AppServer.Request r) throws Exception
	{
		Resource res = new Resource();
		String path = r.path;
		boolean existed = m_items.containsKey(path);
		if (existed && path.endsWith("/") && "PUT".equals(r.method)) {
			// a directory (package) is created once: creating it again is refused
			AppServer.send(r, 409, "text/html", AppServer.errorPage(409, "Exists: /" + path));
			return;
		}
		res.contentType = r.ex.getRequestHeaders().getFirst("Content-Type");
		if (res.contentType == null)
			res.contentType = path.endsWith("/") ? DIR_TYPE : "application/octet-stream";
		res.data = path.endsWith("/") ? new byte[0] : r.body;
		res.modified = System.currentTimeMillis();
		m_items.put(path, res);
		AppServer.send(r, existed ? 200 : 201, "text/plain", (byte[]) null);
	}

	/** Removes a path and everything below it; false when there was nothing. */
	synchronized boolean deleteTree(String path)
	{
		String dir = path.endsWith("/") ? path : path + "/";
		boolean found = m_items.remove(path) != null;
		for (Iterator it = m_items.keySet().iterator(); it.hasNext();) {
			String p = (String) it.next();
			if (p.regionMatches(true, 0, dir, 0, dir.length())) {
				it.remove();
				found = true;
			}
		}
		return found;
	}

	private boolean delete(AppServer.Request r) throws Exception
	{
		boolean found = deleteTree(r.path);
		if (!found)
			return false;
		AppServer.send(r, 200, "text/plain", (byte[]) null);
		return true;
	}
}
