/*
 * Semantic error for a symbol that should be numeric; the message gives its name and type.
 */
package com.syrorio.srvtools.ejbql;

import antlr.SemanticException;

public class ExpectedNumericQuantityException
                                      extends SemanticException {
  /**
   * A null symbol fails with NullPointerException while the message is built.
   */
  public ExpectedNumericQuantityException(Symbol symbol) {
    super("Expected numeric quantity, found: " + symbol.getName() +
          " of type " + symbol.getType());
  }
}
