/*
 * Session bean context that allows EJBContext operations only when the bean instance is in a
 * suitable state. The container supplies the EJB object, its ID and the created flag through
 * setters. getEJBObject, getUserTransaction, isCallerInRole and getCallerPrincipal throw
 * IllegalStateException until an EJB object is set, and the two caller-identity methods also need
 * the created flag. Rollback-only calls are refused for bean-managed transactions and passed to
 * the base context otherwise.
 */
package com.syrorio.srv.ejb;

import com.syrorio.srv.api.AgiEJBContainer;
import com.syrorio.srv.trans.AgTransactionManager;

import java.rmi.RemoteException;
import java.security.Principal;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.SessionContext;
import javax.transaction.UserTransaction;

/**
 * Session Context Object Implementation
 */

public class AgoEJBSessionContext extends AgoEJBContext implements SessionContext
{
	private EJBObject m_ejbObject;
	private boolean m_ejbCreated;		// Status of ejbCreate()
	private byte[] m_ejbObjectID;
	
	public AgoEJBSessionContext(AgiEJBContainer container, EJBHome ejbHome, boolean isStateless) {
		
		super(container, ejbHome);
		
		// SessionBean instance pooling.
		// For stateless beans ejbCreated is set later through setEjbCreated().

		if (isStateless) {
			m_ejbCreated = false;
		}
		else {
			// Stateful contexts count as created from construction, so their caller-identity
			// checks depend only on the EJB object being set.
			m_ejbCreated = true;
		}
	}
	
	public EJBObject getEJBObject() throws IllegalStateException {
		
		try {
			if (m_ejbObject == null) {
				// If EJBObject cannot be found, throw IllegalStateException
				throw new IllegalStateException(m_IC.buildMessage(
										EJBRsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "getEJBObject", null));
			}
			AgoEJBSessionHome home = (AgoEJBSessionHome)getEJBHome();
			// The stored object serves only as a presence check; the returned object is looked up
			// through the session home by m_ejbObjectID, so the ID must be set as well.
			return home.getExportedEJBObject(m_ejbObjectID);
		}

		catch (RemoteException ex) {

			// Only the message of the remote failure is kept.
			throw new IllegalStateException(ex.getMessage());
		}
	}
	
	public boolean getRollbackOnly() {

		AgoEJBHome home = (AgoEJBHome)getEJBHome();
		// Bean-managed beans control transactions through UserTransaction, so the rollback-only
		// flag is off limits to them.
		if (home.getInfo().isBeanManagedTransaction()) {

			throw new IllegalStateException(m_IC.getString(EJBRsrc.ERR_BMT_NO_ROLLBACKONLY));
		}
		return super.getRollbackOnly();
	}
	
	public void setRollbackOnly() {

		AgoEJBHome home = (AgoEJBHome)getEJBHome();
		if (home.getInfo().isBeanManagedTransaction()) {

			throw new IllegalStateException(m_IC.getString(EJBRsrc.ERR_BMT_NO_ROLLBACKONLY));
		}
		super.setRollbackOnly();
	}
	
	public synchronized UserTransaction getUserTransaction() throws IllegalStateException {
		
		// Only available to beans with bean-managed transactions
		
		if (m_ejbObject == null) {
			throw new IllegalStateException(m_IC.buildMessage(EJBRsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "getUserTransaction", null));
		}
		AgoEJBHome home = (AgoEJBHome)getEJBHome();
		if (home.getInfo().isBeanManagedTransaction()) {

			return AgTransactionManager.getUserTransaction();
		}
		// Reached only by container-managed beans that already have an EJB object.
		throw new IllegalStateException(m_IC.getString(EJBRsrc.ERR_USER_TRANS_NOT_ALLOWED));
	}
	
	public boolean isCallerInRole(String role) {

		if (m_ejbObject == null || m_ejbCreated == false) {
			// Throw the EJB-defined exception here
			throw new IllegalStateException(m_IC.buildMessage(EJBRsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "isCallerInRole", null));
		}
		return super.isCallerInRole(role);
	}
	
	public Principal getCallerPrincipal() throws IllegalStateException {

		if (m_ejbObject == null || m_ejbCreated == false) {
			// Throw the EJB-defined exception here
			throw new IllegalStateException(m_IC.buildMessage(EJBRsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "getCallerPrincipal", null));
		}
		return super.getCallerPrincipal();
	}
	
    public void setEJBObject(EJBObject ejbObject) {

	    m_ejbObject = ejbObject;
    }
    
    public void setEjbCreated() {
	    	
    	m_ejbCreated = true;	// SessionBean instance pooling
    }
    
    public void setEJBObjectID(byte[] ejbObjectID) {
	    	
    	m_ejbObjectID = ejbObjectID;
    }
    
    public byte[] getEJBObjectID() {

    	return m_ejbObjectID;
    }
}
