/*
 * Registers the QuickDeployEJB command: getCommandName supplies its name, createCommandProcessor
 * returns a new PvEJBQDeployer on each call, and main runs one directly through
 * AgoCommandLineProcessor with the command-line arguments.
 */
package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

public class AgEJBQDeployer extends AgoCommandProcessorFactory
{
   protected static final String QDEPLOY_EJB = "QuickDeployEJB";

   public AgEJBQDeployer()
   {
   }

   public String getCommandName()
   {
      return( QDEPLOY_EJB );
   }

   public AgiProcessor createCommandProcessor()
   {
      return( new PvEJBQDeployer() );
   }

   public static final void main( String[] cmdlineArgs )
   {
      AgoCommandLineProcessor.main( new PvEJBQDeployer(), cmdlineArgs );
   }
}
