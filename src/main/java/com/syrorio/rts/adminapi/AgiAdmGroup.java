package com.syrorio.rts.adminapi;

import java.security.acl.Group;

/**
 * Object that represents the TransactiveSS Administration Group element.
 *
 * @see java.security.acl.Group
 * @see com.syrorio.rts.adminapi.AgiAdmContainer
 */
public interface AgiAdmGroup extends AgiAdmContainer, Group {

    /*
     * Static final fields available to get specific groups
     */

    /**
     * TransactiveSS group type.
     */
    public static final String  SILVERGROUP          = "SilverGroup";

    /**
     * NT local group type.
     */
    public static final String  NTGROUP          = "NTGroup";

    /**
     * LDAP group type.
     */
    public static final String  LDAPGROUP          = "LDAPGroup";

    /**
     * NISPLUS group type.
     */
    public static final String  NISPLUSGROUP          = "NISPLUSGroup";

    /**
     * All encompassing group type.
     */
    public static final String  WORLD    = "World";

    /**
     * Get the name of this group.
     *
     * @return String containing the name of this group.
     */
    public String getName();

}
