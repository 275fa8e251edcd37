/*
 * Parses the expression once, in the constructor, by recursive descent into a postfix list, so a
 * bad expression fails at construction with IllegalArgumentException. Each eval then runs that
 * list on a stack of booleans, asking the PviExprEvaluator for every operand in turn.
 */
package com.syrorio.shr.util;

import java.util.Vector;

/**
 * A boolean expression over operands that a PviExprEvaluator values, such as
 * "!(WEB-INF/lib/*.jar|WEB-INF/classes/*.class)". '!' negates, '&amp;' and '|' join (as '&amp;' binds
 * closer) and parentheses group.
 */
public class ExprEvaluator
{
	private static final int OPERAND = 0;
	private static final int NOT = 1;
	private static final int AND = 2;
	private static final int OR = 3;

	private final String m_expr;

	/** The expression in postfix order: Integer operators and String operands */
	private final Vector m_code = new Vector();

	/**
	 * Parse cursor, used only while the constructor runs.
	 */
	private int m_pos;

	public ExprEvaluator(String expr)
	{
		m_expr = expr;
		m_pos = 0;
		parseOr();
		skipBlanks();
		// Text left after a complete expression, such as the ')' of "a)", is rejected.
		if (m_pos < m_expr.length())
			throw new IllegalArgumentException(m_expr);
	}

	public String getExpression()
	{
		return m_expr;
	}

	/**
	 * Values the expression, handing each operand with arg to the evaluator.
	 */
	public boolean eval(PviExprEvaluator evaluator, Object arg)
	{
		// The stack never holds more values than the code has entries, so its size is enough.
		boolean[] stack = new boolean[m_code.size()];
		int top = 0;
		for (int i = 0; i < m_code.size(); i++) {
			Object o = m_code.elementAt(i);
			if (o instanceof String) {
				stack[top++] = evaluator.eval((String) o, arg);
			} else {
				int op = ((Integer) o).intValue();
				if (op == NOT) {
					stack[top - 1] = !stack[top - 1];
				} else {
					// Pops the right operand and combines it with the left one below it: "a&!b"
					// compiles to a b NOT AND.
					boolean b = stack[--top];
					boolean a = stack[top - 1];
					stack[top - 1] = (op == AND) ? (a && b) : (a || b);
				}
			}
		}
		return stack[0];
	}

	private void parseOr()
	{
		parseAnd();
		// Each side is parsed as an AND first, so '&' binds closer: "a|b&c" compiles to a b c AND
		// OR.
		while (peek() == '|') {
			m_pos++;
			parseAnd();
			m_code.addElement(new Integer(OR));
		}
	}

	private void parseAnd()
	{
		parseUnary();
		while (peek() == '&') {
			m_pos++;
			parseUnary();
			m_code.addElement(new Integer(AND));
		}
	}

	private void parseUnary()
	{
		char c = peek();
		if (c == '!') {
			m_pos++;
			parseUnary();
			m_code.addElement(new Integer(NOT));
		} else if (c == '(') {
			m_pos++;
			parseOr();
			if (peek() != ')')
				throw new IllegalArgumentException(m_expr);
			m_pos++;
		} else {
			int start = m_pos;
			// An operand runs up to the next operator or parenthesis and is then trimmed, so inner
			// blanks stay part of it.
			while (m_pos < m_expr.length() && "!&|()".indexOf(m_expr.charAt(m_pos)) < 0)
				m_pos++;
			String operand = m_expr.substring(start, m_pos).trim();
			if (operand.length() == 0)
				throw new IllegalArgumentException(m_expr);
			m_code.addElement(operand);
		}
	}

	private char peek()
	{
		skipBlanks();
		// The '\0' at the end of the text matches no operator, which ends the parse loops.
		return (m_pos < m_expr.length()) ? m_expr.charAt(m_pos) : '\0';
	}

	private void skipBlanks()
	{
		while (m_pos < m_expr.length() && Character.isWhitespace(m_expr.charAt(m_pos)))
			m_pos++;
	}
}
