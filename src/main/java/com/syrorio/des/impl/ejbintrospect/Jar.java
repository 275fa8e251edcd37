package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.des.impl.deploy.DeplHelper;
import com.syrorio.des.impl.ejbvalidator.Resources;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoCmdLine;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataTypeEnumeration;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.resourceloader.JarResourceRetriever;
import com.syrorio.shr.resourceloader.MultiSrcResourceRetriever;
import com.syrorio.shr.resourceloader.PvClassLoader;
import com.syrorio.shr.resourceloader.PvJarMDCache;
import com.syrorio.shr.resourceloader.PvResourceRetrieverCache;
import com.syrorio.shr.util.ErrorDesc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class represents the main access point to the EJB object model.
 * <p>
 * An instance can be constructed based on a jar file (represented by a
 * <code>file:</code> URL) or on saved jar metadata.
 * The state of the jar, including its EJB deployment descriptor, is kept
 * in an <code>AgMetaData</code> structure.
 */
public class Jar implements Cloneable {
    private EJBClassCache         m_cache;
    private EJBDeploymentDesc    m_desc;
    private String               m_name;
    private AgMetaData            m_meta;
    private URL                m_webbaseURL;
    private JarResourceRetriever m_jarRet;
    
    /***
     * Indicates what stage an ejb component is in.
     **/
    public static final int DESIGN_STAGE = 0;
    public static final int ASSEMBLY_STAGE = 1;
    public static final int DEPLOY_STAGE = 2;
    
    private static final String m_defaultXML
        = "<!DOCTYPE ejb-jar PUBLIC \"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 1.1//EN\" \"http://java.sun.com/j2ee/dtds/ejb-jar_1_1.dtd\">" +
          "<ejb-jar>\n" +
            "\t<enterprise-beans>\n" +
            "\t</enterprise-beans>\n" +
          "</ejb-jar>\n";
    
    /****
     * Constructs a Jar object from the given URL and parses the given XML.  If
     * xmlReader is non-null, xmlReader is assumed to provide the deployment descriptor
     * for the jar.  Any errors encountered while parsing will be reported in
     * msgs.
     * This method is private; use fromFile() or fromMetaData() instead.
     * @param jarURL the URL to the jar file.
     * @param webbaseURL The webbase that the jar is in.
     * @param jarRet the JarResourceRetriever for the jar.
     * @param loader the classloader for the jar.
     * @param xmlReader a Reader on a deployment descriptor, or null if unknown.
     * @param isNewDeployment Is the ejb-jar.xml in use something new for this
     *        EJB?
     * @param jarMeta the EJBJar metadata for the jar.
     * @param msgs a Vector in which to record ErrorDescs.
     * @see #fromFile(String, URL, String[], Vector)
     * @see #fromMetaData(URL, String[], boolean, Vector)
     */
    private Jar(URL             jarURL,
                URL             webbaseURL,
                JarResourceRetriever  jarRet,
                PvClassLoader    loader,
                Reader        xmlReader,
                boolean     isNewDeployment,
                AgMetaData         jarMeta,
                Vector                msgs) {
        
        // The jar name comes from the URL and is the name used in error messages for this Jar.
        init(AgoURLHelper.getUrlName(jarURL), webbaseURL,
             jarRet, loader, xmlReader, isNewDeployment, jarMeta, msgs);
    }
    
    /***
     * Constructs a Jar object with default XML, or no XML at all if it is not an EJB jar.
     * @param webbaseURL The webbase that the jar is in.
     * @param isEJBJar Is the jar an EJB jar?
     * @param loader The component class loader for the jar
     * @param isNewDeployment Is the ejb-jar.xml in use something new for this
     *        EJB?
     * @param statusList a Vector in which to record ErrorDescs.
     */
    public Jar(URL           webbaseURL,
               boolean         isEJBJar,
               PvClassLoader loader,
               boolean       isNewDeployment,
               Vector          statusList) {
        StringReader xmlInput;
        AgMetaData            jarMeta;
        
        if (isEJBJar) {
            // An EJB jar starts from the default descriptor with an empty enterprise-beans
            // section, so isEJBJar() is true once init parses it.
            xmlInput = new StringReader(m_defaultXML);
            jarMeta = new AgMetaData("EJBJar");
        } else {
            // With no reader init creates no descriptor, so the Jar reports itself as a plain jar
            // and its metadata type becomes "Jar".
            xmlInput = null;
            jarMeta = new AgMetaData("Jar");
        }
       
        // No jar name or retriever is known here, so error messages from init carry a null name
        // and any ejb-client-jar is added against a null jar retriever.
        init(null, webbaseURL, null, loader, xmlInput, isNewDeployment,
             jarMeta, statusList);
    }
    
    /*****
     * Create a Jar from a local jar file.
     * Errors will be reported in statusList.
     * @param jarFileName the filename of the jar.
     * @param webbaseURL the URL of the webbase.
     * @param additionalJars additional jars (web relative) that should be examined in
     *        building a closure of the jar classloader
     * @param statusList a Vector in which to record any reported errors.
     * @return the Jar, or null if it could not be constructed.
     * @see #fromFile(File, URL, String[], Vector)
     * @see #fromFile(URL, URL, String[], Vector)
     * @see #fromMetaData(URL, String[], boolean, Vector)
     */
    public static Jar fromFile(String         jarFileName,
                               URL            webbaseURL,
                               String[]     additionalJars,
                               Vector            statusList) 
                                       throws AgoException,
                                              IOException,
                                              MalformedMetaDataException {
        File jarFile = new File(jarFileName);
        
        return fromFile(jarFile, webbaseURL, additionalJars, statusList);
    }
    
    /*****
     * Create a Jar from a local jar file.
     * Errors will be reported in statusList.
     * @param jarFile the jar.
     * @param webbaseURL the URL of the webbase.
     * @param additionalJars additional jars (web relative) that should be examined in
     *        building a closure of the jar classloader
     * @param statusList a Vector in which to record any reported errors.
     * @return the Jar, or null if it could not be constructed.
     * @see #fromFile(String, URL, String[], Vector)
     * @see #fromFile(URL, URL, String[], Vector)
     * @see #fromMetaData(URL, String[], boolean, Vector)
     */
    public static Jar fromFile(File        jarFile,
                               URL         webbaseURL,
                               String[]     additionalJars,
                               Vector          statusList)
                                       throws AgoException,
                                              IOException,
                                              MalformedMetaDataException {
        URL jarURL = AGC.buildUrlFromFile(jarFile);
        return fromFile(jarURL, webbaseURL, additionalJars, statusList);
    }
    
    /*****
     * Create a Jar from a local jar file.
     * Errors will be reported in statusList.
     * @param jarFileURL must be a <code>file:</code> URL.
     * @param webbaseURL the URL of the webbase.
     * @param additionalJars additional jars (web relative) that should be examined in
     *        building a closure of the jar classloader
     * @param statusList a Vector in which to record any reported errors.
     * @return the Jar, or null if it could not be constructed.
     * @see #fromFile(File, URL, String[], Vector)
     * @see #fromFile(String, URL, String[], Vector)
     * @see #fromMetaData(URL, String[], boolean, Vector)
     */
     public static Jar fromFile(URL              jarFileURL,
                                URL               webbaseURL, 
                                String[]        additionalJars,
                                Vector                statusList)   
                                     throws AgoException, IOException, MalformedMetaDataException {
     
        InputStreamReader xmlInput = null;
        
        try {
            JarResourceRetriever  jarRet = PvResourceRetrieverCache.getJarResourceRetriever(jarFileURL);
            MultiSrcResourceRetriever closureRetriever = jarRet.getClosureRetriever(null, webbaseURL);
            
            // The jar itself and the additional web-relative jars are added to the closure, so the
            // loader below can resolve classes that the jar refers to in its companion jars.
            closureRetriever.add(jarRet, null, webbaseURL, additionalJars, true);
            
            // The root class loader is obtained first, so that it exists before a child loader is
            // created from it.
            PvClassLoader.getClassLoader();
            PvClassLoader loader = PvClassLoader.createChildLoader(closureRetriever);
            
            // The descriptor is read through the class loader, so it may come from any jar in the
            // closure that has META-INF/ejb-jar.xml. A null reader means no descriptor was found
            // and the Jar is built as a plain jar.
            xmlInput = extractDescriptor(loader);
            Jar jar = null;
            try {
                
                AgMetaData agmJar = new AgMetaData("EJBJar");
                
                // The metadata always starts as "EJBJar", but init resets the type to "Jar" if no
                // descriptor was parsed.
                jar = new Jar(jarFileURL, webbaseURL, jarRet, loader, xmlInput, true /* new deployment */, agmJar, statusList);
            
            }
            catch (Exception e) {
                // Only an exception thrown out of construction is reported here, with severity 4,
                // and the method then returns null. Errors that init catches itself go into
                // statusList, and a Jar is still returned.
                statusList.addElement(new ErrorDesc(4,
                                                    AgoException.getExceptionMessage( e ),                                               
                                                    e,
                                                    Resources.getIC().getString(Resources.EJB_SPEC_DESC),
                                                    EJBDeploymentDesc.m_errParagraph,
                                                    StringMisc.toStringArray(jarFileURL.toString())));
                
                return null;
            }
            
            return jar;
        } finally {
            // The reader wraps a stream from the loader and is closed on every path. Close
            // failures are ignored because the Jar has already been built or rejected.
            try {
                if (xmlInput != null) {
                    xmlInput.close();
                }
            } catch (IOException ioe) {}
        }
    }

    /*****
     * Create a Jar from an existing Jar metadata structure.
     * Errors will be reported in statusList.
     * @param jarMetaURL pointer to the root of the EJBJar metadata structure.
     * @param additionalJars additional jars (web relative) that should be examined in
     *        building a closure of the jar classloader
     * @param isNewDeployment is this a new EJB deployment. Please see doc comments
     *        for the other fromMetaData method.
     * @param statusList a Vector in which to record any reported errors.
     * @see #fromFile(URL, URL, String[], Vector)
     * @see #fromFile(String, URL, String[], Vector)
     * @see #fromFile(File, URL, String[], Vector)
     * @see #fromMetaData(URL, AgMetaData, PvClassLoader, boolean, Vector)
     */
    public static Jar fromMetaData(URL        jarMetaURL,
                                   String[] additionalJars,
                                   boolean       isNewDeployment,
                                   Vector            statusList) throws Exception {
        // get the actual metadata structure
        AgMetaData jarMeta = PvJarMDCache.getJarMeta(jarMetaURL);
    
        // get the EJBRuntime metadata 
        AgMetaData runMeta = DeplHelper.getRuntimeMetaData(jarMeta);
    
        // The metadata is converted before any retriever is built, so the closure below sees the
        // converted uses-jars entries.
        DeplHelper.convertUsesJars(jarMeta, runMeta);
    
        URL webbaseURL = AgoURLHelper.getWebbaseURL(jarMetaURL);
        // The jar URL is derived from the webbase and the metadata's name, so the metadata must
        // sit in the webbase under the jar's name.
        URL jarURL = AgoURLHelper.getJarURL(webbaseURL,
                                            AgoURLHelper.getUrlName(jarMetaURL),
                                            false);
    
        JarResourceRetriever jarRet = PvResourceRetrieverCache.getJarResourceRetriever(jarURL);
        MultiSrcResourceRetriever closureRetriever = jarRet.getClosureRetriever(null, webbaseURL);
    
        closureRetriever.add(jarRet, null, webbaseURL, additionalJars, true);
    
        PvClassLoader.getClassLoader();
        PvClassLoader loader = PvClassLoader.createChildLoader(closureRetriever);
    
        return fromMetaData(jarMetaURL, jarMeta, loader, isNewDeployment, statusList);
    }
    
    /*****
     * Create a Jar from an existing Jar metadata structure.
     * Errors will be reported in statusList.
     * @param jarMetaURL pointer to the root of the EJBJar metadata structure.
     * @param jarMeta the root of the EJBJar metadata structure.
     * @param loader the classloader (including stream retrievers) that can access
     *        the classes and resources in the jar.
     * @param isNewDeployment is this a new deployment?  The deployment descriptor
     *        is read from the current XML descriptor in the Jar metadata, falling
     *        back on the original XML descriptor and then on the descriptor in
     *        the jar itself.  For a new deployment, the descriptor in use is recorded
     *        as the original descriptor.  If the Jar is not an EJB jar, this value
     *        only is passed on to the constructor.
     * @param statusList a Vector in which to record any reported errors.
     * @see #fromFile(URL, URL, String[], Vector)
     * @see #fromFile(String, URL, String[], Vector)
     * @see #fromFile(File, URL, String[], Vector)
     * @see #fromMetaData(URL, String[], boolean, Vector)
     */
    public static Jar fromMetaData(URL         jarMetaURL, 
                                   AgMetaData jarMeta, 
                                   PvClassLoader loader,
                                   boolean       isNewDeployment,
                                   Vector          statusList) throws Exception {
           
        Jar jar;
        URL webbaseURL = AgoURLHelper.getWebbaseURL(jarMetaURL);
        
        // The stored IsEJBJar flag decides the path, not whether a descriptor string is present. A
        // jar marked non-EJB is never re-parsed, even if it has descriptor text.
        boolean isEJBJar = jarMeta.getBooleanValue("IsEJBJar", false);
        
        if(isEJBJar) {
            Reader xmlInput = null;
        
            // prefer the current descriptor
            String xmlStr = jarMeta.getStringValue("EJBDescriptor", null);
            
            if(xmlStr == null) {
                // fall back to the original descriptor
                xmlStr = jarMeta.getStringValue("EJBOriginalDescriptor", null);
            }
               
            // Order of preference: the current descriptor, then the original descriptor, then
            // META-INF/ejb-jar.xml read through the loader. A reader opened by the loader is not
            // closed in this method.
            if(xmlStr != null) {
                xmlInput = new StringReader(xmlStr);
            }else{
                xmlInput = extractDescriptor(loader);
            }
        
            URL jarURL = AgoURLHelper.getJarURL(webbaseURL, AgoURLHelper.getUrlName(jarMetaURL), false);               
            JarResourceRetriever jarRet = PvResourceRetrieverCache.getJarResourceRetriever(jarURL);
        
            jar = new Jar(jarURL, webbaseURL, jarRet, loader, 
                          xmlInput, isNewDeployment, jarMeta, statusList);
        } else {
            // A non-EJB jar gets fresh "Jar" metadata during init, and that metadata is then
            // replaced by the caller's structure. Init's IsEJBJar and type settings are therefore
            // written to the discarded object, not to jarMeta.
            jar = new Jar(webbaseURL, false, loader, isNewDeployment, statusList);
            jar.m_meta = jarMeta;              
        }
          
        return jar;
    }
    
    /**
     * Returns the name of this Jar, for error reporting purposes.
     * @return String the name of this Jar, for error reporting purposes.
     */
    public String getName() { return m_name; }

    /*****
     * Returns the internal EJB deployment descriptor, if it exists.
     * @return the internal EJB deployment descriptor, if it exists.
     */
    public EJBDeploymentDesc getDeploymentDesc() { return m_desc; }
    
    /***
     * Returns the XML representation of this Jar's deployment descriptor, 
     * or null if this is not an EJB jar.
     * @return the XML representation of this Jar's deployment descriptor, 
     * or null if this is not an EJB jar.
     */
    public String getEJBDescXML()  {
        if (!isEJBJar())
            return null;
        
        // m_desc is non-null here, because isEJBJar() is defined as m_desc != null.
        return m_desc.getXML();
    }
    
    /**
     * Replaces the XML and refreshes the internal metadata.  Note that this
     * may destroy any deployer modifications that have already been made to
     * the descriptor.
     * @param buf a buffer containing the XML. Null <code>buf</code> is
     *            interpreted as removing the deployment descriptor.
     *            Empty string (<code>""</code>) will insert default
     *            deployment descriptor.
     * @param errmsgs a Vector into which errors found will be placed as
     *            ErrorDescs.
     * @return the resulting deployment descriptor.
     */
    public EJBDeploymentDesc setEJBDescXML(AgoEditBuffer buf,
                                   Vector errmsgs) {
        return setEJBDescXML(buf == null ? null : buf.toString(), errmsgs);
    }
    
    /***
     * Replaces the XML, and refreshes the metadata.  Note that this may
     * destroy any deployer modifications that have already been made to the
     * deployment descriptor.
     * <p>
     * Errors will be reported through errorMessages.
     * @param str the XML. Null <code>str</code> is
     *            interpreted as removing the deployment descriptor.
     *            Empty string (<code>""</code>) will insert default
     *            deployment descriptor.
     * @param errorMessages a Vector into which errors found will be placed as
     * ErrorDescs.
     * @return the new deployment descriptor, or null if this is not an EJB jar.
     */
    public EJBDeploymentDesc setEJBDescXML(String str,
                                           Vector errorMessages) {
        // Removing the descriptor also changes the metadata type and flag, so later loads through
        // fromMetaData treat this jar as a plain jar.
        if(str == null) {
            m_desc = null;
            m_meta.setValue("IsEJBJar", false);
            m_meta.setType("Jar");
            return null;
        }
            
        if (str.equals("")) {
            str = m_defaultXML;
        }
        
        // The existing class cache is reused instead of building a new one from a loader.
        // isNewDeployment is true only when the jar had no descriptor before this call, so
        // replacing an existing descriptor keeps the recorded original.
        init(m_name, m_webbaseURL, m_jarRet, m_cache,
             new StringReader(str), !isEJBJar(), m_meta, errorMessages);

        return getDeploymentDesc();
    }
    
    /*****
     * Return the cache describing classes in the jar.
     * @return the cache describing classes in the jar.
     */
    public EJBClassCache getClassCache() { return m_cache; }
    
    /*****
     * Return all of the classes in the jar.
     * @return all of the classes in the jar as an Enumeration.
     */
    public Enumeration getClasses() {
        return new JarClassEnumeration(m_cache);
    }
    
    /****
     * Is this Jar an EJB jar (that is, does it contain an EJB deployment descriptor)?
     * @return true if this Jar is an EJB jar, false otherwise.
     */
    public boolean isEJBJar() {
        // Being an EJB jar depends only on whether a descriptor object exists, not on the IsEJBJar
        // metadata value.
        return getDeploymentDesc() != null;
    }
    
    /****
     * Returns the stage that this Jar is in during construction.
     * @return the stage that this Jar is in during construction.
     *    Possible values are DESIGN_STAGE, ASSEMBLY_STAGE, or DEPLOY_STAGE.
     */
    public int getStage() {
        // The stage defaults to DESIGN_STAGE when it has never been stored. setStage stores any
        // int without checking it.
        return m_meta.getIntValue("EJBBeanStage", DESIGN_STAGE);
    }
    
    /****
     * Sets the stage that this Jar is in during construction.
     * @param stage the stage that this Jar is in during construction.
     *    Possible values are DESIGN_STAGE, ASSEMBLY_STAGE, or DEPLOY_STAGE.
     * @see #getStage
     */
    public void setStage(int stage) {
        m_meta.setValue("EJBBeanStage", stage);
    }
    
    /*****
     * Returns the internal metadata of this Jar.
     * @return the internal metadata of this Jar.
     */
    public AgMetaData getMetaData() { return m_meta; }

    /**
     * Merges the descriptors of the jars used by this jar into the EJB
     * deployment descriptor.
     * @param errors a vector in which to record any reported errors.
     * @return The resulting deployment descriptor; or null if this is not an EJB
     * jar.
     */
    public EJBDeploymentDesc mergeDescriptors(Vector errors)
    {
        // mergeDescriptors rebuilds the descriptor from scratch. The jar's own current descriptor
        // is replaced, not merged, and only the used jars' descriptors are combined into the
        // result.
        EJBDeploymentDesc deployDesc = getDeploymentDesc();
        
        if(deployDesc == null) {
            System.out.println("Jar.mergeDescriptors(): Jar is not an EJB jar.");
        }else{

            // start from an empty default descriptor as the merging base
            setEJBDescXML("<!DOCTYPE ejb-jar PUBLIC \"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 1.1//EN\" \"http://java.sun.com/j2ee/dtds/ejb-jar_1_1.dtd\">" +
                              "<ejb-jar>\n" +
                              "\t<enterprise-beans>\n" +
                              "\t</enterprise-beans>\n" +
                              "</ejb-jar>\n", errors);

            //look for jars that this one uses
            AgMetaData mediaMeta = getMetaData().findChild(null,"Name","Media");
            // Used jars are listed under Media/Jars, and each child's URL is relative to the
            // webbase. With no such entries the result is just the empty default descriptor.
            if(mediaMeta != null) {
                AgMetaData jarsMeta = mediaMeta.findChild(null,"Name","Jars");
                if(jarsMeta !=  null) {
                    MetaDataTypeEnumeration enumeration =
                        new MetaDataTypeEnumeration(jarsMeta, null, false, false, true); 
                
                    while(enumeration.hasMoreElements()) {
                        try {
                            AgMetaData meta = (AgMetaData)enumeration.nextElement();
                            // A failure on one used jar is reported with severity 2 and the loop
                            // continues with the next jar.
                            String newJarName = m_webbaseURL.toString()+meta.getStringValue("URL","");
                            URL newJarURL = new URL(newJarName);
                            AgMetaData newJarMeta = MetaDataParser.fromURL(newJarURL);
                            mergeDescriptor(newJarMeta, errors);
                        }catch(Exception e) {
                            e.printStackTrace();
                            errors.addElement(new ErrorDesc(2,
                                                            AgoException.getExceptionMessage( e ),                                               
                                                            e,
                                                            Resources.getIC().getString(Resources.EJB_SPEC_DESC),
                                                            EJBDeploymentDesc.m_errParagraph,
                                                            StringMisc.toStringArray(EJBIntrospectRSrc.getIC()
                                                                                     .getString(EJBIntrospectRSrc.STR_NEW_EJB_JAR))));
                        }            
                    }
                }
            }

            // make changes but do not save them yet
            m_meta.setValue("EJBDescriptor", getDeploymentDesc().getXML());

        }

        return getDeploymentDesc();
    }
    
    public URL getWebbaseURL() { return m_webbaseURL; }
    
    /**
     * Used jars with no stored EJBDescriptor are skipped silently.
     */
    private void mergeDescriptor(AgMetaData  jarMeta, Vector errors)
    {
        String newDescXML = jarMeta.getStringValue("EJBDescriptor", null);
        if(newDescXML == null)
            return;
        
        mergeDescriptor(jarMeta, newDescXML, errors);
    }
    
    /**
     * Each used jar's descriptor is parsed against this jar's class cache and then merged. Parsing
     * errors are added to errors and do not stop the merge of the other jars.
     */
    private void mergeDescriptor(AgMetaData jarMeta, String xmlStr, Vector errors)
    {
        // turn validating mode on while parsing; the previous mode is restored afterwards
        boolean validateSave = EJBDeploymentDesc.setValidatingMode(true);
        
        try {
            
            EJBDeploymentDesc newDeployDesc = new EJBDeploymentDesc(m_cache, 
                                                                    new StringReader(xmlStr), 
                                                                    jarMeta, 
                                                                    errors);
        
            getDeploymentDesc().merge(newDeployDesc, jarMeta, errors);
            
        }catch(Exception e) {
            e.printStackTrace();
            errors.addElement(new ErrorDesc(2,
                                            AgoException.getExceptionMessage( e ),                                               
                                            e,
                                            Resources.getIC().getString(Resources.EJB_SPEC_DESC),
                                            EJBDeploymentDesc.m_errParagraph,
                                            StringMisc.toStringArray(EJBIntrospectRSrc.getIC()
                                                                     .getString(EJBIntrospectRSrc.STR_NEW_EJB_JAR))));
        }finally{
            // The previous validating mode is restored even on failure, so the global setting is
            // not left on for other parsers.
            EJBDeploymentDesc.setValidatingMode(validateSave);
        }
    }

    /********
     * Common init method used by all of the constructors.
     * @param jarName the name of the jar file.
     * @param xmlReader a Reader supplying the Jar's deployment descriptor.  Note that
     *        this may be null if there is no descriptor.  This can be determined by
     *        using extractDescriptor, below.
     * @param isNewDeployment is this descriptor a NEW deployment, or simply
     *        existing metadata?  For a new deployment, the descriptor is
     *        recorded as the original descriptor.
     * @param jarMeta The metadata to which this Jar will be saved to.
     * @param msgs The Vector into which errorDescs will be placed.
     * @see #extractDescriptor(PvClassLoader)
     */
    private void init(String jarName,
              URL webbaseURL,
              JarResourceRetriever jarRet,
              PvClassLoader loader,
              Reader xmlReader,
              boolean isNewDeployment,
              AgMetaData jarMeta,
              Vector msgs)
    {


        // The class cache is built from the loader and bound to this Jar. If that fails, the error
        // is reported and the fields are never assigned, which leaves m_meta and m_cache null.
        try {
            this.init(jarName, webbaseURL, jarRet, EJBClassCache.getClassCache(loader, this), 
                      xmlReader, isNewDeployment, jarMeta, msgs);
        } catch (Exception e) {
            e.printStackTrace();
            msgs.addElement(new ErrorDesc(2,
                                        AgoException.getExceptionMessage( e ),                                               
                                        e,
                                        Resources.getIC().getString(Resources.EJB_SPEC_DESC),
                                        EJBDeploymentDesc.m_errParagraph,
                                        StringMisc.toStringArray(jarName)));            
            
        }
    }

    /*****
     * Performs the initialization with an existing class cache.
     */    

    private void init(String jarName, URL webbaseURL, JarResourceRetriever jarRet, EJBClassCache cache,
                      Reader xmlReader, boolean isNewDeployment, AgMetaData jarMeta, Vector msgs) {
        try {
                                  
            m_name = jarName; 
            m_jarRet = jarRet;
            m_webbaseURL = webbaseURL;
            m_meta = jarMeta; 
            
            m_cache = cache;
           
            
            if (xmlReader != null) {
                // Parsing may store the descriptor text in the metadata. The original is copied
                // from EJBDescriptor after parsing, which relies on that.
                m_desc = new EJBDeploymentDesc(m_cache, xmlReader, m_meta, msgs);

                // record the original descriptor for a new deployment or if none is recorded yet
                if(isNewDeployment || m_meta.getStringValue("EJBOriginalDescriptor", null) == null)
                    m_meta.setValue("EJBOriginalDescriptor", m_meta.getStringValue("EJBDescriptor",null));

                
            }
            
            //  Determine if this is an ejb jar and remember that state for later.
                    
            boolean isEJBJar = isEJBJar();
            
            // The flag and type are written after parsing, so a descriptor that fails to construct
            // leaves the jar recorded as a plain jar.
            m_meta.setValue("IsEJBJar", isEJBJar);
            
            m_meta.setType(isEJBJar ? "EJBJar" : "Jar");
            
        } catch (Exception e) {
            e.printStackTrace();
            msgs.addElement(new ErrorDesc(2,
                                        AgoException.getExceptionMessage( e ),                                               
                                        e,
                                        Resources.getIC().getString(Resources.EJB_SPEC_DESC),
                                        EJBDeploymentDesc.m_errParagraph,
                                        StringMisc.toStringArray(jarName)));            
        } finally {
        
            //  Add the ejb-client-jar from the ejb-jar.xml file to the retriever's closure if it exists.
            EJBDeploymentDesc desc = getDeploymentDesc();
        
            // This runs even when initialization failed. Only a descriptor that exists makes the
            // jar's ejb-client-jar part of the loader closure.
            if (desc != null) {
                // A freshly loaded descriptor starts clean, so only later edits count as
                // modifications.
                desc.setDirty(false);  // a freshly loaded descriptor is not dirty
            
                String ejbClientJar = desc.getJarDesc().getStringValue("ejb-client-jar", null);
            
                if (ejbClientJar != null) {
                    try {
                        // This assumes the cache's loader uses a MultiSrcResourceRetriever. Any
                        // other retriever makes the cast fail, and that failure is reported with
                        // severity 2.
                        MultiSrcResourceRetriever retriever = (MultiSrcResourceRetriever) cache.getClassLoader().getRetriever();
                        retriever.add(m_jarRet, null, m_webbaseURL, ejbClientJar, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        msgs.addElement(new ErrorDesc(2,
                                                    AgoException.getExceptionMessage( e ),                                               
                                                    e,
                                                    Resources.getIC().getString(Resources.EJB_SPEC_DESC),
                                                    EJBDeploymentDesc.m_errParagraph,
                                                    StringMisc.toStringArray(ejbClientJar)));            
                    }
                }
            }
        }
    }
    
    /**
     * Returns null both when there is no descriptor and when reading it fails, so callers cannot
     * tell the two cases apart.
     */
    private static InputStreamReader extractDescriptor (PvClassLoader jarLoader) {
        try {
            InputStream input = jarLoader.getResourceAsInputStream("META-INF/ejb-jar.xml");
        
            if (input == null)
                return null;
        
            return new InputStreamReader(input);        // This must be explicitly closed by the caller
        } catch (Exception e) {
            return null;
        }
    }
    
    static String getStageString(int stage) {
        switch (stage) {
        case DESIGN_STAGE:
            return "DESIGN_STAGE";
        case ASSEMBLY_STAGE:
            return "ASSEMBLY_STAGE";
        case DEPLOY_STAGE:
            return "DEPLOY_STAGE";
        default:
            // Values outside the three stage constants show as "???" instead of failing.
            return "???";
        }
    }
    
    /***
     * Main driver method for this class; taking a single String argument: the filename
     * of the jar to be introspected from.
     * <p>
     * Possible switches:<BR>
     * <DL COMPACT>
     *   <DT>-h</DT>
     *     <DD>Print the usage message and exit.</DD>
     *   <DT>-m</DT>
     *     <DD>Take as arguments a file containing metadata.</DD>
     * </DL>
     * @param args an array of command line arguments, the name of
     * jar (or jar metadata file if -m switch is passed in) file to introspect.
     * @see #test(String, boolean)
     */
    public static void main(String[] args) {
        AGC.initFromApplication(null, null, args);

        AgoCmdLine cmdLine = AgoCmdLine.getCmdLine(args, "hm", "");

        // usage() exits the process, so test() is reached only with at least one argument.
        if (cmdLine.hasSwitch('h') || cmdLine.getArgCount() == 0)
            usage();
        
        test(cmdLine.getArgString(0), cmdLine.hasSwitch('m'));
    }
    
    /***
     * Simply prints out a usage message.
     */
    private static void usage() {
        System.out.println("Usage: jview com.syrorio.ext.des.Jar [-h] [-m] file\n" +
                           "\n" +
                           "Switches:\n" +
                           "    -h    prints this help message.\n" +
                           "    -m    the argument file is a file containing saved Jar metadata\n" +
                           "              instead of a .jar file.\n");
        System.exit(1);
    }
    
    /*****
     * Run the Jar through its paces as a test driver.
     * @param jarFile the file to introspect.
     * @param metadataFile if true, the jar is treated as a file containing metadata, otherwise
     *        it is treated as a .jar file.
     */
    private static void test(String jarFile, boolean metadataFile) {
        try {
            Vector statusList = new Vector();
            
            Jar jar;
            
            if (metadataFile) {
                JarResourceRetriever retriever = PvResourceRetrieverCache.getJarResourceRetriever(new File(jarFile));
                
                PvClassLoader.getClassLoader();
                PvClassLoader.createChildLoader(retriever);
                
                URL url = AGC.buildUrlFromFile(new File(jarFile));
                
                // The child loader built above is discarded. fromMetaData builds its own loader
                // from the metadata URL, with a null list of additional jars.
                jar = fromMetaData(url, null, true, statusList);
            } else {
                jar = fromFile(jarFile, null, null, statusList);
            
                if (jar == null) {
                    displayErrorDescriptions(statusList);
                    return;
                }
            }
            
            jar.print(0);
            
            jar.getMetaData().DEBUGDump();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Displays each ErrorDesc found in the specified vector.
     * @param errors a Vector of ErrorDescs.
     */
    private static void displayErrorDescriptions(Vector errors) {
        Enumeration enumeration = errors.elements();
        
        while (enumeration.hasMoreElements()) {
            displayErrorDescription((ErrorDesc) enumeration.nextElement());
        }
    }

    /**
     * Displays the specified ErrorDesc to System.out.
     * @param error the ErrorDesc to print.
     */
    private static void displayErrorDescription(ErrorDesc error) {
        String[] offender = error.getOffender();
        
        StringBuffer buf = new StringBuffer();

        // Each offender part is followed by a colon and then the message. For example, offenders
        // {"a.jar"} with message "bad" print "a.jar:bad".
        if (offender != null) {                
            for (int ndx = 0; ndx < offender.length; ndx++) {
                buf.append(offender[ndx]);                
                buf.append(':');
            }
        }
        buf.append(error.getMessage());            
        
        System.out.println(buf.toString());
    }

    
    /*****
     * Print a simple indented-view of the jar.
     */
    public void print(int indent) {
        System.out.println(Misc.getIndent(indent) + "Jar:");
        System.out.println(Misc.getIndent(indent + 1) + "Stage: " + getStageString(getStage()));
        
        if (m_desc != null)
            m_desc.print(indent + 1);
        else
            System.out.println("No descriptor.");

        // This assumes init succeeded. If the class cache could not be built, m_cache is null and
        // this call fails.
        m_cache.print(indent + 1);
    }
}
