/*
 * Declares the admin view of a user: an admin element that is also a java.security.Principal, with
 * string constants naming user kinds and a group lookup that can include implicit groups.
 */
package com.syrorio.rts.adminapi;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;

import java.security.Principal;
import java.util.Enumeration;

/**
* Wrapper for user objects.
*/
public interface AgiAdmUser extends AgiAdmElement, Principal
{
    public static final String SILVERUSER         = "SilverUser";
    public static final String NTUSER             = "NTUser";
    public static final String LDAPUSER           = "LDAPUser";
    public static final String NISPLUSUSER        = "NISPLUSUser";
    public static final String ANONYMOUS_USER     = "AnonymousUser";
    public static final String CERTIFICATEUSER    = "CertificateUser";


    public Enumeration getGroups(boolean includeImplicitGroups)
        throws AgoUnrecoverableSystemException, AgoSecurityException;

    /**
     * Principal declares this same method, so one implementation answers both views.
     */
    public String getName();
}
