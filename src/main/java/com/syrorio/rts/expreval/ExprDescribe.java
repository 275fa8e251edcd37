/*
 * Node whose token id comes from the caller, carrying a short of flags that is written after the
 * base fields.
 */
package com.syrorio.rts.expreval;

import java.io.DataOutputStream;
import java.io.IOException;

public final class ExprDescribe extends TreeExpression 
{
	private short m_flags;

	public static TreeExpression init(int type, short flags)	
	{
		return new ExprDescribe(type, flags);
	}

	private ExprDescribe(int type, short flags)	
	{
		super(type);
		m_flags = flags;
	}

	protected int getLength()
	{
	    // These two bytes match the short written by writeShort.
	    return super.getLength() + 2;
	}

	public short getFlags()
	{
		return m_flags;
	}

	protected void writePersistent( DataOutputStream stream, int loc ) throws IOException
	{
		super.writePersistent( stream, loc );
		stream.writeShort( m_flags );
	}
}
