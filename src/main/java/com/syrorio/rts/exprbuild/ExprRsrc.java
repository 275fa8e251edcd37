/*
 * Holds the numeric resource identifiers for expression-builder messages, plus a lazily created
 * resource manager that turns them into text. The identifiers are passed with getIC() to
 * ExprException and to the parser's doExc calls, and getString looks one up directly.
 */
package com.syrorio.rts.exprbuild;

import com.syrorio.rt.util.AgoRsrcMgr;

public class ExprRsrc
{
  /**
   * Identifiers run contiguously from 0 to 52. A new message needs both a constant here and a
   * matching entry in the manager's resources.
   */
  public static final int EXPR_ENDOFLINE = 0;
  public static final int ERR_INVALID_EXPR = 1;
  public static final int ERR_INVALID_FUNCTION = 2;
  public static final int ERR_AGGR_NOT_ALLOWED = 3;
  public static final int ERR_INLIST_INVALID = 4;
  public static final int ERR_FUNCTION_OPAREN = 5;
  public static final int ERR_WRONG_IF_ARGS = 6;
  public static final int ERR_FUNCTION_INVALID_ARG = 7;
  public static final int ERR_FUNCTION_CPAREN = 8;
  public static final int ERR_FUNCTION_NOARGS = 9;
  public static final int ERR_INTERNAL_STACK = 10;
  public static final int ERR_MISSING_CPAREN = 11;
  public static final int ERR_INTERNAL_STACK_OPERAND = 12;
  public static final int ERR_INTERNAL_STACK_OPERATOR = 13;
  public static final int ERR_INTERNAL_PRECEDENCE = 14;
  public static final int ERR_INTERNAL_EXPRTYPE = 15;
  public static final int ERR_COMMA_EXPECTED = 16;
  public static final int ERR_BOOLEAN_EXPECTED = 17;
  public static final int ERR_NUMERIC_EXPECTED = 18;
  public static final int ERR_STRING_EXPECTED = 19;
  public static final int ERR_MISSING_OPAREN = 20;
  public static final int ERR_WRONG_IN_ARGS = 21;
  public static final int ERR_CANNOT_MIX_UUIDS = 22;
  public static final int ERR_WRONG_BETWEEN_ARGS = 23;
  public static final int ERR_BETWEEN_REQUIRES_AND = 24;
  public static final int ERR_IF_REQUIRES_THEN = 25;
  public static final int ERR_IF_REQUIRES_ELSE = 26;
  public static final int ERR_IF_REQUIRES_ENDIF = 27;
  public static final int ERR_ONLY_STRING_ARGUMENTS_ALLOWED = 28;
  public static final int ERR_ESCAPE_ALLOWS_ONLY_STRING = 29;
  public static final int ERR_FTS_ALLOWS_ONLY_STRING = 30;
  public static final int ERR_FTS_MUST_START_WITH_A_SINLE_QUOTE = 31;
  public static final int ERR_INCOMPATIBLE_DATATYPES = 32;
  public static final int ERR_WRONG_DATATYPE = 33;
  public static final int ERR_NOT_FTS_TABLE = 34;
  public static final int ERR_INVALID_AGGR_SCOPE = 35;
  public static final int ERR_INVALID_AGGR_NEST = 36;
  public static final int ERR_INVALID_INLIST_NEST = 37;
  public static final int ERR_INVALID_NESTED_METHODS = 38;
  public static final int ERR_MUST_NOT_BE_IN_AGGR = 39;
  public static final int ERR_MUST_BE_IN_AGGR = 40;
  public static final int ERR_FULLTEXT_MUST_BE_ANDED = 41;
  public static final int ERR_ISNULL_EXPRESSION = 42;
  public static final int ERR_WRONG_DTSTYLE = 43;
  public static final int ERR_WRONG_NMSTYLE = 44;
  public static final int ERR_NULL_EXPR = 45;
  public static final int ERR_ONLY_STRING_CONSTANTS_ARGUMENTS_ALLOWED = 46;
  public static final int ERR_NAN = 47;
  public static final int ERR_INFINITE = 48;
  public static final int ERR_DIVISION_BY_ZERO = 49;
  public static final int ERR_NEGATIVE_ARG = 50;
  public static final int ERR_WRONG_USERIN_ARGS = 51;
  public static final int ERR_PARSE = 52;

  /**
   * Shared by all callers once created; null until the first getIC call.
   */
  private static AgoRsrcMgr m_IC = null;

  public static String getString(int resourceIdentifier)
  {
    // Goes through getIC, so it works even before anything else has touched the manager.
    return getIC().getString(resourceIdentifier);
  }

  public static AgoRsrcMgr getIC()
  {
    // Built on first use and reused afterwards, so later calls return the same instance.
    if(null == m_IC)
      m_IC = new AgoRsrcMgr("com/syrorio/rts/exprbuild/", "ExprRsrc%1.123");

    return m_IC;
  }
}
