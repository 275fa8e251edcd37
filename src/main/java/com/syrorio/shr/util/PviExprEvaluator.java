package com.syrorio.shr.util;

/**
 * Gives the value of one operand of an ExprEvaluator expression.
 */
public interface PviExprEvaluator
{
	/**
	 * @param expr the operand, as written in the expression
	 * @param arg the argument handed to ExprEvaluator.eval
	 * @return the operand's value
	 */
	public boolean eval(String expr, Object arg);
}
