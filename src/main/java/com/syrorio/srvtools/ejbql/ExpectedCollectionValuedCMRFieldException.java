/*
 * Semantic error raised when a collection-valued CMR field was required, with the text found
 * appended to the message.
 */
package com.syrorio.srvtools.ejbql;

import antlr.SemanticException;

public class ExpectedCollectionValuedCMRFieldException
                                      extends SemanticException {
  public ExpectedCollectionValuedCMRFieldException(String s) {
    super("Expected collection valued CMR Field, found: " + s);
  }
}
