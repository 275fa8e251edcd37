/*
 * Describes one name an expression can reference: its display, database and qualified names, type
 * character, column id, flags, band, a related tree and an arbitrary object. Instances are built
 * only through the fromData factories. The native type is computed once from the type character,
 * and the constructor adds bits to the flags based on that character.
 */
package com.syrorio.rts.exprbuild;

import com.syrorio.rts.expreval.ExpUtil;
import com.syrorio.rts.expreval.TreeExpression;

public final class NamedVariable
{
  /**
   * These fields are package-private, so other classes in this package can read and change them
   * directly.
   */
  String m_name;
  char m_type;
  int m_nativeType;
  int m_colid;
  int m_flags;
  String m_band;
  Object m_ob;
  TreeExpression m_expr;
  String m_dbname;
  String m_qualname;

  public static NamedVariable fromData(String name, char type, int colid,
                                       TreeExpression expr,
                                       Object obj,
                                       int flags,
                                       String dbname)
  {
    // Band and qualified name both default to null.
    return fromData(name, type, colid, expr, obj, flags, dbname, null, null);
  }

  public static NamedVariable fromData(String name, char type, int colid,
                                       TreeExpression expr,
                                       Object obj,
                                       int flags,
                                       String dbname,
                                       String band)
  {
    return new NamedVariable(name, type, colid, expr, obj, flags, dbname, band, null);
  }

  public static NamedVariable fromData(String name, char type, int colid,
                                       TreeExpression expr,
                                       Object obj,
                                       int flags,
                                       String dbname,
                                       String band,
                                       String qualifiedName)
  {
    return new NamedVariable(name, type, colid, expr, obj, flags, dbname, band, qualifiedName);
  }

  private NamedVariable(String name, char type, int colid,
                        TreeExpression expr,
                        Object obj, int flags,
                        String dbname,
                        String band,
                        String qualifiedName)
  {
    m_name = name;
    m_type = type;
    // Computed from the type character at construction; no setter recomputes it.
    m_nativeType = ExpUtil.getNativeType(type);
    m_colid = colid;
    m_expr = expr;
    m_ob = obj;
    m_flags = flags;
    m_band = band;
    m_dbname = dbname;
    m_qualname = qualifiedName;
    
    // The type bits are ORed onto the caller's flags and never clear a bit: flags 2 with type 's'
    // become 10, and with type 'B' become 0x12. Bit 2 is the one ParseAggr checks to reject a name
    // inside an aggregate.
    if(type == 's')
      m_flags |= 8;
    else if(type == 'B')
      m_flags |= 0x10;
  }

  public int getFlags()
  {
     return m_flags;
  }
  
  public String getBand()
  {
    return m_band;
  }

  public String getName()
  {
    return m_name;
  }

  public String getDBName()
  {
    return m_dbname;
  }

  public String getQualName()
  {
    return m_qualname;
  }
  
  public TreeExpression getExpression()
  {
    return m_expr;
  }

  public int getColid()
  {
    return m_colid;
  }

  /**
   * The column id is the only field with a public setter.
   */
  public void setColid(int colid)
  {
    m_colid = colid;
  }

  public char getType()
  {
    return m_type;
  }

  protected int getNativeType()
  {
    return m_nativeType;
  }

  public Object getObject()
  {
    return m_ob;
  }
}
