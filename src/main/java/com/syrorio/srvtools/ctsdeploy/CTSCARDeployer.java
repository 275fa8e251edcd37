/*
 * Builds the carJar deployment-plan element for one application client inside a CTS EAR. init
 * records the deployment info, takes the client JAR name from a "java" element and keeps the first
 * app-client entry. getDeploymentPlan then reads that JAR's application-client.xml and combines it
 * with the entry to add deployAs, carJarName and the EJB, resource and resource-environment
 * reference lists. The protected hooks supply EJB JNDI names as corbaname URLs and the client
 * data-source settings.
 */
package com.syrorio.srvtools.ctsdeploy;

import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgrServerSession;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.rtsutil.WebBase;
import com.syrorio.shr.util.PathHelper;
import com.syrorio.shr.xml.JDOMUtil;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.syrorio.srvtools.deploy.DeployUtil;
import com.syrorio.srvtools.deploy.car.CARDPConstants;
import com.sun.cts.porting.DeploymentInfo;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

public class CTSCARDeployer extends CTSDeployer implements CARDPConstants {

  /**
   * These four fields are filled by init, so getDeploymentPlan must not be called before it.
   */
  private DeploymentInfo m_info = null;
  private DeploymentInfo.AppClient m_appClientInfo = null;
  private String m_jarName = null;
  private Element m_earDDElement = null;
  
  public CTSCARDeployer(WebBase webbase, AgiMessageDisplay display) {
    super(webbase,display);
  }
  
  public void init(DeploymentInfo deploymentInfo, Element earDDElement)
    throws AgoDeploymentException {
    
    // A null argument throws IllegalArgumentException; the element name is compared ignoring case,
    // so "JAVA" is accepted as well.
    if(null  == deploymentInfo || null == earDDElement) {
      throw new IllegalArgumentException();
    }
    if (!earDDElement.getName().equalsIgnoreCase("java")) {
      throw new AgoDeploymentException("XXX The Element passed in as the DD "+
        "for this CAR file is not 'java'.");
    }
    
    m_earDDElement = earDDElement;
    // The trimmed text of the element is the JAR's path inside the EAR; it is used to find the
    // descriptor and, again, for carJarName.
    m_jarName = earDDElement.getTextTrim();
    
    Vector carsInfo = deploymentInfo.getAppClientResources();
    m_info = deploymentInfo;
    // Only the first app-client entry is used; an empty vector makes get(0) throw
    // ArrayIndexOutOfBoundsException.
    m_appClientInfo = (DeploymentInfo.AppClient)carsInfo.get(0);
  }
  
  public Element getDeploymentPlan()
    throws AgoDeploymentException {
    
    Element carJarElement = new Element("carJar");
    
    //===================================
    // DeployAs
    //===================================
    Document ddDoc = getDeploymentDescriptor(new File(m_info.getEarFile()),
      m_jarName, "META-INF/application-client.xml");
    // The plan is built from this descriptor and from the app-client entry kept by init.
    Element ddElement = ddDoc.getRootElement();
    String appClientName = ddElement.getChildTextTrim("display-name");
    // If the descriptor has no display-name, deployAs falls back to a name that
    // PathHelper.getBaseFileName derives from the JAR path.
    if (null == appClientName) {
      appClientName = PathHelper.getBaseFileName(m_jarName, true);
    }
    JDOMUtil.setValue(carJarElement, "deployAs", appClientName);
    //===================================
    // carJarName
    //===================================
    JDOMUtil.addChildText(carJarElement, "carJarName",
      m_earDDElement.getTextTrim());
    //===================================
    // ejbRefList
    //===================================
    Vector ejbRefs = m_appClientInfo.ejbs;
    // A null list from a helper adds nothing, so the plan contains only the reference lists that
    // were produced.
    Element ejbRefList = getEJBReferenceListElement(ejbRefs);
    if (null != ejbRefList) {
      carJarElement.addContent(ejbRefList);
    }
    //===================================
    // resRefList
    //===================================
    Vector resRefs = m_appClientInfo.resources;
    // The resource references from the deployment info are combined with the descriptor's
    // resource-ref children; resource-env-ref is handled the same way below.
    List ddResRefs = DeployUtil.getElementChildrenAsList(ddDoc.getRootElement(),
      "resource-ref");
    Element resRefList = getResourceReferenceListElement(resRefs,ddResRefs);
    if (null != resRefList) {
      carJarElement.addContent(resRefList);
    }
    //===================================
    // resEnvRefList
    //===================================
    Vector resEnvRefs = m_appClientInfo.envReferences;
    List ddResEnvRefs = DeployUtil.getElementChildrenAsList(ddDoc.getRootElement(),
      "resource-env-ref");
    Element resEnvRefList = getResourceEnvReferenceListElement(resEnvRefs,
      ddResEnvRefs);
    if (null != resEnvRefList) {
      carJarElement.addContent(resEnvRefList);
    }
    
    return carJarElement;
  }//end getDeploymentPlan()
  
  protected final String getEJBJNDIName(String name) {
  	try {
  		AgrServerSession sess = m_webbase.getHost().getServerSession();
  		// Takes host and port from the current server session: name ejb/Foo on host h with port
  		// 900 becomes corbaname:iiop:h:900#ejb/Foo. Any failure is wrapped in
  		// AgoApplicationException, with a message that names the reference.
  		return "corbaname:iiop:" + sess.getServerHostName() + ":" 
  			+ sess.getServerNamingServicePort() + "#" + name;
  	}catch (Exception ex) {
  		throw new AgoApplicationException(ex, "Unable to convert " + name + " " +
  				"to EJB JNDI name");
  	}
  	
  }
  
  protected final void setDataSourceProperties(Element refNode,
    DeploymentInfo.ResourceReference resRef) throws AgoDeploymentException {
    
    String jndiName = resRef.jndi;
    // Keeps only the text after the last slash: "jdbc/DB1" becomes "DB1", and a name with no slash
    // stays whole.
    int idx = jndiName.lastIndexOf("/");
    if (idx != -1) {jndiName = jndiName.substring(idx+1);}
    
    //===================================
    // build JDBC URL for the database
    //===================================
    String jdbcURL = System.getProperty("jdbcURL");
    // A jdbcURL system property acts as a template: "jdbc:x:[DBNAME]" becomes "jdbc:x:DB1".
    // Without the property, the Cloudscape RMI URL below is used.
    if (jdbcURL != null) {
      jdbcURL = StringMisc.replaceString(jdbcURL, "[DBNAME]", jndiName);
    }
    if (jdbcURL == null) {
      // build default JDBC URL
      jdbcURL = "jdbc:cloudscape:rmi:" + jndiName;
    }
    
    // default to the Cloudscape RMI driver
    String jdbcDriver = System.getProperty("jdbcDriver");
    // The jdbcDriver system property overrides the default driver class.
    if (jdbcDriver == null) {
      jdbcDriver = "COM.cloudscape.core.RmiJdbcDriver";
    }

    String user = resRef.resourcePrincipalName;
    String password = resRef.resourcePrincipalPassword;    

    // The data-source settings go into a new child of refNode, and resourceJNDIName gets the short
    // name, not the full JNDI path.
    Element clientJdbcRef = new Element("clientDataSource");
    JDOMUtil.setValue(clientJdbcRef, "jdbcURL" , jdbcURL);
    JDOMUtil.setValue(clientJdbcRef, "jdbcDriver", jdbcDriver);
    JDOMUtil.setValue(clientJdbcRef, "jdbcUsername", user);
    JDOMUtil.setValue(clientJdbcRef, "jdbcPassword", password);
    refNode.addContent(clientJdbcRef);
    JDOMUtil.setValue(refNode, "resourceJNDIName", jndiName);
  }
  
}//end CTSCARDeployer
