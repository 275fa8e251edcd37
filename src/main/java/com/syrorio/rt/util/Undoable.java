package com.syrorio.rt.util;

/**
 * A change made in a designer that an editor can keep on its undo list.
 */
public interface Undoable
{
}
