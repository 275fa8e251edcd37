package com.syrorio.des.impl.ejbpc;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * Resource strings for Protocol Compiler.
 */
public class ProtocolCompilerRSrc
{
  ///////////////////////////////////////////////////////////////////////////////
  // Accessor methods.

  /**
   * Return the string for the specified identifier.
   *
   * @param id - The string identifier.
   *
   * @return - The string associated with the ID.
   */
  public static String getString(int id)
  { return getIC().getString(id); }

  ///////////////////////////////////////////////////////////////////////////////
  // Constant identifiers.

  public static final int ERR_CMD_FAILED=0x0;
  public static final int STR_GENERATING_STUBS=0x1;
  public static final int ERR_NO_CALL_TO_COMPILE=0x2;
  public static final int ERR_NO_STUBS_TO_COMPILE=0x3;

  ///////////////////////////////////////////////////////////////////////////////
  // Resource manager.

  private static AgoRsrcMgr m_IC = null;

  public static AgoRsrcMgr getIC()
  {
    if ( null == m_IC )
    {
      // Created lazily on first use without synchronization, so concurrent first calls can build
      // more than one manager; only the last one stored is kept.
      m_IC = new AgoRsrcMgr( "com/syrorio/des/impl/ejbpc/", "ProtocolCompilerRSrc" + "%1.123" );
    }
    return m_IC;
  }
};
