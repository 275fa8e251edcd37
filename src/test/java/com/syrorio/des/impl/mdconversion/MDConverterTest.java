package com.syrorio.des.impl.mdconversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrorio.des.impl.jarconverter.JarConverter;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.MDHelper;

import java.io.StringWriter;

import org.junit.Test;

/**
 * MDConverter runs a version's converter on meta data: the jar converter knows only its first
 * version, so jar meta data needs no change; a class that is no converter is refused.
 */
public class MDConverterTest
{
	@Test
	public void jarMetaDataIsAlreadyCurrent() throws Exception
	{
		AgMetaData meta = new AgMetaData("EJBJar");
		// The converter's current version is set, so upgrade has nothing to do.
		MDHelper.setMetaDataVersion(meta, JarConverter.CURRENT_VERSION);
		StringWriter out = new StringWriter();
		// False means no conversion was done, and nothing is written to the output.
		assertFalse(MDConverter.upgrade(meta, JarConverter.class.getName(), null, out));
		// The version is compared in its string form.
		assertEquals("1.0", MDHelper.versionToString(MDHelper.getMetaDataVersion(meta)));
		assertEquals("", out.toString());
	}

	@Test
	public void refusesAClassThatIsNoConverter() throws Exception
	{
		try {
			MDConverter.upgrade(new AgMetaData("EJBJar"), String.class.getName(), null, new StringWriter());
			assertTrue("no exception", false);
		} catch (AgoUnrecoverableSystemException e) {
			// The message must name the class that was refused.
			assertTrue(e.getMessage(), e.getMessage().indexOf(String.class.getName()) >= 0);
		}
	}
}
