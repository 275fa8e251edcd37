/*
 * Command-line entry point that hands PvTestEJBQL to AgoCommandLineProcessor.
 */
package com.syrorio.srvtools.ejbql;

import com.syrorio.des.cmd.AgoCommandLineProcessor;

class TestEJBQL {

	public static final void main(String[] cmdlineArgs) {
		AgoCommandLineProcessor.main(new PvTestEJBQL(), cmdlineArgs);
	}
}
