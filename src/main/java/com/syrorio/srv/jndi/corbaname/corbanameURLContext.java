/*
 * Resolves corbaname URLs against the naming service each URL names, handing glassfish-corba's
 * CNCtx a per-lookup copy of this context's environment with the server's ORB filled in. Only
 * lookups and the environment methods do work; every bind, rename, list, subcontext and
 * name-parser method throws OperationNotSupportedException.
 */
package com.syrorio.srv.jndi.corbaname;

import com.syrorio.orb.util.AgoOrbSingleton;

import java.util.Hashtable;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.ResolveResult;

import org.glassfish.jndi.cosnaming.CNCtx;

/**
 * The context of corbaname URLs: it looks a URL up in the naming service the URL names, through
 * the server's ORB (glassfish-corba's CosNaming context does the naming). The context named by a
 * URL without a name ("corbaname:iiop:host:port") is the naming service's root, where names are
 * bound, made and removed.
 */
public class corbanameURLContext implements Context
{
	/**
	 * This context's own copy of the environment. Each lookup copies it again, so the ORB a lookup
	 * adds never lands here.
	 */
	private final Hashtable m_env;

	protected corbanameURLContext(Hashtable env)
	{
		// A null environment becomes an empty table. Cloning keeps the caller's later changes to
		// its table out of this context.
		m_env = null == env ? new Hashtable() : (Hashtable)env.clone();
	}

	public Object lookup(String url) throws NamingException
	{
		Hashtable env = (Hashtable)m_env.clone();
		// The ORB goes only into the per-call copy, and only when absent, so an ORB the caller
		// supplied under this key is used instead.
		if (!env.containsKey("java.naming.corba.orb"))
			env.put("java.naming.corba.orb", AgoOrbSingleton.getOrbSingleton().getOrb());
		// CNCtx resolves as much of the URL as it can and reports the resolved context together
		// with the part of the name left unresolved.
		ResolveResult rr = CNCtx.createUsingURL(url, env);
		Context ctx = (Context)rr.getResolvedObj();
		Name rest = rr.getRemainingName();
		// When nothing remains unresolved, the resolved context itself is the result; otherwise
		// that context resolves the rest of the name.
		return null == rest || rest.isEmpty() ? ctx : ctx.lookup(rest);
	}

	public Object lookup(Name name) throws NamingException
	{
		return lookup(name.toString());
	}

	public Hashtable getEnvironment()
	{
		// A copy, so callers cannot change this context's environment through it.
		return (Hashtable)m_env.clone();
	}

	public Object addToEnvironment(String propName, Object propVal)
	{
		// Changes here reach every later lookup, because each lookup copies m_env.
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
		// The prefix is cloned so addAll leaves the caller's Name unchanged; for example, prefix
		// a/b and name c give a/b/c.
		return ((Name)prefix.clone()).addAll(name);
	}

	public String composeName(String name, String prefix) throws NamingException
	{
		return composeName(new CompositeName(name), new CompositeName(prefix)).toString();
	}

	// URLs are looked up only; the naming service is changed through the context of its root.

	public void bind(Name name, Object obj) throws NamingException { throw unsupported(); }
	public void bind(String name, Object obj) throws NamingException { throw unsupported(); }
	public void rebind(Name name, Object obj) throws NamingException { throw unsupported(); }
	public void rebind(String name, Object obj) throws NamingException { throw unsupported(); }
	public void unbind(Name name) throws NamingException { throw unsupported(); }
	public void unbind(String name) throws NamingException { throw unsupported(); }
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
	/**
	 * Links get no special handling; lookupLink resolves exactly as lookup does.
	 */
	public Object lookupLink(Name name) throws NamingException { return lookup(name); }
	public Object lookupLink(String name) throws NamingException { return lookup(name); }
	public NameParser getNameParser(Name name) throws NamingException { throw unsupported(); }
	public NameParser getNameParser(String name) throws NamingException { throw unsupported(); }

	private static NamingException unsupported()
	{
		return new OperationNotSupportedException("not supported by a URL context");
	}
}
