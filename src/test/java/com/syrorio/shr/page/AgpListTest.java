/*
 * Tests AgpList selection from posted form values in single and multiple mode, keeping the
 * selection across a mode change, and delivery of a change to all listeners when one removes
 * itself during it.
 */
package com.syrorio.shr.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.servlet.ServletException;

import org.junit.Test;

public class AgpListTest
{
	@Test
	public void postedIndexesOrValuesSelectItems() throws Exception
	{
		AgpList list = new AgpList();
		list.add("A", "a");
		list.add("B", "b");
		list.add("C", "c");
		// Without value-in-option-tag, the posted string is an item index, so "2" selects the
		// third item, whose value is "c".
		list.notifyPostValue("S1_", "2");
		assertEquals(2, list.getSelectedIndex());
		assertEquals("c", list.getValue());

		list.setMultipleMode(true);
		list.notifyPostValues("S1_", new String[] { "0", "1" });
		assertTrue(list.isSelected(0) && list.isSelected(1));
		assertFalse(list.isSelected(2));

		AgpList byValue = new AgpList();
		byValue.setValueInOptionTag(true);
		byValue.add("A", "a");
		byValue.add("B", "b");
		// With value-in-option-tag, the post is matched against item values, and the trailing
		// space still selects "b" at index 1.
		byValue.notifyPostValue("S1_", "b ");
		assertEquals(1, byValue.getSelectedIndex());
		try
		{
			// The index-based list cannot read "b" as an index and throws ServletException.
			list.notifyPostValue("S1_", "b");
			fail();
		}
		catch (ServletException ex)
		{
		}
	}

	@Test
	public void switchingModesKeepsTheSelection() throws Exception
	{
		AgpList list = new AgpList();
		list.m_Page = new AgpPage();
		list.add("A", "a");
		list.add("B", "b");
		list.add("C", "c");
		list.setMultipleMode(true);
		// Entering multiple mode with nothing selected reports -1, and select(1) made in multiple
		// mode survives the return to single mode.
		assertEquals(-1, list.getSelectedIndex());
		list.select(1);
		list.setMultipleMode(false);
		assertEquals(1, list.getSelectedIndex());
	}

	@Test
	public void listenerThatLeavesDuringAChangeLetsTheOthersHearIt() throws Exception
	{
		final AgpList list = new AgpList();
		list.add("A", "a");
		list.add("B", "b");
		final int[] heard = { 0 };
		list.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent event)
			{
				// This listener removes itself while the event is being delivered; the second
				// listener must still be called exactly once.
				list.removePropertyChangeListener(this);
			}
		});
		list.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent event)
			{
				heard[0]++;
			}
		});
		list.select(1);
		assertEquals(1, heard[0]);
	}
}
