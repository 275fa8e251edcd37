/*
 * Builds the HTML and JavaScript for a scrolling panel around a page region, reads posted scroll
 * values back, and serves the panel's arrow and thumb images over HTTP. notifyPageLoaded must run
 * first: it stores the page that imageURL needs and sets m_Mode, which every public generate and
 * notify method switches on to pick a default, layer or CSS variant. The default variant draws up
 * and down image buttons and records the last click in m_LastCommand. The CSS variant wraps
 * content in a scrolling DIV. The layer variant emits layers, a hidden field and client script, so
 * the thumb position travels to the browser and back through m_ClientVP.
 */
package com.syrorio.shr.page;

import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.ByteBufferOutputStream;
import com.syrorio.shr.http.AgiHttpServletRequest;
import com.syrorio.shr.http.AgiHttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.GregorianCalendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//
// Placeholder for data for container so that we can keep scrolling information
// during processing.
//
public class AgpScrollHelper
{
	/**
	 * notifyDefaultPostValue stores these command codes in m_LastCommand.
	 */
	public static final int SCROLLUP = 1;
	public static final int SCROLLDOWN = 2;

	/**
	 * These are the values m_Mode can hold; each dispatcher's default branch covers DEFAULT_MODE
	 * and any other value.
	 */
	public static final int DEFAULT_MODE = 0;
	public static final int LAYER_MODE = 1;
	public static final int CSS_MODE = 2;

	/**
	 * Zero means no command has been posted yet; nothing in this class resets it after a click.
	 */
	public int m_LastCommand = 0;
	public boolean m_SmoothScrolling = false;

	/**
	 * This stays null until notifyPageLoaded, and imageURL dereferences it, so end HTML written
	 * before that call throws NullPointerException.
	 */
	private AgpPage m_Page = null;
	private int m_Mode = DEFAULT_MODE;

	/**
	 * These are pixel sizes. The layer script divides page height by view height to get its scale,
	 * so the defaults give 800/200 = 4.
	 */
	private int m_ViewWidth = 400;
	private int m_ViewHeight = 200;
	private int m_PageHeight = 800;

	/**
	 * Only the accessors read or write this field.
	 */
	private int m_ScrollPos = 0;

	/**
	 * imageURL resets and reuses this buffer on every call, so only the returned String outlives
	 * that call.
	 */
	private AgoEditBuffer m_eb = new AgoEditBuffer();

	// Scroll position reported back by the client
	private String m_ClientVP = "20";

	/**
	 * This is the same browser test notifyPageLoaded uses, so callers can check it before turning
	 * on m_SmoothScrolling.
	 */
	public static boolean supportsSmoothScrolling(AgpPage page)
	{
		if (page.isIE4CSSCompatible()) return true;
		return false;
	}

	public int getViewWidth() { return m_ViewWidth; }
	public void setViewWidth(int width) { m_ViewWidth = width; }
	
	public int getViewHeight() { return m_ViewHeight; }
	public void setViewHeight(int height) { m_ViewHeight = height; }
	
	public int getPageHeight() { return m_PageHeight; }
	public void setPageHeight(int height) { m_PageHeight = height; }

	public int getScrollPos() { return m_ScrollPos; }
	public void setScrollPos(int scrollpos) { m_ScrollPos = scrollpos; }

	public boolean getSmoothScrolling() { return m_SmoothScrolling; }
	public void setSmoothScrolling(boolean smooth) { m_SmoothScrolling = smooth; }

	/**
	 * The result is the namespace's control URL plus '/' and one letter; doService takes the last
	 * character of the path to choose 'U', 'T' or the down image.
	 */
	private String imageURL(String namespace, char name)
	{
		m_eb.reset(m_Page.getControlURL(namespace));
		m_eb.append('/');
		m_eb.append(name);
		return m_eb.toString();
	}


	public void notifyPageLoaded(AgpPage page, AgiHttpServletRequest req
								, AgiHttpServletResponse resp)
	{
		//
		// Remember the page reference, we may need it later.
		//
		m_Page = page;      

		// The mode is reset on every load, so CSS mode needs both a compatible page and
		// m_SmoothScrolling already set; changing the flag later has no effect until the next
		// load.
		m_Mode = DEFAULT_MODE;
		if (page.isIE4CSSCompatible() && m_SmoothScrolling)
			m_Mode = CSS_MODE;
		switch (m_Mode)
		{ 
			default: notifyDefaultPageLoaded(page); break;
			case LAYER_MODE: notifyNS4PageLoaded(page); break;
			case CSS_MODE: notifyIE4PageLoaded(page); break;
		}
	}

	/**
	 * The default and CSS variants return null, so callers must accept a null array.
	 */
	public String[] getFunctionNames()
	{
		switch (m_Mode)
		{ 
			default: return getDefaultFunctionNames();
			case LAYER_MODE: return getNS4FunctionNames();
			case CSS_MODE: return getIE4FunctionNames();
		}
	}

	/**
	 * None of the variants reads func; the layer variant writes the whole script library every
	 * time.
	 */
	public void generateFunction(String func, Writer writer) throws IOException
	{
		switch (m_Mode)
		{ 
			default: generateDefaultFunction(func, writer); break;
			case LAYER_MODE: generateNS4Function(func, writer); break;
			case CSS_MODE: generateIE4Function(func, writer); break;
		}
	}

	public void generateBeginHTML(String namespace, Writer writer) throws IOException
	{
		switch (m_Mode)
		{ 
			default: generateDefaultBeginHTML(namespace, writer); break;
			case LAYER_MODE: generateNS4BeginHTML(namespace, writer); break;
			case CSS_MODE: generateIE4BeginHTML(namespace, writer); break;
		}
	}

	public void generateEndHTML(String namespace, Writer writer) throws IOException
	{
		switch (m_Mode)
		{ 
			default: generateDefaultEndHTML(namespace, writer); break;
			case LAYER_MODE: generateNS4EndHTML(namespace, writer); break;
			case CSS_MODE: generateIE4EndHTML(namespace, writer); break;
		}
	}


	/**
	 * Returns true when the name was consumed by the active variant.
	 */
	public boolean notifyPostValue(String name, String value)
	{
		switch (m_Mode)
		{ 
			default: return notifyDefaultPostValue(name, value);
			case LAYER_MODE: return notifyNS4PostValue(name, value);
			case CSS_MODE: return notifyIE4PostValue(name, value);
		}
	}

	private void notifyDefaultPageLoaded(AgpPage page)
	{
	}
	private String[] getDefaultFunctionNames()
	{
		return null;
	}
	private void generateDefaultFunction(String func, Writer writer) throws IOException
	{
	}

	/**
	 * Opens two nested tables, the outer one bordered; generateDefaultEndHTML closes both, so the
	 * two calls must be paired.
	 */
	private void generateDefaultBeginHTML(String namespace, Writer writer) throws IOException
	{
		writer.write("\n<TABLE BORDER=1 CELLSPACING=0 CELLPADDING=0");
		writer.write("><TR><TD VALIGN=TOP>");	

		writer.write("\n<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0");
		writer.write("><TR><TD ROWSPAN=4 VALIGN=TOP>");
	}

	/**
	 * Ends the content cell and adds a 20px gray column: an up image button, a spacer row, then a
	 * down image button named by namespace. It then closes both tables that begin opened.
	 */
	private void generateDefaultEndHTML(String namespace, Writer writer) throws IOException
	{
		// write the ends of the table
		writer.write("\n</TD>");  
		writer.write("\n<TD BGCOLOR=\"#E0E0E0\" HEIGHT=20 WIDTH=20 VALIGN=TOP>");      
		writer.write("\n<CENTER><INPUT TYPE=IMAGE BORDER=0 SRC=\"");
		writer.write(imageURL(namespace, 'U'));
		writer.write("\" NAME=");
		writer.write(namespace);
		writer.write("Up");
		writer.write(" VALUE=\"^\">");   
		writer.write("\n</CENTER></TD></TR><TR>");
		writer.write("\n<TD BGCOLOR=\"#E0E0E0\" WIDTH=20>");
		writer.write("\n<P>&nbsp;");
		writer.write("\n</TD></TR><TR>");
		writer.write("\n<TD BGCOLOR=\"#E0E0E0\" HEIGHT=20 WIDTH=20 VALIGN=BOTTOM>");
		writer.write("\n<CENTER><INPUT TYPE=IMAGE BORDER=0 SRC=\"");
		writer.write(imageURL(namespace, 'D'));
		writer.write("\" NAME=");
		writer.write(namespace);
		writer.write("Down");
		writer.write(" VALUE=\"v\">");
		writer.write("\n</CENTER></TD></TR></TABLE>");
		writer.write("\n</TD></TR></TABLE>");
	}

	/**
	 * Only the bare names "Up.x" and "Down.x" match, so a name still carrying its namespace prefix
	 * returns false. An image button posts both .x and .y, and matching only .x counts each click
	 * once.
	 */
	public boolean notifyDefaultPostValue(String name, String value)
	{
		// Compare name and take action
		if (name.equals("Up.x"))
			m_LastCommand = SCROLLUP;
		else if (name.equals("Down.x"))
			m_LastCommand = SCROLLDOWN;
		else
			return false;
		return true;
	}

	private void notifyIE4PageLoaded(AgpPage page)
	{
	}
	private String[] getIE4FunctionNames()
	{
		return null;
	}
	private void generateIE4Function(String func, Writer writer) throws IOException
	{
	}

	/**
	 * The DIV is 20px larger than the view in each direction to leave room for its scrollbars; for
	 * example, 400x200 becomes 420x220.
	 */
	private void generateIE4BeginHTML(String namespace, Writer writer) throws IOException
	{
		// Begin Scroll Panel

		// The width and height should be passed in and much more general
		writer.write("<DIV STYLE=\"");
		writer.write("width:" + (m_ViewWidth + 20) + "px;");
		writer.write("height:" + (m_ViewHeight + 20) + "px;");
		writer.write("overflow:scroll;");

		// Fill in the end
		writer.write("\">");
	}
	private void generateIE4EndHTML(String namespace, Writer writer) throws IOException
	{
		writer.write("</DIV>");
	}
	/**
	 * The CSS panel scrolls entirely in the browser, so no posted name is consumed.
	 */
	private boolean notifyIE4PostValue(String name, String value)
	{
		return false;
	}

	




	private void notifyNS4PageLoaded(AgpPage page)
	{
	}

	private String[] getNS4FunctionNames()
	{
		// Only one name is reported, although generateNS4Function writes every script entry.
		String[] names = {"ScrollHelper" };
 		return names;
	}

	/**
	 * Writes each entry of NSFunctions on its own line, whatever func is.
	 */
	private void generateNS4Function(String func, Writer writer) throws IOException
	{
		for (int i=0; i<NSFunctions.length; i++)
		{
			writer.write("\n");
			writer.write(NSFunctions[i]);
		}
	}

	/**
	 * Writes a table at the view size, a frame layer clipped to m_ViewHeight, and a content layer.
	 * It also opens form AG with a hidden namespace+"VP" field; generateNS4EndHTML closes that
	 * form, so the calls must be paired.
	 */
	private void generateNS4BeginHTML(String namespace, Writer writer) throws IOException
	{
		// Begin Scroll Panel

		writer.write("\n<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0 WIDTH=");
		writer.write(m_ViewWidth+"");
		writer.write(" HEIGHT=");
		writer.write(m_ViewHeight+"");
		writer.write("><TR>");
		writer.write("\n<TD WIDTH=100% VALIGN=TOP>");
		writer.write("\n<ILAYER ID=\"");
		writer.write(namespace);
		writer.write("Frame\" CLIP=\"0,0,100%,");
		writer.write(m_ViewHeight+"");
		writer.write("\">");
		writer.write("\n<LAYER LEFT=0 TOP=0 ID=\"");
		writer.write(namespace);
		writer.write("Content\">");

		writer.write("<FORM METHOD=POST NAME=AG>");
		writer.write("<INPUT TYPE=HIDDEN NAME=\"");
		writer.write(namespace);
		// The value is written unquoted; m_ClientVP is only ever "20" or the output of
		// String.valueOf(int), so it never holds spaces or quotes.
		writer.write("VP\" VALUE=" + m_ClientVP + ">");
		writer.write("<P>");


	}

	/**
	 * Closes the form and layers, then builds the scroller column: up at top 2, thumb at top 20,
	 * and down at m_ViewHeight - 18 (182 for a 200px view). The script comes after the panel.
	 */
	private void generateNS4EndHTML(String namespace, Writer writer) throws IOException
	{
		writer.write("</FORM>");
		writer.write("\n</LAYER></ILAYER></TD>");
		writer.write("\n<TD WIDTH=20>");
		writer.write("\n<ILAYER BGCOLOR=\"#E0E0E0\" ID=\"");
		writer.write(namespace);
		writer.write("Scroller\" WIDTH=20 HEIGHT=");
		writer.write(m_ViewHeight+"");
		writer.write(">");
		writer.write("\n<LAYER ID=\"");
		writer.write(namespace);
		writer.write("Up\" WIDTH=16 HEIGHT=16 LEFT=2 TOP=2 BACKGROUND=\"");
		writer.write(imageURL(namespace, 'U'));
		writer.write("\">");
		writer.write("</LAYER>");
		writer.write("\n<LAYER ID=\"");
		writer.write(namespace);
		writer.write("Thumb\" WIDTH=16 HEIGHT=16 LEFT=2 TOP=20 BACKGROUND=\"");
		writer.write(imageURL(namespace, 'T'));
		writer.write("\">");
		writer.write("</LAYER>");
		writer.write("\n<LAYER BGCOLOR=RED ID=\"");
		writer.write(namespace);
		writer.write("Down\" WIDTH=16 HEIGHT=16 LEFT=2 TOP=");
		writer.write((m_ViewHeight - 18)+"");
		writer.write(" BACKGROUND=\"");
		writer.write(imageURL(namespace, 'D'));
		writer.write("\">");
		writer.write("</LAYER>");
		writer.write("</ILAYER></TD>");
		writer.write("\n</TR></TABLE>");

		// After the panel, write out a series of JavaScripts
		writer.write("\n<SCRIPT>");
		// A global script variable named after the namespace holds the panel object. The submit
		// handler copies Thumb.y into the VP field, so the next request can restore the thumb.
		writer.write("\nvar " + namespace + ";");
		writer.write("\nfunction on");
		writer.write(namespace);
		writer.write("submit()");
		writer.write("{");

		writer.write("\ndocument.layers[\"");
		writer.write(namespace);
		writer.write("Frame\"].layers[\"");
		writer.write(namespace);
		writer.write("Content\"].document.forms[0].elements[\"");
		writer.write(namespace);
		writer.write("VP\"].value = ");
		writer.write(namespace);
		writer.write(".Thumb.y;");


		writer.write("}");

		// The init function builds a ScrollPanel from the frame, content, up, down and thumb
		// layers plus the view and page heights. It then places the thumb at m_ClientVP and hooks
		// the content form's submit.
		writer.write("\nfunction init"+namespace+"(){");
		// Call Initializer
		writer.write(namespace);
		writer.write("=new ScrollPanel(");
		// Frame Layer
		writer.write("document.layers[\"");
		writer.write(namespace);
		writer.write("Frame\"], ");
		// Content Layer
		writer.write("document.layers[\"");
		writer.write(namespace);
		writer.write("Frame\"].layers[\"");
		writer.write(namespace);
		writer.write("Content\"], ");
		// Up Image
		writer.write("document.layers[\"");
		writer.write(namespace);
		writer.write("Scroller\"].layers[\"");
		writer.write(namespace);
		writer.write("Up\"], ");
		// Down Image
		writer.write("document.layers[\"");
		writer.write(namespace);
		writer.write("Scroller\"].layers[\"");
		writer.write(namespace);
		writer.write("Down\"], ");
		// Thumb Image
		writer.write("document.layers[\"");
		writer.write(namespace);
		writer.write("Scroller\"].layers[\"");
		writer.write(namespace);
		writer.write("Thumb\"],");
		writer.write(m_ViewHeight + ",");
		writer.write(m_PageHeight + "");
		writer.write(");");
		writer.write("\n");
		writer.write(namespace);
		writer.write(".initScrollPos("+m_ClientVP+");");

		writer.write("\ndocument.layers[\"");
		writer.write(namespace);
		writer.write("Frame\"].layers[\"");
		writer.write(namespace);
		writer.write("Content\"].document.forms[0].onSubmit=");
		writer.write("on");
		writer.write(namespace);
		writer.write("submit;");
		writer.write("\n}");

		// Init runs from the frame's onLoad, once the layers it looks up exist.
		writer.write("document.layers[\"");
		writer.write(namespace);
		writer.write("Frame\"].onLoad=");
		writer.write("init");
		writer.write(namespace);
		writer.write(";");

		writer.write("\n</SCRIPT>");
	}

	/**
	 * Matches the bare name "VP" and always returns true for it, even when the value is bad. For
	 * example, " 57 " becomes "57", while "abc" or null falls back to 20, the smallest thumb top
	 * checkBound allows.
	 */
	private boolean notifyNS4PostValue(String name, String value)
	{
		// compare name and take action
		if (name.equals("VP")) 
		{
			// The preset covers a null value, which skips the parse.
			m_ClientVP = "20";
			if (value != null)
			{
				try
				{
					m_ClientVP = String.valueOf(Integer.parseInt(value.trim()));
				}
				catch (NumberFormatException ex)
				{
					m_ClientVP = "20";
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Thumb tops are clamped to 20 through Height-40. setScrollPos sets content top to (20 - y) *
	 * Scale; with Height 200 and Scale 4, y=20 gives 0 and y=160 gives -560. Arrow clicks step
	 * 5px, snapping to the bound near each end. Drag positions subtract 8, half the 16px thumb.
	 */
	private String[] NSFunctions = {
		"function ScrollPanel_Up_Click(e){"
	+"var scrollpanel = this.AgParent;"
	+"var y = scrollpanel.Thumb.top;"
	+"if (y < 25){"
	+"scrollpanel.setScrollPos(20);"
	+"}"
	+"else{"
	+"y -= 5;"
	+"scrollpanel.setScrollPos(y);"
	+"} } "
	,
	"function ScrollPanel_Down_Click(e)"+
"{"+
"var scrollpanel = this.AgParent;"+
"var y = scrollpanel.Thumb.top;"+
"if (y > scrollpanel.Height - 35){"+
"scrollpanel.setScrollPos(scrollpanel.Height-40);"+
"} else"+
"{ y += 5;scrollpanel.setScrollPos(y);}"+
" }"
	,
"function ScrollPanel_BeginDrag(e)"+
"{ var scrollpanel = this.AgParent;"+
"var y = e.layerY + scrollpanel.Thumb.top - 8;"+
"y = scrollpanel.checkBound(y);"+
"scrollpanel.Thumb.captureEvents(Event.MOUSEMOVE);"+
"scrollpanel.Thumb.onMouseMove=ScrollPanel_Drag;"+
"scrollpanel.setScrollPos(y);"+
"return false;"+
"}"
	,
		"function ScrollPanel_Drag(e)"+
"{"+
"var scrollpanel = this.AgParent;"+
"var y = e.layerY + scrollpanel.Thumb.top - 8;"+
"y = scrollpanel.checkBound(y);"+
"scrollpanel.setScrollPos(y);"+
"return false;"+
"}"
	,
		"function ScrollPanel_EndDrag(e)"+
"{var scrollpanel = this.AgParent;"+
"var y = e.layerY + scrollpanel.Thumb.top;"+
" y = scrollpanel.checkBound(y);"+
"scrollpanel.Thumb.onMouseMove=0;"+
"scrollpanel.Thumb.releaseEvents(Event.MOUSEMOVE);"+
"scrollpanel.setScrollPos(y);"+
"return false;"+
"}"
	,
		"function ScrollPanel_checkBound(y)"+
"{"+
"if (y < 20) y = 20;"+
"if (y > this.Height - 40) y = this.Height - 40;"+
" return y;"+
" }"
	,
		"function ScrollPanel_setScrollPos(y) { this.Thumb.top = y;this.Content.top = (20 - y) * this.Scale; }"
	,
		"function ScrollPanel_initScrollPos(y) { this.Thumb.top = y;this.Content.top = (20 - y) * this.Scale; }"
	,
"function ScrollPanel(frm, content, up, down, thumb, viewheight, pageheight, clientsp)"+
" {"+
"this.Frame=frm;"+
"this.Content=content;"+
"this.Up=up;"+
"this.Down=down;"+
"this.Thumb=thumb;"+
"this.Scale=pageheight/viewheight;"+
"this.Height=viewheight;"+
""+
"this.setScrollPos=ScrollPanel_setScrollPos;"+
"this.checkBound=ScrollPanel_checkBound;"+
"this.initScrollPos=ScrollPanel_initScrollPos;"+
""+
"this.Up.AgParent=this;"+
"this.Down.AgParent=this;"+
"this.Thumb.AgParent=this;"+
"this.Thumb.document.AgParent=this;"+
""+
"this.Up.captureEvents(Event.MOUSEDOWN|Event.MOUSEDRAG|Event.MOUSEMOVE);"+
"this.Up.onMouseDown = ScrollPanel_Up_Click;"+
""+
"this.Down.captureEvents(Event.MOUSEDOWN|Event.MOUSEDRAG|Event.MOUSEMOVE);"+
"this.Down.onMouseDown=ScrollPanel_Down_Click;"+
"this.Thumb.document.captureEvents(Event.MOUSEDOWN|Event.MOUSEDRAG|Event.MOUSEMOVE);"+
"this.Thumb.document.onMouseDown = ScrollPanel_BeginDrag;"+
"this.Thumb.document.onMouseUp = ScrollPanel_EndDrag;"+
"}"
	};

	public synchronized void doService(HttpServletRequest request, HttpServletResponse response)
							throws ServletException, IOException
	{
		//
		// Reset the headers
		//
    	response.setHeader("pragma", "");
    	response.setHeader("cache-control", "");

		// Check the browser's timestamp against ours
		long user_agent_time = request.getDateHeader("if-modified-since");
		// getDateHeader returns -1 when the header is absent, so first requests continue. Any date
		// at or after m_imagedate gets 304 with no body.
		if (user_agent_time >= m_imagedate)
		{             
			response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);	
			return;
		}

		// Get the image, fill in the response
		String pinfo = request.getPathInfo();		
		response.setContentType("image/jpeg");
		OutputStream out = response.getOutputStream();

		// Select the image
		int len = pinfo.length();
		// Needs a non-empty path info. Any final character other than 'U' or 'T' yields the down
		// image.
		int ch = pinfo.charAt(len-1);

		out.write(getImage((char)ch));

		// Sends the same fixed timestamp so the browser's next conditional request matches the 304
		// check.
		response.setDateHeader("last-modified", m_imagedate);
		response.setStatus(HttpServletResponse.SC_OK);
	}

	/**
	 * A fixed timestamp rather than load time, so cached images stay valid across restarts.
	 */
	private static transient long m_imagedate = (new GregorianCalendar(1998,10,5)).getTime().getTime();

	/**
	 * These static caches are shared by all instances; each is filled from resources on its first
	 * request and then reused.
	 */
	private static transient byte[] g_scrollUp;
	private static transient byte[] g_scrollDn;
	private static transient byte[] g_scrollThumb;

	/**
	 * Returns the cached bytes for the letter, loading them once through PageRsrc's resource
	 * manager.
	 */
	private byte[] getImage(char imagename) throws IOException
	{
		AgoRsrcMgr mgr = PageRsrc.getIC();
		if (imagename == 'U')
		{
			if (g_scrollUp == null)
			{
				g_scrollUp = loadRsrc(mgr, "scrollup.jpg");
			}
			return g_scrollUp;
		}
		else if (imagename == 'T')
		{
			if (g_scrollThumb == null)
			{
				g_scrollThumb = loadRsrc(mgr, "scrollthumb.jpg");
			}
			return g_scrollThumb;
		}
		else
		{
			if (g_scrollDn == null)
			{
				g_scrollDn = loadRsrc(mgr, "scrolldown.jpg");
			}
			return g_scrollDn;
		}
	}

	/**
	 * The resource name is the manager's class base plus the file name. It is read through this
	 * class's loader and fully buffered into a byte array.
	 */
	private byte[] loadRsrc(AgoRsrcMgr mgr, String rsrcname) throws IOException
	{
		String fullname = mgr.getClassBase() + rsrcname;
		InputStream in = AgoRsrcMgr.getResourceAsStream(getClass().getClassLoader(), fullname);
		ByteBufferOutputStream bout = new ByteBufferOutputStream(in);
		return bout.toByteArray();
	}
}
