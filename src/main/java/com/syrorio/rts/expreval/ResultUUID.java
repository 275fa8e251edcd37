package com.syrorio.rts.expreval;

import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.UUID;

/**
 * Evaluates a parsed expression tree to a UUID; unlike the String and Time evaluators it returns
 * null for unknown nodes instead of keeping the last result.
 */
final class ResultUUID {

    /**
     * The result being returned from the calculation.
     */
    private UUID m_result;

    /**
     * Object used to get the data once the given colid has been found.
     */
    private GetData m_getData;

    /**
     * DataCursor to be used when the expression is an aggregate.
     */
    private DataCursor m_dc;

    /**
     * Creates an evaluator for expressions that yield a UUID.
     * 
     * @param  getData  The class used to convert the colid to the actual data.
     * @param  dc DataCursor to use for aggregates.
     * @return initialized Result UUID
     */
    public static ResultUUID init(GetData getData, DataCursor dc) {
        return new ResultUUID(getData, dc);
    }

    private ResultUUID(GetData getData, DataCursor dc) {
        this.m_getData = getData;
        this.m_dc = dc;
    }
    
    // protected methods

    /**
     * Evaluates the given expression node to a UUID value.
     * 
     * @param  expr  The expression to be evaluated.
     * @return The result of the evaluation of the expression.
     * @exception Exception thrown if the expression can't be calculated.
     */
    protected UUID evaluateExpression(TreeExpression expr) throws Exception {

        String in;
        int nodeType = expr.getNodeType();

        switch (nodeType) {
        // named data reference
        case 120:
            // Unlike the other evaluators, this reference ignores aggregates and does not throw on
            // null.
            m_result = (UUID)m_getData.getData(((ExprName)expr).getColid());
            break;
        // group id by name
        case 5723:
            // Without a GetData the lookups cannot run, so the result is null rather than an
            // error.
            if (m_getData == null) {
                m_result = null;
            } else {
                TreeExpression groupHead = (TreeExpression)expr.getHead();
                ResultString rs = ResultString.init(m_getData, m_dc);
                in = rs.evaluateExpression(groupHead);
                m_result = in != null ? m_getData.getGroupID(in) : null;
            }
            break;
        // user id by name, or the current user's id
        case 5725:
            if (m_getData == null) {
                m_result = null;
            } else {
                TreeExpression userHead = (TreeExpression)expr.getHead();
                // With no operand the current user's own id is returned.
                if (userHead != null) {
                    ResultString rs = ResultString.init(m_getData, m_dc);
                    in = rs.evaluateExpression(userHead);
                    m_result = in != null ? m_getData.getUserID(in) : null;
                } else {
                    m_result = m_getData.getUserID();
                }
            }
            break;
        // UUID from a string
        case 5730:
            ResultString rs = ResultString.init(m_getData, m_dc);

            in = rs.evaluateExpression((TreeExpression)expr.getHead());
            m_result = UUID.generateUUIDFromString(in);
            break;
        // new UUID
        case 5740:
            m_result = UUID.generate();
            break;		
        // conditional
        case 5650:

            TreeExpression con = (TreeExpression)expr.getHead();
            ResultBool rb = ResultBool.init(m_getData, m_dc);
            TreeExpression thence = (TreeExpression)con.getNext();
            // Only the chosen branch is evaluated.
            if (rb.evaluateExpression(con)) {
                m_result = evaluateExpression(thence);
            } else {
                m_result = evaluateExpression((TreeExpression)thence.getNext());
            }
            break;
        case 7120:
            m_result = evaluateExpression((TreeExpression)expr.getHead());
            break;
        default:
            m_result = null;
        } // end switch
        return m_result;
    }
	
}
