package com.syrorio.des.impl.designer;

import com.syrorio.rts.exprbuild.GetNamedVar;
import com.syrorio.rts.exprbuild.NamedVariable;

import java.awt.Image;

/**
 * A <code>GetNamedVarUI</code> extends <code>GetNamedVar</code> and
 * adds some new methods.  <code>GetNamedVarUI</code> allows a designer to
 * browse expression variables hierarchically and contain more information
 * (an icon) about each of them that can be presented in the UI.
 *
 */
public interface GetNamedVarUI extends GetNamedVar
{
  /**
   * Return the <code>NamedVariable</code> for the current cursor.
   *
   * @param arg the calling argument.
   * @return The <code>NamedVariable</code> for the current cursor.
   */
  NamedVariable getNamedVar(GetNamedVarUIArg arg);


  /**
   * Return the name of this variable.
   *
   * @param arg the calling argument.
   * @return the variable's name.  This will be one part (eg- the part
   *         between dots) of the path.  Should always be defined, unless at
   *         the top-level.
   */
  String getNamedVarName(GetNamedVarUIArg arg);


  /**
   * Return the path for this variable.  If implementing a GetNamedVar
   * hierarchy, helper functionality is available in the GetNamedVarUIHelper
   * class.
   *
   * @see GetNamedVarUIHelper
   */
  String getNamedVarPath(GetNamedVarUIArg arg);


  /**
   * Return an icon for this variable.
   *
   * @return An 18x18 icon for this variable, or null.
   */
  Image getNamedVarIcon();


  /**
   * Return whether this variable has children.
   *
   * @param arg the calling argument.
   */
  boolean allowsNamedVarChildren(GetNamedVarUIArg arg);


  /**
   * Return the children for this variable.
   *
   * @param arg the calling argument.
   * @return any variables contained "inside" this one.  Can be null.
   */
  GetNamedVarUI[]  getNamedVarChildren(GetNamedVarUIArg arg);


  /**
   * Return a parent variable, if applicable.
   *
   * @return a parent variable, or null if none.
   */
  GetNamedVarUI getNamedVarParent();

}
