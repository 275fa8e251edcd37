package com.syrorio.shr.util;

import com.syrorio.rt.util.PatternMatcher;

import java.util.HashMap;

/**
 * The argument of an ExprEvaluator whose operands are name patterns: the name being tested,
 * and one PatternMatcher for each operand, made once and kept.
 */
public class ExprEvalArgs
{
	private final ExprEvaluator m_evaluator;
	private final boolean m_ignoreCase;
	/**
	 * Keyed by pattern text, so each distinct operand is compiled once and reused for every name
	 * set on this object.
	 */
	private final HashMap m_matchers = new HashMap();
	/**
	 * Replaced between evaluations with setName. The cached matchers stay valid because they
	 * depend only on the pattern and m_ignoreCase.
	 */
	private String m_name;

	/**
	 * @param evaluator the expression the arguments are for
	 * @param ignoreCase whether the patterns ignore case
	 */
	public ExprEvalArgs(ExprEvaluator evaluator, boolean ignoreCase)
	{
		m_evaluator = evaluator;
		m_ignoreCase = ignoreCase;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}

	/**
	 * The matcher of an operand pattern, or null when there is no pattern.
	 */
	public PatternMatcher getMatcher(String pattern)
	{
		if (pattern == null)
			return null;
		PatternMatcher m = (PatternMatcher) m_matchers.get(pattern);
		if (m == null) {
			m = new PatternMatcher(pattern, m_ignoreCase);
			m_matchers.put(pattern, m);
		}
		return m;
	}
}
