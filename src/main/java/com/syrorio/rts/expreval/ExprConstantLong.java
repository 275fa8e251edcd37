/*
 * Long constant node for token 380 that writes its value as eight bytes after the base fields.
 */
package com.syrorio.rts.expreval;

import java.io.DataOutputStream;
import java.io.IOException;

public final class ExprConstantLong extends TreeExpression 
{
	private long m_value;

	public static TreeExpression init(long value)	
	{
		return new ExprConstantLong(value);
	}

	private ExprConstantLong(long value)	
	{
		super(380);
		m_value = value;
	}

	protected int getLength()
	{
		// These 8 bytes match writeLong.
		return super.getLength() + 8;
	}

	public long getValue()
	{
		return m_value;
	}

	protected void writePersistent( DataOutputStream stream, int loc ) throws IOException
	{
		super.writePersistent( stream, loc );
		stream.writeLong( m_value );
	}
}
