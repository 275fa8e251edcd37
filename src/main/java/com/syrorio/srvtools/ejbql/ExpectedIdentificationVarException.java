/*
 * Semantic error raised when an identification variable was required, reporting the text actually
 * found.
 */
package com.syrorio.srvtools.ejbql;

import antlr.SemanticException;

public class ExpectedIdentificationVarException
                                       extends SemanticException {
  public ExpectedIdentificationVarException(String s) {
    super("Expected identification variable, found: " + s);
  }
}
