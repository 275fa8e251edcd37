package com.syrorio.srv.agents;

import com.syrorio.srv.api.AgiUserContentResource;

/**
 * A resource whose content a user wrote.
 */
public abstract class AgoUserContentResource implements AgiUserContentResource
{
}
