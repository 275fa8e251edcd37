/*
 * Int constant node for token 360 that writes its value as four bytes after the base fields.
 */
package com.syrorio.rts.expreval;

import java.io.DataOutputStream;
import java.io.IOException;

public final class ExprConstantInt extends TreeExpression 
{
	private int m_value;

	public static TreeExpression init(int value)	
	{
		return new ExprConstantInt(value);
	}

	private ExprConstantInt(int value)	
	{
		super(360);
		m_value = value;
	}

	protected int getLength()
	{
		// These 4 bytes match writeInt.
		return super.getLength() + 4;
	}

	public int getValue()
	{
		return m_value;
	}

	protected void writePersistent( DataOutputStream stream, int loc ) throws IOException
	{
		super.writePersistent( stream, loc );
		stream.writeInt( m_value );
	}
}
