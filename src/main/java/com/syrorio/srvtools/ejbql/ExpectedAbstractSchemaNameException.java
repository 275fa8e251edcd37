/*
 * Semantic error raised when an abstract schema name was required, with the offending text
 * appended to the message.
 */
package com.syrorio.srvtools.ejbql;

import antlr.SemanticException;

public class ExpectedAbstractSchemaNameException
                                       extends SemanticException {
  public ExpectedAbstractSchemaNameException(String s) {
    super("Expected Abstract schema name, found: " + s);
  }
}
