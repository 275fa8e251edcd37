package com.syrorio.rt.expr;

/**
 * Used by generated expression code: a double result that is not a number or infinite becomes
 * Double.MAX_VALUE, the value the expression evaluator gives for a failed computation.
 */
public final class AgNaN
{
	private AgNaN()
	{
	}

	public static Double evaluate(Double value)
	{
		// A null value passes through unchanged; only NaN and both infinities are replaced.
		if (value != null && (value.isNaN() || value.isInfinite()))
			return new Double(Double.MAX_VALUE);
		return value;
	}
}
