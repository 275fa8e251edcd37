/*
 * Each lookup takes a server URL, splits it into host, port and name, and hands them to
 * JMQConnectionFactory.lookup, which returns the bound object. The Name overloads and lookupLink
 * all end in the String lookup. The environment is a private table that can be read and changed
 * but plays no part in lookups. Binding, listing, renaming, subcontexts and name parsers are
 * refused with OperationNotSupportedException.
 */
package com.syrorio.rt.jndi;

import com.syrorio.jms.api.JMQConnectionFactory;

import java.util.Hashtable;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

/**
 * The context made by AgInitCtxFactory. It only looks names up, each given as a URL of the
 * server that binds it: "iiop://host:port/name" or "corbaname:iiop:host:port#name". The
 * servers it reaches are JMS (JMQ) servers, which bind their connection factories and
 * destinations.
 */
class AgURLContext implements Context
{
	/**
	 * The context's own table, so later add or remove calls never reach the table the caller
	 * passed in.
	 */
	private Hashtable m_env;

	AgURLContext(Hashtable env)
	{
		// A null environment gives an empty table, so the other methods need no null checks.
		m_env = env == null ? new Hashtable() : (Hashtable)env.clone();
	}

	public Object lookup(String url) throws NamingException
	{
		String address;
		String name;
		if (url.startsWith("iiop://"))
		{
			int slash = url.indexOf('/', 7);
			if (slash < 0)
				throw new InvalidNameException(url);
			address = url.substring(7, slash);
			name = url.substring(slash + 1);
		}
		else if (url.startsWith("corbaname:iiop:"))
		{
			int hash = url.indexOf('#');
			if (hash < 0)
				throw new InvalidNameException(url);
			// Index 15 skips "corbaname:iiop:". For "corbaname:iiop:srv:7222#topicA" the address
			// is "srv:7222" and the name is "topicA".
			address = url.substring(15, hash);
			name = url.substring(hash + 1);
		}
		else
			throw new InvalidNameException("Not a server URL: " + url);

		// The last colon is used, so the port is whatever follows it. A value of 0 or less means
		// there is no colon or the host is empty, as in ":7222", and both are rejected.
		int colon = address.lastIndexOf(':');
		if (colon <= 0)
			throw new InvalidNameException("No host and port in " + url);
		int port;
		try
		{
			port = Integer.parseInt(address.substring(colon + 1));
		}
		catch (NumberFormatException e)
		{
			// An empty or non-numeric port is reported as a naming error rather than a
			// NumberFormatException.
			throw new InvalidNameException("Bad port in " + url);
		}
		return JMQConnectionFactory.lookup(address.substring(0, colon), port, name);
	}

	public Object lookup(Name name) throws NamingException
	{
		// A composite name is looked up as one URL string.
		return lookup(name.toString());
	}

	public Hashtable getEnvironment()
	{
		// Returns a clone, so callers cannot change the context's table through the result.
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

	public String getNameInNamespace() throws NamingException
	{
		return "";
	}

	public Name composeName(Name name, Name prefix) throws NamingException
	{
		// The prefix is cloned because addAll changes the name it is called on. A prefix "a" and a
		// name "b/c" give "a/b/c".
		return ((Name)prefix.clone()).addAll(name);
	}

	public String composeName(String name, String prefix) throws NamingException
	{
		return composeName(new CompositeName(name), new CompositeName(prefix)).toString();
	}

	// Names are looked up only: the servers' naming is not changed or listed from here.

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
	 * Links get no special handling, so this is the same as lookup.
	 */
	public Object lookupLink(Name name) throws NamingException { return lookup(name); }
	public Object lookupLink(String name) throws NamingException { return lookup(name); }
	public NameParser getNameParser(Name name) throws NamingException { throw unsupported(); }
	public NameParser getNameParser(String name) throws NamingException { throw unsupported(); }

	/**
	 * Gives one exception type and message for every refused operation.
	 */
	private static NamingException unsupported()
	{
		return new OperationNotSupportedException("Only lookups by server URL");
	}
}
