package com.syrorio.rts.adminapi;

/**
 * Interface meant to represent all container like elements that hold "objects".
 * For example, directories would hold tables, forms, views, etc...as well as
 * sub-directories. When getting elements held by the container the objects
 * are of the higher-type Element (Enumeration) that represent the actual
 * objects.
 *
 * @see com.syrorio.rts.adminapi.AgiAdmElement
 * @see java.util.Hashtable
 * @see java.util.Enumeration
 */
public interface AgiAdmContainer extends AgiAdmElement, AgiAdmContainerBase {
    /**
     * Get the contents with the contents sorted by name
     */
    public static final int GET_CHILDREN_SORTED = 1;

    /**
     * Only get NT domains that are a primary domain
     */
    public static final int GET_CHILDREN_NTDOMAINS_PRIMARY_ONLY = 2;

    /**
     * Only get NT domains that are a trusted domain
     */
    public static final int GET_CHILDREN_NTDOMAINS_TRUSTED_ONLY = 4;

    /**
     * Get the children along with their name and type
     */
    public static final int GET_CHILDREN_WITH_INFO = 8;

    /**
     * Get the children together with their names and types
     * in an extended form
     */
    public static final int GET_CHILDREN_EX = 16;

    /**
     * Only get NT domains that are local
     */
    public static final int GET_CHILDREN_NTDOMAINS_LOCAL_ONLY = 32;
}
