/*
 * Represents a named column reference in an expression tree, carrying name, column id, flags,
 * database and qualified names, plus an ordinal and an aggregate marker set after construction.
 * The evaluators pass getColid to GetData.getData to fetch a row value, and isInAggr steers
 * ResultDate and ResultDateTime to ResultAggr when a cursor is present. writePersistent writes
 * every field except the band after the superclass header.
 */
package com.syrorio.rts.expreval;

import java.io.DataOutputStream;
import java.io.IOException;

/**
*
* The Class ExprName.  This expression object just holds the data.  See TreeExpression which is the super class for definition.
*
**/

public final class ExprName extends TreeExpression {

    private String  m_band;
    private String  m_name;
    /**
     * Key handed to GetData.getData at evaluation; setColid may replace it after construction.
     */
    private int     m_colid;
    private int     m_flags;
    /**
     * False until setAggr is called, and no method sets it back.
     */
    private boolean m_inAggr;
    private String m_dbname;
    /**
     * Starts at -1 and is written as -1 unless setOrdinal runs first.
     */
    private int m_ordinal;
    private String  m_qualName;

    ///  AbstracFactory
    public static ExprName init(String band, String name, int nodetype, int flags, int colid, String dbname,String qualName) {
    	return new ExprName(band, name, nodetype, flags, colid, dbname,qualName);
    }

    private ExprName(String band, String name, int nodetype, int flags, int colid, String dbname,String qualName) {
        super(nodetype);
        // Null dbname and qualName become empty strings because writePersistent hands them to
        // writeUTF, which cannot take null; band gets the same default. Name is stored as given,
        // so a null name makes writePersistent throw NullPointerException.
        if(band==null) m_band = "";
        else m_band = band;
        m_name = name;
        m_flags = flags;
        m_colid = colid;
        if(dbname==null) m_dbname = "";
        else m_dbname = dbname;
        m_ordinal = -1;
	if(qualName==null) m_qualName = "";
	else m_qualName = qualName;
    }

    //-------------------------------------------------------------------------
    public int getLength() {
      // 13 bytes for flags, colid, inAggr and ordinal, plus the three UTF strings
      
       return super.getLength() + 13 +
              ExpUtil.getUTFLength(m_name) +
              ExpUtil.getUTFLength(m_dbname) +
	            ExpUtil.getUTFLength(m_qualName);
    }
    //-------------------------------------------------------------------------
    public String getName() { return m_name; }
    public String getQualName() { return m_qualName;}
    //-------------------------------------------------------------------------
    public String getDBName() { return m_dbname;}
    //-------------------------------------------------------------------------
    public String getBand() { return m_band;}
    //-------------------------------------------------------------------------
    public int getColid() { return m_colid; }
    //-------------------------------------------------------------------------
    public int getOrdinal() { return m_ordinal; }
    //-------------------------------------------------------------------------
    public int getFlags() { return m_flags; }
    //-------------------------------------------------------------------------
    public boolean isInAggr() { return m_inAggr; }
    //-------------------------------------------------------------------------
    public void setAggr() { m_inAggr = true; }
    //-------------------------------------------------------------------------
    public void setOrdinal(int ordinal) { m_ordinal = ordinal; }

    //-------------------------------------------------------------------------
    public void setColid(int colid) { m_colid = colid; }
    //-------------------------------------------------------------------------
    protected void setName(String name) { m_name = name; }
    //-------------------------------------------------------------------------
    protected void writePersistent(DataOutputStream dos, int objectSize) throws IOException {

      // Stream layout is name, flags, colid, aggregate marker, dbname, ordinal, qualName; the
      // fixed fields take 4 + 4 + 1 + 4 = 13 bytes, the figure getLength adds.
      super.writePersistent(dos, objectSize);
      dos.writeUTF(m_name);
      dos.writeInt(m_flags);
      dos.writeInt(m_colid);
      dos.writeBoolean(m_inAggr);
      dos.writeUTF(m_dbname);
      dos.writeInt(m_ordinal);   
      dos.writeUTF(m_qualName);
    }
}  /// end class
