package com.syrorio.rt.util;

import java.util.Locale;

/**
 * The base of the exception family. The message is either given as text or as a message id
 * that is looked up through an AgoRsrcMgr (with up to two arguments) when it is asked for.
 * The exception that caused this one, if any, is kept as its parent.
 */
public class AgoException extends Exception implements AgiParentedException
{
	/** The exception this one was raised for, or null. */
	public Throwable m_parent;

	/** The resource manager the message id is read from, or null for a text message. */
	protected AgoRsrcMgr m_rsrcMgr;

	/** The message id in m_rsrcMgr. */
	protected int m_msgID = -1;

	/** The arguments of the message. */
	protected String m_arg1;
	protected String m_arg2;

	public AgoException()
	{
		super();
	}

	public AgoException(String message)
	{
		super(message);
	}

	public AgoException(Throwable parent, String message)
	{
		// The parent is not passed to Exception. getCause is overridden to return m_parent, so the
		// chain is still reported.
		super(message);
		m_parent = parent;
	}

	public AgoException(AgoRsrcMgr mgr, int msgID)
	{
		this(null, mgr, msgID, null, null);
	}

	public AgoException(Throwable parent, AgoRsrcMgr mgr, int msgID)
	{
		this(parent, mgr, msgID, null, null);
	}

	public AgoException(Throwable parent, AgoRsrcMgr mgr, int msgID, String arg1, String arg2)
	{
		// No text is stored. getMessage builds the message from the id each time it is asked.
		super();
		m_parent = parent;
		m_rsrcMgr = mgr;
		m_msgID = msgID;
		m_arg1 = arg1;
		m_arg2 = arg2;
	}

	/**
	 * Returns the message: the text given, or the message built from the resource id.
	 */
	public String getMessage()
	{
		// An exception built with a message id but a null manager has no text, so this returns
		// null.
		if (m_rsrcMgr != null)
			return m_rsrcMgr.buildMessage(m_msgID, m_arg1, m_arg2);
		return super.getMessage();
	}

	/**
	 * Returns the message for a locale (the resource managers hold one language).
	 */
	public String getMessage(Locale locale)
	{
		// The locale is ignored.
		return getMessage();
	}

	/**
	 * Returns the message id, or -1 when the message was given as text.
	 */
	public int getMessageID()
	{
		// -1 holds only for the text constructors. The id constructors store whatever id is given.
		return m_msgID;
	}

	public Throwable getExceptionParent()
	{
		return m_parent;
	}

	public Throwable getCause()
	{
		return m_parent;
	}

	/**
	 * Returns the message of an exception followed by the messages of its parents, one a line.
	 */
	public static String getExceptionMessage(Throwable e)
	{
		StringBuffer sb = new StringBuffer();
		Throwable t = e;
		while (t != null)
		{
			if (sb.length() > 0)
				sb.append("\n");
			String msg = t.getMessage();
			// A null message falls back to toString(), which gives at least the class name.
			sb.append(msg != null ? msg : t.toString());
			// Only AgiParentedException parents are followed. Any other Throwable ends the walk
			// even if it has a cause. A cycle of parents would never end.
			if (t instanceof AgiParentedException)
				t = ((AgiParentedException) t).getExceptionParent();
			else
				t = null;
		}
		return sb.toString();
	}

	/**
	 * Looks through an exception and its parents for a message holding an HTML error page
	 * (as a server sends with a failed request). Returns the text of the page (tags removed)
	 * and the first link in it (or null), or null when there is no such message.
	 */
	public static String[] getServerErrorHtmlParsed(Throwable e)
	{
		for (Throwable t = e; t != null; )
		{
			// For an AgoHTTPStatusException, its HTML takes precedence over the message.
			String msg = (t instanceof AgoHTTPStatusException && ((AgoHTTPStatusException) t).getHTML() != null)
						 ? ((AgoHTTPStatusException) t).getHTML() : t.getMessage();
			if (msg != null && msg.toLowerCase().indexOf("<html") >= 0)
			{
				// Text before "<html" is dropped.
				String html = msg.substring(msg.toLowerCase().indexOf("<html"));
				String href = null;
				// The link value may be quoted or bare. It ends at a quote, a space or '>'.
				java.util.regex.Matcher m = java.util.regex.Pattern
					.compile("href\\s*=\\s*[\"']?([^\"'\\s>]+)", java.util.regex.Pattern.CASE_INSENSITIVE)
					.matcher(html);
				if (m.find())
					href = m.group(1);
				// Script and style blocks go first, with their content, so their code never shows
				// in the text. Then tags are removed and whitespace runs collapse. "<html><p>Not
				// found</p></html>" gives "Not found".
				String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", " ")
								  .replaceAll("<[^>]*>", " ")
								  .replaceAll("\\s+", " ").trim();
				return new String[] { text, href };
			}
			if (t instanceof AgiParentedException)
				t = ((AgiParentedException) t).getExceptionParent();
			else
				t = null;
		}
		return null;
	}

	/**
	 * Throws e again when it is an AgoException, else an AgoException with the given message
	 * that has e as its parent.
	 */
	public static void rethrow(Throwable e, String message) throws AgoException
	{
		// An AgoException, subclasses included, is thrown as it is and the message is ignored.
		if (e instanceof AgoException)
			throw (AgoException) e;
		throw new AgoException(e, message);
	}

	public static void rethrow(Throwable e, AgoRsrcMgr mgr, int msgID) throws AgoException
	{
		rethrow(e, mgr, msgID, null, null);
	}

	/**
	 * Throws e again when it is an AgoException, else an AgoException with the message of
	 * the given id that has e as its parent.
	 */
	public static void rethrow(Throwable e, AgoRsrcMgr mgr, int msgID, String arg1, String arg2)
		throws AgoException
	{
		if (e instanceof AgoException)
			throw (AgoException) e;
		throw new AgoException(e, mgr, msgID, arg1, arg2);
	}

	/**
	 * Copies the message (its resource id and arguments) and the parent of this exception into
	 * dest, an exception thrown in its place.
	 */
	public void copyTo(AgoException dest)
	{
		// Only a non-null parent and a resource message are copied. A text message stays as dest
		// already has it.
		if (m_parent != null)
			dest.m_parent = m_parent;
		if (m_rsrcMgr != null)
		{
			dest.m_rsrcMgr = m_rsrcMgr;
			dest.m_msgID = m_msgID;
			dest.m_arg1 = m_arg1;
			dest.m_arg2 = m_arg2;
		}
	}

	/**
	 * Copies the message and the parent of this exception into dest, as copyTo(AgoException).
	 */
	public void copyTo(AgoApplicationException dest)
	{
		if (m_parent != null)
			dest.m_parent = m_parent;
		if (m_rsrcMgr != null)
		{
			dest.m_rsrcMgr = m_rsrcMgr;
			dest.m_msgID = m_msgID;
			dest.m_arg1 = m_arg1;
			dest.m_arg2 = m_arg2;
		}
	}
}
