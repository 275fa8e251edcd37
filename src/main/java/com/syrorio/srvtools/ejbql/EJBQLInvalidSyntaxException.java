package com.syrorio.srvtools.ejbql;

//
// An exception which the Container can use as an indication that the EJBQL statement
// was unparsable
//

public class EJBQLInvalidSyntaxException extends Exception
{
	private Exception m_rootCause;
	private String	  m_msg;

	public EJBQLInvalidSyntaxException( String msg )
	{
		// When there is no root cause, getMessage returns the message unchanged.
		this( msg, null );
	}
	
	public EJBQLInvalidSyntaxException( Exception e )
	{
		// Uses the cause's own message as the outer message, so the cause text shows twice in
		// getMessage.
		this( e.getMessage(), e );
	}

	public EJBQLInvalidSyntaxException( String msg, Exception e )
	{
		m_msg = msg;
		m_rootCause = e;
	}

	/**
	 * This overrides getMessage because the message is kept in a private field instead of being
	 * handed to Exception, so the base class message stays null.
	 */
	public String getMessage()
	{
		if( m_rootCause != null )
		{
			return( m_msg + "\nParser returns: " + m_rootCause.getMessage() );
		}
		else
		{
			return( m_msg );
		}
	}

	public Exception getRootCause()
	{
		return( m_rootCause );
	}
}
