/*
 * Semantic error raised when a symbol whose value should be boolean has some other type.
 */
package com.syrorio.srvtools.ejbql;

import antlr.SemanticException;

public class ExpectedBooleanQuantityException extends SemanticException {

  /**
   * ExpectedBooleanQuantityException constructor.
   * @param symbol the symbol found.
   **/
  public ExpectedBooleanQuantityException(Symbol symbol) {
    // A null symbol throws NullPointerException here, before the message is built.
    super("expected Boolean quantity, found: " + symbol.getName() +
          " of type " + symbol.getType());
  }
}
