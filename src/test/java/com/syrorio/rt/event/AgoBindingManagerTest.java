/*
 * Binds a text field to column 0 of a page's data, loads one row from an example data source and
 * moves the cursor to it, expecting the bound field to then show that row's value.
 */
package com.syrorio.rt.event;

import static org.junit.Assert.assertEquals;

import com.syrorio.shr.page.AgpPage;
import com.syrorio.shr.page.AgpTextField;
import com.syrorio.shr.page.example.ExampleDataSource;

import org.junit.Test;

public class AgoBindingManagerTest
{
	@Test
	public void cursorMoveEndsFindModeAndShowsTheRow() throws Exception
	{
		AgpPage page = new AgpPage();
		AgpTextField name = new AgpTextField();
		page.agData.setPropertyName(0, "name");
		page.agData.setDataMode(2);
		page.agDataMgr.bind(name, "Text", "getText", "setText", page.agData, Integer.valueOf(0));
		page.initTableDataStore(page, new ExampleDataSource("rows", new String[] { "name" }, new char[] { 'S' }, new Object[][] { { "Ada" } }), null);
		page.agData.gotoFirst();
		assertEquals("Ada", name.getText());
	}
}
