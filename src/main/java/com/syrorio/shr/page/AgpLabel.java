package com.syrorio.shr.page;

import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoHTTPHelper;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.http.AgiHttpServletRequest;
import com.syrorio.shr.http.AgiHttpServletResponse;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.ServletException;

public class AgpLabel extends AgpControlBase {

	static final long serialVersionUID = 803493499605961470L;

	private transient Vector m_elinkListeners;

	public final static String TYPE_LABEL = "LABEL";

	public final static String TYPE_EXPRESSION_LINK = "EXPRESSION_LINK";

	public final static String TYPE_EVENT_LINK = "EVENT_LINK";

	public final static int LABELTYPE_LABEL = 0;

	public final static int LABELTYPE_EXPRESSION_LINK = 1;

	public final static int LABELTYPE_EVENT_LINK = 2;

	boolean m_dontwriteendtag;

	private transient int m_eventLinkCounter;

	static String EVENT_LINK_PARAM = "AgEventLink";

	private transient boolean m_rawmode;

	private transient String[] m_linkParamNames;

	private transient String[] m_linkParamValues;

	public AgpLabel() {
	}

	public String getPrefix() {
		return "Label";
	}

	/*
	 * Map html textual properties into the corresponding objectstore properties
	 * and suppress writing of the end tag.
	 */
	protected void initFromProperties() {
		// An HREF attribute read from HTML turns the label into an expression link; the value
		// moves to LINKTARGET and HREF is dropped so it is not emitted twice.
		String href = getStringProperty("HREF");
		if (href != null) {
			setType(LABELTYPE_EXPRESSION_LINK);
			setProperty("LINKTARGET", href);
			removeProperty("HREF");
		}
		// The end tag is suppressed whenever this runs, so a label built from HTML text leaves its
		// closing A tag to the surrounding markup.
		m_dontwriteendtag = true;
	}

	public void updateProperties(String namespace) {
		super.updateProperties(namespace);
		String src = getLinkTarget();
		if (src != null && src.length() > 0) {
			// encoded the source
			AgiHttpServletResponse resp = getPage().getCurrentResponse();

			// URL encoding the source, note that it might contain
			// a fragment, which is not encoded
			int sIdx = src.indexOf('#');
			String fragment = null;
			if (sIdx != -1) {
				fragment = src.substring(sIdx);
				src = src.substring(0, sIdx);
			}
			String encoded = resp.encodeURL(src);

			if (fragment != null)
				encoded += fragment;

			// Writes the encoded URL back into LINKTARGET, so each call works on the value left by
			// the previous one.
			setLinkTarget(encoded);
		}
	}

	public void generateHTML(String namespace, PrintWriter writer)
			throws AgoApplicationException {
		boolean enable = getEnableHTMLGeneration();
		if (!enable)
			return;
		updateProperties(namespace);
		String sText = getText();
		int iType = getType();
		switch (iType) {
		case LABELTYPE_EXPRESSION_LINK:
			String sLinkTarget = getLinkTarget();
			// An expression link with no target cannot be rendered and fails with message 16 of
			// the page resource set.
			if (StringMisc.isEmpty(sLinkTarget)) {
				throw new AgoApplicationException(null, PageRsrc.getIC(),
						PageRsrc.LINK_EXPRESSION_IS_NULL,
						getName(), null);
			}

			writer.print("<A ");
			writer.print(" HREF=\"");

			// if we have part of a URL in place then we will still want to
			// show that part if, aka it is a JavaScript or resource
			// locator ...
			writer.write(sLinkTarget);

			// Parameters are appended after a '?', or after a '&' when the target already has a
			// query string.
			if (m_linkParamNames != null && m_linkParamNames.length > 0) {
				writer.write(sLinkTarget.indexOf('?') == -1 ? '?' : '&');
				for (int i = 0; i < m_linkParamNames.length; i++) {

					// note that if we remove the AgiLinkParameter on which this
					// element is based then the names and values will be
					// null...
					if (m_linkParamNames[i] != null) {
						writer.write(m_linkParamNames[i]);
						writer.write('=');
						// A null value is written as "name=" with an empty value. Values are
						// escaped; names are written as they are.
						if (null != m_linkParamValues[i])
							writer.print(AgoHTTPHelper
									.escape(m_linkParamValues[i]));
						// The separator depends only on the index. A skipped null name at the end
						// can therefore leave a trailing '&'.
						if (i < (m_linkParamNames.length - 1))
							writer.write('&');
					}
				}
			}
			writer.print("\"");

			String sTargetFrame = getTargetFrame();

			if (!StringMisc.isEmpty(sTargetFrame)) {
				writer.print(" TARGET=\"");
				writer.print(sTargetFrame);
				writer.print("\"");
			}
			// LINKTARGET and TYPE are removed only while emitProperties runs and are restored
			// straight after, so the generic attributes do not repeat HREF or write TYPE.
			removeProperty("LINKTARGET");
			// Should not generate the type property
			removeProperty("TYPE");
			emitProperties(writer);
			setProperty("LINKTARGET", sLinkTarget);
			setType(LABELTYPE_EXPRESSION_LINK);

			writer.write('>');

			if (!StringMisc.isEmpty(sText)) {
				// This is closed as part of the link
				if (m_rawmode) {
					writer.print(sText);
				} else {
					AgpTag.escapeHTML(writer, sText);
				}
			}
			if (!m_dontwriteendtag) {
				// This is closed as part of the link
				writer.print("</A>");
			}
			break;
		case LABELTYPE_EVENT_LINK:
			// need to get page returned to.
			AgiHttpServletResponse resp = getPage().getCurrentResponse();

			// The page URL is passed through encodeURL here and again when written out, so it is
			// encoded twice.
			String thisURL = resp.encodeURL(getPage().getTopmostPage()
					.getPageURL().getFile());

			writer.print("<A HREF=\"");

			writer.print(m_Page.getCurrentResponse().encodeURL(thisURL));

			// ensure URL can use query string to hold event parameters..
			writer.write('?');

			// write in the field name with our count appended to the end
			// to support buttons...
			writer.print(EVENT_LINK_PARAM);
			// The counter makes each event link's parameter name unique within one render, for
			// example AgEventLink0 and AgEventLink1. The counter is transient and never reset
			// here.
			writer.print(m_eventLinkCounter);
			writer.write('=');

			// and write the value out...
			writer.print(namespace);

			// also need to append any other parameters...
			if (m_linkParamNames != null && m_linkParamNames.length > 0) {
				for (int i = 0; i < m_linkParamNames.length; i++) {

					writer.write('&');
					// Unlike the expression-link branch, this loop has no null checks, so every
					// name and value must be set before rendering.
					writer.print(m_linkParamNames[i]);
					writer.write('=');
					writer.print(AgoHTTPHelper.escape(m_linkParamValues[i]));

				}
			}
			writer.write("\">");
			if (m_rawmode) {
				writer.print(sText);
			} else {
				AgpTag.escapeHTML(writer, sText);
			}
			writer.println("</A>");
			m_eventLinkCounter++;
			break;
		default:
			// A plain label writes its text with no tag. When the text is empty, a NAME property
			// is written as an anchor start tag only.
			if (!StringMisc.isEmpty(sText)) {
				if (m_rawmode) {
					writer.print(sText);
				} else {
					AgpTag.escapeHTML(writer, sText);
				}
				writer.println();
			} else {
				// Check if there are anchors
				String sName = getStringProperty("NAME");
				if (!StringMisc.isEmpty(sName)) {
					writer.print("<A NAME=\"");
					writer.print(sName);
					writer.print("\">");
				}
			}
			break;
		}
	}

	/**
	 * Event link listener support.
	 */
	public void addAgiEventLinkListener(AgiEventLinkListener listener) {
		if (m_elinkListeners == null)
			m_elinkListeners = new Vector();
		// The same listener is never registered twice.
		if (!m_elinkListeners.contains(listener))
			m_elinkListeners.addElement(listener);
	}

	public void removeAgiEventLinkListener(AgiEventLinkListener listener) {
		if (m_elinkListeners != null) {
			m_elinkListeners.removeElement(listener);
		}
	}

	protected void fireEventLinkPerformed(AgiHttpServletRequest req)
			throws ServletException {
		if (m_elinkListeners != null) {
			// The list is copied once, so listeners added during dispatch are not called in this
			// pass. Any exception from a listener stops dispatch and is rethrown wrapped.
			Object[] listeners = m_elinkListeners.toArray();
			int count = listeners.length;
			if (count > 0) {
				AgpEventLinkEvent event = new AgpEventLinkEvent(this, req);
				for (int i = 0; i < count; i++) {
					AgiEventLinkListener listener = (AgiEventLinkListener) listeners[i];
					try {
						listener.eventLinkPerformed(event);
					} catch (Exception ex) {
						throw new AgoPageWrapperException(ex);
					}
				}
			}
		}
	}

	/**
	 * Retrieves the Text property.
	 * 
	 * @see #getText
	 */
	public String getText() {
		return getStringProperty("TEXT");
	}

	/**
	 * Changes the Text property.
	 * 
	 * @see #setText
	 */
	public void setText(String text) {
		String oldValue = getText();
		setProperty("TEXT", text);
		firePropertyChangeEvent("TEXT", oldValue, text);
	}

	/**
	 * Returns the type.
	 * 
	 * @see #setType
	 */
	public int getType() {
		// An unknown or missing TYPE reads as a plain label. This never fails.
		int retval = LABELTYPE_LABEL;
		String sType = getStringProperty("TYPE");
		if (TYPE_LABEL.equals(sType))
			retval = LABELTYPE_LABEL;
		if (TYPE_EXPRESSION_LINK.equals(sType))
			retval = LABELTYPE_EXPRESSION_LINK;
		if (TYPE_EVENT_LINK.equals(sType))
			retval = LABELTYPE_EVENT_LINK;
		return retval;
	}

	/**
	 * Sets a type to the label.
	 * 
	 * @see #setType
	 */
	public void setType(int type) {
		switch (type) {
		case LABELTYPE_LABEL:
			setProperty("TYPE", TYPE_LABEL);
			break;
		case LABELTYPE_EXPRESSION_LINK:
			setProperty("TYPE", TYPE_EXPRESSION_LINK);
			break;
		case LABELTYPE_EVENT_LINK:
			setProperty("TYPE", TYPE_EVENT_LINK);
			break;
		// Unknown type codes leave TYPE unchanged, but the HTML is still invalidated.
		default:
			break;
		}
		invalidateHTML();
	}

	/**
	 * Retrieves the linkTarget property.
	 * 
	 * @see #getLinkTarget
	 */
	public String getLinkTarget() {
		return getStringProperty("LINKTARGET");
	}

	/**
	 * Changes the linkTarget property.
	 * 
	 * @see #setLinkTarget
	 */
	public void setLinkTarget(String target) {
		setProperty("LINKTARGET", target);
		invalidateHTML();
	}

	/**
	 * Retrieves the Target Frame property.
	 * 
	 * @see #getTargetFrame
	 */
	public String getTargetFrame() {
		return getStringProperty("TARGET");
	}

	/**
	 * Changes the Target Frame property.
	 * 
	 * @see #setTargetFrame
	 */
	public void setTargetFrame(String targetFrame) {
		setProperty("TARGET", targetFrame);
		invalidateHTML();
	}

	/**
	 * This method is not a published method and must no be used by application
	 * developers.
	 */
	public void initLinkParameters(String[] linkParamNames) {
		if (linkParamNames != null) {
			int len = linkParamNames.length;
			// An empty array leaves the previous names and values in place, while null clears
			// both. The names are copied, and the values start out all null.
			if (len > 0) {
				m_linkParamNames = new String[len];
				System.arraycopy(linkParamNames, 0, m_linkParamNames, 0, len);
				m_linkParamValues = new String[len];
			}
		} else {
			m_linkParamNames = null;
			m_linkParamValues = null;
		}
	}

	/**
	 * This method is not a published method and must no be used by application
	 * developers.
	 */
	public String getLinkParameterValue(int index) {
		// Out-of-range or negative-beyond-length indices return null here; a negative index still
		// throws.
		if (m_linkParamValues != null && m_linkParamValues.length > index)
			return m_linkParamValues[index];
		return null;
	}

	/**
	 * This method is not a published method and must no be used by application
	 * developers.
	 */
	public void setLinkParameterValue(String paramValue, int index) {
		if (m_linkParamValues != null && m_linkParamValues.length > index) {
			m_linkParamValues[index] = paramValue;
		}
	}

	public AgiPageSubmitProcessor notifyPostValue(String full_fieldname,
			String value) throws IOException, ServletException {
		// This compares the posted value, not the field name, against the bare "AgEventLink"
		// string.
		if (EVENT_LINK_PARAM.equals(value)) {
			fireEventLinkPerformed(getPage().getCurrentRequest());
		}
		return null;
	}

	public boolean getRawHTMLMode() {
		return m_rawmode;
	}

	public void setRawHTMLMode(boolean israw) {
		m_rawmode = israw;
	}

	/**
	 * Overidden writeExternal method.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		// Raw mode is transient, so it is stored as the $RAWMODE property before the superclass
		// writes the properties, and restored after they are read.
		setBoolProperty("$RAWMODE", m_rawmode);
		super.writeExternal(out);
	}

	/**
	 * Overidden readExternal method.
	 */
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		super.readExternal(in);
		m_rawmode = getBoolProperty("$RAWMODE");
	}

}
