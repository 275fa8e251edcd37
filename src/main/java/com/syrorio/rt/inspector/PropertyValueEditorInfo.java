package com.syrorio.rt.inspector;

/**
 * A property value that, when set, opens its own editor instead of being stored.
 */
public interface PropertyValueEditorInfo
{
	/** Opens the value's editor. */
	public void launchEditor();
}
