/*
 * Semantic error for a symbol that should be a string; the message gives the symbol's name and
 * type.
 */
package com.syrorio.srvtools.ejbql;

import antlr.SemanticException;

public class ExpectedStringQuantityException
                                      extends SemanticException {
  /**
   * A null symbol fails with NullPointerException while the message is built.
   */
  public ExpectedStringQuantityException(Symbol symbol) {
    super("Expected string quantity, found: " + symbol.getName() +
          " of type " + symbol.getType());
  }
}
