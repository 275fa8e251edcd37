package com.syrorio.srv.compctx;

/**
 * The state of one invocation of a component (its resource references and kind). An
 * invocation context is active on one thread at a time; the containers tell contexts apart by
 * identity.
 */
public interface AgiInvocationContext
{
}
