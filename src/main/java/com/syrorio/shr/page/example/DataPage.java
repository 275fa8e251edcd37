package com.syrorio.shr.page.example;

import com.syrorio.rt.util.DataCursor;
import com.syrorio.shr.page.AgiPageActionListener;
import com.syrorio.shr.page.AgpButtonText;
import com.syrorio.shr.page.AgpList;
import com.syrorio.shr.page.AgpPage;
import com.syrorio.shr.page.AgpTextField;

import java.awt.event.ActionEvent;

/**
 * The example data page (data.html): its data shows one row of the "people" source at a time
 * in two bound text fields, and the buttons move through the rows; a list shows the names of
 * all rows. The bindings and the list's expression are written the way the designer's
 * generated code writes them.
 */
public class DataPage extends AgpPage
{
	/**
	 * The id ag_getValue receives for the list's display expression; it must match the case there.
	 */
	static final int EXP_NAME = 1;

	AgpTextField name = new AgpTextField();
	AgpTextField city = new AgpTextField();
	AgpList people = new AgpList();
	AgpButtonText first = new AgpButtonText();
	AgpButtonText previous = new AgpButtonText();
	AgpButtonText next = new AgpButtonText();
	AgpButtonText last = new AgpButtonText();

	public DataPage()
	{
		setControl("name", name);
		setControl("city", city);
		setControl("people", people);
		setControl("first", first);
		setControl("previous", previous);
		setControl("next", next);
		setControl("last", last);

		agData.setDataMode(3);
		// Properties 0 and 1 are the ones bound below with Integer.valueOf(0) and
		// Integer.valueOf(1).
		agData.setPropertyName(0, "name");
		agData.setPropertyName(1, "city");
		agDataMgr.bind(name, "Text", "getText", "setText", agData, Integer.valueOf(0));
		agDataMgr.bind(city, "Text", "getText", "setText", agData, Integer.valueOf(1));
		people.setDisplayExpression(EXP_NAME);
		people.setAutomaticQuery(true);

		// The buttons only move agData's current row; the bound fields follow that row.
		first.addPageActionListener(new AgiPageActionListener()
		{
			public void pageActionPerformed(ActionEvent event) throws Exception
			{
				agData.gotoFirst();
			}
		});
		previous.addPageActionListener(new AgiPageActionListener()
		{
			public void pageActionPerformed(ActionEvent event) throws Exception
			{
				agData.gotoPrevious();
			}
		});
		next.addPageActionListener(new AgiPageActionListener()
		{
			public void pageActionPerformed(ActionEvent event) throws Exception
			{
				agData.gotoNext();
			}
		});
		last.addPageActionListener(new AgiPageActionListener()
		{
			public void pageActionPerformed(ActionEvent event) throws Exception
			{
				agData.gotoLast();
			}
		});
	}

	/**
	 * The list's display expression: the name column of the row at the cursor.
	 */
	public Object ag_getValue(DataCursor cursor, int valueID, Object param1, Object param2)
	{
		// Any id other than EXP_NAME gives null.
		switch (valueID)
		{
		case EXP_NAME:
			return cursor.getProperty("name");
		default:
			return null;
		}
	}
}
