/*
 * Gives out one process-wide manager that keeps, for each thread, a stack of invocation contexts
 * whose top is the active one. Creating a context pushes it, so it is active at once;
 * setActiveInvocationContext pushes a context made earlier, and deActivateInvocationContext pops
 * the top so the one below becomes active again. Each push should be matched by one deactivation
 * on the same thread.
 */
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
		/**
		 * Each thread gets its own Stack on its first get, so a context pushed on one thread is
		 * never seen as active on another.
		 */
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
			// An empty stack yields null rather than an EmptyStackException.
			return stack.isEmpty() ? null : (AgiInvocationContext)stack.peek();
		}

		public void deActivateInvocationContext(boolean destroy)
		{
			Stack stack = (Stack)m_stack.get();
			// Deactivating with nothing active does nothing.
			if (stack.isEmpty())
				return;
			stack.pop();
		}
	}

	/** The invocation of a component with its resource references and kind (1 stateless, 2 stateful or entity). */
	private static class Ctx implements AgiInvocationContext
	{
		private final AgResourceReferences m_resRefs;
		private final int m_instanceType;

		Ctx(AgResourceReferences resRefs, int instanceType)
		{
			m_resRefs = resRefs;
			m_instanceType = instanceType;
		}
	}
}
