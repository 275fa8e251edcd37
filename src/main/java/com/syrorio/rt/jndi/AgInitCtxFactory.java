package com.syrorio.rt.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * The initial context factory of the runtime's naming client: its context looks names up by
 * URL on the server the URL names ("iiop://host:port/name" or "corbaname:iiop:host:port#name").
 */
public class AgInitCtxFactory implements InitialContextFactory
{
	public Context getInitialContext(Hashtable env) throws NamingException
	{
		// Each call makes a new context with its own copy of env; a null env is allowed.
		return new AgURLContext(env);
	}
}
