package com.syrorio.shr.page;

import com.syrorio.rt.util.Misc;
import com.syrorio.shr.http.AgiHttpServletRequest;
import com.syrorio.shr.http.AgiHttpServletResponse;
import com.syrorio.shr.http.AgoServletException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletException;

/**
 *	The HTML control holds a block of HTML text. The text may contain HTML tags,
 *	JavaScript expressions, and page designer expressions.
 *	If HTML parsing is enabled, the text is parsed into a page object hierarchy;
 *	otherwise it is written out as is.
 */

public class AgpHTMLControl extends AgpControlBase {
	/**
	 * Serial version UID for this class
	 */
	static final long serialVersionUID = 5525686085436133275L;
	/**
 	 * Initialize the HTML control's default properties.
	 */
	public AgpHTMLControl() {
		// Defaults for a new control: a 300 by 14 pixel design-time box, with runtime output
		// wrapped in a table.
		setWidth(300);
		setHeight(14);
		setEmbedHTMLInTable(true);
	}

	/**
	 * Retrieves the prefix to use for this control's name.
	 */
	public String getPrefix() {
		return "HTMLControl";
	}

	/**
	 * Indicates whether the HTML control will be rendered inside of a table.
	 * The purpose of this is to control the size of the runtime HTML control
	 * independently of the size of the designtime HTML control.
	 * @return Whether the runtime HTML control will have a table around it.
	 */
	public boolean getEmbedHTMLInTable() {
		return getBoolProperty(PROP_EMBEDINTABLE);
	}

	/**
	 * This method is used to set whether the runtime will place the HTML control
	 * in a table element.
	 * @param embed		Determines whether the runtime HTML control will have a table around it.
	 */
	public void setEmbedHTMLInTable(boolean embed) {
		setBoolProperty(PROP_EMBEDINTABLE, embed);
	}

	/**
	 * Retrieves the width of the HTML control during design time.
	 * @return	Width in pixels
	 */
	public int getWidth() {
		return getIntProperty(PROP_WIDTH);
	}

	/**
	 * Sets the width of the HTML control during design time.
	 * @param newWidth	Width in pixels
	 */
	public void setWidth(int newWidth) {
		setIntProperty(PROP_WIDTH, newWidth);
	}
	
	/**
	 * Retrieves the height of the HTML control during design time.
	 * @return	Height in pixels
	 */
	public int getHeight() {
		return getIntProperty(PROP_HEIGHT);
	}

	/**
	 * Sets the height of the HTML control during design time.
	 * @param newHeight	Height in pixels
	 */
	public void setHeight(int newHeight) {
		setIntProperty(PROP_HEIGHT, newHeight);
	}
	
	/**
	 *  Retrieves the contents of the HTML control. The content
	 *  may contain HTML tags and javascript expressions.
	 *  @return		String value, or null if empty
	 */
	public String getValue() {
		// Empty text is reported as null, so callers see one value for "no content". After
		// setValue or readExternal, m_text itself holds "" rather than null.
		return "".equals(m_text) ? null : m_text;
	}

	/**
	 * Sets the contents of the HTML control. The content may
	 * contain HTML tags and javascript expressions.
	 * @param newValue	Value to set the control to
	 */
	public void setValue(String newValue) {
		// The old value comes from getValue, so an empty text is compared as null here.
		String oldvalue = getValue();
		//Compare the values, if they're the same then then noop
		if (!Misc.equals(newValue, oldvalue)) {
			// A null value is stored as "" so that m_text stays non-null. The change event still
			// carries newValue as passed, which may be null.
			m_text = newValue == null ? "" : newValue;
			setStringProperty(PROP_VALUE, m_text);
			firePropertyChangeEvent("VALUE", oldvalue, newValue);
			// Marks the parsed content stale so that the next loadPage parses the text again.
			m_Dirty = true;
		}
	}

	/**
	 * Retrieves the flag that indicates whether page designer expressions
	 * will be parsed in the contents of the HTML control.
	 * @return	True if html parsing is allowed
	 */
	public boolean getEnableHTMLParsing() {
		// The stored property is inverted: $RAW set to true means parsing is disabled.
		return !getBoolProperty(PROP_RAW);
	}

	/**
	 * Sets the flag that indicates whether page designer expressions
	 * will be parsed in the contents of the HTML control.
	 * @param enableparsing  If set to true enables HTML parsing
	 */
	public void setEnableHTMLParsing(boolean enableparsing) {
		setBoolProperty(PROP_RAW, !enableparsing);
	}

	/**
	 * If the parsing of page designer expressions is enabled
	 * then this method will parse the contents of the HTML control and
	 * return the HTML object hierarchy.
	 * @return		Page object content
	 * @exception ServletException is thrown when a servlet exception occurs.
	 * @exception IOException is thrown when an I/O exception occurs.
	 */
	public AgpPage getContent() throws ServletException, IOException {
		loadPage();
		return m_Content;
	}

	/**
	 *	Opens a <i>PrintWriter</i> for writing to the control's value. Once you have
	 *	opened the writer, you can write to it using a <i>PrintWriter</i> method
	 *	such as <i>write()</i> or <i>println()</i>.
	 *	@return	A <i>PrintWriter</i> that you can use to write the control's value
	 */
	public PrintWriter openValueWriter() {
		// Each call replaces the previous writer. Text written to an earlier writer that was never
		// closed is dropped.
		m_StringWriter = new StringWriter();
		m_PrintWriter = new PrintWriter(m_StringWriter);
		m_WriterOpened = true;
		return m_PrintWriter;
	}
	
	/**
	 * Closes the <i>PrintWriter</i> that the <i>openValueWriter()</i> method opened
	 * and stores what was written as the control's value.
	 * Does nothing if no writer is open.
	 */
	public void closeValueWriter() {
		if (!m_WriterOpened)
			return;

		m_PrintWriter.close();
		try {
			m_StringWriter.close();
		} catch(IOException e) {}
		// Written text reaches the control only here. Because it goes through setValue, it fires a
		// change event and marks the content dirty.
		setValue(m_StringWriter.toString());
		m_WriterOpened = false;		
	}

	/**
	 * Parse the HTML contained in the control using the page designer parser.
	 * Does nothing if HTML parsing is disabled.
	 * @exception AgoServletException if the value cannot be parsed.
	 * @exception IOException is thrown when an I/O exception occurs.
	 */
	public void loadPage() 
			throws ServletException, IOException 
	{
		if (!getEnableHTMLParsing())
			return;
		// Missing content forces a parse, whatever the dirty flag says.
		if (m_Content == null) {
			m_Dirty = true;
		}

		if (m_Dirty) {
			AgpPage parentpage = getPage();
			String value = getValue();
			if (value == null)
				value = "";
			// A new page is built on every parse; the previous content is discarded.
			m_Content = new AgpPage();
			try {
				m_Content.loadPage(parentpage, value);
			} catch (Exception ex) {
				// Any failure is wrapped in AgoServletException. m_Content is left holding the
				// page that failed to load, and m_Dirty stays true, so the next call parses again.
				throw new AgoServletException(ex, PageRsrc.getString(PageRsrc.PAGE_LOAD_FAILURE));
			}
			// Uses the parent page's current request and response.
			m_Content.notifyPageLoaded(parentpage, 
									   parentpage.getCurrentRequest(), 
									   parentpage.getCurrentResponse());
			// The table setting is copied only when parsing. A later setEmbedHTMLInTable call does
			// not set m_Dirty, so the nested page sees the new setting only after the next
			// reparse.
			m_Content.setEmbedHTMLInTable(this.getEmbedHTMLInTable());
			m_Dirty = false;
		}		
	}
	
	/**
	 * Notification of the beginning of the page generation process. 
	 * Use this method to set up any controls or perform actions that the html control
	 * will use if there is html in it.
	 * @param req	Current servlet request
	 * @param resp	Current servlet response
	 * @exception ServletException is thrown when a servlet exception occurs.
	 * @exception IOException is thrown when an I/O exception occurs.
	 */
	public final void notifyPageRequestBegin(AgiHttpServletRequest req,
									   AgiHttpServletResponse resp)
		   throws IOException, ServletException {
		// An open writer is forgotten at the start of each request. Text written but not closed in
		// an earlier request is therefore not committed by generateHTML.
		m_WriterOpened = false;
		loadPage();
		if (m_Content != null)
			m_Content.notifyPageRequestBegin(req, resp);
	}
	
	/**
	 * Notification of the end of the page generation process.
	 * Use this method to clean up any resources that may have been
	 * used if there is html in the control.
	 * @param req	Current servlet request
	 * @param resp	Current servlet response
	 * @exception ServletException is thrown when a servlet exception occurs.
	 * @exception IOException is thrown when an I/O exception occurs.
	 */
	public final void notifyPageRequestEnd(AgiHttpServletRequest req,
									 AgiHttpServletResponse resp)
		throws IOException, ServletException {
		if (m_Content != null)
			m_Content.notifyPageRequestEnd(req, resp);
	}
	
	/**
	 * Generates HTML for the control. Use this method to generate the HTML
	 * for the control and for the contained html or JavaScript.
	 * @param namespace		Namespace to use when generating the HTML.
	 * @param writer		<i>PrintWriter</i> to generate to.
	 * @exception ServletException is thrown when a servlet exception occurs.
	 * @exception IOException is thrown when an I/O exception occurs.
	 */
	public void generateHTML(String namespace, PrintWriter writer)
		   throws IOException, ServletException {
		   if (!getEnableHTMLGeneration())
		   	return;
		
		// Commits text written through openValueWriter before output, so it appears in this
		// render.
		if (m_WriterOpened)
			closeValueWriter();

		// Raw mode writes the text as is. A null value writes nothing, not even the table wrapper.
		if (!getEnableHTMLParsing()) {
			String value = getValue();
			if (value != null) {
				boolean table = this.getEmbedHTMLInTable();
				if (table)
					writer.write("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR><TD>");

				writer.write(value);
				
				if (table)
					writer.write("</TD></TR></TABLE>");
			}
		} else {
			// Parsed mode reparses only when the text has changed or no content exists.
			loadPage();
			if (m_Content != null)
				m_Content.generateHTML(namespace, writer);
		}
	}
	
	/**
	 * Notification of the assignment of a value to a property, <i>name</i>, with a value of <i>value</i>.
	 * The value is passed on to the parsed content of the control.
	 * @param name The name of the property that belongs to the control.
	 * @param value	The value to put the property.
	 * @return	Always null.
	 * @exception ServletException is thrown when a servlet exception occurs.
	 * @exception IOException is thrown when an I/O exception occurs.
	 */
	public AgiPageSubmitProcessor notifyPostValue(String name, String value)
		   throws IOException, ServletException {
		loadPage();
		if (m_Content != null)
			m_Content.notifyPostValue(name, value);

		return null;
	}

	/**
	 * Notification of the assignment of a collection of values to a property, <i>name</i>, with values <i>values</i>.
	 * The values are passed on to the parsed content of the control.
	 * @param name The name of the property that belongs to the control.
	 * @param values	An array of string values to put into the property.
	 * @return	Always null.
	 * @exception ServletException is thrown when a servlet exception occurs.
	 * @exception IOException is thrown when an I/O exception occurs.
	 */
	public AgiPageSubmitProcessor notifyPostValues(String name, String[] values)
			throws IOException, ServletException {
		loadPage();
		if (m_Content != null)
			m_Content.notifyPostValues(name, values);

		return null;
	}
	
	/**
	 * Reads in an HTML control from an I/O stream and restores its text value.
	 * <b>Do not call this method directly.</b>
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		// m_text is transient, so it is rebuilt from the stored property. A missing property
		// becomes "" to keep m_text non-null.
		m_text = getStringProperty(PROP_VALUE);
		if (m_text == null)
			m_text = "";
	}
	
	//Constants for properties for standard controls
	private final static String PROP_VALUE = "$VALUE";
	private final static String PROP_WIDTH = "$WIDTH";
	private final static String PROP_HEIGHT = "$HEIGHT";
	private final static String PROP_RAW = "$RAW";
	private final static String PROP_EMBEDINTABLE = "$EMBEDINTABLE";

	/**
	 * These fields are transient. The content is rebuilt by loadPage, and the writer state is
	 * reset per request.
	 */
	transient public AgpPage m_Content = null;
	private transient String m_text;           //The text of the element
	transient boolean m_Dirty = true;
	transient boolean m_WriterOpened = false;
	transient StringWriter m_StringWriter;
	transient PrintWriter m_PrintWriter;
}
