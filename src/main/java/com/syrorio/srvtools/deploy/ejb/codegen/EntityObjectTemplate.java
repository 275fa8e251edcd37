/*
 * Serves strings by numeric id from a single AgoRsrcMgr rooted at this package's path, with its
 * own resource name.
 */
package com.syrorio.srvtools.deploy.ejb.codegen;

import com.syrorio.rt.util.AgoRsrcMgr;

public class EntityObjectTemplate
{
  private static AgoRsrcMgr m_IC = null;

  public static final int CODE = 0;

  public static String getString(int id)
  {
    return getIC().getString(id);
  }

  public static AgoRsrcMgr getIC()
  {
    // Built lazily on the first call.
    if (null == m_IC)
      m_IC = new AgoRsrcMgr("com/syrorio/srvtools/deploy/ejb/codegen/", "EntityObjectTemplate%1.123");

    return m_IC;
  }
}
