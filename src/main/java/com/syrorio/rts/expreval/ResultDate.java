/*
 * Evaluates an expression node to a java.sql.Date by switching on its node type: constant, column
 * reference, the current day, aggregates, a condition, a parse from text, and a wrapper node.
 * Arguments are reached through getHead and then getNext, and subexpressions go to ResultBool,
 * ResultString, ResultInt or ResultAggr built with the same GetData and cursor. Recursive calls
 * share m_result, so each case takes the child's return value.
 */
package com.syrorio.rts.expreval;

import com.syrorio.rt.util.AgParse;
import com.syrorio.rt.util.DataCursor;

import java.sql.Date;

/**
*
* The Class ResultDate.
*
**/

final class ResultDate {
   
    private Date      m_result;
    private GetData   m_getData;
    private DataCursor m_dc;

    ///  AbstracFactory
    public static ResultDate init(GetData gd, DataCursor dc) {
    	return new ResultDate(gd, dc);
    }

    private ResultDate(GetData gd, DataCursor dc) {
        m_getData = gd;
        m_dc = dc;
    }
    //-------------------------------------------------------------------------
    protected Date evaluateExpression(TreeExpression exp) throws Exception {

        TreeExpression eleft = null, eright = null;
        switch(exp.getNodeType()) {
            case 480:
                m_result = ((ExprConstantDate)exp).getValue();
                break;
            case 200:
                // With a cursor, a name marked by setAggr is read through
                // ResultAggr.getDataObject; otherwise the value comes from GetData by column id.
                if ( m_dc != null ){
                    if ( ((ExprName)exp).isInAggr() == true )
                        m_result = (Date)ResultAggr.getDataObject((ExprName)exp,m_dc);
                    else
                        m_result = (Date)m_getData.getData(((ExprName)exp).getColid());
                }
                else
                    m_result = (Date)m_getData.getData(((ExprName)exp).getColid());
                
                // A missing value becomes an Exception with no message, so a column node never
                // returns null.
                if (m_result == null)
                    throw new Exception();
                break;
            case 2540:
                java.util.Date dt = new java.util.Date();
                // getYear gives the year minus 1900, the offset this constructor expects; only
                // year, month and day are passed, so the result is midnight of the current local
                // day.
                m_result = new Date(dt.getYear(), dt.getMonth(), dt.getDate());
                break;
            case 1040:
                m_result = (Date)ResultAggr.init(m_dc).evaluateExpression(exp);
                break;
            case 5660:
                // is, then, else
                eleft = (TreeExpression)exp.getHead();
                // Children are condition, then-branch and else-branch in that order; only the
                // branch the condition picks is evaluated.
                ResultBool cond = ResultBool.init(m_getData,m_dc);
                TreeExpression tthen = (TreeExpression)eleft.getNext();
                if( cond.evaluateExpression(eleft) == true ) {
                    m_result = evaluateExpression(tthen);
                } else {
                    eleft = (TreeExpression)tthen.getNext();
                    m_result = evaluateExpression(eleft);
                }
                break;
            case 1180:
            case 1320:
            case 1460:
                m_result = (Date)ResultAggr.init(m_dc).evaluateExpression(exp);
                break;
            case 2400:    
                eleft = (TreeExpression)exp.getHead();
                ResultString rsleft = ResultString.init(m_getData,m_dc);    
                // Arguments are pattern, language, then an optional locale integer and further
                // values, each read only when the previous sibling has a next.
                String pattern = rsleft.evaluateExpression(eleft);    
                eright =  (TreeExpression)eleft.getNext();    
                ResultString rpart = null;    
                if (pattern != null) {
                    rpart = ResultString.init(m_getData,m_dc);    
                    String language = rpart.evaluateExpression(eright);    
                    eleft = (TreeExpression)eright.getNext();    
                    int locale = -1;    
                    if(eleft != null) {    
                        ResultInt ri = ResultInt.init(m_getData,m_dc);    
                        locale = ri.evaluateExpression(eleft);
                        eright = (TreeExpression)eleft.getNext();    
                        if (eright != null) {    
                            TreeExpression tleft = (TreeExpression)eright.getNext();    
                            if (tleft != null) {    
                                TreeExpression tmid = (TreeExpression)tleft.getNext();    
                                // Once a fourth argument exists with a next, two more siblings
                                // must follow, since each is dereferenced without a null check.
                                TreeExpression tright = (TreeExpression)tmid.getNext();    
                                m_result = (Date)AgParse.parse(68,pattern,language,locale,-1,rpart.evaluateExpression(tleft),rpart.evaluateExpression(tmid) ,rpart.evaluateExpression(tright),null);
                            } else m_result = (Date)AgParse.parse(68,pattern,language,locale);
                        } else { /// ( 3 arg )    
                            m_result = (Date)AgParse.parse(68,pattern,language,locale);
                        }
                    } else { /// ( 2 arg )    
                        m_result = (Date)AgParse.parse(68,pattern,language);
                    }
                    
                    // If AgParse yields null, Date.valueOf reads the pattern as yyyy-[m]m-[d]d and
                    // throws IllegalArgumentException for other text.
                    if (m_result == null ) {
                        m_result = Date.valueOf( pattern );
                    }    
                }    
                break;    
            case 7200:
                // Wrapper node: its value is the head child's date.
                m_result = evaluateExpression((TreeExpression)exp.getHead());
                
                break;
            default:
                break;
        }
        return m_result;
    }
}  /// end class
