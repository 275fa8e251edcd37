/*
 * Wraps one command-processor factory so that AgoCommandProcessorBase can look commands up by
 * lowercase name and sort them for usage output. The name is read once, at construction, but each
 * processor and description call goes back to the factory.
 */
package com.syrorio.des.cmd;

import com.syrorio.rt.util.QSortCompare;
import com.syrorio.rt.util.Qsort;

/**
 *  This class represents a command to be run from the command line.
 *
 */
class PvCommandDescriptor implements QSortCompare
{
	private String m_name;
	private AgiCommandProcessorFactory m_proc;

	PvCommandDescriptor(AgiCommandProcessorFactory cmdProcessor)
	{
		m_name = cmdProcessor.getCommandName();
		m_proc = cmdProcessor;
	}

	String getName()
	{
		return m_name;
	}

	AgiProcessor getProcessor()
	{
		// The cast means the factory must extend AgoCommandProcessorFactory, or this throws
		// ClassCastException; each call creates a new processor.
		return ((AgoCommandProcessorFactory)m_proc).getCommandProcessor();
	}

	String getDesc()
	{
		return m_proc.getCommandDescription();
	}

	public int compare(QSortCompare o2, Object userdata)
	{
		PvCommandDescriptor otherDesc = (PvCommandDescriptor)o2;
		// Compares by command name so that Qsort.sort in printUsage orders the listed commands by
		// name.
		return Qsort.compare(getName(), otherDesc.getName(), Qsort.TYPE_STRING, false, null);
	}


}
