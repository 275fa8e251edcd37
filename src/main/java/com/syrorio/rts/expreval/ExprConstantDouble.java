/*
 * Double constant node for token 320 that writes its value as eight bytes after the base fields.
 */
package com.syrorio.rts.expreval;

import java.io.DataOutputStream;
import java.io.IOException;

public final class ExprConstantDouble extends TreeExpression 
{
	private double m_value;

	public static TreeExpression init(double value)	
	{
		return new ExprConstantDouble(value);
	}

	private ExprConstantDouble(double value)	
	{
		super(320);
		m_value = value;
	}

	protected int getLength()
	{
		// These 8 bytes match writeDouble.
		return super.getLength() + 8;
	}

	public double getValue()
	{
		return m_value;
	}

	protected void writePersistent( DataOutputStream stream, int loc ) throws IOException
	{
		super.writePersistent( stream, loc );
		stream.writeDouble( m_value );
	}
}
