package com.syrorio.srv.ambry;

/**
 * The webbases' count of garbage collections.
 */
public class AmbryGCCount
{
}
