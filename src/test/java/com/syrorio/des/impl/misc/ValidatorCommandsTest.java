/*
 * Runs the ValidateEJB11 and ValidateEAR12 commands through AgoCommandLineProcessor on jars and
 * EARs built in a temporary folder, and checks the exit status and the printed messages. The run
 * helper captures both System.out and System.err for the length of one command. Expected text
 * comes from the validator's Resources catalogue, so the tests compare against the same strings
 * the validator prints. A last test checks that RemotePreferences still returns settings after a
 * call to an unreachable address.
 */
package com.syrorio.des.impl.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.impl.ejbintrospect.EjbTestJars;
import com.syrorio.des.impl.ejbvalidator.Resources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The commands ValidateEJB11 and ValidateEAR12, run through the command tool on jars and EARs
 * built here, report the beans and the rules they break.
 */
public class ValidatorCommandsTest
{
	/**
	 * A fresh folder per test; tmp.newFolder() gives each jar or EAR set its own directory.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The create signature of a valid home, shared by the good jars and EARs.
	 */
	private static final String CREATE = "Hello create() throws javax.ejb.CreateException, java.rmi.RemoteException";

	/** Runs a command: its status, a newline, and what it printed. */
	private static String run(String[] cmd) throws Exception
	{
		// The old streams are saved so the finally block can restore them even when the command
		// throws; otherwise later tests would print into this buffer.
		PrintStream oldOut = System.out;
		PrintStream oldErr = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush is on, so all printed text is in the buffer before it is read.
		PrintStream ps = new PrintStream(out, true);
		System.setOut(ps);
		System.setErr(ps);
		int status;
		try {
			status = AgoCommandLineProcessor.processCommandStandAloneWithStatus(cmd);
		} finally {
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
		// The status comes first, so a caller checks startsWith("0\n") for success and searches
		// the rest for messages.
		return status + "\n" + out.toString();
	}

	/**
	 * Gets the message text for a rule id from the validator's catalogue, the same text the
	 * validator prints when the rule fails.
	 */
	private static String rule(int id)
	{
		return Resources.getIC().getString(id);
	}

	@Test
	public void validateEjbJar() throws Exception
	{
		File good = EjbTestJars.ejbJar(tmp.newFolder(), "good.jar", "hello", "Hello", CREATE,
			"String greet(String name)", "Required");
		String out = run(new String[] { "ValidateEJB11", good.getPath() });
		assertTrue(out, out.startsWith("0\n"));
		// Message 71 built for Hello must appear for the good jar and, checked below, must not
		// appear for the bad one.
		assertTrue(out, out.indexOf(Resources.getIC().buildMessage(71, "Hello", null)) >= 0);

		// Each defect matches one assertion below: create returns Object (illegal return type),
		// run takes a Thread (not RMI compliant), and "Sometimes" is no transaction attribute.
		File bad = EjbTestJars.ejbJar(tmp.newFolder(), "bad.jar", "hello", "Hello",
			"Object create() throws javax.ejb.CreateException, java.rmi.RemoteException",
			"String run(Thread t)", "Sometimes");
		out = run(new String[] { "ValidateEJB11", bad.getPath(), "-n", "all" });
		assertTrue(out, out.indexOf(Resources.getIC().buildMessage(71, "Hello", null)) < 0);
		assertTrue(out, out.indexOf(rule(Resources.ERROR_DD_TX_ATTR_INVALID)) >= 0);
		assertTrue(out, out.indexOf(rule(Resources.ERROR_METHOD_ILLEGAL_RET_TYPE)) >= 0);
		assertTrue(out, out.indexOf(rule(Resources.ERROR_METHOD_NOT_RMI_COMPLIANT)) >= 0);
	}

	@Test
	public void validateEar() throws Exception
	{
		File dir = tmp.newFolder();
		File hello = EjbTestJars.ejbJar(dir, "hello.jar", "hello", "Hello", CREATE,
			"String greet(String name)", "Required");
		File good = ear(new File(dir, "good.ear"), "hello.jar", Files.readAllBytes(hello.toPath()));
		// A status of 0 and no "Catastrophic" label means the single valid module passes.
		String out = run(new String[] { "ValidateEAR12", good.getPath(), "-c", "all" });
		assertTrue(out, out.startsWith("0\n"));
		assertTrue(out, out.indexOf("Catastrophic") < 0);

		// a module whose env-entry value is not of its type, and whose ejb-ref links to a bean that
		// no module of the EAR has: each error under its own label
		String xml = EjbTestJars.sessionXml("hello", "Hello", "Required").replace("java.lang.String", "java.lang.Integer").replace("</env-entry>\n",
			"</env-entry>\n      <ejb-ref><ejb-ref-name>ejb/Other</ejb-ref-name><ejb-ref-type>Session</ejb-ref-type>"
			+ "<home>hello.HelloHome</home><remote>hello.Hello</remote><ejb-link>Missing</ejb-link></ejb-ref>\n");
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		entries.put("META-INF/ejb-jar.xml", xml.getBytes(StandardCharsets.UTF_8));
		// The null leaves out compiled classes; the descriptor alone carries both errors.
		File linked = EjbTestJars.jar(new File(dir, "linked.jar"), null, entries);
		File bad = ear(new File(dir, "bad.ear"), "linked.jar", Files.readAllBytes(linked.toPath()));
		out = run(new String[] { "ValidateEAR12", bad.getPath(), "-c", "all" });
		// Message 387 is built with the unresolved link name Missing.
		assertTrue(out, out.indexOf(Resources.getIC().buildMessage(387, "Missing", null)) >= 0);
		// The catastrophic line joins the label, rule 382 and rule 385 with colons, so a change in
		// that format breaks this check.
		assertTrue(out, out.indexOf("Catastrophic: " + rule(382) + ":" + rule(385)) >= 0);
	}

	@Test
	public void ejbRefsLinkingToTheSameBeanAreValid() throws Exception
	{
		// Two refs that differ only in their names, ejb/A and ejb/B, both link to the one bean
		// Hello in the same module.
		String ref = "<ejb-ref><ejb-ref-name>ejb/A</ejb-ref-name><ejb-ref-type>Session</ejb-ref-type>"
			+ "<home>hello.HelloHome</home><remote>hello.Hello</remote><ejb-link>Hello</ejb-link></ejb-ref>\n";
		String xml = EjbTestJars.sessionXml("hello", "Hello", "Required").replace("</env-entry>\n", "</env-entry>\n" + ref + ref.replace("/A", "/B"));
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		entries.put("META-INF/ejb-jar.xml", xml.getBytes(StandardCharsets.UTF_8));
		File dir = tmp.newFolder();
		File ear = ear(new File(dir, "refs.ear"), "refs.jar", Files.readAllBytes(EjbTestJars.jar(new File(dir, "refs.jar"), null, entries).toPath()));
		String out = run(new String[] { "ValidateEAR12", ear.getPath(), "-c", "all" });
		// Linking twice to the same bean must not be reported as a catastrophic error.
		assertTrue(out, out.indexOf("Catastrophic") < 0);
	}

	@Test
	public void remoteSettingsAreLoadedAfterACallThatFailed() throws Exception
	{
		// Port 1 on the loopback address is not expected to answer, so this call fails; its result
		// is ignored.
		RemotePreferences.getRemoteAccessSettings(new URL("http://127.0.0.1:1/db/"));
		// A later call must still return settings and not stay broken by the failed one.
		assertNotNull(RemotePreferences.getRemoteAccessSettings(null));
	}

	/**
	 * Wraps one module jar in an EAR: an application.xml naming the module as an ejb module, and
	 * the jar stored under that same name so the name in the XML finds the entry.
	 */
	private static File ear(File ear, String module, byte[] moduleJar) throws Exception
	{
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		entries.put("META-INF/application.xml", ("<?xml version=\"1.0\"?>\n<application>\n"
			+ "  <display-name>app</display-name>\n  <module><ejb>" + module + "</ejb></module>\n"
			+ "</application>\n").getBytes(StandardCharsets.UTF_8));
		entries.put(module, moduleJar);
		return EjbTestJars.jar(ear, null, entries);
	}
}
