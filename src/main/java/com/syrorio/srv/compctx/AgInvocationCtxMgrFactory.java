package com.syrorio.srv.compctx;

import java.util.Stack;

/**
 * Gives out the server's invocation context manager.
 */
public class AgInvocationCtxMgrFactory
{
	private static final AgiInvocationContextMgr g_mgr = new Mgr();

	public static AgiInvocationContextMgr getInvocationContextMgr()
	{
		return g_mgr;
	}

	/** One stack of invocation contexts per thread. */
	private static class Mgr implements AgiInvocationContextMgr
	{
		private final ThreadLocal m_stack = new ThreadLocal()
		{
			protected Object initialValue()
			{
				return new Stack();
			}
		};

		public AgiInvocationContext createInvocationContext(AgResourceReferences resRefs, int instanceType)
		{
			AgiInvocationContext invCtxt = new Ctx(resRefs, instanceType);
			setActiveInvocationContext(invCtxt);
			return invCtxt;
		}

		public void setActiveInvocationContext(AgiInvocationContext invCtxt)
		{
			((Stack)m_stack.get()).push(invCtxt);
		}

		public AgiInvocationContext getActiveInvocationContext()
		{
			Stack stack = (Stack)m_stack.get();
			return stack.isEmpty() ? null : (AgiInvocationContext)stack.peek();
		}

		public void deActivateInvocationContext(boolean destroy)
		{
			Stack stack = (Stack)m_stack.get();
			if (stack.isEmpty())
				return;
			AgiInvocationContext invCtxt = (AgiInvocationContext)stack.pop();
			if (destroy)
				invCtxt.destroy();
		}
	}

	private static class Ctx implements AgiInvocationContext
	{
		private final AgResourceReferences m_resRefs;
		private final int m_instanceType;
		private final java.util.Vector m_resources = new java.util.Vector();

		Ctx(AgResourceReferences resRefs, int instanceType)
		{
			m_resRefs = resRefs;
			m_instanceType = instanceType;
		}

		public AgResourceReferences getResourceReferences()
		{
			return m_resRefs;
		}

		public int getInstanceType()
		{
			return m_instanceType;
		}

		public synchronized void addResource(Object resource)
		{
			m_resources.addElement(resource);
		}

		public synchronized void destroy()
		{
			for (int i = m_resources.size() - 1; i >= 0; i--)
			{
				Object res = m_resources.elementAt(i);
				try {
					if (res instanceof AutoCloseable)
						((AutoCloseable)res).close();
				}
				catch (Exception x) {
					// the resource is closed already
				}
			}
			m_resources.removeAllElements();
		}
	}
}
