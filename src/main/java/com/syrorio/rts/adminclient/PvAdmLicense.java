package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rts.adminapi.AgiAdmLicense;

import java.util.StringTokenizer;

/**
* License is a class that represents a single License
* for the active server
*/
public class PvAdmLicense implements AgiAdmLicense
{
	private String      m_description;
	private String      m_issuer;
	private String		m_numusers;
    private String      m_numprocessors;
    private String      m_expirationdate;
    private String      m_server;
    private String      m_serialnumber;
    private String      m_licenseString;
	
    private AgoRsrcMgr m_IC = PvrAdmResources.getIC();

	
	/**
	* Create a License object by parsing the passed in license string
	*/
	public PvAdmLicense (String licenseString) {
		m_licenseString = licenseString;
		
		// Fields are read in this order: issuer, serial, users, expiry, server, processors.
		StringTokenizer	tok = new StringTokenizer (licenseString, ";");
		
		m_issuer            = PvAdmHelper.nextToken(tok);
		m_serialnumber      = PvAdmHelper.nextToken(tok);
		m_numusers          = PvAdmHelper.nextToken(tok);
		m_expirationdate    = PvAdmHelper.nextToken(tok);
		m_server            = PvAdmHelper.nextToken(tok);
		m_numprocessors     = PvAdmHelper.nextToken(tok);

		// A negative count means no limit and is replaced by display text, so getNumUsers may
		// return a non-number.
		if (com.syrorio.rt.util.AgConvert.toPrimitiveInteger (m_numusers) < 0)
			m_numusers="Unlimited";
			
		if (com.syrorio.rt.util.AgConvert.toPrimitiveInteger (m_numprocessors) < 0)
			m_numprocessors="Unlimited";
			
		// This throws if the expiry token is null; an empty or blank expiry is shown as "None".
		if ("".equals(m_expirationdate.trim()))
			m_expirationdate="None";
			
        // Built after the normalisation above, so "Unlimited" counts are not positive and fall
        // through to the next case.
        m_description = getShortLicenseDisplayString();
	}
	
	/**
	* Get the description of the license
	*
	* @return a short display string describing the license
	*/
	public String	getDescription() { return m_description; }

	/**
	* Get the issuer of the license
	*
	* @return the name of the issuer (company)
	*/
	public String	getIssuer() { return m_issuer; }
	
	/**
	* Get the maximum number of users
	*
	* @return maximum number of users allowed by the license or "Unlimited"
	*/
	public String	getNumUsers() { return m_numusers; }

	/**
	* Get the maximum number of processors 
	*
	* @return maximum number of processors allowed by the license or "Unlimited"
	*/
	public String	getNumProcessors() { return m_numprocessors; }
	
	/**
	* Get the expiration date of the license
	*
	* @return the date that the license expires (or "None")
	*/
	public String	getExpirationDate() { return m_expirationdate; }

	/**
	* Get the name of the server that this license is valid for
	* 
	* @return the name of the server for which this license is issued
	*/
	public String	getServerName() { return m_server; }

	/**
	* Get the serial number of the license 
	* 
	* @return the serial number associated with the license
	*/
	public String	getSerialNumber() { return m_serialnumber; }

	/**
	* Get the string that this license object parses
	*
	* @return the string that this license object parses
	*/
	public String	getLicenseString() { return m_licenseString; }

    //+++++++++++++++++++++++++++++++++++++++++
    // Gets this license's hashcode value.
    //+++++++++++++++++++++++++++++++++++++++++
    public int hashCode()
    {
        return this.getUniqueName().hashCode();
    }
    
    //+++++++++++++++++++++++++++++++++++++++++
    // Tests whether this license equals the specified Object 
    // by comparing their unique names.
    //
    // @param obj  the Object to be tested for equality with this license
    // @return true if the specified Object is equal to this license, 
    //         and false otherwise
    //+++++++++++++++++++++++++++++++++++++++++
    public boolean equals(Object obj)
    {
        boolean eq = false;
        if ( obj != null && obj instanceof PvAdmLicense )
        {
            PvAdmLicense info = (PvAdmLicense)obj;
            if ( this.getUniqueName().equals(info.getUniqueName()) )
                eq = true;
        }
        return eq;
    }
    
    //+++++++++++++++++++++++++++++++++++++++++
    // Gets a string representation of this
    // object.
    //+++++++++++++++++++++++++++++++++++++++++
    public String toString()
    {
        String str = this.getClass().getName() + "@" + Integer.toHexString(this.hashCode()) + ": ";
        String[] summary = new String[7];
        summary[0] = m_description;
        summary[1] = m_issuer;
        summary[2] = m_numusers;
        summary[3] = m_numprocessors;        
        summary[4] = m_expirationdate;
        summary[5] = m_server;
        summary[6] = m_serialnumber;
        str += m_IC.buildMessage(237, summary);
        return str;
    }
    
    public String getUniqueName()
    {
        String un = this.getClass().getName() + ":";
        // Identity is the raw license string alone, so two objects parsed from the same string are
        // equal.
        un += m_licenseString;
        return un;
    }
    
    private String getShortLicenseDisplayString() {
        String msg;
        
        // Get the num processors and number of users...
        if (com.syrorio.rt.util.AgConvert.toPrimitiveInteger(m_numprocessors) > 0)
            msg = m_numprocessors + m_IC.getString(42);
        else if (com.syrorio.rt.util.AgConvert.toPrimitiveInteger(m_numusers) > 0)
            msg = m_numusers + m_IC.getString(43);
        else
            msg = m_IC.getString(44);

        // An expiry of "None" set by the constructor adds no date to the text.
        if (!m_expirationdate.trim().equals("") && !m_expirationdate.equals("None"))
            msg += m_IC.getString(45) + " " + m_expirationdate;
            
        return msg;        
    }
}
