/*
 * Pairs a keyword string with a token type, and binary-searches the first len entries of such an
 * array, which must be sorted ascending by their stored strings. A match returns its type; a miss
 * returns 12.
 */
package com.syrorio.rts.exprbuild;

public final class KeyTable
{
  private String m_tokenString;
  private int m_tokenType;

  public static int keySearch(String token, KeyTable[] ktable, int len)
  {
    int lo = 0;
    int hi = len - 1;
    int mi;
    int cmp;

    for(;;)
    {
      // Not a keyword
      if(lo > hi)
        return 12;

      mi = (lo+hi) >> 1;
      cmp = ktable[mi].tokenCompare(token);
      if(cmp < 0)
        hi = mi-1;
      else if(cmp <= 0)
        return ktable[mi].getTokenType();
      else
        lo = mi+1;
    }
  }

  public static KeyTable init(String tokenString, int tokenType)
  {
    return new KeyTable(tokenString, tokenType);
  }

  private KeyTable(String tokenString, int tokenType)
  {
    m_tokenString = tokenString;
    m_tokenType = tokenType;
  }

  protected int tokenCompare(String token)
  {
    // Only the token is lowercased, so stored strings must already be lowercase to ever match.
    return token.toLowerCase().compareTo(m_tokenString);
  }

  protected int getTokenType()
  {
    return m_tokenType;
  }
}
