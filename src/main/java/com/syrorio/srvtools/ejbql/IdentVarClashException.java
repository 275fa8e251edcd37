/*
 * Semantic error raised when an identification variable reuses a name already taken by a bean,
 * schema or dependent declaration.
 */
package com.syrorio.srvtools.ejbql;

import antlr.SemanticException;

public class IdentVarClashException
                              extends SemanticException {
  /**
   * Takes the clashing variable name and places it inside a fixed explanatory message.
   */
  public IdentVarClashException(String s) {
    super("Ident var " + s + " cannot have the " +
      "same name as an ejb-name, remote-ejb-name, " + 
      "abstract-schema-name or dependent-name");
  }
}
