package com.syrorio.srvtools.deploy.rar;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * The AgoDeployRARCommand is a factory class for creating AgiProcessors
 * of type com.syrorio.srvtools.deploy.rar.PvRARDeployer
 *
 */
public class AgoDeployRARCommand extends AgoCommandProcessorFactory {

  /**
   * This name is what getCommandName reports, so changing it changes how the command is looked up
   * and invoked.
   */
  public static final String DEPLOY_RAR = "DeployRAR";

  /**
   * Return the name of this command
   *
   * @return  a String containing the command name
   */
  public String getCommandName() {
    return DEPLOY_RAR;
  }

  /**
   * create an AgiProcessor of type PvRARDeployer
   *
   * @return  An instance of AgiProcessor
   */
  public AgiProcessor createCommandProcessor() {

    return new PvRARDeployer();
  }

  /**
   * Runs a new PvRARDeployer through the command line processor.
   *
   * @param  cmdlineArgs  command line args passed in at invocation time
   */
  public static final void main(String cmdlineArgs[]) {

    // Builds the deployer directly rather than through createCommandProcessor, so changes to that
    // factory method do not reach command-line runs.
    PvRARDeployer deployer = new PvRARDeployer();
    AgoCommandLineProcessor.main(deployer, cmdlineArgs);
  }
}
