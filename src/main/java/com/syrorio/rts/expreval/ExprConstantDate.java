/*
 * Date constant node for token 480, serialized as the text of Date.toString after the base fields.
 */
package com.syrorio.rts.expreval;

import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Date;

public final class ExprConstantDate extends TreeExpression 
{
	private Date m_value;

	public static TreeExpression init(Date value)	
	{
		return new ExprConstantDate( value );
	}

	private ExprConstantDate(Date value)	
	{
		super(480);
		m_value = value;
	}

	protected int getLength()
	{
		// Builds the same string writePersistent writes; the yyyy-mm-dd form is 10 ASCII chars, so
		// 10 bytes. m_value must be non-null.
		String str = m_value.toString();
		return super.getLength() + ExpUtil.getUTFLength(str);
	}

	public Date getValue()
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
