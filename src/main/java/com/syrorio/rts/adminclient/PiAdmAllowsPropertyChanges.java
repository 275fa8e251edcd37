package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;

import java.util.Hashtable;

/**
 * Extension to parent interface for adminapi objects that accept changes
 * of property information which is set on the server.
 */
interface PiAdmAllowsPropertyChanges extends PiAdmAllowsAttributeChanges {
    /**
     * Sets attributes for an adminapi object.
     *
     * @param ht A table containing all attributes for a node.
     * @throws AgoUnrecoverableSystemException
     * @throws AgoSecurityException
     */
    void doSetProperties(Hashtable ht)
            throws AgoUnrecoverableSystemException, AgoSecurityException;
}
