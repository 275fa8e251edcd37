package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rts.adminapi.AgiAdmCipherSuite;
import com.syrorio.rts.adminapi.AgiAdmServer;

import java.net.URL;

/**
 * This class represents an SSL cipher suite available with a Web Server.
 * <P>
 */

public class PvAdmCipherSuite implements AgiAdmCipherSuite 
{
	private String		m_name, m_type; 
	private AgiAdmServer   m_server; 
	private boolean		m_enabled;
	private String m_description;
	private AgoRsrcMgr	m_IC;

/**
 *	Create a cipher suite object of the given type, name and server.
 *	@param name The cipher suite name.
 *	@param type The cipher suite type.
 *	@param description The human readable description.
 *	@param bEnabled Enabled or disabled.
 *	@param server The Web server to which this cipher belongs.
 */

	public PvAdmCipherSuite(String name, String type, String description, boolean bEnabled, AgiAdmServer server)
	{
		m_name	= name;
		m_type	= type;
		m_server= server;
		m_description = description;
		m_enabled = bEnabled;
		
		m_IC	= PvrAdmResources.getIC();
	}

/**
 *	Return whether this cipher suite is enabled.
 *	@return The state of the cipher suite.
 */

	public boolean isEnabled()
	{
		return(m_enabled);
	}
	
/**
 *	Return the human readable description for this cipher suite.
 *	@return The description of the cipher suite.
 */

	public String getDescription()
	{
		return(m_description);
	}
	
	
	/**
	 *	Enable or disable this cipher suite.
	 *	@param bEnable If true the enables the cipher suite, if false then disables
	 *	the cipher suite.
	 */
	
	public void enable(boolean bEnable)
	{
		m_enabled = bEnable;
	}	

/**
 *	Return the underlying hash code.  The hash code is based on the
 *	underlying name, type and description of this cipher suite.
 *	@return The hash code.
 */

	public int hashCode()
	{
		// Hash and equality both rest on the name, type and description, but not on the enabled
		// flag, so enable() does not change identity.
		return( getUniqueName().hashCode() );
	}

/**
 *	Returns whether the input is equivalent to this cipher suite. 
 *	Two cipher suite objects are equivalent if they have the same 
 *	underlying name, type and description.
 *	@param obj The object that is being tested for equivalence.
 *	@return The boolean equivalence.
 */

	public boolean equals(Object obj)
	{
		boolean eq = false;
		if (obj != null && obj instanceof PvAdmCipherSuite)
		{
			PvAdmCipherSuite info = (PvAdmCipherSuite)obj;
			// The class name is part of the unique name, so only PvAdmCipherSuite objects can
			// compare equal, even though the instanceof test would also admit subclasses.
			if (this.getUniqueName().equals(info.getUniqueName()))
				{ eq = true; }
		}
		return(eq);
	}

/**
 *	Implement the standard toString method.
 *	@return The String form of this object.
 */

	public String toString()
	{
		String str = getClass().getName() + "@" + 
					 Integer.toHexString(hashCode()) + ": ";
		String summary[] = new String[4];
		
		summary[0] = m_name; 
		summary[1] = getTypeDesc(m_type); 
		summary[2] = m_description;
		summary[3] = new Boolean(m_enabled).toString();
		
		// Message 208 takes four arguments, in the order name, type text, description and enabled
		// flag.
		str += m_IC.buildMessage(PvrAdmResources.STR_CIPHER_SUITE_SUMMARY, summary);
	
		return( str );
	}

	/**
	 *	Create the unique name for this cipher suite. 
	 *	The unique name is based on the name, type and description of the cipher suite.
	 *	@return The unique name
	 */

	public String getUniqueName()
	{
		String un = getClass().getName() + ":";
		un += m_name + ":" + m_type + ":" + m_description;
		return(un);
	}

/**
 *	Return the name of this cipher suite.
 *	@return The name of this cipher suite.
 */

	public String getName()
	{
		return(m_name);
	}	

/**
 *	Return the type of this cipher suite.
 *	@return The type of the cipher suite.
 */

	public String getType()
	{
		return(m_type);
	}

/**
 *	Return the URL associated with the server, which contains
 *	the cipher suite represented by this object.
 *	@return The server URL.
 *	@see AgiAdmCipherSuite#getServerURL()
 */

	public URL	getServerURL()
	{
		// Fails with a NullPointerException if the suite was built without a server.
		return( m_server.getURL() );
	}

// private:
	
	private String getTypeDesc(String type)
	{
		String typeDesc = m_IC.getString(PvrAdmResources.STR_UNKNOWN);
		
		// An unknown or null type keeps the generic description.
		if ( "DSA Cipher Suite".equals(type) )
			{ typeDesc = m_IC.getString(PvrAdmResources.STR_CIPHER_SUITE_TYPE_DSA); }
		else if ( "RSA Cipher Suite".equals(type) )
			{ typeDesc = m_IC.getString(PvrAdmResources.STR_CIPHER_SUITE_TYPE_RSA); }
		
		return( typeDesc );
	}
}
