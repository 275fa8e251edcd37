package com.syrorio.srv.api;

// Generic exception that will cause the server to restart
public class AgoCatastrophicServerException extends Exception {

	/**
	 *  AgoCatastrophicServerException - Constructor
     *
     */
	public AgoCatastrophicServerException (String msg) {
		// A checked exception, so callers must declare or catch it.
		super (msg);
	}
}
