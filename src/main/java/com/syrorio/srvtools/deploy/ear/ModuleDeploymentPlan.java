package com.syrorio.srvtools.deploy.ear;

import com.syrorio.srvtools.deploy.AgoDeploymentException;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;

/**
  * Contains all deployment options of a module.
  */
class ModuleDeploymentPlan {
    private int m_type;
    private String m_deploymentArchiveName;
    private File m_deploymentArchiveFile;
    private File m_altDDFile;
    private Element m_moduleElement, m_jarElement;
    private Document m_dpDocument;
    /**
     * m_orderKey stays null when the plan gives no order element.
     */
    private Integer m_orderKey=null;

    /**
	  * Create deployment option from the moduleElement taken from the deployment plan 
	  */

    ModuleDeploymentPlan(Element moduleElement,File explodeDirectory) throws AgoDeploymentException {
	// Both the module element and the explode directory are required.
	if (null == moduleElement || null == explodeDirectory)
	    throw new AgoDeploymentException(EARResources.getString(EARResources.DP_UNABLE_TO_PROCESS));
	// Checked in order warJar, ejbJar, carJar, rarJar. The first present element fixes the type,
	// and m_jarElement keeps it for getDeploymentPlanDocument.
	m_jarElement = moduleElement.getChild("warJar");
	if (null != m_jarElement) {
	    m_type = 2;
	    m_deploymentArchiveName = m_jarElement.getChildTextTrim("warJarName");
	} else {
	    m_jarElement = moduleElement.getChild("ejbJar");
	    if (null != m_jarElement) {
		m_type = 1;
		m_deploymentArchiveName = m_jarElement.getChildTextTrim("ejbJarName");
	    } else {
		m_jarElement = moduleElement.getChild("carJar");
		if (null != m_jarElement) {
		    m_type = 3;
		    m_deploymentArchiveName = m_jarElement.getChildTextTrim("carJarName");
		} else {
		    m_jarElement = moduleElement.getChild("rarJar");
		    if (null != m_jarElement) {
			m_type = 0;
			m_deploymentArchiveName = m_jarElement.getChildTextTrim("rarJarName");
		    } else 
			throw new AgoDeploymentException(EARResources.getString(EARResources.DP_UNKNOWN_TYPE));
		}
	    }
	}

	// A jar element without its name child is rejected.
	if (null == m_deploymentArchiveName)
	    throw new AgoDeploymentException(EARResources.getString(EARResources.DP_UNKNOWN_ARCHIVE_NAME));

	m_deploymentArchiveFile = new File(explodeDirectory,m_deploymentArchiveName);
	if (!m_deploymentArchiveFile.exists())
	    throw new AgoDeploymentException(EARResources.getString(EARResources.DP_UNABLE_TO_FIND_ARCHIVE));

	// The alternate descriptor is optional. When given, it must exist under the explode directory.
	String altDD = moduleElement.getChildTextTrim("alternateDeplDesc");
	if (null != altDD) {
	    m_altDDFile = new File(explodeDirectory,altDD);
	    if (!m_altDDFile.exists())
		throw new AgoDeploymentException(EARResources.getString(EARResources.DP_UNABLE_TO_FIND_ALT_DD));
	}
	m_moduleElement = moduleElement;
	// The order text must parse as an integer. Otherwise the Integer constructor throws
	// NumberFormatException.
	String orderKey = moduleElement.getChildTextTrim("order");
	if (null != orderKey)
	    m_orderKey = new Integer(orderKey);
    }
    
    /**
     * Gets the type of this module.
     * @return 2 for a web module, 1 for an EJB module,
     *         3 for a Java client module, or 0 for a connector module.
     */
    int getType() { return m_type; }
    
    /**
     * Gets the name specified for the archive in the deployment plan.
     * @return File name.
     */
    String getDeploymentArchiveName() { return m_deploymentArchiveName; }
    
    /**
     * Gets the file specified for the archive in the deployment plan.
     * @return Archive file.
     */
    File getDeploymentArchiveFile() { return m_deploymentArchiveFile; }
    
    /**
     * Gets the file specified for the alternative deployment descriptor in the
     * deployment plan.
     * @return File for the alternative deployment descriptor for this archive.
     */
    File getAltDeploymentDescriptorFile() { return m_altDDFile; }
    
    /**
     * Built once on first call. The root is the jar element's name plus "Options", for example
     * "ejbJarOptions", and wraps a clone, so the module element is not reparented.
     */
    Document getDeploymentPlanDocument() {
	if (null == m_dpDocument) {
	    Element rootElement = new Element(m_jarElement.getName()+"Options");
	    rootElement.addContent((Element)m_jarElement.clone());
	    m_dpDocument = new Document(rootElement);
	}
	return m_dpDocument;
    }

    Integer getOrderKey() { return m_orderKey; }
}
