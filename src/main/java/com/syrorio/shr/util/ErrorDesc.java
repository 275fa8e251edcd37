package com.syrorio.shr.util;

/**
 * One error found by a tool (a validator, an introspector, a compiler run): its level, its
 * message, the exception behind it if any, where the rule it breaks stands in a specification
 * (the specification's name and its paragraph numbers, outermost first), and what offends (a
 * path of names: jar, bean, class, method ...).
 * Levels are bit values: 8 catastrophic, 4 fatal, 2 non-fatal, 1 warning.
 */
public class ErrorDesc
{
	/**
	 * The levels are bit values, but only single levels have names; a combination such as 6 prints
	 * as "Level 6".
	 */
	private static final int WARNING = 1;
	private static final int NON_FATAL = 2;
	private static final int FATAL = 4;
	private static final int CATASTROPHIC = 8;

	private int m_level;
	private String m_message;
	private Exception m_exception;
	private String m_specDesc;
	private String[] m_specPars;
	private String[] m_offender;

	public ErrorDesc(int level, String message, String[] offender)
	{
		this(level, message, null, null, null, offender);
	}

	public ErrorDesc(int level, String message, Exception ex, String specDesc, String[] specPars,
					 String[] offender)
	{
		m_level = level;
		m_message = message;
		m_exception = ex;
		m_specDesc = specDesc;
		m_specPars = specPars;
		// a copy: callers fill one array for error after error
		m_offender = (offender == null) ? null : offender.clone();
	}

	public int getLevel()
	{
		return m_level;
	}

	public String getMessage()
	{
		return m_message;
	}

	/**
	 * This is the copy the error keeps, so changing it changes this error.
	 */
	public String[] getOffender()
	{
		return m_offender;
	}

	/** The paragraph numbers joined with dots ("16.3.2"), or null. */
	private String getSpecParagraph()
	{
		// With no paragraphs the summary leaves out the specification, even when a name is set.
		if (m_specPars == null || m_specPars.length == 0)
			return null;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < m_specPars.length; i++)
		{
			if (i > 0)
				buf.append('.');
			buf.append(m_specPars[i]);
		}
		return buf.toString();
	}

	private static String getLevelName(int level)
	{
		switch (level)
		{
			case CATASTROPHIC:
				return "Catastrophic";
			case FATAL:
				return "Fatal";
			case NON_FATAL:
				// A non-fatal error is shown as "Error".
				return "Error";
			case WARNING:
				return "Warning";
			default:
				return "Level " + level;
		}
	}

	/**
	 * One line: the level, the offender parts each followed by ':', the message, and the rule's
	 * place in the specification, e.g. "Error: a.jar:Hello:create:message (EJB 1.1 6.8)".
	 */
	public String getSummaryString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append(getLevelName(m_level));
		buf.append(": ");
		if (m_offender != null)
		{
			for (int i = 0; i < m_offender.length; i++)
			{
				buf.append(m_offender[i]);
				buf.append(':');
			}
		}
		buf.append(m_message);
		String par = getSpecParagraph();
		if (par != null)
		{
			buf.append(" (");
			if (m_specDesc != null)
			{
				buf.append(m_specDesc);
				buf.append(' ');
			}
			buf.append(par);
			buf.append(')');
		}
		return buf.toString();
	}

	public String toString()
	{
		return getSummaryString();
	}
}
