package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rts.adminapi.AgiAdmCertificate;

/**
 * This class represents a certificate defined on an admin server.
 * The information in this class is a snapshot of the certificate's
 * information when the object was created.  The information reflects
 * a certificate's information at the time of the snapshot.
 * <P>
 */

public class PvAdmCertificate implements AgiAdmCertificate
{
	private String	m_type;
	
	private String m_holdercountry;
	private String m_holderstate;
	private String m_holderlocality;
	private String m_holderorg;
	private String m_holderorgunit;
	private String m_holdercommname;
	private String m_holderemail;
	
	private String m_issuercountry;
	private String m_issuerstate;
	private String m_issuerlocality;
	private String m_issuerorg;
	private String m_issuerorgunit;
	private String m_issuercommname;
	private String m_issueremail;
	
	private String m_startdate;
	private String m_expirationdate;
	private String m_fingerprint;
	private int    m_id;
	private String m_base64Cert;
	private boolean m_ifMatch;		
	
	private AgoRsrcMgr	m_IC;

/**
 *	Create a certificate object of the given type.
 *	@param type The certificate type.
 */

	public PvAdmCertificate(String type)
	{
		// The type must match one of the fixed strings in getTypeDesc; otherwise the certificate's
		// type shows with the generic description.
		m_type = type;	
		
		m_IC   = PvrAdmResources.getIC();
	}
	
/**
 *	Initialize a certificate from the meta-data retrieved from an administration
 *	server.
 *	@param metaData The meta data for this certificate.
 */

	public void initFromMetaData(AgMetaData metaData)
	{
		// The "Name" entry is a positional array. Indexes 0-2 hold the fingerprint and the dates,
		// 3-9 the holder, 10-16 the issuer, 17 the base64 certificate and 18 the match flag. The
		// array must hold at least 19 entries.
		String certinfo[] = (String[])metaData.getObjectValue("Name");
		
		// Without a "Name" entry every field stays null, the id stays 0 and the match flag stays
		// false. The id falls back to -1 only when "Name" is present but "Id" is missing.
		if (certinfo != null)
		{
			m_id = metaData.getIntValue("Id",-1);
			m_holdercountry = certinfo[3];
			m_holderstate = certinfo[4];
			m_holderlocality = certinfo[5];
			m_holderorg = certinfo[6];
			m_holderorgunit = certinfo[7];
			m_holdercommname = certinfo[8];
			m_holderemail = certinfo[9];
			m_issuercountry = certinfo[10];
			m_issuerstate = certinfo[11];
			m_issuerlocality = certinfo[12];
			m_issuerorg = certinfo[13];
			m_issuerorgunit = certinfo[14];
			m_issuercommname = certinfo[15];
			m_issueremail = certinfo[16];
			m_fingerprint = certinfo[0];
			m_startdate = certinfo[1];
			m_expirationdate = certinfo[2];
			
			m_base64Cert = certinfo[17];
			// Only the text "true", in any case, gives true; any other value, including null,
			// gives false.
			m_ifMatch = (new Boolean(certinfo[18])).booleanValue();
		}
	}
	
/**
 *	Return the type of this certificate.
 *	@return The type of the certificate.
 */

	public String getType()
	{
		return (m_type);
	}
	
	public String getHolderCountry()
	{
		return( m_holdercountry );
	}
	
	public String getHolderState()
	{
		return( m_holderstate );
	}
	
	public String getHolderLocality()
	{
		return( m_holderlocality );
	}
	
	public String getHolderOrg()
	{
		return( m_holderorg );
	}
	
	public String getHolderOrgUnit()
	{
		return( m_holderorgunit );
	}
	
	public String getHolderCommonName()
	{
		return( m_holdercommname );
	}
	
	public String getHolderEmailAddress()
	{
		return( m_holderemail );
	}
	
	public String getIssuerCountry()
	{
		return( m_issuercountry );
	}
	
	public String getIssuerState()
	{
		return( m_issuerstate );
	}
	
	public String getIssuerLocality()
	{
		return( m_issuerlocality );
	}
	
	public String getIssuerOrg()
	{
		return( m_issuerorg );
	}
	
	public String getIssuerOrgUnit()
	{
		return( m_issuerorgunit );
	}
	
	public String getIssuerCommonName()
	{
		return( m_issuercommname );
	}
	
	public String getIssuerEmailAddress()
	{
		return( m_issueremail );
	}
	
	public String getStartDate()
	{
		return( m_startdate );
	}
	
	public String getExpirationDate()
	{
		return( m_expirationdate );
	}
	
	public String getFingerprint()
	{
		return( m_fingerprint );
	}
	
	public int getID()
	{
		return(m_id);
	}	
	
	public String getBase64Cert() {
		return m_base64Cert;
	}
	
	public boolean getIfMatch()
	{
		return(m_ifMatch);
	}
	
	public int hashCode()
	{
		// Hash and equality both rest on getUniqueName, so the two stay consistent. Changing the
		// fields it joins changes both.
		return( getUniqueName().hashCode() );
	}

	public boolean equals(Object obj)
	{
		boolean eq = false;
		if (obj != null && obj instanceof PvAdmCertificate)
		{
			PvAdmCertificate info = (PvAdmCertificate)obj;
			if (this.getUniqueName().equals(info.getUniqueName()))
				{ eq = true; }
		}
		return(eq);
	}

	public String toString()
	{
		String str = getClass().getName() + "@" + 
					 Integer.toHexString(hashCode()) + ": ";
		String summary[] = new String[6];
		
		summary[0] = m_holdercommname; 
		summary[1] = m_issuercommname; 
		summary[2] = m_startdate;
		summary[3] = m_expirationdate;
		summary[4] = getTypeDesc(m_type);
		summary[5] = m_fingerprint; 
		
		// Message 86 takes six arguments, in the order holder name, issuer name, start date,
		// expiry date, type text and fingerprint.
		str += m_IC.buildMessage(PvrAdmResources.STR_CERTIFICATE_SUMMARY, summary);
	
		return( str );
	}

	/**
	 * Holder name, unit and organization alone can repeat for one server, so the fingerprint and
	 * type are joined in as well. Null fields show as "null".
	 */
	String getUniqueName()
	{
		// Note that multiple certificates could exist for the same
		// server and have the same common name, organization unit,
		// or even the same organization. 
		// Use a combination of these attributes in addition to the fingerprint.
		
		String un = getClass().getName() + ":";
		un += this.m_holdercommname + ":" + 
			m_holderorgunit + ":" +
			m_holderorg;
		
		un += ":" + this.m_fingerprint;
		
		un += ":" + this.m_type;
						
		return(un);
	}

	// private:
	
	private String getTypeDesc(String type)
	{
		String typeDesc = m_IC.getString(PvrAdmResources.STR_UNKNOWN);
		
		// An unknown or null type keeps the generic description.
		if ( "Server_Certificate_RSA".equals(type) )
			{ typeDesc = m_IC.getString(PvrAdmResources.STR_CERT_TYPE_SRV_RSA); }
		else if ( "Server_Certificate_DSA".equals(type) )
			{ typeDesc = m_IC.getString(PvrAdmResources.STR_CERT_TYPE_SRV_DSA); }
		else if ( "CA_Certificate".equals(type) )
			{ typeDesc = m_IC.getString(PvrAdmResources.STR_CERT_TYPE_CA); }
		
		return( typeDesc );
	}
}
