package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgiParentedException;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;

import java.util.Locale;

/**
 *  A <code>AmbryException</code> is an Exception that can store
 *  another <code>Throwable</code> as its parent.
 *
 *  <p>This is so a higher level exception can wrap lower level
 *  exceptions so the original exception is not lost in a series of
 *  <i>caught</i>, <i>wrapped</i>, and <i>thrown</i> exceptions.
 *
 *  <p><code>AmbryException</code> overrides <code>toString</code> so
 *  that the chain of stored parent exceptions is included.
 *
 */

public class AmbryException extends AgoException
{

/**
 *  Create a <code>AmbryException</code> with the given detail
 *  message.
 *
 *  @param  reason Detailed 'printable' message.
 */
	public AmbryException(String reason)
	{
		super(reason);
	}


/**
 *  Create a <code>AmbryException</code> without a message.
 */
	public AmbryException()
	{
		super();
	}


/**
 *  Create a <code>AmbryException</code> with the given detail
 *  message and store the given <code>Throwable</code> as the
 *  original exception.
 *
 *  @param  parent   The <code>Throwable</code> to store.
 *  @param  message  Detailed 'printable' message.
 */
	public AmbryException(Throwable parent, String message)
	{
		super(parent, message);
	}


/**
 *  Create a <code>AmbryException</code> and set the message
 *  using a message ID.
 *
 *  @param  rsrcMgr  The AML <code>ResourceMgr</code> to load the
 *                   message from.
 *  @param  msgid    The ID of the message in the message resource file.
 */
	public AmbryException(AgoRsrcMgr rsrcMgr, int msgid)
	{
		// Passes a null parent and null insert strings, so the message comes from the resource
		// alone and no chain is recorded.
		this(null, rsrcMgr, msgid, null, null);
	}


/**
 *  Create a <code>AmbryException</code> and set the message and
 *  original exception using a message ID.
 *
 *  @param  e                The <code>Throwable</code> to store.
 *  @param  rsrcMgr          The AML <code>ResourceMgr</code> to
 *                           load the message from.
 *  @param  msgid            The ID of the message in the message
 *                           resource file.
 *  @param  insertString1    An optional string to insert into the
 *                           loaded message.
 *  @param  insertString2    An optional string to insert into the
 *                           loaded message.
 */
	public AmbryException(Throwable e,
						  AgoRsrcMgr rsrcMgr,
						  int msgid,
						  String insertString1,
						  String insertString2)
	{
		super(e, rsrcMgr, msgid, insertString1, insertString2);
	}


/**
 *   Gets information about this exception including the name of the
 *   the exception class and its message. See also
 *   <i>Throwable.toString()</i>.
 */
 	public String toString()
 	{
		// The chain is walked through AgiParentedException links only; a plain Throwable ends the
		// walk after its own toString, so its cause is not followed.
		AgoEditBuffer s = new AgoEditBuffer();
		s.append(getClass().getName());
		String msg = getMessage();
		// The colon is written only when there is a message, so a message-less exception prints
		// just its class name.
		if (msg != null)
		{
			s.append(":");
			s.append(msg);
		}
		Throwable parent = m_parent;
		while (parent != null)
		{
			// Each parent goes on its own line, prefixed by a colon, giving
			// "Outer:msg:\nInner:msg" for a two-level chain.
			s.append(":\n");
			s.append(parent.toString());
			if (parent instanceof AgiParentedException)
                parent = ((AgiParentedException) parent).getExceptionParent();
            else
                parent = null;
		}

		return s.toString();
 	}


/**
 *   Gets information about this exception including the name of the
 *   the exception class and it's message. See also
 *   <i>Throwable.toString()</i>.
 *
 *   @param  locale  The locale for the message.
 */
 	public String toString(Locale locale)
 	{
		AgoEditBuffer s = new AgoEditBuffer();
		s.append(getClass().getName());
		// Unlike toString(), the colon here is written even when the localized message is null.
		s.append(":");
		String msg = getMessage(locale);
		if (msg != null)
			s.append(msg);

		Throwable parent = m_parent;
		while (parent != null)
		{
			s.append(":\n");
			// Parented links are rebuilt from class name and localized message rather than their
			// own toString, so the whole chain uses the requested locale.
			if (parent instanceof AgiParentedException)
			{
				AgiParentedException agiParent = (AgiParentedException) parent;
				s.append(agiParent.getClass().getName());
				msg = agiParent.getMessage(locale);
				if (msg != null)
				{
					s.append(":");
					s.append(msg);
				}
				parent = agiParent.getExceptionParent();
			}
			else
			{
				// A non-parented Throwable has no localized form, so its default toString is used
				// and the walk stops.
				s.append(parent.toString());
				parent = null;
			}
		}

		return s.toString();
 	}
}
