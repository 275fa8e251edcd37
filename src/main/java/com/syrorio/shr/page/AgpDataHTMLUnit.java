/*
 * Shows a data control in the editor as its image when one is set, and as a 20-by-20 blue square
 * otherwise.
 */
package com.syrorio.shr.page;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

/**
* AgpDataHTMLUnit class.
*/

public class AgpDataHTMLUnit extends AgpControlHTMLUnitBase
{

   public static final int BORDER = 2;


   public void layout(int full_width, int full_height)
   {
      if(m_image == null)
      {
         m_Ascent = 20;
         m_Width = 20;
         return;
      }
      // Width adds BORDER on both sides: a 32-pixel image gives 36. draw offsets the image by
      // BORDER.
      m_Width = m_image.getWidth(null) + BORDER * 2;

      m_Ascent = m_image.getHeight(null);
      m_Descent = 0;
   }

   public void draw(Graphics g)
   {
      if( m_image == null)
      {
         g.setColor(Color.blue);
         g.fillRect(0, 0, 20, 20);
         return;
      }
      g.drawImage(m_image, BORDER, BORDER, null);
   }

   public void setImage(Image i)
   {
      m_image = i;
   }

   private Image m_image;
}
