package com.syrorio.des.cmd;

/**
 * Interface which creates platform specific command processors.
 **/
public interface AgiCommandProcessorFactory {

	/**
	 * Gets the name of the command (e.g. "Publish").
	 */
	public String getCommandName();

	/**
	 * Creates an instance of the command processor.
	 * 
	 * @return AgiProcessor
	 * @see com.syrorio.des.cmd.AgiProcessor
	 * @see com.syrorio.des.cmd.AgoCommandLineProcessor
	 */
	public AgiProcessor createCommandProcessor();

	/**
	 * Gets the description of the command used in the generic usage list.
	 */
	public String getCommandDescription();

}
