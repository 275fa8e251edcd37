package com.syrorio.des.cmd;

import com.syrorio.rt.util.AgiMessageDisplay;

import java.util.Vector;

/**
 * Interface for an AppServer command processor.
 * AppServer command-line utilities are implemented in processors, each of which
 * drives the implementation of a particular administration task. Arguments are
 * values supplied to the processor to be processed.
 **/
public interface AgiProcessor extends AgiProcessorUsage {

	/**
	 * Initializes the processor.
	 * @param bInteractive  <code>true</code> if prompts for input should be
	 * presented to the user
	 * @param disp  the utility that presents messages to the user
	 */
	public void init(boolean bInteractive, AgiMessageDisplay disp);

	/**
	 * Runs the processor, using the supplied arguments.
	 * @return the exit code
	 * 
	 * @exception AgoUsageException
	 * @exception Exception
	 *
	 * @see #getArguments
	 * @see #getWarnings
	 * @see #getStatus
	 **/
	public int go(AgoArgument[] sa) throws AgoUsageException, Exception;

	/**
	 * Returns an array holding the available command arguments.
	 * 
	 * @return The arguments of the command.
	 */
	public AgoArgument[] getArguments();

	/**
	 * After running the process, this method returns any non-fatal warnings
	 * that occurred.
	 * 
	 * @return Any warnings that occurred.
	 */
	public Vector getWarnings();

	/**
	 * Gets the status of the processor.
	 * @return zero on success, non-zero when unsuccessful.
	 */
	public int getStatus();

}
