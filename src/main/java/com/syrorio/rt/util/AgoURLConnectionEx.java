package com.syrorio.rt.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * What the runtime's URL connections offer beyond java.net.URLConnection: the request method
 * for the body written to them, the body's content type, and the response status.
 */
public interface AgoURLConnectionEx
{
	/** Sets the method ("POST", "PUT") used to send what is written to the output stream. */
	public void setOutputMethod(String method);

	/** Sets the content type sent with the body. */
	public void setContentType(String contentType);

	/**
	 * The body sent with the method of setOutputMethod and the type of setContentType.
	 */
	public OutputStream getOutputStream() throws IOException;

	/**
	 * Same signature as URLConnection.connect, so a URLConnection subclass meets it with no code
	 * of its own.
	 */
	public void connect() throws IOException;

	/** Sends the request if not yet sent and returns the HTTP status of the response. */
	public int getStatus() throws IOException;
}
