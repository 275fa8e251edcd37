package com.syrorio.des.impl.designer;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiBandDescriptor;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.MetaDataParser;

import java.net.URL;

/**
 * Describes a business object's columns for binding, loading its column specification lazily from
 * the agent resource under the web base.
 */
public class DsoDescriptor implements AgiBandDescriptor
{
  private URL           m_webbaseURL;
  private String        m_dsoName;
  private boolean       m_updatable;
  private AgMetaData    m_busObjResultSet;
  /**
   * Set before the load is tried, so a failed load is never retried and later calls keep returning
   * null.
   */
  private boolean       m_gotResultSet;


  public DsoDescriptor(URL webbaseURL, String dsoName)
  {
    this(webbaseURL, dsoName, false);
  }


  public DsoDescriptor(URL webbaseURL, String dsoName, boolean updatable)
  {
    m_webbaseURL = webbaseURL;
    m_dsoName = dsoName;
    m_updatable = updatable;
  }


  public String getName()
  {
    return m_dsoName;
  }


  /**
   * Builds the field descriptor without checking that the object has a column with this name.
   */
  public DsoFieldDescriptor getField(String  name)
  {
    return new DsoFieldDescriptor(this, name);
  }


  public URL getWebbaseURL()
  {
    return m_webbaseURL;
  }


  public boolean isUpdatable()
  {
    return m_updatable;
  }


   /**
    * Gets the band name of the Band Descriptor
    * @return String  the band name of the Band Descriptor
    */
   public String getBandName()
   {
      // Always null, so bindings built from this descriptor carry no band level.
      return null;
   }


  /**
   * Gets the primary table/view for a given band descriptor.  A table is
   * primary if it is updated by the producing band.  When the band descriptor
   * does not know about tables (eg- a business object), this method returns
   * null.
   *
   * <p>The primary table is not guaranteed to be updatable.  You cannot assume
   * that all data-modifying operations can be performed against the primary
   * table.
   *
   * @return a <code>String</code> that is the name of the primary table
   *         or view.
   */
   public String getPrimaryTableName()
   {
      return null;
   }


  /**
  * Get the number of fields
  * @return int  the number of fields
  */
  public int getColumnCount()
  {
    // Columns are the entries of the column specification whose names start with "Name"; other
    // entries are skipped and do not count toward an index.
    if(getBusObjResultSet() == null)
       return 0;

    int count = 0;
    int n = m_busObjResultSet.getValueCount();
    for (int i = 0; i < n; i++)
    {
      String name = m_busObjResultSet.getName(i);
      if (name.startsWith("Name"))
      {
        count++;
      }
    }

    return count;
  }


  /**
   * Get the name of Nth in order of its position (starting at 0) in the band
   *
   * @param index Should be between 0 and <code>getColumnCount()-1</code>.
   * @return the name of the given column, or <code>null</code> if index >=
   *         <code>getColumnCount()</code>.
   */
  public String getColumnName(int index)
  {
    // Walks the same "Name" entries in order as getColumnCount, so index N here matches index N
    // there.
    if(getBusObjResultSet() == null)
       return null;

    int count = 0;
    int n = m_busObjResultSet.getValueCount();
    for (int i = 0; i < n; i++)
    {
      String name = m_busObjResultSet.getName(i);
      if (name.startsWith("Name"))
      {
        if (index == count)
          return m_busObjResultSet.getStringValue(name, null);
        count++;
      }
    }

    return null;
  }


  /**
  * Return the type of Nth field  in order of its position (starting at 0) in
  * the band
  * @param index  the position index (starting at 0) in the band
  * @return char A one character code that represents this column's RTS type.
  * Will be one of the values specified in <code>AgiRowSetDescriptor.STRING,
  * INTEGER, etc</code>.
  */
  public char getColumnType(int index)
  {
    // 'o' is returned whenever the type cannot be found: no metadata, index out of range, or a
    // missing or empty type entry.
    if(getBusObjResultSet() == null)
       return 'o';

    int count = 0;
    int n = m_busObjResultSet.getValueCount();
    for (int i = 0; i < n; i++)
    {
      String name = m_busObjResultSet.getName(i);
      if (name.startsWith("Name"))
      {
        if (index == count)
        {
          // The type entry shares the suffix of its name entry, so "Name3" pairs with "Type3";
          // only the first character of its value is used.
          String tname = "Type" + name.substring("Name".length());
          String type = m_busObjResultSet.getStringValue(tname, null);
          if (type == null || type.length() < 1)
            return 'o';
          return type.charAt(0);
        }
        count++;
      }
    }

    return 'o';
  }


  /**
   * Gets the column index from its column name.  If there is no such column,
   * this method returns -1.
   * If there is more than one such column, it will return the first one found.
   * @param columnName - <code>String</code>, the column name looked for.
   * @return <code>int</code>, index of the column name.  -1 if not found.
   */
   public int getColumnIndex(String columnName)
   {
      // Compares the stored column name rather than the entry key, and returns the position among
      // "Name" entries only.
      if(getBusObjResultSet() == null)
         return -1;

      int count = 0;
      int n = m_busObjResultSet.getValueCount();
      for (int i = 0; i < n; i++)
      {
         String name = m_busObjResultSet.getName(i);
         if (name.startsWith("Name"))
         {
            String storedColumnName = m_busObjResultSet.getStringValue(name, null);
            if (columnName.equals(storedColumnName))
               return count;
            count++;
         }
      }

      return -1;
   }


  /**
   * Returns whether the Nth column (starting at 0) can be queried against
   * or used in sorting.  This method is useful for implementations of
   * this interface that do not have direct access to the names of tables and
   * columns, such as business objects.
   *
   * @param index the column to check on.
   * @return <code>true</code> if it can be queried or sorted on,
   *         <code>false</code> if not selectable or selectable but not
   *         queriable or sortable.
   */
  public boolean canQueryColumn(int index)
  {
    return true;
  }


  /**
   * Loads the column specification of the business object once and caches it.
   *
   * @return the column specification metadata, or null if it couldn't be loaded.
   */
  public AgMetaData getBusObjResultSet()
  {
    // The load happens at most once per instance; every column method calls this first and then
    // reads the cached field.
    if (!m_gotResultSet)
    {
      m_gotResultSet = true;
      // Resource paths use '/' rather than '.' as the delimiter.
      String name = m_dsoName.replace('.','/');

      AgoRsrcMgr r = new AgoRsrcMgr(m_webbaseURL);
      String path = r.getResourcePath(name, AGC.getInvokedAgentsPath());

      try
      {
        // Any failure in building the URL, parsing, or finding the child is printed and leaves the
        // cached result null.
        URL agentURL = new URL(r.getContextBase(), path);
        AgMetaData m = MetaDataParser.fromURL(agentURL);
        m_busObjResultSet = m.findChild("ColumnSpec", null, null, true);
      }
      catch(Exception exx)
      {
        exx.printStackTrace();
      }
    }

    return m_busObjResultSet;
  }


  /**
   * Two descriptors are equal when the web base and object name match; the updatable flag and
   * loaded metadata are ignored.
   */
  public boolean equals(Object obj)
  {
    if (!(obj instanceof DsoDescriptor))
      return false;
    DsoDescriptor d = (DsoDescriptor)obj;
    return d.m_webbaseURL.equals(m_webbaseURL) && d.m_dsoName.equals(m_dsoName);
  }


  public int hashCode()
  {
    return 31 * (m_webbaseURL == null ? 0 : m_webbaseURL.hashCode())
      + (m_dsoName == null ? 0 : m_dsoName.hashCode());
  }

}
