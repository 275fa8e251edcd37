/*
 * Abstract base for components that hold their container and bean info, plus an invocation context
 * manager fetched from the factory as each instance is built.
 */
package com.syrorio.srv.ejb2.base;

import com.syrorio.srv.compctx.AgInvocationCtxMgrFactory;
import com.syrorio.srv.compctx.AgiInvocationContextMgr;

public abstract class AgoComponent
{
   protected AgoEJB2Container         m_container;
   protected AgoRemoteLocalBeanInfo   m_info;
   protected final AgiInvocationContextMgr m_icMgr = AgInvocationCtxMgrFactory.getInvocationContextMgr();


}
