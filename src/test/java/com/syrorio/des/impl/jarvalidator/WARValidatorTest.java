/*
 * Writes a WAR whose only entry is WEB-INF/web.xml, built from the WEB_XML template with the
 * load-on-startup text filled in, and runs WARValidator on it. A MessageHandler over an in-memory
 * stream serves as the display. The tests compare the first ErrorDesc message with the resource
 * text of the load-on-startup warning, and they check whether more errors follow.
 */
package com.syrorio.des.impl.jarvalidator;

import static org.junit.Assert.assertEquals;

import com.syrorio.des.impl.desutil.MessageHandler;
import com.syrorio.des.impl.ejbintrospect.EjbTestJars;
import com.syrorio.shr.util.ErrorDesc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The WAR validator reads the web.xml of a WAR and reports a servlet whose load-on-startup is
 * no number.
 */
public class WARValidatorTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The template has one servlet and a single %s slot for its load-on-startup value, so each
	 * call varies only that value.
	 */
	private static final String WEB_XML = "<?xml version=\"1.0\"?>\n"
		+ "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n"
		+ "<web-app>\n  <servlet>\n    <servlet-name>s</servlet-name>\n    <servlet-class>a.S</servlet-class>\n"
		+ "    <load-on-startup>%s</load-on-startup>\n  </servlet>\n</web-app>\n";

	private Enumeration validate(String loadOnStartup) throws Exception
	{
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		entries.put("WEB-INF/web.xml", String.format(WEB_XML, loadOnStartup).getBytes(StandardCharsets.UTF_8));
		// The file is named after the value, so the two calls in one test, for "1" and "soon",
		// write two different WARs.
		File war = EjbTestJars.jar(new File(tmp.getRoot(), loadOnStartup + ".war"), null, entries);
		// Output goes to a ByteArrayOutputStream, so validator messages stay in memory and off the
		// console.
		MessageHandler display = new MessageHandler(new ByteArrayOutputStream(), null);
		return new WARValidator(display).validate(war, -2, -2, -2, -2);
	}

	@Test
	public void reportsLoadOnStartupThatIsNoNumber() throws Exception
	{
		// A positive number gives an empty enumeration, while the text "soon" gives exactly one
		// warning and nothing after it.
		assertEquals(false, validate("1").hasMoreElements());
		Enumeration errors = validate("soon");
		ErrorDesc err = (ErrorDesc)errors.nextElement();
		assertEquals(Resources.getIC().getString(Resources.WARN_LOAD_ON_STARTUP_NOT_POSINT), err.getMessage());
		assertEquals(false, errors.hasMoreElements());
	}

	@Test
	public void checksTheServletsAfterADescriptionAndDistributable() throws Exception
	{
		// description comes before distributable, as web.xml lists them
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		// Inserts a description and a distributable element right after the opening web-app tag,
		// ahead of the servlet, so the validator must read past both to reach the servlet check.
		entries.put("WEB-INF/web.xml", String.format(WEB_XML, "soon").replace("<web-app>\n",
			"<web-app>\n  <description>Shop</description>\n  <distributable/>\n").getBytes(StandardCharsets.UTF_8));
		File war = EjbTestJars.jar(new File(tmp.getRoot(), "described.war"), null, entries);
		Enumeration errors = new WARValidator(new MessageHandler(new ByteArrayOutputStream(), null)).validate(war, -2, -2, -2, -2);
		assertEquals(true, errors.hasMoreElements());
		assertEquals(Resources.getIC().getString(Resources.WARN_LOAD_ON_STARTUP_NOT_POSINT), ((ErrorDesc)errors.nextElement()).getMessage());
	}
}
