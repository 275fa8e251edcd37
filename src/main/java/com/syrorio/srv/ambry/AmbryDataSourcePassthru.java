/*
 * Wraps another AgiDataSource and runs each call with the thread's context class loader switched
 * to a given loader. The previous loader is restored in finally, even when the call throws. Update
 * requests come back wrapped in AmbryDataUpdateRequestPassthru with the same loader, so later
 * update calls switch as well. The inner source is exposed so that wrapper can unwrap it.
 */
package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgiBandDescriptor;
import com.syrorio.rt.util.AgiDataRowFactory;
import com.syrorio.rt.util.AgiDataSource;
import com.syrorio.rt.util.AgiDataUpdateRequest;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoEndOfRowsException;

import java.util.Enumeration;

public class AmbryDataSourcePassthru implements AgiDataSource
{
	/**
	 * The loader is held for the wrapper's lifetime and applied on every call.
	 */
	public AmbryDataSourcePassthru( AgiDataSource passThruSource, ClassLoader ctxLoader )
	{
		m_passThruSource = passThruSource;
		m_ctxLoader = ctxLoader;
	}
	
	/**
	 * Package-level access lets the update-request wrapper give the inner request the source it
	 * was prepared from.
	 */
	AgiDataSource getPassThruSource()
	{
		return m_passThruSource;
	}
	
	public void setDataRowFactory (AgiDataRowFactory rowFactory) 
	{
        Thread cur = Thread.currentThread();
        // Saved before switching so finally restores whatever the caller had, including a loader
        // set by an outer wrapper.
        ClassLoader oldCtxLoader = cur.getContextClassLoader();

        try  {
            cur.setContextClassLoader(m_ctxLoader);
            m_passThruSource.setDataRowFactory(rowFactory);
        } finally {
            // Restoring in finally keeps the caller's loader intact when the inner call throws.
            cur.setContextClassLoader(oldCtxLoader);
        }
	}

	public void close() 
	{
        Thread cur = Thread.currentThread();
        ClassLoader oldCtxLoader = cur.getContextClassLoader();

        try  {
            cur.setContextClassLoader(m_ctxLoader);
            m_passThruSource.close();
        } finally {
            cur.setContextClassLoader(oldCtxLoader);
        }
	}
	
	/**
	 * Query changes reach the inner source unchanged; only the loader differs.
	 */
	public void startNewQuery (String queryString, String orderBy, int fetchAheadCount) throws AgoApiException
	{
        Thread cur = Thread.currentThread();
        ClassLoader oldCtxLoader = cur.getContextClassLoader();

        try  {
            cur.setContextClassLoader(m_ctxLoader);
            m_passThruSource.startNewQuery(queryString, orderBy, fetchAheadCount);
        } finally {
            cur.setContextClassLoader(oldCtxLoader);
        }
	}
	
	public void reQuery () throws AgoApiException
	{
        Thread cur = Thread.currentThread();
        ClassLoader oldCtxLoader = cur.getContextClassLoader();

        try  {
            cur.setContextClassLoader(m_ctxLoader);
            m_passThruSource.reQuery();
        } finally {
            cur.setContextClassLoader(oldCtxLoader);
        }
	}
	
	public void reQueryIfClosed () throws AgoApiException
	{
        Thread cur = Thread.currentThread();
        ClassLoader oldCtxLoader = cur.getContextClassLoader();

        try  {
            cur.setContextClassLoader(m_ctxLoader);
            m_passThruSource.reQueryIfClosed();
        } finally {
            cur.setContextClassLoader(oldCtxLoader);
        }
	}
	
	public AgiBandDescriptor getBandDescriptor () 
	{
        Thread cur = Thread.currentThread();
        ClassLoader oldCtxLoader = cur.getContextClassLoader();

        try  {
            cur.setContextClassLoader(m_ctxLoader);
            // The return value is computed under the switched loader, and finally still restores
            // the caller's loader before it is handed back.
            return m_passThruSource.getBandDescriptor();
        } finally {
            cur.setContextClassLoader(oldCtxLoader);
        }
	}

	public boolean readOnly () throws AgoApiException
	{
        Thread cur = Thread.currentThread();
        ClassLoader oldCtxLoader = cur.getContextClassLoader();

        try  {
            cur.setContextClassLoader(m_ctxLoader);
            return m_passThruSource.readOnly();
        } finally {
            cur.setContextClassLoader(oldCtxLoader);
        }
	}
	
	public Enumeration getNextRows (int count) throws AgoEndOfRowsException, AgoApiException
	{
        Thread cur = Thread.currentThread();
        ClassLoader oldCtxLoader = cur.getContextClassLoader();

        try  {
            cur.setContextClassLoader(m_ctxLoader);
            // Only this call runs under the switched loader. Reading rows from the returned
            // enumeration happens later under whatever loader the caller has then.
            return m_passThruSource.getNextRows(count);
        } finally {
            cur.setContextClassLoader(oldCtxLoader);
        }
	}
	
	public AgiDataUpdateRequest prepareUpdateRequest () throws AgoApiException
	{
        Thread cur = Thread.currentThread();
        ClassLoader oldCtxLoader = cur.getContextClassLoader();

        try  {
            cur.setContextClassLoader(m_ctxLoader);
            AgiDataUpdateRequest passThruRequest =
            	m_passThruSource.prepareUpdateRequest();
            // Wraps the inner request with the same loader so its row operations and
            // executeAllUpdates also switch.
            return new AmbryDataUpdateRequestPassthru(passThruRequest, m_ctxLoader);
        } finally {
            cur.setContextClassLoader(oldCtxLoader);
        }
	}
	
    /**
     * Errors from the inner source pass through unchanged after the loader is restored.
     */
    public void checkException() throws AgoApiException
    {
        Thread cur = Thread.currentThread();
        ClassLoader oldCtxLoader = cur.getContextClassLoader();

        try  {
            cur.setContextClassLoader(m_ctxLoader);
            m_passThruSource.checkException();
        } finally {
            cur.setContextClassLoader(oldCtxLoader);
        }
    }
	
    /**
     * Every method delegates here, so it must be non-null.
     */
    private AgiDataSource m_passThruSource;
    private ClassLoader m_ctxLoader;
} // class
