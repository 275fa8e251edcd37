/*
 * Implements AgiDeployInfo as a holder whose fields are assigned only in its constructors and
 * returned unchanged by the getters. It has two constructor families: one takes the deployment
 * plan as a File, the other takes it as a parsed JDOM Document together with a relative path.
 * Whichever plan form is not passed stays null, so callers of getDeploymentPlanFile or
 * getDeploymentPlanDocument must expect null. Both families reject a null target or archive with
 * IllegalArgumentException; every other argument may be null.
 */
package com.syrorio.srvtools.deploy;

import java.io.File;

import org.jdom.Document;

public class AgoDeployInfo implements AgiDeployInfo {
	private AgiDeploymentTarget m_deploymentTarget = null;
	private File m_deploymentArchive = null;
	private File m_altDDFile = null;
	private String m_relativePath = null;
	private File m_dpFile = null;
	private Document m_dpDocument = null;
	private String m_userClasspath;
	/**
	 * This initializer has no lasting effect, because both constructors that assign fields
	 * overwrite it with the verbose level passed in.
	 */
	private int m_verboseLevel = VERBOSE_OFF;
	private boolean m_overwriteDeployment = false;
	private boolean m_skipEJBValidation = false;
	private boolean m_skipXMLValidation = false;
	
	public AgoDeployInfo(AgiDeploymentTarget target,
					File deploymentArchive, File dpFile, File altDDFile, 
					String userClasspath, int verboseLevel, boolean overwriteDeployment, boolean skipXMLValidation) {
	  // Shorter file-plan form; it delegates with skipEJBValidation set to false.
	  this(target, deploymentArchive, dpFile, altDDFile, userClasspath, verboseLevel, overwriteDeployment,
	       skipXMLValidation, false);
	}
	
	public AgoDeployInfo(AgiDeploymentTarget target,
					File deploymentArchive, File dpFile, File altDDFile, 
					String userClasspath, int verboseLevel, boolean overwriteDeployment,
					boolean skipXMLValidation, boolean skipEJBValidation) {
	  // Target and archive are checked separately, so each failure carries its own message looked
	  // up in DeployResources. In this form relativePath and dpDocument stay null.
	  if (target == null)
        throw new IllegalArgumentException(DeployResources.getString(DeployResources.ERROR_NULL_DEPLOYMENT_TARGET));
	  if (deploymentArchive == null)
		throw new IllegalArgumentException(DeployResources.getString(DeployResources.ERROR_NULL_DEPLOYMENT_ARCHIVE));
	  m_deploymentTarget = target;
	  m_deploymentArchive = deploymentArchive;
	  m_dpFile = dpFile; 
	  m_altDDFile = altDDFile;
	  m_userClasspath = userClasspath;
	  m_verboseLevel = verboseLevel;
	  m_overwriteDeployment = overwriteDeployment;
	  m_skipXMLValidation = skipXMLValidation;
	  m_skipEJBValidation = skipEJBValidation;
	}
	
 	public AgoDeployInfo(AgiDeploymentTarget target,
				    File deploymentArchive, String relativePath, Document dpDocument, File altDDFile, 
				    String userClasspath, int verboseLevel, boolean overwriteDeployment, boolean skipXMLValidation) {
			 // Shorter document-plan form; it delegates with skipEJBValidation set to false.
			 this(target, deploymentArchive, relativePath, dpDocument, altDDFile, userClasspath, 
		        verboseLevel, overwriteDeployment, skipXMLValidation, false);
    }
  public AgoDeployInfo(AgiDeploymentTarget target,
			    File deploymentArchive, String relativePath, Document dpDocument, File altDDFile, 
			    String userClasspath, int verboseLevel, boolean overwriteDeployment, 
			    boolean skipXMLValidation, boolean skipEJBValidation) {
		// Unlike the file-plan constructor, this check throws without a message and does not say
		// which argument was null. In this form m_dpFile stays null.
		if ((target == null) || (deploymentArchive == null))
			throw new IllegalArgumentException();
	 	m_deploymentTarget = target;
		m_deploymentArchive = deploymentArchive;
	 	m_relativePath = relativePath;
	 	m_dpDocument = dpDocument;
		m_altDDFile = altDDFile;
		m_userClasspath = userClasspath;
		m_verboseLevel = verboseLevel;
	  	m_overwriteDeployment = overwriteDeployment;
	  	m_skipXMLValidation = skipXMLValidation;
	  	m_skipEJBValidation = skipEJBValidation;
    }	
		
	public AgiDeploymentTarget getDeploymentTarget() {
		return m_deploymentTarget;
	}
	
	public File getDeploymentArchive() {
		return m_deploymentArchive;
	}

	public String getRelativePath() {
		return m_relativePath;
	}
	
	public File getDeploymentPlanFile() {
		return m_dpFile;
	}

  public Document getDeploymentPlanDocument() {
		return m_dpDocument;
	}
	
	public File getAltDeploymentDescriptor() {
		return m_altDDFile;
	}
	
	public String getUserClasspath() {
		return m_userClasspath;
	}
	
	public int getVerboseLevel() {
		return m_verboseLevel;
	}
	
	/**
	 * Only reports the flag; replacing an existing deployment is left to whatever code reads it.
	 */
	public boolean overwriteDeployment() {
		return m_overwriteDeployment;
	}

	public boolean skipEJBValidation () {
	  return m_skipEJBValidation;
	}
	
	public boolean skipXMLValidation() {
	  return m_skipXMLValidation;
	}
}
