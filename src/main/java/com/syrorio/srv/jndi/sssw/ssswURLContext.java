package com.syrorio.srv.jndi.sssw;

import com.syrorio.orb.util.AgoOrbSingleton;

import java.util.Hashtable;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

import org.glassfish.jndi.cosnaming.CNCtx;

/**
 * The context of sssw URLs, "sssw://host/RMI/name": the name in the naming service that the
 * server at host runs on its ORB (at the port of the server's ORB). Binding a name makes the
 * naming contexts on its path that are missing.
 */
class ssswURLContext implements Context
{
	private static final String PREFIX = "sssw://";
	private static final String RMI = "/RMI/";

	private final Hashtable m_env;

	ssswURLContext(Hashtable env)
	{
		m_env = null == env ? new Hashtable() : (Hashtable)env.clone();
	}

	/** The root context of the naming service of the URL's server; name gets the rest. */
	private Context root(String url, Name[] name) throws NamingException
	{
		int rmi = url.startsWith(PREFIX) ? url.indexOf(RMI, PREFIX.length()) : -1;
		if (rmi < 0)
			throw new InvalidNameException("not an sssw://host/RMI/name URL: " + url);
		name[0] = new CompositeName(url.substring(rmi + RMI.length()));
		Hashtable env = (Hashtable)m_env.clone();
		AgoOrbSingleton orb = AgoOrbSingleton.getOrbSingleton();
		if (!env.containsKey("java.naming.corba.orb"))
			env.put("java.naming.corba.orb", orb.getOrb());
		return (Context)CNCtx.createUsingURL("corbaname:iiop:" + url.substring(PREFIX.length(), rmi) + ":" + orb.getPort(), env)
			.getResolvedObj();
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
		ctx.bind(name[0].get(name[0].size() - 1), obj);
	}

	public void unbind(String url) throws NamingException
	{
		Name[] name = new Name[1];
		root(url, name).unbind(name[0]);
	}

	public Object lookup(Name name) throws NamingException
	{
		return lookup(name.toString());
	}

	public void bind(Name name, Object obj) throws NamingException
	{
		bind(name.toString(), obj);
	}

	public void unbind(Name name) throws NamingException
	{
		unbind(name.toString());
	}

	public Hashtable getEnvironment()
	{
		return (Hashtable)m_env.clone();
	}

	public Object addToEnvironment(String propName, Object propVal)
	{
		return m_env.put(propName, propVal);
	}

	public Object removeFromEnvironment(String propName)
	{
		return m_env.remove(propName);
	}

	public void close()
	{
	}

	public String getNameInNamespace()
	{
		return "";
	}

	public Name composeName(Name name, Name prefix) throws NamingException
	{
		return ((Name)prefix.clone()).addAll(name);
	}

	public String composeName(String name, String prefix) throws NamingException
	{
		return composeName(new CompositeName(name), new CompositeName(prefix)).toString();
	}

	// Remote objects are bound, looked up and unbound by their URLs only.

	public void rebind(Name name, Object obj) throws NamingException { throw unsupported(); }
	public void rebind(String name, Object obj) throws NamingException { throw unsupported(); }
	public void rename(Name oldName, Name newName) throws NamingException { throw unsupported(); }
	public void rename(String oldName, String newName) throws NamingException { throw unsupported(); }
	public NamingEnumeration<NameClassPair> list(Name name) throws NamingException { throw unsupported(); }
	public NamingEnumeration<NameClassPair> list(String name) throws NamingException { throw unsupported(); }
	public NamingEnumeration<Binding> listBindings(Name name) throws NamingException { throw unsupported(); }
	public NamingEnumeration<Binding> listBindings(String name) throws NamingException { throw unsupported(); }
	public void destroySubcontext(Name name) throws NamingException { throw unsupported(); }
	public void destroySubcontext(String name) throws NamingException { throw unsupported(); }
	public Context createSubcontext(Name name) throws NamingException { throw unsupported(); }
	public Context createSubcontext(String name) throws NamingException { throw unsupported(); }
	public Object lookupLink(Name name) throws NamingException { return lookup(name); }
	public Object lookupLink(String name) throws NamingException { return lookup(name); }
	public NameParser getNameParser(Name name) throws NamingException { throw unsupported(); }
	public NameParser getNameParser(String name) throws NamingException { throw unsupported(); }

	private static NamingException unsupported()
	{
		return new OperationNotSupportedException("sssw URLs are only bound, looked up and unbound");
	}
}
