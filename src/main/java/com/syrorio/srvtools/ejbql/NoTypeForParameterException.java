/*
 * Semantic error raised when a query parameter has no supplied type, naming that parameter.
 */
package com.syrorio.srvtools.ejbql;

import antlr.SemanticException;

public class NoTypeForParameterException extends SemanticException {

  /**
   * NoTypeForParameterException constructor.
   **/
  public NoTypeForParameterException(String name) {
    // The name is appended as given, so a null name appears as the text "null".
    super("no type information supplied for parameter: " + name);
  }
}
