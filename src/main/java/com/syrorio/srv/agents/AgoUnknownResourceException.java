package com.syrorio.srv.agents;

/**
 * No resource has the identifier or URL asked for.
 */
public class AgoUnknownResourceException extends Exception
{
}
