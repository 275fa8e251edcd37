/*
 * Runs HTMLScanner over a char array and logs each listener callback into one string. A text
 * character is logged alone, or in brackets when it spans more than one source char. A tag is
 * logged as name, code, begin-end offsets and its properties. The tests compare that log with the
 * expected string.
 */
package com.syrorio.rt.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syrorio.rt.util.CharBuffer;

import org.junit.Test;

public class HTMLScannerTest
{
	private String scan(String html) throws Exception
	{
		final StringBuffer log = new StringBuffer();
		char[] src = html.toCharArray();
		new HTMLScanner().scanHTML(new CharBuffer(src, src.length), new HTMLScannerListener()
		{
			public void onChar(HTMLScanner s, int begin, int end, char c)
			{
				// Only an entity covers more than one char, so &amp; is logged as [&].
				log.append(end - begin > 1 ? "[" + c + "]" : String.valueOf(c));
			}

			public void onTag(HTMLScanner s, int begin, int end, int code)
			{
				log.append("<" + s.getTagName() + ":" + code + ":" + begin + "-" + end);
				for (int i = 0; i < s.getPropertyCount(); i++)
					log.append(" " + s.getPropertyName(i) + "=" + s.getPropertyValue(i));
				log.append(">");
			}
		});
		return log.toString();
	}

	@Test
	public void tagsPropertiesAndEntities() throws Exception
	{
		// Quotes are dropped from values, a property with no value logs an empty value, and the
		// end offset is exclusive: the 42-char INPUT tag is 0-42, the entity takes 43-48 and <br>
		// takes 48-52.
		assertEquals("<INPUT:5009:0-42 $NAME=a TYPE=TEXT VALUE=x y $P=>t[&]<br:1015:48-52>",
			scan("<INPUT $NAME=a TYPE=\"TEXT\" VALUE='x y' $P>t&amp;<br>"));
		// A lone <, an unknown entity and a comment all pass through as plain characters, so the
		// <B> inside the comment is no tag.
		assertEquals("a < b &x;<!-- <B> -->", scan("a < b &x;<!-- <B> -->"));
	}

	@Test
	public void scriptAndSelectAreOneEntityToTheirEndTag() throws Exception
	{
		// SCRIPT spans 0-28, taking if(a<b) and its end tag with it; select spans 28-55 and ends
		// at </SELECT >, which matches despite its case and the space.
		assertEquals("<SCRIPT:7005:0-28 $AG=><select:5015:28-55>.",
			scan("<SCRIPT $AG>if(a<b)</script><select><option>x</SELECT >."));
	}

	@Test
	public void tagCodesOfEndTagsFollowTheirStartTags()
	{
		assertEquals(6009, HTML.translateTagCode("table"));
		assertEquals(6010, HTML.translateTagCode("/TABLE"));
		// A tag name the table does not know gives 0.
		assertEquals(0, HTML.translateTagCode("blink"));
	}

	@Test
	public void unterminatedTagIsText() throws Exception
	{
		// Without a closing > the partial tag comes back as characters.
		assertEquals("<a href=\"x", scan("<a href=\"x"));
		// A fresh scanner has read no tag, so getProperty gives null.
		assertNull(new HTMLScanner().getProperty("X"));
	}
}
