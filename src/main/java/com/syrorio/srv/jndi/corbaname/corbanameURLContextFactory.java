package com.syrorio.srv.jndi.corbaname;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

/**
 * The factory of the server's corbaname URL contexts (java.naming.factory.url.pkgs
 * com.syrorio.srv.jndi): "corbaname:iiop:host:port#name" names a name in the naming service the
 * ORB at host:port runs.
 */
public class corbanameURLContextFactory implements ObjectFactory
{
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable env) throws Exception
	{
		corbanameURLContext ctx = new corbanameURLContext(env);
		// With no object the factory returns the context, which resolves URLs later.
		if (null == obj)
			return ctx;
		// A String is resolved at once. Any other object is refused.
		if (obj instanceof String)
			return ctx.lookup((String)obj);
		throw new IllegalArgumentException("not a corbaname URL: " + obj);
	}
}
