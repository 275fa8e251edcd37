/*
 * Evaluates one node of a parsed expression tree to a BigDecimal by switching on the node's
 * numeric type code. Column reference nodes read their value from GetData by column id, or through
 * ResultAggr on the data cursor when a cursor is present and the name is inside an aggregate.
 * Aggregate nodes go to a fresh ResultAggr, and integer, long and boolean subexpressions go to
 * ResultInt, ResultLong and ResultBool built with the same GetData and cursor; their results are
 * widened into BigDecimal through a double. Decimal operators recurse into this method on the
 * node's children, which are reached by getHead and then getNext. Instances are created through
 * init, and every call overwrites the shared m_result field.
 */
package com.syrorio.rts.expreval;

import com.syrorio.rt.util.DataCursor;

import java.math.BigDecimal;

/**
 * The ResultDecimal returns the BigDecimal result for expression evaluation.
 * The evaluateExpression function is the main logic used to evaluate
 * the expressions.
 *
 */
final class ResultDecimal
{
    /**
     * Holds the value most recently produced by evaluateExpression; recursive calls on child nodes
     * overwrite it, so binary cases keep child results in locals before assigning it.
     */
    private BigDecimal  m_result;
    /**
     * Supplies column values by column id for names that are not read through the cursor.
     */
    private GetData     m_getData;
    /**
     * May be null, in which case column reference nodes are always read through m_getData.
     */
    private DataCursor  m_dc;

    /**
     * The init function is used to initialize the ResultDecimal.
     *
     * @param getData The object to return data for the column
     *                reference passed into the expression parser.
     * @param dc      The data cursor used for aggregate evaluation.
     * @return The initialized function object.
     */
    public static ResultDecimal init( GetData getData, DataCursor dc )
    {
        // The constructor is private, so this factory is the only way to obtain an instance.
        return new ResultDecimal( getData, dc );
    }

    /**
     * The constructor for the object.
     *
     * @param getData The object to return data for the column
     *                reference passed into the expression parser.
     * @param dc      The data cursor used for aggregate evaluation.
     */
    private ResultDecimal( GetData getData, DataCursor dc )
    {
        m_getData = getData;
        m_dc = dc;
    }

    /**
     * The evaluateExpression function is the main logic function
     * used to evaluate the expression passed into the expression
     * parser.
     *
     * @param rootNode The root node for the parsed expression tree.
     * @return The result as a java.math.BigDecimal object
     *         or null if the node type is not handled
     * @throws Exception if failed to evaluate
     */
    protected BigDecimal evaluateExpression( TreeExpression rootNode ) throws Exception
    {
        ExprConstantDecimal     ecd     = null;
        ExprConstantInt         eci     = null;
        ExprConstantLong        ecl     = null;
        TreeExpression          exp1    = null;
        TreeExpression          exp2    = null;
        ResultBool		boolres = null;
        ResultInt		intres  = null;
        ResultLong		longres = null;
        Object                  obj;
        long                    l1;
        long                    l2;
        BigDecimal              d1;
        BigDecimal              d2;

        // Codes that are not listed fall through to the default branch and produce null.
        switch ( rootNode.getNodeType() )
        {
            case 0:
              // The cursor is tested first, so the isInAggr flag is consulted only when a cursor
              // was supplied.
              if ( m_dc != null && ((ExprName)rootNode).isInAggr() )
              {
                obj = ResultAggr.getDataObject( ((ExprName)rootNode), m_dc );
              }
              else
              {
                obj = m_getData.getData( ((ExprName)rootNode).getColid() );
              }
              // A missing column value raises a plain Exception with no message rather than
              // returning null.
              if ( obj == null ) {
                throw new Exception();
              }
              // Any Number is accepted here and converted via longValue and then double; for
              // example, an Integer 42 yields a BigDecimal of 42.
              m_result = new BigDecimal( (double)((Number)obj).longValue() );
              break;
            case 20:
              if ( m_dc != null && ((ExprName)rootNode).isInAggr() )
              {
                obj = ResultAggr.getDataObject( ((ExprName)rootNode), m_dc );
              }
              else
              {
                obj = m_getData.getData( ((ExprName)rootNode).getColid() );
              }
              if ( obj == null ) {
                throw new Exception();
              }
              // The object is cast to Long, so a value of another Number type raises
              // ClassCastException.
              m_result = new BigDecimal( (double)((Long)obj).longValue() );
              break;
            case 60:
              if ( m_dc != null && ((ExprName)rootNode).isInAggr() )
              {
                // The decimal column object is cast and used directly, with no conversion.
                m_result =
                   (BigDecimal)ResultAggr.getDataObject( ((ExprName)rootNode), m_dc );
              }
              else
              {
                m_result =
                   (BigDecimal)m_getData.getData
                                        (
                                          ((ExprName)rootNode).getColid()
                                        );
              }
              if ( m_result == null ) {
                throw new Exception();
              }
              break;
            case 340:
              ecd = (ExprConstantDecimal)rootNode;
              // The constant's own BigDecimal is returned as the result.
              m_result = ecd.getValue();
              break;
            case 360:
              eci = (ExprConstantInt)rootNode;
              m_result = new BigDecimal( (double)eci.getValue() );
              break;
            case 380:
              ecl = (ExprConstantLong)rootNode;
              m_result = new BigDecimal( (double)ecl.getValue() );
              break;
            case 640:
            case 700:
            case 940:
            case 1080:
            case 1220:
            case 1360:
              // These aggregate codes are expected to yield a Long, which is widened through a
              // double; a null result raises an Exception.
              obj = ResultAggr.init( m_dc ).evaluateExpression( rootNode );
              if ( obj != null ) {
                m_result = new BigDecimal( (double)((Long)obj).longValue() );
              } else {
                throw new Exception();
              }
              break;
            case 660:
            case 960:
            case 1100:
            case 1240:
            case 1380:
              // These aggregate codes are expected to yield a BigDecimal directly, so the cast
              // result becomes m_result.
              m_result = (BigDecimal)ResultAggr.init( m_dc ).evaluateExpression( rootNode );
              if ( m_result == null ) {
                throw new Exception();
              }
              break;
            case 1600:
            case 1860:
            case 1880:
            case 2240:
            case 2420:
            case 2440:
            case 2500:
            case 2560:
            case 2640:
            case 2660:
            case 2720:
            case 3100:
              // Integer-valued nodes are evaluated by ResultInt and widened; for example, an int 9
              // becomes a BigDecimal of 9.
              int i = ResultInt.init(m_getData, m_dc).evaluateExpression(rootNode);
              m_result = new BigDecimal((double) i);
              break;
            case 2140:
              // This node type is evaluated as a long by ResultLong and then widened through a
              // double.
              long tempres = ResultLong.init(m_getData, m_dc).evaluateExpression(rootNode);
              m_result = new BigDecimal((double) tempres);
              break;
            case 3000:
            case 3120:
              // These two codes are handled the same way as 2140, through ResultLong.
              long        value        = ResultLong.init(m_getData, m_dc).evaluateExpression(rootNode);
              m_result  = new BigDecimal((double)value);
              break;
            case 3140:
              // Takes the absolute value of the first child's decimal result; a child value of
              // -3.5 gives 3.5.
              m_result = evaluateExpression((TreeExpression)rootNode.getHead()).abs();
              break;
            case 5560:
              // Conditional node: the first child is a boolean test, the second child is chosen
              // when it is true and the third when it is false. Only the chosen branch is
              // evaluated, here as an int.
              exp1 = (TreeExpression)(rootNode.getHead());
              boolres = ResultBool.init(m_getData, m_dc);
              exp2 = (TreeExpression)(exp1.getNext());
              if (boolres.evaluateExpression(exp1)) {
                intres = ResultInt.init(m_getData, m_dc);
                m_result = new BigDecimal((double) intres.evaluateExpression(exp2));
              }
              else {
                exp2 = (TreeExpression)(exp2.getNext());
                intres = ResultInt.init(m_getData, m_dc);
                m_result = new BigDecimal((double) intres.evaluateExpression(exp2));
              }
              break;
            case 5580:
              // Same conditional shape as 5560, except that the chosen branch is evaluated as a
              // long.
              exp1 = (TreeExpression)(rootNode.getHead());
              boolres = ResultBool.init(m_getData, m_dc);
              exp2 = (TreeExpression)(exp1.getNext());
              if (boolres.evaluateExpression(exp1)) {
                longres = ResultLong.init(m_getData, m_dc);
                m_result = new BigDecimal((double) longres.evaluateExpression(exp2));
              }
              else {
                exp2 = (TreeExpression)(exp2.getNext());
                longres = ResultLong.init(m_getData, m_dc);
                m_result = new BigDecimal((double) longres.evaluateExpression(exp2));
              }
              break;
            case 5600:
              // Same conditional shape, with the chosen branch evaluated by recursing into this
              // method as a decimal.
              exp1 = (TreeExpression)(rootNode.getHead());
              boolres = ResultBool.init(m_getData, m_dc);
              exp2 = (TreeExpression)(exp1.getNext());
              if (boolres.evaluateExpression(exp1)) {
                m_result = evaluateExpression(exp2);
              }
              else {
                m_result = evaluateExpression((TreeExpression)(exp2.getNext()));
              }
              break;
            case 6620:
              exp1 = ((TreeExpression)rootNode.getHead());
              intres = ResultInt.init(m_getData, m_dc);
              // The int is negated before it is widened; a child value of 5 gives -5.
              m_result = new BigDecimal((double) -intres.evaluateExpression(exp1));
              break;
            case 6640:
              exp1 = ((TreeExpression)rootNode.getHead());
              longres = ResultLong.init(m_getData, m_dc);
              // The long is negated before it is widened; a child value of 8 gives -8.
              m_result = new BigDecimal((double) -longres.evaluateExpression(exp1));
              break;
            case 6660:
              exp1 = ((TreeExpression)rootNode.getHead());
              // The child is negated only when its decimal result is non-null.
              d1 = evaluateExpression(exp1);
              if ( d1 != null ) {
                m_result = d1.negate();
              }
              break;
            case 6680:
              exp1 = ((TreeExpression)rootNode.getHead());
              exp2 = (TreeExpression)exp1.getNext();

              // One ResultLong instance evaluates both operands, and the product is formed in long
              // arithmetic before widening; operands 6 and 7 give 42.
              longres =  ResultLong.init( m_getData, m_dc );
              l1 = longres.evaluateExpression(exp1);
              l2 = longres.evaluateExpression(exp2);
              m_result = new BigDecimal( (double)(l1 * l2) );
              break;

            case 6700:
              exp1 = ((TreeExpression)rootNode.getHead());
              exp2 = (TreeExpression)exp1.getNext();

              d1 = evaluateExpression(exp1);
              d2 = evaluateExpression(exp2);

              // The product is assigned only when both operand results are non-null.
              if ( d1 != null && d2 != null )
              {
                m_result = d1.multiply(d2);
              }
              break;

            case 6720:
              exp1 = ((TreeExpression)rootNode.getHead());
              exp2 = (TreeExpression)exp1.getNext();

              /* use longs for x.longValue();
               */
              longres =  ResultLong.init( m_getData, m_dc );
              // The sum is formed in long arithmetic before widening; operands 2 and 3 give 5.
              l1 = longres.evaluateExpression(exp1);
              l2 = longres.evaluateExpression(exp2);
              m_result = new BigDecimal( (double)(l1 + l2) );
              break;

            case 6740:
              exp1 = ((TreeExpression)rootNode.getHead());
              exp2 = (TreeExpression)exp1.getNext();

              d1 = evaluateExpression(exp1);
              d2 = evaluateExpression(exp2);

              if ( d1 != null && d2 != null )
              {
                // Decimal addition keeps the operands' scales; 1.5 plus 2.25 gives 3.75.
                m_result = d1.add(d2);
              }
              break;

            case 6760:
              exp1 = ((TreeExpression)rootNode.getHead());
              exp2 = (TreeExpression)exp1.getNext();
              /* use longs for x.longValue();
               */
              longres =  ResultLong.init( m_getData, m_dc );

              // The second child is subtracted from the first; operands 10 and 4 give 6.
              l1 = longres.evaluateExpression(exp1);
              l2 = longres.evaluateExpression(exp2);
              m_result = new BigDecimal( (double)(l1 - l2) );
              break;

            case 6780:
              exp1 = ((TreeExpression)rootNode.getHead());
              exp2 = (TreeExpression)exp1.getNext();
              d1 = evaluateExpression(exp1);
              d2 = evaluateExpression(exp2);

              if ( d1 != null && d2 != null )
              {
                // As with the other decimal operators, subtraction takes the first child minus the
                // second; 5.0 and 1.25 give 3.75.
                m_result = d1.subtract(d2);
              }
              break;

            case 7040:
              // This node passes through to the result of its single child.
              m_result = evaluateExpression((TreeExpression)rootNode.getHead());
              break;

            default:

              // Callers must be prepared for a null result from this branch, since no exception is
              // raised for an unknown code.
              m_result = null;
              break;
        }

        return m_result;
    }
}
