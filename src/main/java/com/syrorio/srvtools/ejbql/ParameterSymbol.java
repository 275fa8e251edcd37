package com.syrorio.srvtools.ejbql;

/**
 * A Symbol that always has kind 7 and can also hold an EJB name, which stays null until setEjbName
 * is called.
 */
public class ParameterSymbol extends Symbol {

  private String m_ejbName = null;
  
  /**
   * ParameterSymbol constructor.
   * @param name of the parameter
   * @param scope of the parameter
   * @param type (EJBObject) of the parameter
   **/
  public ParameterSymbol (String name, Symbol scope, String type) {
    // 7 is the symbol kind used for parameters
    super (name, scope, type, 7);
  }

  /**
   * Null unless setEjbName has been called.
   */
  protected String getEjbName() {
    return m_ejbName;
  }
  protected void setEjbName(String ejbName) {
    m_ejbName = ejbName;
  }
}
