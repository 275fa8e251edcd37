package com.syrorio.shr.page;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;

/************************************************************************

Module : Server

Description : This class implement the table container Component.

Comments
- Works inside AgpContainer

****************************************************************************/

public class AgpTable extends AgpContainer
{
	static final long serialVersionUID = -2964032398184190467L;
	
	/**
	 * Called from AgpContainer.generateHTML() to generate any container-specific
	 * HTML declarations, or other HTML, at the beginning of the output.
	 *
	 * This call is followed by requests to generate the HTML for blocks
	 * inside the container through the pairs of calls to nextBlock(),
	 * generateBlockBeginHTML() and generateBlockEndHTML().
	 *
	 * @param namespace Namespace of container
	 * @param writer Destination for generated HTML
	 */
	public void generateContainerBeginHTML(String namespace, PrintWriter writer) throws IOException, ServletException
	{
		// Writes the container's own tag first, then resets the walk to the top-left cell so each
		// render starts fresh.
		generateHTML(namespace, writer);
		m_CurrentRow = 0;
		m_CurrentColumn = 0;
	}



	/**
	 * Called from AgpContainer.generateHTML() to request the next block
	 * to be emitted.
	 *
	 * @return The next block to present, or null if no more blocks
	 */
	public AgpBlock nextBlock()
	{
		// Blocks are walked row by row; null at the start of a row ends generation.
		return getBlock(m_CurrentRow, m_CurrentColumn);
	}



	/**
	 * Generate any beginning HTML, if needed.
	 * @param block block for which to return HTML
	 * @param master_namespace master namespace
	 * @param container_namespace container namespace
	 * @param writer output writer
	 */
	public String generateBlockBeginHTML(AgpBlock block, String master_namespace, String container_namespace, PrintWriter writer) throws IOException, ServletException
	{
		// A new row opens only on its first cell; the block itself is expected to write its own
		// TD.
		if (m_CurrentColumn == 0)
		{
			writer.write("<TR>");
		}


		block.generateHTML(container_namespace, writer);

		return master_namespace;
	}



	/**
	 * Generate any final HTML needed at end of a block.
	 */
	public void generateBlockEndHTML(AgpBlock block, String block_namespace, PrintWriter writer) throws IOException, ServletException
	{
		writer.write("</TD>");
		m_CurrentColumn++;

		// Check if we are done with this row

		AgpBlock nextblock = getBlock(m_CurrentRow, m_CurrentColumn);

		// A missing block to the right ends the row; the walk wraps to column 0 of the next row,
		// whose absence ends the table.
		if (nextblock == null)
		{
			writer.write("</TR>");
			m_CurrentColumn = 0;
			m_CurrentRow++;
		}

	}


	/**
	 * Generate final HTML, if needed.
	 * @param namespace namespace for container.
	 * @param writer output writer
	 */
	public void generateContainerEndHTML(String namespace, PrintWriter writer) throws IOException
	{
		writer.write("</TABLE>");
	}

	transient int m_CurrentRow = 0;
	transient int m_CurrentColumn = 0;
}
