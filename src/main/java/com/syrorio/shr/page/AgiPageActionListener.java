/*
 * Callback for listeners told when a page control fires an action event.
 */
package com.syrorio.shr.page;

import java.awt.event.ActionEvent;
import java.util.EventListener;

public interface AgiPageActionListener extends EventListener
{
	public void pageActionPerformed(ActionEvent event) throws Exception;
}
