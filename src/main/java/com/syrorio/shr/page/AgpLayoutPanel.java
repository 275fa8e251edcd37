/*
 * Renders a container's blocks, each placed by its POS property, as HTML. Each public notification
 * and generate method dispatches to either a CSS variant built from absolutely positioned DIVs or
 * a plain table variant; useCSSP returns false, so the plain variant runs. On page load
 * buildLayoutPlainHTML collects the distinct left and top edges of the blocks plus the origin and
 * far extents into sorted grid lines, maps each block to a cell span, and pre-renders the table
 * into m_Chunks. The generate calls then walk m_Chunks in steps of two, writing the stored strings
 * while the caller renders each block between them.
 */
package com.syrorio.shr.page;

import com.syrorio.rt.rteditor.RTStyle;
import com.syrorio.shr.http.AgiHttpServletRequest;
import com.syrorio.shr.http.AgiHttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Vector;

import javax.servlet.ServletException;

public class AgpLayoutPanel extends AgpContainer {

    static final long        serialVersionUID = -421253524619466004L;

    /**
     * Index of the next block for the CSS variant, advanced by generateBlockEndDHTML.
     */
    private transient int    m_CurrentBlock   = 0;
    /**
     * After a completed build: an HTML string, then the block it precedes, repeated, and one final
     * HTML string after the last block.
     */
    private transient Vector m_Chunks;
    /**
     * Index of the string chunk being written; it moves in steps of two so it never lands on a
     * block.
     */
    private transient int    m_CurrentChunk;
    /**
     * True when the panel has BGCOLOR or BACKGROUND; only then do empty cells get the marker
     * image.
     */
    private transient boolean m_HasOwnBackground;
    private String	     m_blockMarkerGif;

    /**
     * Methods for controlling the code path taken in the HTML generation.
     * If this method returns true the CSS HTML generation method will be used
     * else the plain HTML method will be used.
     */
    private boolean useCSSP() { return false; }

    // Intercept the notification methods
    // and route them to the two methods variants

    public int  notifyPageLoaded(AgpPage page, AgiHttpServletRequest req,
	AgiHttpServletResponse resp) throws IOException, ServletException
    {
	// The plain layout is rebuilt on every page load, after the container's own handling.
	int flags = super.notifyPageLoaded(page, req, resp);
	if ( !useCSSP() )
	    buildLayoutPlainHTML();
	return flags;
    }

    public void generateContainerBeginHTML(String container_namespace,
	PrintWriter writer) throws IOException, ServletException
    {
	if ( useCSSP() )
	    generateContainerBeginDHTML(container_namespace, writer);
	else
	    generateContainerBeginPlainHTML(container_namespace, writer);
    }

    public AgpBlock nextBlock() {
	if ( useCSSP() )
	    return nextBlockDHTML();
	else
	   return nextBlockPlainHTML();
    }

    public String generateBlockBeginHTML(AgpBlock block, String master_namespace,
	String container_namespace, PrintWriter writer) throws IOException,
	    ServletException
    {
	if ( useCSSP() )
	    return generateBlockBeginDHTML(block, master_namespace, container_namespace, writer);
	else
	    return generateBlockBeginPlainHTML(block, master_namespace, container_namespace, writer);
    }

    public void generateBlockEndHTML(AgpBlock block, String block_namespace,
	PrintWriter writer) throws IOException, ServletException
    {
	if ( useCSSP() )
	    generateBlockEndDHTML(block, block_namespace, writer);
	else
	    generateBlockEndPlainHTML(block, block_namespace, writer);
     }

    public void generateContainerEndHTML(String container_namespace,
	PrintWriter writer) throws IOException, ServletException
    {
	if ( useCSSP() )
	    generateContainerEndDHTML(container_namespace, writer);
	else
	    generateContainerEndPlainHTML(container_namespace, writer);
    }

    /*--------------------------------------------------------------------------
     *
     * CSS HTML generation methods
     *
     *------------------------------------------------------------------------*/

    public void generateContainerBeginDHTML(String container_namespace,
	PrintWriter writer) throws IOException, ServletException
    {
    	// Used as the pixel height of the relative DIV that the blocks are positioned inside.
    	int height = getIntProperty("HEIGHT");
	generateHTML(container_namespace, writer);
	writer.write("<TR><TD VALIGN=TOP>");

	writer.write("<DIV STYLE=\"position:relative;width:100%;height:" + height + "px\">");

	m_CurrentBlock = 0;
	// Skip any SYSBLOCK as first block
	AgpBlock block = getBlock(0, m_CurrentBlock);
	RTStyle bounds = getBounds(block);
	// Only block 0 is checked; when skipped, nextBlockDHTML returns block 1 first.
	if(bounds.m_Width == 0) m_CurrentBlock++;
    }

    public AgpBlock nextBlockDHTML() {
	// One begin and one end call per block is needed, since only the end call advances the index.
	return getBlock(0, m_CurrentBlock);
    }

    public String generateBlockBeginDHTML(AgpBlock block, String master_namespace,
						String container_namespace, PrintWriter writer)
        throws IOException, ServletException
    {
	RTStyle bounds = getBounds(block);
	writer.write("<DIV STYLE=\"position:absolute;left:" + bounds.m_Left +
						    ";top:" + bounds.m_Top + ";\">");
	writer.write("<TABLE CELLSPACING=0 BORDER=0 CELLPADDING=0>" + "<TR>");
	// The POS size is copied onto the block's own WIDTH and HEIGHT before it renders itself.
	block.setIntProperty("WIDTH",  bounds.m_Width);
	block.setIntProperty("HEIGHT",  bounds.m_Height);

	block.generateHTML(container_namespace, writer);
        return master_namespace;
    }

    public void generateBlockEndDHTML(AgpBlock block, String block_namespace,
	PrintWriter writer) throws IOException, ServletException
    {
	writer.write("</TD></TR></TABLE>");
	writer.write("</DIV>");
	// Moves to the next block for the following nextBlockDHTML call.
	m_CurrentBlock++;
    }

    public void generateContainerEndDHTML(String container_namespace,
	PrintWriter writer) throws IOException, ServletException
    {
	writer.write("</DIV>");
	writer.write("</TD></TR></TABLE>");
    }

    /*--------------------------------------------------------------------------
     *
     * Plain HTML generation methods
     *
     * Use a 2-dim matrix to generate HTML for blocks in container. Generate an
     * inner table for each block unless the block holds a single TABLE tag.
     *
     *------------------------------------------------------------------------*/

    private void buildLayoutPlainHTML() {

	int xmax = 0;
	int ymax = 0;
	int n = getBlockCount(0);
	// A list receives at most n + 2 distinct values (the origin, one edge per block and the far
	// extent), which fits within the 2 * (n + 2) capacity.
	int[] xposlist = new int[2 * (n + 2)];
	int[] yposlist = new int[2 * (n + 2)];
	int xposcount = 0;
	int yposcount = 0;
	RTStyle bounds;

	// Seeding with 0 makes the first row and column start at the panel origin.
	xposcount = insertPos(xposlist, xposcount, 0);
	yposcount = insertPos(yposlist, yposcount, 0);
	for (int i = 0; i < n; i++) {
	    AgpBlock block = getBlock(0, i);
	    bounds = getBounds(block);
	    if(i == 0 && bounds.m_Width == 0) continue; // Skip "SYSBLOCK"
	    if (bounds.m_Left + bounds.m_Width > xmax)
		xmax = bounds.m_Left + bounds.m_Width;
	    if (bounds.m_Top + bounds.m_Height > ymax)
		ymax = bounds.m_Top + bounds.m_Height;
	    xposcount = insertPos(xposlist, xposcount, bounds.m_Left);
	    yposcount = insertPos(yposlist, yposcount, bounds.m_Top);
	}
	// The far extents close the last column and row; for example blocks at left 0 width 100 and
	// left 50 width 100 give xposlist {0, 50, 150}.
	xposcount = insertPos(xposlist, xposcount, xmax);
	yposcount = insertPos(yposlist, yposcount, ymax);
	LayoutMatrix matrix =
	    new LayoutMatrix(yposcount, xposcount);
	for (int i = 0; i < n; i++) {
	    AgpBlock block = getBlock(0, i);
	    bounds = getBounds(block);
	    if(i == 0 && bounds.m_Width == 0) continue; // Skip "SYSBLOCK"
	    // lookupPos returns the first grid line at or past an edge, so an end edge that is not a
	    // grid line rounds up; in the example the block at left 0 width 100 gets begincolumn 0,
	    // endcolumn lookupPos(100) = 2 and columnspan 2.
	    int beginrow = lookupPos(yposlist, yposcount, bounds.m_Top);
	    int endrow =
		lookupPos(yposlist, yposcount, bounds.m_Top + bounds.m_Height);
	    int rowspan = endrow - beginrow;
	    int begincolumn = lookupPos(xposlist, xposcount, bounds.m_Left);
	    int endcolumn = lookupPos(xposlist, xposcount, bounds.m_Left + bounds.m_Width);
	    int columnspan = endcolumn - begincolumn;
	    matrix.spanCells(
		i,
		beginrow,
		begincolumn,
		rowspan,
		columnspan);
	}
	matrix.optimizeCells();

	StringBuffer buf = new StringBuffer();
	m_Chunks = new Vector();
	// Set on the panel just before generateHTML writes its opening tag into the buffer, so the
	// table carries no spacing, border or fixed size of its own.
	setIntProperty("CELLSPACING", 0);
	setIntProperty("CELLPADDING", 0);
	removeProperty("WIDTH");
	removeProperty("HEIGHT");
	setIntProperty("BORDER", 0);

	if (   getProperty("BGCOLOR") == null
	    && getProperty("BACKGROUND") == null)
	    m_HasOwnBackground = false;
	else
	    m_HasOwnBackground = true;

	StringWriter bufwriter = new StringWriter();
	// If the panel's own HTML fails, the stack trace is printed and the build stops with m_Chunks
	// still empty.
	try {
	    generateHTML(null, new PrintWriter(bufwriter));
	} catch (Exception exception) {
	    exception.printStackTrace();
	    return;
	}
	buf.append(bufwriter.toString());
	// The first row holds only sizing cells: a zero-width cell lining up with the height cell that
	// leads every later row, then one cell per column.
	buf.append("<TR><TD WIDTH=0></TD>");
	/* Add TD for width settings for each column */
	for (int i = 0; i < xposcount; i++) {
	    // Each width is one less than the gap between grid lines, floored at 0; with {0, 50, 150}
	    // the first two columns get WIDTH=49 and WIDTH=99.
	    int w = getColumnWidth(xposlist, i) - 1;
	    if( w < 0) w = 0;
	    buf.append("<TD");
	    buf.append(" WIDTH=" + w + ">");
	    buf.append("</TD>");
	}
	buf.append("</TR>");

	setBlockMarkerGif();

	for (int i = 0; i < yposcount; i++) {
	    buf.append("\n<TR>");
	    /* Add TD for height setting for each row... */
	    buf.append("<TD HEIGHT=" + (getRowHeight(yposlist, i) - 1) + "></TD>");
	    for (int j = 0; j < xposcount; j++) {
		// A cell ID of -2 marks a cell covered by a span started elsewhere and gets no TD; -1 is
		// an empty cell; any other value is the block index passed to spanCells.
		int id = matrix.lookupCellID(i, j);
		if (id != -2) {
		    buf.append("<TD");
		    int rowspan = matrix.lookupRowSpan(i, j);
		    int columnspan = matrix.lookupColSpan(i, j);
		    if (rowspan > 1)
			buf.append(" ROWSPAN=" + rowspan);
		    if (columnspan > 1)
			buf.append(" COLSPAN=" + columnspan);
		    if (id != -1)
			buf.append(" VALIGN=TOP");
		    buf.append(">");
		    if (id != -1) {
			boolean generate_inner_table = true;
			AgpBlock block = getBlock(0, id);
			Vector blockcontrols = block.getControls();
			if(blockcontrols.size() == 1) {
			    Object middle_obj = blockcontrols.elementAt(0);
			    if(middle_obj instanceof AgpTag) {
				AgpTag tag = (AgpTag)middle_obj;
				int tagcode = tag.getTagCode();

				// A block holding a single TABLE tag gets
				// no inner table of its own.
				if (tagcode == 5009) {
		    		    generate_inner_table = false;
				}
			    }
			}
			if(generate_inner_table) {
			    buf.append("<TABLE><TR>");
			    bufwriter = new StringWriter();
			    bounds = getBounds(block);
			    block.setIntProperty("WIDTH",  bounds.m_Width);
			    block.setIntProperty("HEIGHT",  bounds.m_Height);
			    block.removeProperty("POS");
			    block.removeProperty("MINWIDTH");
			    block.removeProperty("MINHEIGHT");
			    try {
				block.generateHTML(
				    null,
				    new PrintWriter(bufwriter));
			    } catch (Exception exception) {
				exception.printStackTrace();
				return;
			    }
			    buf.append(bufwriter.toString());
			}
			// The HTML so far becomes one chunk followed by its block, which the caller renders
			// between this chunk and the next; the inner table's closing tags then begin the next
			// chunk.
			m_Chunks.addElement(buf.toString());
			m_Chunks.addElement(getBlock(0, id));
			buf.setLength(0);
			if(generate_inner_table)
			    buf.append("</TD></TR></TABLE>");
		    } else {
			// The marker image is written only when the panel has its own background.
			if (m_HasOwnBackground)
			    buf.append(
				"<P><IMG SRC="
				    + m_blockMarkerGif
				    + ">");
		    }
		    buf.append("</TD>");
		}
	    }
	    buf.append("</TR>");
	}
	buf.append("</TABLE>");
	// The final chunk holds the closing tags and is written by generateContainerEndPlainHTML.
	m_Chunks.addElement(buf.toString());
	buf.setLength(0);
    }

    private RTStyle getBounds(AgpBlock block) {
	RTStyle pos;
	// A fresh RTStyle is parsed from POS on every call, so changes to the returned object do not
	// reach the block.
	String posstring = block.getStringProperty("POS");

	    pos = new RTStyle();
	    pos.parse(posstring);
	return pos;
    }

    /**
     * Inserts pos into the ascending list unless already present and returns the new count;
     * inserting 100 into {0, 50, 150} shifts 150 right, gives {0, 50, 100, 150} and returns 4.
     */
    private int insertPos(int[] poslist, int poscount, int pos)
    { // Gather all possible top/left/bottom/right positions of blocks
	for (int i = 0; i < poscount; i++) {
	    if (pos == poslist[i]) {
		return poscount;
	    }
	    if (pos < poslist[i]) {
		for (int j = poscount - 1; j >= i; j--)
		    poslist[j + 1] = poslist[j];
		poslist[i] = pos;
		return poscount + 1;
	    }
	}
	poslist[poscount] = pos;
	return poscount + 1;
    }

    /**
     * Since the far extents are inserted, every block edge is at most the last entry, so a
     * matching index is found for each block.
     */
    private int lookupPos(int[] poslist, int poscount, int pos) {
	for (int i = 0; i < poscount; i++) {
	    if (pos <= poslist[i]) {
		return i;
	    }
	}
	System.out.println("Internal error at AgpLayoutPanel.lookupPos");
	return -1;
    }

    private int getColumnWidth(int[] xposlist, int column) {
	int width = xposlist[column + 1] - xposlist[column];
	if (width > 0)
	    return width;
	else
	    return 0;
    }

    private int getRowHeight(int[] yposlist, int row) {
	int height = yposlist[row + 1] - yposlist[row];
	if (height > 0)
	    return height;
	else
	    return 0;
    }

    private void generateContainerBeginPlainHTML(String container_namespace,
	Writer writer) throws IOException {
	// Starts at -2 so that the first nextBlock step lands on chunk 0.
	m_CurrentChunk = -2;
    }

    private AgpBlock nextBlockPlainHTML() {
	// Stops when the index reaches the last chunk, which has no block after it; with 5 chunks,
	// indexes 0 and 2 yield blocks and 4 returns null.
	m_CurrentChunk += 2;
	if (m_CurrentChunk == m_Chunks.size() - 1)
	    return null;
	return (AgpBlock) m_Chunks.elementAt(m_CurrentChunk + 1);
    }

    private String generateBlockBeginPlainHTML(AgpBlock block,
	String master_namespace,
	String container_namespace,
	Writer writer)
	throws IOException {
	// Writes only the string chunk before the block; the block itself is rendered by the caller.
	String chunk = (String) m_Chunks.elementAt(m_CurrentChunk);
	writer.write(chunk);
	return master_namespace;
    }

    /**
     * Nothing is written here because the closing tags for a block open the next chunk.
     */
    private void generateBlockEndPlainHTML( AgpBlock block,
						String block_namespace,
						Writer writer)
	throws IOException {
    }

    private void generateContainerEndPlainHTML( String container_namespace,
	Writer writer)
	throws IOException {
	// After nextBlock returns null the index points at the final chunk, which this writes.
	String chunk = (String) m_Chunks.elementAt(m_CurrentChunk);
	writer.write(chunk);
    }

   /**
    * Called during each build before the rows are emitted, since empty cells embed this path.
    */
   private void setBlockMarkerGif() {
   // Clear GIF used as a marker in empty cells
	m_blockMarkerGif = "/SilverStream/Objectstore/Images/dot_clear.gif";
    }
}
