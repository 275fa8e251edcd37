package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rts.adminapi.AgiAdmContainer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A <code>PvAdmObjAttrChangeMgr</code> manages attribute changes.
 * 
 */
class PvAdmObjAttrChangeMgr
{
    /**
     * This object keeps track of the pending attribute changes, if any.
     * Should be set to null if there are no changes.
     */
    private Vector m_changes;

    /**
     * Applies all changes that have been registered since the last call to
     * clearChanges (or from the time this object was instantiated).
     *
     * The changes are applied one after the other, in the order they were
     * registered. After all changes have been applied, the change queue
     * is reset.
     *
     * If a permission change on a container is refused with HTTP status
     * 403, the exception is saved, the remaining changes are still applied,
     * and the saved exception is thrown at the end.
     * @throws  AgoSecurityException the user is not authorized to modify
     *                               these attributes
     * @throws  AgoUnrecoverableSystemException at some low level error
     *                                          (network, disk failure, etc.)
     */
    void
    fireChanges( )
    throws AgoUnrecoverableSystemException,
           AgoSecurityException
    {
        // Holds only the most recent 403 failure; an earlier saved one is overwritten by a later
        // one.
        AgoUnrecoverableSystemException eSavedEx = null;

        if ( null != m_changes )
        {
            int      nIndexOfChange;
            int      nNumberOfChanges;
            int      type;
            PiAdmAllowsAttributeChanges target;

            /*
             *  Iterate over all changes
             */
            nNumberOfChanges = m_changes.size();
            // The count is read once before the loop, so changes registered while firing are not
            // run in this pass.
            for ( nIndexOfChange = 0;
                  nIndexOfChange < nNumberOfChanges;
                  nIndexOfChange++ )
            {
                PvAdmObjAttrChange chg = null;

                /*
                 *  Get the next change
                 */
                chg = (PvAdmObjAttrChange)
                      m_changes.elementAt( nIndexOfChange );
                type = chg.getType();
                target = chg.getTarget();
                Hashtable descr = chg.getChange();

                // The casts below rely on registerChange having already checked the target's
                // interface for each type.
                if ( type == 1 )
                {
                    //  Set the properties on the object

                    ((PiAdmAllowsPropertyChanges)
                     target).doSetProperties( descr );
                }
                else if ( type == 2 )
                {
                    //  Save the exception and keep going....
                    try
                    {
                        Object[] params = chg.getExtraParameters();
                        // A type 2 change needs an array of at least two elements; a shorter or
                        // null array fails here.
                        URL url = (URL) params[ 0 ];
                        String realmName = null;

                        if ( params[ 1 ] != null )
                        {
                            realmName = (String) params[ 1 ];
                        }

                        //  Set the permissions on the object
                        ((PiAdmAllowsPermissionsChanges)
                         target).doSetPermissions( descr,
                                                   url,
                                                   realmName );
                    }
                    catch (AgoUnrecoverableSystemException eAgoEx)
                    {
                        /*
                         *  If a container refused the permission change
                         *  with HTTP status 403, save the exception for later
                         */
                        if (    (  ( target instanceof AgiAdmContainer )
                                &&   ( null != eAgoEx.getExceptionParent() )
                                &&   ( eAgoEx.getExceptionParent()
                                       instanceof AgoHTTPStatusException ) )
                            &&  ((AgoHTTPStatusException)
                                   eAgoEx.getExceptionParent()).getStatus()
                                    == HttpURLConnection.HTTP_FORBIDDEN
                            )
                        {
                            // A 403 refusal on a container does not stop the queue; the remaining
                            // changes still run and this exception is thrown at the end.
                            eSavedEx = eAgoEx;
                        }
                        else
                        {
                            /*
                             *  Throw the original exception
                             */
                            throw eAgoEx;
                        }
                    }
                }
                else if ( type == 3 )
                {
                    //  Set the srv attributes on the object
                    ((PiAdmSrvAllowsChanges)target).doSrvChanges( descr );
                }
            }

            //  Reset the change queue

            m_changes = null;
        }

        //
        //  Check if we have a saved permission set error
        //  
        if ( null != eSavedEx )
            throw eSavedEx;

    }

    /**
     * Registers an attribute change.
     *
     * @param   target          The object on which the changes must be
     *                          applied.
     * @param   type            If <code>1</code>, this change object
     *                          represents a property set operation, the
     *                          <code>target</code> parameter has to be
     *                          of type <code>PiAdmAllowsPropertyChanges
     *                          </code> and <code>change</code> contains
     *                          the property set.
     *                          If <code>2</code>, this change object
     *                          represents a permissions set operation, the
     *                          <code>target</code> parameter has to be
     *                          of type <code>PiAdmAllowsPermissionsChanges
     *                          </code> and <code>change</code> contains
     *                          the permissions set.
     *                          If <code>3</code>, this change object
     *                          represents server attribute changes,
     *                          <code>target</code> must implement
     *                          <code>PiAdmSrvAllowsChanges</code> and the
     *                          keys of <code>change</code> must be one of
     *                          "DeleteLicense", "AddCertificate",
     *                          "DeleteCertificate" or "SetMailAccounts".
     * @param   change          A <code>Hashtable</code> describing the
     *                          changes to apply.
     * @param   extraParams     Extra parameters needed by the change.
     *                          If <code>type</code> is <code>2</code>, this
     *                          array holds the <code>URL</code> of the logon
     *                          module that manages these permissions and
     *                          the name of the security realm (or
     *                          <code>null</code>).
     * @throws  AgoUnrecoverableSystemException if the parameters are not
     *                                          consistent (the change type
     *                                          is invalid, the target does
     *                                          not support the requested
     *                                          attribute type, etc.)
     */
    void
    registerChange( PiAdmAllowsAttributeChanges target,
                    int                         type,
                    Hashtable                   change,
                    Object                      extraParams[] )
    throws AgoUnrecoverableSystemException
    {
        /*
         *  Parameter validation
         */
        if ( type == 1 )
        {
            if ( !( target instanceof PiAdmAllowsPropertyChanges ) )
            {
                /*
                 *  This object does not support property sets.
                 */
                throw new AgoUnrecoverableSystemException(
                                            /* segment */   null,
                                            /* name    */   m_IC,
                                            /* subMsgId*/   i_PROPERTY_SET_UNSUPP);  
            }
        }
        else if ( type == 2 )
        {
            if ( !( target instanceof PiAdmAllowsPermissionsChanges ) )
            {
                /*
                 *  This object does not support permission sets.
                 */
                throw new AgoUnrecoverableSystemException(
                                              /* segment */ null,
                                              /* name    */ m_IC,
                                              /* subMsgId*/ i_PERMISSION_SET_UNSUPP);
            }
        }
        else if ( type == 3 )
        {
            //  Must be a server
            if ( !( target instanceof PiAdmSrvAllowsChanges ) )
            {
                //  This object does not support server changes.
                throw new AgoUnrecoverableSystemException(
                                              /* segment */ null,
                                              /* name    */ m_IC,
                                              /* subMsgId*/ i_SRV_CHANGE_UNSUPP);    
            }

            //  The Hash must only have elements with valid keys

            Enumeration e = change.keys();
            while ( e.hasMoreElements() )
            {
                Object key = e.nextElement();

                // A null key is not possible in a Hashtable, so key.toString() below cannot hit
                // null.
                if ( !( key instanceof String )
                 ||  (    !key.equals( "DeleteLicense" )
                       && !key.equals( "AddCertificate" )
                       && !key.equals( "DeleteCertificate" )
                       && !key.equals( "SetMailAccounts" )) )
                {
                    //  This is not a server key
                    throw new AgoUnrecoverableSystemException(
                                                  /* segment */  null,
                                                  /* name    */  m_IC,
                                                  /* subMsgId*/  0,
                                                  /* subErr  */  key.toString(),
                                                  /* model   */  null);
                }
            }
        }
        else
        {
            /*
             *  The attribute change type is invalid.
             */
            throw new
              AgoUnrecoverableSystemException( /* segment */ null,
                                               /* name    */ m_IC,
                                               /* subMsgId*/ 0,
                                               /* subErr  */ Integer.toString(type),
                                               /* model   */ null);
        }

        /*
         *  Create the object that represents this change
         */
        PvAdmObjAttrChange chg = new PvAdmObjAttrChange( target,
                                                         type,
                                                         change,
                                                         extraParams );

        /*
         *  Save this change in the operation queue
         */
        if ( null == m_changes )
            m_changes = new Vector();

        // Changes are fired in the order they were registered.
        m_changes.addElement( chg );
    }

    /**
     * Clears all pending changes.
     */
    void
    clearChanges()
    {
        // Pending changes are dropped without being applied.
        m_changes = null;
    }

    private AgoRsrcMgr      m_IC = PvrAdmResources.getIC();

    private static final int i_PROPERTY_SET_UNSUPP   = 32;
    private static final int i_PERMISSION_SET_UNSUPP = 33;
    private static final int i_SRV_CHANGE_UNSUPP     = 34;

}
