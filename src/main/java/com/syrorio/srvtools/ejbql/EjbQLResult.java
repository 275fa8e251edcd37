package com.syrorio.srvtools.ejbql;

import com.syrorio.rt.util.Assert;

import java.util.Vector;

/**
 * EjbQLResult contains the results of converting EjbQL to SQL. <p>
 **/
public class EjbQLResult {

  /**
   * Null until a SQL string is supplied by the String constructor or by setSQL; getIsNullFixupCol
   * dereferences it once fixups exist.
   */
  private String m_sql = null;
  /**
   * m_paramNum, m_paramType and m_paramEJBName are parallel lists appended together by addParam,
   * so index i describes the same parameter in all three.
   */
  private Vector m_paramNum; // values are Integers
  private Vector m_paramType; // values are Strings
  private Vector m_paramEJBName; // values are Strings
  
  // The following pair of vectors are used to hold 
  // positional parameter data for fixups during extraction of the IS NULL 
  // parameter; as a result of that processing, placeholders which indicate
  // parameters to skip in the JDBC layer get sprinkled through the
  // SQL.
  private Vector m_isNullFixupCol; // column in SQL where a fixup has to occur
  /**
   * Kept parallel with m_isNullFixupCol by addIsNullFixup, so entry i of each list belongs to the
   * same fixup.
   */
  private Vector m_isNullFixupParam; // value of the fixup
  
  private String m_resultEJBName = null;

  /**
   * Constructs EjbQLResult.
   **/
  public EjbQLResult() {
    m_paramNum = new Vector (0);
    m_paramType = new Vector (0);
    m_paramEJBName = new Vector (0);
    m_isNullFixupCol = new Vector (0);
    m_isNullFixupParam = new Vector (0);
  }

  /**
   * Constructs EjbQLResult.
   **/
  public EjbQLResult(String sql) {
    m_sql = sql;
    m_paramNum = new Vector (0);
    m_paramType = new Vector (0);
    m_paramEJBName = new Vector (0);
    m_isNullFixupCol = new Vector (0);
    m_isNullFixupParam = new Vector (0);
  }

  /**
   * Gets the sql associated with this result.
   * @return the sql
   **/
  public String getSQL () {
    return m_sql;
  }

  /**
   * Sets the sql associated with this result.  Used when
   * appropriate to overwrite the raw sql produced by
   * generation itself.
   * @param sql the sql
   **/
  protected void setSQL(String sql) {
    m_sql = sql;
  }

  /**
   * Gets the parameters.
   * @return the parameters
   **/
  public int[] getParamNums () {
    // An empty list gives a zero-length array, never null, unlike the IS NULL fixup getters.
    int[] result = new int[m_paramNum.size()];
    for (int ii=0; ii<m_paramNum.size(); ii++)
      result[ii] = ((Integer)m_paramNum.elementAt(ii)).intValue();
    return result;
  }

  /**
   * Gets the parameters type.
   * @return the parameter type
   **/
  public String[] getParamTypes () {
    String[] result = new String[m_paramType.size()];
    for (int ii=0; ii<m_paramType.size(); ii++)
      result[ii] = (String)m_paramType.elementAt(ii);
    return result;
  }

  /**
   * Gets the parameters ejb name.
   * @return the parameter ejb name
   **/
  public String[] getParamEJBName () {
    String[] result = new String[m_paramEJBName.size()];
    for (int ii=0; ii<m_paramEJBName.size(); ii++)
      result[ii] = (String)m_paramEJBName.elementAt(ii);
    return result;
  }

  /**
   * Returns a list of columns which are to be replaced in the SQL with
   * the sql string to test and set a value for the IS NULL parameter.
   * @return a list of positions in {@link #getSQL} that need the IS NULL
   * fixup applied.
   */
  public int[] getIsNullFixupCol () {
    // Returns null rather than an empty array when no fixups were registered, so callers must test
    // for null.
    int[] result = null;
    int listSize = m_isNullFixupCol.size();
    if (listSize != 0) {
      result = new int[listSize];
      for (int ii=0; ii<listSize; ii++) {
        int column = ((Integer)m_isNullFixupCol.elementAt(ii)).intValue();
        // Each registered column must still index an '@' in the current SQL; replacing the SQL
        // through setSQL without keeping those offsets trips this assertion or throws on an
        // out-of-range index.
        Assert.isTrue(m_sql.charAt(column) == '@', "Wrong text at parameter" +
          " IS NULL fixup, found: " + m_sql.charAt(column));
        result[ii] = ((Integer)m_isNullFixupCol.elementAt(ii)).intValue();
      }
    }
    return result;
  }

  /**
   * Returns a list of parameters which are to be replaced in the SQL with
   * the sql string to test and set a value for the IS NULL parameter.
   * @return a list of parameter numbers that need the IS NULL fixup applied.
   */
  public int[] getIsNullFixupParam () {
    // Null when there are no fixups, matching getIsNullFixupCol so both arrays are null or both
    // have the same length.
    int[] result = null;
    int listSize = m_isNullFixupParam.size();
    if (listSize != 0) {
      result = new int[listSize];
      for (int ii=0; ii<m_isNullFixupParam.size(); ii++)
        result[ii] = ((Integer)m_isNullFixupParam.elementAt(ii)).intValue();
    }
    return result;
  }


  /**
   * Returns the name of the first result of the select, i.e., either
   * the name of the select object, or the name of the entity for the
   * portable field which appears first in the result list.
   * @return entity name for "object (thingy)" or null for select of a field.
   **/
  public String resultEJBName() {
    return m_resultEJBName;
  }

  public void setResultEJBName(String resultEJBName) {
    m_resultEJBName = resultEJBName;
  }
  
  
  /**
   * Appends one entry to each of the three parallel lists, keeping their lengths equal.
   */
  protected void addParam (int paramNum, String paramType,
                           String paramEJBName) {
    m_paramNum.addElement(new Integer(paramNum));
    m_paramType.addElement(paramType);
    m_paramEJBName.addElement(paramEJBName);
  }

  
  /**
   * Internal method to register an IS NULL fixup.
   * @param parameter - the parameter number that will be in the parameter
   * list
   * @param column - the location in the sql that the positional parameter
   * string is located.
   */ 
  protected void addIsNullFixup (int parameter, int column) {
    // Column and parameter are appended together; the order of calls sets the order of both
    // returned arrays.
    m_isNullFixupCol.addElement(new Integer(column));
    m_isNullFixupParam.addElement(new Integer(parameter));
  }

}
