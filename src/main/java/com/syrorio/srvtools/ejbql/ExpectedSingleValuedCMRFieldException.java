/*
 * Semantic error raised when a single-valued CMR field was required, reporting the text found.
 */
package com.syrorio.srvtools.ejbql;

import antlr.SemanticException;

public class ExpectedSingleValuedCMRFieldException
                                      extends SemanticException {
  public ExpectedSingleValuedCMRFieldException(String s) {
    super("Expected single valued CMR Field, found: " + s);
  }
}
