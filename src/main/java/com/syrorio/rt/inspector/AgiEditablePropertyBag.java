package com.syrorio.rt.inspector;

import com.syrorio.rt.util.AgiPropertyBag;

/**
 * A property bag that the property editor edits: its properties are read and set by name.
 */
public interface AgiEditablePropertyBag extends AgiPropertyBag
{
}
