/*
 * Client proxy for a running server's transaction service settings and counters. The first getter
 * fetches the whole property set with an HTTP request for getJTSProperties, built relative to the
 * metadata URL, and caches it in m_props. Later getters read that cache until readProperties or a
 * setter reloads it, so statistics are only as fresh as the last load. Each setter posts one
 * name=value pair in Properties text form to setJTSProperties and then reloads. Values arrive as
 * strings and are parsed on every read, with missing keys giving 0 or false.
 */
package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgoUpload;
import com.syrorio.rts.adminapi.AgiAdmJTS;
import com.syrorio.shr.http.UrlStrings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

/**
 * Representation of the transaction service for a running server.
 */

public class PvAdmJTS implements AgiAdmJTS
{
	/** The metadata URL for this JTS. */
	private URL   m_url;
	/** Resource Manager, used for NLS of exception messages. */
	private AgoRsrcMgr    m_IC;
	/** Server properties, loaded via readProperties(). */
	private Properties    m_props;
 

	/** Creates the transaction service representation for the given URL. */
	PvAdmJTS(URL url)
	{
		// Only stores state. No server request happens until the first getter or readProperties
		// call.
		m_url = url;
		m_IC = PvrAdmResources.getIC();
	}

	/* -------------------------------------------------------
	 * AgiAdmJTS interface.
	 * ------------------------------------------------------- */
	/** {@inheritDoc} */
	public String getServiceID() throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		// Loads the cache lazily, so the first getter on a new instance makes a network round
		// trip.
		ensureProperties();
		return (String)m_props.get("ServiceID");
	}

	/** {@inheritDoc} */
	public int getRecoveryWorkerThreads() throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		ensureProperties();
		return convertToInt(m_props.get("RecoveryWorkerThreads"));
	}
	/** {@inheritDoc} */
	public void setRecoveryWorkerThreads(int nthread) throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		// The integer is sent as its decimal text, the same form the getter parses back.
		changeProperty("RecoveryWorkerThreads", nthread+"");
	}

	/** {@inheritDoc} */
	public int getLogFileMaxSize() throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		ensureProperties();
		return convertToInt(m_props.get("LogFileMaxSize"));
	}
	/** {@inheritDoc} */
	public void setLogFileMaxSize(int maxsize) throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		changeProperty("LogFileMaxSize", new Integer(maxsize).toString());
	}

	/** {@inheritDoc} */
	public int getRecoveryResourceRetryMinutes() throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		ensureProperties();
		return convertToInt(m_props.get("RecoveryResourceRetryMinutes"));
	}

	/** {@inheritDoc} */
	public void setRecoveryResourceRetryMinutes(int minutes) throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		changeProperty("RecoveryResourceRetryMinutes", minutes+"");
	}

	/** {@inheritDoc} */
	public boolean getLogFilePreAlloc() throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		ensureProperties();
		return convertToBool(m_props.get("LogFilePreAlloc"));
	}

	/** {@inheritDoc} */
	public void setLogFilePreAlloc(boolean prealloc) throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		changeProperty("LogFilePreAlloc", prealloc+"");
	}

	/** {@inheritDoc} */
	public int getTransactionTimeout() throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		ensureProperties();
		Object configuredTimeout = m_props.get("TransactionTimeout");
		return convertToInt(configuredTimeout);
	}
	
	/** {@inheritDoc} */
	public void setTransactionTimeout(int seconds) throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		changeProperty("TransactionTimeout", seconds+"");
	}

	/** {@inheritDoc} */
	public String getLogType() throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		ensureProperties();
		return (String)m_props.get("LogType");
	}

	/** {@inheritDoc} */
	public void setLogType(String mechanism) throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		changeProperty("LogType", mechanism+"");
	}

	/** {@inheritDoc} */
	public String getLogDirectory() throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		ensureProperties();
		return (String)m_props.get("LogDirectory");
	}

	/** {@inheritDoc} */
	public void setLogDirectory(String dir) throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		changeProperty("LogDirectory", dir+"");
	}

	/** {@inheritDoc} */
	public long getStatTransactionsTotal() throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		ensureProperties();
		return convertToLong(m_props.get("TransactionsTotal"));
	}

	/** {@inheritDoc} */
	public long getStatTransactionsCompleted() throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		ensureProperties();
		// Completed is the sum of commits and rollbacks from the same cached snapshot. For
		// example, 40 commits plus 3 rollbacks gives 43. Timed-out transactions are not added
		// separately.
		return getStatTransactionsCommit()+getStatTransactionsRollback();
	}

	/** {@inheritDoc} */
	public long getStatTransactionsCommit() throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		ensureProperties();
		return convertToLong(m_props.get("TransactionsCommit"));
	}

	/** {@inheritDoc} */
	public long getStatTransactionsRollback() throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		ensureProperties();
		return convertToLong(m_props.get("TransactionsRollback"));
	}

	/** {@inheritDoc} */
	public long getStatTransactionsTimedOut() throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		ensureProperties();
		return convertToLong(m_props.get("TransactionsTimedOut"));
	}

	/** {@inheritDoc} */
	public long getStatForeignTransactionsTotal() throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		ensureProperties();
		return convertToLong(m_props.get("ForeignTransactionsTotal"));
	}

	/** {@inheritDoc} */
	public long getStatForeignTransactionsActive() throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		ensureProperties();
		return convertToLong(m_props.get("ForeignTransactionsActive"));
	}

	/* -------------------------------------------------------
	 * public methods.
	 * ------------------------------------------------------- */
	/**
	 * Refresh local cache of transaction service properties from
	 * the running JTS instance.
	 */
	public void readProperties() throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		// m_props is replaced only after loadProperties returns. A failed load throws through
		// handleException and leaves the previous snapshot in place.
		Properties props = loadProperties();
		m_props = props;
	}

	/* -------------------------------------------------------
	 * Private methods.
	 * ------------------------------------------------------- */
	private void changeProperty(String name, String value) throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		try
		{
			String requestString = UrlStrings.buildActionRequest("SilverStream/Administration", "setJTSProperties");
			URL postURL = AGC.buildRelativeUrl(m_url, requestString);
			Properties props = new Properties();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// A null value is sent as an empty string, because Properties cannot hold null values.
			if (value == null)
				value = "";
			props.setProperty(name, value);
			// save writes the pair in escaped key=value form after header comment lines. The byte
			// array's length is passed as the exact content length of the post.
			props.save(bos, "");

			byte []data = bos.toByteArray();
			AgoUpload.post(postURL,  new ByteArrayInputStream(data), "text/plain", data.length);
		}
		catch (Exception ex)
		{
			// Passes true so that a login the user cancelled surfaces as a security exception
			// rather than an unrecoverable one.
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_JTS_SET_PROPERTIES, true);
		}
		finally
		{
			// The finally block reloads the cache whether or not the post succeeded. It swallows
			// reload errors so they cannot replace the post's own exception, and if the reload
			// fails the old snapshot stays cached.
			try { readProperties(); } catch (Exception ex) {}
		}
	}

	private void ensureProperties() throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		// The cache has no expiry. Once loaded, it stays until readProperties or a setter replaces
		// it.
		if (m_props == null)
		{
			m_props = loadProperties();
		}
	}

	private Properties loadProperties() throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		InputStream in = null;
		try
		{
			String requestString = UrlStrings.buildActionRequest("SilverStream/Administration", "getJTSProperties");
			URL getURL = AGC.buildRelativeUrl(m_url, requestString);
			URLConnection uc = getURL.openConnection();
			uc.connect();
			in = uc.getInputStream();
			// The server response is checked for an error before parsing, so an error body is
			// never loaded as properties.
			AgoURLHelper.checkForServerError(getURL, uc, in, null, 26);
			Properties props = new Properties();
			props.load(in);
			in.close();
			return props;
		}
		catch (Exception ex)
		{
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_JTS_GET_PROPERTIES);
			return null;	// unreachable, for javac only
		}
		finally
		{
			if (in != null)
				try { in.close(); } catch (Exception ex) { }
		}
	}

	/**
	 * A missing value gives 0. Text such as "abc", or a non-String value, goes through
	 * handleException, which always throws, so the throw after it is never reached but keeps javac
	 * satisfied.
	 */
	private int convertToInt(Object o) throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		try
		{
			if (o == null)
				return 0;
			return Integer.parseInt((String)o);
		}
		catch (Exception ex)
		{
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_JTS_GET_PROPERTIES);
			throw new AgoUnrecoverableSystemException(ex, m_IC, PvrAdmResources.ERROR_JTS_GET_PROPERTIES);
		}
	}
	/**
	 * Same conversion as convertToInt but for long counters. A missing key gives 0, and bad text
	 * is reported as a property-read error.
	 */
	private long convertToLong(Object o) throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		try
		{
			if (o == null)
				return 0;
			return Long.parseLong((String)o);
		}
		catch (Exception ex)
		{
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_JTS_GET_PROPERTIES);
			throw new AgoUnrecoverableSystemException(ex, m_IC, PvrAdmResources.ERROR_JTS_GET_PROPERTIES);
		}
	}
	/**
	 * A missing value gives false, and any string other than "true" in any letter case also gives
	 * false, so "yes" reads as false. Only a non-String value reaches the catch.
	 */
	private boolean convertToBool(Object o) throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		try
		{
			if (o == null)
				return false;
			return new Boolean((String)o).booleanValue();
		}
		catch (Exception ex)
		{
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_JTS_GET_PROPERTIES);
			throw new AgoUnrecoverableSystemException(ex, m_IC, PvrAdmResources.ERROR_JTS_GET_PROPERTIES);
		}
	}

}
