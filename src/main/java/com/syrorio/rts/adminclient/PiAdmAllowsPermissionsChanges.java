package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;

import java.net.URL;
import java.util.Hashtable;

/**
 * Extension to parent interface for adminapi objects that accept changes
 * of permissions information which is set on the server.
 */
interface PiAdmAllowsPermissionsChanges extends PiAdmAllowsAttributeChanges {
    /**
     * Sets permissions for a node.
     *
     * @param ht A table containing all permission properties for a node.
     * @param nodeURL URL for the node.
     * @param whichScope ACL scope that contains all of the permissions
     * @throws AgoSecurityException  doesn't have access rights
     * @throws AgoUnrecoverableSystemException  serious problem
     */
    void doSetPermissions(Hashtable ht, URL nodeURL, String whichScope)
            throws AgoUnrecoverableSystemException, AgoSecurityException;
}
