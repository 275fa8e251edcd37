/*
 * Decimal constant node for token 340, persisted as the text of BigDecimal.toString after the base
 * fields.
 */
package com.syrorio.rts.expreval;

import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

public final class ExprConstantDecimal extends TreeExpression 
{
	private BigDecimal m_value;

	public static TreeExpression init(BigDecimal value)		
	{
		return new ExprConstantDecimal(value);
	}

	private ExprConstantDecimal(BigDecimal value)
	{
		super(340);
		m_value = value;
	}

	protected int getLength()
	{
		// toString may use exponent notation such as 1E+3, which new BigDecimal(String) in the
		// decoder accepts, so scale survives the round trip.
		String str = m_value.toString();
		return super.getLength() + ExpUtil.getUTFLength(str);
	}

	public BigDecimal getValue()
	{
		return m_value;
	}

	protected void writePersistent( DataOutputStream stream, int loc ) throws IOException
	{
		String str = m_value.toString();
		super.writePersistent( stream, loc );
		stream.writeUTF(str);
	}
}
