/*
 * Wraps one module of an EAR for deployment. The constructor copies the module's type, archive
 * file, relative path, archive name and alternate descriptor from its descriptor, and takes the
 * plan document if a plan is given. init then builds a deployer for the type: a RAR, EJB, WAR or
 * CAR deployer, with deploy info derived from the EAR's settings and the parent deployer.
 * getDeploymentType maps the same type codes to the metadata type strings that the EAR undeployer
 * checks. compareTo orders modules by an optional order key.
 */
package com.syrorio.srvtools.deploy.ear;

import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.srvtools.deploy.AgiDeployInfo;
import com.syrorio.srvtools.deploy.AgiDeployer;
import com.syrorio.srvtools.deploy.AgiDeploymentTarget;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.syrorio.srvtools.deploy.car.AgoCARDeployInfo;
import com.syrorio.srvtools.deploy.car.AgoCARDeployer;
import com.syrorio.srvtools.deploy.ejb.AgoEJBDeployInfo;
import com.syrorio.srvtools.deploy.ejb.AgoEJBDeployer;
import com.syrorio.srvtools.deploy.rar.AgoRARDeployInfo;
import com.syrorio.srvtools.deploy.rar.AgoRARDeployer;
import com.syrorio.srvtools.deploy.war.AgoWARDeployInfo;
import com.syrorio.srvtools.deploy.war.AgoWARDeployer;

import java.io.File;

import org.jdom.Document;

class EARModuleDeployer implements Comparable
{
	/**
	 * These codes must match what ModuleDeploymentDescriptor.getType() returns.
	 */
	static final int CONNECTOR = 0;
	static final int EJB = 1;
	static final int WEB = 2;
	static final int JAVA = 3;
	
	/**
	 * Holds -1 until the constructor replaces it with the descriptor's type code.
	 */
	private int m_type = -1;
	
	private ModuleDeploymentDescriptor m_deploymentDescriptor;
	private ModuleDeploymentPlan m_deploymentPlan;
	private Document m_dpDocument;
	private File m_deploymentArchiveFile;
	private String m_deploymentArchiveURI = null;
	private File m_altDDFile;
	private String m_relativePath;
	private AgiDeployInfo m_deployInfo;
	private AgiDeployer m_deployer;
	private String m_userClasspath;
	/**
	 * Sort key; a module with a key sorts before one without.
	 */
	private Integer m_orderKey;

	EARModuleDeployer( ModuleDeploymentDescriptor deploymentDescriptor, ModuleDeploymentPlan deploymentPlan ) throws AgoDeploymentException
	{
		// A descriptor is required, but the plan is optional; without a plan m_dpDocument stays
		// null and is passed on as null.
		if ( null == deploymentDescriptor )
			throw new AgoDeploymentException( EARResources.getString( EARResources.MODULE_DEPLOYER_DD_MISSING ) );

		m_deploymentDescriptor = deploymentDescriptor;
		m_deploymentPlan = deploymentPlan;
		
		if ( null != m_deploymentPlan )
			m_dpDocument = m_deploymentPlan.getDeploymentPlanDocument();

		m_type = m_deploymentDescriptor.getType();
		m_deploymentArchiveFile = m_deploymentDescriptor.getDeploymentArchiveFile();
		m_relativePath = m_deploymentDescriptor.getRelativePath();
		m_deploymentArchiveURI = m_deploymentDescriptor.getDeploymentArchiveName();
		m_altDDFile = m_deploymentDescriptor.getAltDeploymentDescriptorFile();
	}

	/**
	 * Must run after construction and before getDeployer. A type code outside the four constants
	 * leaves m_deployer null.
	 */
	void init( AgiDeployer parentDeployer, AgoEARDeployInfo earDeployInfo, AgiMessageDisplay display ) throws AgoDeploymentException
	{
		int verboseLevel = earDeployInfo.getVerboseLevel();
		boolean overwriteDeployment = earDeployInfo.overwriteDeployment();
		AgiDeploymentTarget target = earDeployInfo.getDeploymentTarget();
		String userClasspath = earDeployInfo.getUserClasspath();

		// Setup deployer based on module type
		if ( m_type == CONNECTOR )
		{
			AgoRARDeployer deployer = new AgoRARDeployer( display, parentDeployer );
			AgoRARDeployInfo deployInfo = new AgoRARDeployInfo( target, m_deploymentArchiveFile, m_relativePath, m_dpDocument, m_altDDFile, userClasspath, verboseLevel, overwriteDeployment, earDeployInfo.skipXMLValidation() );
			deployer.init( deployInfo );
			m_deployer = deployer;
		}
		else if ( m_type == EJB )
		{
			AgoEJBDeployer deployer = new AgoEJBDeployer( display, parentDeployer );
			AgoEJBDeployInfo deployInfo = new AgoEJBDeployInfo( target, m_deploymentArchiveFile, m_relativePath, m_dpDocument, m_altDDFile, userClasspath, verboseLevel, overwriteDeployment, earDeployInfo.skipXMLValidation(), earDeployInfo.skipEJBValidation() );
			// Only EJB modules get the EAR's remote JAR location.
			deployInfo.setRemoteJarName( earDeployInfo.getRemoteJarLocation() );
			deployer.init( deployInfo );
			m_deployer = deployer;
		}
		else if ( m_type == WEB )
		{
			AgoWARDeployer deployer = new AgoWARDeployer( display, parentDeployer );
			AgoWARDeployInfo deployInfo = new AgoWARDeployInfo( target, m_deploymentArchiveFile, m_relativePath, m_dpDocument, m_altDDFile, userClasspath, verboseLevel, overwriteDeployment, earDeployInfo.skipXMLValidation() );
			// Only WAR modules carry the ignore-errors and charset flags and the context root from
			// the descriptor.
			deployInfo.setIgnoreErrors( earDeployInfo.getIgnoreErrors() );
			deployInfo.setSaveTempLocalCharset( earDeployInfo.getSaveTempLocalCharset() );
			deployInfo.setContextRoot( m_deploymentDescriptor.getContextRoot() );
			deployer.init( deployInfo );
			m_deployer = deployer;
		}
		else if ( m_type == JAVA )
		{
			AgoCARDeployer deployer = new AgoCARDeployer( display, parentDeployer );
			AgoCARDeployInfo deployInfo = new AgoCARDeployInfo( target, m_deploymentArchiveFile, m_relativePath, m_dpDocument, m_altDDFile, userClasspath, verboseLevel, overwriteDeployment, earDeployInfo.skipXMLValidation() );
			deployer.init( deployInfo );
			m_deployer = deployer;
		}
	}

	
	AgiDeployer getDeployer()
	{
		return m_deployer;
	}
	
	int getType()
	{
		// Reads the type from the descriptor, which is the same source the constructor used for
		// m_type.
		return m_deploymentDescriptor.getType();
	}

        /**
         * These strings match the module types that AgoEARUndeployer tests in metadata. Any other
         * code returns null.
         */
        String getDeploymentType(){
            String deploymentType=null;
            if( EJB==getType() ) deploymentType = "EarEJBJar";		
            else if( WEB==getType() ) deploymentType = "EarWARJar";
            else if( JAVA==getType() ) deploymentType = "EarCARJar";
            else if( CONNECTOR==getType() ) deploymentType = "EarRARJar";
            return deploymentType;
        }
      
       String getArchiveURI(){
           return m_deploymentArchiveURI;
       }
       
       /**
        * Modules with keys compare by key, so keys 2 and 5 give a negative result. A keyed module
        * comes before an unkeyed one, and two unkeyed modules are equal. Null or another class
        * throws IllegalArgumentException.
        */
       public int compareTo( Object oth )
	{
		if ( null != oth &&
			oth.getClass() == this.getClass())
		{
			EARModuleDeployer other = (EARModuleDeployer)oth;
			if ( null != m_orderKey )
			{
				if ( null != other.m_orderKey )
					return m_orderKey.compareTo( other.m_orderKey );
				else
					return -1;
			}
			else if ( null != other.m_orderKey )
				return 1;
			return 0;
		}

		throw new IllegalArgumentException();
	}
}
