package com.syrorio.shr.page;

/**
 * A test page (table.html): a programmable table whose rows and cells carry no $CLASS, one cell
 * holding a plain table of its own; and lists.html, with items of an ordered list.
 */
public class TablePage extends AgpPage
{
}
