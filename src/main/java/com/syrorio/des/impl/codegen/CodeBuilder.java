/*
 * Accumulates generated source text line by line, prefixing each line with one tab per indent
 * level; indent and outdent also write the braces.
 */
package com.syrorio.des.impl.codegen;

public class CodeBuilder
{
	public void addLine( String line )
	{
		for( int c = 0; c < m_indent; c++ )
		{
			m_code.append('\t');
		}
		
		m_code.append( line );
		m_code.append( '\n' );
	}
	
	public String toString()
	{
		return( m_code.toString() );
	}
	
	public void indent()
	{
		addLine( "{" );
		m_indent++;
	}

	public void outdent()
	{
		// Decrementing first makes the closing brace line up with its opening brace.
		m_indent--;
		addLine( "}" );
	}

	public void setIndentLevel( int ind )
	{
		m_indent = ind;
	}

	public int getIndentLevel()
	{
		return( m_indent );
	}
	
	private StringBuffer m_code = new StringBuffer();
	
	private int m_indent;
}
