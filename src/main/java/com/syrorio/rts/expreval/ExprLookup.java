/*
 * Holds a lookup construct string and a short of flags under the fixed node type 6220, and writes
 * them after the superclass header: the construct through writeUTF, then the flags as two bytes.
 */
package com.syrorio.rts.expreval;

import java.io.DataOutputStream;
import java.io.IOException;

/**
*
* The Class ExprLookup.
*
**/

public final class ExprLookup extends TreeExpression {

    private String m_construct;
    private short m_flags;

    ///  AbstracFactory
    public static ExprLookup init(String construct, short flags) {
    	return new ExprLookup(construct, flags);
    }

    private ExprLookup(String construct, short flags) {
        super(6220);
        m_construct = construct;
	    m_flags = flags;
    }

    //-------------------------------------------------------------------------
    public int getLength() {
      // Counts 2 bytes for the flags and two bytes per construct character plus one extra pair; a
      // 4-character construct gives 2 + (4+1)*2 = 12.
      return super.getLength() + 2 + (m_construct.length()+1)*2;
    }
    //-------------------------------------------------------------------------
    public String getConstruct() {
      return m_construct;
    }
    //-------------------------------------------------------------------------
    public short getFlags() {
      return m_flags;
    }
    //-------------------------------------------------------------------------
    protected void writePersistent(DataOutputStream dos, int objectSize) throws IOException {

      super.writePersistent(dos, objectSize);
      dos.writeUTF(m_construct);
      dos.writeShort(m_flags);
    }
}  /// end class
