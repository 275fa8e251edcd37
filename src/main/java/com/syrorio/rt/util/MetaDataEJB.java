package com.syrorio.rt.util;

/**
 * Names of the meta-data that describe deployed EJBs, shared by the classes that write and read
 * it.
 */
public interface MetaDataEJB
{
}
