/*
 * Evaluates one node of an expression tree to a String by switching on its node type. Data
 * references are read through GetData, or through the DataCursor inside an aggregate, and
 * constants are rendered as text. String functions recurse into child nodes linked by getHead and
 * getNext, and hand non-string operands to sibling evaluators such as ResultInt, ResultBool and
 * ResultDate, each built with the same GetData and DataCursor. Children are evaluated first to
 * last, and most cases throw a bare Exception when an operand is null or an index is out of range.
 * The result is stored in a field and returned, so each call overwrites the value from the
 * previous one.
 */
package com.syrorio.rts.expreval;

import com.syrorio.rt.expr.AgLeftTrim;
import com.syrorio.rt.util.AgFormat;
import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.StringMisc;

/**
 * Instances are created only through init and keep the data source and cursor that every nested
 * evaluator receives.
 */
final class ResultString {

    /**
     * The result being returned from the calculation.
     */
    private String m_result;

    /**
     * Object used to get the data once the given colid has been found.
     */
    private GetData m_getData;

    /**
     * DataCursor to be used when the expression is an aggregate.
     */
    private DataCursor m_dc;

    /**
     * Creates an evaluator for expressions that yield a String.
     * 
     * @param  getData  The class used to convert the colid to the actual data.
     * @param  dc DataCursor to use for aggregates.
     * @return initialized Result String
     */
    public static ResultString init(GetData getData, DataCursor dc) {
        return new ResultString(getData, dc);
    }

    private ResultString(GetData getData, DataCursor dc) {
        this.m_getData = getData;
        this.m_dc = dc;
    }
    
    // protected methods

    /**
     * Evaluates the given expression node to a String value.
     * 
     * @param  expr  The expression to be evaluated.
     * @return The result of the evaluation of the expression.
     * @exception Exception thrown if the expression can't be calculated.
     */
    protected String evaluateExpression(TreeExpression expr) throws Exception {

        // temp stays empty when the concatenation's first operand is null, but the combined null
        // check below still throws in that case.
        String accum = "";
        String temp = "";
        String fmt = "";

        int nodeType = expr.getNodeType();

        switch (nodeType) {
        // named data references
        case 0:
        case 20:
        case 30:
        case 40:
        case 60:
        case 80:
        case 100:
        case 120:
        case 140:
        case 160:
        case 180:
        case 200:
            // With a cursor and a node inside an aggregate, the value comes from the cursor
            // through ResultAggr; otherwise GetData resolves the colid. The cast requires a String
            // value, and a null value counts as an evaluation failure.
            if (m_dc != null && ((ExprName)expr).isInAggr()) {
                m_result = (String)ResultAggr.getDataObject((ExprName)expr, m_dc);
            } else {
                m_result = (String)m_getData.getData(((ExprName)expr).getColid());
            }
            if (m_result == null) {
                throw new Exception();
            }
            break;
        // boolean constant
        case 420:
            m_result = String.valueOf(((ExprConstantBool)expr).getValue());
            break;
        // double constant
        case 320:
            m_result = String.valueOf(((ExprConstantDouble)expr).getValue());
            break;
        // int constant
        case 360:
            m_result = String.valueOf(((ExprConstantInt)expr).getValue());
            break;
        // long constant
        case 380:
            m_result = String.valueOf(((ExprConstantLong)expr).getValue());
            break;
        // string constant: a doubled backslash becomes one, a single one is dropped
        case 400:
            String str = ((ExprConstantString)expr).getValue();

            StringBuffer sb = new StringBuffer();
            // lastCharIsWhack records that the previous backslash was kept, so backslashes
            // collapse in pairs: two become one, three become one (kept, dropped, then dropped for
            // lacking a partner), four become two.
            boolean lastCharIsWhack = false;

            for (int i = 0; i < str.length(); i++) {
                switch (str.charAt(i)) {
                case '\\':
                    if (!(i == str.length()-1) &&
                        str.charAt(i+1) == '\\' &&
                        !lastCharIsWhack) {

                        sb.append(str.charAt(i));
                        lastCharIsWhack = true;
                    } else {
                        lastCharIsWhack = false;
                    }
                    break;

                default:
                    sb.append(str.charAt(i));
                    break;
                }
            }

            m_result = sb.toString();
            break;
        // concatenation
        case 1500:
            // The second operand is the first one's next sibling; forceString converts it by its
            // native type, so numbers, dates and booleans can be concatenated.
            TreeExpression first = (TreeExpression)expr.getHead();
            TreeExpression second = (TreeExpression)first.getNext();

            accum = forceString(first);
            // The second operand is evaluated only when the first one gave a value.
            if (accum != null) {
                temp = forceString(second);
            }

            if (accum == null || temp == null) {
                throw new Exception();
            }

            m_result = accum.concat(temp);
            break;
        // leading characters
        case 1580:
            first = (TreeExpression)expr.getHead();
            accum = evaluateExpression(first);
            if (accum != null) {
                second = (TreeExpression)first.getNext();
                // The count is itself an expression, evaluated by a ResultInt that shares this
                // instance's data source and cursor.
                ResultInt ri = ResultInt.init(m_getData, m_dc);

                int length = ri.evaluateExpression(second);

                // The count must be zero or more and strictly less than the length, so asking for
                // every character throws: with "abc" a count of 2 gives "ab", but 3 throws, as
                // does Integer.MAX_VALUE.
                if (length != Integer.MAX_VALUE && length >= 0 && length < accum.length()) {
                    m_result = accum.substring(0, length);
                } else {
                    throw new Exception();
                }
            } else {
                throw new Exception();
            }
            break;
        // lower case
        case 1620:
            temp = evaluateExpression((TreeExpression)expr.getHead());
            
            if (temp != null) {
                m_result = temp.toLowerCase();
            } else {
                throw new Exception();
            }
            break;
        // left trim / trim
        case 1640:
        case 1800:
            temp = evaluateExpression((TreeExpression)expr.getHead());
            if (temp != null) {
                // Both node types evaluate their single child the same way; 1800 trims both ends,
                // while 1640 trims the left side through AgLeftTrim.
                if (nodeType == 1800) {
                    m_result = temp.trim();
                } else {
                    m_result = AgLeftTrim.evaluate(temp);
                }
            } else {
                throw new Exception();
            }
            break;
        // replace
        case 1700:
            // The three children are, in order, the source text, the text to find and its
            // replacement; each must be non-null before StringMisc.replaceString is called.
            first = (TreeExpression)expr.getHead();
            accum = evaluateExpression(first);
            if (accum != null) {
                second = (TreeExpression)first.getNext();
                String key = evaluateExpression(second);

                if (key != null) {
                    temp = evaluateExpression((TreeExpression)second.getNext());

                    if (temp != null) {
                        m_result = StringMisc.replaceString(accum, key, temp);
                    } else {
                        throw new Exception();
                    }
                } else {
                    throw new Exception();
                }
            } else {
                throw new Exception();
            }
            break;
        // trailing characters
        case 1720:
            first = (TreeExpression)expr.getHead();
            accum = evaluateExpression(first);
            if (accum != null) {
                second = (TreeExpression)first.getNext();
                ResultInt ri = ResultInt.init(m_getData, m_dc);
                int length = ri.evaluateExpression(second);

                // The bounds match the leading-characters case: "abcde" with 2 takes substring(3)
                // and gives "de", while a count of 5 throws.
                if (length != Integer.MAX_VALUE && length >= 0 && length < accum.length()) {
                    m_result = accum.substring(accum.length()-length);
                } else {
                    throw new Exception();
                }
            } else {
                throw new Exception();
            }
            break;
        // substring from a start index, with an optional end index
        case 1780:
            first = (TreeExpression)expr.getHead();
            accum = evaluateExpression(first);
            if (accum != null) {
                second = (TreeExpression)first.getNext();
                ResultInt ri = ResultInt.init(m_getData, m_dc);
                int start = ri.evaluateExpression(second);

                // start is a zero-based index that must lie below the length.
                if (start != Integer.MAX_VALUE && start >= 0 && start < accum.length()) {
                    TreeExpression third = (TreeExpression)second.getNext();
                    if (third != null) {
                        int end = ri.evaluateExpression(third);

                        // The end index is exclusive and must be greater than start and below the
                        // length, so the last character is reachable only by omitting the end:
                        // "abcde" with 1 and 3 gives "bc", and with 1 alone gives "bcde".
                        if (end != Integer.MAX_VALUE && end >= 0 && end > start && end < accum.length()) {
                            m_result = accum.substring(start, end);
                        } else {
                            throw new Exception();
                        }
                    } else {
                        m_result = accum.substring(start);
                    }
                } else {
                    throw new Exception();
                }
            }
            break;
        // upper case
        case 1820:
            temp = evaluateExpression((TreeExpression)expr.getHead());
            
            if (temp != null) {
                m_result = temp.toUpperCase();
            } else {
                throw new Exception();
            }
            break;
        // current user name
        case 1840:
            // Without a data source the result is an empty string; otherwise the current user's
            // principal name is qualified using a separator of two backslash characters.
            if (m_getData == null) {
                m_result = "";
            } else {
                m_result = new AgoPrincipalName(m_getData.getUserName()).
                    getQualifiedNameString("\\\\");
            }
            break;
        // conditional
        case 5620:
            first = (TreeExpression)expr.getHead();
            // ResultBool evaluates the first child; only the chosen branch is evaluated, the
            // second child when true and the third when false.
            ResultBool con = ResultBool.init(m_getData, m_dc);
            second = (TreeExpression)first.getNext();
            if (con.evaluateExpression(first)) {
                m_result = evaluateExpression(second);
            } else {
                m_result = evaluateExpression((TreeExpression)second.getNext());
            }
            break;
        case 7000:
            // Evaluates the only child and returns its value unchanged.
            m_result = evaluateExpression((TreeExpression)expr.getHead());
            break;
        // formatting of date, time, timestamp, long and double values
        case 2340:
        case 2360:
        case 2580:
        case 2780:
        case 2860:
            first = (TreeExpression)expr.getHead();
            second = (TreeExpression)first.getNext();

            Object source = null;
            // The node type picks the evaluator for the value to format: 2580 date, 2780 time,
            // 2860 timestamp, 2360 long, and 2340 double.
            if (nodeType == 2580) {
                ResultDate rd = ResultDate.init(m_getData, m_dc);
                source = rd.evaluateExpression(first);
            } else if (nodeType == 2780) {
                ResultTime rt = ResultTime.init(m_getData, m_dc);
                source = rt.evaluateExpression(first);
            } else if (nodeType == 2860) {
                ResultDateTime rdt = ResultDateTime.init(m_getData, m_dc);
                source = rdt.evaluateExpression(first);
            } else if (nodeType == 2360) {
                ResultLong rl = ResultLong.init(m_getData, m_dc);
                source = Long.valueOf(rl.evaluateExpression(first));
            } else {
                ResultDouble rd = ResultDouble.init(m_getData, m_dc);
                source = Double.valueOf(rd.evaluateExpression(first));
            }

            // Long and Double results are boxed and never null; a null from a date, time or
            // timestamp evaluator skips formatting.
            if (source != null) {
                ResultString rs = ResultString.init(m_getData, m_dc);
                fmt = rs.evaluateExpression(second);

                // The trailing children choose the AgFormat overload: format only, one extra int,
                // two ints, or two ints plus four strings. Once a fifth child exists, the sixth to
                // eighth must also be present, since they are read without null checks.
                TreeExpression third = (TreeExpression)second.getNext();

                if (third != null) {
                    ResultInt ri = ResultInt.init(m_getData, m_dc);
                    int j = ri.evaluateExpression(third);

                    TreeExpression fourth = (TreeExpression)third.getNext();

                    if (fourth != null) {
                        int k = ri.evaluateExpression(fourth);

                        TreeExpression fifth = (TreeExpression)fourth.getNext();

                        if (fifth != null) {
                            TreeExpression sixth = (TreeExpression)fifth.getNext();
                            TreeExpression seventh = (TreeExpression)sixth.getNext();
                            TreeExpression eighth = (TreeExpression)seventh.getNext();

                            m_result = AgFormat.format(source,
                                                       fmt,
                                                       j,
                                                       k,
                                                       rs.evaluateExpression(fifth),
                                                       rs.evaluateExpression(sixth),
                                                       rs.evaluateExpression(seventh),
                                                       rs.evaluateExpression(eighth));
                        } else {
                            m_result = AgFormat.format(source, fmt, j, k);
                        }
                    } else {
                        m_result = AgFormat.format(source, fmt, j);
                    }
                } else {
                    m_result = AgFormat.format(source, fmt);
                }
            } 
            break;
        // aggregates
        case 980:
        case 1120:
        case 1260:
        case 1400:
            // The aggregate is computed by ResultAggr from the cursor alone, and its result must
            // be a String.
            m_result = (String)ResultAggr.init(m_dc).evaluateExpression(expr);
            break;
        // An unlisted node type returns m_result unchanged, which is null on a fresh instance.
        default:

        } // end switch
        return m_result;
    }

    /**
     * Evaluates the expression according to its native type and converts the value to a String.
     */
    private String forceString(TreeExpression tree) throws Exception {
        // Only the string branch can return null, and the concatenation treats that as a failure;
        // the other branches yield text or an empty string.
        String result;

        // Native type codes map to evaluators: 0 string, 1 and 2 double, 3 decimal, 4 long, 5 int,
        // 6 boolean, 9 time, 10 timestamp, 11 date; any other code gives an empty string instead
        // of an error.
        switch (tree.getNativeExpressionType()) {
        case 0:
            result = evaluateExpression(tree);
            break;
        case 1:
        case 2:
            ResultDouble rd = ResultDouble.init(m_getData, m_dc);
            result = String.valueOf(rd.evaluateExpression(tree));
            break;
        case 5:
            ResultInt ri = ResultInt.init(m_getData, m_dc);
            result = String.valueOf(ri.evaluateExpression(tree));
            break;
        case 4:
            ResultLong rl = ResultLong.init(m_getData, m_dc);
            result = String.valueOf(rl.evaluateExpression(tree));
            break;

        case 6:
            ResultBool rb = ResultBool.init(m_getData, m_dc);
            result = String.valueOf(rb.evaluateExpression(tree));
            break;
        case 11:
            ResultDate resDate = ResultDate.init(m_getData, m_dc);
            // The date, time, timestamp and decimal branches call toString on the evaluator's
            // result, so a null result from them ends in an exception rather than a null string.
            result = (resDate.evaluateExpression(tree)).toString();
            break;
        case 9:
            ResultTime resTime = ResultTime.init(m_getData, m_dc);
            result = (resTime.evaluateExpression(tree)).toString();
            break;
        case 10:
            ResultDateTime resDT = ResultDateTime.init(m_getData, m_dc);
            result = (resDT.evaluateExpression(tree)).toString();
            break;
        case 3:
            ResultDecimal resDec = ResultDecimal.init(m_getData, m_dc);
            result = (resDec.evaluateExpression(tree)).toString();
            break;
        default:
            result = "";
            break;
        }
        return result;
    }	


}
