/*
 * Reads J2EE deployment descriptors out of archives and turns deployment information into XML
 * elements for a deployment plan: bean reference lists, resource and resource-environment
 * reference lists, and role maps. Descriptors are parsed without validation, with DTDs supplied by
 * DTDCatalog. Reference lists are built by matching descriptor elements against DeploymentInfo
 * entries by name. Data source references are resolved to connection pools through the admin API,
 * reached via the host of the shared web base. Messages go to the log writer once one is set, and
 * to standard output before that.
 */
package com.syrorio.srvtools.ctsdeploy;

import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgrServerSession;
import com.syrorio.rts.adminapi.AgiAdmConnectionPool;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminclient.AgAdmin;
import com.syrorio.rts.rtsutil.Host;
import com.syrorio.rts.rtsutil.WebBase;
import com.syrorio.shr.xml.DTDCatalog;
import com.syrorio.shr.xml.JDOMUtil;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.sun.cts.porting.DeploymentInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Subclasses supply the AgiCTSDeployer operations; this base holds the web base used to reach the
 * server host and the optional writer that log() uses.
 */
public abstract class CTSDeployer implements AgiCTSDeployer
{

    /**
     * Source of the Host whose server session getConnectionPool uses to list connection pools.
     */
    protected WebBase           m_webbase;

    protected Element           m_plan;
    protected AgiMessageDisplay m_display;
    /**
     * Null until setLogWriter is called; while null, log() prints to standard output instead.
     */
    protected PrintWriter       m_logWriter;

    protected CTSDeployer( WebBase webbase, AgiMessageDisplay display )
    {
        m_webbase = webbase;
        m_display = display;
    }

    /**
     * Looks ddfile up as an exact top-level entry path of the archive and parses it. Returns null
     * when the entry is absent. An IOException is wrapped in AgoDeploymentException, and a parse
     * error is reported with the archive path and the parser message.
     */
    protected final Document getDeploymentDescriptor( File f, String ddfile ) throws AgoDeploymentException
    {
        ZipFile zipfile = null;
        try
        {
            zipfile = new ZipFile( f );
            if( null == zipfile )
            {
                throw new AgoDeploymentException( "Unable to find ZIP archive" );
            }

            ZipEntry entry = zipfile.getEntry( ddfile );
            if( null == entry )
            {
                return null;
            }

            InputStream dsIs = zipfile.getInputStream( entry );
            if( null == dsIs )
            {
                return null;
            }

            try
            {
                // Passing false turns DTD validation off; the catalog resolver still supplies the
                // DTDs that DOCTYPE declarations refer to.
                SAXBuilder builder = new SAXBuilder( false );
                builder.setEntityResolver( new DTDCatalog() );

                // The whole document is built from the stream before the finally block closes the
                // zip file.
                return builder.build( dsIs );
            }
            catch( JDOMException je )
            {
                throw new AgoDeploymentException( "XXX Unable to parse the deployment descriptor in, " + f + ": " + je.getMessage() );
            }
        }
        catch( IOException ioe )
        {
            throw new AgoDeploymentException( ioe );
        }
        finally
        {
            if( null != zipfile )
            {
                // Close failures are ignored so they cannot hide the document or exception already
                // produced.
                try { zipfile.close(); } catch( IOException ce ) { }
            }
        }

    }

    /**
     * Handles an archive stored inside the outer archive. subArchiveURI names that inner archive's
     * entry, and ddfile names an entry within it. Returns null if either entry is missing.
     */
    protected final Document getDeploymentDescriptor( File archive, String subArchiveURI, String ddfile ) throws AgoDeploymentException
    {
        ZipFile zipfile = null;
        ZipInputStream zis = null;
        try
        {
            zipfile = new ZipFile( archive );
            if( null == zipfile )
            {
                throw new AgoDeploymentException( "Unable to find ZIP archive" );
            }

            ZipEntry entry = zipfile.getEntry( subArchiveURI );
            if( null != entry )
            {
                InputStream isIs = zipfile.getInputStream( entry );
                if( null == isIs )
                {
                    return null;
                }

                // The inner archive can only be read as a stream, so its entries are visited in
                // stored order and the scan stops at the first entry whose name equals ddfile.
                zis = new ZipInputStream( isIs );
                ZipEntry ze = null;
                boolean isClosed = false;

                while( null != ( ze = zis.getNextEntry() ) )
                {
                    try
                    {
                        String entryname = ze.getName();

                        if( ddfile.equals( entryname ) )
                        {
                            SAXBuilder builder;
                            builder = new SAXBuilder( false );
                            builder.setEntityResolver( new DTDCatalog() );

                            // Set before parsing so that the finally below skips closeEntry on the
                            // matched entry, whether build succeeds or throws; the outer finally
                            // closes the whole stream instead.
                            isClosed = true;
                            return builder.build( zis );
                        }
                    }
                    catch( JDOMException je )
                    {
                        throw new AgoDeploymentException( "XXX Unable to parse the deployment descriptor in, " + archive + ": " + je.getMessage() );
                    }
                    finally
                    {
                        if( !isClosed )
                        {
                            // Runs for each non-matching entry, skipping past its data before
                            // getNextEntry reads the next header.
                            zis.closeEntry();
                        }
                    }
                }
            }
            return null;
        }
        catch( IOException ioe )
        {
            throw new AgoDeploymentException( ioe );
        }
        finally
        {
            // Closing zis also closes the entry stream taken from the zip file, and that stream is
            // closed before the zip file itself.
            if( null != zis )
            {
                try { zis.close(); } catch( IOException ce ) { }
            }
            if( null != zipfile )
            {
                try { zipfile.close(); } catch( IOException ce ) { }
            }
        }

    }

    public void setLogWriter( PrintWriter writer )
    {
        m_logWriter = writer;
    }

    public PrintWriter getLogWriter()
    {
        return m_logWriter;
    }

    protected final void log( String message )
    {
        if( null != m_logWriter )
        {
            m_logWriter.println( message );
        }
        else
        {
            System.out.println( message );
        }
    }

    /**
     * Emits one beanReference per EjbReference, taking name from its name field and beanLink from
     * its jndi field. Returns null for a null or empty vector, so callers must check the result
     * before adding it. Any element of another type causes a ClassCastException.
     */
    protected final Element getEJBReferenceListElement( Vector ejbRefs )
    {
        Element ejbRefList = null;

        if( ejbRefs != null && ejbRefs.size() > 0 )
        {
            ejbRefList = new Element( "beanReferenceList" );

            Iterator ejbRefIter = ejbRefs.iterator();
            while( ejbRefIter.hasNext() )
            {
                DeploymentInfo.EjbReference ejbRef = (DeploymentInfo.EjbReference) ejbRefIter.next();
                Element refNode = new Element( "beanReference" );
                JDOMUtil.addChildText( refNode, "name", ejbRef.name );
                JDOMUtil.addChildText( refNode, "beanLink", ejbRef.jndi );
                ejbRefList.addContent( refNode );
            }
        }
        return ejbRefList;
    }

    /**
     * Iterates over the descriptor's res-ref elements, not the info list. Each descriptor
     * reference must have a DeploymentInfo entry with the same name, or an exception is thrown;
     * info entries with no descriptor element are ignored. Returns null when the info list is null
     * or empty, and an empty list element when ddResRefs is empty.
     */
    protected final Element getResourceReferenceListElement( Vector infoResRefs, List ddResRefs ) throws AgoDeploymentException
    {
        if( ( infoResRefs == null ) || ( infoResRefs.size() == 0 ) ) return null;
        // Info references without any descriptor references to match them against are rejected as
        // a caller error.
        if( ddResRefs == null ) throw new IllegalArgumentException();

        Element resRefsList = new Element( "resourceReferenceList" );
        Iterator itr = ddResRefs.iterator();
        while( itr.hasNext() )
        {
            Element ddResRef = (Element) itr.next();
            String ddRefName = ddResRef.getChildText( "res-ref-name" );
            Element dpResRef = null;

            // Match res-ref-name with info_resource_ref name

            Iterator iter = infoResRefs.iterator();
            DeploymentInfo.ResourceReference infoRef = null;
            while( iter.hasNext() )
            {
                DeploymentInfo.ResourceReference ref = (DeploymentInfo.ResourceReference) iter.next();
                // The first info entry with an equal name wins. A descriptor element with no
                // res-ref-name yields null here, which never matches, so it ends in the exception
                // below.
                if( ref.name.equals( ddRefName ) )
                {
                    infoRef = ref;
                    break;
                }
            }
            if( infoRef == null )
            {
                throw new AgoDeploymentException( "XXX - did not find resource reference" );
            }

            Element resRef = new Element( "resourceReference" );
            JDOMUtil.addChildText( resRef, "name", infoRef.name );
            // res-type selects the mapping; if the descriptor lacks res-type, type is null and the
            // equals call below throws NullPointerException.
            String type = ddResRef.getChildText( "res-type" );

            if( type.equals( "javax.sql.DataSource" ) )
            {
                setDataSourceProperties( resRef, infoRef );
            }
            else if( type.equals( "javax.jms.QueueConnectionFactory" ) || type.equals( "javax.jms.TopicConnectionFactory" ) )
            {
                // Both JMS factory types are handed to CTSJMSAdmin together with the descriptor
                // type, so the URL it builds can depend on whether the factory is for queues or
                // topics.
                JDOMUtil.setValue( resRef, "resourceJNDIName", CTSJMSAdmin.getJMSConnectionFactoryURL( type, infoRef.jndi ) );
            }
            else if( type.equals( "javax.mail.Session" ) )
            {
                // Flat key/value array: each even index holds a property name and the next index
                // its value, giving three pairs.
                String[] props = new String[ 6 ];
                props[ 0 ] = "mail.name";
                props[ 1 ] = infoRef.mailName;
                props[ 2 ] = "mail.from";
                props[ 3 ] = infoRef.mailFrom;
                props[ 4 ] = "mail.host";
                props[ 5 ] = infoRef.mailHost;
                JDOMUtil.setValue( resRef, "mailRefProperties", props );
            }
            else if( type.equals( "java.net.URL" ) )
            {
                String url = infoRef.jndi; // the URL is carried in the jndi field
                JDOMUtil.setValue( resRef, "resourceURL", url );
            }
            else
            {
                // unsupported resource type: skip this reference
                System.out.println( "Skipping resource reference to type " + type + " in bean " + ddRefName );
                // Nulling resRef keeps the unsupported reference out of the list while the loop
                // goes on to the next one.
                resRef = null;
            }
            if( resRef != null )
            {
                resRefsList.addContent( resRef );
            }
        }

        return resRefsList;
    }

    /**
     * Matches descriptor resource-env-ref elements to info entries by name, following the same
     * rules as resource references. Every matched entry becomes a JMS destination URL built from
     * the info jndiName and the descriptor's resource-env-ref-type; no type is skipped.
     */
    protected final Element getResourceEnvReferenceListElement( Vector infoResRefs, List ddResRefs ) throws AgoDeploymentException
    {
        if( ( infoResRefs == null ) || ( infoResRefs.size() == 0 ) ) return null;
        if( ddResRefs == null ) throw new IllegalArgumentException();

        Element resRefsList = new Element( "resourceEnvReferenceList" );
        Iterator itr = ddResRefs.iterator();
        while( itr.hasNext() )
        {
            Element ddResRef = (Element) itr.next();
            String ddRefName = ddResRef.getChildText( "resource-env-ref-name" );
            Element dpResRef = null;

            // Match resource-env-ref-name with info_resource_env_ref name

            Iterator iter = infoResRefs.iterator();
            DeploymentInfo.ResourceEnvReference infoRef = null;
            while( iter.hasNext() )
            {
                DeploymentInfo.ResourceEnvReference ref = (DeploymentInfo.ResourceEnvReference) iter.next();
                if( ref.name.equals( ddRefName ) )
                {
                    infoRef = ref;
                    break;
                }
            }
            if( infoRef == null )
            {
                throw new AgoDeploymentException( "XXX - did not find resource environment reference" );
            }

            Element resRef = new Element( "resourceEnvReference" );
            JDOMUtil.addChildText( resRef, "name", infoRef.name );
            String ddRefType = ddResRef.getChildText( "resource-env-ref-type" );

            // map the reference onto a JMS destination URL
            JDOMUtil.setValue( resRef, "resourceJNDIName", CTSJMSAdmin.getJMSDestinationURL( infoRef.jndiName, ddRefType ) );
            resRefsList.addContent( resRef );
        }

        return resRefsList;
    }

    /**
     * The reference's jndi must start with jdbc/ for a plain data source or env/eis/ for a
     * connector; any other prefix throws. The pool name is the text after the last slash:
     * "jdbc/Orders" gives pool "Orders" with isConnector false, and "env/eis/Pool1" gives "Pool1"
     * with isConnector true. The found pool's JNDI name is written as dataSource for plain data
     * sources and as resourceJNDIName for connectors.
     */
    protected void setDataSourceProperties( Element refNode, DeploymentInfo.ResourceReference resRef ) throws AgoDeploymentException
    {
        String jndiName = resRef.jndi;
        boolean isConnector = false;
        if( jndiName.startsWith( "jdbc/" ) )
        {
            isConnector = false;
        }
        else if( jndiName.startsWith( "env/eis/" ) )
        {
            isConnector = true;
        }
        else
        {
            throw new AgoDeploymentException( "Unknown javax.sql.DataSource reference type " + jndiName );
        }

        // Both accepted prefixes contain a slash, so idx is never -1 by this point.
        int idx = jndiName.lastIndexOf( "/" );
        if( idx != -1 )
        {
            jndiName = jndiName.substring( idx + 1 );
        }

        // look up the matching connection pool
        try
        {
            AgiAdmConnectionPool pool = null;
            if( isConnector )
            {
                pool = getConnectionPool( jndiName, isConnector );
            }
            else
            {
                pool = getConnectionPool( jndiName, isConnector );
            }
            // The pool's own JNDI name replaces the short name; if lookup fails, the message below
            // still carries the short name.
            jndiName = pool.getJNDIName();
        }
        catch( Exception exc )
        {
            // Any failure, including the AgoDeploymentException from getConnectionPool, is
            // rewrapped here with the original as its cause.
            throw new AgoDeploymentException( "Error trying to get connection pool for db " + jndiName, exc );
        }

        if( !isConnector )
        {
            JDOMUtil.setValue( refNode, "dataSource", jndiName );
        }
        else
        {
            JDOMUtil.setValue( refNode, "resourceJNDIName", jndiName );
        }
    }

    /**
     * Asks the admin server of the web base's host for its connection pools and keeps one whose
     * name and type both match; the type string is ConnectorConnectionPool for connectors and
     * FloatingConnectionPool otherwise. The loop does not break, so if several pools match, the
     * last one enumerated is kept. Never returns null: a failed lookup and a missing match both
     * throw.
     */
    protected final AgiAdmConnectionPool getConnectionPool( String poolName, boolean isConnector ) throws AgoDeploymentException
    {
        AgiAdmConnectionPool pool = null;
        Host host = m_webbase.getHost();

        String type = isConnector ? "ConnectorConnectionPool" : "FloatingConnectionPool";

        try
        {
            AgrServerSession sess = host.getServerSession();
            AgiAdmServer serv = AgAdmin.getServer( sess );

            Enumeration connPools = serv.getConnectionPools( 14 );
            while( connPools.hasMoreElements() )
            {
                AgiAdmConnectionPool candidate = (AgiAdmConnectionPool) connPools.nextElement();
                if( ( candidate.getName().equals( poolName ) ) && ( candidate.getType().equals( type ) ) )
                {
                    pool = candidate;
                }
            }
        }
        catch( Exception e )
        {
            // The cause is not attached; only the pool name and host name are reported.
            throw new AgoDeploymentException( "Problem looking up connection pool with name '" + poolName + "' on server '" + host.getName() + "'" );
        }

        if( null == pool )
        {
            throw new AgoDeploymentException( "Unable to find connection pool with name '" + poolName + "' on server '" + host.getName() + "'" );
        }

        return pool;

    }

    /**
     * Flattens all role mappings into one roleMapping per role, each holding the role name and a
     * principalList that contains the role's principals followed by its groups as el children. For
     * example, two mappings with two roles and one role produce three roleMapping elements. A role
     * with neither principals nor groups gets an empty principalList.
     */
    protected Element makeRoleMap( DeploymentInfo info )
    {
        Element roleMapElement = new Element( "roleMap" );

        Vector roleMappings = info.getRoleMappings();
        int size = roleMappings.size();
        for( int i = 0; i < size; i++ )
        {
            DeploymentInfo.RoleMapping mapping = (DeploymentInfo.RoleMapping) roleMappings.get( i );
            Vector roles = mapping.roles;
            int sz = roles.size();

            for( int j = 0; j < sz; j++ )
            {
                Element roleMappingElement = new Element( "roleMapping" );
                DeploymentInfo.Role role = (DeploymentInfo.Role) roles.get( j );

                Element nameElement = new Element( "name" );
                nameElement.addContent( role.name );
                roleMappingElement.addContent( nameElement );

                Element fieldMapElement = new Element( "principalList" );
                // add principals and groups to this element
                addToList( fieldMapElement, role.principals );
                addToList( fieldMapElement, role.groups );

                roleMappingElement.addContent( fieldMapElement );

                roleMapElement.addContent( roleMappingElement );
            }
        }
        return roleMapElement;
    }

    /**
     * A null vector leaves node unchanged; otherwise every element must be a String and becomes
     * one el child, in vector order.
     */
    private void addToList( Element node, Vector v )
    {
        if( null == v ) return;

        int size = v.size();
        for( int i = 0; i < size; i++ )
        {
            String name = (String) v.get( i );
            JDOMUtil.addChildText( node, "el", name );
        }
    }
}
