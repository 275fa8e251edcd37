package com.syrorio.rt.atlas;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

/**
 * Helpers over the AWT component tree.
 */
public class AtHelper
{
	/** @return the component that has the keyboard focus, or null */
	public static Component getCurrentFocus()
	{
		// Null when no component of this application holds the focus.
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
	}

	/** @return the window that holds the component (or is it), or null */
	public static Window getWindow(Component c)
	{
		// Climbs the parents; a null component, or one in no window, gives null.
		while (c != null && !(c instanceof Window))
			c = c.getParent();
		return (Window) c;
	}
}
