/*
 * Checks an EJB jar's deployment descriptor and its deployment plan before deployment, collecting
 * messages rather than stopping at the first problem where it can. A constructor loads or receives
 * the descriptor, the plan's ejbJar element and a class loader. validate, called directly or
 * through run on another thread, then matches the descriptor against the plan and builds one
 * validator per bean, chosen by bean kind. It runs each validator, checks method permissions,
 * container transactions and the exclude list against them, and finally gives each bean its plan
 * entry. Findings tied to no single bean go to m_result, bean findings to each validator's own
 * result.
 */
package com.syrorio.srvtools.deploy.ejb.validator;

import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.Misc;
import com.syrorio.srvtools.deploy.AgiDeployInfo;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.syrorio.srvtools.deploy.DeployClassLoader;
import com.syrorio.srvtools.deploy.DeployUtil;
import com.syrorio.srvtools.deploy.ejb.DeployEJBUtil;
import com.syrorio.srvtools.deploy.ejb.EJBDDConstants;
import com.syrorio.srvtools.deploy.ejb.EJBDPConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Extends Thread so validation can be started in the background; callers then poll
 * getValidationResult, which returns null until the bean map has been built.
 */
public class AgoEJBValidator extends Thread implements EJBDDConstants, EJBDPConstants
{
	private final Element m_ddRootElement;
	/**
	 * Holds the plan's ejbJar child, not the plan document root; validateDeploymentPlan reads its
	 * beansList child.
	 */
	private final Element m_dpRootElement;
	private final ClassLoader m_loader;
	private final String m_jarName;
    /**
     * Set under the m_beans lock once prepBeans has filled the map; getValidationResult and
     * hasError check it under the same lock before iterating.
     */
    private boolean m_ready=false;
    /**
     * Collects findings that belong to no single bean, such as method entries naming an unknown
     * ejb-name; each bean's findings go to that bean's own result.
     */
    private final AgoValidatorResult m_result;
    /**
     * When present, its skipXMLValidation setting decides whether the descriptor is parsed with
     * XML validation.
     */
    private AgiDeployInfo m_deployInfo=null;
    
    /**
     * True when the descriptor's DOCTYPE public ID names the EJB 1.1 DTD; then every CMP entity
     * bean is checked by the 1.1 CMP validator.
     */
    private boolean m_is11DD;
    private final int m_verbose;
    /**
     * Keeps the Throwable caught by validate, so getExceptionString can still report it after a
     * threaded run.
     */
    private Throwable m_ex;

	/**
	 * Maps ejb-name to its BeanValidatorBase; filled by prepBeans and used by every later lookup
	 * by bean name.
	 */
	private HashMap m_beans = new HashMap();
	/**
	 * Interface names gathered from all beans, answered by isRemote and isLocal.
	 */
	private HashSet m_remoteInterfaces = new HashSet();
	private HashSet m_localInterfaces = new HashSet();
        
	/**
	 * Reads everything from files: the jar supplies both the class loader and the descriptor, and
	 * the plan file supplies the ejbJar element; any failure surfaces as AgoDeploymentException
	 * before a validator exists.
	 */
	public AgoEJBValidator(File ejbFile, File dpFile, int verbose, boolean validatePlan)
		throws AgoDeploymentException
	{		
        m_loader = getClassLoader(ejbFile);
        // m_deployInfo is still null at this point, so the descriptor is parsed with XML
        // validation on.
        final Document ddDocument = getDeploymentDescriptor(ejbFile);
        m_ddRootElement = ddDocument.getRootElement();
        m_dpRootElement = getDeploymentPlan(dpFile, validatePlan).getChild("ejbJar");
        m_deployInfo=null;
        m_jarName=ejbFile.getName();
        m_verbose=verbose;
        m_result = new AgoValidatorResult(verbose);
        is11DeploymentDescriptor(ddDocument);       
	}

	/**
	 * Takes an already parsed descriptor, plan element and loader, so nothing is read from disk on
	 * this path.
	 */
	public AgoEJBValidator(ClassLoader loader, Document ddDocument,
                           Element dpRootElement,
                           AgiDeployInfo deployInfo, String jarName, int verbose)
	{
        m_loader=loader;
        m_ddRootElement = ddDocument.getRootElement();
        m_dpRootElement=dpRootElement;
        m_deployInfo=deployInfo;
        m_jarName=jarName;
        m_verbose=verbose;
        m_result = new AgoValidatorResult(verbose);
        is11DeploymentDescriptor(ddDocument);
    }

    /**
     * A missing DOCTYPE or public ID, or one without the EJB 1.1 marker text, leaves m_is11DD
     * false.
     */
    private void is11DeploymentDescriptor(Document ddDocument) {
        final DocType dtd = ddDocument.getDocType();
        final String tid = (null == dtd) ? null : dtd.getPublicID();
        if (null != tid) {
            if (tid.indexOf("DTD Enterprise JavaBeans 1.1")>=0) {
                m_is11DD=true;
            }
        }       
    }

    public String getArchiveName() {
        return m_jarName;
    }

    public boolean verboseOn() {
        return m_verbose>0;
    }
    
    /**
     * Thread entry point, so start() runs the same checks as a direct validate() call.
     */
    public void run() {
        validate();
    }
    
    /**
     * Never throws: any Throwable is printed and stored in m_ex, so callers must check
     * getExceptionString once it returns.
     */
    public void validate()
    {    
        try {
            startValidate();
        } catch (Throwable e) {
            e.printStackTrace();
            m_ex = e;
        }
    }
        
        
	/**
	 * Order matters: prepBeans must fill m_beans before the per-bean, method and plan checks look
	 * validators up by name. An AgoDeploymentException from a method entry without ejb-name stops
	 * all remaining steps.
	 */
	private void startValidate() throws AgoDeploymentException
	{	
		prepBeans();

        // Readiness is set before the per-bean checks run, so a threaded caller may see results
        // that are still being filled.
        synchronized (m_beans) {
            m_ready=true;     
        }
        
        // Runs each bean's own checks in HashMap order, not descriptor order.
        for (Iterator iter = m_beans.values().iterator(); iter.hasNext();) {
            BeanValidatorBase validator = (BeanValidatorBase) iter.next();
            validator.validate();
        }
        
        validateDefinedMethods();
        validateDeploymentPlan();
	}

	/**
	* Tells whether a bean with the given name has been registered.
	*/
	boolean knownBean(String name)
	{
		return (null != m_beans.get(name));
	}

	/**
	 * First matches descriptor beans against plan entries. Then, for each bean, it builds a
	 * BeanValidateInfo with a fresh result, records its interfaces, and picks a validator:
	 * stateless, stateful, BMP entity, CMP entity, and anything else as message-driven.
	 */
	private void prepBeans()
	{
		EJBDeploymentXMLMatcher dm  =
			new EJBDeploymentXMLMatcher(m_ddRootElement, m_dpRootElement, m_result);
			dm.startValidate();
			
		// Every child of enterprise-beans is treated as a bean element, whatever its tag.
		Element beans = m_ddRootElement.getChild("enterprise-beans");
		List list = beans.getChildren();
		int size = list.size();

		for (int i=0 ; i<size ; i++)
		{
			Element bean = (Element)list.get(i);
        	// A separate result per bean lets each bean's report be printed on its own, at the
        	// same verbosity.
        	AgoValidatorResult result=new AgoValidatorResult(m_verbose);
			BeanValidateInfo info = new BeanValidateInfo(this, bean, m_loader, result);
			addToRemote(info.getRemoteInterfaces());
			addToLocal(info.getLocalInterfaces());

			BeanValidatorBase validator=null;
			if (info.isSLSBean())
				validator = new SLSBeanValidator(info, result);			
			else
			if (info.isSFSBean())				
				validator = new SBeanValidator(info, result);												
			else
			if (info.isBMPEBean())
				validator = new BMPEBeanValidator(info, result);
			else
			if (info.isCMPEBean())
			{				
				// A 1.1 DTD forces the 1.1 CMP checker; otherwise cmp-version text "1.x" selects
				// it, and any other value or none selects the 2.x checker. For example,
				// cmp-version "2.x" or no cmp-version gives CMPEBeanValidator.
				if (m_is11DD)
				{					
					validator = new CMP11EBeanValidator(info, result);				
				}
				else
				{				
					// check for ejb spec version
					String version = bean.getChildTextTrim("cmp-version");

					if ((null != version) && (version.equals("1.x")))
					validator = new CMP11EBeanValidator(info, result);				
				else
					validator = new CMPEBeanValidator(info, result);
				}
			}
			else
				validator = new MDBeanValidator(info, result);

			// With a duplicate bean name the later validator replaces the earlier one in the map,
			// so the earlier one's result no longer appears in getValidationResult or hasError.
			m_beans.put(info.getBeanName(), validator);
			validator.validateDeploymentDescriptor(bean);
		}
	}

	/**
	 * The assembly-descriptor checks run in order: permissions, transactions, then the exclude
	 * list.
	 */
	private void validateDefinedMethods() throws AgoDeploymentException
	{		
		validateMethodPermission();
		validateContainerTransaction();
		validateExcludeList();
	}

	/**
	 * Gives each beansList entry to the validator of the bean it names; entries naming a bean
	 * absent from the descriptor are skipped silently, and a plan without beansList skips the
	 * whole step.
	 */
	private void validateDeploymentPlan()
	{
		Element beansList = m_dpRootElement.getChild("beansList");
		if (null == beansList) return;

		List list = beansList.getChildren();
		int size = list.size();
		for (int i=0 ; i<size ; i++)
		{
			Element element = (Element)list.get(i);
			Element bean = element.getChild("bean");
			String name = bean.getChildTextTrim("beanName");
			BeanValidatorBase validator = (BeanValidatorBase)m_beans.get(name);
			if (null == validator) continue;
			validator.validateDeploymentPlan(element);
		}
	}	

	/**
	 * Each method-permission element's method entries are checked exactly like the exclude list's.
	 */
	private void validateMethodPermission() throws AgoDeploymentException
	{
		Element assemblyDesc = m_ddRootElement.getChild("assembly-descriptor");
		if (null == assemblyDesc) return;

		List permission = assemblyDesc.getChildren("method-permission");
		int size = permission.size();
		for (int i=0 ; i<size ; i++)
		{
			validateMethodSettable((Element)permission.get(i));
		} 
	}

	private void validateContainerTransaction() throws AgoDeploymentException
	{
		Element assemblyDesc = m_ddRootElement.getChild("assembly-descriptor");
		if (null == assemblyDesc) return;

		List txn = assemblyDesc.getChildren("container-transaction");
		int size = txn.size();
		for (int i=0 ; i<size ; i++)
		{
			validateContainerTransaction((Element)txn.get(i));
		} 
	}
	/**
	 * For each method entry, a missing ejb-name aborts the whole validation with an exception, an
	 * unknown bean only adds a warning to m_result, and method-name "*" is skipped. Otherwise the
	 * trimmed parameter types and the trans-attribute go to that bean's validator.
	 */
	private void validateContainerTransaction(Element txn) throws AgoDeploymentException
	{
		String txnType = txn.getChildTextTrim("trans-attribute");

		List list = txn.getChildren("method");
		int size = list.size();
		for (int i=0 ; i<size ; i++)
		{
			Element method = (Element)list.get(i);
			String ejbName = method.getChildTextTrim("ejb-name");
			if (null == ejbName)
			{
				DeployEJBUtil.dumpElement(txn);
				throwDeploymentEx(43, "ejb-name", "method");
			}

			BeanValidatorBase validator = (BeanValidatorBase)m_beans.get(ejbName);
			if (null == validator)
			{
				m_result.handleWarningMessage(null, txn, ValidatorRsrc.UNKNOWN_BEAN_ERR, ejbName, 
					"method "+method.getName());
				continue;
			}

			String methodName = method.getChildTextTrim("method-name");
			// A wildcard covers all methods, so there is no single method to check.
			if (methodName.equals("*")) continue;
			String intf = method.getChildTextTrim("method-intf");

			Element element = method.getChild("method-params");
			// null and zero-length differ: params is null when method-params is absent, and an
			// empty array when it is present with no method-param.
			String []params=null;
			if (null != element)
			{	
				List paramList = element.getChildren("method-param");
				int sz = paramList.size();
				params = new String[sz];
				for (int j=0 ; j<sz ; j++)
				{
					Element param = (Element)paramList.get(j);
					params[j] = param.getTextTrim(); 
				}
			}

			validator.validateTransactionAttr(m_result,
				methodName, params, intf, txnType);
		}
	}

	private void validateExcludeList() throws AgoDeploymentException
	{
		Element assemblyDesc = m_ddRootElement.getChild("assembly-descriptor");
		if (null == assemblyDesc) return;
		Element exclude = assemblyDesc.getChild("exclude-list");
		if (null == exclude) return;
		validateMethodSettable(exclude);
	}
	/**
	 * Same lookup and parameter handling as the transaction check, but calls the bean's
	 * validateMethodSettable without a transaction attribute; shared by method-permission and
	 * exclude-list.
	 */
	private void validateMethodSettable(Element element)
		throws AgoDeploymentException
	{
		List list = element.getChildren("method");
		int size = list.size();
		for (int i=0 ; i<size ; i++)
		{
			Element method = (Element)list.get(i);
			String ejbName = method.getChildTextTrim("ejb-name");
			if (null == ejbName)
			{
				DeployEJBUtil.dumpElement(method);
				throwDeploymentEx(43, "ejb-name", "method");
			}

			BeanValidatorBase validator = (BeanValidatorBase)m_beans.get(ejbName);
			if (null == validator)
			{
				// The warning is tied to the enclosing permission or exclude-list element rather
				// than to the method entry.
				m_result.handleWarningMessage(null, element, ValidatorRsrc.UNKNOWN_BEAN_ERR, ejbName, 
					"method "+method.getName());
				continue;
			}

			String methodName = method.getChildTextTrim("method-name");
			if (methodName.equals("*")) continue;
			String intf = method.getChildTextTrim("method-intf");

			Element paramElement = method.getChild("method-params");
			String []params=null;
			if (null != paramElement)
			{	
				List paramList = paramElement.getChildren("method-param");
				int sz = paramList.size();
				params = new String[sz];
				for (int j=0 ; j<sz ; j++)
				{
					Element param = (Element)paramList.get(j);
					params[j] = param.getTextTrim(); 
				}
			}

			validator.validateMethodSettable(m_result,
				methodName, params, intf);
		}
	}
        

    /**
     * Returns null until prepBeans has finished. Otherwise slot 0 holds m_result and the following
     * slots hold each bean's result in map order; for example, two beans give an array of length
     * 3.
     */
    public AgoValidatorResult[] getValidationResult() {
        synchronized (m_beans) {
            if (!m_ready) {
                return null;
            }
        }
        final int size=m_beans.size();
        AgoValidatorResult[] result=new AgoValidatorResult[size+1];
        result[0]=m_result;
        final Object[] validators=m_beans.values().toArray();
        for (int i=0; i<size; i++) {
            result[i+1]=((BeanValidatorBase)validators[i]).getResult();
        }
        return result;
    }

    /**
     * m_result errors count even before the beans are ready; after that, an error in any bean
     * result makes this true. Warnings never do.
     */
    public boolean hasError() {

        if (m_result.hasError()) {
            return true;
        }
        synchronized (m_beans) {
            if (!m_ready) {
                return false;
            }
        }
                
        for (Iterator iter = m_beans.values().iterator(); iter.hasNext();) {
            BeanValidatorBase validator = (BeanValidatorBase) iter.next();
            if (validator.getResult().hasError()) {
                    return true;
            }
        }
        return false;
    }

    /**
     * Full stack trace of the Throwable caught by validate, or null if validation ran without one.
     */
    public String getExceptionString() {
        if (null==m_ex) {
            return null;
        }
        return Misc.getStackTrace(m_ex);
    }

	/**
	 * Null arrays and null entries are ignored, and the set keeps one copy of each name.
	 */
	private void addToRemote(String []iface)
	{
		if (null == iface) return;
		int size = iface.length;
		for (int i=0 ; i<size ; i++)
		{
			if (null != iface[i])
				m_remoteInterfaces.add(iface[i]);
		} 
	}

	private void addToLocal(String []iface)
	{
		if (null == iface) return;
		int size = iface.length;
		for (int i=0 ; i<size ; i++)
		{
			if (null != iface[i])
				m_localInterfaces.add(iface[i]);
		} 
	}
	
    boolean isRemote(String iface)
    {
    	return m_remoteInterfaces.contains(iface);
    }
    
    boolean isLocal(String iface)
    {
    	return m_localInterfaces.contains(iface);
    }
        

    /**
     * Advances jin to the entry called name and returns the same stream positioned at it, or null
     * once the entries run out.
     */
    private InputStream getJarInputStream(JarInputStream jin, String name)
		throws IOException
    {		
		JarEntry jentry = null;
		while (null != (jentry = jin.getNextJarEntry()))
		{    		
			String entryname = jentry.getName();    

			if (name.equals(entryname))
				return jin;
		} 
		
    	return null;
    }   

    /**
     * Builds a loader over the single jar file URL; any failure becomes an AgoDeploymentException
     * carrying only the message.
     */
    private ClassLoader getClassLoader(File file) throws AgoDeploymentException
	{
        try {
            URL url = new URL("file:"+file.getAbsolutePath());

            URL []urls = new URL[1];
            urls[0]=url;

            return new DeployClassLoader(urls);
        } catch (Exception ex) {
            if (verboseOn()) {
				ex.printStackTrace();
            }
            throw new AgoDeploymentException(ex.getMessage());
        } 
    } 


    /**
     * Streams through the jar entries and parses the first META-INF/ejb-jar.xml. The finally block
     * closes the stream even on return, so parsing must finish inside the loop; a jar without that
     * entry ends in AgoDeploymentException.
     */
    private Document getDeploymentDescriptor(File file) throws AgoDeploymentException
    {
        JarInputStream jis=null;
		try {
            jis = new JarInputStream(new FileInputStream(file));
			// scan the entries until the deployment descriptor is found
			JarEntry jentry = null;
			while (null != (jentry = jis.getNextJarEntry())) {
				String entryname = jentry.getName();            
				if ("META-INF/ejb-jar.xml".equals(entryname)) {
					// XML validation is skipped only when deploy info asks for it; with no deploy
					// info it stays on.
					return DeployUtil.parseXMLStream(jis, (m_deployInfo == null ? true : !m_deployInfo.skipXMLValidation()));
				}
			}
			throwDeploymentEx(ValidatorRsrc.MISSING_ERR, "ejb-jar.xml", file.getName());
			return null;
		} catch (Exception ex) {
			if (verboseOn())  {
				ex.printStackTrace();
			}
			throw new AgoDeploymentException(ex.getMessage());
        } finally {
            try {
                if (null!=jis) {
                    jis.close();
                }
            } catch (IOException x) {
                if (verboseOn()) {
                    x.printStackTrace();
                }
            }
        }
    }
    
	/**
	 * A null parse result is reported as a missing plan file.
	 */
	private Element getDeploymentPlan(File dpFile, boolean validate) throws AgoDeploymentException
	{
		 Document document = DeployUtil.parseXMLFile(dpFile, validate);
		if (null == document)
		{
			throwDeploymentEx(ValidatorRsrc.MISSING_FILE_ERR, dpFile.getName(), null);
		}		

		 return document.getRootElement();
	}   	       
    
    
	/**
	 * Checks that both files exist, then builds a validator and runs it on the calling thread;
	 * missing files or construction errors are shown through display and return false. Otherwise
	 * every non-null report is displayed, and the result is true only if validate caught nothing
	 * and no result holds an error, so warnings still pass.
	 */
	public static boolean validate(AgiMessageDisplay display, File ejbFile, File dpFile, int verbose, boolean validatePlan)
		throws AgoDeploymentException
	{
        AgoEJBValidator validator=null;
		try {		
            if (!ejbFile.exists()) {
                throwDeploymentEx(ValidatorRsrc.MISSING_FILE_ERR, "ejb jar", null);
            }

            if (!dpFile.exists()) {
                throwDeploymentEx(ValidatorRsrc.MISSING_FILE_ERR, "deployment plan xml", null);
            }

            validator = new AgoEJBValidator(ejbFile, dpFile, verbose, validatePlan);
            validator.validate();
        } catch (Exception ex) {
            display.displayError(ex);
		} finally {
            // The return inside finally decides the outcome; validator is null only when a file
            // was missing or construction failed.
            if (null!=validator) {
                AgoValidatorResult[] results=validator.getValidationResult();
                if (null!=results) {
                    for (int i = 0, size=results.length; i < size; i++) {
                        String s=results[i].getValidationReport();
                        if (null!=s) {
                            display.displayMessage(s);
                        }
                    }
                }
                String str=validator.getExceptionString();
                if (null!=str) {
                    display.displayError(str);
                    return false;
                }
                if (validator.hasError()) {
                    return false;
                }
                return true;
            }
            return false;
		}
	}


    /**
     * Always throws; the void return type lets callers follow it with a return that is never
     * reached.
     */
    public static void throwDeploymentEx(int rsrcid) throws AgoDeploymentException {
        throw new AgoDeploymentException(ValidatorRsrc.getIC().getString(rsrcid));
    }

    public static void throwDeploymentEx(int rsrcid, String arg1, String arg2) throws AgoDeploymentException {
        throw new AgoDeploymentException(ValidatorRsrc.getIC().buildMessage(rsrcid, arg1, arg2));
    }

    
}
