/*
 * Registers the BuildWAR command: the factory reports the command name and hands out a fresh
 * PvBuildWar on each request, while main runs the same processor type straight from the command
 * line through AgoCommandLineProcessor.
 */
package com.syrorio.des.impl.deploy;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

public class AgBuildWAR extends AgoCommandProcessorFactory {

    /* ****************************************************** */
    /* Public Methods                                         */
    /* ****************************************************** */

    public String getCommandName() {
        return BUILD_WAR;
    }

    public AgiProcessor createCommandProcessor() {
        // Each call returns a new instance with no settings applied to it.
        return new PvBuildWar();
    }

    public static final void main (String[] cmdlineArgs) {
        AgoCommandLineProcessor.main (new PvBuildWar(), cmdlineArgs);
    }

    /* ****************************************************** */
    /* Protected Fields                                       */
    /* ****************************************************** */

    protected static final String       BUILD_WAR = "BuildWAR";
}
