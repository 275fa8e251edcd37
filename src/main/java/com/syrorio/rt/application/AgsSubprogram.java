package com.syrorio.rt.application;

import com.syrorio.rt.util.AgiMessageDisplay;

import java.awt.Frame;

/**
 * A subprogram of the application: a unit of the user interface that AgaApplication starts by
 * class name. The application makes it with its no-argument constructor, hands it its
 * arguments (processArguments) and starts it (startSubprogram); it runs until it quits.
 */
public abstract class AgsSubprogram
{
	/**
	 * Stored here only; nothing in this class reads it back.
	 */
	private AgiMessageDisplay m_messageDisplay;
	private Frame m_frame;

	/**
	 * Takes the subprogram's arguments; called before startSubprogram.
	 */
	public void processArguments(String[] args)
	{
	}

	/**
	 * Starts the subprogram's work.
	 */
	public abstract void startSubprogram() throws Exception;

	/**
	 * The title of the subprogram's frame.
	 */
	public String getTitle()
	{
		// The class name is the title unless a subclass overrides getTitle.
		return getClass().getName();
	}

	/**
	 * Shows the subprogram's frame; subprograms that work without a window override it.
	 */
	protected void showSubprogramFrame(Frame frame)
	{
		// Kept so quit can dispose the frame; without a frame, quit only tells the application.
		m_frame = frame;
		// The title is set before the frame shows, so it never appears untitled.
		frame.setTitle(getTitle());
		frame.setVisible(true);
	}

	/**
	 * Sets where the subprogram's messages are shown.
	 */
	public void setMessageDisplay(AgiMessageDisplay display)
	{
		m_messageDisplay = display;
	}

	/**
	 * Ends the subprogram: its frame is closed and the application no longer counts it as
	 * running.
	 */
	public void quit()
	{
		// A subprogram that never showed a frame has nothing to dispose but must still end.
		if (m_frame != null)
			m_frame.dispose();
		AgaApplication.app().subprogramEnded(this);
	}
}
