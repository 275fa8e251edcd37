package com.syrorio.rts.exprbuild;

/**
 * This is for resolving column names in expressions
 */

public interface GetNamedVar
{
  /**
   * Returns null when the name is not a known variable.
   */
  NamedVariable getNamedVar(String requestedName, Object obj);
  int getOrdinal(NamedVariable var);
  boolean isFullTextSearchTable(String tableDBName);  
}
