/*
 * Page control that adds nothing of its own to AgpControlBase.
 */
package com.syrorio.shr.page;

public class AgpMediaPlayer extends com.syrorio.shr.page.AgpControlBase {
	static final long serialVersionUID = -2788565334257113645L;
	
	public AgpMediaPlayer() {
	}
}
