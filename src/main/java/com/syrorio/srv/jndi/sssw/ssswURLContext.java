package com.syrorio.srv.jndi.sssw;

import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.srv.jndi.corbaname.corbanameURLContext;

import java.util.Hashtable;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * The context of sssw URLs, "sssw://host/RMI/name": the name in the naming service that the
 * server at host runs on its ORB (at the port of the server's ORB), reached by the corbaname URL
 * of that naming service. Binding a name makes the naming contexts on its path that are missing.
 */
class ssswURLContext extends corbanameURLContext
{
	private static final String PREFIX = "sssw://";
	private static final String RMI = "/RMI/";

	ssswURLContext(Hashtable env)
	{
		super(env);
	}

	/** The root context of the naming service of the URL's server; name gets the rest. */
	private Context root(String url, Name[] name) throws NamingException
	{
		int rmi = url.startsWith(PREFIX) ? url.indexOf(RMI, PREFIX.length()) : -1;
		if (rmi < 0)
			throw new InvalidNameException("not an sssw://host/RMI/name URL: " + url);
		// name is a one-element array that carries the rest of the URL back to the caller.
		name[0] = new CompositeName(url.substring(rmi + RMI.length()));
		return (Context)super.lookup("corbaname:iiop:" + url.substring(PREFIX.length(), rmi) + ":"
			+ AgoOrbSingleton.getOrbSingleton().getPort());
	}

	public Object lookup(String url) throws NamingException
	{
		Name[] name = new Name[1];
		Context root = root(url, name);
		return name[0].isEmpty() ? root : root.lookup(name[0]);
	}

	public void bind(String url, Object obj) throws NamingException
	{
		Name[] name = new Name[1];
		Context ctx = root(url, name);
		// Every component but the last is looked up and made when missing. A component bound to
		// something other than a Context fails the cast.
		for (int i = 0; i < name[0].size() - 1; i++)
		{
			String part = name[0].get(i);
			try {
				ctx = (Context)ctx.lookup(part);
			}
			catch (NameNotFoundException x) {
				ctx = ctx.createSubcontext(part);
			}
		}
		// The name needs at least one component.
		ctx.bind(name[0].get(name[0].size() - 1), obj);
	}

	public void unbind(String url) throws NamingException
	{
		Name[] name = new Name[1];
		// Only the last binding is removed; contexts made by bind stay.
		root(url, name).unbind(name[0]);
	}

	public void bind(Name name, Object obj) throws NamingException
	{
		bind(name.toString(), obj);
	}

	public void unbind(Name name) throws NamingException
	{
		unbind(name.toString());
	}
}
