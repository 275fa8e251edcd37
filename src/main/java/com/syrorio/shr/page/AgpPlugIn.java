/*
 * Page control that adds only the prefix Plugin to AgpControlBase.
 */
package com.syrorio.shr.page;

public class AgpPlugIn extends com.syrorio.shr.page.AgpControlBase {
	static final long serialVersionUID = -5553660329931228889L;

	public String getPrefix() {
		return "Plugin";
	}
}
