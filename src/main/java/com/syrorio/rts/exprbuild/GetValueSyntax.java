/*
 * Declares six callbacks that return syntax strings for a named value, the user, group membership,
 * cursors and the locale.
 */
package com.syrorio.rts.exprbuild;

public interface GetValueSyntax
{
  public String getValueSyntax(String name, int colid, String valType, Object obj);
  public String getUserSyntax();
  public String getUserInGroupSyntax(String groupName);
  public String getCursorSyntax(String bandName, Object obj);
  public String getTopCursorSyntax(String bandName, Object obj);
  public String getLocaleSyntax();
}
