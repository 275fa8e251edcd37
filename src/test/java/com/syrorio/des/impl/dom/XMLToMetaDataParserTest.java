/*
 * Checks that XMLToMetaDataParser turns XML text or an XML byte stream into an AgMetaData tree.
 * Each element node carries its text under "AgXMLValue" and a BufPos under "Buffer_Position" whose
 * start and end cut exactly that element out of the source string. Nested elements with the same
 * name must each end at their own end tag. Processing instructions, CDATA and comments must not
 * hide a later element. It also checks that AgElement rewrites both tags on a rename and opens a
 * self-closing tag when the element is given a value.
 */
package com.syrorio.des.impl.dom;

import static org.junit.Assert.assertEquals;

import com.syrorio.rt.util.AgMetaData;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * XML turns into meta data whose nodes know where their element stands in the text.
 */
public class XMLToMetaDataParserTest
{
	@Test
	public void parsesElementsWithTheirPositions() throws Exception
	{
		// The session element spans several lines, so its end offset must cover the indentation
		// and the newline text inside it, not just one line.
		String xml = "<ejb-jar>\n  <enterprise-beans>\n    <session id=\"s\">\n      <ejb-name>Hello</ejb-name>\n"
			+ "    </session>\n  </enterprise-beans>\n</ejb-jar>\n";
		AgMetaData doc = XMLToMetaDataParser.parse(xml, true, false);
		AgMetaData name = doc.findChild("ejb-name", null, null, true);
		assertEquals("Hello", name.getStringValue("AgXMLValue"));
		// BufPos end is exclusive: substring(start, end) must give back the whole element from "<"
		// of the start tag to ">" of the end tag.
		BufPos pos = (BufPos)name.getProperty("Buffer_Position");
		assertEquals("<ejb-name>Hello</ejb-name>", xml.substring(pos.getStart(), pos.getEnd()));
		BufPos session = (BufPos)doc.findChild("session", null, null, true).getProperty("Buffer_Position");
		assertEquals(xml.indexOf("<session"), session.getStart());
		// The end is the index just past the closing ">", found here as the start of "</session>"
		// plus its length of 10.
		assertEquals(xml.indexOf("</session>") + "</session>".length(), session.getEnd());
	}

	@Test
	public void elementHoldingOneOfItsNameEndsAtItsOwnEndTag() throws Exception
	{
		// In "<a><a></a></a>" (14 chars) the outer a runs from 0 to 14, not to 10 where the first
		// "</a>" ends; the inner a starts at 3, right after "<a>".
		AgMetaData outer = XMLToMetaDataParser.parse("<a><a></a></a>", true, false).getFirstChild();
		assertEquals(14, ((BufPos)outer.getProperty("Buffer_Position")).getEnd());
		assertEquals(3, ((BufPos)outer.getFirstChild().getProperty("Buffer_Position")).getStart());
	}

	@Test
	public void elementWithADeeperOneOfItsNameEndsAtItsOwnEndTag() throws Exception
	{
		// Here the inner a sits one level deeper, under b, so the outer end must be xml.length(),
		// 22, and not the end of the inner "</a>".
		String xml = "<a><b><a>x</a></b></a>";
		AgMetaData outer = XMLToMetaDataParser.parse(xml, true, false).getFirstChild();
		assertEquals(xml.length(), ((BufPos)outer.getProperty("Buffer_Position")).getEnd());
	}

	@Test
	public void elementAfterInstructionAndCdataIsFound() throws Exception
	{
		// The CDATA holds a ">" and the instruction and comment hold "?" and "-", so a scanner
		// that stopped at the first ">" or skipped these badly would misplace b.
		String xml = "<a><?pi x?><![CDATA[x > y]]><!-- b --><b/></a>";
		BufPos pos = (BufPos)XMLToMetaDataParser.parse(xml, true, false).findChild("b", null, null, true).getProperty("Buffer_Position");
		assertEquals("<b/>", xml.substring(pos.getStart(), pos.getEnd()));
	}

	@Test
	public void textBeyondLatin1IsKept() throws Exception
	{
		// U+20AC lies above 0xFF, so it survives only if the parser keeps full chars rather than
		// single bytes.
		assertEquals("\u20ac", XMLToMetaDataParser.parse("<a>\u20ac</a>").getFirstChild().getStringValue("AgXMLValue"));
	}

	@Test
	public void streamIsReadInItsDeclaredEncoding() throws Exception
	{
		// é is the single byte 0xE9 in ISO-8859-1 but two bytes in UTF-8, so the same expected
		// value proves the stream is decoded by its declaration, and by UTF-8 when none is given.
		String latin1 = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a>\u00e9</a>";
		assertEquals("\u00e9", XMLToMetaDataParser.parse(new ByteArrayInputStream(latin1.getBytes("ISO-8859-1"))).getFirstChild().getStringValue("AgXMLValue"));
		assertEquals("\u00e9", XMLToMetaDataParser.parse(new ByteArrayInputStream("<a>\u00e9</a>".getBytes("UTF-8"))).getFirstChild().getStringValue("AgXMLValue"));
	}

	@Test
	public void renamedElementGetsTheNewNameInBothTags()
	{
		// Both the start and the end tag must change; renaming only one would leave mismatched
		// tags.
		AgElement el = new AgElement("<ejb-name>Hello</ejb-name>");
		el.setNodeName("display-name");
		assertEquals("<display-name>Hello</display-name>", el.toString());
	}

	@Test
	public void valueGivenToASelfClosingElementKeepsItsAttributes()
	{
		// "<home .../>" has no end tag, so setting a value must split it into a start tag that
		// keeps src and a new "</home>".
		AgElement el = new AgElement("<home src=\"a/b\"/>");
		el.setNodeValue("x");
		assertEquals("<home src=\"a/b\">x</home>", el.toString());
	}
}
