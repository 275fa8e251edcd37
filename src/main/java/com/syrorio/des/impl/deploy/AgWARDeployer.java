/*
 * Factory for the DeployWAR22 command, built the same way as the CAR deployer: the setters store
 * excluded bean-reference classes, excluded jars and a parent name on the factory, and
 * createCommandProcessor then passes them onto each new PvWARDeployer. Values set after a
 * processor is created do not reach that processor, except through changes made inside a list it
 * already holds. main constructs its processor directly, so none of these fields are applied on
 * that path.
 */
package com.syrorio.des.impl.deploy;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

import java.util.ArrayList;

/**
 * Command processor to deploy WARs.
 */
public class AgWARDeployer extends AgoCommandProcessorFactory {

    /* ****************************************************** */
    /* Public Methods                                         */
    /* ****************************************************** */

    public String getCommandName() {
        return DEPLOY_WAR;
    }

    public AgiProcessor createCommandProcessor() {
        PvWARDeployer p = new PvWARDeployer();
        // Both lists may be null when setExcludedItems was never called; the same list objects are
        // handed on without copying.
        p.setExcludedItems(m_excludedBeanRefClasses,
                           m_excludedJars);
        p.setParentName(m_parentName);

        return p;
    }

    public static final void main (String[] cmdlineArgs) {
        AgoCommandLineProcessor.main (new PvWARDeployer(), cmdlineArgs);
    }

    public void setExcludedItems(ArrayList exbc,
                                 ArrayList exj) {
        m_excludedBeanRefClasses = exbc;
        m_excludedJars = exj;
    }

    void setParentName(String pn) {
        m_parentName = pn;
    }

    /* ****************************************************** */
    /* Protected Fields                                       */
    /* ****************************************************** */

    // Named after the version of its descriptor (web application 2.2); DeployWAR is the
    // deployment tools' command.
    protected static final String       DEPLOY_WAR = "DeployWAR22";

    /* ****************************************************** */
    /* Private Fields                                         */
    /* ****************************************************** */

    private ArrayList                   m_excludedBeanRefClasses;
    private ArrayList                   m_excludedJars;
    private String                      m_parentName;
}
