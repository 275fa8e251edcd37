/*
 * Base for session bean components: initialize links the component to its home, container and bean
 * info, and getBean reads the bean from the session context held by a completion action.
 * Subclasses supply the transaction checks made at the start and end of each call.
 */
package com.syrorio.srv.ejb2.session;

import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.syrorio.srv.ejb2.base.AgoComponent;
import com.syrorio.srv.ejb2.base.AgoEJB2Container;
import com.syrorio.srv.ejb2.base.AgoRemoteLocalBeanInfo;
import com.syrorio.srv.ejb2.entity.AgoTransactionContext;

import javax.ejb.SessionBean;

public abstract class AgoSessionComponent extends AgoComponent {
    protected AgoSessionHome m_home;

    /**
     * Must run before any other call, because the remaining methods and subclasses read these
     * three fields.
     */
    protected void initialize(AgoSessionHome home, AgoEJB2Container container, AgoRemoteLocalBeanInfo info) {
        m_home = home;
        m_container = container;
        m_info = info;
    }

    /**
     * The action's context is cast to a session context, so it must be one.
     */
    public SessionBean getBean(AgoCompletionAction action) {
        return ((AgoSessionContext)action.getContext()).getBean();
    }

    /**
     * Called when a call starts, with a timeout; the subclass decides whether a transaction
     * context is returned.
     */
    protected abstract AgoTransactionContext checkTransactionBegin(AgoCompletionAction action, int timeout);

    protected abstract void checkTransactionEnd(AgoCompletionAction action);
}
