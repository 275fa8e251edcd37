/*
 * Page control for an embedding tag. It keeps its child parameter tags in a Vector stored under
 * the property $PARAMS, and an optional end tag under $ENDTAG. The page loader feeds both in while
 * it scans, and callers read or change parameters by their NAME property. generateHTML writes the
 * start tag, then each enabled parameter on its own line, then the end tag.
 */
package com.syrorio.shr.page;

import java.util.Vector;

public class AgpObject extends com.syrorio.shr.page.AgpControlBase {
	static final long serialVersionUID = 463516979307000217L;
	
	public void addParameter(AgpTag param) {
		Vector params = getParameters();
		params.addElement(param);
	}

	public Vector getParameters() {
		// The Vector is created and stored on first use, so later calls and addParameter share one
		// list; emitParams also creates it when none exists.
		Vector params = (Vector) getProperty("$PARAMS");
		if (params != null) {
			return params;
		}

		params = new Vector();
		setProperty("$PARAMS", params);

		return params;
	}

	public void removeParameter(String name) {
		Vector params = (Vector) getProperty("$PARAMS");
		if (params == null) {
			return;
		}

		// Only the first tag whose NAME matches is removed; any later duplicates stay.
		AgpTag tag = findParameter(name);
		if (tag != null) {
			params.removeElement(tag);
		}
	}

	public AgpTag findParameter(String name) {
		Vector params = (Vector) getProperty("$PARAMS");
		if (params == null) {
			return null;
		}

		int n = params.size();
		for (int i = 0; i < n; i++) {
			AgpTag tag = (AgpTag) params.elementAt(i);
			String tagname = tag.getStringProperty("NAME");
			// Names match exactly, case included, and a tag without a NAME never matches.
			if (tagname != null && tagname.equals(name)) {
				return tag;
			}
		}

		return null;
	}

	public String getParameterValue(String name) {
		AgpTag tag = findParameter(name);
		if (tag == null) {
			return null;
		}

		return tag.getStringProperty("VALUE");
	}

	public void setParameterValue(String name, String value) {
		AgpTag tag = findParameter(name);
		// An unknown name appends a new tag, so that parameter is written after all existing ones.
		if (tag == null) {
			tag = new AgpTag();
			tag.setProperty("NAME", name);
			tag.setProperty("VALUE", value);
			addParameter(tag);
		}
		else {
			tag.setProperty("VALUE", value);
		}
	}

	public void addEndTag(AgpTag tag) {
		setProperty("$ENDTAG", tag);
	}

	public void generateHTML(String _namespace, java.io.PrintWriter _out)
			throws java.io.IOException, javax.servlet.ServletException {
		if (getEnableHTMLGeneration() == false) {
			return;
		}

		// Standard HTML start tag.
		super.generateHTML(_namespace, _out);

		_out.println();

		emitParams(_namespace, _out);

		AgpTag tag = (AgpTag) getProperty("$ENDTAG");
		if (tag != null && tag.getEnableHTMLGeneration()) {
			tag.generateHTML(_namespace, _out);
			_out.println();
		}
	}

	protected void emitParams(
		String _namespace,
		java.io.PrintWriter _out)
		throws javax.servlet.ServletException, java.io.IOException {
		Vector params = getParameters();
		int n = params.size();
		for (int i = 0; i < n; i++) {
			AgpTag tag = (AgpTag) params.elementAt(i);
			if (tag.getEnableHTMLGeneration()) {
				tag.generateHTML(_namespace, _out);
				_out.println();
			}
		}
	}

}
