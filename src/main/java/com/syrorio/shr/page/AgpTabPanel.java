/*
 * Renders a tabbed panel whose first block group is a row of tab labels and whose second group
 * holds one content block per tab. notifyPageLoaded reads the mode and the selected tab from
 * properties. A render then runs generateContainerBeginHTML, repeated nextBlock /
 * generateBlockBeginHTML / generateBlockEndHTML calls that share a row/column cursor, and finally
 * generateContainerEndHTML. In HIDETABS mode no table markup is written and only the selected
 * tab's content block is handed out. A label click posts back through notifyPostValue, which
 * changes the selection and invalidates the HTML.
 */
package com.syrorio.shr.page;

import com.syrorio.shr.http.AgiHttpServletRequest;
import com.syrorio.shr.http.AgiHttpServletResponse;
import com.syrorio.shr.http.AgoServletException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.ServletException;

/************************************************************************

Module : Server

Description : This class implement the tab pane Component.

****************************************************************************/

public class AgpTabPanel extends AgpContainer
{
	static final long serialVersionUID = -4279784280462327721L;

	/**
	 * The current tab.
	 *
	 * @return int	the index of the currently selected JS tab
	 */
	public int getCurrentPane()
	{
		return m_SelectedTab;
	}

	/**
	 * set the tab index of the currently selected JS tab.
	 */
	public void setCurrentPane(int pane)
	{
		// Indexes at or past the number of labels in group 0 are ignored, and the current
		// selection is kept.
		if (pane >= getBlockCount(0))
		{
			return;
		}

		m_SelectedTab = pane;
	}



	/**
	 * Add a block to the container.
	 * @param block block to add.
	 */
	public void addBlock(AgpBlock block)
	{
		super.addBlock(block);

		int n = getGroupCount();

		// The group count after adding says where the block went. Blocks in the first group
		// (labels) get WIDTH 30. Blocks in the second group span the label row plus one, so three
		// labels give COLSPAN "4".
		if (n == 1)
		{
			block.setProperty("WIDTH", "30");
		}
		else if (n == 2)
		{
			block.setProperty("COLSPAN", String.valueOf(getBlockCount(0) + 1));
		}
	}

	public int notifyPageLoaded(AgpPage page, AgiHttpServletRequest req, AgiHttpServletResponse resp) throws IOException, ServletException
	{
		int flags = super.notifyPageLoaded(page, req, resp);

		// Missing properties read as 0, so the mode defaults to HIDETABS and the selection to the
		// first tab.
		m_Mode = getIntProperty("$TABMODE");

		m_SelectedTab = getIntProperty("$TABSELECTED");

		return flags;
	}

	public void generateContainerBeginHTML(String container_namespace, PrintWriter writer) throws IOException, ServletException
	{

		if (m_Mode == HIDETABS)
		{
			// Hidden mode writes nothing and puts the cursor straight on the content row at the
			// selected column.
			m_CurrentRow = 1;
			m_CurrentColumn = m_SelectedTab;
			return;
		}

		generateHTML(container_namespace, writer);

		m_CurrentRow = 0;
		m_CurrentColumn = 0;

		// Initialize image button states

		Vector tabgroup = getGroup(0);

		int n = tabgroup.size();

		for (int i = 0; i < n; i++)
		{
			AgpBlock tablabel = (AgpBlock) tabgroup.elementAt(i);

			setImageButtonInfo(container_namespace, tablabel, i);
		}

	}



	public AgpBlock nextBlock()
	{
		// In hidden mode only the selected column yields a block. generateBlockEndHTML then sets
		// the column to -1, so the next call returns null.
		if (m_Mode == HIDETABS && m_CurrentColumn != m_SelectedTab)
		{
			return null;
		}

		return getBlock(m_CurrentRow, m_CurrentColumn);
	}



	public String generateBlockBeginHTML(AgpBlock block, String master_namespace, String container_namespace, PrintWriter writer) throws IOException, ServletException
	{
		if (m_Mode == HIDETABS)
		{
			return master_namespace;
		}


		String bgcolor = getStringProperty("BGCOLOR");
		String bgimage = getStringProperty("BGIMAGE");
		String iabgcolor = getStringProperty("$IABGCOLOR");
		String iabgimage = getStringProperty("$IABGIMAGE");

		// The first label opens a nested table that holds the whole label row.
		if (m_CurrentRow == 0 && m_CurrentColumn == 0)
		{
			writer.write("<TR><TD><TABLE BORDER=0 CELLSPACING=1 CELLPADDING=0>");
		}

		// All labels share one TR; each content block opens its own row.
		if (m_CurrentColumn == 0 || m_CurrentRow > 0)
		{
			writer.write("<TR>");
		}


		if (m_CurrentRow == 0)
		{
			// Set active/inactive properties

			if (m_CurrentColumn == m_SelectedTab)
			{
				// A colour wins over an image. With neither set, the block's own background is
				// removed.
				if (bgcolor != null)
				{
					block.setProperty("BGCOLOR", bgcolor);
				}
				else if (bgimage != null)
				{
					block.setProperty("BACKGROUND", bgimage);
				}
				else
				{
					block.removeProperty("BGCOLOR");
					block.removeProperty("BACKGROUND");
				}
			}
			else
			{
				if (iabgcolor != null)
				{
					block.setProperty("BGCOLOR", iabgcolor);
				}
				else if (iabgimage != null)
				{
					block.setProperty("BACKGROUND", iabgimage);
				}
				else
				{
					block.removeProperty("BGCOLOR");
					block.removeProperty("BACKGROUND");
				}
			}

			block.removeProperty("WIDTH");

			if (getPage().isIE4CSSCompatible())
			{
				// The click submits field namespace+column+"_z", which notifyPostValue parses back
				// into a tab index.
				block.setProperty("ONCLICK","Page.submit('"+container_namespace +m_CurrentColumn+"_z');");
			}
		}
		else
		{
			block.removeProperty("COLSPAN");
			block.removeProperty("WIDTH");

			// The content cell is 20 less than the panel height, so a HEIGHT of 300 gives 280.
			block.setIntProperty("HEIGHT", getIntProperty("HEIGHT") - 20);
		}


		block.generateHTML(container_namespace, writer);

		return master_namespace;
	}



	public void generateBlockEndHTML(AgpBlock block, String block_namespace, PrintWriter writer) throws IOException
	{
		if (m_Mode == HIDETABS)
		{
			m_CurrentColumn = -1;
			return;
		}

		writer.write("</TD>");

		if (m_CurrentRow == 0)
		{
			m_CurrentColumn++;

			// Check if we are done with this row

			AgpBlock nextblock = getBlock(m_CurrentRow, m_CurrentColumn);

			// After the last label, the row and the nested table are closed. The cursor then jumps
			// to row 1 at the selected tab's column, so only that content block is emitted.
			if (nextblock == null)
			{
				writer.write("</TR>");

				// Close the table

				writer.write("</TABLE></TD></TR>");

				// Initialize for the next row, if any

				m_CurrentColumn = m_SelectedTab;
				m_CurrentRow++;
			}
		}
		else
		{
			writer.write("</TR>");
			m_CurrentColumn = 0;
			m_CurrentRow++;
		}


	}


	public void generateContainerEndHTML(String container_namespace, PrintWriter writer) throws IOException
	{
		if (m_Mode == HIDETABS)
		{
			return;
		}

		writer.write("</TABLE>");
	}

	/**
	 * handle background click
	 */
	public AgiPageSubmitProcessor notifyPostValue(String name, String value) throws ServletException
	{
		// name should look like this: "{namespace}X_z";
		// we need to strip the "_z" off...

		try 
		{
			// Dropping the two trailing characters turns "2_z" into "2", which is tab 2. Only an
			// actual change invalidates the HTML.
			String tabname = name.substring(0,name.length()-2);
			int newtab = Integer.valueOf(tabname).intValue(); 
			
			if (newtab != m_SelectedTab)
			{
				m_SelectedTab = newtab;
				invalidateHTML();
			}
		}
		catch (NumberFormatException ex)
		{
			throw new AgoServletException(ex,"INTERNAL ERROR: AgpTabPanel has bad Integer Value, got: "+value);
		}
		return null;
	}


	/**
	 * private method for setting the image button information.
	 *
	 * @param container_namespace container namespace.
	 * @param block node label
	 * @param column node column
	 */

	private void setImageButtonInfo(String container_namespace, AgpBlock block, int column)
	{
		int n = block.m_Controls.size();

		for (int i=0;i<n;i++)
		{
			AgiPageControl control = (AgiPageControl) block.m_Controls.elementAt(i);

			if (control instanceof AgpButtonImage)
			{
				AgpButtonImage imgbutton = (AgpButtonImage) control;

				// Each button is named after its column, and its state is true only for the
				// selected tab.
				imgbutton.setName(container_namespace + column);
				imgbutton.setState(column == m_SelectedTab);
				imgbutton.setBorder(0);
			}
		}
	}


	/**
	 * The cursor fields are shared by nextBlock and the begin/end callbacks.
	 * generateContainerBeginHTML resets them on every render.
	 */
	private transient int m_Mode        = HIDETABS;
	private transient int m_CurrentRow  = 0;
	private transient int m_CurrentColumn = 0;
	private transient int m_SelectedTab = 0;

	private final static int HIDETABS = 0;
	private final static int SHOWTABS = 1;
	private final static int DEFAULT = 0;
}
