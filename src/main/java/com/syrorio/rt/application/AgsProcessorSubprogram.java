package com.syrorio.rt.application;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgoException;

import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Runs a command processor (AgiProcessor) as a subprogram with a window: the command's
 * arguments are taken as on the command line (the -U and -P login included), and everything
 * the command reports, and prints, is shown in the window, followed by its exit status. The
 * subprogram ends when the window is closed.
 */
class AgsProcessorSubprogram extends AgsSubprogram implements AgiMessageDisplay
{
	private final AgiProcessor m_processor;
	private String[] m_args = new String[0];
	private TextArea m_text;
	/**
	 * Volatile because the worker thread writes it and other threads read it; it stays -1 until
	 * runCommand ends.
	 */
	private volatile int m_status = -1;
	/**
	 * System.out is process-wide. This lock lets only one command redirect it at a time, so output
	 * never lands in another command's window.
	 */
	private static final Object s_outLock = new Object();

	AgsProcessorSubprogram(AgiProcessor processor)
	{
		m_processor = processor;
	}

	public void processArguments(String[] args)
	{
		m_args = args == null ? new String[0] : args;
	}

	public String getTitle()
	{
		return m_processor.getCommandDescription();
	}

	public void startSubprogram() throws Exception
	{
		Frame frame = new Frame();
		m_text = new TextArea(24, 100);
		m_text.setEditable(false);
		m_text.setFont(new Font("Monospaced", Font.PLAIN, 12));
		frame.add(m_text);
		frame.pack();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
				quit();
			}
		});
		showSubprogramFrame(frame);
		// The display is set before the worker starts, so the command's reports go to the window.
		setMessageDisplay(this);

		Thread worker = new Thread("command") {
			public void run()
			{
				runCommand();
			}
		};
		worker.start();
	}

	/** The exit status of the command, -1 while it runs. */
	int getStatus()
	{
		return m_status;
	}

	private void runCommand()
	{
		synchronized (s_outLock) {
		PrintStream oldOut = System.out;
		PrintStream toWindow = new PrintStream(new OutputStream() {
			public void write(int b)
			{
				// Each byte becomes one char, so bytes above 127 show as Latin-1 characters.
				append(String.valueOf((char) b));
			}

			public void write(byte[] b, int off, int len)
			{
				// The bytes are decoded with the platform's default charset.
				append(new String(b, off, len));
			}
		}, true);
		System.setOut(toWindow);
		int status;
		try {
			Runner runner = new Runner();
			AgRuntime.init(null, m_args, runner, false);
			m_processor.init(false, this);
			status = runner.run(m_processor, m_args);
		} catch (Exception ex) {
			displayError(ex);
			// A failure to set up or run the command gives status 1.
			status = 1;
		} finally {
			// The old System.out is restored even when the command fails.
			System.setOut(oldOut);
		}
		m_status = status;
		// The status ends the output, e.g. "[0]".
		append("\n[" + status + "]\n");
		}
	}

	/** Parses the arguments and logs in the way the command line does. */
	private static class Runner extends AgoCommandLineProcessor
	{
		int run(AgiProcessor p, String[] args) throws Exception
		{
			return processCommand(p, args);
		}
	}

	private void append(String s)
	{
		// Output before startSubprogram has made the text area is dropped.
		if (m_text != null)
			m_text.append(s);
	}

	private void line(Throwable e, String message)
	{
		if (message != null)
			append(message + "\n");
		if (e != null)
			append(AgoException.getExceptionMessage(e) + "\n");
	}

	public void displayMessage(String message)			{ line(null, message); }
	public void displayError(Throwable e, String message)	{ line(e, message); }
	public void displayError(Throwable e)				{ line(e, null); }
	public void displayError(String message)			{ line(null, message); }
	public void displayWarning(Throwable e, String message)	{ line(e, message); }
	public void displayWarning(Throwable e)				{ line(e, null); }
	public void displayWarning(String message)			{ line(null, message); }
	public void displayStatus(String message)			{ line(null, message); }
}
