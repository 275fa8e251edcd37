/*
 * Argument node for token 300 that stores its name with a leading \001 char, plus a column id and
 * an argument count.
 */
package com.syrorio.rts.expreval;

import java.io.DataOutputStream;
import java.io.IOException;

public final class ExprArg extends TreeExpression 
{
	private String m_name;
	private int m_colid;
	private int m_argCount;

	public static ExprArg init(String name, int colid)	
	{
		return new ExprArg(name, colid);
	}

	private ExprArg(String name, int colid)	
	{
		super(300);
		// The prefix adds one byte to getLength; for example, name "x" becomes a two-char,
		// two-byte string.
		m_name = new StringBuffer("\001").append(name).toString();
		m_colid = colid;
	}

	protected int getLength()
	{
		return super.getLength() + ExpUtil.getUTFLength(m_name);
	}

	protected String getName()
	{
		return m_name;
	}

	protected int getColid()
	{
		return m_colid;
	}

	protected void setArgCount(int argCount)
	{
		m_argCount = argCount;
	}

	protected int getArgCount()
	{
		return m_argCount;
	}

	protected void writePersistent( DataOutputStream stream, int loc ) throws IOException
	{
		super.writePersistent( stream, loc );
		// Only the prefixed name is written; colid and argCount are not persisted.
		stream.writeUTF(m_name);
	}
}
