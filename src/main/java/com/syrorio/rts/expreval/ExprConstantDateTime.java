/*
 * Timestamp constant node for token 460, serialized as the text of Timestamp.toString after the
 * base fields.
 */
package com.syrorio.rts.expreval;

import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Timestamp;

public final class ExprConstantDateTime extends TreeExpression 
{
	private Timestamp m_value;

	public static TreeExpression init(Timestamp value)
	{
		return new ExprConstantDateTime(value);
	}

	private ExprConstantDateTime(Timestamp value)
	{
		super(460);
		m_value = value;
	}

	protected int getLength()
	{
		// toString always includes fractional seconds, at least ".0", so a whole-second value
		// counts 21 bytes.
		String str = m_value.toString();
		return super.getLength() + ExpUtil.getUTFLength(str);
	}

	public Timestamp getValue()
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
