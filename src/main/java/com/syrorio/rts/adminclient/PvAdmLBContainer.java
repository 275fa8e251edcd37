package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.adminapi.AgiAdmDatabase;
import com.syrorio.rts.adminapi.AgiAdmElementBase;
import com.syrorio.rts.adminapi.AgiAdmLBContainer;
import com.syrorio.rts.adminapi.AgiAdmServer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
**************************************************************************
* A class that represents a container (group or subtree/branch node) 
* of an arbitrary tree structure of elements.
* 
* @see AgiAdmElement
* @see AgiAdmLBContainer
**************************************************************************
*/
class PvAdmLBContainer extends PvAdmLBElement implements AgiAdmLBContainer
{    
    //+++++++++++++++++++++++++++++++++++++++++
    // Constructor.
    //+++++++++++++++++++++++++++++++++++++++++
    PvAdmLBContainer(String name, String type, Integer id, AgiAdmServer server, PvAdmLBConfigMgr config) throws Exception
    {
    	// The id may be -1, meaning not yet known; getID() then fetches the real value from the
    	// config manager on first use.
    	m_name     = name;
        m_type     = type;
        m_ID       = id;
        
        m_server    = server;
        m_configMgr = config;
        // Properties are kept in a fresh table here, so the caller's table is never referenced by
        // a container.
        m_props     = new Hashtable();
    }
    
    //+++++++++++++++++++++++++++++++++++++++++
    // Constructor.
    //+++++++++++++++++++++++++++++++++++++++++
    PvAdmLBContainer()
    {
    }
    
    //+++++++++++++++++++++++++++++++++++++++++
    // Returns the SilverMaster unique Id 
    // of the "server" instance associated with 
    // the specified AgiAdmServer instance.
    //+++++++++++++++++++++++++++++++++++++++++
    private static String getSilvermasterUniqueId(AgiAdmServer admServer) throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        // Stays null when no server is given, and the caller treats null as a failure to resolve
        // the domain.
        String  uniqueId = null;
        if (admServer != null)
        {
            String           smName = (String)admServer.getProperty("com.syrorio.srv.http.webmaster");
            // The domain database is looked up by the name stored in the server's webmaster
            // property; a missing child makes the next line throw, which addChild reports through
            // its own handler.
            AgiAdmDatabase   smDb   = (AgiAdmDatabase)admServer.getChild(smName, "Database", null);
            uniqueId = (String)smDb.getProperty("UniqueId");
        }
        return uniqueId;
    }
    
    //-----------------------------------------------------------------------
    // Methods implemented to support the following interface:
    //    AgiAdmLBContainer
    //-----------------------------------------------------------------------
    
    //+++++++++++++++++++++++++++++++++++++++++
    // Create a child element. 
    // The type of element created depends on this container's type:
    //
    // <ul>
    // <li>Cluster                      : Creates a cluster server node.
    // <li>Cluster Server               : Not applicable since server cannot 
    //                              contain children.
    // <li>Dispatcher Manager Group     : Creates a dispatcher manager node.
    // <li>Load Manager Group           : Creates a load manager node.
    // <li>Cache Manager Group          : Creates a cache manager node.
    // </ul>
    //
    // @param name  the element's name
    // @param type  the type of the element being created   
    // @param props a Hashtable of properties specific to the type of element being created
    //
    // @exception AgoUnrecoverableSystemException
    // @exception AgoSecurityException
    //+++++++++++++++++++++++++++++++++++++++++
    public void addChild(String name, String type, Hashtable props) throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        try
        {
            //Validate input.
            if ( StringMisc.isEmpty(name) )
                throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_EMPTY_ARG);
                    
            // Only the type pairs listed in isValidChildType pass, so a container whose own type
            // is none of those accepts no children at all.
            if ( !this.isValidChildType(type) )
                throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, type, null);
            
            // Each key is checked against the rules for the child's type, not this container's
            // type; the first bad key found is reported.
            Object invalid = this.checkChildProperties(type, props);
            if ( null != invalid )
                throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, invalid.toString(), null);

            // Ensure that the server being added into the configuration
            // (i.e. being added as a "ClusterServer") is part of the
            // same SilverMaster domain as the server this container belongs to.
            if ( "ClusterServer".equals(type) )
            {
                // The name passed in is both the server to look up and the "<host>:<port>" spec
                // split below, so it must be a server name AgAdmin can resolve.
                AgiAdmServer admServer = AgAdmin.getServer(name);
                String smIdForServerBeingAdded = PvAdmLBContainer.getSilvermasterUniqueId(admServer);
                String smIdForExistingServer   = PvAdmLBContainer.getSilvermasterUniqueId(m_server);
                // If either id is missing the message names the server whose id could not be read,
                // checking the new server first.
                if ( smIdForServerBeingAdded == null || smIdForExistingServer == null )
                {                    
                    // If the lookup for the new server returned null, admServer.getName() here
                    // would throw; handleException below then reports it as a failure of the add.
                    String msg = m_IC.buildMessage(PvrAdmResources.ERROR_FAILED_TO_GET_SILVERMASTER_UNIQUE_ID,
                        (smIdForServerBeingAdded == null) ? admServer.getName() : m_server.getName(), null);
                    throw new AgoUnrecoverableSystemException(null, msg);
                }
                else if ( !smIdForServerBeingAdded.equals(smIdForExistingServer) )
                {                    
                    String[] msgArgs = { admServer.getURL().toString(), this.getName(), m_server.getURL().toString() };
                    String msg = m_IC.buildMessage(PvrAdmResources.ERROR_CLUSTER_SERVERS_MUST_SHARE_SILVERMASTER, msgArgs);
                    throw new AgoUnrecoverableSystemException(null, msg);
                }
            }
            
            //Split "<host>:<port>" string into host, port.
            Object[]     objArr   = PvAdmHelper.getHostAndPort(name);
            // A port of -1 means the name carried no port, so the "Port" entry in props must
            // supply one.
            String       hostName = (String)objArr[0];
            Integer      port     = (Integer)objArr[1];
            if ( port.intValue() == -1 )
            {                
                // If props is null here this throws, and the add fails through the catch below
                // rather than through the missing-port message.
                port = (Integer)props.get("Port");
                if ( null == port )
                    throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_MISSING_PARAMETER, "port", null);
            }                        
            // Validation is complete at this point; the config manager performs the actual
            // insertion, with this container as the parent.
            m_configMgr.handleAddLeafNodeRequest(name,type,hostName,port,props,this);
        }
        catch (Exception ex)
        {
            // Every failure, checked or not, is turned into this method's declared exceptions
            // here.
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_LB_ADD, true);
        }
    }
    
    //+++++++++++++++++++++++++++++++++++++++++
    // Get the specified static child element of this container element.
    // 
    //
    // @param name the name of the child being retrieved
    // @param type the type of the child being retrieved
    // @param info additional information about the child being retrieved
    //
    // @return  the specified static child element 
    //
    // @exception AgoUnrecoverableSystemException
    // @exception AgoSecurityException
    //+++++++++++++++++++++++++++++++++++++++++
    public AgiAdmElementBase getChild(String name, String type, Hashtable info) throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        AgiAdmElementBase child = null;
        try
        {
	        //Validate input.
   	        if ( !this.isValidChildType(type) )
	            throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, type, null);
	            
			// The child id is a placeholder value (-1).
			Integer id = new Integer(-1);
			Hashtable props = new Hashtable();
            // getID() may call the config manager to resolve this container's own id before the
            // child is built.
            child = new PvAdmLBElement(name, type, id.intValue(), this.getID().intValue(), this, props, m_configMgr);
        }
        catch (Exception ex)
        {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_LB_GET_CHILD);
        }
        return child;
    }
    
    //+++++++++++++++++++++++++++++++++++++++++
    // Gets this container's children. 
    //
    // @param options the options specifying what type of children to retrieve.
    //
    // @return  an Enumeration of {@link AgiAdmLBElement elements}.
    //
    // @exception AgoUnrecoverableSystemException
    // @exception AgoSecurityException
    //+++++++++++++++++++++++++++++++++++++++++
    public Enumeration getChildren(int options) throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        Enumeration children = null;
        try
        {
            // The options argument is not passed on; every child of this container is returned
            // whatever options says.
            children = m_configMgr.handleGetChildrenRequest(this);
        }
        catch (Exception ex)
        {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_CHILDREN);
        }
        return children;
    }

    //+++++++++++++++++++++++++++++++++++++++++
    // Gets the value of the "Name" property.
    //
    // @return the value of the "Name" property
    //+++++++++++++++++++++++++++++++++++++++++
    public String getElementName() { return m_name; }
    
    //-----------------------------------------------------------------------
    // Methods implemented to support the following interface:
    //    AgiAdmElement
    //-----------------------------------------------------------------------
    
    //+++++++++++++++++++++++++++++++++++++++++
    // Gets the value of the "Name" property.
    //
    // @return the value of the "Name" property
    //+++++++++++++++++++++++++++++++++++++++++
    public String getName()
    {
        return m_name;
    }
    
    //+++++++++++++++++++++++++++++++++++++++++
    // Gets the value of the "Type" property.
    //
    // @return the value of the "Type" property
    //+++++++++++++++++++++++++++++++++++++++++
    public String getType()
    {
        return m_type;
    }
    
    //+++++++++++++++++++++++++++++++++++++++++
    // Deletes this container from the configuration.
    //
    // @exception AgoUnrecoverableSystemException
    // @exception AgoSecurityException
    //+++++++++++++++++++++++++++++++++++++++++
    public void delete() throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        try
        {
            m_configMgr.handleDeleteNodeRequest(this);
        }
        catch (Exception ex)
        {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_LB_DELETE, true);
        }
    }
    
    //+++++++++++++++++++++++++++++++++++++++++
    // Gets the value of the specified property.
    //
    // @param name the name of the property to be retrieved
    //
    // @return the value of the specified property
    //
    // @exception AgoUnrecoverableSystemException
    // @exception AgoSecurityException
    //+++++++++++++++++++++++++++++++++++++++++
    public Object getProperty(String name) throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        Object value = null;
        try
        {
            if (!this.isValidProperty(name, false))
                throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, name, null);
                
            value = m_configMgr.handleGetNodePropertyRequest(this, name);
            // An "Id" the config manager does not hold falls back to the id kept locally,
            // resolving it first if it is still -1.
            if (value == null && "Id".equals(name))
                value = this.getID();
        }
        catch (Exception ex)
        {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_PROPERTY);
        }
        return value;
    }
    
    //+++++++++++++++++++++++++++++++++++++++++
    // Sets the value for the specified property.
    //
    // @param name  the name of the property to be set
    // @param value the value of the property to be set
    //
    // @exception AgoUnrecoverableSystemException
    // @exception AgoSecurityException
    //+++++++++++++++++++++++++++++++++++++++++
    public void setProperty(String name, Object value) throws AgoUnrecoverableSystemException, AgoSecurityException 
    {   
        try
        {
            // With set true, isValidProperty accepts every name, so this check never rejects a
            // set.
            if (!this.isValidProperty(name, true))
                throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, name, null);
                
            m_configMgr.handleSetNodePropertyRequest(this, name, value);
        }
        catch (Exception ex)
        {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_SET_PROPERTY, true);
        }
    }
    
   
    //+++++++++++++++++++++++++++++++++++++++++
    // Saves changes made to this container since the last "save".
    //
    // @exception AgoUnrecoverableSystemException
    // @exception AgoSecurityException
    //+++++++++++++++++++++++++++++++++++++++++
    public void saveChanges() throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        try
        {
            m_configMgr.handleSaveNodeChangesRequest(this);
        }
        catch (Exception ex)
        {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_SAVE_LB_CHANGES, true);
        }
    }

    //+++++++++++++++++++++++++++++++++++++++++
    // Cancels changes made to this container since the last "save".
    //
    // @exception AgoUnrecoverableSystemException
    // @exception AgoSecurityException
    //+++++++++++++++++++++++++++++++++++++++++
    public void cancelChanges() throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        try
        {
            m_configMgr.handleCancelNodeChangesRequest(this);
        }
        catch (Exception ex)
        {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_CANCEL_LB_CHANGES);
        }
    }

    //+++++++++++++++++++++++++++++++++++++++++
    // Gets this element's hashcode value.
    //+++++++++++++++++++++++++++++++++++++++++
    public int hashCode()
    {
        // Equality and hashing both rest on getUniqueName, so the name, type, id and server must
        // not change while an instance is a hash key.
        return this.getUniqueName().hashCode();
    }
    
    //+++++++++++++++++++++++++++++++++++++++++
    // Tests whether this element equals the specified Object 
    // by comparing their unique names.
    //
    // @param obj  the Object to be tested for equality with this element
    // @return true if the specified Object is equal to this element, 
    //         and false otherwise
    //+++++++++++++++++++++++++++++++++++++++++
    public boolean equals(Object obj)
    {
        boolean eq = false;
        if ( obj != null && obj instanceof PvAdmLBContainer )
        {
            PvAdmLBContainer info = (PvAdmLBContainer)obj;
            if ( this.getUniqueName().equals(info.getUniqueName()) )
                eq = true;
        }
        return eq;
    }
    
    //+++++++++++++++++++++++++++++++++++++++++
    // Gets a string representation of this
    // LoadBalancingElement object.
    //+++++++++++++++++++++++++++++++++++++++++
    public String toString()
    {
        // The summary fills three message arguments: name (or empty), type description and id.
        String str = this.getClass().getName() + "@" + Integer.toHexString(this.hashCode()) + ": ";
        String[] summary = new String[3];
        summary[0] = (m_name != null) ? m_name : "";
        summary[1] = this.getTypeDesc(m_type);
        summary[2] = m_ID.toString();
        str += m_IC.buildMessage(PvrAdmResources.STR_LB_CONTAINER_SUMMARY, summary);
        return str;
    }
    
    public String getUniqueName()
    {
        String un = this.getClass().getName() + ":";
        un += (m_name != null) ? m_name : "";
		// No separator is written between the name and the type, so "ab"+"c" and "a"+"bc" give the
		// same string; the owning server's unique name ends the key.
		un += m_type + ":" + m_ID.toString() + ":" + m_server.getUniqueName();
        return un;
    }
    
    //++++++++++++++++++++++
    // Helper method which converts this element's type into a display String.
    //++++++++++++++++++++++
    private String getTypeDesc(String type) 
    {
        // Resource 211 is the fallback description for any type not listed below.
        String typeDesc = m_IC.getString(PvrAdmResources.STR_UNKNOWN);
        if ("Cluster".equals(type)) 
            typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_CLUSTER);
        else if ("DispatcherGroup".equals(type))
            typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_DISP_GROUP);
        else if ("LoadMgrGroup".equals(type))
            typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_LOAD_MGR_GROUP);
        else if ("CacheMgrGroup".equals(type))
            typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_CACHE_MGR_GROUP);
        return typeDesc;
    }

    //+++++++++++++++++++++++++++++++++++++++++
    // Determines whether the specified child node type is a valid 
    // child node type for this node.
    //
    // @returns true if the child type is valid; false otherwise.
    //+++++++++++++++++++++++++++++++++++++++++
    private boolean isValidChildType(String type)
    {
	    if (  ("ClusterServer".equals(type) && "Cluster".equals(m_type))
            ||("CacheMgr".equals(type) && "CacheMgrGroup".equals(m_type))            
            ||("LoadMgr".equals(type) && "LoadMgrGroup".equals(m_type))
            ||("DispatcherMgr".equals(type) && "DispatcherGroup".equals(m_type)))
                return true;
            
		return false;
    }
    
    //+++++++++++++++++++++++++++++++++++++++++
    // Determines whether the specified property is a valid property.
    // The specified boolean value indicates whether the property is being
    // set (true) or retrieved (false).
    //+++++++++++++++++++++++++++++++++++++++++
    protected boolean isValidProperty(String name, boolean set)
    {
        boolean ret = false;        
        if (set)
        {
            // The branch for DispatcherGroupID does nothing; every name is allowed when setting.
            if ("DispatcherGroupID".equals(name)
                && "LoadMgrGroup".equals(m_type)) {}
            ret = true;                
        }
        else if ("Id".equals(name)
            ||("DispatcherGroupID".equals(name) &&
                    "LoadMgrGroup".equals(m_type))
            ||"DateCreated".equals(name)
            ||"LastModified".equals(name))                
        {
            ret = true;
        }
        return ret;
    }
    
    //++++++++++++++++++++++++++++++++++++++
    // Validates a hashtable of properties for a new child node.
    // Returns the invalid property found, or null otherwise.
    //++++++++++++++++++++++++++++++++++++++
    protected Object checkChildProperties(String childType, Hashtable props)
    {
        Object invalid = null;
        // A null table counts as valid and yields null.
        if ( props != null )
	    {
	        Enumeration keys = props.keys();
	        while ( keys.hasMoreElements() )
	        {
	            String propName = (String)keys.nextElement();
	            // This calls the static three-argument check in PvAdmLBElement, which applies the
	            // child type's rules.
	            if ( !this.isValidProperty(childType, propName, true) )
	            {
	                invalid = propName;
	                break;
	            }
	        }
	    }
	    return invalid;
    }
    
    //-----------------------------------------------------------------------
    // Class Constants
    //-----------------------------------------------------------------------
    private static final String[] commonRetrProps = { 
                              "Id",
                              "DateCreated",
                              "LastModified" };
                              
    private static final String[] lmgOnlyRetrProps = {
                              "DispatcherGroupID" };
                              
    //-----------------------------------------------------------------------
    // Class Data Members
    //-----------------------------------------------------------------------
    protected String m_name;
    protected String m_type;
    
    //=======================================
    // Returns the properties that may be retrieved
    // from a Load Balancing Container Node.
    //=======================================
    protected Vector getRetrievableProperties() 
    { 
        Vector valid = new Vector(); 
        int i = 0; 
        for (i = 0; i < commonRetrProps.length; i++) 
            valid.addElement(commonRetrProps[i]); 
            
        // This throws if m_type is null, as it is after the no-argument constructor.
        if (m_type.equals("LoadMgrGroup")) 
        { 
            for (i = 0; i < lmgOnlyRetrProps.length; i++) 
                valid.addElement(lmgOnlyRetrProps[i]); 
        } 
        
        return valid; 
    } 
    
    protected Integer getID() throws Exception
    {
        // The value -1 marks an id that is not yet known; after the first lookup the fetched value
        // is kept and reused.
        if ( m_ID.intValue() == -1 )
            m_ID = (Integer)m_configMgr.handleGetNodePropertyRequest(this, "Id");
            
        return m_ID;
    }
    
    //-----------------------------------------------------------------------
    // Class Members
    //-----------------------------------------------------------------------
    protected Integer        m_ID         = new Integer(-1);
    protected AgiAdmServer m_server;
    protected AgoRsrcMgr   m_IC         = PvrAdmResources.getIC();
    protected PvAdmLBConfigMgr   m_configMgr; // The enclosing Cluster Configurator
}
