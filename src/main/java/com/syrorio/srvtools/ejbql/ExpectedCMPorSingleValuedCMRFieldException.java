/*
 * Semantic error raised when a CMP field or a single-valued CMR field was required but something
 * else was found.
 */
package com.syrorio.srvtools.ejbql;

import antlr.SemanticException;

public class ExpectedCMPorSingleValuedCMRFieldException
                                      extends SemanticException {
  public ExpectedCMPorSingleValuedCMRFieldException(String s) {
    super("Expected CMP or single valued CMR Field, found: " + s);
  }
}
