package com.syrorio.rts.exprbuild;

public interface GetValueSyntax
{
  /**
   * Supplies the text to emit for values, users, cursors and locale when an expression is
   * rendered.
   */
  public String getValueSyntax(String bandName, int op, String columnName, Object obj);
  public String getUserSyntax();
  public String getUserInGroupSyntax(String groupName);
  public String getCursorSyntax(String obj, Object argument);
  public String getTopCursorSyntax(String argument, Object obj);
  public String getLocaleSyntax();
}
