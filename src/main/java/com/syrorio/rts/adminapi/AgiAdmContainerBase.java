package com.syrorio.rts.adminapi;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;

import java.util.Enumeration;
import java.util.Hashtable;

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
public interface AgiAdmContainerBase {

    /**
     * Method to add a child to the container. For example, when adding a
     * 'Table' to the 'Tables' directory.
     * @param name the name of the child
     * @param type the type of the child
     * @param keyValues the key values describing the child
     * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException if the
     * child could not be added.
     * @exception com.syrorio.rt.util.AgoSecurityException if the caller is not
     * allowed to add the child.
     */
    public void addChild(String name, String type, Hashtable  keyValues) throws AgoUnrecoverableSystemException, AgoSecurityException ;


    /**
     * The default get children flag. This causes getChildren() to
     * return an 'Enumeration' of the elements held by this container.
     */
    public static final int GET_CHILDREN_DFLT = 0;


    /**
     * Getter for the children. By default, an 'Enumeration' of elements is
     * returned.<br>
     * The returned enumeration needs to be iterated over
     * and cast to an Element type.
     *
     * @param getChildFlags flags controlling which children are returned and how
     * @see AgiAdmContainerBase#GET_CHILDREN_DFLT
     * @see AgiAdmContainer#GET_CHILDREN_SORTED
     * @see AgiAdmContainer#GET_CHILDREN_NTDOMAINS_PRIMARY_ONLY
     * @see AgiAdmContainer#GET_CHILDREN_NTDOMAINS_TRUSTED_ONLY
     * @see AgiAdmContainer#GET_CHILDREN_NTDOMAINS_LOCAL_ONLY
     * @see AgiAdmContainer#GET_CHILDREN_WITH_INFO
     * @see AgiAdmContainer#GET_CHILDREN_EX
     * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException if the
     * children could not be retrieved.
     * @exception com.syrorio.rt.util.AgoSecurityException if the caller is not
     * allowed to retrieve the children.
     */
    public Enumeration getChildren(int getChildFlags) throws AgoUnrecoverableSystemException, AgoSecurityException ;

    /**
     * getChild
     *
     * @param name the name of the element
     * @param type the type of the element
     * @param keyvalues the keyvalues to be passed
     * @return an ElementBase element
     * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException if the
     * child could not be retrieved.
     * @exception com.syrorio.rt.util.AgoSecurityException if the caller is not
     * allowed to retrieve the child.
     */
    public AgiAdmElementBase getChild(String name, String type, Hashtable keyvalues) throws AgoUnrecoverableSystemException, AgoSecurityException ;
}
