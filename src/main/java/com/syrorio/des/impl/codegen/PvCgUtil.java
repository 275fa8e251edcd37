/*
 * Static helpers that turn design-time values into Java source text for generated code: a running
 * counter, a color expression, and the name of a matching conversion method. The conversion lookup
 * uses reflection on com.syrorio.rt.util.Convert and caches the loaded classes in package-level
 * static fields.
 */
package com.syrorio.des.impl.codegen;

import java.awt.Color;

public class PvCgUtil
{

  public PvCgUtil()
  {
  }


  
  /**
   * The counter starts at 1 and is shared by all callers: the first call returns "1", the next
   * "2".
   */
  public static String getCodeGenCounter()
  {
    return Integer.toString(m_codeGenCounter++);
  }
  
  
  public static String newColor(Color p_color)
  {
    return getColorSyntax(p_color);
  }
  
  
  /**
   * Named constants are matched through Color.equals, which also compares alpha. Any other color
   * becomes call text such as "AgoColorManager.getColor(10, 20, 30)" for new Color(10, 20, 30),
   * keeping only red, green and blue.
   */
  public static String getColorSyntax(Color p_color)
  {
    if (p_color.equals(Color.white))
      return "Color.white";
    if (p_color.equals(Color.lightGray))
      return "Color.lightGray";
    if (p_color.equals(Color.gray))
      return "Color.gray";
    if (p_color.equals(Color.darkGray))
      return "Color.darkGray";
    if (p_color.equals(Color.black))
      return "Color.black";
    if (p_color.equals(Color.red))
      return "Color.red";
    if (p_color.equals(Color.green))
      return "Color.green";
    if (p_color.equals(Color.blue))
      return "Color.blue";
    if (p_color.equals(Color.cyan))
      return "Color.cyan";
    if (p_color.equals(Color.blue))
      return "Color.blue";
    if (p_color.equals(Color.yellow))
      return "Color.yellow";
    if (p_color.equals(Color.magenta))
      return "Color.magenta";
    
    return "AgoColorManager.getColor(" + p_color.getRed() + ", " 
                                       + p_color.getGreen() + ", " 
                                       + p_color.getBlue() + 
                                       ")";
  }


  /************************************************************************
  ** Returns the name of the Convert method for the given type, or null
  ** if com.syrorio.rt.util.Convert has no such method.
  ************************************************************************/
  
  public static String getAgConvertMethod(String p_fldtype)
  {
    
    // Checked before the lookup, since the short name alone would give "toDate".
    if (p_fldtype.equals("java.sql.Date"))
    {
      return "toSqlDate";
    }
    
    String shortfldtype = p_fldtype;
    int rightdot = p_fldtype.lastIndexOf('.');
    if (rightdot != 0)
    {
      shortfldtype = p_fldtype.substring(rightdot+1);
    }
    
    // For "java.lang.Integer" the candidate is "toInteger", which counts only if Convert has a
    // public toInteger(Object).
    String methodname = "to" + shortfldtype;
    Class[] parms = new Class[1];
    // Both classes are loaded on first use and then cached; a missing class surfaces as
    // NoClassDefFoundError from classForName.
    parms[0] = (objectClass == null) ? (objectClass = classForName("java.lang.Object")) : objectClass;
    
    try
    {
      Class c = convertClass == null ? 
          (convertClass = classForName("com.syrorio.rt.util.Convert")) : convertClass;
      c.getMethod(methodname, parms);
    }
    catch (NoSuchMethodException e)
    {
      /* Method was not found */
      return null;
    }
    
    return methodname;
  }


  /************************************************************************
  **
  **  Global data
  **
  ************************************************************************/
  
  private static int m_codeGenCounter = 1;

  /************************************************************************
  ** Cache class types for the Class.forName() method
  ************************************************************************/
  static Class objectClass;            // java.lang.Object
  static Class convertClass;           // com.syrorio.rt.util.Convert

  /************************************************************************
  ** Do a Class.forName' in a more convenient way
  ************************************************************************/
  static Class classForName(String p_szClassName)
  {
    try
      {
      return Class.forName(p_szClassName);
      }
    catch (ClassNotFoundException e)
      {
      // Wrapping the checked exception lets callers use this inline in expressions without a try
      // block.
      throw new NoClassDefFoundError(e.getMessage());
      }
  }


}
