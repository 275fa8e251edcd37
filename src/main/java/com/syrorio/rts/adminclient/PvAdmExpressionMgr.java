/*
 * Converts between security expression strings and the admin user and group objects of an
 * element's server. Building an expression wraps the given enumerations and hands them to
 * SecurityHelper. Reading one parses it with the GetNamedVar of the element and maps each returned
 * principal name to a PvAdmUser or PvAdmGroup tied to the element's server. Verifying parses the
 * expression and reports whether it is boolean-typed. Both parsing paths choose the GetNamedVar by
 * the element's concrete class and throw IllegalArgumentException for any other type, which their
 * catch blocks then handle.
 */
package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.adminapi.AgiAdmElement;
import com.syrorio.rts.adminapi.AgiAdmExpressionMgr;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.exprbuild.ExpressionParser;
import com.syrorio.rts.exprbuild.GetNamedVar;
import com.syrorio.rts.expreval.TreeExpression;
import com.syrorio.rts.rtsutil.SecurityHelper;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PvAdmExpressionMgr implements AgiAdmExpressionMgr 
{
	/**
	 * Resource manager passed into the exceptions built when parsing fails.
	 */
	private AgoRsrcMgr m_IC = PvrAdmResources.getIC();

	public String getExpressionFromUsersAndGroups(
		Enumeration principals,
		Enumeration permissions)
		throws AgoUnrecoverableSystemException, AgoSecurityException 
	{
		String res = null;
	
		// A null enumeration is passed on as null rather than wrapped.
		res = SecurityHelper.getSimpleSecurityExpression(
			principals == null ? null : new PvAdmUserNameEnumeration(principals),
			permissions == null ? null : new PvAdmGroupNameEnumeration(permissions));
		return res;
	}	

	public Enumeration getUsersAndGroupsFromExpression(AgiAdmElement element, String sExpr)
		throws AgoUnrecoverableSystemException, AgoSecurityException {

		Enumeration elements = null; 
		Vector principals = new Vector(); 

		// An empty expression gives null, while "false" in any letter case gives an empty
		// enumeration.
		if(sExpr.equals(""))
			return null;
			
		if(sExpr.equalsIgnoreCase("false"))
			return principals.elements();

		// Use the server URL of the element
		URL serverURL = element.getServerURL();
		// Host and port of the element's URL select the server that every created user and group
		// is bound to; URL.getPort returns -1 when the URL names no port.
		String serverName = serverURL.getHost();
		int port = serverURL.getPort();

		// Get the server instance of the server the expression is modified for
		AgiAdmServer server = AgAdmin.getServer(serverName, port);
		try
			{
			// Instantiate the GetNamedVar first and then create the parser.
			GetNamedVar gnv = null;
			if (element instanceof PvAdmElement)
				gnv = ((PvAdmElement)element).getgnv();
			else if (element instanceof PvAdmCluster)
				gnv = ((PvAdmCluster)element).getgnv();
			else if (element instanceof PvAdmClusterServer)
				gnv = ((PvAdmClusterServer)element).getgnv();
			else
				throw new IllegalArgumentException("Unable to cast AgiAdmElement");
			//Method getExpressionSecurityUsersAndGroups returns list of principals 
			//(String array of user then group names) 
			TreeExpression tree = ExpressionParser.fromString(sExpr,gnv,64,null);	
			// The array holds user names, then a null separator, then group names.
			String[] fullPrincipals = tree.getExpressionSecurityUsersAndGroups();

			// Arrays of length 0 or 1 skip both loops, so elements stays null and null is
			// returned.
			if((fullPrincipals !=null) && (fullPrincipals.length >1))
				{	
				int i = 0, count = fullPrincipals.length;
				String fullName = null;

				// Stops at the first null or at the array's end. For {"u1", null, "g1"} this reads
				// u1, stops at index 1, and the skip below moves i to 2 for the group loop.
				for(i = 0; i < count && (fullName= fullPrincipals[i]) != null; i++)
					{
					// Names come back escaped with backslashes and are unescaped before the realm
					// is parsed.
					fullName = StringMisc.unescape(fullName, "\\");
					
					Hashtable properties; 
					String userType; 

					properties = new Hashtable(); 
					AgoPrincipalName apName = new AgoPrincipalName(fullName); 
					// Realms are tested in a fixed order, and a name matching none falls back to
					// SilverUser.
					if(apName.inSSRealm()) 
						userType = "SilverUser"; 
					else if(apName.inNTRealm())
						{ 
						userType = "NTUser"; 
						properties.put("DomainName", apName.getAuthority()); 
						}
					else if(apName.inLDAPRealm()) 
						{ 
						userType = "LDAPUser"; 
						properties.put("LDAPServer", apName.getAuthority()); 
						} 
					else if(apName.inNisPlusRealm()) 
						{
						userType = "NISPLUSUser"; 
						properties.put("NISPLUSServer", apName.getAuthority()); 
						} 
					else if(apName.inCertRealm()) 
						userType = "CertificateUser"; 
					else 
						userType = "SilverUser"; 
					// Runs for every realm, so LDAP, NIS+ and other users also get a DomainName
					// entry, and NT users get theirs set twice with the same value.
					properties.put("DomainName",apName.getAuthority()); 
				

					PvAdmUser pvUser = new PvAdmUser(apName.getName(), 
													userType, properties, server); 
					principals.addElement(pvUser);	
					}

				// Skip the null entry that separates users from groups
				i += 1;
				// Continues from just past the separator and stops at the next null or the end.
				for(; i < count && (fullName=fullPrincipals[i]) != null; i++)
						{
						fullName = StringMisc.unescape(fullName, "\\");
						Hashtable properties; 
						String groupType; 
		
						properties = new Hashtable(); 
						AgoPrincipalName apName = new AgoPrincipalName(fullName); 
						// Unlike users, the certificate realm is not tested here, so such names
						// become SilverGroup, and DomainName is set only for NT groups.
						if(apName.inSSRealm()) 
							groupType = "SilverGroup"; 
						else if(apName.inNTRealm())
							{ 
							groupType = "NTGroup"; 
							properties.put("DomainName", apName.getAuthority());
							}
						else if(apName.inLDAPRealm()) 
							{ 
							groupType = "LDAPGroup";
							properties.put("LDAPServer", apName.getAuthority());				
							}
						else if(apName.inNisPlusRealm()) 
							{
							groupType = "NISPLUSGroup"; 
							properties.put("NISPLUSServer", apName.getAuthority()); 
							} 
						else 
							groupType = "SilverGroup";


						PvAdmGroup pvGroup = new PvAdmGroup(apName.getName(),
															groupType,properties,
															server); 
						principals.addElement(pvGroup);
						}
					elements = principals.elements();
					} 
				return elements;
				} 
			catch(Exception ex)
				{
				// Security and system exceptions pass through unchanged; other AgoExceptions are
				// reported as an invalid expression naming sExpr; anything else, including the
				// IllegalArgumentException above, becomes a system exception.
				if (ex instanceof AgoUnrecoverableSystemException)
					throw (AgoUnrecoverableSystemException)ex;
				if (ex instanceof AgoSecurityException)
					throw (AgoSecurityException)ex;
				if(ex instanceof AgoException)
					throw new AgoApplicationException(ex, m_IC, PvrAdmResources.ERROR_INVALID_EXPRESSION, sExpr, null);
				else		
					throw new AgoUnrecoverableSystemException(ex, m_IC, PvrAdmResources.ERROR_GET_USERS_AND_GROUPS_FROM_EXPRESSION);
				}
		}

	public boolean verifySecurityExpression(AgiAdmElement element, String expression)
		throws AgoUnrecoverableSystemException, AgoSecurityException
		{
		TreeExpression treeExpr= null;
		
		// An empty or blank expression counts as valid without parsing.
		if (StringMisc.isEmpty(expression))
			return true;
		try
		{
		int parseOptions = 0x48 | 0x01;
		GetNamedVar gnv = null;
		if (element instanceof PvAdmElement)
			gnv = ((PvAdmElement)element).getgnv();
		else if (element instanceof PvAdmCluster)
			{
			gnv = ((PvAdmCluster)element).getgnv();
			}
		else if (element instanceof PvAdmClusterServer)
			gnv = ((PvAdmClusterServer)element).getgnv();
		else
			throw new IllegalArgumentException("Unable to cast AgiAdmElement");
		treeExpr= ExpressionParser.fromString(expression, gnv, parseOptions,null);
		}
		catch(Exception ex)
			{
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_VERIFY_EXPRESSION);
			}
		// Valid only when the parsed expression's type is 'b'.
		return treeExpr.getExpressionType() == 'b';
		}
	
}
