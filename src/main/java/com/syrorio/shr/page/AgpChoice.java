/*
 * A list control whose tag name is SELECT and whose prefix is Choice.
 */
package com.syrorio.shr.page;

/**
 * AgpChoice class.
 */

public class AgpChoice extends AgpListBase
{
  static final long serialVersionUID = 8110343906569001303L;

  public AgpChoice()
  {
    setTagName("SELECT");
  }

  public String getPrefix()
  {
    return "Choice";
  }
}
