/*
 * Stand-in for the application server's deployment handlers (the requests that the deployment
 * tools of srvtools.deploy send to a database: its root, the deployed objects under
 * SilverStream/Objectstore/...), which are not part of the project. The deployed objects and
 * jars themselves are kept by the content store; this answers what the store alone does not.
 */
package standin.appserver;

import com.syrorio.rt.util.AgMetaData;

class Deployments
{
	private final AppServer m_server;

	Deployments(AppServer server)
	{
		m_server = server;
	}

	/**
	 * Runs before the other handlers: a path the deployers build may hold an empty segment
	 * ("DB//SilverStream/..."), which the server reads as one slash.
	 */
	boolean handleFirst(AppServer.Request r) throws Exception
	{
		while (r.path.indexOf("//") >= 0)
			r.path = r.path.replace("//", "/");
		// A folder the deployers make (text/x-silver-dir) is kept as a folder, not as a file.
		String type = r.ex.getRequestHeaders().getFirst("Content-Type");
		if (("PUT".equals(r.method) || "POST".equals(r.method)) && type != null
				&& type.startsWith(ContentStore.DIR_TYPE) && !r.path.endsWith("/"))
			r.path = r.path + "/";
		return false;
	}

	/** Requests that no other handler answered. */
	boolean handle(AppServer.Request r) throws Exception
	{
		String path = r.path.endsWith("/") ? r.path.substring(0, r.path.length() - 1) : r.path;
		// The root of a database (the deployers check that it is there): the empty listing.
		if (("GET".equals(r.method) || "HEAD".equals(r.method)) && path.indexOf('/') < 0
				&& m_server.m_databases.get(path) != null) {
			AppServer.send(r, 200, ContentStore.DIR_TYPE, AdminActions.listBytes(new AgMetaData()));
			return true;
		}
		return false;
	}
}
