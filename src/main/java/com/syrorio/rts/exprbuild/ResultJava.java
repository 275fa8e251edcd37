/*
 * Turns an expression tree of TreeExpression nodes into a string of Java source text that computes
 * the same value. A static expressionToJava call, or the constructor, fixes the settings. The
 * one-argument evaluateExpression then calls the recursive two-argument version and adjusts the
 * outer result. It either boxes a primitive result or unboxes an object one, depending on the
 * root's native type. The recursive method switches on each node's type code and reads children
 * through getHead and getNext. It passes an operator code down as parentExprPrec, so each child
 * can decide from ExpUtil.getPrecedence whether to wrap itself in parentheses. Field references
 * come from GetValueSyntax when one is set, or from AgAggr calls against m_objName otherwise, and
 * the private make* helpers reshape operand text into the Double, Long, BigDecimal or java.sql
 * form an operator needs.
 */
package com.syrorio.rts.exprbuild;

import com.syrorio.rts.expreval.Constants;
import com.syrorio.rts.expreval.ExpUtil;
import com.syrorio.rts.expreval.ExprConstantBool;
import com.syrorio.rts.expreval.ExprConstantDate;
import com.syrorio.rts.expreval.ExprConstantDateTime;
import com.syrorio.rts.expreval.ExprConstantDecimal;
import com.syrorio.rts.expreval.ExprConstantDouble;
import com.syrorio.rts.expreval.ExprConstantInt;
import com.syrorio.rts.expreval.ExprConstantLong;
import com.syrorio.rts.expreval.ExprConstantString;
import com.syrorio.rts.expreval.ExprConstantTime;
import com.syrorio.rts.expreval.ExprName;
import com.syrorio.rts.expreval.TreeExpression;

public final class ResultJava {

    /**
     * When non-null, this supplies the text for field reads, the locale argument used in AgFormat
     * calls and the user value. When null, names inside an aggregate are read through AgAggr and
     * all other names produce an empty string.
     */
    private GetValueSyntax m_getValueSyntax;
    /**
     * Passed unchanged to GetValueSyntax.getValueSyntax for every field read; this class never
     * inspects it.
     */
    private Object m_ob;
    /**
     * Variable name spliced into the generated AgAggr.dataObject and AgAggr.dataCursor calls. Both
     * static entry points pass null here, so only the constructor can set it.
     */
    private String m_objName;
    /**
     * When non-null, a newline, this indent and a tab are placed around each generated aggregate
     * lookup, so long generated statements stay laid out across lines.
     */
    private String m_indent;
    /**
     * When true, the outer call appends a primitive accessor such as intValue() to an
     * object-valued root instead of leaving it boxed. When false, primitive roots are boxed
     * instead.
     */
    private boolean m_returnBaseType;
    /**
     * Type names written into casts by getValType and getObjCast. BigDecimal and the java.sql
     * types are written fully qualified and the rest are not, so the generated source sees exactly
     * these spellings.
     */
    private static String BYTETYPE = "Byte";
    private static String SHORTTYPE = "Short";
    private static String INTTYPE = "Integer";
    private static String LONGTYPE = "Long";
    private static String DECTYPE = "java.math.BigDecimal";
    private static String DOUBLETYPE = "Double";
    private static String FLOATTYPE = "Float";
    private static String BOOLTYPE = "Boolean";
    private static String UUIDTYPE = "UUID";
    private static String BLOBTYPE = "Object";
    private static String STRTYPE = "String";
    private static String TIMETYPE = "java.sql.Time";
    private static String DATETYPE = "java.sql.Date";
    private static String DATETIMETYPE = "java.sql.Timestamp";
    /**
     * Accessor method names that getVal returns; callers append them after a dot to unbox a
     * wrapper object, for example x.longValue().
     */
    private static String BYTEVALOBJ = "byteValue()";
    private static String SHORTVALOBJ = "shortValue()";
    private static String INTVALOBJ = "intValue()";
    private static String LONGVALOBJ = "longValue()";
    private static String DOUBLEVALOBJ = "doubleValue()";
    private static String FLOATVALOBJ = "floatValue()";
    private static String BOOLVALOBJ = "booleanValue()";
    /**
     * Boxing prefixes returned by getObjClass. Each one opens a constructor or call but leaves the
     * closing parenthesis to the caller, which appends ")" after the operand text.
     */
    private static String DOUBLECASTOBJ = "new Double(";
    private static String FLOATCASTOBJ = "new Float(";
    private static String LONGCASTOBJ = "new Long(";
    private static String INTCASTOBJ = "new Integer(";
    private static String BOOLCASTOBJ = "Misc.getBoolean(";

    /**
     * Uses a throwaway instance with no object name and no indent, and leaves primitive results
     * boxed. The result is null when the root node type has no case in the translator.
     */
    public static final String expressionToJava(TreeExpression expr, GetValueSyntax getValueSyntax, Object ob) {
        ResultJava resultJava = new ResultJava(getValueSyntax, ob, null, null, false);
        return resultJava.evaluateExpression(expr);
    }

    /**
     * Same as the three-argument form, but returnBaseType chooses whether an object-valued root is
     * unboxed to its primitive accessor.
     */
    public static final String expressionToJava(TreeExpression expr, GetValueSyntax getValueSyntax, Object ob,
            boolean returnBaseType) {
        ResultJava resultJava = new ResultJava(getValueSyntax, ob, null, null, returnBaseType);
        return resultJava.evaluateExpression(expr);
    }

    /**
     * Only stores its arguments. No field is reassigned afterwards, so one instance can translate
     * several trees with the same settings.
     */
    public ResultJava(GetValueSyntax getValueSyntax, Object ob, String objName, String indent, boolean returnBaseType) {
        m_getValueSyntax = getValueSyntax;
        m_ob = ob;
        m_objName = objName;
        m_indent = indent;
        m_returnBaseType = returnBaseType;
    }

    /**
     * evaluate Expression
     * @param: expr, TreeExpression 
     */
    protected String evaluateExpression(TreeExpression expr) {
        // The recursive pass starts with parentExprPrec -1, which is not positive, so the root
        // operator is never wrapped in precedence parentheses. Everything after this only decides
        // how the finished text is boxed or unboxed.
        String javaExpression = evaluateExpression(expr, -1);

        int nodeType = expr.getNodeType();
        // Three outcomes follow. Object-valued roots and null text skip boxing, and are unboxed
        // only under m_returnBaseType. Any other root is boxed by its native type unless the
        // special describe case below applies.
        if (m_returnBaseType || Constants.isResultObject(expr) || javaExpression == null) {
            // Example: with m_returnBaseType set and an object-valued non-name root of native type
            // 5 with text x, valType is Integer and val is intValue(), giving
            // ((Integer)x).intValue().
            if (m_returnBaseType && Constants.isResultObject(expr) && javaExpression != null) {
                int type = expr.getNativeExpressionType();
                int flags = 0;
                String valType = "";
                // For name nodes only the flags are read, so valType stays empty and no cast is
                // added. The flags still choose the accessor: a type 5 name with flag bit 2 set
                // gets x.shortValue().
                if (Constants.isNameType(nodeType)) {
                    flags = ((ExprName) expr).getFlags();
                } else {
                    valType = getValType(type, flags);
                }
                String val = getVal(type, flags);

                if (!val.equals("")) {
                    if (!valType.equals("")) {
                        javaExpression = "((" + valType + ')' + javaExpression + ')';
                    }
                    javaExpression = javaExpression + '.' + val;
                }
            }
        } else if (!Constants.isDescribeType(nodeType) || !Constants.isResultObject((TreeExpression) expr.getHead())) {
            int type = expr.getNativeExpressionType();
            // getObjClass gives an unclosed prefix. For native type 4 and text a + b, the result
            // is new Long(a + b), and the closing parenthesis comes from the concatenation here.
            String cast = getObjClass(type);
            if (!cast.equals("")) {
                javaExpression = cast + javaExpression + ")";
            } else if (Constants.isConstantType(nodeType) && type == 3) {
                javaExpression = "new BigDecimal(" + javaExpression + ")";
            }

            // Only non-constant doubles get this extra wrapper, so a field read x becomes
            // AgNaN.evaluate(new Double(x)), while a constant 2.5 stays new Double(2.5).
            if (cast.equals(DOUBLECASTOBJ) && !Constants.isConstantType(nodeType)) {
                javaExpression = "AgNaN.evaluate(" + javaExpression + ")";
            }
        }

        return javaExpression;
    }

    /**
     * evaluate Expression
     *  @param: expr, TreeExpression
     *  @param: parentExprPrec, int
     *  @return: expression, String 
     */
    private String evaluateExpression(TreeExpression expr, int parentExprPrec) {
        // Recursive core. It returns Java text for one node, built from the text of its children.
        // Children form a linked list: getHead gives the first and getNext each following one.
        // parentExprPrec holds the enclosing operator's code, or -1 when the caller wants no
        // precedence parentheses. A node type with no case yields null.
        Object arg2 = null;
        int exprType = expr.getNodeType();
        int type = expr.getNativeExpressionType();
        String expression = null;

        // Cases are grouped by node type code; several codes that share a translation fall through
        // to the same body and then tell themselves apart by exprType.
        switch (exprType) {
        case 40:
        case 80:
        case 120:
        case 160:
        case 200:
        case 0:
        case 20:
        case 60:
        case 100:
        case 140:
        case 180:
        case 30:
            // Every code in this group is treated as an ExprName. Its flags decide between Short,
            // Byte and Integer for native type 5 in getValType and getVal.
            int flags = ((ExprName) expr).getFlags();
            // A name is resolved from one of three sources, in this order: the GetValueSyntax
            // callback, an AgAggr lookup when the name sits inside an aggregate, or an empty
            // string.
            if (m_getValueSyntax != null) {
                // The wrapper type name is passed along so the callback can produce a typed read,
                // for example a Long for native type 4.
                String valType = getValType(type, flags);
                expression = m_getValueSyntax.getValueSyntax(((ExprName) expr).getName(), ((ExprName) expr).getColid(),
                        valType, m_ob);
                /*
                 * Arguments of a non-describe parent get the primitive accessor appended,
                 * for example getField().intValue().
                 */
                if (expr.getParent() != null
                        && !Constants.isDescribeType(((TreeExpression) expr.getParent()).getNodeType())
                        && Constants.isArgValue(expr)) {
                    String val = getVal(type, flags);
                    if (!val.equals("")) {
                        expression = expression + "." + val;
                    }
                }
            } else if (((ExprName) expr).isInAggr()) {
                String cast = "";
                if (m_indent != null) {
                    cast = cast + '\n' + m_indent + '\t';
                }
                int ordinal = ((ExprName) expr).getOrdinal();
                // At the root, or directly under node code 6020, the raw object is returned with
                // no cast and no accessor.
                if (expr.getParent() == null || ((TreeExpression) expr.getParent()).getNodeType() == 6020) {
                    if (ordinal != -1) {
                        expression = cast + "AgAggr.dataObject(" + m_objName + ", " + ordinal + ", AgAggr.dataCursor("
                                + m_objName + "))";
                    } else {
                        expression = cast + "AgAggr.dataObject(" + m_objName + ", \"" + ((ExprName) expr).getName()
                                + "\", AgAggr.dataCursor(" + m_objName + "))";
                    }
                } else {
                    // Elsewhere the object is cast and unboxed. For native type 4 with ordinal 2
                    // and object name agg, this builds ((Long) AgAggr.dataObject(agg, 2,
                    // AgAggr.dataCursor(agg))).longValue(). String, decimal and java.sql types get
                    // only the object cast from getObjCast.
                    String val = getVal(type, flags);
                    if (!val.equals("")) {
                        String valType = getValType(type, flags);
                        cast = cast + "((" + valType + ") ";
                    } else {
                        String objCast = getObjCast(type);
                        if (!objCast.equals("")) {
                            cast = cast + "((" + objCast + ") ";
                        }
                    }

                    // The three closing parentheses close dataCursor, dataObject and the cast
                    // opened above, in that order.
                    if (ordinal != -1) {
                        expression = cast + "AgAggr.dataObject(" + m_objName + ", " + ordinal + ", AgAggr.dataCursor("
                                + m_objName + ")))";
                    } else {
                        expression = cast + "AgAggr.dataObject(" + m_objName + ", \"" + ((ExprName) expr).getName()
                                + "\", AgAggr.dataCursor(" + m_objName + ")))";
                    }

                    if (!val.equals("")) {
                        expression = expression + "." + val;
                    }

                    // The trailing newline and indent put whatever text follows the lookup on a
                    // fresh, indented line.
                    if (m_indent != null) {
                        expression = expression + '\n' + m_indent + '\t';
                    }
                }
            } else {
                // An empty string rather than null, so the outer null check does not treat an
                // unresolvable name as a missing translation.
                expression = "";
            }
            break;
        // Both operands are wrapped in parentheses and joined with +. When a locale is available,
        // numeric operands of native types 1 to 4 and date or time operands of types 9 to 11 are
        // first formatted to strings with AgFormat. Operands of other types are left as they are.
        case 1500:
            TreeExpression left = (TreeExpression) expr.getHead();
            TreeExpression right = (TreeExpression) left.getNext();
            int leftType = left.getNativeExpressionType();
            int rightType = right.getNativeExpressionType();
            String leftExpr = evaluateExpression(left, -1);
            String rightExpr = evaluateExpression(right, -1);
            if (m_getValueSyntax != null && m_getValueSyntax.getLocaleSyntax() != null) {
                if (leftType == 1 || leftType == 2 || leftType == 3 || leftType == 4) {
                    // makeDouble boxes constants and primitive results as new Double(...), so
                    // AgFormat.format receives an object. Object-valued field reads pass through
                    // unchanged.
                    leftExpr = makeDouble(left, leftExpr);
                    leftExpr = "AgFormat.format(" + leftExpr
                            + ", null, AgFormat.NUMBERSTYLE, -1, " + m_getValueSyntax.getLocaleSyntax() + ", null)";
                } else if (leftType == 11 || leftType == 9 || leftType == 10) {
                    leftExpr = "AgFormat.format(" + leftExpr
                            + ", null, AgFormat.DEFAULT, AgFormat.DEFAULT, " + m_getValueSyntax.getLocaleSyntax()
                            + ", null)";
                }

                if (rightType == 1 || rightType == 2 || rightType == 3 || rightType == 4) {
                    rightExpr = makeDouble(right, rightExpr);
                    rightExpr = "AgFormat.format(" + rightExpr
                            + ", null, AgFormat.NUMBERSTYLE, -1, " + m_getValueSyntax.getLocaleSyntax() + ", null)";
                } else if (rightType == 11 || rightType == 9 || rightType == 10) {
                    rightExpr = "AgFormat.format(" + rightExpr
                            + ", null, AgFormat.DEFAULT, AgFormat.DEFAULT, " + m_getValueSyntax.getLocaleSyntax()
                            + ", null)";
                }
            }

            // Example: the string constant a joined with the constant 5 under locale text L gives
            // ("a") + (AgFormat.format(new Double(5), null, AgFormat.NUMBERSTYLE, -1, L, null)).
            expression = '(' + leftExpr + ") + (" + rightExpr + ')';
            break;
        // Takes a prefix: the second child is the character count. For a string abc and a count of
        // 2, the result is ("abc").substring(0, 2), which gives ab.
        case 1580:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            rightExpr = evaluateExpression((TreeExpression) left.getNext(), -1);
            expression = "(" + leftExpr + ").substring(0, " + rightExpr + ")";
            break;
        case 1600:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            // leftExpr is parenthesised, like the other string calls, so a compound operand binds
            // as a whole to .length().
            expression = "(" + leftExpr + ").length()";
            break;
        // Lower-cases the single operand. The operand is parenthesised so that a compound
        // expression is converted as a whole.
        case 1620:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            expression = "(" + leftExpr + ").toLowerCase()";
            break;
        // Left trim goes through a helper call rather than a String method, because String has no
        // method that strips only leading spaces.
        case 1640:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            expression = "AgLeftTrim.evaluate(" + leftExpr + ")";
            break;
        // Three children in order: the source string, the text to find and its replacement, passed
        // to StringMisc.replaceString in that order.
        case 1700:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            right = (TreeExpression) left.getNext();
            rightExpr = evaluateExpression(right, -1);
            TreeExpression argExpr = (TreeExpression) right.getNext();
            String argExprStr = evaluateExpression(argExpr, -1);
            expression = "StringMisc.replaceString(" + leftExpr + ", " + rightExpr + ", " + argExprStr + ")";
            break;
        // Takes the last n characters. The operand text is emitted twice, so it is evaluated twice
        // at run time. For abcde and 2, the result is substring(5 - 2), which gives de.
        case 1720:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            rightExpr = evaluateExpression((TreeExpression) left.getNext(), -1);
            expression = "(" + leftExpr + ").substring((" + leftExpr + ").length() - " + rightExpr + ")";
            break;
        // Takes a substring from a start position. The third child, the end position, is optional,
        // and the one-argument substring is emitted when it is absent.
        case 1780:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            right = (TreeExpression) left.getNext();
            rightExpr = evaluateExpression(right, -1);
            argExpr = (TreeExpression) right.getNext();
            if (argExpr != null) {
                argExprStr = evaluateExpression(argExpr, -1);
                expression = "(" + leftExpr + ").substring(" + rightExpr + ", " + argExprStr + ")";
            } else {
                expression = "(" + leftExpr + ").substring(" + rightExpr + ")";
            }
            break;
        // trim removes leading and trailing whitespace in the generated code.
        case 1800:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            expression = "(" + leftExpr + ").trim()";
            break;
        // Upper-cases the single operand, which is parenthesised like the other string calls.
        case 1820:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            expression = "(" + leftExpr + ").toUpperCase()";
            break;
        // The three codes share argument handling. When a third child is present it becomes the
        // second Java argument: the start index for indexOf and lastIndexOf, and the offset for
        // startsWith.
        case 1860:
        case 1880:
        case 6280:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            right = (TreeExpression) left.getNext();
            rightExpr = evaluateExpression(right, -1);
            argExpr = (TreeExpression) right.getNext();
            if (argExpr != null) {
                argExprStr = evaluateExpression(argExpr, -1);
                if (exprType == 1860) {
                    expression = "(" + leftExpr + ").indexOf(" + rightExpr + ", " + argExprStr + ")";
                } else if (exprType == 1880) {
                    expression = "(" + leftExpr + ").lastIndexOf(" + rightExpr + ", " + argExprStr + ")";
                } else {
                    expression = "(" + leftExpr + ").startsWith(" + rightExpr + ", " + argExprStr + ")";
                }
            } else if (exprType == 1860) {
                expression = "(" + leftExpr + ").indexOf(" + rightExpr + ")";
            } else if (exprType == 1880) {
                expression = "(" + leftExpr + ").lastIndexOf(" + rightExpr + ")";
            } else {
                expression = "(" + leftExpr + ").startsWith(" + rightExpr + ")";
            }
            break;
        // Each date-part function first passes its operand through makeDateTimeString. That turns
        // constant date text into a java.sql valueOf call, so that a method can be invoked on it.
        // getDay returns the weekday, with Sunday as 0.
        case 2420:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            leftExpr = makeDateTimeString(left, leftExpr);
            expression = "(" + leftExpr + ").getDay()";
            break;
        // getDate returns the day of the month, from 1 to 31, unlike getDay above.
        case 2440:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            leftExpr = makeDateTimeString(left, leftExpr);
            expression = "(" + leftExpr + ").getDate()";
            break;
        case 2500:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            leftExpr = makeDateTimeString(left, leftExpr);
            // Date.getMonth is zero-based, so 1 is added: January gives 1.
            expression = "((" + leftExpr + ").getMonth() + 1)";
            break;
        // Date.getYear returns the year minus 1900, so 1900 is added back to give the full year;
        // the sum is parenthesised to stay one operand.
        case 2560:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            leftExpr = makeDateTimeString(left, leftExpr);
            expression = "((" + leftExpr + ").getYear() + 1900)";
            break;
        // Hours are returned in the 0 to 23 range by the deprecated java.util.Date accessor.
        case 2640:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            leftExpr = makeDateTimeString(left, leftExpr);
            expression = "(" + leftExpr + ").getHours()";
            break;
        // Minutes, from 0 to 59, read from the converted date or time object.
        case 2660:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            leftExpr = makeDateTimeString(left, leftExpr);
            expression = "(" + leftExpr + ").getMinutes()";
            break;
        // Seconds, from 0 to 59, read from the converted date or time object.
        case 2720:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            leftExpr = makeDateTimeString(left, leftExpr);
            expression = "(" + leftExpr + ").getSeconds()";
            break;
        // getNanos is defined by java.sql.Timestamp, so the operand text has to denote a timestamp
        // for the generated code to compile.
        case 3000:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            leftExpr = makeDateTimeString(left, leftExpr);
            expression = "(" + leftExpr + ").getNanos()";
            break;
        // Three codes share Math.abs on a primitive operand; Java overload resolution picks the
        // int, long or double version from the operand's type.
        case 3060:
        case 3100:
        case 3120:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            expression = "Math.abs(" + leftExpr + ")";
            break;
        // The BigDecimal form uses the instance method abs(), because Math.abs does not accept
        // BigDecimal.
        case 3140:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            expression = "(" + leftExpr + ").abs()";
            break;
        // The text comes from the callback as is. This case dereferences m_getValueSyntax without
        // a check, so it needs a non-null callback.
        case 1840:
            expression = m_getValueSyntax.getUserSyntax();
            break;
        // Conditional expression: the first child is the test, and the next two are the true and
        // false branches. All three children are evaluated with 5540 as their parent code. The
        // branch texts are then adjusted by node code: decimals become double, or become
        // BigDecimal, or date values become objects, or date constants are quoted.
        case 5540:
        case 5560:
        case 5580:
        case 5600:
        case 5620:
        case 5640:
        case 5650:
        case 5660:
        case 5680:
        case 5700:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            argExpr = (TreeExpression) right.getNext();
            leftExpr = evaluateExpression(left, 5540);
            rightExpr = evaluateExpression(right, 5540);
            argExprStr = evaluateExpression(argExpr, 5540);
            // Under 5540, decimal branches become double, so both arms of ?: share a primitive
            // type. Under 5600 both arms become BigDecimal objects instead.
            if (exprType == 5540) {
                rightExpr = makeDoubleFromDecimal(right, rightExpr);
                argExprStr = makeDoubleFromDecimal(argExpr, argExprStr);
            } else if (exprType == 5600) {
                rightExpr = makeDecimal(right, rightExpr);
                argExprStr = makeDecimal(argExpr, argExprStr);
            } else if (exprType != 5660 && exprType != 5680 && exprType != 5700) {
                // Under 5620, date, time and timestamp constants are emitted as bare toString
                // text. Quoting them turns both branches into string literals.
                if (exprType == 5620) {
                    int rightExprType = right.getNodeType();
                    if (rightExprType == 480 || rightExprType == 440 || rightExprType == 460) {
                        rightExpr = '"' + rightExpr + '"';
                    }
                    int argExprType = argExpr.getNodeType();
                    if (argExprType == 480 || argExprType == 440 || argExprType == 460) {
                        argExprStr = '"' + argExprStr + '"';
                    }
                }
            } else {
                // Under 5660, 5680 and 5700, constant branches become java.sql valueOf calls, so
                // both arms are date or time objects.
                rightExpr = makeDateTimeString(right, rightExpr);
                argExprStr = makeDateTimeString(argExpr, argExprStr);
            }
            // A test that is itself an operator node, with a code from 4000 to 6780, is
            // parenthesised before the ?.
            leftExpr = braceArg(left, leftExpr);
            // The whole conditional is wrapped only when there is a real parent code whose
            // precedence is higher. Inside a multiplication, for example, it becomes (c ? (a) :
            // (b)) so that the * cannot take the test alone.
            if (parentExprPrec > 0 && ExpUtil.getPrecedence(5540) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "(" + leftExpr + " ? (" + rightExpr + ") : (" + argExprStr + "))";
            } else {
                expression = leftExpr + " ? (" + rightExpr + ") : (" + argExprStr + ")";
            }
            break;
        // Builds a UUID from the string operand through UUID.generateUUIDFromString.
        case 5730:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            expression = "UUID.generateUUIDFromString(" + leftExpr + ")";
            break;
        // Takes no operands; the generated call produces a new UUID on each evaluation.
        case 5740:
            expression = "UUID.generate()";
            break;
        // Range test: the first child is the value, the next two are the low and high bounds, both
        // inclusive. The value text appears twice. For x between 1 and 10 the result is x >= 1 &&
        // x <= 10. Only code 5800 converts decimal operands to double first.
        case 5800:
        case 5820:
        case 5840:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            argExpr = (TreeExpression) right.getNext();
            leftExpr = evaluateExpression(left, 5800);
            rightExpr = evaluateExpression(right, 5800);
            argExprStr = evaluateExpression(argExpr, 5800);
            if (exprType == 5800) {
                leftExpr = makeDoubleFromDecimal(left, leftExpr);
                rightExpr = makeDoubleFromDecimal(right, rightExpr);
                argExprStr = makeDoubleFromDecimal(argExpr, argExprStr);
            }

            if (parentExprPrec > 0 && ExpUtil.getPrecedence(5800) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "(" + leftExpr + " >= " + rightExpr + " && " + leftExpr + " <= " + argExprStr + ")";
            } else {
                expression = leftExpr + " >= " + rightExpr + " && " + leftExpr + " <= " + argExprStr;
            }
            break;
        // The BigDecimal range test uses compareTo, because relational operators do not apply to
        // objects. makeDecimal wraps constants and primitives so that compareTo can be called on
        // them.
        case 5860:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            argExpr = (TreeExpression) right.getNext();
            leftExpr = evaluateExpression(left, 5800);
            rightExpr = evaluateExpression(right, 5800);
            argExprStr = evaluateExpression(argExpr, 5800);
            leftExpr = makeDecimal(left, leftExpr);
            rightExpr = makeDecimal(right, rightExpr);
            argExprStr = makeDecimal(argExpr, argExprStr);
            if (parentExprPrec > 0 && ExpUtil.getPrecedence(5800) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "((" + leftExpr + ").compareTo(" + rightExpr + ") >=0 && " + "(" + leftExpr
                        + ").compareTo(" + argExprStr + ") <=0)";
            } else {
                expression = "(" + leftExpr + ").compareTo(" + rightExpr + ") >=0 && " + "(" + leftExpr
                        + ").compareTo(" + argExprStr + ") <=0";
            }
            break;
        // This range test delegates ordering to AgCompare.evaluate, whose result is compared with
        // 0 for each bound.
        case 5880:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            argExpr = (TreeExpression) right.getNext();
            leftExpr = evaluateExpression(left, 5800);
            rightExpr = evaluateExpression(right, 5800);
            argExprStr = evaluateExpression(argExpr, 5800);
            if (parentExprPrec > 0 && ExpUtil.getPrecedence(5800) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "(AgCompare.evaluate(" + leftExpr + ", " + rightExpr + ") >= 0 && "
                        + "AgCompare.evaluate(" + leftExpr + ", " + argExprStr + ") <= 0)";
            } else {
                expression = "AgCompare.evaluate(" + leftExpr + ", " + rightExpr + ") >= 0 && "
                        + "AgCompare.evaluate(" + leftExpr + ", " + argExprStr + ") <= 0";
            }
            break;
        // The date range test expands each inclusive bound into after-or-equals and
        // before-or-equals, because java.util.Date offers only strict before and after.
        case 5900:
        case 5920:
        case 5940:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            argExpr = (TreeExpression) right.getNext();
            leftExpr = evaluateExpression(left, 5800);
            rightExpr = evaluateExpression(right, 5800);
            argExprStr = evaluateExpression(argExpr, 5800);
            leftExpr = makeDateTimeString(left, leftExpr);
            rightExpr = makeDateTimeString(right, rightExpr);
            argExprStr = makeDateTimeString(argExpr, argExprStr);
            if (parentExprPrec > 0 && ExpUtil.getPrecedence(5800) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "(((" + leftExpr + ").after(" + rightExpr + ") || (" + leftExpr + ").equals(" + rightExpr
                        + ")) && " + "((" + leftExpr + ").before(" + argExprStr + ") || (" + leftExpr + ").equals("
                        + argExprStr + ")))";
            } else {
                expression = "((" + leftExpr + ").after(" + rightExpr + ") || (" + leftExpr + ").equals(" + rightExpr
                        + ")) && " + "(" + "(" + leftExpr + ").before(" + argExprStr + ") || (" + leftExpr
                        + ").equals(" + argExprStr + "))";
            }
            break;
        // Each code maps to one of six base codes, which fixes the Java operator and the
        // precedence. Codes 4240 and 4360 behave like 4000 (<), for example. The children are
        // evaluated with the base code as their parent.
        case 4000:
        case 4020:
        case 4040:
        case 4060:
        case 4080:
        case 4100:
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
        case 4960:
        case 4980:
            // operands and precedence follow the base comparison code of each operator
            int opType;
            switch (exprType) {
            case 4000:
            case 4240:
            case 4360:
                opType = 4000;
                expression = "<";
                break;
            case 4020:
            case 4260:
            case 4380:
                opType = 4020;
                expression = "<=";
                break;
            case 4040:
            case 4280:
            case 4400:
            case 4960:
                opType = 4040;
                expression = "!=";
                break;
            case 4060:
            case 4300:
            case 4420:
            case 4980:
                opType = 4060;
                expression = "==";
                break;
            case 4080:
            case 4320:
            case 4440:
                opType = 4080;
                expression = ">";
                break;
            default:
                opType = 4100;
                expression = ">=";
                break;
            }

            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, opType);
            rightExpr = evaluateExpression(right, opType);
            // Only the base codes 4000 to 4100 turn decimal operands into doubles. The other codes
            // in the group compare the operand texts as they are.
            if (exprType >= 4000 && exprType <= 4100) {
                leftExpr = makeDoubleFromDecimal(left, leftExpr);
                rightExpr = makeDoubleFromDecimal(right, rightExpr);
            }

            // Example: under a parent && whose precedence is higher, a < b is emitted as (a < b).
            // At the root, with -1, it stays bare.
            if (parentExprPrec > 0 && ExpUtil.getPrecedence(opType) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "(" + leftExpr + ' ' + expression + ' ' + rightExpr + ")";
            } else {
                expression = leftExpr + ' ' + expression + ' ' + rightExpr;
            }
            break;
        // Date and time comparisons map onto the same six base codes. Because Date provides only
        // before, after and equals, <= becomes before || equals, != becomes before || after, and
        // >= becomes after || equals.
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
            switch (exprType) {
            case 4600:
            case 4720:
            case 4840:
                opType = 4000;
                break;
            case 4620:
            case 4740:
            case 4860:
                opType = 4020;
                break;
            case 4640:
            case 4760:
            case 4880:
                opType = 4040;
                break;
            case 4660:
            case 4780:
            case 4900:
                opType = 4060;
                break;
            case 4680:
            case 4800:
            case 4920:
                opType = 4080;
                break;
            default:
                opType = 4100;
                break;
            }

            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, opType);
            rightExpr = evaluateExpression(right, opType);
            // Constants are turned into java.sql objects here, because before, after and equals
            // need objects to be called on.
            leftExpr = makeDateTimeString(left, leftExpr);
            rightExpr = makeDateTimeString(right, rightExpr);

            if (opType == 4000) {
                if (parentExprPrec > 0
                        && ExpUtil.getPrecedence(opType) < ExpUtil.getPrecedence(parentExprPrec)) {
                    expression = "((" + leftExpr + ").before(" + rightExpr + "))";
                } else {
                    expression = "(" + leftExpr + ").before(" + rightExpr + ")";
                }
            } else if (opType == 4020) {
                if (parentExprPrec > 0
                        && ExpUtil.getPrecedence(opType) < ExpUtil.getPrecedence(parentExprPrec)) {
                    expression = "((" + leftExpr + ").before(" + rightExpr + ")" + " || (" + leftExpr + ").equals("
                            + rightExpr + "))";
                } else {
                    expression = "(" + leftExpr + ").before(" + rightExpr + ")" + " || (" + leftExpr + ").equals("
                            + rightExpr + ")";
                }
            } else if (opType == 4040) {
                if (parentExprPrec > 0
                        && ExpUtil.getPrecedence(opType) < ExpUtil.getPrecedence(parentExprPrec)) {
                    expression = "((" + leftExpr + ").before(" + rightExpr + ")" + " || (" + leftExpr + ").after("
                            + rightExpr + "))";
                } else {
                    expression = "(" + leftExpr + ").before(" + rightExpr + ")" + " || (" + leftExpr + ").after("
                            + rightExpr + ")";
                }

            } else if (opType == 4060) {
                if (parentExprPrec > 0
                        && ExpUtil.getPrecedence(opType) < ExpUtil.getPrecedence(parentExprPrec)) {
                    expression = "((" + leftExpr + ").equals(" + rightExpr + "))";
                } else {
                    expression = "(" + leftExpr + ").equals(" + rightExpr + ")";
                }
            } else if (opType == 4080) {
                if (parentExprPrec > 0
                        && ExpUtil.getPrecedence(opType) < ExpUtil.getPrecedence(parentExprPrec)) {
                    expression = "((" + leftExpr + ").after(" + rightExpr + "))";
                } else {
                    expression = "(" + leftExpr + ").after(" + rightExpr + ")";
                }
            } else if (opType == 4100) {
                if (parentExprPrec > 0
                        && ExpUtil.getPrecedence(opType) < ExpUtil.getPrecedence(parentExprPrec)) {
                    expression = "((" + leftExpr + ").after(" + rightExpr + ")" + " || (" + leftExpr + ").equals("
                            + rightExpr + "))";
                } else {
                    expression = "(" + leftExpr + ").after(" + rightExpr + ")" + " || (" + leftExpr + ").equals("
                            + rightExpr + ")";
                }
            }
            break;
        // Codes 4120 to 4220 compare BigDecimal operands with compareTo against zero, using <, <=,
        // !=, ==, > and >= in that order. All six parenthesise against the precedence of base code
        // 4060.
        case 4120:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, 4000);
            rightExpr = evaluateExpression(right, 4000);
            leftExpr = makeDecimal(left, leftExpr);
            rightExpr = makeDecimal(right, rightExpr);

            if (parentExprPrec > 0 && ExpUtil.getPrecedence(4060) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "((" + leftExpr + ").compareTo(" + rightExpr + ") < 0)";
            } else {
                expression = "(" + leftExpr + ").compareTo(" + rightExpr + ") < 0";
            }
            break;
        case 4140:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, 4060);
            rightExpr = evaluateExpression(right, 4060);
            leftExpr = makeDecimal(left, leftExpr);
            rightExpr = makeDecimal(right, rightExpr);

            if (parentExprPrec > 0 && ExpUtil.getPrecedence(4060) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "((" + leftExpr + ").compareTo(" + rightExpr + ") <= 0)";
            } else {
                expression = "(" + leftExpr + ").compareTo(" + rightExpr + ") <= 0";
            }
            break;
        case 4160:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, 4060);
            rightExpr = evaluateExpression(right, 4060);
            leftExpr = makeDecimal(left, leftExpr);
            rightExpr = makeDecimal(right, rightExpr);

            if (parentExprPrec > 0 && ExpUtil.getPrecedence(4060) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "((" + leftExpr + ").compareTo(" + rightExpr + ") != 0)";
            } else {
                expression = "(" + leftExpr + ").compareTo(" + rightExpr + ") != 0";
            }
            break;
        case 4180:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, 4060);
            rightExpr = evaluateExpression(right, 4060);
            leftExpr = makeDecimal(left, leftExpr);
            rightExpr = makeDecimal(right, rightExpr);

            if (parentExprPrec > 0 && ExpUtil.getPrecedence(4060) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "((" + leftExpr + ").compareTo(" + rightExpr + ") == 0)";
            } else {
                expression = "(" + leftExpr + ").compareTo(" + rightExpr + ") == 0";
            }
            break;
        case 4200:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, 4060);
            rightExpr = evaluateExpression(right, 4060);
            leftExpr = makeDecimal(left, leftExpr);
            rightExpr = makeDecimal(right, rightExpr);

            if (parentExprPrec > 0 && ExpUtil.getPrecedence(4060) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "((" + leftExpr + ").compareTo(" + rightExpr + ") > 0)";
            } else {
                expression = "(" + leftExpr + ").compareTo(" + rightExpr + ") > 0";
            }
            break;
        case 4220:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, 4060);
            rightExpr = evaluateExpression(right, 4060);
            leftExpr = makeDecimal(left, leftExpr);
            rightExpr = makeDecimal(right, rightExpr);

            if (parentExprPrec > 0 && ExpUtil.getPrecedence(4060) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "((" + leftExpr + ").compareTo(" + rightExpr + ") >= 0)";
            } else {
                expression = "(" + leftExpr + ").compareTo(" + rightExpr + ") >= 0";
            }
            break;
        // These codes compare through AgCompare.evaluate, whose result is tested against 0, and
        // they do not convert their operands.
        case 4480:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, 4000);
            rightExpr = evaluateExpression(right, 4000);
            if (parentExprPrec > 0 && ExpUtil.getPrecedence(4060) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "(AgCompare.evaluate(" + leftExpr + ", " + rightExpr + ") < 0)";
            } else {
                expression = "AgCompare.evaluate(" + leftExpr + ", " + rightExpr + ") < 0";
            }
            break;
        case 4500:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, 4060);
            rightExpr = evaluateExpression(right, 4060);
            if (parentExprPrec > 0 && ExpUtil.getPrecedence(4060) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "(AgCompare.evaluate(" + leftExpr + ", " + rightExpr + ") <= 0)";
            } else {
                expression = "AgCompare.evaluate(" + leftExpr + ", " + rightExpr + ") <= 0";
            }
            break;
        // Inequality for this group is written as a negated equals call, not with AgCompare.
        case 4520:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, 4060);
            rightExpr = evaluateExpression(right, 4060);
            if (parentExprPrec > 0 && ExpUtil.getPrecedence(4060) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "(!(" + leftExpr + ").equals(" + rightExpr + "))";
            } else {
                expression = "!(" + leftExpr + ").equals(" + rightExpr + ")";
            }
            break;
        // Equality for this group is written as an equals call on the left operand.
        case 4540:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, 4060);
            rightExpr = evaluateExpression(right, 4060);
            if (parentExprPrec > 0 && ExpUtil.getPrecedence(4060) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "((" + leftExpr + ").equals(" + rightExpr + "))";
            } else {
                expression = "(" + leftExpr + ").equals(" + rightExpr + ")";
            }
            break;
        case 4560:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, 4060);
            rightExpr = evaluateExpression(right, 4060);
            if (parentExprPrec > 0 && ExpUtil.getPrecedence(4060) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "(AgCompare.evaluate(" + leftExpr + ", " + rightExpr + ") > 0)";
            } else {
                expression = "AgCompare.evaluate(" + leftExpr + ", " + rightExpr + ") > 0";
            }
            break;
        case 4580:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, 4060);
            rightExpr = evaluateExpression(right, 4060);
            if (parentExprPrec > 0 && ExpUtil.getPrecedence(4060) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "(AgCompare.evaluate(" + leftExpr + ", " + rightExpr + ") >= 0)";
            } else {
                expression = "AgCompare.evaluate(" + leftExpr + ", " + rightExpr + ") >= 0";
            }
            break;
        // Pattern match through AgLike.evaluate. The first child is the value, the second the
        // pattern, and an optional third the escape character. A missing third child is treated
        // like an empty string literal, so no escape argument is passed.
        case 5520:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, 5520);
            rightExpr = evaluateExpression(right, 5520);
            argExpr = (TreeExpression) right.getNext();
            if (argExpr == null) {
                argExprStr = "\"\"";
            } else {
                argExprStr = evaluateExpression(argExpr, 5520);
            }

            // The escape is taken from the generated literal text. A literal "#" yields # and is
            // emitted as '#'. A literal holding two backslashes yields both characters, which form
            // the valid char literal '\\'. The literal must be at least two characters long.
            if (!argExprStr.equals("\"\"")) {
                // the escape character, with its backslash if any, is the first character inside the quoted literal
                String escape = argExprStr.substring(1, argExprStr.charAt(1) == '\\' ? 3 : 2);
                expression = "AgLike.evaluate(" + leftExpr + ", " + rightExpr + ", '" + escape + "')";
            } else {
                expression = "AgLike.evaluate(" + leftExpr + ", " + rightExpr + ")";
            }
            break;
        // Both codes emit the same equality text on the two operands, and they parenthesise
        // against the precedence of base code 4060.
        case 5040:
        case 5020:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, 4060);
            rightExpr = evaluateExpression(right, 4060);
            if (parentExprPrec > 0 && ExpUtil.getPrecedence(4060) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "((" + leftExpr + ").UUID.equals(" + rightExpr + "))";
            } else {
                expression = "(" + leftExpr + ").UUID.equals(" + rightExpr + ")";
            }
            break;
        // The node code picks the AgParse type constant. Codes 2760, 2880, 2400 and 2140 select
        // time, timestamp, date and long, and every other code in the group, here 2020, selects
        // double.
        case 2400:
        case 2760:
        case 2880:
        case 2140:
        case 2020:
            String typeName = null;
            if (exprType == 2760) {
                typeName = "AgParse.TYPE_TIME";
            } else if (exprType == 2880) {
                typeName = "AgParse.TYPE_TIMESTAMP";
            } else if (exprType == 2400) {
                typeName = "AgParse.TYPE_DATE";
            } else if (exprType == 2140) {
                typeName = "AgParse.TYPE_LONG";
            } else {
                typeName = "AgParse.TYPE_DOUBLE";
            }

            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            right = (TreeExpression) left.getNext();
            rightExpr = evaluateExpression(right, -1);
            argExpr = (TreeExpression) right.getNext();
            // The parse call takes 2, 3, 4 or 8 operands. Once a fifth child exists, the sixth,
            // seventh and eighth are read without null checks, so they have to be present.
            if (argExpr != null) {
                argExprStr = evaluateExpression(argExpr, -1);
                TreeExpression args4 = (TreeExpression) argExpr.getNext();
                if (args4 != null) {
                    String argExpr4Str = evaluateExpression(args4, -1);
                    TreeExpression args5 = (TreeExpression) args4.getNext();
                    if (args5 != null) {
                        String argExpr5Str = evaluateExpression(args5, -1);
                        TreeExpression args6 = (TreeExpression) args5.getNext();
                        String argExpr6Str = evaluateExpression(args6, -1);
                        TreeExpression args7 = (TreeExpression) args6.getNext();
                        String argExpr7Str = evaluateExpression(args7, -1);
                        TreeExpression args8 = (TreeExpression) args7.getNext();
                        String argExpr8Str = evaluateExpression(args8, -1);
                        expression = "AgParse.parse(" + typeName + ", " + leftExpr + ", " + rightExpr + ", "
                                + argExprStr + ", " + argExpr4Str + ", " + argExpr5Str + ", " + argExpr6Str + ", "
                                + argExpr7Str + ", " + argExpr8Str + ")";
                    } else {
                        expression = "AgParse.parse(" + typeName + ", " + leftExpr + ", " + rightExpr + ", "
                                + argExprStr + ", " + argExpr4Str + ")";
                    }
                } else {
                    expression = "AgParse.parse(" + typeName + ", " + leftExpr + ", " + rightExpr + ", " + argExprStr
                            + ")";
                }
            } else {
                expression = "AgParse.parse(" + typeName + ", " + leftExpr + ", " + rightExpr + ")";
            }

            // When the parse result is an argument value of a non-describe parent, it is cast and
            // unboxed with flags 0. For native type 4 that gives ((Long)
            // AgParse.parse(...)).longValue().
            if (expr.getParent() != null
                    && !Constants.isDescribeType(((TreeExpression) expr.getParent()).getNodeType())
                    && Constants.isArgValue(expr)) {
                String val = getVal(type, 0);
                if (!val.equals("")) {
                    String valType = getValType(type, 0);
                    expression = "((" + valType + ") " + expression + ")." + val;
                }
            }
            break;
        // Null test on a field. The first child is cast to ExprName, and the callback is used
        // without a check, so both must hold. The field's read text is compared with null.
        case 6240:
            left = (TreeExpression) expr.getHead();
            flags = ((ExprName) left).getFlags();
            String fieldS = m_getValueSyntax.getValueSyntax(((ExprName) left).getName(),
                    ((ExprName) left).getColid(), getValType(left.getNativeExpressionType(), flags), m_ob);
            expression = "(" + fieldS + " == null ? true : false)";
            break;
        // The Math functions take double, so a non-constant BigDecimal operand is first turned
        // into a double with .doubleValue(). Other numeric types rely on Java's widening.
        case 1900:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            leftExpr = makeDoubleFromDecimal(left, leftExpr);
            expression = "Math.ceil(" + leftExpr + ")";
            break;
        case 1920:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            leftExpr = makeDoubleFromDecimal(left, leftExpr);
            expression = "Math.cos(" + leftExpr + ")";
            break;
        // Power keeps its own code 2060 for the parent check, so it is wrapped only when an
        // enclosing operator binds more tightly.
        case 2060:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, 2060);
            rightExpr = evaluateExpression(right, 2060);

            leftExpr = makeDoubleFromDecimal(left, leftExpr);
            rightExpr = makeDoubleFromDecimal(right, rightExpr);

            if (parentExprPrec > 0 && ExpUtil.getPrecedence(2060) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "(Math.pow(" + leftExpr + ", " + rightExpr + "))";
            } else {
                expression = "Math.pow(" + leftExpr + ", " + rightExpr + ")";
            }
            break;
        case 1940:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            leftExpr = makeDoubleFromDecimal(left, leftExpr);
            expression = "Math.acos(" + leftExpr + ")";
            break;
        case 1960:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            leftExpr = makeDoubleFromDecimal(left, leftExpr);
            expression = "Math.asin(" + leftExpr + ")";
            break;
        case 1980:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            leftExpr = makeDoubleFromDecimal(left, leftExpr);
            expression = "Math.atan(" + leftExpr + ")";
            break;
        case 2000:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, -1);
            rightExpr = evaluateExpression(right, -1);
            leftExpr = makeDoubleFromDecimal(left, leftExpr);
            rightExpr = makeDoubleFromDecimal(right, rightExpr);
            expression = "Math.atan2(" + leftExpr + ", " + rightExpr + ")";
            break;
        case 2040:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            leftExpr = makeDoubleFromDecimal(left, leftExpr);
            expression = "Math.exp(" + leftExpr + ")";
            break;
        case 2100:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            leftExpr = makeDoubleFromDecimal(left, leftExpr);
            expression = "Math.floor(" + leftExpr + ")";
            break;
        // The factorial is computed by a helper call on the double operand, because java.lang.Math
        // has no such method.
        case 2080:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            leftExpr = makeDoubleFromDecimal(left, leftExpr);
            expression = "AgFactorial.evaluate(" + leftExpr + ")";
            break;
        // Math.log is the natural logarithm; a zero operand gives negative infinity and a negative
        // one gives NaN at run time.
        case 2120:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            leftExpr = makeDoubleFromDecimal(left, leftExpr);
            expression = "Math.log(" + leftExpr + ")";
            break;
        // PI and random take no children; random gives a new value in [0, 1) on each evaluation of
        // the generated code.
        case 2180:
            expression = "Math.PI";
            break;
        case 2200:
            expression = "Math.random()";
            break;
        // Math.round on a double returns a long, so the result type of this node's text is long.
        case 2220:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            leftExpr = makeDoubleFromDecimal(left, leftExpr);
            expression = "Math.round(" + leftExpr + ")";
            break;
        // Sign function built from nested conditionals, with the operand text emitted twice. For
        // -3.5 it gives -1, for 0 it gives 0, and for 2 it gives 1.
        case 2240:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            leftExpr = makeDoubleFromDecimal(left, leftExpr);
            expression = leftExpr + " < 0 ? -1 : (" + leftExpr + " > 0 ? " + "1 : 0)";
            break;
        case 2260:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            leftExpr = makeDoubleFromDecimal(left, leftExpr);
            expression = "Math.sin(" + leftExpr + ")";
            break;
        case 2280:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            leftExpr = makeDoubleFromDecimal(left, leftExpr);
            expression = "Math.sqrt(" + leftExpr + ")";
            break;
        case 2300:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            leftExpr = makeDoubleFromDecimal(left, leftExpr);
            expression = "Math.tan(" + leftExpr + ")";
            break;
        // Formatting group. The first child is the value, converted by node code: date and time
        // codes become java.sql objects, 2360 becomes a Long, and the rest become a Double. The
        // second child is the format. One, two or six further children may follow.
        case 2780:
        case 2580:
        case 2860:
        case 2360:
        case 2340:
            // rightExpr holds the converted value to format, leftExpr the format argument
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, -1);
            rightExpr = null;
            if (exprType == 2580 || exprType == 2780 || exprType == 2860) {
                rightExpr = makeDateTimeString(left, leftExpr);
            } else if (exprType == 2360) {
                rightExpr = makeLong(left, leftExpr);
            } else {
                rightExpr = makeDouble(left, leftExpr);
            }

            leftExpr = evaluateExpression(right, -1);
            argExpr = (TreeExpression) right.getNext();
            if (argExpr != null) {
                argExprStr = evaluateExpression(argExpr, -1);
                TreeExpression args4 = (TreeExpression) argExpr.getNext();
                if (args4 != null) {
                    String argExpr4Str = evaluateExpression(args4, -1);
                    TreeExpression args5 = (TreeExpression) args4.getNext();
                    if (args5 != null) {
                        String argExpr5Str = evaluateExpression(args5, -1);
                        TreeExpression args6 = (TreeExpression) args5.getNext();
                        String argExpr6Str = evaluateExpression(args6, -1);
                        TreeExpression args7 = (TreeExpression) args6.getNext();
                        String argExpr7Str = evaluateExpression(args7, -1);
                        TreeExpression args8 = (TreeExpression) args7.getNext();
                        String argExpr8Str = evaluateExpression(args8, -1);
                        expression = "AgFormat.format(" + rightExpr + ", " + leftExpr + ", " + argExprStr + ", "
                                + argExpr4Str + ", " + argExpr5Str + ", " + argExpr6Str + ", " + argExpr7Str + ", "
                                + argExpr8Str + ")";
                    } else if (m_getValueSyntax != null && m_getValueSyntax.getLocaleSyntax() != null) {
                        expression = "AgFormat.format(" + rightExpr + ", " + leftExpr + ", " + argExprStr + ", "
                                + argExpr4Str + ", " + m_getValueSyntax.getLocaleSyntax() + ", null)";
                    } else {
                        expression = "AgFormat.format(" + rightExpr + ", " + leftExpr + ", " + argExprStr + ", "
                                + argExpr4Str + ")";
                    }
                } else if (m_getValueSyntax != null && m_getValueSyntax.getLocaleSyntax() != null) {
                    expression = "AgFormat.format(" + rightExpr + ", " + leftExpr + ", " + argExprStr + ", -1, "
                            + m_getValueSyntax.getLocaleSyntax() + ", null)";
                } else {
                    expression = "AgFormat.format(" + rightExpr + ", " + leftExpr + ", " + argExprStr + ")";
                }
            } else if (m_getValueSyntax != null && m_getValueSyntax.getLocaleSyntax() != null) {
                if (exprType == 2360 || exprType == 2340) {
                    expression = "AgFormat.format(" + rightExpr + ", " + leftExpr + ", "
                            + "AgFormat.NUMBERSTYLE, -1, " + m_getValueSyntax.getLocaleSyntax() + ", null)";
                } else {
                    expression = "AgFormat.format(" + rightExpr + ", " + leftExpr + ", "
                            + "AgFormat.DEFAULT, AgFormat.DEFAULT, " + m_getValueSyntax.getLocaleSyntax()
                            + ", null)";
                }
            } else {
                expression = "AgFormat.format(" + rightExpr + ", " + leftExpr + ")";
            }

            break;
        // Current date, current timestamp and current time come from helper calls with no
        // operands, so each generated evaluation reads the clock again.
        case 2540:
            expression = "AgToday.evaluate()";
            break;
        case 2680:
            expression = "AgNow.evaluate()";
            break;
        case 2800:
            expression = "AgTimeOfDay.evaluate()";
            break;
        // The three codes share one unary minus translation on primitive operands; the decimal
        // form uses negate() further below.
        case 6500:
        case 6620:
        case 6640:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            // The operand is always parenthesised, so a compound operand is negated as a whole.
            expression = "-(" + leftExpr + ")";
            break;
        // Multiplication for codes 6520 and 6680, where only 6520 turns decimal operands into
        // doubles. braceArg parenthesises operator children, so (a + b) * c keeps its grouping
        // whatever the precedence table says.
        case 6520:
        case 6680:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, 6520);
            rightExpr = evaluateExpression(right, 6520);
            if (exprType == 6520) {
                leftExpr = makeDoubleFromDecimal(left, leftExpr);
                rightExpr = makeDoubleFromDecimal(right, rightExpr);
            }
            leftExpr = braceArg(left, leftExpr);
            rightExpr = braceArg(right, rightExpr);

            if (parentExprPrec > 0 && ExpUtil.getPrecedence(6520) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "(" + leftExpr + " * " + rightExpr + ")";
            } else {
                expression = leftExpr + " * " + rightExpr;
            }
            break;
        // Logical not. The operand is always parenthesised, so !(a && b) negates the whole
        // conjunction.
        case 540:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, 540);
            if (parentExprPrec > 0 && ExpUtil.getPrecedence(540) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "( !(" + leftExpr + "))";
            } else {
                expression = " !(" + leftExpr + ")";
            }
            break;
        // Unlike the other operators, any positive parent code wraps the or, whatever its
        // precedence. Each operand also gets its own parentheses, which keeps nested and/or
        // groupings exact.
        case 520:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, 520);
            right = (TreeExpression) left.getNext();
            rightExpr = evaluateExpression(right, 520);

            if (parentExprPrec > 0) {
                expression = "((" + leftExpr + ") || (" + rightExpr + "))";
            } else {
                expression = "(" + leftExpr + ") || (" + rightExpr + ")";
            }
            break;
        // Conjunction, wrapped on the same rule as the or above. Java's && short-circuits, so the
        // right operand is evaluated only when the left is true.
        case 500:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, 500);
            right = (TreeExpression) left.getNext();
            rightExpr = evaluateExpression(right, 500);

            if (parentExprPrec > 0) {
                expression = "((" + leftExpr + ") && (" + rightExpr + "))";
            } else {
                expression = "(" + leftExpr + ") && (" + rightExpr + ")";
            }
            break;
        // The string value is placed between double quotes, so the value abc yields the source
        // text "abc".
        case 400:
            expression = ((ExprConstantString) expr).getValue();
            expression = "\"" + expression + "\"";
            break;
        case 420:
            expression = String.valueOf(((ExprConstantBool) expr).getValue());
            break;
        // Double, int and long constants are written with String.valueOf; a double prints as 2.5
        // and an int as 7.
        case 320:
            expression = String.valueOf(((ExprConstantDouble) expr).getValue());
            break;
        // A decimal constant becomes its bare toString text. It is made into an object later by
        // makeDecimal, or by the BigDecimal wrapper in the outer call.
        case 340:
            expression = ((ExprConstantDecimal) expr).getValue().toString();
            break;
        case 360:
            expression = String.valueOf(((ExprConstantInt) expr).getValue());
            break;
        case 380:
            expression = String.valueOf(((ExprConstantLong) expr).getValue());
            break;
        // Time, timestamp and date constants become bare toString text. Callers quote it or place
        // it inside a java.sql valueOf call when an object or string is needed.
        case 440:
            expression = ((ExprConstantTime) expr).getValue().toString();
            break;
        case 460:
            expression = ((ExprConstantDateTime) expr).getValue().toString();
            break;
        case 480:
            expression = ((ExprConstantDate) expr).getValue().toString();
            break;
        // The left operand is cast to double, so integer operands divide in floating point. For 7
        // and 2 this yields (double) 7 / 2, which is 3.5 rather than 3.
        case 6580:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, 6580);
            rightExpr = evaluateExpression(right, 6580);
            leftExpr = makeDoubleFromDecimal(left, leftExpr);
            rightExpr = makeDoubleFromDecimal(right, rightExpr);
            leftExpr = "(double) " + braceArg(left, leftExpr);
            rightExpr = braceArg(right, rightExpr);

            if (parentExprPrec > 0 && ExpUtil.getPrecedence(6580) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "(" + leftExpr + " / " + rightExpr + ")";
            } else {
                expression = leftExpr + " / " + rightExpr;
            }
            break;
        // The remainder is also taken in double. For 7 and 2 this yields (double) 7 % 2, which is
        // 1.0.
        case 6600:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, 6600);
            rightExpr = evaluateExpression(right, 6600);
            leftExpr = makeDoubleFromDecimal(left, leftExpr);
            rightExpr = makeDoubleFromDecimal(right, rightExpr);
            leftExpr = "(double) " + braceArg(left, leftExpr);
            rightExpr = braceArg(right, rightExpr);

            if (parentExprPrec > 0 && ExpUtil.getPrecedence(6600) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "(" + leftExpr + " % " + rightExpr + ")";
            } else {
                expression = leftExpr + " % " + rightExpr;
            }
            break;
        // Addition for codes 6540 and 6720, where only 6540 converts decimals to double. Operator
        // children are braced as in multiplication.
        case 6540:
        case 6720:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, 6540);
            rightExpr = evaluateExpression(right, 6540);
            if (exprType == 6540) {
                leftExpr = makeDoubleFromDecimal(left, leftExpr);
                rightExpr = makeDoubleFromDecimal(right, rightExpr);
            }
            leftExpr = braceArg(left, leftExpr);
            rightExpr = braceArg(right, rightExpr);

            if (parentExprPrec > 0 && ExpUtil.getPrecedence(6540) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "(" + leftExpr + " + " + rightExpr + ")";
            } else {
                expression = leftExpr + " + " + rightExpr;
            }
            break;
        // Subtraction for codes 6560 and 6760. Bracing the right operator child keeps a - (b - c)
        // from being read as a - b - c.
        case 6560:
        case 6760:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, 6560);
            rightExpr = evaluateExpression(right, 6560);
            if (exprType == 6560) {
                leftExpr = makeDoubleFromDecimal(left, leftExpr);
                rightExpr = makeDoubleFromDecimal(right, rightExpr);
            }
            leftExpr = braceArg(left, leftExpr);
            rightExpr = braceArg(right, rightExpr);

            if (parentExprPrec > 0 && ExpUtil.getPrecedence(6560) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "(" + leftExpr + " - " + rightExpr + ")";
            } else {
                expression = leftExpr + " - " + rightExpr;
            }
            break;
        // Decimal negation calls negate(), because unary minus does not apply to BigDecimal.
        // makeDecimal boxes constant operands first.
        case 6660:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            leftExpr = makeDecimal(left, leftExpr);
            expression = "(" + leftExpr + ").negate()";
            break;
        // Decimal multiply, add and subtract use BigDecimal methods on operands converted by
        // makeDecimal. Their children are evaluated with the matching primitive operator code as
        // parent.
        case 6700:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, 6520);
            rightExpr = evaluateExpression(right, 6520);
            leftExpr = makeDecimal(left, leftExpr);
            rightExpr = makeDecimal(right, rightExpr);

            if (parentExprPrec > 0 && ExpUtil.getPrecedence(5800) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "((" + leftExpr + ").multiply(" + rightExpr + "))";
            } else {
                expression = "(" + leftExpr + ").multiply(" + rightExpr + ")";
            }
            break;
        case 6740:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, 6540);
            rightExpr = evaluateExpression(right, 6540);
            leftExpr = makeDecimal(left, leftExpr);
            rightExpr = makeDecimal(right, rightExpr);

            if (parentExprPrec > 0 && ExpUtil.getPrecedence(5800) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "((" + leftExpr + ").add(" + rightExpr + "))";
            } else {
                expression = "(" + leftExpr + ").add(" + rightExpr + ")";
            }
            break;
        case 6780:
            left = (TreeExpression) expr.getHead();
            right = (TreeExpression) left.getNext();
            leftExpr = evaluateExpression(left, 6560);
            rightExpr = evaluateExpression(right, 6560);
            leftExpr = makeDecimal(left, leftExpr);
            rightExpr = makeDecimal(right, rightExpr);

            if (parentExprPrec > 0 && ExpUtil.getPrecedence(5800) < ExpUtil.getPrecedence(parentExprPrec)) {
                expression = "((" + leftExpr + ").subtract(" + rightExpr + "))";
            } else {
                expression = "(" + leftExpr + ").subtract(" + rightExpr + ")";
            }
            break;
        // Code 6290 tests a suffix with endsWith; code 6270 compares the two strings ignoring
        // case.
        case 6270:
        case 6290:
            left = (TreeExpression) expr.getHead();
            leftExpr = evaluateExpression(left, -1);
            right = (TreeExpression) left.getNext();
            rightExpr = evaluateExpression(right, -1);
            String matchExpr = null;
            if (exprType == 6290) {
                matchExpr = "(" + leftExpr + ").endsWith(" + rightExpr + ")";
            } else {
                matchExpr = "(" + leftExpr + ").equalsIgnoreCase(" + rightExpr + ")";
            }
            expression = matchExpr;
            break;
        // These codes add no Java text of their own; the node is replaced by the translation of
        // its first child.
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
        case 7200:
            expression = evaluateExpression((TreeExpression) expr.getHead(), -1);
            break;
        // Unhandled codes return null. At the root this reaches the caller unchanged, while inside
        // a concatenation Java renders it as the text null.
        default:
            expression = null;
            break;
        }

        return expression;
    }

    /**
     * Returns a boxing prefix only for native types 1, 2, 4, 5 and 6. Every other type gets an
     * empty string, which callers read as no boxing needed.
     */
    private String getObjClass(int type) {
        String objClass = "";
        switch (type) {
        case 1:
            objClass = DOUBLECASTOBJ;
            break;
        case 2:
            objClass = FLOATCASTOBJ;
            break;
        case 4:
            objClass = LONGCASTOBJ;
            break;
        case 5:
            objClass = INTCASTOBJ;
            break;
        case 6:
            objClass = BOOLCASTOBJ;
            break;
        }
        return objClass;
    }

    /**
     * Maps a native type to the wrapper or class name used in casts. For type 5, flag bit 2 is
     * tested before bit 4, so a node with both set gets Short. Unknown types give an empty string.
     */
    private String getValType(int type, int flags) {
        String valType = "";
        switch (type) {
        case 0:
            valType = STRTYPE;
            break;
        case 1:
            valType = DOUBLETYPE;
            break;
        case 2:
            valType = FLOATTYPE;
            break;
        case 3:
            valType = DECTYPE;
            break;
        case 4:
            valType = LONGTYPE;
            break;
        case 5:
            if ((flags & 2) != 0) {
                valType = SHORTTYPE;
            } else if ((flags & 4) != 0) {
                valType = BYTETYPE;
            } else {
                valType = INTTYPE;
            }
            break;
        case 6:
            valType = BOOLTYPE;
            break;
        case 7:
            valType = UUIDTYPE;
            break;
        case 8:
            valType = BLOBTYPE;
            break;
        case 9:
            valType = TIMETYPE;
            break;
        case 10:
            valType = DATETIMETYPE;
            break;
        case 11:
            valType = DATETYPE;
        }
        return valType;
    }

    /**
     * Returns an unboxing accessor only for the primitive-backed types 1, 2, 4, 5 and 6. The empty
     * result for others tells callers to add no accessor.
     */
    private String getVal(int type, int flags) {
        String val = "";
        switch (type) {
        case 1:
            val = DOUBLEVALOBJ;
            break;
        case 2:
            val = FLOATVALOBJ;
            break;
        case 4:
            val = LONGVALOBJ;
            break;
        case 5:
            if ((flags & 2) != 0) {
                val = SHORTVALOBJ;
            } else if ((flags & 4) != 0) {
                val = BYTEVALOBJ;
            } else {
                val = INTVALOBJ;
            }
            break;
        case 6:
            val = BOOLVALOBJ;
        }
        return val;
    }

    /**
     * Gives the cast target for object types that have no accessor: strings, decimals and the
     * three java.sql types. Other types give an empty string, so no cast is emitted.
     */
    private String getObjCast(int type) {
        String objCast = "";
        switch (type) {
        case 0:
            objCast = STRTYPE;
            break;
        case 3:
            objCast = DECTYPE;
            break;
        case 9:
            objCast = TIMETYPE;
            break;
        case 10:
            objCast = DATETIMETYPE;
            break;
        case 11:
            objCast = DATETYPE;
        }
        return objCast;
    }

    /**
     * The text is returned unchanged only for a non-constant, object-valued node that is either
     * not a name or is name code 60. Everything else, such as the constant 2, becomes new
     * BigDecimal(2).
     */
    private String makeDecimal(TreeExpression n, String s) {
        int nodeType = n.getNodeType();
        return !(!Constants.isConstantType(nodeType) && (!Constants.isNameType(nodeType) || nodeType == 60)
                && Constants.isResultObject(n)) ? "new BigDecimal(" + s + ")" : s;
    }

    /**
     * Object-valued non-constants pass through unchanged; constants and primitive results are
     * boxed, so the constant 3 becomes new Double(3).
     */
    private String makeDouble(TreeExpression n, String s) {
        int exprType = n.getNodeType();
        return !Constants.isConstantType(exprType) && Constants.isResultObject(n) ? s : "new Double(" + s + ")";
    }

    /**
     * Same rule as makeDouble, but boxing into Long; used for the value operand of format code
     * 2360.
     */
    private String makeLong(TreeExpression n, String s) {
        int exprType = n.getNodeType();
        return !Constants.isConstantType(exprType) && Constants.isResultObject(n) ? s : "new Long(" + s + ")";
    }

    /**
     * A constant's bare toString text is quoted and parsed by java.sql.Date.valueOf, so it becomes
     * a Date object at run time.
     */
    private String makeDate(TreeExpression n, String s) {
        int dataType = n.getNodeType();
        return !Constants.isConstantType(dataType) && Constants.isResultObject(n) ? s : "java.sql.Date.valueOf(\"" + s
                + "\")";
    }

    /**
     * Same rule for times: constant text is quoted and passed to java.sql.Time.valueOf.
     */
    private String makeTime(TreeExpression n, String s) {
        int dataType = n.getNodeType();
        return !Constants.isConstantType(dataType) && Constants.isResultObject(n) ? s : "java.sql.Time.valueOf(\"" + s
                + "\")";
    }

    /**
     * Same rule for timestamps: constant text is quoted and passed to java.sql.Timestamp.valueOf.
     */
    private String makeDateTime(TreeExpression n, String s) {
        int dataType = n.getNodeType();
        return !Constants.isConstantType(dataType) && Constants.isResultObject(n) ? s
                : "java.sql.Timestamp.valueOf(\"" + s + "\")";
    }

    /**
     * Only non-constant nodes of native type 3 get .doubleValue() appended. Decimal constants are
     * already bare numeric text, and other types are left for Java's widening.
     */
    private String makeDoubleFromDecimal(TreeExpression n, String s) {
        int exprType = n.getNodeType();
        s = !Constants.isConstantType(exprType) && n.getNativeExpressionType() == 3 ? s + ".doubleValue()" : s;
        return s;
    }

    /**
     * Object-valued non-constants are returned at once. Anything else is converted by its native
     * type: 11 as a Date, 9 as a Time, and any other type as a Timestamp.
     */
    private String makeDateTimeString(TreeExpression n, String s) {
        int exprType = n.getNodeType();
        if (!Constants.isConstantType(exprType) && Constants.isResultObject(n)) {
            return s;
        }
        int type = n.getNativeExpressionType();
        String expression;
        if (type == 11) {
            expression = this.makeDate(n, s);
        } else if (type == 9) {
            expression = this.makeTime(n, s);
        } else {
            expression = this.makeDateTime(n, s);
        }
        return expression;
    }

    /**
     * Node codes from 4000 to 6780 are parenthesised; this range covers the comparison,
     * conditional, between and arithmetic codes handled above. Other nodes, such as names and
     * constants, stay bare.
     */
    private String braceArg(TreeExpression n, String s) {
        int nodeType = n.getNodeType();
        return nodeType >= 4000 && nodeType <= 6780 ? '(' + s + ')' : s;
    }
}
