package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * Command processor factory that adds and/or removes table names to the list
 * viewable in the Navigator tool.
 */
public class AgModifyTableList extends AgoCommandProcessorFactory
{
	/**
	 * Command name users type; must stay unique among registered factories.
	 */
	protected final static String MODIFY_TABLE_LIST = "ModifyTableList";

	public String getCommandName()
	{
		return MODIFY_TABLE_LIST;
	}

	public AgiProcessor createCommandProcessor()
	{
		// A fresh processor per call keeps runs independent.
		return new PvModifyTableList();
	}

	public static final void main(String[] cmdlineArgs)
	{
		// Standalone entry point that drives the processor without the factory.
		AgoCommandLineProcessor.main(new PvModifyTableList(), cmdlineArgs);
	}
}
