/*
 * Time constant node for token 440, serialized as the text of Time.toString after the base fields.
 */
package com.syrorio.rts.expreval;

import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Time;

public final class ExprConstantTime extends TreeExpression 
{
	private Time m_value;

	public static TreeExpression init(Time value)	
	{
		return new ExprConstantTime(value);
	}

	private ExprConstantTime(Time value)	
	{
		super(440);
		m_value = value;
	}

	protected int getLength()
	{
		// toString gives hh:mm:ss, which is 8 ASCII chars, so 8 bytes; Time.valueOf in the decoder
		// parses that form.
		String str = m_value.toString();
		return super.getLength() + ExpUtil.getUTFLength(str);
	}

	public Time getValue()
	{
		return m_value;
	}

	protected void writePersistent( DataOutputStream stream, int loc ) throws IOException
	{
		super.writePersistent( stream, loc );
		String str = m_value.toString();
		stream.writeUTF(str);
	}
}
