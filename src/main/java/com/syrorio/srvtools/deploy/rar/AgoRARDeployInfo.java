package com.syrorio.srvtools.deploy.rar;

import com.syrorio.srvtools.deploy.AgiDeploymentTarget;
import com.syrorio.srvtools.deploy.AgoDeployInfo;
import com.syrorio.srvtools.deploy.AgoDeploymentException;

import java.io.File;

import org.jdom.Document;

/**
 * The AgoRARDeployInfo class is used for passing all the deployment information to the various
 * deployment targets used by deployer operation to perform the deployment task correctly.<br>
 * Certain members of this class are specific to RAR deployment (extending AgoDeployInfo).
 *
 */
public class AgoRARDeployInfo extends AgoDeployInfo {

  /**
   * Set only by the File-based constructor and never changed afterwards.
   */
  private String m_resourceAdapterName;
  /**
   * Like the name, this is null when the object is built from an already parsed deploy properties
   * document.
   */
  private File m_extractDirectory;

  /**
   * Constructor that builds an instance of AgoRARDeployInfo.
   *
   * @param  theTarget                the deployment target
   * @param  deployArchive            the RAR file to be deployed
   * @param  dpFile                   the DeployProperties XML file
   * @param  altDDFile                the alternative DD file if user supplied one
   * @param  userClasspath            the delimited list of jars, directories
   * @param  verboseLevel             detailLevel controlling feedback to command output
   * @param  overwriteDeployment      overwrite existing deployment?
   * @param  skipXMLValidation        skipXMLValidation
   * @param  resourceAdapterName      the name of the Resource Adapter after deployment
   * @param  extractDirectory         extractDirectory
   *
   * @exception  AgoDeploymentException  if a deploy exception occurs
   */
  public AgoRARDeployInfo(AgiDeploymentTarget theTarget,
                          File deployArchive, File dpFile, File altDDFile,
                          String userClasspath, int verboseLevel,
                          boolean overwriteDeployment,
                          boolean skipXMLValidation,
                          String resourceAdapterName,
                          File extractDirectory) throws AgoDeploymentException {

    // The superclass receives every shared argument first; the RAR-specific fields are only
    // assigned once it returns without an AgoDeploymentException.
    super(theTarget, deployArchive, dpFile, altDDFile, userClasspath,
          verboseLevel, overwriteDeployment, skipXMLValidation);

    // Stored as given, with no null or empty check, so a null name passes straight through to
    // getResourceAdapterName.
    m_resourceAdapterName = resourceAdapterName;
    // Kept as the caller's File reference; nothing here creates or checks the directory.
    m_extractDirectory = extractDirectory;
  }

  /**
   * Alternate constructor that builds an instance of 
   * AgoRARDeployInfo from an already parsed deploy properties document.
   *
   * @param  theTarget                the deployment target
   * @param  deployArchive            the RAR file to be deployed
   * @param  relativePathToArchive    the relativePathToArchive 
   * @param  dpDocument               dpDocument
   * @param  altDDFile                the alternative DD file if user supplied one
   * @param  userClasspath            the delimited list of jars, directories
   * @param  verboseLevel             detailLevel controlling feedback to command output
   * @param  overwriteDeployment      overwrite existing deployment?
   * @param  skipXMLValidation        skipXMLValidation
   *
   * @exception  AgoDeploymentException  if a deploy exception occurs
   */
  public AgoRARDeployInfo(AgiDeploymentTarget theTarget,
                          File deployArchive, String relativePathToArchive, Document dpDocument, File altDDFile,
                          String userClasspath, int verboseLevel,
                          boolean overwriteDeployment,
                          boolean skipXMLValidation) throws AgoDeploymentException {

    // This path leaves the resource adapter name and extract directory unset, so both getters
    // return null for instances built here.
    super(theTarget, deployArchive, relativePathToArchive, dpDocument, altDDFile, userClasspath,
          verboseLevel, overwriteDeployment, skipXMLValidation);
  }

  /**
   * Return the Resource Adapter name
   *
   * @return  String
   */
  public String getResourceAdapterName() {
    // May be null; callers must handle that case when the document-based constructor was used.
    return m_resourceAdapterName;
  }

  /**
   * Return the extractDirectory
   *
   * @return  the m_extractDirectory
   */
  public File getExtractDirectory() {
    // May be null for the same reason as the resource adapter name.
    return m_extractDirectory;
  }
}
