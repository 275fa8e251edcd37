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
		m_types.put(name, null == type ? "" : type);
		m_auths.put(name, new Integer(auth));
	}

	public String getType(String name)
	{
		return (String)m_types.get(name);
	}

	public int getAuth(String name)
	{
		Integer auth = (Integer)m_auths.get(name);
		return null == auth ? -1 : auth.intValue();
	}

	public boolean contains(String name)
	{
		return m_types.containsKey(name);
	}
}
