package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgMetaData;

import java.io.File;
import java.util.Hashtable;

/**
    This class defines the properties of all other objects within Ambry.
	Objects describing databases, tables, columns, etc will subclass
	from BaseObject. And thus all other objects within Ambry will have
	the properties defined in here.
*/
public abstract class BaseObject implements IBaseObject
{
	/**
	 * Webbase used for later lookups such as the data directory in getFilepath.
	 */
	AmbryWebbase m_myWebbase = null;
	Hashtable m_props = null;
	AgMetaData  m_profile;
	boolean     m_upper;
	boolean     m_lower;
	boolean     m_sensitivity;

    /**
        Sets the webbase and the property table of this object.
    */
	public void    initialize( AmbryWebbase webbase, Hashtable objProps )
    {
    	Debug.startFunc( "BaseObject::initialize" );

    	// Remember our webbase so if we need to do another lookup - we can.
    	m_myWebbase = webbase;

		m_props = objProps;

    	Debug.endFunc( "BaseObject::initialize" );
    }

	protected void initHashtable(AmbryWebbase webbase, String uid)
	{
		m_props = new Hashtable();

		if (uid != null)
			m_props.put("UUID", uid);
	}
	
	/**
	 * Get a property value, or null if it is not set
	 */
	public Object getProperty(String name)
	{
        return ( m_props == null ? null : m_props.get(name) );
	}

	/**
	 * return a string value
	 */
	public String getStringProperty( String name )
	{
		// Missing properties read as an empty string, never null.
		Object	obj;

		if( (obj = getProperty( name )) == null )
			return "";

		return	( obj instanceof String ? (String)obj : obj.toString() );
	}

	/**
	 * Put a property to this object. (store in memory)
	 */
	public boolean setProperty( String name, Object value )
	{
		// Fails if neither initialize nor initHashtable has set the table; Hashtable also rejects
		// null names and values.
		m_props.put( name, value );

		return true;
	}

	/**
	 * return the datafile corresponding to this object: webbase data dir, filename
     * @return File File location.
	 */
	public File getFilepath()
	{
		// Resolves the file name relative to the webbase's "DataDir".
		return new File( m_myWebbase.getStringProperty( "DataDir" ), getStringProperty( "FileName" ) );
	}

	/**
	 * Build a query selecting this object's row from the given table; its one parameter takes
	 * getUID().
	 */
	public String getClassPropertyQuery(String table)
	{
		return "SELECT * from " + table + " WHERE UUID = ?";
	}

	/**
	 * return the UID for this object
	 */
	public final String getUID( )
	{
		// Throws when the property table was never set, unlike getProperty.
		return (String)m_props.get("UUID");
	}

	public final AmbryWebbase getWebbase()
	{
		return m_myWebbase;
	}

	public final AgMetaData getProfile()
	{
		return m_profile;
	}

	public final boolean	getLower()
	{
		return m_lower;
	}

	public final boolean	isCaseSensitive()
	{
		return m_sensitivity;
	}

	public final boolean	getUpper()
	{
		return m_upper;
	}

	public final void setProfile( AgMetaData profile )
	{
		m_profile = profile;
	}

	public final void setCase( boolean upper, boolean lower, boolean sensitivity )
	{
		m_upper = upper;
		m_lower = lower;
		m_sensitivity = sensitivity;
	}

    /**
        Internal method to toss a property from the Hashtable
    */
	public Object removeProperty(String name)
	{
		Debug.startFunc( "BaseObject::removeProperty( " + name + " )" );

	    try
    	{
			// Returns the removed value, or null when the name was not present.
			return m_props.remove( name );
		}
		finally
		{
			Debug.endFunc( "BaseObject::removeProperty" );
		}
	}

	protected static void dp( String s )
	{
		System.out.println( s );
	}
}
