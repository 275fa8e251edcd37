/*
 * Holds a compiler status code together with its accompanying compile information objects.
 */
package com.syrorio.des.impl.codegen;

class CompilationResult
{
	public int statusCode;
	public Object[] compileInfo;

	public CompilationResult (int statusCode, Object[] compileInfo)
	{
		this.statusCode = statusCode;
		this.compileInfo = compileInfo;
	}
}
