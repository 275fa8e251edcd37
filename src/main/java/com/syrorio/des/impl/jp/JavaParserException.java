package com.syrorio.des.impl.jp;

/**
 * When an exception is raised by the parser, the token provided
 * can be used by the callee to understand more about the exception.
 */
public class JavaParserException extends Exception {

	private Token m_token;

	/**
	 * The class constructor is used by the parser to create a new parser
	 * exception.
	 * @param msg Message describing problem with parser.
	 * @param token the offending token causing this exception to be thrown.
	 */
	public JavaParserException(String msg, Token token) {
		super(msg);
		m_token = token;
	}

	/**
	 * The class constructor is used by the parser to create a new parser
	 * exception without a message.
	 * @param token the offending token causing this exception to be thrown.
	 */
	public JavaParserException(Token token) {
		// The message stays null when this constructor is used.
		this(null, token);
	}
	
	/**
	 * Both accessors dereference the stored token, so an exception built with a null token throws
	 * NullPointerException here.
	 */
	public String getTokenString() {
		return m_token.getIdentifier();
	}

	public int getLineNum() {
		return m_token.m_line;
	}
}
