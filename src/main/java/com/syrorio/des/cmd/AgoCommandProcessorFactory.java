package com.syrorio.des.cmd;

/**
 *  Base class for a factory that creates {@link AgiProcessor} instances.
 */
abstract public class AgoCommandProcessorFactory implements AgiCommandProcessorFactory
{
	/**
	 *  Return the command name that is installed within
	 *  the command description file.
	 */
	public abstract String getCommandName();

	/**
	 *  Create and return the associated {@link AgiProcessor} instance.
	 */
	public abstract AgiProcessor createCommandProcessor();

	/**
         * Return the description for the commandline usage output
         */
        public String getCommandDescription()
        {
           AgiProcessor ago = createCommandProcessor();
           return ago.getCommandDescription();
        }

	/**
	 * Final, so callers always get a new processor from createCommandProcessor.
	 */
	public final AgiProcessor getCommandProcessor()
	{
		return createCommandProcessor();
	}
}
