package com.syrorio.srv.agents;

/**
 * The resource asked for is not a user content resource.
 */
public class AgoInvalidResourceException extends Exception
{
}
