/*
 * Registers the CAR deployment command under the name DeployCAR. The factory method and main each
 * create a new PvCARDeployer; main passes it, with the raw arguments, to
 * AgoCommandLineProcessor.main.
 */
package com.syrorio.srvtools.deploy.car;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * Main class and command factory for command-line utility to perform CAR deployment functions.
 */

public class AgoDeployCARCommand extends AgoCommandProcessorFactory {

    /**
     * Also used by PvCARDeployer to fill the command name into its usage text.
     */
    protected static final String DEPLOY_CAR = "DeployCAR";


    public String getCommandName() {
        return DEPLOY_CAR;
    }


    public AgiProcessor createCommandProcessor() {
        return new PvCARDeployer();
    }


    public static final void main(String[] cmdlineArgs) {
        AgoCommandLineProcessor.main(new PvCARDeployer(), cmdlineArgs);
    }

}
