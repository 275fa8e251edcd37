package com.syrorio.rt.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Messages by number: from the resource file when it is there, else the id and arguments.
 */
public class AgoRsrcMgrTest
{
	@Test
	public void withoutResourceFileGivesIdAndArguments()
	{
		// No such resource file exists, so messages become "<name before %>#<id>", with the
		// arguments after ": " joined by ", ".
		AgoRsrcMgr mgr = new AgoRsrcMgr("com/syrorio/des/cmd/", "PvrCmdResources%1.123");
		assertEquals("PvrCmdResources#2: Frobnicate", mgr.buildMessage(2, "Frobnicate", null));
		assertEquals("PvrCmdResources#7: 1, a b", mgr.buildMessage(7, "1", "a b"));
		assertEquals("PvrCmdResources#4", mgr.getString(4));
		assertEquals("PvrCmdResources#2: Frobnicate",
					 new AgoException(null, mgr, 2, "Frobnicate", null).getMessage());
	}

	@Test
	public void resourceFileTextHasArgumentsFilledIn()
	{
		AgoRsrcMgr mgr = new AgoRsrcMgr("com/syrorio/rt/util/", "TestRsrc%1.123");
		assertEquals("Copied a to b", mgr.buildMessage(1, "a", "b"));
		// an id the file does not hold falls back as well
		assertEquals("TestRsrc#9: x", mgr.buildMessage(9, "x"));
	}
}
