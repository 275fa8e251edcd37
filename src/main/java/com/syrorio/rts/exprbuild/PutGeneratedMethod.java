package com.syrorio.rts.exprbuild;

/**
 * Receives the code of generated methods and manages their indentation.
 */
public interface PutGeneratedMethod
{
	/**
	 * Starts collecting code for the named method; the returned string is the text to begin it
	 * with.
	 */
	public String beginGeneratedMethod(String signature);

	public void putGeneratedMethod(String methodName, String newCode);

	/**
	 * indent and outdent return the indentation to use after the level changes.
	 */
	public String indent();

	public String outdent();

}
