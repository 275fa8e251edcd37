package com.syrorio.srv.compctx;

/**
 * Keeps the invocation contexts of each thread as a stack: the top one is active.
 */
public interface AgiInvocationContextMgr
{
	/**
	 * Makes a new invocation context and activates it on the current thread.
	 */
	public AgiInvocationContext createInvocationContext(AgResourceReferences resRefs, int instanceType);

	/**
	 * Activates a context made before (e.g. of a stateful bean between calls).
	 */
	public void setActiveInvocationContext(AgiInvocationContext invCtxt);

	/**
	 * @return the active context of the current thread, or null
	 */
	public AgiInvocationContext getActiveInvocationContext();

	/**
	 * Takes the active context off the current thread; the context below it becomes active.
	 * @param destroy true when the context ends with this (false when it is kept to be
	 *        activated again, e.g. that of a stateful bean between calls)
	 */
	public void deActivateInvocationContext(boolean destroy);
}
