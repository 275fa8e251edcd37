package com.syrorio.rt.inspector;

/**
 * The property editor's helper that undo records are made with.
 */
public class PropertyEditorHelper
{
}
