package com.syrorio.rts.expreval;

import com.syrorio.rt.util.AgParse;
import com.syrorio.rt.util.DataCursor;

import java.sql.Time;
import java.util.Date;

/**
 * Evaluates a parsed expression tree to a java.sql.Time, using the same GetData and DataCursor as
 * the other Result* evaluators.
 */
final class ResultTime {

    /**
     * The result being returned from the calculation.
     */
    private java.sql.Time m_result;

    /**
     * Object used to get the data once the given colid has been found.
     */
    private GetData m_getData;

    /**
     * DataCursor to be used when the expression is an aggregate.
     */
    private DataCursor m_dc;

    /**
     * Creates an evaluator for expressions that yield a Time.
     * 
     * @param  getData  The class used to convert the colid to the actual data.
     * @param  dc DataCursor to use for aggregates.
     * @return initialized Result Time
     */
    public static ResultTime init(GetData getData, DataCursor dc) {
        return new ResultTime(getData, dc);
    }

    private ResultTime(GetData getData, DataCursor dc) {
        this.m_getData = getData;
        this.m_dc = dc;
    }
    
    // protected methods

    /**
     * Evaluates the given expression node to a Time value.
     * 
     * @param  expr  The expression to be evaluated.
     * @return The result of the evaluation of the expression.
     * @exception Exception thrown if the expression can't be calculated.
     */
    protected java.sql.Time evaluateExpression(TreeExpression expr) throws Exception {

        switch (expr.getNodeType()) {
        // named data reference
        case 160:
            if (m_dc != null && ((ExprName)expr).isInAggr()) {
                m_result = (java.sql.Time)ResultAggr.getDataObject((ExprName)expr, m_dc);
            } else {
                m_result = (java.sql.Time)m_getData.getData(((ExprName)expr).getColid());
            }
            // A missing value makes the expression fail instead of returning null.
            if (m_result == null) {
                throw new Exception();
            }
            break;
        // time constant
        case 440:
            m_result = ((ExprConstantTime)expr).getValue();
            break;
        // current time
        case 2800:
            // Only hours, minutes and seconds are copied, dropping the date part and milliseconds
            // of the current moment.
            Date d = new Date();
            m_result = new Time(d.getHours(), d.getMinutes(), d.getSeconds());
            break;
        // time parsed from a string
        case 2760:
            TreeExpression magHead = (TreeExpression)expr.getHead();

            ResultString sr = ResultString.init(m_getData, m_dc);
            String src = sr.evaluateExpression(magHead);

            TreeExpression first = (TreeExpression)magHead.getNext();
            // If the source string is null nothing is parsed and the previous m_result is
            // returned.
            if (src != null) {
                ResultString fs = ResultString.init(m_getData, m_dc);
                String fmt = fs.evaluateExpression(first);

                TreeExpression second = (TreeExpression)first.getNext();
                if (second != null) {
                    ResultInt ri = ResultInt.init(m_getData, m_dc);
                    int N = ri.evaluateExpression(second);

                    TreeExpression third = (TreeExpression)second.getNext();

                    // A third operand alone adds nothing: it is never evaluated, and the call
                    // matches the two-operand form.
                    if (third != null) {
                        TreeExpression fourth = (TreeExpression)third.getNext();

                        if (fourth != null) {
                            TreeExpression fifth = (TreeExpression)fourth.getNext();
                            TreeExpression sixth = (TreeExpression)fifth.getNext();
                            TreeExpression seventh = (TreeExpression)sixth.getNext();

                            // The position after N is always passed as -1 here; the third operand
                            // itself is never used, only the four operands after it.
                            m_result = (java.sql.Time)AgParse.parse(116,
                                                                    src,
                                                                    fmt,
                                                                    N,
                                                                    -1,
                                                                    fs.evaluateExpression(fourth),
                                                                    fs.evaluateExpression(fifth),
                                                                    fs.evaluateExpression(sixth),
                                                                    fs.evaluateExpression(seventh));
                        } else {
                            m_result = (java.sql.Time)AgParse.parse(116,
                                                                    src,
                                                                    fmt,
                                                                    N);
                        }
                    } else {
                        m_result = (java.sql.Time)AgParse.parse(116,
                                                                src,
                                                                fmt,
                                                                N);
                    }
                } else {
                    m_result = (java.sql.Time)AgParse.parse(116, src, fmt);
                }
            } 
            break;
        // conditional
        case 5680:

            TreeExpression con = (TreeExpression)expr.getHead();
            ResultBool rb = ResultBool.init(m_getData, m_dc);
            TreeExpression thence = (TreeExpression)con.getNext();
            // Only the selected branch is evaluated.
            if (rb.evaluateExpression(con)) {
                m_result = evaluateExpression(thence);
            } else {
                m_result = evaluateExpression((TreeExpression)thence.getNext());
            }
            break;
        case 7160:
            m_result = evaluateExpression((TreeExpression)expr.getHead());
            break;
        // aggregates
        case 1000:
        case 1140:
        case 1280:
        case 1420:
            m_result = (Time)ResultAggr.init(m_dc).evaluateExpression(expr);
            break;			
        default:
        } // end switch
        // Unmatched node types return the earlier m_result, null on a fresh instance.
        return m_result;
    }
}
