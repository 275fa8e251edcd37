package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.StringMisc;

import java.util.Enumeration;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Enumeration which enumerates over all of the children of an element, but skipping
	over any children which aren't elements.
	<p>If the element is modified during the course of the enumeration, then it
			may walk off the end of the list.
	@see com.syrorio.rt.util.StringMisc#toStringArray
*/
class ElementEnumeration implements Enumeration
{
	private Element m_next;
	private String[] m_tagNames;

	/** Constructs a new enumeration, which should be called with nextElement().
		Child elements with any tag name are returned.
		@param element specifies the parent whose children are enumerated over.  If null
				is specified, then the enumeration will be an empty enumeration.
	*/
	public ElementEnumeration(Element element)
	{
		this(element, (String[])null);
	}

	/** Constructs a new enumeration, which should be called with nextElement()
		@param element specifies the parent whose children are enumerated over.  If null
				is specified, then the enumeration will be an empty enumeration.
		@param tagNames specifies which children tags to enumerate over.  If null is
				specified, then all tags are enumerated over.
	*/
	public ElementEnumeration(Element element, String[] tagNames)
	{
		// A null tag list accepts every element.
		m_tagNames = tagNames;
		if (element == null)
			m_next = null;
		else
			m_next = getNext(element.getFirstChild());
	}

	/** Constructs a new enumeration, which should be called with nextElement().
		Only the children with the specified tag name are returned.
		@param element specifies the parent whose children are enumerated over.  If null
				is specified, then the enumeration will be an empty enumeration.
		@param tagName specifies which children tag to enumerate over.
		@see com.syrorio.rt.util.StringMisc#toStringArray
	*/
	public ElementEnumeration(Element element, String tagName)
	{
		// The string is turned into an array by StringMisc.toStringArray, which may split it into
		// several tag names.
		this(element, StringMisc.toStringArray(tagName));
	}

	/** Constructs an empty enumeration.
	*/
	public ElementEnumeration()
	{
		this(null);
	}

	public boolean hasMoreElements() { return m_next != null; }

	public Object nextElement()
	{
		// Past the end, this returns null instead of throwing NoSuchElementException.
		if (m_next == null)
			return null;
		Object result = m_next;
		// The next match is looked up now, so a change to the DOM made after this call may not be
		// seen.
		m_next = getNext(m_next.getNextSibling());
		return result;
	}

	private Element getNext(Node next)
	{
		while (next != null && (next.getNodeType() != Node.ELEMENT_NODE ||
						(m_tagNames != null && StringMisc.containsIgnoreCase(m_tagNames, ((Element)next).getTagName()) == false)))
			next = next.getNextSibling();
		return (Element)next;
	}
}
