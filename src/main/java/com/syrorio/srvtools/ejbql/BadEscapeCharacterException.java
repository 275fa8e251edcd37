package com.syrorio.srvtools.ejbql;

import antlr.SemanticException;

//
// This is the exception which will be thrown by the parser when
// a bad escape character in a 'like' pattern is encountered
//

public class BadEscapeCharacterException extends SemanticException {

	/**
	 * Inform that a bad escape character was encountered
	 *
	 * @param badCharacter	The character which was bad
	 *
	 */

	public BadEscapeCharacterException(String badCharacter) {
		// The offending character is appended to the message as given, with no quoting.
		super("Bad Escape Character in EJBQL, found: " + badCharacter);
	}
}
