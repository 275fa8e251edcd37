package com.syrorio.rts.adminapi;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;

/**
 * Interface to allow a committed and uncommitted state ability to the implementing
 * object. Object can undo to the last committed state or save the changes of
 * the uncommitted state to the committed state.
 *
 */
public interface AgiAdmChanges {
    /**
     * Method to commit state changes to the committed state. This will be
     * the representation of this object as it exists on the server.
     *
     * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException if the
     * changes could not be saved.
     * @exception com.syrorio.rt.util.AgoSecurityException if the caller is not
     * allowed to save the changes.
     */
    public void saveChanges() throws AgoUnrecoverableSystemException, AgoSecurityException;


    /**
     * Method to cancel all changes made thus far on the Element instance.
     *
     * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException if the
     * changes could not be cancelled.
     * @exception com.syrorio.rt.util.AgoSecurityException if the caller is not
     * allowed to cancel the changes.
     */
    public void cancelChanges() throws AgoUnrecoverableSystemException, AgoSecurityException;
}
