/*
 * Semantic error raised when an entity bean was required, built either from a symbol or from a
 * tree node.
 */
package com.syrorio.srvtools.ejbql;

import antlr.SemanticException;
import antlr.collections.AST;

public class ExpectedEntityBeanException
                                      extends SemanticException {
  public ExpectedEntityBeanException(Symbol symbol) {
    super("expected entity bean, found: " + symbol.getName() +
          " of type " + symbol.getType());
  }
  /**
   * The tree-node form reports only the node's text, not a type.
   */
  public ExpectedEntityBeanException(AST t) {
    super("expected entity bean, found: " + t.getText());
  }
}
