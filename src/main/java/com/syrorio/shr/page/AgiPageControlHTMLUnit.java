package com.syrorio.shr.page;

import com.syrorio.rt.rteditor.AgiHTMLUnit;

/**
 * HTML unit that draws a page control, reached through getControl.
 */
public interface AgiPageControlHTMLUnit extends AgiHTMLUnit
{
	public AgiPageControl getControl();

	/**
	 * To avoid memory leaks, after the control is removed from the page,
	 * this needs to be set to null.
	 */
	public void setControl(AgiPageControl ctrl);
}
