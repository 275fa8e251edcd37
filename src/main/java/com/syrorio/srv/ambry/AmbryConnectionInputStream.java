package com.syrorio.srv.ambry;

import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.sql.AgConnection;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The content of a resource as it is read from the database: the connection it is read on
 * goes back to the session's webbase when the stream is closed.
 */
public class AmbryConnectionInputStream extends FilterInputStream
{
	private AmbryWebbase m_webbase;
	private AgConnection m_dbConn;
	private AgiSession m_session;

	public AmbryConnectionInputStream(AmbryWebbase webbase, AgConnection dbConn, AgiSession session, InputStream in)
	{
		super(in);
		m_webbase = webbase;
		m_dbConn = dbConn;
		m_session = session;
	}

	public void close() throws IOException
	{
		// The connection is released even when closing the stream fails.
		try {
			super.close();
		}
		finally {
			if (null != m_dbConn)
			{
				m_webbase.releaseConnectionForSession(m_dbConn, m_session);
				// Cleared so that a second close does not release the connection again.
				m_dbConn = null;
			}
		}
	}
}
