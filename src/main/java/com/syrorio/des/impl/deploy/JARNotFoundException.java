package com.syrorio.des.impl.deploy;

/**
 * JAR file not found in the ObjectStore
 */
class JARNotFoundException extends java.lang.Exception
{
	/**
	 * The message is passed unchanged to Exception.
	 */
	public JARNotFoundException(String msg)
	{
		super(msg);
	}
}
