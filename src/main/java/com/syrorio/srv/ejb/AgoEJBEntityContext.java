package com.syrorio.srv.ejb;

import com.syrorio.srv.api.AgiEJBContainer;

import java.rmi.RemoteException;
import java.security.Principal;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.EntityContext;

/**
 * Implementation of the EJB API entity ejb context.
 */
public class AgoEJBEntityContext extends AgoEJBContext implements EntityContext
{
/**
 * Constructs a new EJBEntityContext for an EntityBean.
 *
 * @param		container		the ejb container.
 * @param		ejbHome			the ejb home interface.
 */
	public AgoEJBEntityContext(AgiEJBContainer container, EJBHome ejbHome)
	{
		super(container, ejbHome);
	}
/**
 * Set EJBObject for this instance. Required so that it can be passed back to
 * user through EntityContext.
 *
 * @param		ejbObject		the entity EJB object for this entity ejb context.
 */
	public void setEJBObject(EJBObject ejbObject)
	{
		m_ejbObject = ejbObject;
	}
/**
 * Set primary key for this instance. Required so that it can be passed back to
 * user through EntityContext.
 *
 * @param		key		the key associated with this EJB Context
 */
	public void setPrimaryKey(Object key)
	{
		m_primaryKey = key;
	}
/**
 * Obtains the enterprise bean's reference to the EJBObject.
 * @exception IllegalStateException	If the entity bean instance is not associated with an ejb object.
 */
	public EJBObject getEJBObject() throws IllegalStateException
	{
		try
        {
			AgoEJBEntityHome  home = (AgoEJBEntityHome)getEJBHome();
			// Both the key and the EJB object must be set; invalidateBean and commit clear the EJB
			// object, after which this call is refused.
			if ( m_primaryKey == null || m_ejbObject == null )
				throw new IllegalStateException(m_IC.buildMessage(EJBRsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "getEJBObject", null));
			// A reference is exported from the home by key rather than returning the stored EJB
			// object.
			return home.exportEntityObject(m_primaryKey);
		}
		catch ( RemoteException ex ) { throw new IllegalStateException(ex.getMessage()); }
	}
/**
 * Obtains the primary key of the entity bean.
 * @exception IllegalStateException	If the entity bean instance is not associated with an ejb object.
 */
	public Object getPrimaryKey() throws IllegalStateException
	{
		if ( m_primaryKey == null || m_ejbObject == null )
			throw new IllegalStateException(m_IC.buildMessage(EJBRsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "getPrimaryKey", null));
		return m_primaryKey;
	}
	public boolean getRollbackOnly()
	{
		// These checks use only the EJB object, so they fail during setEntityContext and after
		// passivation, when it is null, even though a key may be set.
		if ( m_ejbObject == null )
            throw new IllegalStateException(m_IC.buildMessage(EJBRsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "getRollbackOnly", null));
		return super.getRollbackOnly();
	}
	public boolean isCallerInRole(String role)
	{
		if ( m_ejbObject == null )
            throw new IllegalStateException(m_IC.buildMessage(EJBRsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "isCallerInRole", null));
		return super.isCallerInRole(role);
	}
	public void setRollbackOnly()
	{
		if ( m_ejbObject == null )
            throw new IllegalStateException(m_IC.buildMessage(EJBRsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "setRollbackOnly", null));
		super.setRollbackOnly();
	}
	public Principal getCallerPrincipal()
	{
		if ( m_ejbObject == null )
            throw new IllegalStateException(m_IC.buildMessage(EJBRsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "getCallerPrincipal", null));
		return super.getCallerPrincipal();
	}
	private EJBObject m_ejbObject;
	private Object m_primaryKey;
}
