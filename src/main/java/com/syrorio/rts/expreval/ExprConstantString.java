/*
 * String constant node for token 400 that stores an escaped form of its text and a flag recording
 * whether the input held a backslash or a quote. The two escaping factories differ only in how
 * they treat backslashes; init(value, true) stores raw text. getSQLValue undoes the backslash
 * escapes and doubles single quotes to produce SQL literal text.
 */
package com.syrorio.rts.expreval;

import com.syrorio.rt.util.AgoEditBuffer;

import java.io.DataOutputStream;
import java.io.IOException;

public final class ExprConstantString extends TreeExpression 
{
	private String m_value;
	private boolean m_specialChars;

	public static TreeExpression initForFTS( String value )
	{
		StringBuffer bVal = new StringBuffer();
		boolean special = false;
		
		// Backslashes and single quotes are kept unchanged, and a double quote gets a backslash
		// before it; any of the three sets the flag.
		for( int ii=0; ii < value.length(); ii++ ) {
			switch( value.charAt(ii) ) {
				case '\\':
					bVal.append( '\\' );
					special = true;
					break;
				case '\'':
					bVal.append( '\'' );
					special = true;
					break;
				case '"':
					bVal.append( "\\\"" );
					special = true;
					break;
				default:
					bVal.append( value.charAt(ii) );
					break;
			}
		}
		ExprConstantString cs = new ExprConstantString( bVal.toString() );
		if( special )
			cs.setSpecialChars();
		return cs;
	}
	public static TreeExpression init( String value )	
	{
		StringBuffer bVal = new StringBuffer();
		boolean special = false;

		// Unlike initForFTS, each backslash is doubled, so a\b becomes a\\b.
		for( int ii=0; ii < value.length(); ii++ ) {
			switch( value.charAt(ii) ) {
				case '\\':
					bVal.append( "\\\\" );
					special = true;
					break;
				case '\'':
					bVal.append( "'" );
					special = true;
					break;
				case '"':
					bVal.append( "\\\"" );
					special = true;
					break;
				default:
					bVal.append( value.charAt(ii) );
					break;
			}
		}
		ExprConstantString cs = new ExprConstantString( bVal.toString() );
		if( special )
			cs.setSpecialChars();
		return cs;
	}
	public static TreeExpression init( String value, boolean forFTS )	
	{
		// With forFTS true, the text is stored unchanged and the flag stays clear.
		return forFTS ? new ExprConstantString( value ) : init( value ); 
	}
	private ExprConstantString( String value )	
	{
		super( 400 );
		m_value = value;
	}
	protected int getLength()
	{
		return super.getLength() + ExpUtil.getUTFLength(m_value);
	}
	public String getValue()
	{
		return m_value;
	}
	public void setSpecialChars() 
	{
		m_specialChars = true;	
	}

	public String getSQLValue()
	{
		if( m_specialChars == false )
			return m_value;

		AgoEditBuffer bVal = new AgoEditBuffer();
		int vlen = m_value.length();
		// Single quotes are doubled; a backslash is dropped and the next char is kept, so \\
		// yields one backslash. For example, stored it's\"x gives it''s"x. A final lone backslash
		// is copied as is.
		for( int ii=0; ii < vlen; ii++) {
			if( m_value.charAt(ii) == '\'' ) {
				bVal.append( "''" );
			} else if( m_value.charAt(ii) == '\\' && ii < vlen-1 ) {
				if( m_value.charAt(ii+1) == '\\' ) {
					bVal.append( '\\' );
				} else {
					bVal.append( m_value.charAt(ii+1) );
				}
				ii++;
			} else {
				bVal.append( m_value.charAt(ii) );
			}
		} 
		
		return bVal.toString();	    
	}
		
	public void setValue( String value )	
	{
		// The special-chars flag keeps its previous state.
		m_value = value;
	}
		
	public String getNonWhiteSubstr()
	{
		String result = null;
		// Returns the suffix from the first char that is not space, newline, tab, CR, backspace or
		// form feed; empty or all-whitespace text gives null, and "  ab" gives "ab".
		for(int i = 0; i < m_value.length(); i++)
		{
			char c = m_value.charAt(i);
			if (c != ' ' && c != '\n' && c != '\t' && c != '\r' && c != '\b' && c != '\f')
			{
				result = m_value.substring(i);
				break;
			}
		}
		return result;
	}

	protected void writePersistent( DataOutputStream stream, int loc ) throws IOException
	{
		super.writePersistent( stream, loc );
		stream.writeUTF(m_value);
	}
}
