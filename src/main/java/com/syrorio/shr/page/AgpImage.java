package com.syrorio.shr.page;

import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.http.AgiHttpServletRequest;
import com.syrorio.shr.http.AgiHttpServletResponse;
import com.syrorio.shr.http.AgoServletException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

import javax.servlet.ServletException;

/**
 *	Represents an HTML button that behaves like an input type = image.
 *
 *  These are the supported properties:
 * <ul>
 * <li>ALIGN The alignment of the Image.</li>
 * <li>SRC The full or relative URL of the image to display.</li>
 * <li>$MOUSEOVERSRC The full or relative URL of the image to display for mouseover.</li>
 * <li>BORDER The width of all borders that appear around the Image.</li>
 * <li>onClick JavaScript event handler called when a mouse clicks on the Image.</li>
 * </ul>
 */
public class AgpImage extends AgpButton {
	/**
	 * Click coordinates from the most recent post, tested against the image map on submit.
	 */
	transient int m_X = 0;
	transient int m_Y = 0;
	transient AgpImageMap m_Map = null;
	transient AgpLabel m_anchor = null;
	private static final String HTML_PROP_USEMAP = "USEMAP";
	static final long serialVersionUID = 5348748537968861608L;

	/**
	 * Retrieves the prefix to use for this control's name.
	 */
	public String getPrefix() {
		return "Image";
	}

	/**
	 * Retrieves the position of the image within its containing blocks element.
	 * @return	String value of the <i>ALIGN</i> property.
	 */
	public String getAlign() {
		return getStringProperty("ALIGN");
	}

	/**
	 * Sets the position of the image within its containing blocks element.
	 * @param align	String value set to the <i>ALIGN</i> property
	 */
	public void setAlign(String align) {
		setStringProperty("ALIGN", align);
	}

	/**
	 * Retrieves the URL of this image.
	 * @return	Source URL that's being used for this image
	 */
	public String getSrc() {
		return getStringProperty("SRC");
	}

	/**
	 * Sets the URL of this image.
	 * @param src	Source URL to set to this image.
	 */
	public void setSrc(String src) {
		setStringProperty("SRC", src);
	}

	/**
	 * Retrieves the width of all borders that appear around the image.
	 * @return	Size of the border in pixels
	 */
	public int getBorder() {
		return getIntProperty("BORDER");
	}

	/**
	 * This property indicates the width of all borders
	 * that appear around the image.
	 * @param border	Border width in pixels
	 */
	public void setBorder(int border) {
		setIntProperty("BORDER", border);
	}

	/**
	 * Returns the contents of the <i>onclick JavaScript event</i> handler
	 * that's called when the <i>click</i> event occurs for the image.
	 * @return	A <i>String</i> that specifies client-side JavaScript code.
	 */
	public String getOnClick() {
		return getStringProperty("onClick");
	}

	/**
	 * Retrieves the image shown while the mouse is over the image.
	 * @return	The image src of the image when you put the mouse
	 *			over the image.
	 */
	public String getMouseOverSrc() {
		return getStringProperty("$MOUSEOVERSRC");
	}

	/**
	 * Sets the image shown while the mouse is over the image.
	 * @param mouseoversrc		Source of the image when the mouse is over the image.
	 */
	public void setMouseOverSrc(String mouseoversrc) {
		setProperty("$MOUSEOVERSRC", mouseoversrc);
	}

	private boolean isImageMapEnabled() {
		return getProperty(HTML_PROP_USEMAP) != null;
	}

	/**
	 * Sets the anchor that surrounds this image. The anchor's own HTML
	 * generation is disabled; it is written out together with the image.
	 */
	void setMouseOverAnchor(AgpLabel anchor) {
		// The anchor's own generation is switched off so it is not written separately.
		// updateProperties enables it briefly to write it together with the image.
		m_anchor = anchor;
		if (m_anchor != null) {
			m_anchor.setEnableHTMLGeneration(false);
		}
	}

	/**
	 * Returns <i>true</i> if JavaScript has been set to the image's
	 * <i>onclick, onmouseover, onmouseout, onload, onerror, or onabort</i>
	 * attributes
	 */
	public boolean pageHasJavascript() {
		// Returns false only when none of the handlers is set. onAbort counts only if the page is
		// ECMAScript compatible and script generation is enabled; the other handlers count
		// regardless.
		if (getStringProperty("onClick") == null
			&& getStringProperty("onMouseOver") == null
			&& getStringProperty("onMouseOut") == null
			&& getStringProperty("onLoad") == null
			&& getStringProperty("onError") == null
			&& (getStringProperty("onAbort") == null
				|| (!getPage().isECMAScriptCompatible()
					|| !getPage().getEnableGenerateScript()))) {
			return false;
		}
		return true;
	}

	public boolean isOnClickEnabled() {
		boolean bRet = false;
		String on_click = getOnClick();
		bRet =
			!StringMisc.isEmpty(on_click)
				&& getPage().isECMAScriptCompatible()
				&& getPage().getEnableGenerateScript();
		return bRet;
	}

	/**
	 * Mouse handlers are moved onto an anchor only when the image has no image map.
	 */
	public boolean isMouseOverJEnabled() {
		boolean bRet = false;
		String jmouseover = getStringProperty("onMouseOver");
		bRet =
			!StringMisc.isEmpty(jmouseover)
				&& getPage().isECMAScriptCompatible()
				&& getPage().getEnableGenerateScript()
				&& m_Map == null;
		return bRet;
	}
	public boolean isMouseOutJEnabled() {
		boolean bRet = false;
		String jmouseout = getStringProperty("onMouseOut");
		bRet =
			!StringMisc.isEmpty(jmouseout)
				&& getPage().isECMAScriptCompatible()
				&& getPage().getEnableGenerateScript()
				&& m_Map == null;
		return bRet;
	}

	/**
	 * This is the mouse-over image swap, driven by $MOUSEOVERSRC rather than a script handler.
	 */
	public boolean isMouseOverPBEnabled() {
		boolean bRet = false;
		String on_mouseover_img = getMouseOverSrc();
		bRet =
			!StringMisc.isEmpty(on_mouseover_img)
				&& getPage().isECMAScriptCompatible()
				&& getPage().getEnableGenerateScript()
				&& m_Map == null;
		return bRet;
	}

	public void updateProperties(String namespace) {
		AgiHttpServletResponse resp = getPage().getCurrentResponse();

		// The stored SRC property is overwritten with its encoded form.
		String src = (String) getProperty("SRC");
		if (src != null && src.length() > 0)
			setProperty("SRC", resp.encodeURL(src));

		src = (String) getProperty("$MOUSEOVERSRC");
		if (src != null && src.length() > 0)
			setProperty("$MOUSEOVERSRC", resp.encodeURL(src));

		// IMG is needed for scripting, client-side maps or the image swap. Otherwise INPUT
		// TYPE=IMAGE is used, so the browser posts the click position as name.x and name.y.
		if (isMouseOverPBEnabled() || m_Map != null && m_Map.isClientSideMap() || pageHasJavascript()) {
			setTagName("IMG");
		}
		else {
			setTagName("INPUT");
			setProperty("TYPE", "IMAGE");
		}
		// NAME is the namespace, so document.images[namespace] and the posted value names refer to
		// this image.
		setProperty("NAME", namespace);
		// An existing anchor gets the swap handlers. For namespace "img1" the mouse-over handler
		// is "document.images['img1'].src='<mouse-over src>';", using the source already encoded
		// above.
		if (isMouseOverPBEnabled() && m_anchor != null) {
			setTagName("IMG");
			// anchor page background images mouse over
			AgoEditBuffer eb = new AgoEditBuffer("document.images['");
			eb.append(namespace);
			eb.append("'].src='");
			eb.append(getMouseOverSrc());
			eb.append("';");
			m_anchor.setProperty("ONMOUSEOVER", eb.toString());
			eb.reset("document.images['");
			eb.append(namespace);
			eb.append("'].src='");
			eb.append(getSrc());
			eb.append("';");
			m_anchor.setProperty("ONMOUSEOUT", eb.toString());
			String href = m_anchor.getStringProperty("HREF");
			if (href == null) {
				eb.reset("javascript:Page.submit('");
				eb.append(namespace);
				eb.append("');");
				m_anchor.setProperty("HREF", eb.toString());
			}
		}
		else if (isMouseOverJEnabled() && !isMouseOverPBEnabled() && m_anchor != null) {
			m_anchor.setProperty("onMouseOver", getStringProperty("onMouseOver"));
			removeProperty("onMouseOver");
		}
		else if (isMouseOutJEnabled() && !isMouseOverPBEnabled() && m_anchor != null) {
			m_anchor.setProperty("onMouseOut", getStringProperty("onMouseOut"));
			removeProperty("onMouseOut");
		}
		else {
			// Clears swap handlers left on the anchor by an earlier render.
			if (m_anchor != null) {
				m_anchor.removeProperty("ONMOUSEOVER");
				m_anchor.removeProperty("ONMOUSEOUT");
			}
		}
		// Generation is enabled only for this write and disabled again, so the anchor is never
		// written on its own.
		if (m_anchor != null) {
			m_anchor.setEnableHTMLGeneration(true);
			m_anchor.generateHTML(namespace, m_writer);
			m_anchor.setEnableHTMLGeneration(false);
		}
		// USEMAP is set only for a named client-side map. notifyPageLoaded removed the parsed
		// attribute, so server-side maps get none.
		if (m_Map != null
			&& m_Map.isClientSideMap()
			&& m_Map.m_mapname != null
			&& m_Map.m_mapname.length() > 0) {
			setProperty(HTML_PROP_USEMAP, "#" + m_Map.getStringProperty("NAME"));
		}
		else {
			removeProperty(HTML_PROP_USEMAP);
		}
	}

	/**
	 * Generates the HTML corresponding to the image.
	 * @param namespace 	Namespace to use when generating the image
	 * @param writer		PrintWriter to use when generating the image
	 * @exception ServletException is thrown when a servlet exception occurs.
	 * @exception IOException is thrown when an I/O exception occurs.
	 */
	public void generateHTML(String namespace, PrintWriter writer) throws IOException, ServletException {
		String onMouseOver = getStringProperty("onMouseOver");
		String onMouseOut = getStringProperty("onMouseOut");
		String onClick = getStringProperty("onClick");
		// The image writes its own anchor only when scripted behaviour needs one and no
		// surrounding anchor was set.
		boolean bCreateAnchor =
			(isMouseOverPBEnabled()
				|| isOnClickEnabled()
				|| isMouseOverJEnabled()
				|| isMouseOutJEnabled())
				&& m_anchor == null;
		if (bCreateAnchor) {
			writer.write("<A HREF=\"javascript:Page.submit('" + namespace + "');\"");
			if (m_anchor == null) {
				if (isMouseOverPBEnabled()) {
					String on_mouseover_img = getMouseOverSrc();
					AgiHttpServletResponse resp = getPage().getCurrentResponse();
					writer.write(
						" ONMOUSEOVER=\"document.images['" + namespace + "'].src=\'" + resp.encodeURL(on_mouseover_img) + "\';\"");
					writer.write(
						" ONMOUSEOUT=\"document.images['" + namespace + "'].src=\'" + resp.encodeURL(getSrc()) + "\';\"");
				}
				if (isMouseOverJEnabled() && !isMouseOverPBEnabled()) {
					writer.write(" onMouseOver=\"" + getStringProperty("onMouseOver") + "\"");
					// Handlers written onto the generated anchor are removed from the image's
					// properties so they are not written twice. They are restored after this
					// render.
					removeProperty("onMouseOver");
				}
				if (isMouseOutJEnabled() && !isMouseOverPBEnabled()) {
					writer.write(" onMouseOut=\"" + getStringProperty("onMouseOut") + "\"");
					removeProperty("onMouseOut");
				}
				if (isOnClickEnabled()) {
					writer.write(" onClick=\"" + getStringProperty("onClick") + "\"");
					removeProperty("onClick");
				}
			}
			writer.write(">");
		}
		else {
			// updateProperties writes an existing anchor to this writer
			m_writer = writer;
		}
		super.generateHTML(namespace, writer);
		if (bCreateAnchor) {
			writer.write("</A>");
			if (onMouseOver != null)
				setProperty("onMouseOver", onMouseOver);
			if (onMouseOut != null)
				setProperty("onMouseOut", onMouseOut);
			if (onClick != null)
				setProperty("onClick", onClick);
		}
		// Cleared after each render so no writer is kept past generation.
		m_writer = null;
	}

	/**
	 * Get the name of the object as it would be represented in JavaScript
	 * @param namespace	Namespace to use when generating the JavaScript name
	 * @return		Javascript name representation
	 */
	public String getScriptObjectName(String namespace) {
		// For example, namespace "img1" gives images["img1"].
		AgoEditBuffer eb = new AgoEditBuffer(32);
		eb.reset("images[\"");
		eb.append(namespace);
		eb.append("\"]");
		return eb.toString();
	}

	/**
	 * Generates no JavaScript initializers for the image.
	 * @param namespace		Namespace to use when generating the JavaScript
	 * @param writer		Writer to use when generating HTML
	 * @exception IOException
	 */
	public void generateScriptInitializers(String namespace, Writer writer) throws IOException {
	}

	/**
	 * Notification of the loading of the containing <i>Page</i> object.
	 * Associates the image with the image map named by its USEMAP property.
	 * @param parentpage	Containing page
	 * @param req	Current servlet request
	 * @param resp	Current servlet response
	 * @exception ServletException is thrown when a servlet exception occurs.
	 * @exception IOException is thrown when an I/O exception occurs.
	 */
	public int notifyPageLoaded(AgpPage parentpage, AgiHttpServletRequest req, AgiHttpServletResponse resp) throws IOException, ServletException {
		int iRet = super.notifyPageLoaded(parentpage, req, resp);

		String mapname = getStringProperty(HTML_PROP_USEMAP);

		if (mapname != null) {
			// remove
			if (mapname.length() > 0 && mapname.charAt(0) == '#') {
				mapname = mapname.substring(1);
			}
			m_Map = m_Page.getImageMapByName(mapname);

			// The parsed attribute is dropped; updateProperties sets USEMAP again from the
			// resolved map.
			removeProperty(HTML_PROP_USEMAP);
		}
		return iRet;
	}

	/**
	 * Receives the click coordinates posted for the image
	 * (values whose names end in ".x" and ".y").
	 * @param name The name of the posted value.
	 * @param value	The posted value.
	 * @return	This image for the ".y" coordinate or an empty value, otherwise null.
	 */
	public AgiPageSubmitProcessor notifyPostValue(String name, String value) {
		if (name == null)
			return null;

		// An empty value returns this image without changing the stored coordinates.
		if (value.equals(""))
			return this;

		// The image is returned as the submit processor only for ".y", so a click that posts both
		// coordinates is reported once. A non-numeric value throws NumberFormatException.
		if (name.endsWith(".y")) {
			m_Y = Integer.parseInt(value);
			return this;
		}
		if (name.endsWith(".x")) {
			m_X = Integer.parseInt(value);
			return null;
		}

		return null;
	}

	/**
	 * Notification of the submission of the image. If an image map hotspot
	 * was hit, the hotspot handles the click; otherwise a page action event is fired.
	 * @exception AgoServletException is thrown when a servlet exception occurs.
	 */
	public void notifySubmit() throws AgoServletException {
		// A hotspot hit consumes the click, and no page action event is fired.
		if (m_Map != null && m_Map.notifyClick(m_X, m_Y))
			return;

		firePageActionEvent();
	}
	PrintWriter m_writer;
}
