/*
 * Stand-in for the application server's deployment handlers (the requests that the deployment
 * tools of srvtools.deploy send to a database: its root, the deployed objects under
 * SilverStream/Objectstore/...), which are not part of the project. The deployed objects and
 * jars themselves are kept by the content store; this answers what the store alone does not,
 * and finds there the resource adapters deployed (DeployRAR), which undeploying removes.
 */
package standin.appserver;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MetaDataParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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

	/** The deployment metadata (type RarFile) of the resource adapters deployed in any database. */
	List resourceAdapters()
	{
		List list = new ArrayList();
		String objects = "/" + AGC.getJarObjectsPath().toLowerCase();
		ContentStore store = m_server.m_content;
		synchronized (store) {
			for (Iterator it = store.m_items.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				ContentStore.Resource res = (ContentStore.Resource) e.getValue();
				if (((String) e.getKey()).toLowerCase().indexOf(objects) < 0 || res.data == null || res.data.length == 0)
					continue;
				AgMetaData meta = MetaDataParser.fromStreamNE(new ByteArrayInputStream(res.data));
				if (meta != null && "RarFile".equals(meta.getType()))
					list.add(meta);
			}
		}
		return list;
	}

	/** The name a resource adapter is known by: the plan's, else its deployed name. */
	static String adapterName(AgMetaData rar)
	{
		String name = rar.getStringValue("ResourceAdapterName", null);
		return name == null || name.length() == 0 ? rar.getStringValue("Name", "") : name;
	}
}
