package com.syrorio.rts.adminapi;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;

/**
 * Object that represents the TransactiveSS Administration Object element.
 *
 * All elements expose specific methods/commands that are allowed, supported
 * and supportable for the target element.
 *
 * <ul>
 *   <li> Table
 *   <li> Form
 *   <li> View
 *   <li> Image
 *   <li> Java Bean
 *   <li> Java Archive File (JAR)
 *   <li> etc...
 * </ul>
 *
 */
public interface AgiAdmElementBase
{
    /**
     * Returns a singular name for the element that encodes the elements
     * attributes.
     *
     * @return name for the element
     * @see AgiAdmElementBase#getName()
     */
    public String getElementName();

    /**
     * Returns the name for this element.
     *
     * @return The element's name.
     */
    public String getName();

    /**
     * Returns the type for this element.
     *
     * @return The element's type.
     */
    public String getType();

    /**
     * Returns the subtype for this element.
     *
     * @return The element's subtype.
     */
    public String getSubtype();

    /**
     * Method to delete this Element from the engine.
     *
     * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException   If the
     *                        Element could not be deleted
     */
    public void delete() throws AgoUnrecoverableSystemException, AgoSecurityException;


    /**
     * Returns the unique name for this object.
     *
     * @return the unique name
     */
    public String getUniqueName();
    
}
