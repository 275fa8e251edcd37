package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoHTTPHelper;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rt.util.StringSort;
import com.syrorio.rts.adminapi.AgiAdmElementBase;
import com.syrorio.rts.adminapi.AgiAdmStatContainer;
import com.syrorio.rts.adminapi.AgiAdmStatElement;
import com.syrorio.rts.rtsutil.RtsUtilHelper;
import com.syrorio.rts.rtsutil.StatHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
*
* The AgiAdmStatContainer interface represents a statistics container that may also 
* contain sub-statistics containers.
* <BR>
* <BR><STRONG>NOTE:</STRONG> This class is created using the PvAdmStatElement class as its baseclass.
*/
class PvAdmStatContainer extends PvAdmStatElement implements AgiAdmStatContainer
{
	//--------------------------------------------
	// Constants - Strings
	//--------------------------------------------
	// RTS constants
	private static final String	ACTION_GETSTATCHILDREN	= "action=getStatChildren";
	private static final String	ACTION_GETCHILDSUBTYPES	= "action=getChildSubtypes";
	private static final String	PARAM_SUBTYPE			= "subtype";
	
	//--------------------------------------------
	// Private Variables
	//--------------------------------------------
	private String[]	m_childSubtypes;
	private boolean		m_bSubtypesDefined	= true;

	/** Constructs an PvAdmStatContainer. 
     *  @param name				The user-friendly name for this container.
     *  @param type				The type for this container.
     *  @param path				The full path for this container.
	 *  @exception MalformedURLException if anything is wrong with the URL.
     */    
	PvAdmStatContainer(String name, String type, String path)
		throws MalformedURLException
	{
		super(name, type, path);
	}

	// -------------------------------------------------------------------------
	// AgiAdmStatContainer Interface Methods
	// -------------------------------------------------------------------------
    /** Adding child nodes is not supported for statistics containers.
     *  @param elementId the name of the new child node.
     *  @param elementType identifies the type of element to be added to the container.
     *  @param elementInfo information needed for the creation of the new element.
     *  @exception AgoUnrecoverableSystemException always, since the operation is not supported.
     *  @exception AgoSecurityException if the caller is security principal doesn't have the 
     *  authorization to perform this function.
     */
   public void addChild(String elementId, String elementType, Hashtable elementInfo)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
			// Statistics elements cannot be added
			throw new AgoUnrecoverableSystemException("Not supported");
	}
	
	/** Returns the named child node as referenced by the specified type and the specified information.
	 *  @param elementId the name used to identify the child node.
     *  @param elementType the purpose of the child node.
     *  @param elementInfo information needed for an element query.
	 *  @exception AgoUnrecoverableSystemException if there was a problem retrieving the node.
     *  @exception AgoSecurityException if the security principal doesn't have the authorization 
     *  to perform this function.
     */
	public AgiAdmElementBase getChild(String elementId, String elementType, Hashtable elementInfo)
		throws	AgoUnrecoverableSystemException, AgoSecurityException
	{
		PvAdmStatElement retValue = null;

		// Name and type are both required; these checks run before any lookup so a missing
		// argument gives its own message.
		if (StringMisc.isEmpty(elementId))
		{
			throw new AgoApplicationException("Missing name");
		}
		if (StringMisc.isEmpty(elementType))
		{
			throw new AgoApplicationException("Missing type");
		}
			
		// Validate the child type
		String[] statChildTypes = StatHelper.lookupChildTypes(m_type);
		// Only types the stats tree allows under this container's own type may be requested.
		if (Misc.contains(statChildTypes, elementType) == false)
		{
			throw new AgoApplicationException("Invalid child type");
		}
		
		// The only name that is valid for a well known type is the type!
		boolean bWellKnown = StatHelper.isWellKnownType(elementType);
		// A well-known type has a single instance whose name equals its type, so asking for
		// "Threads" under any other name fails.
		if (bWellKnown && elementId.equals(elementType) == false)
		{
			throw new AgoApplicationException("Invalid name for the specified type.");
		}
			
		// If the child is a container, use that as the class, else use the class for the
		//	simple element.
		boolean bIsContainer = StatHelper.isContainer(elementType);
		// Joins the child name onto this container's path with exactly one slash, so a parent path
		// of "/a/" and of "/a" both give "/a/b" for child "b".
		String newPath = m_path.endsWith("/") ? m_path + elementId : m_path + "/" + elementId;

		try
		{
			// Building the child only forms its stats URL from the path; no server request is made
			// here, so a name that does not exist on the server is not detected.
			retValue = bIsContainer ? new PvAdmStatContainer(elementId, elementType, newPath)
							   		: new PvAdmStatElement(elementId, elementType, newPath);
		}
		catch(Exception t)
		{
			// If construction fails, handleException is passed true, and null is returned should
			// it not throw.
			PvAdmHelper.handleException(t, m_IC, PvrAdmResources.ERROR_CREATE_CHILD, true);
		}
		// Holds null only when construction failed and the handler returned.
		return retValue;
	}
    
	/** Returns an enumeration of all of this container's stat element children.
     *  @param sortType allows resulting children nodes to be sorted by name or unsorted.
     *  @exception AgoUnrecoverableSystemException if the enumeration couldn't 
     *  be fulfilled.
	 *  @exception AgoSecurityException if the caller is security principal doesn't have the 
     *  authorization to perform this function.
     */
	public Enumeration getChildren(int sortType)
			throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		return internalGetChildren(sortType, null);
	}

	/** Returns null if no subtypes are defined, else returns an array of strings
	* representing each a subtype that the user can use to create a child of this container.
	* @exception AgoUnrecoverableSystemException if there was a problem retrieving the array.  */
	public String[] getChildSubtypes()
			throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		// The subtypes are fetched from the server at most once: a non-null answer is cached in
		// m_childSubtypes, and a null answer clears m_bSubtypesDefined so later calls return null
		// without another request.
		if (m_bSubtypesDefined && m_childSubtypes == null)
		{
			try
			{
				URL url = AgoURLHelper.createAgHttpURL(m_statsURL.toString() + "?" + ACTION_GETCHILDSUBTYPES +	"&" + PARAM_PATH + "=" + AgoHTTPHelper.escape(m_path));
				// The reply is deserialized with this class's own loader, so the returned String[]
				// resolves against the classes loaded alongside this client.
				ClassLoader cl = Class.forName("com.syrorio.rts.adminclient.PvAdmStatContainer").getClassLoader();
				m_childSubtypes = (String[]) RtsUtilHelper.fromURLWithObject(url, cl);
				// If null, set flag to false indicating that we don't allow any subtyped children
				if (m_childSubtypes == null)
				{
					m_bSubtypesDefined = false;
				}
			}
			catch(Exception t)
			{
				PvAdmHelper.handleException(t, m_IC, PvrAdmResources.ERROR_GET_CHILD_SUBTYPES);
			}
		}
		return m_childSubtypes;
	}

	/** Returns an enumeration of all of this container's stat element children of the specified subtype.
     *  @param sortType allows resulting children nodes to be sorted by name or unsorted.
     *  @param subtype allows a filter of subtypes from which the returned elements must belong.
	 *  @exception AgoApplicationException if the subtype is invalid.
     *  @exception AgoUnrecoverableSystemException if the enumeration couldn't 
     *  be fulfilled.
	 *  @exception AgoSecurityException if the caller is security principal doesn't have the 
     *  authorization to perform this function.
     */
	public Enumeration getChildren(int sortType, String subtype)
			throws	AgoUnrecoverableSystemException, AgoSecurityException
	{
		// An empty or null subtype is rejected before any server request is made.
		if (StringMisc.isEmpty(subtype))
		{
			throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_EMPTY_ARG);
		}

		// Loads the subtype list lazily, so a filter can be checked even when getChildSubtypes was
		// never called directly.
		if (m_bSubtypesDefined && m_childSubtypes == null)
		{
			getChildSubtypes();
		}

		// A subtype is accepted only if the server listed it; when the server defined no subtypes,
		// every subtype is rejected.
		if (m_childSubtypes != null && Misc.contains(m_childSubtypes, subtype))
		{
			return internalGetChildren(sortType, subtype); 
		}
		else
		{
			throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_GET_CHILDREN_INVALID_SUBTYPE, subtype, null);
		}
	}

	// -------------------------------------------------------------------------
	// Description: Standard Object HashCode method
	// @return An int containing the HashCode for the object.
	// -------------------------------------------------------------------------
	public int hashCode()
	{
		// Hash and equality both rest on getUniqueName, so the two stay consistent.
		return getUniqueName().hashCode();
	}

	// -------------------------------------------------------------------------
	// Description: Compares this object to another.
	// -------------------------------------------------------------------------
	public boolean equals(Object obj)
	{
		boolean bValue = false;
		PvAdmStatContainer info;

		// Because the unique name begins with the runtime class name, a container never equals a
		// simple element with the same name, type and path.
		if (obj != null && obj instanceof PvAdmStatContainer)
		{
			info = (PvAdmStatContainer) obj;
			if (getUniqueName().equals(info.getUniqueName()))
			{
				bValue = true;
			}
		}
		return bValue;
	}

	/** Returns a human-readable description of this element node.
	*	@return human-readable description of this element node.
	*/
	public String toString()
	{
		// The hex hash comes from the unique name, not from object identity.
		String str = getClass().getName() + "@" + Integer.toHexString(hashCode()) + ": ";
		String args[] = new String[3];
		
		args[0] = m_name;
		args[1] = getTypeDesc(m_type);
		args[2] = m_path;
		str = str + m_IC.buildMessage(PvrAdmResources.STR_STAT_ELEMENT_SUMMARY, args);
		
		return str;
	}

	/** Returns the unique element name.
	 * @return the unique element name.  When adding elements to containers
	 * or comparing two elements for equality, the unique name is the determine
	 * attribute.
	 */
	public String	getUniqueName()
	{
    	// Example: name "Threads", type "Threads", path "/srv/Threads" gives
    	// "com.syrorio.rts.adminclient.PvAdmStatContainer: Threads:Threads:/srv/Threads".
    	String unique = getClass().getName() + ": ";

		unique += (m_name + ":" + m_type + ":" + m_path);
		return unique;
	}

	// -------------------------------------------------------------------------
	// Description: Private method that performs the work of all the public 
	// getChildren method.
	// @param int - The sort options.  Bit 1 requests sorting by name.
	// @param String - A sub type filter (may be null).
	// @return Enumeration - The enumeration of children
	// -------------------------------------------------------------------------
	private Enumeration internalGetChildren(int sortType, String filter)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		Vector vChildren = new Vector();
		String childType = null;
		String[] childNames;
		// Base path with a trailing slash, so each child path is this path plus the child name.
		String childParentPath = m_path.endsWith("/") ? m_path : m_path + "/";
        
		try
		{
			String strURL =	m_statsURL.toString() + "?" + ACTION_GETSTATCHILDREN + "&" 
							+ PARAM_PATH + "=" + AgoHTTPHelper.escape(m_path);
			// The subtype parameter is added only when filtering, so getChildren(int) asks for all
			// children.
			if (filter != null)
			{
				strURL += ("&" + PARAM_SUBTYPE + "=" + AgoHTTPHelper.escape(filter));
			}
			URL url = AgoURLHelper.createAgHttpURL(strURL);
			ClassLoader cl = Class.forName("com.syrorio.rts.adminclient.PvAdmStatContainer").getClassLoader();
			childNames = (String[]) RtsUtilHelper.fromURLWithObject(url, cl);

			if (childNames != null && childNames.length > 0)
			{
				// Bit 1 of sortType asks for the names to be sorted by name using the locale of
				// the current dialect; all other bits are ignored.
				if ((sortType & 1) != 0)
				{
					Locale la = AGC.codeToLocale(AGC.getDialectCode());
					StringSort srtr = new StringSort(la);
					srtr.sort(childNames, false);
				}

				// Extract the types...
				String[] childTypes = StatHelper.lookupChildTypes(m_type);
					
				for (int i=0; i<childNames.length; i++)
				{
					// Get the child_type if there is more than one option
					childType = (childTypes.length > 1) ? childNames[i] : childTypes[0];

					// Create the right type of element node...
					boolean bIsContainer = StatHelper.isContainer(childType);
					AgiAdmStatElement element = bIsContainer
						? new PvAdmStatContainer(childNames[i], childType, childParentPath + childNames[i])
						: new PvAdmStatElement(childNames[i], childType, childParentPath + childNames[i]);
					vChildren.addElement(element);
				}
			}
		} 
		catch (Exception t)
		{
			// On failure the handler is called and, if it returns, the children gathered so far
			// are still enumerated.
			PvAdmHelper.handleException(t, m_IC, PvrAdmResources.ERROR_GET_CHILDREN);
		}

		// Never null: an empty enumeration when the server returned no names.
		return vChildren.elements();
	}
 
	// -------------------------------------------------------------------------
	// Description: Set up the proper type value.
	// @param String - the type.
	// @return String - the type value for the argument.
	// -------------------------------------------------------------------------
	private String getTypeDesc(String objType)
	{
        // The default label from message 211 is used for any type not listed below.
        String type = m_IC.getString(PvrAdmResources.STR_UNKNOWN);
            
		if ("Cluster".equals(objType))
		{
			type = m_IC.getString(PvrAdmResources.STR_TYPE_STAT_CLUSTER);
		}
		else if ("Database".equals(objType))
		{
			type = m_IC.getString(PvrAdmResources.STR_TYPE_STAT_DATABASE);
		}
		else if ("Databases".equals(objType))
		{
			type = m_IC.getString(PvrAdmResources.STR_TYPE_STAT_DATABASES);
		}
		else if ("EJB".equals(objType))
		{
			type = m_IC.getString(PvrAdmResources.STR_TYPE_STAT_EJB);
		}
		else if ("EJB2".equals(objType))
		{
			type = m_IC.getString(PvrAdmResources.STR_TYPE_STAT_EJB2);
		}
		else if ("EjbJar".equals(objType))
		{
			type = m_IC.getString(PvrAdmResources.STR_TYPE_STAT_EJB_JAR);
		}
		else if ("Ejb2Jar".equals(objType))
		{
			type = m_IC.getString(PvrAdmResources.STR_TYPE_STAT_EJB2_JAR);
		}
		else if ("Objects".equals(objType))
		{
			type = m_IC.getString(PvrAdmResources.STR_TYPE_STAT_OBJECTS);
		}
		else if ("Server".equals(objType))
		{
			type = m_IC.getString(PvrAdmResources.STR_TYPE_STAT_SERVER);
		}
		else if ("Sessions".equals(objType))
		{
			type = m_IC.getString(PvrAdmResources.STR_TYPE_STAT_SESSIONS);
		}
		else if ("Threads".equals(objType))
		{
			type = m_IC.getString(PvrAdmResources.STR_TYPE_STAT_THREADS);
		}
		return type;
	}										
}
