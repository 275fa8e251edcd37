/*
 * Builds a form from named controls and wires three listeners: Save writes a greeting from the
 * posted values and updates the session values "saves" and "name", Other switches to other.html,
 * and an upload puts the file's text into the notes area. Saves are counted across requests only
 * through the session, which OtherPage also reads for "name". pageGenerateBegin reads the counter
 * back on each generation, so the count shown reflects the latest save.
 */
package com.syrorio.shr.page.example;

import com.syrorio.shr.page.AgiFileUploadListener;
import com.syrorio.shr.page.AgiPageActionListener;
import com.syrorio.shr.page.AgpButtonCheck;
import com.syrorio.shr.page.AgpButtonRadio;
import com.syrorio.shr.page.AgpButtonText;
import com.syrorio.shr.page.AgpChoice;
import com.syrorio.shr.page.AgpFileUpload;
import com.syrorio.shr.page.AgpFileUploadEvent;
import com.syrorio.shr.page.AgpLabel;
import com.syrorio.shr.page.AgpPage;
import com.syrorio.shr.page.AgpTextArea;
import com.syrorio.shr.page.AgpTextField;

import java.awt.event.ActionEvent;

/**
 * The example form page (form.html): a text field, a text area, a check box, two radio
 * buttons, a combo box and a file upload. Save shows what was posted and counts the saves in
 * the session; "Other page" shows the page other.html.
 */
public class FormPage extends AgpPage
{
	AgpTextField name = new AgpTextField();
	AgpTextArea notes = new AgpTextArea();
	AgpButtonCheck subscribe = new AgpButtonCheck();
	AgpButtonRadio small = new AgpButtonRadio();
	AgpButtonRadio large = new AgpButtonRadio();
	AgpChoice colour = new AgpChoice();
	AgpFileUpload file = new AgpFileUpload();
	AgpButtonText save = new AgpButtonText();
	AgpButtonText other = new AgpButtonText();
	AgpLabel greeting = new AgpLabel();
	AgpLabel saves = new AgpLabel();

	/**
	 * Each control is registered under a string name; the three colour items are added in order,
	 * so their indexes are 0 red, 1 green, 2 blue.
	 */
	public FormPage()
	{
		setControl("name", name);
		setControl("notes", notes);
		setControl("subscribe", subscribe);
		setControl("small", small);
		setControl("large", large);
		setControl("colour", colour);
		setControl("file", file);
		setControl("save", save);
		setControl("other", other);
		setControl("greeting", greeting);
		setControl("saves", saves);
		colour.add("red");
		colour.add("green");
		colour.add("blue");

		save.addPageActionListener(new AgiPageActionListener()
		{
			public void pageActionPerformed(ActionEvent event)
			{
				// Large is tested before small, so only one size is ever appended; for name "Ada",
				// index 1, subscribed and large the label reads "Hello Ada, green, subscribed,
				// large".
				greeting.setText("Hello " + name.getText() + ", " + colour.getItem(colour.getSelectedIndex())
					+ (subscribe.getState() ? ", subscribed" : "") + (large.getState() ? ", large" : small.getState() ? ", small" : ""));
				// The counter is absent before the first save in a session and starts at 1; a
				// stored 2 becomes 3.
				Integer n = (Integer) getSessionValue("saves");
				setSessionValue("saves", Integer.valueOf(n == null ? 1 : n.intValue() + 1));
				// Stored so that OtherPage can show the name after the switch to other.html.
				setSessionValue("name", name.getText());
			}
		});
		other.addPageActionListener(new AgiPageActionListener()
		{
			public void pageActionPerformed(ActionEvent event)
			{
				showPage("other.html");
			}
		});
		file.addAgiFileUploadListener(new AgiFileUploadListener()
		{
			public void fileUploaded(AgpFileUploadEvent fue)
			{
				// The length counts bytes, while the text is decoded with the platform's default
				// charset, so the two can differ for non-ASCII content.
				notes.setText("uploaded " + fue.getOriginalPath() + " (" + fue.getContent().length + " bytes): "
					+ new String(fue.getContent()));
			}
		});
	}

	protected void pageGenerateBegin()
	{
		Object n = getSessionValue("saves");
		// Shows 0 until the first save in the session.
		saves.setText("saves in this session: " + (n == null ? 0 : n));
	}
}
