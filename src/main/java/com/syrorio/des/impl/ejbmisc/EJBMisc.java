package com.syrorio.des.impl.ejbmisc;

public class EJBMisc
{
  public EJBMisc() {}


  /**
   * Return the name of the generated EJB package.
   */
  public static String getEJBPackageName()
  {
    // Package into which generated EJB classes are placed.
    return "com.syrorio.gen.ejb";
  }

};
