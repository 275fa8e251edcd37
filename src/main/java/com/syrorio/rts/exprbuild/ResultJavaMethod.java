/*
 * Translates an expression tree into the source text of one generated Java method that returns the
 * expression's value as an Object, writing the body line by line to a PrintStream. The static
 * entry point builds an instance, and the one-argument evaluateExpression opens the method through
 * the PutGeneratedMethod handler. It then recurses over the tree to build one Java expression
 * string, prints the return statement and registers the call text with the handler. Nodes that
 * need statements, such as aggregates, in-lists, conditionals and factorials, print declarations
 * and blocks ahead of the return and hand back the name of a numbered temporary. Per-kind counters
 * keep those names distinct within the method, and m_indent is refreshed from the handler whenever
 * the indent level changes.
 */
package com.syrorio.rts.exprbuild;

import com.syrorio.rts.expreval.Constants;
import com.syrorio.rts.expreval.ExpUtil;
import com.syrorio.rts.expreval.ExprAggr;
import com.syrorio.rts.expreval.ExprConstantBool;
import com.syrorio.rts.expreval.ExprConstantDate;
import com.syrorio.rts.expreval.ExprConstantDateTime;
import com.syrorio.rts.expreval.ExprConstantDecimal;
import com.syrorio.rts.expreval.ExprConstantDouble;
import com.syrorio.rts.expreval.ExprConstantInt;
import com.syrorio.rts.expreval.ExprConstantLong;
import com.syrorio.rts.expreval.ExprConstantString;
import com.syrorio.rts.expreval.ExprConstantTime;
import com.syrorio.rts.expreval.ExprListArray;
import com.syrorio.rts.expreval.ExprName;
import com.syrorio.rts.expreval.TreeExpression;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Class <code>ResultJavaMethod</code> converts an expression to an Object and
 * returns it in a Java method. 
 */
public final class ResultJavaMethod extends Object {

    /**
    * m_getValueSyntax provides syntax for retrieving text value of string
    * variables for Java code.
    */
    private GetValueSyntax m_getValueSyntax;

    /**
    * m_ob has the object passed by the client of the GetValueSyntax interface
    * that is need by the method getValueSyntax.
    */
    private Object m_ob;

    /**
    * Name of the method that evaluates the expression.
    */
    private String m_methodName;

    /**
    * The PrintStream to which the generated Java method is written.
    */
    private PrintStream m_out;

    /**
    * The parameter for the generated method. It is null if there is no
    * parameter.
    */
    private String m_param;

    /**
    * The indent for the method being generated.
    */
    private String m_indent;

    /**
    * Count of int variables declared in the java method.
    */
    private int m_intVarCount;

    /**
    * Count of long variables declared in the java method.
    */
    private int m_longVarCount;

    /**
    * Count of BigDecimal variables declared in the java method.
    */
    private int m_decVarCount;

    /**
    * Count of float variables declared in the java method.
    */
    private int m_floatVarCount;

    /**
    * Count of double variables declared in the java method.
    */
    private int m_doubleVarCount;

    /**
    * Count of boolean variables declared in the java method.
    */
    private int m_boolVarCount;

    /**
    * Count of String variables declared in the java method.
    */
    private int m_strVarCount;

    /**
    * Count of java.sql.Date variables declared in the java method.
    */
    private int m_dateVarCount;

    /**
    * Count of java.sql.Time variables declared in the java method.
    */
    private int m_timeVarCount;

    /**
    * Count of java.sql.Timestamp variables declared in the java method.
    */
    private int m_dtVarCount;

    /**
    * Count of Object variables declared in the java method.
    */
    private int m_objVarCount;

    /**
    * The Object that generates methods
    */
    private PutGeneratedMethod m_methodHandler;

    /**
    * The Java Byte type.
    */
    private static String BYTETYPE = "Byte";

    /**
    * The Java Short type.
    */
    private static String SHORTTYPE = "Short";

    /**
    * The Java Integer type.
    */
    private static String INTTYPE = "Integer";

    /**
    * The Java Long type.
    */
    private static String LONGTYPE = "Long";

    /**
    * The Java BigDecimal type.
    */
    private static String DECTYPE = "java.math.BigDecimal";

    /**
    * The Java Double type.
    */
    private static String DOUBLETYPE = "Double";

    /**
    * The Java Float type.
    */
    private static String FLOATTYPE = "Float";

    /**
    * The Java Boolean type.
    */
    private static String BOOLTYPE = "Boolean";

    /**
    * The Java UUID type.
    */
    private static String UUIDTYPE = "UUID";

    /**
    * The Java Object type.
    */
    private static String BLOBTYPE = "Object";

    /**
    * The Java String type.
    */
    private static String STRTYPE = "String";

    /**
    * The java.sql.Date type.
    */
    private static String DATETYPE = "java.sql.Date";

    /**
    * The java.sql.Time type.
    */
    private static String TIMETYPE = "java.sql.Time";

    /**
    * The java.sql.Timestamp type.
    */
    private static String DATETIMETYPE = "java.sql.Timestamp";

    /**
    * The Java method for getting the byte value of a Byte object.
    */
    private static String BYTEVALOBJ = "byteValue()";

    /**
    * The Java method for getting the short value of a Short object.
    */
    private static String SHORTVALOBJ = "shortValue()";

    /**
    * The Java method for getting the int value of an Integer object.
    */
    private static String INTVALOBJ = "intValue()";

    /**
    * The Java method for getting the long value of a long object.
    */
    private static String LONGVALOBJ = "longValue()";

    /**
    * The Java method for getting the double value of a Double object.
    */
    private static String DOUBLEVALOBJ = "doubleValue()";

    /**
    * The Java method for getting the float value of a Float object.
    */
    private static String FLOATVALOBJ = "floatValue()";

    /**
    * The Java method for getting the boolean value of a Boolean object.
    */
    private static String BOOLVALOBJ = "booleanValue()";

    /**
    * The Java method for making a Double object.
    */
    private static String DOUBLECASTOBJ = "new Double(";

    /**
    * The Java method for making a Float object.
    */
    private static String FLOATCASTOBJ = "new Float(";

    /**
    * The Java method for making a Long object.
    */
    private static String LONGCASTOBJ = "new Long(";

    /**
    * The Java method for making a Integer object.
    */
    private static String INTCASTOBJ = "new Integer(";

    /**
    * The Java method for making a Boolean object.
    */
    private static String BOOLCASTOBJ = "Misc.getBoolean(";

    /**
    * The Java method for casting a Double object.
    */
    private static String DOUBLECAST = "Double(";

    /**
    * The Java method for casting a Float object.
    */
    private static String FLOATCAST = "Float(";

    /**
    * The Java method for casting a Long object.
    */
    private static String LONGCAST = "Long(";

    /**
    * The Java method for casting a Integer object.
    */
    private static String INTCAST = "Integer(";

    /**
    * The Java method for casting a Boolean object.
    */
    private static String BOOLCAST = "Boolean(";

    /**
    * The Java variable name for int variables.
    */
    private static String INTVAR = "int i";

    /**
    * The Java variable name for long variables.
    */
    private static String LONGVAR = "long l";

    /**
    * The Java variable name for BigDecimal variables.
    */
    private static String DECVAR = "java.math.BigDecimal dec";

    /**
    * The Java variable name for double variables.
    */
    private static String DOUBLEVAR = "double d";

    /**
    * The Java variable name for float variables.
    */
    private static String FLOATVAR = "float f";

    /**
    * The Java variable name for boolean variables.
    */
    private static String BOOLVAR = "boolean b";

    /**
    * The Java variable name for String variables.
    */
    private static String STRVAR = "String s";

    /**
    * The Java variable name for java.sql.Date variables.
    */
    private static String DATEVAR = "java.sql.Date date";

    /**
    * The Java variable name for java.sql.Time variables.
    */
    private static String TIMEVAR = "java.sql.Time time";

    /**
    * The Java variable name for java.sql.Timestamp variables.
    */
    private static String DATETIMEVAR = "java.sql.Timestamp ts";

    /**
    * The Java variable name for Object variables.
    */
    private static String OBJVAR = "Object ob";

    /**
     * Converts an expression tree into a Java method.
     *
     * @param expression The expression to be converted.
     * @param getValueSyntax The class that generates Java for variables and
     * fields used in expressions.
     * @param ob    The Object that has information that can be used by
     * m_getValueSyntax to return Java for variables and fields..
     * @param methodName    Name of method that evaluates the expression.
     * @param out   PrintStream to which the generated Java code is written.
     * @param param The parameter declaration of the method that evaluates the
     * expression, or null if there is none.
     * @param methodHandler The Object that will place new methods into the
     * generated code.
     */
    public static final void expressionToJavaMethod(TreeExpression expression,
    GetValueSyntax getValueSyntax, Object ob, String methodName,
    PrintStream out, String param, PutGeneratedMethod methodHandler) {
        // A fresh instance is made for each call, so every temporary-variable counter starts at
        // zero for each generated method. The first temporaries of each kind are therefore named
        // with the suffix 1, such as d1, b1 or ob1. The instance is used only for this one
        // conversion and is not kept.
        new ResultJavaMethod(getValueSyntax, ob, methodName, out, param,
        methodHandler).evaluateExpression(expression);
    }

    /**
     * Constructs a ResultJavaMethod.
     *
     * @param getValueSyntax    The Object that generates Java for variables.
     * @param ob    The Object that has information that can be used by
     * m_getValueSyntax to return Java for variables and fields.
     * @param methodName    Name of method that evaluates the expression.
     * @param out   PrintStream to which the generated Java code is written.
     * @param param Null or the expression dependent arg to generated methods.
     * @param methodHandler The Object that will place new methods into the
     * generated code.
     */
    public ResultJavaMethod(GetValueSyntax getValueSyntax, Object ob,
    String methodName, PrintStream out, String param,
    PutGeneratedMethod methodHandler) {
        m_getValueSyntax = getValueSyntax;
        m_ob = ob;
        m_methodName = methodName;
        m_out = out;
        // The indent starts empty. evaluateExpression replaces it with the indent returned by
        // beginGeneratedMethod before any body line is printed, so body lines never use this empty
        // value.
        m_indent = "";
        // m_param may be null. evaluateExpression uses that to choose between a header with no
        // parameters and a header that declares this text as its single parameter.
        m_param = param;
        m_methodHandler = methodHandler;
    }

    /**
     * Converts an expression tree into a Java method.
     *
     * @param expression expression to be converted
     */
    protected void evaluateExpression(TreeExpression expression) {
        String syntax;
        // Holds the part of m_param before its first space, which becomes the argument in the call
        // text. It stays null when m_param contains no space, and then the call text reads
        // name(null).
        String param = null;
        String methodCall;

        // Get the text of the method header.
        if (m_param == null) {
            // The header text is handed to the handler, which returns the indent that body lines
            // must use. The generated method is private, returns Object and declares throws
            // Exception, so any exception thrown by the emitted code reaches its caller.
            m_indent = m_methodHandler.beginGeneratedMethod("private Object "
            + m_methodName + "() throws Exception");
            // With no parameter, the text registered for calling the method is just the name
            // followed by empty brackets.
            methodCall = m_methodName + "()";
        } else {
            m_indent = m_methodHandler.beginGeneratedMethod("private Object "
            + m_methodName + "(" + m_param + ") throws Exception");
            // The declaration is split at its first space and the text before the space is used as
            // the call argument. For m_param "x y" the header declares (x y) and the call text is
            // name(x). For a declaration with no space, param stays null and the call text becomes
            // name(null).
            int i = m_param.indexOf(' ');
            if (i >= 0) {
                param = m_param.substring(0, i);
            }
            methodCall = m_methodName + "(" + param + ")";
        }

        // Parent type -1 marks the root, so no precedence brackets are added around the top-level
        // text. Any statements that sub-expressions need, such as temporaries and loops, are
        // printed into the body during this call, before the return line below.
        syntax = evaluateExpression(expression, -1);
        int type = expression.getNodeType();
        // Boxing is skipped when the root is already an object result, when no text was produced,
        // or when the root is a describe-type node whose head is itself an object result. In those
        // cases the text goes into the return unchanged.
        if (!Constants.isResultObject(expression) && syntax != null &&
        !(Constants.isDescribeType(type) &&
        Constants.isResultObject((TreeExpression) expression.getHead()))) {
            int nativeType = expression.getNativeExpressionType();
            // getObjClass yields an opening prefix for native types 5, 1, 2, 4 and 6 and an empty
            // string for the rest, and the prefix is closed with a bracket here. For a double root
            // with text a + b, the result is new Double(a + b).
            String cast = getObjClass(nativeType);
            if (!cast.equals("")) {
                syntax = cast + syntax + ")";
            } else if (Constants.isConstantType(type) &&
             nativeType == 3) {
                syntax = "new BigDecimal(" + syntax + ")";
            }
            // Non-constant double results are passed through AgNaN.evaluate after boxing, giving
            // AgNaN.evaluate(new Double(x)). Double constants skip this step and are returned as
            // new Double(literal).
            if (cast.equals(DOUBLECASTOBJ) &&
             !Constants.isConstantType(type)) {
                syntax = "AgNaN.evaluate(" + syntax + ")";
            }
        }
        // The expression text is wrapped in brackets inside a single return statement. A null text
        // from a node type the switch does not handle is concatenated as the word null, giving
        // return (null);.
        println("return (" + syntax + ");");
        // Registration happens only after the whole body, including the return line, has been
        // printed, and passes both the method name and the call text built above.
        m_methodHandler.putGeneratedMethod(m_methodName, methodCall);
    }

    /**
     * Converts an expression into Java.
     * 
     * @param expression
     *            The expression to be evaluated
     * @param expnType
     *            The type of the parent node of expression
     * 
     * @return The text for the evaluation of the expression
     */
    private String evaluateExpression(TreeExpression expression, int expnType) {
        // Stays null for any node type the switch does not handle, because the default branch
        // leaves it unchanged, and that null is what the method returns.
        String syntax = null;
        int type = expression.getNodeType();
        // The native type is read once here and is used by the name, parse, format, aggregate and
        // conditional branches to choose Java types, unboxing calls and temporary kinds.
        int nativeType = expression.getNativeExpressionType();
        TreeExpression arg1;
        TreeExpression arg2;
        TreeExpression arg3;
        String syntax1;
        String syntax2;
        String syntax3;

        // Each case turns one node into Java source text, reaching children through getHead and
        // then getNext. The second argument passed down is either an operator's own type, used by
        // the child's precedence test to decide on brackets, or -1 where the child sits inside a
        // method call's brackets and needs none.
        switch (type) {
        case 0:
        case 20:
        case 30:
        case 40:
        case 60:
        case 80:
        case 100:
        case 160:
        case 180:
        case 200:
            // Name nodes start from an empty string, so when there is no GetValueSyntax the name
            // produces empty text rather than null.
            syntax = "";

            int flags = ((ExprName) expression).getFlags();
            if (m_getValueSyntax != null) {
                // The value text comes from the GetValueSyntax, which receives the name, its
                // column id, the boxed Java type chosen from native type and flags, and the client
                // object m_ob.
                syntax = m_getValueSyntax.getValueSyntax(
                ((ExprName) expression).getName(),
                ((ExprName) expression).getColid(),
                getValType(nativeType, flags), m_ob);

                // Unboxing is appended only for a name that has a parent, whose parent is not a
                // describe-type node, and that Constants marks as an argument value. A name at the
                // root has no parent and therefore stays boxed.
                if (expression.getParent() != null &&
                 !Constants.isDescribeType(((TreeExpression)
                 expression.getParent()).getNodeType()) &&
                 Constants.isArgValue(expression)) {
                    // getVal gives the unboxing call for numeric and boolean types and an empty
                    // string for the others. For an int name with flag bit 2 set, text v becomes
                    // v.shortValue(); for a string name nothing is appended.
                    String val = getVal(nativeType, flags);
                    if (!val.equals("")) {
                        syntax += "." + val;
                    }
                }
            }
            break;
        case 320:
            // Constants are rendered with String.valueOf or toString, so the emitted literal is
            // the value's Java text form. A double 1.5 becomes 1.5 and an int 7 becomes 7.
            syntax = String.valueOf(((ExprConstantDouble)expression).getValue());
            break;
        case 340:
            // The decimal is emitted as the digits from its toString. At the root,
            // evaluateExpression wraps it in new BigDecimal, and makeDecimal does the same where a
            // BigDecimal operand is needed.
            syntax = ((ExprConstantDecimal)expression).getValue().toString();
            break;
        case 360:
            syntax = String.valueOf(((ExprConstantInt)expression).getValue());
            break;
        case 380:
            // The long is emitted as its plain digits from String.valueOf, with no suffix added.
            syntax = String.valueOf(((ExprConstantLong)expression).getValue());
            break;
        case 400:
            String str = ((ExprConstantString)expression).getValue();
            // The value is placed between double quotes with no escaping, so its characters must
            // already be valid inside a Java string literal.
            syntax = "\"" + str + "\"";
            break;
        case 420:
            syntax = String.valueOf(((ExprConstantBool)expression).getValue());
            break;
        case 440:
            // Time, timestamp and date constants produce their toString text without quotes. Where
            // an object is needed, makeTime, makeDateTime and makeDate add the quotes and the
            // valueOf call.
            syntax = ((ExprConstantTime)expression).getValue().toString();
            break;
        case 460:
            syntax = ((ExprConstantDateTime)expression).getValue().toString();
            break;
        case 480:
            syntax = ((ExprConstantDate)expression).getValue().toString();
            break;
        case 500:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            // Both children receive 500 as their parent type, so their own precedence tests
            // compare against this operator.
            syntax1 = evaluateExpression(arg1, 500);
            syntax2 = evaluateExpression(arg2, 500);
            // A node nested under another operator (expnType above zero) is bracketed as a whole,
            // while at the root or inside a call it is not. Both children are bracketed in either
            // case, so a and b under a parent become ((a) && (b)).
            if (expnType > 0) {
                syntax = "((" + syntax1 + ") && (" + syntax2 + "))";
            } else {
                syntax = "(" + syntax1 + ") && (" + syntax2 + ")";
            }
            break;
        case 520:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, 520);
            syntax2 = evaluateExpression(arg2, 520);
            // Uses the same bracketing as the && case, with || joining the children.
            if (expnType > 0) {
                syntax = "((" + syntax1 + ") || (" + syntax2 + "))";
            } else {
                syntax = "(" + syntax1 + ") || (" + syntax2 + ")";
            }
            break;
        case 540:
            syntax1 = evaluateExpression((TreeExpression)
             expression.getHead(), 540);
            // The negation is bracketed only when ExpUtil gives it a lower precedence than the
            // parent's. The child is always inside !(...), and a leading space keeps the ! apart
            // from any text placed before it.
            if (expnType > 0 && ExpUtil.getPrecedence(540) <
             ExpUtil.getPrecedence(expnType)) {
                syntax = "( !(" + syntax1 + "))";
            } else {
                syntax = " !(" + syntax1 + ")";
            }
            break;
        case 620:
        case 680:
        case 920:
        case 1060:
        case 1200:
        case 1340:
            // The aggregate's loop is printed as statements first, and generateAggrFunction
            // returns the name of the Object temporary that holds its result.
            syntax = generateAggrFunction(expression, type);
            // When the aggregate is a plain value inside a larger expression, its Object result is
            // cast, unboxed into a new double temporary, and the temporary's name replaces the
            // text. For a first aggregate with no earlier double temporaries, the cursor is ob1,
            // the result ob2, the line printed is double d1 = ((Double)ob2).doubleValue(); and d1
            // is returned.
            if (expression.getParent() != null &&
             !Constants.isArgObject(expression) &&
             !Constants.isDescribeType(((TreeExpression)
             expression.getParent()).getNodeType())) {
                String temp = getVarSyntax(1, false);
                println(temp + " = ((Double)" + syntax + ").doubleValue();");
                // The bare name is the text after the first space of the declaration, so "double
                // d1" yields d1.
                syntax = temp.substring(temp.indexOf(' ') + 1);
            }
            break;
        case 640:
        case 700:
        case 940:
        case 1080:
        case 1220:
        case 1360:
            // Follows the same scheme as the double aggregates, but the result is cast to Long and
            // unboxed into a long temporary through longValue().
            syntax = generateAggrFunction(expression, type);
            if (expression.getParent() != null &&
             !Constants.isArgObject(expression) &&
             !Constants.isDescribeType(((TreeExpression)
             expression.getParent()).getNodeType())) {
                String temp = getVarSyntax(4, false);
                println(temp + " = ((Long)" + syntax + ").longValue();");
                syntax = temp.substring(temp.indexOf(' ') + 1);
            }
            break;
        case 660:
        case 960:
        case 1100:
        case 1240:
        case 1380:
            // These aggregates are cast to BigDecimal and stored without unboxing, in a
            // java.math.BigDecimal temporary named dec followed by its count, such as dec1.
            syntax = generateAggrFunction(expression, type);
            if (expression.getParent() != null &&
             !Constants.isArgObject(expression) &&
             !Constants.isDescribeType(((TreeExpression)
             expression.getParent()).getNodeType())) {
                String temp = getVarSyntax(3, false);
                println(temp + " = (BigDecimal) " + syntax + ";");
                syntax = temp.substring(temp.indexOf(' ') + 1);
            }
            break;
        case 980:
        case 1120:
        case 1260:
        case 1400:
            // String aggregates are cast to String and stored in a temporary named s followed by
            // its count.
            syntax = generateAggrFunction(expression, type);
            if (expression.getParent() != null &&
             !Constants.isArgObject(expression) &&
             !Constants.isDescribeType(((TreeExpression)
             expression.getParent()).getNodeType())) {
                String temp = getVarSyntax(0, false);
                println(temp + " = (String) " + syntax + ";");
                syntax = temp.substring(temp.indexOf(' ') + 1);
            }
            break;
        case 1000:
        case 1140:
        case 1280:
        case 1420:
            // These aggregates are cast to Time and stored in a java.sql.Time temporary named time
            // followed by its count.
            syntax = generateAggrFunction(expression, type);
            if (expression.getParent() != null &&
             !Constants.isArgObject(expression) &&
             !Constants.isDescribeType(((TreeExpression)
             expression.getParent()).getNodeType())) {
                String temp = getVarSyntax(9, false);
                println(temp + " = (Time) " + syntax + ";");
                syntax = temp.substring(temp.indexOf(' ') + 1);
            }
            break;
        case 1020:
        case 1160:
        case 1300:
        case 1440:
            // These aggregates are cast to Timestamp and stored in a java.sql.Timestamp temporary
            // named ts followed by its count.
            syntax = generateAggrFunction(expression, type);
            if (expression.getParent() != null &&
             !Constants.isArgObject(expression) &&
             !Constants.isDescribeType(((TreeExpression)
             expression.getParent()).getNodeType())) {
                String temp = getVarSyntax(10, false);
                println(temp + " = (Timestamp) " + syntax + ";");
                syntax = temp.substring(temp.indexOf(' ') + 1);
            }
            break;
        case 1040:
        case 1180:
        case 1320:
        case 1460:
            // These aggregates are cast to java.sql.Date and stored in a temporary named date
            // followed by its count.
            syntax = generateAggrFunction(expression, type);
            if (expression.getParent() != null &&
             !Constants.isArgObject(expression) &&
             !Constants.isDescribeType(((TreeExpression)
             expression.getParent()).getNodeType())) {
                String temp = getVarSyntax(11, false);
                println(temp + " = (java.sql.Date) " + syntax + ";");
                syntax = temp.substring(temp.indexOf(' ') + 1);
            }
            break;
        case 1500:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            // The operands' native types are read before recursion so that the locale formatting
            // below can pick a style for each side.
            int type1 = arg1.getNativeExpressionType();
            int type2 = arg2.getNativeExpressionType();
            syntax1 = evaluateExpression(arg1, -1);
            syntax2 = evaluateExpression(arg2, -1);

            // Locale formatting applies only when a GetValueSyntax exists and returns locale text.
            // Otherwise both operands are joined directly with +.
            if (m_getValueSyntax != null &&
             m_getValueSyntax.getLocaleSyntax() != null) {
                // Operands of native types 1, 2 and 3 are boxed as Double by makeDouble and
                // formatted with NUMBERSTYLE. Operands of types 11, 9 and 10 are formatted with
                // the DEFAULT styles, and other types, such as strings, are left unchanged.
                if (type1 == 1 || type1 == 2 || type1 == 3) {
                    syntax1 = makeDouble(arg1, syntax1);
                    syntax1 = "AgFormat.format(" + syntax1
                     + ", null, AgFormat.NUMBERSTYLE, -1, "
                     + m_getValueSyntax.getLocaleSyntax() + ", null)"; 
                } else if (type1 == 11 || type1 == 9 || type1 == 10) {
                    syntax1 = "AgFormat.format(" + syntax1
                     + ", null, AgFormat.DEFAULT, AgFormat.DEFAULT, "
                     + m_getValueSyntax.getLocaleSyntax() + ", null)"; 
                }
                if (type2 == 1 || type2 == 2 || type2 == 3) {
                    syntax2 = makeDouble(arg2, syntax2);
                    syntax2 = "AgFormat.format(" + syntax2
                     + ", null, AgFormat.NUMBERSTYLE, -1, "
                     + m_getValueSyntax.getLocaleSyntax() + ", null)"; 
                } else if (type2 == 11 || type2 == 9 || type2 == 10) {
                    syntax2 = "AgFormat.format(" + syntax2
                     + ", null, AgFormat.DEFAULT, AgFormat.DEFAULT, "
                     + m_getValueSyntax.getLocaleSyntax() + ", null)"; 
                }
            }
            // Each side is bracketed, so a and b become (a) + (b). Because the closing bracket is
            // the char ')', it is appended as a single character to the string.
            syntax = "(" + syntax1 + ") + (" + syntax2 + ')';
            break;
        case 7000:
        case 7020:
        case 7040:
        case 7060:
        case 7080:
        case 7100:
        case 7120:
        case 7160:
        case 7180:
        case 7200:
            // These node types add nothing of their own: the head's text is returned unchanged,
            // rendered as if at the root with no brackets added.
            syntax = evaluateExpression((TreeExpression)expression.getHead(), -1);
            break;
        case 1580:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            arg2 = (TreeExpression)arg1.getNext();
            syntax2 = evaluateExpression(arg2, -1);
            // The second child becomes the end index, so the result is the first n characters.
            // Java's substring throws at run time if n exceeds the string's length.
            syntax = "(" + syntax1 + ").substring(0, " + syntax2 + ")";
            break;
        case 1600:
            syntax1 = evaluateExpression((TreeExpression)
             expression.getHead(), -1);
            // The length is taken with String.length on the bracketed operand.
            syntax = "(" + syntax1 + ").length()";
            break;
        case 1620:
            syntax1 = evaluateExpression((TreeExpression)
             expression.getHead(), -1);
            syntax = "(" + syntax1 + ").toLowerCase()";
            break;
        case 1640:
            syntax1 = evaluateExpression((TreeExpression)
             expression.getHead(), -1);
            // Leading whitespace is removed through AgLeftTrim, whereas the case for 1800 uses
            // String.trim, which strips both ends.
            syntax = "AgLeftTrim.evaluate(" + syntax1 + ")";
            break;
        case 1700:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            arg2 = (TreeExpression)arg1.getNext();
            syntax2 = evaluateExpression(arg2, -1);
            arg3 = (TreeExpression)arg2.getNext();
            syntax3 = evaluateExpression(arg3, -1);
            // The three children are passed in order to StringMisc.replaceString as source,
            // pattern and replacement.
            syntax = "StringMisc.replaceString(" + syntax1 + ", " + syntax2 + ", " + syntax3 + ")";
            break;
        case 1720:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            arg2 = (TreeExpression)arg1.getNext();
            syntax2 = evaluateExpression(arg2, -1);
            // The first operand's text appears twice, as the receiver and inside the length, so it
            // is evaluated twice at run time. For a value "abcd" and n equal to 1, the start index
            // is 3 and the result is "d".
            syntax = "(" + syntax1 + ").substring((" + syntax1 + ").length() - " + syntax2 + ")";
            break;
        case 1780:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            arg2 = (TreeExpression)arg1.getNext();
            syntax2 = evaluateExpression(arg2, -1);
            arg3 = (TreeExpression)arg2.getNext();
            // The end index is optional; without a third child the one-argument substring(start)
            // form is emitted.
            if (arg3 != null) {
                syntax3 = evaluateExpression(arg3, -1);
                syntax = "(" + syntax1 + ").substring(" + syntax2 + ", " + syntax3 + ")";
            } else {
                syntax = "(" + syntax1 + ").substring(" + syntax2 + ")";
            }
            break;
        case 1800:
            syntax1 = evaluateExpression((TreeExpression)expression.getHead(), -1);
            syntax = "(" + syntax1 + ").trim()";
            break;
        case 1820:
            syntax1 = evaluateExpression((TreeExpression)expression.getHead(), -1);
            syntax = "(" + syntax1 + ").toUpperCase()";
            break;
        case 1860:
        case 1880:
        case 6280:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            arg2 = (TreeExpression)arg1.getNext();
            syntax2 = evaluateExpression(arg2, -1);
            arg3 = (TreeExpression)arg2.getNext();
            if (arg3 != null) {
                syntax3 = evaluateExpression(arg3, -1);
                // One case body serves three node types. The type picks indexOf, lastIndexOf or
                // startsWith, and a third child, when present, becomes the second method argument.
                if (type == 1860) {
                    syntax = "(" + syntax1 + ").indexOf(" + syntax2 + ", " + syntax3 + ")";
                } else if (type == 1880) {
                    syntax = "(" + syntax1 + ").lastIndexOf(" + syntax2 + ", " + syntax3 + ")";
                } else {
                    syntax = "(" + syntax1 + ").startsWith(" + syntax2 + ", " + syntax3 + ")";
                }
            } else {
                if (type == 1860) {
                    syntax = "(" + syntax1 + ").indexOf(" + syntax2 + ")";
                } else if (type == 1880) {
                    syntax = "(" + syntax1 + ").lastIndexOf(" + syntax2 + ")";
                } else {
                    syntax = "(" + syntax1 + ").startsWith(" + syntax2 + ")";
                }
            }
            break;
        case 1900:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            // Math functions take double arguments, so makeDoubleFromDecimal appends
            // .doubleValue() to names of native type 3 and to the decimal aggregate node types.
            // Other operands are used as they are.
            syntax1 = makeDoubleFromDecimal(arg1, syntax1);
            syntax = "Math.ceil(" + syntax1 + ")";
            break;
        case 1920:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            syntax1 = makeDoubleFromDecimal(arg1, syntax1);
            syntax = "Math.cos(" + syntax1 + ")";
            break;
        case 1940:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            syntax1 = makeDoubleFromDecimal(arg1, syntax1);
            syntax = "Math.acos(" + syntax1 + ")";
            break;
        case 1960:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            syntax1 = makeDoubleFromDecimal(arg1, syntax1);
            syntax = "Math.asin(" + syntax1 + ")";
            break;
        case 1980:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            syntax1 = makeDoubleFromDecimal(arg1, syntax1);
            syntax = "Math.atan(" + syntax1 + ")";
            break;
        case 2000:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, -1);
            syntax1 = makeDoubleFromDecimal(arg1, syntax1);
            syntax2 = evaluateExpression(arg2, -1);
            syntax2 = makeDoubleFromDecimal(arg2, syntax2);
            syntax = "Math.atan2(" + syntax1 + ", " + syntax2 + ")";
            break;
        case 2020:
        case 2140:
        case 2400:
        case 2760:
        case 2880:
            String output;
            // The node type selects the AgParse target constant. 2020 matches none of the tests
            // below and falls to TYPE_DOUBLE.
            if (type == 2760) {
                output = "AgParse.TYPE_TIME";
            } else if (type == 2880) {
                output = "AgParse.TYPE_TIMESTAMP";
            } else if (type == 2400) {
                output = "AgParse.TYPE_DATE";
            } else if (type == 2140) {
                output = "AgParse.TYPE_LONG";
            } else {
                output = "AgParse.TYPE_DOUBLE";
            }
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            arg2 = (TreeExpression)arg1.getNext();
            syntax2 = evaluateExpression(arg2, -1);
            arg3 = (TreeExpression)arg2.getNext();
            // The emitted call takes two, three, four or eight operands. Once a fifth child
            // exists, children six to eight are read without null checks, so they must all be
            // present.
            if (arg3 != null) {
                syntax3 = evaluateExpression(arg3, -1);
                TreeExpression arg4 = (TreeExpression)arg3.getNext();
                if (arg4 != null) {
                    String syntax4 = evaluateExpression(arg4, -1);
                    TreeExpression arg5 = (TreeExpression)arg4.getNext();
                    if (arg5 != null) {
                        String syntax5 = evaluateExpression(arg5, -1);
                        TreeExpression arg6 = (TreeExpression)arg5.getNext();
                        String syntax6 = evaluateExpression(arg6, -1);
                        TreeExpression arg7 = (TreeExpression)arg6.getNext();
                        String syntax7 = evaluateExpression(arg7, -1);
                        TreeExpression arg8 = (TreeExpression)arg7.getNext();
                        String syntax8 = evaluateExpression(arg8, -1);
                        syntax = "AgParse.parse(" + output + ", " + syntax1
                        + ", " + syntax2 + ", " + syntax3 +
                        ", " + syntax4 + ", " + syntax5 + ", " +
                        syntax6 + ", " + syntax7 + ", " + syntax8 + ")";
                    } else {
                        syntax = "AgParse.parse(" + output + ", " +
                        syntax1 + ", " + syntax2 + ", " + syntax3 +
                        ", " + syntax4 + ")";
                    }
                } else {
                    syntax = "AgParse.parse(" + output + ", " + syntax1
                    + ", " + syntax2 + ", " + syntax3 + ")";
                }
            } else {
                syntax = "AgParse.parse(" + output + ", " + syntax1
                + ", " + syntax2 + ")";
            }
            // As for names, an argument value is cast to its boxed class and unboxed.
            if (expression.getParent() != null &&
             !Constants.isDescribeType(((TreeExpression)
             expression.getParent()).getNodeType()) &&
             Constants.isArgValue(expression)) {
                String val = getVal(nativeType, 0);
                if (!val.equals("")) {
                    // For a parse result of native type 4 used as an argument, this gives ((Long)
                    // AgParse.parse(...)).longValue().
                    syntax = "((" + getValType(nativeType, 0) + ") " + syntax + ")." + val;
                }
            }
            break;
        case 2040:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            syntax1 = makeDoubleFromDecimal(arg1, syntax1);
            syntax = "Math.exp(" + syntax1 + ")";
            break;
        case 2060:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            // Unlike the other math functions, both children receive 2060 as their parent type, so
            // operator children are bracketed by precedence inside Math.pow.
            syntax1 = evaluateExpression(arg1, type);
            syntax1 = makeDoubleFromDecimal(arg1, syntax1);
            syntax2 = evaluateExpression(arg2, type);
            syntax2 = makeDoubleFromDecimal(arg2, syntax2);
            // The call is bracketed only when its precedence is lower than the parent's, which
            // keeps the emitted text readable in the common case.
            if (expnType > 0 && ExpUtil.getPrecedence(2060) <
             ExpUtil.getPrecedence(expnType)) {
                syntax = "(Math.pow(" + syntax1 + ", " + syntax2 + "))";
            } else {
                syntax = "Math.pow(" + syntax1 + ", " + syntax2 + ")";
            }
            break;
        case 2080:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            syntax1 = makeDoubleFromDecimal(arg1, syntax1);
            // The factorial is computed into a fresh double temporary by a printed statement, and
            // the temporary's name is returned instead of an inline call. With no earlier double
            // temporaries this prints double d1 = AgFactorial.evaluate(x); and returns d1.
            String temp = getVarSyntax(1, false);
            println(temp + " = " + "AgFactorial.evaluate(" + syntax1 + ");");
            syntax = temp.substring(temp.indexOf(' ') + 1);
            break;
        case 2100:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            syntax1 = makeDoubleFromDecimal(arg1, syntax1);
            syntax = "Math.floor(" + syntax1 + ")";
            break;
        case 2120:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            syntax1 = makeDoubleFromDecimal(arg1, syntax1);
            syntax = "Math.log(" + syntax1 + ")";
            break;
        case 2180:
            // Pi and random take no children and map straight to Math members.
            syntax = "Math.PI";
            break;
        case 2200:
            syntax = "Math.random()";
            break;
        case 2220:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            syntax1 = makeDoubleFromDecimal(arg1, syntax1);
            // Math.round on a double returns a long in the generated code, so the node's value is
            // a long rather than a double.
            syntax = "Math.round(" + syntax1 + ")";
            break;
        case 2240:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            syntax1 = makeDoubleFromDecimal(arg1, syntax1);
            // The operand text appears in both comparisons, giving -1, 0 or 1. For a value of -2.5
            // the first test holds and the result is -1; for 0 both tests fail and the result is
            // 0.
            syntax = syntax1 + " < 0 ? -1 : (" + syntax1 + " > 0 ? "
            + "1 : 0)";
            break;
        case 2260:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            syntax1 = makeDoubleFromDecimal(arg1, syntax1);
            syntax = "Math.sin(" + syntax1 + ")";
            break;
        case 2280:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            syntax1 = makeDoubleFromDecimal(arg1, syntax1);
            syntax = "Math.sqrt(" + syntax1 + ")";
            break;
        case 2300:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            syntax1 = makeDoubleFromDecimal(arg1, syntax1);
            syntax = "Math.tan(" + syntax1 + ")";
            break;
        case 2340:
        case 2360:
        case 2580:
        case 2780:
        case 2860:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, -1);

            // Wraps the argument in the object type that is formatted.
            if (type == 2580 || type == 2780 || type == 2860) {
                syntax1 = makeDateTimeString(arg1, syntax1);
            } else if (type == 2360) {
                syntax1 = makeLong(arg1, syntax1);
            } else {
                syntax1 = makeDouble(arg1, syntax1);
            }

            syntax2 = evaluateExpression(arg2, -1);
            arg3 = (TreeExpression)arg2.getNext();
            // The argument count follows the same two, three, four or eight pattern as the parse
            // case, with children six to eight required once a fifth child exists.
            if (arg3 != null) {
                syntax3 = evaluateExpression(arg3, -1);
                TreeExpression arg4 = (TreeExpression)arg3.getNext();
                if (arg4 != null) {
                    String syntax4 = evaluateExpression(arg4, -1);
                    TreeExpression arg5 = (TreeExpression)arg4.getNext();
                    if (arg5 != null) {
                        String syntax5 = evaluateExpression(arg5, -1);
                        TreeExpression arg6 = (TreeExpression)arg5.getNext();
                        String syntax6 = evaluateExpression(arg6, -1);
                        TreeExpression arg7 = (TreeExpression)arg6.getNext();
                        String syntax7 = evaluateExpression(arg7, -1);
                        TreeExpression arg8 = (TreeExpression)arg7.getNext();
                        String syntax8 = evaluateExpression(arg8, -1);
                        syntax = "AgFormat.format(" + syntax1 + ", " +
                        syntax2 + ", " + syntax3 + ", " + syntax4 + ", " +
                        syntax5 + ", " + syntax6 + ", " + syntax7 + ", " +
                        syntax8 + ")";
                    } else {
                        syntax = "AgFormat.format(" + syntax1 + ", " + 
                        syntax2 + ", " + syntax3 + ", " + syntax4 + ")";
                    }
                } else {
                    syntax = "AgFormat.format(" + syntax1 + ", " + 
                    syntax2 + ", " + syntax3 + ")";
                }
            } else {
                syntax = "AgFormat.format(" + syntax1 + ", "
                + syntax2 + ")";
            }
            // As with parse results, a result used as an argument value is cast to the boxed class
            // for its native type and then unboxed.
            if (expression.getParent() != null && !Constants.isDescribeType(((
             TreeExpression)expression.getParent()).getNodeType()) &&
             Constants.isArgValue(expression)) {
                String val = getVal(nativeType, 0);
                if (!val.equals("")) {
                    String valTy = getValType(nativeType, 0);
                    syntax = "((" + valTy + ") " + syntax + ")." + val;
                }
            }
            break;
        case 2420:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            syntax1 = makeDateTimeString(arg1, syntax1);
            // The java.util.Date accessors are used on the wrapped value. getDay returns the day
            // of the week, with 0 for Sunday, while getDate in the next case returns the day of
            // the month.
            syntax = "(" + syntax1 + ").getDay()";
            break;
        case 2440:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            syntax1 = makeDateTimeString(arg1, syntax1);
            syntax = "(" + syntax1 + ").getDate()";
            break;
        case 2500:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            syntax1 = makeDateTimeString(arg1, syntax1);
            // getMonth counts from zero, so 1 is added. For a March value getMonth returns 2 and
            // the emitted text yields 3.
            syntax = "((" + syntax1 + ").getMonth() + 1)";
            break;
        case 2540:
            // Today, now and time of day take no children and map straight to no-argument calls.
            syntax = "AgToday.evaluate()";
            break;
        case 2560:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            syntax1 = makeDateTimeString(arg1, syntax1);
            // getYear returns the year minus 1900, so 1900 is added back to restore the full year.
            syntax = "((" + syntax1 + ").getYear() + 1900)";
            break;
        case 2640:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            syntax1 = makeDateTimeString(arg1, syntax1);
            syntax = "(" + syntax1 + ").getHours()";
            break;
        case 2660:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            syntax1 = makeDateTimeString(arg1, syntax1);
            syntax = "(" + syntax1 + ").getMinutes()";
            break;
        case 2680:
            syntax = "AgNow.evaluate()";
            break;
        case 2720:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            syntax1 = makeDateTimeString(arg1, syntax1);
            syntax = "(" + syntax1 + ").getSeconds()";
            break;
        case 2800:
            syntax = "AgTimeOfDay.evaluate()";
            break;
        case 3000:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            syntax1 = makeDateTimeString(arg1, syntax1);
            // The nanosecond part is read with getNanos on the wrapped value.
            syntax = "(" + syntax1 + ").getNanos()";
            break;
        case 3060:
        case 3100:
        case 3120:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            // These three types share Math.abs on the operand as it is; the next case uses the
            // BigDecimal abs method instead.
            syntax = "Math.abs(" + syntax1 + ")";
            break;
        case 3140:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            syntax = "(" + syntax1 + ").abs()";
            break;
        case 4000:
        case 4240:
        case 4360:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            // Both children receive this type as parent, so nested operators are bracketed by
            // precedence. Only type 4000 converts decimal names to double first; 4240 and 4360 use
            // the operands as they are.
            syntax1 = evaluateExpression(arg1, 4000);
            syntax2 = evaluateExpression(arg2, 4000);
            if (type == 4000) {
                syntax1 = makeDoubleFromDecimal(arg1, syntax1);
                syntax2 = makeDoubleFromDecimal(arg2, syntax2);
            }
            if (expnType > 0 && ExpUtil.getPrecedence(4000) <
             ExpUtil.getPrecedence(expnType)) {
                // The comparison is bracketed only when the parent binds tighter. At the root a
                // and b give a < b.
                syntax = "(" + syntax1 + " < " + syntax2 + ")";
            } else {
                syntax = syntax1 + " < " + syntax2;
            }
            break;
        case 4020:
        case 4260:
        case 4380:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, 4020);
            syntax2 = evaluateExpression(arg2, 4020);
            if (type == 4020) {
                syntax1 = makeDoubleFromDecimal(arg1, syntax1);
                syntax2 = makeDoubleFromDecimal(arg2, syntax2);
            }
            if (expnType > 0 && ExpUtil.getPrecedence(4020) <
             ExpUtil.getPrecedence(expnType)) {
                syntax = "(" + syntax1 + " <= " + syntax2 + ")";
            } else {
                syntax = syntax1 + " <= " + syntax2;
            }
            break;
        case 4040:
        case 4280:
        case 4400:
        case 4960:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, 4060);
            syntax2 = evaluateExpression(arg2, 4060);
            // This case emits != between the operands; only type 4040 converts decimal names to
            // double first.
            if (type == 4040) {
                syntax1 = makeDoubleFromDecimal(arg1, syntax1);
                syntax2 = makeDoubleFromDecimal(arg2, syntax2);
            }
            if (expnType > 0 && ExpUtil.getPrecedence(4060) <
             ExpUtil.getPrecedence(expnType)) {
                syntax = "(" + syntax1 + " != " + syntax2 + ")";
            } else {
                syntax = syntax1 + " != " + syntax2;
            }
            break;
        case 4060:
        case 4300:
        case 4420:
        case 4980:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, 4060);
            syntax2 = evaluateExpression(arg2, 4060);
            // This case emits == between the operands; only type 4060 converts decimal names to
            // double first.
            if (type == 4060) {
                syntax1 = makeDoubleFromDecimal(arg1, syntax1);
                syntax2 = makeDoubleFromDecimal(arg2, syntax2);
            }
            if (expnType > 0 && ExpUtil.getPrecedence(4060) <
             ExpUtil.getPrecedence(expnType)) {
                syntax = "(" + syntax1 + " == " + syntax2 + ")";
            } else {
                syntax = syntax1 + " == " + syntax2;
            }
            break;
        case 4080:
        case 4320:
        case 4440:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, 4080);
            syntax2 = evaluateExpression(arg2, 4080);
            // This case emits > between the operands; only type 4080 converts decimal names to
            // double first.
            if (type == 4080) {
                syntax1 = makeDoubleFromDecimal(arg1, syntax1);
                syntax2 = makeDoubleFromDecimal(arg2, syntax2);
            }
            if (expnType > 0 && ExpUtil.getPrecedence(4080) <
             ExpUtil.getPrecedence(expnType)) {
                syntax = "(" + syntax1 + " > " + syntax2 + ")";
            } else {
                syntax = syntax1 + " > " + syntax2;
            }
            break;
        case 4100:
        case 4340:
        case 4460:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, 4100);
            syntax2 = evaluateExpression(arg2, 4100);
            // This case emits >= between the operands; only type 4100 converts decimal names to
            // double first.
            if (type == 4100) {
                syntax1 = makeDoubleFromDecimal(arg1, syntax1);
                syntax2 = makeDoubleFromDecimal(arg2, syntax2);
            }
            if (expnType > 0 && ExpUtil.getPrecedence(4100)
             < ExpUtil.getPrecedence(expnType)) {
                syntax = "(" + syntax1 + " >= " + syntax2 + ")";
            } else {
                syntax = syntax1 + " >= " + syntax2;
            }
            break;
        case 4120:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, 4000);
            syntax2 = evaluateExpression(arg2, 4000);
            // Both operands are made into BigDecimal, so constants and plain names become new
            // BigDecimal(...), and the order is tested through compareTo against zero. For a and b
            // this gives (a).compareTo(b) < 0.
            syntax1 = makeDecimal(arg1, syntax1);
            syntax2 = makeDecimal(arg2, syntax2);
            if (expnType > 0 && ExpUtil.getPrecedence(4060) <
             ExpUtil.getPrecedence(expnType)) {
                syntax = "((" + syntax1 + ").compareTo(" + syntax2 + ") < 0)";
            } else {
                syntax = "(" + syntax1 + ").compareTo(" + syntax2 + ") < 0";
            }
            break;
        case 4140:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, 4060);
            syntax2 = evaluateExpression(arg2, 4060);
            // Follows the same BigDecimal compareTo scheme, testing the result with <= 0.
            syntax1 = makeDecimal(arg1, syntax1);
            syntax2 = makeDecimal(arg2, syntax2);
            if (expnType > 0 && ExpUtil.getPrecedence(4060) <
             ExpUtil.getPrecedence(expnType)) {
                syntax = "((" + syntax1 + ").compareTo(" +
                 syntax2 + ") <= 0)";
            } else {
                syntax = "(" + syntax1 + ").compareTo(" +
                 syntax2 + ") <= 0";
            }
            break;
        case 4160:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, 4060);
            syntax2 = evaluateExpression(arg2, 4060);
            // Follows the same BigDecimal compareTo scheme, testing the result with != 0.
            syntax1 = makeDecimal(arg1, syntax1);
            syntax2 = makeDecimal(arg2, syntax2);
            if (expnType > 0 && ExpUtil.getPrecedence(4060) <
             ExpUtil.getPrecedence(expnType)) {
                syntax = "((" + syntax1 + ").compareTo(" +
                 syntax2 + ") != 0)";
            } else {
                syntax = "(" + syntax1 + ").compareTo(" +
                 syntax2 + ") != 0";
            }
            break;
        case 4180:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, 4060);
            syntax2 = evaluateExpression(arg2, 4060);
            // Follows the same BigDecimal compareTo scheme, testing the result with == 0.
            syntax1 = makeDecimal(arg1, syntax1);
            syntax2 = makeDecimal(arg2, syntax2);
            if (expnType > 0 && ExpUtil.getPrecedence(4060) <
             ExpUtil.getPrecedence(expnType)) {
                syntax = "((" + syntax1 + ").compareTo(" +
                 syntax2 + ") == 0)";
            } else {
                syntax = "(" + syntax1 + ").compareTo(" +
                 syntax2 + ") == 0";
            }
            break;
        case 4200:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, 4060);
            syntax2 = evaluateExpression(arg2, 4060);
            // Follows the same BigDecimal compareTo scheme, testing the result with > 0.
            syntax1 = makeDecimal(arg1, syntax1);
            syntax2 = makeDecimal(arg2, syntax2);
            if (expnType > 0 && ExpUtil.getPrecedence(4060) <
             ExpUtil.getPrecedence(expnType)) {
                syntax = "((" + syntax1 + ").compareTo(" +
                 syntax2 + ") > 0)";
            } else {
                syntax = "(" + syntax1 + ").compareTo(" +
                 syntax2 + ") > 0";
            }
            break;
        case 4220:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, 4060);
            syntax2 = evaluateExpression(arg2, 4060);
            // Follows the same BigDecimal compareTo scheme, testing the result with >= 0.
            syntax1 = makeDecimal(arg1, syntax1);
            syntax2 = makeDecimal(arg2, syntax2);
            if (expnType > 0 && ExpUtil.getPrecedence(4060) <
             ExpUtil.getPrecedence(expnType)) {
                syntax = "((" + syntax1 + ").compareTo(" +
                 syntax2 + ") >= 0)";
            } else {
                syntax = "(" + syntax1 + ").compareTo(" +
                 syntax2 + ") >= 0";
            }
            break;
        case 4480:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, 4000);
            syntax2 = evaluateExpression(arg2, 4000);
            if (expnType > 0 && ExpUtil.getPrecedence(4060) <
             ExpUtil.getPrecedence(expnType)) {
                // The operands are passed unconverted to AgCompare.evaluate, and its int result is
                // compared with zero in the same way as a compareTo result.
                syntax = "(AgCompare.evaluate(" + syntax1 + ", " + syntax2 + ") < 0)";
            } else {
                syntax = "AgCompare.evaluate(" + syntax1 + ", " + syntax2 + ") < 0";
            }
            break;
        case 4500:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, 4060);
            syntax2 = evaluateExpression(arg2, 4060);
            if (expnType > 0 && ExpUtil.getPrecedence(4060) < ExpUtil.getPrecedence(expnType)) {
                syntax = "(AgCompare.evaluate(" + syntax1 + ", " + syntax2 + ") <= 0)";
            } else {
                syntax = "AgCompare.evaluate(" + syntax1 + ", " + syntax2 + ") <= 0";
            }
            break;
        case 4540:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, 4060);
            syntax2 = evaluateExpression(arg2, 4060);
            if (expnType > 0 && ExpUtil.getPrecedence(4060) < ExpUtil.getPrecedence(expnType)) {
                // Equality of these operands uses the equals method on the bracketed first
                // operand.
                syntax = "((" + syntax1 + ").equals(" + syntax2 + "))";
            } else {
                syntax = "(" + syntax1 + ").equals(" + syntax2 + ")";
            }
            break;
        case 4520:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, 4060);
            syntax2 = evaluateExpression(arg2, 4060);
            if (expnType > 0 && ExpUtil.getPrecedence(4060) < ExpUtil.getPrecedence(expnType)) {
                // The ! applies to the whole equals call, because a method call binds tighter than
                // the prefix operator.
                syntax = "(!(" + syntax1 + ").equals(" + syntax2 + "))";
            } else {
                syntax = "!(" + syntax1 + ").equals(" + syntax2 + ")";
            }
            break;
        case 4560:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, 4060);
            syntax2 = evaluateExpression(arg2, 4060);
            if (expnType > 0 && ExpUtil.getPrecedence(4060) <
             ExpUtil.getPrecedence(expnType)) {
                syntax = "(AgCompare.evaluate(" + syntax1 + ", " + syntax2 + ") > 0)";
            } else {
                syntax = "AgCompare.evaluate(" + syntax1 + ", " + syntax2 + ") > 0";
            }
            break;
        case 4580:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, 4060);
            syntax2 = evaluateExpression(arg2, 4060);
            if (expnType > 0 && ExpUtil.getPrecedence(4060) <
             ExpUtil.getPrecedence(expnType)) {
                syntax = "(AgCompare.evaluate(" + syntax1 + ", " + syntax2 + ") >= 0)";
            } else {
                syntax = "AgCompare.evaluate(" + syntax1 + ", " + syntax2 + ") >= 0";
            }
            break;
        case 4600:
        case 4720:
        case 4840:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, 4060);
            syntax2 = evaluateExpression(arg2, 4060);
            // Both operands are made into date, time or timestamp objects according to their
            // native types, and order is tested with before, after and equals; for this case
            // less-than is written as before.
            syntax1 = makeDateTimeString(arg1, syntax1);
            syntax2 = makeDateTimeString(arg2, syntax2);
            if (expnType > 0 && ExpUtil.getPrecedence(4060)
                    < ExpUtil.getPrecedence(expnType)) {
                syntax = "((" + syntax1 + ").before(" + syntax2 + "))";
            } else {
                syntax = "(" + syntax1 + ").before(" + syntax2 + ")";
            }
            break;
        case 4620:
        case 4740:
        case 4860:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, 4060);
            syntax2 = evaluateExpression(arg2, 4060);
            syntax1 = makeDateTimeString(arg1, syntax1);
            syntax2 = makeDateTimeString(arg2, syntax2);
            if (expnType > 0 && ExpUtil.getPrecedence(4060)
                    < ExpUtil.getPrecedence(expnType)) {
                // Less-or-equal is written as before || equals, and when bracketed the whole
                // disjunction is enclosed.
                syntax = "((" + syntax1 + ").before(" + syntax2 + ")" + " || ("
                        + syntax1 + ").equals(" + syntax2 + "))";
            } else {
                syntax = "(" + syntax1 + ").before(" + syntax2 + ")" + " || ("
                        + syntax1 + ").equals(" + syntax2 + ")";
            }
            break;
        case 4640:
        case 4760:
        case 4880:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, 4060);
            syntax2 = evaluateExpression(arg2, 4060);
            syntax1 = makeDateTimeString(arg1, syntax1);
            syntax2 = makeDateTimeString(arg2, syntax2);
            if (expnType > 0 && ExpUtil.getPrecedence(4060)
                    < ExpUtil.getPrecedence(expnType)) {
                // Not-equal is written as before || after, which holds whenever the two values are
                // not equal in time.
                syntax = "((" + syntax1 + ").before(" + syntax2 + ")" + " || ("
                        + syntax1 + ").after(" + syntax2 + "))";
            } else {
                syntax = "(" + syntax1 + ").before(" + syntax2 + ")" + " || ("
                        + syntax1 + ").after(" + syntax2 + ")";
            }
            break;
        case 4660:
        case 4780:
        case 4900:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, 4060);
            syntax2 = evaluateExpression(arg2, 4060);
            syntax1 = makeDateTimeString(arg1, syntax1);
            syntax2 = makeDateTimeString(arg2, syntax2);
            if (expnType > 0 && ExpUtil.getPrecedence(4060)
                    < ExpUtil.getPrecedence(expnType)) {
                // Equality of the date, time or timestamp objects uses equals.
                syntax = "((" + syntax1 + ").equals(" + syntax2 + "))";
            } else {
                syntax = "(" + syntax1 + ").equals(" + syntax2 + ")";
            }
            break;
        case 4680:
        case 4800:
        case 4920:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, 4060);
            syntax2 = evaluateExpression(arg2, 4060);
            syntax1 = makeDateTimeString(arg1, syntax1);
            syntax2 = makeDateTimeString(arg2, syntax2);
            if (expnType > 0 && ExpUtil.getPrecedence(4060)
                    < ExpUtil.getPrecedence(expnType)) {
                // Greater-than is written as after.
                syntax = "((" + syntax1 + ").after(" + syntax2 + "))";
            } else {
                syntax = "(" + syntax1 + ").after(" + syntax2 + ")";
            }
            break;
        case 4700:
        case 4820:
        case 4940:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, 4060);
            syntax2 = evaluateExpression(arg2, 4060);
            syntax1 = makeDateTimeString(arg1, syntax1);
            syntax2 = makeDateTimeString(arg2, syntax2);
            if (expnType > 0 && ExpUtil.getPrecedence(4060)
                    < ExpUtil.getPrecedence(expnType)) {
                // Greater-or-equal is written as after || equals, enclosed as a whole when
                // bracketed.
                syntax = "((" + syntax1 + ").after(" + syntax2 + ")"
                        + " || (" + syntax1 + ").equals(" + syntax2 + "))";
            } else {
                syntax = "(" + syntax1 + ").after(" + syntax2 + ")"
                + " || (" + syntax1 + ").equals(" + syntax2 + ")";
            }
            break;
        case 5020:
        case 5040:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();

            syntax1 = evaluateExpression(arg1, 4060);
            syntax2 = evaluateExpression(arg2, 4060);

            if (expnType > 0 && ExpUtil.getPrecedence(4060)
                    < ExpUtil.getPrecedence(expnType)) {
                syntax = "((" + syntax1 + ").UUID.equals(" + syntax2 + "))";
            } else {
                syntax = "(" + syntax1 + ").UUID.equals(" + syntax2 + ")";
            }
            break;
        case 5060:
        case 5100:
        case 5140:
        case 5160:
        case 5180:
        case 5190:
        case 5200:
        case 5220:
        case 5240:
            // In-list node types print their statements through generateInList, which returns the
            // name of a boolean temporary.
            syntax = generateInList(expression, type);
            break;
        case 5500:
            // The group-membership list prints its statements through generateUserInList, which
            // also returns a boolean temporary's name.
            syntax = generateUserInList(expression);
            break;
        case 5520:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            // Both children receive 5520 as their parent type before being passed to AgLike.
            syntax1 = evaluateExpression(arg1, 5520);
            syntax2 = evaluateExpression(arg2, 5520);
            arg3 = (TreeExpression)arg2.getNext();
            // Without a third child the escape text is set to the empty literal, which selects the
            // two-argument AgLike call below.
            if (arg3 == null) {
                syntax3 = "\"\"";
            } else {
                syntax3 = evaluateExpression(arg3, 5520);
            }

            if (!syntax3.equals("\"\"")) {
                // A non-empty escape operand arrives as a quoted literal, so index 1 is the first
                // character inside the quotes; that character, with its escape if any, is passed
                // to AgLike as a char literal. For example, "\"#\"" yields '#'.
                String c = syntax3.substring(1, syntax3.charAt(1) == '\\' ? 3 : 2);
                syntax = "AgLike.evaluate(" + syntax1 + ", " + syntax2 + ", '"
                        + c + "')";
            } else {
                syntax = "AgLike.evaluate(" + syntax1 + ", " + syntax2 + ")";
            }
            break;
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
            arg1 = (TreeExpression)expression.getHead();

            arg2 = (TreeExpression)arg1.getNext();
            arg3 = (TreeExpression)arg2.getNext();
            // The condition is bracketed when it is an operator node, and a result temporary of
            // the node's native type is declared, with its semicolon, before the if. For native
            // type 1 the first such node prints double d1; and then if (cond).
            syntax1 = braceArg(arg1, evaluateExpression(arg1, 5540));
            syntax2 = getVarSyntax(nativeType, true);
            println(syntax2);
            println("if (" + syntax1 + ")");
            // Stripping the declared type leaves d1; and the next step removes the semicolon to
            // get the bare name that both branches assign.
            syntax2 = syntax2.substring(syntax2.indexOf(' ') + 1);

            // Remove the ; at the end of syntax2.
            syntax1 = syntax2.substring(0, syntax2.indexOf(';'));

            // Each branch is evaluated only after its block is opened, so any statements printed
            // by the branch's own sub-expressions land inside that branch and run only when it is
            // taken.
            beginBlock();
            syntax3 = evaluateExpression(arg2, 5540);
            // Branch values are converted to the temporary's type: BigDecimal for 5600 and date or
            // time objects for 5660, 5680 and 5700. For 5620, a child that is a date, time or
            // timestamp constant node is put in quotes so its toString text becomes a string
            // literal.
            if (type == 5600) {
                syntax3 = makeDecimal(arg2, syntax3);
            } else if (type == 5660 || type == 5680 || type == 5700) {
                syntax3 = makeDateTimeString(arg2, syntax3);
            } else if ((type == 5620) &&
             (arg2.getNodeType() == 480 || arg2.getNodeType() == 440 ||
             arg2.getNodeType() == 460)) {
                syntax3 = '"' + syntax3 + '"';
            }
            println(syntax1 + " = " + syntax3 + ';');
            endBlock();
            println("else");
            beginBlock();
            syntax3 = evaluateExpression(arg3, 5540);
            if (type == 5600) {
                syntax3 = makeDecimal(arg3, syntax3);
            } else if (type == 5660 || type == 5680 || type == 5700) {
                syntax3 = makeDateTimeString(arg3, syntax3);
            } else if ((type == 5620) &&
             (arg3.getNodeType() == 480 || arg3.getNodeType() == 440 ||
             arg3.getNodeType() == 460)) {
                syntax3 = '"' + syntax3 + '"';
            }
            println(syntax1 + " = " + syntax3 + ';');
            endBlock();
            // The node's value is the temporary's name, which holds whichever branch value was
            // assigned.
            syntax = syntax1;
            break; 
        case 5730:
            syntax1 = evaluateExpression((TreeExpression)expression.getHead(), -1);
            // A UUID is built from the child's text, or in the next case generated with no
            // argument.
            syntax = "UUID.generateUUIDFromString(" + syntax1 + ")";
            break;
        case 5740:
            syntax = "UUID.generate()";
            break;
        case 6240:
            arg1 = (TreeExpression)expression.getHead();
            // The null test reads the name's value straight from GetValueSyntax without unboxing,
            // so it compares the boxed value. The head must be a name node, since it is cast to
            // ExprName.
            syntax1 = m_getValueSyntax.getValueSyntax(
             ((ExprName) arg1).getName(), ((ExprName) arg1).getColid(),
             getValType(arg1.getNativeExpressionType(),
             ((ExprName) arg1).getFlags()), m_ob);
            // The ternary gives the same boolean as the == test itself.
            syntax = "(" + syntax1 + " == null ? true : false)";
            break;
        case 6270:
        case 6290:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            arg2 = (TreeExpression)arg1.getNext();
            syntax2 = evaluateExpression(arg2, -1);
            if (type == 6290) {
                // 6290 emits endsWith and 6270 emits equalsIgnoreCase, both called on the
                // bracketed first operand.
                syntax = "(" + syntax1 + ").endsWith(" + syntax2 + ")";
            } else {   
                syntax = "(" + syntax1 + ").equalsIgnoreCase(" + syntax2 + ")";
            }
            break;
        case 6500:
        case 6620:
        case 6640:
            // The minus is prefixed, and an operator child is bracketed so that the whole child
            // is negated.
            arg1 = (TreeExpression)expression.getHead();
            syntax = "-" + braceArg(arg1, evaluateExpression(arg1, -1));
            break;
        case 6520:
        case 6680:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            // Both children receive 6520 as parent, and only 6520 converts decimal names to
            // double. Each operand that is an operator node is bracketed by braceArg, so a + b
            // times c gives (a + b) * c.
            syntax1 = evaluateExpression(arg1, 6520);
            syntax2 = evaluateExpression(arg2, 6520);
            if (type == 6520) {
                syntax1 = makeDoubleFromDecimal(arg1, syntax1);
                syntax2 = makeDoubleFromDecimal(arg2, syntax2);
            }
            syntax1 = braceArg(arg1, syntax1);
            syntax2 = braceArg(arg2, syntax2);
            if (expnType > 0 && ExpUtil.getPrecedence(6520)
             < ExpUtil.getPrecedence(expnType)) {
                syntax = "(" + syntax1 + " * " + syntax2 + ")";
            } else {
                syntax = syntax1 + " * " + syntax2;
            }
            break;
        case 6540:
        case 6720:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            // Uses the same scheme as the product, with +; only 6540 converts decimal names to
            // double.
            syntax1 = evaluateExpression(arg1, 6540);
            syntax2 = evaluateExpression(arg2, 6540);
            if (type == 6540) {
                syntax1 = makeDoubleFromDecimal(arg1, syntax1);
                syntax2 = makeDoubleFromDecimal(arg2, syntax2);
            }
            syntax1 = braceArg(arg1, syntax1);
            syntax2 = braceArg(arg2, syntax2);
            if (expnType > 0 && ExpUtil.getPrecedence(6540) <
             ExpUtil.getPrecedence(expnType)) {
                syntax = "(" + syntax1 + " + " + syntax2 + ")";
            } else {
                syntax = syntax1 + " + " + syntax2;
            }
            break;
        case 6560:
        case 6760:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            // Uses the same scheme as the product, with -; only 6560 converts decimal names to
            // double.
            syntax1 = evaluateExpression(arg1, 6560);
            syntax2 = evaluateExpression(arg2, 6560);
            if (type == 6560) {
                syntax1 = makeDoubleFromDecimal(arg1, syntax1);
                syntax2 = makeDoubleFromDecimal(arg2, syntax2);
            }
            syntax1 = braceArg(arg1, syntax1);
            syntax2 = braceArg(arg2, syntax2);
            if (expnType > 0 && ExpUtil.getPrecedence(6560) <
              ExpUtil.getPrecedence(expnType)) {
                syntax = "(" + syntax1 + " - " + syntax2 + ")";
            } else {
                syntax = syntax1 + " - " + syntax2;
            }
            break;
        case 6580:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, 6580);
            syntax2 = evaluateExpression(arg2, 6580);
            syntax1 = makeDoubleFromDecimal(arg1, syntax1);
            syntax2 = makeDoubleFromDecimal(arg2, syntax2);
            // The dividend is cast to double so that int operands do not use integer division. For
            // 7 and 2 the text (double) 7 / 2 yields 3.5 rather than 3.
            syntax1 = "(double) " + braceArg(arg1, syntax1);
            syntax2 = braceArg(arg2, syntax2);
            if (expnType > 0 && ExpUtil.getPrecedence(6580) <
              ExpUtil.getPrecedence(expnType)) {
                syntax = "(" + syntax1 + " / " + syntax2 + ")";
            } else {
            syntax = syntax1 + " / " + syntax2;
            }
            break;
        case 6600:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            syntax1 = evaluateExpression(arg1, 6600);
            syntax2 = evaluateExpression(arg2, 6600);
            syntax1 = makeDoubleFromDecimal(arg1, syntax1);
            syntax2 = makeDoubleFromDecimal(arg2, syntax2);
            // The same double cast applies to the remainder, so 7 and 2 give (double) 7 % 2, which
            // is 1.0.
            syntax1 = "(double) " + braceArg(arg1, syntax1);
            syntax2 = braceArg(arg2, syntax2);
            if (expnType > 0 && ExpUtil.getPrecedence(6600) <
              ExpUtil.getPrecedence(expnType)) {
                syntax = "(" + syntax1 + " % " + syntax2 + ")";
            } else {
            syntax = syntax1 + " % " + syntax2;
            }
            break;
        case 6660:
            arg1 = (TreeExpression)expression.getHead();
            syntax1 = evaluateExpression(arg1, -1);
            syntax1 = makeDecimal(arg1, syntax1);
            // Decimal negation uses BigDecimal.negate on the operand after makeDecimal wraps it.
            syntax = "(" + syntax1 + ").negate()";
            break;
        case 6700:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();

            syntax1 = evaluateExpression(arg1, 6520);
            syntax2 = evaluateExpression(arg2, 6520);
            // Both operands are converted to BigDecimal and combined through multiply. The next
            // two cases use add and subtract in the same way.
            syntax1 = makeDecimal(arg1, syntax1);
            syntax2 = makeDecimal(arg2, syntax2);

            if (expnType > 0 && ExpUtil.getPrecedence(5800) <
             ExpUtil.getPrecedence(expnType)) {
                syntax = "((" + syntax1 + ").multiply(" + syntax2 + "))";
            } else {
            syntax = "(" + syntax1 + ").multiply(" + syntax2 + ")";
            }
            break;
        case 6740:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();

            syntax1 = evaluateExpression(arg1, 6540);
            syntax2 = evaluateExpression(arg2, 6540);
            syntax1 = makeDecimal(arg1, syntax1);
            syntax2 = makeDecimal(arg2, syntax2);

            if (expnType > 0 && ExpUtil.getPrecedence(5800) <
             ExpUtil.getPrecedence(expnType)) {
                syntax = "((" + syntax1 + ").add(" + syntax2 + "))";
            } else {
            syntax = "(" + syntax1 + ").add(" + syntax2 + ")";
            }
            break;
        case 6780:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();

            syntax1 = evaluateExpression(arg1, 6560);
            syntax2 = evaluateExpression(arg2, 6560);
            syntax1 = makeDecimal(arg1, syntax1);
            syntax2 = makeDecimal(arg2, syntax2);

            if (expnType > 0 && ExpUtil.getPrecedence(5800) <
             ExpUtil.getPrecedence(expnType)) {
                syntax = "((" + syntax1 + ").subtract(" + syntax2 + "))";
            } else {
            syntax = "(" + syntax1 + ").subtract(" + syntax2 + ")";
            }
            break;
        case 5800:
        case 5820:
        case 5840:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            arg3 = (TreeExpression)arg2.getNext();
            syntax1 = evaluateExpression(arg1, 5800);
            syntax2 = evaluateExpression(arg2, 5800);
            syntax3 = evaluateExpression(arg3, 5800);
            // The range test is written as two comparisons joined by &&, with the first operand's
            // text repeated. For x, 1 and 5 it gives x >= 1 && x <= 5; only 5800 converts decimal
            // names to double.
            if (type == 5800) {
                syntax1 = makeDoubleFromDecimal(arg1, syntax1);
                syntax2 = makeDoubleFromDecimal(arg2, syntax2);
                syntax3 = makeDoubleFromDecimal(arg3, syntax3);
            }
            if (expnType > 0 && ExpUtil.getPrecedence(5800)
             < ExpUtil.getPrecedence(expnType)) {
                syntax = '(' + syntax1 + " >= " + syntax2 + " && " +
                 syntax1 + " <= " + syntax3 + ')';
            } else {
                syntax = syntax1 + " >= " + syntax2 + " && " + syntax1 +
                 " <= " + syntax3;
            }
            break;
        case 5860:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            arg3 = (TreeExpression)arg2.getNext();

            syntax1 = evaluateExpression(arg1, 5800);
            syntax2 = evaluateExpression(arg2, 5800);
            syntax3 = evaluateExpression(arg3, 5800);
            // For decimals the range test uses compareTo twice, each result tested against zero,
            // after all three operands are made into BigDecimal.
            syntax1 = makeDecimal(arg1, syntax1);
            syntax2 = makeDecimal(arg2, syntax2);
            syntax3 = makeDecimal(arg3, syntax3);

            if (expnType > 0 && ExpUtil.getPrecedence(5800)
             < ExpUtil.getPrecedence(expnType)) {
                syntax = "((" + syntax1 + ").compareTo(" + syntax2 + ") >=0" + 
                 " && (" + syntax1 + ").compareTo(" + syntax3 + ") <=0)";
            } else {
                syntax = "(" + syntax1 + ").compareTo(" + syntax2 + ") >=0" + 
                 " && (" + syntax1 + ").compareTo(" + syntax3 + ") <=0";
            }
            break;
        case 5880:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            arg3 = (TreeExpression)arg2.getNext();

            syntax1 = evaluateExpression(arg1, 5800);
            syntax2 = evaluateExpression(arg2, 5800);
            syntax3 = evaluateExpression(arg3, 5800);

            if (expnType > 0 && ExpUtil.getPrecedence(5800)
             < ExpUtil.getPrecedence(expnType)) {
                // This range test uses AgCompare.evaluate for both bounds on the unconverted
                // operands.
                syntax = "(AgCompare.evaluate(" + syntax1 + ", " + syntax2 +
                 ") >= 0 && AgCompare.evaluate(" + syntax1 + ", " + syntax3 +
                 ") <= 0)";
            } else {
                syntax = "AgCompare.evaluate(" + syntax1 + ", " + syntax2 +
                 ") >= 0 && AgCompare.evaluate(" + syntax1 + ", " + syntax3 +
                 ") <= 0";
            }
            break;
        case 5900:
        case 5920:
        case 5940:
            arg1 = (TreeExpression)expression.getHead();
            arg2 = (TreeExpression)arg1.getNext();
            arg3 = (TreeExpression)arg2.getNext();

            syntax1 = evaluateExpression(arg1, 5800);
            syntax2 = evaluateExpression(arg2, 5800);
            syntax3 = evaluateExpression(arg3, 5800);
            // The inclusive date range is written as after-or-equal the low bound and
            // before-or-equal the high bound, each as a bracketed disjunction.
            syntax1 = makeDateTimeString(arg1, syntax1);
            syntax2 = makeDateTimeString(arg2, syntax2);
            syntax3 = makeDateTimeString(arg3, syntax3);

            if (expnType > 0 && ExpUtil.getPrecedence(5800)
                    < ExpUtil.getPrecedence(expnType)) {
                syntax = "(((" + syntax1 + ").after(" + syntax2 + ")" + " || ("
                        + syntax1 + ").equals(" + syntax2 + ")) && ((" + syntax1
                        + ").before(" + syntax3 + ") || (" + syntax1
                        + ").equals(" + syntax3 + ")))";
            } else {
                syntax = "((" + syntax1 + ").after(" + syntax2 + ")" + " || ("
                        + syntax1 + ").equals(" + syntax2 + ")) && ((" + syntax1
                        + ").before(" + syntax3 + ") || (" + syntax1
                        + ").equals(" + syntax3 + "))";
            }
            break;
        default:
            break;
        }
        return (syntax);
    }

    /**
     * Gets the Java type of a native expression type.
     *
     * @param nativeType    Native type
     * @return Java Object class that corresponds to the native type
     */
    private String getObjClass(int nativeType) {
        // An empty string means no boxing prefix. evaluateExpression takes that as the signal to
        // leave the text unchanged or, for decimal constants, to wrap it in new BigDecimal.
        String cast = "";
        switch (nativeType) {
        // Type 5 maps to new Integer(, 1 to new Double(, 2 to new Float(, 4 to new Long( and 6 to
        // Misc.getBoolean(; every other native type gives the empty string.
        case 5:
            cast = INTCASTOBJ;
            break;
        case 1:
            cast = DOUBLECASTOBJ;
            break;
        case 2:
            cast = FLOATCASTOBJ;
            break;
        case 4:
            cast = LONGCASTOBJ;
            break;
        case 6:
            cast = BOOLCASTOBJ;
            break;
        default:
            break;
        }
        return (cast);
    }

    /**
     * Gets the Java cast of a native expression type.
     *
     * @param nativeType    Native type
     * @return Java cast that corresponds to the native type
     */
    private String getObjCast(int nativeType) {
        // Covers the same native types as getObjClass but returns bare class names with an opening
        // bracket, such as Double(, without the new keyword; other types give an empty string.
        String cast = "";
        switch (nativeType) {
        case 5:
            cast = INTCAST;
            break;
        case 1:
            cast = DOUBLECAST;
            break;
        case 2:
            cast = FLOATCAST;
            break;
        case 4:
            cast = LONGCAST;
            break;
        case 6:
            cast = BOOLCAST;
            break;
        default:
            break;
        }
        return (cast);
    }

    /**
     * Gets the variable type based on the type of the variable and its flags.
     *
     * @param nativeType   Native expression type
     * @param flags The flags of the variable
     * @return The Java variable type
     */
    private String getValType(int nativeType, int flags) {
        // Gives the boxed or object Java type name passed to GetValueSyntax and used in casts.
        // Native types with no case give an empty string.
        String valType = "";
        switch (nativeType) {
        case 5:
            // For native type 5, flag bit 2 selects Short and bit 4 selects Byte. Bit 2 is tested
            // first, so flags 6 give Short.
            if ((flags & 2) != 0) {
                valType = SHORTTYPE;
            } else if ((flags & 4) != 0) {
                valType = BYTETYPE;
            } else {
                valType = INTTYPE;
            }
            break;
        case 1:
            valType = DOUBLETYPE;
            break;
        case 2:
            valType = FLOATTYPE;
            break;
        case 4:
            valType = LONGTYPE;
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
        case 0:
            valType = STRTYPE;
            break;
        case 3:
            valType = DECTYPE;
            break;
        case 10:
            valType = DATETIMETYPE;
            break;
        case 9:
            valType = TIMETYPE;
            break;
        case 11:
            valType = DATETYPE;
            break;
        default:
            break;
        }
        return (valType);
    }

    /**
     * Gets the method for decoding a value based on the type of the variable
     * and its flags.
     *
     * @param nativeType   Native expression type
     * @param flags The flags of the variable
     * @return The Java method to retrieve the value of the variable
     */
    private String getVal(int nativeType, int flags) {
        // Only numeric and boolean types get an unboxing call. Strings, decimals, dates and the
        // remaining types return an empty string, which callers read as meaning no unboxing.
        String val = "";
        switch (nativeType) {
        case 5:
            // Tests the flag bits in the same order as getValType, so the unboxing call always
            // matches the boxed type chosen there.
            if ((flags & 2) != 0) {
                val = SHORTVALOBJ;
            } else if ((flags & 4) != 0) {
                val = BYTEVALOBJ;
            } else {
                val = INTVALOBJ;
            }
            break;
        case 1:
            val = DOUBLEVALOBJ;
            break;
        case 2:
            val = FLOATVALOBJ;
            break;
        case 4:
            val = LONGVALOBJ;
            break;
        case 6:
            val = BOOLVALOBJ;
            break;
        default:
            break;
        }
        return (val);
    }

    /**
     * Gets the variable name for the left hand side of Java argument
     * substitution statements.
     *
     * @param kind Variable type
     * @param hasSemicolon  If true then returns syntax with a ';' terminator.
     * @return The Java variable name
     */
    private String getVarSyntax(int kind, boolean hasSemicolon) {
        // Each case increments its kind's counter before use, so numbering starts at 1 and every
        // declaration of a kind gets a new name; the first two double temporaries are d1 and d2.
        String s = "";
        switch (kind) {
        case 5:
            m_intVarCount++;
            s = INTVAR + m_intVarCount;
            break;
        case 1:
            m_doubleVarCount++;
            s = DOUBLEVAR + m_doubleVarCount;
            break;
        case 2:
            m_floatVarCount++;
            s = FLOATVAR + m_floatVarCount;
            break;
        case 3:
            m_decVarCount++;
            s = DECVAR + m_decVarCount;
            break;
        case 4:
            m_longVarCount++;
            s = LONGVAR + m_longVarCount;
            break;
        case 6:
            m_boolVarCount++;
            s = BOOLVAR + m_boolVarCount;
            break;
        case 0:
            m_strVarCount++;
            s = STRVAR + m_strVarCount;
            break;
        case 9:
            m_timeVarCount++;
            s = TIMEVAR + m_timeVarCount;
            break;
        case 10:
            m_dtVarCount++;
            s = DATETIMEVAR + m_dtVarCount;
            break;
        case 11:
            m_dateVarCount++;
            s = DATEVAR + m_dateVarCount;
            break;
        // Kinds with no case, such as 7 or 8, give an empty declaration, which becomes just a
        // semicolon when hasSemicolon is true.
        default:
            break;
        }
        // Callers that print the declaration as a statement pass true, while callers that append
        // their own initialiser and semicolon pass false.
        if (hasSemicolon) {
            s += ';';
        }
        return s;
    }

    /**
     * Gets the Object name for the left hand side of Java argument
     * substitution statements.
     *
     * @return The Java Object name
     */
    private String getObjSyntax() {
        // Object temporaries share one counter for both cursors and results, so each aggregate
        // takes two consecutive numbers, such as ob1 and ob2.
        String s = "";
        m_objVarCount++;
        s = OBJVAR + m_objVarCount;
        return s;
    }

    /**
     * Writes begin block Java code for the generated Java method.
     */
    protected void beginBlock() {
        // The brace is printed at the current indent before the level is raised, so lines inside
        // the block are one level deeper. endBlock reverses the order so the closing brace lines
        // up with the opening one.
        println("{");
        indent();
    }

    /**
     * Writes end block Java code for the generated Java method.
     */
    protected void endBlock() {
        outdent();
        println("}");
    }

    /**
     * Writes Java code for the generated Java method.
     *
     * @param s The text to write
     */
    protected void println(String s) {
        // Every body line is prefixed with m_indent, which must be kept in step with the handler
        // through indent and outdent.
        m_out.println(m_indent + s);
    }

    /**
     * Writes an empty line of Java code for the generated Java method.
     */
    protected void println() {
        // Writes an empty line with no indent.
        m_out.println();
    }

    /**
     * Increases the indent.
     *
     * @return whitespace with indent added
     */
    public String indent() {
        // The handler owns the indent level, and this copy is refreshed from its return value so
        // println uses the same whitespace.
        m_indent = m_methodHandler.indent();
        return m_indent;
    }

    /**
     * Decreases the indent.
     *
     * @return whitespace with outdent added
     */
    public String outdent() {
        // As with indent, the local copy is refreshed from the handler so later lines move back
        // one level.
        m_indent = m_methodHandler.outdent();
        return m_indent;
    }

    /**
     * Generates Java code for aggregation functions.
     *
     * @param expression The aggregation function expression
     * @param type The aggregation function type
     * @return The variable referencing the aggregation result
     */
    protected String generateAggrFunction(TreeExpression expression, int type) {
        TreeExpression arg1 = null;
        TreeExpression arg2 = null;
        TreeExpression arg3 = null;
        String syntax = "";
        String aggrType = "";

        // The aggregate's details sit in an ExprAggr at the head of the node: its syntax id,
        // for-all flag, band and count-star flag.
        ExprAggr aggr = (ExprAggr) expression.getHead();
        String agid = aggr.getSyntax();
        boolean forAll = aggr.getForAll();
        String band = aggr.getBand();
        boolean hasAgCount = aggr.getCountStar();

        // A count-star aggregate is forced to the for-all path and has no argument expression, so
        // arg1 stays null for it.
        if (hasAgCount)
            forAll = true;

        if (!hasAgCount) {
            arg1 = (TreeExpression) aggr.getHead();
        }

        // Initialize aggregation cursor.
        String obSyntax = getObjSyntax();
        // Two Object temporaries are reserved, the first for the cursor and the second for the
        // result, and their bare names are taken from after the first space.
        String cursorName = obSyntax.substring(obSyntax.indexOf(' ') + 1);

        // Initialize aggregation result.
        String resultSyntax = getObjSyntax();
        String result = resultSyntax.substring(resultSyntax.indexOf(' ') + 1);

        // Evaluates aggregate expressions.
        ResultJava resultJava = new ResultJava(null, null, cursorName,
                m_indent, false);
        // Argument expressions are rendered by a ResultJava built with no GetValueSyntax, the
        // cursor name and the current indent. A count-star aggregate passes the quoted literal "*"
        // instead.
        String syntax1;
        if (hasAgCount) {
            syntax1 = "\"*\"";
        } else {
            syntax1 = resultJava.evaluateExpression(arg1);
        }
        // For these two type ranges the aggregate takes two more arguments, read from arg1's
        // siblings and appended to the argument text. arg1 must exist on this path.
        if ((type >= 1200 && type <= 1320) ||
         (type >= 1340 && type <= 1460)) {
            arg2 = (TreeExpression)arg1.getNext();
            arg3 = (TreeExpression)arg2.getNext();
            syntax1 += ", " + resultJava.evaluateExpression(arg2)
             + ", " + resultJava.evaluateExpression(arg3);
        }

        // Determine the aggregation hint.
        if (type >= 620 && type <= 660) {
            // The hint is chosen by type range: 620 to 660 is SUM, 680 AVG, 700 COUNT, 1060 to
            // 1180 MIN, 920 to 1040 MAX, 1200 to 1320 SMALL and 1340 to 1460 LARGE. A type in none
            // of these leaves aggrType empty.
            aggrType = "AgExpr.SUM";
        } else if (type == 680) {
            aggrType = "AgExpr.AVG";
        } else if (type == 700) {
            aggrType = "AgExpr.COUNT";
        } else if (type >= 1060 && type <= 1180) {
            aggrType = "AgExpr.MIN";
        } else if (type >= 920 && type <= 1040) {
            aggrType = "AgExpr.MAX";
        } else if (type >= 1200 && type <= 1320) {
            aggrType = "AgExpr.SMALL";
        } else if (type >= 1340 && type <= 1460) {
            aggrType = "AgExpr.LARGE";
        }

        // Start generating the expression to initialize the aggregation.
        if (forAll) {
            // For-all aggregates take the top cursor text from GetValueSyntax and others the
            // cursor for the band. The init call also receives the hint, the quoted id, the band
            // or null, and the count-star flag.
            syntax = obSyntax + " = AgAggr.init(" + aggrType + ", \"" + agid + "\", " +   
             m_getValueSyntax.getTopCursorSyntax(band, m_ob) + ", ";
        } else {
            syntax = obSyntax + " = AgAggr.init(" + aggrType + ", \"" + agid + "\", " +
             m_getValueSyntax.getCursorSyntax(band, m_ob) + ", ";
        }
        // A null or empty band is passed as the literal null; otherwise the band is passed in
        // quotes.
        if (band != null && !band.equals("")) {
            syntax += '\"' + band + '\"';
        } else {
            syntax += "null";
        }
        if (hasAgCount) {
            syntax += ", true);";
        } else {
            syntax += ", false);";
        }
        println(syntax);

        // Generate code for the aggregation while loop.
        println("while (AgAggr.row(" + cursorName + "))");
        // The printed loop calls AgAggr.aggregate with the argument text for each row that
        // AgAggr.row reports. Afterwards AgAggr.evaluate is called on the cursor and AgAggr.result
        // is assigned to the result Object, whose name is returned.
        beginBlock();
        println("AgAggr.aggregate(" + cursorName + ", " + syntax1 + ");");
        endBlock();

        // Start generating the expression for the result of an aggregation.
        println("AgAggr.evaluate(" + cursorName + ");");
        println(resultSyntax + " = " + "AgAggr.result(" + cursorName + ");");

        return result;
    }

    /**
     * Generates Java code for in list expressions.
     *
     * @param expression The in list expression
     * @param type The in list expression type
     * @return The variable referencing the in list result
     */
    protected String generateInList(TreeExpression expression, int type) {
        TreeExpression arg1 = null;
        TreeExpression arg2 = null;
        String syntax = "";
        String syntax2;
        boolean first = true;

        // Creates in list boolean variable.
        String varDecl = getVarSyntax(6, false);
        // A boolean temporary starts false and is set true by any matching test, and its name is
        // returned as the node's value. The declaration is printed with no space before the equals
        // sign, for example boolean b1= false;.
        String result = varDecl.substring(varDecl.indexOf(' ') + 1);
        println(varDecl + "= false;");

        // Evaluate the expression that is compared to the list of values.
        arg1 = (TreeExpression) expression.getHead();
        // The tested value is rendered by a ResultJava holding the shared GetValueSyntax and
        // client object but no cursor. Its text is reused in every comparison below.
        ResultJava resultJava = new ResultJava(m_getValueSyntax, m_ob, null,
                m_indent, false);
        String syntax1 = resultJava.evaluateExpression(arg1);
        TreeExpression list = (TreeExpression) arg1.getNext();
        // List entries are walked through getNext. Each is either a constant array, a single
        // expression, or a node of type 5750 whose head gives a list string.
        arg2 = (TreeExpression) list.getHead();
        while (arg2 != null) {
            int valType = arg2.getNodeType();
            if (valType >= 5260 && valType <= 5400) {
                Object[] array = ((ExprListArray) arg2).getValue();
                // From the second entry on, the array block is put inside braces and guarded by if
                // (!result), so it runs only while no match has been found.
                if (!first) {
                    println("if (!" + result + ")");
                    beginBlock();
                }

                // Inserts constants into an object array.
                if (valType == 5260) {
                    // The array's element type follows the entry type: Double, BigDecimal, Long,
                    // Integer, String, Date, Time or Timestamp.
                    println("Double obArray[] = new Double[" + array.length +
                            "];");
                } else if (valType == 5340) {
                    println("BigDecimal obArray[] = new BigDecimal[" + array.length +
                    "];");
                } else if (valType == 5320) {
                    println("Long obArray[] = new Long[" + array.length +
                            "];");
                } else if (valType == 5300) {
                    println("Integer obArray[] = new Integer[" + array.length +
                            "];");
                } else if (valType == 5280) {
                    println("String obArray[] = new String[" + array.length +
                            "];");
                } else if (valType == 5400) {
                    println("java.sql.Date obArray[] = new java.sql.Date[" +
                            array.length + "];");
                } else if (valType == 5360) {
                    println("Time obArray[] = new Time[" + array.length +
                            "];");
                } else if (valType == 5380) {
                    println("Timestamp obArray[] = new Timestamp[" + array.length +
                            "];");
                }
                for (int i = 0; i < array.length; i++) {
                    if (valType == 5260) {
                        // Each constant is rendered through a make helper with a null expression,
                        // which forces the wrapping form. A double 2.0 becomes new Double(2.0) and
                        // a date becomes java.sql.Date.valueOf("...") around its text; string
                        // constants are quoted directly.
                        String tmpSyntax = ((Double) array[i]).toString();
                        syntax = makeDouble(null, tmpSyntax);
                        println("obArray[" + i + "] = " + syntax + ";");
                    } else if (valType == 5340) {
                        String tmpSyntax = ((BigDecimal) array[i]).toString();
                        syntax = makeDecimal(null, tmpSyntax);
                        println("obArray[" + i + "] = " + syntax + ";");
                    } else if (valType == 5320) {
                        String tmpSyntax = ((Long) array[i]).toString();
                        syntax = makeLong(null, tmpSyntax);
                        println("obArray[" + i + "] = " + syntax + ";");
                    } else if (valType == 5300) {
                        String tmpSyntax = ((Integer) array[i]).toString();
                        syntax = makeInt(null, tmpSyntax);
                        println("obArray[" + i + "] = " + syntax + ";");
                    } else if (valType == 5280) {
                        syntax = (String) array[i];
                        println("obArray[" + i + "] = \"" + syntax + "\";");
                    } else if (valType == 5360) {
                        String tmpSyntax = ((Time) array[i]).toString();
                        syntax = makeTime(null, tmpSyntax);
                        println("obArray[" + i + "] = " + syntax + ";");
                    } else if (valType == 5400) {
                        String tmpSyntax = ((Date) array[i]).toString();
                        syntax = makeDate(null, tmpSyntax);
                        println("obArray[" + i + "] = " + syntax + ";");
                    } else if (valType == 5380) {
                        String tmpSyntax = ((Timestamp) array[i]).toString();
                        syntax = makeDateTime(null, tmpSyntax);
                        println("obArray[" + i + "] = " + syntax + ";");
                    }
                }
                // The tested value is wrapped to match the array's element type unless it is
                // already an object result, and a match through AgIn.evaluate sets the flag.
                if (valType == 5260) {
                    syntax = makeDouble(arg1, syntax1);
                    println("if (AgIn.evaluate(" + syntax + ", obArray))");
                } else if (valType == 5340) {
                    syntax = makeDecimal(arg1, syntax1);
                    println("if (AgIn.evaluate(" + syntax + ", obArray))");
                } else if (valType == 5320) {
                    syntax = makeLong(arg1, syntax1);
                    println("if (AgIn.evaluate(" + syntax + ", obArray))");
                } else if (valType == 5300) {
                    syntax = makeInt(arg1, syntax1);
                    println("if (AgIn.evaluate(" + syntax + ", obArray))");
                } else if (valType == 5280) {
                    syntax = syntax1;
                    println("if (AgIn.evaluate(" + syntax + ", obArray))");
                } else if (valType == 5400) {
                    syntax = makeDate(arg1, syntax1);
                    println("if (AgIn.evaluate(" + syntax + ", obArray))");
                } else if (valType == 5360) {
                    syntax = makeTime(arg1, syntax1);
                    println("if (AgIn.evaluate(" + syntax + ", obArray))");
                } else if (valType == 5380) {
                    syntax = makeDateTime(arg1, syntax1);
                    println("if (AgIn.evaluate(" + syntax + ", obArray))");
                }
                // The single assignment under the if is printed one level deeper without braces,
                // and the level is restored right after.
                indent();
                println(result + " = true;");
                outdent();
                if (!first) {
                    endBlock();
                }
            } else if (valType >= 5060 && valType <= 5240) {
                // Evaluate an in list element.
                syntax2 = resultJava.evaluateExpression(arg2);
                if (!first) {
                    syntax = "if (!" + result + " && ";
                } else {
                    syntax = "if (";
                }

                // Generate if statement for the comparison.
                if (type == 5060) {
                    syntax += "AgIn.evaluate(" + makeDouble(arg1, syntax1) +
                     "," + makeDouble(arg2, syntax2) + "))";
                } else if (type == 5180) {
                    syntax += "AgIn.evaluate(" + makeDecimal(arg1, syntax1) +
                     "," + makeDecimal(arg2, syntax2) + "))";
                } else if (type == 5160) {
                    syntax += "AgIn.evaluate(" + makeLong(arg1, syntax1) +
                     "," + makeLong(arg2, syntax2) + "))";
                } else if (type == 5100 || type == 5190) {
                    // For 5100 and 5190 the two texts are compared without any wrapping.
                    syntax += "AgIn.evaluate(" + syntax1 + "," + syntax2 + "))";
                } else if (type == 5140) {
                    syntax += "AgIn.evaluate(" + makeInt(arg1, syntax1) +
                     "," + makeInt(arg2, syntax2) + "))";
                } else if (type == 5200) {
                    syntax += "AgIn.evaluate(" + makeTime(arg1, syntax1) +
                    "," + makeTime(arg2, syntax2) + "))";
                } else if (type == 5240) {
                    syntax += "AgIn.evaluate(" + makeDate(arg1, syntax1) +
                    "," + makeDate(arg2, syntax2) + "))";
                } else if (type == 5220) {
                    syntax += "AgIn.evaluate(" + makeDateTime(arg1, syntax1) +
                    "," + makeDateTime(arg2, syntax2) + "))";
                }
                println(syntax);
                indent();
                println(result + " = true;");
                outdent();
            } else if (valType == 5750) {
                // The head of a 5750 entry is rendered to a string, which the generated code
                // parses with ListParser into strArray. An IOException from getList is caught and
                // ignored, which leaves strArray null and skips the loop.
                TreeExpression listArg = (TreeExpression) arg2.getHead();
                syntax2 = resultJava.evaluateExpression(listArg);
                println("java.io.StringBufferInputStream in = new java.io.StringBufferInputStream(" +
                        syntax2 + ");");
                println("String[] strArray = null;");
                println("ListParser lp = new ListParser(in);");

                println("try {");
                indent();
                println("strArray = lp.getList();");
                outdent();
                println("} catch (IOException e) {}");

                println("if (strArray != null)");
                beginBlock();
                // The loop stops at the end of the array, at the first null element, or once a
                // match has set the flag.
                println("for (int i = 0; i < strArray.length && strArray[i] != null && !" + result + "; i++)");
                beginBlock();
                println("if (AgIn.evaluate(" + syntax1 + ", strArray[i]))");
                indent();
                println(result + " = true;");
                outdent();
                endBlock();
                endBlock();
            }
            // first is cleared after every entry of any kind, so later array and element entries
            // are conditioned on no match so far.
            first = false;
            arg2 = (TreeExpression) arg2.getNext();
        }
        return (result);
    }

    /**
     * Generates Java code for User In Group in list expressions.
     *
     * @param expression The in list expression
     * @return The variable referencing the in list result
     */
    protected String generateUserInList(TreeExpression expression) {
        TreeExpression arg1 = null;
        TreeExpression arg2 = null;
        String syntax = "";
        boolean first = true;

        // Create in list boolean variable.
        String varDecl = getVarSyntax(6, false);
        // As in generateInList, the result is a boolean temporary declared false and set true on
        // any match.
        String result = varDecl.substring(varDecl.indexOf(' ') + 1);
        println(varDecl + "= false;");

        // Evaluate the expression that is compared to the list of values.
        arg1 = (TreeExpression) expression.getHead();
        ResultJava resultJava = new ResultJava(m_getValueSyntax, m_ob, null,
                m_indent, false);
        TreeExpression list = (TreeExpression) arg1.getNext();
        arg2 = (TreeExpression) list.getHead();

        while (arg2 != null) {
            int type = arg2.getNodeType();
            // For a constant array, all names are joined into one if with || between
            // getUserInGroupSyntax tests, with continuation lines indented one level. With names a
            // and b it prints if (X on one line and || Y) on the next, where X and Y are the two
            // group tests.
            if (type == 5280) {
                Object[] array = ((ExprListArray) arg2).getValue();

                for (int i = 0; i < array.length; i++) {
                    if (i == 0) {
                        syntax = "if (";
                    } else if (i == 1) {
                        println(syntax);
                        syntax = "|| ";
                        indent();
                    } else {
                        println(syntax);
                        syntax = "|| ";
                    }

                    syntax += m_getValueSyntax.getUserInGroupSyntax(
                    '"' + (String) array[i] + '"');
                }
                syntax += ')';
                println(syntax);
                // With more than one entry the indent was added in the loop.
                if (array.length == 1) {
                    indent();
                }
                // The assignment is printed at the raised indent, and outdent then restores the
                // level for the next entry.
                println(result + " = true;");
                outdent();
            } else if (type == 5750) {
                TreeExpression listArg = (TreeExpression) arg2.getHead();
                String syntax2 = resultJava.evaluateExpression(listArg);
                println("java.io.StringBufferInputStream in = new java.io.StringBufferInputStream(" +
                        syntax2 + ");");
                println("String[] strArray = null;");
                println("ListParser lp = new ListParser(in);");

                println("try {");
                indent();
                println("strArray = lp.getList();");
                outdent();
                println("} catch (IOException e) {}");

                println("if (strArray != null)");
                beginBlock();
                println("for (int i = 0; i < strArray.length && strArray[i] != null && !" + result + "; i++)");
                beginBlock();
                // Each parsed name is tested with getUserInGroupSyntax on strArray[i]. On a match
                // the flag is set and the loop breaks.
                println("if (" + m_getValueSyntax.getUserInGroupSyntax("strArray[i]") +
                        ")");
                beginBlock();
                println(result + " = true;");
                println("break;");
                endBlock();
                endBlock();
                endBlock();
            } else {
                // Evaluate an in list element.
                String syntax2 = resultJava.evaluateExpression(arg2);
                // Single entries after the first are chained with !result && so their test is
                // skipped once a match exists.
                if (!first) {
                    syntax = "if (!" + result + " && ";
                } else {
                    syntax = "if (";
                }
                first = false;

                // The element's rendered text is put inside double quotes and passed as a group
                // name.
                syntax += m_getValueSyntax.getUserInGroupSyntax(
                '"' + syntax2 + '"');
                println(syntax);
                indent();
                println(result + " = true;");
                outdent();
            }
            arg2 = (TreeExpression) arg2.getNext();
        }
        return (result);
    }

    /**
     * Cast a String into an new Integer Object.
     *
     * @param expression    The expression being cast
     * @param value The value string
     * @return  The expression code wrapped in a cast to Integer.
     */
    private String makeInt(TreeExpression expression, String value) {
        String casted;

        // Only a non-constant that Constants marks as an object result is left as it is.
        // Constants, primitive values and a null expression are wrapped, so a constant 3 becomes
        // new Integer(3).
        if (expression != null &&
         !Constants.isConstantType(expression.getNodeType()) &&
         Constants.isResultObject(expression)) {
            casted = value;
        } else {
            casted = INTCASTOBJ + value + ")";
        }
        return casted;
    }

    /**
     * Cast a String into an new BigDecimal Object.
     *
     * @param expression    The node type for value
     * @param value The value string
     * @return  The expression code wrapped in a cast to BigDecimal.
     */
    private String makeDecimal(TreeExpression expression, String value) {
        String casted;

        // The value is left unwrapped only for a non-constant object result that is not a name
        // node, or that is a name node of type 60. Everything else becomes new BigDecimal(value);
        // for example a decimal name's text v becomes new BigDecimal(v).
        if (expression != null &&
         !Constants.isConstantType(expression.getNodeType()) && (
              (!Constants.isNameType(expression.getNodeType()) ||
               expression.getNodeType() == 60) &&
         Constants.isResultObject(expression))) {
            casted = value;
        } else {
            casted = "new BigDecimal(" + value + ")";
        }

        return casted;
    }

    /**
     * Cast a String into an new Double Object.
     *
     * @param expression    The expression being cast
     * @param value The value string
     * @return  The expression code wrapped in a cast to Double.
     */
    private String makeDouble(TreeExpression expression, String value) {
        String casted;

        // Uses the same test as makeInt, wrapping anything that is not a non-constant object
        // result as new Double(value).
        if (expression != null &&
         !Constants.isConstantType(expression.getNodeType()) &&
         Constants.isResultObject(expression)) {
            casted = value;
        } else {
            casted = DOUBLECASTOBJ + value + ")";
        }

        return casted;
    }

    /**
     * Cast a String into an new Long Object.
     *
     * @param expression    The expression being cast
     * @param value The value string
     * @return  The expression code wrapped in a cast to Long.
     */
    private String makeLong(TreeExpression expression, String value) {
        String casted;

        // Uses the same test as makeInt, wrapping anything that is not a non-constant object
        // result as new Long(value).
        if (expression != null &&
         !Constants.isConstantType(expression.getNodeType()) &&
         Constants.isResultObject(expression)) {
            casted = value;
        } else {
            casted = LONGCASTOBJ + value + ")";
        }

        return casted;
    }

    /**
     * Cast a String into an new java.sql.Date Object.
     *
     * @param expression    The expression being cast
     * @param value The value string
     * @return  The expression code wrapped in a cast to java.sql.Date.
     */
    private String makeDate(TreeExpression expression, String value) {
        String casted;

        // The fallback quotes the value and calls java.sql.Date.valueOf, so the value must be a
        // date text such as the toString output of a date constant.
        if (expression != null &&
         !Constants.isConstantType(expression.getNodeType()) &&
         Constants.isResultObject(expression)) {
            casted = value;
        } else {
            casted = "java.sql.Date.valueOf(" + '"' + value + '"' + ")";
        }
        return (casted);
    }

    /**
     * Cast a String into an new java.sql.Time Object.
     *
     * @param expression    The expression being cast
     * @param value The value string
     * @return  The expression code wrapped in a cast to java.sql.Time.
     */
    private String makeTime(TreeExpression expression, String value) {
        String casted;

        // The fallback quotes the value and calls java.sql.Time.valueOf, so the value must be time
        // text such as a time constant's toString output.
        if (expression != null &&
         !Constants.isConstantType(expression.getNodeType()) &&
         Constants.isResultObject(expression)) {
            casted = value;
        } else {
            casted = "java.sql.Time.valueOf(" + '"' + value + '"' + ")";
        }
        return (casted);
    }

    /**
     * Cast a String into an new java.sql.Timestamp Object.
     *
     * @param expression    The expression being cast
     * @param value The value string
     * @return  The expression code wrapped in a cast to java.sql.Timestamp.
     */
    private String makeDateTime(TreeExpression expression, String value) {
        String casted;

        // The fallback quotes the value and calls java.sql.Timestamp.valueOf, so the value must be
        // timestamp text such as a timestamp constant's toString output.
        if (expression != null &&
         !Constants.isConstantType(expression.getNodeType()) &&
         Constants.isResultObject(expression)) {
            casted = value;
        } else {
            casted = "java.sql.Timestamp.valueOf(" + '"' + value + '"' + ")";
        }
        return (casted);
    }

    /**
     * Casts a string into a new Date based on the native type.
     *
     * @param expression    The expression being cast
     * @param value The value string
     * @return  The expression code wrapped in a cast.
     */
    private String makeDateTimeString(TreeExpression expression, String value) {
        String syntax;

        // Object results pass through unchanged. Otherwise the native type chooses date (11), time
        // (9) or, for any other type, timestamp, and the expression must not be null on that path
        // because its native type is read.
        if (expression != null &&
         !Constants.isConstantType(expression.getNodeType()) &&
         Constants.isResultObject(expression)) {
            syntax = value;
        } else {
            int type = expression.getNativeExpressionType();
            if (type == 11) {
                syntax = makeDate(expression, value);
            } else if (type == 9) {
                syntax = makeTime(expression, value);
            } else {
                syntax = makeDateTime(expression, value);
            }
        }
        return (syntax);
    }

    /**
     * Converts a Decimal object to a Double primitive.
     *
     * @param expression    The expression being cast
     * @param value The value string
     * @return  The expression code converted to a double.
     */
    private String makeDoubleFromDecimal(TreeExpression expression,
    String value) {
        String syntax;

        // Only decimal values get .doubleValue(): names of native type 3 and the five aggregate
        // node types handled with BigDecimal temporaries. A decimal name v becomes
        // v.doubleValue(), and other operands are returned unchanged.
        int type = expression.getNodeType();
        if ((Constants.isNameType(type) && expression.getNativeExpressionType() ==
         3) || type == 660 || type == 960 || type == 1100 ||
         type == 1240 || type == 1380) {
            syntax = value + ".doubleValue()";
        } else {
            syntax = value;
        }
        return syntax;
    }

    /**
     * Make sure that string value of a number has correct cast when used 
     * as an argument.
     * 
     * @param expression
     * @param value
     * @return the expression code preceeded by a numeric cast, if necesary
     */
    private String makeNumericString(TreeExpression expression, String value) {
        String casted;

        // Only constants are changed. By native type, 5 becomes new Integer(...), 4 new Long(...),
        // 3 new BigDecimal(...) and any other type new Double(...); non-constants pass through
        // unchanged.
        if (Constants.isConstantType(expression.getNodeType())) {
            int type = expression.getNativeExpressionType();
            if (type == 5) {
                casted = makeInt(expression, value);
            } else if (type == 4) {
                casted = makeLong(expression, value);
            } else if (type == 3) {
                casted = makeDecimal(expression, value);
            } else {
                casted = makeDouble(expression, value);
            }
        } else {
            casted = value;
        }
        return casted;
    }

    /**
     * Encloses the string value of an arithmetic operation using parentheses
     * when necessary.
     *
     * @return the expression code preceeded by and followed by parentheses.
     */
    private String braceArg(TreeExpression expression, String value) {
        String result;

        int type = expression.getNodeType();
        // Node types from 4000 to 6780 are bracketed and all other node types are returned
        // unchanged. A child a - b used under a product therefore becomes (a - b).
        if (type >= 4000 && type <= 6780) {
            result = '(' + value + ')';
        } else {
            result = value;
        }
        return result;
    }
}
