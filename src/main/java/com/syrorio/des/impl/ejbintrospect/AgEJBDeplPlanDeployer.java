/*
 * Registers the DeployEJB11 command and builds PvEJBDeployer processors for it, passing along the
 * exclusion lists, EAR flag and parent name held by the factory. setExcludedItems and
 * setParentName must run before createCommandProcessor, because their values reach a deployer only
 * at the moment it is created. main builds its own deployer without any of these settings.
 */
package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

import java.util.ArrayList;

public class AgEJBDeplPlanDeployer extends AgoCommandProcessorFactory
{
   protected static final String DEPLOY_EJB = "DeployEJB11";
   private boolean m_isFromEAR = false;
   private PvEJBDeployer m_deployer;
   private ArrayList m_excludedBeanRefClasses;
   private ArrayList m_excludedJars;
   private String m_parentName;

   public AgEJBDeplPlanDeployer()
   {
   }

   public String getCommandName()
   {
      return( DEPLOY_EJB );
   }

   public AgiProcessor createCommandProcessor()
   {
      // A new deployer replaces m_deployer on every call; if the setters were never used it
      // receives two null lists, false and a null parent name.
      m_deployer = new PvEJBDeployer();
      m_deployer.setExcludedItems( m_excludedBeanRefClasses, m_excludedJars, m_isFromEAR );
      m_deployer.setParentName( m_parentName );
      return( m_deployer );
   }

   public static final void main( String[] cmdlineArgs )
   {
      AgoCommandLineProcessor.main( new PvEJBDeployer(), cmdlineArgs );
   }

   public void setExcludedItems( ArrayList excludedBeanRefClasses, ArrayList excludedJars, boolean isFromEAR )
   {
      m_excludedBeanRefClasses = excludedBeanRefClasses;
      m_excludedJars = excludedJars;
      m_isFromEAR = isFromEAR;
   }

   public void setParentName( String parentName )
   {
      m_parentName = parentName;
   }
  
}
