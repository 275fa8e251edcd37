/*
 * Previews a SELECT control at design time. layout widens the box to fit the widest item text plus
 * room for a drop-down arrow, and draw outlines the box and paints the arrow button at its right
 * edge.
 */
package com.syrorio.shr.page;

import java.awt.Graphics;

/**
* AgpChoiceHTMLUnit class.
*
*/

public class AgpChoiceHTMLUnit extends AgpControlHTMLUnitBase
{

  public void layout(int full_width, int full_height)
  {
    m_Width = 0;
    AgpChoice cho = (AgpChoice) m_Control;
    int n = cho.getItemCount();
    for (int i = 0; i < n; i++)
    {
      Object item = cho.getItem(i);
      String value;
      if (item == null)
        value = "";
      else if (item instanceof String)
        value = (String) item;
      else
        value = item.toString();
      int w = m_FontStyle.getTextWidth(value);
      if (w > m_Width)
        m_Width = w;
    }
    // With no items, or only zero-width items, a 20-pixel minimum text width is used. The 20 added
    // next leaves room for the 16-pixel arrow button drawn at w - 18.
    if (m_Width == 0)
      m_Width = 20;
    m_Width += 20;
    m_Descent = m_FontStyle.getMaxDescent() + 1;
    m_Ascent = m_FontStyle.getMaxAscent() + 1;
  }

  public void draw(Graphics g)
  {
    int w = m_Width;
    int h = m_Ascent + m_Descent;
    AgpHTMLUnitHelper.drawBorder(g, w, h);
    AgpHTMLUnitHelper.drawDownButton(g, w - 18, h - 18, 16, 16);
  }

  public String[] getDOMEvents()
  {
    return m_DOMEvents;
  }

  private static String[] m_DOMEvents =
  {
    "onFocus", "onBlur", "onChange"
  };

}
