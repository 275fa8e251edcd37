/*
 * Default design-time view of a page control inside the HTML editor. It holds the control, the
 * editor and a font style, computes ascent, descent and width in layout, and paints in draw using
 * those stored sizes, so setFontStyle and layout must come before draw. Without a subclass it
 * shows the control name, or "Control", as text on a gray box. cloneUnit copies the control and
 * makes a new unit of the same runtime class, with the editor, font and sizes copied over. Static
 * helpers measure strings with a shared, lazily created bold 12-point Courier font.
 */
package com.syrorio.shr.page;

import com.syrorio.rt.rteditor.AgiHTMLBlock;
import com.syrorio.rt.rteditor.AgiHTMLEditor;
import com.syrorio.rt.rteditor.AgiHTMLFontStyle;
import com.syrorio.rt.rteditor.AgiHTMLUnit;
import com.syrorio.rt.util.AgoObjectInputStream;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

/**
* AgpControlHTMLUnitBase class.
*/

public class AgpControlHTMLUnitBase implements AgiPageControlHTMLUnit
{

   public AgiPageControl getControl()
   {
      return m_Control;
   }

   public void setControl(AgiPageControl ctrl)
   {
      m_Control = ctrl;
   }

   public void setEditor(AgiHTMLEditor editor)
   {
      m_Editor = editor;
   }

   /**
    * There are two copy paths: AgpControlBase controls use cloneControl, and any other control
    * goes through a Java serialization round trip in an in-memory byte array. The new unit is made
    * with getClass().newInstance(), so each subclass needs a public no-argument constructor. On
    * any exception a message is printed and null is returned.
    */
   public AgiHTMLUnit cloneUnit(AgiHTMLBlock new_parent)
   {
      try
      {
         if(m_Control instanceof AgpControlBase)
         {
            AgiPageControl new_control = ((AgpControlBase)m_Control).cloneControl();
            AgpControlHTMLUnitBase new_unit = (AgpControlHTMLUnitBase)getClass().newInstance();
            new_unit.setControl(new_control);
            new_unit.copyFrom(this);
            return new_unit;
         }

         ByteArrayOutputStream obytes = new ByteArrayOutputStream();
         ObjectOutputStream ostream = new ObjectOutputStream(obytes);
         ostream.writeObject(m_Control);

         ByteArrayInputStream ibytes = new ByteArrayInputStream(obytes.toByteArray());
         AgoObjectInputStream istream = new AgoObjectInputStream(ibytes, m_Control.getClass().getClassLoader());

         AgiPageControl new_control = (AgiPageControl)istream.readObject();
         AgpControlHTMLUnitBase new_unit = (AgpControlHTMLUnitBase)getClass().newInstance();
         new_unit.setControl(new_control);
         new_unit.copyFrom(this);
         return new_unit;
      }
      catch(Exception exception)
      {
         System.out.println("Error creating instance AgpControlHTMLUnitBase!");
      }

      return null;
   }

   /**
    * Copies only the editor, font style and sizes and leaves the control as the caller set it,
    * which is why cloneUnit sets the new control first.
    */
   public void copyFrom(AgpControlHTMLUnitBase src)
   {
      m_Editor = src.m_Editor;
      m_FontStyle = src.m_FontStyle;
      m_Ascent = src.m_Ascent;
      m_Descent = src.m_Descent;
      m_Width = src.m_Width;
   }

   public int getAscent()
   {
      return m_Ascent;
   }

   public int getDescent()
   {
      return m_Descent;
   }

   public int getWidth()
   {
      return m_Width;
   }

   public void layout(int full_width, int full_height)
   {
      // Controls that are not AgpControlBase, or that have a null name, fall back to the text
      // "Control".
      String label = null;
      if(m_Control instanceof AgpControlBase)
         label = ((AgpControlBase)m_Control).getName();
      if(label == null)
         label = "Control";

      m_Width = m_FontStyle.getTextWidth(label);
      m_Ascent = m_FontStyle.getMaxAscent();
      m_Descent = m_FontStyle.getMaxDescent();
   }

   public AgiHTMLFontStyle getFontStyle()
   {
      return m_FontStyle;
   }

   public void setFontStyle(AgiHTMLFontStyle fontstyle)
   {
      m_FontStyle = fontstyle;
   }

   public void draw(Graphics g)
   {
      Color c = g.getColor();
      g.setColor(Color.gray);
      // The box spans ascent plus descent, and the text baseline is placed at m_Ascent so the text
      // sits above the descent area.
      g.fillRect(0, 0, m_Width, m_Ascent + m_Descent);
      String label = null;
      if(m_Control instanceof AgpControlBase)
         label = ((AgpControlBase)m_Control).getName();
      if(label == null)
         label = "Control";
      m_FontStyle.drawText(g, label, 0, m_Ascent);
      g.setColor(c);
   }

   public void resize(int offset, int width, int full_width, int full_height)
   {
   }

   public void undo(AgpHTMLUndoable undoable)
   {
   }

   public void redo(AgpHTMLUndoable undoable)
   {
   }

   public String[] getDOMEvents()
   {
      return null;
   }

   public String[] getDOMMethods()
   {
      return null;
   }

   public String[] getDOMProperties()
   {
      return null;
   }

   protected AgiHTMLEditor m_Editor = null;
   protected AgiPageControl m_Control = null;
   protected AgiHTMLFontStyle m_FontStyle = null;
   protected int m_Ascent = 0;
   protected int m_Descent = 0;
   protected int m_Width = 0;

   public static Font getSystemFont()
   {
      if(m_SystemFont != null)
         return m_SystemFont;
      m_SystemFont = new Font("Courier", Font.BOLD, 12);
      return m_SystemFont;
   }

   /**
    * The first call also caches the font height and ascent in the static fields; those fields stay
    * 0 until it runs.
    */
   public static FontMetrics getSystemFontMetrics()
   {
      if(m_SystemFontMetrics != null)
         return m_SystemFontMetrics;
      m_SystemFontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(getSystemFont());
      m_SystemFontHeight = m_SystemFontMetrics.getHeight();
      m_SystemFontAscent = m_SystemFontMetrics.getAscent();
      return m_SystemFontMetrics;
   }

   public static int getStringWidth(String string)
   {
      return getSystemFontMetrics().stringWidth(string);
   }

   public static Font m_SystemFont = null;
   public static FontMetrics m_SystemFontMetrics = null;
   public static int m_SystemFontAscent = 0;
   public static int m_SystemFontHeight = 0;
}
