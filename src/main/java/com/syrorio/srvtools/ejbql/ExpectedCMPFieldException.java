/*
 * Semantic error raised when a CMP field was required, reporting the text actually found.
 */
package com.syrorio.srvtools.ejbql;

import antlr.SemanticException;

public class ExpectedCMPFieldException
                                       extends SemanticException {
  public ExpectedCMPFieldException(String s) {
    super("Expected CMP Field, found: " + s);
  }
}
