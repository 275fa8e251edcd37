package com.syrorio.shr.page;

/**********************************************************************

Package Name : com.syrorio.shr.page

Module : AgpTableCell .java

Description : Use this Component to wrap Components inside a <TD> declaration.

NOTE:
This Component is useful only if it is directly contained inside
an AgpContainer that supports individual blocks generating <TD> tags.


**********************************************************************/

public class AgpTableCell extends AgpBlock
{
	static final long serialVersionUID = -4922187876440303770L;
	
	/**
	 * Always reports enabled, so a $HIDDEN property cannot hide this cell.
	 */
	public boolean getEnableHTMLGeneration()
	{

		return true;
	}

	/**
	 * Takes no argument, so it does not override the boolean setter and enabling cannot be changed
	 * through it.
	 */
	public void setEnableHTMLGeneration()
	{

	}
}
