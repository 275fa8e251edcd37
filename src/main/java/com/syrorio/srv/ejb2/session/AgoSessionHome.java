/*
 * Base home for session beans that builds bean instances and local components by reflection from
 * the bean info and binds each bean to its session context. Session beans have no primary key, so
 * removal by key always fails with RemoveException. Subclasses supply checkTransactionBegin.
 */
package com.syrorio.srv.ejb2.session;

import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.syrorio.srv.ejb2.base.AgoHome;
import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.entity.AgoTransactionContext;
import com.syrorio.srv.ejb2.util.EJBUtil;

import javax.ejb.RemoveException;
import javax.ejb.SessionBean;

public abstract class AgoSessionHome extends AgoHome {

	public void removeEJB(Object primaryKey) throws RemoveException {
		throw new RemoveException(EJBUtil.getString(EJB2Rsrc.ERR_NOPK_FOR_SB));
	}

	protected SessionBean createBeanInternal() {
		SessionBean bean = null;
		try {
			// Reflection errors are passed to EJBUtil.throwEJBException together with the bean
			// class name.
			bean = (SessionBean) m_info.getBeanClass().newInstance();
		} catch (InstantiationException ie) {
			EJBUtil.throwEJBException(EJB2Rsrc.ERR_INSTANTIATING_BEAN_CLASS, m_info.getBeanClassName(), null, ie);
		} catch (IllegalAccessException iae) {
			EJBUtil.throwEJBException(EJB2Rsrc.ERR_INSTANTIATING_BEAN_CLASS, m_info.getBeanClassName(), null, iae);
		}
		return bean;
	}

	protected void setSessionContext(SessionBean bean, AgoSessionContext ctxt) {
		try {
			// The bean's callback runs before the context records the bean, so a failing
			// setSessionContext leaves the context without a bean, and the container converts the
			// exception.
			bean.setSessionContext(ctxt);
			ctxt.setBean(bean);
		} catch (Exception ex) {
			throw m_container.handleCallbackExceptions(ex, ctxt);
		}
	}

	protected AgoSessionComponent createLocalSessionComponent() {
		try {
			AgoSessionComponent comp = (AgoSessionComponent) m_info
					.getLocalComponentGeneratedClass().newInstance();

			// The component is initialized with this home, the container and the bean info before
			// it is returned.
			comp.initialize(this, m_container, m_info);
			return comp;
		} catch (InstantiationException ie) {
			EJBUtil.throwEJBException(EJB2Rsrc.ERR_INSTANTIATING_BEAN_CLASS, m_info.getBeanClassName(), null, ie);
		} catch (IllegalAccessException ia) {
			EJBUtil.throwEJBException(EJB2Rsrc.ERR_INSTANTIATING_BEAN_CLASS, m_info.getBeanClassName(), null, ia);
		}
		return null;
	}

	protected abstract AgoTransactionContext checkTransactionBegin(
			AgoCompletionAction action, int txType);
}
