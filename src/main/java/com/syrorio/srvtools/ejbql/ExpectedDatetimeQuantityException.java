/*
 * Semantic error for a symbol that should be a datetime; the message gives the symbol's name and
 * type.
 */
package com.syrorio.srvtools.ejbql;

import antlr.SemanticException;

public class ExpectedDatetimeQuantityException
                                      extends SemanticException {
  /**
   * The symbol must be non-null, because its getters are called while the message is built.
   */
  public ExpectedDatetimeQuantityException(Symbol symbol) {
    super("expected datetime quantity, found: " + symbol.getName() +
          " of type " + symbol.getType());
  }
}
