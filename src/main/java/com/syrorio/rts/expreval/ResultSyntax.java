/*
 * Turns a TreeExpression tree into expression text. The text is either the evaluator's own syntax
 * or, when the SQL flag is set, SQL whose function spellings come from the FUNCTIONS child of a
 * profile AgMetaData. evaluateExpression switches on each node's numeric type, walks the children
 * through getHead and getNext, recurses into each one and joins the returned strings. It passes a
 * node's type down as the precedence context, so ExpUtil precedence values decide where
 * parentheses go. evaluateExpressionOper maps a node type to its operator or function keyword, and
 * the comparison branch uses it for the infix symbol. Both methods write the shared m_result
 * field, and getFuncName must run before isFuncDeviated can see any function mapping.
 */
package com.syrorio.rts.expreval;

import com.syrorio.rt.util.AgMetaData;

import java.sql.Date;

/**
 * A expression evaluator object. Its main purpose is to
 * return result string based upon operatorNode provided.
 *
 */

final class ResultSyntax {

  /**
   * Scratch result shared by evaluateExpression and evaluateExpressionOper. Every nested call
   * overwrites it, so each branch keeps its children's strings in locals and assigns m_result only
   * after all recursion is done. The value returned to the caller is whatever the outermost call
   * left here, so one instance should not be used for two evaluations at the same time.
   */
  private String m_result;
  /**
   * Profile metadata given at construction; only getFuncName reads it, to locate the FUNCTIONS
   * child. When it is null, every SQL function lookup yields "" and each branch falls back to the
   * evaluator-syntax spelling, even in SQL mode.
   */
  private AgMetaData m_profile;
  /**
   * Cache of the profile's FUNCTIONS child, filled by the first getFuncName call. Until that call
   * it stays null, and isFuncDeviated answers false for every flag.
   */
  private AgMetaData m_functions;
  /**
   * When true, names, constants, booleans and several predicates are rendered as SQL rather than
   * evaluator syntax. It is set only by the constructor and is package-private, so other classes
   * in this package can read it.
   */
  boolean m_bSQL;

  /**
   * Predicate that SQL output uses for a constant true below And, Or or Not. The AndOp branch
   * compares operand strings against this exact text to drop an operand that is always true, so
   * both places must keep the same spelling.
   */
  private static final String SQL_TRUE  = "1 = 1";

  /**
   * Only way for other classes to get an instance, because the constructor is private. The profile
   * may be null when no SQL function mapping is wanted.
   */
  public static ResultSyntax init(boolean bSQL, AgMetaData profile) {
    return new ResultSyntax(bSQL, profile);
  }

  private ResultSyntax(boolean sql, AgMetaData profile) {
    m_bSQL = sql;
    m_profile = profile;
  }

  /**
   * Evaluates TreeExpression
   *
   * The node type of the enclosing operator is passed as precedence so that
   * sub-expressions only get parentheses where needed; -1 means there is
   * no enclosing operator.
   *
   * evaluateExpression returns result to the upper level in order to
   * handle more complex string.
   *
   * @param node TreeExpression
   * @param precedence node type of the enclosing operator, or -1
   *
   * @return string
   */

  protected String evaluateExpression(TreeExpression node, int precedence) {
    String sHead;
    TreeExpression head;
    String funcName;
    int cArg = 0;

    // The result depends only on this number: a type with no case below goes to default and yields
    // "", which a parent then joins in as an empty operand. The children are read in sibling
    // order: getHead gives the first operand and each getNext gives the following one.
    int type = node.getNodeType();
    switch (type) {
      // Name nodes, all cast to ExprName. Evaluator syntax uses the plain name; SQL prefers a
      // non-empty qualified name and otherwise trims the leading segment of a dotted name.
      case 0:
      case 20:
      case 30:
      case 40:
      case 60:
      case 80:
      case 100:
      case 140:
      case 160:
      case 180:
      case 200: {
        m_result = ((ExprName)node).getName();
        if (m_bSQL) {
          String qualName = ((ExprName)node).getQualName();
          if ((qualName != null) && !qualName.equals("")) {
            m_result = qualName;
          }
          // remove datasource
          else {
            // Worked example: for "ds.tbl.col" the last dot is at 6, the prefix "ds.tb" has a dot
            // at 2, so the result becomes "tbl.col". For "tbl.col" the prefix "tb" has no dot, so
            // the name is kept whole. A name with no dot at all is also left as it is.
            int pos = m_result.lastIndexOf('.');
            if (pos != -1) {
              int pos2 = m_result.substring(0, pos -1).indexOf('.');
              if (pos2 != -1) {
                m_result = m_result.substring(pos2 + 1);
              }
            }
          }
        }
        break;
      }
      // Parameter node, the same ExprArg type the comparison branch inspects for an argument
      // count. On its own it always prints as a single "?" placeholder, in both modes.
      case 300: {
        m_result = "?";
        break;
      }
      case 320: {
        // Numeric constants are printed with their Java string forms and no quoting, so the output
        // is identical in both modes.
        m_result = String.valueOf(((ExprConstantDouble)node).getValue());
        break;
      }
      case 340: {
        m_result = ((ExprConstantDecimal)node).getValue().toString();
        break;
      }
      case 360: {
        m_result = String.valueOf(((ExprConstantInt)node).getValue());
        break;
      }
      case 380: {
        m_result = String.valueOf(((ExprConstantLong)node).getValue());
        break;
      }
      case 400: {
        // SQL mode wraps getSQLValue in single quotes; evaluator mode wraps getValue in double
        // quotes. Other branches (replace, startsWith, endsWith) strip exactly one character from
        // each end of an operand, and they rely on this single quote character on each side.
        ExprConstantString constStr = (ExprConstantString)node;
        if (m_bSQL) {
          m_result = '\'' + constStr.getSQLValue() + '\'';
        }
        else {
          m_result = '"' + constStr.getValue() + '"';
        }
        break;
      }
      case 420: {
        ExprConstantBool bool = (ExprConstantBool)node;
        // Without SQL, or with no parent node, the constant prints as "true" or "false".
        m_result = String.valueOf(bool.getValue());
        //for SQL
        if (m_bSQL) {
          TreeExpression parent = (TreeExpression)node.getParent();
          if (null != parent) {
            int parentType = parent.getNodeType();
            boolean value = bool.getValue();
            // The parent's type chooses the SQL form. Under types 4960 and 4980, which
            // evaluateExpressionOper maps to "<>" and "=", the value becomes "1" or "0" so it can
            // be compared as a number. Under And, Or or Not (500, 520, 540) it becomes the
            // predicate "1 = 1" or "1 = 2", because those operators need a condition and not a
            // bare value. Any other parent keeps "true"/"false".
            switch(parentType) {
              case 4960:
              case 4980:
                if (value) {
                  m_result = "1";
                }
                else {
                  m_result = "0";
                }
                break;
              case 500:
              case 520:
              case 540:
                if (value) {
                  m_result = SQL_TRUE;
                }
                else {
                  m_result = "1 = 2";
                }
                break;
              default:
                break;
            }
          }
        }
        break;
      }
      case 440: {
        // Time constant. SQL output depends on the MAKETIME and TIMEMASK function properties;
        // evaluator output is the value's string form in double quotes.
        String value = ((ExprConstantTime)node).getValue().toString();
        if (m_bSQL) {
          String funcName1 = getFuncName("MAKETIME");
          // When no MAKETIME function is configured, the value is a plain single-quoted literal.
          if ("".equals(funcName1)) {
            m_result = "'" + value + "'";
          }
          else if (funcName1.startsWith("{")) {
            m_result = funcName1 + " '" + value + "'}";
          }
          else {
            // Otherwise MAKETIME is called as a two-argument function with the value and a mask.
            // TIMEMASK replaces the default mask 'HH:MM:SS' when it is configured.
            String funcName2 = getFuncName("TIMEMASK");
            if ("".equals(funcName2)) {
              m_result = funcName1  + "('" + value +
                         "', 'HH:MM:SS')";
            }
            else {
              m_result = funcName1  + "('" + value + "', '" +
                         funcName2 + "')";
            }
          }
        }
        else {
          m_result = '"' + value + '"';
        }
        break;
      }
      case 460: {
        // Datetime constant, handled like the time case but driven by the MAKETIMESTAMP and
        // TIMESTAMPMASK properties.
        String value = ((ExprConstantDateTime)node).getValue().toString();
        if (m_bSQL) {
          funcName = getFuncName("MAKETIMESTAMP");
          String newValue;
          // newValue is the string form cut before its first '.'; for example "a.b" becomes "a".
          // Only the escape form and the custom-mask form use newValue. The plain literal and the
          // default-mask form pass the full value, which matches the default mask ending in
          // '.FFFFFF'.
          int p = value.indexOf('.');
          if (p != -1) {
            newValue = value.substring(0, p);
          }
          else {
            newValue = value;
          }
          if ("".equals(funcName)) {
            m_result = "'" + value + "'";
          }
          else if (funcName.startsWith("{")) {
            m_result = funcName + " '" + newValue + "'}";
          }
          else {
            String mask = getFuncName("TIMESTAMPMASK");
            if ("".equals(mask)) {
              m_result = funcName  + "('" + value +
                         "', 'YYYY-MM-DD HH:MM:SS.FFFFFF')";
            }
            else {
              m_result = funcName  + "('" + newValue + "', '" +
                         mask + "')";
            }
          }
        }
        else {
          m_result = '"' + value + '"';
        }
        break;
      }
      case 480: {
        ExprConstantDate dateNode =  (ExprConstantDate)node;
        // Date constant. In SQL the checks run in a fixed order: an escape-form MAKEDATE first,
        // then a configured DATESEPARATOR, then no MAKEDATE function at all, and last a function
        // with a mask. Reordering them changes which form wins when several properties are set.
        String value = dateNode.getValue().toString();
        if (m_bSQL) {
          String funcName1 = getFuncName("MAKEDATE");
          String sep = getFuncName("DATESEPARATOR");
          if (funcName1.startsWith("{")) {
            m_result = funcName1 + " '" + value + "'}";
          }
          else if (!"".equals(sep)) {
            // With a DATESEPARATOR configured, the date is rebuilt as month/day/year text.
            // getMonth is zero-based and getYear counts from 1900, hence the +1 and +1900: a month
            // index of 2 and day 5 produce "3/5/" followed by the full year.
            Date dateValue = dateNode.getValue();
            m_result = funcName1 + "('" +
              (dateValue.getMonth()+1) + "/" +
              dateValue.getDate() + "/" +
              (dateValue.getYear()+1900) + "')";
          }
          else if ("".equals(funcName1)) {
            m_result = "'" + value + "'";
          }
          else {
            // DATEMASK replaces the default 'YYYY-MM-DD' mask when it is configured; the value
            // itself is the date's string form.
            String mask = getFuncName("DATEMASK");
            if ("".equals(mask)) {
              m_result = funcName1  + "('" + value + "', 'YYYY-MM-DD')";
            }
            else {
              m_result = funcName1  + "('" + value + "', '" + mask + "')";
            }
          }
        }
        else {
          m_result = '"' + value + '"';
        }
        break;
      }
      case 500: { //"AndOp"
        // Both operands are evaluated with 500 as their context. If either one prints exactly as
        // SQL_TRUE, only the other operand is kept. For example, "1 = 1" and "a = 1" give "(a =
        // 1)" rather than "(1 = 1) and (a = 1)". Each kept operand is always wrapped in
        // parentheses.
        head = (TreeExpression)node.getHead();
        String sHead1 = evaluateExpression(head, 500);
        String sNext = evaluateExpression((TreeExpression)head.getNext(), 500);
        if (sHead1.equals(SQL_TRUE)) {
          sHead = new StringBuffer().append("(").append(sNext).
                  append(")").toString();
        }
        else if (sNext.equals(SQL_TRUE)) {
          sHead = new StringBuffer().append("(").append(sHead1).
                  append(")").toString();
        }
        else {
          sHead = new StringBuffer().append("(").append(sHead1).
                  append(") and (").append(sNext).append(")").toString();
        }
        // The whole conjunction gets an extra pair of parentheses only when there is an enclosing
        // operator (precedence > 0) whose ExpUtil precedence value is greater than that of type
        // 500.
        if ((precedence > 0) &&
            (ExpUtil.getPrecedence(500) < ExpUtil.getPrecedence((precedence)))) {
          sHead = new StringBuffer().append("(").append(sHead).
                  append(")").toString();
        }
        m_result = sHead;
        break;
      }
      case 520: {  //"OrOp"
        // Or has no SQL_TRUE elimination. Both operands are evaluated with the AndOp code 500 as
        // their context, and the same type-500 precedence comparison decides whether the whole
        // text gets an outer pair of parentheses.
        head = (TreeExpression)node.getHead();
        String sHead1 = evaluateExpression(head, 500);
        String sNext = evaluateExpression((TreeExpression)head.getNext(), 500);
        if ((precedence > 0) &&
            (ExpUtil.getPrecedence(500) < ExpUtil.getPrecedence((precedence)))) {
          sHead = new StringBuffer().append("((").append(sHead1).
                  append(") or (").append(sNext).append("))").toString();
        }
        else {
          sHead = new StringBuffer().append("(").append(sHead1).
                  append(") or (").append(sNext).append(")").toString();
        }
        m_result = sHead;
        break;
      }
      case 540: {  //"Not" Op
        head = (TreeExpression)node.getHead();
        // The operand is evaluated with 540 as its context. For a negatable predicate this also
        // matters through its getParent check, which detects the Not node.
        String sHead1 = evaluateExpression(head, 540);
        int headType = head.getNodeType();
        // these operators render the negation themselves
        if ((headType == 5520) ||
            (headType >= 5800 && headType <= 5940) ||
            (headType == 6240) ||
            (headType == 6270) ||
            (headType == 6280) ||
            (headType == 6290) ||
            (headType >= 5060 && headType <= 5240) ||
            (headType == 5500)) {
          // Every head type listed above that has a case in this switch checks whether its parent
          // is type 540 and then prints its own "not" form, such as "not in" or "is not null". The
          // Not node therefore passes that text through unchanged, and adding " not " here as well
          // would negate the predicate twice.
          sHead = sHead1;
        }
        else {
          // In SQL the negation is always parenthesised, for example "( not a = 1)". In evaluator
          // syntax, parentheses are added only under an enclosing operator of higher precedence;
          // otherwise the text is " not " followed by the operand, with a leading space.
          if ((precedence > 0 &&
               ExpUtil.getPrecedence(540) < ExpUtil.getPrecedence(precedence))
              || (m_bSQL)){
            sHead = new StringBuffer().append("( not ").append(sHead1).
                     append(")").toString();
          }
          else {
            sHead = new StringBuffer().append(" not ").append(sHead1).toString();
          }
        }
        m_result = sHead;
        break;
      }
      /* Grouping Functions */
      case 620:
      case 640:
      case 660:
      case 680:
      case 920:
      case 940:
      case 960:
      case 980:
      case 1000:
      case 1020:
      case 1040:
      case 1060:
      case 1080:
      case 1100:
      case 1120:
      case 1140:
      case 1160:
      case 1180: {
        // The node's head is an ExprAggr that carries the for-all flag, and that node's own head
        // is the aggregated operand, evaluated with no enclosing context. The type range then
        // picks the function: type 680 gives avg, 620 to 660 give sum, 920 to 1040 give max and
        // 1060 to 1180 give min. For example, type 640 with for-all set gives "sum(x for all)".
        TreeExpression head1 = (TreeExpression)node.getHead();
        boolean forAll = ((ExprAggr)head1).getForAll();
        sHead = evaluateExpression((TreeExpression)head1.getHead(), -1);

        String funcName1;
        if (type == 680) {
          funcName1 = "avg(";
        }
        else if (type >= 620 && type <= 660) {
          funcName1 = "sum(";
        }
        else if (type >= 920 && type <= 1040) {
          funcName1 = "max(";
        }
        else if (type >= 1060 && type <= 1180) {
          funcName1 = "min(";
        }
        else {
          funcName1 = "?";
        }
        m_result = new StringBuffer().append(funcName1).append(sHead).toString();
        if (forAll) {
          m_result = new StringBuffer().append(m_result).append(" for all)").toString();
        }
        else {
          m_result = new StringBuffer().append(m_result).append(")").toString();
        }
        break;
      }
      case 700: {
        head = (TreeExpression)node.getHead();
        // Count reads the band, the for-all flag and the count-star flag from the ExprAggr head.
        // For example, count-star with band "b" and for-all set gives "count(b.* for all)", while
        // a null or empty band gives "count(*)". Without count-star, the ExprAggr's head operand
        // is counted: "count(x)".
        String band = ((ExprAggr)head).getBand();
        boolean forAll = ((ExprAggr)head).getForAll();
        if (((ExprAggr)head).getCountStar()) {
          m_result = "count(";
          if (band != null && !band.equals("")) {
            m_result = new StringBuffer().append(m_result).append(band).append('.').toString();
          }
          if (forAll) {
            m_result = new StringBuffer().append(m_result).append("* for all)").toString();
          }
          else {
            m_result = new StringBuffer().append(m_result).append("*)").toString();
          }
        }
        else {
          sHead = evaluateExpression((TreeExpression)head.getHead(), -1);
          m_result = new StringBuffer().append("count(").append(sHead).toString();
          if (forAll) {
            m_result = new StringBuffer().append(m_result).append(" for all)").toString();
          }
          else {
            m_result = new StringBuffer().append(m_result).append(")").toString();
          }
        }
        break;
      }
      case 1200:
      case 1220:
      case 1240:
      case 1260:
      case 1280:
      case 1300:
      case 1320:
      case 1340:
      case 1360:
      case 1380:
      case 1400:
      case 1420:
      case 1440:
      case 1460: {
        // Large/small aggregates take three operands, which are the first three children of the
        // ExprAggr head, read in sibling order. Types 1340 to 1460 give "large(" and the lower
        // types give "small(". The operands are joined by bare commas without spaces, for example
        // "large(a,b,c for all)".
        TreeExpression head1 = (TreeExpression)node.getHead();
        boolean forAll = ((ExprAggr)head1).getForAll();
        TreeExpression head2 = (TreeExpression)head1.getHead();
        TreeExpression head3 = (TreeExpression)head2.getNext();
        TreeExpression head4 = (TreeExpression)head3.getNext();
        String expr1 = evaluateExpression(head2, -1);
        String expr2 = evaluateExpression(head3, -1);
        String expr3 = evaluateExpression(head4, -1);
        String funcName1;
        if (type >= 1340 && type <= 1460) {
          funcName1 = "large(";
        }
        else {
          funcName1 = "small(";
        }
        m_result = new StringBuffer().append(funcName1).append(expr1).append(',').append(expr2).
                     append(',').append(expr3).toString();
        if (forAll) {
          m_result = new StringBuffer().append(m_result).append(" for all)").toString();
        }
        else {
          m_result = new StringBuffer().append(m_result).append(")").toString();
        }
        break;
      }
      /* String Operations */
      case 1500: {  //"stringConcat"
        head = (TreeExpression)node.getHead();  //expr1
        TreeExpression head2 = (TreeExpression)head.getNext(); //expr2
        String sHead1 = evaluateExpression(head, -1);
        String sHead2 = evaluateExpression(head2, -1);
        // In SQL mode the CONCAT property decides the form: "+" or "||" is written infix, so a and
        // b with "||" give "(a || b)", while any other name is called as a function, "name(a, b)".
        // When no CONCAT is configured, SQL output falls through to the evaluator form below.
        if (m_bSQL) {
          funcName = getFuncName("CONCAT");
          if (!funcName.equals("")) {
            if (funcName.equals("+") || funcName.equals("||")) {
              m_result = new StringBuffer().append("(").append(sHead1).append(" ").
                      append(funcName).append(" ").append(sHead2).append(")").toString();
            }
            else {
              m_result = new StringBuffer().append(funcName).append("(").append(sHead1).append(", ").
                      append(sHead2).append(")").toString();
            }
            break;
          }
        }
        // Evaluator form is "a + b". Its parenthesis test compares against the precedence of type
        // 500 rather than this node's own type.
        if ( (precedence > 0) &&
            (ExpUtil.getPrecedence(500) < ExpUtil.getPrecedence((precedence))) ) {
          sHead = new StringBuffer().append("(").append(sHead1).append(" + ").
                  append(sHead2).append(")").toString();
        }
        else{
          sHead = new StringBuffer().append(sHead1).append(" + ").append(sHead2).toString();
        }

        m_result = sHead;
        break;
      }
      case 1580:
      case 1720: { //"stringLeft" / "stringRight"
        head = (TreeExpression)node.getHead();  //expr1
        TreeExpression head2 = (TreeExpression)head.getNext(); //expr2
        // Left and right have no SQL mapping, so both modes produce "left(a, n)" or "right(a, n)".
        String sHead1 = evaluateExpression(head, -1);
        String sHead2 = evaluateExpression(head2, -1);
        if (type == 1580) {
          sHead = new StringBuffer().append("left(").append(sHead1).append(", ").
                  append(sHead2).append(")").toString();
        }
        else {
          sHead = new StringBuffer().append("right(").append(sHead1).append(", ").
                  append(sHead2).append(")").toString();
        }
        m_result = sHead;
        break;
      }
      case 1600: { //"stringLength":
        head = (TreeExpression)node.getHead(); //expr1
        sHead = evaluateExpression(head, -1);
        // Pattern shared by many one-argument functions below: in SQL mode a configured name, here
        // LENGTH, replaces the built-in spelling, and the early break skips the fallback. Without
        // a mapping, or in evaluator mode, the lower-case built-in name is used.
        if (m_bSQL) {
          funcName = getFuncName("LENGTH");
          if (!funcName.equals("")) {
            m_result = new StringBuffer().append(funcName).append("(").append(sHead).append(")").toString();
            break;
          }
        }
        m_result = new StringBuffer().append("length(").append(sHead).append(")").toString();
        break;
      }
      case 1620: { //"stringLower"
        head = (TreeExpression)node.getHead(); //expr1
        sHead = evaluateExpression(head, -1);
        if (m_bSQL) {
          funcName = getFuncName("LOWER");
          if (!funcName.equals("")) {
            m_result = new StringBuffer().append(funcName).append("(").append(sHead).append(")").toString();
            break;
          }
        }
        sHead = new StringBuffer().append("lower(").append(sHead).append(")").toString();
        m_result = sHead;
        break;
      }
      case 1640: { //"stringLTrim"
        head = (TreeExpression)node.getHead(); //expr1
        // The operand is evaluated before the text is built; the same "ltrim(...)" form is
        // produced in both modes.
        sHead = evaluateExpression(head, -1);
        //No LTRIM in SQL
        sHead = new StringBuffer().append("ltrim(").append(sHead).append(")").toString();
        m_result = sHead;
        break;
      }
      case 1700: { //"stringReplace"
        head = (TreeExpression)node.getHead(); //expr1
        String sHead1 = evaluateExpression(head, -1);
        TreeExpression head2 = (TreeExpression)head.getNext(); //expr2
        String sHead2 = evaluateExpression(head2, -1);
        // Replace takes exactly three sibling operands: the source, the text to find and the
        // replacement.
        String sHead3 = evaluateExpression((TreeExpression)head2.getNext(), -1);
        // strip the quotes of the string constants
        sHead2 = sHead2.substring(1, sHead2.length() - 1);
        sHead3 = sHead3.substring(1, sHead3.length() - 1);
        // The second and third operands are expected to be quoted literals. After their first and
        // last characters are stripped, they are re-wrapped in single quotes in both modes, so "a"
        // and "b" give replace(x, 'a', 'b'). An operand shorter than two characters makes
        // substring throw StringIndexOutOfBoundsException.
        sHead = new StringBuffer().append("replace(").append(sHead1).append(", '").
                append(sHead2).append("', '").append(sHead3).append("')").toString();
        m_result = sHead;
        break;
      }
      case 1780: { //"stringSubstring"
        head = (TreeExpression)node.getHead();  //expr1
        String sHead1 = evaluateExpression(head, -1);
        TreeExpression head2 = (TreeExpression)head.getNext(); //expr2
        String sHead2 = evaluateExpression(head2, -1);
        TreeExpression head3 = (TreeExpression)head2.getNext(); //expr3
        // The third operand, a length, is optional. With it the output has three arguments;
        // without it only the source and start are written. In both cases the SUBSTRING property
        // can rename the function in SQL mode.
        if (head3 != null) {
          String sHead3 = evaluateExpression(head3, -1);
          if (m_bSQL) {
            funcName = getFuncName("SUBSTRING");
            if (!funcName.equals("")) {
              m_result = new StringBuffer().append(funcName).append("(").append(sHead1).
                           append(", ").append(sHead2).append(", ").append(sHead3).append(")").toString();
              break;
            }
          }
          sHead = new StringBuffer().append("substring(").append(sHead1).
                  append(", ").append(sHead2).append(", ").
                  append(sHead3).append(")").toString();
        }
        else {
          if (m_bSQL) {
            funcName = getFuncName("SUBSTRING");
            if (!funcName.equals("")) {
              m_result = new StringBuffer().append(funcName).append("(").append(sHead1).
                           append(", ").append(sHead2).append(")").toString();
              break;
            }
          }
          sHead = new StringBuffer().append("substring(").append(sHead1).
                  append(", ").append(sHead2).append(")").toString();
        }
        m_result = sHead;
        break;
      }
      case 1800: { //"stringTrim"
        head = (TreeExpression)node.getHead(); //expr1
        sHead = evaluateExpression(head, -1);
        if (m_bSQL) {
          funcName = getFuncName("TRIM");
          if (!funcName.equals("")) {
            m_result = new StringBuffer().append(funcName).append("(").append(sHead).append(")").toString();
            break;
          }
        }
        sHead = new StringBuffer().append("trim(").append(sHead).append(")").toString();
        m_result = sHead;
        break;
      }
      case 1820: { //"stringUpper"
        head = (TreeExpression)node.getHead(); //expr1
        sHead = evaluateExpression(head, -1);
        if (m_bSQL) {
          funcName = getFuncName("UPPER");
          if (!funcName.equals("")) {
            m_result = new StringBuffer().append(funcName).append("(").append(sHead).append(")").toString();
            break;
          }
        }
        sHead = new StringBuffer().append("upper(").append(sHead).append(")").toString();
        m_result = sHead;
        break;
      }
      case 1840: { //"stringUser"
        //No Equivalent function in SQL, use user()
        m_result = "user()";
        break;
      }
      case 1860: { //"stringIndexOf"
        head = (TreeExpression)node.getHead();
        String sHead1 = evaluateExpression(head, -1);
        TreeExpression head2 = (TreeExpression)head.getNext();
        String sHead2 = evaluateExpression(head2, -1);
        TreeExpression head3 = (TreeExpression)head2.getNext();
        // With a third operand, SQL uses the LOCATE_2 property and keeps the argument order.
        // evaluateExpressionOper returns the same key for this shape, so the two stay in step.
        if (head3 != null) {
          String sHead3 = evaluateExpression(head3, -1);
          if (m_bSQL) {
            funcName = getFuncName("LOCATE_2");
            if (!funcName.equals("")) {
              m_result = new StringBuffer().append(funcName).append("(").append(sHead1).append(", ").
                           append(sHead2).append(", ").append(sHead3).append(")").toString();
              break;
            }
          }
          m_result = new StringBuffer().append("indexOf(").append(sHead1).append(", ").
                       append(sHead2).append(", ").append(sHead3).
                       append(")").toString();
        }
        else {  // head, next
          if (m_bSQL) {
            funcName = getFuncName("INDEXOF");
            if (!funcName.equals("")) {
              // For the two-operand form the arguments keep their order, except in two cases where
              // they are swapped. One is when the INDEXOF_REVERSEARGS property is "x". The other
              // is when the shared m_result, last written by the nested evaluation of the second
              // operand, is empty.
              if (!m_result.equals("") && !isFuncDeviated("INDEXOF_REVERSEARGS")) {
                m_result = new StringBuffer().append(funcName).append("(").append(sHead1).append(", ").
                           append(sHead2).append(")").toString();
              }
              else {
                m_result = new StringBuffer().append(funcName).append("(").append(sHead2).append(", ").
                           append(sHead1).append(")").toString();
              }
              break;
            }
          }
          m_result = new StringBuffer().append("indexOf(").append(sHead1).
                       append(", ").append(sHead2).append(")").toString();
        }
        break;
      }
      case 1880: { //"stringLastIndexOf"
        head = (TreeExpression)node.getHead();
        String sHead1 = evaluateExpression(head, -1);
        TreeExpression head2 = (TreeExpression)head.getNext();
        String sHead2 = evaluateExpression(head2, -1);
        TreeExpression head3 = (TreeExpression)head2.getNext();
        if (head3 != null) {  //head, next, to
          // lastIndexOf has no SQL mapping. An optional third operand is appended as a third
          // argument.
          m_result = new StringBuffer().append("lastIndexOf(").append(sHead1).append(", ").
                       append(sHead2).append(", ").append(evaluateExpression(head3, -1)).
                       append(")").toString();
        }
        else {  //head, next
          m_result = new StringBuffer().append("lastIndexOf(").append(sHead1).
                       append(", ").append(sHead2).append(")").toString();
        }
        break;
      }
      /* Math Operations */
      case 1900: {
        head = (TreeExpression)node.getHead(); //expr1
        sHead = evaluateExpression(head, -1);
        if (m_bSQL) {
          // m_result is reused here to hold the looked-up name. That is only done after the
          // operand is already saved in sHead, because the recursive call would overwrite the
          // field. The same ordering holds in the other branches below that store getFuncName into
          // m_result.
          m_result = getFuncName("CEIL");
          if (!m_result.equals("")) {
            m_result = new StringBuffer().append(m_result).append("(").append(sHead).append(")").toString();
            break;
          }
        }
        m_result = new StringBuffer().append("ceil(").append(sHead).append(")").toString();
        break;
      }
      case 1920: { //"mathCos":
        head = (TreeExpression)node.getHead(); //expr1
        sHead = evaluateExpression(head, -1);
        // Cos, acos, asin and several later math and date functions have no SQL mapping and print
        // the same lower-case call in both modes.
        m_result = new StringBuffer().append("cos(").append(sHead).append(")").toString();
        break;
      }
      case 1940: {
        head = (TreeExpression)node.getHead(); //expr1
        sHead = evaluateExpression(head, -1);
        m_result = new StringBuffer().append("acos(").append(sHead).append(")").toString();
        break;
      }
      case 1960: {
        head = (TreeExpression)node.getHead(); //expr1
        sHead = evaluateExpression(head, -1);
        m_result = new StringBuffer().append("asin(").append(sHead).append(")").toString();
        break;
      }
      case 1980: {
        head = (TreeExpression)node.getHead(); //expr1
        sHead = evaluateExpression(head, -1);
        if (m_bSQL) {
          m_result = getFuncName("ATAN");
          if (!m_result.equals("")) {
            m_result = new StringBuffer().append(m_result).append("(").append(sHead).append(")").toString();
            break;
          }
        }
        m_result = new StringBuffer().append("atan(").append(sHead).append(")").toString();
        break;
      }
      case 2000: {
        head = (TreeExpression)node.getHead();  //expr1
        TreeExpression head2 = (TreeExpression)head.getNext(); //expr2
        String sHead1 = evaluateExpression(head, -1);
        String sHead2 = evaluateExpression(head2, -1);
        if (m_bSQL) {
          // ATAN2 is the only two-argument math function here with an SQL mapping; the operand
          // order is kept, "name(a, b)".
          m_result = getFuncName("ATAN2");
          if (!m_result.equals("")) {
            m_result = new StringBuffer().append(m_result).append("(").append(sHead1).
                         append(", ").append(sHead2).append(")").toString();
            break;
          }
        }
        m_result = new StringBuffer().append("atan2(").append(sHead1).
                       append(", ").append(sHead2).append(")").toString();
        break;
      }
      case 2020:
      case 2140:
      case 2340:
      case 2360:
      case 2400:
      case 2580:
      case 2760:
      case 2780:
      case 2860:
      case 2880: {
        // The parse types pick their own name and every other type in this group prints as
        // "format(". This matches evaluateExpressionOper, which maps the remaining types in the
        // group to "format".
        String name;
        if (type == 2140) {
          name = "parselong(";
        }
        else if (type == 2020) {
          name = "parsedouble(";
        }
        else if (type == 2760) {
          name = "parsetime(";
        }
        else if (type == 2400) {
          name = "parsedate(";
        }
        else if (type == 2880) {
          name = "parsetimestamp(";
        }
        else {
          name = "format(";
        }

        TreeExpression head1 = (TreeExpression)node.getHead();
        String expr1 = evaluateExpression(head1, -1);
        TreeExpression head2 = (TreeExpression)head1.getNext();
        String expr2 = evaluateExpression(head2, -1);
        TreeExpression head3 = (TreeExpression)head2.getNext();
        // The argument count decides the shape: two, three and four operands are written as they
        // are. Once a fifth exists, the sixth and seventh must exist too, because they are
        // evaluated without a null check. A missing eighth operand is written as a literal "null",
        // so five or more operands always produce an eight-argument call.
        if (head3 == null) {
          m_result = new StringBuffer().append(name).append(expr1).append(", ").
                       append(expr2).append(")").toString();
        }
        else {
          String expr3 = evaluateExpression(head3, -1);
          TreeExpression head4 = (TreeExpression)head3.getNext();
          if (head4 == null) {
            m_result = new StringBuffer().append(name).append(expr1).append(", ").
                         append(expr2).append(", ").append(expr3).append(")").toString();
          }
          else {
            String expr4 = evaluateExpression(head4, -1);
            TreeExpression head5 = (TreeExpression)head4.getNext();
            if (head5 == null) {
              m_result = new StringBuffer().append(name).append(expr1).append(", ").
                           append(expr2).append(", ").append(expr3).append(", ").append(expr4).append(")").toString();
            }
            else {
              String expr5 = evaluateExpression(head5, -1);
              TreeExpression head6 = (TreeExpression)head5.getNext();
              String expr6 = evaluateExpression(head6, -1);
              TreeExpression head7 = (TreeExpression)head6.getNext();
              String expr7 = evaluateExpression(head7, -1);
              TreeExpression head8 = (TreeExpression)head7.getNext();
              if (head8 != null) {
                String expr8 = evaluateExpression(head8, -1);
                m_result = new StringBuffer().append(name).append(expr1).append(", ").
                             append(expr2).append(", ").append(expr3).append(", ").append(expr4).
                             append(", ").append(expr5).append(", ").append(expr6).append(", ").
                             append(expr7).append(", ").append(expr8).append(")").toString();
              }
              else {
                m_result = new StringBuffer().append(name).append(expr1).append(", ").
                             append(expr2).append(", ").append(expr3).append(", ").append(expr4).
                             append(", ").append(expr5).append(", ").append(expr6).append(", ").
                             append(expr7).append(", null)").toString();
              }
            }
          }
        }
        break;
      }
      case 2040: { //"mathExp":
        head = (TreeExpression)node.getHead(); //expr1
        sHead = evaluateExpression(head, -1);
        m_result = new StringBuffer().append("exp(").append(sHead).append(")").toString();
        break;
      }
      case 2060: {  //"mathExpon":
        head = (TreeExpression)node.getHead();  //expr1
        TreeExpression head2 = (TreeExpression)head.getNext(); //expr2
        // Both operands are evaluated with 2060 as their context, so nested operators of lower
        // precedence get parentheses. In SQL mode a configured EXP name is called as name(a, b);
        // otherwise the evaluator's infix form "a ^ b" is produced.
        String sHead1 = evaluateExpression(head, 2060);
        String sHead2 = evaluateExpression(head2, 2060);
        //expr1 ^ expr2
        if (m_bSQL) {
          m_result = getFuncName("EXP");
          if (!m_result.equals("")) {
            m_result = new StringBuffer().append(m_result).append("(").append(sHead1).
                         append(", ").append(sHead2).append(")").toString();
            break;
          }
          // fall through and use exponential
        }
        if ( (precedence > 0 &&
             ExpUtil.getPrecedence(2060) < ExpUtil.getPrecedence((precedence)))) {
          sHead = new StringBuffer().append("(").append(sHead1).append(" ^ ").append(sHead2).append(")").toString();
        }
        else{
          sHead = new StringBuffer().append(sHead1).append(" ^ ").append(sHead2).toString();
        }
        m_result = sHead;
        break;
      }
      case 2080: {  //"mathFact":
        head = (TreeExpression)node.getHead();    //expr1
        sHead = evaluateExpression(head, -1);
        // Fact, floor, round and the trigonometric functions here have no SQL mapping; the same
        // call text is used in both modes.
        m_result = new StringBuffer().append("fact(").append(sHead).append(")").toString();
        break;
      }
      case 2100: {  //"mathFloor":
        head = (TreeExpression)node.getHead(); //expr1
        sHead = evaluateExpression(head, -1);
        m_result = new StringBuffer().append("floor(").append(sHead).append(")").toString();
        break;
      }
      case 2120: {  //"mathLog":
        head = (TreeExpression)node.getHead();  //expr1
        sHead = evaluateExpression(head, -1);
        if (m_bSQL) {
          m_result = getFuncName("LOG");
          if (!m_result.equals("")) {
            m_result = new StringBuffer().append(m_result).append("(").append(sHead).append(")").toString();
            break;
          }
        }
        m_result = new StringBuffer().append("log(").append(sHead).append(")").toString();
        break;
      }
      case 2180: {  //"mathPI":
        m_result = "pi()";
        break;
      }
      case 2200: {  //"mathRand":
        m_result = "rand()";
        break;
      }
      case 2220: {  //"mathRound":
        head = (TreeExpression)node.getHead();  //expr1
        sHead = evaluateExpression(head, -1);
        m_result = new StringBuffer().append("round(").append(sHead).append(")").toString();
        break;
      }
      case 2240: {  //"mathSign":
        head = (TreeExpression)node.getHead();  //expr1
        sHead = evaluateExpression(head, -1);
        if (m_bSQL) {
          m_result = getFuncName("SIGN");
          if (!m_result.equals("")) {
            m_result = new StringBuffer().append(m_result).append("(").append(sHead).append(")").toString();
            break;
          }
        }
        m_result = new StringBuffer().append("sign(").append(sHead).append(")").toString();
        break;
      }
      case 2260: {  //"mathSin":
        head = (TreeExpression)node.getHead();  //expr1
        sHead = evaluateExpression(head, -1);
        m_result = new StringBuffer().append("sin(").append(sHead).append(")").toString();
        break;
      }
      case 2280: {  //"mathSqrt":
        head = (TreeExpression)node.getHead();  //expr1
        sHead = evaluateExpression(head, -1);
        if (m_bSQL) {
          m_result = getFuncName("SQRT");
          if (!m_result.equals("")) {
            m_result = new StringBuffer().append(m_result).append("(").append(sHead).append(")").toString();
            break;
          }
        }
        m_result = new StringBuffer().append("sqrt(").append(sHead).append(")").toString();
        break;
      }
      case 2300: {  //"mathTan":
        head = (TreeExpression)node.getHead(); //expr1
        sHead = evaluateExpression(head, -1);
        m_result = new StringBuffer().append("tan(").append(sHead).append(")").toString();
        break;
      }
      /* DateTime Operations */
      case 2420: {  //"dtimeDay":
        head = (TreeExpression)node.getHead(); //expr1
        sHead = evaluateExpression(head, -1);
        if (m_bSQL) {
          // Day and DayNumber follow the shared mapping pattern, using the DAY and DAYNUMBER
          // properties; month and year have no mapping.
          m_result = getFuncName("DAY");
          if (!m_result.equals("")) {
            m_result = new StringBuffer().append(m_result).append("(").append(sHead).append(")").toString();
            break;
          }
        }
        m_result = new StringBuffer().append("day(").append(sHead).append(")").toString();
        break;
      }
      case 2440: {  //"dtimeDayNumber":
        head = (TreeExpression)node.getHead(); //expr1
        sHead = evaluateExpression(head, -1);
        if (m_bSQL) {
          m_result = getFuncName("DAYNUMBER");
          if (!m_result.equals("")) {
            m_result = new StringBuffer().append(m_result).append("(").append(sHead).append(")").toString();
            break;
          }
        }
        m_result = new StringBuffer().append("daynumber(").append(sHead).append(")").toString();
        break;
      }
      case 2500: {   //"dtimeMonth":
        head = (TreeExpression)node.getHead();    //expr1
        sHead = evaluateExpression(head, -1);
        m_result = new StringBuffer().append("month(").append(sHead).append(")").toString();
        break;
      }
      case 2540: {  //"dtimeToday":
        if (m_bSQL) {
          m_result = getFuncName("TODAY");
          if (!m_result.equals("")) {
            // A mapped TODAY name gets "()" appended unless the TODAY_NOARGS property is "x", in
            // which case the bare name is written, for example a keyword with no call syntax. NOW
            // and TIMEOFDAY below follow the same rule with their own *_NOARGS flags.
            if (!m_result.equals("") && !isFuncDeviated("TODAY_NOARGS")) {
              m_result = new StringBuffer().append(m_result).append("()").toString();
            }
            break;
          }
        }
        // Without SQL mode or a TODAY mapping, the evaluator call "today()" is used. Hour, minute
        // and second below never use a mapping.
        m_result = "today()";
        break;
      }
      case 2560: {  //"dtimeYear":
        head = (TreeExpression)node.getHead();  //expr1
        sHead = evaluateExpression(head, -1);
        m_result = new StringBuffer().append("year(").append(sHead).append(")").toString();
        break;
      }
      case 2640: {  //"dtimeHour":
        head = (TreeExpression)node.getHead();  //expr1
        String sHead1 = evaluateExpression(head, -1);
        m_result = new StringBuffer().append("hour(").append(sHead1).append(")").toString();
        break;
      }
      case 2660: {  //"dtimeMinute":
        head = (TreeExpression)node.getHead();  //expr1
        String sHead1 = evaluateExpression(head, -1);
        m_result = new StringBuffer().append("minute(").append(sHead1).append(")").toString();
        break;
      }
      case 2680: {  //"dtimeNow":
        if (m_bSQL) {
          m_result = getFuncName("NOW");
          if (!m_result.equals("")) {
            if (!m_result.equals("") && !isFuncDeviated("NOW_NOARGS")) {
              m_result = new StringBuffer().append(m_result).append("()").toString();
            }
            break;
          }
        }
        m_result = "now()";
        break;
      }
      case 2720: {  //"dtimeSecond":
        head = (TreeExpression)node.getHead();  //expr1
        String sHead1 = evaluateExpression(head, -1);
        m_result = new StringBuffer().append("second(").append(sHead1).append(")").toString();
        break;
      }
      case 2800: {  //"dtimeTimeOfDay":
        if (m_bSQL) {
          m_result = getFuncName("TIMEOFDAY");
          if (!m_result.equals("")) {
            if (!m_result.equals("") && !isFuncDeviated("TIMEOFDAY_NOARGS")) {
              m_result = new StringBuffer().append(m_result).append("()").toString();
            }
            break;
          }
        }
        m_result = "timeofday()";
        break;
      }
      /* Custom Operations */
      case 3000: {
        // nanos, groupid, uuid and inlist wrap exactly one operand, which is evaluated with no
        // enclosing context.
        sHead = evaluateExpression( (TreeExpression)node.getHead(), -1);
        m_result = new StringBuffer().append("nanos(").append(sHead).append(")").toString();
        break;
      }
      case 3060:
      case 3100:
      case 3120:
      case 3140: { //"mathAbs":
        head = (TreeExpression)node.getHead(); //expr1
        sHead = evaluateExpression(head, -1);
        // Every type in this group prints as "abs(...)", matching the single "ABS" keyword
        // evaluateExpressionOper returns for them.
        m_result = new StringBuffer().append("abs(").append(sHead).append(")").toString();
        break;
      }
      /* Comparison Operators */
      case 4000:
      case 4020:
      case 4040:
      case 4060:
      case 4080:
      case 4100:
      case 4120:
      case 4140:
      case 4160:
      case 4180:
      case 4200:
      case 4220:
      case 4240:
      case 4260:
      case 4280:
      case 4300:
      case 4320:
      case 4340:
      case 4360:
      case 4380:
      case 4400:
      case 4420:
      case 4440:
      case 4460:
      case 4480:
      case 4500:
      case 4520:
      case 4540:
      case 4560:
      case 4580:
      case 4600:
      case 4620:
      case 4640:
      case 4660:
      case 4680:
      case 4700:
      case 4720:
      case 4740:
      case 4760:
      case 4780:
      case 4800:
      case 4820:
      case 4840:
      case 4860:
      case 4880:
      case 4900:
      case 4920:
      case 4940:
      case 4960:
      case 4980:
      case 5020:
      case 5040: {
        // The symbol is fetched before the operands are evaluated, because evaluateExpressionOper
        // also writes the shared m_result. Keeping it in the local Op keeps it from being lost
        // when the children are evaluated.
        String Op = evaluateExpressionOper(node);
        TreeExpression head1 = (TreeExpression)node.getHead();
        TreeExpression head2 = (TreeExpression)head1.getNext();
        // head and next
        String sHead1 = evaluateExpression(head1, type);
        String sHead2 = evaluateExpression(head2, type);

        int nextType = head2.getNodeType();
        boolean bArray = false;
        int  numArgs = 0;
        // A right operand that is an ExprArg with a non-zero argument count turns the comparison
        // into a placeholder list, and Op is ignored. For example, three arguments give "x IN (?,
        // ?, ?)". With a count of zero the ordinary infix form is used instead.
        if (nextType == 300) {
          numArgs = ((ExprArg)head2).getArgCount();
          // array cannot be head, but can be next
          bArray = (numArgs != 0);
        }
        if (bArray) {
          sHead = new StringBuffer().append(sHead1).append(" IN (").toString();
          for (int i=0; i<numArgs; i++) {
            sHead = new StringBuffer().append(sHead).append('?').toString();
            if (i < numArgs-1) {
              sHead = new StringBuffer().append(sHead).append(", ").toString();
            }
          }
          sHead = new StringBuffer().append(sHead).append(')').toString();
        }
        else {
          // Otherwise the text is "a op b", with the symbol taken from evaluateExpressionOper. It
          // is parenthesised only when an enclosing operator has a higher precedence value than
          // this comparison type.
          if ( (precedence > 0) &&
               (ExpUtil.getPrecedence(type) <  ExpUtil.getPrecedence((precedence))) ){
            sHead = new StringBuffer().append("(").append(sHead1).append(' ').
                    append(Op).append(' ').append(sHead2).append(")").toString();
          }
          else{
            sHead = new StringBuffer().append(sHead1).append(' ').append(Op).
                    append(' ').append(sHead2).toString();
          }
        }

        m_result = sHead;
        break;
      }
      case 5060:
      case 5100:
      case 5120:
      case 5140:
      case 5160:
      case 5180:
      case 5190:
      case 5200:
      case 5220:
      case 5240: {  //ExprLogicIn
        String sOpen = "";
        // A parent of type 540 (the Not operator) switches the output to "not in", which is why
        // the Not branch passes this text through unchanged.
        TreeExpression head1 = (TreeExpression)node.getParent();
        if (null != head1 && head1.getNodeType() == 540) {
          cArg = 1;
        }
        // nodes
        boolean bFirst= true;
        // SQL always gets an outer opening parenthesis; evaluator syntax gets one only under an
        // enclosing operator of higher precedence than type 5060. The closing one is added at the
        // end only when sOpen is non-empty, so the two always match.
        if ( (precedence > 0 &&
              ExpUtil.getPrecedence(5060) <  ExpUtil.getPrecedence((precedence))) ||
             m_bSQL) {
          sOpen = "(";
        }
        head = (TreeExpression)node.getHead();
        String sHead1 = evaluateExpression(head, 5060);  //Head

        if (cArg == 1) {
          sHead = new StringBuffer().append(sOpen).append(sHead1).append(" not in (").toString();
        }
        else {
          sHead = new StringBuffer().append(sOpen).append(sHead1).append(" in (").toString();
        }
        TreeExpression head2 = (TreeExpression)head.getNext();
        // The list is the second operand, and its members are that node's children, walked through
        // getNext until null.
        TreeExpression head3 = (TreeExpression)head2.getHead();
        while (head3 != null) {
          int nodeType = head3.getNodeType();

          // Members with types 5260 to 5400 are ExprListArray nodes that expand to their stored
          // values. Members of any other type are evaluated as expressions.
          if (nodeType >= 5260 && nodeType <= 5400) {

            bFirst = false;
            Object objectList[] = ( (ExprListArray)head3).getValue();
            for (int i = 0; i < objectList.length; i++) {
              if (i > 0) {
                sHead = new StringBuffer().append(sHead).append(", ").toString();
              }
              // For the in-list types 5100, 5200, 5220 and 5240, each array value is printed
              // inside single quotes. For example, values a and b give "'a', 'b'". Other types
              // print the values bare.
              if (type == 5100 || type == 5200 || type == 5240 || type == 5220) {
                sHead = new StringBuffer().append(sHead).append("'").toString();
              }
              sHead = new StringBuffer().append(sHead).
                      append(String.valueOf(objectList[i])).toString();
              if (type == 5100 || type == 5200 || type == 5240 || type == 5220) {
                sHead = new StringBuffer().append(sHead).append("'").toString();
              }
            }
          }
          else {
            // bFirst keeps a separator from being written before the first member. An expanded
            // array clears it too, so an expression after an array is preceded by ", ".
            if (!bFirst)
              sHead = new StringBuffer().append(sHead).append(", ").toString();
            else
              bFirst = false;
            String sNext = evaluateExpression(head3, -1);
            sHead = new StringBuffer().append(sHead).append(sNext).toString();
          }
          head3 = (TreeExpression)head3.getNext();
        }
        sHead = new StringBuffer().append(sHead).append(")").toString();

        // Adds the closing parenthesis when an opening one was added.
        if (sOpen.length() > 0)
          sHead = new StringBuffer().append(sHead).append(")").toString();

        m_result = sHead;
        break;
      }
      case 5500: {  //userin
        String sOpen = "";
        TreeExpression head1 = (TreeExpression)node.getParent();
        // Userin follows the same structure as the in branch: parent Not detection, SQL or
        // precedence parentheses, and a member list taken from the second operand.
        if (null != head1 && head1.getNodeType() == 540) {
          cArg = 1;
        }
        // nodes
        boolean bFirst = true;

        if ( (precedence > 0 &&
              ExpUtil.getPrecedence(5500) <  ExpUtil.getPrecedence((precedence))) ||
             m_bSQL) {
          sOpen = "(";
        }
        head = (TreeExpression)node.getHead();
        String sHead1 = evaluateExpression(head, 5500);  //Head

        if (cArg == 1) {
          sHead = new StringBuffer().append(sOpen).append(sHead1).append(" not userin (").toString();
        }
        else {
          sHead = new StringBuffer().append(sOpen).append(sHead1).append(" userin (").toString();
        }

        TreeExpression head2 = (TreeExpression)head.getNext();
        TreeExpression head3 = (TreeExpression)head2.getHead();
        int nodeType;
        while (head3 != null) {

          nodeType = head3.getNodeType();
          // Only type 5280 arrays are expanded here. Every value is single-quoted, with a space
          // before each quote, so a and b give "( 'a', 'b')" after " userin ".
          if (nodeType == 5280) {

            bFirst = false;
            Object objectList[] = ( (ExprListArray)head3).getValue();
            for (int i = 0; i < objectList.length; i++) {
              if (i > 0) {
                sHead = new StringBuffer().append(sHead).append(",").toString();
              }
              sHead = new StringBuffer().append(sHead).append(" '").toString();
              sHead = new StringBuffer().append(sHead).
                      append(String.valueOf(objectList[i])).toString();
              sHead = new StringBuffer().append(sHead).append("'").toString();
            }
          }
          else {
            if (!bFirst)
              sHead = new StringBuffer().append(sHead).append(", ").toString();
            else
              bFirst = false;
            String sNext = evaluateExpression(head3, -1);
            sHead = new StringBuffer().append(sHead).append(sNext).toString();
          }
          head3 = (TreeExpression)head3.getNext();
        }
        sHead = new StringBuffer().append(sHead).append(")").toString();

        if (sOpen.length() > 0)
          sHead = new StringBuffer().append(sHead).append(")").toString();

        m_result = sHead;
        break;
      }
      case 5520: {  //like
        TreeExpression head1 = (TreeExpression)node.getParent();
        // A parent of type 540 makes this branch print "not like" itself, matching the Not
        // branch's pass-through.
        if (null != head1 && head1.getNodeType() == 540) {
          cArg = 1;
        }

        // nodes
        head = (TreeExpression)node.getHead();
        String sHead1 = evaluateExpression(head, type);
        head = (TreeExpression)head.getNext();
        String sHead2 = evaluateExpression(head, type);
        TreeExpression tempExp = (TreeExpression)head.getNext();
        String sHead3;
        // A missing escape operand is treated as the empty string literal of the output syntax.
        if (tempExp == null) {
          sHead3 = m_bSQL ? "''" : "\"\"";
        }
        else {
          sHead3 = evaluateExpression(tempExp, type);
        }
        //for SQL
        if (m_bSQL) {
          // In SQL mode the pattern is always parenthesised. An empty escape literal "''" omits
          // the escape clause; any other escape operand is appended, for example "(name like 'A!%'
          // escape '!')".
          if (sHead3.equals("''")) {
            if (cArg == 1) {
              sHead = new StringBuffer().append("(").append(sHead1).
                      append(" not like ").append(sHead2).append(")").toString();
            }
            else {
              sHead = new StringBuffer().append("(").append(sHead1).
                      append(" like ").append(sHead2).append(")").toString();
            }
          }
          else if (cArg == 1) {
            sHead = new StringBuffer().append("(").append(sHead1).
                      append(" not like ").append(sHead2).
                      append(" escape ").append(sHead3).append(")").
                      toString();
          }
          else {
            sHead = new StringBuffer().append("(").append(sHead1).
                      append(" like ").append(sHead2).
                      append(" escape ").append(sHead3).append(")").
                      toString();
          }
        }
        else {
          // Evaluator mode uses the same escape test, with an empty double-quoted literal.
          // Parentheses are added only when an enclosing operator has a higher precedence value
          // than this like node.
          if ( sHead3.equals("\"\"")) {
            if ( (precedence > 0) &&
                (ExpUtil.getPrecedence(type) < ExpUtil.getPrecedence((precedence)))) {
              if (cArg == 1) {
                sHead = new StringBuffer().append("(").append(sHead1).append(
                    " not like ").append(sHead2).append(")").toString();
              }
              else {
                sHead = new StringBuffer().append("(").append(sHead1).append(
                    " like ").append(sHead2).append(")").toString();
              }
            }
            else {
              if (cArg == 1) {
                sHead = new StringBuffer().append(sHead1).append(" not like ").
                        append(sHead2).toString();
              }
              else {
                sHead = new StringBuffer().append(sHead1).append(" like ").
                        append(sHead2).toString();
              }
            }
          }
          else if ( (precedence > 0) &&
                   (ExpUtil.getPrecedence(type) < ExpUtil.getPrecedence((precedence)))) {
            if (cArg == 1) {
              sHead = new StringBuffer().append("(").append(sHead1).
                      append(" not like ").append(sHead2).
                      append(" escape ").append(sHead3).append(")").
                      toString();
            }
            else {
              sHead = new StringBuffer().append("(").append(sHead1).
                      append(" like ").append(sHead2).
                      append(" escape ").append(sHead3).append(")").
                      toString();
            }
          }
          else {
            if (cArg == 1) {
              sHead = new StringBuffer().append(sHead1).append(" not like ").
                  append(sHead2).append(" escape ").append(sHead3).toString();
            }
            else {
              sHead = new StringBuffer().append(sHead1).append(" like ").
                  append(sHead2).append(" escape ").append(sHead3).toString();
            }
          }
        }
        m_result = sHead;
        break;
      }
      case 5540:
      case 5560:
      case 5580:
      case 5600:
      case 5620:
      case 5640:
      case 5650:
      case 5660:
      case 5680:
      case 5700: {
        // if condition then expr1 else expr2
        head = (TreeExpression)node.getHead();  //Head
        TreeExpression head2 = (TreeExpression)head.getNext();
        TreeExpression head3 = (TreeExpression)head2.getNext();

        String sHead1 = evaluateExpression(head, 5540);
        String sHead2 = evaluateExpression(head2, 5540);
        String sHead3 = evaluateExpression(head3, 5540);

        // Only for type 5620, each branch operand whose node is a date, time or datetime constant
        // (types 480, 440, 460) is wrapped in an extra pair of double quotes after evaluation.
        if (type == 5620) {
          int typeHead2 = head2.getNodeType();
          if (typeHead2 == 480 || typeHead2 == 440 || typeHead2 == 460) {
            sHead2 = new StringBuffer().append('"').append(sHead2).append('"').
                     toString();
          }
          int typeHead3 = head3.getNodeType();
          if (typeHead3 == 480 || typeHead3 == 440 || typeHead3 == 460) {
            sHead3 = new StringBuffer().append('"').append(sHead3).append('"').
                     toString();
          }
        }
        // All three parts are evaluated with 5540 as their context. The whole "if ... then ...
        // else ... endif" is parenthesised only under an enclosing operator of higher precedence.
        if ( (precedence > 0) &&
            (ExpUtil.getPrecedence(5540) < ExpUtil.getPrecedence((precedence)))) {
          sHead = new StringBuffer().append("(if ").append(sHead1).append(
              " then ").append(sHead2).append(" else ").append(sHead3).
              append(" endif)").toString();
        }
        else {
          sHead = new StringBuffer().append("if ").append(sHead1).append(
              " then ").append(sHead2).append(" else ").append(sHead3).
              append(" endif").toString();
        }
        m_result = sHead;
        break;
      }
      case 5720: { // contains
        head = (TreeExpression)node.getHead();
        // The two operands are joined with the keyword "fulltextsearch", with no parentheses and
        // no SQL variant.
        String sHead1 = evaluateExpression(head, -1);
        String sHead2 = evaluateExpression((TreeExpression)head.getNext(), -1);
        sHead = new StringBuffer().append(sHead1).append(" fulltextsearch ").
                append(sHead2).toString();
        m_result = sHead;
        break;
      }
      case 5723: {
        sHead = evaluateExpression( (TreeExpression)node.getHead(), -1);
        m_result = new StringBuffer().append("groupid(").append(sHead).append(')').toString();
        break;
      }
      case 5725: {
        head = (TreeExpression)node.getHead();
        // The operand is optional here: with no head the result is "userid()"; otherwise the
        // evaluated operand goes inside the call.
        if (head != null) {
          sHead = evaluateExpression(head, -1);
          m_result = new StringBuffer().append("userid(").append(sHead).append(')').toString();
          break;
        }
        m_result = "userid()";
        break;
      }
      case 5730: {
        sHead = evaluateExpression( (TreeExpression)node.getHead(), -1);
        m_result = new StringBuffer().append("uuid(").append(sHead).append(")").toString();
        break;
      }
      case 5740: {
        m_result = "uuidgen()";
        break;
      }
      case 5750: {
        sHead = evaluateExpression( (TreeExpression)node.getHead(), -1);
        m_result = new StringBuffer().append("inlist(").append(sHead).append(")").toString();
        break;
      }
      case 5800:
      case 5820:
      case 5840:
      case 5860:
      case 5880:
      case 5900:
      case 5920:
      case 5940: {  //between
        head = (TreeExpression)node.getParent();
        // A parent of type 540 switches the output to "not between", matching the Not branch's
        // pass-through.
        if ((head != null) && (head.getNodeType() == 540) ){
          cArg = 1;
        }
        TreeExpression head1 = (TreeExpression)node.getHead();  //Express
        TreeExpression head2 = (TreeExpression)head1.getNext();  //expr1
        TreeExpression head3 = (TreeExpression)head2.getNext();  //expr2
        // nodes

        String sHead1 = evaluateExpression(head1, 5800);
        String sHead2 = evaluateExpression(head2, 5800);
        String sHead3 = evaluateExpression(head3, 5800);
        // SQL, or an enclosing operator of higher precedence, gets double outer parentheses, for
        // example "((x) between (1) and (5))". Otherwise each operand is still parenthesised but
        // there is no outer pair: "(x) between (1) and (5)".
        if ( (precedence > 0) &&
            (ExpUtil.getPrecedence(5800) < ExpUtil.getPrecedence((precedence))) ||
            (m_bSQL)) {
          if (cArg == 1) {
            sHead = new StringBuffer().append("((").append(sHead1).
                    append(") not between (").append(sHead2).append(") and (").
                    append(sHead3).append("))").toString();
          }
          else {
            sHead = new StringBuffer().append("((").append(sHead1).
                    append(") between (").append(sHead2).append(") and (").
                    append(sHead3).append("))").toString();
          }
        }
        else {
          if (cArg == 1) {
            sHead = new StringBuffer().append("(").append(sHead1).
                    append(") not between (").
                    append(sHead2).append(") and (").append(sHead3).append(")").
                    toString();
          }
          else {
            sHead = new StringBuffer().append("(").append(sHead1).
                    append(") between (").
                    append(sHead2).append(") and (").append(sHead3).append(")").
                    toString();
          }
        }
        m_result = sHead;
        break;
      }
      case 5980: {  //asc
        head = (TreeExpression)node.getHead();  //Express
        String sHead1 = evaluateExpression(head, -1);
        // The sort direction is appended after the operand with a trailing space and has no SQL
        // variant.
        sHead = new StringBuffer().append(sHead1).append(" asc ").toString();
        m_result = sHead;
        break;
      }
      case 6000: { //desc
        head = (TreeExpression)node.getHead();  //Express
        String sHead1 = evaluateExpression(head, -1);
        sHead = new StringBuffer().append(sHead1).append(" desc ").toString();
        m_result = sHead;
        break;
      }
      case 6220: {
        // A lookup node prints its prebuilt construct text as it is, without any recursion into
        // children.
        m_result = ( (ExprLookup)node).getConstruct();
        break;
      }
      case 6240: { //is null
        TreeExpression parentNode = (TreeExpression)node.getParent();
        //for not is operator
        if (null != parentNode && parentNode.getNodeType() == 540) {
          // The Not parent is detected here, so the output becomes "is not null" in SQL or "not
          // isnull" in evaluator syntax.
          cArg=1;
        }
        head = (TreeExpression)node.getHead();
        sHead = evaluateExpression(head, type);

        // SQL always uses the parenthesised standard form, "(x is null)". Evaluator syntax uses
        // the keyword "isnull" and adds parentheses only under an enclosing operator of higher
        // precedence.
        if (m_bSQL) {
          if (cArg == 1) {
            sHead = new StringBuffer().append("(").
                    append(sHead).
                    append(" is not null)").toString();
          }
          else {
            sHead = new StringBuffer().append("(").
                    append(sHead).
                    append(" is null)").toString();
          }
        }
        else {
          if ( (precedence > 0) &&
              (ExpUtil.getPrecedence(type) < ExpUtil.getPrecedence((precedence))) ) {
            if (cArg == 1) {
              sHead = new StringBuffer().append("(").
                      append(sHead).
                      append(" not isnull)").toString();
            }
            else {
              sHead = new StringBuffer().append("(").
                      append(sHead).
                      append(" isnull)").toString();
            }
          }
          else {
            if (cArg == 1) {
              sHead = new StringBuffer().append(sHead).
                      append(" not isnull").toString();
            }
            else {
              sHead = new StringBuffer().append(sHead).
                      append(" isnull").toString();
            }
          }
        }

        m_result = sHead;
        break;
      }
      case 6270: {  //"equalsIgnoreCase"
        head = (TreeExpression)node.getParent();
        if ((head != null) && (head.getNodeType() == 540) ){
          cArg = 1;
        }
        head = (TreeExpression)node.getHead();

        // nodes
        String sHead1 = evaluateExpression(head, type);
        head = (TreeExpression)head.getNext();
        String sHead2 = evaluateExpression(head, type);
        // In SQL mode, when LOWER is configured, the comparison is written as LOWER(a) = LOWER(b),
        // or with "<>" when it is negated. Without a LOWER mapping, even SQL output falls back to
        // the evaluator keyword "equalsIgnoreCase".
        if (m_bSQL) {
          funcName = getFuncName("LOWER");
          if (!funcName.equals("")) {
            if (cArg == 1) {
              m_result = new StringBuffer().append(funcName).append("(").append(sHead1).
                      append(") <> ").append(funcName).append("(").
                      append(sHead2).append(")").toString();
            }
            else {
              m_result = new StringBuffer().append(funcName).append("(").append(sHead1).
                      append(") = ").append(funcName).append("(").append(sHead2).
                      append(")").toString();
            }
            break;
          }
        }
        if ( (precedence > 0) &&
            (ExpUtil.getPrecedence(type) < ExpUtil.getPrecedence((precedence)))) {
            if (cArg == 1) {
              sHead = new StringBuffer().append("(").append(sHead1).append(
                  " not equalsIgnoreCase ").append(sHead2).append(")").
                  toString();
            }
            else {
              sHead = new StringBuffer().append("(").append(sHead1).append(
                  " equalsIgnoreCase ").append(sHead2).append(")").toString();
            }
        }
        else {
          if (cArg == 1) {
            sHead = new StringBuffer().append(sHead1).
                    append(" not equalsIgnoreCase ").append(sHead2).
                    toString();
          }
          else {
            sHead = new StringBuffer().append(sHead1).
                    append(" equalsIgnoreCase ").
                    append(sHead2).toString();
          }
        }

        m_result = sHead;
        break;
      }
      case 6280: {  //"startsWith"
        head = (TreeExpression)node.getParent();
        if ((head != null) && (head.getNodeType() == 540) ){
          cArg = 1;
        }

        // nodes
        head = (TreeExpression)node.getHead();
        sHead = evaluateExpression(head, type);  //Head
        String sNext = evaluateExpression((TreeExpression)head.getNext(), type);
        // SQL turns startsWith into a like pattern. The literal's outer quote characters are
        // stripped and "%" is appended, so "abc" gives "(col like 'abc%')". The second operand
        // must therefore be a quoted literal of at least two characters, or substring throws.
        if (m_bSQL) {
          sNext = sNext.substring(1, sNext.length() - 1);
          if (cArg == 1) {
            sHead = new StringBuffer().append("(").append(sHead).
                    append(" not like '").append(sNext).append("%')").toString();
          }
          else {
            sHead = new StringBuffer().append("(").append(sHead).
                    append(" like '").append(sNext).append("%')").toString();
          }
        }
        else {
          if ( (precedence > 0) &&
              (ExpUtil.getPrecedence(type) < ExpUtil.getPrecedence((precedence)))) {
            if (cArg == 1) {
              sHead = new StringBuffer().append("(").append(sHead).
                      append(" not startsWith ").append(sNext).append(")").
                      toString();
            }
            else {
              sHead = new StringBuffer().append("(").append(sHead).
                      append(" startsWith ").append(sNext).append(")").toString();
            }
          }
          else {
            if (cArg == 1) {
              sHead = new StringBuffer().append(sHead).
                      append(" not startsWith ").append(sNext).toString();
            }
            else {
              sHead = new StringBuffer().append(sHead).
                      append(" startsWith ").append(sNext).toString();
            }
          }
        }
        m_result = sHead;
        break;
      }
      case 6290: {  //"endsWith"
        head = (TreeExpression)node.getParent();
        if ((head != null) && (head.getNodeType() == 540) ){
          cArg = 1;
        }

        // nodes
        head = (TreeExpression)node.getHead();
        sHead = evaluateExpression(head, type);  //Head
        String sNext = evaluateExpression((TreeExpression)head.getNext(), type);
        // endsWith works the same way with "%" placed first: "abc" gives "(col like '%abc')".
        if (m_bSQL) {
          sNext = sNext.substring(1, sNext.length() - 1);
          if (cArg == 1) {
            sHead = new StringBuffer().append("(").append(sHead).
                    append(" not like '%").append(sNext).append("')").toString();
          }
          else {
            sHead = new StringBuffer().append("(").append(sHead).
                    append(" like '%").append(sNext).append("')").toString();
          }
        }
        else {
          if ( (precedence > 0) &&
              (ExpUtil.getPrecedence(type) < ExpUtil.getPrecedence((precedence)))) {
            if (cArg == 1) {
              sHead = new StringBuffer().append("(").append(sHead).
                      append(" not endsWith ").append(sNext).append(")").
                      toString();
            }
            else {
              sHead = new StringBuffer().append("(").append(sHead).
                      append(" endsWith ").append(sNext).append(")").toString();
            }
          }
          else {
            if (cArg == 1) {
              sHead = new StringBuffer().append(sHead).
                      append(" not endsWith ").append(sNext).toString();
            }
            else {
              sHead = new StringBuffer().append(sHead).
                      append(" endsWith ").append(sNext).toString();
            }
          }
        }
        m_result = sHead;
        break;
      }
      /* Arithmetic Operators */
      case 6500:
      case 6620:
      case 6640:
      case 6660: {  //unary minus
        // Unary minus puts "-" directly before the operand. The operand is evaluated with no
        // context, so it gets no parentheses from this node.
        sHead = evaluateExpression( (TreeExpression)node.getHead(), -1);
        m_result = new StringBuffer().append("-").append(sHead).toString();
        break;
      }
      case 6520:
      case 6680:
      case 6700: { //"MultOp"
        head = (TreeExpression)node.getHead();
        TreeExpression head1 = (TreeExpression)head.getNext();
        // Each operand is evaluated with the multiply code as its context. braceArg then always
        // wraps comparison, predicate and arithmetic operands in parentheses, whatever the result
        // of the precedence check.
        String sHead1 = evaluateExpression(head, 6520);
        String sHead2 = evaluateExpression(head1, 6520);
        sHead1 = braceArg(head, sHead1);
        sHead2 = braceArg(head1, sHead2);
        if ( (precedence > 0) &&
            (ExpUtil.getPrecedence(6520) <
             ExpUtil.getPrecedence(precedence))) {
          sHead = new StringBuffer().append("(").append(sHead1).
                  append(" * ").append(sHead2).append(")").
                  toString();
        }
        else{
          sHead = new StringBuffer().append(sHead1).
                  append(" * ").append(sHead2).toString();
        }
        m_result = sHead;
        break;
      }
      case 6540:
      case 6720:
      case 6740: {  //"AddOp"
        head = (TreeExpression)node.getHead();
        TreeExpression head1 = (TreeExpression)head.getNext();
        // Addition follows the multiply pattern with the 6540 code. Subtraction and division below
        // do the same with their own codes.
        String sHead1 = evaluateExpression(head, 6540);
        String sHead2 = evaluateExpression(head1, 6540);
        sHead1 = braceArg(head, sHead1);
        sHead2 = braceArg(head1, sHead2);
        if ((precedence > 0) &&
            (ExpUtil.getPrecedence(6540) <
             ExpUtil.getPrecedence(precedence))) {
          sHead = new StringBuffer().append("(").append(sHead1).append(" + ").
                  append(sHead2).append(")").toString();
        }
        else{
          sHead = new StringBuffer().append(sHead1).append(" + ").append(sHead2).toString();
        }
        m_result = sHead;
        break;
      }
      case 6560:
      case 6760:
      case 6780: {  //"SubOp"
        head = (TreeExpression)node.getHead();
        TreeExpression head1 = (TreeExpression)head.getNext();
        String sHead1 = evaluateExpression(head, 6560);
        String sHead2 = evaluateExpression(head1, 6560);
        sHead1 = braceArg(head, sHead1);
        sHead2 = braceArg(head1, sHead2);
        if ((precedence > 0) &&
            (ExpUtil.getPrecedence(6560) <
             ExpUtil.getPrecedence(precedence))) {
          sHead = new StringBuffer().append("(").append(sHead1).append(" - ").
                  append(sHead2).append(")").toString();
        }
        else{
          sHead = new StringBuffer().append(sHead1).append(" - ").append(sHead2).toString();
        }
        m_result = sHead;
        break;
      }
      case 6580: { // "DivOp"
        head = (TreeExpression)node.getHead();
        TreeExpression head1 = (TreeExpression)head.getNext();
        String sHead1 = evaluateExpression(head, 6580);
        String sHead2 = evaluateExpression(head1, 6580);
        sHead1 = braceArg(head, sHead1);
        sHead2 = braceArg(head1, sHead2);
        if ( (precedence > 0) &&
            (ExpUtil.getPrecedence(6580) <
             ExpUtil.getPrecedence(precedence))) {
          sHead = new StringBuffer().append("(").append(sHead1).
                  append(" / ").append(sHead2).append(")").
                  toString();
        }
        else{
          sHead = new StringBuffer().append(sHead1).
                  append(" / ").append(sHead2).toString();
        }
        m_result = sHead;
        break;
      }
      case 6600: {  //"ModOp"
        head = (TreeExpression)node.getHead();
        TreeExpression head1 = (TreeExpression)head.getNext();
        String sHead1 = evaluateExpression(head, 6600);
        String sHead2 = evaluateExpression(head1, 6600);
        // SQL uses the function form "mod(a, b)" without braceArg. Evaluator syntax uses "%" with
        // braced operands, and its parenthesis test uses the precedence of the division code 6580.
        if (m_bSQL) {
          sHead = new StringBuffer().append("mod(").append(sHead1).
                  append(", ").append(sHead2).append(")").toString();
        }
        else {
          sHead1 = braceArg(head, sHead1);
          sHead2 = braceArg(head1, sHead2);
          if ( (precedence > 0) &&
              (ExpUtil.getPrecedence(6580) <
               ExpUtil.getPrecedence(precedence))) {
            sHead = new StringBuffer().append("(").append(sHead1).
                    append(" % ").append(sHead2).append(")").
                    toString();
          }
          else {
            sHead = new StringBuffer().append(sHead1).
                    append(" % ").append(sHead2).toString();
          }
        }
        m_result = sHead;

        break;
      }
      // single object wrappers
      case 7000:
      case 7020:
      case 7040:
      case 7060:
      case 7080:
      case 7100:
      case 7120:
      case 7140:
      case 7160:
      case 7180:
      case 7200: {
        // Wrapper types print their single child and add nothing themselves. Passing -1 drops the
        // enclosing context, so the child is not parenthesised because of this wrapper's parent.
        m_result = evaluateExpression((TreeExpression)node.getHead(), -1);
        break;
      }
      default: {
        m_result = "";
        break;
      }
    }
    // The return value is the shared field, which matches the string this call assigned to it
    // last.
    return m_result;
  }  //evaluateExpression

  /**
   * Maps a node type to its operator symbol or function keyword; types with no case give "". For
   * the function cases the keyword matches the property name that evaluateExpression looks up, for
   * example LOCATE_2 and INDEXOF for type 1860. The method writes m_result too, so a caller must
   * take the result before evaluating anything else.
   */
  public String evaluateExpressionOper(TreeExpression node) {
    int type = node.getNodeType();
    switch (type) {
      case 500: { //"AndOp" Syntax
        m_result = "AND";
        break;
      }
      case 520: {  //"OrOp" Syntax
        m_result = "OR";
        break;
      }
      case 1500: {
        m_result = "CONCAT";
        break;
      }
      case 1580: {
        m_result = "LEFT";
        break;
      }
      case 1600: {
        m_result = "LENGTH";
        break;
      }
      case 1620: { // stringLower  Syntax
        m_result = "LOWER";
        break;
      }
      case 1640: {
        m_result = "LTRIM";
        break;
      }
      case 1700: {
        m_result = "REPLACE";
        break;
      }
      case 1720: { // stringRight  Syntax
        m_result = "RIGHT";
        break;
      }
      case 1780: { //"stringSubstring" Syntax
        m_result = "SUBSTRING";
        break;
      }
      case 1800: { // stringTrim  Syntax
        m_result = "TRIM";
        break;
      }
      case 1820: { // stringUpper  Syntax
        m_result = "UPPER";
        break;
      }
      case 1840: { // stringUser Syntax
        m_result = "user";
        break;
      }
      case 1860: {
        // The third operand is found by following getNext twice from the head. When it is present
        // the key is "LOCATE_2", otherwise "INDEXOF", the same split the evaluator uses for type
        // 1860.
        TreeExpression head3 = (TreeExpression)((TreeExpression)node.getHead()).getNext();
        head3 = (TreeExpression)head3.getNext();
        if (head3 != null) {
          m_result = "LOCATE_2";
        }
        else {
          m_result = "INDEXOF";
        }
        break;
      }
      case 1880: {
        m_result = "lastindexof";
        break;
      }
      case 1900: {
        m_result = "CEIL";
        break;
      }
      case 1920: {
        m_result = "COS";
        break;
      }
      case 1940: {
        m_result = "COS";
        break;
      }
      case 1960: {
        m_result = "ASIN";
        break;
      }
      case 1980: {
        m_result = "ATAN";
        break;
      }
      case 2000: {
        m_result = "ATAN2";
        break;
      }
      case 2020: {
        m_result = "parsedouble";
        break;
      }
      case 2040: {
        m_result = "EXP";
        break;
      }
      case 2060: {
        m_result = "EXPON";
        break;
      }
      case 2080: {
        m_result = "FACT";
        break;
      }
      case 2100: {
        m_result = "FLOOR";
        break;
      }
      case 2120: {
        m_result = "LOG";
        break;
      }
      case 2140: {
        m_result = "parselong";
        break;
      }
      case 2180: {
        m_result = "PI";
        break;
      }
      case 2200: {
        m_result = "rand";
        break;
      }
      case 2220: {
        m_result = "ROUND";
        break;
      }
      case 2240: {
        m_result = "SIGN";
        break;
      }
      case 2260: {
        m_result = "SIN";
        break;
      }
      case 2280: {
        m_result = "SQRT";
        break;
      }
      case 2300: {
        m_result = "TAN";
        break;
      }
      case 2340:
      case 2360:
      case 2580:
      case 2780:
      case 2860: {
        m_result = "format";
        break;
      }
      case 2400: {
        m_result = "parsedate";
        break;
      }
      case 2420: {
        m_result = "DAY";
        break;
      }
      case 2440: {
        m_result = "DAYNUMBER";
        break;
      }
      case 2500: {
        m_result = "MONTH";
        break;
      }
      case 2540: {
        m_result = "TODAY";
        break;
      }
      case 2560: {
        m_result = "YEAR";
        break;
      }
      case 2640: {
        m_result = "HOUR";
        break;
      }
      case 2660: {
        m_result = "MINUTE";
        break;
      }
      case 2680: {
        m_result = "NOW";
        break;
      }
      case 2720: {
        m_result = "SECOND";
        break;
      }
      case 2760: {
        m_result = "parsetime";
        break;
      }
      case 2800: {
        m_result = "TIMEOFDAY";
        break;
      }
      case 2880: {
        m_result = "parsetimestamp";
        break;
      }
      case 3000: {
        m_result = "nanos";
        break;
      }
      case 3060:
      case 3100:
      case 3120:
      case 3140: {
        m_result = "ABS";
        break;
      }
      // Each comparison symbol is shared by several type codes, one per operand family. For
      // example, 4000, 4120 and 4840 all give "<". The comparison branch of evaluateExpression
      // relies on this mapping for its infix text.
      case 4000:
      case 4120:
      case 4240:
      case 4360:
      case 4480:
      case 4600:
      case 4720:
      case 4840: {
        m_result = "<";
        break;
      }
      case 4020:
      case 4140:
      case 4260:
      case 4380:
      case 4500:
      case 4620:
      case 4740:
      case 4860: {
        m_result = "<=";
        break;
      }
      case 4040:
      case 4160:
      case 4280:
      case 4400:
      case 4520:
      case 4640:
      case 4760:
      case 4880:
      // Types 4960 and 4980 are also the parents for which SQL boolean constants print as "0" or
      // "1", so that comparison reads, for example, "flag = 1".
      case 4960:
      case 5020: {
        m_result = "<>";
        break;
      }
      case 4060:
      case 4180:
      case 4300:
      case 4420:
      case 4540:
      case 4660:
      case 4780:
      case 4900:
      case 4980:
      case 5040: {
        m_result = "=";
        break;
      }
      case 4080:
      case 4200:
      case 4320:
      case 4440:
      case 4560:
      case 4680:
      case 4800:
      case 4920: {
        m_result = ">";
        break;
      }
      case 4100:
      case 4220:
      case 4340:
      case 4460:
      case 4580:
      case 4700:
      case 4820:
      case 4940: {
        m_result = ">=";
        break;
      }
      case 5060:
      case 5100:
      case 5120:
      case 5140:
      case 5160:
      case 5180:
      case 5190:
      case 5200:
      case 5220:
      case 5240: {
        m_result = "IN";
        break;
      }
      case 5500: {
        m_result = "userin";
        break;
      }
      case 5520: {
        // The keyword depends on the escape operand and on the pattern operand's type. The third
        // operand is cast to ExprConstantString, so it must exist and be a string constant.
        // "LIKEEXPR" and "LIKEEXPRESCAPE" are chosen only when Constants classifies the pattern as
        // neither a constant nor a name.
        TreeExpression right = (TreeExpression)node.getHead();
        right = (TreeExpression)right.getNext();
        int righttype = right.getNodeType();
        //get "ESCAPE" character
        String escapeChar = ( (ExprConstantString)right.getNext()).getValue();
        // With an empty escape string, m_result is assigned only for an expression pattern, and
        // the break skips the escape keywords below.
        if (escapeChar != null && escapeChar.equals("")) {
          if (!Constants.isConstantType(righttype) &&
              !Constants.isNameType(righttype)) {
            m_result = "LIKEEXPR";
          }
          break;
        }
        if (!Constants.isConstantType(righttype) &&
            !Constants.isNameType(righttype)) {
          m_result = "LIKEEXPRESCAPE";
        }
        else{
          m_result = "LIKEESCAPE";
        }
        break;
      }
      case 5540:
      case 5560:
      case 5580:
      case 5600:
      case 5620:
      case 5640:
      case 5650:
      case 5660:
      case 5680:
      case 5700: {
        m_result = "if";
        break;
      }
      case 5720: {
        m_result = "fulltextsearch";
        break;
      }
      case 5723: {
        m_result = "groupid";
        break;
      }
      case 5725: {
        m_result = "userid";
        break;
      }
      case 5730: {
        m_result = "uuid";
        break;
      }
      case 5740: {
        m_result = "uuidgen";
        break;
      }
      case 5750: {
        m_result = "inlist";
        break;
      }
      case 6270: {
        m_result = "equalsignorecase";
        break;
      }
      case 6280: {
        TreeExpression right = (TreeExpression)node.getHead();
        right = (TreeExpression)right.getNext();
        // "startswith" is assigned only when a third operand exists after the pattern.
        if (right.getNext() != null) {
          m_result = "startswith";
        }
        break;
      }
      // These codes include the SubOp types 6560, 6760 and 6780 as well as the unary minus types,
      // so both print as "-".
      case 6500:
      case 6560:
      case 6620:
      case 6660:
      case 6760:
      case 6780: {
        m_result = "-";
        break;
      }
      case 6520:
      case 6680:
      case 6700: { //"MultOp"
        m_result = "*";
        break;
      }
      case 6540:
      case 6720:
      case 6740: {
        m_result = "+";
        break;
      }
      case 6580: {
        m_result = "/";
        break;
      }
      case 6600: {
        m_result = "MOD";
        break;
      }
      default: {
        m_result = "";
        break;
      }
    } //switch
    return m_result;
  }    //evaluateExpressionOper


  private String getFuncName(String name) {
    // Looks up a function spelling for SQL output. On the first call the profile's FUNCTIONS child
    // is loaded and cached in m_functions. A property value of "x" means the key itself is the
    // spelling, so LOWER set to "x" returns "LOWER". Any other value, such as "LCASE", is returned
    // as it is. A missing property or a null profile gives "", which every caller treats as "no
    // mapping".
    String funcName = null;

    if (m_functions == null && m_profile != null) {
      m_functions = m_profile.findChild("FUNCTIONS", null, null);
    }

    if (m_functions != null) {
      funcName = (String)m_functions.getProperty(name);
      if (funcName != null && funcName.equals("x"))
        funcName = name;
    }
    return (funcName != null) ? funcName : "";
  }


  private boolean isFuncDeviated(String name) {
    // Reports whether a flag property such as TODAY_NOARGS is set to "x". It only reads the cached
    // m_functions and never loads it, so it answers false until getFuncName has run; every caller
    // here calls getFuncName first.
    String funcName = null;

    if (m_functions != null) {
      funcName = (String)m_functions.getProperty(name);
      if (funcName != null && funcName.equals("x")) {
        return true;
      }
    }

    return false;
  }


  private String braceArg(TreeExpression node, String expr) {
    // Wraps an operand in parentheses when its node type lies in 4000 to 6780, the span of
    // comparison, predicate and arithmetic codes in this class. For example, an AddOp operand of a
    // multiply prints as "(a + b)". Names, constants and function calls stay unwrapped. The
    // arithmetic branches call it after evaluating each operand and before the precedence check.
    int type = node.getNodeType();
    if (type >= 4000 &&
        type <= 6780) {
      expr = new StringBuffer().append('(').append(expr).
               append(')').toString();
    }
    return expr;
  }
}
