package com.syrorio.shr.page;

import com.syrorio.shr.http.AgoServletException;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;

//================================================== AgpSummaryList class
public class AgpSummaryList extends AgpContainer
{

    //
    // class fields
    //
	static final long serialVersionUID = -2413976231340232830L;


    public void addBlock(AgpBlock block)
    {
		super.addBlock(block);
    }

	/**
	 * This method should be overridden if the container needs to store state information
	 * pertaining to a child or what namespace was given to a specific child.
	 * The container should do this during generateBlockBeginHTML and use the state
	 * during generateBlockEndHTML.
	 */
	public void generateContainerBeginHTML(String container_namespace, PrintWriter writer) throws IOException
	{
		// Reset before iteration so the first nextBlock call yields index 0.
		m_CurrentBlock = -1;
	}

	/**
	 * Returns the next child, skipping nested lists unless the last item rendered was expanded;
	 * returns null once getBlock runs out.
	 */
	public AgpBlock nextBlock()
	{
		AgpBlock block;
		while (true)
		{
			m_CurrentBlock++;
			block = getBlock(0, m_CurrentBlock);
			if (block == null) return null;
			if (block instanceof AgpSummaryList)
			{
				if (!m_CurrentExpanded)
					continue;
			}
			break;
		}
		return block;
	}

	/**
	 * Generate the HTML for the beginning of a child block.
	 * The return value indicates if the child should continue with the
	 * current namespace or pass in a new one.
	 */
	public String generateBlockBeginHTML(AgpBlock block, String master_namespace, String container_namespace, PrintWriter writer) throws IOException
	{    
		// Index 0 is the collapsed icon, 1 the expanded one.
		String[] urlset = { m_TabIcon1, m_TabIcon2 };

		if (block instanceof AgpSummaryList) 
		{
			writer.write("<BLOCKQUOTE>");
		} else
		{
			AgpSummaryListItem item = (AgpSummaryListItem)block;

			writer.write("<P>");
			// write in the expandable widget
			writer.write("<INPUT");
			writer.write(" NAME=");
			// The input is named namespace plus child index; notifyPostValue parses that index
			// back from the posted "<name>.x".
			writer.write(container_namespace + m_CurrentBlock);
			writer.write(" TYPE=IMAGE SRC=");
			if (item.m_Expanded)
			{
				// Records the state so nextBlock shows or hides the nested list that follows this
				// item.
				m_CurrentExpanded = true;
				writer.write("\"" + urlset[1] + "\">");
			} else
			{
				m_CurrentExpanded = false;
				writer.write("\"" + urlset[0] + "\">");
			}
		}


		return master_namespace;
	}

	/**
	 * Generate the HTML for the end of a child block.
	 */
	public void generateBlockEndHTML(AgpBlock block, String block_namespace, PrintWriter writer) throws IOException
	{    
		if (block instanceof AgpSummaryList)
		{
			writer.write("</BLOCKQUOTE>");
		}
	}

	/**
	 * Generate the HTML for the end of the container.
	 *
	 */
	public void generateContainerEndHTML(String namespace, PrintWriter writer)  throws IOException
	{
	}

	/**
	 * Notify the block of a value that was processed, returning a Manager
	 * if this block requested a managed service.
	 * The name is the name in the posted form.
	 * This would be the same name that was provided during the generation of the block.
	 */
	public AgiPageSubmitProcessor notifyPostValue(String name, String value) throws ServletException
	{
		if (name != null)
		{
			try
			{
				// Only the ".x" half of an image click is handled; the last two characters are
				// dropped and the rest must parse as the child index. A nested list at that index
				// would fail the cast.
				if (name.endsWith("x") || name.endsWith("X"))
				{
					// Remove the ".x" off the end
					String itemname = name.substring(0, name.length() - 2);
					// The rest should be an Integer
					int index = Integer.valueOf(itemname);
					AgpSummaryListItem item = (AgpSummaryListItem) getBlock(0, index);
					item.toggleTwistie();

					invalidateHTML();
				}
			} catch (NumberFormatException ex)
			{
				throw new AgoServletException(ex, "INTERNAL ERROR: AgpSummaryList has bad Integer Value, got: " + value);
			}
		}
		return null;
	}

	private transient boolean m_CurrentExpanded = false;
	private transient int m_CurrentBlock = 0;

	private void setTabIconGifs()
	{
		// Icon paths are fixed server-relative URLs.
		m_TabIcon1 = "/SilverStream/Resources/Resources/System/tabicon1.gif";
		m_TabIcon2 = "/SilverStream/Resources/Resources/System/tabicon2.gif";
	}

	private String m_TabIcon1;
	private String m_TabIcon2;
	/**
	 * Constructor
	 */
	public AgpSummaryList()
	{
		setTabIconGifs();
	}
}
