/*
 * Aggregate node for token 6020 that holds two flags and a band name, and renders its parent
 * expression's syntax once on request.
 */
package com.syrorio.rts.expreval;

import java.io.DataOutputStream;
import java.io.IOException;

public final class ExprAggr extends TreeExpression 
{
	private boolean m_forAll;
	private String m_band;
	private boolean m_countStar;
	/**
	 * Cache for getSyntax, filled on its first call.
	 */
	private String m_syntax;

	public static ExprAggr init(boolean forAll, String band, boolean countStar)	
	{
		return new ExprAggr(forAll, band, countStar);
	}

	private ExprAggr(boolean forAll, String band, boolean countStar)	
	{
		super(6020);
		m_forAll = forAll;
		m_band = band;
		m_countStar = countStar;
	}

	protected int getLength()
	{
		return super.getLength() + ExpUtil.getUTFLength(m_band) + 2;
	}

	public String getSyntax()
	{
		// Once cached, later changes to the parent are not reflected.
		if (m_syntax == null)
			m_syntax = ((TreeExpression)getParent()).expressionToSyntax();
		return m_syntax;
	}

	public String getBand()
	{
		return m_band;
	}
	public boolean getForAll()
	{
		return m_forAll;
	}
	public boolean getCountStar()
	{
		return m_countStar;
	}

	protected void writePersistent( DataOutputStream stream, int loc ) throws IOException
	{
		super.writePersistent( stream, loc );
		// This order matches what ExpUtil.buildTreeExpression reads for token 6020.
		stream.writeBoolean(m_forAll);
		stream.writeUTF(m_band);
		stream.writeBoolean(m_countStar);
	}
}
