package com.syrorio.des.cmd;

import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.Assert;

import java.util.Vector;

/**
 *  Base implementation of AgiProcessor, a class that can process
 *  command line arguments and perform an operation based on those
 *  arguments.
 */
abstract public class AgoProcessor implements AgiProcessor
{
	/** Is this being called from the command line or not */
	protected boolean m_cmdline;

	/** Use this to display status to the user as well as errors */
	protected AgiMessageDisplay m_display;

	/** The list of arguments and param data */
	protected AgoArgument[] m_args;

	/**
	 *  Initialize this instance.
	 *
	 *  @param commandLine true if this was instantiated by command line, false by display gui.
	 *  @param display an implementation of AgiMessageDisplay to use for displaying status, warnings and errors
	 */
	public void init(boolean commandLine, AgiMessageDisplay display)
	{
		// Must run before processing, since m_display stays null until it is set.
		m_cmdline = commandLine;
		m_display = display;
	}


	// /////////////////////////////////////////////////////////////////////////////////
	//	public api
	// /////////////////////////////////////////////////////////////////////////////////

	/**
	 *  Set the arguments for this processor.
	 *
	 *  @param args the arguments and their param data.
	 *
	 *  @exception AgoUsageException thrown if the "?" switch was given.
	 */
	public void setArguments(AgoArgument[] args) throws AgoUsageException
	{
		// Arguments are stored before the check, so the '?' test below can see them. The arguments
		// stay set even when the exception is thrown.
		m_args = args;

		// Any processor given '?' reports this by throwing, so the caller can print usage instead
		// of running the command.
		if ( hasSwitch("?")) // Display commandline usage
			throw new AgoUsageException();
	}


	/**
	 *  Utility method for subclasses to determine whether or not a certain switch
	 *  was provided.
	 *
	 *  @param sw the switch to find
	 */
	protected boolean hasSwitch(String sw)
	{
		// This method should not be called unless we've already been passed a list of arguments
		Assert.isNonNull(m_args, "Must call setArguments() before hasSwitch()");

		// Entries with a null sw are positional and never match a switch.
		for ( int i = 0; i < m_args.length; i++ )
			if ( m_args[i].sw != null && m_args[i].sw.equals(sw) )
				return true;

		return false;
	}


	/**
	 *  Utility method for subclasses to get the data provided for a certain switch.
	 *  Returns null if the switch was not given.
	 *
	 *  @param sw the switch to find
	 */
	protected Object getArgumentData(String sw)
	{
		// This method should not be called unless we've already been passed a list of arguments
		Assert.isNonNull(m_args, "Must call setArguments() before getArgumentData()");

		// Returns the first match. A switch given with no data also returns null, so null does not
		// prove the switch was absent.
		for ( int i = 0; i < m_args.length; i++ )
			if ( m_args[i].sw != null && m_args[i].sw.equals(sw) )
				return m_args[i].paramData;

		return null;
	}


	/**
	 *  Utility method for subclasses to get the data of the non-switch argument
	 *  with the given index.  Returns null if it does not exist.
	 */
	protected Object getArgumentData(int index)
	{
		// This method should not be called unless we've already been passed a list of arguments
		Assert.isNonNull(m_args, "Must call setArguments() before getArgumentData()");

		// Matches only positional entries, by their stored index. It does not use their position
		// in the array.
		for ( int i = 0; i < m_args.length; i++ )
			if ( m_args[i].sw == null && m_args[i].index == index )
				return m_args[i].paramData;

		return null;
	}


	/*
	 *  Return all warnings that occurred during processing; this implementation has none.
	 */
	public java.util.Vector getWarnings()
	{
		// Returns null rather than an empty Vector.
		return null;
	}

	/**
	 *  Return the status of this processor.
	 */
	public int getStatus()
	{
		return 0;
	}
}
