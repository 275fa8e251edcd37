/*
 * Page control whose only addition to AgpControlBase is the prefix Paragraph.
 */
package com.syrorio.shr.page;

public class AgpParagraph extends AgpControlBase {
	static final long serialVersionUID = 4642634730821295531L;
	
	public AgpParagraph() {
	}

	public String getPrefix() {
		return "Paragraph";
	}
}
