/*
 * Removes a deployed EAR from the deployment target, along with what it installed. undeploy
 * fetches the EAR metadata. When there is none, it only clears the per-EAR folders under the
 * JAR-objects and JARs paths. Otherwise it checks that the object is an EarFile and settles
 * whether it uses the EAR12 layout. It then removes the EAR metadata, then each WAR, CAR, EJB and
 * RAR module through a matching undeployer that gets this object as its parent, then the utility
 * JARs, and last the EAR folders unless the layout is EAR12. Each failure goes to
 * processUndeploymentException with the force flag.
 */
package com.syrorio.srvtools.deploy.ear;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.DeploymentVersion;
import com.syrorio.rt.util.MetaDataTypeEnumeration;
import com.syrorio.srvtools.deploy.AgiDeployInfo;
import com.syrorio.srvtools.deploy.AgiDeployer;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.syrorio.srvtools.deploy.AgoUndeployInfo;
import com.syrorio.srvtools.deploy.car.AgoCARUndeployer;
import com.syrorio.srvtools.deploy.ejb.AgoEJBUndeployer;
import com.syrorio.srvtools.deploy.rar.AgoRARUndeployer;
import com.syrorio.srvtools.deploy.war.AgoWARUndeployer;

import java.util.Enumeration;

/**
 * EAR undeployer.
 */

public class AgoEARUndeployer extends AgoEARDeployer
{      
    /**
     * Folder prefix taken from the first module name that contains a slash. Once it is set,
     * getName returns it, so the folder paths removed at the end follow the names the modules were
     * registered under.
     */
    private String m_moduleFolderName=null;

    /**
     * Constructor.
     */
    public AgoEARUndeployer( AgiMessageDisplay display )
    {
        super(display);
    }
    
   /**
    * @return the folder name of this deployed EAR
    */    
    public String getName(){
        // An EAR12 layout has no per-EAR folder, so the name part is empty. Otherwise a learned
        // folder wins over the inherited name: the module "Shop/web.war" makes this return "Shop".
        if(m_ifEAR12) return "";
        if(m_moduleFolderName!=null) return m_moduleFolderName;
        return super.getName();
    }
    
	/**
	 * Undeploy the EAR.
	 * 
	 * @throws AgoDeploymentException
	 */
	public void undeploy() throws AgoDeploymentException
	{
		if ( deployDebug(AgiDeployInfo.VERBOSE_DEBUG) )
			displayMessage("undeploy(): Entering");
                
                //Get the deployment object from the target
                AgMetaData deployMeta = (AgMetaData) m_deploymentTarget.getDeployedObject( getDeploymentObjectLocation() );                
                
                // With no metadata the target does not hold the EAR as a whole, so the contents of
                // its two folders are removed one by one. This lets a deployment that stopped
                // partway still be cleared.
                if(null==deployMeta){ //Isn't deployed according to 4.0
                    if ( deployDebug(AgiDeployInfo.VERBOSE_DEBUG) ){
                        displayMessage("undeploy(): EAR Deployment AgMetaData returned from the target is null. Attempting to undeploy partially deployed EAR");
                    }
                    removeFiles(getJarObjectsPath()+getName()+"/");
                    removeFiles(getJarsPath()+getName()+"/");
                }else{
                
                    if ( deployDebug(AgiDeployInfo.VERBOSE_DEBUG) ){
                        displayMessage("undeploy(): EAR Deployment AgMetaData:");
                        deployMeta.DEBUGDump();
                    }

                    String strType = deployMeta.getType();
                    // The type is checked before anything is removed, so a name that points at
                    // another kind of object stops the run without touching it.
                    if (!"EarFile".equals(strType)){
                        System.out.println("The object on server that you are trying to overwrite is not a EAR!\nStop.") ;    
                        throw new IllegalStateException();
                    }

                    // A recorded version settles the EAR12 question here. Any other value leaves
                    // m_ifAlreadySetupVersion as it was, so the first module name decides it
                    // below.
                    String version=DeploymentVersion.getDeploymentVersion(deployMeta);
                    if ("40EAR".equals(version)) {
                        m_ifEAR12=false;
                        m_ifAlreadySetupVersion=true;
                    } else if("40EAR12".equals(version)) {
                        m_ifEAR12=true;
                        m_ifAlreadySetupVersion=true;
                        System.out.println("Trying to undeploy an EAR12...");
                    }
                     else    {
                        System.out.println("The EAR was deployed to 3.7 or 4.0 beta server. Trying to undeploy it from 4.0 server.") ;
                    }
                
                    String strDeployedObject = getDeploymentObjectLocation();

                    //
                    //Undeploy the EAR meta data object
                    //
                    if ( deployDebug( AgiDeployInfo.VERBOSE_DEBUG ) )
                        displayMessage("undeploy(): Undeploying EAR AgMetaData");

                    try
                    {
                        // The EAR metadata is removed first. The loops below walk deployMeta,
                        // which was fetched before this call.
                        m_deploymentTarget.undeploy( strDeployedObject );
                    }
                    catch (Exception e)
                    {
                        if ( deployDebug( AgiDeployInfo.VERBOSE_DEBUG ) )
                            displayMessage("undeploy(): Exception undeploying EAR AgMetaData, reason: " + e.getMessage());

                        processUndeploymentException( e, m_undeployInfo.forceUndeploy() );
                    }


                    //
                    //Undeploy the modules in the EAR deployment object
                    //
                    if ( deployDebug( AgiDeployInfo.VERBOSE_DEBUG ) )
                        displayMessage("undeploy(): Undeploying EAR modules");
                        

                    // Walks the children of the EAR metadata. Only the four module types are
                    // handled in this pass; utility JARs are left to the second pass.
                    Enumeration enumeration = new MetaDataTypeEnumeration(deployMeta, null, false, false, true);
                    while ( enumeration.hasMoreElements() )
                    {
                        AgMetaData module = (AgMetaData) enumeration.nextElement();

                        String type = module.getType();

                        if ( "EarWARJar".equals(type) || "EarCARJar".equals(type) || "EarEJBJar".equals(type) ||
                             "EarRARJar".equals(type) )
                        {

                            if ( deployDebug( AgiDeployInfo.VERBOSE_DEBUG ) )
                                displayMessage("undeploy(): Undeploying " + (String) module.getProperty("Name"));

                            try
                            {
                                String moduleDeploymentName = (String) module.getProperty("Name");
                                // Only the first name with a slash sets the folder. For example,
                                // "Shop/ejb.jar" gives "Shop", and later names do not change it.
                                if( null==m_moduleFolderName ){ //Try to get EAR folder name from first registered module
                                    int idx=moduleDeploymentName.indexOf("/");
                                    if(idx!=-1) m_moduleFolderName=moduleDeploymentName.substring(0,idx);
                                }

                                // A module name without a folder means an EAR12 deployment
                                if (!m_ifAlreadySetupVersion)
                                {
                                    // Without a recorded version, a module name with no slash,
                                    // such as "web.war", marks an EAR12 layout. This runs once, on
                                    // the first module handled.
                                    if (-1 == moduleDeploymentName.indexOf("/"))
                                        m_ifEAR12 = true;
                                    else
                                        m_ifEAR12 = false;

                                    m_ifAlreadySetupVersion = true;
                                }


                                // Each module gets its own undeploy info, holding the module's
                                // registered name plus the EAR's verbosity and force settings.
                                AgoUndeployInfo undeployInfo = new AgoUndeployInfo(m_deploymentTarget, moduleDeploymentName, m_undeployInfo.getVerboseLevel(), m_undeployInfo.forceUndeploy());
                                AgiDeployer undeployer = null;

                                // Exactly one branch matches, because the enclosing test admits
                                // only these four types, so undeployer is not null at init.
                                if ("EarWARJar".equals(type))
                                    undeployer = new AgoWARUndeployer(m_display, this);
                                else if ("EarCARJar".equals(type))
                                    undeployer = new AgoCARUndeployer(m_display, this);
                                else if ("EarEJBJar".equals(type))
                                    undeployer = new AgoEJBUndeployer(m_display, this);
                                else if ("EarRARJar".equals(type))
                                    undeployer = new AgoRARUndeployer(m_display, this);
                                
                                undeployer.init(undeployInfo);
                                undeployer.undeploy();
                            }
                            catch (Exception e)
                            {
                                if ( deployDebug( AgiDeployInfo.VERBOSE_DEBUG ) )
                                    displayMessage("undeploy(): Exception undeploying " + (String)module.getProperty("Name") + ", reason: " + e.getMessage());

                                // Whether the loop goes on after a failed module depends on what
                                // processUndeploymentException does with the force flag.
                                processUndeploymentException( e, m_undeployInfo.forceUndeploy() );
                            }
                        }
                    }

                    //
                    //Undeploy the JARs that this EAR deployed
                    //
                    if ( deployDebug( AgiDeployInfo.VERBOSE_DEBUG ) )
                        displayMessage("undeploy(): Undeploying EAR JARs");

                    enumeration = new MetaDataTypeEnumeration(deployMeta, null, false, false, true);
                    while ( enumeration.hasMoreElements() )
                    {
                        AgMetaData module = (AgMetaData) enumeration.nextElement();

                        String type = module.getType();

                        //Only EAR utility JARs are undeployed here
                        if ( "EarUtilityJar".equals(type) )
                        {
                            // A utility JAR is located by the JARs path plus its stored name; the
                            // name "Shop/util.jar" gives getJarsPath() + "Shop/util.jar".
                            String jarDeploymentLocation = getJarsPath() + (String) module.getProperty("Name");

                            if ( deployDebug( AgiDeployInfo.VERBOSE_DEBUG ) )
                                displayMessage("undeploy(): Undeploying " + jarDeploymentLocation);

                            try
                            {
                                m_deploymentTarget.undeploy( jarDeploymentLocation );
                            }
                            catch (Exception e)
                            {
                                if ( deployDebug( AgiDeployInfo.VERBOSE_DEBUG ) )
                                    displayMessage("undeploy(): Exception undeploying " + jarDeploymentLocation + ", reason: " + e.getMessage());

                                processUndeploymentException( e, m_undeployInfo.forceUndeploy() );
                            }
                        }
                    }
                }

		//
		//Undeploy the directories that this EAR deployed
		//
		if( !m_ifEAR12 ) {
			if ( deployDebug( AgiDeployInfo.VERBOSE_DEBUG ) )
				displayMessage("undeploy(): Undeploying EAR related directories");
			// Runs after the module loop, so getName can return the folder learned from the module
			// names. It also runs after the no-metadata cleanup. For EAR12 the whole step is
			// skipped.
			String dir = getJarObjectsPath() + getName() +"/";
			try{
				m_deploymentTarget.undeploy( dir );
			}
			catch (Exception e){
				if ( deployDebug( AgiDeployInfo.VERBOSE_DEBUG ) )
					displayMessage("undeploy(): Exception undeploying EAR related directory " + dir + ", reason: " + e.getMessage());
				processUndeploymentException( e, m_undeployInfo.forceUndeploy() );
			}

			dir = getJarsPath() + getName() +"/";
			try
			{
				m_deploymentTarget.undeploy( dir );
			}
			catch (Exception e){
				if ( deployDebug( AgiDeployInfo.VERBOSE_DEBUG ) )
					displayMessage("undeploy(): Exception undeploying EAR related directory " + dir + ", reason: " + e.getMessage());
				processUndeploymentException( e, m_undeployInfo.forceUndeploy() );
			}
		}
		
		if ( deployDebug( AgiDeployInfo.VERBOSE_DEBUG ) )
			displayMessage("undeploy(): Exiting");
	}

	/**
	 * Lists the objects under dirLocation and undeploys each child at dirLocation plus its Name
	 * property. A child that fails is printed and skipped so the rest are still tried. Nothing is
	 * thrown to the caller, and an empty listing does nothing.
	 */
	private void removeFiles(String dirLocation)
        {
            try {
                AgMetaData dirMeta=null;
                dirMeta = (AgMetaData)m_deploymentTarget.getDeployedObjects(dirLocation);
                if(null!=dirMeta){
                    if(deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) displayMessage("removeJars(): Removing contents in "+dirLocation);                
                    for(AgMetaData objectMeta=dirMeta.getFirstChild(); objectMeta!=null;
                                                               objectMeta=objectMeta.getNextMetaData()){
                        String objectName=(String)objectMeta.getProperty("Name");
                        if(deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) displayMessage("removeJars(): Removing "+objectName);
                        try {
                            m_deploymentTarget.undeploy(dirLocation+objectName);
                        }catch (AgoDeploymentException e){
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
}
