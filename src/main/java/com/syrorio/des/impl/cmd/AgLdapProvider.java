/*
 * Binds the LdapProvider command name to PvLdapProvider, creating a new processor for each
 * request.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * Sets properties for the ldap provider
 */
public class AgLdapProvider extends AgoCommandProcessorFactory
{
	protected final static String LDAP_PROVIDER = "LdapProvider";

	public String getCommandName()
	{
		return LDAP_PROVIDER;
	}

	public AgiProcessor createCommandProcessor()
	{
		return new PvLdapProvider();
	}

	public static final void main(String[] cmdlineArgs)
	{
		// Constructs the processor directly, so it must match the class createCommandProcessor
		// returns.
		AgoCommandLineProcessor.main(new PvLdapProvider(), cmdlineArgs);
	}
}
