package com.syrorio.shr.page;

import java.awt.event.ActionEvent;

/**
 * A test page (view.html): a view panel over rows of its own, two rows a page, whose data row
 * shows the name column in a bound text field; Previous and Next scroll a page. As rows.html it
 * shows thirty rows a page.
 */
public class ViewPage extends AgpPage
{
	AgpViewPanel view = new AgpViewPanel();
	AgpTextField name = new AgpTextField();
	AgpButtonText previous = new AgpButtonText();
	AgpButtonText next = new AgpButtonText();

	public ViewPage()
	{
		// Controls are registered under the names the page uses.
		setControl("view", view);
		setControl("name", name);
		setControl("previous", previous);
		setControl("next", next);

		// Must match the "rows" data source name the host adds for view.html and rows.html.
		view.setName("rows");
		view.setAutomaticQuery(true);
		// Binds the field's Text to column 0 of each row the view shows.
		agDataMgr.bind(name, "Text", "getText", "setText", view, Integer.valueOf(0));

		previous.addPageActionListener(new AgiPageActionListener()
		{
			public void pageActionPerformed(ActionEvent event) throws Exception
			{
				// Scrolls a whole page, not a single row.
				view.scrollUpPage();
			}
		});
		next.addPageActionListener(new AgiPageActionListener()
		{
			public void pageActionPerformed(ActionEvent event) throws Exception
			{
				view.scrollDownPage();
			}
		});
	}
}
