package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoHTTPHelper;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rts.adminapi.AgiAdmStatElement;
import com.syrorio.rts.adminapi.AgoAdmStatInfo;
import com.syrorio.rts.rtsutil.RtsUtilHelper;
import com.syrorio.rts.rtsutil.StatHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
*
* The AgiAdmStatElement interface represents a statistics entity.
* 
*/
class PvAdmStatElement implements AgiAdmStatElement
{
	//--------------------------------------------
	// Constants - Strings
	//--------------------------------------------
	// RTS constants
	protected static final String STATS_LOCATION		= "SilverStream/Statistics";
	//
	protected static final String PARAM_PATH			= "path";
	
	//--------------------------------------------
	// Variables
	//--------------------------------------------
	// Describes the stats servlet URL
	protected URL		m_statsURL;
	// Describes the full path to this container's node
	protected String	m_path;
	// Describes the user-friendly name of this element
	protected String	m_name;
	// Describes the type of this element
	protected String	m_type;
	// Implementation of error resource manager
	protected AgoRsrcMgr	m_IC;

	//--------------------------------------------
	// Private Constants
	//--------------------------------------------
	private static final String	ACTION_GETALLSTATINFOS	= "action=getAllStatInfos";
	private static final String	ACTION_GETSTATINFOS		= "action=getStatInfos";
	
	//--------------------------------------------
	// Private Variables
	//--------------------------------------------
	// Cached statistics of this element
	private Vector		m_stats;	
	
	/** 
     * Constructs a PvAdmStatElement. 
     * @param name				 A String containing the name or identifier for this element.
     * @param type				 A String containing the (stats tree) type for this element.
     * @param path				 A String containing the full path for this element.
	 * @exception MalformedURLException if the URL is invalid.
     */
    PvAdmStatElement(String name, String type, String path)
		throws MalformedURLException
	{
		m_name = name;
		m_type = type;
		m_path = path;

        // splitPath yields at least two parts; when the second is present it takes precedence over
        // the first as the base for the server URL.
        String[] paths = StatHelper.splitPath(m_path);
		m_statsURL = (paths[1] != null) ? AgoURLHelper.createAgHttpURL(paths[1]) : AgoURLHelper.createAgHttpURL(paths[0]);
		// Every stats request from this element goes to the Statistics location relative to that
		// base URL.
		m_statsURL = AgoURLHelper.buildUrlWithRelative(m_statsURL, STATS_LOCATION);
		m_IC = PvrAdmResources.getIC();
	}

	// -------------------------------------------------------------------------
	// AgiAdmStatElement Interface Methods
	// -------------------------------------------------------------------------
	/** Deleting statistics elements is not supported; this always throws.
     *  @exception AgoUnrecoverableSystemException always, as an unsupported operation.
	 *  @exception AgoSecurityException if the security principal doesn't have the authorization 
     *  to perform this function.
     */
    public void	delete()
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		// Always throws, whatever the caller's authorization.
		throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_OPERATION_NOT_SUPPORTED, m_IC.getString(PvrAdmResources.UNSUPPORTED_DELETION), null);
	}
    
	/** Returns the name for the element.
	 * @return a String containing the name for the element. */    
    public String getElementName()
	{
		return m_name;
	}
 
    /** Returns the name for the element.
	 * @return a String containing the name for the element. */    
    public String getName()
	{
		return m_name;
	}
 
	/** Returns the type for the element.
	 * @return a String containing the type for the element. */  
	public String	getType()
	{
		return	m_type;
	}
   
	/** Returns the subtype for the element.
	 * @return a String containing the subtype for the element. 
	 * Doesn't apply to simple elements. will return null */
	public String	getSubtype()
	{
		// Simple elements have no subtype, so this is always null.
		return	null;
	}

	/** Returns the canonical path for the node's instance specified.
	 * @return a String containing the full canonical path for the specified instance. */
	public String	getPath()
	{
		return m_path;
	}

	/** Return the number of statistics tied to this element.
	 * @return the number of statistics tied to this element. */
	public int	getStatCount()
	{
		// Reports 0 until some statistics call has filled the cache, even if the server has
		// statistics.
		return m_stats == null ? 0 : m_stats.size();
	}

	/** Return all statistics tied to this element. 
	 * @return all statistics tied to this element. */
	public AgoAdmStatInfo[] getStatInfos()
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		AgoAdmStatInfo[] statInfos = null;

		try
		{
			// All statistics are fetched on first use and then cached; later calls never refresh
			// them, so values reflect the time of the first fetch.
			if (m_stats == null)
			{	
				m_stats = internalGetStatInfos();
			}
	    	// Still null when the server returned no array, so the caller gets null, not an empty
	    	// array.
	    	if (m_stats != null)
	    	{
				statInfos = new AgoAdmStatInfo[m_stats.size()];
				m_stats.copyInto(statInfos);
			}
		}
		catch (Exception t)
		{
			PvAdmHelper.handleException(t, m_IC, PvrAdmResources.ERROR_GET_AVAILABLE_STATS, m_path, null);
		}

		return statInfos;		
	}
	
	/** Return only the statistics specified, based upon the name of the statistic.
	 * @param statNames a String array of the stat names to request.
	 * @return the statistics tied to this element, based upon the specific names requested. */
	public AgoAdmStatInfo[] getStatInfos(String[] statNames)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		AgoAdmStatInfo[] statInfos = null;
			
		// A null or empty name list returns null without contacting the server.
		if (statNames != null && statNames.length > 0)
		{
			try
			{
				// Named requests always go to the server and neither read nor fill the cache.
				URL url = AgoURLHelper.createAgHttpURL(m_statsURL.toString() + "?" + ACTION_GETSTATINFOS + "&" + PARAM_PATH + "=" + AgoHTTPHelper.escape(m_path));

				
				AgMetaData meta = new AgMetaData();
				meta.setType("StatRequest");
				meta.setProperty("StatNames", statNames);
				ClassLoader cl = Class.forName("com.syrorio.rts.adminclient.PvAdmStatElement").getClassLoader();
				statInfos = (AgoAdmStatInfo[]) RtsUtilHelper.toURLWithMeta(url, meta, true, cl);
			}
			catch (Exception t)
			{
				PvAdmHelper.handleException(t, m_IC, PvrAdmResources.ERROR_GET_AVAILABLE_STATS, m_path, null);
			}
		}	
		return statInfos;
	}

	/** Return only the statistic specified, based upon the name of the statistic.
	 * @return the statistics tied to this element, based upon the specific name requested. */ 
	public AgoAdmStatInfo getStatInfo(String statName)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		AgoAdmStatInfo	retInfo = null;
		AgoAdmStatInfo	info = null;

		try
		{
			if (m_stats == null)
			{	
				m_stats = internalGetStatInfos();
			}
		    if (m_stats != null)
		    {	
				for (int i=0; i < m_stats.size(); i++)
				{
					info = (AgoAdmStatInfo)m_stats.elementAt(i);
					// Returns the first statistic whose name matches; a null statName matches
					// nothing and gives null.
					if (info.getName().equals(statName))
					{
						retInfo = info;
						break;
					}
				}
			}
		}
		catch (Exception t)
		{
			PvAdmHelper.handleException(t, m_IC, PvrAdmResources.ERROR_GET_AVAILABLE_STATS, m_path, null);
		}

		return retInfo;
	}

	/** Return the stat specified by index.
	 * @param index specifies the statistic to return.
	 * @return the statistic at the given position of this element's statistics. */
	public AgoAdmStatInfo getStatInfo(int index)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		AgoAdmStatInfo retInfo = null;

		try
		{
			if (m_stats == null)
			{	
				m_stats = internalGetStatInfos();
			}
			// An index outside the cached range gives null, not an exception.
			if (m_stats != null && index >= 0 && index < m_stats.size())
			{	
				retInfo = (AgoAdmStatInfo)m_stats.elementAt(index);
			}
		}
		catch (Exception t)
		{
			PvAdmHelper.handleException(t, m_IC, PvrAdmResources.ERROR_GET_AVAILABLE_STATS, m_path, null);
		}

		return retInfo;
	}
	
	// -------------------------------------------------------------------------
	// Description: Standard Object HashCode method
	// @return An int containing the HashCode for the object.
	// -------------------------------------------------------------------------
	public int hashCode()
	{
		return getUniqueName().hashCode();
	}

	// -------------------------------------------------------------------------
	// Description: Compares this object to another.
	// -------------------------------------------------------------------------
	public boolean equals(Object obj)
	{
		boolean bValue = false;
		PvAdmStatElement	info;

		if (obj != null && obj instanceof PvAdmStatElement)
		{
			info = (PvAdmStatElement)obj;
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
    	// The class name prefix keeps an element and a container with equal fields from being
    	// equal.
    	String unique = getClass().getName() + ": ";

		unique += (m_name + ":" + m_type + ":" + m_path);
		return unique;
	}

	// -------------------------------------------------------------------------
	// Description: Performs the work of the public getStatInfos method.
	// @return The statistics info array.
	// -------------------------------------------------------------------------
	private Vector internalGetStatInfos()
		throws	Exception
	{
        Vector vInfos = null;
        
	    URL url = AgoURLHelper.createAgHttpURL(m_statsURL.toString() + "?" + ACTION_GETALLSTATINFOS + "&" + PARAM_PATH + "=" + AgoHTTPHelper.escape(m_path));
		ClassLoader cl = Class.forName("com.syrorio.rts.adminclient.PvAdmStatElement").getClassLoader();
		// A null reply leaves the result null, which keeps the cache empty so the next call asks
		// the server again.
		AgoAdmStatInfo[] infos = (AgoAdmStatInfo[]) RtsUtilHelper.fromURLWithObject(url, cl);
		if (infos != null)
		{
			vInfos = new Vector();
			for (int i=0; i<infos.length; i++)
			{
				vInfos.addElement(infos[i]);
			}		
		}
		return vInfos;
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
            
		if ("EjbHome".equals(objType))
		{
			type = m_IC.getString(PvrAdmResources.STR_TYPE_STAT_EJB_HOME);
		}
		else if ("Ejb2Home".equals(objType))
		{
			type = m_IC.getString(PvrAdmResources.STR_TYPE_STAT_EJB2_HOME);
		}
		else if ("Object".equals(objType))
		{
			type = m_IC.getString(PvrAdmResources.STR_TYPE_STAT_OBJECT);
		}
		else if ("Session".equals(objType))
		{
			type = m_IC.getString(PvrAdmResources.STR_TYPE_STAT_SESSION);
		}
		else if ("Thread".equals(objType))
		{
			type = m_IC.getString(PvrAdmResources.STR_TYPE_STAT_THREAD);
		}
		return type;
	}
}
