/*
 * Reads an EJB 1.1 jar's deployment descriptor, keeps a deployment plan's metadata in step with
 * it, and from both builds runtime metadata, generates and compiles home and object implementation
 * classes, runs the protocol compiler and uploads the deployed object and the remote-access jar.
 * The init overloads load the descriptor and reconcile the plan's bean, role, field and finder
 * nodes. updateMetaData copies the plan into design info and rebuilds the runtime bean tree. save
 * chains updateMetaData, the uploads, createRelatedEJBFiles and, when the plan is enabled,
 * reSaveAsActive; code generation reads maps and runtime nodes that updateMetaData builds, so that
 * order is required.
 */
package com.syrorio.des.impl.deploy;

import com.syrorio.des.impl.bean.BeanImporter;
import com.syrorio.des.impl.codegen.AgoClassGenerator;
import com.syrorio.des.impl.codegen.AgoCodeGenerator;
import com.syrorio.des.impl.designer.AgoDesigner;
import com.syrorio.des.impl.designer.AgoDesignerContainer;
import com.syrorio.des.impl.designer.DesImplResources;
import com.syrorio.des.impl.designer.GetNamedVarUI;
import com.syrorio.des.impl.designer.GetNamedVarUIArg;
import com.syrorio.des.impl.designer.GetNamedVarUIHelper;
import com.syrorio.des.impl.designer.NamedVarUI;
import com.syrorio.des.impl.designer.TableVarUI;
import com.syrorio.des.impl.desutil.DesURLHelper;
import com.syrorio.des.impl.desutil.FieldReference;
import com.syrorio.des.impl.ejbcodegen.EJBGeneratorBase;
import com.syrorio.des.impl.ejbcodegen.EntityHomeGenerator;
import com.syrorio.des.impl.ejbcodegen.EntityObjectGenerator;
import com.syrorio.des.impl.ejbcodegen.HomeGenerator;
import com.syrorio.des.impl.ejbcodegen.ObjectGenerator;
import com.syrorio.des.impl.ejbcodegen.SessionHomeGenerator;
import com.syrorio.des.impl.ejbcodegen.SessionObjectGenerator;
import com.syrorio.des.impl.ejbintrospect.DPConstants;
import com.syrorio.des.impl.ejbintrospect.EJBAssemblyDesc;
import com.syrorio.des.impl.ejbintrospect.EJBBean;
import com.syrorio.des.impl.ejbintrospect.EJBBeans;
import com.syrorio.des.impl.ejbintrospect.EJBClass;
import com.syrorio.des.impl.ejbintrospect.EJBDeployerRSrc;
import com.syrorio.des.impl.ejbintrospect.EJBDeploymentDesc;
import com.syrorio.des.impl.ejbintrospect.EJBEntityBean;
import com.syrorio.des.impl.ejbintrospect.EJBEnvProperty;
import com.syrorio.des.impl.ejbintrospect.EJBEnvironment;
import com.syrorio.des.impl.ejbintrospect.EJBField;
import com.syrorio.des.impl.ejbintrospect.EJBFieldRef;
import com.syrorio.des.impl.ejbintrospect.EJBFieldRefs;
import com.syrorio.des.impl.ejbintrospect.EJBHomeInterface;
import com.syrorio.des.impl.ejbintrospect.EJBImplObject;
import com.syrorio.des.impl.ejbintrospect.EJBIntrospectRSrc;
import com.syrorio.des.impl.ejbintrospect.EJBJarDesc;
import com.syrorio.des.impl.ejbintrospect.EJBMethod;
import com.syrorio.des.impl.ejbintrospect.EJBMethodPermission;
import com.syrorio.des.impl.ejbintrospect.EJBMethodPermissions;
import com.syrorio.des.impl.ejbintrospect.EJBMethodRef;
import com.syrorio.des.impl.ejbintrospect.EJBMethodRefs;
import com.syrorio.des.impl.ejbintrospect.EJBRef;
import com.syrorio.des.impl.ejbintrospect.EJBRefs;
import com.syrorio.des.impl.ejbintrospect.EJBRemoteInterface;
import com.syrorio.des.impl.ejbintrospect.EJBResourceRef;
import com.syrorio.des.impl.ejbintrospect.EJBResourceRefs;
import com.syrorio.des.impl.ejbintrospect.EJBRoleRef;
import com.syrorio.des.impl.ejbintrospect.EJBRoleRefs;
import com.syrorio.des.impl.ejbintrospect.EJBRoles;
import com.syrorio.des.impl.ejbintrospect.EJBSessionBean;
import com.syrorio.des.impl.ejbintrospect.EJBTransaction;
import com.syrorio.des.impl.ejbintrospect.EJBTransactions;
import com.syrorio.des.impl.ejbintrospect.Jar;
import com.syrorio.des.impl.ejbintrospect.PvEJBNamedVarUIArg;
import com.syrorio.des.impl.ejbmisc.EJBMisc;
import com.syrorio.des.impl.ejbpc.PvEJBProtocolCompiler;
import com.syrorio.des.impl.ejbpc.PvEJBProtocolCompilerFactory;
import com.syrorio.des.impl.ejbpc.PviEJBProtocolCompiler;
import com.syrorio.des.impl.ejbvalidator.EJBValidator;
import com.syrorio.des.impl.jarconverter.JarConverter;
import com.syrorio.des.impl.misc.JarHelper;
import com.syrorio.rt.application.AgfAlert;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoEmptyEnumeration;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.ContentType;
import com.syrorio.rt.util.DeploymentVersion;
import com.syrorio.rt.util.MDHelper;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rt.util.MetaDataTypeEnumeration;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rt.util.VectorMisc;
import com.syrorio.rts.exprbuild.ExpressionParser;
import com.syrorio.rts.exprbuild.GetNamedVar;
import com.syrorio.rts.exprbuild.NamedVariable;
import com.syrorio.rts.expreval.ExprName;
import com.syrorio.rts.expreval.TreeExpression;
import com.syrorio.rts.rtsutil.Field;
import com.syrorio.rts.rtsutil.PvIdentifierManager;
import com.syrorio.rts.rtsutil.Table;
import com.syrorio.rts.rtsutil.WebBase;
import com.syrorio.shr.resourceloader.AgiResourceRetriever;
import com.syrorio.shr.resourceloader.JarResourceRetriever;
import com.syrorio.shr.resourceloader.MultiSrcResourceRetriever;
import com.syrorio.shr.resourceloader.PvClassLoader;
import com.syrorio.shr.resourceloader.PvResourceRetriever;
import com.syrorio.shr.resourceloader.PvResourceRetrieverCache;
import com.syrorio.shr.util.Archive;
import com.syrorio.shr.util.CompileCache;
import com.syrorio.shr.util.ErrorDesc;
import com.syrorio.shr.util.PathHelper;
import com.syrorio.shr.util.ReferencedFile;

import java.awt.Frame;
import java.awt.Image;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Implements GetNamedVarUI so the expression parser can resolve names in finder where-clauses
 * against the bean's table and the finder's parameters. An instance holds per-jar state across
 * calls: init fills the descriptor and metadata fields, updateMetaData fills the method and bean
 * maps, and save or createRelatedEJBFiles consume them.
 */
public class EJBDeplHelper implements GetNamedVarUI
{
    /**
     * When true, timeUpdate prints elapsed and interval times to standard output; otherwise
     * timeUpdate returns at once.
     */
    private boolean	m_debug = false;
    /**
     * Selects how generateClass gets its class path: when true it gathers and downloads the
     * referenced jars for each generated class; when false createRelatedEJBFiles calls
     * setupCompileClassPath once and every generator reuses m_compileClassPath.
     */
    private boolean	m_oldWay = false;
    
        // name of the ejb-client-jar declared in the deployment descriptor, if any
    private String m_ejbClientJar = null;
    /**
     * Null unless init read an ejb-client-jar value from the descriptor's jar description.
     */
    public String getEJBClientJar() { return m_ejbClientJar; }

    /**
     * The jar being deployed; updateMetaData re-reads its deployment descriptor unless an
     * alternate descriptor file was given to init.
     */
    private Jar m_ejbJar;
    private AgMetaData m_ejbJarMeta;
    private EJBJarDesc m_ejbJarDesc;
    private EJBDeploymentDesc m_ejbDeplDesc;
    /**
     * Root of the deployment plan handed to setDeplPlanMeta; m_xmlMeta is its "ejbJar" child,
     * holding the beans list, role map, jar names and the isEnabled flag.
     */
    private AgMetaData m_meta;
    private AgMetaData m_xmlMeta;
    /**
     * "EJBRuntimeInfo" node under the jar's "EJBInfo"; updateMetaData rebuilds its EJBBeans child
     * and createRelatedEJBFiles later writes generated class names into it.
     */
    private AgMetaData m_runMeta;
    /**
     * "EJBDesignInfo" node under "EJBInfo"; updateMetaData overwrites it with a copy of m_xmlMeta,
     * so codegen properties written later go into the copy and not into the plan.
     */
    private AgMetaData m_desMeta;
    private boolean m_active;
    /**
     * Buffer owned by the caller that collects warnings from field and primary-key reconciliation
     * during init.
     */
    private AgoEditBuffer m_errorDuringInit;
    /**
     * True when the plan's ejbJarName named an existing local file; this decides whether the jar's
     * URL, class path and entries come from disk or from the webbase jars path.
     */
    private boolean m_ejbJarIsOnDisk;
    /**
     * Bean name to a map of mangled method name to Integer transaction attribute, rebuilt by
     * createTransactionList on each code-generation run.
     */
    private HashMap m_transactionList;
    private CompileCache m_compileCache;
    /**
     * Last-modified times taken from the compile cache each time generateClass runs.
     */
    protected Vector m_lastModTimes;
    private URL m_webbaseURL;
    private PvClassLoader m_desClassLoader;
    private GetNamedVarUI m_getNamedVarUI;
    private GetNamedVar m_getNamedVar;
    private boolean m_showPrompts;
    private AgiMessageDisplay m_messageDisplay;
    private AgoRsrcMgr m_ic;
    private Frame m_frame;
    private JarHelper m_jarHelper;
    /**
     * After setDeplPlanMeta this is the plan's jar name, reduced to its base file name when the
     * jar is on disk.
     */
    private String m_ejbJarName;
    /**
     * Absolute path of the on-disk jar; set only when m_ejbJarIsOnDisk is true.
     */
    private String m_ejbJarFileName;
    /**
     * Name of the deployed object jar; save sets it, and generateClass falls back to the plan's
     * deployedObject value when it is empty.
     */
    private String m_deployedObjectName;
    /**
     * Bean name to an array of alternating mangled method name and index string, built by
     * getAllEJBMethods; the index is how runtime ACL entries and generated code refer to a method.
     */
    private HashMap m_desMethodsMap;
    /**
     * Bean name to its design node (the entity or session node under beansList in m_desMeta),
     * rebuilt by setupBeansDesMetaMap during updateMetaData.
     */
    private HashMap m_beansDesMetaMap;
    /**
     * Set when init replaced the descriptor's XML with an alternate file, so updateMetaData keeps
     * that descriptor instead of re-reading the jar's.
     */
    private boolean m_usingAltDD;
    /**
     * Classes added to the protocol compiler's transitive closure in save; set through
     * setExcludedItems.
     */
    private ArrayList m_excludedBeanRefClasses;
    private ArrayList m_excludedJars;
    private String m_parentName;
    /**
     * When true, bean references that carry an ejb-link in the descriptor are kept out of the
     * plan's beanReferenceList.
     */
    private boolean m_stripLinkedEjbRefs;

    /**
     * Hook handed the plan and jar description after the plan is attached and before
     * reconciliation, so it can adjust the plan before bean, role and field nodes are built from
     * it.
     */
    public interface PreProcessor {
    	void processDeplPlan(AgMetaData deplPlanMeta, EJBJarDesc ejbJarDesc);
    }
    
    /**
     * Shorthand init with no alternate descriptor, linked ejb-refs stripped and no preprocessor.
     */
    public void init(Jar ejbJar, AgMetaData deplPlanMeta, 
                      AgoEditBuffer errorDuringInit, CompileCache compileCache, URL webbaseURL, 
                      PvClassLoader desClassLoader, boolean showPrompts, 
                      AgiMessageDisplay messageDisplay,
                      Frame frame) throws Exception
    {
        init(ejbJar, deplPlanMeta, null, errorDuringInit, compileCache, webbaseURL,
             desClassLoader, showPrompts, true, messageDisplay, frame);
    }
    
    /**
     * Shorthand init without a preprocessor.
     */
    public void init(Jar ejbJar, AgMetaData deplPlanMeta, File altDDFile,
        AgoEditBuffer errorDuringInit, CompileCache compileCache, URL webbaseURL, 
        PvClassLoader desClassLoader, boolean showPrompts, 
        boolean stripLinkedEjbRefs, AgiMessageDisplay messageDisplay, Frame frame) throws Exception
    {
    	init(ejbJar, deplPlanMeta, altDDFile, errorDuringInit, compileCache, webbaseURL,
                desClassLoader, showPrompts, stripLinkedEjbRefs, messageDisplay, frame, null);
    }
    
    /**
     * Stores the collaborators, reads descriptor facts, finds or creates the EJBInfo,
     * EJBRuntimeInfo and EJBDesignInfo nodes under the jar's metadata, attaches the plan and
     * reconciles it with the descriptor. It must run before updateMetaData or save, since both
     * read every field set here.
     */
    public void init(Jar ejbJar, AgMetaData deplPlanMeta, File altDDFile,
        AgoEditBuffer errorDuringInit, CompileCache compileCache, URL webbaseURL, 
        PvClassLoader desClassLoader, boolean showPrompts, 
        boolean stripLinkedEjbRefs, AgiMessageDisplay messageDisplay, Frame frame,
        PreProcessor preprocessor) throws Exception
    {
        // Start of the timers that timeUpdate reports against.
        m_timeStart = m_timeLast = System.currentTimeMillis();
    	m_ejbJar = ejbJar;
        m_ejbDeplDesc = m_ejbJar.getDeploymentDesc();
        // An alternate descriptor file replaces the XML of the jar's own descriptor object;
        // m_usingAltDD records this so updateMetaData does not reload it.
        if ( altDDFile != null )
        {
        	m_ejbDeplDesc.setXML(altDDFile, new Vector());
        	m_usingAltDD = true;
        }
        m_stripLinkedEjbRefs = stripLinkedEjbRefs;
        // Resource manager for the deployer's message strings used in errors, prompts and status
        // text.
        m_ic = new AgoRsrcMgr("com/syrorio/des/impl/ejbintrospect/", "EJBDeployerRSrc%1.123");
        if (m_ejbDeplDesc == null)
        {
        	throw new Exception(m_ic.getString(EJBDeployerRSrc.ERR_DEPLOYMENT_DESCRIPTOR_NOT_FOUND));
        }
        m_ejbJarDesc = m_ejbDeplDesc.getJarDesc();
    	String ejbClientJar = null;
    	// A failure while reading ejb-client-jar is printed and otherwise ignored, leaving
    	// m_ejbClientJar null.
    	try
    	{
            ejbClientJar = m_ejbJarDesc.getStringValue("ejb-client-jar", null);
        	if (ejbClientJar != null)
        	{
        		m_ejbClientJar = ejbClientJar;
        	}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}

        m_ejbJar.setStage(2);
        m_ejbJarMeta = m_ejbJar.getMetaData(); 
        m_errorDuringInit = errorDuringInit;
        m_compileCache = compileCache;
        m_webbaseURL = webbaseURL;
        m_desClassLoader = desClassLoader;
        m_showPrompts = showPrompts;
        m_messageDisplay = messageDisplay;
        m_frame = frame;
        m_jarHelper= new JarHelper(AgoURLHelper.getServerURL(m_webbaseURL),
                                   m_webbaseURL, m_messageDisplay);
        // Provisional name from the jar metadata, defaulting to "Untitled"; setDeplPlanMeta
        // replaces it with the plan's ejbJarName.
        m_ejbJarName = m_ejbJarMeta.getStringValue("Name", "Untitled");
    	// getMetaData finds or creates each named child, so these calls also build the EJBInfo
    	// subtree on first use.
    	AgMetaData infoMeta = getMetaData(m_ejbJarMeta, "EJBInfo");
        infoMeta.setValue("EJBImplementationInfoOnly", false);

        m_runMeta = getMetaData(infoMeta, "EJBRuntimeInfo");
        // A version of 0 is treated as unset and stamped with the converter's current version; an
        // existing version is left alone.
        if ( MDHelper.getMetaDataVersion(m_runMeta) == 0 )
        {
            MDHelper.setMetaDataVersion(m_runMeta, JarConverter.CURRENT_VERSION);
        }
        
        DeploymentVersion.setDeploymentVersion(m_ejbJarMeta, "40EJB11"); // EJB 1.1 only
        
        m_desMeta = getMetaData(infoMeta, "EJBDesignInfo");
        // The plan must be attached before the preprocessor and setupDeploymentMeta run, since
        // both work on m_xmlMeta.
        setDeplPlanMeta(deplPlanMeta);
        if ( preprocessor != null )
        {
        	preprocessor.processDeplPlan(deplPlanMeta, m_ejbJarDesc);
        }
        // Brings the plan's beans and roles in line with the descriptor; runs last so a
        // preprocessor's changes are included.
        setupDeploymentMeta();
    }

    /**
     * Attaches a deployment plan and resolves where the jar lives: a plan jar name that is an
     * existing file is read from disk, any other name is resolved under the webbase jars path. The
     * archive opened here is later read for its manifest class path in updateMetaData.
     */
    public void setDeplPlanMeta(AgMetaData deplPlanMeta)
    {
        m_meta = deplPlanMeta;
        m_xmlMeta = getMetaData(m_meta, "ejbJar");
        m_ejbJarName = m_xmlMeta.getStringValue("ejbJarName");
        File jarFile = new File(m_ejbJarName);
        m_ejbJarIsOnDisk = jarFile.isFile();
        URL ejbJarURL = null;
        // Any failure building the URL or opening the archive is swallowed, leaving m_archive as
        // it was before.
        try
        {
            if ( m_ejbJarIsOnDisk )
            {
                // The full path: a relative jar name further on means a jar of the database.
                m_ejbJarFileName = jarFile.getAbsolutePath();
                // Only the base name is kept as the jar name; the full path stays in
                // m_ejbJarFileName for later jar reads, compiles and uploads.
                m_ejbJarName = PathHelper.getBaseFileName(m_ejbJarFileName, false);
                ejbJarURL = AGC.buildUrlFromFile(jarFile);
            }
            else
            {
                // A jar already on the server is resolved by appending its name to the jars path
                // relative to the webbase URL.
                ejbJarURL = new URL(m_webbaseURL, AGC.getJarsPath() + m_ejbJarName);
            }
            // Kept so updateMetaData can pass its manifest class path to
            // DeplHelper.updateUsesJars.
            m_archive = new com.syrorio.shr.util.Archive(ejbJarURL);
        }
        catch (Exception ex)
        {
        }
    }
    
    /**
     * Rebuilds the plan's beans list first, then its role map; both keep plan nodes for names
     * still in the descriptor and drop the rest.
     */
    private void setupDeploymentMeta() throws Exception
    {
        addBeans();
        addRoles(m_xmlMeta, m_ejbJarDesc.getAssemblyDesc());
    } 

    /**
     * Reconciles beansList with the descriptor's beans. Existing entity and session nodes are
     * indexed by the beanName of their "bean" child; each descriptor bean reuses its node or gets
     * a new one, has its design resource, environment and bean-reference lists refreshed and, for
     * entity beans, its field mappings and finders refreshed. Nodes whose bean left the descriptor
     * are removed at the end.
     */
    private void addBeans()  throws AgoException
    {
        HashMap oldBeans = new HashMap();
        AgMetaData beansMeta = getMetaData(m_xmlMeta, "beansList");
        // The key comes from the "bean" child while the stored value is the outer entity or
        // session node, so a later removal drops the whole bean entry.
        extractList(beansMeta, oldBeans, "entity", "beanName", "bean", false);
        extractList(beansMeta, oldBeans, "session", "beanName", "bean", false);

        EJBBeans ejbBeans = m_ejbJarDesc.getEJBBeans();
        // Returning here leaves every existing bean node in place.
        if (ejbBeans == null)
        {
            return; // shouldn't happen
        }

        ArrayList newBeans = new ArrayList();
        Enumeration beansEnum = ejbBeans.getEJBBeans();
        while (beansEnum.hasMoreElements())
        {
            EJBBean bean = (EJBBean)beansEnum.nextElement();
            String beanName = bean.getName();
            newBeans.add(beanName);
            AgMetaData beanMeta = (AgMetaData)oldBeans.get(beanName);
            AgMetaData subBeanMeta = null;
            // A new bean gets an outer node typed "entity" or "session" with a "bean" child
            // carrying the name, the layout that extractList and setupBeansDesMetaMap expect.
            if (beanMeta == null)
            {
                beanMeta = beansMeta.addChild();
                beanMeta.setType(getBeanType(bean));
                subBeanMeta = beanMeta.addChild();
                subBeanMeta.setType("bean");
                subBeanMeta.setValue("beanName", beanName);
            }
            else
            {
                subBeanMeta = beanMeta.findChild("bean", "beanName", beanName);
            }
            
            String data = (String)subBeanMeta.getObjectValue("beanJNDIName");
            // Called without codegen info, so only names are written into the design lists here;
            // types and values are added later through updateEnvEntries.
            generateDesignEnvEntries(bean, subBeanMeta, false);
            
            // Only entity beans carry field mappings and finder methods.
            if (bean instanceof EJBEntityBean)
            {
                addFields((EJBEntityBean)bean, beanMeta);
                addFinders((EJBEntityBean)bean, beanMeta);
            }
        }

        // Runs after the loop so newBeans holds every current name; each old node whose name is
        // missing is removed.
        removeNodes(beansMeta, newBeans, oldBeans, "bean", "beanName");
    }
    
    /**
     * Removes each node in oldItems whose key is absent from newItems. Example: old keys {A, B}
     * and new list [B, C] remove A's node; C's node was already added by the caller.
     */
    private void removeNodes(AgMetaData itemsMeta, ArrayList newItems,
                                   HashMap oldItems, String type, String nameProp)
    {
        Iterator itemIter = oldItems.keySet().iterator();
        while (itemIter.hasNext())
        {
            String itemName = (String)itemIter.next();
            if (!newItems.contains(itemName))
            {
                AgMetaData itemMeta = (AgMetaData)oldItems.get(itemName);
                itemMeta.remove();
            }
        }
    }

    /**
     * Reconciles the plan's roleMap with the descriptor's security roles: one roleMapping per role
     * name, existing mappings kept with their assignments, stale ones removed.
     */
    private void addRoles(AgMetaData desMeta, EJBAssemblyDesc app)
    {
        HashMap oldRoles = new HashMap();
        AgMetaData rolesMeta = getMetaData(desMeta, "roleMap");
        extractList(rolesMeta, oldRoles, "roleMapping", "name");

        // With no assembly descriptor or no role list the method returns before removeNodes, so
        // existing role mappings are kept unchanged.
        if (app == null)
        {
            return; // shouldnt happen
        }

        EJBRoles roleList = app.getRoleList();
        
        if (roleList == null)
        {
            return;
        }

        ArrayList newRoles = new ArrayList();
        String[] roles = roleList.getRoleNames();
        int count = roles.length;
        for (int i = 0; i < count; i++)
        {
            String roleName = roles[i];
            newRoles.add(roleName);
            AgMetaData roleMeta = (AgMetaData)oldRoles.get(roleName);
            // A new role gets a mapping with only its name; updateMetaData reports it as
            // "Unassigned" until the plan assigns a user or group.
            if (roleMeta == null)
            {
                roleMeta = rolesMeta.addChild();
                roleMeta.setType("roleMapping");
                roleMeta.setValue("name", roleName);
            }
        }

        removeNodes(rolesMeta, newRoles, oldRoles, "roleMapping", "name");
    }

    /**
     * Reconciles an entity bean's fieldMap with its descriptor field references, writing one
     * fieldMapping per field through fillInField without codegen info, then checking the primary
     * key and removing mappings for fields no longer declared.
     */
    private void addFields(EJBEntityBean bean, AgMetaData beanMeta)  throws AgoException
    {
        HashMap oldFields = new HashMap();
        AgMetaData fieldsMeta = getMetaData(beanMeta, "fieldMap");
        extractList(fieldsMeta, oldFields, "fieldMapping", "name");

        EJBFieldRefs fieldRefList = bean.getFieldRefList();
        if (fieldRefList == null)
        {
            // A bean without a field list gets a warning and keeps its existing mappings
            // untouched.
            m_errorDuringInit.append("Warning: no fields found in bean '" + bean.getName() + "'.\n");
            return;
        }

        ArrayList newFields = new ArrayList(); // in introspected order
        Enumeration fieldRefs = fieldRefList.getFieldRefs();
        while (fieldRefs.hasMoreElements())
        {
            EJBFieldRef field = (EJBFieldRef)fieldRefs.nextElement();
            String fieldName = field.getName();
            newFields.add(fieldName);
            // A field reference that resolves to no class field ends the pass for this bean: later
            // fields, primary-key checks and stale-mapping removal are skipped.
            if (field.getField() == null)
            {
            	m_errorDuringInit.append("Invalid field '" + fieldName + 
            							 "' not found in bean '" + bean.getName() + "'.\n");
                return;
            }
            
            // Reusing an existing mapping keeps plan settings such as its column name or foreign
            // bean.
            AgMetaData fieldMeta = (AgMetaData)oldFields.get(fieldName);
            if (fieldMeta == null)
            {
                fieldMeta = fieldsMeta.addChild();
            }

            fillInField(fieldMeta, fieldName, field.getField(), false);
        }
        
        // Primary-key checks apply only to container-managed beans; with false they clear old key
        // marks and report missing key fields without marking new ones.
        if (bean.getPersistenceType() == DPConstants.PERSISTENCE_TYPE_CONTAINER_MANAGED)
        {
        		markPrimaryKey(bean, fieldsMeta, false);
        }
        removeNodes(fieldsMeta, newFields, oldFields, "fieldMapping", "name");
    }

    /**
     * Checks the primary key against the field mappings and, when addCodegenInfo is true, flags
     * the key fields. All partOfPrimaryKey marks are cleared first; then a key field named by the
     * bean is looked up directly, or else every public field of the key class must have a mapping.
     * The first missing key or field appends a message to m_errorDuringInit and ends the method.
     */
    private void markPrimaryKey(EJBEntityBean bean, AgMetaData fieldsMeta, boolean addCodegenInfo) throws AgoException
    {
        /* Go through all fields and unmark them as part of the primary key. */
        Enumeration unmark = fieldsMeta.depthFirstElements();
        // Clearing first ensures that a field which stopped being part of the key loses its old
        // mark.
        while ( unmark.hasMoreElements() )
        {
            AgMetaData m = (AgMetaData) unmark.nextElement();
            m.deleteProperty("partOfPrimaryKey");
        }

        // Without a key class nothing can be checked, so only the message is recorded.
        EJBClass pk = bean.getPrimaryKeyClass();
        if ( pk == null )
        {
            /* Notify the user that no primary key is defined for this bean. */
            m_errorDuringInit.append(EJBDeployerRSrc.getIC().buildMessage(EJBDeployerRSrc.ERROR_PK_MISSING_FROM_JAR, bean.getName(), null)); 
            return;
        }

        // A named key field means a simple key; its mapping and the nodes enumerated under it are
        // the key.
        String pkFieldName = bean.getPrimaryKeyField();
        if ( pkFieldName != null )
        {
            AgMetaData fld = fieldsMeta.findChild("fieldMapping", "name", pkFieldName);
            if ( fld == null )
            {
                /* This error should reflect the case where the
                 * primary key field specified for this bean is not
                 * found.
                 */
                m_errorDuringInit.append(EJBDeployerRSrc.getIC().buildMessage(EJBDeployerRSrc.ERROR_PK_FIELD_DOES_NOT_EXIST, pkFieldName, bean.getName()));
                return;
            }

            if ( addCodegenInfo )
            {
	            Enumeration e = fld.depthFirstElements();
	            while ( e.hasMoreElements() )
	            {
	                AgMetaData n = (AgMetaData)e.nextElement();
	                n.setValue("partOfPrimaryKey", true);
	            }
            }
        }
        else
        {
            // With no named key field the key class is compound, and each of its public fields
            // must match a mapping by name; example: a key class with public fields id and region
            // requires mappings named id and region.
            Enumeration pkf = pk.getFields(Modifier.PUBLIC);
            while ( pkf.hasMoreElements() )
            {
                EJBField f = (EJBField)pkf.nextElement();
                AgMetaData fld = fieldsMeta.findChild("fieldMapping", "name", f.getName());

                if ( fld == null )
                {
                    /* This error should reflect the case where one of the
                     * public fields in the complex primary key class is
                     * not found.
                     */
                    m_errorDuringInit.append(EJBDeployerRSrc.getIC().buildMessage(EJBDeployerRSrc.ERROR_PK_FIELD_NOT_IN_BEAN, f.getName(), bean.getName()));
                    return;
                }
                
                if ( addCodegenInfo )
                {
	                Enumeration e = fld.depthFirstElements();
	                while ( e.hasMoreElements() )
	                {
	                    AgMetaData n = (AgMetaData)e.nextElement();
	                    n.setValue("partOfPrimaryKey", true);
	                }
                }
            }
        }
    }

    /**
     * Rebuilds an entity bean's finderMethodsList from the home interface's find methods, keyed by
     * mangled name. findByPrimaryKey is left out, new finders start with the Expression type, and
     * finders no longer on the interface are removed.
     */
    private void addFinders(EJBEntityBean bean, AgMetaData beanMeta)
    {
        HashMap oldFinders = new HashMap();
        AgMetaData findersMeta = getMetaData(beanMeta, "finderMethodsList");
        // Keys are mangled names built from each node's method name and parameters, so overloaded
        // finders get separate entries.
        extractList(findersMeta, oldFinders, "finderMethod", "name", null, true);

        EJBClass homeI = bean.getHomeInterface();
        Enumeration finders = null;
        // A bean without a home interface yields no finders, so all of its existing finder nodes
        // are removed.
        if (homeI != null)
        {
            finders = homeI.getMethods("find*");
        }
        else
        {
            finders = new AgoEmptyEnumeration();
        }

        HashMap mangledNames = new HashMap();
        ArrayList finderSigs = disambiguateMethodList(finders, mangledNames);
        ArrayList newFinders = new ArrayList(); // in introspected order
        int count = finderSigs.size();
        for (int i = 0; i < count; i++)
        {
            String finderSig = (String)finderSigs.get(i);
            // Both spellings are tested because disambiguateMethodList reduces a signature to the
            // bare name when no overload shares that name.
            if (finderSig.equals("findByPrimaryKey") || finderSig.equals("findByPrimaryKey()"))
            {
                continue;
            }

            String mangledName = (String)mangledNames.get(finderSig);
            newFinders.add(mangledName);
            // Existing nodes are found and migrated by getFinderNode; the returned node itself is
            // not needed here.
            getFinderNode(findersMeta, mangledName, finderSig, true);
        }

        removeNodes(findersMeta, newFinders, oldFinders, "finderMethod", "name");
    }
    
        // produces a new finder node if necessary
    AgMetaData getFinderNode(AgMetaData desMeta, String mangledName, String finderSig, boolean create)
    {
        // Looks the finder up by mangled name. When absent and create is true, a node is added
        // with a method child decoded from the mangled name and type Expression; when found, its
        // older flat layout is moved into a method child. With create false and no match the
        // result is null, since fixupFinderMethod ignores null.
        AgMetaData ret = getFinderMethodMeta(desMeta, "finderMethod", "name", mangledName);
        if (ret == null && create)
        {
            ret = desMeta.addChild();
            ret.setType("finderMethod");
            AgMetaData methodNode = ret.getTypedMetaData("method", true);
            convertMangledNameToMethod(mangledName, methodNode);
            ret.setValue("finderMethodType", "Expression");
            return ret;
        }

        fixupFinderMethod(ret);
        return ret;
    }
    
    /**
     * disambiguateMethodList
     *
     * Given a list of EJBMethods from an Enumeration, sort them in
     * signature order, and determine the minimum disambiguating 
     * signature for each. The ordered list of minimum signatures is
     * returned, stripped of duplicates. Also, create a hashmap that
     * maps minimum signatures to mangled names.
     *
     */    
    public static ArrayList disambiguateMethodList(Enumeration methsEnum, HashMap mangledNames)
    {
        ArrayList methSigs = new ArrayList();
        while (methsEnum.hasMoreElements())
        {
            EJBMethod meth = (EJBMethod)methsEnum.nextElement();
            String sig = meth.getMinSignature(false);
            methSigs.add(sig);
            mangledNames.put(sig, meth.getMangledName());
        }

        int count = methSigs.size();
        // No methods means nothing to disambiguate; the empty list is returned and the map stays
        // empty.
        if (count == 0)
        {
            return methSigs;
        }
        
        // Sorting puts overloads of one name next to each other, so a single pass comparing
        // neighbours finds every name used more than once.
        Collections.sort(methSigs);
        boolean skip = false;
        String sig = (String)methSigs.get(0);
        String name = getNameFromSig(sig);
                
        // Example: sorted ["findAll()", "findByCity(A)", "findByCity(B)"]. At i=1 the names differ
        // and skip is false, so slot 0 becomes "findAll" and its mangled name is re-keyed to
        // "findAll". At i=2 the names match, so skip is set and both findByCity entries keep their
        // full signatures; the final check does nothing because skip is still true.
        for (int i = 1; i < count; i++)
        {
            String nextSig = (String)methSigs.get(i);
            String nextName = getNameFromSig(nextSig);
            if (name.equals(nextName))
            {
                skip = true;
            }
            else
            {
                // The previous name appeared once, so its entry is shortened to the bare name and
                // its mangled name moves to that key.
                if (!skip)
                {
                    String mangledName = (String)mangledNames.get(sig);
                    mangledNames.remove(sig);
                    mangledNames.put(name, mangledName);
                    methSigs.set(i - 1, name);
                }
                
                skip = false;
                name = nextName;
                sig = nextSig;
            }
        }
        
        // The last group is closed only when the list ends, so it is handled after the loop.
        if (!skip)
        {
            String mangledName = (String)mangledNames.get(sig);
            mangledNames.remove(sig);
            mangledNames.put(name, mangledName);
            methSigs.set(count - 1, name);
        }

        return methSigs;
    }
    
    /**
     * Returns the text before the first '(' or the whole string when there is none;
     * "findByCity(String)" gives "findByCity".
     */
    public static String getNameFromSig(String sig)
    {
        int pos = sig.indexOf('(');
        if (pos < 0)
        {
            return sig;
        }
        
        return (sig.substring(0, pos));
    }

    /**
     * Returns the first child of the given type, creating one when there is none, so callers never
     * get null and repeated calls return the same child.
     */
    public static AgMetaData getMetaData(AgMetaData parentMeta, String type)
    {
        AgMetaData childMeta = parentMeta.findChild(type, null, null);
        if (childMeta == null)
        {
            childMeta = parentMeta.addChild();
            childMeta.setType(type);
        }
        
        return childMeta;
    }

    /**
     * Plain form: the key is read straight from each matching child, with no sub-node and no
     * mangling.
     */
    static void extractList(AgMetaData meta, HashMap list, String requiredType, String prop)
    {
        extractList(meta, list, requiredType, prop, null, false);
    }
    
    /**
     * Fills list with the children of meta whose type equals requiredType. With subType the key is
     * read from the first child of that type while the value stays the outer child; with mangle
     * the key is the mangled method name rather than the raw property. A later child with the same
     * key replaces an earlier one in the map.
     */
    static void extractList(AgMetaData meta, HashMap list, String requiredType, String prop, 
                             String subType, boolean mangle)
    {
        for (AgMetaData child = meta.getFirstChild(); child != null; child = child.getNextMetaData())
        {
            String type = child.getType();
            if (type != null && type.equals(requiredType))
            {
                AgMetaData useChild = child;
                if (subType != null)
                {
                    useChild = child.findChild(subType, null, null);
                }
                list.put(mangle ? mangleName(useChild, prop) : useChild.getStringValue(prop), child);
            }
        }
    }
    
    /**
     * Builds the mangled key for a finder node from its "method" child, or from the node itself in
     * the older layout without one, combining the name property with methodParams.
     */
    public static String mangleName(AgMetaData meta, String prop)
    {
        AgMetaData methodMeta = meta.findChild("method", null, null);
        if (methodMeta == null)
        {
            methodMeta = meta;
        }
        String name = methodMeta.getStringValue(prop);
        String[] params = methodMeta.getStringArrayValue("methodParams");
        return EJBMethod.getMangledName(name, params);
    }

    /**
     * Plan node type for a bean: "entity" for entity beans, "session" for anything else.
     */
    private String getBeanType(EJBBean bean)
    {
        if (bean instanceof EJBEntityBean)
        {
            return "entity";
        }

        return "session";
    }
    
    /**
     * Runtime code stored as EJBBeanType: 1 for entity beans, 0 otherwise.
     */
    private int getRuntimeBeanType(EJBBean bean)
    {
        if (bean instanceof EJBEntityBean)
        {
            return 1;
        }

        return 0;
    }

    /*
     * fillInField
     *
     * Fills in the field mapping meta data for a bean field. Codegen
     * specific properties are only set when addCodegenInfo is true.
     */
    public void fillInField(AgMetaData mdField, String fieldName, EJBField f, boolean addCodegenInfo)
    {
        // Classifies the field's type and builds its mapping recursively. Known simple types get
        // Type 0; an EJBObject interface whose foreign entity bean is named in the plan becomes a
        // bean reference (Type 2) with child mappings for that bean's key; any other class becomes
        // a compound (Type 1) with one child per public field. Type and TypeName are written only
        // with addCodegenInfo, while child mappings are built in both modes.
        mdField.setType("fieldMapping");
        mdField.setProperty("name", fieldName);

        String typeName = f.getTypeName();
        if (addCodegenInfo)
        {
        	mdField.setProperty("JavaClass", typeName);
        }
        EJBClass cl = f.getTypeClass();
        
        String typeStr = "";
        if (addCodegenInfo)
        {
            mdField.setValue("EJBSerializable", false);
        }

        boolean knownType = false;
        // Matching is by exact fully qualified name, so "java.lang.String" matches and "String"
        // does not.
        for (int i = 0; i < KNOWN_TYPES.length; i++)
        {
            if (typeName.equals(KNOWN_TYPES[i]))
            {
                knownType = true;
                if (addCodegenInfo)
                {
	                mdField.setValue("Type", 0);
	    
	                    /* only want last part of type name */
	                int pos = typeName.lastIndexOf('.');
	                // Example: "java.sql.Timestamp" is stored as TypeName "Timestamp"; a primitive
	                // such as "int" has no dot and is stored as is.
	                if (pos >= 0)
	                {
	                    typeName = typeName.substring(pos + 1);
	                }
	    
	                mdField.setValue("TypeName", typeName);
                }
                break;
            }
        }
        
        // The interfaces implemented by the field's class decide between Serializable flagging,
        // bean reference and compound handling.
        if (!knownType)
        {
            boolean remote = false;
            String[] xfacs = cl.getInterfaceNames();
            if (xfacs != null)
            {
	            for (int facIndex = 0; facIndex < xfacs.length; facIndex++)
	            {
	                if (xfacs[facIndex].equals("java.io.Serializable"))
	                {
	                    if (addCodegenInfo)
	                    {
			                mdField.setValue("EJBSerializable", true);
			                mdField.setValue("TypeName", "Serializable:" + cl.getName());
	                    }
	                }
	                else if (xfacs[facIndex].equals("javax.ejb.EJBObject")) // perhaps we shouldnt hard-code this
	                {
	                    remote = true;
	                }
	            }
            }
            
            // A bean reference needs both conditions: the class is an interface and it extends
            // javax.ejb.EJBObject.
            if (cl.isInterface() && remote)
            {
                if (addCodegenInfo)
                {
	                mdField.setValue("Type", 2);
	                mdField.setValue("TypeName", "Bean reference: " + cl.getName());
                }
                
                boolean ok = false;
                // The foreign bean is read from the existing mapping, so the plan must already
                // name it; without it the field ends up with no children.
                String foreignBeanName = mdField.getStringValue("foreignBeanName", null);
                if (foreignBeanName != null)
                {
                    EJBBeans ejbBeans = m_ejbJarDesc.getEJBBeans();
                    EJBBean foreignBean = ejbBeans.findEJBBean(foreignBeanName);
                    if (foreignBean != null && foreignBean instanceof EJBEntityBean)
                    {
                        EJBEntityBean ent = (EJBEntityBean)foreignBean;
                        EJBClass pkClass = ent.getPrimaryKeyClass();
                        mdField.setValue("primaryKeyClass", pkClass.getName());
                        EJBClass hiClass = ent.getHomeInterface();
                        mdField.setValue("homeInterfaceClass", hiClass.getName());
                        String pkName = ent.getPrimaryKeyField();

                        // Simple key: one child mapping is built for the foreign bean's key field,
                        // looked up on its implementation class.
                        if (pkName != null)
                        {
                            mdField.setValue("primaryKeyClassSimple", true);
                            EJBClass fbcl = ent.getImplObject();
                            EJBField fld = fbcl.findField(pkName);
                            if (fld != null)
                            {
                                AgMetaData childField = mdField.findChild("fieldMapping", "name", fld.getName());
                                if (childField == null)
                                {
                                    childField = mdField.addChild();
                                }
                                fillInField(childField, fld.getName(), fld, addCodegenInfo);
                                ok = true;
                            }
                        }
                        else
                        {
                            // Compound key: one child mapping per public field of the foreign
                            // bean's key class.
                            mdField.setValue("primaryKeyClassSimple", false);
                            Enumeration fields = pkClass.getFields();
                            while (fields.hasMoreElements())
                            {
                                EJBField fld = (EJBField)fields.nextElement();
                                int modifiers = fld.getModifiers();
                                if (!java.lang.reflect.Modifier.isPublic(modifiers))
                                {
                                    continue;
                                }

                                AgMetaData childField = mdField.findChild("fieldMapping", "name", fld.getName());
                                if (childField == null)
                                {
                                    childField = mdField.addChild();
                                }
                                fillInField(childField, fld.getName(), fld, addCodegenInfo);
                                ok = true;
                            }
                        }
                    }
                }

                // When the foreign key could not be described, every child mapping is removed so
                // no stale key columns remain.
                if (!ok)
                {
                	AgMetaData ch = null;
                	while ((ch = mdField.getFirstChild()) != null)
                	{
                		ch.remove();
                	}
                }
            }
            else /* Compound */
            {
                // Compound fields recurse into each public field; with no public fields the
                // mapping gets no children and, with codegen info, no Type value.
                Enumeration fields = cl.getFields();
                while (fields.hasMoreElements())
                {
                    EJBField fld = (EJBField)fields.nextElement();
                    int modifiers = fld.getModifiers();
                    if (!java.lang.reflect.Modifier.isPublic(modifiers))
                    {
                        continue;
                    }

                    if (addCodegenInfo)
                    {
	                    mdField.setValue("Type", 1);
	                    mdField.setValue("TypeName", "Compound: " + cl.getName());
                    }
                    
                    AgMetaData childField = mdField.findChild("fieldMapping", "name", fld.getName());
                    if (childField == null)
                    {
                        childField = mdField.addChild();
                    }

                    fillInField(childField, fld.getName(), fld, addCodegenInfo);
                }
            }
        }
    }

    /**
     * Removes the runtime EJBBeans node and adds an empty one, so the runtime bean list is rebuilt
     * from scratch on each update; getMetaData is called first only to obtain a node to remove.
     */
    private AgMetaData recreateRuntimeBeansNode()
    {
        AgMetaData beansMeta = getMetaData(m_runMeta, "EJBBeans");
        
        beansMeta.remove();
        beansMeta = m_runMeta.addChild();
        beansMeta.setType("EJBBeans");
        return beansMeta;
    }

    /**
     * Regenerates all runtime metadata from the descriptor and the plan. The plan is copied into
     * design info, jar names and uses-jars are set, roles and identities are written, then
     * setupBeansDesMetaMap and getAllEJBMethods build the maps that permissions and each runtime
     * bean node depend on. Each descriptor bean then gets a fresh EJBBean node filled from both
     * sources.
     */
    public void updateMetaData() throws AgoException
    {
        // first, copy all the current deployment plan data into the saved deployment data (including beans
        // to be removed this time but hanging around in case they get put back in again)
        m_xmlMeta.copyInto(m_desMeta); // store current deployment plan meta info

        // The copy takes the plan's type, so the design node is typed back to EJBDesignInfo.
        m_desMeta.setType("EJBDesignInfo");
        // In this class a deploy time is set again only by reSaveAsActive after a successful
        // upload.
        DeplHelper.clearLastDeployTime(m_desMeta);

        // The descriptor may have changed since init, so it is re-read; with an alternate
        // descriptor the one set by init is kept.
        if ( !m_usingAltDD )
        {
	        // reinitialize necessary globals since they could have changed
	    	m_ejbDeplDesc = m_ejbJar.getDeploymentDesc();
	        m_ejbJarDesc = m_ejbDeplDesc.getJarDesc();
        }
        // set of nodes in runtime section
        
        m_ejbJarMeta.setValue("Active", Boolean.FALSE);

        // shorter jar name without extension
        String ejbJarName = PathHelper.getBaseFileName(m_ejbJarName, false);
        // Example: "orders.jar" is stored as EJBJarName "orders".
        m_ejbJarMeta.setValue("EJBJarName", ejbJarName); // used by design

	    // Set only after setParentName was called, so a jar deployed on its own gets no parent
	    // name.
	    if (m_parentName != null)
	    {
	        m_ejbJarMeta.setValue("J2EEParentName", m_parentName);
	    }

        // The original jar is both added and excluded, and the remote-access jar is excluded, so
        // updateUsesJars receives these lists together with the plan's DeplPlanUsesJars and the
        // archive's manifest class path.
        ArrayList additionalJars = new ArrayList();
        ArrayList excludedJars = new ArrayList();
        String origJarName = m_ejbJarIsOnDisk ? m_ejbJarFileName : m_ejbJarName;
        additionalJars.add(origJarName);
	excludedJars.add(origJarName);
	String remoteJarName = m_xmlMeta.getStringValue("remoteAccessJar", null);
	excludedJars.add(remoteJarName);
	if (m_excludedJars != null)
	{
		excludedJars.addAll(m_excludedJars);
	}
        

        // EJBClient
	String ejbClientJar = m_ejbJarDesc.getStringValue("ejb-client-jar", null);
        // A declared ejb-client-jar joins the jars the deployed object uses.
        if (ejbClientJar != null)
        {
            Misc.addElementToList(additionalJars, ejbClientJar, true);
        }            

        Misc.addArrayElementsToList(additionalJars,
                                    m_ejbJarMeta.getStringArrayValue("DeplPlanUsesJars"), true);
        
        // Any failure here is wrapped in an AgoException and ends the update before the runtime
        // bean nodes are rebuilt.
        try
        {
            DeplHelper.updateUsesJars(m_ejbJarMeta, DeplHelper.getRuntimeMetaData(m_ejbJarMeta),
                                     null, m_webbaseURL, additionalJars, excludedJars, DeplHelper.getManifestClassPathList(m_archive));
        }
        catch (Exception e)
        {
            throw new AgoException(e, null);
        }
        
        // Rebuilt empty before beans are added, so nodes of removed beans do not survive.
        AgMetaData beansRunMeta = recreateRuntimeBeansNode();
        
        boolean lenientSecurity = m_xmlMeta.getBooleanValue("lenientSecurity", false);
        m_runMeta.setValue("EJBLenientSecurity", lenientSecurity ? Boolean.TRUE : Boolean.FALSE);

        // Role name to its Integer position in EJBRolesArray; the runtime refers to roles by these
        // positions.
        HashMap rolesMap = new HashMap();
        AgMetaData rolesMeta = getMetaData(m_xmlMeta, "roleMap");
        EJBAssemblyDesc desc = m_ejbJarDesc.getAssemblyDesc();
        if (desc != null)
        {
    		EJBRoles roleList = desc.getRoleList();
            if (roleList != null)
            {
                String[] roles = roleList.getRoleNames();
                m_runMeta.setValue("EJBRolesArray", roles);
                
                int count = roles.length;
                String[] identities = new String[count];
                // Example: roles ["admin", "clerk"] with only admin mapped to "staff" give
                // identities ["staff", "Unassigned"] and rolesMap {admin: 0, clerk: 1}.
                for (int i = 0; i < count; i++)
                {
                    rolesMap.put(roles[i], new Integer(i));
                    AgMetaData roleMeta  = rolesMeta.findChild("roleMapping", "name", roles[i]);
                    
                    if (roleMeta != null)
                    {
                        identities[i] = roleMeta.getStringValue("userOrGroupName");
                    }
                    else
                    {
                        identities[i] = "Unassigned";
                    }
                }
                
                m_desMeta.setValue("EJBIdMapping", identities);
                m_runMeta.setValue("EJBIdMapping", identities);
            }
        }

        // Both maps must exist before permissions and per-bean entries are processed: permissions
        // fill getAllEJBMethods' per-bean maps and setRuntimeBeanMeta reads m_desMethodsMap.
        setupBeansDesMetaMap();
        HashMap beanMethodsMap = getAllEJBMethods();

        // Turns each method permission into role indices per method. Example with {admin: 0,
        // clerk: 1}: a permission for [clerk, ghost] on method m stores [1]; a later permission
        // for [admin] on m merges it into [1, 0].
        if ( desc != null )
        {
        	// set per method access control
                EJBMethodPermissions perms = desc.getMethodPermissionList();
                if (perms != null)
                {
                    Enumeration permEnum = perms.getMethodPermissions();
                    while (permEnum.hasMoreElements())
                    {
                        EJBMethodPermission perm = (EJBMethodPermission)permEnum.nextElement();
                        String[] permRoles = perm.getRoleNames();
                        // A role unknown to the descriptor is left out of the index list.
                        ArrayList newRoleIDs = convertRolesToIndices(permRoles,rolesMap);
                        // A permission without method references grants nothing.
                        EJBMethodRefs meths = perm.getMethodRefList();
                        if (meths != null)
                        {
                            Enumeration methEnum = meths.getMethodRefs();
                            while (methEnum.hasMoreElements())
                            {
                                EJBMethodRef meth = (EJBMethodRef)methEnum.nextElement();
                                String[] methSigs = meth.getMangledMethodNames();
                                String beanName = meth.getMethodBeanName();
                                // Keyed by bean name from getAllEJBMethods; values are per-method
                                // role lists, null until a permission names the method.
                                HashMap methodsMap = (HashMap)beanMethodsMap.get(beanName);
                                if (methSigs != null)
                                {
                                    int count = methSigs.length;
                                    for (int i = 0; i < count; i++)
                                    {
                                        ArrayList roleIDs = (ArrayList)methodsMap.get(methSigs[i]);
                                        if ( roleIDs == null )
                                        {
                                            // A copy is stored because addRoles later appends to
                                            // the stored list in place, which would otherwise also
                                            // change newRoleIDs for the remaining methods of this
                                            // permission.
                                            methodsMap.put(methSigs[i], newRoleIDs.clone());                                                    
                                        }
                                        else
                                        {
                                            methodsMap.put(methSigs[i], addRoles(newRoleIDs, roleIDs));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
        }
        
        AgMetaData beansDesMeta = getMetaData(m_desMeta, "beansList");
            // for each bean in the descriptor
        EJBBeans ejbBeans = m_ejbJarDesc.getEJBBeans();
        // Runs once per descriptor bean; each step below writes into the bean's new runtime node
        // or its design node.
        if (ejbBeans != null)
        {
            Enumeration beansEnum = ejbBeans.getEJBBeans();
            while (beansEnum.hasMoreElements())
            {
                EJBBean bean = (EJBBean)beansEnum.nextElement();
                String beanName = bean.getName();
                AgMetaData beanRunMeta = beansRunMeta.addChild();
                beanRunMeta.setType("EJBBean");
            
                AgMetaData beanDesMeta = (AgMetaData)m_beansDesMetaMap.get(beanName);
                AgMetaData subBeanDesMeta = null;
                // A bean with no design node yet gets one so later steps have a node to read, and
                // it is registered in m_beansDesMetaMap.
                if (beanDesMeta == null)
                {
                	// no design meta data for this bean yet, so fake it up
                    beanDesMeta = beansDesMeta.addChild();
                    m_beansDesMetaMap.put(beanName, beanDesMeta);
                    String type = (bean instanceof EJBEntityBean ? "entity" : "session");
                    beanDesMeta.setType(type);
                    subBeanDesMeta = beanDesMeta.addChild();
                    subBeanDesMeta.setType("bean");
                    subBeanDesMeta.setValue("Name", beanName);
                }
                else
                {
                    subBeanDesMeta = beanDesMeta.findChild("bean", null, null);
                }
                
                // Core runtime properties come first; setRuntimeBeanMeta reads the JNDI name from
                // the design node and the method count from m_desMethodsMap.
                setRuntimeBeanMeta(bean, beanRunMeta, beanDesMeta);
                // Writes codegen field information for every entity bean in the design info,
                // including the key marks that addBeanDatasets reads below.
                updateBeanFields();
                updateEnvEntries(bean, subBeanDesMeta);
                
                // Need to do this here, because the jndi name of the referenced bean
                // may change before this bean is generated, even if the bean that
                // referenced it is not regenerated.
                updateForeignBeanRefs(beanDesMeta, beanRunMeta, beansDesMeta);
                
                // Methods without any permission get no ACL entry; method indices come from the
                // same array that gave EJBMethodCount.
                generateRuntimeAccessEntries(bean, beanRunMeta, 
                		beanMethodsMap,getDesMethodsList(beanName));
                generateRuntimeEnvEntries(bean, beanRunMeta, beanDesMeta);

                // Runs last because it relies on the field mappings and key marks written by
                // updateBeanFields.
                addBeanDatasets(bean, beanRunMeta, beanDesMeta);
            }
        }
    }

    /**
     * Refreshes the three design lists under a bean node, in the order resource references,
     * environment entries, bean references; addCodegenInfo decides whether type and value details
     * are written.
     */
    private void generateDesignEnvEntries(EJBBean bean, AgMetaData beanMeta, boolean addCodegenInfo)
    {
        generateDesignResRefEntries(bean, beanMeta, addCodegenInfo);
        generateDesignEnvironmentEntries(bean, beanMeta, addCodegenInfo);
        generateDesignBeanRefEntries(bean, beanMeta, addCodegenInfo);
    }
    
        // compares and adds or removes old and new entries as appropriate
    private void generateDesignResRefEntries(EJBBean bean, AgMetaData beanMeta, boolean addCodegenInfo)
    {
        // Keeps resourceReferenceList in step with the descriptor. Without descriptor entries the
        // whole list is removed; otherwise plan entries whose name the descriptor lacks are
        // dropped, then each descriptor entry is found or added by name, keeping the plan settings
        // of surviving entries.
        AgMetaData resMeta = beanMeta.findChild("resourceReferenceList", null, null);

        ArrayList resMetaAr = null;
        if (resMeta != null)
        {
            Enumeration resMetaEnum = new MetaDataTypeEnumeration(resMeta, "resourceReference",
                                                                  false, false, true);
            resMetaAr = Misc.enumToArrayList(resMetaEnum);
        }

        EJBResourceRefs resRefs = bean.getResourceRefs();
        ArrayList resAr = null; 
        if (resRefs != null)
        {
            Enumeration ejbResourceRefs = resRefs.getEJBResourceRefs();
            if (ejbResourceRefs.hasMoreElements())
            {
                resAr = Misc.enumToArrayList(ejbResourceRefs);
            }
        }

        if (resAr == null)
        {
            if (resMeta != null)
            {
                resMeta.remove();
            }
            return; // no data for whatever reason
        }

        if (resMetaAr != null)
        {
            int count = resMetaAr.size(); // number in des plan
            // Walking backwards lets entries be removed from resMetaAr by index without skipping
            // the next one.
            for (int i = count - 1; i >= 0; i--)
            {
                AgMetaData resMetaEntry = (AgMetaData)resMetaAr.get(i);
                String name = resMetaEntry.getStringValue("name");

                boolean wanted = false;
                int resCount = resAr.size(); // number in descriptor
                for (int j = 0; j < resCount; j++)
                {
                    EJBResourceRef resEntry = (EJBResourceRef)resAr.get(j);
                    if (name.equals(resEntry.getFactoryReferenceName()))
                    {
                        wanted = true;
                        break;
                    }
                }
                
                if (!wanted)
                {
                    resMetaAr.remove(i);
                    resMetaEntry.remove();
                }
            }
        }

        // redo list: this avoids creating des meta data for non-existent
        // descriptor entries (in case descriptor is broken)
        int count = resAr.size();
        // Entries are created from the descriptor list, so only references the descriptor declares
        // get plan nodes.
        for (int j = 0; j < count; j++)
        {
            EJBResourceRef resEntry = (EJBResourceRef)resAr.get(j);
            
            // The list node is created lazily, only when the descriptor has entries and the plan
            // had no list.
            if (resMeta == null)
            {
                resMeta = getMetaData(beanMeta, "resourceReferenceList");
            }

            AgMetaData resEntryMeta = resMeta.findChild("resourceReference",
                                                        "name",
                                                        resEntry.getFactoryReferenceName());
            if (resEntryMeta == null)
            {
                resEntryMeta = resMeta.addChild();
                resEntryMeta.setType("resourceReference");
                resEntryMeta.setValue("name", resEntry.getFactoryReferenceName());
            }
            
            // The factory type is written only on the codegen pass from updateEnvEntries.
            if (addCodegenInfo)
            {
	            resEntryMeta.setValue("type", resEntry.getFactoryTypeName());
            }
        }
    }

    /**
     * Same reconciliation as for resource references, applied to environmentList and the
     * descriptor's environment properties; new entries start with the descriptor's value.
     */
    private void generateDesignEnvironmentEntries(EJBBean bean, AgMetaData beanMeta, boolean addCodegenInfo)
    {
        AgMetaData envMeta = beanMeta.findChild("environmentList", null, null);
        ArrayList envMetaAr = null;
        if (envMeta != null)
        {
            Enumeration envMetaEnum = new MetaDataTypeEnumeration(envMeta, "environmentEntry",
                                                                  false, false, true);
            envMetaAr = Misc.enumToArrayList(envMetaEnum);
        }

        EJBEnvironment envEntries = bean.getEnvironment();
        ArrayList envAr = null; 
        if (envEntries != null)
        {
            Enumeration ejbProperties = envEntries.getEJBProperties();
            if (ejbProperties.hasMoreElements())
            {
                envAr = Misc.enumToArrayList(ejbProperties);
            }
        }

        if (envAr == null)
        {
            if (envMeta != null)
            {
                envMeta.remove();
            }
            return; // no data for whatever reason
        }

        if (envMetaAr != null)
        {
            int count = envMetaAr.size(); // number in des plan
            for (int i = count - 1; i >= 0; i--)
            {
                AgMetaData envMetaEntry = (AgMetaData)envMetaAr.get(i);
                String name = envMetaEntry.getStringValue("name");

                boolean wanted = false;
                int envCount = envAr.size(); // number in descriptor
                for (int j = 0; j < envCount; j++)
                {
                    EJBEnvProperty envEntry = (EJBEnvProperty)envAr.get(j);
                    if (name.equals(envEntry.getName()))
                    {
                        wanted = true;
                        break;
                    }
                }
                
                if (!wanted)
                {
                    envMetaAr.remove(i);
                    envMetaEntry.remove();
                }
            }
        }

        // redo list: this avoids creating des meta data for non-existent
        // descriptor entries (in case descriptor is broken)
        int count = envAr.size();
        for (int j = 0; j < count; j++)
        {
            EJBEnvProperty envEntry = (EJBEnvProperty)envAr.get(j);
            
            if (envMeta == null)
            {
                envMeta = getMetaData(beanMeta, "environmentList");
            }

            AgMetaData envEntryMeta = envMeta.findChild("environmentEntry",
                                                        "name",
                                                        envEntry.getName());
            if (envEntryMeta == null)
            {
                envEntryMeta = envMeta.addChild();
                envEntryMeta.setType("environmentEntry");
                envEntryMeta.setValue("name", envEntry.getName());
                envEntryMeta.setValue("value", envEntry.getValue());
            }
            else
            {
            	// For an existing entry the plan value is rewritten only when it equals the
            	// descriptor's; a plan value that differs from the descriptor is left as the plan
            	// holds it.
            	Object oldDescVal = envEntry.getValue();
            	Object oldDeplVal = envEntryMeta.getObjectValue("value");
            	if ( oldDescVal != null &&
            		 oldDescVal.equals(oldDeplVal) )
            	{
                	/*
                	 * The deployment value still matches the value from
                	 * the deployment descriptor, so refresh it.
                	 */
            		envEntryMeta.setValue("value", envEntry.getValue());
            	}
            }
            
            // The descriptor value is kept separately so generateRuntimeEnvEntries can fall back
            // to it when the plan has no value.
            if (addCodegenInfo)
            {
	            /*
	             * Always regenerate the last known values in the
	             * descriptor.
	             */
	            envEntryMeta.setValue("valueInDeploymentDesc", envEntry.getValue());
	        	envEntryMeta.setValue("type", envEntry.getTypeStr());
            }
        }                           
    }

    /**
     * Reconciles beanReferenceList with the descriptor's ejb-refs. A plan entry is kept when its
     * name matches a ref with no ejb-link, or any matching ref when linked refs are not being
     * stripped; new entries are created only for refs without a link.
     */
    private void generateDesignBeanRefEntries(EJBBean bean, AgMetaData beanMeta, boolean addCodegenInfo)
    {
        AgMetaData beansMeta = beanMeta.findChild("beanReferenceList", null, null);
        ArrayList beansMetaAr = null;
        if (beansMeta != null)
        {
            Enumeration beansMetaEnum = new MetaDataTypeEnumeration(beansMeta, "beanReference",
                                                                  false, false, true);
            beansMetaAr = Misc.enumToArrayList(beansMetaEnum);
        }

        EJBRefs beanRefs = bean.getEJBRefs();
        ArrayList beansAr = null; 
        if (beanRefs != null)
        {
            Enumeration ejbRefs = beanRefs.getEJBRefs();
            if (ejbRefs.hasMoreElements())
            {
                beansAr = Misc.enumToArrayList(ejbRefs);
            }
        }

        if (beansAr == null)
        {
            if (beansMeta != null)
            {
                beansMeta.remove();
            }
            return; // no data for whatever reason
        }

        if (beansMetaAr != null)
        {
            int count = beansMetaAr.size(); // number in des plan
            for (int i = count - 1; i >= 0; i--)
            {
                AgMetaData beanMetaEntry = (AgMetaData)beansMetaAr.get(i);
                String name = beanMetaEntry.getStringValue("name");

                boolean wanted = false;
                int beansCount = beansAr.size(); // number in descriptor
                for (int j = 0; j < beansCount; j++)
                {
                    EJBRef beanEntry = (EJBRef)beansAr.get(j);
                    if (name.equals(beanEntry.getName()))
                    {
                    	// With m_stripLinkedEjbRefs true, a matching ref that carries an ejb-link
                    	// leaves wanted false, so its plan entry is removed.
                    	String link = beanEntry.getReferencedBeanLink();
                    	if (Misc.emptyString(link)
                    			|| !m_stripLinkedEjbRefs)
                    	{
	                        wanted = true;
                    	}
                        break;
                    }
                }
                
                if (!wanted)
                {
                    beansMetaAr.remove(i);
                    beanMetaEntry.remove();
                }
            }
        }

        // redo list: this avoids creating des meta data for non-existent
        // descriptor entries (in case descriptor is broken)
        int count = beansAr.size();
        for (int j = 0; j < count; j++)
        {
            EJBRef beanEntry = (EJBRef)beansAr.get(j);
        	String link = beanEntry.getReferencedBeanLink();
        	// Linked refs never get new plan entries; their target is resolved from the descriptor
        	// link during runtime generation.
        	if (Misc.emptyString(link))
        	{
	            if (beansMeta == null)
	            {
	                beansMeta = getMetaData(beanMeta, "beanReferenceList");
	            }
	
	            AgMetaData beanEntryMeta = beansMeta.findChild("beanReference",
	                                                        "name",
	                                                        beanEntry.getName());
	            if (beanEntryMeta == null)
	            {
	                beanEntryMeta = beansMeta.addChild();
	                beanEntryMeta.setType("beanReference");
	                beanEntryMeta.setValue("name", beanEntry.getName());
	                
		            // Codegen details are written only when the entry is first created; an
		            // existing entry keeps what it already holds.
		            if (addCodegenInfo)
		            {
		                int type = beanEntry.getReferencedBeanType();
		                // Example: referenced bean type 1 becomes "Entity"; any other value
		                // becomes "Session".
		                String typeStr = (type == 1) ? "Entity" : "Session";
		                beanEntryMeta.setValue("referencedBeanType", typeStr);
		                beanEntryMeta.setValue("homeInterfaceClass", beanEntry.getReferencedBeanHomeClassName());
		                beanEntryMeta.setValue("remoteInterfaceClass", beanEntry.getReferencedBeanRemoteClassName());
		            }
	            }
        	}
        }
    }

    /**
     * Builds the runtime EJBEnvironment, J2EEResRefs, EJBRoleRefs and EJBRefs nodes for one bean
     * from the descriptor, taking deployment values from the bean's design node where the plan
     * supplies them.
     */
    private void generateRuntimeEnvEntries(EJBBean bean, AgMetaData beanRunMeta, AgMetaData beanDesMeta) throws AgoException
    {
        AgMetaData envMeta = getMetaData(beanRunMeta, "EJBEnvironment");

        EJBEnvironment env = bean.getEnvironment();
        if (env != null)
        {
            AgMetaData envDesMeta = beanDesMeta.findChild("environmentList", null, null, true);
            ArrayList envMetaAr = null;
            if (envDesMeta != null)
            {
                Enumeration envMetaEnum = new MetaDataTypeEnumeration(envDesMeta, "environmentEntry",
                                                                      false, false, true);
                envMetaAr = Misc.enumToArrayList(envMetaEnum);
            }
            
            Enumeration ejbProperties = env.getEJBProperties(); // from descriptor
            while (ejbProperties.hasMoreElements())
            {
                EJBEnvProperty envEntry = (EJBEnvProperty)ejbProperties.nextElement();
                AgMetaData envEntryMeta = envMeta.addChild();
                envEntryMeta.setType("EJBEnvEntry");
                envEntryMeta.setProperty("Name", envEntry.getName());
                Object o = envEntry.getValue();
                // The plan's value wins; without one the descriptor value recorded on the codegen
                // pass is used; with no plan entry at all the descriptor value read above stays.
                if (envMetaAr != null)
                {
                    int count = envMetaAr.size(); // number in des plan
                    for (int i = count - 1; i >= 0; i--)
                    {
                        AgMetaData envMetaEntry = (AgMetaData)envMetaAr.get(i);
                        String name = envMetaEntry.getStringValue("name");
                        if (name.equals(envEntry.getName()))
                        {
			    o = envMetaEntry.getObjectValue("value");
                            if (o == null)
                            {
				o = envMetaEntry.getObjectValue("valueInDeploymentDesc");
                            }
                            break;
                        }
                    }
                }
                
                // A value missing from every source ends runtime generation with an error naming
                // the entry and the bean.
                if (o == null)
                {
                    throw new AgoException(null, EJBIntrospectRSrc.getIC(), EJBIntrospectRSrc.ERR_ENV_NULL_VALUE, envEntry.getName(), bean.getName());
                }
                
                envEntryMeta.setProperty("Value", o == null ? "" : o.toString());
                // envEntry.getType() indexes envEntryTypes, so it must lie between 0 and 7.
                envEntryMeta.setProperty("Type", envEntryTypes[envEntry.getType()]);
            }
        }

        AgMetaData resMeta = getMetaData(beanRunMeta, "J2EEResRefs");
        EJBResourceRefs resRefs = bean.getResourceRefs();
        if (resRefs != null)
        {
            String resRefType = null;
            AgMetaData desResMeta = null;
            if (beanDesMeta != null)
            {
                desResMeta = beanDesMeta.findChild("resourceReferenceList", null, null, true);
            }

            Enumeration ejbResourceRefs = resRefs.getEJBResourceRefs();
            while (ejbResourceRefs.hasMoreElements())
            {
                EJBResourceRef resEntry = (EJBResourceRef)ejbResourceRefs.nextElement();
                AgMetaData resEntryMeta = resMeta.addChild();
                resEntryMeta.setType("J2EEResRef");
                resEntryMeta.setValue("Name", resEntry.getFactoryReferenceName());
                resRefType = resEntry.getFactoryTypeName();
                resEntryMeta.setValue("Type", resRefType);
                // Example: a descriptor auth type 0 is stored as 1, 1 as 0, and any other value as
                // -1.
                int authType = resEntry.getResourceAuthType(); 
                // the runtime uses the opposite numbering for the auth type
                if ( authType == 0 )
                {
                	authType = 1;
                }
                else if ( authType == 1 )
                {
                	authType = 0;
                }
                else
                {
                	authType = -1;
                }
                resEntryMeta.setValue("J2EEResAuth", authType);

                // Each resource type reads its own plan property: mail properties for mail
                // sessions, dataSource for data sources, resourceJNDIName for JMS connection
                // factories and resourceURL for URLs; other types get no deployment value.
                if (desResMeta != null)
                {
                    AgMetaData desResEntryMeta =
                        desResMeta.findChild("resourceReference", "name", resEntry.getFactoryReferenceName());
                    if ( desResEntryMeta != null )
                    {
                    	if ( "javax.mail.Session".equals(resRefType))
                    	{
                    		String[] mailProps = desResEntryMeta.getStringArrayValue("mailRefProperties");
                            resEntryMeta.setValue("J2EEResMailProps", mailProps);
                    	}
                    	else if  ( "javax.sql.DataSource".equals(resRefType) )
                    	{
	                        String dataSource = desResEntryMeta.getStringValue("dataSource");
	                        resEntryMeta.setValue("DataSource", dataSource);
                    	}
                    	else if ( "javax.jms.QueueConnectionFactory".equals(resRefType) ||
                    			  "javax.jms.TopicConnectionFactory".equals(resRefType) )
                    	{
	                        String jndiName = desResEntryMeta.getStringValue("resourceJNDIName");
	                        resEntryMeta.setValue("jndi-name", jndiName);
                    	}
                    	else if ( "java.net.URL".equals(resRefType) )
                    	{
	                        String url = desResEntryMeta.getStringValue("resourceURL");
	                        if ( url == null )
	                        {
	                        	url = desResEntryMeta.getStringValue("URL"); // older deployment plans
	                        }
	                        resEntryMeta.setValue("URL", url);
                    	}
                    		
                    }
                }
            }
        }

        // Role references are copied straight from the descriptor; the plan does not change them.
        AgMetaData roleMeta = getMetaData(beanRunMeta, "EJBRoleRefs");
        EJBRoleRefs roleRefs = bean.getRoleRefs();
        if (roleRefs != null)
        {
            Enumeration ejbRoleRefs = roleRefs.getEJBRoleRefs();
            while (ejbRoleRefs.hasMoreElements())
            {
                EJBRoleRef roleEntry = (EJBRoleRef)ejbRoleRefs.nextElement();
                AgMetaData roleEntryMeta = roleMeta.addChild();
                roleEntryMeta.setType("EJBRoleRef");
                roleEntryMeta.setValue("Name", roleEntry.getRoleName());
                roleEntryMeta.setValue("EJBLink", roleEntry.getRoleLink());
            }
        }

        /*
         * EJB references: the bean link from the deployment plan takes
         * precedence; otherwise the ejb-link of the descriptor is resolved
         * to the JNDI name of the referenced bean.
         */
        AgMetaData ejbMeta = getMetaData(beanRunMeta, "EJBRefs");
        EJBRefs ejbRefs = bean.getEJBRefs();
        if ( ejbRefs != null )
        {
        	AgMetaData ejbrefDesMeta = beanDesMeta.findChild("beanReferenceList", null, null, true);
        	ArrayList ejbrefMetaAr = null;
        	if ( ejbrefDesMeta != null )
        	{
                Enumeration ejbrefMetaEnum = new MetaDataTypeEnumeration(ejbrefDesMeta, "beanReference",
                                                                      false, false, true);
                ejbrefMetaAr = Misc.enumToArrayList(ejbrefMetaEnum);
        	}

        	Enumeration ejbRefsEnum = ejbRefs.getEJBRefs();
        	while (ejbRefsEnum.hasMoreElements())
        	{
        		EJBRef ejbRefEntry = (EJBRef)ejbRefsEnum.nextElement();
	        	AgMetaData ejbEntry = ejbMeta.addChild();
	        	ejbEntry.setType("EJBRef");
	        	ejbEntry.setValue("Name", ejbRefEntry.getName());
                ejbEntry.setValue("Type", ejbRefEntry.getReferencedBeanType());
                ejbEntry.setValue("EJBHomeInterfaceClass", ejbRefEntry.getReferencedBeanHomeClassName());
                ejbEntry.setValue("EJBRemoteInterfaceClass", ejbRefEntry.getReferencedBeanRemoteClassName());

	        	String link = ejbRefEntry.getReferencedBeanLink();
	        	String deplLink = null;

	        	// Finds this ref's plan entry by name; scanning from the end, the last matching
	        	// entry in list order supplies beanLink.
	        	if (ejbrefMetaAr != null)
	        	{
	                int count = ejbrefMetaAr.size(); // number in des plan
	                for (int i = count - 1; i >= 0; i--)
	                {
	                	AgMetaData ejbrefMetaEntry = (AgMetaData)ejbrefMetaAr.get(i);
	                    String name = ejbrefMetaEntry.getStringValue("name");
	    	    		if ( name.equals(ejbRefEntry.getName()) )
	    	    		{
	    	    			deplLink = ejbrefMetaEntry.getStringValue("beanLink");
	    	    			break;
	    	    		}
	                }
	        	}
	        	// Without a plan link the descriptor's ejb-link is required and is turned into the
	        	// target bean's JNDI name; example: link "Customer" whose design node has
	        	// beanJNDIName "ejb/Customer" gives EJBLink "ejb/Customer".
	        	if ( Misc.emptyString(deplLink) )
	        	{
		        	if ( Misc.emptyString(link) )
		        	{
		        		throw new AgoException(null, EJBIntrospectRSrc.getIC(), EJBIntrospectRSrc.ERR_BEAN_REF_NULL_VALUE, ejbRefEntry.getName(), bean.getName());
		        	}
		    		ejbEntry.setValue("EJBLink",
		    						  getJndiNameFromBeanName(bean.getName(), link, m_beansDesMetaMap));
	        	}
	        	else
	        	{
	        		ejbEntry.setValue("EJBLink", deplLink);
	        	}
        	}
        }
    }

    /**
     * Resolves a linked bean's JNDI name from its design node's "bean" child. An unknown bean is
     * reported through the message display and yields null; a design node without a "bean" child
     * throws.
     */
    private String getJndiNameFromBeanName(String callingBeanName, String beanName, HashMap beansDesMetaMap) throws AgoException
    {
        AgMetaData beanRunMeta = (AgMetaData)beansDesMetaMap.get(beanName);
        if ( beanRunMeta == null )
        {
        	m_messageDisplay.displayError(null, DeployerRSrc.getIC().buildMessage(DeployerRSrc.ERROR_BEAN_NOT_FOUND, callingBeanName, beanName));
        	return null;
        }
        AgMetaData bean = beanRunMeta.findChild("bean", null, null);
        if ( bean == null )
        {
    		throw new AgoException(null, DeployerRSrc.getIC(), DeployerRSrc.ERROR_BEAN_NOT_FOUND, callingBeanName, beanName);
        }
		return bean.getStringValue("beanJNDIName");
    }
    
    /**
     * Fills a runtime EJBBean node with names, interface and implementation classes, cipher
     * suites, entity or session settings, JNDI name, lazy loading and method count. Entity beans
     * must name a primary key class or an error is thrown.
     */
    private void setRuntimeBeanMeta(EJBBean bean, AgMetaData beanMeta, AgMetaData beanDesMeta) throws AgoException
    {
        String beanName = bean.getName();
        beanMeta.setValue("Name", beanName);
        beanMeta.setValue("EJBBeanType", getRuntimeBeanType(bean));

        String homeName = null;
        EJBHomeInterface homeI = bean.getHomeInterface();
        if (homeI != null)
        {
            homeName = homeI.getName();
        }
        // A missing interface stores null rather than skipping the property, so the node always
        // carries the key.
        beanMeta.setValue("EJBHomeInterfaceClass", homeName);

        String remoteName = null;
        EJBRemoteInterface remoteI = bean.getRemoteInterface();
        if (remoteI != null)
        {
            remoteName = remoteI.getName();
        }
        beanMeta.setValue("EJBRemoteInterfaceClass", remoteName);

        String beanClassName = null;
        EJBClass beanClass = bean.getImplObject();
        if (beanClass != null)
        {
            beanClassName = beanClass.getName();
        }
        beanMeta.setValue("EJBImplementationClass", beanClassName);
        
        AgMetaData subBeanDesMeta = beanDesMeta.findChild("bean", null, null);
        // Cipher suites come from the bean's "bean" design child, where the plan keeps usesSSL and
        // cipherSuites.
        generateRuntimeCipherSuite(beanMeta, subBeanDesMeta);
        
        if (bean instanceof EJBEntityBean)
        {
            EJBEntityBean entityBean = (EJBEntityBean)bean;
            EJBClass pkClass = entityBean.getPrimaryKeyClass(); // from descriptor
            if (pkClass == null)
            {
                throw new AgoException(DeployerRSrc.getIC().buildMessage(DeployerRSrc.ERROR_PK_CLASS_NOT_SPECIFIED, m_ejbJarName, null));
            }
            
            beanMeta.setValue("EJBPrimaryKeyClass", pkClass.getName());
            beanMeta.setValue("EJBStateManagementType", entityBean.getPersistenceType());
            // The persistence type is stored under two names, one read by the runtime and one by
            // code generation.
            beanMeta.setValue("ContainerManaged", entityBean.getPersistenceType()); // used by codegen
            beanMeta.setValue("EJBReentrant", entityBean.isReentrant());
        }
        else
        {
            EJBSessionBean sessionBean = (EJBSessionBean)bean;
            int sessionType = sessionBean.getSessionType();
            beanMeta.setValue("EJBSessionType", sessionType);
            beanMeta.setValue("EJBTransactionType", sessionBean.getTransactionType());
            // Only session type 0 gets a pool size; -1 stands for no plan value, in which case any
            // old EJBMaxPoolSize is deleted.
            if (sessionType == 0)
            {
                int maxPoolSize = beanDesMeta.getIntValue("maxSessionPoolSize", -1);
                if (maxPoolSize == -1)
                {
                    beanMeta.deleteProperty("EJBMaxPoolSize");
                }
                else
                {
                    beanMeta.setValue("EJBMaxPoolSize", maxPoolSize);
                }
            }
        }
        
        AgMetaData subBeanMeta = beanDesMeta.findChild("bean", null, null);
        // The JNDI name comes from the design node, so plan edits to beanJNDIName reach the
        // runtime.
        beanMeta.setValue("EJBJndiName", subBeanMeta.getStringValue("beanJNDIName"));
        beanMeta.setValue("EJBLazyBeanLoad", beanDesMeta.getBooleanValue("delayInstantiation", false));
        
        String[] meths = (String[])m_desMethodsMap.get(beanName);
        // The array holds name and index pairs, so its length is halved; example ["m1", "0", "m2",
        // "1"] gives EJBMethodCount 2.
        beanMeta.setValue("EJBMethodCount", meths == null ? 0 : meths.length / 2);
    }

    /**
     * Adds an EJBAccessControlList node with one EJBAccessControlEntry per method that has roles.
     * Methods come from this bean's map from getAllEJBMethods, and methods holds the same bean's
     * name and index pairs used to number them.
     */
    private void generateRuntimeAccessEntries(EJBBean bean, AgMetaData beanMeta, HashMap beanMethodsMap, String[] methods)
    {
        String beanName = bean.getName();
        HashMap methodsMap = (HashMap)beanMethodsMap.get(beanName);
        Iterator methIter = methodsMap.keySet().iterator();
            // for each method
        AgMetaData aclMeta = beanMeta.addChild();
        aclMeta.setType("EJBAccessControlList");
        
        while (methIter.hasNext())  // put in an ACL anyway
        {
            String mangledMethName = (String)methIter.next();
            ArrayList rolesAr = (ArrayList)methodsMap.get(mangledMethName);
            // A null role list means no permission named the method, so it gets no entry.
            if (rolesAr == null)
            {
                continue; // no one is allowed
            }

            int[] roles = toIntArray(rolesAr);
            createRuntimeAclNode(mangledMethName, roles, aclMeta, methods);
        }
    }
    
    /**
     * When the bean uses SSL, keeps only the numbers from the plan's alternating name and number
     * array; example ["A", "3", "B", "5"] gives [3, 5]. The array must hold complete pairs.
     */
    private void generateRuntimeCipherSuite(AgMetaData beanMeta, AgMetaData subBeanDesMeta)
    {
        if (subBeanDesMeta.getBooleanValue("usesSSL", false))
        {
            // pairs of suite name and suite number
            String[] cipherSuites = subBeanDesMeta.getStringArrayValue("cipherSuites");
            int count = cipherSuites.length;
            int[] numbers = new int[count / 2];
            for (int i = 0; i < count; i += 2)
            {
                numbers[i / 2] = Integer.parseInt(cipherSuites[i + 1]);
            }
            
            beanMeta.setValue("EJBCipherSuites", numbers);
        }
    }
    
    /**
     * Collects, for each bean-reference field (Type 2) anywhere in the bean's fieldMap, the
     * referenced bean's JNDI name and stores them as two aligned arrays; with no such field both
     * properties are deleted. Each reference must name a foreign bean that has a design node, or
     * an error is thrown.
     */
    private void updateForeignBeanRefs(AgMetaData beanDesMeta, AgMetaData beanRunMeta, AgMetaData allBeansMeta) throws AgoException
    {
    	HashMap foreignBeans = new HashMap();
        AgMetaData fieldsMeta = getMetaData(beanDesMeta, "fieldMap");
        Enumeration fe = fieldsMeta.depthFirstElements();
        while ( fe.hasMoreElements() )
        {
        	AgMetaData f = (AgMetaData)fe.nextElement();
        	if ( !"fieldMapping".equals(f.getType()) )
        	{
        		continue;
        	}
        	// Types are those fillInField writes: 0 simple, 1 compound, 2 bean reference; a
        	// mapping without Type reads as -1 and is skipped.
        	if ( f.getIntValue("Type", -1) != 2 )
        	{
        		continue;
        	}
            String fBeanName = f.getStringValue("foreignBeanName", null);
            if ( fBeanName == null )
            {
                throw new AgoException(null, EJBDeployerRSrc.getIC(), EJBDeployerRSrc.ERROR_FOREIGN_BEAN_UNMAPPED,
                		   				f.getStringValue("name", ""), 
                		   				beanDesMeta.getStringValue("Name", ""));
            }
            AgMetaData fb = (AgMetaData)m_beansDesMetaMap.get(fBeanName);
            if ( fb == null )
            {
                throw new AgoException(null, EJBDeployerRSrc.getIC(), EJBDeployerRSrc.ERROR_FOREIGN_BEAN_NOT_FOUND,
    		   				beanDesMeta.getStringValue("Name", ""),
    		   				fBeanName);

            }
            // Get foreign bean's JNDI name
            AgMetaData subBeanMeta = fb.findChild("bean", null, null);
            foreignBeans.put(fBeanName, 
       				 subBeanMeta.getStringValue("beanJNDIName", null));
        }
        
        // Several fields referencing one bean collapse into a single map entry; the two arrays
        // share index order, so beanNames[0] pairs with beanJNDI[0].
        int n = foreignBeans.size();
        if ( n > 0 )
        {
	        String[] beanNames = new String[n];
	        String[] beanJNDI = new String[n];
	        int i = 0;
	        for ( Iterator keys = foreignBeans.keySet().iterator(); keys.hasNext(); )
	        {
	        	beanNames[i] = (String)keys.next();
	        	beanJNDI[i] = (String)foreignBeans.get(beanNames[i]);
	        	i++;
	        }
	        beanRunMeta.setValue("EJBReferencedBeans", beanNames);
	        beanRunMeta.setValue("EJBReferencedBeanJNDIs", beanJNDI);
        }
        else
        {
        	beanRunMeta.deleteProperty("EJBReferencedBeans");
        	beanRunMeta.deleteProperty("EJBReferencedBeanJNDIs");
        }
    }
   
    /**
     * Builds runtime datasets for entity beans whose persistence type is 1: a bean dataset over
     * mapped columns, a key dataset over key columns and one dataset per finder other than
     * findByPrimaryKey. Column type and read-only flags are first copied from the table into the
     * field mappings.
     */
    private void addBeanDatasets(EJBBean bean, AgMetaData beanMeta, AgMetaData desMeta)
    	throws AgoException
    {
    	if ( !(bean instanceof EJBEntityBean) )
    		return;
    	if ( ((EJBEntityBean) bean).getPersistenceType() 
    		    != 1 )
    		return;

        boolean hasDatasets = false;
    	AgMetaData fldMeta = desMeta.findChild("fieldMap", null, null);
    	String tabName = desMeta.getStringValue("dataSrcTable", null);
    	WebBase wb = WebBase.fromURL(m_webbaseURL);

    	// A missing table is reported and the design node dumped; no datasets are built.
    	if ( tabName == null ) {
            m_messageDisplay.displayError(null, m_ic.buildMessage(EJBDeployerRSrc.ERROR_NO_TABLE_SPECIFIED, bean.getName(), null));
            desMeta.DEBUGDump();
    	}

    	if ( fldMeta != null && tabName != null )
    	{
    		Table tab = wb.getTable(tabName);
    		Enumeration e = new MetaDataTypeEnumeration(fldMeta, "fieldMapping", true, false);
    		while ( e.hasMoreElements() )
    		{
    			AgMetaData fld = (AgMetaData)e.nextElement();
    			String col = fld.getStringValue("columnName", null);
    			if ( col == null )
    				continue;

                // Column facts come from the table schema: the Java type, and read-only when the
                // column is read-only or auto-increment.
                FieldReference fr = new FieldReference(tab, col);
                Field f = fr.getField();
                fld.setValue("JavaDataType", f.getJavaType());
                fld.setValue("ReadOnly", f.isReadOnly() || f.isAutoInc());
    		}

            AgMetaData ds = addDataSet(bean, beanMeta, desMeta, tabName, "EJBBeanDataset");
            if ( ds != null )
            {
            	hasDatasets = true;
            }
            ds = addDataSet(bean, beanMeta, desMeta, tabName, "EJBPKeyDataset");
            if ( ds != null )
            {
            	hasDatasets = true;
            }
            EJBClass home = bean.getHomeInterface();
            e = home.getMethods("find*");
            while ( e.hasMoreElements() )
            {
                EJBMethod mdMethod = (EJBMethod)e.nextElement();
                if ( mdMethod.getName().equals("findByPrimaryKey") )
                {
                	// No finder dataset for findByPrimaryKey
                	continue;
                }
                String mangledName = mdMethod.getMangledName();
                if ( Misc.emptyString(mangledName) )
                	continue;

                // Each finder dataset is named by the finder's mangled name, which
                // updateFinderDataset uses to find the matching finder node.
                ds = addDataSet(bean, beanMeta, desMeta, tabName, mangledName);
                if ( ds != null )
                {
                	hasDatasets = true;
                }
            }
    	}

    	// The datasets are handed to AgoDesignerContainer.fixupDataSet only when at least one was
    	// kept.
    	if ( hasDatasets )
    	{
    		AgoDesignerContainer.fixupDataSet(wb, beanMeta, beanMeta);
    	}
    }
    
    /**
     * Creates a dataset node on the runtime bean, asks updateDataSet whether it is needed and
     * removes it when it is not or when filling it throws, so no half-built dataset stays; returns
     * the kept node or null.
     */
    private AgMetaData addDataSet(EJBBean bean, AgMetaData beanMeta, AgMetaData desMeta, String tableName, String datasetName)
    	throws AgoException
    {
        AgMetaData ds = AgoDesigner.createDS(beanMeta, tableName, datasetName);
        try
        {
        	boolean dsNeeded = updateDataSet(ds, bean, desMeta);
        	if ( dsNeeded )
        	{
        		return ds;
        	}
        	/* if we decide not to generate the dataset,
        	 * make sure to throw away the meta data again!
        	 */
        	ds.remove();
        	return null;
        }
        catch (AgoException e)
        {
        	ds.remove();
        	throw e;
        }
    }
    
    /**
     * Dispatches on the dataset's Name: the two fixed names get bean and key columns, any other
     * name is taken as a finder's mangled name. Returns whether the dataset should be kept.
     */
    public boolean updateDataSet(AgMetaData ds, EJBBean bean, AgMetaData desMeta)
    	throws AgoException
    {
    	boolean b = false;
        String dsName = ds.getStringValue("Name", null);

        if ( "EJBBeanDataset".equals(dsName) )
        {
        	if ( updateBeanDataset(ds, desMeta) )
        	{
        		b = true;
        	}
        }
        else if ( "EJBPKeyDataset".equals(dsName) )
        {
        	if ( updatePKDataset(ds, desMeta) )
        	{
        		b = true;
        	}
        }
        else
        {
        	if ( updateFinderDataset(ds, dsName, bean, desMeta) )
        	{
        		b = true;
        	}
        }
        return b;
    }
    
    /**
     * The bean dataset takes every mapped column in the field map; unmapped fields are skipped.
     */
    private boolean updateBeanDataset(AgMetaData ds, AgMetaData desMeta) throws AgoException
    {
		AgMetaData fldMeta = desMeta.findChild("fieldMap", null, null);
    	return addFieldsToDataset(ds, fldMeta, false);
    }
    
    /**
     * Adds the columns of each top-level mapping marked partOfPrimaryKey.
     */
    private boolean updatePKDataset(AgMetaData ds, AgMetaData desMeta) throws AgoException
    {
    	boolean needed = false;
		AgMetaData fldMeta = desMeta.findChild("fieldMap", null, null);
		for ( AgMetaData ch = fldMeta.getFirstChild(); 
			  ch != null; 
			  ch = ch.getNextMetaData() )
		{
			if ( ch.getBooleanValue("partOfPrimaryKey", false) )
			{
		    	needed = addFieldsToDataset(ds, ch, true);
			}
		}
    	return needed;
    }
    
    /**
     * Adds each fieldMapping's column to the dataset and records the column's position on the
     * mapping, as Index for the bean dataset and PKIndex for the key dataset. Returns true once
     * any mapping has a column.
     */
    private boolean addFieldsToDataset(AgMetaData ds, AgMetaData fldMeta, boolean pkDataset) throws AgoException
    {
    	boolean needed = false;
		// fldMeta is the field map, or for the key data set a key field's own mapping, which is
		// enumerated too.
		Enumeration e = new MetaDataTypeEnumeration(fldMeta, "fieldMapping", true, true);
		while ( e.hasMoreElements() )
		{
			AgMetaData fld = (AgMetaData)e.nextElement();
			String col = fld.getStringValue("columnName", null);
			// Unmapped fields are skipped, except in the key dataset, where an unmapped
			// simple-type field stops generation with an error; compound and reference parents
			// have no column of their own.
			if ( col == null )
			{
				int iType = fld.getIntValue("Type", 0); // type 0 is a fundamental type
				if ( iType != 0 || !pkDataset )
				{
					continue;
				}
				// otherwise this is an unmapped primary key field
				throw new AgoException(EJBDeployerRSrc.getIC(), EJBDeployerRSrc.ERROR_PK_FIELD_UNMAPPED);
			}
			// A negative index leaves no index on the mapping but still counts the dataset as
			// needed.
			int idx = AgoDesigner.addFieldToDataSet(ds, col, (AgMetaData[]) null, false);
			if ( idx >= 0 )
			{
				if ( !pkDataset ) 
				{
					fld.setValue("Index", idx);
				}
				else
				{
					fld.setValue("PKIndex", idx);
				}
			}
			needed = true;
		}
		return needed;
    }

    /**
     * Turns a finder's where-clause into the dataset's expression. Only finders of type Expression
     * with a whereClause qualify. Names of table fields become dataset columns; names with a
     * non-negative colid become "%n%" placeholders and the rewritten expression is stored on the
     * finder node as LinkClause. Any failure is rethrown with the clause in the message.
     */
    boolean updateFinderDataset(AgMetaData ds, String dsName, EJBBean bean, AgMetaData desMeta)
    	throws AgoException
    {		
        if ( dsName == null )
            return false;

		// Get finder meta data in des plan	        
		AgMetaData finderListMeta = desMeta.findChild("finderMethodsList", null, null);
		// create is false, so a finder missing from the plan gives no dataset instead of a new
		// node.
		AgMetaData node = getFinderNode(finderListMeta, dsName, null, false);
		if ( node == null )
		{
			return false;
		}
            
		String type = node.getStringValue("finderMethodType", "Expression");
		if ( !type.equals("Expression") )
		{
		    // The finder method has not been assigned an expression.
			return false;
		}

        String expr = node.getStringValue("whereClause", null);
        if ( expr == null )
        {
        	return false;
        }
        
        try
        {
		    // The finder's EJBMethod lets the parser offer its parameters; if no mangled name
		    // matches, mdMethod is left at the last finder enumerated.
		    EJBMethod mdMethod = null;
		    EJBClass home = bean.getHomeInterface();
		    Enumeration e = home.getMethods("find*");
		    while ( e.hasMoreElements() )
		    {
		        mdMethod = (EJBMethod)e.nextElement();
		        String mangledName = mdMethod.getMangledName();
		        if ( mangledName.equals(dsName) )
		        {
				    break;
		        }
		    }
			GetNamedVarUIArg expArg = new PvEJBNamedVarUIArg(7, null, this, mdMethod, desMeta);
			// Parsing consults this object's named-variable methods through expArg, which carries
			// the finder method and the bean's design node.
			TreeExpression exp = ExpressionParser.fromString(expr, this, 0, expArg);
	        ExprName[] names = exp.getExpressionNameRefs();
	        
	        if ( names != null )
	        {
		        String[] replacement = new String[names.length];
		        boolean replaced = false;
		        for (int i = 0; i < names.length; i++)
	    		{
	        		replacement[i] = names[i].getName();
	        		int colid = names[i].getColid();
	        		// The text after the first dot is used as the column, so "Customer.city" adds
	        		// column "city".
	        		if ( colid < 0 )
	        		// colid < 0 => in expression context
	        		{
	        		    String fld = names[i].getName();
	        		    int idx = fld.indexOf('.');
	        		    if ( idx != -1 )
	        		    {
			        		fld = fld.substring(idx + 1);
	        		    }
	        		    AgoDesigner.addFieldToDataSet(ds, fld, (AgMetaData[]) null, false);
	        		    // nothing to replace
	        		}
	        		else
	        		{
	        			// Example: a reference with colid 2 becomes "%2%".
	        			replacement[i] = "%" +  colid + "%";
	        			replaced = true;
	        		}
	    		}
		        // With placeholders, the dataset's Expression refers to the finder node, which
		        // carries the rewritten clause as LinkClause.
		        if ( replaced )
		        {
		            exp.substituteExpressionNames(names, replacement);
		        	node.setValue("LinkClause", exp);
		        	ds.setValue("Expression", node);
		        	return true;
		        }
		        // Without placeholders the parsed expression is stored directly and any LinkClause
		        // from an earlier run is removed.
		        ds.setValue("Expression", exp);
		        node.deleteProperty("LinkClause");
		    }
	        return true;
        } catch (Exception ex)
        {
            throw new AgoException(ex, EJBDeployerRSrc.getIC(), EJBDeployerRSrc.ERROR_PARSING_FINDER, expr, null);
        }
    }
        
    /**
     * Unboxes a list of Integer role indices; example [1, 0] becomes {1, 0}.
     */
    private int[] toIntArray(ArrayList ar)
    {
        int count = ar.size();
        int[] ints = new int[count];
        for (int i = 0; i < count; i++)
        {
            ints[i] = ((Integer)ar.get(i)).intValue();
        }
        
        return ints;
    }

    /**
     * For each descriptor bean, builds a map whose keys are the mangled names of its public home
     * and remote methods, with null values that permission processing later fills with role lists,
     * and rebuilds m_desMethodsMap from those keys. A bean missing either interface stops with an
     * error.
     */
    HashMap getAllEJBMethods() throws AgoException
    {
        HashMap beansMap = new HashMap();
        
        m_desMethodsMap = new HashMap();
        
        EJBBeans ejbBeans = m_ejbJarDesc.getEJBBeans();
        if (ejbBeans != null)
        {
	        Enumeration beansEnum = ejbBeans.getEJBBeans();
	        while (beansEnum.hasMoreElements())
	        {
	            EJBBean bean = (EJBBean)beansEnum.nextElement();
	            String beanName = bean.getName();
	            HashMap methodsMap = new HashMap();
	            beansMap.put(beanName, methodsMap);
	            
	            EJBClass hClass = bean.getHomeInterface();
	            EJBClass rClass = bean.getRemoteInterface();
				// The message names the missing interface, home being checked first.
				if ( hClass == null || rClass == null )
				{
					String msg = EJBDeployerRSrc.getIC().getString( hClass == null ? EJBDeployerRSrc.STR_HOME_TYPE : EJBDeployerRSrc.STR_REMOTE_TYPE);
	    			throw new AgoException(null, EJBDeployerRSrc.getIC(), EJBDeployerRSrc.ERROR_INVALID_INTERFACE, beanName, msg);
				}
	            addMethodsToMap(hClass, methodsMap);
	            addMethodsToMap(rClass, methodsMap);
	            
	            // Indices are fixed here from the map's current keys; later lookups go through
	            // getMethodIndex on this array, so ACL entries, EJBMethodCount and generated code
	            // agree.
	            addDesMethodsList(beanName, methodsMap);
	        }
        }
        
        return beansMap;
    }

    /**
     * Adds the mangled names of a class's public methods, skipping those inherited from
     * javax.ejb.EJBObject, then puts back a parameterless remove method for classes that extend
     * that interface. Any failure is rethrown as an AgoException.
     */
    private void addMethodsToMap(EJBClass aClass, HashMap methodsMap) throws AgoException
    {
        try
        {
            String[] exclude = new String[] {"javax.ejb.EJBObject"};
            Enumeration iEnum = aClass.getMethodsExcluding(exclude, java.lang.reflect.Modifier.PUBLIC);
            while (iEnum.hasMoreElements())
            {
                EJBMethod meth = (EJBMethod)iEnum.nextElement();
                String mangledMethodName = meth.getMangledName();
                methodsMap.put(mangledMethodName, null);
            }
            
            // If several remove methods exist, only the first with no parameters is added.
            if ( aClass.instanceOf(exclude[0]) )
            {
            	// The excluded interface's methods are skipped above, so add
            	// the no-argument remove method explicitly.
            	EJBMethod meth = null;
            	Enumeration e = aClass.getMethods("remove");

	            while (e.hasMoreElements())
	            {
	            	EJBMethod candidate = (EJBMethod)e.nextElement();
	            	if (candidate.getParameterCount() == 0)
	            	{
	            		meth = candidate;
	            		break;
	            	}
	    	    }
	    	    
	    	    if (meth != null)
	    	    {
                    methodsMap.put(meth.getMangledName(), null);
	    	    }
            }
        }
        catch (Exception e)
        {
            AgoException.rethrow(e, null);
        }
    }
    
    /**
     * Stores alternating mangled name and index string for the bean; example: keys m1 and m2 in
     * iteration order give ["m1", "0", "m2", "1"].
     */
    private void addDesMethodsList(String beanName, HashMap methodsMap)
    {
        Iterator methIter = methodsMap.keySet().iterator();
        
        // pairs of mangled method name and method index
        int count = methodsMap.size() * 2;
        String[] mangledMethodNames = new String[count];
        for (int i = 0; i < count; i += 2)
        {
            mangledMethodNames[i] = (String)methIter.next();
            mangledMethodNames[i + 1] = String.valueOf(i / 2);
        }
        
        m_desMethodsMap.put(beanName, mangledMethodNames);
    }
    
    /**
     * Null for a bean that getAllEJBMethods has not seen.
     */
    String[] getDesMethodsList(String beanName)
    {
        return (String[])m_desMethodsMap.get(beanName);
    }

    /**
     * Maps bean name to design node for entity and session nodes in m_desMeta, using the beanName
     * of each node's "bean" child; a later node with the same name replaces an earlier one.
     */
    private void setupBeansDesMetaMap()
    {
        m_beansDesMetaMap = new HashMap();
        AgMetaData beansDesMeta = getMetaData(m_desMeta, "beansList");
        setupBeansDesMetaMap("entity", beansDesMeta);
        setupBeansDesMetaMap("session", beansDesMeta);
    }

    private void setupBeansDesMetaMap(String type, AgMetaData beansDesMeta)
    {
        Enumeration beansEnum = new MetaDataTypeEnumeration(beansDesMeta, type, false, false, true);

        while (beansEnum.hasMoreElements())
        {
            AgMetaData beanDesMeta = (AgMetaData)beansEnum.nextElement();
            AgMetaData subBeanMeta = beanDesMeta.findChild("bean", null, null);
            String beanName = subBeanMeta.getStringValue("beanName");
            m_beansDesMetaMap.put(beanName, beanDesMeta);
        }
    }
    
    /**
     * Maps role names to indices through rolesMap, dropping names the descriptor did not declare;
     * example ["clerk", "ghost"] with {clerk: 1} gives [1].
     */
    private ArrayList convertRolesToIndices(String[] roles, HashMap rolesMap)
    {
        ArrayList newIDs = new ArrayList();
        int count = roles.length;
        for (int i = 0; i < count; i++)
        {
            String role = roles[i];
            Integer id = (Integer)rolesMap.get(role);
            if (id != null)
            {
                newIDs.add(id);
            }
        }
        
        return newIDs;
    }
    
    /**
     * Appends to roleIDs, in place, each id from newRoleIDs it lacks, and returns it; example:
     * newRoleIDs [1, 0] into roleIDs [0] gives [0, 1].
     */
    private ArrayList addRoles(ArrayList newRoleIDs, ArrayList roleIDs)
    {
        int count = newRoleIDs.size();
        for (int i = 0; i < count; i++)
        {
            Integer id = (Integer)newRoleIDs.get(i);
            if (!roleIDs.contains(id))
            {
                roleIDs.add(id);
            }
        }
        
        return roleIDs;
    }
    
    /**
     * One ACL entry: the method's pair number in the bean's array and the role indices allowed to
     * call it.
     */
    private void createRuntimeAclNode(String aclMeth, int[] roles, AgMetaData aclMeta, String[] methods)
    {
        AgMetaData aclEntryMeta = aclMeta.addChild();
        aclEntryMeta.setType("EJBAccessControlEntry");
        
        int idx = getMethodIndex(aclMeth, methods);
        aclEntryMeta.setValue("EJBMethodIndex", new Integer(idx));
        aclEntryMeta.setValue("EJBIdentities", roles);
    }
    
    /**
     * Scans the even slots for the name and returns its pair number; example "m2" in ["m1", "0",
     * "m2", "1"] returns 1, and an unknown name returns -1.
     */
    private int getMethodIndex(String methodName, String[] methodNames)
    {
        int count = methodNames.length;
        for (int i = 0; i < count; i += 2)
        {
            if (methodName.equals(methodNames[i]))
            {
                return i / 2;
            }
        }
        
        return -1;
    }

    /**
     * Reads the assembly descriptor's container transactions into bean name to mangled method to
     * attribute maps; a bean gets a map as soon as a method reference names it.
     */
    private void createTransactionList()
    {
        m_transactionList = new HashMap();
        EJBAssemblyDesc desc = m_ejbJarDesc.getAssemblyDesc();
        if (desc != null)
        {
            EJBTransactions transactions = desc.getTransactionList();
            if (transactions != null)
            {
                Enumeration transEnum = transactions.getTransactions();
                while (transEnum.hasMoreElements())
                {
                    EJBTransaction trans = (EJBTransaction)transEnum.nextElement();
                    Integer transactionAtt = new Integer(trans.getTransactionAttribute());
                    EJBMethodRefs meths = trans.getMethodRefList();
                    Enumeration methEnum = meths.getMethodRefs();
                    while (methEnum.hasMoreElements())
                    {
                        EJBMethodRef meth = (EJBMethodRef)methEnum.nextElement();
                        String[] methSigs = meth.getMangledMethodNames();
                        String beanName = meth.getMethodBeanName();
                        HashMap methodsMap = (HashMap)m_transactionList.get(beanName);
                        if (methodsMap == null)
                        {
                            methodsMap = new HashMap();
                            m_transactionList.put(beanName, methodsMap);
                        }
                        
                        if (methSigs != null)
                        {
                            int count = methSigs.length;
                            for (int i = 0; i < count; i++)
                            {
                                // A method named by several transactions keeps the attribute of
                                // the last one read.
                                methodsMap.put(methSigs[i], transactionAtt);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs code generation for every bean in the descriptor; with no beans it records a warning
     * and returns null.
     */
    public Object[] createRelatedEJBFiles(Vector warnings, Vector validationErrors)  throws Exception
    {
        EJBBeans ejbBeans = m_ejbJarDesc.getEJBBeans();
        if (ejbBeans == null)
        {
            System.out.println("No beans found in JAR.");
            warnings.add("No beans found in JAR.");
            return null;
        }
        
        return createRelatedEJBFiles(ejbBeans.getEJBBeans(), 0L, warnings, validationErrors);
    }
    
    /**
     * Generates and compiles each bean's object and home implementation, runs the protocol
     * compiler and chooses which classes go to the server and which to the remote jar. Returns
     * null when a bean lacks an implementation class or package, errors were reported, the user
     * declines to overwrite the stubs jar, or compilation fails; otherwise returns server classes,
     * remote classes, the compiler, excluded names and remote jar metadata. updateMetaData must
     * have run first.
     */
    public Object[] createRelatedEJBFiles(Enumeration beansEnum, long modifiedSince, Vector warnings, Vector validationErrors)  throws Exception
    {
        // remember classes we want to upload
        HomeGenerator hGen = null;
        Vector implClasses = new Vector();
        Vector ifaceClasses = new Vector();
        /*
         * Remembers whether any error has occurred so far; the RMIC
         * must not run on generated code that is known to be invalid.
         */
        boolean errorOccurred = false;
        
        // The shared class path is built once before the loop; generateClass hands it to each
        // generator.
        if ( !m_oldWay )
        {
        	setupCompileClassPath();
        }
        // Rebuilt on each run so the generators see the current descriptor's transaction
        // attributes.
        createTransactionList();
        
        while (beansEnum.hasMoreElements())
        {
	        EJBBean bean = (EJBBean)beansEnum.nextElement();
	        String beanName = bean.getName();
	        
	        int beanType = bean.getType();
	
	        EJBImplObject beanImplObject = bean.getImplObject();
	        AgMetaData beanDesMeta = (AgMetaData)m_beansDesMetaMap.get(beanName);
	        
	        EJBRemoteInterface rInt = null;
	            rInt = bean.getRemoteInterface();
	            if (rInt != null)
	            {
	                ifaceClasses.add(rInt.getName()); // distribution interfaces
	            }
	    
	        EJBHomeInterface hInt = null;
	        hInt = bean.getHomeInterface();
	        if (hInt != null)
	        {
	            ifaceClasses.add(hInt.getName());
	        }
	
	        // Validation problems are reported but do not stop generation; validationErrors
	        // receives bean name, package name and the error enumeration as three consecutive
	        // elements.
	        Enumeration errEnum = EJBValidator.validate(m_ejbJar, bean, -2, -2, -2, -2);

	        if (errEnum.hasMoreElements())
	        {
	                // generation of code is still necessary
	            validationErrors.addElement(beanName);
	            // The package shown in the report comes from the implementation class, else the
	            // home, else the remote interface.
	            String packageName = "";
	            if ( beanImplObject != null )
	            {
	            	packageName = beanImplObject.getPackageName();
	            }
	            else if (hInt != null)
	            {
	                packageName = hInt.getPackageName();
	            }
	            else if (rInt != null)
	            {
	                packageName = rInt.getPackageName();
	            }
	            else
	            {
	                packageName = ""; // shouldnt happen by now
	            }
	            
	            validationErrors.addElement(packageName);
	            validationErrors.addElement(errEnum);
	            if (EJBValidator.getNumErrors(12) > 0)
	            {
	                errorOccurred = true;
	            }
	        }
	
	        // A bean without an implementation class, or one outside any package, ends the whole
	        // run with null, so later beans are not generated.
	        if ( beanImplObject == null )
	        {
	        	return null;
	        }
	        
	        if ( beanImplObject.getPackageName() == null )
	        {
	            m_messageDisplay.displayError(DeployerRSrc.getIC().getString(DeployerRSrc.ERR_EJB_NOT_IN_PACAKGE));
	            return null;
	        }
	
	        // Generate implementation for remote interface
	        ObjectGenerator rGen;
	    
	        // Type 0 selects the session generators, any other type the entity ones.
	        if ( beanType == 0 )
	        {
	            rGen = new SessionObjectGenerator(m_compileCache);
	        }
	        else
	        {
	            rGen = new EntityObjectGenerator(m_compileCache);
	        } 
	
	        // The object implementation is generated first because the home generator needs its
	        // class name.
	        Object[] rRes = generateClass(rGen, rInt, beanImplObject, bean,
	                                      (HashMap)m_transactionList.get(beanName),
	                                      beanDesMeta, getDesMethodsList(beanName),
	                                      null);
	        // A null result means code generation failed, leaving both file and class name null.
	        File rClassFile = rRes == null ? null : (File)rRes[0];
	        String remoteClassName = rRes == null ? null : (String)rRes[1];
	            
	        
	        // Generate home interface implementation
	        if ( beanType == 0 )
	        {
	            hGen = new SessionHomeGenerator(m_compileCache);
	        }
	        else
	        {
	            hGen = new EntityHomeGenerator(m_compileCache);
	            ((EntityHomeGenerator)hGen).setVersion(35);
	        }
	        
	        // The home generator receives the generated object's class name through otherInfo.
	        Object[] hRes = generateClass(hGen, hInt, beanImplObject, bean,
	                                      (HashMap)m_transactionList.get(beanName),
	                                      beanDesMeta, getDesMethodsList(beanName),
	                                      remoteClassName);
	        File hClassFile = hRes == null ? null : (File)hRes[0];
	        String hClassName = hRes == null ? null : (String)hRes[1];
	
	        // Requires the runtime EJBBean node that updateMetaData created for this bean.
	        AgMetaData beansMeta = getMetaData(m_runMeta, "EJBBeans");
	        AgMetaData runMeta = beansMeta.findChild("EJBBean", "Name", beanName);
	        runMeta.setValue("EJBHomeObjectClass", hClassName);
	        runMeta.setValue("EJBObjectClass", remoteClassName);
	
	        // A failed compile leaves the class file null; the loop moves on to the next bean but
	        // the run is marked as failed.
	        if (rClassFile == null)
	        {
	            warnings.add("Unable to build object " + remoteClassName);
	            errorOccurred = true;
	        }
	
	        if (hClassFile == null)
	        {
	            warnings.add("Unable to build object " + hClassName);
	            errorOccurred = true;
	        }
	           
	        // Names are collected for the protocol compiler even after a failed build;
	        // errorOccurred stops the run before compiling.
	        implClasses.addElement(hClassName); // prepare for rmic
	        implClasses.addElement(remoteClassName);
        }
        
        // Stops before the protocol compiler only when something was reported to the caller in
        // validationErrors or warnings.
        if (errorOccurred && (validationErrors.size() > 0 || warnings.size() > 0))
        {
                // errors were reported; the calling objects know how to check them
            return null;
        }
            
        String[] implFiles = VectorMisc.toStringArray(implClasses);
        String[] ifaceFiles = VectorMisc.toStringArray(ifaceClasses);

        // The stubs jar named by the plan's remoteAccessJar lives under the webbase jars path; if
        // it exists and prompts are on, declining the overwrite ends the run with null.
        String stubJar = m_xmlMeta.getStringValue("remoteAccessJar", null);
        
        String jarDest = AGC.getJarsPath() + stubJar;
        URL jarDestURL = new URL(m_compileCache.getWebbaseURL() + jarDest);
        
        if (AgoURLHelper.exists(jarDestURL))
        {
            if (m_showPrompts && !AgfAlert.showYesNoAlert(m_frame, m_ic.getString(EJBDeployerRSrc.STR_JARDESIGNER_TITLE), m_ic.buildMessage(EJBDeployerRSrc.STR_OVERWRITE_STUBS_JAR, stubJar, null)))
            {
                return null; // do nothing at all
            }
        }
            
        m_messageDisplay.displayStatus(m_ic.getString(EJBDeployerRSrc.COMPILING_AND_MAKING_STUBS));
        
        StringWriter output = new StringWriter();			// keep this; diagnostic 
        // Compiler output is gathered in the writer and added to warnings when compilation fails.
        PviEJBProtocolCompiler rmic = PvEJBProtocolCompilerFactory.getCompiler(m_compileCache,
        											m_webbaseURL, m_desClassLoader, output);
        
        // Uses the class path of the last home generator created in the loop.
        rmic.setClassPath(hGen.getClassPath());
    
        int status = rmic.compile(implFiles, false, new Vector());
        System.out.println("RMIC status " + status);
        if (status != 0)
        {
            warnings.add(output.toString()); // diagnostic printout
            return null;
        }

        // A positive time limits later class selection to files modified since then.
        if (modifiedSince > 0L)
        {
            rmic.setModifiedSinceTime(modifiedSince);
        }
        String[] stuff = null;
        if (stuff != null)
        {
            rmic.setExcludedPackages(stuff);
        }
        
        Vector filesToUploadForServer = null;
        Vector filesToUploadForRemote = null;
        AgMetaData remoteJarMeta = null;
        HashMap excludedClassNames = null;
        
        // Remote classes are chosen first, excluding the remote jar's manifest closure; they are
        // then added to the exclusions passed when choosing server classes.
        if (status == 0)
        {
            excludedClassNames = new HashMap();
            
            // The remote jar's metadata lists the jars it uses, taken from the descriptor's
            // uses-jars minus this jar.
            remoteJarMeta = createRemoteJarMeta(m_ejbJarDesc, m_ejbJarName, stubJar, m_webbaseURL);
            MultiSrcResourceRetriever remClosureRet = PvResourceRetrieverCache.getMultiSrcResourceRetriever();
            DeplHelper.addManifestClosure(remoteJarMeta, null, m_webbaseURL, remClosureRet);
            Misc.addNamesToMap(excludedClassNames, remClosureRet.getClassNames());
            filesToUploadForRemote = rmic.getRemoteClassNames(ifaceFiles, DeplHelper.getUsesJarsRetriever(m_runMeta, null, m_webbaseURL),
            												  excludedClassNames);
            
            Misc.addNamesToMap(excludedClassNames, filesToUploadForRemote);
            filesToUploadForServer = rmic.getServerClassNames(implFiles, excludedClassNames);
        }
        
        rmic.removeTempFiles();
        
        // save reads these slots by position, so their order must stay as it is.
        Object[] obj = new Object[] { filesToUploadForServer, filesToUploadForRemote, rmic, excludedClassNames, remoteJarMeta};

        return obj;
    }

    /**
     * Generates one implementation class with gen and compiles it, returning the class file and
     * class name, or null when code generation fails. The class goes into a package built from the
     * EJB package, the deployed object name and the bean's own package, shortened when the source
     * path would exceed MAX_PATH_LEN. A compile failure leaves the class file null and is reported
     * in the finally block.
     */
    private Object[] generateClass(EJBGeneratorBase gen, EJBClass ourInterface,
                                   EJBImplObject beanImplObject, EJBBean bean, HashMap transactionList,
                                   AgMetaData beanDesMeta, String[] methodList, String otherInfo)  throws Exception
    {
        boolean saveOK = false;
        int mode = 1; // compile on deployment
        
        Exception compilerException = null;
        File classFile = null;
        String className = null;

        int deployHelp = 0; // Used if severe name nesting constraint is found
        
        try
        {
            // The older path gathers the ejb jar and its uses-jars for each class; otherwise the
            // class path from setupCompileClassPath is used.
            if ( m_oldWay )
            {
	            Vector jars = new Vector();
	            if ( m_ejbJarIsOnDisk )
	            {
	                jars.addElement(new ReferencedFile(4, null, m_ejbJarFileName));
	            }
	            else
	            {
	                jars.addElement(new ReferencedFile(2, m_webbaseURL, m_ejbJarName));
	            }
	            
	            AgoCodeGenerator.addUsesJars(jars, m_runMeta, m_webbaseURL, null);
	            
	            if ( m_compileCache.useServer() )
	            {
	                gen.setJarFiles(m_compileCache.downloadReferencedFiles(jars, mode, true));
	            }
            }
            else
            {
            	gen.setClassPath(m_compileClassPath);
            }

            m_lastModTimes = m_compileCache.getLastModTimes();
        
            // The plan's deployedObject is used only when save has not set a name.
            if ( Misc.emptyString(m_deployedObjectName))
            {
                m_deployedObjectName = m_xmlMeta.getStringValue("deployedObject");        
            }
            String deployName = m_deployedObjectName;
            
            deployName = PvIdentifierManager.fixJavaIdentifier(deployName, true, true);
            
            // Only the text before the last dot is kept, so an extension on the name is dropped.
            int pos = deployName.lastIndexOf('.');
            if (pos >= 0)
            {
                deployName = deployName.substring(0, pos);
            }

            AgoEditBuffer pkg = new AgoEditBuffer(EJBMisc.getEJBPackageName());
            
            String beanPkg = null;
            if (beanImplObject != null)
            {
                beanPkg = beanImplObject.getPackageName();
            }

            boolean ok = true;
            boolean needToReduce = false;
                /* Count up the length that will be added to the front of the path
                 * of the generated source file.
                 */
            String beanName = bean.getName();
            int beanNameLength = beanName.length();
            // Example: source dir 100, package 10, deployName 60, bean package 20 and bean name 70
            // give 100 + 6 + 10 + 61 + 21 + 71 = 269, over 243. deployHelp is 60 - 8 = 52 and 269
            // - 52 = 217 fits, so deployName is later replaced by "p" plus the hex hash of the
            // name.
            int totalLength = m_compileCache.getSourceDir().length() + 6
                + pkg.length() +
                deployName.length() + 1 +
                (Misc.emptyString(beanPkg) ? 0 : beanPkg.length() + 1) +
                beanName.length() + 1;
            // 1 is added to each length for the separator in the path
            if (totalLength  > MAX_PATH_LEN)
            {
                needToReduce = true; // first cut: form a hash of the deployName
                System.out.println("EJBDeplHelper thinks your fat path is " + totalLength + " characters long");
                deployHelp = deployName.length() - 8; // allow for length p1234567
                
                if (deployHelp < 0)
                {
                    deployHelp = 0;
                }
                
                if (deployHelp > 0)
                {
                    System.out.println("EJBDeplHelper can reduce the deployedObject part by " + deployHelp);
                }
                
                // If shortening deployName is not enough, the bean name's last dotted segment is
                // tested too; if even that would exceed the limit, ok is cleared.
                if (totalLength - deployHelp > MAX_PATH_LEN)
                {
                    pos = beanName.lastIndexOf(".");
                    if (pos < 0)
                    {
                        if (deployHelp > 0)
                        {
                            System.out.println("EJBDeplHelper can reduce your fat path by " +
                                deployHelp + " but that's not enough - sorry!");
                        }
                        else
                        {
                            System.out.println("EJBDeplHelper can't reduce your fat path at all - sorry!");
                        }
                        ok = false;
                    }
                    else
                    {
                        String newBeanName = beanName.substring(pos + 1);
                        int newBeanNameLength = newBeanName.length();
                        System.out.println("EJBDeplHelper can reduce the bean Name part by " +
                            (beanNameLength - newBeanNameLength - 9)); // allow for length b12345678
                        if (totalLength - deployHelp - (beanNameLength - newBeanNameLength) > MAX_PATH_LEN)
                        {
                            System.out.println("EJBDeplHelper can reduce your fat path by " +
                                (deployHelp - (beanNameLength - newBeanNameLength - 9)) +
                                " but that's not enough - sorry!");
                            ok = false;
                        }
                    }
                }
            }
           
            // The hash replaces deployName only when reduction was needed, is possible and
            // deployName is longer than 8 characters.
            if (needToReduce && ok && deployHelp > 0)
            {
                deployName = "p" + Integer.toHexString(deployName.hashCode());
            }
            
            pkg.append('.');
            pkg.append(deployName);
            
            if (!Misc.emptyString(beanPkg))
            {
                pkg.append('.');
                pkg.append(beanPkg);
            }

            // Thrown after the package is built so the message shows the full name that is too
            // long.
            if (!ok)
            {
                throw new AgoException("Path too long for generated object: offending name is:\n" +
                    pkg.toString() + "." + beanName);
            }

            // generateObject returns the Java source path and the class name, or null when
            // generation fails.
            String[] result = gen.generateObject(ourInterface, beanImplObject, bean, transactionList, beanDesMeta, methodList, otherInfo, pkg.toString());
            if ( result == null )
            {
            	System.out.println("\n*******generateObject returned null: codegen failed ");
            	return null;
            }
            File javaFile = new File(result[0]);
            className = result[1]; // class name
            try
            {
                classFile = gen.compileJavaFile(javaFile, className, mode, null, null);
                saveOK = true;
            }
            catch (Exception e)
            {
                compilerException = e;
            }
            return new Object[] { classFile, className };
        }
        finally
        {
            // A compile error is shown here while the returned array carries a null class file.
            if (!saveOK && compilerException != null)
            {
                m_messageDisplay.displayError(compilerException, m_ic.buildMessage(EJBDeployerRSrc.ERROR_WHILE_SAVING, className, null));
            }
        }
    }
    
    /**
     * Returns true at the first error of level 2 or higher, consuming the enumeration up to that
     * point.
     */
    private boolean validationErrorsAreFatal(Enumeration errEnum)
    {
        while (errEnum.hasMoreElements())
        {
            ErrorDesc err = (ErrorDesc)errEnum.nextElement();
            if (err.getLevel() >= 2)
            {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Base MIME type for EJB jars; a deployed object gets the EJBDeployedObject subtype plus a
     * resource-class parameter when the ini defines one.
     */
    public static String getContentTypeFromType(boolean isDeployed)
    {
    	String contentType = "application/x-silver-jar";
    	if (isDeployed)
    	{
    		contentType = ContentType.setSubtype(contentType, "EJBDeployedObject");
    		String type = AGC.getStringFromIni("com.syrorio.srv.ambry.ResourceClass.EJBCustomization");
    		if (type != null)
    		{
    			contentType = contentType + ";" + "resource-class" + "=" + type;
    		}
    	}
    	return contentType;
    }

    /**
     * Name lookups are delegated to GetNamedVarUIHelper, with arg expected to be a
     * GetNamedVarUIArg.
     */
    public NamedVariable getNamedVar(String name, Object arg)
    {
        return GetNamedVarUIHelper.getNamedVar(this, name, (GetNamedVarUIArg)arg);
    }

    /**
     * These methods give this object the root position in the variable tree: it has no variable,
     * name, icon or parent of its own, and getNamedVarChildren supplies the entries.
     */
    public NamedVariable getNamedVar(GetNamedVarUIArg arg)
    {
        return null;
    }

    public int getOrdinal(NamedVariable nv)
    {
        return -1;
    }

    public boolean isFullTextSearchTable(String tableName)
    {
        return true;
    }

    public String getNamedVarName(GetNamedVarUIArg arg)
    {
        return null;
    }

    public String getNamedVarPath(GetNamedVarUIArg arg)
    {
        return GetNamedVarUIHelper.getNamedVarPath(this, arg);
    }

    public Image getNamedVarIcon()
    {
        return null;
    }

    public boolean allowsNamedVarChildren(GetNamedVarUIArg arg)
    {
        return true;
    }

    /**
     * For a finder, offers the bean's table in slot 0 and one variable per method parameter in the
     * later slots. Example: parameter info ["java.lang.String", "city", "int", "limit"] gives
     * three slots, with city typed 'S' and limit 'i'. Any other argument type yields null.
     */
    public GetNamedVarUI[] getNamedVarChildren(GetNamedVarUIArg arg)
    {
        if (arg instanceof PvEJBNamedVarUIArg)
        {
            PvEJBNamedVarUIArg parg = (PvEJBNamedVarUIArg)arg;
            EJBMethod method = parg.getMethod();
            AgMetaData beanDesMeta = parg.getBeanDesMeta();
            // pairs of parameter type and parameter name
            String[] pinfo = method.getParametersInfo();
            // slot 0 holds the bean's table, the others the method parameters
            GetNamedVarUI[] gnvs = new GetNamedVarUI[pinfo.length / 2 + 1];
            for (int i = 1; i < gnvs.length; i++)
            {
                String paramName = pinfo[(i - 1) * 2 + 1];
                char paramType = convertType(pinfo[(i - 1) * 2]);
                gnvs[i] = new NamedVarUI(NamedVariable.fromData(paramName, paramType, i, null, null, 2, null),
                                         this, DesImplResources.getImage(4), null);
            }
            // A table that cannot be loaded is reported through Assert and leaves slot 0 null.
            try
            {
                String tabName = beanDesMeta.getStringValue("dataSrcTable", null);
                Table tab = WebBase.getTable(m_webbaseURL, tabName);
                gnvs[0] = new TableVarUI(tab, 1);
            }
            catch (Exception ex)
            {
                Assert.exception(ex, "Couldn't create table variable");
            }
            return gnvs;
        }
        
        return null;
    }

    public GetNamedVarUI getNamedVarParent()
    {
        return null;
    }

    /**
     * Looks the Java type name up in typeNames and returns the code at the same index; unknown
     * names are printed and get 'X'.
     */
    private char convertType(String type)
    {
        for (int i = 0; i < typeNames.length; i++)
        {
            if (typeNames[i].equals(type))
            {
                return typeCodes[i];
            }
        }
        
        System.out.println("Unconverted type: " + type);
        return 'X';
    }

    /**
     * Deploys the jar: updates metadata, uploads the deployed object and any client jar, generates
     * and compiles the classes and, when the plan is enabled, re-uploads everything as active. An
     * exception is printed and shown and the method returns false; otherwise it returns true, and
     * the status message tells whether activation happened.
     */
    public boolean save(String jarName)
    {
        Exception buildEx = null;
        Vector warnings = null;
        Vector validationErrors = new Vector();
        boolean activated = false;
        boolean compiled = false;
        boolean saved = false;
        m_deployedObjectName = jarName;
        m_messageDisplay.displayMessage(DeployerRSrc.getIC().buildMessage(DeployerRSrc.STR_UPLOADING_DEPLOYED_OBJ, m_deployedObjectName, null));
        timeUpdate(">>> EJB Deployment: start of save() " + m_deployedObjectName);
        try
        {
        	// Must run first, because code generation reads the maps and runtime nodes it builds.
        	updateMetaData();
        	URL deployedObjectURL = 
                new URL(m_webbaseURL, AGC.getJarObjectsPath() + m_deployedObjectName);
        	// Whether the deployed object already exists decides the create flag passed to
        	// createJAR.
        	boolean deployedObjectExists = AgoURLHelper.exists(deployedObjectURL);

            // For an on-disk jar every entry except META-INF/ejb-jar.xml is copied into the
            // deployed object.
            if ( m_ejbJarIsOnDisk )
            {
            	JarResourceRetriever jarRetriever = 
            		PvResourceRetrieverCache.getJarResourceRetriever(new File(m_ejbJarFileName));
                ArrayList newList = new ArrayList();
                getJarResourceNamesMinusDescriptor(newList, jarRetriever, "META-INF/ejb-jar.xml");
                
                m_jarHelper.createJAR(m_deployedObjectName, m_ejbJarMeta, newList, null,
                                      !deployedObjectExists, getContentTypeFromType(), m_ejbJarFileName, jarRetriever, !m_ejbJarIsOnDisk );
            }
            else
            {
                m_jarHelper.createJAR(m_deployedObjectName, m_ejbJarMeta, !deployedObjectExists,
                                      getContentTypeFromType());
            }

            // Later steps append to this same vector, and the finally block shows all of it at
            // once.
            warnings = m_jarHelper.getWarnings(); // save, then display and revise meta data later

            uploadEJBClientJar();
            // From here on a failure is reported as errors during generation rather than a failed
            // save.
            saved = true;
            timeUpdate(">>> Deployed object and possibly client jar upload done ");
            Object[] filenames = createRelatedEJBFiles(warnings, validationErrors);
            timeUpdate(">>> createRelatedEJBFiles completed ");

            // A null result means generation stopped; the deployed object stays uploaded but is
            // not activated.
            if (filenames != null)
            {
                compiled = true;
                Vector filesToUploadForServer = (Vector)filenames[0];
                Vector filesToUploadForRemote = (Vector)filenames[1];
                PviEJBProtocolCompiler rmic = (PviEJBProtocolCompiler)filenames[2];
                Map excludedClasses = (Map)filenames[3];
                AgMetaData remoteJarMeta = (AgMetaData)filenames[4];
                
                // Activation happens only when the plan's isEnabled flag is set.
                if (mustActivate())
                {
                    URL ejbJarURL = null;
                    if ( m_ejbJarIsOnDisk )
                    {
                    	ejbJarURL = AGC.buildUrlFromFile(new File(m_ejbJarFileName));
                    }
                    else
                    {
                    	ejbJarURL = AgoURLHelper.getJarURL(m_webbaseURL, m_ejbJarName, false);
                    }
                    
                    // The extra classes are added to the compiler's transitive closure together
                    // with excludedClasses before re-uploading.
                    if ( m_excludedBeanRefClasses != null && 
                    	 m_excludedBeanRefClasses.size() > 0)
                    {
                    	((PvEJBProtocolCompiler) rmic).addTransClosure(m_excludedBeanRefClasses, excludedClasses);
                    }
                    activated = reSaveAsActive(rmic, filesToUploadForServer, filesToUploadForRemote, excludedClasses, 
                                               remoteJarMeta, ejbJarURL, true);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            buildEx = ex;
            return false;
        }
        finally
        {
            // With an exception the error and a status are shown and warnings are not; otherwise
            // warnings are joined one per line and shown before the status.
            if (buildEx != null)
            {
                m_messageDisplay.displayError(buildEx);
                if (saved)
                {
                    m_messageDisplay.displayStatus(m_ic.getString(EJBDeployerRSrc.STR_JAR_ERRORS_GENERATED));
                }
                else
                {
                    m_messageDisplay.displayStatus(m_ic.getString(EJBDeployerRSrc.STR_SAVE_FAILED));
                }
            }
            else
            {
                if (warnings != null && warnings.size() > 0)
                {
                    StringBuffer buf = new StringBuffer();
                    Enumeration e = warnings.elements();
                    while (e.hasMoreElements())
                    {
                        buf.append(e.nextElement());
                        buf.append('\n');
                    }
                    
                    m_messageDisplay.displayMessage(buf.toString());
                }
                
                // Example outcomes: activated gives the save-and-activate message; compiled with
                // the plan not enabled gives plain success; anything else, such as generation
                // returning null, gives the errors-generated status.
                int msgId = 0;
                if (activated)
                {
                    msgId = EJBDeployerRSrc.SAVE_AND_ACTIVATE_SUCCESSFUL;
                }
                else if (compiled && !mustActivate())
                {
                    msgId = EJBDeployerRSrc.SAVE_SUCCESSFUL;
                }
                else
                {
                    msgId = EJBDeployerRSrc.STR_JAR_ERRORS_GENERATED; // unexpectedly
                }

                m_messageDisplay.displayStatus(m_ic.getString(msgId));
            }
        }
        
        return true;
    }


    /**
     * Uploads the remote-access jar with the classes clients need, records it in the runtime
     * uses-jars, marks the jar active when asked and re-uploads the deployed object with the
     * server classes. Class bytes come from one retriever chaining the ejb jar's closure, the ORB
     * vendor stubs jar and the compile output directory. On failure it returns false if nothing
     * was uploaded yet and rethrows otherwise.
     */
    public boolean reSaveAsActive(PviEJBProtocolCompiler rmic, Vector filesToUploadForServer,
                                  Vector filesToUploadForRemote, Map excludedClasses,
                                  AgMetaData remoteJarMeta, URL ejbJarURL, boolean mustActivate)
                                            throws Exception
    {
        timeUpdate(">>> Start of reSaveAsActive() ");
        
        MultiSrcResourceRetriever retriever = null;
        boolean savedSomething = false;
        String remoteJarName = m_xmlMeta.getStringValue("remoteAccessJar", null);

        try
        {
            String deployedObjectName = m_xmlMeta.getStringValue("deployedObject", null);
            
            JarResourceRetriever jarRetriever = PvResourceRetrieverCache.getJarResourceRetriever(ejbJarURL);
            retriever = PvResourceRetrieverCache.getMultiSrcResourceRetriever();
            // Retrievers are added in the order ejb jar closure, vendor stubs, compiled classes.
            retriever.addRetriever(jarRetriever.getClosureRetriever(null, m_webbaseURL));
            
            AgiResourceRetriever vendorRetriever = getOrbVendorJarRetriever(rmic);
            if (vendorRetriever != null)
            {
                retriever.addRetriever(vendorRetriever);
            }
            
            File classesDir = new File(m_compileCache.getClassesDir());
            retriever.addRetriever(PvResourceRetrieverCache.getDirResourceRetriever(classesDir, null, true));
                
            String mimeType = "application/x-silver-imported-jar";
            mimeType = ContentType.setSubtype(mimeType, "EJBRemoteJar");
            ArrayList newList = new ArrayList();
            PvResourceRetriever.classNamesToResourceNames(filesToUploadForRemote, newList);
            m_jarHelper.createJAR(remoteJarName, remoteJarMeta, newList, retriever, mimeType);
            timeUpdate(">>> Remote jar upload complete in resaveAsActive ");
            
                // update uses jars in runtime jar so that remote closure jar is included
            DeplHelper.updateDeployedUsesJars(m_runMeta, remoteJarMeta, remoteJarName);
            // From here a failure is rethrown, since the remote jar is already uploaded.
            savedSomething = true;
            
            // Active and the deploy time are set before the second upload so they travel in the
            // uploaded jar metadata.
            if (mustActivate)
            {
                m_ejbJarMeta.setValue("Active", Boolean.TRUE);
            }
            DeplHelper.setLastDeployTime(m_desMeta);
            
            mimeType = "application/x-silver-jar";
            mimeType = ContentType.setSubtype(mimeType, "EJBDeployedObject");
            
            newList.clear();
            PvResourceRetriever.classNamesToResourceNames(filesToUploadForServer, newList);
            // An on-disk jar's own entries, minus its descriptor, join the server class list.
            if ( m_ejbJarIsOnDisk )
            {
            	getJarResourceNamesMinusDescriptor(newList, jarRetriever, "META-INF/ejb-jar.xml");
            }
            m_jarHelper.createJAR(m_deployedObjectName, m_ejbJarMeta, newList, excludedClasses,
                                                                            false, mimeType, m_ejbJarFileName, retriever, !m_ejbJarIsOnDisk);
            timeUpdate(">>> Re-upload of active deployed object complete in reSaveAsActive() ");
            return true;
        }
        catch (Exception ex)
        {
            System.out.println("AgsJarDes.reSaveAsActive got exception");
            ex.printStackTrace();
            if (savedSomething)
            {
                try
                {
                    String[] names = new String[] { remoteJarName, m_deployedObjectName};
                }
                catch (Exception exx)
                {
                }
                throw ex;
            }
            
            // Only failures before the remote jar upload end here.
            return false; // activation attempt failed
        }
    }
    
    /**
     * Returns a retriever for the vendor's remote server files jar named in the compiler's
     * metadata, resolved against the ini's Explorer.Orbs location, or null when none is named.
     */
    public static AgiResourceRetriever getOrbVendorJarRetriever(PviEJBProtocolCompiler rmic) throws FileNotFoundException, IOException, AgoException
    {
        AgMetaData rmicMeta = rmic.getMetaData();
        URL orbsDirURL = AGC.getRsrcUrlFromIni("Explorer.Orbs");
        String stubsFileName =
            rmicMeta.getStringValue("RemoteServerFilesJar", null);
        
        if (stubsFileName != null)
        {
            URL stubsURL = AGC.buildRelativeUrl(orbsDirURL, stubsFileName);
            return PvResourceRetrieverCache.getJarResourceRetriever(stubsURL);
        }
        
        return null;
    }

    /**
     * Appends every resource name except descResName, compared case-insensitively, so
     * "meta-inf/EJB-JAR.XML" is left out when excluding "META-INF/ejb-jar.xml".
     */
    public static void getJarResourceNamesMinusDescriptor(List newList, AgiResourceRetriever retriever, String descResName) 
        throws MalformedMetaDataException, com.syrorio.rt.util.AgoException, IOException
    {
        String[] resNames = retriever.getResourceNames();
        for (int ndx = 0; ndx < resNames.length; ++ndx)
        {
            if (!resNames[ndx].equalsIgnoreCase(descResName))
            {
                newList.add(resNames[ndx]);
            }
        }
    }

    /**
     * Builds metadata for the remote-access jar: its name and, when the ejb jar uses other jars, a
     * manifest and UsesJars listing them with the ejb jar itself removed.
     */
    public static AgMetaData createRemoteJarMeta(EJBJarDesc desc, String ejbJarName,
                                                 String remoteJarName, URL webbaseURL)
                                                            throws Exception
    {
        AgMetaData remoteJarMeta = new AgMetaData();
        remoteJarMeta.setType("Jar");
        remoteJarMeta.setValue("Name", remoteJarName);
        
        AgMetaData ejbJarMeta = desc.getMetaData();
        AgMetaData ejbRunMeta = DeplHelper.getRuntimeMetaData(ejbJarMeta);
        String[] jarNames = ejbRunMeta.getStringArrayValue("UsesJars");
        
        if (!Misc.isEmpty(jarNames))
        {
            jarNames = (String[])Misc.removeArrayElement(jarNames,
                PathHelper.getBaseFileName(ejbJarName, false)); // remove us
        }

        if (!Misc.isEmpty(jarNames))
        {
            // Example: remaining jars ["common", "util"] are joined as "common util" and passed to
            // the manifest template.
            String[] args = new String[] { Misc.arrayToString(jarNames, ' ')};
            String manifestStr = DeplHelper.MANIFEST_TEMPLATE.format(args);
            remoteJarMeta.setValue("Manifest", manifestStr);
            remoteJarMeta.setValue("UsesJars", jarNames);
        }
        
        return remoteJarMeta;
    }
    
    /**
     * Instance form of the deployed-object content type, used for the first createJAR calls in
     * save.
     */
    private String getContentTypeFromType()
    {
    	String contentType = "application/x-silver-jar";
    	contentType = ContentType.setSubtype(contentType, "EJBDeployedObject");
    	String type = AGC.getStringFromIni("com.syrorio.srv.ambry.ResourceClass." + "EJBCustomization");
    	if (type != null)
    	{
    		contentType = contentType + ";" + "resource-class" + "=" + type;
    	}
    	return contentType;
    }
    
    /**
     * The plan's isEnabled flag; false when absent.
     */
    private boolean mustActivate()
    {
        return m_xmlMeta.getBooleanValue("isEnabled", false);
    }

    /**
     * Adds ".jar" unless the name already ends with it in any case: "orders" becomes "orders.jar",
     * "Orders.JAR" stays, null stays null.
     */
    public static String addJarExtension(String name)
    {
        if (name != null && !name.toLowerCase().endsWith(".jar"))
        {
            name = name + ".jar";
        }
        
        return name;
    }
    
    /**
     * Copies the deployed remote-access jar from the server into a local directory; refused with a
     * message when the jar is not active.
     */
    public static void saveRemoteJar(AgiMessageDisplay display, URL webbaseURL,
    								 Jar jar, String path, String remoteJarName) throws Exception
    {
        AgMetaData jarMeta = jar.getMetaData();
        if (!jarMeta.getBooleanValue("Active", false))
        {
            display.displayError(EJBDeployerRSrc.getIC().getString(EJBDeployerRSrc.ERR_REMOTE_JAR_SAVE_JAR_NOT_ACTIVE));
            return;
        }
        
        // Ensures a trailing separator so the jar name lands inside path.
        if (!path.endsWith(File.separator))
        {
            path = path + File.separator;
        }
        
        File file = new File(path + remoteJarName);
        URL remoteJar = AgoURLHelper.getJarURL(webbaseURL, remoteJarName, false);
        AgoURLHelper.copyToFile(remoteJar, file);
    }
    
    /**
     * Picks unique names under the jar objects path. With setTwoNames false only names[0] is set,
     * from untitledStr; otherwise both names share one unique base made from baseJarName before
     * its first dot plus the deployed and remote suffixes. On an error names[0] falls back to the
     * base plus ".jar" and names[1] stays null.
     */
    public static String[] getUniqueNames(String baseJarName, boolean setTwoNames,
                                          URL webbaseURL, String deployedStr,
                                          String remoteStr, String untitledStr)
    {
        String[] names = new String[2];
        String jarName = null;
        String remoteJarName = null;

        String baseName = setTwoNames ? baseJarName + deployedStr : untitledStr;
        
        try
        {
            WebBase webbase = WebBase.fromURL(webbaseURL);
            if (!setTwoNames)
            {
                names[0] = DesURLHelper.getUniqueURLName(webbase, AGC.getJarObjectsPath(),
                                                         baseName, ".jar", new Vector()) + ".jar";
                return names;
            }
            
            // Example: "orders.v2.jar" is cut at the first dot to "orders".
            int pos = baseJarName.indexOf('.');
            if (pos >= 0)
            {
                baseJarName = baseJarName.substring(0, pos);
            }
            
            baseName = baseJarName;
            String suffix1 = deployedStr;
            String suffix2 = remoteStr + ".jar";
            baseName = DesURLHelper.getUniqueURLName(webbase, AGC.getJarObjectsPath(), baseName,
                                                     suffix1, suffix2);
            
            jarName = baseName + suffix1;
            remoteJarName = baseName + suffix2;
        }
        catch (Exception ex)
        {
            // baseName here is either the initial base or the name cut at its first dot, depending
            // on where the failure happened.
            jarName = baseName + ".jar";
        }
        
        names[0] = jarName;
        names[1] = remoteJarName;
        return names;
    }

    /**
     * Returns the first child of requiredType whose mangled name, from mangleName, equals
     * mangledName; null for a null list or no match.
     */
    public static AgMetaData getFinderMethodMeta(AgMetaData listMeta,
    											 String requiredType, 
    											 String nameProp,
                                                 String mangledName)
    {
        if (listMeta == null)
        {
            return null;
        }

        for (AgMetaData child = listMeta.getFirstChild();
					child != null;
					child = child.getNextMetaData())
        {
            String type = child.getType();
            if (type != null && type.equals(requiredType) &&
                mangledName.equals(mangleName(child, nameProp)))
            {
                return child;
            }
        }
        
        return null;
    }

    /**
     * Splits a mangled name at underscores: the part before the first is the method name, each
     * later part a parameter. Example "findByCity_String_int" gives name "findByCity" and
     * methodParams ["String", "int"]; a name without underscores sets no parameters.
     */
    public static void convertMangledNameToMethod(String mangledName, AgMetaData xmlMethodMeta)
    {
        int pos = mangledName.indexOf('_');
        String finderName = mangledName.substring(0, pos < 0 ? mangledName.length() : pos);
        xmlMethodMeta.setValue("name", finderName);
        // A leading underscore gives an empty name and no parameters, since pos is then 0.
        if (pos > 0)
        {
            ArrayList paramList = new ArrayList();
            while (pos > 0)
            {
                int startPos = pos + 1;
                pos = mangledName.indexOf('_', startPos);
                String param;
                
                if (pos < 0)
                {
                    param = mangledName.substring(startPos);
                }
                else
                {
                    param = mangledName.substring(startPos, pos);
                }
                
                paramList.add(param);
                if (pos < 0)
                {
                    break;
                }
            }
            
            String[] params = new String[paramList.size()];
            xmlMethodMeta.setValue("methodParams", paramList.toArray(params));
        }
    }
    
    /**
     * Prepares a jar's metadata for import: untyped entries are removed, Media and Jars path items
     * are added, and an item for the source jar is added with the content type the server reports
     * for its URL.
     */
    public static void addJarToMeta(AgMetaData jarMeta, URL jarURL, String sourceJarName)
    {
        Enumeration e = new MetaDataTypeEnumeration(jarMeta, null, false, false, true);
        while (e.hasMoreElements())
        {
            AgMetaData entry = (AgMetaData)e.nextElement();
            if (StringMisc.isEmpty(entry.getType()))
            {
                entry.remove(); // drop untyped entries
            }
        }
       
        AgMetaData entryMeta = jarMeta;
        entryMeta = JarHelper.addItemToMetaData("Media", null, AGC.getMediaPath(), entryMeta);
        entryMeta = JarHelper.addItemToMetaData("Jars", null, AGC.getJarObjectsPath(), entryMeta);
        
        String contentType = null;
        try
        {
            contentType = AgoURLHelper.getContentType(jarURL);
        }
        catch (Exception ex)
        {
        }
        
        // An unknown or unreadable content type falls back to the imported-jar type with subtype
        // EJBJar.
        if ( contentType == null || contentType.equals("content/unknown") )
        {
	        contentType = "application/x-silver-imported-jar";	// default type
	        contentType = ContentType.setSubtype(contentType, "EJBJar");
        }
        entryMeta = JarHelper.addItemToMetaData(sourceJarName, contentType, AGC.getJarObjectsPath() + sourceJarName, entryMeta);
    }

    /**
     * Adds this jar's beans to the caller's cross-jar maps: bean name to {jar name, JNDI name},
     * JNDI name to jar name, and each ejb-ref needing resolution to its details. The caller passes
     * the same maps for every jar so references can be matched across jars.
     */
    void fillInBeanRefs(HashMap beanToJNDIMap, HashMap beanRefToLinkMap, HashMap jndiToJarMap)
    	throws AgoException
    {
		ArrayList beansAr = null;
        EJBBeans ejbBeans = m_ejbJarDesc.getEJBBeans();

        if (ejbBeans != null)
        {
            Enumeration beansEnum = ejbBeans.getEJBBeans();
            beansAr = Misc.enumToArrayList(beansEnum);
        }
        
        AgMetaData beansDesMeta = getMetaData(m_xmlMeta, "beansList");
        setupBeanRefMetaMap("entity", beansDesMeta, beansAr, beanToJNDIMap, beanRefToLinkMap, jndiToJarMap);
        setupBeanRefMetaMap("session", beansDesMeta, beansAr, beanToJNDIMap, beanRefToLinkMap, jndiToJarMap);
    }
    
    private void setupBeanRefMetaMap(String type, AgMetaData beansDesMeta, ArrayList beansAr,
    		HashMap beanToJNDIMap, HashMap beanRefToLinkMap, HashMap jndiToJarMap)
    		throws AgoException
    {
        Enumeration beansEnum = new MetaDataTypeEnumeration(beansDesMeta, type, false, false, true);
        while (beansEnum.hasMoreElements())
        {
            AgMetaData beanDesMeta = (AgMetaData)beansEnum.nextElement();
            AgMetaData subBeanMeta = beanDesMeta.findChild("bean", null, null);
            String beanName = subBeanMeta.getStringValue("beanName");
            String beanJndiName = subBeanMeta.getStringValue("beanJNDIName");
            String[] beanInfo = (String[]) beanToJNDIMap.get(beanName);
            // A bean name already registered from another jar is an error; the message names both
            // jars.
            if ( beanInfo != null )
            {
            	/*
            	 * Two ejb-jars must have distinct bean names!
            	 */
            	throw new AgoException("ERROR: duplicate bean name '" + beanName + "'" +
            			"exists in jar '" + beanInfo[0] + 
            			" as well as in jar '" + m_ejbJarName + "'.");
            }
            String[] newBeanInfo = new String[2];
            newBeanInfo[0] = m_ejbJarName;		// base name of the jar the bean comes from
            newBeanInfo[1] = beanJndiName;
            beanToJNDIMap.put(beanName, newBeanInfo);
            jndiToJarMap.put(beanJndiName, m_ejbJarName);
            
            // Go through the ejb-ref listing and add the references to the map
            EJBBean bean = findBeanByName(beansAr, beanName);
            // Only beans present in both the plan and the descriptor have their references
            // collected.
            if ( bean != null )
            {
            	addBeanRefToMap(bean, beanDesMeta, beansAr, beanToJNDIMap, beanRefToLinkMap);
            }
        }
    }

    /**
     * Linear search by name; null when absent.
     */
    private EJBBean findBeanByName(ArrayList beansAr, String beanName)
    {
        int count = beansAr.size();
        for (int i = 0; i < count; i++)
        {
            EJBBean bean = (EJBBean)beansAr.get(i);
            if (beanName.equals(bean.getName()))
            {
                return bean;
            }
        }
        
        return null;
    }
    
    /**
     * Linear search of plan beanReference nodes by their name property.
     */
    private AgMetaData findBeanRefByName(ArrayList beanRefAr, String beanRefName)
    {
        int count = beanRefAr.size();
        for (int i = 0; i < count; i++)
        {
        	AgMetaData beanRefMeta = (AgMetaData)beanRefAr.get(i);
            if (beanRefName.equals(beanRefMeta.getStringValue("name")))
            {
                return beanRefMeta;
            }
        }
        
        return null;
    }

    private void addBeanRefToMap(EJBBean bean, AgMetaData beanMeta, ArrayList beansAr, HashMap beanToJNDIMap, HashMap beanRefToLinkMap) throws AgoException
    {
        EJBRefs beanRefs = bean.getEJBRefs();
        ArrayList beanRefAr = null; 
        if (beanRefs != null)
        {
            Enumeration ejbRefs = beanRefs.getEJBRefs();
            if (ejbRefs.hasMoreElements())
            {
                beanRefAr = Misc.enumToArrayList(ejbRefs);
            }
        }

        if (beanRefAr != null)
        {
            AgMetaData subBeanMeta = beanMeta.findChild("bean", null, null);
            AgMetaData beanRefMeta = subBeanMeta.findChild("beanReferenceList", null, null);
            ArrayList beanRefMetaAr = null;
            if (beanRefMeta != null)
            {
                Enumeration beanRefMetaEnum = new MetaDataTypeEnumeration(beanRefMeta, "beanReference",
                                                                      false, false, true);
                beanRefMetaAr = Misc.enumToArrayList(beanRefMetaEnum);
            }
        	int count = beanRefAr.size();
        	for (int i = 0; i < count; i++)
        	{
        		EJBRef beanRef = (EJBRef)beanRefAr.get(i);
        		String refName = beanRef.getName();
        		String refLink = beanRef.getReferencedBeanLink();

	            // Example: ref "ejb/Cust" of bean "Order" in jar "orders" linking to a bean of
	            // another jar gets the key "ejb/Cust@@orders@@Order".
	            if ( refLink != null )
	            {
	                if (findBeanByName(beansAr, refLink) == null)
	                {
                        AgMetaData newBeanRefMeta = addBeanRefMeta(subBeanMeta, refName);
		                // We must qualify the bean by its jarname since two beans in different
		                // jars may still have the same name
	                    Object[] o = {m_ejbJarName, bean.getName(), refName, refLink,
	                                  newBeanRefMeta, Boolean.FALSE, m_xmlMeta, beanRef};
		                // A link that does not resolve inside this jar is recorded for resolution
		                // across jars. The key is the ref name qualified with the jar and bean names,
		                // because several refs can share one link and the same names can occur in
		                // several jars.
		                beanRefToLinkMap.put(refName + "@@" + m_ejbJarName + "@@" + bean.getName(), o);
	                }
	            }
	            else
	            {
	            	AgMetaData beanRefMetaEntry = null;
	            	if ( (beanRefMetaEntry = findBeanRefByName(beanRefMetaAr, refName)) == null )
	            	{
	            		throw new AgoException("EJB " + bean.getName() + 
	            				" contains an unresolved ejb-ref to " + refName);
	            	}

                    Object[] o = {m_ejbJarName, bean.getName(), refName, refLink,
                                  beanRefMetaEntry, Boolean.FALSE, m_xmlMeta, beanRef};
	                beanRefToLinkMap.put(refName + "@@" + m_ejbJarName + "@@" + bean.getName(), o);
	            }
        	}
        }
    }

    /**
     * Finds or creates the beanReference node for refName under the bean's beanReferenceList.
     */
    private AgMetaData addBeanRefMeta(AgMetaData subBeanMeta, String refName)
    {
        AgMetaData beanRefMeta = getMetaData(subBeanMeta, "beanReferenceList");                        
        AgMetaData newBeanRefMeta =
            beanRefMeta.findChild("beanReference", "name", refName);
        if (newBeanRefMeta == null)
        {
            newBeanRefMeta = beanRefMeta.addChild();
            newBeanRefMeta.setType("beanReference");
            newBeanRefMeta.setValue("name", refName);
        }
        
        return newBeanRefMeta;
    }
    
    /**
     * From an EAR the client jar is not uploaded by save; both lists are stored as given.
     */
    public void setExcludedItems(ArrayList excludedBeanRefClasses, ArrayList excludedJars,  boolean isFromEAR)	// excluded deployed jars, remote jars
    {
    	if (isFromEAR)
    	{	
    		m_mustUploadClientJar=false;
	    }
	    m_excludedBeanRefClasses = excludedBeanRefClasses;
    	m_excludedJars = excludedJars;
    }

    /**
     * Written as J2EEParentName into the jar metadata by updateMetaData.
     */
    public void setParentName(String parentName)
    {
        m_parentName = parentName;
    }

    /**
     * Codegen pass over the design lists, writing types and descriptor values into m_desMeta.
     */
    private void updateEnvEntries(EJBBean bean, AgMetaData beanMeta)
    {
        generateDesignEnvEntries(bean, beanMeta, true);
    }
    
    /**
     * Codegen pass over the field mappings of every entity bean in the design info; each must
     * already have a design node, otherwise an error is thrown.
     */
    private void updateBeanFields() throws AgoException
    {
        HashMap oldBeans = new HashMap();
        AgMetaData beansMeta = getMetaData(m_desMeta, "beansList");
        extractList(beansMeta, oldBeans, "entity", "beanName", "bean", false);

        EJBBeans ejbBeans = m_ejbJarDesc.getEJBBeans();
        if (ejbBeans == null)
        {
            return; // shouldn't happen
        }

        Enumeration beansEnum = ejbBeans.getEJBBeans();
        while (beansEnum.hasMoreElements())
        {
            Object o = beansEnum.nextElement();
            if ( !(o instanceof EJBEntityBean) )
            {
            	continue; // only entity beans have field mappings
            }
            EJBEntityBean bean = (EJBEntityBean)o;
            String beanName = bean.getName();

            AgMetaData beanMeta = (AgMetaData)oldBeans.get(beanName);
            if ( beanMeta == null )
            {
                throw new AgoException("Unable to find metadata for bean " + beanName);
            }
            updateFields(bean, beanMeta);
        }
    }
    
    /**
     * Rewrites each descriptor field's existing mapping with codegen info, then marks key fields
     * for container-managed beans. Unlike addFields it neither creates nor removes mappings.
     */
    private void updateFields(EJBEntityBean bean, AgMetaData beanMeta)  throws AgoException
    {
        HashMap oldFields = new HashMap();
        AgMetaData fieldsMeta = getMetaData(beanMeta, "fieldMap");
        extractList(fieldsMeta, oldFields, "fieldMapping", "name");

        EJBFieldRefs fieldRefList = bean.getFieldRefList();
        if (fieldRefList == null)
        {
                // shouldn't happen
            return;
        }

        Enumeration fieldRefs = fieldRefList.getFieldRefs();
        while (fieldRefs.hasMoreElements())
        {
            EJBFieldRef field = (EJBFieldRef)fieldRefs.nextElement();
            String fieldName = field.getName();
            AgMetaData fieldMeta = (AgMetaData)oldFields.get(fieldName);
            fillInField(fieldMeta, fieldName, field.getField(), true);
        }

        if ( bean.getPersistenceType() == DPConstants.PERSISTENCE_TYPE_CONTAINER_MANAGED )
        {
        	markPrimaryKey(bean, fieldsMeta, true);
        }
    }

    public EJBBeans getEJBBeans()
    {
        return m_ejbJarDesc.getEJBBeans();
    }

    /**
     * Moves a finder node from the flat layout, where name and methodParams sat on the node, into
     * a method child and deletes FinderSig; a node that already has a method child is left
     * unchanged.
     */
    private void fixupFinderMethod(AgMetaData finder)
    {
        if (finder == null)
        {
            return;
        }
        
        AgMetaData methodNode = finder.findChild("method", null, null);
        if (methodNode != null) // our work is done
        {
            return;
        }
        
            // move the old finder properties into a method node
        methodNode = finder.getTypedMetaData("method", true);
        methodNode.setValue("name", finder.getStringValue("name"));
        finder.deleteProperty("name");
        
        String[] params = finder.getStringArrayValue("methodParams");
        finder.deleteProperty("methodParams");
        if (params != null)
        {
            methodNode.setValue("methodParams", params);
        }

        finder.deleteProperty("FinderSig"); // not needed anymore
    }
    
    /**
     * Uploads the client jar declared in the descriptor, found next to the on-disk ejb jar, to the
     * jar objects path; skipped when deploying from an EAR, when the ejb jar is not on disk or
     * when none is declared.
     */
    private void uploadEJBClientJar() throws Exception
    {
    	if ( !m_mustUploadClientJar )
    		{
    		return;
    		}
    	
    	if ( !m_ejbJarIsOnDisk )
    	{
    		// Can only upload the client jar if we have it on disk
    		return;
    	}
    	
    	String ejbClientJarName = m_ejbJarDesc.getStringValue("ejb-client-jar", null);
    	if ( ejbClientJarName == null )
    		return;
    	File ejbJarFile = new File(m_ejbJarFileName);
    	File ejbJarDir = ejbJarFile.getParentFile();
    	File ejbClientJarFile = new File(ejbJarDir, ejbClientJarName);
        new com.syrorio.shr.util.Archive(ejbClientJarFile);
        String jarDest = AGC.getJarObjectsPath() + ejbClientJarName;
        URL jarDestURL = new URL(m_compileCache.getWebbaseURL() + jarDest);
        AgMetaData clientJarMeta = new AgMetaData();
        clientJarMeta.setType("Jar");
        clientJarMeta.setValue("Name", ejbClientJarName);
        m_messageDisplay.displayMessage(DeployerRSrc.getIC().buildMessage(DeployerRSrc.STR_UPLOADING_CLIENT_JAR, ejbClientJarName, null));
        BeanImporter.importJar(ejbClientJarFile.getAbsolutePath(), jarDestURL, clientJarMeta,
            true, AgoURLHelper.existsNE(jarDestURL),
            false, // shouldn't critique client jar for referenced jars
            m_messageDisplay);
    }

    /**
     * Builds the class path shared by all generated classes: the ejb jar, from disk or the server,
     * plus the runtime uses-jars, downloaded first when the compile cache uses a server.
     */
    private void setupCompileClassPath() throws Exception
    {
    	Vector jars = new Vector();
        if ( m_ejbJarIsOnDisk )
        {
            jars.addElement(new ReferencedFile(4, null, m_ejbJarFileName));
        }
        else
        {
            jars.addElement(new ReferencedFile(2, m_webbaseURL, m_ejbJarName));
        }
        
        AgoCodeGenerator.addUsesJars(jars, m_runMeta, m_webbaseURL, null);

        if ( m_compileCache.useServer() )
        {
            // 1 for deployment mode
            jars = m_compileCache.downloadReferencedFiles(jars, 1, true);
        }
        m_compileClassPath = AgoClassGenerator.getClassPath(m_compileCache, jars);
    }
    
    /**
     * Prints time since init and since the previous call, then resets the interval; does nothing
     * unless m_debug is set.
     */
    private void timeUpdate(String msg)
    {
    	if ( !m_debug )
    	{
    		return;
    	}
    	m_timeCurr = System.currentTimeMillis();
    	System.out.println(msg + " elapsed time " + (m_timeCurr - m_timeStart) +
    			" interval time " + (m_timeCurr - m_timeLast));
    	m_timeLast = m_timeCurr;
    }

    /**
     * Cleared by setExcludedItems for EAR deployment; uploadEJBClientJar checks it first.
     */
    private boolean m_mustUploadClientJar = true;	// cleared when deploying from an EAR
    /**
     * Archive of the ejb jar opened in setDeplPlanMeta; its manifest class path feeds
     * updateUsesJars.
     */
    private com.syrorio.shr.util.Archive m_archive;
    /**
     * Filled by setupCompileClassPath and read by generateClass.
     */
    private String m_compileClassPath;
    private long m_timeStart;
    private long m_timeLast;
    private long m_timeCurr;
    
    /**
     * Limit on the generated source path length checked in generateClass.
     */
    private static int MAX_PATH_LEN = 243;

    /**
     * Field types fillInField treats as simple (Type 0), matched by exact name.
     */
    private static String[] KNOWN_TYPES =
    {"int", "short", "byte", "long", "double", "float", "boolean",
     "java.lang.String", "java.lang.Integer", "java.lang.Short", "java.lang.Byte",
     "java.lang.Long", "java.lang.Double", "java.lang.Float", "java.math.BigDecimal",
     "java.lang.Boolean", "java.sql.Time", "java.sql.Date", "java.sql.Timestamp", "java.util.Date"
    };
    
    /**
     * Parallel to typeCodes: convertType returns the code at the same index, with wrapper classes
     * sharing the code of their primitive.
     */
    private String[] typeNames = {
        "boolean",
        "char",
        "byte",
        "short",
        "int",
        "long",
        "float",
        "double",
        "byte[]",

        "java.lang.String",
        "java.lang.Number",
    	"java.sql.Date",
    	"java.sql.Time",
    	"java.sql.Timestamp",
    	"java.lang.Boolean",
    	"java.lang.Char",
    	"java.lang.Byte",
    	"java.lang.Short",
    	"java.lang.Integer",
    	"java.lang.Long",
    	"java.lang.Float",
    	"java.lang.Double",
        "java.math.BigDecimal",
        "java.math.BigInteger",
        "java.util.Date"
    };

    /**
     * Must keep the same length and order as typeNames.
     */
    private char[] typeCodes = {
        'b',
        'c',
        'B',
        's',
        'i',
        'l',
        'f',
        'd',
        'y',
        
        'S',
        'N',
        'D',
        't',
        'T',
    	'b',
    	'c',
    	'B',
    	's',
    	'i',
    	'l',
    	'f',
        'd',
        'N',
        'N',
        'D'
    };
    
    /**
     * Indexed by an environment entry's type from the descriptor; the string is written as the
     * runtime entry's Type.
     */
    public static final String[] envEntryTypes = {
        "java.lang.Boolean",
        "java.lang.String",
        "java.lang.Integer",
        "java.lang.Float",
        "java.lang.Double",
        "java.lang.Byte",
        "java.lang.Short",
        "java.lang.Long",
    };
}
