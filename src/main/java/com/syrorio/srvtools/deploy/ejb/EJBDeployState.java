/*
 * Collects the deployment view of one enterprise bean: bean properties are read from and written
 * back to a metadata object, and the reflected methods of the home, component and bean classes are
 * sorted into per-category name maps, fixed remove slots and lifecycle slots. The interface
 * resolve methods fill the public categories first. The bean resolve methods then find entries by
 * name and parameters to attach exceptions, pair ejbPostCreate with ejbCreate, and record CMP and
 * CMR accessors. assignIds then numbers every public method and gives finder and ejbSelect queries
 * SQL ids. Mismatches between the classes and the descriptor queries are reported as
 * AgoDeploymentException through DeployEJBUtil.
 */
package com.syrorio.srvtools.deploy.ejb;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.UUID;
import com.syrorio.srvtools.deploy.AgoDeploymentException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class EJBDeployState implements EJBDDConstants
{
	// begin the list of method info lists constants
	// these two lists are for the local interfaces
	public static final int C_LOCAL_CREATE_METHODS = 0;
	public static final int C_LOCAL_BUSINESS_METHODS = 1;
	// the following two lists are for the remote interfaces
	public static final int C_REMOTE_CREATE_METHODS = 2;
	public static final int C_REMOTE_BUSINESS_METHODS = 3;
	// finder and home method lists for the local and remote home interfaces
	public static final int C_LOCAL_FINDER_METHODS = 4;
	public static final int C_LOCAL_HOME_METHODS = 5;
	public static final int C_REMOTE_FINDER_METHODS = 6;
	public static final int C_REMOTE_HOME_METHODS = 7;

	/**
	 * Categories 0 to 7 are the ones reachable through an interface; loops bounded by this value
	 * give method ids and transaction attributes to these only. C_EJBSELECT_METHODS shares the
	 * value 8, so those loops stop just before the bean-side categories.
	 */
	public static final int C_PUBLIC_METHODS_MAX = 8;

	public static final int C_EJBSELECT_METHODS = 8;
	public static final int C_EJBCREATE_METHODS = 9;
	public static final int C_CMP_METHODS = 10;
	public static final int C_CMR_METHODS = 11;


	/**
	 * Array length of m_methodsList, one slot for each category constant above it.
	 */
	public static final int C_METHODS_MAX = 12;

	// the list of remove types
	public static final int C_HOME_REMOVE_HANDLE = 0;
	public static final int C_LOCAL_REMOVE_PK = 1;
	public static final int C_REMOTE_REMOVE_PK = 2;
	public static final int C_LOCAL_COMPONENT_REMOVE = 3;
	public static final int C_REMOTE_COMPONENT_REMOVE = 4;
	public static final int C_MAX_REMOVE = 5;

	// lifecycle method constants
	public static final int C_LC_EJBLOAD = 0;
	public static final int C_LC_EJBSTORE = 1;
	public static final int C_LC_EJBREMOVE = 2;
	public static final int C_LC_SETCONTEXT = 3;
	public static final int C_LC_UNSETCONTEXT = 4;
	public static final int C_MAX_LC_METHODS = 5;

	// Reserved method ids (all ids less than this id)
	public static final int RESERVED_CREATE = 0;
	public static final int RESERVED_LOAD = 1;
	public static final int RESERVED_STORE = 2;
	public static final int RESERVED_FIND_BY_PRIMARYKEY = 3;
	public static final int RESERVED_ID_START = 5;

	// constant for SQL statements ids
	public static final int C_SQL_EJBCREATE = 0;
	public static final int C_SQL_EJBREMOVE = 1;
	public static final int C_SQL_EJBLOAD = 2;
	public static final int C_SQL_EJBSTORE = 3;
	public static final int C_SQL_MAX = 4;

	// handle of the user defined SQL statements
	private String[] m_sqls;

	// A list of hash maps to contain the method infos
	private HashMap[] m_methodsList;

	/**
	 * Created by resolve11BeanMethods or resolve20BeanMethods; getLifeCycleMethod must not be
	 * called before one of them has run.
	 */
	private MethodInfo[] m_lcMethods;
	/**
	 * -1 until assignMethodIds stores the number of ids it gave out.
	 */
	private int m_methodCount;

	// EJB name
	private final String m_ejbName;
	private final String m_displayName;

	// jndi names
	private String m_remoteJNDIName;
	private String m_localJNDIName;

	// beans' meta data
	private AgMetaData m_metadata;
	// beans' persistence data
	private AgMetaData m_persistMeta;

	// methods that cannot be overloaded
	private EJBMethodInfo[] m_removes;

	/**
	 * Fixed in the constructor from EJBCmpVersion; a later change of that metadata value does not
	 * change it.
	 */
	private final boolean	m_cmp1x;
	
	/**
	 * -1 means no field id was recorded.
	 */
	private int				m_uuidPKID = -1;
	/**
	 * Created on the first setAutoIncField call; getAutoIncField returns null before that.
	 */
	private ArrayList		m_autoIncFields;
    // do not treat Java byte[] as a true binary array by default
    private boolean			m_storeTrueByteArray = false;
    
	/**
	 * Names of CMP fields marked read-only one at a time; created on the first addReadOnlyField.
	 */
	private HashSet			m_readonly;

	// true when the bean's cmp fields should be declared readonly.
	private boolean			m_isReadonly = false;
    
	/**
	 * Holds the descriptor's primary key class once resetPrimaryKeyClass has replaced it in the
	 * metadata.
	 */
	private String			m_pkClassDD	 = null;
    
    /**
     * The metadata must already hold the bean type and CMP version, since both are read here. A
     * home UUID is generated only for beans that are not message-driven and declare a remote home
     * interface.
     */
    EJBDeployState(final String ejbName, final AgMetaData  meta, final String displayName)
	{
	    m_methodsList = new HashMap[C_METHODS_MAX];
		m_remoteJNDIName = null;
		m_localJNDIName = null;
	    m_methodCount = -1;
        
		m_metadata = meta;
		m_ejbName = ejbName;
		m_displayName = displayName;
        
		m_removes = new EJBMethodInfo[C_MAX_REMOVE]; 	// initialize the remove
		// equals on the literal also handles a missing version: null gives false, so such beans
		// follow the 2.x paths.
		m_cmp1x = "1.x".equals(getCMPVersion()) ? true : false;
        
        // generate home UUID if remote home exists
        if (!isMessageDrivenBean() && getRemoteHomeInterface() != null) {
            generateRemoteHomeUUID();
        } 
	}
    
	void setBeanPersistenceInfo(final AgMetaData persistMeta)
	{
		m_persistMeta = persistMeta;
	}

	public int getBeanType()
	{
		// Returns -1 when EJBBeanType is absent.
		return m_metadata.getIntValue("EJBBeanType", -1);
	}

	public boolean isReadOnlyBean()
	{
		return m_metadata.getBooleanValue("ReadOnly", false);
	}

	public boolean isExclusiveAccessBean()
	{
		return m_metadata.getBooleanValue("EJBExclusiveAccess", false);
	}

	public boolean isMessageDrivenBean()
	{
		// Only type code 2 counts as message-driven; an absent type (-1) does not.
		return(getBeanType() == 2);
	}

	public String getEJBName()
	{
		return m_ejbName;
	}

    public String getRemoteJNDIName()
    {
        return m_remoteJNDIName;
    }

	public String getLocalJNDIName()
	{
		return m_localJNDIName;
	}

	public String getRemoteHomeInterface()
	{
		return m_metadata.getStringValue("EJBRemoteHomeInterfaceClass", null);
	}

	public String getRemoteInterface()
	{
		return m_metadata.getStringValue("EJBRemoteComponentInterfaceClass", null);
	}

	public String getLocalHomeInterface()
	{
		return m_metadata.getStringValue("EJBLocalHomeInterfaceClass", null);
	}

	public String getLocalInterface()
	{
		return m_metadata.getStringValue("EJBLocalComponentInterfaceClass", null);
	}

	public String getBeanClassName()
	{
		return m_metadata.getStringValue("EJBBeanClass", null);
	}

	public boolean isCMPVersion1x()
	{
		return m_cmp1x;
	}
    
	public String getCMPVersion()
	{
		return m_metadata.getStringValue("EJBCmpVersion", null);
	}

	boolean lazyBeanLoad()
	{
		return m_metadata.getBooleanValue("EJBLazyBeanLoad", false);
	}
    
	public String getBeanName()
	{
	    return m_ejbName;
	}


	boolean isContainerManaged()
	{
		return m_metadata.getBooleanValue("ContainerManaged", false);
	}

	boolean transactionTypeIsContainer()
	{
		// True only when EJBTransactionType is 1; an absent value reads as -1 and gives false.
		return(1 == m_metadata.getIntValue("EJBTransactionType", -1));
	} 
	
	// Support for specifying a True Byte Array in the DD.
	void setStoreTrueByteArray(){
	    m_storeTrueByteArray = true;
	}
	
	boolean storeTrueByteArray(){
	    return m_storeTrueByteArray;
	}
	
	void setBeanIsReadOnly() {
		m_isReadonly = true;
	}
	
	void	addReadOnlyField(final String field)
	{
		if(m_readonly==null)
			m_readonly = new HashSet();
		m_readonly.add(field);
	}


	/**
	 * The whole-bean read-only flag wins over the per-field set; with no set and no flag, every
	 * field is writable.
	 */
	boolean cmpFieldIsReadOnly(final String field)
	{
		if (m_isReadonly)
			return true;
		
		if(null==m_readonly)
			return false;
			
		if(m_readonly.contains(field))
			return true;
			
		return false;
	}
    
    /**
     * The current value is saved before it is overwritten, so getDDPrimaryKeyClassName can still
     * return it; a second call would save whatever the first call set.
     */
    void  resetPrimaryKeyClass(final String className)
    {
        m_pkClassDD = m_metadata.getStringValue("EJBPrimaryKeyClass", null);
        m_metadata.setValue("EJBPrimaryKeyClass", className);
    }

    /**
     * Returns the primary key class defined in the deployment descriptor,
     * which is preserved when the primary key class is reset to the PK field type.
     */
    String  getDDPrimaryKeyClassName()
    {
        if(null!=m_pkClassDD)
            return m_pkClassDD;
        else
            return m_metadata.getStringValue("EJBPrimaryKeyClass", null);
    }
    
	public String getPrimaryKeyClassName()
	{
		return m_metadata.getStringValue("EJBPrimaryKeyClass", null);
	}

	public void setRemoteJNDIName(final String remoteJNDIName)
	{
        m_remoteJNDIName = remoteJNDIName;
	}

	public void setLocalJNDIName(final String localJNDIName)
	{
		m_localJNDIName = localJNDIName;
	}
    
	public void setLocalHomeGeneratedClass(final String className)
	{
		m_metadata.setValue("EJBLocalHomeGeneratedClass", className);      
	}

	public void setRemoteHomeGeneratedClass(final String className)
	{
		m_metadata.setValue("EJBRemoteHomeGeneratedClass", className);      
	}
    
	public void setLocalComponentGeneratedClass(final String className)
	{
		m_metadata.setValue("EJBLocalComponentGeneratedClass", className);      
	}

	public void setRemoteComponentGeneratedClass(final String className)
	{
		m_metadata.setValue("EJBRemoteComponentGeneratedClass", className);      
	}
    
    /**
     * The previous bean class is kept under EJBOriginalBeanClass before EJBBeanClass is replaced.
     */
    void setBeanClassFromPM(final String pmClassName)
    {
        String oldName = getBeanClassName();

        m_metadata.setValue("EJBOriginalBeanClass", oldName);
        m_metadata.setValue("EJBBeanClass", pmClassName);
    }

	/**
	 * Only session type 1 counts as stateful; an absent value reads as -1.
	 */
	public boolean isStateful()
	{
		final int type = m_metadata.getIntValue("EJBSessionType", -1);

		if(1 == type)
			return true;
		else
			return false;
	}
    
    /**
     * Starts at the persistence metadata and walks up its parents; the nearest level that defines
     * EJBSQLHandler wins. Returns null when none defines it or setBeanPersistenceInfo was never
     * called.
     */
    public String getSQLHandlerClassName()
    {
        AgMetaData  parent = m_persistMeta;
        while(null!=parent)
        {
            final String   name = parent.getStringValue("EJBSQLHandler", null);
            if(null!=name)
                return name;
            else
                parent = parent.getParentMetaData();
        }
        
        return null;
    }

    /**
     * Requires setBeanPersistenceInfo to have been called first, since m_persistMeta is used
     * without a null check.
     */
    public AgMetaData getTableMetaData()
    {
        return m_persistMeta.findChild("TABLE", null, null, false);
    }
    
    /**
     * Reads the key column positions from the TABLE child, so that child must exist.
     */
    public int[] getPrimaryKeyLocations()
    {
        final AgMetaData	tableMeta = getTableMetaData();

        return tableMeta.getIntArrayValue("EJBPKeyColumns");
    }
    
    public void setGenerateUUIDPKFieldID(int fieldID)
    {
    	m_uuidPKID = fieldID;
    }
    
    /**
     * Returns the stored field id, or -1 when none was set.
     */
    public int setGenerateUUIDPKFieldID()
    {
    	return m_uuidPKID;
    }
    
    public void setAutoIncField(String autoIncField)
    {
    	if(m_autoIncFields==null)
    		m_autoIncFields = new ArrayList();
    	
    	m_autoIncFields.add(autoIncField);
    }
    
    /**
     * Returns the live list, or null when no field was added.
     */
    public ArrayList getAutoIncField()
    {
    	return m_autoIncFields;
    }
 
    // returns the matching MethodInfo or null
    MethodInfo locateMethod(final int which, final Method method)
    {
        final HashMap	map = m_methodsList[which];
        
        if(null==map)
            return null;
                
        final String name = method.getName();
        final Object	obj = map.get(name);
        if(null==obj)
            return null;
        if(obj instanceof MethodInfo)
        {
        	if(((MethodInfo)obj).match(method))
        		return (MethodInfo)obj;
        	else
        		return null;
        }
        else
        {
        	final ArrayList list = (ArrayList)obj;
        	for(int i=0; i< list.size(); i++)
        	{
        		final MethodInfo info = (MethodInfo)list.get(i);
        		if( info.match(method))
        			return info;
        	}
        	return null;
        }	
    }
    
	/**
	 * Null when the interfaces had no remove method of that kind.
	 */
	public EJBMethodInfo getRemoveMethod(final int which)
	{
	    return m_removes[which];
	}

    // returns a collection of MethodInfo or ArrayList
    Collection getMethods(final int which)
    {
        final HashMap   map = m_methodsList[which];
        
        if(map==null)
            return null;
        else
            return(map.values());
    }

    /**
     * Flattens the mixed values into one new list. The order follows HashMap iteration, not
     * declaration order. It returns null rather than an empty list for a category that was never
     * filled.
     */
    ArrayList  getMethodList(final int which)
    {
        final Collection collection = getMethods(which);
        if(null==collection)
            return null;

        final ArrayList	list = new ArrayList();
        final Iterator iter = collection.iterator();
        while(iter.hasNext())
        {
        	final Object	obj = iter.next();
            if(obj instanceof MethodInfo)
                list.add(obj);
            else
            {
                final ArrayList l = (ArrayList)obj;

                for(int i=0; i< l.size(); i++)
                	list.add(l.get(i));
            }
        }
        return list;
    }
    
 	/**
 	 * Looks in the eight public categories only, not the remove slots. A single entry is added
 	 * only if it is an EJBMethodInfo, and a list is added whole. Returns null instead of an empty
 	 * list when nothing is found.
 	 */
 	public ArrayList getPublicMethodInfoListByName(final String strName)
	{
	    final ArrayList arrayMethodInfo = new ArrayList();
	    for (int ii = 0; ii < C_PUBLIC_METHODS_MAX; ii ++)
	    {
            final HashMap	map = m_methodsList[ii];
            if(null!=map)
            {
                final Object   obj = map.get(strName);
                
                if(null==obj)
                    continue;
                if(obj instanceof EJBMethodInfo)
                	arrayMethodInfo.add(obj);
                else
                	arrayMethodInfo.addAll((ArrayList)obj);
            }
		}
        if(0==arrayMethodInfo.size())
            return null;

		return(arrayMethodInfo);
	}
    
	/**
	 * Collects every public entry and remove slot whose EJBMethodInfo.match accepts the name,
	 * parameters and interface; the result is empty, never null, when nothing matches.
	 */
	List getPublicMethodInfos(final String name, final String[] params, final String iface)
	{
        final ArrayList	methodInfos = new ArrayList();
        HashMap map;
		for(int i=0; i < C_PUBLIC_METHODS_MAX; i++)
		{
            map = m_methodsList[i];
            if(null!=map)
            {
                final Object obj = map.get(name);
                if(obj==null)
                    continue;
                
                if(obj instanceof EJBMethodInfo)
                {
                	if(((EJBMethodInfo)obj).match(name, params, iface) )
                		methodInfos.add(obj);
                }
                else
                {
                	final ArrayList	list = (ArrayList)obj;
                	for(int j=0; j< list.size(); j++)
	                {
	                	final EJBMethodInfo  minfo = (EJBMethodInfo)list.get(j);
                		if(minfo.match(name, params, iface) )
                			methodInfos.add(minfo);
	                }
        		}
     		}
  		}
  		for(int i=0; i < C_MAX_REMOVE; i++)
  		{
            final EJBMethodInfo  minfo = m_removes[i];
            if(null!=minfo)
            {
                if(minfo.match(name, params, iface) )
                    methodInfos.add(minfo);
            }
        }
        
		return(methodInfos);
	}

	/**
	 * Same scan as the overload above, filtered by interface alone, so it returns every public and
	 * remove method that belongs to that interface.
	 */
	List getPublicMethodInfos(final String iface)
	{
        final ArrayList	methodInfos = new ArrayList();
        HashMap map;
		for(int i=0; i < C_PUBLIC_METHODS_MAX; i++)
		{
            map = m_methodsList[i];
            
            if(null!=map)
            {
                final Iterator   iter = map.values().iterator();
                while(iter.hasNext())
                {
                	final Object obj = iter.next();
                	
                    if(obj instanceof EJBMethodInfo)
                    {
                    	if(((EJBMethodInfo)obj).match(iface))
                    		methodInfos.add(obj);
                    }
                    else
                    {
                    	final ArrayList	list = (ArrayList)obj;
                    	for(int j=0; j< list.size(); j++)
		                {
		                	final EJBMethodInfo  minfo = (EJBMethodInfo)list.get(j);
	                		if(minfo.match(iface) )
	                			methodInfos.add(minfo);
     					}
         			}
     			}
    		}
 		}
 		
  		for(int i=0; i < C_MAX_REMOVE; i++)
  		{
            final EJBMethodInfo  minfo = m_removes[i];
            if(null!=minfo)
            {
                if(minfo.match(iface) )
                    methodInfos.add(minfo);
            }
        }

		return(methodInfos);
	}
    
	/**
	 * Checks the remove slots in slot order and returns the first one whose name and parameters
	 * match.
	 */
	public EJBMethodInfo getRemoveMethodInfoByNameParams(final String strName, final String[] strsParams)
	{
		for (int ii = 0; ii < C_MAX_REMOVE; ii ++)
		{
		    final EJBMethodInfo minfo = m_removes[ii];
		    if(null!=minfo)
		    {
		        if ( minfo.match(strName, strsParams) )
			        return minfo;
		    }
		}

		return (EJBMethodInfo)null;
	}
    
    /**
     * Remote finders are tried first, so when both homes declare a match the remote entry is
     * returned.
     */
    QueryMethodInfo	getFindByPKMethod(final String pktype)
    {
        // try both the local finder and remote finders.
        QueryMethodInfo  info = getFindByPKMethod(C_REMOTE_FINDER_METHODS, pktype);
        if(null!=info)
            return info;
        
        info = getFindByPKMethod(C_LOCAL_FINDER_METHODS, pktype);
        return info;
    }

    /**
     * A lone findByPrimaryKey entry is returned without checking its parameter. With overloads,
     * the first one whose single parameter type string equals pktype is chosen.
     */
    private QueryMethodInfo	getFindByPKMethod(final int which, final String pktype)
    {
        final HashMap	map = m_methodsList[which];
        if(null==map)
            return null;

        Object obj;
        final String	name = "findByPrimaryKey";
            
        obj = map.get(name);
        if(obj instanceof QueryMethodInfo)
            return (QueryMethodInfo)obj;
            
        final ArrayList list = (ArrayList)obj;
        final int   size = list.size();
        for(int i=0; i< size; i++)
        {
        	final QueryMethodInfo	info = (QueryMethodInfo)list.get(i);
            final String[] paramTypes = info.getParameterTypeList(); 
            if(1 == paramTypes.length)
            {
                if(pktype.equals(paramTypes[0]))
                    return info;
            }
        }
        
        return null;
    }

	/**
	 * Prints each entry of one category through MethodInfo.dump, expanding lists; does nothing for
	 * an empty category.
	 */
	void dumpMethodsList(final int which)
	{
		final Collection collection = getMethods(which);
        if(collection==null )
            return;
        
		final Iterator iter = collection.iterator();
		while(iter.hasNext())
		{
		    final Object obj = iter.next();
		    if(obj instanceof MethodInfo)
               ((MethodInfo)obj).dump();
            else
            {
            	final ArrayList l = (ArrayList)obj;
                final int	size = l.size();
                for(int i=0; i< size; i++)
                    ((MethodInfo)l.get(i)).dump();
            }
		}
	}

    // Look through both remote and local methods.
    public Collection getMergedFinerMethods()
    {
		final HashMap	map1 = m_methodsList[C_LOCAL_FINDER_METHODS];
        final HashMap	map2 = m_methodsList[C_REMOTE_FINDER_METHODS];

        if(map1 ==null && map2==null)
        {
            return null;
        }
        else if(map1==null)
            return methodsMapToList(map2);
        else if(map2==null)
            return methodsMapToList(map1);
            
        HashMap			map = map1;
        Iterator		iter = null;
            
        // merge the smaller map into the larger one
        if(map1.size() < map2.size())
        {
            map = map2;
			iter = methodsMapToList(map1).iterator();
        }
        else
        {
			iter = methodsMapToList(map2).iterator();
        }

        final ArrayList	list = methodsMapToList(map);
            
        // looping over the entries of the smaller map.
        while(iter.hasNext())
        {
			final QueryMethodInfo	info = (QueryMethodInfo)iter.next();
            final Object obj = map.get(info.getMethodName());
            if(obj==null)
                list.add(info);
            else if(obj instanceof QueryMethodInfo)
            {
                // if its not the same method, then add it
                if(!info.equals((QueryMethodInfo)obj))
                    list.add(info);
            }
            else
            {
            	final ArrayList	l = (ArrayList)obj;
                boolean	addit = true;
                for(int i=0; i< l.size(); i++)
                {
                    if(info.equals((QueryMethodInfo)l.get(i)))
                    {
                        addit = false;
                        break;
                    }
                }
                if(addit)
                    list.add(info);
            }
        }
        
        return list;
    }

    /**
     * Flattens a finder or select map into a new list; any value that is not a QueryMethodInfo is
     * treated as an ArrayList of them.
     */
    private ArrayList   methodsMapToList(final HashMap	map)
    {
        final ArrayList	list = new ArrayList();
        final Iterator iter = map.values().iterator();
        
        while(iter.hasNext())
        {
        	final Object	obj = iter.next();
            if(obj instanceof QueryMethodInfo)
				list.add(obj);
            else
            {
                final ArrayList l = (ArrayList)obj;
                
				for(int i=0; i< l.size(); i++)
					list.add(l.get(i));
			}
        }
        
        return list;
    }

    /**
     * The first entry for a key is stored directly. The second turns the value into an ArrayList
     * holding both, and later ones are appended. Example: create() then create(String) leave
     * "create" mapped to [create(), create(String)]. Duplicate signatures are not detected.
     */
    private void   addMethod(final int which, final MethodInfo method, final String name)
    {
        HashMap	map = m_methodsList[which];
        
        if(map==null)
        {
            map = new HashMap();
            m_methodsList[which] = map;
        }
        
        final Object   obj = map.get(name);
        if(obj==null)
            map.put(name, method);
        else
        {
            ArrayList list = null;
            
            if(obj instanceof MethodInfo)
            {
                list = new ArrayList();
                list.add(obj);
                map.put(name, list);
            }
            else
                list = (ArrayList)obj;
                
            list.add(method);
        }
    }

    /**
     * Keys the entry by its method name; CMP and CMR entries use the three-argument form to key by
     * field name.
     */
    private void   addMethod(final int which, final MethodInfo method)
    {
        addMethod(which, method, method.getMethodName());
    }
	
	// *****************************************************************************************
    // Let's create the methods list for the specific interface and find methods as well!!
    // *****************************************************************************************
	public void resolveRemoteHomeMethods(final Method[] methods, final ArrayList queryList) throws AgoDeploymentException
	{
	    // The CMP version decides how finders are resolved and whether extra home methods are
	    // allowed.
	    if(isCMPVersion1x())
	        resolve11RemoteHomeMethods(methods, queryList);
        else
            resolve20RemoteHomeMethods(methods, queryList);
    }
    
	/**
	 * 1.x rules: create* methods go to the remote create map. remove taking exactly one Handle or
	 * Object goes to its remove slot, and find* methods become finders. Any other method not
	 * declared in a javax.ejb type is rejected with BAD_METHOD_ERR, because this path has no
	 * category for home business methods.
	 */
	private void resolve11RemoteHomeMethods(final Method[] methods, final ArrayList queryList) throws AgoDeploymentException
	{
        final int	size = methods.length;
        for(int i=0; i< size; i++)
        {
			final Method	method = methods[i];
            final String	name = method.getName();

			if(name.startsWith("create"))
				addMethod(C_REMOTE_CREATE_METHODS, new EJBMethodInfo(method, "Home"));
            else
            {
                // A remove with any other signature falls through to the find and ignore checks
                // below.
                if(name.equals("remove"))
                {
                    final Class params[] = method.getParameterTypes();
                    if(params.length==1)
                    {
                    	final String paramName = params[0].getName();
                    	final EJBMethodInfo methodInfo = new EJBMethodInfo(method, "Home");
                    	
					    if(paramName.equals("javax.ejb.Handle"))
                        {   // yes, its HomeHandle
					        // Both the HomeHandle and the primary key variant of remove skip the
					        // remaining checks with continue, so neither is also stored as a home
					        // method.
					        m_removes[C_HOME_REMOVE_HANDLE] = methodInfo;
                            continue;
                        }
                        if(paramName.equals("java.lang.Object"))
                        {
                            m_removes[C_REMOTE_REMOVE_PK] = methodInfo;
                            continue;
                        }
                    }
                }

                if(name.startsWith("find"))
                {
                    final Query11MethodInfo	info = getQuery11MethodInfo(method, queryList);
                
                    addMethod(C_REMOTE_FINDER_METHODS, info);
                }
                else if(!shouldBeIgnored(method))
                {	// generate an error
				    DeployEJBUtil.throwDeploymentEx(EJBResources.BAD_METHOD_ERR, name, null, m_displayName);
                }
            }
        }	
    }
    
	/**
	 * Same sorting as the 1.x path, except that finders are resolved through getQueryMethodInfo,
	 * and other methods not declared in a javax.ejb type are kept as remote home methods instead
	 * of being rejected.
	 */
	public void resolve20RemoteHomeMethods(final Method[] methods, final ArrayList queryList) throws AgoDeploymentException
	{
        final int	size = methods.length;
        for(int i=0; i< size; i++)
        {
			final Method	method = methods[i];
            final String	name = method.getName();

			if(name.startsWith("create"))
				addMethod(C_REMOTE_CREATE_METHODS, new EJBMethodInfo(method, "Home"));
            else
            {
                if(name.equals("remove"))
                {
                    final Class params[] = method.getParameterTypes();
                    if(params.length==1)
                    {
                    	final String paramName = params[0].getName();
                    	final EJBMethodInfo methodInfo = new EJBMethodInfo(method, "Home");
                    	
					    if(paramName.equals("javax.ejb.Handle"))
                        {   // yes, its HomeHandle
					        m_removes[C_HOME_REMOVE_HANDLE] = methodInfo;
                            continue;
                        }
                        if(paramName.equals("java.lang.Object"))
                        {
                            m_removes[C_REMOTE_REMOVE_PK] = methodInfo;
                            continue;
                        }
                    }
                }

                if(name.startsWith("find"))
                {
                    final QueryMethodInfo   info = getQueryMethodInfo(method, queryList);
                    if(null!=info)
					    addMethod(C_REMOTE_FINDER_METHODS, info);
                }
                else if(!shouldBeIgnored(method))
				    addMethod(C_REMOTE_HOME_METHODS, new EJBMethodInfo(method, "Home"));
            }
        }	
    }
	
	/**
	 * Beans without container-managed persistence, and findByPrimaryKey, need no query. Any other
	 * finder or select is paired with descriptor QueryInfo entries that match its name and
	 * parameter type strings. When several match, the first whose method intf is 0 is used; for
	 * example, two findByName(String) queries with intf 0 and 1 resolve to the first. NO_QUERY_ERR
	 * is reported when the list is null, nothing matches, or no match has intf 0.
	 */
	private QueryMethodInfo getQueryMethodInfo(final Method method, final ArrayList queryList) throws AgoDeploymentException
	{
		if(!isContainerManaged())
			return new QueryMethodInfo(method, false, null);

		final MethodInfo	tmpinfo = new MethodInfo(method);
		final ArrayList	resultList = new ArrayList();
		final String	name = tmpinfo.getMethodName();
        
        if(name.equals("findByPrimaryKey"))
			return new QueryMethodInfo(method, false, null);

		// if the query list is null, generates an error
		if(null==queryList)
			DeployEJBUtil.throwDeploymentEx(EJBResources.NO_QUERY_ERR, name, null, m_displayName);

        for(int j=0; j< queryList.size(); j++)
        {
			final QueryInfo	qinfo = (QueryInfo)queryList.get(j);
           
		    if(name.equals(qinfo.getMethodName()))
		    {
		        // parameter equal?
				final String	qParams[] = qinfo.getParameterTypeList();
				final String	mParams[] = tmpinfo.getParameterTypeList();
                
                // The parameter types in both lists have been translated to strings of classnames.
                if(Misc.equals(qParams, mParams))
                    resultList.add(qinfo);
		    }
		}
        
        QueryInfo   resultInfo = null;
        final int   matches = resultList.size();
        // The empty statement leaves resultInfo null, so the check below reports the missing
        // query.
        if(matches == 0)
            ;
        else if(matches ==1)
            resultInfo = (QueryInfo)resultList.get(0);
        else
        {
            // select the one that is not defining method intf.
            for(int j=0; j<matches; j++)
            {
                final int intf = ((QueryInfo)resultList.get(j)).getMethodIntf();
                
                if(0== intf)
                {
                    resultInfo = (QueryInfo)resultList.get(j);
                    break;
                }
            }
        }
        
		if(null == resultInfo)
			DeployEJBUtil.throwDeploymentEx(EJBResources.NO_QUERY_ERR, name, null, m_displayName);


	    return new QueryMethodInfo(method, resultInfo.getLocal(), resultInfo.getEJBQL());
	}
    
	/**
	 * 1.x counterpart of getQueryMethodInfo. The first descriptor entry whose name and parameters
	 * match wins, with no intf tie-break. It becomes an EJB-QL query or a where clause with its
	 * parameter order, depending on usesEJBQL. Unlike the 2.x path, a null query list is not
	 * reported at once; the error is raised only after nothing matches.
	 */
	private Query11MethodInfo getQuery11MethodInfo(final Method method, final ArrayList queryList) throws AgoDeploymentException
	{
		if(!isContainerManaged())
			return new Query11MethodInfo(method, null, null);

		final MethodInfo	tmpinfo = new MethodInfo(method);
		final String	name = tmpinfo.getMethodName();
        
        if(name.equals("findByPrimaryKey"))
			return new Query11MethodInfo(method, null);

        if(null!=queryList)
        {
            for(int j=0; j< queryList.size(); j++)
            {
				final Query11Info	qinfo = (Query11Info)queryList.get(j);
               
		        if(name.equals(qinfo.getMethodName()))
		        {
		            // parameter equal?
				    final String	qParams[] = qinfo.getParameterTypeList();
				    final String	mParams[] = tmpinfo.getParameterTypeList();
                    
                    // The parameter types in both lists have been translated to strings of classnames.
                    if(arrayEquals(qParams, mParams))
                    {
                        if(qinfo.usesEJBQL())
                            return new Query11MethodInfo(method, qinfo.getEJBQL());
                        else
                            return new Query11MethodInfo(method, qinfo.getWhereClause(), qinfo.getParamOrders());
                    }
                }
		    }
        }
        
		// Reached only when nothing matched; the return below follows the error report.
		DeployEJBUtil.throwDeploymentEx(EJBResources.NO_QUERY_ERR, name, null, m_displayName);
        
		return null;
    }


    /**
     * Null and zero-length arrays are treated as equal: a=null with b={} gives true, a=null with
     * b={"int"} gives false. Two non-empty arrays are compared by Misc.equals.
     */
    private boolean arrayEquals(final String a[], final String b[])
    {
        if(null==a)
        {
            if(null==b)
                return true;            // both null
            else if(b.length==0)
                return true;            // both null or length 0.
            else
                return false;
        }
        
        if(null==b)
        {
            if(0==a.length)
                return true;
            else
                return false;
        }
        else
            return Misc.equals(a, b);
    }	
        
	/**
	 * No split by CMP version here. Only remove(Object) fills a remove slot, since a local home
	 * has no handle variant. A finder that resolves is stored and skipped with continue. All other
	 * methods not declared in a javax.ejb type become local home methods.
	 */
	public void resolveLocalHomeMethods(final Method[] methods, final ArrayList queryList) throws AgoDeploymentException
	{
        final int	size = methods.length;
        for(int i=0; i< size; i++)
        {
			final Method	method = methods[i];
            final String	name = method.getName();

			if(name.startsWith("create"))
				addMethod(C_LOCAL_CREATE_METHODS, new EJBMethodInfo(method, "LocalHome"));
            else
            {
                if(name.equals("remove"))
                {
                    final Class params[] = method.getParameterTypes();
                    if(params.length==1 && params[0].getName().equals("java.lang.Object"))
                    {
                        m_removes[C_LOCAL_REMOVE_PK] = new EJBMethodInfo(method, "LocalHome");
                        continue;
                    }
                }

                if(name.startsWith("find"))
                {
                    final QueryMethodInfo   info = getQueryMethodInfo(method, queryList);
                    if(null!=info)
                    {
					    addMethod(C_LOCAL_FINDER_METHODS, info);
                        continue;
                    }
                }

                if(!shouldBeIgnored(method))
				    addMethod(C_LOCAL_HOME_METHODS, new EJBMethodInfo(method, "LocalHome"));
            }
        }	
    }


	/**
	 * Only the no-argument remove fills the component remove slot. Other methods declared in
	 * javax.ejb types are skipped, and everything else is a remote business method.
	 */
	public void resolveRemoteComponentMethods(final Method[] methods)
	{
        final int	size = methods.length;
        for(int i=0; i< size; i++)
        {
			final Method	method = methods[i];
            final String	name = method.getName();

			if(name.equals("remove") && method.getParameterTypes().length==0)
                m_removes[C_REMOTE_COMPONENT_REMOVE] = new EJBMethodInfo(method, "Remote");
            else if(!shouldBeIgnored(method))
				addMethod(C_REMOTE_BUSINESS_METHODS, new EJBMethodInfo(method, "Remote"));
        }	
    }

	/**
	 * Local counterpart of resolveRemoteComponentMethods; entries are tagged "Local" and stored in
	 * the local categories.
	 */
	public void resolveLocalComponentMethods(final Method[] methods)
	{
        final int	size = methods.length;
        for(int i=0; i< size; i++)
        {
			final Method	method = methods[i];
            final String	name = method.getName();

			if(name.equals("remove") && method.getParameterTypes().length==0)
                m_removes[C_LOCAL_COMPONENT_REMOVE] = new EJBMethodInfo(method, "Local");
            else if(!shouldBeIgnored(method))
				addMethod(C_LOCAL_BUSINESS_METHODS, new EJBMethodInfo(method, "Local"));
        }	
    }
 
    /**
     * Returns null for a callback the bean class did not define.
     */
    MethodInfo	getLifeCycleMethod(final int which)
    {
        return m_lcMethods[which];
    }

    /**
     * Lifecycle callbacks are matched by name prefix, so when several methods share a prefix the
     * last one in the array takes the slot. ejbCreate* methods fill the create map. Other methods
     * only attach their exceptions to a matching remote business entry, since 1.x has no local
     * interfaces.
     */
    public void resolve11BeanMethods(final Method[] methods, final HashSet cmpFields, final Field[] fields) throws AgoDeploymentException
    {
        if(null==m_lcMethods)
            m_lcMethods = new MethodInfo[C_MAX_LC_METHODS];

        final int	size = methods.length;
        for(int i=0; i< size; i++)
        {
			final Method	method = methods[i];
            final String	name = method.getName();
            
        	if(name.startsWith("ejbLoad"))
                m_lcMethods[C_LC_EJBLOAD] = new MethodInfo(method);
			else if(name.startsWith("ejbStore"))
                m_lcMethods[C_LC_EJBSTORE] = new MethodInfo(method);
			else if(name.startsWith("ejbRemove"))
                m_lcMethods[C_LC_EJBREMOVE] = new MethodInfo(method);
			else if(name.startsWith("setEntityContext"))
                m_lcMethods[C_LC_SETCONTEXT] = new MethodInfo(method);
			else if(name.startsWith("unsetEntityContext"))
                m_lcMethods[C_LC_UNSETCONTEXT] = new MethodInfo(method);
			else if(name.startsWith("ejbCreate"))
                addMethod(C_EJBCREATE_METHODS, new EJBCreateMethodInfo(method));
            else
            {   // if it is a remote business method
                final MethodInfo	info = locateMethod(C_REMOTE_BUSINESS_METHODS, method);
                if(null!=info)
                    info.setCatchExceptions(method);
            }
		}
        
        // check the post create methods
        for(int i=0; i< size; i++)
        {
            final Method    method = methods[i];
            final String    name = method.getName();
            
            if(name.startsWith("ejbPostCreate"))
                setPostCreateExceptions(method);
        }
                
        // look for cmp fields
        if(null!=cmpFields)
        {
            for(int i=0; i< fields.length; i++)
            {
                final String    fieldName = fields[i].getName();
                if(cmpFields.contains(fieldName))
                {
                    final CMPMethodInfo minfo   = new CMPMethodInfo(fields[i]);
                    addMethod(C_CMP_METHODS, minfo, minfo.getFieldName());
                }
            }
        }
    }

    /**
     * Derives the bean method name by replacing the leading "c": "create" gives "ejbCreate" and
     * "createByName" gives "ejbCreateByName". The parameter type strings must match exactly, or
     * METHOD_MISMATCH_ERR is reported.
     */
    EJBCreateMethodInfo getEJBCreateMethodInfo(final EJBMethodInfo create) throws AgoDeploymentException
    {
        final String	name = "ejbC"+create.getMethodName().substring(1);
        final String	params[] = create.getParameterTypeList();
        final EJBCreateMethodInfo info = (EJBCreateMethodInfo)locateMethod(m_methodsList[C_EJBCREATE_METHODS], name, params);
            
        if(null==info)
        {   // didn't find the ejbCreate method
            DeployEJBUtil.throwDeploymentEx(EJBResources.METHOD_MISMATCH_ERR, name, "ejbCreate", m_displayName);
        }

        return info;
    }

    /**
     * Dropping the first 8 characters of "ejbPostCreateFoo" leaves "reateFoo", which becomes
     * "ejbCreateFoo". The post-create exceptions are recorded on that create entry, and
     * METHOD_MISMATCH_ERR is reported when it does not exist.
     */
    private void setPostCreateExceptions(final Method postCreate) throws AgoDeploymentException
    {
        final String	name = "ejbC"+postCreate.getName().substring(8);
        final String	params[] = DeployEJBUtil.translateParameterTypes(postCreate.getParameterTypes());
        final EJBCreateMethodInfo	info = (EJBCreateMethodInfo)locateMethod(m_methodsList[C_EJBCREATE_METHODS], name, params);
        
        if(null==info)
        {   // didn't find the ejbCreate method
            DeployEJBUtil.throwDeploymentEx(EJBResources.METHOD_MISMATCH_ERR, name, "ejbPostCreate", m_displayName);
        }
        
        info.setPostCreateEx(postCreate);
    }

    /**
     * One bean method may implement both a remote and a local business method, so both categories
     * are checked and each match gets the exceptions.
     */
    private void setBusinessExceptions(final Method method)
    {   // if it is a remote business method (public methods)
        MethodInfo  info = locateMethod(C_REMOTE_BUSINESS_METHODS, method);
        if(null!=info)
            info.setCatchExceptions(method);

        // if it is a local business method
        info = locateMethod(C_LOCAL_BUSINESS_METHODS, method);
        if(null!=info)
            info.setCatchExceptions(method);
    }

    /**
     * Like the 1.x version, plus ejbSelect queries and abstract accessors. A get* method is a CMP
     * accessor when its field name is in cmpFields, otherwise a CMR accessor when it is a key of
     * cmrFields, otherwise a business method. Setters are not registered and only attach business
     * exceptions.
     */
    public void resolve20BeanMethods(final Method[] methods, final HashSet cmpFields, final HashMap cmrFields, final ArrayList queryList) throws AgoDeploymentException
    {
        if(null==m_lcMethods)
            m_lcMethods = new MethodInfo[C_MAX_LC_METHODS];

        final int	size = methods.length;
        for(int i=0; i< size; i++)
        {
			final Method	method = methods[i];
            final String	name = method.getName();

			if(name.startsWith("ejbLoad"))
                m_lcMethods[C_LC_EJBLOAD] = new MethodInfo(method);
			else if(name.startsWith("ejbStore"))
                m_lcMethods[C_LC_EJBSTORE] = new MethodInfo(method);
			else if(name.startsWith("ejbRemove"))
                m_lcMethods[C_LC_EJBREMOVE] = new MethodInfo(method);
			else if(name.startsWith("setEntityContext"))
                m_lcMethods[C_LC_SETCONTEXT] = new MethodInfo(method);
			else if(name.startsWith("unsetEntityContext"))
                m_lcMethods[C_LC_UNSETCONTEXT] = new MethodInfo(method);
			else if(name.startsWith("ejbCreate"))
                addMethod(C_EJBCREATE_METHODS, new EJBCreateMethodInfo(method));
			else if(name.startsWith("ejbSelect"))
			{
			    final QueryMethodInfo    info = getQueryMethodInfo(method, queryList);
			    if(null!=info)
			        addMethod(C_EJBSELECT_METHODS, info);
			}
			else if(name.startsWith("get"))
			{
			    // Lower-cases the fourth character: "getFirstName" gives "firstName".
			    final String	fieldName = new StringBuffer().append(name.substring(3, 4).toLowerCase()).append(name.substring(4)).toString();
			    if(cmpFields!=null && cmpFields.contains(fieldName))
			    {
					final CMPMethodInfo  minfo = new CMPMethodInfo(method);
	
					addMethod(C_CMP_METHODS, minfo, minfo.getFieldName());
				}
			    else if(cmrFields!=null && cmrFields.containsKey(fieldName))
			    {
			        final AgMetaData	meta = (AgMetaData)cmrFields.get(fieldName);
			        // Both values read -1 when the relation metadata does not define them.
			        final int	multiplicity = meta.getIntValue("EJBRelationMultiplicity", -1);
			        final int	orderNo = meta.getIntValue("EJBRelationOrderNo", -1);
			        
				    final CMRMethodInfo  minfo = new CMRMethodInfo(method, orderNo, multiplicity);
    
					addMethod(C_CMR_METHODS, minfo, minfo.getFieldName());
	            }
			    else // a business method whose name starts with get
			        setBusinessExceptions(method);
			}
            else
                setBusinessExceptions(method);
        }
                
        // check the post create methods
        for(int i=0; i< size; i++)
        {
            final Method    method = methods[i];
            final String    name = method.getName();
            
            if(name.startsWith("ejbPostCreate"))
                setPostCreateExceptions(method);
        }
    }

    /**
     * -1 until assignIds has run.
     */
    public int getMethodCount()
    {
        return m_methodCount;
    }

    /**
     * Must follow every resolve call, since only entries already stored get an id.
     */
    public void assignIds()
    {
        assignMethodIds();
        assignSQLIds();
    }
        
    /**
     * Remove slots are numbered first in slot order, then categories 0 to 7; within a category,
     * order follows HashMap iteration. Example: with only the home handle remove and the remote
     * primary key remove present, they get 0 and 1 and the first local create gets 2. The final
     * value, one past the last id, becomes m_methodCount.
     */
    private void assignMethodIds()
    {
        int	methodId = 0;
        EJBMethodInfo	info;
        
        for(int i=0; i< C_MAX_REMOVE; i++)
        {
            info = m_removes[i];
            if(info != null)
                info.setMethodId(methodId++);
        }
        for(int i=0; i< C_PUBLIC_METHODS_MAX; i++)
            methodId = assignIdForOneType(i, methodId);
        m_methodCount = methodId;
    }

    private void assignSQLIds()
    {
    	// Local finders, then remote finders, then ejbSelect methods are numbered in one sequence;
    	// 2, 1 and 1 entries would receive 5 to 6, 7 and 8.
    	int	SQLId = 5;			// assign the impl to start from 5.
        
        SQLId = assignSQLIdForOneType(C_LOCAL_FINDER_METHODS, SQLId);
        SQLId = assignSQLIdForOneType(C_REMOTE_FINDER_METHODS, SQLId);
        SQLId = assignSQLIdForOneType(C_EJBSELECT_METHODS, SQLId);
    }
    
	/**
	 * Every entry in the given category is cast to QueryMethodInfo and gets the next id; the value
	 * returned is the next unused id.
	 */
	private int assignSQLIdForOneType(final int which, int sqlId)
	{
		final HashMap map = m_methodsList[which];
        if(map==null)
            return sqlId;
            
		final Iterator iter =  map.values().iterator();
        while(iter.hasNext())
        {
            final Object obj = iter.next();
            if(obj instanceof MethodInfo)
                 ((QueryMethodInfo)obj).setSQLID(sqlId++);
            else
            {
            	final ArrayList list = (ArrayList)obj;
                
                for(int i=0; i< list.size(); i++)
                     ((QueryMethodInfo)list.get(i)).setSQLID(sqlId++);
				 }
		}
		return sqlId;
	}
    
	/**
	 * Every entry in a public category, finders included, is cast to EJBMethodInfo here; the value
	 * returned is the next unused id.
	 */
	private int assignIdForOneType(final int which, int methodId)
	{
		final HashMap map = m_methodsList[which];
        if(map==null)
            return methodId;
            
		final Iterator iter =  map.values().iterator();
        while(iter.hasNext())
        {
            final Object obj = iter.next();
            if(obj instanceof MethodInfo)
                 ((EJBMethodInfo)obj).setMethodId(methodId++);
            else
            {
            	final ArrayList	list = (ArrayList)obj;
                
                for(int i=0; i< list.size(); i++)
                     ((EJBMethodInfo)list.get(i)).setMethodId(methodId++);
				 }
		}
		return methodId;
	}

    /**
     * A message-driven bean accepts only NotSupported or Required on onMessage or "*". The
     * converted code (1 or 3) is stored once on the bean metadata rather than on a method entry.
     */
    void setMDBTxnAttribute(final Element elMethod, final String ddTransAttr) throws AgoDeploymentException
    {
        final String    methodName = elMethod.getChildTextTrim("method-name");
        
        // only handle NotSupported and Required
        if(!"NotSupported".equals(ddTransAttr) &&
		   !"Required".equals(ddTransAttr))
		{ // generates an error
			DeployEJBUtil.throwDeploymentEx(EJBResources.BAD_TRANS_ATTRIBUTE, ddTransAttr, methodName, m_displayName);
		}

        if(null==methodName || (!methodName.equals("onMessage") && !methodName.equals("*")))
        {   // generate an error
            DeployEJBUtil.throwDeploymentEx(EJBResources.BAD_METHOD_ERR, methodName, null, m_displayName);
        }

        final int transAttr = convertTransactionAttribute(ddTransAttr);
        m_metadata.setValue("EJBTransactionAttr", transAttr);
    }
    
    /**
     * Reaches the public categories and remove slots only; lifecycle, create, select, CMP and CMR
     * entries keep their own attributes.
     */
    public void    setTransactionAttributeAll(final int transAttr)
    {
		for(int i=0; i< C_PUBLIC_METHODS_MAX; i++)
		{
            final HashMap map = m_methodsList[i];
            if(map!=null)
            {
                final Iterator iter = map.values().iterator();
                while(iter.hasNext())
                {
                    final Object obj = iter.next();
                	if(obj instanceof EJBMethodInfo)
						((EJBMethodInfo)obj).setTransactionAttribute(transAttr); 
                    else
	                {
	                	final ArrayList list = (ArrayList)obj;
	                    
	                    for(int j=0; j< list.size(); j++)
							((EJBMethodInfo)list.get(j)).setTransactionAttribute(transAttr); 
			            }
         	    }
			}
        }
		for(int i=0; i< C_MAX_REMOVE; i++)
		{
            if(null != m_removes[i])
                m_removes[i].setTransactionAttribute(transAttr);
        }      
    }

    /**
     * Skips any method whose declaring class name starts with "javax.ejb.", which covers methods
     * inherited from the EJB framework interfaces.
     */
    private boolean shouldBeIgnored(final Method method)
    {
        final String	classname = method.getDeclaringClass().getName();
        
        return classname.startsWith("javax.ejb.");
    }

    //------------------
    // user defined SQLs
    String   getUserDefinedSQL(final int which)
    {
        // Returns null for every index until a statement has been set.
        if(m_sqls==null)
            return null;
        else
            return m_sqls[which];
    }

	/**
	 * which must be one of the C_SQL_* indices.
	 */
	void setUserDefinedSQL(final int which, final String sql)
	{
		if(m_sqls==null)
			m_sqls = new String[C_SQL_MAX];
           
        m_sqls[which] = sql;
	}

    /**
     * Searches ejbSelect methods, then remote finders, then local finders, and only the first
     * match gets the statement; a finder declared on both homes is updated only in the remote map.
     * METHOD_MISMATCH_ERR is reported when none matches.
     */
    void setUserDefinedSQL(final String name, final String[] params, final String stmt) throws AgoDeploymentException
    {
        final HashMap			map = m_methodsList[C_EJBSELECT_METHODS];
        QueryMethodInfo		info = (QueryMethodInfo)locateMethod(map, name, params);
        
        if(info!=null)
        {
            info.setUserDefinedSQL(stmt);
            return;
        }
        
        info = (QueryMethodInfo)locateMethod(m_methodsList[C_REMOTE_FINDER_METHODS], name, params);
        if(info!=null)
        {
            info.setUserDefinedSQL(stmt);
            return;
        }
        
        info = (QueryMethodInfo)locateMethod(m_methodsList[C_LOCAL_FINDER_METHODS], name, params);
        if(info!=null)
            info.setUserDefinedSQL(stmt);
        else
			DeployEJBUtil.throwDeploymentEx(EJBResources.METHOD_MISMATCH_ERR, name, "finder/ejbSelect", m_displayName);
    }

    /**
     * A null or empty params matches only an entry with no parameters; otherwise the type strings
     * are compared with Misc.equals. Among overloads, the first match in list order wins. Callers
     * cast the result to the subtype they stored.
     */
    private EJBMethodInfo locateMethod(final HashMap map, final String name, final String[] params)
    {
        if(null==map)
            return null;
        
        final Object obj = map.get(name);
        if(obj!=null)
        {
            if(obj instanceof EJBMethodInfo)
            {
                final EJBMethodInfo	info = (EJBMethodInfo)obj;
                final String[] paramTypes = info.getParameterTypeList();
                
                if(params==null || 0==params.length)
                {
                    if(paramTypes==null || 0==paramTypes.length)
                        return info;
                }
                else
                {
                    if( Misc.equals(paramTypes, params) )
                        return info;
                }
            }
            else
            {
            	final ArrayList list = (ArrayList)obj;
                for(int i=0; i< list.size(); i++)
                {
                	final EJBMethodInfo	info = (EJBMethodInfo)list.get(i);
                    final String[] paramTypes = info.getParameterTypeList();
                
					if(params!=null && 0!=params.length)
	                {
						if( Misc.equals(paramTypes, params) )
	                        return info;
                	}
                    else if(paramTypes==null || 0==paramTypes.length)
                        return info;
                }
            }
        }
        
        return null;
    }
    
    /**
     * CMP entries are keyed by field name, so the lookup uses the field rather than the accessor
     * name.
     */
    CMPMethodInfo getCMPMethodInfo(final String cmpFieldName)
    {
        if(null==m_methodsList[C_CMP_METHODS])
            return null;
            
        return (CMPMethodInfo)m_methodsList[C_CMP_METHODS].get(cmpFieldName);
    }
    
    /**
     * Null when the field has no CMP entry.
     */
    String  getCMPReturnType(final String cmpFieldName)
    {
        final CMPMethodInfo	info = getCMPMethodInfo(cmpFieldName);
        
        if(null==info)
            return null;
        else
            return info.getReturnType();
    }

    /**
     * Comparison is case-sensitive: "RequiresNew" gives 4, null gives 7 and any unrecognised text
     * gives 0.
     */
    public static int convertTransactionAttribute(final String attr)
    {			
		if (attr==null)
			return 7;
		else if("NotSupported".equals(attr))
			return 1;
		else if("Supports".equals(attr))
			return 2;
		else if("Required".equals(attr))
			return 3;
		else if("RequiresNew".equals(attr))
			return 4;
		else if("Mandatory".equals(attr))
			return 5;
		else if("Never".equals(attr))
			return 6;
		else
		{
			return 0;
		}			
    }
 
	//for debugging only
	void dump()
	{
		// Prints the bean metadata through its debug dump.
		m_metadata.DEBUGDump();
	}
    
    /**
     * Each construction produces a fresh UUID; it is stored with setProperty rather than setValue.
     */
    private void generateRemoteHomeUUID(){
        // generate a new UUID for the remote home
        UUID homeUUID = UUID.generate();
        m_metadata.setProperty("EJBHomeUUID", homeUUID);
    }
}
