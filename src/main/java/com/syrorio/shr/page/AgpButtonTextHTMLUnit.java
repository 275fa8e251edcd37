/*
 * Sizes and paints a design-time preview of a text button. layout measures the label, padded by
 * one space on each side, and adds fixed margins. draw fills a light-gray face with a two-pixel
 * bevel and writes the same padded label using the sizes that layout stored. Both fall back to the
 * control name when the label is null or empty.
 */
package com.syrorio.shr.page;

import java.awt.Color;
import java.awt.Graphics;

/**
* AgpButtonTextHTMLUnit class.
*/

public class AgpButtonTextHTMLUnit extends AgpControlHTMLUnitBase
{

   public static final int LEFTMARGIN = 6;
   public static final int RIGHTMARGIN = 6;
   public static final int TOPMARGIN = 4;
   public static final int BOTTOMMARGIN = 2;

   public void layout(int full_width, int full_height)
   {
      AgpButtonText btn = (AgpButtonText)m_Control;
      String label = btn.getLabel();
      if(label == null || label.length() == 0)
         label = btn.getName();
      // Example: a padded label 40 pixels wide gives 40 + 6 + 6 = 52.
      m_Width = m_FontStyle.getTextWidth(" " + label + " ") + LEFTMARGIN + RIGHTMARGIN;
      m_Ascent = m_FontStyle.getMaxAscent() + TOPMARGIN;
      m_Descent = m_FontStyle.getMaxDescent() + BOTTOMMARGIN;
   }

   public void draw(Graphics g)
   {
      int w = m_Width;
      int h = m_Ascent + m_Descent;

      Color c = g.getColor();
      g.setColor(Color.lightGray);

      g.fillRect(0, 0, w - 1, h - 1);
      g.setColor(Color.gray);
      g.drawLine(0, 0, w - 1, 0);
      g.drawLine(0, 0, 0, h - 1);
      g.setColor(Color.white);
      g.drawLine(1, 1, w - 2, 1);
      g.drawLine(1, 1, 1, h - 2);
      g.setColor(Color.black);
      // The black bottom and right edges, set against the gray and white top and left edges, give
      // the face a raised look.
      g.drawLine(w - 1, h - 1, 0, h - 1);
      g.drawLine(w - 1, h - 1, w - 1, 0);
      g.drawLine(w - 2, h - 2, 1, h - 2);
      g.drawLine(w - 2, h - 2, w - 2, 1);

      AgpButtonText btn = (AgpButtonText)m_Control;
      String label = btn.getLabel();
      if(label == null || label.length() == 0)
         label = btn.getName();
      m_FontStyle.drawText(g, " " + label + " ", LEFTMARGIN, m_Ascent - 2);

      g.setColor(c);
   }

   public String[] getDOMEvents()
   {
      return m_DOMEvents;
   }

   private static String[] m_DOMEvents = { "onClick" };
}
