package com.syrorio.des.impl.designer;

/**
 * A <code>GetNamedVarUIArg</code> is the generic "Object" argument passed to
 * GetNamedVarUI's methods.  It is used to convey information about the context
 * in which the current expression variable is being populated, and is
 * dependent on the context in which <code>GetNamedVarUI.getNamedVarChildren</code>
 * was called originally.
 *
 */
public class GetNamedVarUIArg
{

  /**
   * When getting named vars for a script expression.
   */
  public static final int GETNAMEDVARS_SCRIPT_EXP = 1;

  /**
   * When getting named vars for a control expression.
   */
  public static final int GETNAMEDVARS_CONTROL_EXP = 2;

  /**
   * When getting named vars for a valfield result validation
   * expression
   */
  public static final int GETNAMEDVARS_VALIDATION_EXP = 3;


  /**
   * When getting named vars for a valfield result where
   * clause expression
   */
  public static final int GETNAMEDVARS_WHERE_CLAUSE = 4;


  /**
   * When getting named vars for a valfield result orderby
   * clause expression
   */
  public static final int GETNAMEDVARS_ORDERBY_EXP = 5;


  /**
   * When getting named vars for a link clause expression
   */
  public static final int GETNAMEDVARS_LINK_CLAUSE = 6;


  /**
   * When getting named vars for a designer dependent on nothing.
   */
  public static final int GETNAMEDVARS_INDEPENDENT = 7;


  /**
   * One of the GETNAMEDVARS_ constants; it picks which variables a helper offers.
   */
  private int m_mode;
  /**
   * In the independent mode the helper casts this to AgiDesigner and reads its "_Table" metadata,
   * so it must be a designer there.
   */
  private GetNamedVarUI m_exclude;
  private GetNamedVarUI m_rootGetNamedVarUI;
  /**
   * Both flags default to false and are set only through their setters after construction.
   */
  private boolean m_serverExpression;
  private boolean m_allowMultiAggrSources;


  public GetNamedVarUIArg(int mode, GetNamedVarUI exclude, GetNamedVarUI rootGetNamedVarUI)
  {
    m_mode = mode;
    m_exclude = exclude;
    m_rootGetNamedVarUI = rootGetNamedVarUI;
  }


  public int getMode()
  {
    return m_mode;
  }


  public GetNamedVarUI getExclude()
  {
    return m_exclude;
  }


  public GetNamedVarUI getRootGetNamedVarUI()
  {
    return m_rootGetNamedVarUI;
  }


  public void setServerExpression(boolean serverExpression)
  {
    m_serverExpression = serverExpression;
  }


  public boolean getServerExpression()
  {
    return m_serverExpression;
  }


  public void setAllowMultiAggrSources(boolean allowMultiAggrSources)
  {
    m_allowMultiAggrSources = allowMultiAggrSources;
  }


  public boolean getAllowMultiAggrSources()
  {
    return m_allowMultiAggrSources;
  }
}
