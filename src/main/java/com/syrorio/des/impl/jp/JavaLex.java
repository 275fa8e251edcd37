package com.syrorio.des.impl.jp;

import com.syrorio.rt.util.AgoEditBuffer;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

/**
 * Lexer of Java source for the Parser: cuts an AgoEditBuffer into Tokens whose ids are the
 * JPConst token constants (identifier, literal, keyword, separator, operator and comment
 * tokens). A literal that can not be read is handed over as LT_NON_TERM_STRING or
 * LT_BAD_NUMBER, a character that starts no token as SP_NEWLINE; the grammar has no terminal for
 * these, so the parser reports them as errors. The end of input is SP_ENDOFINPUT.
 */
public class JavaLex
{
	private AgoEditBuffer m_buf;
	private int m_pos;
	private int m_end;
	private int m_line = 1;
	private boolean m_returnComments;
	private Token m_pushedBack;

	/** keyword text -> token id, from the KW_ constants of JPConst */
	private static Hashtable g_keywords;
	/** operators and separators, longest first within each first character */
	private static final String[] g_ops = {
		">>>=", "<<=", ">>=", ">>>", "&&", "||", "++", "--", "==", "!=", "<=", ">=", "<<", ">>",
		"+=", "-=", "*=", "/=", "&=", "|=", "^=", "%=",
		"(", ")", "{", "}", "[", "]", ";", ",", ".", "+", "-", "*", "/", "%", "&", "|", "^",
		"~", "!", "?", ":", "=", "<", ">" };
	/**
	 * This table must stay index-aligned with g_ops.
	 */
	private static final int[] g_opIds = {
		JPConst.OP_URSHASN, JPConst.OP_LSHASN, JPConst.OP_RSHASN, JPConst.OP_URSH, JPConst.OP_ANDIF,
		JPConst.OP_ORIF, JPConst.OP_INC, JPConst.OP_DEC, JPConst.OP_EQ, JPConst.OP_NE, JPConst.OP_LE,
		JPConst.OP_GE, JPConst.OP_LSH, JPConst.OP_RSH,
		JPConst.OP_ADDASN, JPConst.OP_SUBASN, JPConst.OP_MULASN, JPConst.OP_DIVASN,
		JPConst.OP_ANDASN, JPConst.OP_ORASN, JPConst.OP_XORASN, JPConst.OP_MODASN,
		JPConst.SP_LPAREN, JPConst.SP_RPAREN, JPConst.SP_LBRACE, JPConst.SP_RBRACE,
		JPConst.SP_LBRACKET, JPConst.SP_RBRACKET, JPConst.SP_SEMI, JPConst.SP_COMMA,
		JPConst.SP_PERIOD, JPConst.OP_ADD, JPConst.OP_SUB, JPConst.OP_MUL, JPConst.OP_DIV,
		JPConst.OP_MOD, JPConst.OP_AND, JPConst.OP_OR, JPConst.OP_XOR, JPConst.OP_COMP,
		JPConst.OP_NOT, JPConst.OP_HOOK, JPConst.OP_COLON, JPConst.OP_ASSIGN, JPConst.OP_LT,
		JPConst.OP_GT };

	public JavaLex()
	{
		// The table is built on the first construction and shared by all lexers.
		if( g_keywords == null )
			g_keywords = keywords();
	}

	private static Hashtable keywords()
	{
		Hashtable table = new Hashtable();
		Field[] fields = JPConst.class.getFields();
		for( int i=0; i<fields.length; i++ ) {
			String name = fields[i].getName();
			// The keyword text is the constant's name after "KW_" in lower case, e.g. KW_WHILE
			// gives "while". Only static fields count, and one that cannot be read is skipped.
			if( name.startsWith("KW_") && Modifier.isStatic(fields[i].getModifiers()) ) {
				try {
					table.put(name.substring(3).toLowerCase(), Integer.valueOf(fields[i].getInt(null)));
				} catch( IllegalAccessException e ) {
				}
			}
		}
		return table;
	}

	/** reads the file 'name' and lexes it from its start **/
	public void lexinit(String name) throws FileNotFoundException, IOException
	{
		FileReader reader = new FileReader(name);
		AgoEditBuffer buf = new AgoEditBuffer();
		try {
			buf.insertFromReader(reader, 0);
		} finally {
			reader.close();
		}
		lexinit(buf, 0, 1);
	}

	/** lexes 'buf' from 'offset' to its end; the text at 'offset' is on line 'line' **/
	public void lexinit(AgoEditBuffer buf, int offset, int line)
	{
		m_buf = buf;
		m_pos = offset;
		m_end = buf.length();
		m_line = line;
		m_pushedBack = null;
	}

	public AgoEditBuffer getInputBuffer()
	{
		return m_buf;
	}

	public void setReturnComments(boolean returnComments)
	{
		m_returnComments = returnComments;
	}

	/** line of the lexer's position, that is, where the last token ended **/
	public int getCurrentLineNum()
	{
		return m_line;
	}

	/** skips the rest of the input: the next token is SP_ENDOFINPUT **/
	public void gotoEOI()
	{
		m_pushedBack = null;
		m_pos = m_end;
	}

	/** the next nextToken() hands over 'token' as it is now (a copy is kept) **/
	public void pushBackToken(Token token)
	{
		// The token is copied, so a caller that changes or reuses its token afterwards does not
		// change what is handed back.
		Token copy = new Token(token.m_buf);
		copy.m_line = token.m_line;
		copy.m_start = token.m_start;
		copy.m_length = token.m_length;
		copy.m_tokenid = token.m_tokenid;
		copy.m_datatype = token.m_datatype;
		copy.m_value = token.m_value;
		// There is one slot only: a second push-back before nextToken replaces the first.
		m_pushedBack = copy;
	}

	public Token nextToken()
	{
		if( m_pushedBack != null ) {
			Token t = m_pushedBack;
			m_pushedBack = null;
			return t;
		}
		for( ; ; ) {
			skipWhitespace();
			Token t = new Token(m_buf);
			t.m_start = m_pos;
			t.m_line = m_line;
			// The end-of-input token has length 0 and sits at the end of the buffer. It is
			// returned again on every later call.
			if( m_pos >= m_end ) {
				t.m_tokenid = JPConst.SP_ENDOFINPUT;
				t.m_length = 0;
				return t;
			}
			char c = m_buf.charAt(m_pos);
			char n = m_pos+1 < m_end ? m_buf.charAt(m_pos+1) : '\0';
			if( c == '/' && (n == '*' || n == '/') ) {
				lexComment(t, n == '/');
				// Comments are lexed for line counting even when they are not returned, and are
				// then dropped.
				if( !m_returnComments )
					continue;
			} else if( Character.isJavaIdentifierStart(c) ) {
				lexWord(t);
			} else if( Character.isDigit(c) || (c == '.' && Character.isDigit(n)) ) {
				lexNumber(t);
			} else if( c == '"' || c == '\'' ) {
				lexQuoted(t, c);
			} else {
				lexOperator(t);
			}
			t.m_length = m_pos - t.m_start;
			return t;
		}
	}

	private void skipWhitespace()
	{
		while( m_pos < m_end ) {
			char c = m_buf.charAt(m_pos);
			// "\r\n" is counted once, at the '\n'. A lone '\r' counts as a line end by itself.
			if( c == '\n' || (c == '\r' && (m_pos+1 >= m_end || m_buf.charAt(m_pos+1) != '\n')) )
				m_line++;
			else if( !Character.isWhitespace(c) && c != '\u001a' )
				break;
			m_pos++;
		}
	}

	private void lexComment(Token t, boolean lineEnd)
	{
		if( lineEnd ) {
			// The line end is left in place so that skipWhitespace counts it.
			while( m_pos < m_end && m_buf.charAt(m_pos) != '\n' && m_buf.charAt(m_pos) != '\r' )
				m_pos++;
			t.m_tokenid = JPConst.CM_LINEEND;
			return;
		}
		boolean doc = m_pos+2 < m_end && m_buf.charAt(m_pos+2) == '*'
					  && !(m_pos+3 < m_end && m_buf.charAt(m_pos+3) == '/');
		m_pos += 2;
		while( m_pos < m_end ) {
			char c = m_buf.charAt(m_pos);
			if( c == '*' && m_pos+1 < m_end && m_buf.charAt(m_pos+1) == '/' ) {
				m_pos += 2;
				break;
			}
			if( c == '\n' || (c == '\r' && (m_pos+1 >= m_end || m_buf.charAt(m_pos+1) != '\n')) )
				m_line++;
			m_pos++;
		}
		t.m_tokenid = doc ? JPConst.CM_DOC : JPConst.CM_CSTYLE;
	}

	private void lexWord(Token t)
	{
		int start = m_pos;
		while( m_pos < m_end && Character.isJavaIdentifierPart(m_buf.charAt(m_pos)) )
			m_pos++;
		String word = m_buf.substring(start, m_pos);
		Integer kw = (Integer)g_keywords.get(word);
		if( kw == null ) {
			t.m_tokenid = JPConst.ID_IDENTIFIER;
		} else if( kw.intValue() == JPConst.KW_TRUE || kw.intValue() == JPConst.KW_FALSE ) {
			t.m_tokenid = JPConst.LT_BOOLEAN;
			t.m_datatype = JPConst.DT_BOOLEAN;
			t.m_value = Boolean.valueOf(word);
		} else if( kw.intValue() == JPConst.KW_NULL ) {
			t.m_tokenid = JPConst.LT_NULL;
			t.m_datatype = JPConst.DT_REFERENCE;
		} else {
			t.m_tokenid = kw.intValue();
		}
	}

	private void lexNumber(Token t)
	{
		int start = m_pos;
		boolean isFloat = false;
		char c = m_buf.charAt(m_pos);
		// A hex number has no fraction or exponent.
		boolean hex = c == '0' && m_pos+1 < m_end && (m_buf.charAt(m_pos+1) == 'x' || m_buf.charAt(m_pos+1) == 'X');
		if( hex ) {
			m_pos += 2;
			while( m_pos < m_end && Character.digit(m_buf.charAt(m_pos), 16) >= 0 )
				m_pos++;
		} else {
			while( m_pos < m_end && Character.isDigit(m_buf.charAt(m_pos)) )
				m_pos++;
			if( m_pos < m_end && m_buf.charAt(m_pos) == '.' ) {
				isFloat = true;
				m_pos++;
				while( m_pos < m_end && Character.isDigit(m_buf.charAt(m_pos)) )
					m_pos++;
			}
			if( m_pos < m_end && (m_buf.charAt(m_pos) == 'e' || m_buf.charAt(m_pos) == 'E') ) {
				isFloat = true;
				m_pos++;
				if( m_pos < m_end && (m_buf.charAt(m_pos) == '+' || m_buf.charAt(m_pos) == '-') )
					m_pos++;
				while( m_pos < m_end && Character.isDigit(m_buf.charAt(m_pos)) )
					m_pos++;
			}
		}
		char suffix = m_pos < m_end ? Character.toLowerCase(m_buf.charAt(m_pos)) : '\0';
		// 'f' and 'd' are hex digits, so they are suffixes only for decimal numbers.
		if( suffix == 'l' || (!hex && (suffix == 'f' || suffix == 'd')) )
			m_pos++;
		// letters or digits run on: the whole run is one malformed number
		boolean bad = false;
		while( m_pos < m_end && Character.isJavaIdentifierPart(m_buf.charAt(m_pos)) ) {
			m_pos++;
			bad = true;
		}
		String text = m_buf.substring(start, m_pos);
		try {
			if( bad )
				throw new NumberFormatException(text);
			if( isFloat || (!hex && (suffix == 'f' || suffix == 'd')) ) {
				t.m_tokenid = JPConst.LT_FLOAT;
				if( suffix == 'f' ) {
					t.m_datatype = JPConst.DT_FLOAT;
					t.m_value = Float.valueOf(text.substring(0, text.length()-1));
				} else {
					t.m_datatype = JPConst.DT_DOUBLE;
					t.m_value = Double.valueOf(suffix == 'd' ? text.substring(0, text.length()-1) : text);
				}
			} else {
				t.m_tokenid = JPConst.LT_INTEGER;
				String digits = suffix == 'l' ? text.substring(0, text.length()-1) : text;
				int radix = 10;
				if( hex ) {
					// A bare "0x" leaves no digits, and parsing the empty string makes it
					// LT_BAD_NUMBER.
					digits = digits.substring(2);
					radix = 16;
				} else if( digits.length() > 1 && digits.charAt(0) == '0' ) {
					digits = digits.substring(1);
					radix = 8;
				}
				long value = Long.parseUnsignedLong(digits, radix);
				if( suffix == 'l' ) {
					t.m_datatype = JPConst.DT_LONG;
					t.m_value = Long.valueOf(value);
				} else {
					// A hex or octal int may use all 32 bits (0xFFFFFFFF is -1). A decimal int may
					// reach 2147483648, which (int) turns into -2147483648, because the minus sign
					// is a separate token.
					if( (value >>> 32) != 0 || (radix == 10 && value > 0x80000000L) )
						throw new NumberFormatException(text);
					t.m_datatype = JPConst.DT_INT;
					t.m_value = Integer.valueOf((int)value);
				}
			}
		} catch( NumberFormatException e ) {
			t.m_tokenid = JPConst.LT_BAD_NUMBER;
			t.m_datatype = 0;
			t.m_value = null;
		}
	}

	private void lexQuoted(Token t, char quote)
	{
		// Only the extent of string and character literals is found. Their text is not decoded,
		// and no value is set.
		m_pos++;
		while( m_pos < m_end ) {
			char c = m_buf.charAt(m_pos);
			if( c == '\n' || c == '\r' )
				break;
			m_pos++;
			// A backslash skips the next character, so \" or \' does not close the literal. A
			// backslash before a line end does not.
			if( c == '\\' && m_pos < m_end && m_buf.charAt(m_pos) != '\n' && m_buf.charAt(m_pos) != '\r' ) {
				m_pos++;
			} else if( c == quote ) {
				if( quote == '"' ) {
					t.m_tokenid = JPConst.LT_STRING;
					t.m_datatype = JPConst.DT_REFERENCE;
				} else {
					t.m_tokenid = JPConst.LT_CHARACTER;
					t.m_datatype = JPConst.DT_CHAR;
				}
				return;
			}
		}
		t.m_tokenid = JPConst.LT_NON_TERM_STRING;
	}

	private void lexOperator(Token t)
	{
		for( int i=0; i<g_ops.length; i++ ) {
			String op = g_ops[i];
			if( m_pos + op.length() <= m_end && m_buf.substring(m_pos, m_pos+op.length()).equals(op) ) {
				m_pos += op.length();
				t.m_tokenid = g_opIds[i];
				return;
			}
		}
		// a character that starts no token
		m_pos++;
		t.m_tokenid = JPConst.SP_NEWLINE;
	}
}
