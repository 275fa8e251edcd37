package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rts.adminapi.AgiAdmLBElement;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class PvAdmLBElement implements AgiAdmLBElement
{    
    //+++++++++++++++++++++++++++++++++++++++++
    // Constructor.
    //
    //+++++++++++++++++++++++++++++++++++++++++
    PvAdmLBElement(String name, String type, int id, int parentID, 
                        PvAdmLBContainer parent, Hashtable props, PvAdmLBConfigMgr configMgr ) throws Exception
    {
        // The name is kept as given, but getName() rebuilds the name from host and port instead of
        // returning it.
        m_name     = name;
        m_type     = type;
        m_ID       = id;
        
        m_parentID  = parentID;
        m_parent    = parent;
        m_configMgr = configMgr;
        
        //Set host & port from existing properties.
        if ( props != null )
	    {
	        // Host and port taken from the property table win over those parsed from the name.
	        m_host = (String)props.get("Host");
	        m_port = (Integer)props.get("Port");
	    }
	    // If either value is missing, both are taken from the name, replacing even the one that
	    // was found.
	    if ( m_host == null || m_port == null )
	    {
	        //Set host & port from name param.
            Object[] objArr   = PvAdmHelper.getHostAndPort(name);
            if ( objArr != null )
            {
                m_host = (String)objArr[0];
                m_port = (Integer)objArr[1];
            }
            else
            {                
                // A name that cannot be parsed leaves an empty host and port -1.
                m_host = "";
                m_port = new Integer(-1);
            }
        }
        
        // The caller's table is stored by reference, so later setProperty calls write into it.
        m_props = props;
        if ( m_props == null )
            m_props = new Hashtable();
    }
    
    //+++++++++++++++++++++++++++++++++++++++++
    // Constructor.
    //
    //+++++++++++++++++++++++++++++++++++++++++
    PvAdmLBElement()
    {
    }
    
    //+++++++++++++++++++++++++++++++++++++++++
    // Gets the value of the "Name" property.
    //
    // @return the value of the "Name" property
    //+++++++++++++++++++++++++++++++++++++++++
    public String getElementName() { return this.getName(); }
        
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
        // A null port is passed as -1 to build the server spec.
        int port = (m_port == null) ? -1 : m_port.intValue();
        return PvAdmHelper.getServerSpec(m_host, port);
    }
    
    //+++++++++++++++++++++++++++++++++++++++++
    // Gets the value of the "Type" property.
    //
    // @return the value of the "Type" property
    //+++++++++++++++++++++++++++++++++++++++++
    public String getType() { return m_type; }
    
    //+++++++++++++++++++++++++++++++++++++++++
    // Gets the value of the "Subtype" property.
    //
    // @return the value of the "Subtype" property
    //+++++++++++++++++++++++++++++++++++++++++
    public String getSubtype() { return null; }
    
    //+++++++++++++++++++++++++++++++++++++++++
    // Deletes this child element from the configuration.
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
    // @exception AgoUnrecoverableSystemException
    // @exception AgoSecurityException
    //+++++++++++++++++++++++++++++++++++++++++
    public Object getProperty(String name) throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        Object value = null;
        try
        {
            // The element's own type selects the allowed names; "Id" may be read but never set.
            if (!this.isValidProperty(m_type, name, false))
                throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, name, null);

            value = m_configMgr.handleGetNodePropertyRequest(this, name);
            // Values the config manager does not hold fall back to the local id, host, port or
            // property table.
            if (value == null)
            {
                if ("Id".equals(name))
                    value = new Integer(m_ID);
                else if ("Host".equals(name))
                    value = m_host;
                else if ("Port".equals(name))
                    value = m_port;
                else
                {
                    if ( m_props != null )
                        value = m_props.get(name);
                }
            }
        }
        catch (Exception ex)
        {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_PROPERTY);
        }
        return value;
    }
    
    //+++++++++++++++++++++++++++++++++++++++++
    // Gets a Hashtable of all the current property elements and their values.
    //
    // @return a Hashtable of all the current property elements and their values
    // @exception AgoUnrecoverableSystemException
    // @exception AgoSecurityException
    //+++++++++++++++++++++++++++++++++++++++++
    public Hashtable getProperties() throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        // Property names whose value is null are left out of the result, so the table may have
        // fewer entries than the retrievable list.
        Vector valid = this.getRetrievableProperties();
        Hashtable props = null;
        
        if (valid != null) 
        {
            props = new Hashtable();
            for (int i = 0; i < valid.size(); i++) 
            {
                String propName = (String)valid.elementAt(i);
                Object value = this.getProperty(propName);
                if (null != value)
                props.put(propName, value);
            }
        }
        
        return props;
    }
    
    //+++++++++++++++++++++++++++++++++++++++++
    // Sets the value for the specified property of this element.
    //
    //
    // @param name the name of the property to be set
    // @param value the value of the property to be set
    //
    // @exception AgoUnrecoverableSystemException
    // @exception AgoSecurityException
    //+++++++++++++++++++++++++++++++++++++++++
    public void setProperty(String name, Object value) throws AgoUnrecoverableSystemException, AgoSecurityException 
    {
        try
        {
            if (!this.isValidProperty(m_type, name, true))
                throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, name, null);
      
            // The local copies are updated only after the config manager accepts the change, so a
            // failure leaves them as they were.
            m_configMgr.handleSetNodePropertyRequest(this, name, value);
            
            //Update cached values.
            if ("Host".equals(name))
                m_host = (String)value;
            else if ("Port".equals(name))
                m_port = (Integer)value;
            else
            {
                if ( m_props != null )
                    m_props.put(name, value);
            }
        }
        catch (Exception ex)
        {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_SET_PROPERTY, true);
        }
    }
    
    //+++++++++++++++++++++++++++++++++++++++++
    // Sets the specified properties for this element by iterating over
    // the Hashtable of properties and setting the value of each property.
    //
    // @param props a Hashtable of name/value pairs of each property to be set
    // @exception AgoUnrecoverableSystemException
    // @exception AgoSecurityException
    //+++++++++++++++++++++++++++++++++++++++++
    public void setProperties(Hashtable props) throws AgoUnrecoverableSystemException, AgoSecurityException
    {
        if ( props != null)
        {
            // Each entry is set on its own; if one fails, the ones before it stay applied.
            Enumeration keys = props.keys();
            while ( keys.hasMoreElements() )
            {
                String name = (String)keys.nextElement();
                Object value = props.get(name);
                this.setProperty(name, value);
            }
        }
    }
    
    //+++++++++++++++++++++++++++++++++++++++++
    // Gets this element's hashcode value.
    //+++++++++++++++++++++++++++++++++++++++++
    public int hashCode()
    {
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
        if ( obj != null && obj instanceof PvAdmLBElement )
        {
            PvAdmLBElement info = (PvAdmLBElement)obj;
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
        String str = this.getClass().getName() + "@" + Integer.toHexString(this.hashCode()) + ": ";
        String[] summary = new String[4];
        summary[0] = this.getName();
        summary[1] = this.getTypeDesc(m_type);
        summary[2] = (new Integer(m_ID)).toString();
        summary[3] = m_parent.getName();
        str += m_IC.buildMessage(PvrAdmResources.STR_LB_ELEMENT_SUMMARY, summary);
        return str;
    }    
    
    public String getUniqueName()
    {
        String un = this.getClass().getName() + ":";
        // The key depends on host, port, id and the parent's unique name; with no parent this
        // throws.
        un += this.getName() + ":" + (new Integer(m_ID)).toString() + ":" + m_parent.getUniqueName();
        return un;
    }
    
    String getHost() { return m_host; }
    Integer getPort() { return m_port; }
    PvAdmLBContainer getParent() { return m_parent; }

    //+++++++++++++++++++++++++++++++++++++++++
    // Determines whether the specified property is a valid property.
    // The specified boolean value indicates whether the property is being
    // set (true) or retrieved (false).
    //+++++++++++++++++++++++++++++++++++++++++
    static boolean isValidProperty(String elType,  String name, boolean set)
    {
        boolean ret = false;
    
        // The set flag changes only the handling of "Id", which may be read but is not in any
        // per-type list.
        if (  isValid(elType, name)
            ||(!set && "Id".equals(name)))
            ret = true;
        return ret;
    }
    
    //+++++++++++++++++++++++++++++++++++++++++
    // Determines whether the specified property is a valid property.
    // This private version of isValidProperty does *not* know whether
    // the specified property is a get or a set.
    //
    // @return true if the property is valid; false otherwise.
    //+++++++++++++++++++++++++++++++++++++++++
    private static boolean isValid(String elType, String name)
    {
        // Determine the valid properties for the element type being checked.
        boolean ret = false;
        
		// Each type has a fixed list of names; any type not named below gets only Host and Port.
		if ("ClusterServer".equals(elType))
		{
			if (  "Host".equals(name)
                ||"Port".equals(name)
                ||"ServerWeight".equals(name))
				ret = true;
		}
		else if ("DispatcherMgr".equals(elType))
		{
			if (  "Host".equals(name)
                ||"OldHost".equals(name)
				||"Port".equals(name)
				||"OldPort".equals(name)
			    ||"HTTPPort".equals(name)
                ||"HTTPPortRuntime".equals(name)
                ||"HTTPPortDesign".equals(name)
                ||"HTTPPortAdministration".equals(name)
			    ||"HTTPSPort".equals(name)
                ||"HTTPSPortRuntime".equals(name)
                ||"HTTPSPortDesign".equals(name)
                ||"HTTPSPortAdministration".equals(name)
			    ||"HTTPSDPort".equals(name)
                ||"HTTPSDPortRuntime".equals(name)
                ||"HTTPSDPortDesign".equals(name)
                ||"HTTPSDPortAdministration".equals(name))
				ret = true;
		}
		else if ("LoadMgr".equals(elType))
		{
			if (  "Host".equals(name)
                ||"OldHost".equals(name)
				||"Port".equals(name)
				||"OldPort".equals(name))
				ret = true;
		}
		else
		{
			// All other element types only have "Host" and "Port" properties.
			if (  "Host".equals(name)
				||"Port".equals(name))
				ret = true;
		}
        return ret;
    }
    
    //-----------------------------------------------------------------------
    // Class Constants
    //-----------------------------------------------------------------------
    private static final String[] commonRetrProps = { 
                              "Id",
                              "Host",
                              "Port" };
                              
    private static final String[] serverOnlyRetrProps = { 
                              "ServerWeight" };
                              
    private static final String[] dispOnlyRetrProps = { 
                              "HTTPPort",
                              "HTTPPortRuntime",
                              "HTTPPortDesign",
                              "HTTPPortAdministration",
                              "HTTPSPort",
                              "HTTPSPortRuntime",
                              "HTTPSPortDesign",
                              "HTTPSPortAdministration",
                              "HTTPSDPort",
                              "HTTPSDPortRuntime",
                              "HTTPSDPortDesign",
                              "HTTPSDPortAdministration" };

    //=======================================
    // Returns the properties that may be retrieved
    // from a Load Balancing Element.
    //=======================================
    protected Vector getRetrievableProperties() 
    { 
        // This list drives getProperties; ServerWeight and the dispatcher port names are added
        // only for their own types.
        Vector valid = new Vector(); 
        int i = 0; 
        for (i = 0; i < commonRetrProps.length; i++) 
            valid.addElement(commonRetrProps[i]); 
            
        if (m_type.equals("ClusterServer")) 
        { 
            for (i = 0; i < serverOnlyRetrProps.length; i++) 
                valid.addElement(serverOnlyRetrProps[i]); 
        } 
        else if (m_type.equals("DispatcherMgr")) 
        { 
            for (i = 0; i < dispOnlyRetrProps.length; i++) 
                valid.addElement(dispOnlyRetrProps[i]); 
        } 
        
        return valid; 
    } 
    
    //++++++++++++++++++++++
    // Helper method which converts this element's type into a display String.
    //++++++++++++++++++++++
    private String getTypeDesc(String type) 
    {
        String typeDesc = m_IC.getString(PvrAdmResources.STR_UNKNOWN);
        if ("ClusterServer".equals(type)) 
            typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_CLUSTER_SERVER);
        else if ("DispatcherMgr".equals(type))
            typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_DISPATCHER);
        else if ("LoadMgr".equals(type))
            typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_LOAD_MGR);
        else if ("CacheMgr".equals(type))
            typeDesc = m_IC.getString(PvrAdmResources.STR_TYPE_CACHE_MGR);
        return typeDesc;
    }
    
    //-----------------------------------------------------------------------
    // Class Data Members  
    //-----------------------------------------------------------------------
    protected AgoRsrcMgr m_IC = PvrAdmResources.getIC();
    
    // Element data members.
    protected int         m_ID;
    protected String      m_name;
    protected String      m_type;
    protected String      m_host;
    protected Integer     m_port;
    protected Hashtable   m_props;
    protected PvAdmLBConfigMgr   m_configMgr; // The enclosing Cluster Configurator
    protected PvAdmLBContainer   m_parent; // Parent container
    protected int         m_parentID;
}
