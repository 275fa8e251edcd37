package com.syrorio.srvtools.deploy;

import com.syrorio.rt.util.AgoException;

/**
 * Adds optional archive and component names so the report can point to where deployment failed.
 */
public class AgoDeploymentException extends AgoException {
	private String m_archive = null;
	private String m_component = null;
	
	/**
	 * Default constructor.
	 */
	public AgoDeploymentException() {
		super();	
	}

	/**
	 * Construct an exception with the specified detail message.
	 */
	public AgoDeploymentException(String message) {
		super(message);	
	}
	
	/**
	 * Construct an exception with the specified nested
	 * exception. 
	 *
	 * @param th This is the nested exception 
	 */
	public AgoDeploymentException(Throwable th) {
		// An empty message is passed, so toString prints the empty string rather than the
		// no-message text.
		super(th, "");
	}

	/**
	 * Construct an exception with the specified nested
	 * exception. 
	 *
	 * @param th This is the nested exception.
	 * @param message This is the detail message
	 */
	public AgoDeploymentException(Throwable th, String message) {
		super(th, message);
	}

	/**
	 * Construct an exception with the specified nested
	 * exception. 
	 *
	 * @param message This is the detail message
	 * @param th This is the nested exception
	 */
	public AgoDeploymentException(String message, Throwable th) {
		super(th, message);
	}

	public AgoDeploymentException(String message, Throwable th, String archive) {
		super(th, message);
		m_archive = archive;
	}
	
	public AgoDeploymentException(String message, Throwable th, String archive, String component) {
		super(th, message);
		m_archive = archive;
		m_component = component; 
	}
	
	public AgoDeploymentException(String message, String archive) {
		super(message);
		m_archive = archive;
	}
	

	public AgoDeploymentException(String message, String archive, String component) {
		super(message);
		m_archive = archive;
		m_component = component;
	}
	

	/**
	 * Each of archive and component goes on its own indented line only when set; the result always
	 * ends in a newline.
	 */
	public String toString() {			
		StringBuffer buf = new StringBuffer();
		buf.append("AgoDeploymentException: ");
		String message = this.getMessage();
		if (message != null)
			buf.append(message);
		else
			buf.append("A deployment error has occurred (no message)");
		if (m_archive != null) {
			buf.append("\n");
			buf.append("  Archive: ");
			buf.append(m_archive);
		}
		if (m_component != null) {
			buf.append("\n");
			buf.append("  Component: ");
			buf.append(m_component);
		}
		buf.append("\n");
		return buf.toString();
	}
}
