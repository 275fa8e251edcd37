/*
 * Carries an expression-parsing error that records the offending token text and an offset into the
 * input, on top of the message and parent chain from AgoException. toString renders the whole
 * chain of causes.
 */
package com.syrorio.rts.exprbuild;

import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;

public class ExprException
  extends AgoException
{
  private String m_token;
  private int m_offset;

  public ExprException(String message)
  {
    super(message);
  }

  public ExprException()
  {
  }

  public ExprException(Throwable parent,
                       String message)
  {
    super(parent, message);
  }

  public ExprException(AgoRsrcMgr rc,
                       int resourceIdentifier)
  {
    this(null, rc, resourceIdentifier, null, null);
  }

  public ExprException(Throwable parent,
                       AgoRsrcMgr rc,
                       int resourceIdentifier,
                       String tokenText,
                       String keyText)
  {
    super(parent, rc, resourceIdentifier, tokenText, keyText);
    // The key text, when given, wins over the token text as the reported token. Only this
    // constructor starts the offset at -1; the others leave it at 0 until setOffset is called.
    if(keyText == null)
      m_token = tokenText;
    else
      m_token = keyText;

    m_offset = -1;
  }

  public void setOffset(int offset)
  {
    m_offset = offset;
  }

  public String getToken()
  {
    return m_token;
  }

  public int getOffset()
  {
    return m_offset;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    String message = getMessage();
    Throwable nested;

    if(message != null)
      sb.append(message);

    // Follows parent links only while they are AgoExceptions, appending each cause after a colon
    // and newline; the first cause of any other type ends the chain.
    nested = m_parent;
    while(nested != null)
    {
      sb.append(":\n");
      sb.append(nested.toString());
      if(nested instanceof AgoException)
        nested = ((AgoException)nested).m_parent;
      else
        nested = null;
    }

    return sb.toString();
  }
}
