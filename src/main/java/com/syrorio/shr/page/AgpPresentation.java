/*
 * Stores a presentation control's settings as named properties on the control base, and renders
 * the control by asking the page's manager for an applet tag. The getters and setters read and
 * write the base's property store. generateHTML passes this control to the page manager, so the
 * tag it writes is produced after any setters have run. String properties use plain names; the two
 * flags use names starting with a dollar sign.
 */
package com.syrorio.shr.page;

import com.syrorio.rt.util.AgoException;
import com.syrorio.shr.http.AgoServletException;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;

/**
 * The prefix returned by getPrefix is the fixed text "Presentation".
 */
public class AgpPresentation extends AgpControlBase {

	static final long serialVersionUID = -8271484618730391589L;

	public AgpPresentation() {
	}

	public String getPrefix() {
		return "Presentation";
	}

	public String getSRC() {
		return getStringProperty("SRC");
	}

	public void setSRC(String download_url) {
		setProperty("SRC", download_url);
	}

	public String getDatabase() {
		return getStringProperty("DATABASE");
	}

	public void setDatabase(String db) {
		setProperty("DATABASE", db);
	}

	public String getParams() {
		return getStringProperty("PARAMS");
	}

	public void setParams(String params) {
		setProperty("PARAMS", params);
	}

	public String getWidth() {
		return getStringProperty("WIDTH");
	}

	public void setWidth(String width) {
		setProperty("WIDTH", width);
	}

	public String getHeight() {
		return getStringProperty("HEIGHT");
	}

	public void setHeight(String height) {
		setProperty("HEIGHT", height);
	}

	public String getAlign() {
		return getStringProperty("ALIGN");
	}

	public void setAlign(String align) {
		setProperty("ALIGN", align);
	}

	public String getArg() {
		return getStringProperty("ARG");
	}

	public void setArg(String arg) {
		setProperty("ARG", arg);
	}

	public String getQuery() {
		return getStringProperty("QUERY");
	}

	public void setQuery(String query) {
		setProperty("QUERY", query);
	}

	public String getOrderBy() {
		return getStringProperty("ORDERBY");
	}

	public void setOrderBy(String orderby) {
		setProperty("ORDERBY", orderby);
	}

	/**
	 * Whether to use the plug-in; true when the property is not set.
	 */
	private static String PROPNAME_USEPLUGIN = "$USEPLUGIN";
	public boolean getUsePlugIn() { 
		if (getProperty(PROPNAME_USEPLUGIN) != null)
			return getBoolProperty(PROPNAME_USEPLUGIN);
		return true; 
	}
	public void setUsePlugIn(boolean b) { setBoolProperty(PROPNAME_USEPLUGIN, b); }

	/**
	 * Specifies whether to include the HTML Editor for this presentation.
	 */
	private static String PROPNAME_INCLUDEHTMLEDIT = "$INCLUDEHTMLEDIT";
	/**
	 * Unlike getUsePlugIn, there is no null check here, so the unset case returns whatever
	 * getBoolProperty yields for a missing property.
	 */
	public boolean getIncludeHTMLEdit() { return getBoolProperty(PROPNAME_INCLUDEHTMLEDIT); }
	public void setIncludeHTMLEdit(boolean b) { setBoolProperty(PROPNAME_INCLUDEHTMLEDIT, b); }

	public void generateHTML(String namespace, PrintWriter writer)
		throws IOException, ServletException
	{
		// When HTML generation is disabled, nothing is written and the page manager is never
		// consulted.
		if (!getEnableHTMLGeneration()) return;

		AgpPage page = getPage();
		AgiPageManager pagemgr = page.getPageManager();
		String appletTag = null;

		try
		{
			// The manager builds the tag from this control's properties. An AgoException is
			// wrapped in an AgoServletException so callers only deal with the declared servlet
			// exception type.
			appletTag = pagemgr.getPresentationAppletTag(this);
		}
		catch (AgoException ex)
		{
			// Re-throw as a servlet exception
			throw new AgoServletException(ex, PageRsrc.getIC(), PageRsrc.APPLET_TAG_FAILURE, null, null);
		}

		// The tag is written as one line with a trailing line separator.
		writer.println(appletTag);
	}

}
