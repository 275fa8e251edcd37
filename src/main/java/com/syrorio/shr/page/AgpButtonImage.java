/*
 * Image submit button whose SRC can switch between a normal and a selected image through setState,
 * and whose image URLs are run through the response's URL encoding when properties are updated.
 */
package com.syrorio.shr.page;

import com.syrorio.shr.http.AgiHttpServletResponse;

public class AgpButtonImage extends AgpButton
{
	static final long serialVersionUID =  5348748537968861608L;

	public String getPrefix() { return "Image"; }

	public void setState(boolean state)
	{
		if (state)
			selectImage(1);
		else
			selectImage(0);
	}

	/**
	 * Captures SRC and $SELECTEDSRC on the first call and reuses them, so later changes to those
	 * properties do not alter the set; index 0 picks the normal image, 1 the selected one, and 2
	 * or more is ignored.
	 */
	public void selectImage(int index)
	{
		if (m_URLSet == null) {
			m_URLSet = new String[2];
			m_URLSet[0] = getStringProperty("SRC");
			m_URLSet[1] = getStringProperty("$SELECTEDSRC");
		}

		if (index < m_URLSet.length)
			setSrc(m_URLSet[index]);
	}


	public String getAlign()
	{
		return getStringProperty("ALIGN");
	}

	public void setAlign(String align)
	{
		setStringProperty("ALIGN", align);
	}


	public int getBorder()
	{
		return getIntProperty("BORDER");
	}

	public void setBorder(int border)
	{
		setIntProperty("BORDER", border);
	}


	public String getSrc()
	{
		return getStringProperty("SRC");
	}

	public void setSrc(String src)
	{
		setStringProperty("SRC", src);
	}


	public void updateProperties(String namespace)
	{
		setProperty("NAME", getName());

		setTagName("INPUT");
		setProperty("TYPE", "IMAGE");

		AgiHttpServletResponse resp = getPage().getCurrentResponse();

		String src = (String)getProperty("SRC");
		if (src != null && src.length() > 0) {
			src = resp.encodeURL(src);
			setProperty("SRC", src);
		}

		src = (String)getProperty("$MOUSEOVERSRC");
		if (src != null && src.length() > 0) {
			src = resp.encodeURL(src);
			setProperty("$MOUSEOVERSRC", src);
		}
	}


	transient String [] m_URLSet = null;
}
