/*
 * Evaluates a node to an untyped object: node 140 reads a column through GetData by its id, node
 * 7140 evaluates its head child recursively, and any other node type yields null.
 */
package com.syrorio.rts.expreval;

import com.syrorio.rt.util.DataCursor;

/**
*
* The Class ResultBlob.
*
**/

final class ResultBlob {
 
    private Object    m_result;
    private GetData   m_getData;
    private DataCursor m_dc;

    ///  AbstracFactory
    public static ResultBlob init(GetData gd, DataCursor dc) {
    	return new ResultBlob(gd, dc);
    }

    private ResultBlob(GetData gd, DataCursor dc) {
        m_getData = gd;
        m_dc = dc;
    }
    //-------------------------------------------------------------------------
    protected Object evaluateExpression(TreeExpression exp) throws Exception {

        switch(exp.getNodeType()) {
            case 140:
                m_result = m_getData.getData(((ExprName)exp).getColid());
                break;
            case 7140:
                m_result = evaluateExpression((TreeExpression)exp.getHead());
                break;
            default:
                // Unknown node types give null rather than an exception.
                m_result = null;
                break;
        }
        return m_result;
    }
}  /// end class
