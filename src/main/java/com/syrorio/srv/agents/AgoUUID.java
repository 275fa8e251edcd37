package com.syrorio.srv.agents;

import java.io.Serializable;

/**
 * The identifier of a user content resource.
 */
public class AgoUUID implements Serializable
{
}
