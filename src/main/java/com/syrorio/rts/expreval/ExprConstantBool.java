/*
 * Boolean constant node for token 420 that persists its value as one byte after the base fields.
 */
package com.syrorio.rts.expreval;

import java.io.DataOutputStream;
import java.io.IOException;

public final class ExprConstantBool extends TreeExpression 
{
	private boolean m_value;

	public static TreeExpression init(boolean value)	
	{
		return new ExprConstantBool(value);
	}

	private ExprConstantBool(boolean value)	
	{
		super(420);
		m_value = value;
	}

	protected int getLength()
	{
		// This one byte matches what writeBoolean emits.
		return super.getLength() + 1;
	}

	public boolean getValue()
	{
		return m_value;
	}

	protected void writePersistent( DataOutputStream stream, int loc ) throws IOException
	{
		super.writePersistent( stream, loc );
		stream.writeBoolean( m_value );
	}
}
