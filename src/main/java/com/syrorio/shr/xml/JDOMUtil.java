package com.syrorio.shr.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Helpers for the JDOM trees of deployment descriptors and deployment plans. A list of strings
 * is kept as an element with one "el" child for each string.
 */
public class JDOMUtil
{
	/** Adds a child named 'name' holding 'text' (an empty one for null) and returns it. */
	public static Element addChildText(Element parent, String name, String text)
	{
		Element child = new Element(name);
		// With null text the child stays empty.
		if (text != null)
			child.setText(text);
		parent.addContent(child);
		return child;
	}

	/** Sets the text of the child named 'name', adding the child when there is none. */
	public static Element setValue(Element parent, String name, String value)
	{
		Element child = parent.getChild(name);
		if (child == null)
			return addChildText(parent, name, value);
		// Null clears the text rather than being handed to setText.
		child.setText(value == null ? "" : value);
		return child;
	}

	/**
	 * Makes the child named 'name' hold the strings 'values', one "el" child each, in place of
	 * what it held.
	 */
	public static Element setValue(Element parent, String name, String[] values)
	{
		Element child = parent.getChild(name);
		// Only the first child of that name is used. Any later ones are left untouched.
		if (child == null)
		{
			child = new Element(name);
			parent.addContent(child);
		}
		else
			child.removeContent();
		for (int i = 0; values != null && i < values.length; i++)
			addChildText(child, "el", values[i]);
		return child;
	}

	/**
	 * The elements named 'name' among the children of 'parent' (in the whole subtree with
	 * 'recursive'), in document order.
	 */
	public static List findChildren(Element parent, String name, boolean recursive)
	{
		List found = new ArrayList();
		findChildren(parent, name, recursive, found);
		return found;
	}

	private static void findChildren(Element parent, String name, boolean recursive, List found)
	{
		// Only children are tested, never parent itself.
		for (Iterator it = parent.getChildren().iterator(); it.hasNext();)
		{
			Element child = (Element)it.next();
			if (child.getName().equals(name))
				found.add(child);
			// A match is still searched below, so nested elements of the same name are found too,
			// each before its descendants.
			if (recursive)
				findChildren(child, name, recursive, found);
		}
	}

	/** Prints the element as indented XML to System.out. */
	public static void dumpElement(Element element)
	{
		try
		{
			new XMLOutputter(Format.getPrettyFormat()).output(element, System.out);
			System.out.println();
		}
		catch (IOException e)
		{
			// Write errors are printed rather than thrown, so callers need not handle IOException.
			e.printStackTrace();
		}
	}
}
