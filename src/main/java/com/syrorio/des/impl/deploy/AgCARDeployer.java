/*
 * Factory for the DeployCAR12 command: a caller stores excluded bean-reference classes, excluded
 * jars and a parent name on the factory, and each later createCommandProcessor call passes those
 * current values into a new PvCARDeployer. The setters must run before createCommandProcessor for
 * their values to reach a processor, and setting them again affects only processors created
 * afterwards. main builds its own processor and reads none of these fields.
 */
package com.syrorio.des.impl.deploy;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

import java.util.ArrayList;

/**
 * Command processor to deploy CARs.
 */

public class AgCARDeployer extends AgoCommandProcessorFactory {

    /* ****************************************************** */
    /* Public Methods                                         */
    /* ****************************************************** */

    public String getCommandName() {
        return DEPLOY_CAR;
    }

    public AgiProcessor createCommandProcessor() {
        PvCARDeployer p = new PvCARDeployer();
        // The fields are still null if no setter ran, so nulls are passed on; the lists go over as
        // the same objects, with no copy made here.
        p.setExcludedItems(m_excludedBeanRefClasses,
                           m_excludedJars);
        p.setParentName(m_parentName);

        return p;
    }

    public static final void main (String[] cmdlineArgs) {
        AgoCommandLineProcessor.main (new PvCARDeployer(), cmdlineArgs);
    }

    public void setExcludedItems(ArrayList exbc, ArrayList exj) {
        m_excludedBeanRefClasses = exbc;
        m_excludedJars = exj;
    }

    /**
     * Package-private, so only classes in this package can set the parent name.
     */
    void setParentName(String pn) {
        m_parentName = pn;
    }

    /* ****************************************************** */
    /* Protected Fields                                       */
    /* ****************************************************** */

    // Named after the version of its descriptor (application client 1.2); DeployCAR is the
    // deployment tools' command.
    protected static final String       DEPLOY_CAR = "DeployCAR12";

    /* ****************************************************** */
    /* Private Fields                                         */
    /* ****************************************************** */

    private ArrayList                   m_excludedBeanRefClasses;
    private ArrayList                   m_excludedJars;
    private String                      m_parentName;
}
