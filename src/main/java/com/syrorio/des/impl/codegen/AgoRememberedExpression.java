package com.syrorio.des.impl.codegen;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rts.expreval.TreeExpression;

/**
 * <p>This class is used in AgoCodeGenerator to remember enough information about
 * an expression to generate a getXXXExpression() type method that will instantiate
 * the TreeExpression at runtime. It also contains the compiled TreeExpression which
 * is used during AgoCodeGenerator.getExpressionValueSyntax() in order to generate the
 * necessary EXPR_ defines & usages for use within e.g. a setVisible() call.</p>
 *
 */
public class AgoRememberedExpression
{
	private int m_id;
	private byte[] m_expressionDataBytes;
	private AgMetaData m_expressionMetaData;
	private String m_stringParam;
	private int m_intParam;
	private String m_expressionComment;
	/**
	 * Null until setExpression is called; the bytes and metadata are stored separately.
	 */
	private TreeExpression m_expression;
	
	public AgoRememberedExpression( int id, byte[] bytes, AgMetaData data, String stringParam, 
							   int intParam, String comment )
	{
		m_id = id;
		m_expressionDataBytes = bytes;
		m_expressionMetaData = data;
		m_stringParam = stringParam;
		m_intParam = intParam;
		m_expressionComment = comment;
	}
	
	public int getID() { return m_id; }
	public byte[] getExpressionDataBytes() { return m_expressionDataBytes; }
	public AgMetaData getExpressionMetaData() { return m_expressionMetaData; }
	public String getStringParam() { return m_stringParam; }
	public int getIntParam() { return m_intParam; }
	public String getExpressionComment() { return m_expressionComment; }

	/**
	 * Set the TreeExpression built from the bytes and metadata.
	 */
	public void setExpression( TreeExpression expression )
	{
		m_expression = expression;
	}
	
	/**
	 * Get the TreeExpression built from the bytes and metadata.
	 */
	public TreeExpression getExpression()
	{ 
		return m_expression; 
	}
}
