/*
 * Sizes and paints the preview box of a list control. layout measures the widest item and the
 * visible rows, and draw paints the border, those rows and a scrollbar when there are more items
 * than rows. resize changes the visible row count and reports the old and new counts to the editor
 * as one undoable step, which undo and redo replay.
 */
package com.syrorio.shr.page;

import java.awt.Graphics;

public class AgpListHTMLUnit extends AgpControlHTMLUnitBase {
	public void layout(int width, int height) {
		m_RowHeight = m_FontStyle.getFont().getHeight();

		AgpList list = (AgpList) getControl();
		m_Width = 0;
		int n = list.getItemCount();

		for (int i = 0; i < n; i++) {
			String value;
			Object item = list.getItem(i);
			if (item == null) {
				value = "";
			}
			else if (item instanceof String) {
				value = (String) item;
			}
			else {
				value = item.toString();
			}
			int w = m_FontStyle.getTextWidth(value);
			if (w > m_Width) {
				m_Width = w;
			}
		}

		// An empty list, or one whose items all measure zero wide, still gets a 40 pixel box.
		if (m_Width == 0) {
			m_Width = 40;
		}

		if (n > list.getVisibleRowCount()) {
			m_Width += 16; // reserve 16 pixels for the scrollbar.
		}
		// Example: a widest item of 55 pixels, with five items and three visible rows, gives 55 +
		// 16 + 4 = 75.
		m_Width += 4;

		m_Descent = m_FontStyle.getMaxDescent();
		// Ascent plus descent equals the row height times the visible rows. With 12 pixel rows,
		// three rows and a descent of 3, the ascent is 33 and the box is 36 high.
		m_Ascent = m_RowHeight * list.getVisibleRowCount() - m_Descent;
	}

	public void draw(Graphics g) {
		int w = m_Width;
		int h = m_Ascent + m_Descent;
		AgpList list = (AgpList) getControl();
		int rowcount = list.getVisibleRowCount();

		AgpHTMLUnitHelper.drawBorder(g, w, h);

		int n = list.getItemCount();
		int i;
		for (i = 0; i < n; i++) {
			if (i == rowcount) {
				break;
			}
			String value;
			Object item = list.getItem(i);
			if (item == null) {
				value = "";
			}
			else if (item instanceof String) {
				value = (String) item;
			}
			else {
				value = item.toString();
			}
			// Row i's baseline sits the descent above the bottom of that row, 2 pixels from the
			// left edge.
			m_FontStyle.drawText(g, value, 2, (i + 1) * m_RowHeight - m_Descent);
		}

		// i stops at the visible row count only when items overflow, so n > i holds only then.
		if (n > i) { // display scrollbar.
			AgpHTMLUnitHelper.drawVScrollBar(g, w, h, n, rowcount);
		}
	}

	public void resize(int width, int height, int full_width, int full_height) {
		m_RowHeight = m_FontStyle.getFont().getHeight();
		// Integer division drops a partial row: a 50 pixel height with 12 pixel rows gives 4 rows.
		int rowcount = height / m_RowHeight;

		AgpList list = (AgpList) getControl();
		// Index 0 keeps the old count for undo and index 1 keeps the new one for redo.
		int[] values = new int[2];
		values[0] = list.getVisibleRowCount();
		values[1] = rowcount;

		list.setVisibleRowCount(rowcount);

		AgpHTMLUndoable undoable = new AgpHTMLUndoable(this, values);
		m_Editor.notifyUndoableChange(undoable);
	}

	public void undo(AgpHTMLUndoable undoable) {
		int[] values = (int[]) undoable.m_Values;
		AgpList list = (AgpList) getControl();
		list.setVisibleRowCount(values[0]);
	}

	public void redo(AgpHTMLUndoable undoable) {
		int[] values = (int[]) undoable.m_Values;
		AgpList list = (AgpList) getControl();
		list.setVisibleRowCount(values[1]);
	}

	public String[] getDOMEvents() {
		return m_DOMEvents;
	}

	private int m_RowHeight;

	private static String[] m_DOMEvents = { "onFocus", "onBlur", "onChange" };

}
