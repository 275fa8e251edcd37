/*
 * Evaluates an expression node to a java.sql.Timestamp in the same shape as ResultDate: constant,
 * column reference, the current moment, aggregates through ResultAggr, a condition-then-else
 * choice, a text parse through AgParse, and a wrapper node. Arguments are walked via getHead and
 * getNext, and subexpressions go to ResultBool, ResultString and ResultInt created with the same
 * GetData and cursor.
 */
package com.syrorio.rts.expreval;

import com.syrorio.rt.util.AgParse;
import com.syrorio.rt.util.DataCursor;

import java.sql.Timestamp;

/**
*
* The Class ResultDateTime.
*
**/

final class ResultDateTime {
   
    private Timestamp     m_result;
    private GetData   m_getData;
    private DataCursor m_dc;

    ///  AbstracFactory
    public static ResultDateTime init(GetData gd, DataCursor dc) {
    	return new ResultDateTime(gd, dc);
    }

    private ResultDateTime(GetData gd, DataCursor dc) {
        m_getData = gd;
        m_dc = dc;
    }
    //-------------------------------------------------------------------------
    protected Timestamp evaluateExpression(TreeExpression exp) throws Exception {

        TreeExpression eleft = null;
        switch(exp.getNodeType()) {
            case 460:
               m_result = ((ExprConstantDateTime)exp).getValue();
               break;
            case 180:
               // With a cursor, a name marked by setAggr is read from the aggregate cursor;
               // otherwise, or without a cursor, GetData supplies the value by column id.
               if(  m_dc != null){
                     if(  ((ExprName)exp).isInAggr() == true )
                        m_result = (Timestamp)ResultAggr.getDataObject((ExprName)exp,m_dc);
                     else
                        m_result = (Timestamp)m_getData.getData(((ExprName)exp).getColid());
               } else 
                    m_result = (Timestamp)m_getData.getData(((ExprName)exp).getColid());
                
                // A null value becomes an Exception, so a column node never returns null.
                if (m_result == null)
                    throw new Exception();
                 
                break;
            case 2680:
                java.util.Date dt = new java.util.Date();
                // Built from the local clock to whole seconds, so the nanosecond part is always 0;
                // getYear's 1900 offset is the one this constructor takes.
                m_result = new Timestamp(dt.getYear(), dt.getMonth(), dt.getDate(), dt.getHours(), dt.getMinutes(), dt.getSeconds(), 0);
                break;
            case 1020:
                m_result = (Timestamp)ResultAggr.init(m_dc).evaluateExpression(exp);
                break;
            case 5700:
                // is, then, else
                eleft = (TreeExpression)exp.getHead();
                // Children are condition, then and else in order; only the selected branch is
                // evaluated.
                ResultBool cond = ResultBool.init(m_getData,m_dc);
                TreeExpression tthen = (TreeExpression)eleft.getNext();
                if( cond.evaluateExpression(eleft) ){
                    m_result = evaluateExpression(tthen);
                }
                else{
                    eleft = (TreeExpression)tthen.getNext();
                    m_result = evaluateExpression(eleft);
                }
                break;
            case 1160:
            case 1300:
            case 1440:
                m_result = (Timestamp)ResultAggr.init(m_dc).evaluateExpression(exp);
                break;
            case 2880:
                eleft = (TreeExpression)exp.getHead();
                ResultString rsleft = ResultString.init(m_getData,m_dc);
                // Argument chain is pattern, language, optional locale, optional format code, then
                // four optional strings.
                String pattern = rsleft.evaluateExpression(eleft);
                if (pattern != null) {
                    TreeExpression eright =  (TreeExpression)eleft.getNext();
                    ResultString rpart = null;
                    rpart = ResultString.init(m_getData,m_dc);
                    String language = rpart.evaluateExpression(eright);
                    eleft = (TreeExpression)eright.getNext();
                    int locale = -1;
                    if(eleft != null) {
                        ResultInt ri = ResultInt.init(m_getData,m_dc);
                        locale = ri.evaluateExpression(eleft);
                        eright = (TreeExpression)eleft.getNext();
                        if (eright != null) {
                            // The same ResultInt evaluates locale and format, and the format value
                            // is passed on to AgParse.
                            int format = ri.evaluateExpression(eright);
                            TreeExpression tleft = (TreeExpression)eright.getNext();
                            if (tleft != null) {
                                // When a fifth argument exists, three more siblings must follow
                                // it, since each is dereferenced without a null check.
                                TreeExpression tsecond = (TreeExpression)tleft.getNext();
                                TreeExpression tthird = (TreeExpression)tsecond.getNext();
                                TreeExpression tfourth = (TreeExpression)tthird.getNext();
                                m_result = (Timestamp)AgParse.parse(84,pattern,language,locale,format,rpart.evaluateExpression(tleft),rpart.evaluateExpression(tsecond) ,rpart.evaluateExpression(tthird),rpart.evaluateExpression(tfourth));
                            } else {
                                m_result = (Timestamp)AgParse.parse(84,pattern,language,locale,format);
                            }
                        } else { // 3 arg
                                m_result = (Timestamp)AgParse.parse(84,pattern,language,locale);
                        }
                    } else {
                        // 2 arg
                        m_result = (Timestamp)AgParse.parse(84,pattern,language);
                    }
                    
                    // If AgParse yields null, Timestamp.valueOf reads the pattern as
                    // yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws IllegalArgumentException for other
                    // text.
                    if (m_result == null ) {
                        m_result = Timestamp.valueOf( pattern );
                    }
                }
                break;
            case 7180:
                // Wrapper node: its value is the head child's timestamp.
                m_result = evaluateExpression((TreeExpression)exp.getHead());
                break;
        }
        return m_result;
    }
}  /// end class
