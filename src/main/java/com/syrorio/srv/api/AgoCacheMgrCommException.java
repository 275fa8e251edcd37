package com.syrorio.srv.api;

/**
 * Communication exception that will cause server to be restarted (when multi-vm)
 */
public class AgoCacheMgrCommException extends AgoCatastrophicServerException {

	/**
	 *  AgoCacheMgrCommException - Constructor
     * @param msg - the message
     */
	public AgoCacheMgrCommException(String msg) {
		// Passes the message straight to AgoCatastrophicServerException.
		super(msg);
	}

	/**
	 *  AgoCacheMgrCommException - Constructor
     * @param e - an exception
     */
	public AgoCacheMgrCommException(Exception e) {
		// Only the message is kept; the cause exception and its stack trace are not.
		super(e.getMessage());
	}
}
