package com.syrorio.srvtools.deploy.ear.validator;

import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.shr.util.CompileCache;
import com.syrorio.shr.util.FileUtil;
import com.syrorio.shr.util.JarUtil;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.syrorio.srvtools.deploy.DeployUtil;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class AgoEARValidator 
{
	// verbose level
	private int									m_verbose					=	0;	
	//	Display for message display
	private AgiMessageDisplay 					m_display					= null;
	// Resource manager for localized messages
	private AgoRsrcMgr							m_ic						=	EARValidatorResources.getIC();
	
	private File								m_earFile					=	null;
	private File								m_dpFile					=	null;
	//	Temp directory, destination directory to explode EAR file
	private File								m_baseDirectory 			= 	null;
	private File								m_explodeDirectory 			= 	null;
	//	Root element of EAR deployment plan	
	private Element								m_ddRootElement				=	null;
	private Element								m_dpRootElement				=	null;
	//	List of modules
	private ArrayList							m_modules					=	new ArrayList();
	//	List of uses jars
	private ArrayList							m_usesJarsFiles				=	new ArrayList();	
	

	/**
	 * 	Display message according to verbose leve
	 */
	private void _displayMessage(String message, int verboseLevel) 
	{
		// Messages are shown only when the configured verbose level is at least the requested
		// level, so level 99 output appears only at -v 99 or higher.
		if(m_verbose<verboseLevel)
		{
			return;
		}
		m_display.displayMessage(message);
	}

	/**
	 * 	Extracts EAR file to directory.
	 */
	private void extractEAR(URL deploymentURL) throws AgoDeploymentException
	{
		_displayMessage("[" + m_earFile.getName() + "] Extract EAR.", 3);
		CompileCache compileCache = new CompileCache(deploymentURL, null);
		//	explode ear into temp directory
		String baseDir = m_earFile.getName().replace('.', '_');		
		// use shorter names for path names
		if(baseDir.length()>30)
		{
			// Long names are replaced by "Z" plus the name's hash to keep paths short; the hash
			// can be negative, giving a name like "Z-12345".
			baseDir = "Z" + Integer.toString(baseDir.hashCode());
		}
		// The temp directory string is concatenated directly with the name, so it must already end
		// with a separator.
		m_baseDirectory = new File(compileCache.getTempDirectory() + baseDir);
		m_explodeDirectory = new File(m_baseDirectory, "arch");
		// Any leftover tree from an earlier run is removed first so stale modules and jars are not
		// picked up.
		if (m_baseDirectory.exists())
		{
			FileUtil.rm(m_baseDirectory);
		}
		m_explodeDirectory.mkdirs();
		try
		{
			JarUtil.unzip(m_earFile, m_explodeDirectory);
		}
		catch (Exception ex)
		{
			throw new AgoDeploymentException(
					m_ic.buildMessage(EARValidatorResources.ERR_UNZIP_FILE,
									  m_earFile.getName(),
									  m_explodeDirectory.getPath()),
					ex);
		}
	}

	/**
	 * 	Builds the class path from all modules and uses jars, then creates
	 * 	a common classloader
	 */
	private ClassLoader setEARClassLoader() throws Exception
	{
		_displayMessage("[" + m_earFile.getName() + "] Set EAR ClassLoader.", 3);
		StringBuffer bufClassPath=new StringBuffer();
		//	Add class path for all modules
		for (int i=0; i<m_modules.size(); i++)
		{
			Module module = (Module)m_modules.get(i);
			String strModuleClassPath = module.getClassPath();
			if(strModuleClassPath!=null)
			{				
				// Each entry is preceded by a separator, so the string starts with one; the parser
				// skips empty segments.
				bufClassPath.append(File.pathSeparator);
				bufClassPath.append(strModuleClassPath);
			}
		}
		//	Add all uses JARs
		for (int i=0; i<m_usesJarsFiles.size(); i++)
		{
			File jarFile = (File)m_usesJarsFiles.get(i);
			if(jarFile != null)
			{				
				bufClassPath.append(File.pathSeparator);
				bufClassPath.append(jarFile.getAbsolutePath());
			}
		}
		String strClassPath = bufClassPath.toString();
		_displayMessage("[" + m_earFile.getName() + "] "
				+ "EAR ClassLoader has the following class path: " 
				+ strClassPath, 99);
		ArrayList listURL = _convertClassPathToURLList(bufClassPath.toString());
		URL[] urls = (URL[]) listURL.toArray(new URL[listURL.size()]);
		// The loader gets no explicit parent, so the system class loader is its parent.
		return new URLClassLoader(urls);
	}

	/**
	 * 	Converts class path in a String into an ArrayList where each
	 * 	element is a converted URL of a path inside class path string.
	 */
	private ArrayList _convertClassPathToURLList(String strClassPath) throws Exception
	{
		//	Loop through string, extracting each path and convert to 
		//	a URL entry in the URL list (ArrayList)
		ArrayList 	list=new ArrayList();
		String		work=strClassPath;
		int 		sep=-1;
		
		// Empty segments, from a leading or doubled separator, are skipped instead of becoming
		// URLs.
		while ( (sep = work.indexOf(File.pathSeparatorChar)) != -1)
		{
			if (0 == sep)
			{
				work = work.substring(1);
				continue;
			}
			_addPathToURLList( list,
							   work.substring(0, sep));
			work = work.substring(sep+1);
		}
		
		// This adds the final segment, which has no separator after it.
		if (null != work && work.length() > 0)
		{
			_addPathToURLList(list, work);
		}
		return list;
	}
	
	private void _addPathToURLList(List list, String path) throws Exception
	{
		//	Check to see if need to add a slash "/"
		if(!(path.endsWith("/") || path.endsWith("\\") || 
		     path.endsWith(".jar") || path.endsWith(".zip")) )
		{
			File f = new File(path);
			if(f.isDirectory())
			{
				path = path + File.separator;
			}
		}		
		// The path is put into the URL unescaped, so spaces and '#' are kept as they are.
		list.add(new URL("file:" + path));
	}	

	/**
	 * 	Constructor for EAR validator
	 */	
	public AgoEARValidator(	AgiMessageDisplay display,
							File earFile,
							File dpFile,
							int verboseLevel ) 
	{
		m_display = display;
		m_verbose = verboseLevel;
		m_earFile = earFile; 
		m_dpFile = dpFile;
	}

	
	/**
	 * 	Waits for EAR validation to finished and shows the result.
	 */												  						  			
	public boolean finishValidate(  ) {
		_displayMessage("[" + m_earFile.getName() + "] EAR validation is finishing.", 3);
		boolean ifPass=true;
		//	Loop through modules, wait for validation to finish
		for(int i=0; i<m_modules.size(); i++)
		{
			Module module = (Module)m_modules.get(i);
			// Every module is joined even after a failure, so all reports are shown.
			ifPass &= module.finishValidate(m_display);
		}		
		return ifPass;
	}
	
	/**
	 * 	This method does the following:
	 * 		1. Extract EAR file.
	 * 		2. Parse EAR deployment plan and generate a module list.
	 * 		3. Call EJB validator, or WAR, or other validator accordingly.
	 */												  						  			
	public void startValidate(  ) throws Exception
	{
		_displayMessage("[" + m_earFile.getName() + "] EAR validation Begins.", 3);
		// This URL is passed only to CompileCache to locate a temp directory; it is never opened
		// here.
		URL deploymentURL = new URL("http://validation/Validate");
		extractEAR(deploymentURL);
		_displayMessage("[" + m_earFile.getName() + "] Parsing EAR DP.", 3);
		//	Parsing deployment plan
		if (null == m_dpFile)
		{
			// Without an explicit plan file, the plan is read from inside the exploded EAR, so
			// extraction must happen first.
			m_dpFile = new File(m_explodeDirectory, "META-INF/appserver.xml");
		}
		if (!(m_dpFile.exists()))
		{
			throw new AgoDeploymentException(
					m_ic.buildMessage(EARValidatorResources.ERR_DP_NOT_FOUND,
							  		  m_dpFile.getPath(),
							  		  null));
		}
		Document dpDocument = DeployUtil.parseXMLFile(m_dpFile, true);
		if (null == dpDocument)
		{
			throw new AgoDeploymentException(m_ic.buildMessage(EARValidatorResources.ERR_DP_INVALID,
							  								   m_dpFile.getPath(),
							  								   null));
		}

		//	Get module list
		m_dpRootElement = dpDocument.getRootElement();
		// A plan without an earJar element fails here with a NullPointerException rather than a
		// deployment error.
		Element moduleListElement = m_dpRootElement.getChild("earJar").getChild("moduleList");

		_displayMessage("[" + m_earFile.getName() + "] Generate module list.", 3);
		List moduleElements = DeployUtil.getElementChildrenAsList(moduleListElement, "module");

		//	And we need a modules list for class loader of whole EAR
		List earJars = new ArrayList();
		for (int i=0; i<moduleElements.size(); i++)
		{
			//	Create module instance
			Module module = new Module((Element)moduleElements.get(i), m_baseDirectory, m_explodeDirectory);
			m_modules.add(module);
			// Module archive files are collected so they can be removed from the shared jar list
			// below.
			earJars.add(module.getArchiveFile());
		}
		
		_displayMessage("[" + m_earFile.getName() + "] Build uses jar list.", 3);
		//	Find all common jar files under <EAR_base_directory>/arch
		ArrayList commonJarFiles = null;
		commonJarFiles = FileUtil.getFiles(m_explodeDirectory, "*.jar|*.zip");
		if (null != commonJarFiles && !commonJarFiles.isEmpty())
		{
			//	Make sure there is no modules in this list
			commonJarFiles.removeAll(earJars);

			//	then add them into m_usesJarsFiles
			for (int i=0; i<commonJarFiles.size(); i++)
			{
				File jarFile = (File)commonJarFiles.get(i);
				m_usesJarsFiles.add(jarFile);
			}
		}
		
		//	Set EAR level ClassLoader
		ClassLoader cl = setEARClassLoader();

		_displayMessage("[" + m_earFile.getName() + "] Begin module validation.", 3);
		for (int i=0; i<m_modules.size(); i++)
		{
			//	Call module validator
			Module module = (Module)m_modules.get(i);
			// EJB modules start a validation thread here; finishValidate must be called afterwards
			// to join those threads and gather their results.
			module.startValidate( cl, m_verbose);
		}						
	}	
}
