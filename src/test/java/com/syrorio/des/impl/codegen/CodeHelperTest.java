/*
 * Checks CodeHelper's naming helpers: how an event handler's name is built from the event and its
 * instance, how an indexed name splits into name and index, and how a method signature is
 * assembled from method metadata.
 */
package com.syrorio.des.impl.codegen;

import static org.junit.Assert.assertEquals;

import com.syrorio.rt.util.AgMetaData;

import org.junit.Test;

public class CodeHelperTest
{
	@Test
	public void eventHandlerNamesAreMangledWithTheInstance()
	{
		AgMetaData ev = new AgMetaData("Event");
		ev.setValue("Event", "actionPerformed");
		assertEquals("handle_button1_actionPerformed", CodeHelper.getEventName(ev, "button1"));
		// The instance name "this" is left out of the handler name.
		assertEquals("handle_actionPerformed", CodeHelper.getEventName(ev, "this"));
		// With MangledName set to false, the plain event name is used and the instance is ignored.
		ev.setValue("MangledName", false);
		assertEquals("actionPerformed", CodeHelper.getEventName(ev, "button1"));
	}

	@Test
	public void indexedEventNamesGiveNameAndIndex()
	{
		Object[] v = CodeHelper.getNameAndIndex("click[3]");
		assertEquals("click", v[0]);
		assertEquals(Integer.valueOf(3), v[1]);
		// When the index is not a number, 1 is returned as the index.
		assertEquals(Integer.valueOf(1), CodeHelper.getNameAndIndex("click[x]")[1]);
	}

	@Test
	public void methodSignatureFromItsMetaData()
	{
		AgMetaData m = new AgMetaData("Methods");
		m.setValue("Name", "total");
		m.setValue("Visibility", "public");
		m.setValue("Type", "int");
		AgMetaData p = m.addChild();
		p.setType("Parameters");
		p.setValue("Type", "int");
		p.setValue("Name", "a");
		AgMetaData x = m.addChild();
		x.setType("Exception");
		x.setValue("Type", "java.io.IOException");
		// The Parameters children make the parameter list, and the Exception children make the
		// throws clause.
		assertEquals("public int total(int a) throws java.io.IOException", CodeHelper.getMethodSignature(m));
	}
}
