/*
 * Tests for the command tool's entry point, its switch parsing and its batch command. Before each
 * test, setUp points the preferences file into a new temporary directory and redirects System.out
 * into a buffer. Tests can then check both the settings that Prefs commands write and the messages
 * the tool prints. tearDown restores System.out and clears the property. The Recorder processor
 * captures the parsed arguments, so processCommand can be checked without running a real command.
 */
package com.syrorio.des.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The start of the command tool (usage, unknown command, Execute) and the rules it rests on:
 * switch parsing and type conversion in processCommand, and the batch rules.
 */
public class AgoCommandLineProcessorTest
{
	private PrintStream m_oldOut;
	private ByteArrayOutputStream m_out;
	private File m_dir;

	@Before
	public void setUp() throws Exception
	{
		// createTempFile reserves a unique name, and deleting the file then making a directory
		// with that name gives a fresh, empty directory.
		m_dir = File.createTempFile("agcmdtest", "");
		m_dir.delete();
		m_dir.mkdirs();
		// Each test writes its settings to its own file, so the Prefs values in one test cannot
		// leak into another. executeWithoutFileIsUsageError relies on this when it checks that no
		// file was created.
		System.setProperty("Preferences.File", new File(m_dir, "Preferences.meta").getPath());
		Preferences.reset();
		m_oldOut = System.out;
		m_out = new ByteArrayOutputStream();
		// Autoflush is on, so everything printed is already in m_out when a test reads it.
		System.setOut(new PrintStream(m_out, true));
	}

	@After
	public void tearDown()
	{
		System.setOut(m_oldOut);
		System.clearProperty("Preferences.File");
		Preferences.reset();
	}

	private int run(String[] args) throws Exception
	{
		return new AgoCommandLineProcessor().go(null, args);
	}

	@Test
	public void usageListsCommandsAndExits999() throws Exception
	{
		// 999 is the usage exit status, and an empty argument list gives the same status.
		assertEquals(999, run(new String[] { "-?" }));
		String out = m_out.toString();
		assertTrue(out, out.contains("  Prefs"));
		assertTrue(out, out.contains("Resources#135"));	// Prefs's description (no resource file)
		assertEquals(999, run(new String[0]));
	}

	@Test
	public void unknownCommandIsReportedWithUsage() throws Exception
	{
		assertEquals(999, run(new String[] { "Frobnicate" }));
		String out = m_out.toString();
		assertTrue(out, out.contains("PvrCmdResources#2: Frobnicate"));
		assertTrue(out, out.contains("  Prefs"));
	}

	@Test
	public void commandIsFoundAfterLeadingSwitch() throws Exception
	{
		// The leading -G is skipped when looking for the command word. The exit status is 0, and
		// the COMPILER setting is stored as javac.
		assertEquals(0, run(new String[] { "-G", "Prefs", "-c", "javac" }));
		assertEquals("javac", Preferences.getPreferences("COMPILER").getStringValue("COMPILER"));
	}

	/** A processor that records the arguments processCommand hands it. */
	static class Recorder extends AgoProcessor
	{
		/**
		 * The arguments from the last go call, which find searches.
		 */
		AgoArgument[] m_got;

		public AgoArgument[] getArguments()
		{
			// Declares an integer switch n, a file switch f, a flag x, a string switch o whose
			// value may be left out, and positional argument 0 as a server URL.
			return new AgoArgument[] {
				new AgoArgument("n", AgoArgument.TYPE_INTEGER),
				new AgoArgument("f", AgoArgument.TYPE_FILE),
				new AgoArgument("x"),
				new AgoArgument("o", AgoArgument.TYPE_STRING, true),
				new AgoArgument(0, AgoArgument.TYPE_SERVER),
			};
		}

		public int go(AgoArgument[] args)
		{
			m_got = args;
			return 7;
		}

		public void printUsage(PrintStream out)
		{
		}

		public String getCommandDescription()
		{
			return null;
		}

		/**
		 * A null switch name matches a positional argument by its index. Any other name matches by
		 * switch name only, and the index is ignored.
		 */
		AgoArgument find(String sw, int index)
		{
			for (int i = 0; i < m_got.length; i++)
				if (sw == null ? (m_got[i].sw == null && m_got[i].index == index) : sw.equals(m_got[i].sw))
					return m_got[i];
			return null;
		}
	}

	@Test
	public void processCommandParsesSwitchesAndConvertsTypes() throws Exception
	{
		AgoCommandLineProcessor clp = new AgoCommandLineProcessor();
		clp.m_bDispatching = true;
		Recorder p = new Recorder();
		// Tracing the call: "Rec" is the command word and myhost:80 becomes positional 0. -n 42
		// becomes Integer 42. -f/tmp/a carries its value joined to the switch. The undeclared -Z
		// does not stop the call, since go still returns 7. -o, given last with no value, is
		// present with null data.
		int rc = clp.processCommand(p, new String[] { "Rec", "myhost:80", "-n", "42", "-f/tmp/a", "-Z", "-o" });
		assertEquals(7, rc);
		assertEquals(Integer.valueOf(42), p.find("n", 0).paramData);
		assertEquals(new File("/tmp/a"), p.find("f", 0).paramData);
		assertEquals(null, p.find("x", 0));
		// -o may come without its value; the positional server argument gets "http://"
		assertTrue(p.find("o", 0) != null);
		assertEquals(null, p.find("o", 0).paramData);
		assertEquals("http://myhost:80", p.find(null, 0).paramData);

		p = new Recorder();
		// Here -x appears, so it is recorded, -o takes "val", and -n is absent, so find returns
		// null for it.
		clp.processCommand(p, new String[] { "Rec", "-x", "-o", "val" });
		assertTrue(p.find("x", 0) != null);
		assertEquals("val", p.find("o", 0).paramData);
		assertEquals(null, p.find("n", 0));
	}

	@Test(expected = NumberFormatException.class)
	public void processCommandRejectsBadInteger() throws Exception
	{
		AgoCommandLineProcessor clp = new AgoCommandLineProcessor();
		clp.m_bDispatching = true;
		// "many" cannot be converted for the integer switch n, and the NumberFormatException
		// reaches the caller.
		clp.processCommand(new Recorder(), new String[] { "Rec", "-n", "many" });
	}

	private File batch(String text) throws Exception
	{
		File f = new File(m_dir, "batch.txt");
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	@Test
	public void executeStopsAtFirstFailingLine() throws Exception
	{
		File f = batch("# compiler\n\nPrefs -c javac\nPrefs\nPrefs -d /usr/bin\n");
		assertEquals(999, run(new String[] { "Execute", f.getPath() }));
		AgMetaData comp = Preferences.getPreferences("COMPILER");
		assertEquals("javac", comp.getStringValue("COMPILER"));
		assertEquals(null, comp.getProperty("CompilerDir"));
	}

	@Test
	public void executeWithIReportsFailingLineAndGoesOn() throws Exception
	{
		File f = batch("Prefs -c javac\nPrefs\nFrobnicate\nPrefs -d \"/opt/my jdk/bin\"\n");
		// With -i, each failing line is reported with its status and command, and the run goes on
		// past both the bare Prefs and Frobnicate to the last line. The whole batch still returns
		// 0.
		assertEquals(0, run(new String[] { "Execute", "-i", f.getPath() }));
		assertTrue(m_out.toString(), m_out.toString().contains("PvrCmdResources#7: 999, Prefs"));
		// a quoted argument keeps its blank
		assertEquals("/opt/my jdk/bin", Preferences.getPreferences("COMPILER").getStringValue("CompilerDir"));
	}

	@Test
	public void executeWithoutFileIsUsageError() throws Exception
	{
		// Execute without a batch file prints usage message 3, returns 999 and writes no
		// preferences.
		assertEquals(999, run(new String[] { "Execute" }));
		assertTrue(m_out.toString().contains("PvrCmdResources#3"));
		assertFalse(new File(m_dir, "Preferences.meta").exists());
	}
}
