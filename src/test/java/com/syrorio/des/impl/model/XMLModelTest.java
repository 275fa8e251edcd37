/*
 * Checks XMLModel, which selects an element by a char offset in its text and edits the text
 * through the selected element. Each edit changes the text, so later selections use offsets
 * recomputed from toBuffer() rather than from the original string. It also checks that text
 * inserted at offset 0 is kept and that XMLModelPosEnumeration walks a subtree visiting each
 * element once.
 */
package com.syrorio.des.impl.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The XML text model finds the element at a position and edits the text through it.
 */
public class XMLModelTest
{
	private static final String XML = "<ejb-jar>\n  <enterprise-beans>\n    <session>\n      <ejb-name>Hello</ejb-name>\n"
		+ "    </session>\n    <entity>\n      <ejb-name>Acct</ejb-name>\n    </entity>\n  </enterprise-beans>\n</ejb-jar>\n";

	@Test
	public void findsAndEditsElementsByPosition() throws Exception
	{
		XMLModel m = new XMLModel(XML);
		// The offset falls inside the text of the second ejb-name, so the innermost element there,
		// not entity, is selected.
		m.elementAtCursor(XML.indexOf("Acct"));
		assertEquals("ejb-name", m.getStringValue("AgXMLName"));
		assertEquals("Acct", m.getStringValue("AgXMLValue"));

		// removing the session moves the entity up; it is still found by its new position
		m.elementAtCursor(XML.indexOf("<session") + 2);
		assertEquals("session", m.getStringValue("AgXMLName"));
		m.removeMeta();
		String text = m.toBuffer().toString();
		assertTrue(text, text.indexOf("session") < 0);
		// Offsets are taken from the new text, since removing session shifted everything after it.
		m.elementAtCursor(text.indexOf("<entity") + 2);
		assertEquals("entity", m.getStringValue("AgXMLName"));

		m.setProperty("id", "e1");
		// The attribute and the new child both go to the selected entity, and the child is written
		// as "<reentrant />" right after the start tag.
		m.insertChild("reentrant");
		text = m.toBuffer().toString();
		assertTrue(text, text.indexOf("<entity id=\"e1\"><reentrant />") >= 0);
		m.elementAtCursor(text.indexOf("<reentrant") + 2);
		assertEquals("reentrant", m.getStringValue("AgXMLName"));
		// Acct must still be found after the edits moved it further down the text.
		m.elementAtCursor(text.indexOf("Acct"));
		assertEquals("Acct", m.getStringValue("AgXMLValue"));
	}

	@Test
	public void textInsertedAtTheStartKeepsTheDocument() throws Exception
	{
		XMLModel m = new XMLModel("<a/>");
		// Offset 0 is before the root element; the comment must be kept in front of "<a/>".
		m.insertString("<!-- note -->", 0);
		assertEquals("<!-- note --><a/>", m.toString());
	}

	/**
	 * The timeout and the cap of 10 steps keep a walk that never ends from hanging the build.
	 */
	@Test(timeout = 10000)
	public void recursiveWalkVisitsEachElementOnce() throws Exception
	{
		XMLModel m = new XMLModel(XML);
		m.elementAtCursor(XML.indexOf("<enterprise-beans") + 2);
		XMLModelPosEnumeration e = new XMLModelPosEnumeration(m, null, true);
		StringBuffer names = new StringBuffer();
		for (int n = 0; e.hasMoreElements() && n < 10; n++) {
			m.position((ModelPosition) e.nextElement());
			names.append(m.getNodeName()).append(' ');
		}
		// The walk starts with the selected enterprise-beans and then visits its descendants in
		// document order, each exactly once.
		assertEquals("enterprise-beans session ejb-name entity ejb-name ", names.toString());
	}
}
