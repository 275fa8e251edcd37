/*
 * Lays out and paints an editor preview of the file upload control as a sunken text box followed
 * by a Browse button. The preview is sized from the control's SIZE attribute in characters. resize
 * turns a new pixel width back into a character count, writes it to the control and registers an
 * undo record of old and new sizes, which undo and redo apply. layout must run first because it
 * sets the fields that draw and resize read.
 */
package com.syrorio.shr.page;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Composite editor for the AgpFileUpload.
 */
public class AgpFileUploadHTMLUnit
        extends AgpControlHTMLUnitBase
{

    public static final int LEFTMARGIN   = 6;
    public static final int RIGHTMARGIN  = 6;
    public static final int TOPMARGIN    = 4;
    public static final int BOTTOMMARGIN = 2;

    // recompute Width and Height based on the number of columns
    public void layout(int width, int height)
    {
        super.layout(width, height);

        // Keeps the width from the base layout before m_Width is replaced below; draw centres the
        // control name with it.
        m_LabelWidth = m_Width;

        int size;
	    AgpFileUpload file = (AgpFileUpload)getControl();
        size = file.getSize();
        // An unset or zero SIZE is treated as 20 characters.
        if (size == 0) size = 20;
        m_buttonwidth       = m_FontStyle.getTextWidth( "    Browse ...    ");
        m_buttontextoffset  = (m_buttonwidth - m_FontStyle.getTextWidth("Browse ...")) / 2;
        // The sample is 30 characters long, so size * avgwidth / 30 is size times the average
        // character width; with avgwidth 210 and size 20 the text part is 140 pixels, plus 12 of
        // margins and the button width.
        int avgwidth = m_FontStyle.getTextWidth("ABCDEFGHIJabcdefghij0123456789");
        m_Width = (((size * avgwidth) / 30) +
                   LEFTMARGIN + RIGHTMARGIN +
                   m_buttonwidth);
        m_Ascent  = m_FontStyle.getMaxAscent()  + TOPMARGIN;
        m_Descent = m_FontStyle.getMaxDescent() + BOTTOMMARGIN;
    }

    public void draw(Graphics g)
    {
        // w covers only the text box; the button fills the remaining m_buttonwidth pixels to its
        // right.
        int w = m_Width - m_buttonwidth;
        int h = m_Ascent + m_Descent;

        Color c = g.getColor();

        // Dark top and left edges with light bottom and right edges give the box a sunken look.
        g.setColor(Color.white);
        g.fillRect(0, 0, w-1, h-1);
        g.setColor(Color.black);
        g.drawLine(0, 0, w-1, 0);
        g.drawLine(0, 0, 0, h-1);
        g.drawLine(1, 1, w-2, 1);
        g.drawLine(1, 1, 1, h-2);
        g.setColor(Color.lightGray);
        g.drawLine(w-1, h-1, 0, h-1);
        g.drawLine(w-1, h-1, w-1, 0);
        g.drawLine(w-2, h-2, 1, h-2);
        g.drawLine(w-2, h-2, w-2, 1);

	    AgpFileUpload file = (AgpFileUpload)getControl();
	    String value = file.getName();
        if (value != null)
        {
            m_FontStyle.drawText(g,
                                 value,
                                 (w - m_LabelWidth) / 2,
                                 m_Ascent - BOTTOMMARGIN);
        }

        AgpHTMLUnitHelper.drawButton(g, w, 0, m_buttonwidth, h);
        // The label is shifted by half the spare button width so it sits centred in the button.
        m_FontStyle.drawText(g, "Browse ...", w+m_buttontextoffset, m_Ascent);

        g.setColor(c);
    }

    public void resize(int  width, int  height, int  full_width, int  full_height)
    {
        int avgwidth = m_FontStyle.getTextWidth("ABCDEFGHIJabcdefghij0123456789");
        int textfield_width = width - LEFTMARGIN - RIGHTMARGIN - m_buttonwidth;
        // Inverts the layout formula: with width 300, button 80 and avgwidth 210, the field is 300
        // - 12 - 80 = 208 pixels, and 208 * 30 / 210 = 29 characters, rounded down.
        int size = (textfield_width * 30) / avgwidth;
	    AgpFileUpload file = (AgpFileUpload)getControl();

        // Slot 0 holds the old size and slot 1 the new one; undo applies slot 0 and redo slot 1.
        int[] values = new int[2];
        values[0] = file.getSize();
        values[1] = size;

        file.setSize(size);

        AgpHTMLUndoable undoable = new AgpHTMLUndoable(this, values);
        m_Editor.notifyUndoableChange(undoable);
    }

    public void undo(AgpHTMLUndoable undoable)
    {
        int[] values = (int[])undoable.m_Values;
	    AgpFileUpload file = (AgpFileUpload)getControl();
        file.setSize(values[0]);
    }

    public void redo(AgpHTMLUndoable undoable)
    {
        int[] values = (int[])undoable.m_Values;
	    AgpFileUpload file = (AgpFileUpload)getControl();
        file.setSize(values[1]);
    }

    ///////////////////////////////////////////////////////////////////////////

    public String[] getDOMEvents()
    {
        return m_DOMEvents;
    }

    /**
     * Only onBlur and onFocus are offered as DOM events for this control.
     */
    private static String[] m_DOMEvents =
    {
        "onBlur",
        "onFocus"
    };

    transient int m_LabelWidth;
    transient int m_buttonwidth;
    transient int m_buttontextoffset;

}
