package com.syrorio.rt.rteditor;

/**
 * A block of the rich-text HTML editor's layout that holds units.
 */
public interface AgiHTMLBlock
{
}
