/*
 * Holds a typed list of constant values under one expression node and sizes and writes it for
 * persistence. The node type picks the element class: string, long, int, double, BigDecimal, Time,
 * Timestamp or Date, as the case comments say. For each node type, getLength adds the size of what
 * writePersistent writes after the superclass header: a two-byte count, then 8 or 4 bytes per
 * numeric element or a UTF length per text element.
 */
package com.syrorio.rts.expreval;

import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
*
* The Class ExprListArray.  This expression object just holds the data.  See TreeExpression which is the super class for definition.
*
**/

public final class ExprListArray extends TreeExpression {

    /**
     * Elements must be instances of the class the node type names, for example Long for 5320;
     * otherwise writePersistent fails with ClassCastException.
     */
    private Object [] m_value;

    ///  AbstracFactory
    public static ExprListArray init(int nodetype, Object[] value) {
    	return new ExprListArray(nodetype, value);
    }

    private ExprListArray(int nodetype, Object[] value) {
        super(nodetype);
        m_value = value;
    }

    //-------------------------------------------------------------------------
    protected int getLength() {
      int len = super.getLength();
      // Two bytes for the element count that writePersistent writes with writeShort.
      len += 2;  /// size of
      switch(super.getNodeType()) {
          case 5280:  // string list
              for(int i=0;i<m_value.length;i++) len += ExpUtil.getUTFLength((String)m_value[i]);
              break;

          // Worked example: a long list of 3 elements adds 2 + 3*8 = 26 bytes to the superclass
          // length.
          case 5320:     len += m_value.length * 8; break;  // long
          case 5300:     len += m_value.length * 4; break;  // int
          case 5260:     len += m_value.length * 8; break;  // double
          case 5340:  // BigDecimal list
              // BigDecimal, Time, Timestamp and Date elements are sized by their toString text,
              // which is the same text writePersistent passes to writeUTF.
              for(int i=0;i<m_value.length;i++) len += ExpUtil.getUTFLength(((BigDecimal)m_value[i]).toString());
              break;

          case 5360:  // Time list
              for(int i=0;i<m_value.length;i++) len += ExpUtil.getUTFLength(((Time)m_value[i]).toString());
              break;

          case 5380:  // Timestamp list
              for(int i=0;i<m_value.length;i++) len += ExpUtil.getUTFLength(((Timestamp)m_value[i]).toString());
              break;

          case 5400:  // Date list
              for(int i=0;i<m_value.length;i++) len += ExpUtil.getUTFLength(((Date)m_value[i]).toString());
              break;
      }
      // A node type outside the switch adds only the two count bytes, and writePersistent then
      // writes just the count.
      return len;
    }
    //-------------------------------------------------------------------------
    public Object[] getValue() { return m_value; }

    //-------------------------------------------------------------------------
    protected void writePersistent(DataOutputStream dos, int objectSize) throws IOException {
      int nt = super.getNodeType();
      // The superclass header goes first, then the count as a short, then the elements in array
      // order.
      super.writePersistent(dos, objectSize);

      dos.writeShort((short)m_value.length);
      switch(nt) {
          case 5280:   for(int i=0;i<m_value.length;i++) dos.writeUTF((String)m_value[i]); break;
          case 5320:   for(int i=0;i<m_value.length;i++) dos.writeLong(((Long)m_value[i]).longValue()); break;
          case 5300:   for(int i=0;i<m_value.length;i++) dos.writeInt(((Integer)m_value[i]).intValue()); break;
          case 5260:   for(int i=0;i<m_value.length;i++) dos.writeDouble(((Double)m_value[i]).doubleValue()); break;
          case 5340:   for(int i=0;i<m_value.length;i++) dos.writeUTF(((BigDecimal)m_value[i]).toString()); break;
          case 5360:   for(int i=0;i<m_value.length;i++) dos.writeUTF(((Time)m_value[i]).toString()); break;
          case 5380:   for(int i=0;i<m_value.length;i++) dos.writeUTF(((Timestamp)m_value[i]).toString()); break;
          case 5400:   for(int i=0;i<m_value.length;i++) dos.writeUTF(((Date)m_value[i]).toString()); break;
      }
    }
}  /// end class
