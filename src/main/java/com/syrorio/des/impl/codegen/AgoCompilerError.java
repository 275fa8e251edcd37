/*
 * Plain holder for one compile error's object, property, line, message and file name.
 */
package com.syrorio.des.impl.codegen;

public class AgoCompilerError{
	public String m_objectName;
	public String m_propertyName;
	public int m_lineNumber;
	public String m_line;
	public String m_errorMessage;
	public String m_faultyJavaFileName;

}
