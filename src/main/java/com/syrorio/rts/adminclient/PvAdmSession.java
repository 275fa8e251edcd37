/*
 * Holds one server session as reported in a metadata record and exposes it through AgiAdmSession
 * getters. initFromMetaData copies the fields in, and equality, hashing and toString are all built
 * from the same field values through getUniqueName.
 */
package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgVersionNumber;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rts.adminapi.AgiAdmSession;

public class PvAdmSession implements AgiAdmSession
{
	private String  	   m_ID;
	private String		   m_UUID;

	private String  	   m_userName;
	private String         m_state;
	private String         m_host;
	private int            m_idle;
	private boolean        m_isUserLoggedIn;
	private AgVersionNumber    m_versionNum;

	/**
	 * Idle and IsLoggedOn are set only when present, so when either is absent the field keeps its
	 * earlier value (0 or false on a new object).
	 */
	void initFromMetaData(AgMetaData meta)
	{
		m_ID = (String)meta.getProperty("Name");
		m_UUID = (String)meta.getProperty("UUID");
		m_userName = (String)meta.getProperty("User");
		m_state = (String)meta.getProperty("State");
		m_host = (String)meta.getProperty("Host");
		Integer idle = (Integer)meta.getProperty("Idle");
		if ( idle != null )
			m_idle = idle.intValue();
		Boolean loggedin = AgConvert.toBoolean(meta.getProperty("IsLoggedOn"));
		if ( loggedin != null )
			m_isUserLoggedIn = loggedin.booleanValue();
		Integer majorVersion = (Integer)meta.getProperty("VersionMajor");
		Integer minorVersion = (Integer)meta.getProperty("VersionMinor");

		// The version is recorded only when both parts exist; otherwise getProtocolVersionNumber
		// reports the current version.
		if (majorVersion!=null && minorVersion!=null)
		{
			m_versionNum = new AgVersionNumber(majorVersion.intValue(),minorVersion.intValue());
		}
	}
	
	public String getID()
	{
		return(m_ID);
	}

	public String getServerUUID()
	{
		return(m_UUID);
	}

	public String getUserName()
	{
		return(m_userName);
	}

	public String getState()
	{
		return(m_state);
	}

	public String getHost()
	{
		return(m_host);
	}

	public int getIdleTime()
	{
		return(m_idle);
	}

	public boolean isUserLoggedIn()
	{
		return(m_isUserLoggedIn);
	}

	public String getProtocolVersionNumber()
	{
		String protocolVersion = null;
		
		if (m_versionNum == null)
		{	
			protocolVersion = AgVersionNumber.CUR_VALUE.toString();
		}
		else
		{
			protocolVersion = m_versionNum.toString();
		}
		
		return protocolVersion;
	}

	/**
	 * Hashes the same string that equals compares, keeping the two consistent.
	 */
	public int hashCode()
	{
		return(getUniqueName().hashCode());
	}

	public boolean equals(Object obj)
	{
		boolean eq = false;

		if (obj != null && obj instanceof PvAdmSession)
		{
			PvAdmSession info = (PvAdmSession)obj;

			// Sessions are equal only when user, ID, host, idle time, state and login flag all
			// match, so the same ID with a different idle time is unequal.
			if (this.getUniqueName().equals( info.getUniqueName() ))
				eq = true;
		}

		return(eq);
	}

	public String toString()
	{
		String str = new StringBuffer().append(this.getClass().getName())
									.append("@").append(Integer.toHexString(this.hashCode()))
									.append(": ").toString();

		// The six values fill the STR_SESSION_SUMMARY message in this fixed order.
		String[] summary = new String[6];
		summary[0] = m_userName;
		summary[1] = m_ID;
		summary[2] = m_state;
		summary[3] = m_host;
		summary[4] = new Integer(m_idle).toString();
		summary[5] = new Boolean(m_isUserLoggedIn).toString();
		str = new StringBuffer().append(str).append(m_IC.buildMessage(PvrAdmResources.STR_SESSION_SUMMARY, summary)).toString();

		return(str);
	}

	public String getUniqueName()
	{
		// For user "u1", ID "s7", host "h", idle 30, state "Active" and logged in, this yields
		// "com.syrorio.rts.adminclient.PvAdmSession: u1:s7:h:30:Active:true"; a null field appears
		// as "null".
		String un = new StringBuffer().append(this.getClass().getName())
									.append(": ").toString();

		un = new StringBuffer().append(un).append(m_userName).append(":")
									.append(m_ID).append(":")
									.append(m_host).append(":")
									.append(m_idle).append(":").toString();
		un = new StringBuffer().append(un).append(m_state).append(":")
									.append(new Boolean(m_isUserLoggedIn).toString()).toString();

		return(un);
	}

	/**
	 * Initialized when the object is constructed, before any method runs, so toString can use it
	 * despite its position.
	 */
	private AgoRsrcMgr m_IC = PvrAdmResources.getIC();
	
}
