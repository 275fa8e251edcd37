// Stand-in for the maker's ORB tool class com.syrorio.jbroker.tools.rmi2iiop.poa.CodeGenerator
// (not served by any registry): generation of POA-based IIOP stubs and ties.
package com.syrorio.jbroker.tools.rmi2iiop.poa;

/**
 * Generates POA-based IIOP stubs and ties.
 */
public class CodeGenerator extends com.syrorio.jbroker.tools.rmi2iiop.CodeGenerator
{
	public String[] getGeneratorOptions()
	{
		return new String[] { "-iiop", "-poa" };
	}
}
