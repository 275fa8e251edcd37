package com.syrorio.rt.expr;

/**
 * The FACTORIAL function in generated expression code, with the evaluator's rules: 0 gives 1,
 * a whole number from 1 to 170 gives its factorial, anything else gives Double.MAX_VALUE.
 */
public final class AgFactorial
{
	private AgFactorial()
	{
	}

	public static double evaluate(double value)
	{
		if (value > 0 && value < 1)
			return Double.MAX_VALUE;
		double df = Math.floor(value);
		if (df == 0.0)
			return 1;
		if (value >= Double.MAX_VALUE || df <= 0 || df != value || df >= 171)
			return Double.MAX_VALUE;
		double result = 1;
		for (double i = 2; i <= df; i++)
			result *= i;
		return result;
	}
}
