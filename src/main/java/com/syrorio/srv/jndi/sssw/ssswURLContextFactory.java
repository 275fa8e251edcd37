package com.syrorio.srv.jndi.sssw;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

/**
 * The factory of the server's sssw URL contexts (java.naming.factory.url.pkgs
 * com.syrorio.srv.jndi): "sssw://host/RMI/name" names a remote object that the server at host
 * binds under name in its naming service (where the EJB 1.1 container binds its homes).
 */
public class ssswURLContextFactory implements ObjectFactory
{
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable env) throws Exception
	{
		ssswURLContext ctx = new ssswURLContext(env);
		if (null == obj)
			return ctx;
		// As for corbaname: no object returns the context, and a String is resolved at once.
		if (obj instanceof String)
			return ctx.lookup((String)obj);
		throw new IllegalArgumentException("not an sssw URL: " + obj);
	}
}
