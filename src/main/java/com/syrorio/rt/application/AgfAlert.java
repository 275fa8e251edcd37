package com.syrorio.rt.application;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Modal alerts: a question answered yes or no, and the report of an exception. Without a
 * display the alert is written to System.err, and a question is answered no.
 */
public class AgfAlert
{
	/**
	 * Asks a question.
	 *
	 * @return true when the user answers yes
	 */
	public static boolean showYesNoAlert(Window owner, String title, String msg)
	{
		if (GraphicsEnvironment.isHeadless())
		{
			System.err.println(title + ": " + msg);
			// Without a display the question counts as declined.
			return false;
		}
		// An array so the listeners can set the answer; it is read after the modal dialog returns.
		final boolean[] yes = new boolean[1];
		final Dialog d = new Dialog(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
		d.add(new TextArea(msg, 5, 50, TextArea.SCROLLBARS_VERTICAL_ONLY), BorderLayout.CENTER);
		Panel buttons = new Panel();
		Button y = new Button("Yes");
		Button n = new Button("No");
		y.addActionListener(e -> { yes[0] = true; d.dispose(); });
		n.addActionListener(e -> d.dispose());
		buttons.add(y);
		buttons.add(n);
		d.add(buttons, BorderLayout.SOUTH);
		// setVisible on a modal dialog blocks until it is disposed, so yes[0] is settled by the
		// return.
		show(d);
		return yes[0];
	}

	/**
	 * Reports an exception.
	 *
	 * @param msg the message shown above the exception, or null
	 */
	public static void showException(Frame owner, String title, String msg, Throwable ex)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		if (msg != null)
			pw.println(msg);
		if (ex != null)
			ex.printStackTrace(pw);
		pw.flush();
		if (GraphicsEnvironment.isHeadless())
		{
			System.err.println(title + ": " + sw);
			return;
		}
		final Dialog d = new Dialog(owner, title, true);
		d.add(new TextArea(sw.toString(), 15, 70), BorderLayout.CENTER);
		Button ok = new Button("OK");
		ok.addActionListener(e -> d.dispose());
		Panel buttons = new Panel();
		buttons.add(ok);
		d.add(buttons, BorderLayout.SOUTH);
		show(d);
	}

	private static void show(final Dialog d)
	{
		// Closing the window disposes it just like No, so the answer stays false.
		d.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				d.dispose();
			}
		});
		d.pack();
		// With no owner the dialog is centred on the screen.
		d.setLocationRelativeTo(d.getOwner());
		d.setVisible(true);
	}
}
