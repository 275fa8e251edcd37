/*
 * Push button input that defaults to SUBMIT type and keeps its label in VALUE; an empty or missing
 * label renders as the control's name, label changes invalidate the script and type changes
 * invalidate the HTML.
 */
package com.syrorio.shr.page;

import java.io.IOException;
import java.io.Writer;

public class AgpButtonText extends AgpButton
{
	static final long serialVersionUID =  2239338703888560773L;

	public AgpButtonText()
	{
		setProperty("TYPE", "SUBMIT");
	}

	public String getLabel()
	{
		return getStringProperty("VALUE");
	}

	public void setLabel(String label)
	{
		setStringProperty("VALUE", label);
		invalidateScript();
	}


	public String getType()
	{
		return getStringProperty("TYPE");
	}

	/**
	 * Only BUTTON, SUBMIT or RESET, in any case, are stored; another string leaves TYPE as it was
	 * but still invalidates the HTML, and null does nothing.
	 */
	public void setType(String type)
	{
		if (type == null)
			return;

		if (type.equalsIgnoreCase("BUTTON")
		|| type.equalsIgnoreCase("SUBMIT")
		|| type.equalsIgnoreCase("RESET"))
			setStringProperty("TYPE", type);
			
		invalidateHTML();
	}


	public boolean getSubmitOnChange()
	{
		return getBoolProperty("$SUBMITONCHANGE");
	}

	public void setSubmitOnChange(boolean submit_on_change)
	{
		setBoolProperty("$SUBMITONCHANGE", submit_on_change);
	}


	public void updateProperties(String namespace)
	{
		super.updateProperties(namespace);

		String label = getLabel();
		if (label == null || label.equals(""))
			setStringProperty("VALUE", getName());
		else
			setStringProperty("VALUE", getLabel());
	}
	
	/**
	 * Writes no assignment when no label is set.
	 */
	public void generateRepaintScript(String namespace, Writer writer, String objectref) throws IOException
	{
		String label = getLabel();
		if (label != null)
			generateAssignment(writer, objectref, "value", label);
	}
}
