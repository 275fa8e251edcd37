package com.syrorio.srvtools.ctsdeploy;

import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rts.rtsutil.WebBase;
import com.syrorio.shr.util.PathHelper;
import com.syrorio.shr.xml.JDOMUtil;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.syrorio.srvtools.deploy.DeployUtil;
import com.syrorio.srvtools.deploy.ejb.EJBDDConstants;
import com.syrorio.srvtools.deploy.ejb.EJBDPConstants;
import com.sun.cts.porting.DeploymentInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/** 
 * The Deployer to deploy an EJB into the Tools Server
 */
public class CTSEJBDeployer extends CTSDeployer implements EJBDDConstants
    ,EJBDPConstants
{
    /**
     * This is the name of the data source normally used by the TCK
     */
    private static final String DATA_SOURCE_NAME = "java:pm/JDBC/DB1";
    private static final String SQL_HANDLER_TYPE = "SQLHandlerType";
    private static final String DEFAULT_SQL_HANDLER = "CLOUDSCAPE";
    private static final String TOPIC_CONNECTION_FACTORY = "javax.jms.TopicConnectionFactory";
    private static final String QUEUE_CONNECTION_FACTORY = "javax.jms.QueueConnectionFactory";
    private PvTableMap m_tableNameMap = new PvTableMap();

    private static final boolean m_dumpSchema = true;
    private DeploymentInfo m_info = null;     //!< Holds data passed in as part of the init call
    private Element m_earDDElement = null;    //!< Holds the JDOM Element which represents the EJB entry of the EAR DD
    private String m_defaultTableName = null;
    private HashMap m_entityBeanCMPs = new HashMap();
    private ArrayList m_relations = new ArrayList();

    /**
     * The URL of the WebApp to which to deploy the deployment plan
     */
    private URL m_url;

    /**
     * The jar file to be deployed
     */
    File m_ejbFile = null;

    /**
     * A temporary directory used to hold temporary files
     */
    File m_tempDir = null;

    public CTSEJBDeployer( WebBase webbase, AgiMessageDisplay monitor )
    {
        super( webbase, monitor );
        m_url = webbase.getURL();
    }

    /**
     * Set the temporary directory in which the deployment plan file is written
     *
     * @param dir the temporary directory
     */
    public void setTempDir( File dir )
    {
        m_tempDir = dir;
    }

    /**
     * This version of the inherited method handles a standalone jar
     * and is used to initialize this deployer with the jar file
     * to deploy
     *
     * @param info the DeploymentInfo
     */
    public void init( DeploymentInfo info ) throws AgoDeploymentException
    {
        m_info = info;
        m_ejbFile = new File( info.getEarFile() );
        if( !m_ejbFile.exists() )
        {
            throw new AgoDeploymentException( "XXX - EJB does not exist at specified location" + m_ejbFile );
        }
    }

    /**
     * This deploys an EJB which is standalone without an EAR
     */
    public void deploy() throws AgoDeploymentException
    {
        // Create the DP doc
        Element ejbJarOptions = new Element( "ejbJarOptions" );
        ejbJarOptions.addContent( getDeploymentPlan() );
        Document dpDoc = new Document( ejbJarOptions );

        // Write the DP doc to a file
        String planFileName = PathHelper.getBaseFileName( m_ejbFile.getName(), true ) + ".plan.xml";
        File deplPlanFile = new File( m_tempDir, planFileName );
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream( deplPlanFile );
            XMLOutputter outputter = new XMLOutputter();
            outputter.output( dpDoc, fos );
        }
        catch( Exception x )
        {
            x.printStackTrace();
            throw new AgoDeploymentException( "XXX - problem writing deployment plan " + deplPlanFile, x );
        }
        finally
        {
            if( null != fos )
            {
                try
                {
                    fos.close();
                }
                catch( IOException ioe )
                {
                }
            }
        }

        // Now, build the command line for the plan and the jar
        String[] commandLine = getDeployCommandLine( deplPlanFile );

        // and now, run it
        int status = -1;
        try
        {
            status = AgoCommandLineProcessor.processCommandStandAloneWithStatus( commandLine );
        }
        catch( Exception deployException )
        {
            throw new AgoDeploymentException( "XXX - problem deploying Standalone EJB", deployException );
        }

        // Any non-zero status from the command processor is turned into an AgoDeploymentException
        // carrying that status.
        if( status == 0 ) // 0 means that deploy was OK
        {
            log( "EJB " + m_ejbFile.getName() + " was deployed" );
        }
        else
        {
            String res = "Deploy of EJB " + m_ejbFile.getName() + " failed with status " + status;
            log( res );
            throw new AgoDeploymentException( res );
        }
    }

    /**
     * Get the command line to deploy the deployment plan
     * and EJB.
     */
    public String[] getDeployCommandLine( File planFile )
    {
        // The jar's full path is the deployable, and its bare file name is given with -d; the plan
        // path follows -f.
        String[] commandLine = {
            "DeployEJB", // name of macro
            m_webbase.getHost().getName(), // server name
            m_webbase.getName(), // webapp name
            m_ejbFile.toString(), // name of this jar
            "-d", m_ejbFile.getName(),
            "-f", planFile.toString(),
            "-o", "-i", "-v", "99", "-x"
        };
        return commandLine;
    }

    /**
     * This version of the inherited method handles a jar file packaged
     * in an EAR and is used to initialize this deployer with the data
     * required to deploy the contained EJB
     *
     * @param info the DeploymentInfo
     * @param earDDElement an Element representing the EJB information taken from the accompanying EAR deployment descriptor
     */
    public void init( DeploymentInfo info, Element earDDElement ) throws AgoDeploymentException
    {
        if( info == null || earDDElement == null )
        {
            throw new IllegalArgumentException( );
        }

        JDOMUtil.dumpElement( earDDElement );

        // The element name is compared case-insensitively, so "EJB" is accepted as well.
        if( !earDDElement.getName().equalsIgnoreCase( "ejb" ) )
        {
            throw new AgoDeploymentException( "XXX The Element passed in as the DD for this WAR file is not 'ejb'." );
        }

        m_info = info;
        m_earDDElement = earDDElement;
    }

    /**
     * Return the complete Deployment Plan required for deploying a single EJB
     * contained in a jar file.
     *
     * @return an Element representing the portion of the deployment plan used to deploy a contained EJB
     */
    public Element getDeploymentPlan() throws AgoDeploymentException
    {
        Document ejbDD = null;
        String ejbJarPath = null;
        DeploymentInfo.EJBJar ejbInfo = null;
        if( null == m_earDDElement )
        {
            try
            {
                ejbJarPath = m_ejbFile.getPath();
                ejbDD = getDeploymentDescriptor( m_ejbFile, "META-INF/ejb-jar.xml" );
                // fix up the EJB Info so that we can treat the standalone case 
                // just like the combined case.
                String[] runtimes = m_info.getRuntimeFiles();
                // Rebuilds the DeploymentInfo around the jar path so the standalone jar looks like
                // an EAR with one module; after this, lookups use the bare file name, because that
                // is the module name expected in the runtime info.
                m_info = new DeploymentInfo( ejbJarPath, runtimes );
                // From here on ejbJarPath is only the file name, and that is also the value
                // written as ejbJarName.
                ejbJarPath = m_ejbFile.getName();
                ejbInfo = findEJBJarInfo( ejbJarPath, m_info );
            }
            catch( Exception e )
            {
                e.printStackTrace();
                throw new AgoDeploymentException( e );
            }
        }
        else
        {
            // In the EAR case the element text is the jar's path inside the EAR and serves both to
            // read its descriptor and to match the module name.
            ejbJarPath = m_earDDElement.getTextTrim();
            ejbDD = getDeploymentDescriptor( new File( m_info.getEarFile() ), ejbJarPath,
                "META-INF/ejb-jar.xml" );
            ejbInfo = findEJBJarInfo( ejbJarPath, m_info );
        }
        Element ddElement = ejbDD.getRootElement();

        Element dp = new Element( "ejbJar" );
        Element roleMap = makeRoleMap( m_info );
        if( roleMap != null ) { dp.addContent( roleMap ); }

        JDOMUtil.addChildText( dp, "ejbJarName", ejbJarPath );
        JDOMUtil.addChildText( dp, "isEnabled", "true" );
        JDOMUtil.addChildText( dp, "lenientSecurity", "true" );
        
        // set persistence info
        parsePersistenceInfo( ddElement );
        Element persistInfo = makePersistenceInfo( ejbInfo, ddElement );
        if( null != persistInfo ) {
            dp.addContent( persistInfo );
        }

        dp.addContent( makeBeansList( ejbInfo, ddElement ) );
        // Now, debug this EJB's deployment plan
        System.out.println( ">>>> Completed EJB Deployment Plan is" );
        JDOMUtil.dumpElement( dp );
        return dp;
    }

    /**
     * Return the name of the jar of the EJB Jar being deployed
     *
     * @return A String representing the name of the EJB Jar entry
     */
    private String getJarName()
    {
        // Only valid after the EAR form of init; findEJBJarInfo calls this while building its
        // error message, so a failed lookup for a standalone jar ends in IllegalStateException
        // instead of the deployment exception.
        if( m_earDDElement == null )
        {
            throw new IllegalStateException( );
        }

        return m_earDDElement.getText();
    }

    private Element makeBeansList( DeploymentInfo.EJBJar runtimeInfo, Element ddElement )
        throws AgoDeploymentException
    {
        Element beansList = new Element( "beansList" );

        Vector ejbs = runtimeInfo.getEjbResources();

        for( int i = 0; i < ejbs.size(); i++ )
        {
            DeploymentInfo.Ejb ejb = ( DeploymentInfo.Ejb )ejbs.get( i );
            Element ejbElement = null;
            Element beanNode = findBeanNode( ejb.name, ddElement );

            if( beanNode == null )
            {
                throw new AgoDeploymentException( "Could not find bean for " + ejb.name + " in " + runtimeInfo.name );
            }

            String ejbType = beanNode.getName();

            if( "entity".equals( ejbType ) == true )
            {
                ejbElement = makeEntityElement( ejb, beanNode, ddElement );
            }
            else if( "session".equals( ejbType ) == true )
            {
                ejbElement = makeSessionElement( ejb, beanNode );
            }
            else if( "message-driven".equals( ejbType ) == true )
            {
                ejbElement = makeMessageDrivenElement( ejb, beanNode );
            }
            else
            {
                throw new AgoDeploymentException( "Unknown bean type, " + ejbType + ", found for " + runtimeInfo.name );
            }

            beansList.addContent( ejbElement );
        }

        return beansList;
    }

    /**
     * Make a "session" element by creating the necessary (beans) Elements from
     * the deployment information.
     *
     * @param ejb a DeploymentInfo.Ejb instance which represents the EJB data from the retrieved deployment info
     * @param bean an Element representing the bean's entry in the EJB Jar deployment descriptor
     *
     * @return an Element representing an instance of a <session> entry for the EJBJar file being processed
     */
    private Element makeSessionElement( DeploymentInfo.Ejb ejb, Element bean )
        throws AgoDeploymentException
    {
        Element sessionElement = new Element( "session" );
        JDOMUtil.addChildText( sessionElement, "beanJNDIName", ejb.jndi );
        JDOMUtil.addChildText( sessionElement, "beanLocalJNDIName", ejb.jndi );
        Element secConfig = makeSecurityConfig( ejb );
        if( null != secConfig )
        {
            sessionElement.addContent( secConfig );
        }
        Element beanElement = makeBeanElement( ejb, bean );
        sessionElement.addContent( beanElement );

        return( sessionElement );
    }

    /**
     * Make an "entity" element by creating the necessary (beans) Elements from
     * the deployment information.  Entity beans also contain information related
     * to the persistence and primary key.
     *
     * @param ejb a DeploymentInfo.Ejb instance which represents the EJB data from the retrieved deployment info
     * @param bean an Element representing the bean's entry in the EJB Jar deployment descriptor
     *
     * @return an Element representing an instance of a <entity> entry for the EJBJar file being processed
     */
    private Element makeEntityElement( DeploymentInfo.Ejb ejb, Element bean, Element ddElement )
        throws AgoDeploymentException
    {
        Element entityElement = new Element( "entity" );

        JDOMUtil.addChildText( entityElement, "beanJNDIName", ejb.jndi );
        JDOMUtil.addChildText( entityElement, "beanLocalJNDIName", ejb.jndi );

        Element secConfig = makeSecurityConfig( ejb );
        if( null != secConfig )
        {
            entityElement.addContent( secConfig );
        }

        Element beanElement = makeBeanElement( ejb, bean );
        entityElement.addContent( beanElement );

        // Finder and key information is only added when the runtime info carries CMP data;
        // addCMPInfo still skips beans whose descriptor persistence type is not Container.
        if( ejb.cmp2 != null || ejb.cmp != null )
        {
            addCMPInfo( entityElement, ejb, ddElement );
            // beans with a java.lang.Object primary key get a generated integer key
            if( isObjectPrimKeyClass( ejb.name, ddElement ) ) {
                Element pkElement = makePKElement();
                entityElement.addContent( pkElement );
            }
        }

        return entityElement;
    }

    /**
     * Make a MessageDriven element by creating the necessary (beans) Elements
     * from the deployment information.  MDB elements also contain information
     * related to the connection factory (queue, topic) and subscription (if used)
     * that the message bean will handle.
     *
     * @param ejb a DeploymentInfo.Ejb instance which represents the EJB data from the retrieved deployment info
     * @param bean an Element representing the bean's entry in the EJB Jar deployment descriptor
     *
     * @return an Element representing an instance of a <message> entry for the EJBJar file being processed
     */
    private Element makeMessageDrivenElement( DeploymentInfo.Ejb ejb, Element bean )
        throws AgoDeploymentException
    {
        Element messageDrivenElement = new Element( "message" );
        Element beanElement = makeBeanElement( ejb, bean );
        messageDrivenElement.addContent( beanElement );
        // Now handle additional items required for MDB
        JDOMUtil.dumpElement( bean );
        // getChild returns null when message-driven-destination is absent, so an MDB without it
        // fails here with NullPointerException before the malformed-descriptor check.
        String destType =
            bean.getChild( "message-driven-destination" ).getChildTextTrim( "destination-type" );
        String destDurability =
            bean.getChild( "message-driven-destination" ).getChildTextTrim( "subscription-durability" );
        // A topic destination needs a subscription durability value; a queue does not, because
        // durability is only read when the destination is a topic.
        if( ( null == destType ) ||
            ( ( destType.equals( "javax.jms.Topic" ) ) &&
            ( null == destDurability ) ) ) {
            throw new AgoDeploymentException( "XXX - MDB DD is malformatted" );
        }
        boolean isQueue = true;
        if( destType.equals( "javax.jms.Topic" ) ) {
            isQueue = false;
        }
        String factoryType = null;
        String factoryName = null;
        // Without a factory in the runtime info, a queue or a durable topic takes the first
        // resource-ref of the matching factory type that also has a runtime resource entry; a
        // non-durable topic falls back to the default topic factory.
        if( null == ejb.mdbConnectionFactory ) { // Use 'best guess'
            if( isQueue || (!destDurability.equals( "NonDurable" )) ) {
                // look for queue or durable topic
                List ddResRefs = DeployUtil.getElementChildrenAsList( bean, "resource-ref" );
                Vector ejbResRefs = ejb.resources;
                Iterator ddRefIter = ddResRefs.iterator();
                while( ddRefIter.hasNext() ) {
                    Element resRef = (Element)ddRefIter.next();
                    String refType = resRef.getChildText( "res-type" );
                    // most interested in queue or durable sub
                    if( ( isQueue &&
                        refType.equals( QUEUE_CONNECTION_FACTORY ) ) ||
                        ( (!isQueue) && 
                        refType.equals( TOPIC_CONNECTION_FACTORY ) ) ) {
                        String refName = resRef.getChildText( "res-ref-name" );
                        // now, find the DeploymentInfo for this
                        Iterator ejbRefIter = ejbResRefs.iterator();
                        while( ejbRefIter.hasNext() ) {
                            DeploymentInfo.ResourceReference ref = (DeploymentInfo.ResourceReference)ejbRefIter.next();
                            if( ref.name.equals( refName ) ) {
                                factoryName = ref.jndi;
                                factoryType = refType;
                                break;
                            }
                        }
                        // Stops at the first matching reference; otherwise later resource-refs
                        // would be scanned after a factory was already found.
                        if( null != factoryName ) { break; }
                    }
                }
            } else {        // best bet is that it's the topic pool
                factoryType = TOPIC_CONNECTION_FACTORY;
                factoryName = "TopicConnectionFactory";      // the JMS factory name
            }
        } else { // the connection factory is given by the runtime info
            // A factory given by the runtime info is treated as a queue or topic factory to match
            // the destination type.
            factoryType = isQueue ? QUEUE_CONNECTION_FACTORY : TOPIC_CONNECTION_FACTORY;
            factoryName = ejb.mdbConnectionFactory;
            // A leading "jms/" is removed, e.g. "jms/MyFactory" becomes "MyFactory", before the
            // name is turned into a URL.
            if( ejb.mdbConnectionFactory.startsWith("jms/") ) {
                factoryName = factoryName.substring(4); // strip off jms/
            }
        }
        if( null == factoryName ) 
        { 
            throw new AgoDeploymentException( "XXX - JMS factory is unknown" ); 
        }
        String connectionFactoryURL = CTSJMSAdmin.getJMSConnectionFactoryURL(
            factoryType, factoryName );
        // Add the connection factory name
        JDOMUtil.addChildText( messageDrivenElement, "connectionFactoryName", 
            connectionFactoryURL );
        // now, the destination
        // NOTE: destination is only .jndi all the time
        String destName = ejb.jndi;
        if( null == destName ) 
        { 
            throw new AgoDeploymentException( "XXX - JMS destination is unknown" ); 
        }
        JDOMUtil.addChildText( messageDrivenElement, "destinationName", 
            CTSJMSAdmin.getJMSDestinationURL( destName, destType ) );
        // Subscription name (durability already checked above)
        JDOMUtil.addChildText( messageDrivenElement, "subscriptionName", 
            ejb.jmsDurableSubscriptionName);
        // Client ID
        JDOMUtil.addChildText( messageDrivenElement, "clientID", 
            CTSJMSAdmin.getClientID( connectionFactoryURL ) );
        return messageDrivenElement;
    }

    private Element makeBeanElement( DeploymentInfo.Ejb ejb, Element ddBean )
        throws AgoDeploymentException
    {
        Element beanElement = new Element( "bean" );

        JDOMUtil.addChildText( beanElement, "beanName", ejb.name );

        Element ejbRefs = getEJBReferenceListElement( ejb.ejbs );
        if( ejbRefs != null )
        {
            beanElement.addContent( ejbRefs );
        }

        List beanResRefs = ddBean.getChildren( "resource-ref" );
        Element resRefs = getResourceReferenceListElement( ejb.resources, beanResRefs );
        if( resRefs != null )
        {
            beanElement.addContent( resRefs );
        }

        Vector infoResEnvRefs = ejb.envReferences;
        List ddResEnvRefs = ddBean.getChildren( "resource-env-ref" );

        Element resEnvRefList = getResourceEnvReferenceListElement( infoResEnvRefs, ddResEnvRefs );
        if( resEnvRefList != null )
        {
            beanElement.addContent( resEnvRefList );
        }

        return beanElement;
    }

    private Element makePKElement() throws AgoDeploymentException
    {
        Element pkElement = new Element( "primaryKey" );

        JDOMUtil.addChildText( pkElement, "primaryKeyClass", "java.lang.Integer" );
        JDOMUtil.addChildText( pkElement, "columnName", "ID" );
        JDOMUtil.addChildText( pkElement, "autoInc", "TRUE" );
        
        return pkElement;
    }

    private Element makeSecurityConfig( DeploymentInfo.Ejb ejb )
        throws AgoDeploymentException
    {
        DeploymentInfo.IORInfo ior = ejb.ior;

        if( null == ior )
        {
            return null;
        }
        Element secConfig = new Element( "iorSecurityConfig" );
        Element transaportConfig = new Element( "transportConfig" );
        // Assumes an IORInfo with non-null transport, AS and SAS parts; any missing part throws
        // NullPointerException.
        JDOMUtil.addChildText( transaportConfig, "integrity", ior.transportConfig.transportIntegrity );
        JDOMUtil.addChildText( transaportConfig, "confidentiality", ior.transportConfig.transportConfidentiality );
        JDOMUtil.addChildText( transaportConfig, "establishTrustInClient", ior.transportConfig.establishTrustInClient );
        JDOMUtil.addChildText( transaportConfig, "establishTrustInServer", ior.transportConfig.establishTrustInTarget );
        secConfig.addContent( transaportConfig );

        Element asContext = new Element( "asContext" );
        JDOMUtil.addChildText( asContext, "authMethod", ior.asContext.asAuthMethod );
        JDOMUtil.addChildText( asContext, "realm", ior.asContext.asRealmName );
        JDOMUtil.addChildText( asContext, "asContextRequired", ior.asContext.asRequired );
        secConfig.addContent( asContext );

        Element sasContext = new Element( "sasContext" );
        JDOMUtil.addChildText( sasContext, "callerPropagation", ior.sasContext.sasCallerPropagation );
        secConfig.addContent( sasContext );
        return secConfig;
    }

    /**
     * Add the finder method information of a container-managed entity bean
     * to the <entity> element passed in.  The SQL statements are taken from
     * the CMP 2 information if present, otherwise from the CMP 1 information.
     *
     * @param dpElement an Element which represents the <entity> being edited for the current Deployment Plan
     * @param ejb the DeploymentInfo.Ejb entry for this particular bean
     * @param ddElement the root Element of the EJB Jar deployment descriptor
     */
    private void addCMPInfo( Element dpElement, DeploymentInfo.Ejb ejb, Element ddElement )
        throws AgoDeploymentException
    {
        String sql = null;

        if( !isReallyCMP( ejb.name, ddElement ) )
        {
            return;
        }

        List fieldNames = getFieldNames( ejb.name, ddElement );
        Vector sqlStatements = null;

        if( ejb.cmp2 != null )
        {
            sqlStatements = ejb.cmp2.sqlStatements;
        }
        // CMP 1 statements are used only when the bean has no CMP 2 statement list.
        if( null == sqlStatements )
        {
            if( ejb.cmp != null )
            { // cmp 1 considerations
                sqlStatements = ejb.cmp.sqlStatements;
            }
        }
        if( sqlStatements != null )
        {
            Element finderMethodsElement = new Element( "finderMethodsList" );
            for( int i = 0; i < sqlStatements.size(); i++ )
            {
                DeploymentInfo.SQLStatement stmt = ( DeploymentInfo.SQLStatement )sqlStatements.get( i );
                DeploymentInfo.MethodDescriptor desc = stmt.methodDescriptor;
                sql = stmt.methodSql;
                // statements without generated sql are skipped
                if( !sql.equals( "sql not generated yet" ) )
                {
                    SQLDescriptor sqlDes = new SQLDescriptor( sql, desc, fieldNames );
                    String whereClause = sqlDes.m_whereClause;
                    // And now, finder method
                    Element finderMethodElement = makeFinderMethodElement( desc, whereClause );
                    finderMethodsElement.addContent( finderMethodElement );
                }
            }
            dpElement.addContent( finderMethodsElement );
        }
    }

    private boolean isObjectPrimKeyClass( String name, Element ddElement )
    {
        Element beanElement = findBeanNode( name, ddElement );
        if( beanElement == null )
        {
            return false;
        }

        String primkeyClass = beanElement.getChildText( "prim-key-class" );
        if( primkeyClass != null && primkeyClass.equals( "java.lang.Object" ) )
        {
            return true;
        }

        return false;
    }

    private boolean isReallyCMP( String name, Element ddElement )
    {
        Element beanElement = findBeanNode( name, ddElement );
        if( beanElement == null )
        {
            return false;
        }

        String type = beanElement.getChildText( "persistence-type" );

        if( type != null && type.equals( "Container" ) )
        {
            return true;
        }

        return false;
    }

    /**
     * Takes the second space-separated token of a CREATE statement as the table name, without
     * quotes; it returns null when the SQL is absent, does not start with "create", or is too
     * short.
     */
    private String getCreateTableName( DeploymentInfo.CmpInfo cmp )
    {
        String createSql = cmp.sqlTableCreate;
        String tableName = null;

        if( createSql != null )
        {
            try
            {
                StringTokenizer tk = new StringTokenizer( createSql, " ", false );
                String create = tk.nextToken();

                if( create.equalsIgnoreCase( "create" ) )
                {
                    tableName = stripQuotes( tk.nextToken() );
                }
            }
            catch( NoSuchElementException ex )
            {
                // do nothing
            }
        }

        return tableName;
    }

    private DeploymentInfo.EJBJar findEJBJarInfo( String jarName, DeploymentInfo runtimeInfo )
        throws AgoDeploymentException
    {
        Vector ejbJars = runtimeInfo.getEjbJars();
        for( int i = 0; i < ejbJars.size(); i++ )
        {
            DeploymentInfo.EJBJar ejbJar = ( DeploymentInfo.EJBJar )ejbJars.get( i );
            if( jarName != null && jarName.equals( ejbJar.moduleName ) )
            {
                return ejbJar;
            }
        }
        // Reached when no module name matches, including when jarName is null.
        throw new AgoDeploymentException( "Unable to find an EJBJar entry for EJB Jar '" +
            getJarName() + "' with jar name '" + jarName + "' in the runtime information" );
    }

    private List getFieldNames( String name, Element ddElement )
    {
        ArrayList fieldList = new ArrayList();

        Element beanElement = findBeanNode( name, ddElement );

        // Assumes the bean exists; a missing bean throws NullPointerException here, which callers
        // avoid by having checked isReallyCMP first.
        List cmpFieldList = beanElement.getChildren( "cmp-field" );

        Iterator itr = cmpFieldList.iterator();

        while( itr.hasNext() )
        {
            Element fieldNameElement = ( Element )itr.next();
            String fieldName = fieldNameElement.getChildText( "field-name" );
            fieldList.add( fieldName );
        }

        return fieldList;
    }

    private Element makeFinderMethodElement( DeploymentInfo.MethodDescriptor desc, String whereClause )
    {
        Element finderMethodElement = new Element( "finderMethod" );
        Element methodElement = new Element( "method" );
        JDOMUtil.addChildText( methodElement, "name", desc.methodName );
        String[] parms = desc.parameterClassNames;
        if( parms != null && parms.length > 0 )
        {
            JDOMUtil.setValue( methodElement, "methodParams", parms );
        }
        finderMethodElement.addContent( methodElement );
        JDOMUtil.addChildText( finderMethodElement, "sqlWhereClause", whereClause );
        return finderMethodElement;
    }

    private Element findBeanNode( String beanName, Element ddElement )
    {
        Element enterpriseBeans = ddElement.getChild( "enterprise-beans" );
        if( enterpriseBeans == null )
        {
            // Returns null when the descriptor has no enterprise-beans section; callers treat that
            // the same as a bean that was not found.
            return enterpriseBeans;
        }

        List beans = enterpriseBeans.getChildren();

        int count = beans.size();

        for( int i = 0; i < count; i++ )
        {
            Element bean = ( Element )beans.get( i );

            if( beanName.equals( bean.getChildText( "ejb-name" ) ) )
            {
                return bean;
            }
        }

        return null;
    }

    private class SQLDescriptor
    {
        private DeploymentInfo.MethodDescriptor m_desc;
        private List m_fieldNames;

        public String m_sql;
        public String m_tableName;
        public String m_whereClause;

        public SQLDescriptor( String sql, DeploymentInfo.MethodDescriptor desc, List fieldNames )
            throws AgoDeploymentException
        {
            m_desc = desc;
            m_sql = sql;
            m_fieldNames = fieldNames;
            doParse( m_sql );
        }

        /**
         * Reads the WHERE clause of a "select ... from <table> where ..." statement split on
         * single spaces; a statement with no FROM, or nothing after its table name, yields an
         * empty clause.
         */
        private void doParse( String sql ) throws AgoDeploymentException
        {
            StringTokenizer tk = new StringTokenizer( sql, " ", false );

            String select = tk.nextToken();
            if( !select.equalsIgnoreCase( "select" ) )
            {
                // An empty statement makes the nextToken call above throw NoSuchElementException,
                // which the caller does not catch.
                throw new IllegalArgumentException( "not a select statement: " + sql );
            }

            // skip the field list
            String nextTok = null;
            while( tk.hasMoreTokens() )
            {
                nextTok = tk.nextToken();
                if( nextTok.equalsIgnoreCase( "from" ) )
                {
                    break;
                }
            }

            try
            {
                m_tableName = stripQuotes( tk.nextToken() );
                String whereClause = tk.nextToken();
                if( !whereClause.equalsIgnoreCase( "where" ) )
                {
                    m_whereClause = "";
                    return;
                }

                StringBuffer buf = new StringBuffer( whereClause );

                // find the args
                while( tk.hasMoreTokens() )
                {
                    buf.append( " " );
                    String tok = tk.nextToken();
                    // Tokens starting with "?" are kept unchanged; any other token loses its
                    // surrounding double quotes only when the unquoted text is a CMP field name,
                    // e.g. "\"balance\" > ?1" becomes "balance > ?1".
                    if( !tok.startsWith( "?" ) ) // positional placeholder?
                    {
                        String strippedTok = stripQuotes( tok ); // tok could be a CMP field name
                        if( m_fieldNames.contains( strippedTok ) )
                        {
                            tok = strippedTok;
                        }
                    }
                    buf.append( tok );
                }

                m_whereClause = buf.toString();
            }
            catch( NoSuchElementException ex )
            {
                m_whereClause = "";
            }
        }

        /**
         * Turns a positional token such as "?2" into the mangled type name of parameter 1 followed
         * by its zero-based index, e.g. "?1" with java.lang.String gives "javaLangString0";
         * non-numeric input throws NumberFormatException.
         */
        private String replacePositionalArgument( String token )
        {
            String posStr = token.substring( 1 );
            int pos = Integer.parseInt( posStr ) - 1;
            String paramClassName = m_desc.parameterClassNames[pos];
            return CTSEJBDeployer.getMangledName( paramClassName ) + Integer.toString( pos );
        }
    }

    /**
     * Removes only one matching pair of surrounding double quotes; a lone quote character is both
     * prefix and suffix and gives an empty string.
     */
    private static String stripQuotes( String tok )
    {
        if( tok.startsWith( "\"" ) && tok.endsWith( "\"" ) )
        {
            return tok.substring( 1, tok.length() - 1 );
        }
        else
        {
            return tok;
        }
    }

    /**
     * Array brackets become "$A", and each dot is removed with the following character
     * upper-cased, e.g. "java.lang.String[]" gives "javaLangString$A".
     */
    private static String getMangledName( String typeName )
    {
        AgoEditBuffer buf = new AgoEditBuffer( typeName );
        buf.replace( "[]", "$A" );

        int ndx = 0;
        while( ( ndx = buf.indexOf( '.', ndx ) ) >= 0 )
        {
            buf.delete( ndx, 1 );
            if( ndx < buf.length() )
            {
                buf.setCharAt( ndx, Character.toUpperCase( buf.charAt( ndx ) ) );
            }
        }

        return buf.toString();
    }
    
    /**
     * Parse out the "persistence" information of a bean jar.
     *
     * @param ddElement the root Element for the EJB Jar
     */
    private void parsePersistenceInfo( Element ddElement ) {
        Element enterpriseBeans = ddElement.getChild( "enterprise-beans" );

        // Unlike findBeanNode, this assumes enterprise-beans exists and throws
        // NullPointerException when it is absent.
        List beans = enterpriseBeans.getChildren();

        int count = beans.size();

        for( int i = 0; i < count; i++ )
        {
            Element bean = ( Element )beans.get( i );
            String name = bean.getChildText( "ejb-name" );

            String strBeanType = bean.getName();
            String persistType = bean.getChildText( "persistence-type" );
            // Only container-managed entity beans are recorded, keyed by ejb-name, so a later bean
            // with the same name replaces an earlier one.
            if( strBeanType.equals( "entity" ) && "Container".equals( persistType ) ) {
                String pk = bean.getChildTextTrim( "primkey-field" );
                PvEntityBeanInfo info = new PvEntityBeanInfo( name, pk );

                List cmps = bean.getChildren( "cmp-field" );
                int size = cmps.size();
                for( int j = 0; j < size; j++ ) {
                    Element cmp = ( Element )cmps.get( j );
                    String fName = cmp.getChildTextTrim( "field-name" );
                    info.addCMP( fName );
                }
                m_entityBeanCMPs.put( name, info );
            }
        }
        
        parseRelationships( ddElement );
    }
    
    private void parseRelationships( Element root ) {
        Element relationships = root.getChild( "relationships" );
        if( null == relationships ) {
            return;
        }

        List relations = relationships.getChildren( "ejb-relation" );

        for( int i = 0; i < relations.size(); i++ ) {
            Element ejbRelation = ( Element )relations.get( i );
            // Each relation is read against the CMP map, so the entity beans must be parsed before
            // the relationships.
            PvRelationInfo relation = new PvRelationInfo( ejbRelation, m_entityBeanCMPs );
            m_relations.add( relation );
        }
    }
    
    private Element makePersistenceInfo( DeploymentInfo.EJBJar ejbInfo, Element ddElement ) 
        throws AgoDeploymentException 
    {
        // Nothing is emitted when the descriptor has neither container-managed entity beans nor
        // relationships, and the caller then leaves the element out.
        if( 0 == m_entityBeanCMPs.size() && 0 == m_relations.size() ) {
            return null;
        }
        Element persistenceInfoElement = new Element( "persistenceInfo" );
        
        // <beanPersistenceInfoList>
        Element beansInfo = makeBeanPersistenceInfoList( ejbInfo );
        if( null != beansInfo ) {
            persistenceInfoElement.addContent( beansInfo);
        }
        
        // <relationsList>
        if( 0 != m_relations.size() ) {
            Element relationsInfo = makeRelationsList( );
            if( null != relationsInfo ) {
                persistenceInfoElement.addContent( relationsInfo);
            }
        }
        
        return persistenceInfoElement;
    }
    
    private Element makeBeanPersistenceInfoList( DeploymentInfo.EJBJar ejbInfo ) 
        throws AgoDeploymentException 
    {
        if( 0 == m_entityBeanCMPs.size() ) {
            return null;
        }
        Element infoListElement = new Element( "beanPersistenceInfoList" );
        
        // add <sqlHandler> node and <dataSourceName> node
        String sqlHandlerType = System.getProperty( SQL_HANDLER_TYPE, DEFAULT_SQL_HANDLER );
        Element sqlHandlerElement = new Element( "sqlHandler" );
        JDOMUtil.addChildText( sqlHandlerElement, "sqlType", sqlHandlerType );
        infoListElement.addContent( sqlHandlerElement);
        JDOMUtil.addChildText( infoListElement, "dataSourceName", DATA_SOURCE_NAME );
        
        // add one or more <beanPersistenceInfo> nodes
       Iterator iter = m_entityBeanCMPs.keySet().iterator(); // for each entity bean
            while( iter.hasNext() ) {
                Element infoElement = new Element( "beanPersistenceInfo" );
                infoListElement.addContent( infoElement );
                // beanName
                String name = ( String )iter.next();
                JDOMUtil.addChildText( infoElement, "beanName", name );
                
                // add <table> node determined by name and ejbInfo.moduleName
                PvEntityBeanInfo bean = ( PvEntityBeanInfo )m_entityBeanCMPs.get( name );
                // The table name depends on both the module name and the bean name, so the same
                // bean name in two jars can map to different tables; a null result aborts with an
                // unchecked exception rather than an AgoDeploymentException.
                String tableName = m_tableNameMap.getTableName( ejbInfo.moduleName, name, bean );
                if( null == tableName ) {
                    throw new RuntimeException( "unknown table: " + name);
                }
                Element tableElement = new Element( "table" );
                infoElement.addContent( tableElement );
                System.out.println("Table name: " + tableName);
                JDOMUtil.addChildText( tableElement, "name", tableName );
                String[] cmps = bean.getCMPs();
                int size = cmps.length;
                for( int i = 0; i < size; i++ ) {
                    String cmpName = cmps[i];
                    // Column names are the upper-cased CMP field names, e.g. field "balance" maps
                    // to column "BALANCE", so the tables behind the map must use upper-case column
                    // names.
                    String upper = cmpName.toUpperCase();
                    Element fieldElement = new Element( "field" );
                    tableElement.addContent( fieldElement );
                    JDOMUtil.addChildText( fieldElement, "cmpFieldName", cmpName );
                    JDOMUtil.addChildText( fieldElement, "columnName", upper );
                    
                }
                
                // clean up the table
                cleanupTable( tableName );
            }
            
            return infoListElement;
    }
    
    private Element makeRelationsList( ) 
        throws AgoDeploymentException 
    {
        Element relListElement = new Element( "relationsList" );
        int size = m_relations.size();

        for( int i = 0; i < size; i++ ) { // each relation level
            PvRelationInfo relation = ( PvRelationInfo )m_relations.get( i );
            Element relElement = new Element( "relation" );
            relListElement.addContent( relElement );

            // start making the role of each side
            Element role1Element = new Element( "relationRole" );
            String name1 = relation.getBeanName( PvRelationInfo.FIRST_BEAN );
            String name2 = relation.getBeanName( PvRelationInfo.SECOND_BEAN );
            String CMRName1 = relation.getCMRFieldName( PvRelationInfo.FIRST_BEAN );
            String CMRName2 = relation.getCMRFieldName( PvRelationInfo.SECOND_BEAN );
            String CMRFieldName1 = relation.getDBFieldName( PvRelationInfo.FIRST_BEAN ); 
            String CMRFieldName2 = relation.getDBFieldName( PvRelationInfo.SECOND_BEAN ); 

            // for m:m, add linkTable and swap the fields
            if( relation.isManyToMany() ) {
                // General m:m approach is to have a linkTable for which beans to relate.

                // set the linkTable name
                String[] names = new String[] { CMRFieldName1, CMRFieldName2 };
                // The link table is looked up by the two beans' column names before they are
                // swapped below, so the lookup key keeps the descriptor's order while the emitted
                // roles get the swapped order.
                String tableName = m_tableNameMap.getTableName( names );
                if( null == tableName ) { // failed ids
                      throw new RuntimeException( "unknown table: " + 
                          name1 + "_" + name2);
                }
                // Every link table is emptied through the web application before deployment, just
                // like the bean tables, so rows left by an earlier run cannot affect this one.
                cleanupTable( tableName );
                Element linkTableElement = new Element( "linkTable" );
                relElement.addContent( linkTableElement );
                JDOMUtil.addChildText( linkTableElement, "name", tableName );
                String id1 = name1 + "_" + name2;
                // swap the CMRFieldNames, as expected by XML
                String temp = CMRFieldName1; 
                CMRFieldName1 = CMRFieldName2; 
                CMRFieldName2 = temp;
            }
            // left side
            relElement.addContent( role1Element );
            JDOMUtil.addChildText( role1Element, "beanName", name1);
            if( CMRName1 != null ) {
                JDOMUtil.addChildText( role1Element, "cmrFieldName", CMRName1);
            }
            if( null != CMRFieldName1 ) {
                role1Element.addContent(makeArrayElement( "columnNames", CMRFieldName1 ) );
            }

            // right side
            Element role2Element = new Element( "relationRole" );
            relElement.addContent( role2Element );
            JDOMUtil.addChildText( role2Element, "beanName", name2 );
            if( CMRName2 != null ) {
                JDOMUtil.addChildText( role2Element, "cmrFieldName", CMRName2 );
            }
            if( null != CMRFieldName2 ) {
                role2Element.addContent(makeArrayElement( "columnNames", CMRFieldName2 ) );
            }
        }
        return relListElement;
    }
        
    private Element makeArrayElement( String name, String value ) {
        Element ael = new Element( name );
        JDOMUtil.addChildText( ael, "el", value );
        return ael;
    }
    
    /**
     * Cleanup a table before it is used by requesting the TableCleaner
     * of the web application.
     * @param tableName the name of the table to be cleared
     */
    private void cleanupTable( String tableName ) {
        // The table name is appended without URL encoding, so names containing reserved characters
        // reach the cleaner unescaped.
        String action = "TableCleaner/TableCleaner?TableName=" + tableName;

        try {
            URL url = AgoURLHelper.buildUrlWithRelative( m_url, action );
            URLConnection uc = url.openConnection();
            uc.setDoInput( true );
            DataInputStream in = new DataInputStream( uc.getInputStream() );
            String response = null;
            // Only the first line of the response is read, and it is only logged; the status is
            // never checked.
            response = in.readLine();
            in.close();

            System.out.println("%%% Cleanup table (" + tableName + ") status: " + response + 
                    "(" + AgoURLHelper.getStatus(uc) + ")");
        }
        catch( Exception ex ) {
            System.out.println( "Exception in cleanup table: " + ex );
            ex.printStackTrace();
        }
    }
}
