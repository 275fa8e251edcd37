package com.syrorio.rts.exprbuild;

import com.syrorio.rt.util.AgoRsrcMgr;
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
import com.syrorio.rts.expreval.ExprDescribe;
import com.syrorio.rts.expreval.ExprLookup;
import com.syrorio.rts.expreval.ExprName;
import com.syrorio.rts.expreval.TreeExpression;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;

/** This class is used to build an expression atom by atom from a string. It allows the
 * parsing of basic expressions consisting of either constants or names or clauses
 * (with parens) that contain additional valid expressions and operators.
 *
 */
public class ExpressionParser extends StreamTokenizer
{
    /**
     * Set once the tokenizer reports end of input; after that getToken reads nothing more.
     */
    private boolean m_eof;
    private int     m_state;
    /**
     * Operator and operand stacks shared by all nesting levels. Each getUnitExpression call works
     * in a frame running from its bottom to its top. Top is the last filled slot, so a frame is
     * empty when top equals bottom - 1. Slot 0 is never used, because the first frame starts at 1.
     */
    private TreeExpression[] m_operatorArray = new TreeExpression[16];
    private TreeExpression[] m_operandArray  = new TreeExpression[16];
    private int m_operatorCnt;
    private int m_operandCnt;
    private int m_operatorTop;
    private int m_operatorBottom;
    private int m_operandTop;
    private int m_operandBottom;
    private NamedVariable[] m_namedVars;
    private GetNamedVar m_getNamedVar;
    private boolean m_allowAggr;
    /**
     * True while an in or userin list is being built; inlist() is accepted only then.
     */
    private boolean m_processInClause;
    private boolean m_processInList;
    private boolean m_haveAggr;
    private boolean m_haveCountStar;
    private boolean m_haveFullText;
    private boolean m_haveOr;
    /**
     * Set by in, userin and aggregates. Under flag 4 it blocks any later in or userin.
     */
    private boolean m_needJavaHelperClass;
    private int m_flags;
    private Object m_ob;
    /**
     * True when the current token was handed back with pushBack(), so the next getToken does not
     * record it again.
     */
    private boolean m_pushedBack;
    private String  m_token;
    /**
     * The token recorded just before m_token.
     */
    private String  m_priorToken;
    /**
     * Maps token text to how often it has been read; kept only with flag 8.
     */
    private HashMap m_tokens;
    /**
     * The full input text, searched when locating error offsets.
     */
    private String  m_input;

    /**
    * Create expression from an expression string.
    *
    * @param stream The input string that represents the expression.
    * @param getNamedVar The object whose getNamedVar() method will be called
    * for all names that are found that can not be resolved with the
    * already known name list.
    *
    * @param flags The flags that define the operating modes of the parser.
    *
    * @param ob Use this object any way you want. It is created by the caller
    * and is stored and is passed to the getNamedVar() callback method.
    * It can carry information about the state.
    *
    * @return The expression tree that was built.
    *
    * @exception IOException For I/O errors.
    * @exception ExprException An expression error has occured. The associated
    * messages.properties string can be displayed to alert the user.
    */
    public static TreeExpression fromString(String stream, GetNamedVar getNamedVar, int flags, Object ob)
        throws IOException, ExprException {
        // A null or empty input is error 45. Whitespace-only input passes this test and then fails
        // with error 1, because nothing can be built from it.
        if (stream == null || stream.equals(""))
            throw new ExprException(null, ExprRsrc.getIC(), ExprRsrc.ERR_NULL_EXPR, null, null);

        ExpressionParser tree =
            new ExpressionParser(new java.io.StringReader(stream), getNamedVar, flags, ob);
        // The input must be stored before parsing starts, because with flag 8 the error paths
        // search it for the offending token.
        tree.setInputString(stream);
        return tree.getExpression();
    }

    /**
     * Internationalization context
     */
    private static AgoRsrcMgr m_IC = ExprRsrc.getIC();

    private static KeyTable[] m_functionKey = null;
    private static int        m_funCount    = 0;

    final static int    EOF         = 9;
    static final int    ARRAYFUNCTIONSIZE       = 100;

    static final char    ADD         = '+';
    static final char    SUBTRACT    = '-';
    static final char    MULTIPLY    = '*';
    static final char    DIVIDE      = '/';
    static final char    REMAINDER   = '%';
    static final char    LT          = '<';
    static final char    GT          = '>';
    static final char    EQ          = '=';
    static final char    EXPON       = '^';
    static final char    COMMA       = ',';
    static final String  AND         = "and";
    static final String  BETWEEN     = "between";
    static final String  ELSE        = "else";
    static final String  ENDIF       = "endif";
    static final String  FULLTEXTSEARCH = "fulltextsearch";
    static final String  IN          = "in";
    static final String  USERIN      = "userin";
    static final String  LIKE        = "like";
    static final String  NOT         = "not";
    static final String  OR          = "or";
    static final String  THEN        = "then";
    static final String  TRUE        = "true";
    static final String  FALSE       = "false";
    static final String  ORDERBY     = "orderby";
    static final String  ESCAPE      = "escape";
    static final String  OUTER       = "outer";
    static final String  ENDSWITH    = "endswith";
    static final String  STARTSWITH  = "startswith";
    static final String  ISNULL      = "isnull";
    static final String  EQUALSIGNORECASE  = "equalsignorecase";


    // literals for the format style parameter
    static final String   FULL       = "FULL";
    static final String   LONG       = "LONG";
    static final String   MEDIUM     = "MEDIUM";
    static final String   SHORT      = "SHORT";
    static final String   SHORT4     = "SHORT4";
    static final String   NUMBERSTYLE = "NUMBER";
    static final String   CURRENCYSTYLE = "CURRENCY";
    static final String   PERCENTSTYLE  = "PERCENT";

    static final String ABS       = "abs";
    static final String ACOS      = "acos";
    static final String ASIN      = "asin";
    static final String ATAN      = "atan";
    static final String ATAN2     = "atan2";
    static final String AVG       = "avg";
    static final String CEILING   = "ceil";
    static final String CONCAT    = "concat";
    static final String COS       = "cos";
    static final String COUNT     = "count";
    static final String DAY       = "day";
    static final String DAYNUMBER = "daynumber";
    static final String EXP       = "exp";
    static final String FACT      = "fact";
    static final String FLOOR     = "floor";
    static final String FORMAT    = "format";
    static final String GROUPID   = "groupid";
    static final String HOUR      = "hour";
    static final String IF        = "if";
    static final String INDEXOF   = "indexof";
    static final String INPARSELIST   = "inlist";
    static final String LARGE    = "large";
    static final String MIN        = "min";
    static final String MINUTE     = "minute";
    static final String MAX        = "max";
    static final String MONTH      = "month";
    static final String LASTINDEXOF= "lastindexof";
    static final String LENGTH    = "length";
    static final String LEFT      = "left";
    static final String LOWER     = "lower";
    static final String LOG       = "log";
    static final String LTRIM     = "ltrim";
    static final String NOW       = "now";
    static final String NANOS     = "nanos";
    static final String PI        = "pi";
    static final String RAND      = "rand";
    static final String REPLACE   = "replace";
    static final String RIGHT     = "right";
    static final String ROUND     = "round";
    static final String SECOND    = "second";
    static final String SIGN      = "sign";
    static final String SIN       = "sin";
    static final String SMALL     = "small";
    static final String SQR       = "sqrt";
    static final String SUM       = "sum";
    static final String SUBSTRING = "substring";
    static final String TAN       = "tan";
    static final String MAKEDOUBLE= "parsedouble";
    static final String MAKELONG  = "parselong";
    static final String MAKEDATE  = "parsedate";
    static final String MAKETIME  = "parsetime";
    static final String MAKETIMESTAMP = "parsetimestamp";
    static final String TIMEOFDAY = "timeofday";
    static final String TODAY     = "today";
    static final String TRIM      = "trim";
    static final String UPPER     = "upper";
    static final String USER      = "user";
    static final String USERID    = "userid";
    static final String UUID      = "uuid";
    static final String UUIDGEN   = "uuidgen";
    static final String YEAR      = "year";


    static {

        KeyTable eo;

        // Entries are kept in ascending order of name, and keySearch is given only the first
        // m_funCount slots. The array holds ARRAYFUNCTIONSIZE (100) entries, so registering more
        // fails during class initialisation.
        m_funCount = 0;
        m_functionKey = new KeyTable[ARRAYFUNCTIONSIZE];

        //
        // function name table: name and function node id
        //

        eo = KeyTable.init(ABS            , 3060);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(ACOS           , 1940);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(ASIN           , 1960);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(ATAN           , 1980);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(ATAN2          , 2000);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(AVG            , 680);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(CEILING        , 1900);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(CONCAT         , 1500);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(COS            , 1920);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(COUNT          , 700);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(DAY            , 2420);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(DAYNUMBER      , 2440);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(ENDSWITH       , 6290);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(EXP            , 2040);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(FACT           , 2080);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(FLOOR          , 2100);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(FORMAT         , 2580);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(GROUPID        , 5723);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(HOUR           , 2640);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        // if is the one function written without parentheses.
        eo = KeyTable.init(IF             , 5540);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(INDEXOF        , 1860);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(INPARSELIST    , 5750);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(LARGE          , 1340);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(LASTINDEXOF    , 1880);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(LEFT           , 1580);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(LENGTH         , 1600);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(LOG            , 2120);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(LOWER          , 1620);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(LTRIM          , 1640);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(MAX            , 920);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(MIN            , 1060);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(MINUTE         , 2660);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(MONTH          , 2500);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(NANOS          , 3000);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(NOW            , 2680);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        // parsedate
        eo = KeyTable.init(MAKEDATE       , 2400);
        m_functionKey[m_funCount] = eo;
        m_funCount++;

        // parsedouble
        eo = KeyTable.init(MAKEDOUBLE     , 2020);
        m_functionKey[m_funCount] = eo;
        m_funCount++;

        // parselong
        eo = KeyTable.init(MAKELONG       , 2140);
        m_functionKey[m_funCount] = eo;
        m_funCount++;

        // parsetime
        eo = KeyTable.init(MAKETIME       , 2760);
        m_functionKey[m_funCount] = eo;
        m_funCount++;

         // parsetimestamp
        eo = KeyTable.init(MAKETIMESTAMP  , 2880);
        m_functionKey[m_funCount] = eo;
        m_funCount++;

         // pi
        eo = KeyTable.init(PI             , 2180);
        m_functionKey[m_funCount] = eo;
        m_funCount++;

         // rand
        eo = KeyTable.init(RAND           , 2200);
        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(REPLACE        , 1700);
        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(RIGHT          , 1720);
        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(ROUND          , 2220);
        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(SECOND         , 2720);

        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(SIGN           , 2240);
        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(SIN            , 2260);
        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(SMALL          , 1200);
        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(SQR            , 2280);
        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(SUBSTRING      , 1780);
        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(SUM            , 620);
        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(TAN            , 2300);
        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(TIMEOFDAY      , 2800);
        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(TODAY          , 2540);
        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(TRIM           , 1800);
        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(UPPER          , 1820);
        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(USER           , 1840);
        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(USERID         , 5725);
        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(UUID           , 5730);
        m_functionKey[m_funCount] = eo;
        m_funCount++;

        eo = KeyTable.init(UUIDGEN        , 5740);
        m_functionKey[m_funCount] = eo;
        m_funCount++;


        eo = KeyTable.init(YEAR           , 2560);
        m_functionKey[m_funCount] = eo;
        m_funCount++;

    }

    /*****************************************************************************
     * Private Methods
     ****************************************************************************/

    private ExpressionParser(StringReader reader, GetNamedVar theGetNamedVarObject,
        int flags, Object ob)
    {
        super(reader);

        this.m_getNamedVar = theGetNamedVarObject;
        this.m_namedVars = null;
        this.m_flags = flags;
        this.m_ob = ob;

        // flag 8 keeps token occurrence counts for error offsets
        if ((m_flags & 8) != 0)
            this.m_tokens = new HashMap();
    }

    private TreeExpression getExpression() throws IOException, ExprException
    {
        // Selects the token syntax before the first token is read. isCountStar switches it
        // temporarily.
        setStdParsing(true);
        TreeExpression expr = getUnitExpression();

        if (expr != null && !m_eof)
        {
            // getRelOper pushed back the token that ended the expression. Reading it again must
            // give end of input, so trailing text such as an unmatched ')' becomes error 1.
            getToken();

            // non-null expression should still get to end of stream

            if (!m_eof)
            {
                expr = null;
            }
        }

        // if expression was not built, or a syntax error was found return an
        // exception otherwise return the expression to the caller

        if (expr == null)
        {
            doExc(ExprRsrc.ERR_INVALID_EXPR, null);
        }
        else
        {
            // Unless flag 0x10 is set, an expression whose native type is 12 is refused with error
            // 15.
            if (   (m_flags & 0x10) == 0
                && expr.getNativeExpressionType() == 12)
            {
                doExc(ExprRsrc.ERR_INTERNAL_EXPRTYPE, null);
            }

            // check aggregate and fulltext constraints
            performFinalValidations(expr);
            expr = createDescribeNode(expr);
        }

        // last step is optimize expression

        return ResultOptimize.expressionOptimize(expr, null);
    }


    /**
     * attempt to build an expression whether in parens or standalone.
     *
     * @return TreeExpression - an expression was built
     *                          null - no expression found
     * @exception ExprException A check error has occured.
     * @exception IOException For I/O errors.
     */
    protected TreeExpression getUnitExpression() throws IOException, ExprException
    {
        TreeExpression expr;
        int savedOperatorTop = m_operatorTop;
        int savedOperatorBottom = m_operatorBottom;
        int savedOperandTop = m_operandTop;
        int savedOperandBottom = m_operandBottom;

        // Starts a new frame above whatever the enclosing level has stacked. popOperand and
        // popOperator raise error 12 rather than reach below a frame's bottom, so a parenthesised
        // expression or a function argument can never consume the outer level's operands.
        m_operatorBottom = m_operatorTop + 1;
        m_operandBottom  = m_operandTop + 1;

        // On failure the frame is dropped and the caller's bounds are restored, so the caller can
        // try another reading or report its own error.
        if (! processUnitExpression(null))
        {
            m_operatorTop = savedOperatorTop;
            m_operatorBottom = savedOperatorBottom;
            m_operandTop   = savedOperandTop;
            m_operandBottom = savedOperandBottom;
            return null;
        }

        // Reducing with a null operator folds every pending operator of this frame into a single
        // operand.
        pushOperator(null);

        // Exactly one operand must remain, and that is true only when top equals bottom.
        if (m_operandTop != m_operandBottom)
            doExc(ExprRsrc.ERR_INTERNAL_STACK, null);

        expr = popOperand();

        // Restoring the bounds discards this frame; its result is returned instead of being left
        // on the stack.
        m_operatorTop = savedOperatorTop;
        m_operatorBottom = savedOperatorBottom;
        m_operandTop     = savedOperandTop;
        m_operandBottom   = savedOperandBottom;

        return expr;

    }

    /**
     * process a sub expression either in parens or top level.
     *
     * @param unitExpr - unit expression to add into tree if already
     *                   parsed.
     *                   null - standard implementation parses next unit
     *
     * @return boolean - true - valid expression built
     *                  false - an expression was not built
     *
     * @exception ExprException A check error has occured.
     * @exception IOException For I/O errors.
     */
    protected boolean processUnitExpression(TreeExpression unitExpr)
        throws IOException, ExprException
    {
        int relOper = 0;
        boolean needNotOperator = false;

        //
        // common routine to parse an expression.
        //

        if (unitExpr == null)
        {
            // A non-null unitExpr only means the left side is already taken care of: the caller
            // pushed it, or, for isnull, it is the postfix operator itself. Its value is not
            // otherwise used here.
            unitExpr = buildUnitExpression();

            if (unitExpr == null)
                return false;

            pushOperand(unitExpr);
        }

        // Each call handles one operand and the operator after it, then recurses for the
        // right-hand side. Precedence is settled in pushOperator, not by the recursion. A token
        // that is not an operator is pushed back and ends this level.
        relOper = getRelOper();

        // 12 is the value used throughout this class for "nothing found", both as an operator code
        // and as a type.
        if (relOper == 12)
        {
            return true;

        }
        else if (relOper == 540)
        {
            //
            // be careful to get the intended op code
            //
            if ((relOper = getRelOper()) == 12)
                doExc(ExprRsrc.ERR_INVALID_EXPR, null);

            //
            // swap operator for not part of the instruction
            //

            switch (relOper)
            {
                //
                // keep "not" as part of comparison and apply to
                // operand for these operators
                //

                case 5520:      // like
                case 5060:      // in
                case 5500:      // userin
                case 5800:      // between
                case 6240:      // isnull
                case 6280:      // startswith
                case 6290:      // endswith
                case 6270:      // equalsignorecase

                    // For these operators the not is pushed as an operator of its own, ahead of
                    // the comparison.
                    needNotOperator = true;
                    break;

                // The plain comparisons get no not node; the operator code is replaced by the one
                // assigned in each case. >= is not in this list, so "not >=" falls to the default
                // and raises error 1. A not with no operator after it raises error 1 as well.
                case 4020:      // <=
                    relOper = 4080;
                    break;

                case 4040:      // <>
                    relOper = 4060;
                    break;

                case 4000:      // <
                    relOper = 4100;
                    break;

                case 4060:      // =
                    relOper = 4040;
                    break;

                case 4080:      // >
                    relOper = 4020;
                    break;

                default:
                    doExc(ExprRsrc.ERR_INVALID_EXPR, null);
            }
        }

        //
        // add not operator into opcode stack if necessary
        //
        if (needNotOperator)
        {
            pushOperator(new TreeExpression(540));
        }

        switch (relOper)
        {
            case 5060:      // in
            {
                // under flag 4 a second construct needing the helper class is rejected
                if ((m_flags & 4) != 0  && m_needJavaHelperClass == true )
                    doExc(ExprRsrc.ERR_INVALID_NESTED_METHODS, null);

                // keyMatch has already pushed the wrong token back, so doExc reports the token
                // before it, the in keyword, through m_priorToken.
                if (!keyMatch('('))
                {
                    m_pushedBack = true;
                    doExc(ExprRsrc.ERR_MISSING_OPAREN, m_priorToken);
                }

                // Enables inlist() inside the list. It is cleared again once the list has been
                // built.
                m_processInClause = true;

                // remove current token and make new expression
                TreeExpression currentConstant, inNode = new TreeExpression(relOper);

                // Pushing the in node first reduces any pending operators of higher or equal
                // precedence, so the operand popped next is the complete left side.
                pushOperator(inNode);

                // Current constant is now needed because need to process
                // each element in the list to assure that the element types
                // match
                currentConstant = popOperand();

                // Build next clause using the current operand to start it off
                // and the next expression will match with the same type
                ParseFunct.buildInListSubtree(this, inNode, new TreeExpression(5080),
                    false, currentConstant);

                // This must be set anytime a valid in list is processed
                m_needJavaHelperClass = true;

                m_processInClause = false;

                break;
            }

            case 5500:      // userin
            {
                if ((m_flags & 4) != 0  && m_needJavaHelperClass == true )
                    doExc(ExprRsrc.ERR_INVALID_NESTED_METHODS, null);

                if (!keyMatch('('))
                {
                    m_pushedBack = true;
                    doExc(ExprRsrc.ERR_MISSING_OPAREN, m_priorToken);
                }

                TreeExpression userinNode = new TreeExpression(relOper);

                pushOperator(userinNode);

                // Current constant is now needed because need to process
                // each element in the list to assure that the element types
                // match
                TreeExpression currentConstant = popOperand();

                int currentConstantType = currentConstant.getNativeExpressionType();
                if ( !(   currentConstantType == 0
                       || currentConstantType == 7) )
                {
                    // the expression type of the current constant must be a string or null.
                    doExc(ExprRsrc.ERR_WRONG_IN_ARGS, null);
                }
                // Under flag 4 the left side must be a user() call (node type 1840); otherwise
                // error 51 is raised.
                if (   (m_flags & 4) != 0 &&
                       1840 != currentConstant.getNodeType() )
                {
                    doExc(ExprRsrc.ERR_WRONG_USERIN_ARGS, null);
                }

                m_processInClause = true;

                // Build next clause using the current operand to start it off
                // and the next expression will match with the same type
                ParseFunct.buildInListSubtree(this, userinNode, new TreeExpression(5080),
                    true, currentConstant);

                // This must be set anytime a valid in list is processed
                m_needJavaHelperClass = true;

                m_processInClause = false;

                break;
            }


            case 6240:      // isnull
            {
                TreeExpression isNullExpr = new TreeExpression(relOper);

                pushOperator(isNullExpr);

                // isnull is postfix. Passing its node means no further operand is read, only the
                // operator that may follow.
                if (!processUnitExpression(isNullExpr))
                    doExc(ExprRsrc.ERR_INVALID_EXPR, null);

                break;
            }

            case 5520:      // like
            {
                //
                //  like case
                //

                pushOperator(new TreeExpression(relOper));

                // The pattern must be a string, type 0 (error 28). An escape, if given, must also
                // be type 0 (error 29).
                TreeExpression expr = buildConstantExpression(false);       // constant or name

                if (expr == null)
                    doExc(ExprRsrc.ERR_INVALID_EXPR, null);

                if (expr.getNativeExpressionType() != 0)
                    doExc(ExprRsrc.ERR_ONLY_STRING_ARGUMENTS_ALLOWED, null);

                //
                // add escape char node if escape specified
                //

                TreeExpression escapeExpr = null;

                if (keyMatch(ESCAPE))
                {
                    escapeExpr = buildConstantExpression(false);

                    if (escapeExpr == null)
                        doExc(ExprRsrc.ERR_INVALID_EXPR, null);

                    if (escapeExpr.getNativeExpressionType() != 0)
                        doExc(ExprRsrc.ERR_ESCAPE_ALLOWS_ONLY_STRING, null);
                }
                else
                    escapeExpr = ExprConstantString.init("");

                // With no escape clause an empty string constant is pushed, so the like node
                // always has three children. The escape goes under the pattern so that reduction
                // pops the pattern first, then the escape, then the subject.
                pushOperand(escapeExpr);
                pushOperand(expr);

                // Passing the pattern tells processUnitExpression that the right side is already
                // on the stack, so it only looks for a following operator.
                if (!processUnitExpression(expr))
                    doExc(ExprRsrc.ERR_INVALID_EXPR, null);

                break;
            }

            case 5720:      // fulltextsearch
            {
                // This is set during parsing. If an or appears anywhere in the input,
                // performFinalValidations rejects the expression with error 41.
                m_haveFullText = true;

                pushOperator(new TreeExpression(5720));

                // Single-quoted text is refused for fulltext: null comes back and error 1 follows.
                // A double-quoted string becomes a fulltext string constant.
                TreeExpression expr = buildConstantExpression(true);    // fulltext constant or name

                if (expr == null)
                    doExc(ExprRsrc.ERR_INVALID_EXPR, null);

                if (expr.getNativeExpressionType() != 0)
                    doExc(ExprRsrc.ERR_FTS_ALLOWS_ONLY_STRING, null);

                pushOperand(expr);

                if (!processUnitExpression(expr))
                    doExc(ExprRsrc.ERR_INVALID_EXPR, null);

                break;
            }

            case 5800:      // between
            {
                pushOperator(new TreeExpression(relOper));

                // Each bound is a single unit (constant, name, function or parenthesised text),
                // not a full expression. So x between a + 1 and b stops at '+' and raises error
                // 24, while x between (a + 1) and b is accepted.
                TreeExpression low = buildUnitExpression();

                if (low == null)
                    doExc(ExprRsrc.ERR_INVALID_EXPR, null);

                if (keyMatch(AND))
                {
                    TreeExpression high = buildUnitExpression();
                    if (high == null)
                        doExc(ExprRsrc.ERR_INVALID_EXPR, null);

                    TreeExpression expr2[];

                    // Low and high must be compatible with each other (error 23). Each is checked
                    // against the subject again when the node is reduced.
                    if ((expr2 = checkCompatibleTypes(low, high)) == null)
                        doExc(ExprRsrc.ERR_WRONG_BETWEEN_ARGS, null);
                    else
                    {
                        low = expr2[0];
                        high = expr2[1];
                    }

                    // High is pushed before low so that reduction pops low first.
                    pushOperand(high);
                    pushOperand(low);

                    if (!processUnitExpression(low))
                        doExc(ExprRsrc.ERR_INVALID_EXPR, null);
                }
                else
                    doExc(ExprRsrc.ERR_BETWEEN_REQUIRES_AND, null);

                break;
            }

            default:

                pushOperator(new TreeExpression(relOper));

                if (!processUnitExpression(null))
                    doExc(ExprRsrc.ERR_INVALID_EXPR, null);

                break;
        }

        return true;
    }

    /**
     * Build a constant, name, function or parenthesized expression
     * from the next token.
     *
     * @param forFullText - boolean - true - used with fulltext definition
     *                        false - standard definition
     *
     * @return TreeExpression - build subtree for constant, name, aggregate
     *                          function
     *                        - null - nothing could be built
     *
     * @exception ExprException A check error has occurred.
     * @exception IOException For I/O errors.
     */
    private TreeExpression buildConstantExpression(boolean forFullText)
        throws IOException, ExprException
    {

        TreeExpression expr;

        getToken();

        // The order of the tests matters. A numeric word is tried as long, then int, then decimal,
        // then double, so 5 becomes an int, 3000000000 a long and 1.5 a decimal. Only text that
        // BigDecimal refuses but Double.valueOf accepts, such as 2.5d, becomes a double. After
        // that, a word is tried as a fulltext table, then as a name, then as a function. A word
        // followed by '(' is never a name, so it reaches the function table.
        String val = sval;
        int    valType = ttype;

        // single quoted strings can not be used for fulltext

        if (valType == '\'' && forFullText)
            return null;

        // first see if this is a static string

        if (    valType == '\'' || valType == '"')
        {
            // For a quoted token StreamTokenizer puts the quote character in ttype and the text
            // without quotes in sval.
            if (forFullText)
                expr = ExprConstantString.initForFTS(val);
            else
                expr = ExprConstantString.init(val);
        }
        else
        if (isLong(val, valType))
            expr = ExprConstantLong.init((long) nval);

        else
        if (isInt(val, valType))
            expr = ExprConstantInt.init((int) nval);

        else
        {
            BigDecimal bdval;
            if (null != (bdval = isDecimal(val, valType)))
                expr = ExprConstantDecimal.init(bdval);
            else
            if (isDouble(val, valType))
                expr = ExprConstantDouble.init(nval);

            else
            if (isBool(val, valType))
            {
                // isBool compares case-sensitively, so only lowercase true and false are booleans.
                // TRUE goes on to name lookup.
                boolean bval = false;

                if (val.equals(TRUE))
                    bval = true;

                expr = ExprConstantBool.init(bval);
            }
            else
            if (valType == '(')
            {
                // Parenthesised text is parsed in a frame of its own. The closing ')' must follow;
                // otherwise null is returned and the caller reports error 1.
                expr = getUnitExpression();

                if (expr != null)
                {
                    getToken();

                    // non-null expression should still get to ')'

                    if (m_eof || ttype != ')')
                        return null;
                }
            }
            else
            if (null != (expr = isFullTextTable(val, valType)))
                ;
            else
            if (null != (expr = isName(val, valType)))
                ;
            else
            if (null != (expr = buildFunctionExpression(val, valType)))
                ;
        } // end of else

        return expr;
    }


    /**
     *  See where data type may match, create subtree for function
     *  and validate syntax is correct.
     *
     * @param name - name of token to use to locate in lookup table
     * @param type - type of token (used for determining constant item)
     *
     * @return TreeExpression - if a function was found add
     *                          function subtree to stand alone "main" tree.
     *                        - null function not found in table
     *
     * @exception ExprException A check error has occurred.
     * @exception IOException For I/O errors.
     */
    private TreeExpression buildFunctionExpression(String name, int type)
        throws IOException, ExprException
    {
        // value was not found so now need to check for functions/names

        TreeExpression expr = null;
        // 12 marks an unknown function; keySearch returns it when the name is not in the table.
        int id = 12;
        TreeExpression functionParm, parm2, parm3;
        parm2 = parm3 = null;
        functionParm = null;

        if (type == StreamTokenizer.TT_WORD)
        {
            // Only the first m_funCount slots of the table are searched.
            id = KeyTable.keySearch(name, m_functionKey, m_funCount);

            if (id == 12)
            {
                // Not a function: the look-ahead is handed back so the caller sees the token
                // stream unchanged.
                pushBack();
                m_pushedBack = true;
                return null;
            }

            // "if" has no opening paren
            if (id != 5540)
            {
                // Every function except if needs '(' directly after its name. End of input gives
                // null. Any other token gives error 5, naming the function through m_priorToken.
                getToken();

                if (m_eof)
                {
                    pushBack();
                    m_pushedBack = true;
                    return null;
                }

                if (ttype != '(')
                {
                    m_pushedBack = true;
                    doExc(ExprRsrc.ERR_FUNCTION_OPAREN, m_priorToken);
                }
            }

            //
            // parse the expression.
            //

            switch (id)
            {
                case 1940:      // acos
                case 1960:      // asin
                case 1980:      // atan
                case 1900:      // ceil
                case 1920:      // cos
                case 2040:      // exp
                case 2080:      // fact
                case 2100:      // floor
                case 2120:      // log
                case 2220:      // round
                case 2240:      // sign
                case 2260:      // sin
                case 2280:      // sqrt
                case 2300:      // tan

                    // A desired type of 1 accepts any numeric type from 1 to 5 unchanged.
                    functionParm = requestExpression(1, false);

                    if (functionParm != null)
                    {
                        expr = new TreeExpression (id);

                        expr.appendHead(functionParm);
                    }

                    break;

                case 3060:      // abs

                    functionParm = requestExpression(1, false);

                    if (functionParm != null)
                    {
                        // abs node depends on the argument type
                        int absType = functionParm.getNativeExpressionType();

                        // Argument types 5, 4 and 3 have node codes of their own. Any other
                        // numeric type keeps the generic 3060.
                        if (absType == 5)
                            id = 3100;
                        else if (absType == 4)
                            id = 3120;
                        else if (absType == 3)
                            id = 3140;

                        expr = new TreeExpression (id);

                        expr.appendHead(functionParm);
                    }

                    break;

                // A desired type of 0 accepts only type 0 itself. uuid also needs flag 0x40 (error
                // 2), as groupid and userid do.
                case 1600:      // length
                case 1620:      // lower
                case 1640:      // ltrim
                case 1820:      // upper
                case 1800:      // trim
                case 5730:      // uuid

                    // For now can't check type in parser until we
                    // have typed columns bound to local variables.

                    if (id == 5730 && (m_flags & 0x40) == 0)
                        doExc(ExprRsrc.ERR_INVALID_FUNCTION, null);

                    functionParm = requestExpression(0, false);

                    if (functionParm != null)
                    {
                        expr = new TreeExpression (id);

                        expr.appendHead(functionParm);
                    }

                    break;

                case 2180:      // pi
                case 2200:      // rand
                case 1840:      // user
                case 5740:      // uuidgen
                case 2800:      // timeofday
                case 2540:      // today
                case 2680:      // now

                    // These take no arguments. The ')' is checked after the switch, where any
                    // other token gives error 9.
                    expr = new TreeExpression (id);

                    break;

                case 5723:      // groupid

                    if ((m_flags & 0x40) == 0)
                    {
                        doExc(ExprRsrc.ERR_INVALID_FUNCTION, null);
                    }

                    functionParm = requestExpression(0, false);

                    // The argument must be a string constant (node type 400, the class that
                    // checkCompatibleTypes casts to ExprConstantString); otherwise error 46 is
                    // raised.
                    if (functionParm != null && functionParm.getNodeType() != 400)
                        doExc(ExprRsrc.ERR_ONLY_STRING_CONSTANTS_ARGUMENTS_ALLOWED, null);

                    if (functionParm != null)
                    {
                        expr = new TreeExpression (id);

                        expr.appendHead(functionParm);
                    }

                    break;

                case 2000:      // atan2

                    functionParm = requestExpression(1,false);

                    if (functionParm != null)
                    {
                        // Later arguments must be preceded by a comma; a missing comma raises
                        // error 16.
                        parm2 = requestExpression(1,true);

                        if (parm2 != null)
                        {
                            expr = new TreeExpression (id);
                            expr.appendHead(functionParm);
                            functionParm.insertAfter(parm2);
                        }
                    }

                    break;

                case 1500:      // concat

                    functionParm = requestExpression(0, false);

                    if (functionParm != null)
                    {
                         parm2 = requestExpression(0, true);

                        if (parm2 != null)
                        {
                            expr = new TreeExpression (id);
                            expr.appendHead(functionParm);
                            functionParm.insertAfter(parm2);
                        }
                    }

                    break;

                case 2420:      // day
                case 2440:      // daynumber
                case 2500:      // month
                case 2560:      // year

                    // The argument is read without type conversion, so a string literal is not
                    // turned into a date here. It must already have type 11 or 10 (error 7).
                    TreeExpression temp = getUnitExpression();

                    if (temp == null)
                        doExc(ExprRsrc.ERR_INVALID_EXPR, null);

                    int temporalType = temp.getNativeExpressionType();

                    if (   id == 2420
                        || id == 2440
                        || id == 2500
                        || id == 2560
                        )
                    {
                        if ( !(   temporalType == 11
                               || temporalType == 10) )
                        {
                            doExc(ExprRsrc.ERR_FUNCTION_INVALID_ARG, null);
                        }
                    }

                    expr  = new TreeExpression(id);
                    expr.appendHead(temp);
                    break;

                case 2580:      // format

                    temp = getUnitExpression();

                    if (temp == null)
                        doExc(ExprRsrc.ERR_INVALID_EXPR, null);

                    temporalType = temp.getNativeExpressionType();

                    // format picks its node from the type of the first argument. Types 11, 9 and
                    // 10 each have one, types 1 to 3 share 2340, and types 4 and 5 share 2360; any
                    // other type raises error 7. Passing -1 makes parseFormat choose the style
                    // names from that same type.
                    if ( temporalType == 11)
                    {
                        expr = new TreeExpression(2580);
                    }
                    else
                    if (    temporalType == 9)
                    {
                        expr = new TreeExpression(2780);
                    }
                    else
                    if (    temporalType == 10 )
                    {
                        expr = new TreeExpression(2860);
                    }
                    else
                    if (    temporalType == 1
                         || temporalType == 2
                         || temporalType == 3 )

                    {
                        // argument was numeric, format, [ non-us fmt, args] )

                        expr = new TreeExpression(2340);

                    }
                    else
                    if (    temporalType == 5
                         || temporalType == 4 )

                    {
                        // argument was numeric, format, [ non-us fmt, args] )

                        expr = new TreeExpression(2360);

                    }
                    else
                        doExc(ExprRsrc.ERR_FUNCTION_INVALID_ARG, null);

                    parseFormat(temp,expr, -1);

                    break;

                case 2640:      // hour
                case 2660:      // minute
                case 2720:      // second

                    // Only types 9 and 10 are accepted (error 7).
                    temp = getUnitExpression();

                    if (temp == null)
                        doExc(ExprRsrc.ERR_INVALID_EXPR, null);

                    temporalType = temp.getNativeExpressionType();

                    if ( !(   temporalType == 9
                           || temporalType == 10) )
                    {
                        doExc(ExprRsrc.ERR_FUNCTION_INVALID_ARG, null);
                    }

                    expr  = new TreeExpression(id);
                    expr.appendHead(temp);
                    break;

                case 2020:      // parsedouble

                    functionParm = requestExpression(0, false);

                    if (functionParm != null)
                    {
                        expr = new TreeExpression(id);
                        // The fixed type passed in selects the style names: 1 and 4 read the
                        // number styles; 11, 9 and 10 read the temporal ones.
                        parseFormat(functionParm, expr , 1);
                    }

                    break;

                case 2140:      // parselong

                    functionParm = requestExpression(0, false);

                    if (functionParm != null)
                    {
                        expr = new TreeExpression(id);
                        parseFormat(functionParm, expr , 4);
                    }

                    break;

                case 2400:      // parsedate

                    functionParm = requestExpression(0, false);

                    if (functionParm != null)
                    {
                        expr = new TreeExpression(id);
                        parseFormat(functionParm, expr , 11);
                    }

                    break;

                case 2760:      // parsetime

                    functionParm = requestExpression(0, false);

                    if (functionParm != null)
                    {
                        expr = new TreeExpression(id);
                        parseFormat(functionParm, expr , 9);
                    }

                    break;

                case 2880:      // parsetimestamp

                    functionParm = requestExpression(0, false);

                    if (functionParm != null)
                    {
                        expr = new TreeExpression(id);
                        parseFormat(functionParm, expr , 10);
                    }

                    break;

                case 3000:      // nanos

                    // The argument must have type 10, or be a string constant that parses as a
                    // timestamp.
                    functionParm = requestExpression(10, false);

                    expr = new TreeExpression(id);

                    expr.appendHead(functionParm);

                    break;

                case 1580:      // left
                case 1720:      // right

                    functionParm = requestExpression(0, false);

                    if (functionParm != null)
                    {
                        // requestExpression(5) accepts any numeric type, but the node is built
                        // only when the type is exactly 5. Otherwise expr stays null and no
                        // function results.
                        parm2 = requestExpression(5, true);

                        if (parm2 != null && parm2.getNativeExpressionType() == 5)
                        {
                            expr = new TreeExpression (id);
                            expr.appendHead(functionParm);
                            functionParm.insertAfter(parm2);
                        }
                    }

                    break;

                case 920:       // max
                case 1060:      // min
                case 620:       // sum
                case 680:       // avg
                case 700:       // count
                case 1200:      // small
                case 1340:      // large

                    // flag 1 allows aggregate functions
                    if ((m_flags & 1) == 0)
                        doExc(ExprRsrc.ERR_AGGR_NOT_ALLOWED,null);

                    // Aggregates also set the helper-class flag, so under flag 4 an in or userin
                    // that follows them raises error 38.
                    m_haveAggr = true;
                    this.m_needJavaHelperClass = true;
                    // ParseAggr reads the arguments; the closing ')' is still checked after the
                    // switch.
                    expr = ParseAggr.buildAggrFunction(this, id, m_getNamedVar);
                    break;

                case 1860:      // indexof
                case 1880:      // lastindexof

                    functionParm = requestExpression(0, false);

                    if (functionParm != null)
                    {
                        parm2 = requestExpression(0, true);

                        if (parm2 != null)
                        {
                            try
                            {
                                // The third argument is optional. Without a comma, keyMatch puts
                                // the token back and the error is discarded, which leaves ')' for
                                // the closing check.
                                parm3 = requestExpression(5, true);    // start position optional
                            }
                            catch(ExprException e)
                            {
                                parm3 = null;
                            }
                        }

                        expr = new TreeExpression (id);
                        expr.appendHead(functionParm);
                        functionParm.insertAfter(parm2);

                        if (parm3 != null)
                        {
                            parm2.insertAfter(parm3);
                        }
                    }

                    break;

                case 1780:      // substring

                    functionParm = requestExpression(0, false);

                    if (functionParm != null)
                    {
                        parm2 = requestExpression(5, true);

                        if (parm2 != null)
                        {
                            try
                            {
                                parm3 = requestExpression(5, true);    // length optional
                            }
                            catch(ExprException e)
                            {
                                parm3 = null;
                            }

                            expr = new TreeExpression (id);
                            expr.appendHead(functionParm);
                            functionParm.insertAfter(parm2);

                            if (parm3 != null)
                            {
                                parm2.insertAfter(parm3);
                            }
                        }
                    }

                    break;

                case 1700:      // replace

                    functionParm = requestExpression(0, false);

                    if (functionParm != null)
                    {
                        parm2 = requestExpression(0, true);

                        if (parm2 != null)
                        {
                            parm3 = requestExpression(0, true);
                            if (parm3 != null)
                            {
                                 expr = new TreeExpression (id);
                                 expr.appendHead(functionParm);
                                 functionParm.insertAfter(parm2);
                                 parm2.insertAfter(parm3);
                            }
                        }
                    }

                    break;

                case 5750:      // inlist

                    // inlist() is only allowed inside an in clause and can not be nested
                    if (m_processInClause == false)
                        doExc(ExprRsrc.ERR_INLIST_INVALID, null);
                    else if (m_processInList == true)
                        doExc(ExprRsrc.ERR_INVALID_INLIST_NEST, null);

                    m_processInList = true;
                    functionParm = requestExpression(0, false);

                    if (functionParm != null)
                    {
                        expr = new TreeExpression (id);
                        expr.appendHead(functionParm);
                    }

                    m_processInList = false;
                    break;


                case 5540:      // if

                    // The syntax is "if cond then a else b endif", with no parentheses. The
                    // condition must have type 6; error 25 is raised if it is missing or has no
                    // then. else is required (26), then and else must be compatible (6), and endif
                    // must close it (27).
                    TreeExpression conditionExpr = requestExpression(6, false);

                    if (conditionExpr == null || !keyMatch(THEN))
                        doExc(ExprRsrc.ERR_IF_REQUIRES_THEN, null);

                    TreeExpression thenExpr = getUnitExpression();
                    if (thenExpr == null)
                    {
                        doExc(ExprRsrc.ERR_INVALID_EXPR, null);
                    }

                    int condExprType = thenExpr.getNativeExpressionType();
                    TreeExpression elseExpr = null;
                    if (keyMatch(ELSE))
                    {
                        elseExpr = getUnitExpression();
                        if (elseExpr == null)
                            doExc(ExprRsrc.ERR_INVALID_EXPR, null);
                        else
                        {
                            TreeExpression[] expr2;

                            if ((expr2 = checkCompatibleTypes(thenExpr, elseExpr))==null)
                                doExc(ExprRsrc.ERR_WRONG_IF_ARGS, null);
                            else
                            {
                                thenExpr = expr2[0];
                                elseExpr = expr2[1];
                            }

                            if (!keyMatch(ENDIF))
                                doExc(ExprRsrc.ERR_IF_REQUIRES_ENDIF, null);
                        }
                    }
                    else
                        doExc(ExprRsrc.ERR_IF_REQUIRES_ELSE, null);

                    // pick the if node for the result type
                    if (isNumeric(thenExpr.getNativeExpressionType(), elseExpr.getNativeExpressionType()))
                        condExprType = getNumericType(thenExpr.getNativeExpressionType(), elseExpr.getNativeExpressionType());

                    // With two numeric branches the combined numeric type decides: a then of type
                    // 3 with an else of type 5 gives 3, hence node 5600. Types with no entry here,
                    // such as 1 and 2, leave id at 5540.
                    if (condExprType == 0)
                        id = 5620;
                    else if (condExprType == 6)
                        id = 5640;
                    else if (condExprType == 7)
                        id = 5650;
                    else if (condExprType == 4)
                        id = 5580;
                    else if (condExprType == 3)
                        id = 5600;
                    else if (condExprType == 5)
                        id = 5560;
                    else if (condExprType == 9)
                        id = 5680;
                    else if (condExprType == 10)
                        id = 5700;
                    else if (condExprType == 11)
                        id = 5660;

                    // The children are condition, then, else. The typed if codes all lie in 5540
                    // to 5700, so the closing-paren check below skips them.
                    expr = new TreeExpression(id);
                    expr.appendHead(conditionExpr);
                    conditionExpr.insertAfter(thenExpr);
                    thenExpr.insertAfter(elseExpr);
                    break;

                 case 5725:     // userid
                 {
                    if ((m_flags & 0x40) == 0)
                    {
                        doExc(ExprRsrc.ERR_INVALID_FUNCTION, null);
                    }

                    // the argument is optional
                    try
                    {
                        // On failure the token is pushed back, so the ')' of userid() is read by
                        // the closing check.
                        functionParm = requestExpression(0, false);
                    }
                    catch(ExprException e)
                    {
                        functionParm = null;
                        pushBack();
                    }

                    if (functionParm != null && functionParm.getNodeType() != 400)
                        doExc(ExprRsrc.ERR_ONLY_STRING_CONSTANTS_ARGUMENTS_ALLOWED, null);

                    expr = new TreeExpression(id);

                    if (functionParm != null)
                        expr.appendHead(functionParm);

                    break;
                }

                default:
                    break;

            }   // end of switch

            //
            // validate the closing parens
            //

            if (   expr != null
                && (   id < 5540
                    || id > 5700
                    )
                )
            {
                // Every other function that was built must end with ')'. For the argument-less
                // functions, a token other than ')' raises error 9. End of input, or any other
                // function, raises error 8.
                getToken();

                // non-null expression should still get to ')'

                if (m_eof || ttype != ')')
                    if (!m_eof
                        && (   id == 2200
                            || id == 2180
                            || id == 1840
                            || id == 5740
                            || id == 2540
                            || id == 2680
                            || id == 2800
                            ))
                        doExc(ExprRsrc.ERR_FUNCTION_NOARGS, null);
                    else
                        doExc(ExprRsrc.ERR_FUNCTION_CPAREN, null);
            }

        } // end of word test

        return expr;

    }

    /**
     *  See full expression starting with getting stack of operators/operands
     *  and validate syntax is correct.
     *
     * @return - new expression with attached operands if necessary.
     *
     * @exception ExprException a check error has occurred.
     * @exception IOException for I/O errors.
     */
    private TreeExpression buildUnitExpression() throws IOException, ExprException
    {
        TreeExpression expr = null;

        // A prefix not takes a whole unit expression in its own frame, and that includes and/or.
        // So not a = 1 and b = 2 parses as not (a = 1 and b = 2). The operand must have type 6.
        if (keyMatch(NOT))

            (expr = new TreeExpression(540)).appendHead(requestExpression(6, false));

        else if (keyMatch(SUBTRACT))
        {
            TreeExpression constExpr;

            // '-' is an ordinary character, so a negative literal arrives as '-' followed by a
            // separate numeric word. The minus wraps the following constant, name, function or
            // parenthesised expression in a negation node chosen by its type; types outside 1 to 5
            // raise error 18.
            if (   null != (constExpr = buildConstantExpression(false))
                )
            {
                int constatype = constExpr.getNativeExpressionType();

                if (   constatype < 1
                    || constatype > 5
                   )
                    doExc(ExprRsrc.ERR_NUMERIC_EXPECTED, null);
                else
                {
                    if (constatype == 5)
                        expr = new TreeExpression(6620);
                    else if (constatype == 4)
                        expr = new TreeExpression(6640);
                    else if (constatype == 3)
                        expr = new TreeExpression(6660);
                    else
                        expr = new TreeExpression(6500);

                    expr.appendHead(constExpr);
                }
            }
        }
        else if (keyMatch(ORDERBY))
        {
            // orderby must be followed by '(' (error 1); ParseFunct reads the rest.
            if (!keyMatch('('))
                doExc(ExprRsrc.ERR_INVALID_EXPR, null);

            expr = new TreeExpression (5960);
            ParseFunct.buildInOrderSubtree(this, expr);
        }
        else
            expr = buildConstantExpression(false);           // fixed immediate or variable

        return expr;
    }

    /**
     * see if the next token is a relational operator
     *
     * @return token (if any) associated with replational operator
     *         12 if not a relational operator
     *
     * @exception ExprException a check error has occurred
     * @exception IOException for I/O errors
     */
    private int getRelOper() throws IOException, ExprException
    {
        int relOper = 12;

        getToken();

        if (m_eof)
            return 12;

        switch (ttype)
        {
            case '<':
                // Two-character operators are built from separate tokens, so "< =" with a space
                // also reads as <=. A lone '<' pushes the look-ahead back.
                getToken();

                // A '<' or '>' at the end of input is error 1.
                if (m_eof)
                    doExc(ExprRsrc.ERR_INVALID_EXPR, null);

                if (ttype == '=')
                    relOper = 4020;
                else
                if (ttype == '>')
                    relOper = 4040;
                else
                {
                    relOper = 4000;
                    pushBack();
                    m_pushedBack = true;
                }

                break;

            case '>':
                getToken();

                if (m_eof)
                    doExc(ExprRsrc.ERR_INVALID_EXPR, null);

                if (ttype == '=')
                    relOper = 4100;
                else
                {
                    relOper = 4080;
                    pushBack();
                    m_pushedBack = true;
                }

                break;

            case '=':
                relOper = 4060;
                break;

            case '^':
                relOper = 2060;
                break;

            case '+':
                relOper = 6540;
                break;

            case '-':
                relOper = 6560;
                break;

            case '%':
                relOper = 6600;
                break;

            case '*':
                relOper = 6520;
                break;

            case '/':
                relOper = 6580;
                break;

            case StreamTokenizer.TT_WORD:

                // Operator keywords are matched case-insensitively.
                if (sval.equalsIgnoreCase(BETWEEN))
                    relOper = 5800;
                else
                if (sval.equalsIgnoreCase(IN))
                    relOper = 5060;
                else
                if (sval.equalsIgnoreCase(USERIN))
                    relOper = 5500;
                else
                if (sval.equalsIgnoreCase(LIKE))
                    relOper = 5520;
                else
                if (sval.equalsIgnoreCase(FULLTEXTSEARCH))
                    relOper = 5720;
                else
                if (sval.equalsIgnoreCase(ISNULL))
                    relOper = 6240;
                else
                if (sval.equalsIgnoreCase(STARTSWITH))
                    relOper = 6280;
                else
                if (sval.equalsIgnoreCase(ENDSWITH))
                    relOper = 6290;
                else
                if (sval.equalsIgnoreCase(EQUALSIGNORECASE))
                    relOper = 6270;
                else
                // and/or case
                if (sval.equalsIgnoreCase(NOT))
                    relOper = 540;
                else
                if (sval.equalsIgnoreCase(AND))
                    relOper = 500;
                else
                if (sval.equalsIgnoreCase(OR))
                {
                    relOper = 520;
                    // This is recorded at tokenizing time, so an or inside parentheses or a
                    // function argument also counts, both for the describe flags and for the
                    // fulltext check.
                    m_haveOr = true;
                }
                else
                if (sval.equalsIgnoreCase(OUTER))
                    relOper = 6260;
                else
                    relOper = 12;

                break;

            default:
                relOper = 12;
        } // end of switch

        if (relOper == 12)
        {
            // The caller sees the non-operator token again.
            pushBack();
            m_pushedBack = true;
        }

        return relOper;
    }

    /**
     * Read the next token and record it for error reporting.
     *
     * @exception IOException for I/O errors
     */
    private void getToken() throws IOException
    {
        // Once the end of input is seen, no further token is read and ttype is left as it is.
        if (m_eof)
            return;

        nextToken();

        if (ttype == -1)
            m_eof = true;
        else
        if (!m_pushedBack)
        {
            // A token handed back by pushBack() was already recorded when it was first read.
            // Skipping it here keeps m_priorToken and the occurrence counts right, which is why
            // every pushBack() in this class is paired with m_pushedBack = true.
            m_priorToken = m_token;
            m_token = getTokenString(sval, ttype);

            // save token and occurrence for later syntax reference

            if ((m_flags & 8) != 0)
            {
                 // Counts how often each token text has been read. doExc uses the count to find
                 // the matching occurrence in the input.
                 Integer cnt = (Integer) m_tokens.get( m_token );

                 if ( cnt == null)
                      m_tokens.put(m_token, new Integer(1));
                 else
                      m_tokens.put(m_token, new Integer(cnt.intValue() + 1));
            }
        }

        m_pushedBack = false;
    }

    /**
     * See what kind of describe node must be added into tree.
     *
     * @param expr - current last expression
     *
     * @return TreeExpression - if describe node added new head on expression
     *                          tree.
     *                        - originally passed in expression if no describe
     *                          node is necessary.
     */
    private TreeExpression createDescribeNode(TreeExpression expr)
    {
        TreeExpression thead = expr;

        // Only expressions that used an aggregate, fulltext, or, or a helper-class construct get a
        // describe node. count(*) sets a flag bit but does not call for the node by itself.
        if (   m_haveAggr
            || m_haveFullText
            || m_haveOr
            || m_needJavaHelperClass
           )
        {
            short flags = 0;
            int exprType = 12;

            //
            // set flags for aggregate expressions
            //

            if (m_haveAggr)
                flags |= 1;

            if (m_haveCountStar)
                flags |= 0x10;

            if (m_haveFullText)
                flags |= 2;

            if (m_haveOr)
                flags |= 4;

            if (m_needJavaHelperClass)
                flags |= 8;

            // Types 1 and 2 share 7020. A type with no entry here, such as 8, leaves the
            // expression without a describe node even when flags are set.
            switch (expr.getNativeExpressionType())
            {
                case 0:

                    exprType = 7000;
                    break;

                case 1:
                case 2:

                    exprType = 7020;
                    break;

                case 3:

                    exprType = 7040;
                    break;

                case 4:

                    exprType = 7060;
                    break;

                case 5:

                    exprType = 7080;
                    break;

                case 6:

                    exprType = 7100;
                    break;

                case 7:

                    exprType = 7120;
                    break;

                case 9:

                    exprType = 7160;
                    break;

                case 10:

                    exprType = 7180;
                    break;

                case 11:

                    exprType = 7200;
                    break;

                default:

                    break;
            }

            if (exprType != 12)
            {
                TreeExpression newHead = ExprDescribe.init(exprType, flags);
                newHead.appendHead(expr);
                thead = newHead;
            }

        }

        return thead;
    }

    /**
     * Get the names that were referenced during the parsing.
     *
     * @return The list of NamedVariable objects is returned. Null will be
     * returned if nothing was referenced.
     */
    protected NamedVariable[] getNamedVars() {
        return m_namedVars;
    }

    /**
     * Check for double/floating point constant
     *
     * @param tokenString - string to check for type
     * @param type - type of token associated with string
     *               example indicators: StreamTokenizer.TT_NUMBER,
     *                                   StreamTokenizer.TT_WORD
     *
     * @return - true say constant is double
     *           false do not intrepret a double
     */
    private boolean isDouble(String tokenString, int type)
    {
        if (type != StreamTokenizer.TT_WORD)
            return false;

        boolean isNval = false;
        char firstChar = tokenString.charAt(0);

        if (Character.isDigit(firstChar) || firstChar == '-' || firstChar == '+' || firstChar == '.')
        {
            try 
            {
                nval = Double.valueOf(tokenString).doubleValue();
                isNval = true;
            }
            catch (Exception e) { }
        }

        return isNval;
   }

    /**
     * Check for decimal constant
     *
     * @param tokenString - string to check for type
     * @param type - type of token associated with string
     *               example indicators: StreamTokenizer.TT_NUMBER,
     *                                   StreamTokenizer.TT_WORD
     *
     * @return - the decimal value of the constant
     *           null do not intrepret a decimal
     */
    private BigDecimal isDecimal(String tokenString, int type)
    {
        if (type != StreamTokenizer.TT_WORD)
            return null;

        BigDecimal returnVal = null;
        char firstChar = tokenString.charAt(0);

        if (Character.isDigit(firstChar) || firstChar == '-' || firstChar == '+' || firstChar == '.')
        {
            try 
            {
                // Accepts forms such as 1.5, .5 and 1e3. Whole numbers within int range never
                // reach here, because isInt takes them first.
                returnVal = new BigDecimal(tokenString);
            }
            catch (Exception e) { }
        }

        return returnVal;
    }

    /**
     * Check for time constant
     *
     * @param tokenString - string to check for type
     * @return - null say constant is not time
     *           time constant
     */
    protected Time isTime(String tokenString)
    {
        Time returnVal = null;

        // Only digit-led text is tried. Time.valueOf expects hh:mm:ss; any other form yields null.
        if (tokenString.charAt(0) >= '0' && tokenString.charAt(0) <= '9')
        {
            try
            {
                returnVal = java.sql.Time.valueOf(tokenString);
            }
            catch (Exception e) {}
        }

        return returnVal;
    }

    /**
     * Check for date constant
     *
     * @param tokenString - string to check for type
     * @return - null say constant is not date
     *           date constant
     */
    protected Date isDate(String tokenString)
    {
        Date returnVal = null;

        // Date.valueOf expects yyyy-[m]m-[d]d; any other form yields null.
        if (tokenString.charAt(0) >= '0' && tokenString.charAt(0) <= '9')
        {
            try
            {
                returnVal = java.sql.Date.valueOf(tokenString);
            }
            catch (Exception e) {}
        }

        return returnVal;
    }

    /**
     * Check for timestamp constant
     *
     * @param tokenString - string to check for type
     * @return - null say constant is not timestamp
     *           timestamp constant
     */
    protected Timestamp isDateTime(String tokenString)
    {
        Timestamp returnVal = null;

        // Timestamp.valueOf expects yyyy-[m]m-[d]d hh:mm:ss[.f...]; any other form yields null.
        if (tokenString.charAt(0) >= '0' && tokenString.charAt(0) <= '9')
        {
            try
            {
                returnVal = java.sql.Timestamp.valueOf(tokenString);
            }
            catch (Exception e) {}
        }

        return returnVal;
    }

    /**
     * Check for integer constant
     *
     * @param tokenString - string to check for type
     * @param type - type of token associated with string
     *               example indicators: StreamTokenizer.TT_NUMBER,
     *                                   StreamTokenizer.TT_WORD
     *
     * @return - true say constant is integer
     *           false do not intrepret a integer
     */
    private boolean isInt(String tokenString, int type)
    {
        // Numerals arrive as words (see setStdParsing), so the value is parsed from the text and
        // left in nval for the caller.
        if (type != StreamTokenizer.TT_WORD)
            return false;

        boolean isNval = false;
        char firstChar = tokenString.charAt(0);

        if (Character.isDigit(firstChar) || firstChar == '-' || firstChar == '+')
        {
            try 
            {
                nval = Integer.valueOf(tokenString).intValue();
                isNval = true;
            }
            catch (Exception e) {}
        }

        return isNval;
    }

    /**
     * Check for long integer constant
     *
     * @param tokenString - string to check for type
     * @param type        - type of token associated with string
     *                         example indicators: StreamTokenizer.TT_NUMBER,
     *                                             StreamTokenizer.TT_WORD
     *
     * @return - true say constant is long
     *           false do not interpreter a integer
     */
    private boolean isLong(String tokenString, int type)
    {

        if (type != StreamTokenizer.TT_WORD)
            return false;

        boolean isNval = false;
        char firstChar = tokenString.charAt(0);

        if (Character.isDigit(firstChar) || firstChar == '-' || firstChar == '+')
        {
           try 
           {
                nval = Long.valueOf(tokenString).longValue();

                // only values at or beyond the int limits are treated as long
                if (nval >= 0x7fffffff || nval <= 0x80000000)
                    isNval = true;
                else
                    isNval = false;
            }
            catch (Exception e) 
            {
            }
        }
        return isNval;
    }

    /**
     * Check for boolean contant
     *
     * @param tokenString - string to check for type
     * @param type - type of token associated with string
     *               example indicators: StreamTokenizer.TT_NUMBER,
     *                                   StreamTokenizer.TT_WORD
     *
     * @return - true say constant is true or false boolean
     *           false do not intrepret a boolean
     */
    private boolean isBool(String tokenString, int type)
    {
        boolean isBool = false;

        if (type == StreamTokenizer.TT_WORD
            && (tokenString.equals(TRUE) || tokenString.equals(FALSE)))
        {
            isBool = true;
        }

        return isBool;
    }

    /**
     * Check for table.column name
     *
     * @param tokenString - string to check for type
     * @param type - type of token associated with string
     *               example indicators: StreamTokenizer.TT_WORD
     *
     * @return - expression - name match
     *           null - not a known name
     * @exception IOException
     */
    private TreeExpression isName(String tokenString, int type)
        throws IOException
    {
        ExprName nameExpr = null;
        String qualName = "";

        // Words that start with a digit, and lowercase true and false, are never names.
        if (type == StreamTokenizer.TT_WORD
            && (tokenString.charAt(0) < '0' || tokenString.charAt(0) > '9')
            )
        {
            if (   tokenString.equals(TRUE)
                || tokenString.equals(FALSE)
               )
                return null;

            // The whole token is tried first, so a variable whose name contains a dot takes
            // priority over splitting off a qualifier.
            int namendx   =  isNameMatch(tokenString);

            if (   m_namedVars == null
                || namendx >= m_namedVars.length)
            {
                // Otherwise the token is split at the first dot: emp.salary looks up salary with
                // qualifier emp, and a.b.c looks up b.c with qualifier a.
                int dotpos = tokenString.indexOf('.', 0);

                if (dotpos != -1)
                {
                    qualName = tokenString.substring(0, dotpos);
                    namendx = isNameMatch(tokenString.substring(dotpos + 1));
                }
            }

            if (   m_namedVars != null
                && namendx < m_namedVars.length
               )
            {
                NamedVariable nvar  = m_namedVars[namendx];
                String        mappedQualName = nvar.getBand();

                // a band name from the variable overrides the qualifier

                if (   mappedQualName != null
                    && mappedQualName.length() > 0)
                     qualName  = mappedQualName;

                int nvarType;
                TreeExpression nvarExpr = nvar.getExpression();

                if (nvarExpr != null)
                    nvarType = nvarExpr.getNativeExpressionType();

                else
                    nvarType = nvar.getNativeType();

                int nodeType;

                // Maps the native type to a name-node code. An unmapped type yields no name, and
                // the word goes on to function lookup.
                switch (nvarType)
                {
                    case 0:
                        nodeType = 80;
                        break;
                    case 1:
                        nodeType = 40;
                        break;
                    case 2:
                        nodeType = 30;
                        break;
                    case 3:
                        nodeType = 60;
                        break;
                    case 4:
                        nodeType = 20;
                        break;
                    case 5:
                        nodeType = 0;
                        break;
                    case 6:
                        nodeType = 100;
                        break;
                    case 7:
                        nodeType = 120;
                        break;
                    case 8:
                        nodeType = 140;
                        break;
                    case 9:
                        nodeType = 160;
                        break;
                    case 10:
                        nodeType = 180;
                        break;
                    case 11:
                        nodeType = 200;
                        break;
                    default:
                        nodeType = 12;
                        break;

                } // end of switch

                if (nodeType != 12)
                {
                    int flags = 0;

                    // Only the first of the variable's flags 8, 0x10 and 0x20 that is set is
                    // carried over, as 2, 4 or 8.
                    if ((nvar.getFlags() & 8) != 0)
                        flags |= 2;

                    else
                    if ((nvar.getFlags() & 0x10) != 0)
                        flags |= 4;

                    else
                    if ((nvar.getFlags() & 0x20) != 0)
                        flags |= 8;

                    nameExpr = ExprName.init(qualName, tokenString, nodeType, flags, nvar.getColid(),
                                             nvar.getDBName(), nvar.getQualName());
                }

            } // end of field search

        }

        return nameExpr;
    }

    /**
     * Check for name match of input based on string values.
     *
     * @param primaryqual - raw name from string token
     *
     * @return - index of the matching entry in the list of
     *           named variables; an index at or past the end of
     *           the list when no variable matches.
     *
     * @exception IOException interface error
     */

    private int isNameMatch(String primaryqual)
        throws IOException
    {

        int namendx = 0;

        // Looks one token ahead. A following '(' means a function call, and the index returned is
        // past the end of the list; with no list it is 0, which isName also treats as no match.
        getToken();

        if (ttype == '(')
        {
            // a function call follows, so return an index past the
            // end of the list to keep it from being taken as a name

            if (m_namedVars != null)
                namendx = m_namedVars.length + 1;

            pushBack();
            m_pushedBack = true;
            return namendx;
        }

        if (!m_eof)
        {
            // The look-ahead is always handed back, except at end of input, where there is nothing
            // to return.
            pushBack();
            m_pushedBack = true;
        }

        if (m_namedVars == null)
        {
            if (m_getNamedVar != null)
            {
                // The first name the callback knows creates the list. A null from the callback
                // leaves m_namedVars null, which isName treats as no match.
                NamedVariable nvar = m_getNamedVar.getNamedVar(primaryqual, m_ob);

                if (nvar != null)
                {
                    m_namedVars = new NamedVariable[1];
                    m_namedVars[0] = nvar;
                }
                else
                    return 0; // use default
            }
            else
                return 0;
        }

        else
        {
            // look for a name match, if found then return ndx

            while (   namendx < m_namedVars.length
                   && (   m_namedVars[namendx] == null
                       || !primaryqual.equals(m_namedVars[namendx].getName())
                       )
                  ) namendx++;

            // if no match is found then add entry to the list
            // if the callback interface knows about the name.

            if (   namendx >= m_namedVars.length
                && m_getNamedVar != null)
            {
                // Names are compared exactly and case-sensitively. An unknown name is offered to
                // the callback each time it is met, and if the callback knows it, it is appended
                // at the old length.
                NamedVariable nvar = m_getNamedVar.getNamedVar(primaryqual, m_ob);

                if (nvar != null)
                {
                    NamedVariable[] newlist = new NamedVariable[m_namedVars.length + 1];
                    System.arraycopy(m_namedVars, 0, newlist, 0, m_namedVars.length);
                    newlist[m_namedVars.length] = nvar;
                    m_namedVars = newlist;
                    namendx = m_namedVars.length - 1;
                }

                else
                    namendx = m_namedVars.length;
            }
        }
        return namendx;
    }

    /**
     * Check for * or table.* type names
     *
     * @return - null if count(*) or count(table.*) is not discovered
     *          - name of table for count(table.*) otherwise
     *            blank if count(*)
     *
     * @exception IOException interface error
     */
    protected String isCountStar()
        throws IOException
    {
        String qualName = null;

        // With '*' treated as a word character, * and t.* arrive here as one word. The standard
        // syntax is restored before returning.
        setStdParsing(false);
        getToken();

        if (   !m_eof
            && ttype == StreamTokenizer.TT_WORD
            )
        {
            // check for only asterisk

            if (sval.equals("*"))
                qualName = "";

            // maybe have table.*

            else
            {
                int starpos = sval.lastIndexOf('*');

                if (starpos != -1)
                {
                    int dotpos = sval.lastIndexOf('.');

                    if (   dotpos != -1
                        && dotpos == starpos - 1)
                    {
                        // For s.t.* only the last qualifier, t, is kept.
                        qualName = sval.substring(0, dotpos);

                        // for qual.name.* keep only the last qualifier

                        int   twodot = qualName.lastIndexOf('.');

                        if (twodot != -1)

                            qualName = qualName.substring(twodot + 1, qualName.length());
                    }
                }
             }
         }

         // Anything else is handed back for the normal aggregate argument parse.
         if (qualName == null)
         {
            pushBack();
            m_pushedBack = true;
         }

         else
            m_haveCountStar = true;

         setStdParsing(true);
         return qualName;
    }

    /**
     * Check for table name supporting fulltextsearch
     *
     * @param tokenString - string to check for type
     * @param type - type of token associated with string
     *                example indicators: StreamTokenizer.TT_NUMBER,
     *                                   StreamTokenizer.TT_WORD
     *
     * @return - null - possible table.column, constant or
     *                  function specified
     *           expression - tree expression node describing table
     *                        that can be used in fulltext search.
     *
     * @exception ExprException check error occurred
     * @exception IOException interface error occurred
     */
    private TreeExpression isFullTextTable(String tokenString, int type)
        throws IOException, ExprException
    {
        ExprLookup fullTextTable = null;

        if (type == StreamTokenizer.TT_WORD
            && (tokenString.charAt(0) < '0' || tokenString.charAt(0) > '9')
           )
        {
            if (   tokenString.equals(TRUE)
                || tokenString.equals(FALSE)
               )
                return null;

            //
            // the next word must be fulltextsearch if
            // table is specified.
            //
            if (keyMatch(FULLTEXTSEARCH))
            {

                // the callback must accept the name as a fulltext table

                if (m_getNamedVar == null || ! m_getNamedVar.isFullTextSearchTable(tokenString))
                {
                    // m_token is set so that the error names the table rather than the
                    // fulltextsearch keyword.
                    m_token = tokenString;
                    doExc(ExprRsrc.ERR_NOT_FTS_TABLE, null);
                }
                else
                {
                    // The fulltextsearch keyword is handed back so that processUnitExpression
                    // reads it as the operator.
                    fullTextTable = ExprLookup.init(tokenString, (short) 0);
                    pushBack();
                    m_pushedBack = true;
                }
            }

            else
            if (!m_eof)
            {
                // Otherwise the look-ahead goes back, except at end of input.
                pushBack();
                m_pushedBack = true;
            }
         }

         return fullTextTable;
    }

    /**
     * Is text in tokenizer the string used at the callee
     *
     * @param cmpstring - string to test against tokenizer
     *
     * @return - true match found
     *           false no match
     * @exception IOException
     */
    protected boolean keyMatch(String cmpstring)
        throws IOException
    {
        // The token is consumed only on a match; a mismatch is pushed back. At end of input
        // nothing is pushed back.
        getToken();

        if (m_eof)
            return false;

        else if (ttype == StreamTokenizer.TT_WORD && sval.equalsIgnoreCase(cmpstring))
            return true;

        pushBack();
        m_pushedBack = true;
        return false;

    }

    /**
     * Is test in the tokenizer equal to the expected value
     *
     * @param cmpchar - char compared to char in tokenizer
     *
     * @return - true if equal
     *           false if not equal
     *
     * @exception IOException
     */
    protected boolean keyMatch(char cmpchar)
        throws IOException
    {
        // Only ordinary-character tokens can match, never a word.
        getToken();

        if (m_eof)
            return false;

        else if (ttype != StreamTokenizer.TT_WORD && ttype == cmpchar)
            return true;

        pushBack();
        m_pushedBack = true;
        return false;
    }

    /**
     * @param tnode - Check if any defintions in subtree do not have
     *        aggr clause correctly present in unit expression
     *
     * @exception IOException
     */
    private void performFinalValidations(TreeExpression tnode)
        throws ExprException, IOException
    {
        // aggr nodes must be present

        String colname = null;
        ExprName[] namesUsedInGroupBy = null;

        if (m_namedVars != null)
        {
            for (int i = 0; i < m_namedVars.length; i++)
            {
                if (m_namedVars[i] != null)
                {
                    colname  = m_namedVars[i].getName();

                    // Variables with flag 1 may be used only inside an aggregate. If the
                    // expression has no aggregate at all, or refers to such a variable outside
                    // one, error 40 names the variable.
                    if ((m_namedVars[i].getFlags() & 1) != 0)
                    {
                        if (m_haveAggr == false)
                           doExc(ExprRsrc.ERR_MUST_BE_IN_AGGR, m_namedVars[i].getName());

                        // get list of name referenced in exprs

                        if (namesUsedInGroupBy == null)
                            namesUsedInGroupBy = tnode.getExpressionNameRefs();

                        for (int n = 0; n < namesUsedInGroupBy.length; n++)
                        {
                            if (    namesUsedInGroupBy[n].getName().equals(colname)
                                &&
                                    namesUsedInGroupBy[n].isInAggr() == false)
                            {
                                 doExc(ExprRsrc.ERR_MUST_BE_IN_AGGR, m_namedVars[i].getName());
                            }
                        }
                    }
                }
            }
        }

        if (m_haveFullText && m_haveOr)
        {
            doExc(ExprRsrc.ERR_FULLTEXT_MUST_BE_ANDED, null);
        }

    }

    /**
     * @exception ExprException syntax error
     * @exception IOException interface error
     */
    private TreeExpression popOperand() throws ExprException, IOException
    {
        // Error 12 is raised when the current frame has no operand left, even if outer frames
        // still have some.
        if (m_operandTop < m_operandBottom)
            doExc(ExprRsrc.ERR_INTERNAL_STACK_OPERAND, null);

        return m_operandArray[m_operandTop--];
    }

    /**
     * @exception ExprException syntax error
     * @exception IOException interface error
     */
    private TreeExpression popOperator() throws ExprException, IOException
    {
     if (m_operatorTop < m_operatorBottom)
        doExc(ExprRsrc.ERR_INTERNAL_STACK_OPERAND, null);

     return m_operatorArray[m_operatorTop--];
    }

    /**
     * This routine requires a None null expression passed in.
     *
     * @param expr - input expression to add to operand stack
     *
     */
    protected void pushOperand(TreeExpression expr)
    {
        if (m_operandTop + 3 >= m_operandArray.length)
            m_operandArray = growArray(m_operandTop + 17, m_operandArray);
        addToArray(expr, m_operandArray, ++m_operandTop);
    }

    /**
     * Reduce the operator stack while its top operator has at least the
     * precedence of the new operator, then push the new operator.
     *
     * @param oper - operator to push; null only reduces the stack
     *
     * @exception ExprException syntax error
     * @exception IOException interface error
     */
    private void pushOperator(TreeExpression oper) throws ExprException, IOException
    {
        TreeExpression expr2 = null;
        int expr2Type = 12;
        int expr3Type = 12;
        boolean numericExpr = false;
        int numType = 0;
        int operPrecedence;

        if (oper == null)
            operPrecedence = 0;

        else
            operPrecedence = ExpUtil.getPrecedence(oper.getNodeType());

        // Reduces while the stacked operator's precedence is at least that of the new one, so
        // equal precedence groups to the left. In a - b - c the first '-' is reduced when the
        // second arrives, giving (a - b) - c. A null operator has precedence 0, so it reduces
        // every operator in the frame whose precedence is not negative.
        while (m_operatorTop >= m_operatorBottom)
        {
            int topOperType = m_operatorArray[m_operatorTop].getNodeType();

            if (operPrecedence > ExpUtil.getPrecedence(topOperType))
                break;

            TreeExpression expr1;
            TreeExpression operNode;
            int expr1Type;

            //  not and isnull are unary operators

            if (   topOperType != 540
                && topOperType != 6240)
            {
                // The right operand is on top of the stack, so it is popped first; expr1 is always
                // the left-hand side.
                expr2 = popOperand();
                expr1 = popOperand();

                TreeExpression myexpr[];

                // A string constant facing a date, time or timestamp is replaced by a constant of
                // that type. An incompatible pair is left as it is, and the operator's own type
                // check below rejects it.
                if ((myexpr = checkCompatibleTypes(expr1, expr2)) != null)
                {
                    expr1 = myexpr[0];
                    expr2 = myexpr[1];
                }

                operNode = popOperator();

                if (   topOperType != 5520
                    && topOperType != 5800)
                {
                    operNode.appendHead(expr1);
                    expr1.insertAfter(expr2);
                    expr1Type = expr1.getNativeExpressionType();
                    expr2Type = expr2.getNativeExpressionType();
                }
                else
                {
                    // like and between have a third operand that leads the argument list
                    TreeExpression expr3 = popOperand();

                    if (topOperType == 5800)
                    {
                        // type checking of between expressions
                        if ((myexpr = checkCompatibleTypes(expr1, expr3)) != null)
                        {
                            expr1 = myexpr[0];
                            expr3 = myexpr[1];
                        }

                        if ((myexpr = checkCompatibleTypes(expr2, expr3)) != null)
                        {
                            expr2 = myexpr[0];
                            expr3 = myexpr[1];
                        }
                    }

                    // For like, the stack holds subject, escape and pattern, so expr3 is the
                    // subject, expr1 the escape and expr2 the pattern; the children end up as
                    // subject, pattern, escape. For between, high was pushed before low, so the
                    // children are subject, low, high: x between 1 and 10 gives x, 1, 10.
                    operNode.appendHead(expr3);
                    expr3.insertAfter(expr2);
                    expr2.insertAfter(expr1);
                    expr1Type = expr1.getNativeExpressionType();
                    expr2Type = expr2.getNativeExpressionType();
                    expr3Type = expr3.getNativeExpressionType();
                    // For between, the numeric result type comes from the high bound (expr1) and
                    // the subject (expr3).
                    numericExpr = isNumeric(expr1Type, expr3Type);
                    if (numericExpr)
                    {
                        numType = getNumericType(expr1Type, expr3Type);
                    }
                }

                if (   topOperType != 5520
                    && topOperType != 5800)
                {
                    numericExpr = isNumeric(expr1Type,expr2Type);
                    if (numericExpr)
                    {
                        numType = getNumericType(expr1Type,expr2Type);
                    }
                }
            }
            else
            {
                // not and isnull take a single operand.
                expr1 = popOperand();
                operNode = popOperator();
                operNode.appendHead(expr1);
                expr1Type = expr1.getNativeExpressionType();
            }

            switch (operNode.getNodeType())
            {

                case 500:       // and
                case 520:       // or

                    // and and or accept only operands of native type 6 or 12, on both sides.
                    if (   (expr1Type != 6
                            && expr1Type != 12
                            )
                        ||
                           (expr2Type != 6
                            && expr2Type != 12
                           )
                       )
                    {
                        doExc(ExprRsrc.ERR_BOOLEAN_EXPECTED, null);
                    }
                    break;

                case 4000:      // <

                    // Numeric operands whose combined type is 1 or 2 keep the generic comparison
                    // code. Every other accepted pairing gets a type-specific node. A mismatch
                    // raises error 32, reporting the left operand as the error token.
                    if (numericExpr && (numType == 1 || numType == 2))
                        ;
                    else if (expr1Type == 0 && expr2Type == 0)
                        operNode.setNodeType(4480);
                    else if (expr1Type == 9 && expr2Type == 9)
                        operNode.setNodeType(4600);
                    else if (expr1Type == 11 && expr2Type == 11)
                        operNode.setNodeType(4840);
                    else if (expr1Type == 10 && expr2Type == 10)
                        operNode.setNodeType(4720);
                    else if (numericExpr && numType == 3)
                        operNode.setNodeType(4120);
                    else if (numericExpr && numType == 4)
                        operNode.setNodeType(4240);
                    else if (numericExpr && numType == 5)
                        operNode.setNodeType(4360);
                    else
                    {
                        setErrorToken(expr1);
                        doExc(ExprRsrc.ERR_INCOMPATIBLE_DATATYPES, null);
                    }

                    break;

                case 4020:      // <=

                    if (numericExpr && (numType == 1 || numType == 2))
                        ;
                    else if (expr1Type == 0 && expr2Type == 0)
                        operNode.setNodeType(4500);
                    else if (expr1Type == 9 && expr2Type == 9)
                        operNode.setNodeType(4620);
                    else if (expr1Type == 11 && expr2Type == 11)
                        operNode.setNodeType(4860);
                    else if (expr1Type == 10 && expr2Type == 10)
                        operNode.setNodeType(4740);
                    else if (numericExpr && numType == 3)
                        operNode.setNodeType(4140);
                    else if (numericExpr && numType == 4)
                        operNode.setNodeType(4260);
                    else if (numericExpr && numType == 5)
                        operNode.setNodeType(4380);
                    else
                    {
                        setErrorToken(expr1);
                        doExc(ExprRsrc.ERR_INCOMPATIBLE_DATATYPES, null);
                    }

                    break;

                case 4040:      // <>

                    if (numericExpr && (numType == 1 || numType == 2))
                        ;
                    else if (expr1Type == 0 && expr2Type == 0)
                        operNode.setNodeType(4520);
                    else if (expr1Type == 6 && expr2Type == 6)
                        operNode.setNodeType(4960);
                    else if (expr1Type == 9 && expr2Type == 9)
                        operNode.setNodeType(4640);
                    else if (expr1Type == 11 && expr2Type == 11)
                        operNode.setNodeType(4880);
                    else if (expr1Type == 10 && expr2Type == 10)
                        operNode.setNodeType(4760);
                    else if (expr1Type == 7 && expr2Type == 7)
                    {
                        if (   expr1.getNativeExpressionType() == 5723
                                && expr2.getNativeExpressionType() == 5725
                            || expr1.getNativeExpressionType() == 5725
                                && expr2.getNativeExpressionType() == 5723)
                        {
                            setErrorToken(expr1);
                            doExc(ExprRsrc.ERR_CANNOT_MIX_UUIDS, null);
                        }
                        operNode.setNodeType(5020);
                    }
                    else if (numericExpr && numType == 3)
                        operNode.setNodeType(4160);
                    else if (numericExpr && numType == 4)
                        operNode.setNodeType(4280);
                    else if (numericExpr && numType == 5)
                        operNode.setNodeType(4400);
                    else
                    {
                        setErrorToken(expr1);
                        doExc(ExprRsrc.ERR_INCOMPATIBLE_DATATYPES, null);
                    }

                    break;

                case 4060:      // =

                    // A right operand of node type 300 also keeps the generic '=' code, whatever
                    // the types are.
                    if (expr2.getNodeType() == 300 || numericExpr && (numType == 1 || numType == 2))
                        ;
                    else if (expr1Type == 0 && expr2Type == 0)
                        operNode.setNodeType(4540);
                    else if (expr1Type == 6 && expr2Type == 6)
                        operNode.setNodeType(4980);
                    else if (expr1Type == 7 && expr2Type == 7)
                    {
                        if (   expr1.getNativeExpressionType() == 5723
                                && expr2.getNativeExpressionType() == 5725
                            || expr1.getNativeExpressionType() == 5725
                                && expr2.getNativeExpressionType() == 5723)
                        {
                            setErrorToken(expr1);
                            doExc(ExprRsrc.ERR_CANNOT_MIX_UUIDS, null);
                        }
                        operNode.setNodeType(5040);
                    }
                    else if (expr1Type == 9 && expr2Type == 9)
                        operNode.setNodeType(4660);
                    else if (expr1Type == 11 && expr2Type == 11)
                        operNode.setNodeType(4900);
                    else if (expr1Type == 10 && expr2Type == 10)
                        operNode.setNodeType(4780);
                    else if (numericExpr && numType == 3)
                        operNode.setNodeType(4180);
                    else if (numericExpr && numType == 4)
                        operNode.setNodeType(4300);
                    else if (numericExpr && numType == 5)
                        operNode.setNodeType(4420);
                    else
                    {
                        setErrorToken(expr1);
                        doExc(ExprRsrc.ERR_INCOMPATIBLE_DATATYPES, null);
                    }

                    break;

                case 4080:      // >

                    if (numericExpr && (numType == 1 || numType == 2))
                        ;
                    else if (expr1Type == 0 && expr2Type == 0)
                        operNode.setNodeType(4560);
                    else if (expr1Type == 9 && expr2Type == 9)
                        operNode.setNodeType(4680);
                    else if (expr1Type == 11 && expr2Type == 11)
                        operNode.setNodeType(4920);
                    else if (expr1Type == 10 && expr2Type == 10)
                        operNode.setNodeType(4800);
                    else if (numericExpr && numType == 3)
                        operNode.setNodeType(4200);
                    else if (numericExpr && numType == 4)
                        operNode.setNodeType(4320);
                    else if (numericExpr && numType == 5)
                        operNode.setNodeType(4440);
                    else
                    {
                        setErrorToken(expr1);
                        doExc(ExprRsrc.ERR_INCOMPATIBLE_DATATYPES, null);
                    }

                    break;

                case 4100:      // >=

                    if (numericExpr && (numType == 1 || numType == 2))
                        ;
                    else if (expr1Type == 0 && expr2Type == 0)
                        operNode.setNodeType(4580);
                    else if (expr1Type == 9 && expr2Type == 9)
                        operNode.setNodeType(4700);
                    else if (expr1Type == 11 && expr2Type == 11)
                        operNode.setNodeType(4940);
                    else if (expr1Type == 10 && expr2Type == 10)
                        operNode.setNodeType(4820);
                    else if (numericExpr && numType == 3)
                        operNode.setNodeType(4220);
                    else if (numericExpr && numType == 4)
                        operNode.setNodeType(4340);
                    else if (numericExpr && numType == 5)
                        operNode.setNodeType(4460);
                    else
                    {
                        setErrorToken(expr1);
                        doExc(ExprRsrc.ERR_INCOMPATIBLE_DATATYPES, null);
                    }

                    break;

                case 5800:      // between

                    if (numericExpr && (numType == 1 || numType == 2))
                        ;
                    else if (expr1Type == 0 && expr3Type == 0)
                        operNode.setNodeType(5880);
                    else if (expr1Type == 11 && expr3Type == 11)
                        operNode.setNodeType(5940);
                    else if (expr1Type == 9 && expr3Type == 9)
                        operNode.setNodeType(5900);
                    else if (expr1Type == 10 && expr3Type == 10)
                        operNode.setNodeType(5920);
                    else if (numericExpr && numType == 3)
                        operNode.setNodeType(5860);
                    else if (numericExpr && numType == 4)
                        operNode.setNodeType(5840);
                    else if (numericExpr && numType == 5)
                        operNode.setNodeType(5820);
                    else
                    {
                        setErrorToken(expr1);
                        doExc(ExprRsrc.ERR_WRONG_BETWEEN_ARGS, null);
                    }

                    break;

                case 6240:      // isnull

                    // isnull applies only to a name node (error 42).
                    if (!Constants.isNameType(expr1.getNodeType()))
                        doExc(ExprRsrc.ERR_ISNULL_EXPRESSION, null);

                    break;

                case 6270:      // equalsignorecase
                case 6280:      // startswith
                case 6290:      // endswith

                    // equalsignorecase, startswith and endswith need type 0 on both sides (error
                    // 28).
                    if (!(expr1Type == 0 && expr2Type == 0))
                        doExc(ExprRsrc.ERR_ONLY_STRING_ARGUMENTS_ALLOWED, null);

                    break;

                case 6520:      // *

                    // The error token is whichever operand is not numeric.
                    if (!numericExpr)
                    {
                        setErrorTokenForNumeric(expr1, expr2);
                        doExc(ExprRsrc.ERR_NUMERIC_EXPECTED, null);
                    }

                    else if (numType == 3)
                        operNode.setNodeType(6700);

                    else if (numType == 4 || numType == 5)
                        operNode.setNodeType(6680);

                    break;

                case 6540:      // +

                    // string operands make this a concat
                    if (expr1Type == 0 || expr2Type == 0)
                        operNode.setNodeType(1500);

                    else if (!numericExpr)
                    {
                        setErrorTokenForNumeric(expr1, expr2);
                        doExc(ExprRsrc.ERR_NUMERIC_EXPECTED, null);
                    }

                    else if (numType == 3)
                        operNode.setNodeType(6740);

                    else if (numType == 4 || numType == 5)
                        operNode.setNodeType(6720);

                    break;

                case 6560:      // -

                    if (!numericExpr)
                    {
                        setErrorTokenForNumeric(expr1, expr2);
                        doExc(ExprRsrc.ERR_NUMERIC_EXPECTED, null);
                    }

                    else if (numType == 3)
                        operNode.setNodeType(6780);

                    else if (numType == 4 || numType == 5)
                        operNode.setNodeType(6760);

                    break;

                case 6580:      // /
                case 6600:      // %

                    // / and % keep their generic node for every numeric type.
                    if (!numericExpr)
                    {
                        setErrorTokenForNumeric(expr1, expr2);
                        doExc(ExprRsrc.ERR_NUMERIC_EXPECTED, null);
                    }

                    break;

                default:
                    break;

            }   // end of type check of expression operands

            // push enhanced operand into operand stack

            pushOperand(operNode);

        }   // end of loop through oper stack

        if (oper == null)
            return;               // not push onto stack

        // top is pre-incremented, so it always indexes the last filled slot.
        if (m_operatorTop + 3 >= m_operatorArray.length)
            m_operatorArray = growArray(m_operatorTop + 17, m_operatorArray);
        addToArray(oper, m_operatorArray, ++m_operatorTop);
    }

    /**
     * Parse the individual expressions in the list of
     * arguments for the parse function and to validate
     * the context of the input.
     *
     * @param desiredType - an expression built must have this type or
     *                      a convertable type.
     * @param needComma - comma token must be present before expression.
     *
     * @return expression with the first expression in the list
     *
     * @exception ExprException check exception
     * @exception IOException i/o on system error caught
     */
    protected TreeExpression requestExpression(int desiredType, boolean needComma)
        throws IOException, ExprException
    {
        // be sure right punctuation is present

        if (needComma && !keyMatch(','))
            doExc(ExprRsrc.ERR_COMMA_EXPECTED, null);

        // Returns a non-null expression of a compatible type, or raises an error: 1 if nothing
        // could be parsed, 33 if the type does not fit, 16 for a missing comma. Desired type 0
        // accepts only type 0; types 1 to 5 accept any numeric type; types 9, 10 and 11 also take
        // a string constant that parses as that type.
        TreeExpression strexpr1 = getUnitExpression();

        if (strexpr1 != null)
        {
            TreeExpression firstExpr = strexpr1;

            // if type doesnt match attempt to convert it

            strexpr1 = checkCompatibleTypes(desiredType, strexpr1);

            if (strexpr1 == null)
            {
                setErrorToken(firstExpr);
                doExc(ExprRsrc.ERR_WRONG_DATATYPE, null);
            }
        }

        // assure correct number of parameters for call
        else
        {
            doExc(ExprRsrc.ERR_INVALID_EXPR, null);
        }

        return strexpr1;
    }

    /**
     * Load the second parse function arguments to finish parsing
     * and pad out the tree for the text representation of the
     * format parse function.
     *
     * @param functionParm - first argument to fuction.
     * @param expr - function node type
     * @param CAST - expression type used to pick the format styles,
     *               -1 to use the type of the first argument
     *
     * @exception ExprException check exception
     * @exception IOException i/o on system error caught
     */
    protected void parseFormat(TreeExpression functionParm,
                               TreeExpression expr, int CAST)
        throws IOException, ExprException
    {
        TreeExpression parseformat = null, parseoption = null;
        TreeExpression parseh, parseloc, parsem, pars;
        parseh = parseloc = parsem = pars = null;

        // After the first argument come a pattern string, then optionally a style, a second style,
        // and then four more string arguments that must appear together. Each group needs its
        // leading comma. For a date d, format(d, 'x', SHORT) gives the children d, 'x', 3.
        TreeExpression strexpr1 = requestExpression(0, true);

        if (keyMatch(','))
        {
            parseformat = getFormatStyle(functionParm, CAST);

            if (keyMatch(','))
            {
                parseoption = getFormatStyle(functionParm, CAST);

                if (keyMatch(','))
                {
                    // Once the third comma is present, all four extra arguments are required.
                    parseh          = requestExpression(0, false);
                    parseloc        = requestExpression(0, true);
                    parsem          = requestExpression(0, true);
                    pars            = requestExpression(0, true);
                }
            }
        }

        // now hook built tree into string parse tree

        expr.appendHead(functionParm);
        functionParm.insertAfter(strexpr1);

        if (parseformat != null)
        {
            strexpr1.insertAfter(parseformat);

            if (parseoption != null)
            {
                parseformat.insertAfter(parseoption);

                if (parseh != null)
                {
                    parseoption.insertAfter(parseh);
                    parseh.insertAfter(parseloc);
                    parseloc.insertAfter(parsem);
                    parsem.insertAfter(pars);
                }
            }
        }

    }

    /**
     * Determine the format style named by the next token.
     *
     * @param functionParm - first argument to fuction.
     * @param nodeType     - expression type of the format call,
     *                       -1 to use the type of the first argument
     *
     * @return expression as a constant integer value representing
     *                    the format style.
     *
     * @exception ExprException check exception
     * @exception IOException i/o on system error caught
     */
    protected TreeExpression getFormatStyle(TreeExpression functionParm, int nodeType)
        throws ExprException, IOException
    {
        int                    fnctexpr = 0;
        int                    argType;

        if (nodeType != -1)
            argType = nodeType;
        else
            argType = functionParm.getNativeExpressionType();

        getToken();

        if (    m_eof
             || (   ttype != StreamTokenizer.TT_WORD
                 && ttype != '\''
                 && ttype != '"'
                )
           )
            doExc(ExprRsrc.ERR_INVALID_EXPR, null);

        // Types 9 to 11 use the temporal style names; everything else uses the number styles.
        // Names are case-insensitive, and an empty quoted string selects MEDIUM (2) or NUMBER (0).
        // An unknown name raises error 43 or 44.
        if (argType >= 9 && argType <= 11)
        {
            // temporal styles
            if (sval.equalsIgnoreCase(MEDIUM) || sval.equals(""))
                fnctexpr = 2;
            else if (sval.equalsIgnoreCase(FULL))
                fnctexpr = 0;
            else if (sval.equalsIgnoreCase(LONG))
                fnctexpr = 1;
            else if (sval.equalsIgnoreCase(SHORT))
                fnctexpr = 3;
            else if (sval.equalsIgnoreCase(SHORT4))
                fnctexpr = 100;
            else
                doExc(ExprRsrc.ERR_WRONG_DTSTYLE, null);
        }
        else
        {
            // number styles
            if (sval.equalsIgnoreCase(NUMBERSTYLE) || sval.equals(""))
                fnctexpr = 0;
            else if (sval.equalsIgnoreCase(CURRENCYSTYLE))
                fnctexpr = 1;
            else if (sval.equalsIgnoreCase(PERCENTSTYLE))
                fnctexpr = 2;
            else
                doExc(ExprRsrc.ERR_WRONG_NMSTYLE, null);
        }

        return ExprConstantInt.init(fnctexpr);
    }

    protected void doExc(int errorCode, String erroneousString)
        throws ExprException,IOException
    {

        String token       = null;
        int count          = 0;
        int offset         = 0;

        // While a token is pushed back, the token read before it (m_priorToken) is reported; at
        // end of input or otherwise, m_token is reported.
        if ( m_pushedBack && ! m_eof)
            token = this.m_priorToken;
        else
            token = this.m_token;

        if (token == null)
            token = m_IC.getString(ExprRsrc.EXPR_ENDOFLINE);

        // create an exception for this problem

        ExprException exc;

        // With an erroneousString, that string is the first message argument and the token the
        // second.
        if (erroneousString == null)
            exc = new ExprException(null, m_IC, errorCode, token, null);
        else
            exc = new ExprException(null, m_IC, errorCode, erroneousString, token);

        // approximate the start offset for where the syntax problem occurred.
        // this may not always be accurate as if text token is found multiple
        // times in the input.

        if (m_tokens != null && m_token != null )
        {
            // Finds the n-th occurrence of the token text, n being how many times it was read. In
            // "a + b + c" an error at the second '+' has a count of 2, so the occurrence at 2 is
            // skipped and the offset is 6. Text that is not found gives -1.
            Integer cnt = (Integer) m_tokens.get( token );

            if ( cnt != null)
                count = cnt.intValue() - 1;

            while (true)
            {
                offset = m_input.indexOf(token, offset);

                if ( count == 0 || offset == -1 )
                    break;

                 count--;
                 offset++;
            }

            exc.setOffset(offset);

        } // end of offset correction


        throw exc;
    }

    /**
     * Derive string representation of the input token for
     * debugging syntax errors.
     *
     * @param tokenString - exact representation of characters that make
     *                      correspond to the token value.
     * @param tokenType - type associated with the token value
     *
     * @return string representation of the token
     */
    protected String getTokenString(String tokenString, int tokenType)
    {
            String token;

            // Ordinary-character tokens have no sval, and their type code is the character itself,
            // so '(' gives "(".
            if (tokenString != null)
                token = tokenString;
            else
            {
                char[] charray = new char[1];
                charray[0]  = (char) tokenType;
                token = new String(charray);
            }

            return token;
    }

    /**
     * See if any of the types support a numeric operation and derive
     * exception string from that expression.
     *
     * @param e1 - expression 1
     * @param e2 - expression 2
     *
     */
    protected void setErrorTokenForNumeric(TreeExpression e1, TreeExpression e2)
    {
        if (m_tokens == null)
            return;

        TreeExpression errval;
        int expr1Type = e1.getNativeExpressionType();

        // The right operand is blamed when the left one is numeric (type 1 to 5).
        if (   expr1Type >= 1
            && expr1Type <= 5)
            errval = e2;

        else
            errval = e1;

        setErrorToken(errval);
    }

    /**
     * Derive exception string from the input expression
     * for use if an exception occurs.
     *
     * @param expr - input expression that is most probable
     *               to find in the original input source.
     */
    protected void setErrorToken(TreeExpression expr)
    {
        // This only serves offset reporting, so without flag 8 it does nothing.
        if (m_tokens == null)
            return;

        String errval = null;
        int expr1Type      = expr.getNativeExpressionType();
        int nodeType = expr.getNodeType();

        switch(expr1Type)
        {
            case 400:

                errval = ((ExprConstantString)expr).getValue();
                break;

            case 440:

                errval = ((ExprConstantTime)expr).getValue().toString();
                break;

            case 460:

                errval = ((ExprConstantDateTime)expr).getValue().toString();
                break;

            case 480:

                errval = ((ExprConstantDate)expr).getValue().toString();
                break;

            default:

                // derive string representation of the expression tree

                errval =  expr.expressionToSyntax();

        } // end of switch

        // try to find the exact representation of the string in the
        // input string. If the string can not be found then try to
        // truncate value down until it matches the full string
        // token.
        // if the expr node is a name or constant then search for
        // it specifically. Function node names will colide with
        // variable names.

        if ( m_input.indexOf(errval) != -1 )
        {
            // Clearing m_pushedBack makes doExc report m_token, the text just set.
            m_pushedBack = false;
            m_token = errval;
        }
        else
        {
            if (   !Constants.isConstantType(nodeType)
                && !Constants.isNameType(nodeType))
            {
                // For a compound expression the text is cut from the right until some prefix
                // occurs in the input: abcd that is not found tries abc, then ab, then a.
                // Constants and names are never shortened.
                for (int i = errval.length() - 1; i > 0; i--)
                {
                    errval = errval.substring(0, i);

                    if ( m_input.indexOf(errval) != -1 )
                    {
                        m_pushedBack = false;
                        m_token = errval;
                        break;
                    }
                } // end of loop
            } // end of non-constant case
        } // end of string search started
    }

    /**
     * Set up the tokenizer syntax for expression parsing.
     *
     * @param allMathChars -  true - '*' is an operator character
     *                        false - '*' is read as part of a word,
     *                        as needed for count(*) and count(table.*)
     */
    protected void setStdParsing(boolean allMathChars)
    {
        // resetSyntax also removes number parsing, so numerals arrive as TT_WORD tokens and are
        // converted by isLong, isInt, isDecimal and isDouble.
        resetSyntax();

        whitespaceChars(0x0,0x20);

        // Everything printable starts out as a word character, and the calls below turn operators
        // and punctuation back into single-character tokens. '.' stays a word character, so t.col
        // and 1.5 are single words.
        wordChars('!','\u00ff');
        whitespaceChars(9,9);
        wordChars(160, 255);

        quoteChar('"');
        quoteChar('\'');

        if (allMathChars)
            ordinaryChar('*');

        ordinaryChar('+');
        ordinaryChar('-');
        ordinaryChar('/');
        ordinaryChar('%');

        // comparison operators
        ordinaryChar('<');
        ordinaryChar('=');
        ordinaryChar('>');

        // always use for sub expressions
        ordinaryChar('(');
        ordinaryChar(')');
        ordinaryChar('^');
        ordinaryChar(',');
        ordinaryChar(1);
        eolIsSignificant(false);
    }

    /**
     * Add node expression into expression array and allocate
     * more space as required. This test occurs before adding
     * the node into the tree for perf reasons.
     *
     * @param expr - expression tree node to add into array
     * @param arr  - array to insert to
     * @param sndx  - index to insert
     *
     */
    protected static void addToArray(TreeExpression expr, TreeExpression[] arr, int sndx)
    {
        if (sndx + 2 >= arr.length)
            // at least 2 extra enties will be needed for some
            // of the parse operations
            growArray(sndx + 16, arr);

        arr[sndx++] = expr;
    }

    /**
     * Grow the array to the requested size
     *
     * @param newsize - required size to driver
     * @param arr     - array to expand.
     */
    protected static TreeExpression[] growArray(int newsize, TreeExpression[] arr)
    {
        TreeExpression[] newstr = new TreeExpression[newsize];

        System.arraycopy( arr, 0, newstr, 0, arr.length );

        return newstr;
    }

    /**
     * Compare expression types and determine if the two expressions
     * use compatible types. A string constant paired with a date, time
     * or timestamp expression is converted to a constant of that type.
     *
     * @param e1 - expressionType 1
     * @param e2 - expressionType 2
     *
     * @return TreeExpression[0] = new pair e1 expression
     *         TreeExpression[1] = new pair e2 expression
     *         null if the types are not compatible
     *
     */
    public TreeExpression[] checkCompatibleTypes(TreeExpression e1, TreeExpression e2)
    {
        int type1    = e1.getNativeExpressionType();
        int type2    = e2.getNativeExpressionType();

        int E1type  = e1.getNodeType();
        int E2type  = e2.getNodeType();

        // A new array is returned; e1 and e2 themselves are not changed.
        TreeExpression expr[] = new TreeExpression[2];
        expr[0] = e1;
        expr[1] = e2;

        // Equal native types, or two numeric types from 1 to 5, pass unchanged. Only a string
        // constant (node type 400) facing type 11, 9 or 10 is converted, and only when its text
        // parses. Any other mix, or text that fails to parse, gives null.
        if (type1 == type2)
            return expr;

        else
        {

            // Numeric comparisons between the different numeric nodes expressed
            // in the parse tree requires no conversion.
            if (    (type1 >= 1 &&
                     type1 <= 5)
                    &&
                    (type2 >= 1 &&
                     type2 <= 5))
            {
                return expr;
            }

            //
            // date compared with a string constant
            //

            else if (   (   type1  == 11)
                     && (   E2type == 400))
            {
                Date date;
                if (null != (date = isDate(((ExprConstantString)e2).getValue())))
                {
                    expr[0] = e1;
                    expr[1] = ExprConstantDate.init(date);
                }
                else
                {
                    expr = null;
                }
            }

            else if (   (   type2  == 11)
                     && (   E1type == 400))
            {
                Date date;
                if (null != (date = isDate(((ExprConstantString)e1).getValue())))
                {
                    expr[1] = e2;
                    expr[0] = ExprConstantDate.init(date);
                }
                else
                {
                    expr = null;
                }
            }

            //
            // time compared with a string constant
            //
            else if (   (    type1  == 9)
                     && (    E2type == 400))
            {
                Time time;
                if (null != (time = isTime(((ExprConstantString)e2).getValue())))
                {
                    expr[0] = e1;
                    expr[1] = ExprConstantTime.init(time);
                }
                else
                {
                    expr = null;
                }
            }

            else if (   (    type2  == 9)
                     && (    E1type == 400))
            {
                Time time;
                if (null != (time = isTime(((ExprConstantString)e1).getValue())))
                {
                    expr[1] = e2;
                    expr[0] = ExprConstantTime.init(time);
                }
                else
                {
                    expr = null;
                }
            }

            //
            // timestamp compared with a string constant
            //
            else if (   (    type1  == 10)
                     && (    E2type == 400))
            {
                Timestamp dateTime;
                if (null != (dateTime = isDateTime(((ExprConstantString)e2).getValue())))
                {
                    expr[0] = e1;
                    expr[1] = ExprConstantDateTime.init(dateTime);
                }
                else
                {
                    expr = null;
                }
            }

            else if (   (    type2  == 10)
                     && (    E1type == 400))
            {
                Timestamp dateTime;
                if (null != (dateTime = isDateTime(((ExprConstantString)e1).getValue())))
                {
                    expr[1] = e2;
                    expr[0] = ExprConstantDateTime.init(dateTime);
                }
                else
                {
                    expr = null;
                }
            }
            else
                expr = null;
        }


        return expr;
    }

    /**
     * @param inputString - input expression as written by user
     */
    protected void setInputString(String inputString)
    {
       this.m_input = inputString;
    }


    /**
     * Check whether the expression has the required type or can be
     * converted to it.
     *
     * @param reqdType - expression type requested
     * @param e1 - expression 1
     *
     * @return the expression, a converted constant, or null if the
     *         types are not compatible
     */
    public TreeExpression checkCompatibleTypes(int reqdType, TreeExpression e1)
    {
        int type1    = e1.getNativeExpressionType();
        int E1type   = e1.getNodeType();
        TreeExpression revisedE1;

        // Same rules as the pair form, with the required type in place of a second expression.
        if (    reqdType == type1)
        {
            return e1;
        }
        else
        {
            // Numeric comparisons between the different numeric nodes expressed
            // in the parse tree requires no conversion.
            if (    (reqdType >= 1 &&
                     reqdType <= 5)
                    &&
                    (type1 >= 1 &&
                     type1 <= 5))
            {
                return e1;
            }

            //
            // date from a string constant
            //

            if (   (reqdType == 11)
                    && (   E1type == 400))
            {
                Date date;
                if (null != (date = isDate(((ExprConstantString)e1).getValue())))
                {
                    revisedE1 = ExprConstantDate.init(date);
                }
                else
                {
                    revisedE1 = null;
                }
            }

            //
            // time from a string constant
            //
            else if (   (reqdType == 9)
                         && (   E1type == 400))

            {
                Time time;
                if (null != (time = isTime(((ExprConstantString)e1).getValue())))
                {
                    revisedE1 = ExprConstantTime.init(time);
                }
                else
                {
                    revisedE1 = null;
                }
            }

            //
            // timestamp from a string constant
            //
            else if (   (reqdType == 10)
                         && (   E1type == 400))

            {

                Timestamp dateTime;
                if (null != (dateTime = isDateTime(((ExprConstantString)e1).getValue())))
                {
                    revisedE1 = ExprConstantDateTime.init(dateTime);
                }
                else
                {
                    revisedE1 = null;
                }
            }

            else
                revisedE1 = null;
        }

        return revisedE1;
    }

     /**
     * Test for whether both types are numeric
     *
     * @param type1
     * @param type2
     *
     * @return - true    both types are numeric
     *           false lest one type is not numeric
     */
    static protected boolean isNumeric (int type1, int type2)
    {
       if (type1 >= 1 && type1 <= 5 &&
              type2 >= 1 && type2 <= 5)
          return true;
       else
          return false;
    }

    /**
     * Get the result type of a numeric operation on both types
     *
     * @param type1
     * @param type2
     *
     * @return - the common type if both are equal, otherwise
     *           1 if either is 1 or 2, else 3, else 4, else 5
     */
    static protected int getNumericType (int type1, int type2)
    {
       // Mixed types rank 1 and 2 first, then 3, then 4, then 5: (2, 5) gives 1, (4, 5) gives 4,
       // and (3, 4) gives 3.
       if (type1 == type2)
          return type1;

       else if (type1 == 1 || type2 == 1 ||
              type1 == 2 || type2 == 2)
          return 1;

       else if (type1 == 3 || type2 == 3)
          return 3;

       else if (type1 == 4 || type2 == 4)
          return 4;

       else
          return 5;
    }
}
