package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;

import java.util.Hashtable;

/**
 * Extension to parent interface for adminapi objects that represent a
 * Web server and hence accept changes not associated with an object's
 * attributes.
 * <p>
 */
interface PiAdmSrvAllowsChanges extends PiAdmAllowsAttributeChanges {
    /**
     * Delete a server's license certificate.
     */
    static final String SRV_CHANGE_DEL_LICENSE = "DeleteLicense";

    /**
     * Add a server's certificate.
     */
    static final String SRV_CHANGE_ADD_CERT = "AddCertificate";

    /**
     * Delete a server's certificate.
     */
    static final String SRV_CHANGE_DEL_CERT = "DeleteCertificate";

    /**
     * Set server's mail accounts.
     */
    static final String SRV_CHANGE_SET_MAIL_ACCTS = "SetMailAccounts";

    /**
     * Submit non-property, server-specific requests.
     *
     * @param options A table containing attributes which define the objects
     * which need to change.
     * @throws AgoUnrecoverableSystemException
     * @throws AgoSecurityException
     */
    void doSrvChanges(Hashtable options)
            throws AgoUnrecoverableSystemException, AgoSecurityException;
}
