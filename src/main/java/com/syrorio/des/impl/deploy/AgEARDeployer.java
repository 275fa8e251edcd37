/*
 * Registers the DeployEAR12 command, whose factory method and command-line main both produce a
 * plain PvEARDeployer; unlike the CAR and WAR deployers, this factory holds no exclusion lists or
 * parent name to pass along.
 */
package com.syrorio.des.impl.deploy;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

public class AgEARDeployer extends AgoCommandProcessorFactory {
     /* ****************************************************** */
    /* Public Methods                                         */
    /* ****************************************************** */

    public String getCommandName() {
        return DEPLOY_EAR;
    }

    public AgiProcessor createCommandProcessor() {
        // Each call creates a separate processor instance.
        return new PvEARDeployer();
    }

    public static final void main (String[] cmdlineArgs) {
        AgoCommandLineProcessor.main (new PvEARDeployer(), cmdlineArgs);
    }

    /* ****************************************************** */
    /* Protected Fields                                       */
    /* ****************************************************** */

    protected static final String       DEPLOY_EAR = "DeployEAR12";

    
}
