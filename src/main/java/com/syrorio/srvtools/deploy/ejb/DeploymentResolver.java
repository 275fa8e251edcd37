package com.syrorio.srvtools.deploy.ejb;

import com.syrorio.srvtools.deploy.AgiDeployInfo;
import com.syrorio.srvtools.deploy.AgoDeploymentException;

import org.jdom.Document;
import org.jdom.Element;

/**
 * DeploymentResolver is the base class for classes that resolve elements
 * of the deployment.xml.
 */
public abstract class DeploymentResolver
{
	/**
	 *  Root Element of the deployment.xml document to resolve.
	 */
	protected Element  m_dpRootElement;
	
	/**
	 * Document for deployment descriptor
	 */
	protected Document m_ddDocument;
	
	/**
	 * ClassLoader that can load the ejb implementation classes.
	 */
	protected ClassLoader m_loader;
	
	/**
	 * Storage for verbosity level.
	 */
	protected int m_verbose;
	
	/**
	 * Initialize the classes needed for the deployment resolver.
	 * @param ddDocument         the deployment descriptor as a jdom document
	 * @param dpRootElement      the deployment.xml as a jdom root element
	 * @param loader             a classloader to resolve classes
	 * @param verbose            integer indicating level of verbosity
	 */
	public void init(Document ddDocument, Element dpRootElement,
					 ClassLoader loader, int verbose)
		throws AgoDeploymentException
	{
		// The document and root element are required, but the loader may be null.
		if(null == ddDocument || null == dpRootElement)
		{
			throw new IllegalArgumentException();
		}
		m_ddDocument = ddDocument;
		m_dpRootElement = dpRootElement;
		m_loader = loader;
		m_verbose = verbose;
		
		// process() runs only after all fields are assigned, so subclasses can rely on them being
		// set.
		process();	
	}

	/**
	 * Determine if the verbose level is set
	 * @param level integer indicating level of verbosity
	 * @return true if verbose level is set, false otherwise
	 */
	protected boolean deployDebug(int level)
	{
		// A level counts as on when the verbosity is at least that level; with verbosity 0,
		// deployDebug(AgiDeployInfo.VERBOSE_LOW) is false.
		return m_verbose >= level;
	}
	
	/**
	 * Perform the specific task.  Implemented in derived classes.
	 */
	protected abstract void process() throws AgoDeploymentException;
}
