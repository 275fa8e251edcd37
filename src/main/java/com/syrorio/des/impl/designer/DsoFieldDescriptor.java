/*
 * Identifies one field of a DSO by pairing a DsoDescriptor with a field name, and finds the
 * field's type by looking that name up in the descriptor's column metadata.
 */
package com.syrorio.des.impl.designer;

import java.net.URL;

public class DsoFieldDescriptor
{
  private DsoDescriptor m_dso;
  private String        m_fieldName;


  public DsoFieldDescriptor(DsoDescriptor dso, String fieldName)
  {
    m_dso = dso;
    m_fieldName = fieldName;
  }


  public DsoFieldDescriptor(URL webbaseURL, String dsoName, String fieldName)
  {
    this(new DsoDescriptor(webbaseURL, dsoName), fieldName);
  }


  public DsoDescriptor getDso()
  {
    return m_dso;
  }


  public String getFieldName()
  {
    return m_fieldName;
  }


  public char getColumnType()
  {
    // The lookup returns the first column with this name; an unknown name or unloaded metadata
    // gives -1, which falls back to type 'o'.
    int index = m_dso.getColumnIndex(m_fieldName);
    if (index < 0)
      return 'o';
    return m_dso.getColumnType(index);
  }


  public boolean equals(Object obj)
  {
    if (!(obj instanceof DsoFieldDescriptor))
      return false;
    DsoFieldDescriptor d = (DsoFieldDescriptor)obj;
    return d.m_dso.equals(m_dso) && d.m_fieldName.equals(m_fieldName);
  }
}
