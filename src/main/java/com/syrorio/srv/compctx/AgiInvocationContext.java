package com.syrorio.srv.compctx;

/**
 * The state of one invocation of a component: the resources its references opened while it
 * ran. An invocation context is active on one thread at a time.
 */
public interface AgiInvocationContext
{
	/**
	 * @return the resource references of the component that runs in this context
	 */
	public AgResourceReferences getResourceReferences();

	/**
	 * @return the kind of component (1 stateless, 2 entity, 3 stateful)
	 */
	public int getInstanceType();

	/**
	 * Keeps a resource the component opened in this context, so it is closed with the context.
	 */
	public void addResource(Object resource);

	/**
	 * Closes every resource kept by this context.
	 */
	public void destroy();
}
