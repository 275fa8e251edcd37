package com.syrorio.shr.page;

import java.io.IOException;
import java.io.PrintWriter;

public class AgpSummaryListItem extends AgpBlock
{
	//
	// This determines whether the block will show
	// in the expanded state.
	//
	public boolean m_Expanded = false;

	/**
	 * Flips the expanded state; the owning list invalidates its HTML after each toggle so the
	 * change shows on the next render.
	 */
	public void toggleTwistie()
	{
		if (m_Expanded) m_Expanded = false;
		else m_Expanded = true;
	}

    /**
     * The module should output its HTML text to the PrintWriter given
     */
    public void generateHTML(String namespace, PrintWriter writer) throws IOException
    {
		// Writes only a paragraph tag; the expand icon comes from the containing list.
		writer.write("<P>");
    }

}
