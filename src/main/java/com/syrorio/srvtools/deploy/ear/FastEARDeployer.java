/*
 * Incremental EAR deployer that updates exploded directories from the archives, records which
 * modules and class entries changed, and regenerates only what those changes require. init marks
 * every module for deployment when nothing is deployed yet at the target location. setupArchives
 * collects changed nested archive names into m_modifiedModules, which setupChildArchives uses to
 * skip untouched modules and to queue changed entries in m_changed. The first stub generation
 * consumes m_changed through getInterfaceHandler and sets m_interfaceChanged when a changed class
 * may be an EJB interface. codegen uses that flag and the module lists to choose between stub-only
 * work and full code generation.
 */
package com.syrorio.srvtools.deploy.ear;

import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.shr.util.FileUtil;
import com.syrorio.shr.util.JarUtil;
import com.syrorio.srvtools.deploy.AgiDeployInfo;
import com.syrorio.srvtools.deploy.AgoDeployInfo;
import com.syrorio.srvtools.deploy.AgoDeployer;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.syrorio.srvtools.deploy.DeployResources;
import com.syrorio.srvtools.deploy.EJBInterfaceHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * EAR deployer doing fast deployments.
 *
 */
public class FastEARDeployer extends AgoEARDeployer {

	/**
	 * m_deployAll makes modulesModified report every module as modified; m_interfaceChanged is set
	 * only by getInterfaceHandler.
	 */
	private boolean m_interfaceChanged, m_deployAll=false;
	/**
	 * m_modifiedModules holds changed nested archive names and stays null until setupArchives
	 * runs; m_changed holds {exploded dir, changed entry names} pairs and is set to null once
	 * consumed.
	 */
	private List m_modifiedModules, m_changed=new ArrayList();
	private EJBInterfaceHandler m_interfaceHandler;
	private ClassLoader m_loader;
	
	public FastEARDeployer(AgiMessageDisplay display) {
	    super(display);
	}
	
	/**
	 * Builds the compile class loader from m_classpath on first use and reuses it afterwards, so
	 * later changes to m_classpath do not reach it.
	 */
	private ClassLoader getClassLoader() {
		if (null == m_loader)
			m_loader = getCompileClassLoader(m_classpath);
			
		return m_loader;   	
	}
	
	public void init(AgoEARDeployInfo deployInfo) throws AgoDeploymentException {
	    super.init(deployInfo);
	    String targetLoc = getDeploymentObjectLocation();
	    // When the target location is not deployed yet there is nothing to update incrementally,
	    // so every module is treated as modified.
	    if (!isDeployed(targetLoc))
	    	m_deployAll = true;
	}
	
	protected void setupChildArchives(File baseDir, File explodedDir, AgiDeployInfo deployInfo, File mapFile) 
	      throws AgoDeploymentException {
		setupDirs(baseDir,explodedDir,deployInfo,mapFile);
		AgoDeployInfo di = (AgoDeployInfo)deployInfo;
        File archive = di.getDeploymentArchive();
        try {
        	// A null m_modifiedModules means the EAR-level pass recorded nothing, so every child
        	// archive is updated; otherwise only the archives listed there are updated.
        	if (null == m_modifiedModules || m_modifiedModules.contains(archive.getName())) {
        		Collection changed = JarUtil.update(archive, explodedDir);
        		// A module with no changed entries is not queued, so it can never trigger the
        		// interface check in getInterfaceHandler.
        		if (changed.size() == 0)
        			return;
        		 
        		Object[] objs = new Object[2];
        		objs[0] = explodedDir;
        		objs[1] = changed;
        		m_changed.add(objs);
        	}
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new AgoDeploymentException(DeployResources.getString(DeployResources.ERROR_UNZIPPING_ARCHIVE),ex);
        }		
	}
	
	/**
	 * Joins the deployer classpath and the system classpath with the platform separator, e.g.
	 * a.jar and b.jar give a.jar:b.jar on Unix.
	 */
	private String getCompileClasspath() {
		return (m_classpath+File.pathSeparator+getSystemClasspath());
	}
	
	private EJBInterfaceHandler getInterfaceHandler() throws AgoDeploymentException {
		// The handler is built once, and the first call consumes m_changed, so all child archives
		// must be set up before stubs are first generated.
		if (null != m_interfaceHandler)
			return m_interfaceHandler;
		
		m_interfaceHandler = new EJBInterfaceHandler(getBaseDir(),getClassLoader(),
				m_display,deployDebug(AgiDeployInfo.VERBOSE_MEDIUM),m_classpath,getCompileClasspath());
		
		int size = m_changed.size();
		for (int i=0;i<size;i++) {
			Object[] objs = (Object[])m_changed.get(i);
			File explodedDir = (File)objs[0];
			List changed = (List)objs[1];
			for (int j=0;j<changed.size();j++) {
				String name = (String)changed.get(j);
				// Only .class entries the handler says may be EJB interfaces count; one match
				// invalidates that exploded directory, and break skips the rest of its entries.
				if (name.endsWith(".class") && m_interfaceHandler.maybeEjbInterface(name)) {
					m_interfaceHandler.invalidateEntry(explodedDir);
					m_interfaceChanged = true;
					break;
				}
			}
		}
		
		// Stub generation runs only after every queued directory has been checked and invalidated.
		m_interfaceHandler.generateStubs(m_classpath);
		m_changed = null;
		return m_interfaceHandler;
	}
	
	protected void setupArchives(File baseDir, File explodedDir, AgiDeployInfo deployInfo, File mapFile) 
	      throws AgoDeploymentException {
	    // Without the StubFilesCache_Desc marker the whole base directory is deleted first; only
	    // that deletion depends on the check, while the directory setup and archive update below
	    // run every time.
	    File cacheFile = new File(baseDir, "StubFilesCache_Desc");
		if (!cacheFile.exists())
			FileUtil.rm(baseDir);
			setupDirs(baseDir,explodedDir,deployInfo,mapFile);
	        AgoDeployInfo di = (AgoDeployInfo)deployInfo;
	    	File archive = di.getDeploymentArchive();
	        try {
	        	Collection changed = JarUtil.update(archive, explodedDir);
	        	if (null == m_modifiedModules)
	        		m_modifiedModules = new ArrayList();
	        	Iterator iter = changed.iterator();
	        	while (iter.hasNext()) {
	        		String ar = (String)iter.next();
	        		// Any changed entry ending in ar, such as a.jar or b.war, is recorded as a
	        		// modified module name for setupChildArchives and modulesModified.
	        		if (ar.endsWith("ar"))
	        			m_modifiedModules.add(ar);
	        	}
	        } catch (Exception ex) {
	            ex.printStackTrace();
	            throw new AgoDeploymentException(DeployResources.getString(DeployResources.ERROR_UNZIPPING_ARCHIVE),ex);
	        }        
	}
	
	private void setupDirs(File baseDir, File explodedDir, AgiDeployInfo deployInfo, File mapFile) 
      throws AgoDeploymentException {
		// The mapping file is created empty when it is given but absent, and then the exploded
		// directory is created along with any missing parents.
		if ((null != mapFile) && !mapFile.exists())
	        try {
	            mapFile.createNewFile();
	        } catch (Exception ex) {
	            ex.printStackTrace();
	            throw new AgoDeploymentException(DeployResources.getString(DeployResources.ERROR_CREATING_SHORTENED_MAPPING_FILE),ex);
	        }
        explodedDir.mkdirs();
	}
	
	/**
	 * The interface and source lists are ignored, and stubs come from the cached interface handler
	 * instead.
	 */
	protected void generateStubs(List declaredInterfaceList, String classpath, File sourcesDir, List javaList,ClassLoader loader, File classesDir) throws AgoDeploymentException {
		generateStubs(classpath,classesDir);
	}
	
	protected void generateStubs(String classpath, File classesDir) throws AgoDeploymentException {
		EJBInterfaceHandler interfaceHandler = getInterfaceHandler();	    
		if (null == interfaceHandler)
			return;
		
		try {
			interfaceHandler.locateAndCopyStubFiles(classpath,classesDir);
		} catch (Exception ex) {
			throw new AgoDeploymentException(ex);
		}
	}
	
	public void codegen() throws AgoDeploymentException {
        if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
          displayMessage("codegen(): Entering");
   
        if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
            displayMessage("Generating code in EAR module deployers");
        
        if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))  displayMessage("codegen(): Triggering code generation in EAR module deployers");
        
        Iterator iter = m_moduleDeployers.iterator();
        while (iter.hasNext()) {
            EARModuleDeployer moduleDeployer = (EARModuleDeployer)iter.next();
            String moduleName = moduleDeployer.getArchiveURI();
            
            // With m_interfaceChanged true, a module absent from both m_partialDeployModules and
            // m_modifiedModules only gets its stubs regenerated; if the flag is false, even an
            // unmodified module falls through to full codegen.
            if (!specifiedToDeploy(moduleName) && m_interfaceChanged && !modulesModified(moduleName)) {
            	AgoDeployer deployer = (AgoDeployer)moduleDeployer.getDeployer();
            	deployer.generateStubs();
            	continue;
            }
            moduleDeployer.getDeployer().codegen();
        }
    
        if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
            displayMessage("Generated code in EAR module deployers successfully");
   
        if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
            displayMessage("codegen(): Exiting");
	}

    /**
     * Returns the interface-changed flag, which stays false until getInterfaceHandler has run.
     */
    protected boolean justRepackaging() {
    	return m_interfaceChanged;
    }
    
    private boolean specifiedToDeploy(String moduleName) {
    	if (null == m_partialDeployModules)
    		return false;
    	return m_partialDeployModules.contains(moduleName);
    }
    
    /**
     * m_deployAll takes precedence over the list, and when no list was recorded no module counts
     * as modified.
     */
    private boolean modulesModified(String moduleName) {
    	if (m_deployAll)
    		return true;
    	
    	if (null == m_modifiedModules)
    		return false;
    	
    	return m_modifiedModules.contains(moduleName);    	
    }
    
    /**
     * A module is deployed when it is named for partial deployment or counts as modified, for
     * example every module on a first deployment.
     */
    protected boolean checkPartialDeployModule(String moduleName) {
    	if (m_partialDeployModules != null && m_partialDeployModules.contains(moduleName))
    		return true;
    	return modulesModified(moduleName);
    }
    
}
