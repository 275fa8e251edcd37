package com.syrorio.srvtools.deploy.ear;

import com.syrorio.srvtools.deploy.AgoDeploymentException;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Contains all deployment descriptor information for a given
 * component in an enterprise application archive.
 */
public class ModuleDeploymentDescriptor {

    /**
     * Type codes: 0 connector, 1 EJB, 2 web, 3 Java client.
     */
    private int            m_type;
    private File           m_deploymentArchiveFile;
    private String         m_deploymentArchiveName;
    private File           m_altDDFile;
    private String         m_relativePath;
    private String         m_contextRoot;

    /**
     * Creates a <code>ModuleDeploymentDescriptor</code> from the specified <code>moduleElement</code>.
     * @param moduleElement <code>org.jdom.Element</code> taken from the application descriptor XML's
     *                      module element that corresponds to this component.
     * @param explodeDirectory <code>File</code> directory to which archive is exploded.
     */
    ModuleDeploymentDescriptor(Element moduleElement,File explodeDirectory) throws AgoDeploymentException {
        // Both the module element and the explode directory are required.
        if (null == moduleElement || null == explodeDirectory)
            throw new AgoDeploymentException(EARResources.getString(EARResources.DD_UNABLE_TO_PROCESS));
            
        // Every non alt-dd child sets the type and archive. If there are several, the last one
        // wins.
        List children = moduleElement.getChildren();
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            Element child = (Element)iter.next();
            // The alt-dd path is resolved against the explode directory and must already exist.
            // Otherwise construction fails.
            if (child.getName().equalsIgnoreCase("alt-dd")) {
                m_altDDFile = new File(explodeDirectory,child.getTextTrim());
                if (!m_altDDFile.exists())
                    throw new AgoDeploymentException(EARResources.getString(EARResources.DD_UNABLE_TO_FIND_ALT_DD));
                continue;
            }
            
            if (child.getName().equalsIgnoreCase("web")) m_type = EARModuleDeployer.WEB;
            else if (child.getName().equalsIgnoreCase("ejb")) m_type = EARModuleDeployer.EJB;
            else if (child.getName().equalsIgnoreCase("java")) m_type = EARModuleDeployer.JAVA;
            else if (child.getName().equalsIgnoreCase("connector")) m_type = EARModuleDeployer.CONNECTOR;
            else throw new AgoDeploymentException(EARResources.getString(EARResources.DD_UNKNOWN_TYPE));
            
            // A web module takes its archive from the web-uri child and also reads context-root.
            // Other types use the element's own text.
            if (m_type==EARModuleDeployer.WEB) {
                m_contextRoot = child.getChildTextTrim("context-root");
                m_deploymentArchiveName = child.getChildTextTrim("web-uri");
            } else {
                m_deploymentArchiveName = child.getTextTrim();
            }
            m_deploymentArchiveFile = new File(explodeDirectory,m_deploymentArchiveName);
            // The archive must exist inside the explode directory.
            if (!m_deploymentArchiveFile.exists())
                throw new AgoDeploymentException(EARResources.getString(EARResources.DD_UNABLE_TO_FIND_ARCHIVE));
            // The relative path is the part before the last "/". For example, "lib/x.jar" gives
            // "lib". Without a "/" it stays null.
            if (m_deploymentArchiveName.lastIndexOf("/")!=-1)
                m_relativePath = m_deploymentArchiveName.substring(0,m_deploymentArchiveName.lastIndexOf("/"));            
        }
    }
    
    /**
     * Gets the type of this module.
     * @return 2 for a web module, 1 for an EJB module,
     *         3 for a Java client module, or 0 for a connector module.
     */
    int getType() { return m_type; }
    
    /**
     * Gets the name specified for the archive in the application
     * deployment descriptor file.
     * @return File name.
     */
    String getDeploymentArchiveName() { return m_deploymentArchiveName; }
    
    /**
     * Gets the file specified for the archive in the application
     * deployment descriptor file.
     * @return Archive file.
     */
    File getDeploymentArchiveFile() { return m_deploymentArchiveFile; }
    
    /**
     * Gets the file specified for the alternative deployment descriptor in the application
     * deployment descriptor file.
     * @return File for the alternative deployment descriptor for this archive.
     */
    File getAltDeploymentDescriptorFile() { return m_altDDFile; }
    
    String getRelativePath() { return m_relativePath; }
    
    /**
     * If this is web module, the context root otherwise null.
     * @return context root, or null.
     */
    String getContextRoot() { return m_contextRoot; }
}
