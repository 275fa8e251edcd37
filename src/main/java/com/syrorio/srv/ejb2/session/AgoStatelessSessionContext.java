package com.syrorio.srv.ejb2.session;

import com.syrorio.srv.ejb2.base.AgoRemoteLocalBeanInfo;
import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.util.EJBUtil;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;

/**
 *
 * An AgoStatelessSessionContext is associated with one and only one instance of a stateless session
 * bean class.
 *
 */

public class AgoStatelessSessionContext extends AgoSessionContext
{

/**
 * AgoStatelessSessionContext constructor
 *
 * @param info  for the bean associated with this context object
 */
public AgoStatelessSessionContext(AgoRemoteLocalBeanInfo info)
{
	// The context is tied to one bean instance; the bean is attached later by the home's
	// createContext.
	super(info);
}

/**
 * Returns the local interface of the EJB Object for the instance currently associated with the context.
 * The object is obtained from the local stateless session home.
 *
 * @exception IllegalStateException  thrown if the session bean instance has no identity
 */
public EJBLocalObject getEJBLocalObject() throws IllegalStateException
{
	// The local object is never stored per instance. Any pooled instance serves the home's shared
	// component, so only the presence of identity is checked.
	if (m_ejbLocalObject == null)
		EJBUtil.throwIllegalStateException(EJB2Rsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "getEJBLocalObject", null);

	final AgoLocalStatelessSessionHome home = (AgoLocalStatelessSessionHome)getEJBLocalHome();
	return home.getComponent();
}

/**
 * Returns the remote component interface of the EJB Object for the instance currently associated
 * with the context.  The object is obtained from the remote stateless session home.  If the
 * target bean does not have a remote component interface, this method throws IllegalStateException.
 *
 * @exception IllegalStateException  thrown if the session bean instance has no identity
 */
public EJBObject getEJBObject() throws IllegalStateException
{
	// Without a remote component interface, this throws instead of casting a home that cannot
	// serve one.
	if (!m_hasEjbObject)
                EJBUtil.throwIllegalStateException(EJB2Rsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "getEJBObject", null);

	final AgoRemoteStatelessSessionHome home = (AgoRemoteStatelessSessionHome)getEJBHome();
	return home.getComponent();
}
	/**
	 * Release the stateless session bean instance
	 */
	public void destroyBean()
	{
		// Only the reference is cleared; ejbRemove is called by the home's destroyContext.
		m_bean = null;
	}

} // end AgoStatelessSessionContext
