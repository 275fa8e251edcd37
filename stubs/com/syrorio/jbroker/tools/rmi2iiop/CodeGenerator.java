// Stand-in for the maker's ORB tool API com.syrorio.jbroker.tools.rmi2iiop.CodeGenerator (not
// served by any registry): the kind of IIOP code that Main.compile generates.
package com.syrorio.jbroker.tools.rmi2iiop;

/**
 * Chooses the IIOP code that Main.compile generates for a remote interface.
 */
public abstract class CodeGenerator
{
	/**
	 * The options handed to the IIOP stub generator (glassfish-corba's rmic).
	 */
	public abstract String[] getGeneratorOptions();
}
