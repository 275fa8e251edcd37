package com.syrorio.srvtools.deploy.ear.validator;

import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.shr.util.FileUtil;
import com.syrorio.shr.util.JarUtil;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.syrorio.srvtools.deploy.DeployUtil;
import com.syrorio.srvtools.deploy.ejb.validator.AgoEJBValidator;
import com.syrorio.srvtools.deploy.ejb.validator.AgoValidatorResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Module class
 */
class Module 
{
	/**
	 * Numeric codes for the module kinds; NA is the default when the plan entry has no known jar
	 * element.
	 */
	private interface ModuleType
	{
		int NA 					= 0;
		int EJB 				= 1;
		int WEB 				= 2;
		int JAVA 				= 3;
		int CONNECTOR			= 4;
	}
	private File									m_baseDirectory 			= null;
	private File									m_explodeDirectory 			= null;
	int												m_type						=	0;	
	File											m_earFile					=	null;
	String											m_deploymentArchiveName		=	null;
	File											m_deploymentArchiveFile		=	null;
	Document										m_ddDocument				=	null;
	//	Root element of DD
	Element											m_ddRootElement				=	null;
	Element											m_dpRootElement				=	null;
	
	String											m_strClassPath				=	null;
	//	Validator to validate this module
	Object											m_validator					=	null;
	// Resource manager for localized messages
	private AgoRsrcMgr								m_ic						=	EARValidatorResources.getIC();
			
	public Element getDDRootElement() 
	{
		return	m_ddRootElement;
	}
	
	public Element getDPRootElement() 
	{
		return	m_dpRootElement;
	}
	
	public File getArchiveFile() 
	{
		return m_deploymentArchiveFile;
	}
	public String getClassPath() 
	{
		return m_strClassPath;
	}
	
	/**
	 * Only EJB modules are validated; the other module types are accepted without being checked.
	 */
	public void startValidate( ClassLoader cl, int verbose)
	{
		switch(m_type)
		{
			case ModuleType.EJB:
				AgoEJBValidator validator = new AgoEJBValidator(	cl,
															  		m_ddDocument,
															  		m_dpRootElement,
															  		null,
															  		m_deploymentArchiveName,
															  		verbose);
				// Validation runs on its own thread so several EJB modules can be checked at once.
				validator.start(); // start validation thread
				m_validator = validator;
				break;
			case ModuleType.WEB:
			case ModuleType.JAVA:
			case ModuleType.CONNECTOR:
			default:		
		}				
	}
	
	public boolean finishValidate(AgiMessageDisplay display)
	{
		boolean ifError=false;
		switch(m_type)
		{
			case ModuleType.EJB:
				{
					AgoEJBValidator validator = (AgoEJBValidator)m_validator;
					try 
					{
						// A thread that is not alive, whether finished or never started, is not
						// joined; its results are still read.
						if(validator.isAlive())
						{
							validator.join();
						}
					}
					catch(InterruptedException ex)
					{
						// If the wait is interrupted, results are still read in the finally block
						// and may be incomplete.
						ex.printStackTrace();
					}					
					finally
					{
						AgoValidatorResult[] results = validator.getValidationResult();					
						if(null != results)
						{
							for (int i=0, size = results.length; i<size; i++)
							{
								ifError |= results[i].hasError();
								String report = results[i].getValidationReport();
								if(null != report)
								{							
									display.displayMessage(report);
								}
							}
						}
						String ex = validator.getExceptionString();
						if( null != ex)
						{
							display.displayMessage(ex);
						}					
					}
				}
				break;
			default:		
		}		
		// True when no result reported an error; non-EJB modules always pass.
		return !ifError;
	}			

	/**
	 * 	Class constructor. This class is a <code>Module</code> class in a
	 * 	EAR. This class assumes the following conditions of the 
	 * 	module:
	 * 		1. Module has a DD
	 * 		2. Module has a DP
	 */
	Module(Element moduleElement, File earBaseDirectory, File explodeDirectory) throws AgoDeploymentException
	{
		//	First, determine module type
		Element jarElement = null;
		String ddName = null;
		
		// The first matching jar element wins, checked in the order war, ejb, car, rar.
		if((jarElement =  moduleElement.getChild("warJar"))!=null)
		{
			m_type = ModuleType.WEB;
			//	Possible DD of web module
			m_deploymentArchiveName = jarElement.getChildTextTrim("warJarName");
			ddName = "WEB-INF/web.xml";
		}
		else if((jarElement =  moduleElement.getChild("ejbJar"))!=null)
		{
			m_type = ModuleType.EJB;
			//	Possible DD of EJB module
			m_deploymentArchiveName = jarElement.getChildTextTrim("ejbJarName");
			ddName = "META-INF/ejb-jar.xml";
		}
		else if((jarElement =  moduleElement.getChild("carJar"))!=null)
		{
			m_type = ModuleType.JAVA;
			//	Possible DD of Java module
			m_deploymentArchiveName = jarElement.getChildTextTrim("carJarName");
			ddName = "META-INF/application-client.xml";
		}
		else if((jarElement =  moduleElement.getChild("rarJar"))!=null)
		{
			m_type = ModuleType.CONNECTOR;
			//	Possible DD of Connector module
			m_deploymentArchiveName = jarElement.getChildTextTrim("rarJarName");
			ddName = "META-INF/ra.xml";
		}

		//	Locate this module JAR under <EAR_base_directory>
		m_deploymentArchiveFile = new File(explodeDirectory, m_deploymentArchiveName);
		// This rejects archive names that escape the exploded EAR, such as names containing "..".
		if (!_isWithin(explodeDirectory, m_deploymentArchiveFile)
			|| !m_deploymentArchiveFile.exists())
		{
			throw new AgoDeploymentException(
					m_ic.buildMessage(
							EARValidatorResources.ERR_MODULE_FILE_NOT_FOUND,
							m_deploymentArchiveFile.getName(),
							null));
		}
		
		//	Explode module jar
		explodeModuleJar(earBaseDirectory);
		
		//	Search for DD
		String altDD = moduleElement.getChildTextTrim("alternateDeplDesc");
		File ddFile = null;
		if(null != altDD)
		{
			//	use alternateDD to find DD.
			ddFile = new File(m_explodeDirectory, altDD);
			// An alternate descriptor must also lie inside the exploded module.
			if(!_isWithin(m_explodeDirectory, ddFile) || !ddFile.exists())
			{
				throw new AgoDeploymentException(
						m_ic.buildMessage(
								EARValidatorResources.ERR_ALTDD_NOT_FOUND,
								altDD,
								null));
			}
		}
		else
		{
			//	fall back to DD within module JAR
			ddFile = new File(m_explodeDirectory, ddName);
			if(!ddFile.exists())
			{
				throw new AgoDeploymentException(
						m_ic.buildMessage(
								EARValidatorResources.ERR_DD_NOT_FOUND,
								ddFile.getName(),
								null));
			}
		}
		// Get document for DD.
		Document ddDocument = DeployUtil.parseXMLFile(ddFile, true);
		if (null == ddDocument)
		{
			throw new AgoDeploymentException(
					m_ic.buildMessage(
							EARValidatorResources.ERR_DD_INVALID,
							ddFile.getName(),
							null));
		}

		//	Note: Module here is an artificial "module" for validation purpose.
		//		EJB validator expects DD document, DP root element and a
		//		deployment archive name plus an exploded base directory of
		//		where to find classes od a EJB
		//	The DP root element is the module's jar element from the EAR level DP
		m_dpRootElement = jarElement;
		m_ddDocument = ddDocument;
		m_ddRootElement = ddDocument.getRootElement();
		m_strClassPath = generateClassPath();
	}
	
	private void explodeModuleJar(File earBaseDirectory) throws AgoDeploymentException
	{
		//	Explode moudle jar so a class loader can be set up
		//	(module JAR file j1.ejb.jar is expanded into <EAR_base_directory>/mods/j1_ejb_jar/arch).
		String relativePath = null;
		// Plan archive names use '/' as the separator whatever the platform is; only the file part
		// is flattened. For example, "ejbs/j1.ejb.jar" becomes "ejbs/j1_ejb_jar".
		if(m_deploymentArchiveName.lastIndexOf("/")!=-1)
		{
			relativePath = m_deploymentArchiveName.substring(0, m_deploymentArchiveName.lastIndexOf("/"));		
		}
		String childArchiveName = null;
		if(null != relativePath)
		{	//	relativePath is something like: connectors or ejbs
			childArchiveName = 
					relativePath + File.separator 
					+ m_deploymentArchiveName.substring((m_deploymentArchiveName.lastIndexOf("/")+1), m_deploymentArchiveName.length()).replace('.','_');
		}
		else
		{
			childArchiveName = m_deploymentArchiveName.replace('.','_');
		}
		String baseDir = earBaseDirectory.getAbsolutePath() 
							 + File.separator + "mods"
							 + File.separator + childArchiveName;
		m_baseDirectory = new File(baseDir);
		m_explodeDirectory = new File(m_baseDirectory, "arch");
		// Checked before unzipping, so a relative path cannot place the module outside mods.
		if (!_isWithin(new File(earBaseDirectory, "mods"), m_baseDirectory))
		{
			throw new AgoDeploymentException(
					m_ic.buildMessage(EARValidatorResources.ERR_UNZIP_FILE,
									  m_deploymentArchiveFile.getName(),
									  m_explodeDirectory.getPath()));
		}
		try 
		{
			JarUtil.unzip(m_deploymentArchiveFile, m_explodeDirectory);
		}
		catch (Exception ex)
		{
			throw new AgoDeploymentException(
					m_ic.buildMessage(EARValidatorResources.ERR_UNZIP_FILE,
									  m_deploymentArchiveFile.getName(),
									  m_explodeDirectory.getPath()),
					ex);
		}						
	}
	
	/**
	 * 	Returns whether the file lies inside the given directory.
	 */
	private static boolean _isWithin(File directory, File file)
	{
		try
		{
			String dirPath = directory.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// The separator is appended so that "/a/bc" is not counted as inside "/a/b".
			String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
			return filePath.equals(dirPath) || filePath.startsWith(prefix);
		}
		catch (IOException e)
		{
			// A path that cannot be resolved is treated as outside.
			return false;
		}
	}

	/**
	 * 	Generate class path for the module according to its type.
	 * 	Only EJB and web modules get a class path; other types get null.
	 */
	private String generateClassPath() 
	{
		String classPath=null;
		switch(m_type)
		{
			case ModuleType.EJB:
				classPath = _generateClassPathEJB();
				break;
			case ModuleType.WEB:
				classPath = _generateClassPathWAR();
				break;
			case ModuleType.JAVA:
			case ModuleType.CONNECTOR:
			default:		
		}				
		
		return classPath;
	}

	/**
	 * 	Generate class path for sources, classes and extracted bean jar file.
	 * 	the class path consisted of three different folders:
	 * 		1. classes directory
	 * 		2. sources directory
	 * 		3. JAR directory which contains the extracted jar file
	 * 	plus the EJB client jar, if the DD names one.
	 */
	private String _generateClassPathEJB() 
	{
		StringBuffer	buf= new StringBuffer();
		//	Append directories under MODULE_BASE_DIRECTORY first
		//	classes
		buf.append(new File(m_baseDirectory,"classes").getAbsolutePath());
		//	sources
		buf.append(File.pathSeparator);
		buf.append(new File(m_baseDirectory,"sources").getAbsolutePath());
		//	extracted bean jar file
		buf.append(File.pathSeparator);
		buf.append(m_explodeDirectory.getAbsolutePath());
		// If there is client-jar element in EJB DD, put it into class path too
		String clientJar = m_ddRootElement.getChildText("ejb-client-jar");
		if( clientJar != null && clientJar.length()>0)
		{
			//	Generate path like this: 
			//	<MODULE_BASE_DIRECTORY> / arch / <client-jar-file-name>
			buf.append(File.pathSeparator);					
			buf.append(m_explodeDirectory.getAbsolutePath());
			buf.append(File.separator);
			buf.append(clientJar);
		}
		return buf.toString();
	}

	private String _generateClassPathWAR() 
	{		
		//	Find directories containing "libraries" - under directory WEB-INF/lib
		ArrayList jarsDir = null;
		//	search jar files under first level folder first
		File webInfLibDir = new File(m_explodeDirectory, "WEB-INF/lib");
		try 
		{
			jarsDir = FileUtil.getFiles(webInfLibDir, "*.jar|*.zip");
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		// If listing fails or the directory is missing, only WEB-INF/classes is used.
		if(null == jarsDir)
		{
			jarsDir = new ArrayList();
		}
		//	Then search classes
		jarsDir.add(new File(m_explodeDirectory, "WEB-INF/classes"));
		
		//	Convert to a class path string.
		StringBuffer	buf= new StringBuffer();
		for(int i=0, count=jarsDir.size(); i<count; i++)
		{
			if(i>0)
			{
				buf.append(File.pathSeparator);
			}
			Object element = jarsDir.get(i);
			if(element instanceof String)
			{
				buf.append((String)element);
			}
			else if(element instanceof File)
			{
				buf.append(((File)element).getAbsolutePath());
			}
		}
		
		return buf.toString();
	}	
}
