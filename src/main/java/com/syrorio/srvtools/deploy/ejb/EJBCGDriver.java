/*
 * Turns resolved EJB deployment data into generated Java source files. For each bean state from
 * the resolver, generate() builds a WalkupTree of named properties and child nodes and passes it,
 * with a fixed template string, to TemplateInterpreter, which writes one .java file below the
 * sources directory. Session beans get home and component implementation classes for each remote
 * and local view. Entity beans get the same, plus a persistence class when container managed,
 * whose SQL comes from user statements, a SQL handler loaded through the class loader, or EJB-QL
 * translation. Every generator records its generated class name back on the EJBDeployState, and
 * the static counter m_uniqueID suffixes all names produced for one bean.
 */
package com.syrorio.srvtools.deploy.ejb;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MetaDataEJB;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.ejb2.api.AgiEJBSqlHandler;
import com.syrorio.shr.ejb2.api.AgiEntityRowInfo;
import com.syrorio.shr.ejb2.sql.AgoRowInfo;
import com.syrorio.shr.util.CopyrightText;
import com.syrorio.srvtools.deploy.AgoDeployer;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.syrorio.srvtools.deploy.ejb.codegen.EntityHomeTemplate;
import com.syrorio.srvtools.deploy.ejb.codegen.EntityObjectTemplate;
import com.syrorio.srvtools.deploy.ejb.codegen.EntityPM1Template;
import com.syrorio.srvtools.deploy.ejb.codegen.EntityPM2Template;
import com.syrorio.srvtools.deploy.ejb.codegen.SessionHomeTemplate;
import com.syrorio.srvtools.deploy.ejb.codegen.SessionObjectTemplate;
import com.syrorio.srvtools.deploy.ejb.codegen.TemplateInterpreter;
import com.syrorio.srvtools.deploy.ejb.codegen.WalkupTree;
import com.syrorio.srvtools.ejbql.EjbQLDriver;
import com.syrorio.srvtools.ejbql.EjbQLResult;
import com.syrorio.srvtools.ejbql.EjbQLVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringBufferInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * An instance is bound to one resolver and one sources directory. After generate(), callers read
 * getJavaList() and getRemoteInterfaceList(); neither list is ever cleared, so a second generate()
 * adds its entries to the earlier ones.
 */
public class EJBCGDriver
implements EJBDDConstants, MetaDataEJB {

    /**
     * Passed as the isRemote argument of the home and component generators, so call sites read as
     * remote or local.
     */
    private static final boolean DO_REMOTE = true;
    private static final boolean DO_LOCAL = false;
    private static final String STRING_TRUE = "true";


    private static final String m_copyright = "/*" + CopyrightText.getCopyrightText() + "*/";
    private static final String JAVA_FILE_EXTENSION = ".java"; 
    private static final String GEN_PACKAGE_NAME = "com.syrorio.gen.ejb";
    private static final String GEN_PACKAGE_DIR = 
            StringMisc.packageNameToFilePath(GEN_PACKAGE_NAME,
                                             File.separatorChar);

    /**
     * Created on the first EJB-QL translation by either QueryMethodInfo overload of generateSQL,
     * then reused for every later query handled by this driver.
     */
    private EjbQLDriver m_qlDriver = null;
    private final ClassLoader m_loader;
    /**
     * Static, so all drivers in the JVM share it and it keeps rising across deployments.
     * generate() advances it once per deploy state, after that state's files are written, so every
     * name made for one bean carries the same suffix.
     */
    private static int m_uniqueID = 0; //used to guarantee files are unique

    private final File m_sourcesDir;
    /**
     * Full paths of each .java file passed to generateFile, in generation order; getJavaList hands
     * out this list itself.
     */
    private List m_generatedList = null;
    /**
     * Fully qualified remote home and remote component interface names, added as a pair for each
     * bean with a remote view; local interface names are never added.
     */
    private List m_stubList = null;

    private EJBDeploymentResolver m_resolver;
    private final int m_verbose;
    private final String m_displayName;
    private AgoDeployer m_deployer;

    /**
       @param displayName name used in deployment error messages
    */
    public EJBCGDriver(EJBDeploymentResolver resolver,
                       File sourcesDir,
                       ClassLoader loader,
                       int verbose,
                       String displayName,
                       AgoDeployer depl)
        throws AgoDeploymentException {

        // Argument checks run before any field is set; sourcesDir must already exist, while
        // displayName and depl are stored without checks.
        if (resolver == null) {
            throw new IllegalArgumentException(DeployEJBUtil.buildMessage(EJBResources.NULL_ERR, "resolver", null));
        }
        if (sourcesDir == null || sourcesDir.exists() == false) {
            throw new IllegalArgumentException(DeployEJBUtil.buildMessage(EJBResources.BAD_SOURCE_DIR_ERR));
        }
        if (loader == null) {
            throw new IllegalArgumentException(DeployEJBUtil.buildMessage(EJBResources.NULL_ERR, "loader", null));
        }

        m_resolver = resolver;
        m_loader = loader;
        m_verbose = verbose;
        m_displayName = displayName;
        m_deployer = depl;
        m_sourcesDir = sourcesDir;

        // Both lists start empty and only grow.
        m_generatedList = new ArrayList();
        m_stubList = new ArrayList();
    }

    public List getJavaList() {
        return m_generatedList;
    }

    public List getRemoteInterfaceList() {
        return m_stubList;
    } 

    /**
     * Visits the resolver's deploy states in iteration order and generates all files for one bean
     * before moving to the next.
     */
    public void generate() 
    throws AgoDeploymentException {

        // Dispatch by numeric bean type: 0 goes to handleSession, 1 to handleEntity, 2 produces no
        // files, and any other value goes to DeployEJBUtil.throwDeploymentEx with the display
        // name.
        Collection deployStates = m_resolver.getDeployStates();
        Iterator iter = deployStates.iterator();
        while(iter.hasNext()) {
            EJBDeployState state = (EJBDeployState)iter.next();
            int beanType = state.getBeanType();
            switch(beanType) {
                case 0:   
                    handleSession(state);   
                    break;
                case 1:
                    handleEntity(state);
                    break;
                case 2:
                    break;
                default:
                    DeployEJBUtil.throwDeploymentEx(EJBResources.BAD_TYPE_ERR, "bean type", null, m_displayName);
            }
            // Runs for every state, type 2 included, after its handler returns. For a CMP entity
            // both doEntityHome and doEntityBeanClass call genPMBeanName inside the same handler,
            // so the home's reference and the written persistence class share one suffix.
            ++m_uniqueID;
        }

    }

    public void handleSession(EJBDeployState deployState) 
    throws AgoDeploymentException {
    
        // The remote view goes first, home before component. Only this view adds its two interface
        // names to m_stubList.
        String fullHomeName = deployState.getRemoteHomeInterface();
        if (fullHomeName != null) {
            String fullInterfaceName = deployState.getRemoteInterface();
            doSessionHome(deployState, fullHomeName, fullInterfaceName,
                          DO_REMOTE);
            doSessionComponent(deployState, fullInterfaceName, DO_REMOTE);
            m_stubList.add(fullHomeName);
            m_stubList.add(fullInterfaceName);
        }

        // The local view is independent of the remote one; a bean may have either, both or
        // neither, and with neither no file is written.
        fullHomeName = deployState.getLocalHomeInterface();
        if (fullHomeName != null) {
            String fullInterfaceName = deployState.getLocalInterface();
            doSessionHome(deployState, fullHomeName, fullInterfaceName, 
                          DO_LOCAL);
            doSessionComponent(deployState, fullInterfaceName, DO_LOCAL);
        }
    } 

    public void doSessionHome(EJBDeployState deployState, String homeInterface,
                              String componentInterface, boolean isRemote)
    throws AgoDeploymentException {

        // For EJB name "app.Account" and bean class "com.x.AccountBean": beanName is "Account",
        // genPackageName is "com.syrorio.gen.ejb.com.x" and beanImport is "com.x.*".
        String beanName = getBeanName(deployState.getEJBName());
	boolean stateful = deployState.isStateful();
        String beanClassName = deployState.getBeanClassName();
	String genPackageName = getGenPackageName(beanClassName);
        String beanImport = getBeanImport(beanClassName);
        String homeName = getHomeObjectName(genPackageName, beanName, 
                                            isRemote);

        // The fully qualified generated home name is stored on the state before the file is
        // written, e.g. "com.syrorio.gen.ejb.com.x.AccountRemoteHomeImpl4" for unique id 4.
        if (isRemote) {
            deployState.setRemoteHomeGeneratedClass(genPackageName +
                                                    "." + homeName);
        } else {
            deployState.setLocalHomeGeneratedClass(genPackageName +
                                                   "." + homeName);
        }

        WalkupTree wt = new WalkupTree();
        wt.addProperty("copyright" , m_copyright);
        wt.addProperty("package", genPackageName);
        wt.addProperty("beanname" , beanName);
        wt.addProperty("beanclassname", beanClassName);
        wt.addProperty("beanimport", beanImport);
        // Flags are added only when true, always with the value "true"; when false the property is
        // simply absent from the tree.
        if (stateful) {
            wt.addProperty("stateful", STRING_TRUE);
        }
        if (isRemote) {
            wt.addProperty("remotebean", STRING_TRUE);
        }
        wt.addProperty("homeinterface" , homeInterface);
        wt.addProperty("beaninterface" , componentInterface);
        wt.addProperty("homename" , homeName);

        ArrayList list = null;
        // Remote homes take their create methods from method list 2 and local homes from list 0.
        // processCreate adds one "create" child per method and adds nothing for a null list.
        if (isRemote) {
            list = deployState.getMethodList(2);
        } else {
            list = deployState.getMethodList(0);
        }
        processCreate(list, wt, deployState);

        WalkupTree wt1 = null;
        EJBMethodInfo info = null;
        // Only remote homes get the extra removeByHandle child, filled from remove method 0.
        if (isRemote) { //remove by handle in EJBHome is needed
            info = deployState.getRemoveMethod(0);
            wt1 = wt.addChild("removeByHandle");
            addMethodInfo(wt1, info);
        }
        
        // The remove-by-key child uses remove method 2 for remote homes and remove method 1 for
        // local homes.
        if (isRemote) {
            info = deployState.getRemoveMethod(2);
        } else {
            info = deployState.getRemoveMethod(1);
        }
        wt1 = wt.addChild("removeByPKey");
        addMethodInfo(wt1, info);

        // Writes <genPackageName as directories>/<homeName>.java below the sources directory.
        generateFile(genPackageName, homeName, wt,
                     SessionHomeTemplate.getString(SessionHomeTemplate.CODE));
    }

    public void doSessionComponent(EJBDeployState deployState,
                                   String componentInterface, 
                                   boolean isRemote)
    throws AgoDeploymentException {

        // Package, bean name and import are derived exactly as in doSessionHome, so the home and
        // component of one view share a package and a unique-id suffix.
        String beanName = getBeanName(deployState.getEJBName());
	boolean stateful = deployState.isStateful();
        String beanClassName = deployState.getBeanClassName();
	String genPackageName = getGenPackageName(beanClassName);
        String beanImport = getBeanImport(beanClassName);
        String componentName = genComponentObjectName(genPackageName, beanName,
                                                      isRemote);
        if (isRemote) {
            deployState.setRemoteComponentGeneratedClass(genPackageName + 
                                                         "." + componentName);
        } else {
            deployState.setLocalComponentGeneratedClass(genPackageName + 
                                                        "." + componentName);
        }

        WalkupTree wt = new WalkupTree();
        wt.addProperty("copyright" , m_copyright);
        wt.addProperty("package", genPackageName);
        wt.addProperty("beanname" , beanName);
        wt.addProperty("beanclassname", beanClassName);
        wt.addProperty("componentname" , componentName);
        wt.addProperty("beaninterface" , componentInterface);
        wt.addProperty("beanimport", beanImport);
        if (stateful) {
            wt.addProperty("stateful", STRING_TRUE);
        }
        if (isRemote) {
            wt.addProperty("remotebean", STRING_TRUE);
        }

        // Business methods come from list 3 (remote) or 1 (local), one "businessMethod" child
        // each; the single "remove" child uses remove method 4 (remote) or 3 (local).
        ArrayList list = null;
        if (isRemote) {
            list = deployState.getMethodList(3);
        } else {
            list = deployState.getMethodList(1);
        }
        processOneType(list, wt, "businessMethod");
        EJBMethodInfo info = null;
        if (isRemote) {
            info = deployState.getRemoveMethod(4);
        } else {
            info = deployState.getRemoveMethod(3);
        }

        WalkupTree wt1 = wt.addChild("remove");
        addMethodInfo(wt1, info);

        generateFile(genPackageName, componentName, wt,
                     SessionObjectTemplate.getString(SessionObjectTemplate.CODE));
    }

    public void handleEntity(EJBDeployState deployState) 
    throws AgoDeploymentException {

        // The same remote-then-local order as handleSession, and again only remote names reach
        // m_stubList.
        String fullHomeName = deployState.getRemoteHomeInterface();
        if (fullHomeName != null) {
            String fullInterfaceName = deployState.getRemoteInterface();
            doEntityHome(deployState, fullHomeName, fullInterfaceName, 
                         DO_REMOTE);
            doEntityComponent(deployState, fullInterfaceName, DO_REMOTE);
            m_stubList.add(fullHomeName);
            m_stubList.add(fullInterfaceName);
        }

        fullHomeName = deployState.getLocalHomeInterface();
        if (fullHomeName != null) {
            String fullInterfaceName = deployState.getLocalInterface();
            doEntityHome(deployState, fullHomeName, fullInterfaceName, DO_LOCAL);
            doEntityComponent(deployState, fullInterfaceName, DO_LOCAL);
        }                        

        // The persistence class is generated last. The homes above have already written its name
        // through genPMBeanName, which returns the same name here because m_uniqueID is unchanged
        // until generate() moves on.
        if (deployState.isContainerManaged()) { // CMP!!
            doEntityBeanClass(deployState);
        }

    }

    /**
     * Builds the entity home tree. For CMP beans, finder SQL is generated here only to derive each
     * finder's table list; the finder SQL itself goes into the persistence class tree through
     * doEJBFind.
     */
    private void doEntityHome(EJBDeployState deployState, 
                              String homeInterface, 
                              String componentInterface, 
                              boolean isRemote)
    throws AgoDeploymentException {

        String beanName = getBeanName(deployState.getEJBName());
        String beanClassName = deployState.getBeanClassName();
	String genPackageName = getGenPackageName(beanClassName);
        String beanImport = getBeanImport(beanClassName);
        String homeName = getHomeObjectName(genPackageName, beanName, 
                                            isRemote);
        // Computed for every entity but used only when the bean is container managed.
        String pmName = genPMBeanName(genPackageName, beanName);

        if (isRemote) {
            deployState.setRemoteHomeGeneratedClass(genPackageName +
                                                    "." + homeName);
        } else {
            deployState.setLocalHomeGeneratedClass(genPackageName +
                                                   "." + homeName);
        }

        WalkupTree wt = new WalkupTree();
        wt.addProperty("copyright" , m_copyright);
        wt.addProperty("package", genPackageName);
        wt.addProperty("beanname" , beanName);
        wt.addProperty("beanimport", beanImport);
        // CMP homes name the generated persistence class as beanclassname, instead of the user's
        // bean class that bean-managed homes keep.
        if (deployState.isContainerManaged()) {
            wt.addProperty("beanclassname", genPackageName + "." + pmName);
            wt.addProperty("iscmp", STRING_TRUE);
        } else {
            wt.addProperty("beanclassname", beanClassName);
        }
        if (isRemote) {
            wt.addProperty("remotebean", STRING_TRUE);
        }
        // Read-only and exclusive-access beans are both marked as cached.
        if (deployState.isReadOnlyBean() ||
            deployState.isExclusiveAccessBean()) {
            wt.addProperty("cachedbean", STRING_TRUE);
        }
        wt.addProperty("homeinterface" , homeInterface);
        wt.addProperty("beaninterface" , componentInterface);
        wt.addProperty("homename" , homeName);
        wt.addProperty("pktype" , deployState.getPrimaryKeyClassName());

        ArrayList list = null;
        if (isRemote) {
            list = deployState.getMethodList(2);
        } else {
            list = deployState.getMethodList(0);
        }
        processCreate(list, wt, deployState);

        // Finders come from method list 6 for remote homes and list 4 for local homes.
        if (isRemote) {
            list = deployState.getMethodList(6);
        } else {
            list = deployState.getMethodList(4);
        }
        WalkupTree wt1 = null;

        if (deployState.isContainerManaged()) { // CMP!!
            AgMetaData tableMeta = deployState.getTableMetaData();
            AgiEntityRowInfo rowInfo = new AgoRowInfo(tableMeta);
            String sqlHandlerClassName = deployState.getSQLHandlerClassName();
            // A missing handler class name is reported through DeployEJBUtil.throwDeploymentEx
            // with MISSING_ERR.
            if (null == sqlHandlerClassName) {
                DeployEJBUtil.throwDeploymentEx(EJBResources.MISSING_ERR, "SQL handler classes", null, m_displayName);
            }
            // The handler is loaded through m_loader and created with its no-argument constructor.
            // Any failure, including a missing class or one that is not an AgiEJBSqlHandler,
            // becomes an AgoDeploymentException carrying the display name; a stack trace is
            // printed only when m_verbose is above zero.
            AgiEJBSqlHandler sqlHandler = null;
            try {
                Class sqlHandlerClass = m_loader.loadClass(sqlHandlerClassName);
                sqlHandler = (AgiEJBSqlHandler)sqlHandlerClass.newInstance();
            } catch (Exception ex) {
                if (m_verbose > 0) ex.printStackTrace();
                throw new AgoDeploymentException(ex,  m_displayName);
            }

            boolean lazyLoad = deployState.lazyBeanLoad();
            int size = list.size();
            // Every finder gets a "finder" child. findByPrimaryKey gets no table list; all others
            // have their SQL generated and scanned for table names.
            for (int i = 0; i < size; ++i) {
                QueryMethodInfo info = (QueryMethodInfo)list.get(i);
                wt1 = wt.addChild("finder");
                if (!info.isFindByPrimaryKey()) {
                    String sql = null;
                    // CMP 1.x finders are read as Query11MethodInfo and may use either a where
                    // clause or EJB-QL. CMP 2.x finders always go through EJB-QL, with user SQL
                    // taking precedence over the translation.
                    if (deployState.isCMPVersion1x()) {
                        sql = generateSQL((Query11MethodInfo)info,
                                          sqlHandler,
                                          rowInfo,
                                          lazyLoad);
                    } else { // CMP2x!
                        sql = generateSQL(info,
                                          sqlHandler,
                                          lazyLoad);
                    }
                    // For "SELECT A.ID FROM ACCOUNT A, \"ORDERS\" WHERE A.ID = ?" the list is
                    // ACCOUNT, A, ORDERS, so tablelist becomes {"ACCOUNT", "A", "ORDERS"}.
                    String[] tableList = generateTableList(sql); 
                    if (tableList.length != 0) {
                        // If no table list (ejbSelect().  User didn't 
                        // generate SQL?) 
                        wt1.addProperty("tablelist",
                                        StringsToString(tableList));
                    }
                }
                addMethodInfo(wt1, info);
            }
        } else {
            // Plain vanilla finder.  No SQL generation.
            processOneType(list, wt, "finder");
        }

        // Home methods come from list 7 (remote) or 5 (local) and need no SQL.
        list = null; //handle home method
        if (isRemote) {
            list = deployState.getMethodList(7);
        } else {
            list = deployState.getMethodList(5);
        }
        processOneType(list, wt, "homemethod");

        // As for session homes, removeByHandle exists only on remote homes (remove method 0);
        // remove by key uses method 2 for remote and 1 for local.
        EJBMethodInfo info = null;
        if (isRemote) {
            info = deployState.getRemoveMethod(0);
            wt1 = wt.addChild("removeByHandle");
            addMethodInfo(wt1, info);

            info = deployState.getRemoveMethod(2);
        } else {
            info = deployState.getRemoveMethod(1);
        }
        wt1 = wt.addChild("removeByPKey");
        addMethodInfo(wt1, info);

        generateFile(genPackageName, homeName, wt,
                     EntityHomeTemplate.getString(EntityHomeTemplate.CODE));
    }

    public void doEntityComponent(EJBDeployState deployState, String componentInterface, 
                                  boolean isRemote)
    throws AgoDeploymentException {

        String beanName = getBeanName(deployState.getEJBName());
        String beanClassName = deployState.getBeanClassName();
	String genPackageName = getGenPackageName(beanClassName);
        String beanImport = getBeanImport(beanClassName);
        String componentName = genComponentObjectName(genPackageName, beanName,
                                                      isRemote);

        if (isRemote) {
            deployState.setRemoteComponentGeneratedClass(genPackageName + 
                                                         "." + componentName);
        } else {
            deployState.setLocalComponentGeneratedClass(genPackageName + 
                                                        "." + componentName);
        }

        WalkupTree wt = new WalkupTree();
        wt.addProperty("copyright" , m_copyright);
        wt.addProperty("package", genPackageName);
        wt.addProperty("beanname" , beanName);
        wt.addProperty("beanclassname", beanClassName);
        wt.addProperty("componentname" , componentName);
        wt.addProperty("beaninterface" , componentInterface);
        wt.addProperty("beanimport", beanImport);
        // "checktxctxt" is set for bean-managed beans and for CMP 1.x beans, but not for CMP 2.x
        // beans.
        if (!deployState.isContainerManaged() ||
            deployState.isCMPVersion1x()) {
            wt.addProperty("checktxctxt", STRING_TRUE);
        }
        if (isRemote) {
            wt.addProperty("remotebean", STRING_TRUE);
        }

        // The same cached-bean rule as in doEntityHome.
        if (deployState.isReadOnlyBean() ||
            deployState.isExclusiveAccessBean()) {
            wt.addProperty("cachedbean", STRING_TRUE);
        }

        // List and remove-method numbers match doSessionComponent: 3 or 1 for business methods, 4
        // or 3 for remove.
        ArrayList list = null;
        if (isRemote) {
            list = deployState.getMethodList(3);
        } else {
            list = deployState.getMethodList(1);
        }
        processOneType(list, wt, "businessMethod");
        EJBMethodInfo info = null;
        if (isRemote) {
            info = deployState.getRemoveMethod(4);
        } else {
            info = deployState.getRemoveMethod(3);
        }

        WalkupTree wt1 = wt.addChild("remove");
        addMethodInfo(wt1, info);

        generateFile(genPackageName, componentName, wt,
                     EntityObjectTemplate.getString(EntityObjectTemplate.CODE));
    }

    /**
     * Builds and writes the persistence class for a CMP entity. It adds the field, relation,
     * finder, select, create and lifecycle children with their SQL, then points the deploy state
     * at the generated class.
     */
    private void doEntityBeanClass(EJBDeployState deployState) 
    throws AgoDeploymentException {

        String beanName = getBeanName(deployState.getEJBName());
        String beanClassName = deployState.getBeanClassName();
	String genPackageName = getGenPackageName(beanClassName);
        String beanImport = getBeanImport(beanClassName);
        // Must equal the pmName that doEntityHome computed for this bean; this holds because both
        // run before generate() advances m_uniqueID.
        String pmName = genPMBeanName(genPackageName, beanName);

        String pkClassName = deployState.getPrimaryKeyClassName();
        WalkupTree wt = new WalkupTree();
        WalkupTree wt1 = null;
        
        wt.addProperty("copyright" , m_copyright);
        wt.addProperty("package", genPackageName);
        wt.addProperty("beanimport", beanImport);
        wt.addProperty("beanname" , beanName);
        wt.addProperty("beanclassname", beanClassName);
        wt.addProperty("pmbeanname", pmName);
        wt.addProperty("realpktype", pkClassName);

        // Only read-only beans get "readonly" here; exclusive access has no effect on this class.
        if (deployState.isReadOnlyBean()) {
            wt.addProperty("readonly", STRING_TRUE);
        }

        AgMetaData tableMeta = deployState.getTableMetaData();
        AgiEntityRowInfo rowInfo = new AgoRowInfo(tableMeta);
        String sqlHandlerClassName = deployState.getSQLHandlerClassName();
        if (null == sqlHandlerClassName) {
            DeployEJBUtil.throwDeploymentEx(EJBResources.MISSING_ERR, "SQL handler classes", null, m_displayName);
        }
        // Locations of the primary key fields. All of them feed the select-by-key SQL, and pks[0]
        // alone is used for single-column keys.
        int[] pks = deployState.getPrimaryKeyLocations();
        AgiEJBSqlHandler sqlHandler = null;
        try {
            Class sqlHandlerClass = m_loader.loadClass(sqlHandlerClassName);
            sqlHandler = (AgiEJBSqlHandler)sqlHandlerClass.newInstance();
        } catch (Exception ex) {
            if (m_verbose > 0) ex.printStackTrace();
            throw new AgoDeploymentException(ex,  m_displayName);
        }

        // The CMP version decides how CMP fields are emitted here and, at the end, which template
        // writes the file.
        if (deployState.isCMPVersion1x()) {
            doCMP1x(wt, deployState);
        } else { // it is CMP2x!
            doCMP2x(wt, deployState);
        }

        doCMR(wt, deployState);

        // The find-by-key select honours the bean's lazy-load setting, while the ejbLoad select
        // always passes false.
        String sql = sqlHandler.generateSelectStmt(rowInfo, pks,
                                                   deployState.lazyBeanLoad());
        wt1 = wt.addChild("ejbfindbypk");
        // The find-by-key child always gets the id 3 and the quoted select-by-key SQL.
        wt1.addProperty("id", String.valueOf(3));
        wt1.addProperty("sql", quoteString(sql));

        // The find-by-key method must take exactly one parameter. Its type becomes "pktype" on the
        // root and is also the return type written for single-result finders in doEJBFind.
        QueryMethodInfo findByPK = deployState.getFindByPKMethod(pkClassName);
        String[] types = findByPK.getParameterTypeList();
        if (types.length != 1) {
            DeployEJBUtil.throwDeploymentEx(EJBResources.FIND_BY_PK_ERR, m_displayName);
        }
        String pktype = types[0];
        wt.addProperty("pktype", pktype);
        addMethodInfo(wt1, findByPK);
        doEJBFind(wt, deployState, sqlHandler, rowInfo, pktype);
        doEJBSelect(wt, deployState, sqlHandler);

        // Any result other than -1 is written as the "uuidpkfield" field id.
        int unknownPKID = deployState.setGenerateUUIDPKFieldID();
        if (-1 != unknownPKID) {
            wt.addProperty("uuidpkfield", String.valueOf(unknownPKID));
        }

        // User SQL slot 0 replaces the generated insert. Slot 1 replaces the delete, slot 2 the
        // ejbLoad select, and slot 3 supplies the store statement.
        sql = deployState.getUserDefinedSQL(0);
        if (null == sql) {
            sql = sqlHandler.generateInsertStmt(rowInfo);
        }
        wt.addProperty("insertsql", quoteString(sql));

        doEJBCreate(wt, deployState);
        
        MethodInfo info = null;
        wt1 = wt.addChild("ejbload");
        doEJBLoad(wt1, deployState, sqlHandler, rowInfo);

        wt1 = wt.addChild("ejbstore");
        doEJBStore(wt1, deployState); 

        wt1 = wt.addChild("ejbremove"); 
        // If neither user SQL nor the handler gives a statement, the template gets the bare word
        // null rather than a quoted string.
        sql = deployState.getUserDefinedSQL(1);
        if (null == sql) {
            sql = sqlHandler.generateDeleteStmt(rowInfo);
        }
        if (null == sql) {
            wt1.addProperty("sql", "null");
        } else {
            wt1.addProperty("sql", quoteString(sql));
        }
        // Each lifecycle child takes its method info from a fixed slot: ejbremove 2,
        // setentitycontext 3, unsetentitycontext 4; ejbLoad and ejbStore use 0 and 1 in their
        // helpers.
        info = deployState.getLifeCycleMethod(2);
        addBeanMethodInfo(wt1, info);

        wt1 = wt.addChild("setentitycontext");
        info = deployState.getLifeCycleMethod(3);
        addBeanMethodInfo(wt1, info);

        wt1 = wt.addChild("unsetentitycontext");
        info = deployState.getLifeCycleMethod(4);
        addBeanMethodInfo(wt1, info);

        // When storeAsBLOB returns false for the key class, "primitive" and "fieldid" (the first
        // key location) are set on the root tree, not on the handlepk child. Other key classes get
        // one "pk" child per mapped public field under handlepk.
        wt1 = wt.addChild("handlepk");
        if (!DeployEJBUtil.storeAsBLOB(pkClassName)) {
            wt.addProperty("primitive", STRING_TRUE);
            wt.addProperty("fieldid", String.valueOf(pks[0]));
        } else {
            doCompoundPrimaryKey(wt1, pkClassName, tableMeta);
        }

        // Record the generated PM class as the bean class.
        deployState.setBeanClassFromPM(genPackageName + "." + pmName);
        // The file is written after setBeanClassFromPM has already pointed the state at the
        // generated class name.
        if (deployState.isCMPVersion1x()) {
            generateFile(genPackageName, pmName, wt, EntityPM1Template.getString(EntityPM1Template.CODE));
        } else { // it is CMP2x!
            generateFile(genPackageName, pmName, wt, EntityPM2Template.getString(EntityPM2Template.CODE));
        }
    } 

    /**
    ** quoteString
    ** This method puts quotes around a String.
    ** It also escapes embedded backslashes and quotes.
    */
    private String quoteString(String s) {

        // Backslashes are doubled before quotes are escaped, because the other order would double
        // the backslashes just added for the quotes. Example: say "hi" becomes "say \"hi\"" with
        // the outer quotes added. Other characters, including line breaks, pass through unchanged.
        s = StringMisc.replaceString(s, "\\", "\\\\");
        s = StringMisc.replaceString(s, "\"", "\\\"");

        StringBuffer sb = new StringBuffer("\"");
        sb.append(s);
        sb.append("\"");

        return sb.toString();
    }

    private void doCMP2x(WalkupTree wt, EJBDeployState deployState) {

        // Method group 10 is read as CMPMethodInfo objects; a null collection emits nothing.
        Collection collection = deployState.getMethods(10);
        if (collection == null) {
            return;
        }
        WalkupTree wt1 = null;

        Iterator iter = collection.iterator();
        while(iter.hasNext()) {
            CMPMethodInfo info = (CMPMethodInfo)iter.next();
            List fields = info.getPublicFields();
            wt1 = wt.addChild("cmp");
            String type = info.getReturnType();
            // When the CMP field lists public fields, the "cmp" child describes the whole class
            // and gets one "publicfield" child per public field with its location and name.
            // Otherwise it describes a single field with one location.
            if (null != fields) {
                wt1.addProperty("serializablefield", STRING_TRUE);
                wt1.addProperty("serializableclass", type);
                wt1.addProperty("ufieldname", info.getUFieldName());
                wt1.addProperty("returntype", info.getReturnType());

                WalkupTree wt2 = null;
                int size = fields.size();
                for (int i = 0; i < size; ++i) {
                    PublicFieldInfo field = (PublicFieldInfo)fields.get(i);
                    wt2 = wt1.addChild("publicfield");
                    wt2.addProperty("plocation", String.valueOf(field.getLocationId()));
                    wt2.addProperty("pfieldname", field.getFieldName());
                }
            } else {
                if (DeployEJBUtil.storeAsBLOB(type)) {
                    wt1.addProperty("Serializable", STRING_TRUE);
                    // ByteArray is added only for a byte[] field that storeAsBLOB accepts, and
                    // only when storeTrueByteArray is on.
                    if (deployState.storeTrueByteArray() &&
                        type.equals("byte[]")) {
                        wt1.addProperty("ByteArray", STRING_TRUE);
                    }
                }
                wt1.addProperty("location", String.valueOf(info.getLocationId()));
                String fieldName = info.getFieldName();
                wt1.addProperty("fieldname", fieldName);
                wt1.addProperty("ufieldname", info.getUFieldName());
                // The readonly flag is decided per field by cmpFieldIsReadOnly.
                if (deployState.cmpFieldIsReadOnly(fieldName)) { // read only flag on
                    wt1.addProperty("readonly", STRING_TRUE);
                }

                addBeanMethodInfo(wt1, info);
            }
        }
    }

    private void doCMP1x(WalkupTree wt, EJBDeployState deployState) {

        // Unlike doCMP2x, CMP 1.x flattens a field with public fields into one "cmpfield" per
        // public field, naming the holder with a trailing underscore. Field addr with public
        // fields street and zip gives two children, both with cmpname "addr_", and with fieldname
        // street and zip.
        Collection collection = deployState.getMethods(10);
        if (collection == null) {
            return;
        }
        WalkupTree wt1 = null;

        Iterator iter = collection.iterator();
        while(iter.hasNext()) {
            CMPMethodInfo info = (CMPMethodInfo)iter.next();
            List fields = info.getPublicFields();
            if (null != fields) { //special field
                String cmpFieldName = info.getFieldName();
                int size = fields.size();
                for (int i = 0; i < size; ++i) {
                    PublicFieldInfo field = (PublicFieldInfo)fields.get(i);
                    wt1 = wt.addChild("cmpfield");
                    wt1.addProperty("location", String.valueOf(field.getLocationId()));
                    wt1.addProperty("cmpname", cmpFieldName + "_");
                    wt1.addProperty("fieldname", field.getFieldName());
                }
            } else {
                wt1 = wt.addChild("cmpfield");
                wt1.addProperty("location", String.valueOf(info.getLocationId()));
                wt1.addProperty("fieldname", info.getFieldName());
            }
        }
    }

    private void doCMR(WalkupTree wt, EJBDeployState deployState) {

        // Method group 11 is read as CMRMethodInfo, one "cmr" child per relation; a null
        // collection emits nothing.
        Collection collection = deployState.getMethods(11);
        if (collection == null) {
            return;
        }
        WalkupTree wt1 = null;

        Iterator iter = collection.iterator();
        while(iter.hasNext()) {
            CMRMethodInfo info = (CMRMethodInfo)iter.next();
            wt1 = wt.addChild("cmr");

            // One-to-many is tested first, so a relation reporting both gets only setonetomany; a
            // relation reporting neither gets no flag.
            if (info.isOneToMany()) {
                wt1.addProperty("setonetomany", STRING_TRUE);
            } else if (info.isManyToMany()) {
                wt1.addProperty("setmanytomany", STRING_TRUE);
            } 
            wt1.addProperty("location", String.valueOf(info.getLocationId()));
            wt1.addProperty("ufieldname", info.getUFieldName());
            addBeanMethodInfo(wt1, info);
        }
    }

    private void doEJBFind(WalkupTree wt, EJBDeployState deployState,
                           AgiEJBSqlHandler sqlHandler,
                           AgiEntityRowInfo rowInfo, String pktype) 
    throws AgoDeploymentException {

        // Finders come from getMergedFinerMethods. findByPrimaryKey is skipped because
        // doEntityBeanClass already made its "ejbfindbypk" child.
        Collection collection = deployState.getMergedFinerMethods();
        if (collection == null) {
            return;
        }
        Iterator iter = collection.iterator();
        WalkupTree wt1 = null;
        while(iter.hasNext()) {
            QueryMethodInfo info = (QueryMethodInfo)iter.next();
            if (info.isFindByPrimaryKey()) {
                continue;
            }
            wt1 = wt.addChild("ejbfind");

            // Each parameter name becomes a child node named after the parameter, with no
            // properties of its own.
            String[] params = info.getParameterList();
            for (int i = 0; i < params.length; ++i) {
                wt1.addChild(params[i]);
            }
            wt1.addProperty("id", String.valueOf(info.getSQLID()));

            // Set, Collection and Enumeration finders keep their declared type. Any other return
            // type counts as a single result whose returntype is the key parameter type, e.g.
            // findByName declared to return Account gets returntype java.lang.String when
            // findByPrimaryKey takes a String.
            String returnType = info.getReturnType();
            if (returnType.equals("java.util.Set")) {
                wt1.addProperty("returnset", STRING_TRUE);
                wt1.addProperty("returntype", returnType);
            } else if (returnType.equals("java.util.Collection")) {
                wt1.addProperty("returncollection", STRING_TRUE);
                wt1.addProperty("returntype", returnType);
            } else if (returnType.equals("java.util.Enumeration")) {
                wt1.addProperty("returnenum", STRING_TRUE);
                wt1.addProperty("returntype", returnType);
            } else {
                wt1.addProperty("returnsingleton", STRING_TRUE);
                wt1.addProperty("returntype", pktype);
            }

            // Finders honour lazy loading, while doEJBSelect always passes false.
            boolean lazyLoad = deployState.lazyBeanLoad();
            if (deployState.isCMPVersion1x()) {
                generateSQL(wt1, (Query11MethodInfo)info, sqlHandler, rowInfo, lazyLoad);
            } else {
                generateSQL(wt1, info, sqlHandler, lazyLoad);
            }
            addBeanMethodInfo(wt1, info);
        }
    }

    private void doEJBSelect(WalkupTree wt, EJBDeployState deployState,
                             AgiEJBSqlHandler sqlHandler) 
    throws AgoDeploymentException {

        // Select methods come from method list 8; a null list emits nothing.
        ArrayList list = deployState.getMethodList(8);
        if (list == null) {
            return;
        }
        int size = list.size();
        WalkupTree wt1 = null;
        for (int i = 0; i < size; ++i) {
            QueryMethodInfo info = (QueryMethodInfo)list.get(i);
            wt1 = wt.addChild("ejbselect");
            String[] params = info.getParameterList();
            for (int j = 0; j < params.length; ++j) {
                wt1.addChild(params[j]);
            } 

            // selectlocal is added when getLocalObject reports local objects.
            if (info.getLocalObject()) {
                wt1.addProperty("selectlocal", STRING_TRUE);
            }

            wt1.addProperty("id", String.valueOf(info.getSQLID()));

            // Selects always use the EJB-QL overload, for CMP 1.x beans too, and lazy loading is
            // always off.
            generateSQL(wt1, info, sqlHandler, false);
            addBeanMethodInfo(wt1, info);
        }
    }

    private void doEJBCreate(WalkupTree wt, EJBDeployState deployState)
    throws AgoDeploymentException {

        // Method list 9 is read as EJBCreateMethodInfo, one "ejbcreate" child per entry; a null
        // list emits nothing.
        ArrayList list = deployState.getMethodList(9);
        if (list == null) {
            return;
        }
        WalkupTree wt1 = null;

        int size = list.size();
        for (int i = 0; i < size; ++i) {
            EJBCreateMethodInfo info = (EJBCreateMethodInfo)list.get(i);
            wt1 = wt.addChild("ejbcreate");
            String methodName = info.getMethodName();
            // Drops the first three characters of the method name, so ejbCreateAccount gives
            // createname "CreateAccount" and plain ejbCreate gives "Create".
            wt1.addProperty("createname", methodName.substring(3));
            wt1.addProperty("postexceptionlist", info.getPostCreateEx());
            addBeanMethodInfo(wt1, info);

            // For CMP 1.x each create child also gets an "autoinc" child per auto-increment field
            // name and the full CMP field list from addCMPFieldFor11.
            if (deployState.isCMPVersion1x()) {
                ArrayList autoIncFields = deployState.getAutoIncField();
                if (null != autoIncFields) {
                    int sz = autoIncFields.size();
                    for (int j = 0; j < sz; ++j) {
                        WalkupTree wt2 = wt1.addChild("autoinc");
                        String fieldname = (String)autoIncFields.get(j);
                        wt2.addProperty("fieldname", fieldname);
                        String type = deployState.getCMPReturnType(fieldname);
                        wt1.addProperty("fieldtype", type);
                    }
                }
                addCMPFieldFor11(wt1, deployState);
            }
        }
    }


    /**
     * Fills the ejbload child: its select SQL, lifecycle method 0, and field data that depends on
     * the CMP version.
     */
    private void doEJBLoad(WalkupTree wt1, EJBDeployState deployState,
                           AgiEJBSqlHandler sqlHandler,
                           AgiEntityRowInfo rowInfo) {

        int[] pks = deployState.getPrimaryKeyLocations();
        // User SQL slot 2 replaces the select by key; the generated select is built with lazy
        // loading passed as false.
        String sql = deployState.getUserDefinedSQL(2);
        if (null == sql) {
            sql = sqlHandler.generateSelectStmt(rowInfo, pks, false);
        } 
        wt1.addProperty("sql", quoteString(sql));
        MethodInfo info = deployState.getLifeCycleMethod(0);
        addBeanMethodInfo(wt1, info);

        // For CMP 2.x only fields with public fields add anything here: the holder properties on
        // the load child and one "publicfield" child per public field, this time including its
        // type. CMP 1.x gets the flat field list instead.
        if (!deployState.isCMPVersion1x()) { // It's CMP2x
            Collection collection = deployState.getMethods(10);
            Iterator iter = collection.iterator();
            while(iter.hasNext()) {
                CMPMethodInfo minfo = (CMPMethodInfo)iter.next();
                List fields = minfo.getPublicFields();
                if (null != fields) {
                    wt1.addProperty("serializablefield", STRING_TRUE);
                    wt1.addProperty("serializableclass", minfo.getReturnType());
                    wt1.addProperty("ufieldname", minfo.getUFieldName());
                    WalkupTree wt2 = null;
                    int size = fields.size();
                    for (int i = 0; i < size; ++i) {
                        PublicFieldInfo field = (PublicFieldInfo)fields.get(i);
                        wt2 = wt1.addChild("publicfield");
                        wt2.addProperty("type", field.getFieldType());
                        wt2.addProperty("plocation", String.valueOf(field.getLocationId()));
                        wt2.addProperty("pfieldname", field.getFieldName());
                    }
                }
            }
        } else {
            addCMPFieldFor11(wt1, deployState);
        }
    }

    private void doEJBStore(WalkupTree wt1, EJBDeployState deployState) {

        // No store statement is generated; only user SQL slot 3 is used, and without it the
        // template gets the bare word null.
        String sql = deployState.getUserDefinedSQL(3);
        if (null == sql) { // Empty
            wt1.addProperty("sql", "null");
        } else {
            // As with load and delete, user store SQL is quoted and escaped.
            wt1.addProperty("sql", quoteString(sql));
        }
        MethodInfo info = deployState.getLifeCycleMethod(1);
        addBeanMethodInfo(wt1, info);

        // CMP 2.x needs only the method info; CMP 1.x also gets the field list.
        if (!deployState.isCMPVersion1x()) {
            // CMP2x
            return;
        }
        addCMPFieldFor11(wt1, deployState);
    }

    private void addCMPFieldFor11(WalkupTree wt, EJBDeployState deployState) {

        // Serves the CMP 1.x create, load and store children, with one "field" child per CMP
        // field. A type that storeAsBLOB rejects gives a plain name and type. A BLOB without
        // public fields adds the Serializable flag, plus ByteArray for byte[] when
        // storeTrueByteArray is on. A BLOB with public fields puts its holder on the parent and
        // adds one child per public field.
        Collection collection = deployState.getMethods(10);
        WalkupTree wt1 = null;

        Iterator iter = collection.iterator();
        while (iter.hasNext()) {
            CMPMethodInfo info = (CMPMethodInfo)iter.next();
            String fieldname = info.getFieldName();
            String type = info.getReturnType();
            if (DeployEJBUtil.storeAsBLOB(type)) { // 11x special custom field
                List fields = info.getPublicFields();
                if (null == fields) { // a normal blob
                    wt1 = wt.addChild("field");
                    wt1.addProperty("fieldtype", type);
                    wt1.addProperty("fieldname", fieldname);

                    wt1.addProperty("Serializable", STRING_TRUE);
                    if (deployState.storeTrueByteArray() &&
                        type.equals("byte[]")) {
                        wt1.addProperty("ByteArray", STRING_TRUE);
                    }
                } else { // blob with public fields as subset of columns
                    // Field addr of class Address with public fields street and zip sets
                    // serializablefield "addr" on the parent. Each of its two children carries
                    // cmpname "addr_" and cmpnamedot "addr.", plus fieldname and fieldtype of
                    // street or zip.
                    wt.addProperty("serializablefield", fieldname);
                    wt.addProperty("serializableclass", type);
                    int size = fields.size();
                    for (int i = 0; i < size; ++i) {
                        wt1 = wt.addChild("field");
                        wt1.addProperty("cmpname", fieldname + "_");                   
                        wt1.addProperty("cmpnamedot", fieldname + ".");
                        PublicFieldInfo field = (PublicFieldInfo)fields.get(i);
                        wt1.addProperty("fieldname", field.getFieldName());
                        wt1.addProperty("fieldtype", field.getFieldType());
                    }
                }
            } else {
                wt1 = wt.addChild("field");
                wt1.addProperty("fieldname", fieldname);
                wt1.addProperty("fieldtype", type);
            }
        }
    }

    private void doCompoundPrimaryKey(WalkupTree wt, String pkClassName,
                                      AgMetaData tableMeta)
    throws AgoDeploymentException {            

        WalkupTree wt1 = null;    
        try {
            // The key class is loaded through m_loader; getFields returns its public fields,
            // inherited ones included.
            Class pkClass = m_loader.loadClass(pkClassName);
            Field[] fields = pkClass.getFields();
            for (int i = 0; i < fields.length; ++i) {
                Field field = fields[i];
                // Comparing the whole modifier set with PUBLIC keeps only fields that are public
                // and nothing else, so public static or public final fields are left out.
                if (field.getModifiers() == Modifier.PUBLIC) {
                    String fieldName = field.getName();
                    // A field is matched to a "Field" metadata child whose CMPFieldName equals the
                    // Java field name. Unmatched fields produce no "pk" child, and a missing Index
                    // attribute gives fieldid -1.
                    AgMetaData meta = tableMeta.findChild("Field",
                                                          "CMPFieldName",
                                                          fieldName);
                    if (null != meta) { // only fields mapped to a CMP field
                        wt1 = wt.addChild("pk");
                        wt1.addProperty("name", fieldName);
                        wt1.addProperty("type", field.getType().getName());
                        int fieldid = meta.getIntValue("Index", -1);
                        wt1.addProperty("fieldid", String.valueOf(fieldid));
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, such as a key class the loader cannot find, is wrapped in
            // AgoDeploymentException with the display name.
            if (m_verbose > 0) ex.printStackTrace();
            throw new AgoDeploymentException(ex, m_displayName);
        }
    }

    /**
     * Returns the text after the last dot, null for null, and the whole input when
     * StringMisc.lastPart yields an empty string.
     */
    private String getClassName(String fullName) {

        if (null == fullName) {
            return null;
        }
        String result = StringMisc.lastPart(fullName, '.');
        if (result.length() == 0) {
            return fullName;
        }
        return result;
    }



    /**
     * Used for both bean-side and interface-side children. The exception list and its "ex"
     * children are added only when getExceptionString is non-null, with one "ex" child per entry
     * of getCatchExceptionList.
     */
    private void addBeanMethodInfo(WalkupTree wt, MethodInfo method) {

        wt.addProperty("returntype", method.getReturnType());
        wt.addProperty("methodname", method.getMethodName());
        wt.addProperty("umethodname", method.getUMethodName());
        wt.addProperty("signature", method.getSignatureString());
        wt.addProperty("paramlist", method.getParameterString());

        String exceptionlist = method.getExceptionString();
        if (exceptionlist != null) {
            wt.addProperty("exceptionlist", exceptionlist);
            String[] ex = method.getCatchExceptionList();
            for (int i = 0; i < ex.length; ++i) {
                WalkupTree wt1 = wt.addChild("ex");
                wt1.addProperty("ex", ex[i]);
            }
        }        
    }

    /**
     * On top of addBeanMethodInfo it adds isfindbypk for a method named findByPrimaryKey, plus the
     * method id and transaction attribute as decimal strings.
     */
    private void addMethodInfo(WalkupTree wt, EJBMethodInfo method) {

        addBeanMethodInfo(wt, method);

        if ("findByPrimaryKey".equals(method.getMethodName())) {
            wt.addProperty("isfindbypk", STRING_TRUE);
        }

        wt.addProperty("nameindex", String.valueOf(method.getMethodId()));
        wt.addProperty("transattr", 
                       String.valueOf(method.getTransactionAttribute()));
    }

    /**
     * Differs from addMethodInfo in two ways: exceptionlist is added even when it is null, and the
     * "ex" children come from the matching EJBCreateMethodInfo found through the state, not from
     * the interface method's catch list.
     */
    private void processCreate(ArrayList list, WalkupTree wt, 
                               EJBDeployState state)
    throws AgoDeploymentException {

        if (list == null) {
            return;
        }

        int size = list.size();
        for (int i = 0; i < size; ++i) {
            EJBMethodInfo method = (EJBMethodInfo)list.get(i);
            WalkupTree wt1 = wt.addChild("create");

            wt1.addProperty("returntype", method.getReturnType());
            wt1.addProperty("methodname", method.getMethodName());
            wt1.addProperty("umethodname", method.getUMethodName());
            wt1.addProperty("signature", method.getSignatureString());
            wt1.addProperty("paramlist", method.getParameterString());
            String exceptionlist = method.getExceptionString();
            wt1.addProperty("exceptionlist", exceptionlist);

            EJBCreateMethodInfo info = state.getEJBCreateMethodInfo(method);
            String[] ex = info.getExceptionList();
            if (ex != null && ex.length > 0) {
                for (int j = 0; j < ex.length; ++j) {
                    WalkupTree wt2 = wt1.addChild("ex");
                    wt2.addProperty("ex", ex[j]);
                }
            }            
            wt1.addProperty("nameindex", String.valueOf(method.getMethodId()));
            wt1.addProperty("transattr", 
                            String.valueOf(method.getTransactionAttribute()));
        }
    }

    /**
     * Adds one child named by tag per method, each filled by addMethodInfo; a null list emits
     * nothing.
     */
    private void processOneType(ArrayList list, WalkupTree wt, String tag) {

        if (list == null) {
            return;
        }

        int size = list.size();
        for (int i = 0; i < size; ++i) {
            EJBMethodInfo info = (EJBMethodInfo)list.get(i);
            WalkupTree wt1 = wt.addChild(tag);
            addMethodInfo(wt1, info);
        }
    }

    /**
     * Returns SQL for a CMP 1.x finder without touching a tree. EJB-QL finders go to the
     * QueryMethodInfo overload; otherwise user SQL wins, and only without it is a select built
     * from the where clause. Exceptions are wrapped in AgoDeploymentException.
     */
    private String generateSQL(Query11MethodInfo info, 
                               AgiEJBSqlHandler sqlHandler,
                               AgiEntityRowInfo rowInfo, boolean lazyLoad)
    throws AgoDeploymentException {

        if (info.usesEJBQL()) {
            return generateSQL(info, sqlHandler, lazyLoad);
        }

        try {
            String sql = info.getUserDefinedSQL();
            if (sql != null) return sql;
            String whereClause = info.getWhereClause();
            return sqlHandler.generateSelectStmt(rowInfo, whereClause,
                                                 lazyLoad);
        } catch (Exception ex) {
            if (m_verbose > 0) ex.printStackTrace();
            throw new AgoDeploymentException(ex, m_displayName);
        }
    }

    /**
     * Tree-filling counterpart of the overload above. For where-clause finders no EJB names are
     * known, so ejbNameList is "null" and selectcmp is "false", and parameter positions come from
     * getParamOrders.
     */
    private void generateSQL(WalkupTree wt, Query11MethodInfo info,
                             AgiEJBSqlHandler sqlHandler,
                             AgiEntityRowInfo rowInfo, boolean lazyLoad)
    throws AgoDeploymentException {

        if (info.usesEJBQL()) {
            generateSQL(wt, info, sqlHandler, lazyLoad);
            return;
        }

        try {

            String sql = info.getUserDefinedSQL();
            if (sql == null) {
                String whereClause = info.getWhereClause();
                sql = sqlHandler.generateSelectStmt(rowInfo, whereClause, lazyLoad);
            }
            wt.addProperty("sql", quoteString(sql));
            wt.addProperty("paramsize", String.valueOf(info.getParameterSize()));
            wt.addProperty("ejbNameList", "null");

            String[] paramTypes = info.getParameterTypeList();
            wt.addProperty("paramTypeList", StringsToString(paramTypes));
            wt.addProperty("selectcmp", "false");
            int[] paramNums = info.getParamOrders();
            if (null == paramNums) {
                wt.addProperty("paramPositionList", "null");
            } else {
                wt.addProperty("paramPositionList", numbersToString(paramNums));
            }
            // paramEJB is passed as null, so every parameter's SQL type is derived from its Java
            // type.
            String sqlTypes = toSQLTypes(sql, paramTypes, null, paramNums);
            if (null == sqlTypes) {
                sqlTypes = "null";
            }
            wt.addProperty("paramSQLTypeList", sqlTypes);
            String[] params = info.getParameterList();
            WalkupTree wt1 = null;
            for (int i = 0; i < params.length; ++i) {
                wt1 = wt.addChild("param");
                wt1.addProperty("paramname", params[i]);
            }
        } catch (Exception ex) {
            if (m_verbose > 0) ex.printStackTrace();
            throw new AgoDeploymentException(ex,  m_displayName);
        }
    }

    /**
     * Returns the SQL for an EJB-QL query. The EJB-QL is translated even when user SQL is
     * supplied, so a query that fails to translate still aborts deployment, and user SQL then
     * replaces the translated text.
     */
    private String generateSQL(QueryMethodInfo info, 
                               AgiEJBSqlHandler sqlHandler,
                               boolean lazyLoad)
    throws AgoDeploymentException {

        try {

            String ql = info.getEJBQL();
            String returnType = info.getReturnType();

            // Built once, on first use, from the resolver's metadata, the class loader and the
            // deployer; the tree-filling overload shares the same instance.
            if (null == m_qlDriver) {
                EjbQLVersion version = new EjbQLVersion(20);
                m_qlDriver = new EjbQLDriver(version, m_resolver.getMetaData(), m_loader, m_deployer);
            }
            String[] paramTypes = info.getParameterTypeList();
            EjbQLResult result = m_qlDriver.getResult(ql, returnType, sqlHandler, paramTypes, lazyLoad);

            String sql = info.getUserDefinedSQL();
            if (null == sql) { // not supplied.
                sql = result.getSQL();
            }

            return sql;
        } catch (Exception ex) {
            if (m_verbose > 0) ex.printStackTrace();
            throw new AgoDeploymentException(ex,  m_displayName);
        }
    }

    private void generateSQL(WalkupTree wt, QueryMethodInfo info, 
                             AgiEJBSqlHandler sqlHandler, boolean lazyLoad)
    throws AgoDeploymentException {

        try {
            String ql = info.getEJBQL();
            String returnType = info.getReturnType();

            if (null == m_qlDriver) {
                EjbQLVersion version = new EjbQLVersion(20);
                m_qlDriver = new EjbQLDriver(version, m_resolver.getMetaData(), m_loader, m_deployer);
            }
            // Here only Set and Collection count as multi-result; Enumeration and every other type
            // get returnsingleton, and returntype is always the declared type.
            if (returnType.equals("java.util.Set")) {
                wt.addProperty("returnset", STRING_TRUE);
            } else if (returnType.equals("java.util.Collection")) {
                wt.addProperty("returncollection", STRING_TRUE);
            } else {
                wt.addProperty("returnsingleton", STRING_TRUE);
            }
            wt.addProperty("returntype", returnType);
            wt.addProperty("paramsize", String.valueOf(info.getParameterSize()));
            String[] paramTypes = info.getParameterTypeList();
            EjbQLResult result = m_qlDriver.getResult(ql, returnType, sqlHandler, paramTypes, lazyLoad);

            String sql = info.getUserDefinedSQL();
            if (null == sql) { // not supplied.
                sql = result.getSQL();
            }

            // The translation supplies the EJB name bound to each parameter, the parameter numbers
            // in order of use (1-based, as toSQLTypes reads them), and the EJB name of the result.
            String[] paramEJB = result.getParamEJBName();
            int[] paramNums = result.getParamNums();
            String ejbName = result.resultEJBName();

            wt.addProperty("sql", quoteString(sql));

            if (null == paramEJB) {
                wt.addProperty("ejbNameList", "null");
            } else {
                wt.addProperty("ejbNameList", StringsToString(paramEJB));
            }

            // A null result EJB name sets selectcmp; otherwise the name is written as a quoted
            // string literal.
            if (null == ejbName) { // multiple selects or primitive
                wt.addProperty("selectcmp", STRING_TRUE);
            } else {
                wt.addProperty("ejbname", quoteString(ejbName));
            }
            if (null == paramNums) {
                wt.addProperty("paramPositionList", "null");
            } else {
                wt.addProperty("paramPositionList", numbersToString(paramNums));
            }
            // Parameters bound to an EJB name get a fixed type code instead of one derived from
            // their Java type.
            String sqlTypes = toSQLTypes(sql, paramTypes, paramEJB, paramNums);
            if (null == sqlTypes) {
                sqlTypes = "null";
            }
            wt.addProperty("paramSQLTypeList", sqlTypes);
            String[] params = info.getParameterList();
            WalkupTree wt1 = null;
            for (int i = 0; i < params.length; ++i) {
                wt1 = wt.addChild("param");
                wt1.addProperty("paramname", params[i]);
            }
        } catch (Exception ex) {
            if (m_verbose > 0) ex.printStackTrace();
            throw new AgoDeploymentException(ex,  m_displayName);
        }
    }

    /**
     * Renders a string array as Java array-initializer text, e.g. ACCOUNT and null give
     * {"ACCOUNT", null}. Null, empty or all-null arrays give the bare word null, and entries are
     * not escaped.
     */
    private String StringsToString(String[] ss) {

        if (null == ss || ss.length == 0) {
            return "null";
        }            
        StringBuffer sb = new StringBuffer("{");
        String appendix = "";
        String s = null;
        boolean allNull = true;
        for (int i = 0; i < ss.length; ++i) {
            sb.append(appendix);
            s = ss[i];
            if (null == s) {
                sb.append("null");
            } else { // at least one is present.
                allNull = false;
                sb.append("\"");
                sb.append(s);
                sb.append("\"");
            }
            appendix = ", ";
        }
        sb.append("}");
        if (allNull) {
            return "null";
        }            
        return sb.toString();
    }

    /**
     * Renders ints as an initializer, e.g. 2 and 1 give {2, 1}; null or empty input gives the bare
     * word null.
     */
    private String numbersToString(int[] num) {

        if (null == num || num.length == 0) {
            return "null";
        }            
        StringBuffer sb = new StringBuffer("{");
        String appendix = "";
        for (int i = 0; i < num.length; ++i) {
            sb.append(appendix);
            sb.append(num[i]);
            appendix = ", ";
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * The target path is sourcesDir, the package as directories, then filename plus ".java";
     * missing package directories are created. The path joins m_generatedList before the file is
     * opened, so it stays in the list even if the write then fails and the wrapped exception ends
     * generation.
     */
    private void generateFile(String packageName, String filename, WalkupTree wt, 
                              String template) 
    throws AgoDeploymentException {

        try {
            
            String directory = StringMisc.packageNameToFilePath(packageName, File.separatorChar);
            StringBuffer sb = new StringBuffer(m_sourcesDir.toString());
            sb.append(File.separatorChar);
            sb.append(directory);
            File sourceDir = new File(sb.toString());
            if (sourceDir.exists() == false) {
                sourceDir.mkdirs();
            }

            sb.append(File.separatorChar);
            sb.append(filename);
            sb.append(JAVA_FILE_EXTENSION);
            String fullname = sb.toString();

            m_generatedList.add(fullname);

            // Only a warning; the file is still written. The name generators try to stay under
            // this limit by switching to hash-based names.
            if (fullname.length() > 255) {
                System.out.println("WARNING: The path length of your generated class source file has");
                System.out.println("exceeded 255 characters.  This will cause deployment failure due to file");
                System.out.println("system limitations on some operating systems.  If you experience");
                System.out.println("FileNotFoundExceptions or other issues related to generated classes, try");
                System.out.println("reducing your EJB class's path length or relocating your compilecache");
                System.out.println("directory via the user.prefs COMPILER/TempDir entry to a location with a");
                System.out.println("shorter path.");
            }

            // TemplateInterpreter reads the template text and writes its expansion against the
            // tree into the new file.
            FileOutputStream fos = new FileOutputStream(new File(fullname));
            TemplateInterpreter ti = new TemplateInterpreter(fos, wt);
            StringBufferInputStream sbis = new StringBufferInputStream(template);
            ti.doIt(sbis);
        } catch (Exception ex) {
            if (m_verbose > 0) ex.printStackTrace();
            throw new AgoDeploymentException(ex, m_displayName);
        }
    }

    /**
     * Counts one character for the separator before the file name; a 240-character directory path
     * and a 10-character name give 240 + 10 + 5 + 1 = 256, which is over 255.
     */
    private boolean fileNameExceeds255(String packageName, String filename) {
        String directory = StringMisc.packageNameToFilePath(packageName,
                                                            File.separatorChar);
        StringBuffer sb = new StringBuffer(m_sourcesDir.toString());
        sb.append(File.separatorChar);
        sb.append(directory);

        if ((sb.toString().length() +
            filename.length() +
            JAVA_FILE_EXTENSION.length() +
            1) > 255) {
            return true;
        }
        return false;
    }

    /**
     * Bean Account, remote, unique id 4 gives AccountRemoteHomeImpl4. If the path would be too
     * long, the bean name is replaced by "EJB" plus the absolute hash of ejbName. The length check
     * runs before the unique id is appended, so the final name is longer than the one checked.
     */
    private String getHomeObjectName(String packageName, String ejbName, 
                                     boolean isRemote) {

        StringBuffer sb = new StringBuffer(ejbName);
        if (isRemote) {
            sb.append("Remote");
        } else {
            sb.append("Local");
        }
        sb.append("HomeImpl");

        if (fileNameExceeds255(packageName, sb.toString())) {
            sb = new StringBuffer("EJB");
            sb.append(Math.abs(ejbName.hashCode()));
            if (isRemote) {
                sb.append("Remote");
            } else {
                sb.append("Local");
            }
            sb.append("HomeImpl");
        }
        sb.append(String.valueOf(m_uniqueID));

        return sb.toString();
    }

    /**
     * Same scheme as getHomeObjectName with "ComponentImpl", e.g. AccountLocalComponentImpl4;
     * again the length check excludes the unique-id suffix.
     */
    private String genComponentObjectName(String packageName, String ejbName, 
                                          boolean isRemote) {

        StringBuffer sb = new StringBuffer(ejbName);
        if (isRemote) {
            sb.append("Remote");
        } else {
            sb.append("Local");
        }
        sb.append("ComponentImpl");

        if (fileNameExceeds255(packageName, sb.toString())) {
            sb = new StringBuffer("EJB");
            sb.append(Math.abs(ejbName.hashCode()));
            if (isRemote) {
                sb.append("Remote");
            } else {
                sb.append("Local");
            } 
            sb.append("ComponentImpl");
        }
        sb.append(String.valueOf(m_uniqueID));

        return sb.toString();
    }

    /**
     * Unlike the home and component names, this length check includes the unique-id suffix, e.g.
     * AccountPMImpl4 or, when too long, EJB plus the hash plus PMImpl4.
     */
    private String genPMBeanName(String packageName, String beanName) {

        StringBuffer sb = new StringBuffer(beanName);
        sb.append("PMImpl");
        sb.append(String.valueOf(m_uniqueID));

        if (fileNameExceeds255(packageName, sb.toString())==false) {
           return sb.toString();
        }
        sb= new StringBuffer("EJB");
        sb.append(Math.abs(beanName.hashCode()));
        sb.append("PMImpl");
        sb.append(String.valueOf(m_uniqueID));
        return sb.toString(); 
       
    }

    /**
     * Keeps the text after the last dot, so "a.b.Account" gives "Account"; a name with no dot, or
     * with its only dot at position 0, is returned unchanged.
     */
    private String getBeanName(String ejbName) {

        int loc = ejbName.lastIndexOf(".");
        if (loc <= 0) {
            return ejbName;
        }     
        return ejbName.substring(loc+1);
    }

    /**
     * "com.x.AccountBean" gives "com.x.*"; a class name with no package, or with a dot only at
     * position 0, gives null.
     */
    private String getBeanImport(String name) {
        int loc = name.lastIndexOf(".");
        if (loc <= 0) {
            return null;
        }     
        StringBuffer sb = new StringBuffer(name.substring(0, loc));
        sb.append(".*");
        return sb.toString();
    }

    /**
     * "a.b.Bean" gives com.syrorio.gen.ejb.a.b. A bean class without a package goes straight into
     * com.syrorio.gen.ejb.
     */
    private String getGenPackageName(String name) {
        
        StringBuffer sb = new StringBuffer(GEN_PACKAGE_NAME);
        int loc = name.lastIndexOf(".");
        if (loc > 0) {
            sb.append('.');
            sb.append(name.substring(0, loc));
        }     
        return sb.toString();
    }

    /**
     * Builds an int-array initializer of SQL type codes, one per query parameter, through
     * DeployEJBUtil.javaTypeToSQLType. Null or empty types give null, which both callers turn into
     * "null".
     */
    private String toSQLTypes(String sql, String[] types, String[] paramEJB,
                              int[] paramNums)
    throws AgoDeploymentException {

        if (null == types || types.length == 0) {
            return null;
        }

        StringBuffer sb = new StringBuffer("{");
        String appendix = "";

        // With a position list there is one entry per position, and positions may repeat or
        // reorder parameters. Types String and int with positions 2, 1, 2 give the codes for int,
        // String and int.
        int size = types.length;
        if (paramNums != null) {
            size = paramNums.length;
        }

        for (int i = 0; i < size; ++i) {
            sb.append(appendix);
            appendix = ", ";
            int which = i;
            if (paramNums != null) {
                which = paramNums[i] - 1;
            }
            // paramEJB is indexed by loop position, not by parameter number.
            if (paramEJB == null || paramEJB[i] == null) {
                // A position of 0 or beyond the parameter count raises AgoDeploymentException
                // quoting the SQL.
                if (null == types || which >= types.length || which < 0) {
                    throw new AgoDeploymentException("Where clause refer to a non-existent param in (" + sql + ").");
                }
                sb.append(DeployEJBUtil.javaTypeToSQLType(types[which]));
                
            } else {
                // parameter bound to an EJB reference
                sb.append(1111);
            }
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Collects every token that follows FROM up to the next WHERE, or up to the end of the string
     * if no WHERE follows. Tokens are split on whitespace and commas, and keywords are matched
     * without regard to case. A later FROM adds more names, and aliases are collected like table
     * names.
     */
    private static String[] generateTableList(String sql) {

        StringTokenizer tokenizer = new StringTokenizer(sql, " \t\n\r\f,");
        ArrayList list = new ArrayList();

        final String DOUBLE_QUOTE = "\"";
        final String SINGLE_QUOTE = "'";
        final String FROM = "FROM";
        final String WHERE = "WHERE";

        for (String token = getNextToken(tokenizer);
             null != token;
             token = getNextToken(tokenizer)) {
                 
             // Quoted literals are skipped so that a FROM or WHERE inside them is not taken as a
             // keyword; a token that already closes its own quote is simply passed over.
             if (token.startsWith(DOUBLE_QUOTE)) {
                 if (!token.endsWith(DOUBLE_QUOTE)) {
                     skipToNextToken(tokenizer, DOUBLE_QUOTE);
                 }
             } else if (token.startsWith(SINGLE_QUOTE)) {
                 // A lone ' token also starts a literal, e.g. from the text ' a b'; a token such
                 // as 'ab' is complete by itself.
                 if (token.length() == 1 || !token.endsWith(SINGLE_QUOTE)) {
                     skipToNextToken(tokenizer, SINGLE_QUOTE);
                 }
             } else if (token.equalsIgnoreCase(FROM)) {
                 // Tokens in the table list keep any single quotes; only surrounding double quotes
                 // are removed, by stripQuote.
                 token = getNextToken(tokenizer);
                 for (;
                     null != token && !token.equalsIgnoreCase(WHERE);) {
                         if (null != token) {
                             list.add(stripQuote(token));
                             token = getNextToken(tokenizer);
                         }
                     }
                 }
             }
        String[] result = new String[list.size()];
        return (String[])list.toArray(result);
    }

    /**
     * Consumes tokens up to and including the first one that ends with the marker; at the end of
     * input it just returns.
     */
    private static void skipToNextToken(StringTokenizer tokenizer, String skip) {

        for (String token = getNextToken(tokenizer);
             token != null;
             token = getNextToken(tokenizer)) {
                 if (token.endsWith(skip)) {
                     return;
                 }
             }
    }

    /**
     * A null result marks the end of input for every loop in this file.
     */
    private static String getNextToken(StringTokenizer tokenizer) {
        if (tokenizer.hasMoreTokens()) {
            return tokenizer.nextToken();
        }
        return null;
    }

    /**
     * Removes the first and last characters of a token that starts with a double quote, so the
     * quoted token "ORDERS" gives ORDERS.
     */
    private static String stripQuote(String token) {
        if (token.startsWith("\"")) {
            return token.substring(1, token.length() - 1);
        }
        return token;
    }

}
