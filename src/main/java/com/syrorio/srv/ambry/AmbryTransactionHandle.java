package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgiTransactionHandle;
import com.syrorio.srv.busobj.TableListenerSet;
import com.syrorio.srv.sql.AgConnection;

/**
 * Struct to hold all the database objects for performing an update
 * on a set of related tables and elements.
 *
 */
public class AmbryTransactionHandle implements AgiTransactionHandle
{
	/**
	 * All three handles are stored as given and may be null; nothing here checks them.
	 */
	private AgConnection			m_dbConn;
	private TableListenerSet		m_tls;
	private AmbryFTIndexRequest		m_ftRequest;

	public AmbryTransactionHandle(AgConnection dbConn,
								  TableListenerSet tls,
								  AmbryFTIndexRequest ftRequest)
	{
		m_dbConn = dbConn;
		m_tls = tls;
		m_ftRequest = ftRequest;
	}

	public AgConnection getDBConnection()
	{
		return(m_dbConn);
	}

	public TableListenerSet getTableListenerSet()
	{
		return(m_tls);
	}

	public AmbryFTIndexRequest getFTIndexRequest()
	{
		return(m_ftRequest);
	}

}
