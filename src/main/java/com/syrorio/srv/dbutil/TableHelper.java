package com.syrorio.srv.dbutil;

/**
 * The base of the helpers that keep one row of a system table as an object.
 */
public abstract class TableHelper
{
}
