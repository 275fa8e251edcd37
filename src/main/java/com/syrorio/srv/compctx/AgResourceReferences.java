package com.syrorio.srv.compctx;

import java.util.Hashtable;

/**
 * The resource references (resource-ref) of a component: for each name under java:comp/env its
 * type and who signs on to the resource (0 the container, 1 the application).
 */
public class AgResourceReferences implements java.io.Serializable
{
	private Hashtable m_types = new Hashtable();
	private Hashtable m_auths = new Hashtable();

	public void addReference(String name, String type, int auth)
	{
		// Hashtable rejects null values, so a missing type is kept as "". Adding a name again
		// replaces its entry.
		m_types.put(name, null == type ? "" : type);
		m_auths.put(name, new Integer(auth));
	}
}
